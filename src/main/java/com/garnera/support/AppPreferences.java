package com.garnera.support;

import android.content.Context;
import android.content.SharedPreferences;

import com.garnera.config.AppConfig;
import com.garnera.config.AppConfig.PrefKey;

import java.util.Locale;

public class AppPreferences {
    private String username;
    private String password;
    private String userId;
    private String fullName;
    private String userImage;
    private String userEmail;
    private Context context = null;
    private SharedPreferences prefs = null;
    private String token = "";
    private String locale = Locale.getDefault().getLanguage();
    private long localUpdateTime = 0;
    private long tableUpdateReminder = 0;
    private boolean notification = true;
    private boolean detailsLoaded = false;
    private boolean categoryLoaded = false;
    private boolean advertisementLoaded = false;
    private boolean groupLoaded = false;
    private boolean catalogLoaded = false;
    private boolean productLoaded = false;
    private String payload = null;
    private String notificationMsg = null;
    public long appCount = 0;
    public long timeCategories = 0;
    public long timeCatalog = 0;
    public long timeAdvertise = 0;
    public long timeGroupList = 0;
    private String phoneNo = "";
    private String email = "";

    public AppPreferences(Context context) {
        this.context = context;
        prefs = this.context.getSharedPreferences(PrefKey.USER_SETTINGS_FILE_NAME.name(), Context.MODE_PRIVATE);
        this.token = prefs.getString(AppConfig.currentUserId, token);
        this.localUpdateTime = prefs.getLong(PrefKey.LOCAL_UPDATE_TIME.name(), localUpdateTime);
        this.tableUpdateReminder = prefs.getLong(PrefKey.TABLE_UPDATE_REMINDER.name(), tableUpdateReminder);
        this.notification = prefs.getBoolean(PrefKey.NOTIFICATION.name(), notification);
        this.detailsLoaded = prefs.getBoolean(PrefKey.DETAILS_LOADED.name(), detailsLoaded);
        this.categoryLoaded = prefs.getBoolean(PrefKey.CATEGORY_LOADED.name(), categoryLoaded);
        this.groupLoaded = prefs.getBoolean(PrefKey.GROUP_LOADED_V2.name(), groupLoaded);
        this.catalogLoaded = prefs.getBoolean(PrefKey.CATALOG_LOADED_V3.name(), catalogLoaded);
        this.productLoaded = prefs.getBoolean(PrefKey.PRODUCT_LOADED_V2.name(), productLoaded);
        this.advertisementLoaded = prefs.getBoolean(PrefKey.ADVERTISEMENT_LOADED.name(), advertisementLoaded);
        this.userId = prefs.getString(PrefKey.USER_ID.name(), userId);
        this.username = prefs.getString(PrefKey.USERNAME.name(), username);
        this.password = prefs.getString(PrefKey.PASSWORD.name(), password);
        this.userImage = prefs.getString(PrefKey.USERIMAGE.name(), userImage);
        this.fullName = prefs.getString(PrefKey.FULL_NAME.name(), fullName);
        this.userEmail = prefs.getString(PrefKey.USER_EMAIL.name(), userEmail);
        this.locale = prefs.getString(PrefKey.LOCALE_LANGUAGE.name(),locale);
        this.payload = prefs.getString(PrefKey.PAYLOAD.name(), payload);
        this.notificationMsg = prefs.getString(PrefKey.NOTIFICATION_MSG.name(), notificationMsg);
        this.phoneNo = prefs.getString(PrefKey.PHONE_NO.name(), phoneNo);
        this.email = prefs.getString(PrefKey.EMAIL.name(), email);
        this.appCount = prefs.getLong(PrefKey.APP_COUNT.name(), appCount);
        this.timeCategories = prefs.getLong(PrefKey.TIME_CATAGORIES.name(), timeCategories);
        this.timeCatalog = prefs.getLong(PrefKey.TIME_CATALOG.name(), timeCatalog);
        this.timeAdvertise = prefs.getLong(PrefKey.TIME_ADVERTISE.name(), timeAdvertise);
        this.timeGroupList = prefs.getLong(PrefKey.TIME_GROUPLIST.name(), timeGroupList);
    }

    public long getLaunchCount() {
        return appCount;
    }

