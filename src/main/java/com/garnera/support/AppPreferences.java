/*
 * Keeps the user's settings, sync flags, timestamps and login details in one private
 * SharedPreferences file, and mirrors each value in a field. The constructor loads every value
 * once, using the field's initial value when a key is absent. Getters then return the cached
 * field, except getPayload and getLanguage, which reread the file first. Each setter updates its
 * field and then writes that one key with a synchronous commit, so the file matches the field as
 * soon as the setter returns.
 */
package com.garnera.support;

import android.content.Context;
import android.content.SharedPreferences;

import com.garnera.config.AppConfig;
import com.garnera.config.AppConfig.PrefKey;

import java.util.Locale;

/**
 * Apart from payload and language, each instance's cached values stay as they were loaded or as
 * its own setters left them.
 */
public class AppPreferences {
    private String username;
    private String password;
    private String memberId;
    private String fullName;
    private String clientImageUrl;
    private String userEmail;
    private Context context = null;
    private SharedPreferences prefs = null;
    /**
     * Initial values apply only when a key is missing. The device token, phone and email default
     * to empty strings; the user fields, payload and message default to null. The load flags
     * default to false and notifications to true.
     */
    private String deviceToken = "";
    /**
     * Taken from the device locale when the instance is built, and used only if no language was
     * saved.
     */
    private String language = Locale.getDefault().getLanguage();
    /**
     * Milliseconds since the epoch, as written by markLocalUpdate and scheduleNextSync; 0 means
     * the value was never set.
     */
    private long localUpdateTime = 0;
    private long nextSyncTime = 0;
    private boolean notificationEnabled = true;
    private boolean descriptionsLoaded = false;
    private boolean categoriesLoaded = false;
    private boolean adsDownloaded = false;
    private boolean groupsSynced = false;
    private boolean catalogLoaded = false;
    private boolean productsDownloaded = false;
    private String payload = null;
    private String notificationMsg = null;
    /**
     * Public and non-final, so callers can read or change it directly, but a direct write is not
     * saved to the file.
     */
    public long launchCount = 0;
    public long timeCategories = 0;
    public long timeCatalog = 0;
    public long timeAdvertise = 0;
    public long timeGroupList = 0;
    private String phone = "";
    private String email = "";

    public AppPreferences(Context context) {
        this.context = context;
        // The file is named after the enum constant's name and opened in MODE_PRIVATE, so only
        // this app can read it.
        prefs = this.context.getSharedPreferences(PrefKey.USER_SETTINGS_FILE_NAME.name(), Context.MODE_PRIVATE);
        // The device token is stored under the key held in AppConfig.versionName, the same key
        // setDeviceToken writes.
        this.deviceToken = prefs.getString(AppConfig.versionName, deviceToken);
        this.localUpdateTime = prefs.getLong(PrefKey.LOCAL_UPDATE_TIME.name(), localUpdateTime);
        this.nextSyncTime = prefs.getLong(PrefKey.TABLE_UPDATE_REMINDER.name(), nextSyncTime);
        this.notificationEnabled = prefs.getBoolean(PrefKey.NOTIFICATION.name(), notificationEnabled);
        this.descriptionsLoaded = prefs.getBoolean(PrefKey.DETAILS_LOADED.name(), descriptionsLoaded);
        this.categoriesLoaded = prefs.getBoolean(PrefKey.CATEGORY_LOADED.name(), categoriesLoaded);
        this.groupsSynced = prefs.getBoolean(PrefKey.GROUP_LOADED_V2.name(), groupsSynced);
        this.catalogLoaded = prefs.getBoolean(PrefKey.CATALOG_LOADED_V3.name(), catalogLoaded);
        this.productsDownloaded = prefs.getBoolean(PrefKey.PRODUCT_LOADED_V2.name(), productsDownloaded);
        this.adsDownloaded = prefs.getBoolean(PrefKey.ADVERTISEMENT_LOADED.name(), adsDownloaded);
        // The user values default to null when nothing was saved, which is what isLoggedIn checks.
        this.memberId = prefs.getString(PrefKey.USER_ID.name(), memberId);
        this.username = prefs.getString(PrefKey.USERNAME.name(), username);
        this.password = prefs.getString(PrefKey.PASSWORD.name(), password);
        this.clientImageUrl = prefs.getString(PrefKey.USERIMAGE.name(), clientImageUrl);
        this.fullName = prefs.getString(PrefKey.FULL_NAME.name(), fullName);
        this.userEmail = prefs.getString(PrefKey.USER_EMAIL.name(), userEmail);
        this.language = prefs.getString(PrefKey.LOCALE_LANGUAGE.name(),language);
        this.payload = prefs.getString(PrefKey.PAYLOAD.name(), payload);
        this.notificationMsg = prefs.getString(PrefKey.NOTIFICATION_MSG.name(), notificationMsg);
        this.phone = prefs.getString(PrefKey.PHONE_NO.name(), phone);
        this.email = prefs.getString(PrefKey.EMAIL.name(), email);
        this.launchCount = prefs.getLong(PrefKey.APP_COUNT.name(), launchCount);
        this.timeCategories = prefs.getLong(PrefKey.TIME_CATAGORIES.name(), timeCategories);
        this.timeCatalog = prefs.getLong(PrefKey.TIME_CATALOG.name(), timeCatalog);
        this.timeAdvertise = prefs.getLong(PrefKey.TIME_ADVERTISE.name(), timeAdvertise);
        this.timeGroupList = prefs.getLong(PrefKey.TIME_GROUPLIST.name(), timeGroupList);
    }

