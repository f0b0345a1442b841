package com.garnera.iyf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import io.fabric.sdk.android.Fabric;

import com.crashlytics.android.Crashlytics;
import com.garnera.ads.AdBannerController;
import com.garnera.adapter.LoadingDialog;
import com.garnera.adapter.MenuViewFactory;
import com.garnera.base.ActivityBase;
import com.garnera.config.AppConfig;
import com.garnera.config.TrackingIds.ClickEvent;
import com.garnera.config.TrackingIds.ScreenName;
import com.garnera.model.ChatSessionManager;
import com.garnera.model.DiskCache;
import com.garnera.model.MenuItemFactory;
import com.garnera.model.MenuLoader;
import com.garnera.model.Fonts;
import com.garnera.net.HttpJsonClient;
import com.garnera.support.ApplicationStorage;
import com.garnera.support.AppPreferences;
import com.garnera.tables.AddToFav_Table_Dao;
import com.garnera.tables.Advertisement_Images_Table_Dao;
import com.garnera.tables.Article_Details_Table_Dao;
import com.garnera.tables.Article_Images_Table_Dao;
import com.garnera.tables.Article_Read_Table_Dao;
import com.garnera.tables.Articles_Table_Dao;
import com.garnera.tables.Catalog_Details_Table_Dao;
import com.garnera.tables.Catalog_Images_Table_Dao;
import com.garnera.tables.Catalog_Product_Read_Table_Dao;
import com.garnera.tables.Catalog_Product_Table_Dao;
import com.garnera.tables.Catalog_Table_Dao;
import com.garnera.tables.Categories_Table_Dao;
import com.garnera.tables.Comment_Table_Dao;
import com.garnera.tables.DaoMaster;
import com.garnera.tables.DaoSession;
import com.garnera.tables.Group_Table_Dao;
import com.garnera.tables.Member_Info_Table_Dao;
import com.garnera.tables.Notification_Table_Dao;
import com.garnera.tables.SubCatalog_Table_Dao;
import com.garnera.tables.User_Detail_Table_Dao;

import java.io.IOException;

import org.json.JSONObject;

/**
 * Base class for the front activities across the app.
 * Creates the shared objects, opens the database table DAOs and manages the
 * activity lifecycle. Subclasses may override {@link #onPostStart()},
 * {@link #onPreDestroy()} and {@link #onKeyUnhandled(int, KeyEvent)}.
 */
public class HomeBaseActivity extends ActivityBase implements View.OnClickListener{
	/**
	 * Variable referencing to the global application storage class.
	 */
	public ApplicationStorage storage=null;
	/**
	 * Stored user preferences.
	 */
	public AppPreferences sessionManager=null;
	
	public boolean initialized=false;
	/**
	 * Default database,session controller classes and tables exposures.
	 */
	public static SQLiteDatabase sharedDatabase;
	/**
	 * Session giving access to the table DAOs.
	 */
	public DaoSession daoSession;
	/**
	 * Categories table control class.
	 */
	public Categories_Table_Dao categoriesDao;
	/**
	 * Main catalog table control class.
	 */
	public Catalog_Table_Dao catalogDao;
	/**
	 * Sub-catalog table control class.
	 */
	public SubCatalog_Table_Dao subCatalogDao;
	/**
	 * Chat groups table.
	 */
	public Group_Table_Dao groupDao;
	/**
	 * Member information for the chat table.
	 */
	public Member_Info_Table_Dao memberInfoDao;
	/**
	 * Article tables entry.
	 */
	public Articles_Table_Dao articlesDao;
	/**
	 * Article details table.
	 */
	public  Article_Details_Table_Dao articleDetailsDao;
	/**
	 * Catalogs details table.
	 */
	public Catalog_Details_Table_Dao catalogDetailsDao;
	