    public void incrementLaunchCount() {
        this.appCount = appCount + 1;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(PrefKey.APP_COUNT.name(), appCount);
        editor.commit();
    }

    public void setPhone(String phoneNo) {
        this.phoneNo = phoneNo;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PrefKey.PHONE_NO.name(), phoneNo);
        editor.commit();
    }

    public String getPhone() {
        return phoneNo;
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

    public void setCategoriesTimestamp(String time) {
        this.timeCategories = Long.parseLong(time);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(PrefKey.TIME_CATAGORIES.name(), timeCategories);
        editor.commit();
    }

    public long getTimeCategories() {
        return timeCategories;
    }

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
        this.tableUpdateReminder = (System.currentTimeMillis() + 2 * 24 * 60 * 60 * 1000);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(PrefKey.TABLE_UPDATE_REMINDER.name(), tableUpdateReminder);
        editor.commit();
    }

    public long getNextSyncTime() {
        return tableUpdateReminder;
    }

    public void setNotificationEnabled(boolean notification) {
        this.notification = notification;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(PrefKey.NOTIFICATION.name(), notification);
        editor.commit();
    }

    public boolean isNotificationEnabled() {
        return notification;
    }

    public void setDescriptionsLoaded(boolean detailsLoaded) {
        this.detailsLoaded = detailsLoaded;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(PrefKey.DETAILS_LOADED.name(), detailsLoaded);
        editor.commit();
    }

    public boolean isDescriptionsLoaded() {
        return detailsLoaded;
    }

    public void setCategoriesLoaded(boolean categoryLoaded) {
        this.categoryLoaded = categoryLoaded;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(PrefKey.CATEGORY_LOADED.name(), categoryLoaded);
        editor.commit();
    }

    public boolean isGroupsSynced() {
        return groupLoaded;
    }

    public void setGroupsSynced(boolean groupLoaded) {
        this.groupLoaded = groupLoaded;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(PrefKey.GROUP_LOADED_V2.name(), groupLoaded);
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
        return productLoaded;
    }

    public void setProductsDownloaded(boolean productLoaded) {
        this.productLoaded = productLoaded;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(PrefKey.PRODUCT_LOADED_V2.name(), productLoaded);
        editor.commit();
    }

    public boolean isCategoriesLoaded() {
        return this.categoryLoaded;
    }

    public void setAdsDownloaded(boolean advertisementLoaded) {
        this.advertisementLoaded = advertisementLoaded;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(PrefKey.ADVERTISEMENT_LOADED.name(), advertisementLoaded);
        editor.commit();
    }

    public boolean isAdsDownloaded() {
        return advertisementLoaded;
    }

    public boolean isLoggedIn() {
        return username != null && password !=null && userId != null;
    }

    public String getFullName() {
        return fullName;
    }

    public void saveUser(String fullName, String userId, String username, String password, String userImage, String userEmail) {
        this.fullName = fullName;
        this.userId = userId;
        this.username = username;
        this.password = password;
        this.userImage = userImage;
        this.userEmail = userEmail;

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PrefKey.FULL_NAME.name(), fullName);
        editor.putString(PrefKey.USER_ID.name(), userId);
        editor.putString(PrefKey.USERNAME.name(), username);
        editor.putString(PrefKey.PASSWORD.name(), password);
        editor.putString(PrefKey.USERIMAGE.name(), userImage);
        editor.putString(PrefKey.USER_EMAIL.name(), userEmail);
        /***
         * Commit our changes
         */
        editor.commit();
    }

    public String getMemberId() {
        return userId;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getClientImageUrl() {
        return userImage;
    }

    public String getUserEmail() {
        return userEmail;
    }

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

    public void setLanguage(String locale) {
        this.locale = locale;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PrefKey.LOCALE_LANGUAGE.name(), locale);
        editor.commit();
    }

    public String getLanguage() {
        this.locale = prefs.getString(PrefKey.LOCALE_LANGUAGE.name(), locale);
        return locale;
    }

    public void setDeviceToken(String token) {
        this.token = token;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(AppConfig.currentUserId, token);
        editor.commit();
    }

    public void setAuthToken(String authToken) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PrefKey.LOGINMEMBER.name(), authToken);
        editor.commit();
    }
}