    public long getLaunchCount() {
        return launchCount;
    }

    /**
     * Adds one to the cached count and commits it, so the value loaded at startup plus later
     * increments stays in step with the file.
     */
    public void incrementLaunchCount() {
        this.launchCount = launchCount + 1;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(PrefKey.APP_COUNT.name(), launchCount);
        editor.commit();
    }

    public void setPhone(String phone) {
        this.phone = phone;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PrefKey.PHONE_NO.name(), phone);
        editor.commit();
    }

    public String getPhone() {
        return phone;
    }

    public void setEmail(String email) {
        this.email = email;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PrefKey.EMAIL.name(), email);
        editor.commit();
    }

    public String getEmail() {
        return email;
    }

    /**
     * The string must be a decimal long, so "12345" is stored as 12345. Long.parseLong throws
     * NumberFormatException on anything else, including null, and then neither the field nor the
     * file changes.
     */
    public void setCategoriesTimestamp(String time) {
        this.timeCategories = Long.parseLong(time);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(PrefKey.TIME_CATAGORIES.name(), timeCategories);
        editor.commit();
    }

    public long getTimeCategories() {
        return timeCategories;
    }

    /**
     * Uses the same parsing rule as setCategoriesTimestamp; the other two timestamp setters below
     * follow it too.
     */
    public void setCatalogTimestamp(String time) {
        this.timeCatalog = Long.parseLong(time);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(PrefKey.TIME_CATALOG.name(), timeCatalog);
        editor.commit();
    }

    public long getTimeCatalog() {
        return timeCatalog;
    }

    public void setAdvertisementTimestamp(String time) {
        this.timeAdvertise = Long.parseLong(time);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(PrefKey.TIME_ADVERTISE.name(), timeAdvertise);
        editor.commit();
    }

    public long getTimeAdvertise() {
        return timeAdvertise;
    }

    public void setGroupsTimestamp(String time) {
        this.timeGroupList = Long.parseLong(time);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(PrefKey.TIME_GROUPLIST.name(), timeGroupList);
        editor.commit();
    }

    public long getTimeGroupList() {
        return timeGroupList;
    }

    /**
     * Records the current wall-clock time in milliseconds.
     */
    public void markLocalUpdate() {
        this.localUpdateTime = System.currentTimeMillis();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(PrefKey.LOCAL_UPDATE_TIME.name(), localUpdateTime);
        editor.commit();
    }

    public long getLocalUpdateTime() {
        return localUpdateTime;
    }

    public void scheduleNextSync() {
        // 2 * 24 * 60 * 60 * 1000 is two days in milliseconds, 172,800,000, which fits in an int
        // before it is added to the long current time.
        this.nextSyncTime = (System.currentTimeMillis() + 2 * 24 * 60 * 60 * 1000);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(PrefKey.TABLE_UPDATE_REMINDER.name(), nextSyncTime);
        editor.commit();
    }

    public long getNextSyncTime() {
        return nextSyncTime;
    }

    public void setNotificationEnabled(boolean notificationEnabled) {
        this.notificationEnabled = notificationEnabled;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(PrefKey.NOTIFICATION.name(), notificationEnabled);
        editor.commit();
    }

    public boolean isNotificationEnabled() {
        return notificationEnabled;
    }

    public void setDescriptionsLoaded(boolean descriptionsLoaded) {
        this.descriptionsLoaded = descriptionsLoaded;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(PrefKey.DETAILS_LOADED.name(), descriptionsLoaded);
        editor.commit();
    }

    public boolean isDescriptionsLoaded() {
        return descriptionsLoaded;
    }

    public void setCategoriesLoaded(boolean categoriesLoaded) {
        this.categoriesLoaded = categoriesLoaded;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(PrefKey.CATEGORY_LOADED.name(), categoriesLoaded);
        editor.commit();
    }

    public boolean isGroupsSynced() {
        return groupsSynced;
    }

    public void setGroupsSynced(boolean groupsSynced) {
        this.groupsSynced = groupsSynced;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(PrefKey.GROUP_LOADED_V2.name(), groupsSynced);
        editor.commit();
    }

    public boolean isCatalogLoaded() {
        return catalogLoaded;
    }

    public void setCatalogLoaded(boolean catalogLoaded) {
        this.catalogLoaded = catalogLoaded;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(PrefKey.CATALOG_LOADED_V3.name(), catalogLoaded);
        editor.commit();
    }

    public boolean isProductsDownloaded() {
        return productsDownloaded;
    }

    public void setProductsDownloaded(boolean productsDownloaded) {
        this.productsDownloaded = productsDownloaded;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(PrefKey.PRODUCT_LOADED_V2.name(), productsDownloaded);
        editor.commit();
    }

    public boolean isCategoriesLoaded() {
        return this.categoriesLoaded;
    }

    public void setAdsDownloaded(boolean adsDownloaded) {
        this.adsDownloaded = adsDownloaded;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(PrefKey.ADVERTISEMENT_LOADED.name(), adsDownloaded);
        editor.commit();
    }

    public boolean isAdsDownloaded() {
        return adsDownloaded;
    }

    /**
     * True only when the username, password and member id are all non-null; empty strings still
     * count as logged in.
     */
    public boolean isLoggedIn() {
        return username != null && password !=null && memberId != null;
    }

    public String getFullName() {
        return fullName;
    }

    /**
     * All six values go through one editor and a single commit, so the file never holds half of a
     * user. A null argument removes that key, so it reads back as null on the next load.
     */
    public void saveUser(String fullName, String memberId, String username, String password, String clientImageUrl, String userEmail) {
        this.fullName = fullName;
        this.memberId = memberId;
        this.username = username;
        this.password = password;
        this.clientImageUrl = clientImageUrl;
        this.userEmail = userEmail;

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PrefKey.FULL_NAME.name(), fullName);
        editor.putString(PrefKey.USER_ID.name(), memberId);
        editor.putString(PrefKey.USERNAME.name(), username);
        editor.putString(PrefKey.PASSWORD.name(), password);
        editor.putString(PrefKey.USERIMAGE.name(), clientImageUrl);
        editor.putString(PrefKey.USER_EMAIL.name(), userEmail);
        /***
         * Commit our changes
         */
        editor.commit();
    }

    public String getMemberId() {
        return memberId;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getClientImageUrl() {
        return clientImageUrl;
    }

    public String getUserEmail() {
        return userEmail;
    }

    /**
     * Rereads the stored value on each call, so a payload committed through another instance on
     * the same file is returned; the cached field is refreshed at the same time.
     */
    public String getPayload() {
        this.payload = prefs.getString(PrefKey.PAYLOAD.name(), payload);
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PrefKey.PAYLOAD.name(), payload);
        editor.commit();
    }

    public void setLanguage(String language) {
        this.language = language;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PrefKey.LOCALE_LANGUAGE.name(), language);
        editor.commit();
    }

    /**
     * Rereads the stored language in the same way as getPayload, with the current field as the
     * fallback.
     */
    public String getLanguage() {
        this.language = prefs.getString(PrefKey.LOCALE_LANGUAGE.name(), language);
        return language;
    }

    /**
     * Writes under the AppConfig.versionName key, which matches the key the constructor reads.
     */
    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(AppConfig.versionName, deviceToken);
        editor.commit();
    }

    /**
     * Writes the token under LOGINMEMBER without keeping a field, so this class holds no cached
     * copy of it.
     */
    public void setAuthToken(String authToken) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PrefKey.LOGINMEMBER.name(), authToken);
        editor.commit();
    }
}