	public Catalog_Product_Table_Dao catalogProductDao;
	/**
	 * Read catalog table.
	 */
	public Catalog_Product_Read_Table_Dao catalogProductReadDao;
	/**
	 * Read articles table.
	 */
	public Article_Read_Table_Dao articleReadDao;
	/**
	 * Article images table.
	 */
	public Article_Images_Table_Dao articleImagesDao;
	/**
	 * Provides the catalog image information.
	 */
	public Catalog_Images_Table_Dao catalogImagesDao;
	/**
	* Account information manger.
	**/
	public User_Detail_Table_Dao userDetailDao;
	/**
	 * Notifications and push messaging table.
	 */
	public Notification_Table_Dao notificationDao;
	/**
	 * Favorite store Tables .
	 */
	public AddToFav_Table_Dao favoriteDao;
	/**
	 * Advertisement table.
	 */
	public Advertisement_Images_Table_Dao advertisementImagesDao;
	/**
	 * Comments table.
	 */
	public Comment_Table_Dao commentDao;
	/**
	 * Master class that opens DAO sessions on the shared database.
	 */
	public DaoMaster daoMaster;
	/**
	 * Set once a sync starts a download, cleared on every start.
	 */
	public boolean downloadStarted = false;
	/**
	 * Contains the complete encoded username attribute.
	 */
	String userNameEncoded = null;
	
	/**
	 * Default menu entries.
	 */
	private MenuLoader menuLoader = null;
	/**
	 * Object reference for the advertisement manager.
	 */
	public AdBannerController adManager = null;
	
	private MenuItemFactory menuItemFactory=null;
	/**
	 * Information box GUI reference.
	 */
	private AlertDialog.Builder alertDialogBuilder = null;
	
	private LoadingDialog loadingDialog = null;
	
	private InputMethodManager inputMethodManager=null;
		
	@Override
	protected void onStart() {
		// Runs first so AppConfig.versionName holds the version name before anything sends it,
		// such as sendOfflineStatus.
		loadAppVersion();
		storage=(ApplicationStorage)this.getApplicationContext();
		sessionManager=storage.getPreferences();
		menuLoader=new MenuLoader(this);
		// The preferences are created once and shared through storage, so every activity reads the
		// same instance.
		if(sessionManager==null) {
			sessionManager=new AppPreferences(this);
			storage.setPreferences(sessionManager);
		}
		downloadStarted=false;
		//Open the database and the table DAOs.
		initDaos();
		AppConfig.senderId=this.getString(R.string.serverid);
		// This one-time setup runs once per process. Later activities skip it because storage
		// stays initialized until it is terminated in onDestroy.
		if(!storage.isInitialized()) {
			Fabric.with(this, new Crashlytics());
			initCrashlytics();
			// The launch count only moves up to 2 and then stays there.
			if(sessionManager.getLaunchCount()<2) {
				sessionManager.incrementLaunchCount();
			}
			DisplayMetrics metrics = new DisplayMetrics();
            ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
            AppConfig.screenWidth=metrics.widthPixels;
            AppConfig.screenHeight=metrics.heightPixels;
			String language=sessionManager.getLanguage();
			storage.setLocale(language);
			// apiPath must be set before baseUrl below, which ends with it. If encoding fails,
			// baseUrl keeps whatever value it already had.
			AppConfig.apiPath="/"+language+"/index.php";
			try {
				byte[] data = this.getString(R.string.user_name).getBytes("UTF-8");
				userNameEncoded= new String(Base64.encode(data, Base64.NO_WRAP));
				AppConfig.baseUrl=System.getProperty("iyf.server", "https://www.appserver.example")+"/mobile/"+userNameEncoded+"-"+"un"+AppConfig.apiPath;
			} catch (Exception e) {
				logError(e);
				
			}
			AppConfig.isZoomed=false;
			storage.setFonts(new Fonts(this));
			storage.setInitialized(true);
		}
		// Subclasses run here with preferences and DAOs ready, but before the superclass onStart.
		onPostStart();
		super.onStart();
	}
	
	private void initCrashlytics() {
		Crashlytics.log(getResources().getString(R.string.app_name));
	}
	
	/**
	 * Hook called at the end of onStart, before the superclass handles it.
	 */
	public void onPostStart() {
	}
	
