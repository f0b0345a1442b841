package com.garnera.iyf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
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

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.garnera.ads.AdBannerController;
import com.garnera.ads.AdListener2;
import com.garnera.adapter.GroupListAdapter;
import com.garnera.config.AppConfig;
import com.garnera.config.TrackingIds;
import com.garnera.model.BitmapLoader;
import com.garnera.net.HttpJsonClient;
import com.garnera.tables.AddToFav_Table;
import com.garnera.tables.Advertisement_Images_Table;
import com.garnera.tables.Advertisement_Images_Table_Dao;
import com.garnera.tables.Article_Details_Table;
import com.garnera.tables.Article_Images_Table;
import com.garnera.tables.Articles_Table;
import com.garnera.tables.Catalog_Details_Table;
import com.garnera.tables.Catalog_Images_Table;
import com.garnera.tables.Catalog_Product_Table;
import com.garnera.tables.Catalog_Product_Table_Dao;
import com.garnera.tables.Catalog_Table;
import com.garnera.tables.Categories_Table;
import com.garnera.tables.Group_Table;
import com.garnera.tables.Group_Table_Dao;
import com.garnera.tables.Member_Info_Table;
import com.garnera.tables.SubCatalog_Table;

import de.greenrobot.dao.query.QueryBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Shows the chat groups with pull-to-refresh support
public class GroupViewActivity extends HomeBaseActivity {

	/**
	 * Pull-to-refresh wrapper around the list; onCreate takes the ListView inside it as listView.
	 */
	private PullToRefreshListView groupListRefresh;
	/**
	 * Group rows ordered by their Id column; null until the first load. Its indexes must line up
	 * with listItemViews, because openGroup, updateGroupStatus and removeGroup all use the same
	 * position for both.
	 */
	private List<Group_Table> groups = null;
	/**
	 * This activity only clears this vector and reads or removes views in it by list position.
	 * updateGroupStatus and removeGroup expect a view at the tapped position.
	 */
	public Vector<View> listItemViews = new Vector<View>();
	/**
	 * Created only on the first run in onPostStart; the list's touch listener hands every event to
	 * it.
	 */
	private GestureDetector gestureDetector = null;
	private RelativeLayout menuLayout = null;
	private LinearLayout menuContainer = null, tracksLayout = null, adLayout = null, contentLayout = null;
	private TextView clientNameView = null;
	private ImageView clientImageView = null;
	/**
	 * Flipped only by toggleMenu. The gesture handler reads it to pick between opening and closing
	 * the menu and to decide whether taps and scrolls reach the list.
	 */
	private boolean menuOpen;
	private TextView blankMessageView = null;
	private ListView listView = null;
	private GroupListAdapter groupAdapter = null;
	/**
	 * Set by openGroup and read by requestJoin, removeGroup and handleJoinStatus, so a tap has to
	 * come before any of those.
	 */
	private Group_Table selectedGroup = null;
	/**
	 * Avatar loader reused by updateHeader, although showAdvertisement swaps in a new instance
	 * each time it runs.
	 */
	private BitmapLoader clientImageLoader = null;
	/**
	 * True while a pull-to-refresh is running. syncCatalog and refreshGroupList then skip
	 * showLoading, and stopRefreshing calls onRefreshComplete only when it is set, resetting it
	 * afterwards.
	 */
	private Boolean refreshRequested = false;
	/**
	 * Written by sendPulse and by syncCatalog from separate threads. syncCatalog also reuses it to
	 * hold each category object while parsing.
	 */
	JSONObject lastResponse = null;
	private List<Advertisement_Images_Table> adImages = null;
	/**
	 * Cleared in onRestart, so onPostStart loads groups and wires the gesture detector only the
	 * first time.
	 */
	private boolean firstRun = true;

	/**
	 * Kept so onPause can cancel it.
	 */
	AlertDialog pulseDialog = null;
	/**
	 * Hold the most recent syncAllData and syncAdvertisements threads; back on the start page
	 * drops the ad reference.
	 */
	private Thread syncThread = null, adThread = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// The layouts, slide duration and menu side are set before super.onCreate runs, so they
		// are in place for the base class.
		setLayouts(R.layout.sliding_menu,R.layout.group_view);
		setSlideDuration(300L);
		setMenuMode(MENU_LEFT);
		super.onCreate(savedInstanceState);

