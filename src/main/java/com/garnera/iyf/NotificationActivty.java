/*
 * Shows the stored notifications as a list, newest first, and opens the screen a tapped entry
 * points to. A background task reads the rows into the shared notifications list, and updateList
 * binds that list to a NotificationAdapter or shows an empty-state message. A single tap, caught
 * by a GestureDetector on the list, parses the entry's JSON payload into the notificationType and
 * id fields and marks the entry read. The tap then either re-downloads categories, descriptions
 * and groups on a worker thread or calls handleNotificationTarget directly, and it always deletes
 * the entry from the database and the list. Flings, the menu button and the menu key open and
 * close a sliding menu tracked by menuOpen. Target screens are started with request code 2003 so
 * that onActivityResult can reload the list.
 */
package com.garnera.iyf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnera.ads.AdBannerController;
import com.garnera.ads.AdListener2;
import com.garnera.adapter.NotificationAdapter;
import com.garnera.config.AppConfig;
import com.garnera.config.TrackingIds.ClickEvent;
import com.garnera.config.TrackingIds.ScreenName;
import com.garnera.model.ArticleLink;
import com.garnera.model.BitmapLoader;
import com.garnera.model.CategoryLink;
import com.garnera.net.HttpJsonClient;
import com.garnera.tables.Advertisement_Images_Table;
import com.garnera.tables.Advertisement_Images_Table_Dao;
import com.garnera.tables.Article_Details_Table;
import com.garnera.tables.Article_Images_Table;
import com.garnera.tables.Article_Read_Table;
import com.garnera.tables.Article_Read_Table_Dao;
import com.garnera.tables.Articles_Table;
import com.garnera.tables.Articles_Table_Dao;
import com.garnera.tables.Categories_Table;
import com.garnera.tables.Categories_Table_Dao;
import com.garnera.tables.Group_Table;
import com.garnera.tables.Group_Table_Dao;
import com.garnera.tables.Member_Info_Table;
import com.garnera.tables.Notification_Table;
import com.garnera.tables.Notification_Table_Dao;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;
import java.util.Locale;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationActivty extends HomeBaseActivity {	
	private ListView listNotifications;
	/**
	 * notifications is replaced by LoadNotificationsTask and indexed by tap position in
	 * openNotification, so its order must match the adapter's rows.
	 */
	public List<Notification_Table> notifications, pendingNotifications ;
	public List<Article_Read_Table> readArticles;
	public List<Group_Table> groupList;
	private NotificationAdapter adapter;
	/**
	 * Cleared whenever the list is rebound, and the tapped position's entry is removed when a
	 * notification opens, so its indexes follow the notifications list.
	 */
	public Vector<View> cachedViews = null;
	/**
	 * fromNotificationExtra comes from the "notify" extra and decides in exitScreen whether a
	 * start intent is launched; singleMode comes from the "single" extra and is reset to false the
	 * first time a non-empty list is bound.
	 */
	private boolean fromNotificationExtra = false, singleMode = false;
	List<Advertisement_Images_Table> advertisements=null;
	private LinearLayout tracksLayout = null, menuLayout = null, googleAdLayout = null;
	private TextView clientNameView = null;
	private GestureDetector gestureDetector = null;
	ListView listViewBackup = null;
	private RelativeLayout menuContainer = null;
	private ImageView clientImage = null;
	private BitmapLoader imageLoader = null;
	private boolean menuOpen = false;
	/**
	 * notificationType, isGroupNotification and the three id strings are written by
	 * openNotification and read by handleNotificationTarget, possibly on syncThread, so they
	 * always describe the most recently tapped notification.
	 */
	private String notificationType = null;
	private boolean isGroupNotification = false;
	private String categoryId = null, articleId = null, groupId = null;
	private TextView errorMessageView = null;
	/**
	 * Stays true until onRestart, so onPostStart does its one-time setup only before the activity
	 * has been restarted.
	 */
	private boolean firstLaunch = true;
	private int selectedPosition = 0;
	private Thread syncThread= null, secondarySyncThread= null, tertiarySyncThread=null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The views looked up below exist only after super.onCreate, so the layout and menu
		// settings come before that call and the lookups come after it.
		setLayouts(R.layout.sliding_menu, R.layout.notification);
		setSlideDuration(300L);
		setMenuMode(MENU_LEFT);
		super.onCreate(savedInstanceState);
		updateScreenMetrics();
		// The extra defaults to false when the activity was not opened from a notification.
		fromNotificationExtra = getIntent().getBooleanExtra("notify", false);
		cachedViews = new Vector<View>();
		singleMode = getIntent().getBooleanExtra("single", false);
		listNotifications = findViewById(R.id.lvnotification);
		tracksLayout = findViewById(R.id.tracks);
		menuContainer = findViewById(R.id.rr_menu);
		menuLayout = findViewById(R.id.ll_menu);
		clientImage = findViewById(R.id.img_client);
		// Clicks on the avatar reach onClick, which opens the avatar settings.
		clientImage.setOnClickListener(this);
		clientNameView = findViewById(R.id.tv_client_name);
		errorMessageView = findViewById(R.id.txt_error_msg);
		googleAdLayout = findViewById(R.id.llGoogleAd);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Resources resources = getResources();
		DisplayMetrics dm = resources.getDisplayMetrics();
		Configuration config = resources.getConfiguration();
		config.locale = new Locale(sessionManager.getLanguage());
		resources.updateConfiguration(config, dm);		
		handleLowMemory();
		// Released before setupViews, which builds a new AdBannerController whenever the publisher
		// id is not "0".
		releaseAdManager();
		updateScreenMetrics();
		setupViews();
		updateList();
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onPostStart() {		
		handleLowMemory();
		if (firstLaunch) {
			startChatSession();			
			// The detector must exist before the touch listener below is attached, because that
			// listener forwards every event to it.
			gestureDetector =new GestureDetector(new NotificationGestureListener());
			setupViews();
			// The query runs in the background, and its onPostExecute calls updateList on the UI
			// thread once the rows are loaded.
			new LoadNotificationsTask().execute();
			clearPendingState();
			showAdvertisement();
			View.OnTouchListener touchListener = new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					// The list's own scrolling still runs for any event the detector does not
					// report as consumed.
					return gestureDetector.onTouchEvent(event);
				}
			};			
			listNotifications.setOnTouchListener(touchListener);
		}
	}	

	private void clearPendingState() {
	}
	
	private class NotificationGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			boolean result = false;
			// A leftward fling closes an open menu and a rightward fling opens a closed one; both
			// need more than 100 px of travel and a horizontal speed over 150 px/s. Example: e1.x
			// 400, e2.x 250, velocityX -600 gives a 150 px leftward move at speed 600, which
			// closes the menu if it is open.
			if ((e1.getX() - e2.getX()) > 100 && Math.abs(velocityX) > 150) {
				if (menuOpen) {
					toggleMenu();
					toggleSlidingMenu();
					result = true;
				}
			} else if ((e2.getX() - e1.getX()) > 100 && Math.abs(velocityX) > 150) {
				if (!menuOpen) {
					toggleMenu();
					buildMenu(ScreenName.NotificationActivty.name(), tracksLayout);
					toggleSlidingMenu();
					result = true;
				}
			}
			// True only when the fling actually changed the menu state.
			return result;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
			// Taps are ignored while the menu is open, so touching the list behind the menu does
			// not open an entry.
			if (!menuOpen) {
				// pointToPosition returns ListView.INVALID_POSITION, which is -1, when the tap is
				// not over a row, hence the non-negative check.
				int position = listNotifications.pointToPosition((int) motionEvent.getX(), (int) motionEvent.getY());
				if (position >= 0) {
					openNotification(position);
				}				
			}
			return false;
		}
	}

	private class LoadNotificationsTask extends AsyncTask<Void, Void, Void> {		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoading();
		}
		
		@Override
		protected Void doInBackground(Void... args) {
			// Rows come back ordered by descending Id, and the field is replaced with a new list
			// rather than merged.
			notifications = notificationDao.queryBuilder().orderDesc(Notification_Table_Dao.Properties.Id).list();
			return null;
		}
		
		@Override
		protected void onPostExecute(Void arg) {
			updateList();
			hideLoading();
		}
	}
	

	/**
	 * This only flips the flag. Callers run toggleSlidingMenu themselves, and the open path also
	 * rebuilds the menu first.
	 */
	private void toggleMenu() {
		if (menuOpen) {
			menuOpen = false;
		} else {
			menuOpen = true;
		}
	}

	private void openNotification(int position) {
		logSelectContent(ScreenName.NotificationActivty.name(), ClickEvent.NOTIFICATION_LIST_BUTTON_PRESS.name());	
		selectedPosition = position;		
		// Reset on every tap so that a previous group notification does not route this one to a
		// group screen.
		isGroupNotification = false;
		Notification_Table notification = notifications.get(position);		
		try {			
			// The payload's "type" key decides which ids are read. "cau" reads "cat" and "art";
			// "gru" and "chu" read "grp" and set the group flag; other types such as "bkg" and
			// "lnk" read nothing here. Example: {"type":"cau","cat":"12","art":"345"} sets
			// categoryId "12" and articleId "345".
			JSONObject notificationData = new JSONObject(notification.getNotificationData());
			notificationType = notificationData.getString("type");
			if(notificationType.equalsIgnoreCase("cau")){
				categoryId = notificationData.getString("cat");
				articleId = notificationData.getString("art");
			}else if(notificationType.equalsIgnoreCase("gru")||notificationType.equalsIgnoreCase("chu")){
				isGroupNotification = true;
				groupId = notificationData.getString("grp");
			}			
		} catch (Exception e) {
			// Parse failures are logged, and the method goes on with whatever fields were already
			// set.
			logError(e);
		}		
		markAsRead(notification);	
		// Stale local data is re-synced first, except for chat and link notifications
		if(sessionManager.getLocalUpdateTime()<AppConfig.lastUpdateTime&&!(notificationType.equalsIgnoreCase("chu")||notificationType.equalsIgnoreCase("lnk"))){
			// syncData returns at once and calls handleNotificationTarget from its own thread when
			// done, so the steps below run before the target screen opens.
			syncData(notification);
		}else{
			handleNotificationTarget(notification);
		}
		// The entry is removed from both the database and the in-memory list on either path, so it
		// leaves the list even while a sync is still running.
		notificationDao.delete(notification);
		notifications.remove(notification);
		if (cachedViews.size() > 0 && cachedViews.size() > position)
			cachedViews.remove(selectedPosition);
		// The adapter was built over this same notifications list in updateList, so notifying it
		// redraws the list without the removed entry.
		adapter.notifyDataSetChanged();
	}	
	
	/**
	 * Used only when the publisher_id string is "0". It shows one stored ad image at a time in
	 * rotation: storage's ad index holds the Id of the ad to show, and it moves on by one
	 * afterwards, wrapping to 1 past the last row. Example: with 3 ads, index 2 becomes 3 because
	 * the count of 3 is at least 3, and index 3 becomes 1 because 3 is less than 4.
	 */
	public void showAdvertisement() {	
		if(getString(R.string.publisher_id).equalsIgnoreCase("0")){ 
			int adCounter=storage.getAdIndex();
			try {
				sharedDatabase.beginTransaction();
				advertisements = null;
				// Looks up the ad row whose Id equals the index. If there is none, no image loads,
				// but the index still advances below.
				advertisements = advertisementImagesDao.queryBuilder().where(Advertisement_Images_Table_Dao.Properties.Id.eq(adCounter)).list();
				sharedDatabase.endTransaction();
				ImageView advertisementView = findViewById(R.id.img_advertisement);
				advertisementView.setOnClickListener(this);
				advertisementView.setScaleType(ImageView.ScaleType.FIT_XY);
				imageLoader = new BitmapLoader(this);
				if(advertisements!=null&&advertisements.size()>0){
					// The image is loaded at full screen width and 50 px high.
					imageLoader.loadImage(this, advertisements.get(0).getThumbnailImageUrl(), advertisementView, AppConfig.screenWidth, 50, false, false, true);
				}
				if(advertisementImagesDao.queryBuilder().count()>=adCounter+1){
					storage.setAdIndex(adCounter+1);
				}else{
					storage.setAdIndex(1);
				}
			} catch (Exception e) {
				logError(e);
			}

		}
	}

	private void markAsRead(Notification_Table notification) {		
		notification.setReadFlag(1L);
		notificationDao.update(notification);		
	}	

	/**
	 * Posts to the UI thread because it can be reached from syncThread. The dialog cannot be
	 * cancelled, and its refresh button only updates the empty-state message and hides the loading
	 * indicator.
	 */
	private void showUnavailableDialog(final Notification_Table notification) {
		runOnUiThread (new Runnable() {
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(NotificationActivty.this);
				builder.setMessage(getString(R.string.unavailable_content_msg)).setCancelable(false).
				setPositiveButton(getString(R.string.refresh), new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int id) {
						// The message is shown only when the list exists and is empty; otherwise
						// it is hidden.
						if (notifications != null && notifications.size() == 0 && errorMessageView !=null) {
							errorMessageView.setVisibility(View.VISIBLE);
						}else {
							errorMessageView.setVisibility(View.GONE);
						}
						hideLoading();
					}
				});
				builder.create().show();
			}
		});			
	}

	/**
	 * Clears all three loaded flags first, so every section below runs. Each section sets its flag
	 * back to true only after a "Success" response has been stored, so a section that fails leaves
	 * its flag false.
	 */
	private void syncData(final Notification_Table notification) {
		sessionManager.setCategoriesLoaded(false);
		sessionManager.setDescriptionsLoaded(false);
		sessionManager.setGroupsSynced(false);
		// Network calls run on this plain thread rather than the UI thread.
		syncThread = new Thread() {
			public void run() { 
				showLoading();
				JSONObject categoryRequest = new JSONObject();				
				try {
					if(!sessionManager.isCategoriesLoaded()){
						int numberOfTries = 0;
						JSONObject categoryResponse = null;
						categoryRequest.put("ver", AppConfig.versionName);
						categoryRequest.put("action", "getcategoriesNew");
						categoryRequest.put("dev", "AP");
						if (sessionManager.isLoggedIn()) {
							categoryRequest.put("username", sessionManager.getUsername());
							categoryRequest.put("password", sessionManager.getPassword());
						}
						// Up to three attempts until a response arrives
						do {
							categoryResponse = HttpJsonClient.postJson(false, AppConfig.baseUrl, categoryRequest);
							numberOfTries++;
						}while(numberOfTries < 3 && categoryResponse == null);
						// On any response other than a case-insensitive "Success" in "check", the
						// local categories and articles are kept and the flag stays false.
						if (categoryResponse != null && categoryResponse.get("check").toString().equalsIgnoreCase("Success")) {
							// Both tables are emptied before the inserts, so the server's list
							// replaces local data wholesale.
							categoriesDao.deleteAll();
							articlesDao.deleteAll();
							sessionManager.setCategoriesLoaded(false);
							sessionManager.markLocalUpdate();						
							sessionManager.setCategoriesTimestamp(categoryResponse.getString("tstmp"));												
							JSONArray categories = categoryResponse.getJSONArray("categories");
							Categories_Table[] categoryArray = new Categories_Table[categories.length()];
							for (int i = 0; i < categories.length(); i++) {
								JSONObject category = categories.getJSONObject(i);
								String categoryId = category.getString("category_id");
								String categoryName = category.getString("category_name");
								String categoryIcon = category.getString("category_icon");
								// The local row id is the 1-based position and the second value is
								// the server's id. Example: the third category with category_id
								// "42" becomes (3, 42, name, icon).
								categoryArray[i] = new Categories_Table(i + 1L, Long.valueOf(categoryId), categoryName, categoryIcon);
								JSONArray articles = category.getJSONArray("articles");
								Articles_Table[] articleArray = new Articles_Table[articles.length()];
								for (int j = 0; j < articles.length(); j++) {
									String articleId = articles.getJSONObject(j).getString("article_id");
									String articleName = articles.getJSONObject(j).getString("article_name");
									String articleImage = articles.getJSONObject(j).getString("article_thumbnail_image");
									// Each article row carries its category's server id, which
									// getArticleName later matches together with the article id.
									articleArray[j] = new Articles_Table(j + 1L, Long.valueOf(categoryId), Long.valueOf(articleId), articleName, articleImage);
								}
								articlesDao.insertInTx(articleArray);
							}	
							categoriesDao.insertInTx(categoryArray);
							sessionManager.setCategoriesLoaded(true);	
						}
					}
					if(!sessionManager.isDescriptionsLoaded()){
						JSONObject descriptionRequest = new JSONObject();
						descriptionRequest.put("ver", AppConfig.versionName);
						descriptionRequest.put("action", "getdescription");
						descriptionRequest.put("dev", "AP");
						if (sessionManager.isLoggedIn()) {
							descriptionRequest.put("username", sessionManager.getUsername());
							descriptionRequest.put("password", sessionManager.getPassword());
						}
						int numberOfTries = 0;
						JSONObject descriptionResponse = null;
						// Stops at the first non-null response, so at most three posts are made.
						do {
							descriptionResponse = HttpJsonClient.postJson(false, AppConfig.baseUrl, descriptionRequest);
							numberOfTries++;
							if(descriptionResponse!=null){
								break;
							}
						} while (numberOfTries < 3);
						if (descriptionResponse != null && descriptionResponse.getString("check").equalsIgnoreCase("Success")) {
							articleDetailsDao.deleteAll();
							articleImagesDao.deleteAll();
							sessionManager.setDescriptionsLoaded(false);
							JSONArray details = descriptionResponse.getJSONArray("details");
							for (int j = 0; j < details.length(); j++) {	
								JSONObject categoryDetails = details.getJSONObject(j);
								final String categoryId = categoryDetails.getString("category_id");
								JSONArray articleDetails = categoryDetails.getJSONArray("article_details");
								final Article_Details_Table[] detailsArray = new Article_Details_Table[articleDetails.length()];
								if(articleDetails.length() > 0) {
									for (int k = 0; k < articleDetails.length(); k++) {
										final String articleId = articleDetails.getJSONObject(k).getString("art_id");

										String lcid = articleDetails.getJSONObject(k).getString("lcid");
										// The server can send the text "null" for lcid; it is
										// mapped to "0" so that Long.valueOf does not throw.
										// Example: "null" becomes 0L.
										if(lcid.equalsIgnoreCase("null")){
											lcid = "0";
										}
										final Long lastCommentId = Long.valueOf(lcid);
										String description = articleDetails.getJSONObject(k).getString("article_description");
										String unixDate = articleDetails.getJSONObject(k).getString("unix_time");
										// Both enquiry fields arrive as strings. A non-numeric
										// value throws, which ends the whole sync in the outer
										// catch.
										int enquiryPhone = Integer.parseInt(articleDetails.getJSONObject(k).getString("art_enq_ph"));
										int enquiryMail = Integer.parseInt(articleDetails.getJSONObject(k).getString("art_enq_ml"));
										String commentsEnabled = articleDetails.getJSONObject(k).getString("cmntbtn");
										detailsArray[k] = new Article_Details_Table(
												Long.valueOf(categoryId),  Long.valueOf(articleId), 
												description, unixDate, lastCommentId,enquiryPhone,commentsEnabled,enquiryMail);	
										final JSONArray imageArray = articleDetails.getJSONObject(k).getJSONArray("images");
										final Article_Images_Table[] imageRows = new Article_Images_Table[imageArray.length()];
										// Image entries are parsed inside daoSession.runInTx, and
										// parse errors are logged there instead of ending the
										// sync.
										daoSession.runInTx(new Runnable() {
											public void run() {
												try {
													for (int l = 0; l < imageArray.length(); l++) {
														String image = imageArray.getJSONObject(l).getString("image");
														String caption = imageArray.getJSONObject(l).getString("caption");
														String thumbImage = imageArray.getJSONObject(l).getString("thumbnail_image");
														// A null key lets the DAO assign the row id.
														imageRows[l] = new Article_Images_Table(null, Long.valueOf(categoryId), Long.valueOf(articleId),
															image, caption, thumbImage);
													}
												} catch (Exception e) {
													logError(e);
												} 
											}
										});												
										articleImagesDao.insertInTx(imageRows);
									}
								}							
								articleDetailsDao.insertInTx(detailsArray);						
							}
							// Set only after every category's details and images have been
							// processed.
							sessionManager.setDescriptionsLoaded(true);
						}
					}
					// The member id is sent even when not logged in; the credentials are added
					// only for a logged-in session.
					if(!sessionManager.isGroupsSynced()){
						JSONObject groupListRequest = new JSONObject();							
						groupListRequest.put("ver", AppConfig.versionName);
						groupListRequest.put("action", "group_list");
						groupListRequest.put("dev", "AP");
						groupListRequest.put("member_id", sessionManager.getMemberId());
						if (sessionManager.isLoggedIn()) {
							groupListRequest.put("username", sessionManager.getUsername());
							groupListRequest.put("password", sessionManager.getPassword());
						}
						int numberOfTries = 0;
						JSONObject groupListResponse;
						do {
							groupListResponse = HttpJsonClient.postJson(false, AppConfig.baseUrl, groupListRequest);
							numberOfTries++;
							if(groupListResponse!=null){
								break;
							}
						} while (numberOfTries < 3);						
						if (groupListResponse != null && groupListResponse.get("check").toString().equalsIgnoreCase("Success")) {
							groupDao.deleteAll();
							memberInfoDao.deleteAll();
							sessionManager.setGroupsSynced(false);					
							sessionManager.setGroupsTimestamp(groupListResponse.getString("tstmp"));
							JSONArray groupsJson = groupListResponse.getJSONArray("chat_groups");
							final Group_Table[] groupArray = new Group_Table[groupsJson.length()];
							for (int i = 0; i < groupsJson.length(); i++) {
								JSONObject groupData = groupsJson.getJSONObject(i);
								String grpId = groupData.getString("group_id");
								// optString gives "" for a missing name, icon, description, type
								// or status, whereas group_id and members are required and throw
								// when absent.
								String groupName = groupData.optString("name");
								String groupIcon = groupData.optString("icon");
								String groupDescription = groupData.optString("description");	
								String groupType = groupData.optString("type");
								String groupStatus = groupData.optString("status");
								groupArray[i] = new Group_Table(i + 1L, Long.valueOf(grpId), groupName, groupIcon, groupDescription, groupType, groupStatus);
								final JSONArray memberArray = groupData.getJSONArray("members");
								final Member_Info_Table[] memberInfoArray = new Member_Info_Table[memberArray.length()];
								for (int j = 0; j < memberArray.length(); j++) {
									String memberId = memberArray.getJSONObject(j).getString("id");
									String memberName = memberArray.getJSONObject(j).getString("name");
									String memberImage = memberArray.getJSONObject(j).getString("icon");
									// Member rows are numbered from 1 within each group and carry
									// the group's server id.
									memberInfoArray[j] = new Member_Info_Table(j + 1L, Long.valueOf(grpId), Long.valueOf(memberId), memberName, memberImage);
								}
								memberInfoDao.insertInTx(memberInfoArray);
							}
							groupDao.insertInTx(groupArray);
							sessionManager.setGroupsSynced(true);
						}

					}
					// Reached whether or not each response succeeded; only an exception skips
					// routing to the target.
					hideLoading();
					startChatSession();
					handleNotificationTarget(notification);
				} catch (Exception e) {
					// An exception in any section skips the remaining sections and the routing,
					// leaving the user on the list.
					logError(e);
					hideLoading();
				}
			}
		};		
		syncThread.start();
	}

	/**
	 * Opens the screen for the fields set by openNotification. It runs on the UI thread or on
	 * syncThread, depending on the path openNotification took.
	 */
	private void handleNotificationTarget(Notification_Table notification) {
		try{
			storage.setSelectedId(notification.getId());
			if(isGroupNotification) {					
				// "gru" opens GroupViewActivity. "chu" opens GroupChat only if a local group has
				// groupId, which is stored as the current group first; with no match, nothing
				// opens.
				if(notificationType.equalsIgnoreCase("gru")){
					Intent groupIntent = new Intent(NotificationActivty.this,GroupViewActivity.class);
					groupIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// Targets are started with request code 2003. onActivityResult uses that code
					// to reload the list when AppConfig.chatNotificationsCleared is set.
					startActivityForResult(groupIntent,2003);
				}else{
					Intent groupIntent = new Intent(NotificationActivty.this,GroupChat.class);
					groupIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					QueryBuilder<Group_Table> groupQuery = groupDao.queryBuilder();
					groupQuery.where(Group_Table_Dao.Properties.Group_id.eq(Long.valueOf(groupId)));
					groupList = groupQuery.list();
					if(groupList.size()>0){
						storage.setCurrentGroup(groupList.get(0));
						startActivityForResult(groupIntent,2003);
					}
				}
			}else {
				// "bkg" opens bookings, "lnk" opens the payload's "rl" URL in an external viewer,
				// and any other type is treated as a category or article.
				if(notificationType.equalsIgnoreCase("bkg")){
					startActivityForResult(new Intent(NotificationActivty.this, BookingActivity.class), 2003);
					overridePendingTransition(R.anim.slideinfromright, R.anim.slideouttoleft);
				}else if(notificationType.equalsIgnoreCase("lnk")){
						JSONObject notificationData = new JSONObject(notification.getNotificationData());
						// optString returns "" when "rl" is missing.
						String linkUrl = notificationData.optString("rl");					
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl));
						startActivityForResult(intent, 2003);
				} else{
					// A read record for the category and article pair is inserted only when none
					// exists yet, so repeated taps add no duplicates.
					QueryBuilder<Article_Read_Table> articleReadQuery = articleReadDao.queryBuilder();
					articleReadQuery.where(Article_Read_Table_Dao.Properties.Category_id.eq(Long.valueOf(categoryId)),
							Article_Read_Table_Dao.Properties.Read_article_id.eq(Long.valueOf(articleId)));
					readArticles = articleReadQuery.list();
					if(readArticles.size()==0){
						Article_Read_Table article = new Article_Read_Table(Long.valueOf(categoryId), Long.valueOf(articleId));
						articleReadDao.insertOrReplace(article);
					}
					// The two names are passed to ArticleLink in category-then-article order, the
					// same order used for ads in onClick.
					String articleName = getArticleName(Long.valueOf(articleId), Long.valueOf(categoryId));
					String categoryName = getCategoryName(Long.valueOf(categoryId));
					// With both names found the article opens, and with only the category found
					// its article list opens. With neither found, the home screen opens only when
					// both ids are -1 and isAvailable() holds; otherwise the unavailable dialog is
					// shown. When the article is found but the category is not, nothing opens.
					if(articleName!=null&&categoryName!=null) {
							Intent articleIntent = new Intent(NotificationActivty.this,ArticleDetailsActivity.class);
							storage.setArticleLink(new ArticleLink(Long.valueOf(categoryId), categoryName, Long.valueOf(articleId), articleName));
							startActivityForResult(articleIntent, 2003);
					} else if(categoryName!=null&&articleName==null){
							Intent categoryIntent = new Intent(NotificationActivty.this,CatregoryArticlesActivty.class);
							storage.setSelectedCategory(new CategoryLink(Long.valueOf(categoryId), categoryName));
							startActivityForResult(categoryIntent, 2003);
					} else if(articleName==null&&categoryName==null){
						if(Long.valueOf(categoryId)==-1&&Long.valueOf(articleId)==-1&&isAvailable()){
							Intent intent = new Intent(NotificationActivty.this,HomeActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							startActivityForResult(intent, 2003);
							// Finishing after starting home removes this screen from the back
							// stack.
							finish();
						}else{
							showUnavailableDialog(notification);
						}				
					}
				}		
			}			
			// Runs after every branch, since the sync path showed the loading indicator before
			// calling here.
			hideLoading();
		}catch (Exception e) {
			hideLoading();
			logError(e);
		}		
	}

	/**
	 * An id of -1 returns null without a query. Otherwise the first row with that Cat_id supplies
	 * the name, and null is returned when no row matches.
	 */
	public String getCategoryName(long catId) {
		QueryBuilder<Categories_Table> categoryQuery = null;
		List<Categories_Table> categoryList = null;
		String categoryName = null;
		if(catId !=-1){
			categoryQuery = categoriesDao.queryBuilder();
			categoryQuery.where(Categories_Table_Dao.Properties.Cat_id.eq(catId));
			categoryList = categoryQuery.list();
			if(categoryList.size()>0){
				categoryName = categoryList.get(0).getCategoryName();
			}
		}
		return categoryName;
	}

	/**
	 * Returns null when either id is -1 or when no article row matches both the category and
	 * article ids; otherwise the first match's name is returned.
	 */
	public String getArticleName(long articleId, long catId) {
		QueryBuilder<Articles_Table> articleQuery = null;
		List<Articles_Table> articleList = null;
		String articleName = null;
		if(articleId !=-1){
			if(catId !=-1){
				articleQuery = articlesDao.queryBuilder();
				articleQuery.where(Articles_Table_Dao.Properties.Cat_ref_id.eq(catId), Articles_Table_Dao.Properties.Article_id.eq(articleId));
				articleList = articleQuery.list();
				if(articleList.size()>0){
					articleName = articleList.get(0).getArticleName();
				}	
			}			
		}
		return articleName;
	}

	/**
	 * The Thread object is used only as a Runnable, so its run method executes on the UI thread.
	 * Every size is scaled from a base value, such as 44 for the avatar, through toScaledWidth or
	 * toScaledHeight.
	 */
	private void setupViews() {
		runOnUiThread(new Thread() {
			public void run() {
				try {
					if(sessionManager.isLoggedIn()) {
						menuContainer.setVisibility(View.VISIBLE);
						clientNameView.setText(sessionManager.getFullName());
						imageLoader = new BitmapLoader(NotificationActivty.this);
						// Both dimensions use toScaledWidth, so the avatar stays square on any
						// aspect ratio.
						clientImage.getLayoutParams().width = toScaledWidth(44);
						clientImage.getLayoutParams().height = toScaledWidth(44);
						imageLoader.loadImage(NotificationActivty.this, sessionManager.getClientImageUrl(), clientImage, 50, 50, true, true, false);
					}
					menuContainer.setPadding(toScaledWidth(10), toScaledHeight(10), toScaledWidth(10), toScaledHeight(10));
					menuLayout.setPadding(toScaledWidth(5), 0, 0, 0);
					findViewById(R.id.vMenuSeperator1).getLayoutParams().height = toScaledHeight(1);
					clientNameView.setTypeface(storage.getFonts().regularTypeface);
					clientNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, toScaledWidthFloat(12));
					findViewById(R.id.lltitle).getLayoutParams().height = toScaledHeight(44);
					findViewById(R.id.lltitle).setPadding(toScaledWidth(10), 0, toScaledWidth(10), 0);
					TextView heading = findViewById(R.id.txttitle);
					heading.setTextSize(TypedValue.COMPLEX_UNIT_PX, toScaledWidthFloat(15));
					heading.setTypeface(storage.getFonts().boldFont);
					heading.setText(getString(R.string.ntf).toUpperCase());
					ImageView menuButton = findViewById(R.id.txtButton);
					menuButton.getLayoutParams().width = toScaledWidth(30);
					menuButton.getLayoutParams().height = toScaledWidth(30);
					menuButton.setOnClickListener(NotificationActivty.this);
					errorMessageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, toScaledWidthFloat(15));
					errorMessageView.setTypeface(storage.getFonts().light);
					errorMessageView.setText(R.string.no_new_notification);
					// When a publisher id is set, a banner ad is used instead of the stored ad
					// image, and its layout stays hidden until an ad has loaded.
					if(!getString(R.string.publisher_id).equalsIgnoreCase("0")) {
						googleAdLayout.removeAllViews();
						googleAdLayout.setVisibility(View.GONE);
						adManager = new AdBannerController(NotificationActivty.this, new AdListener2() {
							@Override
							public void onAdLoaded() {	
								// On load, the list is anchored above the ad layout so the banner
								// does not cover its last rows; this happens only when
								// isSdkSupported() holds.
								if (isSdkSupported()) {
								    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) listNotifications.getLayoutParams();
								    layoutParams.addRule(RelativeLayout.ABOVE, R.id.llGoogleAd);
								    listNotifications.setLayoutParams(layoutParams);
								    googleAdLayout.setVisibility(View.VISIBLE);
							        googleAdLayout.setLayerType(View.LAYER_TYPE_HARDWARE, null);
								}
							}
						});
						adManager.addToLayout(googleAdLayout);
					}
				} catch (Exception e) {
					logError(e);
				}
			}
		});
	}

	@Override
	protected void onRestart() {
		firstLaunch = false;
		try {
			if (notifications != null && notifications.size() == 0 && errorMessageView !=null) {
				errorMessageView.setVisibility(View.VISIBLE);
			}
			showAdvertisement();
		} catch (Exception e) {
			logError(e);
		}
		if (adManager != null) {
			adManager.resume();
		}
		super.onRestart();
	}	

	@Override
	protected void onStop() {		
		// The banner paused here is resumed in onRestart.
		if (adManager != null) {
			adManager.pause();
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The shared database is closed after the base class has finished its own teardown.
		sharedDatabase.close();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txtButton:	
			toggleMenu();
			logSelectContent(ScreenName.NotificationActivty.name(), ClickEvent.NOTIFICATION_MENU_BUTTON_PRESS.name());
			buildMenu(ScreenName.NotificationActivty.name(), tracksLayout);
			toggleSlidingMenu();				
			break;	
		case R.id.img_advertisement:	
			// Ad clicks act only when the menu is closed. A "link" ad opens its typeDesc URL, and
			// an "article" ad reads "c" and "a" ids from its typeDesc JSON. Example:
			// {"c":"5","a":"77"} opens article 77 of category 5 if both names are found locally.
			if(advertisements.size()>0) {
				if(!menuOpen) {
					if(advertisements.get(0).getType().equalsIgnoreCase("link")) {
						try{
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(advertisements.get(0).getTypeDesc()));
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
							startActivity(intent);
						}catch (Exception e) {
							logError(e);
						}
					} else if(advertisements.get(0).getType().equalsIgnoreCase("article")) {
						JSONObject advertisementData;
						try {
							advertisementData = new JSONObject(advertisements.get(0).getTypeDesc());
							Long catId = Long.valueOf(advertisementData.getString("c"));
							Long artId = Long.valueOf(advertisementData.getString("a"));
							String catName = getCategoryName(catId);
							String artName = getArticleName(artId, catId);
							if(catName!=null&&artName!=null) {
								Intent intent = new Intent(NotificationActivty.this,ArticleDetailsActivity.class);
								storage.setArticleLink(new ArticleLink(catId, catName, artId, artName));
								startActivityForResult(intent, 2003);
							}else if(isAvailable()) {
								startActivityForResult(new Intent(NotificationActivty.this,HomeActivity.class), 2003);
								finish();
							}
						} catch (Exception e) {
							logError(e);
						}
					}
				}
			}
			break;
			case R.id.img_client:
				openAvatarSettings(ScreenName.NotificationActivty.name());
			break;
		default:
			break;
		}
	}

	private void exitScreen() {
		// When the screen was opened from a notification and AppConfig.startPageShown is
		// false, the start intent is launched before finishing. The flag is then cleared so this
		// happens once.
		if(fromNotificationExtra && !AppConfig.startPageShown){
			Intent intent = resolveStartIntent();
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			fromNotificationExtra = false;
		}
		finish();
		// The reverse slide animation runs after finish, so the screen leaves to the right.
		overridePendingTransition(R.anim.slideinfromleft, R.anim.slideouttoright);
	}
	
	/**
	 * Builds a new adapter on each call, so the adapter notified in openNotification is always the
	 * one bound to the current list; a null or empty list shows the empty message instead.
	 */
	private void updateList() {	
		cachedViews.clear();
		if(notifications !=null&&notifications.size() > 0) {
			errorMessageView.setVisibility(View.GONE);
			adapter= new NotificationAdapter(this, notifications);	
			listNotifications.setAdapter(adapter);	
			if(singleMode)
				singleMode = false;
		}else {
			errorMessageView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {		
		switch (requestCode) {
		case 2001:
		case 2002:
		case 2004:
		case 2005:
		case 2007:
		case 2008:
		case 2010:
		case 2011:
		case 2012:
		case 2013:
		case 2014:
		case 2015:
		case 2016:
		case 2018:
		case 2019:
		case 2020:
		case 2021:
			toggleMenu();
			closeSlidingMenu();
			break;
		case 2003:
			try {
				if(AppConfig.chatNotificationsCleared) {
					// Clearing and notifying first empties the visible list at once, before the
					// background task replaces the list.
					notifications.clear();
					adapter.notifyDataSetChanged();
					AppConfig.chatNotificationsCleared = false;
					new LoadNotificationsTask().execute();										
				}
				storage.getReadArticles().clear();
			} catch (Exception e) {
				hideLoading();
				logError(e);
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onKeyUnhandled(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			toggleMenu();
			logSelectContent(ScreenName.NotificationActivty.name(), ClickEvent.NOTIFICATION_MENU_BUTTON_PRESS.name());
			buildMenu(ScreenName.NotificationActivty.name(), tracksLayout);
			toggleSlidingMenu();			
		}else if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitScreen();
		}
	}
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		fromNotificationExtra = getIntent().getBooleanExtra("notify", false);
		new LoadNotificationsTask().execute();
		clearPendingState();
	}
	
	@Override
	public void onPreDestroy() {
		if(notifications != null)
			notifications.clear();
		notifications = null;
		
		if(pendingNotifications != null)
			pendingNotifications.clear();
		pendingNotifications = null;
		
		if(readArticles != null)
			readArticles.clear();
		readArticles = null;
		
		if(groupList != null)
			groupList.clear();
		groupList = null;
		
		if(cachedViews != null)
			cachedViews.clear();
		cachedViews = null;
		
		if(advertisements != null)
			advertisements.clear();
		advertisements = null;
	}	
	
}