	public void initDaos() {
		sharedDatabase=ApplicationStorage.getDatabase();
		// Each initDaos call takes one reference on the shared database. onDestroy releases one
		// only when storage is closing.
		sharedDatabase.acquireReference();
		daoMaster=new DaoMaster(sharedDatabase);
		daoSession=daoMaster.newSession();
		daoSession.clearIdentityScopes();
		categoriesDao=daoSession.getCategoriesDao();
		catalogDao=daoSession.getCatalogDao();
		subCatalogDao=daoSession.getSubCatalogDao();
		articlesDao=daoSession.getArticlesDao();
		articleDetailsDao=daoSession.getArticleDetailsDao();
		catalogDetailsDao=daoSession.getCatalogDetailsDao();
		catalogProductDao=daoSession.getCatalogProductDao();
		catalogProductReadDao=daoSession.getCatalogProductReadDao();
		catalogImagesDao=daoSession.getCatalogImagesDao();
		articleReadDao=daoSession.getArticleReadDao();
		articleImagesDao=daoSession.getArticleImagesDao();
		userDetailDao=daoSession.getUserDetailDao();
		notificationDao=daoSession.getNotificationDao();
		advertisementImagesDao=daoSession.getAdvertisementImagesDao();
		commentDao=daoSession.getCommentDao();
		groupDao=daoSession.getGroupDao();
		memberInfoDao=daoSession.getMemberInfoDao();
		favoriteDao=daoSession.getAddToFavDao();
	}
	/**
	 * Starts the chat session when chat is enabled.
	 */
	public void startChatSession() {
		try {
			if(sessionManager.isLoggedIn()) {
				if(storage.getChatSessionManager()==null) {
					storage.setChatSessionManager(new ChatSessionManager(this));
				}
				storage.getChatSessionManager().setActivity(this);
				storage.getChatSessionManager().refreshSessions();
			}
		} catch (Exception e) {
			logError(e);

		}
	}
	/**
	 * Default method to handle low memory.
	 */
	protected void handleLowMemory() {
		// isRestarting lets only one low-memory restart start at a time. onDestroy resets it only
		// when storage reports the app is closing.
		if(!AppConfig.isRestarting) {
			AppConfig.isRestarting=true;
			restartApp();
		}
	}
	/**
	 * Restarts the application at its start page.
	 */
	protected void restartApp() {
		// FLAG_ACTIVITY_CLEAR_TASK only takes effect together with FLAG_ACTIVITY_NEW_TASK, so the
		// start page becomes the only activity in a new task and this one is finished.
		Intent intent=resolveStartIntent();
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		logSelectContent(ScreenName.LowMemory.name(),ClickEvent.LOW_MEMORY.name());
		startActivity(intent);
		finish();
	}
	/**
	 * Returns the intent for restarting the application.
	 * @return 
	 */
	public Intent resolveStartIntent() {
		Intent intent=new Intent(this,HomeActivity.class);
		try {
			// Only these start-page codes are mapped. Any other value, including ARTICLES, keeps
			// HomeActivity, and an exception such as a null start page also falls back to it.
			if(menuLoader.getLandingPage().equalsIgnoreCase("ARTICLES")) {
				intent=new Intent(this,HomeActivity.class);
			} else if(menuLoader.getLandingPage().equalsIgnoreCase("CTLG")) {
				intent=new Intent(this,CatalogActivity.class);
			} else if(menuLoader.getLandingPage().equalsIgnoreCase("CHAT")) {
				intent=new Intent(this,GroupViewActivity.class);
     		} else if(menuLoader.getLandingPage().equalsIgnoreCase("PHSTRM")) {
				intent=new Intent(this,PhotoStreamActivity.class);
     		}else if(menuLoader.getLandingPage().equalsIgnoreCase("BOOKINGS")) {
				intent=new Intent(this,BookingActivity.class);
			}else if(menuLoader.getLandingPage().equalsIgnoreCase("BILLING")) {
				intent=new Intent(this,BillingActivity.class);
			}
		} catch (Exception ex) {
			intent=new Intent(this,HomeActivity.class);
			logError(ex);
		}
		return intent;
	}
	/**
	 * Always reports availability.
	 * @return if available or not.
	 */
	public boolean isAvailable() {
		return true;
	}
	/**
	 * Checks if the given page code is the configured start page.<br>
	 * @param page
	 * @return
	 */
	public boolean isStartPage(String page) {
		// The compare ignores case and, unlike resolveStartIntent, catches nothing, so a null
		// start page throws here.
		if(menuLoader.getLandingPage().equalsIgnoreCase(page)) {
			return true;
		} else {
			return false;
		}
	}
	/**
	 * Clears the entire data from the database tables.
	 */
	public void clearAllData() {
		// Every DAO is null-checked, so this also works before initDaos has run. Any exception
		// stops the remaining steps, including the switch to the login screen, and is only logged.
		try {
			sendOfflineStatus();
			if(categoriesDao!=null) {
				categoriesDao.deleteAll();
			}
			if(catalogDao!=null) {
				catalogDao.deleteAll();
			}
			if(subCatalogDao!=null) {
				subCatalogDao.deleteAll();
			}

			if(groupDao!=null) {
				groupDao.deleteAll();
			}
			if(memberInfoDao!=null) {
				memberInfoDao.deleteAll();
			}
			if(articlesDao!=null) {
				articlesDao.deleteAll();
			}
			if(articleDetailsDao!=null) {
				articleDetailsDao.deleteAll();
			}
			if(catalogDetailsDao!=null) {
				catalogDetailsDao.deleteAll();
			}

			if(catalogProductDao!=null) {
				catalogProductDao.deleteAll();
			}
			if(catalogProductReadDao!=null) {
				catalogProductReadDao.deleteAll();
			}
			if(articleReadDao!=null) {
				articleReadDao.deleteAll();
			}
			if(articleImagesDao!=null) {
				articleImagesDao.deleteAll();
			}
			if(catalogImagesDao!=null) {
				catalogImagesDao.deleteAll();
			}
			if(userDetailDao!=null) {
				userDetailDao.deleteAll();
			}
			if(notificationDao!=null) {
				notificationDao.deleteAll();
			}
			if(favoriteDao!=null) {
				favoriteDao.deleteAll();
			}
			if(commentDao!=null) {
				commentDao.deleteAll();
			}
			if(advertisementImagesDao!=null) {
				advertisementImagesDao.deleteAll();
			}
			new DiskCache(HomeBaseActivity.this).clear();

			if(storage!=null) {
				if(storage.getChatSessionManager()!=null) {
					storage.getChatSessionManager().closeAll();
				}
				// The chat manager is dropped after disconnecting, so startChatSession will
				// create a fresh one.
				storage.setChatSessionManager(null);
				storage.setSessionActive(false);
			}

			if(sessionManager!=null) {
				sessionManager.saveUser(null, null, null, null, null, null);
				sessionManager.setDescriptionsLoaded(false);
				sessionManager.setCategoriesLoaded(false);
				sessionManager.setAdsDownloaded(false);
				sessionManager.setGroupsSynced(false);
				sessionManager.setCatalogLoaded(false);
				sessionManager.setProductsDownloaded(false);
				sessionManager.setAuthToken("");
				sessionManager.setDeviceToken("");
			}
			// This clears the whole task, so the user cannot go back to screens that showed the
			// deleted data.
			Intent intent = new Intent(HomeBaseActivity.this, SplashWithLoginActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivityForResult(intent, 2006);
			this.finish();

		} catch (Exception e) {
			logError(e);
		}
	}
	/**
	 * Prints the stack trace of the given exception.
	 */
	public static void logError(Exception e){
		e.printStackTrace();
	}
	/**
	 * Returns the application version name.
	 * @return
	 */
	public String loadAppVersion() {
		try {
			// versionName holds the version name and falls back to "0" if the lookup fails.
			AppConfig.versionName= this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
		} catch (Exception ex) {
			logError(ex);
			AppConfig.versionName="0";
		}
		return AppConfig.versionName;
	}
	/**
	 * Override this method and perform any pre termination activities if required.
	 */
	public void onPreDestroy() {
		//Do nothing.
	}
	@Override
	protected void onDestroy() {
		onPreDestroy();
	// Global state is reset only when the whole app is closing. Otherwise just the ad manager is
	// released.
	if(storage!=null && storage.isExitRequested()) {
		sendOfflineStatus();
		AppConfig.startPageShown=false;
		AppConfig.swipeDisabled=false;
		// 320x480 equals the non-landscape reference size, so after this reset toScaledWidth and
		// toScaledHeight return their input unchanged, apart from 0 becoming 1.
		AppConfig.screenWidth=320;
		AppConfig.screenHeight=480;
		AppConfig.senderId="";
		AppConfig.isRestarting=false;
			if(storage.getChatSessionManager()!=null) {
				storage.getChatSessionManager().closeAll();
			}
			storage.setSessionActive(false);
			storage.setChatSessionManager(null);
			storage.onTerminate();
			// storage is set to null here, so methods that use it without a null check, like
			// logSelectContent, only log an exception afterwards.
			storage=null;
			if(sharedDatabase!=null) {
			sharedDatabase.releaseReference();
			}
			System.gc();
		} 
		releaseAdManager();
		super.onDestroy();
	}
	/**
	 * Sends the offline status to the server.
	 */
	public void sendOfflineStatus() {
		// Each call starts a new thread; failures are only logged. The login is read now, before a
		// logout clears it.
		final String memberId=sessionManager.getMemberId(), username=sessionManager.getUsername(), password=sessionManager.getPassword();
		new Thread() {
			@Override
			public void run() {
				JSONObject statusRequest=new JSONObject();
				try {
					statusRequest.put("ver", AppConfig.versionName);
					statusRequest.put("action","status");
					statusRequest.put("dev", "AP");
					statusRequest.put("mid",memberId);
					statusRequest.put("username",username);
					statusRequest.put("password",password);
					statusRequest.put("status","offline");
					HttpJsonClient.postJson(false, AppConfig.baseUrl, statusRequest);
				} catch (Exception e) {
					logError(e);
				}
			}
		}.start();
	}
	/**
	 * Returns the scaled sized y co-ordinate.
	 * @param size
	 * @return
	 */
	public int toScaledHeight(int size) {
		int value=0;
		// Scales a height given against a 480-pixel-high layout, or 320 when isLandscape is set,
		// e.g. 48 on a 1920-pixel screen gives 48/480*1920 = 192. A result that truncates to 0
		// becomes 1, so even toScaledHeight(0) returns 1.
		value=(int) ((size/(double)((AppConfig.isLandscape==true)?320:480))*AppConfig.screenHeight);
		if(value==0) {
			value=1;
		}
		return value;
	}
	/**
	 * Returns the scaled size x coordinate.
	 * @param size
	 * @return
	 */
	public int toScaledWidth(int size) {
		int value=0;
		// The reference width is 320, or 480 when isLandscape is set, e.g. 32 on a 1080-pixel screen
		// gives 32/320*1080 = 108. A result of 0 becomes 1.
		value=(int) ((size/(double)((AppConfig.isLandscape==true)?480:320))*AppConfig.screenWidth);
		if(value==0) {
			value=1;
		}
		return value;
	}
	/**
	 * Returns the scaled size x coordinate.
	 * @param size
	 * @return
	 */
	public float toScaledWidthFloat(int size) {
		float value=0;
		// Same ratio as toScaledWidth without truncation, e.g. 10 on 1080 pixels gives 33.75. An
		// exact 0 becomes 1.0.
		value=(float)((size/(double)((AppConfig.isLandscape==true)?480:320))*AppConfig.screenWidth);
		if(value==0.0f) {
			value=1.0f;
		}
		return value;
	}
	/**
	 * Returns the un scaled value for the given size.
	 * @param size
	 * @return
	 */
	public int toUnscaledWidth(int size) {
		int value=0;
		// Inverse of toScaledWidth, e.g. 108 on a 1080-pixel screen gives 320*108/1080 = 32.
		// Results truncate toward zero and 0 becomes 1.
		value=(int) ((double)((AppConfig.isLandscape==true)?480:320)*size/AppConfig.screenWidth);
		if(value==0) {
			value=1;
		}
		return value;
	}
	/**
	 * Returns the un scaled value for the given size.
	 * @param size
	 * @return
	 */
	public int toUnscaledHeight(int size) {
		int value=0;

		// Inverse of toScaledHeight, e.g. 192 on a 1920-pixel screen gives 480*192/1920 = 48. A
		// result of 0 becomes 1.
		value=(int) ((double)((AppConfig.isLandscape==true)?320:480)*size/AppConfig.screenHeight);

		if(value==0) {
			value=1;
		}
		return value;
	}
	
	/**
	 * Implements the user attribution for the select content event.
	 * @param category
	 * @param event
	 */
	public void logSelectContent(String category,String event) {
		try {
			Bundle params = new Bundle();
			params.putString("item_category", category);
			params.putString("content",event);
			storage.getFirebaseAnalytics().logEvent("select_content",params);
		} catch (Exception e) {
			logError(e);
		}
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled=false;
		// Only the volume keys reach the superclass. Every other key goes to onKeyUnhandled and
		// returns false, meaning the event is not consumed.
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			handled=super.onKeyDown(keyCode, event);
			break;
		case KeyEvent.KEYCODE_VOLUME_UP:
			handled=super.onKeyDown(keyCode, event);
			break;
		default:
			onKeyUnhandled(keyCode, event);
			break;
		}
		return handled;
	}
	/**
	 * All unhandled keys will send to this event.
	 * @param keyCode
	 * @param event
	 */
	public void onKeyUnhandled(int keyCode,KeyEvent event) {
		
	}
	@Override
	public void onClick(View v) {
		//Handle all the touch events here.
	}
	/**
	 * Populates the default menu.
	 * @param category
	 * @param parent
	 */
	public void buildMenu(final String category,LinearLayout parent) {
		try {
			// Old views are removed first so that repeated calls do not duplicate the menu.
			parent.removeAllViews();
			MenuViewFactory factory=new MenuViewFactory(this);
			menuItemFactory=new MenuItemFactory(this);
			menuItemFactory.setListener(new MenuItemFactory.MenuClickListener() {
					
					@Override
					public void onMenuClick(AppConfig.Destination destination) {
						switch (destination) {
						case O_HOME:
							 Intent intent=new Intent(HomeBaseActivity.this,HomeActivity.class);
							 // CLEAR_TOP with SINGLE_TOP reuses an existing instance of the target
							 // and drops the activities above it. Each destination uses its own
							 // request code.
							 intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
				 			 startActivityForResult(intent, 2014);
				 			 overridePendingTransition(R.anim.slideinfromright, R.anim.slideouttoleft);
				 			 logSelectContent(category, ClickEvent.MENU_HOME_PRESS.name());
							break;
						case O_NOTIFICATION:
							Intent notifications=new Intent(HomeBaseActivity.this,NotificationActivty.class);
							notifications.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
							startActivityForResult(notifications, 2003);
							overridePendingTransition(R.anim.slideinfromright, R.anim.slideouttoleft);
							logSelectContent(category, ClickEvent.MENU_NOTIFICATION_PRESS.name());
							break;
						case O_GROUP_CHAT:
							//Group chat activity.
				 			Intent groupChat=new Intent(HomeBaseActivity.this,GroupViewActivity.class);
				 			groupChat.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
				 			startActivityForResult(groupChat, 2007);
				 			overridePendingTransition(R.anim.slideinfromright, R.anim.slideouttoleft);
				 			logSelectContent(category, ClickEvent.MENU_GROUPCHAT_PRESS.name());
							break;
						case O_BOOKING:
							//Booking activity comes here.
				 			Intent bookings=new Intent(HomeBaseActivity.this,BookingActivity.class);
				 			bookings.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
				 			startActivityForResult(bookings, 2010);
				 			overridePendingTransition(R.anim.slideinfromright, R.anim.slideouttoleft);
				 			logSelectContent(category, ClickEvent.MENU_SETTINGS_PRESS.name());
							break;
						case O_SETTINGS:
							//Settings activity goes here.
				 			Intent settings=new Intent(HomeBaseActivity.this,SettingsActivity.class);
				 			settings.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
				 			startActivityForResult(settings, 2004);
				 			overridePendingTransition(R.anim.slideinfromright, R.anim.slideouttoleft);
				 			logSelectContent(category, ClickEvent.MENU_SETTINGS_PRESS.name());
							break;
						case O_CONTACT_US:
							//Contact us activity goes here.
							Intent contactForm=new Intent(HomeBaseActivity.this,ContactUsActivity.class);
							contactForm.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
							startActivityForResult(contactForm, 2008);
				 			overridePendingTransition(R.anim.slideinfromright, R.anim.slideouttoleft);
				 			logSelectContent(category, ClickEvent.MENU_CONTACT_US_PRESS.name());
							break;
						case O_PHOTO_STREAM:
							//Photo stream activity goes here.
				 			Intent photoStream=new Intent(HomeBaseActivity.this,PhotoStreamActivity.class);
				 			photoStream.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
				 			startActivityForResult(photoStream, 2015);
				 			overridePendingTransition(R.anim.slideinfromright, R.anim.slideouttoleft);
				 			logSelectContent(category, ClickEvent.MENU_PHOTO_STREAM_PRESS.name());
							break;
						case O_BILLING_INFO:
							//Billing activity
							Intent billingForm=new Intent(HomeBaseActivity.this,BillingActivity.class);
							billingForm.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
							startActivityForResult(billingForm, 2018);
				 			overridePendingTransition(R.anim.slideinfromright, R.anim.slideouttoleft);
				 			logSelectContent(category, ClickEvent.BILLING_PRESS.name());
							break;
						case O_ABOUT_US:
							Intent aboutUs=new Intent(HomeBaseActivity.this,AboutUsActivity.class);
							aboutUs.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
				 			// About Us is started without a result code and without the slide
				 			// transition.
				 			startActivity(aboutUs);
				 			logSelectContent(category, ClickEvent.ABOUT_US_PRESS.name());
							break;
						case O_CATALOG:
							Intent catalog=new Intent(HomeBaseActivity.this,CatalogActivity.class);
							catalog.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
				 			startActivityForResult(catalog, 2019);
				 			overridePendingTransition(R.anim.slideinfromright, R.anim.slideouttoleft);
				 			logSelectContent(category, ClickEvent.ABOUT_US_PRESS.name());
							break;
						}
					}
				});
			if(menuLoader.getMenuItems()!=null && menuLoader.getMenuItems().size()>0) {
				// Starts at index 1, so the first menu entry never gets a view. Entries the
				// factory returns null for are skipped.
				for (int i = 1; i < menuLoader.getMenuItems().size(); i++) {
					View view=factory.buildView(menuItemFactory, menuLoader.getMenuItems().get(i).getTitle(), menuLoader.getMenuItems().get(i).getType());
					if(view!=null) {
						parent.addView(view);
					}
				}
			} 
		} catch (Exception e) {
			logError(e);
		}
	}
	/***
	 * Opens the settings screen from the avatar image.
	 * @param source
	 */
	public void openAvatarSettings(String source) {
		Intent intent=new Intent(HomeBaseActivity.this,SettingsActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivityForResult(intent, 2004);
		overridePendingTransition(R.anim.slideinfromright, R.anim.slideouttoleft);
		logSelectContent(source, ClickEvent.AVATAR_IMAGE_PRESS.name());
	}
	/**
	 * Resets the screen aspect on request.
	 */
	public void updateScreenMetrics() {
		Display display=((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    	AppConfig.screenWidth=display.getWidth();
     	AppConfig.screenHeight=display.getHeight();
		if(AppConfig.screenWidth>AppConfig.screenHeight) {
			// isLandscape is true only when the screen is wider than tall, e.g. 1920x1080. A square
			// screen leaves it false. The scaling methods swap their 320 and 480 references on
			// this flag.
			AppConfig.isLandscape=true;
			
		} else {
			AppConfig.isLandscape=false;
		}
	}
	/**
	 * Checks for any connectivity availability.
	 * @return
	 */
	public boolean isNetworkConnected() {
    	boolean connected=false;
    	ConnectivityManager manager=(ConnectivityManager)this.getSystemService(Context.CONNECTIVITY_SERVICE);
    	NetworkInfo[] infos=manager.getAllNetworkInfo();
    	boolean isWifi=false;
    	boolean isMobile=false;
    	// The device counts as online only if a WIFI or MOBILE network is connected. Other network
    	// types are ignored, and an empty array gives false.
    	for (NetworkInfo netInfo : infos) {
    		if(netInfo.getTypeName().equalsIgnoreCase("WIFI"))
    			if(netInfo.isConnected()) {
    				isWifi=true;
    			}
    		if(netInfo.getTypeName().equalsIgnoreCase("MOBILE"))
    			if(netInfo.isConnected()) {
    				isMobile=true;
    			}
    	}
    	if(!isWifi&&!isMobile) {
    		connected=false;
    	} else {
    		connected=true;
    	}
    	return connected;
    }
	/**
	 * Invokes default alert box method in UI thread.
	 * @param message
	 */
	public void showMessageDialog(final String message) {
		// Posted to the UI thread so any thread can call it. The Thread object is only run as a
		// Runnable and is never started.
		this.runOnUiThread(new Thread() {
    		public void run() {
     			try {
     				alertDialogBuilder=new AlertDialog.Builder(HomeBaseActivity.this);
    				alertDialogBuilder.setMessage(message)
    				.setCancelable(true)
    				.setNeutralButton(HomeBaseActivity.this.getString(R.string.ok), new DialogInterface.OnClickListener() {
    					@Override
    					public void onClick(DialogInterface dialog, int id) {
    						dialog.cancel();
    						alertDialogBuilder=null;
    					}
    				});
    				alertDialogBuilder.create().show();
     		    } catch (Exception ex) {
     		    	logError(ex);
     		    } 
    		}
    	});
	}
	
	/**
	 * Displays the modal loading or progress dialog.
	 */
	public void showLoading() {
		this.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					try {
							// At most one loading dialog is shown. Further calls do nothing until
							// hideLoading clears the field.
							if(loadingDialog==null) {
								loadingDialog=new LoadingDialog(HomeBaseActivity.this, R.drawable.loading);
								loadingDialog.show();
							}
							
					}catch(Exception ex) {
						logError(ex);
					}	
				}
			});
	}
	/**
	 * Removes the modal progress bar.
	 */
	public void hideLoading() {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					// The field is cleared so that the next showLoading creates a new dialog.
					if(loadingDialog!=null) {
						loadingDialog.dismiss();
						loadingDialog=null;
					}
				} catch (Exception ex) {
					logError(ex);
				}
			}
		});
	}
	/**
	 * Clears the disk cache.
	 */
	public void clearDiskCache() {
		// The disk cache is cleared off the calling thread. Unlike clearAllData, no tables are
		// touched.
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					new DiskCache(HomeBaseActivity.this).clear();
				} catch (Exception ex) {
					logError(ex);
					if(ex instanceof IOException) {
						Thread.currentThread().interrupt();
					}
				}
			}
		};
		thread.start();
	}
	/**
	 * Hides the soft key board.
	 * @param editText
	 */
	public void hideKeyboard(EditText editText) {
		// The input method manager is looked up on first use and kept for later calls.
		if(inputMethodManager==null) {
			inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		}
		inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}
	/**
	 * Toggles the soft key board.
	 */
	public void toggleKeyboard() {
		if(inputMethodManager==null) {
			inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		}
		 inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	}
	/**
	 * Checks for the SDK available on the hardware.
	 * @return
	 */
	public boolean isSdkSupported() {
		boolean supported=false;
		// Build.VERSION.SDK is the API level as a string, so FROYO (level 8) and up return true.
		if(Integer.parseInt(Build.VERSION.SDK)>=Build.VERSION_CODES.FROYO) {
			supported=true;
		}
		return supported;
	}
	
	/**
	 * Stops all the ad mob activities.
	 */
	public void releaseAdManager() {
		// The ad manager is destroyed and cleared on every destroy, so a second call does nothing.
		if(adManager!=null) {
			adManager.destroy();
			adManager=null;
		}
	}
}
