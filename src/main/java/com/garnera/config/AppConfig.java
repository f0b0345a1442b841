/*
 * Holds app-wide mutable state in public static fields, which any class can read or change. The
 * fields start at defaults that hold until other code assigns values. Two enums name the
 * preference keys and the navigation destinations.
 */
package com.garnera.config;

import com.garnera.model.ImageRecord;

import java.util.List;

public class AppConfig {

	public static int screenWidth = 240;
	/**
	 * Screen size starts at 240 by 320 until other code stores real values.
	 */
	public static int screenHeight = 320;
	public static String versionName = "0";
	public static String senderId = "";
	public static String registrationToken = "";
	public static int unreadCount = 0;
	/**
	 * A boxed Long, so unlike the primitive fields it can be set to null.
	 */
	public static Long lastUpdateTime = 0L;
	public static boolean swipeDisabled = false;
	public static boolean isLandscape = false;
	public static String apiPath = "/index.php";
	public static String baseUrl = "";
	public static int firstAdIndex = 1;
	public static boolean startPageShown = false;
	public static boolean groupChatVisible = false;
	public static boolean chatNotificationsCleared = false;
	public static boolean autoLoadEnabled = true;
	public static boolean loginScreenVisited = false;
	/**
	 * Null until a photo list is assigned, so readers have to check for null.
	 */
	public static List<ImageRecord> photos = null;

	public static boolean isRestarting = false;
	public static boolean isZoomed = false;

	public enum PrefKey {
		USER_SETTINGS_FILE_NAME, LOCAL_UPDATE_TIME, TABLE_UPDATE_REMINDER, NOTIFICATION, CATEGORY_LOADED, GROUP_LOADED_V2, CATALOG_LOADED_V3, PRODUCT_LOADED_V2, ADVERTISEMENT_LOADED, LOGINMEMBER,
		USERNAME, USER_ID, PASSWORD, USERIMAGE, DETAILS_LOADED, FULL_NAME, USER_EMAIL, PAYLOAD, NOTIFICATION_MSG, LOCALE_LANGUAGE, PHONE_NO,
		APP_COUNT, TIME_CATAGORIES, TIME_CATALOG, TIME_ADVERTISE, TIME_GROUPLIST,
		EMAIL
	}

	/**
	 * Renaming or reordering these constants changes their name() and ordinal values.
	 */
	public enum Destination {
		O_NULL, O_CONTACT_US, O_PHOTO_STREAM, O_GROUP_CHAT, O_NOTIFICATION, O_HOME, O_BILLING_INFO, O_SETTINGS, O_BOOKING, O_ABOUT_US, O_CATALOG, O_CANCEL
	}
}