		groupListRefresh = findViewById(R.id.listview_1);
		// A pull runs only with a network connection; without one it shows the no-internet message
		// and the spinner keeps running until a later stopRefreshing.
		groupListRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                if(isNetworkConnected() == true){
                	// Clearing the synced flag is what makes refreshGroupList download again,
                	// since it skips the request while the flag is true. On the CHAT start page
                	// the ads flag is cleared too, so syncAdvertisements fetches new ads;
                	// elsewhere the stored ad is only rotated.
                	sessionManager.setGroupsSynced(false);
                    refreshRequested = true;
                	refreshGroupList();
                	if(isStartPage("CHAT")) {
                		sessionManager.setAdsDownloaded(false);
                        syncAdvertisements();
                	} else
                		showAdvertisement();
                }else
                	showMessageDialog(getString(R.string.no_internet));
            }
        });

		// Screen metrics are refreshed before any toScaled sizing in updateHeader uses them.
		updateScreenMetrics();

		listView = groupListRefresh.getRefreshableView();
		// Turns off the fading edge on the inner ListView.
		listView.setVerticalFadingEdgeEnabled(false);

		tracksLayout = findViewById(R.id.tracks);
		menuLayout = findViewById(R.id.rr_menu);
		menuContainer = findViewById(R.id.ll_menu);
		clientImageView = findViewById(R.id.img_client);
        clientImageView.setOnClickListener(this);
		clientNameView = findViewById(R.id.tv_client_name);
		contentLayout = findViewById(R.id.ll1);
		adLayout = findViewById(R.id.llGoogleAd);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		// Puts the stored language back into the resources, so strings loaded after a rotation
		// keep the chosen language rather than the system one.
		Resources res = getResources();
		DisplayMetrics metrics = res.getDisplayMetrics();
		Configuration configuration = res.getConfiguration();
		configuration.locale = new Locale(sessionManager.getLanguage());
		res.updateConfiguration(configuration, metrics);

		// The old ad manager is released before updateHeader builds a new banner, and
		// updateGroupListView then rebinds the list with a fresh adapter.
		handleLowMemory();
		releaseAdManager();
		updateScreenMetrics();
		updateHeader();
		updateGroupListView();
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onPostStart() {

		// When chat is the start page, AppConfig.isLandscape is set to true.
		if(isStartPage("CHAT"))
			AppConfig.isLandscape = true;

		handleLowMemory();
		// Later starts, after onRestart cleared firstRun, skip this block, so returning from
		// another screen does not reload the groups or rebuild the header.
		if(firstRun == true){
			startChatSession();
			gestureDetector = new GestureDetector(new GestureHandler());
			updateHeader();
			loadGroups();
			showAdvertisement();

			// Route list touches through the gesture detector
			View.OnTouchListener touchListener = new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return gestureDetector.onTouchEvent(event);
				}
			};
			listView.setOnTouchListener(touchListener);
		}
	}

	// Stop the pull-to-refresh spinner
	private void stopRefreshing(){

		// Posted to the UI thread because the callers run on worker threads.
		runOnUiThread(new Runnable() {
	        @Override
	        public void run() {
				if(refreshRequested && groupListRefresh != null){
					refreshRequested = false;
					groupListRefresh.onRefreshComplete();
				}
	        }
	   });
	}

	// Load groups from the server or from the local database
	private void loadGroups() {

		// Three cases. Online with chat as the start page, groups and ads are downloaded. Online
		// otherwise, the stored groups are read by GroupLoadTask and the stored ad is shown.
		// Offline, the stored data is shown along with the no-internet message.
		if(isNetworkConnected() == true){
            if(isStartPage("CHAT")){
                refreshGroupList();
                syncAdvertisements();
            }else{
                new GroupLoadTask().execute();
                showAdvertisement();
            }
        }else{
			// No internet: load locally stored groups
			new GroupLoadTask().execute();
			showAdvertisement();
			showMessageDialog(getString(R.string.no_internet));
		}
	}

	@Override
	protected void onRestart() {
		
		// firstRun is cleared before onPostStart runs again, and the ad is rotated on every return
		// to this screen.
		firstRun = false;
		showAdvertisement();
		super.onRestart();
		// The ad manager is resumed only after super.onRestart has run.
		if(adManager != null)
			adManager.resume();
	}
	
	@Override
	protected void onStop() {
		
		// Pauses the banner while the screen is stopped; onRestart resumes it.
		if(adManager != null)
			adManager.pause();
		super.onStop();
	}

	@Override
	protected void onResume() {
		
		// No pulse is sent while the launch count is 1.
		if(sessionManager.getLaunchCount() != 1)
			sendPulse();
		super.onResume();
	}

	// Ping the server to check if any data has changed since we last synced
	private void sendPulse(){

		// Runs on its own thread because the request is network I/O; the dialog itself is built on
		// the UI thread in showPulseDialog.
		new Thread(){
			@Override
			public void run() {
				showLoading();
				int retryCount = 0;

				try {
					JSONObject request = new JSONObject();
					JSONObject beats = new JSONObject();
					request.put("ver",AppConfig.versionName);
					request.put("action","pulse");
					// beats carries the stored timestamp of each data section under the keys the
					// server expects: advertisements, catalog, chat groups and categories.
					beats.put("REVENUE_OPT", sessionManager.getTimeAdvertise());
					beats.put("CTLG", sessionManager.getTimeCatalog());
					beats.put("CHAT", sessionManager.getTimeGroupList());
					beats.put("ARTICLES", sessionManager.getTimeCategories());
					request.put("beats", beats);
					request.put("dev", "AP");

					if(sessionManager.isLoggedIn()){
						request.put("username", sessionManager.getUsername());
						request.put("password", sessionManager.getPassword());
					}

					// Posts up to three times and stops at the first non-null reply. For example,
					// null, null, then a reply ends after the third post; three nulls leave
					// lastResponse null.
					do{
						retryCount++;
						lastResponse = HttpJsonClient.postJson(false, AppConfig.baseUrl,request);
					}while(retryCount < 3 && lastResponse == null);

					if(lastResponse != null){
						// Only a "Success" check opens the dialog. Any other check only hides the
						// loader, and a missing check makes get throw, which the catch below
						// handles.
						if(lastResponse.get("check").toString().equalsIgnoreCase("Success")){
							hideLoading();
							showPulseDialog();
						}else
							hideLoading();
					}else
						hideLoading();
				} catch (Exception e) {
					HomeBaseActivity.logError(e);
					hideLoading();
				}
			}
		}.start();
	}
	
	// Confirm dialog asking the user if they want to refresh all data from the server
	private void showPulseDialog(){

		// Built on the UI thread. The dialog cannot be cancelled by tapping outside it, so the
		// user must choose OK, which runs syncAllData, or Cancel.
		runOnUiThread(new Runnable() {
	        @Override
	        public void run() {
	        	try{
		            AlertDialog.Builder builder = new AlertDialog.Builder(GroupViewActivity.this);
		            builder.setMessage(getResources().getString(R.string.pulse))
		            .setCancelable(false)
		            .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog,int id) {
		                	dialog.cancel();
		            		syncAllData();
		                }
		            })

		            .setNegativeButton(getString(R.string.cancelbutton), new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog,int id) {
		                     dialog.cancel();
		                }
		            });
		            // Stored before show so onPause can dismiss it.
		            pulseDialog = builder.create();
		            pulseDialog.show();
	        	}catch(Exception ex){
	        		HomeBaseActivity.logError(ex);
	        	}

	        }
	   });
	}

	@Override
	public void onPause() {
		
		// A pulse dialog still open when the screen pauses is cancelled and dropped, so it is not
		// shown over the next screen.
		if(pulseDialog != null){
			pulseDialog.cancel();
			pulseDialog = null;
		}
		
		super.onPause();
	}

	// Reset all sync flags and refresh everything from the server
	private void syncAllData(){

		// Every flag is cleared so each step below downloads its section again, and
		// scheduleNextSync sets the next background sync point.
		sessionManager.setCategoriesLoaded(false);
		sessionManager.setDescriptionsLoaded(false);
		sessionManager.setGroupsSynced(false);
		sessionManager.setAdsDownloaded(false);
		sessionManager.setCatalogLoaded(false);
		sessionManager.setProductsDownloaded(false);
		sessionManager.scheduleNextSync();

		syncThread = new Thread(){
			@Override
			public void run() {
				showLoading();
				JSONObject request = new JSONObject();
				try {
					// The ads flag was just cleared, so syncAdvertisements always runs here. That
					// call, syncCatalog and syncProducts each start their own thread and return at
					// once, so those downloads run alongside the requests that follow.
					if(!sessionManager.isAdsDownloaded())
						syncAdvertisements();
					syncCatalog();
					syncProducts();

					int retryCount = 0;
					JSONObject response = null;
					// Categories and their articles come back in a single response, one article
					// array per category.
					if(!sessionManager.isCategoriesLoaded()){
						request.put("ver",AppConfig.versionName);
						request.put("action","getcategoriesNew");
						request.put("dev", "AP");
						if(sessionManager.isLoggedIn()){
							request.put("username", sessionManager.getUsername());
							request.put("password", sessionManager.getPassword());
						}

						do{
							retryCount++;
							response = HttpJsonClient.postJson(false, AppConfig.baseUrl,request);
						}while(retryCount < 3 && response == null);

						if(response != null){
							if(response.get("check").toString().equalsIgnoreCase("Success")){
								// Old rows are deleted only after a "Success" check, so a failed
								// or empty reply leaves the previous data in place.
								categoriesDao.deleteAll();
								articlesDao.deleteAll();
								sessionManager.setCategoriesLoaded(false);
								sessionManager.markLocalUpdate();

								String timestamp = response.getString("tstmp");
								sessionManager.setCategoriesTimestamp(timestamp);

								JSONArray categories = response.getJSONArray("categories");
								// Each category holds an array of its articles
								Categories_Table[] categoriesArray = new Categories_Table[categories.length()];
								for (int i = 0; i < categories.length(); i++) {
									JSONObject category = categories.getJSONObject(i);
									String categoryId = category.getString("category_id");
									String categoryName = category.getString("category_name");
									String categoryIcon = category.getString("category_icon");
									// The row id is the 1-based position in the response, and the
									// server's category id goes in the second column.
									categoriesArray[i] = new Categories_Table(i + 1L, Long.valueOf(categoryId), categoryName, categoryIcon);

									JSONArray articles = category.getJSONArray("articles");
									Articles_Table[] articlesArray = new Articles_Table[articles.length()];
									for(int j=0;j<articles.length();j++){
										String articleId = articles.getJSONObject(j).getString("article_id");
										String articleName = articles.getJSONObject(j).getString("article_name");
										String thumbnailImage = articles.getJSONObject(j).getString("article_thumbnail_image");
										// Article ids restart at 1 for each category, so the same
										// number appears once per category. categoryId is what
										// tells them apart.
										articlesArray[j] = new Articles_Table(j + 1L,Long.valueOf(categoryId),Long.valueOf(articleId), articleName, thumbnailImage);
									}
									articlesDao.insertInTx(articlesArray);
								}
								categoriesDao.insertInTx(categoriesArray);
								// The flag is set only after every category and article has been
								// inserted; an exception part way leaves it false, so the next
								// sync tries again.
								sessionManager.setCategoriesLoaded(true);
							}
						}
					}

					// Article descriptions, contact options and image lists come back grouped by
					// category.
					if(!sessionManager.isDescriptionsLoaded()){
						request = new JSONObject();
						request.put("ver", AppConfig.versionName);
						request.put("action", "getdescription");
						request.put("dev", "AP");
						if (sessionManager.isLoggedIn()) {
							request.put("username", sessionManager.getUsername());
							request.put("password", sessionManager.getPassword());
						}

						retryCount = 0;
						JSONObject detailsResponse = null;
						do {
							retryCount++;
							detailsResponse = HttpJsonClient.postJson(false,
									AppConfig.baseUrl, request);
						} while (retryCount < 3 && detailsResponse == null);

						if (detailsResponse != null) {
							if (detailsResponse.getString("check").equalsIgnoreCase(
									"Success")) {

								articleDetailsDao.deleteAll();
								articleImagesDao.deleteAll();
								sessionManager.setDescriptionsLoaded(false);
								JSONArray details = detailsResponse
										.getJSONArray("details");

								for (int i = 0; i < details.length(); i++) {
									JSONObject categoryDetails = details
											.getJSONObject(i);
									// Each object has a category_id
									String categoryId = categoryDetails
											.getString("category_id");

									JSONArray articleDetails = categoryDetails
											.getJSONArray("article_details");
									Article_Details_Table[] articleDetailsArray = new Article_Details_Table[articleDetails
											.length()];
									if (articleDetails.length() > 0) {
										for (int j = 0; j < articleDetails
												.length(); j++) {
											String articleId = articleDetails
													.getJSONObject(j).getString(
															"art_id");
											String lastCommentIdText = articleDetails
													.getJSONObject(j).getString(
															"lcid");
											Long lastCommentId;
											// A literal "null" for the last comment id is stored
											// as 0. Any other value must parse as a long or
											// Long.valueOf throws, which ends the whole sync in
											// the outer catch.
											if (lastCommentIdText
													.equalsIgnoreCase("null"))
												lastCommentId = 0L;
											else
												lastCommentId = Long
														.valueOf(lastCommentIdText);
											String description = articleDetails
													.getJSONObject(j).getString(
															"article_description");
											String unixTime = articleDetails
													.getJSONObject(j).getString(
															"unix_time");
											// art_enq_ph and art_enq_ml must be numeric strings;
											// Integer.parseInt throws on anything else.
											int phoneEnquiry = Integer
													.parseInt(articleDetails
															.getJSONObject(j)
															.getString(
																	"art_enq_ph"));
											int mailEnquiry = Integer
													.parseInt(articleDetails
															.getJSONObject(j)
															.getString(
																	"art_enq_ml"));
											String commentsEnabled = articleDetails
													.getJSONObject(j).getString(
															"cmntbtn");

											articleDetailsArray[j] = new Article_Details_Table(
													Long.valueOf(categoryId),
													Long.valueOf(articleId),
													description, unixTime,
													lastCommentId, phoneEnquiry,
													commentsEnabled, mailEnquiry);

											JSONArray images = articleDetails
													.getJSONObject(j)
													.getJSONArray("images");
											// The image rows are built inside daoSession.runInTx.
											// An exception while parsing an image is logged there
											// and does not reach the outer catch, so the insert
											// below still runs.
											final Article_Images_Table[] imagesArray = new Article_Images_Table[images
													.length()];
											daoSession.runInTx(new Runnable() {
												public void run() {
													try {
														for (int k = 0; k < images
																.length(); k++) {
															String image = images
																	.getJSONObject(
																			k)
																	.getString(
																			"image");
															String caption = images
																	.getJSONObject(
																			k)
																	.getString(
																			"caption");
															String thumbnailImage = images
																	.getJSONObject(
																			k)
																	.getString(
																			"thumbnail_image");

															// The id is passed as null, so the database assigns
															// the key for each image row.
															imagesArray[k] = new Article_Images_Table(
																	null,
																	Long.valueOf(categoryId),
																	Long.valueOf(articleId),
																	image,
																	caption,
																	thumbnailImage);
														}
													} catch (Exception ex) {
														HomeBaseActivity
																.logError(ex);
													}
												}
											});
											articleImagesDao
													.insertInTx(imagesArray);
										}
									}
									// The details of one category are inserted together after all
									// of its images.
									articleDetailsDao
											.insertInTx(articleDetailsArray);
								}
								sessionManager.setDescriptionsLoaded(true);
							}
						}
					}

					// Same group_list request and parsing as refreshGroupList.
					if(!sessionManager.isGroupsSynced()) {
						request = new JSONObject();
						request.put("ver", AppConfig.versionName);
						request.put("action", "group_list");
						request.put("dev", "AP");
						request.put("member_id", sessionManager.getMemberId());
						if (sessionManager.isLoggedIn()) {
							request.put("username", sessionManager.getUsername());
							request.put("password", sessionManager.getPassword());
						}

						retryCount = 0;
						response = null;
						do {
							retryCount++;
							response = HttpJsonClient.postJson(false, AppConfig.baseUrl, request);
						} while (retryCount < 3 && response == null);

						if (response != null) {
							if (response.get("check").toString().equalsIgnoreCase("Success")) {
								groupDao.deleteAll();
								memberInfoDao.deleteAll();
								sessionManager.setGroupsSynced(false);
								String timestamp = response.getString("tstmp");
								sessionManager.setGroupsTimestamp(timestamp);
								JSONArray chatGroups = response.getJSONArray("chat_groups");
								Group_Table[] groupsArray = new Group_Table[chatGroups.length()];
								for (int i = 0; i < chatGroups.length(); i++) {
									JSONObject group = chatGroups.getJSONObject(i);
									String groupId = group.getString("group_id");
									groupsArray[i] = new Group_Table(i + 1L, Long.valueOf(groupId), group.optString("name"), group.optString("icon"), group.optString("description"), group.optString("type"), group.optString("status"));
									JSONArray members = group.getJSONArray("members");
									Member_Info_Table[] membersArray = new Member_Info_Table[members.length()];
									for (int j = 0; j < members.length(); j++) {
										String memberId = members.getJSONObject(j).getString("id");
										String memberName = members.getJSONObject(j).getString("full_name");
										String memberIcon = members.getJSONObject(j).getString("icon");
										// Member row ids restart at 1 for each group; the groupId
										// column ties each member to its group.
										membersArray[j] = new Member_Info_Table(j + 1L, Long.valueOf(groupId), Long.valueOf(memberId), memberName, memberIcon);
									}
									memberInfoDao.insertInTx(membersArray);
								}
								groupDao.insertInTx(groupsArray);
								sessionManager.setGroupsSynced(true);
							}
						}
					}

					// After all steps, the chat session is started, and finishing and restarting
					// this activity with its own intent makes it reload from the rewritten tables.
					hideLoading();
					startChatSession();
					finish();
					startActivity(getIntent());

				} catch (Exception e) {
					HomeBaseActivity.logError(e);
					hideLoading();
				}
			}
		};
		syncThread.start();
	}


	// Fetch the catalog from the server
	private void syncCatalog(){

		new Thread() {

			@Override
			public void run() {
				try{
					// A pull-to-refresh already shows its own spinner, so the loader is skipped.
					if(!refreshRequested)
						showLoading();
					int retryCount = 0;

					if(!sessionManager.isCatalogLoaded())
					{
						// Setting downloadStarted keeps updateGroupListView from starting clearDiskCache
						// while this download is in progress.
						downloadStarted = true;
						JSONObject request = new JSONObject();
						request.put("ver",AppConfig.versionName);
						request.put("action", "catalog");
						request.put("dev", "AP");
						if(sessionManager.isLoggedIn()){
							request.put("username", sessionManager.getUsername());
							request.put("password", sessionManager.getPassword());
						}

						do{
							retryCount++;
							lastResponse = HttpJsonClient.postJson(false, AppConfig.baseUrl,request);
						}while(retryCount < 3 && lastResponse == null);


						if(lastResponse != null){

							// optString returns "" for a missing check, which takes the else
							// branch and calls clearAllData rather than throwing.
							if(lastResponse.optString("check").equalsIgnoreCase("Success")){
								catalogDao.deleteAll();
								catalogProductDao.deleteAll();
								subCatalogDao.deleteAll();
								sessionManager.markLocalUpdate();

								String timestamp = lastResponse.getString("tstmp");
								sessionManager.setCatalogTimestamp(timestamp);


								JSONArray categories = lastResponse.getJSONArray("categories");

								Catalog_Table[] catalogArray = new Catalog_Table[categories.length()];

								int productCount = 0;
								int subCatalogCount = 0;
								for (int i = 0; i < categories.length(); i++) {
									// From here on lastResponse holds the current category, and
									// after the loop it holds the last one.
									lastResponse = categories.getJSONObject(i);

									//** Main category
									String categoryId = lastResponse.optString("category_id");
									String categoryName = lastResponse.optString("category_name");
									String categoryIcon = lastResponse.optString("category_icon");

									String isSubCatalog =  lastResponse.optString("isSubcatalog");
									// Catalog row ids are the 1-based position in the response.
									catalogArray[i] = new Catalog_Table(i + 1L, Long.valueOf(categoryId), categoryName, categoryIcon, isSubCatalog);

									// Only "n" means the articles sit directly under the category;
									// any other value, or a missing key (which gives ""), reads a
									// subcatalogs array.
									if(isSubCatalog.equals("n"))
									{
										JSONArray articles = lastResponse.getJSONArray("articles");

										Catalog_Product_Table[] productsArray = new Catalog_Product_Table[articles.length()];

										for(int j=0;j<articles.length();j++){
											String articleId = articles.getJSONObject(j).optString("article_id");
											String articleName = articles.getJSONObject(j).optString("article_name");
											String thumbnailImage = articles.getJSONObject(j).optString("article_thumbnail_image");

											// productCount counts across all categories and
											// sub-catalogs, so product ids are unique and 1-based.
											// For example, a plain category with 2 articles takes
											// ids 1 and 2, and a following sub-catalog with 3
											// articles takes 3, 4 and 5. -1 marks a product that
											// sits directly under a category with no sub-catalog.
											productsArray[j] = new Catalog_Product_Table(productCount + 1L,Long.valueOf(categoryId),-1L ,Long.valueOf(articleId), articleName, thumbnailImage);
											productCount++;
										}
										catalogProductDao.insertInTx(productsArray);
									}
									else
									{
										JSONArray subcatalogs = lastResponse.getJSONArray("subcatalogs");
										if(subcatalogs != null)
										{
											SubCatalog_Table[] subCatalogArray = new SubCatalog_Table[subcatalogs.length()];
											for(int k=0;k<subcatalogs.length();k++)
											{
												JSONObject subCatalog = subcatalogs.getJSONObject(k);

												if(subCatalog != null){
													//** sub catalog
													String subCategoryId = subCatalog.optString("category_id");
													String subCategoryName = subCatalog.optString("category_name");
													String subCategoryIcon = subCatalog.optString("category_icon");


													// subCatalogCount also runs across every category, so
													// sub-catalog ids never restart at 1 for a new
													// parent.
													subCatalogArray[k] = new SubCatalog_Table(subCatalogCount + 1L, Long.valueOf(categoryId), Long.valueOf(subCategoryId), subCategoryName, subCategoryIcon);
													subCatalogCount++;
													JSONArray subArticles = subCatalog.getJSONArray("articles");
													if(subArticles != null)
													{
														Catalog_Product_Table[] subProductsArray = new Catalog_Product_Table[subArticles.length()];
														for(int l=0;l<subArticles.length();l++){
															String articleId = subArticles.getJSONObject(l).optString("article_id");
															String articleName = subArticles.getJSONObject(l).optString("article_name");
															String thumbnailImage = subArticles.getJSONObject(l).optString("article_thumbnail_image");

															// Products in a sub-catalog store both the parent
															// category id and the sub-catalog id, and keep
															// taking ids from the shared productCount.
															subProductsArray[l] = new Catalog_Product_Table(productCount + 1L,Long.valueOf(categoryId),Long.valueOf(subCategoryId) ,Long.valueOf(articleId), articleName, thumbnailImage);
															productCount++;
														}
														catalogProductDao.insertInTx(subProductsArray);
													}
												}
											}
											// The sub-catalog rows of one parent are inserted
											// together after all their products.
											subCatalogDao.insertInTx(subCatalogArray);
										}
									}

								}
								catalogDao.insertInTx(catalogArray);
								// Set only after every category has been written; an exception
								// before this leaves it false.
								sessionManager.setCatalogLoaded(true);
							}
							else
							{
								// Any check other than "Success" calls clearAllData.
								clearAllData();
							}
						}
					}
				} catch (Exception ex) {
					// An exception is printed and the loader hidden, and the catalog flag stays
					// false for the next attempt.
					ex.printStackTrace();
					hideLoading();
				}
			}

		}.start();
	}


	/**
	 * Downloads the product details and images for the catalog on its own thread, rewrites the
	 * catalog detail and image tables, and then prunes the favorites against the catalog products.
	 */
	private void syncProducts(){

		new Thread() {

			@Override
			public void run() {
				try{
					int retryCount = 0;

					if(!sessionManager.isProductsDownloaded())
					{
						downloadStarted = true;
						JSONObject request = new JSONObject();
						// A JSONException while building the request is only printed, and the
						// request is still posted as it stands.
						try {
							request.put("ver", AppConfig.versionName);
							request.put("action", "products");
							request.put("dev", "AP");
							if (sessionManager.isLoggedIn()) {
								request.put("username", sessionManager.getUsername());
								request.put("password", sessionManager.getPassword());
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

						try {
							JSONObject response = null;
							do {
								retryCount++;
								response = HttpJsonClient.postJson(false, AppConfig.baseUrl, request);
							} while (retryCount < 3 && response == null);

							if (response != null) {
								if (response.get("check").toString().equalsIgnoreCase("Success")) {
									// The old detail and image rows are dropped only after a
									// "Success" reply.
									catalogDetailsDao.deleteAll();
									catalogImagesDao.deleteAll();
									JSONArray details = response.getJSONArray("details");

									for (int i = 0; i < details.length(); i++) {
										JSONObject categoryDetails = details.getJSONObject(i);
										// Each object holds the catalog details of one category
										String categoryId = categoryDetails.optString("category_id");
										JSONArray articleDetails = categoryDetails.getJSONArray("article_details");

										// Collected in a list and inserted only when the category
										// produced any rows, so an empty article_details array
										// inserts nothing.
										List<Catalog_Details_Table> catalogDetails = new ArrayList<Catalog_Details_Table>();
										if (articleDetails.length() > 0) {
											for (int j = 0; j < articleDetails.length(); j++) {
												String articleId = articleDetails.getJSONObject(j).optString("art_id");
												String description = articleDetails.getJSONObject(j).optString("article_description");
												String searchText = articleDetails.getJSONObject(j).optString("srch_col");
												catalogDetails.add(new Catalog_Details_Table(Long.valueOf(categoryId), Long.valueOf(articleId), description, searchText));
												JSONArray images = articleDetails.getJSONObject(j).getJSONArray("images");
												final Catalog_Images_Table[] imagesArray = new Catalog_Images_Table[images.length()];

												// The image rows are filled inside runInTx. A parse
												// failure is printed there, hides the loader and
												// leaves the insert below to run.
												daoSession.runInTx(new Runnable() {
													public void run() {
														try {
															for (int k = 0; k < images.length(); k++) {
																String image = images.getJSONObject(k).optString("image");
																String caption = images.getJSONObject(k).optString("caption");
																imagesArray[k] = new Catalog_Images_Table(null, Long.valueOf(categoryId), Long.valueOf(articleId), image, caption);
															}
														}catch (Exception e) {
															e.printStackTrace();
															hideLoading();
														}
													}
												});
												catalogImagesDao.insertInTx(imagesArray);
											}
										}
										if (catalogDetails.size() > 0)
											catalogDetailsDao.insertInTx(catalogDetails);
									}
									// The products flag is set before favorites are checked.
									sessionManager.setProductsDownloaded(true);
									// Favorites are compared against catalogProductDao, the table
									// syncCatalog fills.
									removeMissingFavorites();
								}
							}
						} catch (Exception ex) {
							HomeBaseActivity.logError(ex);
							hideLoading();
						}
					}
				} catch (final Throwable throwable) {
					if (throwable instanceof IOException){
						hideLoading();
					}
				}
			}

		}.start();
	}

	// Remove favorite entries whose product no longer exists in the catalog
	private void removeMissingFavorites(){

		try {
			boolean itemRemoved = false;
			// Each favorite is checked with a query on product id. A favorite with no matching
			// product is removed from the in-memory list, and the table is rewritten only if at
			// least one was removed.
			List<AddToFav_Table> favorites = favoriteDao.queryBuilder().list();
			if(favorites.size() > 0){
				List<Catalog_Product_Table> products = null;
				for (int i = 0; i < favorites.size(); i++) {
					QueryBuilder<Catalog_Product_Table> query = catalogProductDao.queryBuilder();
					query.where(Catalog_Product_Table_Dao.Properties.Product_id.eq(
							favorites.get(i).getProductId()));
					products = query.list();
					if(products.size() == 0){
						itemRemoved = true;
						favorites.remove(i);
						// Check the entry that moved into this slot as well
						i--;
					}
				}
				if(itemRemoved){
					// The table is emptied and then refilled with the remaining favorites.
					favoriteDao.deleteAll();
					favoriteDao.insertInTx(favorites);
				}

			}
		}catch(Exception ex){
			HomeBaseActivity.logError(ex);
			hideLoading();
		}
		
	}

	/**
	 * Builds the title bar, the logged-in user's block in the sliding menu and the ad banner, all
	 * sized through the toScaled helpers.
	 */
	private void updateHeader(){

		// Passes a Thread object to runOnUiThread; it is never started, and only its run method is
		// used, on the UI thread.
		runOnUiThread(new Thread() {
            @Override
            public void run() {
               try{
            	   // The user's name and avatar are set only when logged in; the avatar is scaled
            	   // to 44 units square and loaded at 50 by 50.
            	   if(sessionManager.isLoggedIn()){
            		   menuLayout.setVisibility(View.VISIBLE);
            		   clientNameView.setText(sessionManager.getFullName());
            		   if(clientImageLoader == null)
            			   clientImageLoader = new BitmapLoader(GroupViewActivity.this);

            		   clientImageView.getLayoutParams().width = toScaledWidth(44);
            		   clientImageView.getLayoutParams().height = toScaledWidth(44);
                	   clientImageLoader.loadImage(GroupViewActivity.this, sessionManager.getClientImageUrl(), clientImageView,
                			   50, 50,
                	   true,true,false);
            	   }

            	   menuLayout.setPadding(
            			   toScaledWidth(10),
            			   toScaledHeight(10),
            			   toScaledWidth(10),
            			   toScaledHeight(10));
            	   menuContainer.setPadding(toScaledWidth(5), 0, 0, 0);
            	   findViewById(R.id.vMenuSeperator1).getLayoutParams().height = toScaledHeight(1);
            	   clientNameView.setTypeface(storage.getFonts().regularTypeface);
            	   clientNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, toScaledWidthFloat(12));
            	   findViewById(R.id.lltitle).getLayoutParams().height = toScaledHeight(44);
            	   findViewById(R.id.lltitle).setPadding(toScaledWidth(10),0,toScaledWidth(10),0);
            	   
            	   TextView title = findViewById(R.id.txttitle);
            	   title.setTextSize(TypedValue.COMPLEX_UNIT_PX,toScaledWidthFloat(16));
            	   title.setTypeface(storage.getFonts().boldFont);
            	   // On the chat start page the title is the app name in upper case, unless
            	   // nav_ttl_sml is "1", in which case the name keeps its case. On other start
            	   // pages the title is the chat label.
            	   if (isStartPage("CHAT")) {
					   title.setText(getString(R.string.app_name).toUpperCase());
					   if(getString(R.string.nav_ttl_sml).equalsIgnoreCase("1")){
						   title.setText(getString(R.string.app_name));
					   }
				   } else {
					   title.setText(getString(R.string.chat));
				   }

            	   ImageView menuIcon = findViewById(R.id.txtButton);
            	   menuIcon.getLayoutParams().width = toScaledWidth(28);
            	   menuIcon.getLayoutParams().height = toScaledWidth(28);
            	   menuIcon.setOnClickListener(GroupViewActivity.this);

            	   blankMessageView = findViewById(R.id.txt_showwhenblank);
            	   blankMessageView.setTextSize(TypedValue.COMPLEX_UNIT_PX,toScaledWidthFloat(15));
            	   blankMessageView.setTypeface(storage.getFonts().light);
            	   blankMessageView.setText(R.string.unavailable_group_msg);

            	// Load Google Ads
            	   if(!getString(R.string.publisher_id).equalsIgnoreCase("0")){

            		   // The old banner is removed and the ad area hidden until an ad has loaded.
            		   adLayout.removeAllViews();
            		   adLayout.setVisibility(View.GONE);
            		   adManager = new AdBannerController(GroupViewActivity.this, new AdListener2() {
            			   
            			   @Override
            			   public void onAdLoaded() {
            				   
            				   // Once an ad loads and the SDK check passes, the content is placed
            				   // above the ad area and the ad area is shown on a hardware layer.
            				   if(isSdkSupported()){
            					   RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
            					   contentParams.addRule(RelativeLayout.ABOVE, R.id.llGoogleAd);
            					   contentLayout.setLayoutParams(contentParams);
            					   adLayout.setVisibility(View.VISIBLE);
            					   adLayout.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            				   }
            			   }
            		   });
            		   adManager.addToLayout(adLayout);
            	   }

               }catch(Exception ex){
           			HomeBaseActivity.logError(ex);
               }
            }
         });
	}

	@Override
	public void onClick(View v) {

		// The menu button flips the flag, logs the press, builds the menu into tracksLayout and
		// slides it. Taps on the advertisement image also come here but fall to default and do
		// nothing.
		switch (v.getId()) {
			case R.id.txtButton:
				toggleMenu();
				logSelectContent(TrackingIds.ScreenName.GroupViewActivity.name(), TrackingIds.ClickEvent.MENU_BUTTON_PRESS.name());
				buildMenu(TrackingIds.ScreenName.GroupViewActivity.name(), tracksLayout);
				toggleSlidingMenu();
				break;
			case R.id.img_client:
            openAvatarSettings(TrackingIds.ScreenName.GroupViewActivity.name());
            break;
			default:
				break;
		}
	}

	/**
	 * Only flips the flag; toggleSlidingMenu does the visual change.
	 */
	private void toggleMenu() {

		if (menuOpen)
			menuOpen = false;
		else
			menuOpen = true;
	}

	// Pull latest chat groups from the server
	private void refreshGroupList(){

		// Downloads the groups only while the synced flag is false. The chat session start and
		// populateGroupList run either way, so the list is always redrawn from the stored rows.
		new Thread(){
			@Override
			public void run() {
				int retryCount = 0;

				try {
					if (!sessionManager.isGroupsSynced()) {
						if(refreshRequested == false)
							showLoading();
						// Marks that a download has started, which stops updateGroupListView from
						// clearing the disk cache.
						downloadStarted = true;
						JSONObject request = new JSONObject();
						request.put("ver",AppConfig.versionName);
						request.put("action", "group_list");
						request.put("dev", "AP");
						request.put("member_id", sessionManager.getMemberId());
						if(sessionManager.isLoggedIn()){
							request.put("username", sessionManager.getUsername());
							request.put("password", sessionManager.getPassword());
						}
						JSONObject response = null;
						do{
							retryCount++;
							response = HttpJsonClient.postJson(false, AppConfig.baseUrl,request);
						}while(retryCount < 3  && response == null);

						if(response != null){
							if (response.get("check").toString().equalsIgnoreCase("Success")) {

								groupDao.deleteAll();
								memberInfoDao.deleteAll();
								sessionManager.setGroupsSynced(false);

								String timestamp = response.getString("tstmp");
								sessionManager.setGroupsTimestamp(timestamp);

								JSONArray chatGroups = response.getJSONArray("chat_groups");

								Group_Table[] groupsArray = new Group_Table[chatGroups.length()];

								for (int i = 0; i < chatGroups.length(); i++) {
									JSONObject group = chatGroups.getJSONObject(i);
									String groupId = group.getString("group_id");

									// The row id is the 1-based position in the response, so
									// ordering by Id in populateGroupList keeps the server's
									// order.
									groupsArray[i] = new Group_Table(
											i + 1L,
											Long.valueOf(groupId),
											group.optString("name"),
											group.optString("icon"),
											group.optString("description"),
											group.optString("type"),
											group.optString("status"));

									JSONArray members = group.getJSONArray("members");

									Member_Info_Table[] membersArray = new Member_Info_Table[members.length()];

									for (int j = 0; j < members.length(); j++) {
										String memberId = members.getJSONObject(j).getString("id");
										String memberName = members.getJSONObject(j).getString("full_name");
										String memberIcon = members.getJSONObject(j).getString("icon");

										membersArray[j] = new Member_Info_Table(
												j + 1L,
												Long.valueOf(groupId),
												Long.valueOf(memberId),
												memberName,
												memberIcon);
									}
									memberInfoDao.insertInTx(membersArray);
								}
								groupDao.insertInTx(groupsArray);
								sessionManager.setGroupsSynced(true);
							} else {
								// A reply whose check is not "Success" calls clearAllData.
								clearAllData();
							}
						}
					}
					startChatSession();
					populateGroupList(false);
				} catch (Exception ex) {
					hideLoading();
					stopRefreshing();
					HomeBaseActivity.logError(ex);
				}
			}
		}.start();
	}

	// Reload the groups list on the UI thread
	private void populateGroupList(final boolean showLoader){

		// The query and the list update run on the UI thread because the adapter and views must be
		// changed there.
		runOnUiThread(new Runnable() {
	        @Override
	        public void run() {
	        	try {
	        		if(showLoader)
	        			showLoading();
					groups = groupDao.queryBuilder().orderAsc(Group_Table_Dao.Properties.Id).list();
					updateGroupListView();
					hideLoading();
					stopRefreshing();
				} catch (Exception ex) {
					HomeBaseActivity.logError(ex);
				}
	        }
	   });
	}

	private void updateGroupListView() {

		try {
			// Cached row views are cleared and a new adapter is built on each call, so the list
			// always shows the current contents of groups.
			listItemViews.clear();
			if (groups != null && groups.size() > 0) {
				blankMessageView.setVisibility(View.GONE);
				groupAdapter = new GroupListAdapter(this, groups);
				listView.setAdapter(groupAdapter);
			} else {
				// When groups is null or empty the blank-list message is shown instead.
				blankMessageView.setVisibility(View.VISIBLE);
			}

			// Background sync starts only on the CHAT page, with a network connection, when no
			// sync has set downloadStarted, and once the stored pulse time is not in the future.
			// scheduleNextSync then sets the next point.
			if (isStartPage("CHAT") && !downloadStarted && isNetworkConnected()) {	
				if(sessionManager != null && sessionManager.getNextSyncTime() <= System.currentTimeMillis()){
					clearDiskCache();
					sessionManager.scheduleNextSync();
				}	
			}
			
			// When no sync time is stored yet (0), one is scheduled so that the check above has a
			// point to compare against.
			if(sessionManager.getNextSyncTime() == 0)
				sessionManager.scheduleNextSync();
				
		}catch (Exception ex) {
			HomeBaseActivity.logError(ex);
		}
	}
	
	// Download the advertisement banners
	private void syncAdvertisements(){

		// Ads are requested without credentials, on their own thread, and the call returns at
		// once.
		adThread = new Thread() {

			@Override
			public void run() {

				try {
					int retryCount = 0;

					if (!sessionManager.isAdsDownloaded()) {
						JSONObject adRequest = new JSONObject();
						adRequest.put("ver", AppConfig.versionName);
						adRequest.put("action", "advertisement_details");
						adRequest.put("dev", "AP");

						JSONObject response = null;

						do {
							retryCount++;
							response = HttpJsonClient.postJson(false,
									AppConfig.baseUrl, adRequest);
						} while (retryCount < 3 && response == null);

						if (response != null
								&& response.get("check").toString()
										.equalsIgnoreCase("Success")) {
							// Old ads are deleted only after a "Success" reply; a failed request
							// keeps the ones already stored.
							advertisementImagesDao.deleteAll();
							sessionManager.setAdsDownloaded(false);
							String timestamp = response.getString("tstmp");
							sessionManager.setAdvertisementTimestamp(timestamp);

							JSONArray ads = response.getJSONArray("details");
							Advertisement_Images_Table[] adRows = new Advertisement_Images_Table[ads
									.length()];

							for (int i = 0; i < ads.length(); i++) {

								JSONObject ad = ads.getJSONObject(i);
								String image = ad.getString("thumbnail_image_url");
								String type = ad.getString("type");
								// For any type other than "none", the value is read from the field
								// named by the type itself. For example, type "url" reads
								// ad.getString("url"). A missing field throws and abandons the
								// whole advertisement sync before the synced flag is set.
								String value = (type.equalsIgnoreCase("none") ? "none" : ad.getString(type));
								// The id is passed as null, so the database assigns it.
								adRows[i] = new Advertisement_Images_Table(null, image, type, value);
							}

							advertisementImagesDao.insertInTx(adRows);
							sessionManager.setAdsDownloaded(true);
						}
					}
					// Runs whether or not a download happened, so the stored ad is still shown and
					// rotated; an exception skips it.
					showAdvertisement();
				} catch (Exception ex) {
					HomeBaseActivity.logError(ex);
				}
			}
		};
		adThread.start();
	}
	

	public void showAdvertisement(){
		// Image ads are used only when publisher_id is "0", the case in which updateHeader builds
		// no banner.
		if(getString(R.string.publisher_id).equalsIgnoreCase("0")){
			runOnUiThread(new Runnable() {
		        @Override
		        public void run(){
		        	// The stored index picks the row whose Id equals it.
		        	int adIndex = storage.getAdIndex();
		        	
		        	try {		
		        		// The lookup is wrapped in a transaction on the shared database.
		        		sharedDatabase.beginTransaction();
		        		adImages = null;		        		
						adImages = advertisementImagesDao.queryBuilder()
								.where(Advertisement_Images_Table_Dao.Properties.Id.eq(adIndex)).list();
						sharedDatabase.endTransaction();
					} catch (Exception e) {						
						HomeBaseActivity.logError(e);
					}
					
					ImageView adImageView = findViewById(R.id.img_advertisement);
					adImageView.setOnClickListener(GroupViewActivity.this);
					adImageView.setScaleType(ImageView.ScaleType.FIT_XY);
					// A new loader replaces clientImageLoader on every call.
					clientImageLoader = new BitmapLoader(GroupViewActivity.this);
					if(adImages != null && adImages.size() > 0){
						// The first matching row's thumbnail fills the screen width at a height of
						// 50.
						clientImageLoader.loadImage(GroupViewActivity.this, adImages.get(0).getThumbnailImageUrl(), adImageView,AppConfig.screenWidth,
	                			   50,
	                	   false,false,true);
					}
					// Advance the ad rotation index for next load
					long adCount = advertisementImagesDao.queryBuilder().count();
					// Rotates through ads by id. With 3 ads stored, index 2 moves to 3, and
					// index 3 wraps back to 1 because 3 >= 4 is false. An empty table also
					// resets the index to 1.
					if(adCount >= adIndex + 1)
						storage.setAdIndex(adIndex + 1);
					else
						storage.setAdIndex(1);
									
		        }
		   });
		}
	}

	// Open the tapped group, or ask to join it
	private void openGroup(int position) {
		
		// position is a groups index, already adjusted by the tap handler. Status "jnd" opens the
		// chat for that group; any other status sends a join request.
		selectedGroup = groups.get(position);		
		if (selectedGroup.getGroupStatus().equalsIgnoreCase("jnd") == true) {
			storage.setCurrentGroup(selectedGroup);
			startActivity(new Intent(GroupViewActivity.this, GroupChat.class));
			overridePendingTransition(R.anim.slideinfromright,
					R.anim.slideouttoleft);
		}else
			joinGroup(position);
	}

	// Update the group's join status in its list row
	private void updateGroupStatus(final int position, final String status, final boolean forJoin){
		
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {

				// Needs a cached view at position. "jnd" hides the status area. "rqd" shows the
				// pending label and a message, request_for_join when forJoin is true and
				// group_is_deleted otherwise. Any other status shows the join label.
				View listItem = listItemViews.get(position);
				LinearLayout statusContainer = listItem.findViewById(R.id.ll_status);
				if(status.equalsIgnoreCase("jnd") == true)
					statusContainer.setVisibility(View.GONE);
				else{
					statusContainer.setVisibility(View.VISIBLE);
					TextView statusText = listItem.findViewById(R.id.txt_status);
					if(status.equalsIgnoreCase("rqd") == true){
						statusText.setText(R.string.group_status_pending);
						showMessageDialog(getString(forJoin ? R.string.request_for_join : R.string.group_is_deleted));
					}else
						statusText.setText(R.string.group_status_join);
				}
			}
		});		
	}

	// Send join request to the server, then refresh the group list so we pick up the current status
	public void joinGroup(final int position) {
		
		// The join request and the list refresh after it run one after the other on this worker
		// thread, and the loader is hidden only once both have returned.
		new Thread() {

			@Override
			public void run() {

				showLoading();
				requestJoin(position);
				hideLoading();
				stopRefreshing();
			}

		}.start();
	}

	/**
	 * Posts a join request for selectedGroup, so openGroup must already have set it. A "Success"
	 * reply refreshes the groups using the status the server returned.
	 */
	private void requestJoin(final int position) {
		int retryCount = 0;

		try {

			JSONObject joinRequest = new JSONObject();
			joinRequest.put("ver", AppConfig.versionName);
			joinRequest.put("action", "join");
			joinRequest.put("dev", "AP");
			joinRequest.put("type", selectedGroup.getGroupType());
			joinRequest.put("gid", selectedGroup.getGroupId());
			joinRequest.put("member_id", sessionManager.getMemberId());
			// The credentials are always sent here, trimmed, with no login check.
			joinRequest.put("username", sessionManager.getUsername().trim());
			joinRequest.put("password", sessionManager.getPassword().trim());

			JSONObject response = null;
			do {
				retryCount++;
				response = HttpJsonClient.postJson(false, AppConfig.baseUrl,
						joinRequest);
			} while (retryCount < 3 && response == null);

			if (response != null) {
				if (response.optString("check").equalsIgnoreCase("Success")) {
					refreshGroupsAfterJoin(response.optString("status"), position);
				} else {
					// A failure with msg "75" removes the row and shows the deleted-group message;
					// msg "73" shows the join-request message. Any other failure leaves the screen
					// unchanged.
					if (response.optString("msg", "").equalsIgnoreCase("75")) {
						removeGroup(position);
						showMessageDialog(getString(R.string.group_is_deleted));
					}
					if (response.optString("msg", "").equalsIgnoreCase("73"))
						showMessageDialog(getString(R.string.request_for_join));
				}
			}
		} catch (Exception ex) {
			hideLoading();
			stopRefreshing();
			HomeBaseActivity.logError(ex);
		}
	}

	/**
	 * Downloads the group list again and rewrites the group and member tables, then applies the
	 * join status. The groupsSynced flag is not changed, and the groups list and adapter are not
	 * reloaded; only the row at position is updated.
	 */
	private void refreshGroupsAfterJoin(String status, int position){

		int retryCount = 0;

		try {

			JSONObject refreshRequest = new JSONObject();
			refreshRequest.put("ver", AppConfig.versionName);
			refreshRequest.put("action", "group_list");
			refreshRequest.put("dev", "AP");
			refreshRequest.put("member_id", sessionManager.getMemberId());
			if (sessionManager.isLoggedIn()) {
				refreshRequest.put("username", sessionManager.getUsername());
				refreshRequest.put("password", sessionManager.getPassword());
			}

			JSONObject response = null;
			do {
				retryCount++;
				response = HttpJsonClient.postJson(false, AppConfig.baseUrl,
						refreshRequest);
			} while (retryCount < 3 && response == null);

			if(response != null){
				if (response.get("check").toString().equalsIgnoreCase("Success")) {

					groupDao.deleteAll();
					memberInfoDao.deleteAll();

					String timestamp = response.getString("tstmp");
					sessionManager.setGroupsTimestamp(timestamp);

					JSONArray chatGroups = response.getJSONArray("chat_groups");

					Group_Table[] groupsArray = new Group_Table[chatGroups.length()];

					for (int i = 0; i < chatGroups.length(); i++) {
						JSONObject group = chatGroups.getJSONObject(i);
						String groupId = group.getString("group_id");

						groupsArray[i] = new Group_Table(
								i + 1L,
								Long.valueOf(groupId),
								group.optString("name"),
								group.optString("icon"),
								group.optString("description"),
								group.optString("type"),
								group.optString("status"));

						JSONArray members = group.getJSONArray("members");

						Member_Info_Table[] membersArray = new Member_Info_Table[members.length()];

						for (int j = 0; j < members.length(); j++) {
							String memberId = members.getJSONObject(j).getString("id");
							String memberName = members.getJSONObject(j).getString("full_name");
							String memberIcon = members.getJSONObject(j).getString("icon");

							membersArray[j] = new Member_Info_Table(
									j + 1L,
									Long.valueOf(groupId),
									Long.valueOf(memberId),
									memberName,
									memberIcon);
						}
						memberInfoDao.insertInTx(membersArray);
					}
					groupDao.insertInTx(groupsArray);

					// forJoin is true here, so a pending status shows the request_for_join
					// message.
					handleJoinStatus(status,position, true);
				}
			}
		} catch (Exception ex) {
			hideLoading();
			stopRefreshing();
			HomeBaseActivity.logError(ex);
		}
	}

	private void removeGroup(final int position){
		
		runOnUiThread(new Runnable() {
	        
			@Override
	        public void run() {
				
				try {
					
					// The row is deleted from the table, from groups and from the cached views,
					// and the adapter is told its data changed.
					groupDao.delete(selectedGroup);
					groups.remove(selectedGroup);
					listItemViews.remove(position);
					groupAdapter.notifyDataSetChanged();
					// Drop the current group from the group cache
					if(storage.getChatSessionManager() != null && 
							(storage.getChatSessionManager().getSession(
									storage.getCurrentGroup().getGroupId()) != null))
						storage.getChatSessionManager().removeSession(storage.getCurrentGroup().getGroupId());
					
				} catch (Exception ex) {
					hideLoading();
					stopRefreshing();
					HomeBaseActivity.logError(ex);
				}
	        }
	   });
	}
	
	/**
	 * Called from a worker thread. A status longer than one character is stored on selectedGroup
	 * and shown in its row, so an empty status from optString changes nothing. Only "jnd" also
	 * opens the chat.
	 */
	private void handleJoinStatus(String status, int position, boolean forJoin){
		
		if(status.length() > 1){
			selectedGroup.setGroupStatus(status);
			updateGroupStatus(position, status, forJoin);
		}		
		if (status.equalsIgnoreCase("jnd")) {
			hideLoading();
			stopRefreshing();
			storage.setCurrentGroup(selectedGroup);
			startActivity(new Intent(GroupViewActivity.this,
					GroupChat.class));
			overridePendingTransition(R.anim.slideinfromright,
					R.anim.slideouttoleft);
		} 
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Each listed request code flips the menu flag and closes the sliding menu; any other
		// result is ignored.
		switch (requestCode) {
		case 2001:
		case 2002:
		case 2003:
		case 2004:
		case 2005:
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
		default:
			break;
		}
	}

	@Override
	public void onKeyUnhandled(int keyCode, KeyEvent event) {

		// The menu key does the same as the menu button.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			toggleMenu();
			logSelectContent(TrackingIds.ScreenName.GroupViewActivity.name(),TrackingIds.ClickEvent.MENU_BUTTON_PRESS.name());

			buildMenu(TrackingIds.ScreenName.GroupViewActivity.name(),tracksLayout);
			toggleSlidingMenu();
		}else if(keyCode == KeyEvent.KEYCODE_BACK){
			//Kill this activity if this is a home screen
			if(isStartPage("CHAT")){
				// Ends a transaction still open on the shared database. One is left open when
				// showAdvertisement's query throws before its endTransaction.
				if(sharedDatabase.inTransaction())
					sharedDatabase.endTransaction();
				// On the chat start page the ad thread reference is dropped and the interrupt flag
				// is set on the thread running this handler. The exit request is stored before
				// finishing.
				adThread = null;
				Thread.currentThread().interrupt();
				storage.setExitRequested(true);
				finish();
			}else{
				// On other start pages this screen closes with a reverse slide.
				finish();
				overridePendingTransition(R.anim.slideinfromleft, R.anim.slideouttoright);
			}
		}
	}

	@Override
	public void onPreDestroy() {
		
		// Lists are emptied and released. Code that runs after this and reads groups or
		// listItemViews will find them null.
		if(groups != null)
			groups.clear();
		groups = null;
		
		if(listItemViews != null)
			listItemViews.clear();
		listItemViews = null;
		
		if(adImages != null)
			adImages.clear();
		adImages = null;
	}
	
	private class GestureHandler extends GestureDetector.SimpleOnGestureListener {

		@Override
	    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			
	        // A scroll is consumed when it is more horizontal than vertical or while the menu is
	        // open. Vertical scrolls with the menu closed return false, so the list scrolls them
	        // itself.
	        if (Math.abs(distanceX) > Math.abs(distanceY) || menuOpen) {
	            return true;
	        }
	        return false;
	    }

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

			// A fling counts as a swipe when it covers more than 100 px horizontally at a speed
			// above 150. For example, from x 300 to x 150 is 150 px to the left, which closes an
			// open menu; the same distance to the right opens a closed one.
			if (e1.getX() - e2.getX() > 100 && Math.abs(velocityX) > 150) {
				// Swipe left
				if (menuOpen) {
					toggleMenu();
					toggleSlidingMenu();
					return true;
				}
			} else if (e2.getX() - e1.getX() > 100 && Math.abs(velocityX) > 150) {
				// Swipe right
				if (!menuOpen) {
					toggleMenu();
					buildMenu(TrackingIds.ScreenName.GroupViewActivity.name(),tracksLayout);
					toggleSlidingMenu();
					return true;
				}
			}
			return false;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {

			if (!menuOpen) {
				// Subtracts 1 so list position 1 maps to groups index 0. Position 0 gives -1, and
				// INVALID_POSITION (-1) gives -2, and both are ignored. With the menu closed every
				// tap is consumed.
				int pos = listView.pointToPosition((int) e.getX(), (int) e.getY()) - 1;
				if (pos >= 0) {
					openGroup(pos);
					logSelectContent(TrackingIds.ScreenName.GroupViewActivity.name(),TrackingIds.ClickEvent.GROUP_VIEW_LIST_BUTTON_PRESS.name());
				}
				return true;
			}
			return false;
		}
	};
	
	/**
	 * Reads the stored groups on a background thread and updates the list on the UI thread; used
	 * when no download is needed or there is no network.
	 */
	private class GroupLoadTask extends AsyncTask<Void,Void,Void>{
		
		@Override
		protected void onPreExecute() {
			
			super.onPreExecute();
			showLoading();		
		}

		@Override
		protected Void doInBackground(Void... params) {
			
			try {				
				// Assigns the shared groups field off the UI thread; onPostExecute builds the
				// adapter from it.
				groups = groupDao.queryBuilder().orderAsc(Group_Table_Dao.Properties.Id).list();				
			} catch (Exception e) {					
				HomeBaseActivity.logError(e);
			}			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			
			// Runs on the UI thread after the query, then stops the loader and any pull-to-refresh
			// spinner.
			updateGroupListView();
			hideLoading();
			stopRefreshing();
		}		
	}
}
