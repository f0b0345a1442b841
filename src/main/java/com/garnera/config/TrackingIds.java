/*
 * Names the screens and click events used as tracking labels, as two nested enums with no
 * behaviour of their own.
 */
package com.garnera.config;

public final class TrackingIds {
	
	/**
	 * Screen labels, most named after a screen class. Renaming a constant changes its name(), and
	 * so changes any string built from it.
	 */
	public enum ScreenName
	{
		LowMemory,
		ArticleDetailsActivity,
		CatalogDetailsActivity,
		CatregoryArticlesActivty,
		CatalogProductActivty,
		AddToFavListActivity,
		ContactUsActivity,
		SendEnquiryActivity,
		HomeActivity,
		CatalogActivity,
		PhotoStreamActivity,
		PhotoActivity,
		SplashActivity,
		WEBVIEW_SECTION,
		ZoomImageActivity,
		ChatActivity,
		PhotoComment,
		SplashWithLoginActivity,
		SettingsActivity,
		NotificationActivty,
		GroupViewActivity,
		GroupChat,
		MemberInfo,
		BookingActivity,
		BookingDetails,
		BookingsResourceType,
		Booking_Resource_Details,
		ForgotPasswordActivity,
		AboutUsActivity,BillingActivity
		
	}
	/**
	 * Click events, mostly named as a screen or menu followed by the control that was pressed.
	 */
	public enum ClickEvent
	{
		LOW_MEMORY,
		SPLASH_BUTTON_LOGIN,
		SPLASH_BUTTON_HELP,
		SPLASH_BUTTON_CONTACT_US,
		SPLASH_BUTTON_FORGOT_PASSWORD,
		ARTICLE_DETAILS_COMMENT_BUTTON_PRESS,
		SHARE_BUTTON_PRESS,
		SETTINGS_BUTTON_SIGN_OUT,
		ZOOM_IMAGE_SHARE_BUTTON_PRESS,
		PHOTO_STREAM_SHARE_BUTTON_PRESS,
		NOTIFICATION_LIST_BUTTON_PRESS,
		CONTACT_US_BUTTON_SUBMIT,
		CONTACT_US_BUTTON_CANCEL,
		ARTICLE_LIST_BUTTON_PRESS,
		PRODUCT_LIST_BUTTON_PRESS,
		GROUP_VIEW_LIST_BUTTON_PRESS,
		ARICLE_DETAILS_IMAGE_PRESS,
		FORGOT_PWD_BUTTON_CANCEL,
		FORGOT_PWD_BUTTON_SUBMIT,
		CHAT_SEND_BUTTON,
		COMMENT_SEND_BUTTON,
		CATEGORY_BUTTON_PRESSED,
		CATALOG_BUTTON_PRESSED,
		NEW_BOOKING_BUTTON_PRESS,
		BOOKING_DTL_MENU_BUTTON_PRESS,
		BOOKING_RES_DTL_LIST_MENU_BUTTON_PRESS,
		MEMBER_INFO_MENU_BUTTON_PRESS,
		MEMBER_INFO_LEAVE_BUTTON,
		MARK_AS_READ_BUTTON,
		MENU_BUTTON_PRESS,
		NOTIFICATION_MENU_BUTTON_PRESS,
		SETTINGS_MENU_BUTTON_PRESS,
		MENU_CONTACT_US_PRESS,
		MENU_PHOTO_STREAM_PRESS,
		MENU_GROUPCHAT_PRESS,
		MENU_UPDATES_PRESS,
		MENU_SETTINGS_PRESS,
		AVATAR_IMAGE_PRESS,
		SEND_ENQRY_BTN_PRESS,
		MENU_NOTIFICATION_PRESS,
		MENU_HOME_PRESS,
		SPLASH_PRESS,
		/**
		 * New events appended at the end leave the ordinals of existing constants unchanged.
		 */
		ABOUT_US_PRESS, ABOUT_US_BUTTON_CANCEL, ABOUT_US_BUTTON_TERMS, ABOUT_US_BUTTON_BANYAN, BILLING_PRESS
	}
}
