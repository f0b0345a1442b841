package com.garnera.iyf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.garnera.ads.AdBannerController;
import com.garnera.ads.AdListener2;
import com.garnera.adapter.CategoryGridAdapter;
import com.garnera.adapter.CategoryRowAdapter;
import com.garnera.config.AppConfig;
import com.garnera.config.TrackingIds.ClickEvent;
import com.garnera.config.TrackingIds.ScreenName;
import com.garnera.model.ArticleLink;
import com.garnera.model.BitmapLoader;
import com.garnera.model.GroupListSyncer;
import com.garnera.net.HttpJsonClient;
import com.garnera.tables.AddToFav_Table;
import com.garnera.tables.Advertisement_Images_Table;
import com.garnera.tables.Advertisement_Images_Table_Dao;
import com.garnera.tables.Article_Details_Table;
import com.garnera.tables.Article_Images_Table;
import com.garnera.tables.Article_Read_Table;
import com.garnera.tables.Articles_Table;
import com.garnera.tables.Articles_Table_Dao;
import com.garnera.tables.Catalog_Details_Table;
import com.garnera.tables.Catalog_Images_Table;
import com.garnera.tables.Catalog_Product_Table;
import com.garnera.tables.Catalog_Product_Table_Dao;
import com.garnera.tables.Catalog_Table;
import com.garnera.tables.Categories_Table;
import com.garnera.tables.Categories_Table_Dao;
import com.garnera.tables.Group_Table;
import com.garnera.tables.Member_Info_Table;
import com.garnera.tables.SubCatalog_Table;

import de.greenrobot.dao.query.QueryBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends HomeBaseActivity {

	/**
	 * Set to null on back press. The sync threads declare their own local reply objects, so this
	 * field never holds a server reply.
	 */
	JSONObject response = null;
	private RelativeLayout menuLayout = null;
	private LinearLayout menuContainer = null;
	private LinearLayout tracksLayout = null;
	private LinearLayout adLayout = null;

	private PullToRefreshGridView pullRefreshGrid;
	private GridView gridView = null;

	/**
	 * Like the four selection lists below it, this is cleared and set to null in onPreDestroy.
	 */
	List<Object> pendingItems;
	ArrayList<String> selectedIds;
	ArrayList<String> selectedNames;
	ArrayList<String> selectedLabels;
	ArrayList<String> selectedUrls;
	/**
	 * The rows bound to the current adapter. The syncCategories thread reassigns this list from
	 * the database, ordered by Id, and onPreDestroy clears it and sets it to null.
	 */
	List<Categories_Table> categories = null;
	/**
	 * Holds the house-ad row or rows whose Id matches storage.getAdIndex(), loaded by
	 * showAdvertisement. Only element 0 is used, by the advertisement tap in onClick.
	 */
	List<Advertisement_Images_Table> advertisements = null;
	/**
	 * True while a pull-to-refresh is running. syncCategories and syncCatalog skip the loading
	 * overlay while it is set, because the pull header already shows progress, and stopRefreshing
	 * clears it.
	 */
	private boolean refreshing = false;
	private ImageView menuButton = null;
	private ImageView clientImage = null;
	private ImageView clearReadButton = null;
	private GestureDetector gestureDetector = null;
	private TextView clientNameText = null;
	private BitmapLoader imageLoader = null;

	private CategoryGridAdapter gridAdapter = null;
	private CategoryRowAdapter listAdapter = null;

	/**
	 * Tracks whether the side menu is open. toggleMenu flips it, and onClick, onActivityResult and
	 * FlingListener read it to decide whether a tap or swipe opens or closes the menu.
	 */
	public boolean menuOpen = false;
	private RelativeLayout blankLayout = null;
	/**
	 * Stays true until the first onRestart, so onPostStart runs the initial styling, gesture setup
	 * and sync only once for each creation of the activity.
	 */
	private boolean firstStart = true;

	/**
	 * The pulse update dialog, kept here so onPause can cancel it.
	 */
	private AlertDialog dialog = null;

	private Thread syncThread = null;
	private Thread descriptionThread = null;
	/**
	 * Holds the "shatclflg" value from the last category reply. updateClearButton hides the
	 * clear-read button only when this equals "0".
	 */
	private String clearFlag = "";
	private Thread adThread = null;
	/**
	 * Set by resetAndReload and read once by finishLoad, which clears the disk cache and then
	 * resets this to false.
	 */
	private boolean needsReload = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The two layouts, the slide duration and the menu side are all handed to the base class
		// before its onCreate runs.
		setLayouts(R.layout.sliding_menu, R.layout.activity_main);
		setSlideDuration(300L);
		setMenuMode(MENU_LEFT);
		super.onCreate(savedInstanceState);

		AppConfig.swipeDisabled = false;

		pullRefreshGrid = findViewById(R.id.pull_refresh_list);
		// A pull clears the category and description flags so syncContent downloads both again. On
		// the ARTICLES start page the ad and group flags are cleared as well. Setting refreshing
		// first keeps the loading overlay hidden while the pull header shows progress.
		pullRefreshGrid.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
			@Override
			public void onRefresh(PullToRefreshBase<GridView> refreshView) {
				sessionManager.setCategoriesLoaded(false);
				sessionManager.setDescriptionsLoaded(false);
				if (isStartPage("ARTICLES")) {
					sessionManager.setAdsDownloaded(false);
					sessionManager.setGroupsSynced(false);
				}
				refreshing = true;
				syncContent();
			}
		});

		gridView = pullRefreshGrid.getRefreshableView();
		gridView.setVerticalFadingEdgeEnabled(false);

		blankLayout = findViewById(R.id.llshowwhenblank);

		menuButton = findViewById(R.id.txtButton);
		menuButton.setOnClickListener(this);

		menuLayout = findViewById(R.id.rr_menu);
		menuContainer = findViewById(R.id.ll_menu);
		clientImage = findViewById(R.id.img_client);
		clientImage.setOnClickListener(this);
		clientNameText = findViewById(R.id.tv_client_name);
		tracksLayout = findViewById(R.id.tracks);
		adLayout = findViewById(R.id.llGoogleAd);

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Resources res = getResources();
		DisplayMetrics displayMetrics = res.getDisplayMetrics();
		Configuration conf = res.getConfiguration();
		conf.locale = new Locale(sessionManager.getLanguage());
		res.updateConfiguration(conf, displayMetrics);
		
		handleLowMemory();
		releaseAdManager();
		updateScreenMetrics();
		applyStyles();
		refreshGrid();
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onPostStart() {
		if (isStartPage("ARTICLES")) {
			AppConfig.startPageShown = true;
		}
		handleLowMemory();
		if (firstStart) {
			gestureDetector = new GestureDetector(new FlingListener());
			applyStyles();
			if (sessionManager.getNextSyncTime() == 0) {
				sessionManager.scheduleNextSync();
			}
			if (isStartPage("ARTICLES") && !downloadStarted && isNetworkConnected() && sessionManager.getNextSyncTime() <= System.currentTimeMillis()) {
				resetAndReload();
			} else {
				syncContent();
			}

			new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return gestureDetector.onTouchEvent(event);
				}
			};
		}
	}

	/**
	 * The Thread object is only passed as a Runnable to runOnUiThread, so its body runs on the UI
	 * thread and no new thread starts. Every size goes through toScaledWidth or toScaledHeight so
	 * the layout scales with the screen. A missing view is logged by the catch instead of crashing
	 * the activity.
	 */
	private void applyStyles() {
		runOnUiThread(new Thread() {
			public void run() {
				try {

					if (sessionManager.isLoggedIn()) {
						menuLayout.setVisibility(View.VISIBLE);
						clientNameText.setText(sessionManager.getFullName());
					}
					menuLayout.setPadding(toScaledWidth(10), toScaledHeight(10), toScaledWidth(10), toScaledHeight(10));
					menuContainer.setPadding(toScaledWidth(5), 0, 0, 0);

					findViewById(R.id.vMenuSeperator1).getLayoutParams().height = toScaledHeight(1);
					clientImage.getLayoutParams().width = toScaledWidth(44);
					clientImage.getLayoutParams().height = toScaledWidth(44);

					clientNameText.setTypeface(storage.getFonts().boldFont);
					clientNameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, toScaledWidthFloat(12));

					findViewById(R.id.lltitle).getLayoutParams().height = toScaledHeight(44);
					findViewById(R.id.lltitle).setPadding(toScaledWidth(10), 0, toScaledWidth(10), 0);
					TextView title = findViewById(R.id.txttitle);
					title.setTextSize(TypedValue.COMPLEX_UNIT_PX, toScaledWidthFloat(16));
					title.setTypeface(storage.getFonts().regularTypeface);
					// On the ARTICLES start page the title is the app name in upper case, unless
					// the nav_ttl_sml string is "1", in which case it is shown as written. Any
					// other start page shows the articles label in upper case.
					if (isStartPage("ARTICLES")) {
						title.setText(getString(R.string.app_name).toUpperCase());
						if (getString(R.string.nav_ttl_sml).equalsIgnoreCase("1")) {
							title.setText(getString(R.string.app_name));
						}
					} else {
						title.setText(getString(R.string.articles).toUpperCase());
					}

					TextView noItemsText = findViewById(R.id.txt_showwhenblank);
					noItemsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, toScaledWidthFloat(15));
					noItemsText.setTypeface(storage.getFonts().light);

					menuButton.getLayoutParams().width = toScaledWidth(30);
					menuButton.getLayoutParams().height = toScaledWidth(30);

					
					// The clear-read button is looked up here, so updateClearButton and
					// refreshGrid can only use it after applyStyles has run.
					clearReadButton = findViewById(R.id.clearRead);
					clearReadButton.getLayoutParams().width = toScaledWidth(30);
					clearReadButton.getLayoutParams().height = toScaledWidth(30);
					clearReadButton.setOnClickListener(HomeActivity.this);

					// A publisher_id other than "0" selects the banner path, and showAdvertisement
					// handles only "0", so just one of the two ad paths is active. The ad layout
					// stays hidden until onAdLoaded; if isSdkSupported, it then moves the grid
					// above the ad and shows the ad layout.
					if (!getString(R.string.publisher_id).equalsIgnoreCase("0")) {
						adLayout.removeAllViews();
						adLayout.setVisibility(View.GONE);
						adManager = new AdBannerController(HomeActivity.this, new AdListener2() {
							@Override
							public void onAdLoaded() {

								if (isSdkSupported()) {
									RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) pullRefreshGrid.getLayoutParams();
									params.addRule(RelativeLayout.ABOVE, R.id.llGoogleAd);
									pullRefreshGrid.setLayoutParams(params);
									adLayout.setVisibility(View.VISIBLE);
									adLayout.setLayerType(View.LAYER_TYPE_HARDWARE, null);
								}
							}
						});
						adManager.addToLayout(adLayout);
					}
				} catch (Exception ex) {
					logError(ex);
				}
			}
		});
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getPointerCount() <= 1) {
			return gestureDetector.onTouchEvent(event);
		}
		return true;
	}

	/**
	 * Shows the empty-state layout when the grid does not exist or has no items, and hides it
	 * otherwise. It runs on the UI thread so the sync threads can call it.
	 */
	private void updateBlankView() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (gridView != null && gridView.getCount() > 0) {
					blankLayout.setVisibility(View.GONE);
				} else {
					blankLayout.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	@Override
	protected void onRestart() {
		firstStart = false;
		AppConfig.swipeDisabled = false;
		try {
			showAdvertisement();
		} catch (Exception ex) {
			logError(ex);
		}
		if (adManager != null) {
			adManager.resume();
		}
		super.onRestart();
	}

	@Override
	public void onResume() {
		// Set to true on each resume.
		AppConfig.autoLoadEnabled = true;
		// The first launch (launch count 1) never sends the pulse request.
		if (sessionManager.getLaunchCount() != 1) {
			sendPulse();
		}
		super.onResume();
	}

	/**
	 * The dialog cannot be dismissed by touching outside it. OK starts syncAll, and Cancel only
	 * closes the dialog. It is kept in the dialog field so onPause can cancel it.
	 */
	private void showUpdateDialog() {
		runOnUiThread(new Runnable() {
			public void run() {
				try {
					final AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
					builder.setMessage(getResources().getString(R.string.pulse)).setCancelable(false).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog, final int id) {
							dialog.cancel();
							syncAll();
						}
					}).setNegativeButton(getString(R.string.cancelbutton), new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog, final int id) {
							dialog.cancel();
						}
					});
					dialog = builder.create();
					dialog.show();

				} catch (Exception e) {
					logError(e);
				}
			}
		});
	}

	private void sendPulse() {

		Thread pulseThread = new Thread() {
            public void run() {
				showLoading();
                try {
                    JSONObject request = new JSONObject();
                    // Its own reply: the category and catalog syncs may run alongside.
                    JSONObject response = null;
                    JSONObject beats = new JSONObject();
                    request.put("ver", AppConfig.versionName);
                    request.put("action", "pulse");
                    beats.put("REVENUE_OPT", sessionManager.getTimeAdvertise());
                    beats.put("CTLG", sessionManager.getTimeCatalog());
                    beats.put("CHAT", sessionManager.getTimeGroupList());
					beats.put("ARTICLES", sessionManager.getTimeCategories());
                    request.put("beats", beats);
                    request.put("dev", "AP");
					if (sessionManager.isLoggedIn()) {
						request.put("username", sessionManager.getUsername());
						request.put("password", sessionManager.getPassword());
					}
                    int connectionTries = 0;
                    do {
                        response = HttpJsonClient.postJson(false, AppConfig.baseUrl, request);

                        connectionTries = connectionTries + 1;
                    } while (connectionTries < 3 && response == null);
                    if (response != null) {
                        if (response.get("check").toString().equalsIgnoreCase("Success")) {
							hideLoading();
                        	showUpdateDialog();
                        } else {
							hideLoading();
                        }
                    } else {
						hideLoading();
                    }
                } catch (Exception ex) {
                    logError(ex);
					hideLoading();
                }
            }
        };
		pulseThread.start();
	}

	/**
	 * All six loaded flags are cleared on the calling thread before the worker starts, so every
	 * check inside sees stale data. syncCatalog and syncProducts start their own threads and
	 * return at once, so they run alongside the category, description and group downloads done
	 * here.
	 */
	private void syncAll() {
		sessionManager.setCategoriesLoaded(false);
		sessionManager.setDescriptionsLoaded(false);
		sessionManager.setGroupsSynced(false);
		sessionManager.setAdsDownloaded(false);
		sessionManager.setCatalogLoaded(false);
		sessionManager.setProductsDownloaded(false);
		sessionManager.scheduleNextSync();
		syncThread = new Thread() {
			public void run() {
				showLoading();
				JSONObject request = new JSONObject();
				try {
					// The flag was just cleared, so this normally starts the ad thread. That
					// thread checks the flag again before it downloads.
					if (!sessionManager.isAdsDownloaded()) {
						syncAdvertisements();
					}
					syncCatalog();

					syncProducts();

					if (!sessionManager.isCategoriesLoaded()) {
						request.put("ver", AppConfig.versionName);
						request.put("action", "getcategoriesNew");
						request.put("dev", "AP");
						if (sessionManager.isLoggedIn()) {
							request.put("username", sessionManager.getUsername());
							request.put("password", sessionManager.getPassword());
						}
						int connectionTries = 0;
						JSONObject reply = null;
						do {
							reply = HttpJsonClient.postJson(false, AppConfig.baseUrl, request);

							connectionTries = connectionTries + 1;
						} while (connectionTries < 3 && reply == null);

						// The category rows get position + 1 as their first argument, following
						// the server order. Article rows restart at 1 in each category; for
						// example, categories with 3 and 2 articles give 1, 2, 3 and then 1, 2.
						if (reply != null && reply.get("check").toString().equalsIgnoreCase("Success")) {
							String timestamp;
							categoriesDao.deleteAll();
							articlesDao.deleteAll();
							sessionManager.setCategoriesLoaded(false);
							sessionManager.markLocalUpdate();
							timestamp = reply.getString("tstmp");
							sessionManager.setCategoriesTimestamp(timestamp);
							JSONArray categoryArray = reply.getJSONArray("categories");
							Categories_Table categorySet[];
							categorySet = new Categories_Table[categoryArray.length()];
							for (int i = 0; i < categoryArray.length(); i++) {
								JSONObject category = categoryArray.getJSONObject(i);
								String categoryId = category.getString("category_id");
								String categoryName = category.getString("category_name");
								String catIcon = category.getString("category_icon");

								// Long.valueOf throws on an id that is not numeric. That exception
								// reaches the outer catch, which ends the whole run, so the group
								// step and the restart below are skipped.
								categorySet[i] = new Categories_Table(i + 1L, Long.valueOf(categoryId), categoryName, catIcon);
								JSONArray articleArray = category.getJSONArray("articles");
								Articles_Table articleSet[] = new Articles_Table[articleArray.length()];
								for (int i2 = 0; i2 < articleArray.length(); i2++) {
									String articleId = articleArray.getJSONObject(i2).getString("article_id");
									String articleName = articleArray.getJSONObject(i2).getString("article_name");
									String articleThumb = articleArray.getJSONObject(i2).getString("article_thumbnail_image");
									articleSet[i2] = new Articles_Table(i2 + 1L, Long.valueOf(categoryId), Long.valueOf(articleId), articleName, articleThumb);
								}
								articlesDao.insertInTx(articleSet);
							}
							categoriesDao.insertInTx(categorySet);
							sessionManager.setCategoriesLoaded(true);
						}
					}

					if (!sessionManager.isDescriptionsLoaded()) {
						JSONObject descriptionRequest = new JSONObject();
						descriptionRequest.put("ver", AppConfig.versionName);
						descriptionRequest.put("action", "getdescription");
						descriptionRequest.put("dev", "AP");
						if (sessionManager.isLoggedIn()) {
							descriptionRequest.put("username", sessionManager.getUsername());
							descriptionRequest.put("password", sessionManager.getPassword());
						}
						int connectionTries = 0;
						JSONObject reply = null;
						do {
							reply = HttpJsonClient.postJson(false, AppConfig.baseUrl, descriptionRequest);

							connectionTries = connectionTries + 1;
						} while (connectionTries < 3 && reply == null);

						// The description tables are emptied before parsing and the flag stays
						// false until all categories are written. If parsing fails partway, the
						// tables are left partly filled and the next sync downloads them again.
						if (reply != null && reply.getString("check").equalsIgnoreCase("Success")) {
							articleDetailsDao.deleteAll();
							articleImagesDao.deleteAll();
							sessionManager.setDescriptionsLoaded(false);
							JSONArray detailsArray = reply.getJSONArray("details");
							for (int j = 0; j < detailsArray.length(); j++) {
								JSONObject categoryDetails = detailsArray.getJSONObject(j);
								final String catId = categoryDetails.getString("category_id");
								JSONArray articleDetailsArray = categoryDetails.getJSONArray("article_details");

								final Article_Details_Table detailSet[] = new Article_Details_Table[articleDetailsArray.length()];
								if (articleDetailsArray.length() > 0) {
									for (int k = 0; k < articleDetailsArray.length(); k++) {

										final String articleId = articleDetailsArray.getJSONObject(k).getString("art_id");
										String lcidText = articleDetailsArray.getJSONObject(k).getString("lcid");
										Long lcid;
										// getString returns the text "null" for a JSON null, and
										// that case is stored as 0 instead of being parsed.
										if (lcidText.equalsIgnoreCase("null")) {
											lcid = 0l;
										} else {
											lcid = Long.valueOf(lcidText);
										}
										String desc = articleDetailsArray.getJSONObject(k).getString("article_description");
										String unixTime = articleDetailsArray.getJSONObject(k).getString("unix_time");
										// Both enquiry fields must be integer strings.
										// Integer.parseInt throws on anything else, which aborts
										// the whole sync through the outer catch.
										int phoneEnquiry = Integer.parseInt(articleDetailsArray.getJSONObject(k).getString("art_enq_ph"));
										int mailEnquiry = Integer.parseInt(articleDetailsArray.getJSONObject(k).getString("art_enq_ml"));
										String comment = articleDetailsArray.getJSONObject(k).getString("cmntbtn");
										detailSet[k] = new Article_Details_Table(Long.valueOf(catId), Long.valueOf(articleId), desc, unixTime, lcid, phoneEnquiry, comment, mailEnquiry);

										final JSONArray imageArray = articleDetailsArray.getJSONObject(k).getJSONArray("images");
										final Article_Images_Table imageSet[] = new Article_Images_Table[imageArray.length()];

										// The transaction runnable only fills imageSet from the
										// JSON. The rows are written afterwards by insertInTx,
										// outside that transaction. A parse error inside is
										// logged, and the slots after the failing image stay
										// unfilled.
										daoSession.runInTx(new Runnable() {

											@Override
											public void run() {
												try {
													for (int l = 0; l < imageArray.length(); l++) {
														String imgUrl = imageArray.getJSONObject(l).getString("image");
														String imgDesc = imageArray.getJSONObject(l).getString("caption");
														String imgThumb = imageArray.getJSONObject(l).getString("thumbnail_image");
														imageSet[l] = new Article_Images_Table(null, Long.valueOf(catId), Long.valueOf(articleId), imgUrl, imgDesc, imgThumb);
													}
												} catch (Exception e) {
													logError(e);
												}
											}
										});
										articleImagesDao.insertInTx(imageSet);
									}
								}
								articleDetailsDao.insertInTx(detailSet);
							}
							sessionManager.setDescriptionsLoaded(true);
						}
					}

					if (!sessionManager.isGroupsSynced()) {
						request = new JSONObject();
						request.put("ver", AppConfig.versionName);
						request.put("action", "group_list");
						request.put("dev", "AP");
						request.put("member_id", sessionManager.getMemberId());
						if (sessionManager.isLoggedIn()) {
							request.put("username", sessionManager.getUsername());
							request.put("password", sessionManager.getPassword());
						}
						int connectionTries = 0;
						JSONObject reply = null;
						do {
							reply = HttpJsonClient.postJson(false, AppConfig.baseUrl, request);

							connectionTries = connectionTries + 1;
						} while (connectionTries < 3 && reply == null);

						// optString turns missing group fields into empty strings, while a missing
						// group_id, member field or members array throws. Member rows get j + 1 as
						// their first argument, restarting at 1 for each group.
						if (reply != null && reply.get("check").toString().equalsIgnoreCase("Success")) {
							String timestamp;
							groupDao.deleteAll();
							memberInfoDao.deleteAll();
							sessionManager.setGroupsSynced(false);
							timestamp = reply.getString("tstmp");
							sessionManager.setGroupsTimestamp(timestamp);
							JSONArray groupArray = reply.getJSONArray("chat_groups");
							Group_Table[] groupSet = new Group_Table[groupArray.length()];
							for (int i = 0; i < groupArray.length(); i++) {
								JSONObject groupObject = groupArray.getJSONObject(i);
								String groupId = groupObject.getString("group_id");
								groupSet[i] = new Group_Table(i + 1L, Long.valueOf(groupId), groupObject.optString("name"), groupObject.optString("icon"), groupObject.optString("description"),
										groupObject.optString("type"), groupObject.optString("status"));
								JSONArray memberArray = groupObject.getJSONArray("members");
								Member_Info_Table[] memberSet = new Member_Info_Table[memberArray.length()];
								for (int j = 0; j < memberArray.length(); j++) {
									String memId = memberArray.getJSONObject(j).getString("id");
									String memName = memberArray.getJSONObject(j).getString("name");
									String memIcon = memberArray.getJSONObject(j).getString("icon");
									memberSet[j] = new Member_Info_Table(j + 1L, Long.valueOf(groupId), Long.valueOf(memId), memName, memIcon);
								}
								memberInfoDao.insertInTx(memberSet);
							}
							groupDao.insertInTx(groupSet);
							sessionManager.setGroupsSynced(true);
						}
					}

					// After the group step, the activity finishes and restarts with its own
					// intent, so every view is rebuilt from the reloaded tables.
					hideLoading();
					startChatSession();
					finish();
					startActivity(getIntent());

				} catch (Exception e) {
					logError(e);
					hideLoading();
				}
			}
		};
		syncThread.start();
	}

	/**
	 * Replaces the catalog, sub-catalog and product tables from the "catalog" reply and sets the
	 * catalog flag only after every insert. A reply whose check is not Success calls clearAllData.
	 * A parse failure prints its trace, hides the loading overlay and leaves the flag false, so
	 * the next call tries again.
	 */
	private void syncCatalog() {
		Thread catalogThread = new Thread() {
			public void run() {
				try {

					if (!refreshing) {
						showLoading();
					}
					if (!sessionManager.isCatalogLoaded()) {
						downloadStarted = true;
						JSONObject request = new JSONObject();
						// Its own reply: the category sync and the pulse may run alongside.
						JSONObject response = null;
						request.put("ver", AppConfig.versionName);
						request.put("action", "catalog");
						request.put("dev", "AP");
						if (sessionManager.isLoggedIn()) {
							request.put("username", sessionManager.getUsername());
							request.put("password", sessionManager.getPassword());
						}

						int connectionTries = 0;

						do {
							response = HttpJsonClient.postJson(false, AppConfig.baseUrl, request);

							connectionTries = connectionTries + 1;
						} while (connectionTries < 3 && response == null);

						try {

							if (response != null) {
								if (response.optString("check").equalsIgnoreCase("Success")) {
									catalogDao.deleteAll();
									catalogProductDao.deleteAll();
									subCatalogDao.deleteAll();
									sessionManager.markLocalUpdate();
									sessionManager.setCatalogTimestamp(response.getString("tstmp"));
									JSONArray catalogArray = response.getJSONArray("categories");
									Catalog_Table catalogSet[] = new Catalog_Table[catalogArray.length()];
									Catalog_Product_Table productSet[];
									SubCatalog_Table subCatalogSet[];
									// productIndex and subCatalogIndex are shared across all categories, so
									// product and sub-catalog ids run 1..N over the whole catalog.
									// For example, category A with 2 direct products and category
									// B with one sub-catalog of 3 products gives products 1,2 then
									// 3,4,5.
									int productIndex = 0;
									int subCatalogIndex = 0;
									for (int i = 0; i < catalogArray.length(); i++) {
										JSONObject category = catalogArray.getJSONObject(i);

										String catId = category.optString("category_id");
										String catName = category.optString("category_name");
										String catIcon = category.optString("category_icon");
										String isSubcat = category.optString("isSubcatalog");

										catalogSet[i] = new Catalog_Table(i + 1L, Long.valueOf(catId), catName, catIcon, isSubcat);

										// The match with "n" is exact and case-sensitive. Any
										// other value, including the empty string optString
										// returns for a missing key, takes the sub-catalog branch.
										// Products under a category without sub-catalogs carry -1
										// as their sub-catalog id.
										if (isSubcat.equals("n")) {
											JSONArray articleArray = category.getJSONArray("articles");
											productSet = new Catalog_Product_Table[articleArray.length()];
											for (int i2 = 0; i2 < articleArray.length(); i2++) {
												productIndex = productIndex + 1;
												String prodId = articleArray.getJSONObject(i2).optString("article_id");
												String prodName = articleArray.getJSONObject(i2).optString("article_name");
												String prodThumb = articleArray.getJSONObject(i2).optString("article_thumbnail_image");
												productSet[i2] = new Catalog_Product_Table(Long.valueOf(productIndex), Long.valueOf(catId), -1L, Long.valueOf(prodId), prodName,
														prodThumb);
											}
											catalogProductDao.insertInTx(productSet);
										} else {
											JSONArray subCatalogArray = category.getJSONArray("subcatalogs");

											if (subCatalogArray != null) {
												subCatalogSet = new SubCatalog_Table[subCatalogArray.length()];
												for (int j = 0; j < subCatalogArray.length(); j++) {
													JSONObject subCatalogObject = subCatalogArray.getJSONObject(j);
													if (subCatalogObject != null) {

														String subCatId = subCatalogObject.optString("category_id");
														String subCatName = subCatalogObject.optString("category_name");
														String subCatIcon = subCatalogObject.optString("category_icon");

														// subCatalogIndex only grows, so each sub-catalog
														// row's first value is unique across the whole
														// reply, following the same rule as productIndex.
														subCatalogIndex = subCatalogIndex + 1;
														subCatalogSet[j] = new SubCatalog_Table(Long.valueOf(subCatalogIndex), Long.valueOf(catId), Long.valueOf(subCatId), subCatName, subCatIcon);

														JSONArray articleArray = subCatalogObject.getJSONArray("articles");

														if (articleArray != null) {
															productSet = new Catalog_Product_Table[articleArray.length()];
															for (int i2 = 0; i2 < articleArray.length(); i2++) {
																productIndex = productIndex + 1;
																String prodId = articleArray.getJSONObject(i2).optString("article_id");
																String prodName = articleArray.getJSONObject(i2).optString("article_name");
																String prodThumb = articleArray.getJSONObject(i2).optString("article_thumbnail_image");
																productSet[i2] = new Catalog_Product_Table(Long.valueOf(productIndex), Long.valueOf(catId), Long.valueOf(subCatId), Long.valueOf(prodId), prodName,
																		prodThumb);
															}
															catalogProductDao.insertInTx(productSet);

														}
													}
												}
												subCatalogDao.insertInTx(subCatalogSet);
											}
										}
									}
									catalogDao.insertInTx(catalogSet);
									// Set only after catalogDao receives its rows, so a failure
									// earlier leaves the catalog marked as not loaded.
									sessionManager.setCatalogLoaded(true);
								} else {
									clearAllData();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							hideLoading();
						}

					}
				} catch (Exception ex) {
					ex.printStackTrace();
					hideLoading();
				}
			}
		};
		catalogThread.start();
	}

	/**
	 * Replaces the catalog detail and image tables from the "products" reply. After a full pass it
	 * sets the products flag and removes favourites whose product has gone. Detail rows are
	 * collected per category and inserted only when the list is not empty, while images are
	 * inserted once per article.
	 */
	private void syncProducts() {

		Thread productsThread = new Thread() {
			public void run() {
				try {
					if (!sessionManager.isProductsDownloaded()) {
						downloadStarted = true;
						JSONObject request = new JSONObject();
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
						int connectionTries = 0;
						JSONObject reply = null;
						try {
							do {
								reply = HttpJsonClient.postJson(false, AppConfig.baseUrl, request);
								connectionTries = connectionTries + 1;
							} while (connectionTries < 3 && reply == null);
							if (reply != null && reply.get("check").toString().equalsIgnoreCase("Success")) {
								catalogDetailsDao.deleteAll();
								catalogImagesDao.deleteAll();
								JSONArray detailsArray = reply.getJSONArray("details");
								for (int j = 0; j < detailsArray.length(); j++) {
									JSONObject categoryDetails = detailsArray.getJSONObject(j);
									final String catId = categoryDetails.optString("category_id");
									JSONArray articleDetailsArray = categoryDetails.getJSONArray("article_details");
									List<Catalog_Details_Table> detailList = new ArrayList<Catalog_Details_Table>();

									if (articleDetailsArray.length() > 0) {
										for (int k = 0; k < articleDetailsArray.length(); k++) {

											final String articleId = articleDetailsArray.getJSONObject(k).optString("art_id");
											String desc = articleDetailsArray.getJSONObject(k).optString("article_description");
											String searchText = articleDetailsArray.getJSONObject(k).optString("srch_col");
											detailList.add(new Catalog_Details_Table(Long.valueOf(catId), Long.valueOf(articleId), desc, searchText));
											final JSONArray imageArray = articleDetailsArray.getJSONObject(k).getJSONArray("images");
											final Catalog_Images_Table imageSet[] = new Catalog_Images_Table[imageArray.length()];

											daoSession.runInTx(new Runnable() {

												@Override
												public void run() {
													try {
														for (int l = 0; l < imageArray.length(); l++) {
															String imgUrl = imageArray.getJSONObject(l).optString("image");
															String imgDesc = imageArray.getJSONObject(l).optString("caption");
															imageSet[l] = new Catalog_Images_Table(null, Long.valueOf(catId), Long.valueOf(articleId), imgUrl, imgDesc);
														}
													} catch (Exception e) {
														e.printStackTrace();
														hideLoading();
													}
												}
											});
											catalogImagesDao.insertInTx(imageSet);
										}
									}
									if (detailList.size() > 0) {
										catalogDetailsDao.insertInTx(detailList);
									}
								}
								sessionManager.setProductsDownloaded(true);
								cleanFavorites();
							}
						} catch (Exception e) {
							logError(e);
							hideLoading();
						}

					}
				} catch (Throwable ex) {
					if (ex instanceof IOException) {
						hideLoading();
					}
				}
			}
		};
		productsThread.start();
	}

	// Drops favourites whose product is no longer in the catalog.
	private void cleanFavorites() {
		try {
			List<AddToFav_Table> favList = favoriteDao.queryBuilder().list();
			if (favList.size() > 0) {
				boolean hasDeleted = false;
				for (int i = 0; i < favList.size(); i++) {
					QueryBuilder<Catalog_Product_Table> query = catalogProductDao.queryBuilder();
					query.where(Catalog_Product_Table_Dao.Properties.Product_id.eq(favList.get(i).getProductId()));
					if (query.list().size() == 0) {
						hasDeleted = true;
						favList.remove(i);
						i--;
					}
				}
				if (hasDeleted) {
					favoriteDao.deleteAll();
					favoriteDao.insertInTx(favList);
				}
			}
		} catch (Exception e) {
			logError(e);
			hideLoading();
		}
	}

	@Override
	public void onPause() {
		if (dialog != null) {
			dialog.cancel();
			dialog = null;
		}
		super.onPause();
	}

	@Override
	protected void onStop() {
		if (adManager != null) {
			adManager.pause();
		}
		super.onStop();
	}

	@Override
	public void onClick(View v) {
		Intent startIntent = null;

		switch (v.getId()) {
		case R.id.txtButton:
			toggleMenu();
			toggleSlidingMenu();
			logSelectContent(ScreenName.HomeActivity.name(), ClickEvent.MENU_BUTTON_PRESS.name());
			break;
		case R.id.clearRead:
			showMarkAsReadDialog();
			break;
		case R.id.img_advertisement:
			if (advertisements.size() > 0 && !menuOpen) {
				if (advertisements.get(0).getType().equalsIgnoreCase("link")) {
					try {
						startIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(advertisements.get(0).getTypeDesc()));
						startIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(startIntent);
					} catch (Exception ex) {
						logError(ex);
					}
				} else if (advertisements.get(0).getType().equalsIgnoreCase("article")) {
					try {
						JSONObject adTarget;
						adTarget = new JSONObject(advertisements.get(0).getTypeDesc());
						Long catId = Long.valueOf(adTarget.getString("c"));
						Long articleId = Long.valueOf(adTarget.getString("a"));

						final String catName = getCategoryName(catId);
						final String articleName = getArticleTitle(articleId, catId);

						if (catName != null && articleName != null) {
							startIntent = new Intent(HomeActivity.this, ArticleDetailsActivity.class);
							storage.setArticleLink(new ArticleLink(catId, catName, articleId, articleName));
							// Request code 2002 comes back through onActivityResult, which closes
							// the menu.
							startActivityForResult(startIntent, 2002);
						}
					} catch (Exception e) {
						logError(e);
					}
				}
			}
			break;
		case R.id.img_client:
			openAvatarSettings(ScreenName.HomeActivity.name());
			break;
		}
	}

	/**
	 * Yes replaces the read table with one row for each stored article, so every article counts as
	 * read. refreshGrid then finds no unread articles and hides the clear-read button; for
	 * example, 10 articles and 10 read rows give a difference of 0. The database work runs on the
	 * UI thread inside the click handler.
	 */
	private void showMarkAsReadDialog() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					final AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
					builder.setMessage(getResources().getString(R.string.mark_as_read)).setCancelable(false).setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog, final int id) {
							dialog.cancel();
							showLoading();
							articleReadDao.deleteAll();
							List<Articles_Table> articles = articlesDao.queryBuilder().list();
							List<Article_Read_Table> readItems = new ArrayList<Article_Read_Table>();
							for (int i = 0; i < articles.size(); i++) {
								readItems.add(new Article_Read_Table(articles.get(i).getCatRefId(), articles.get(i).getArticleId()));
							}
							articleReadDao.insertInTx(readItems);
							refreshGrid();
							hideLoading();
							stopRefreshing();
							updateBlankView();
							logSelectContent(ScreenName.HomeActivity.name(), ClickEvent.MARK_AS_READ_BUTTON.name());
						}
					}).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog, final int id) {
							dialog.cancel();
						}
					});
					builder.create().show();

				} catch (Exception e) {
					logError(e);
				}
			}
		});
	}

	/**
	 * Matches on both the category and the article id and returns the first name found, or null
	 * when there is none. onClick treats null as a reason not to open the article. The query runs
	 * a second time to fetch the row it has just counted.
	 */
	public String getArticleTitle(long articleId, long catId) {
		QueryBuilder<Articles_Table> query = articlesDao.queryBuilder();
		query.where(Articles_Table_Dao.Properties.Cat_ref_id.eq(catId), Articles_Table_Dao.Properties.Article_id.eq(articleId));
		if (query.list().size() > 0)
			return query.list().get(0).getArticleName();
		else
			return null;
	}

	/**
	 * Returns the name of the first category row with this id, or null when there is none, which
	 * onClick uses to skip the ad target.
	 */
	public String getCategoryName(long catId) {
		QueryBuilder<Categories_Table> query = categoriesDao.queryBuilder();
		query.where(Categories_Table_Dao.Properties.Cat_id.eq(catId));
		if (query.list().size() > 0)
			return query.list().get(0).getCategoryName();
		else
			return null;
	}

	/**
	 * Online, this starts the category and article-detail threads, plus group and ad syncs on the
	 * ARTICLES start page. Offline, a no-internet dialog appears, and its OK button starts the
	 * same syncs anyway. In that case a category flag that is already set makes syncCategories
	 * skip the request and show the stored categories.
	 */
	public void syncContent() {
		if (isNetworkConnected()) {
			syncCategories();
			syncArticleDetails();
			if (isStartPage("ARTICLES")) {
				new GroupListSyncer(this);
				syncAdvertisements();
			}
		} else {
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getResources().getString(R.string.no_internet)).setCancelable(false).setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog, final int id) {

					syncCategories();
					syncArticleDetails();
					if (isStartPage("ARTICLES")) {
						new GroupListSyncer(HomeActivity.this);
						syncAdvertisements();
					}
				}
			});
			builder.create().show();
		}
	}

	/**
	 * Downloads categories and their article lists unless the flag says they are loaded. Either
	 * way, it then reads the categories from the database in Id order and calls finishLoad, so
	 * stored data is shown even when nothing was downloaded. If anything throws, finishLoad is
	 * skipped, but the loading overlay, the pull header and the empty-state view are still
	 * updated.
	 */
	private void syncCategories() {

		Thread categoriesThread = new Thread() {
			public void run() {
				try {

					if (!refreshing) {
						showLoading();
					}
					if (!sessionManager.isCategoriesLoaded()) {
						downloadStarted = true;
						JSONObject request = new JSONObject();
						// Its own reply: the catalog sync and the pulse may run alongside.
						JSONObject response = null;
						request.put("ver", AppConfig.versionName);
						request.put("action", "getcategoriesNew");
						request.put("dev", "AP");
						if (sessionManager.isLoggedIn()) {
							request.put("username", sessionManager.getUsername());
							request.put("password", sessionManager.getPassword());
						}
						int connectionTries = 0;
						do {
							response = HttpJsonClient.postJson(false, AppConfig.baseUrl, request);

							connectionTries = connectionTries + 1;
						} while (connectionTries < 3 && response == null);

						if (response != null) {
							if (response.get("check").toString().equalsIgnoreCase("Success")) {
								categoriesDao.deleteAll();
								articlesDao.deleteAll();
								// A new list: the shown grid's adapter keeps the old one until the new categories are bound.
								if (categories != null) {
									categories = new ArrayList<Categories_Table>();
								}
								sessionManager.setCategoriesLoaded(false);
								sessionManager.markLocalUpdate();
								// optString returns an empty string when the key is missing, and
								// updateClearButton shows the button for that value.
								clearFlag = response.optString("shatclflg");
								updateClearButton();

								sessionManager.setCategoriesTimestamp(response.getString("tstmp"));
								JSONArray categoryArray = response.getJSONArray("categories");
								Categories_Table categorySet[] = new Categories_Table[categoryArray.length()];
								for (int i = 0; i < categoryArray.length(); i++) {
									JSONObject category = categoryArray.getJSONObject(i);

									String categoryId = category.getString("category_id");
									String categoryName = category.getString("category_name");
									String catIcon = category.getString("category_icon");

									// The first argument is position + 1, so the Id order used at
									// the end of the method matches the server order. Article rows
									// restart at 1 within each category.
									categorySet[i] = new Categories_Table(i + 1L, Long.valueOf(categoryId), categoryName, catIcon);
									JSONArray articleArray = category.getJSONArray("articles");
									Articles_Table articleSet[] = new Articles_Table[articleArray.length()];
									for (int i2 = 0; i2 < articleArray.length(); i2++) {
										String articleId = articleArray.getJSONObject(i2).getString("article_id");
										String articleName = articleArray.getJSONObject(i2).getString("article_name");
										String articleThumb = articleArray.getJSONObject(i2).getString("article_thumbnail_image");
										articleSet[i2] = new Articles_Table(i2 + 1L, Long.valueOf(categoryId), Long.valueOf(articleId), articleName, articleThumb);
									}
									articlesDao.insertInTx(articleSet);
								}
								categoriesDao.insertInTx(categorySet);
								sessionManager.setCategoriesLoaded(true);
							} else {
								clearAllData();
							}

						}
					}
					// Assigned from this background thread and read later by refreshGrid on the UI
					// thread through finishLoad.
					categories = categoriesDao.queryBuilder().orderAsc(Categories_Table_Dao.Properties.Id).list();
					finishLoad();
				} catch (Exception e) {
					logError(e);
					hideLoading();
					stopRefreshing();
					updateBlankView();
				}
			}
		};
		categoriesThread.start();
	}

	/**
	 * Only "0" hides the button. Any other value, including the initial empty string, shows it.
	 * refreshGrid may hide it again when no unread articles remain.
	 */
	void updateClearButton() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (clearFlag.equals("0")) {
					clearReadButton.setVisibility(View.GONE);
				} else {
					clearReadButton.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * Acts only while refreshing is true and clears it first. Several threads calling this
	 * therefore complete the pull animation once.
	 */
	private void stopRefreshing() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					if (refreshing) {
						refreshing = false;
						if (pullRefreshGrid != null) {
							pullRefreshGrid.onRefreshComplete();
						}
					}
				} catch (Exception ex) {
					logError(ex);
				}
			}
		});
	}

	/**
	 * Runs on the UI thread after each category pass. It rebinds the grid, loads the client avatar
	 * at 50 by 50, clears the overlay and the pull header, updates the empty-state view and
	 * schedules a next sync only if none is set.
	 */
	private void finishLoad() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				refreshGrid();
				imageLoader = new BitmapLoader(HomeActivity.this);
				imageLoader.loadImage(HomeActivity.this, sessionManager.getClientImageUrl(), clientImage, 50, 50, true, true, false);
				hideLoading();
				stopRefreshing();
				updateBlankView();
				// needsReload is set only by resetAndReload, so clearDiskCache runs at most once per
				// reset.
				if (needsReload) {
					clearDiskCache();
				}
				needsReload = false;
				if (sessionManager.getNextSyncTime() == 0) {
					sessionManager.scheduleNextSync();
				}
			}
		});
	}

	/**
	 * Fetches the article descriptions and their images. The thread is kept in descriptionThread
	 * so onKeyUnhandled can drop the reference on back press. A failure while building the request
	 * is logged, and the request is still sent with the fields already added.
	 */
	private void syncArticleDetails() {

		descriptionThread = new Thread() {
			public void run() {
				try {
					if (!sessionManager.isDescriptionsLoaded()) {
						downloadStarted = true;
						JSONObject descriptionRequest = new JSONObject();
						try {
							descriptionRequest.put("ver", AppConfig.versionName);
							descriptionRequest.put("action", "getdescription");
							descriptionRequest.put("dev", "AP");
							if (sessionManager.isLoggedIn()) {
								descriptionRequest.put("username", sessionManager.getUsername());
								descriptionRequest.put("password", sessionManager.getPassword());
							}
						} catch (Exception ex) {
							logError(ex);
						}
						int connectionTries = 0;
						JSONObject reply = null;
						try {
							do {
								reply = HttpJsonClient.postJson(false, AppConfig.baseUrl, descriptionRequest);
								connectionTries = connectionTries + 1;
							} while (connectionTries < 3 && reply == null);

							// Both tables are emptied before parsing, and the flag stays false
							// until the whole reply is written. If parsing fails partway, the
							// tables are left partly filled, and the next syncContent downloads
							// them again.
							if (reply != null && reply.get("check").toString().equalsIgnoreCase("Success")) {

								articleDetailsDao.deleteAll();
								articleImagesDao.deleteAll();
								sessionManager.setDescriptionsLoaded(false);
								JSONArray detailsArray = reply.getJSONArray("details");
								for (int j = 0; j < detailsArray.length(); j++) {
									JSONObject categoryDetails = detailsArray.getJSONObject(j);
									final String catId = categoryDetails.getString("category_id");
									JSONArray articleDetailsArray = categoryDetails.getJSONArray("article_details");
									final Article_Details_Table detailSet[] = new Article_Details_Table[articleDetailsArray.length()];
									if (articleDetailsArray.length() > 0) {
										for (int k = 0; k < articleDetailsArray.length(); k++) {

											final String articleId = articleDetailsArray.getJSONObject(k).getString("art_id");
											String lcidText = articleDetailsArray.getJSONObject(k).getString("lcid");
											Long lcid;
											// A JSON null arrives from getString as the text
											// "null" and is stored as 0 instead of being parsed.
											if (lcidText.equalsIgnoreCase("null")) {
												lcid = 0l;
											} else {
												lcid = Long.valueOf(lcidText);
											}
											String desc = articleDetailsArray.getJSONObject(k).getString("article_description");
											String unixTime = articleDetailsArray.getJSONObject(k).getString("unix_time");
											// parseInt throws on an enquiry value that is not an
											// integer. The inner catch logs it, hides the loading
											// overlay and leaves the flag false.
											int phoneEnquiry = Integer.parseInt(articleDetailsArray.getJSONObject(k).getString("art_enq_ph"));
											int mailEnquiry = Integer.parseInt(articleDetailsArray.getJSONObject(k).getString("art_enq_ml"));
											String comment = articleDetailsArray.getJSONObject(k).getString("cmntbtn");
											detailSet[k] = new Article_Details_Table(Long.valueOf(catId), Long.valueOf(articleId), desc, unixTime, lcid, phoneEnquiry, comment, mailEnquiry);
											final JSONArray imageArray = articleDetailsArray.getJSONObject(k).getJSONArray("images");

											final Article_Images_Table imageSet[] = new Article_Images_Table[imageArray.length()];
											// The runnable only builds imageSet. The insert after
											// it writes the rows outside that transaction, and an
											// image parse error is logged without stopping the
											// article loop.
											daoSession.runInTx(new Runnable() {
												@Override
												public void run() {
													try {
														for (int l = 0; l < imageArray.length(); l++) {
															String imgUrl = imageArray.getJSONObject(l).getString("image");
															String imgDesc = imageArray.getJSONObject(l).getString("caption");
															String imgThumb = imageArray.getJSONObject(l).getString("thumbnail_image");
															imageSet[l] = new Article_Images_Table(null, Long.valueOf(catId), Long.valueOf(articleId), imgUrl, imgDesc, imgThumb);
														}
													} catch (Exception e) {
														logError(e);
														hideLoading();
														stopRefreshing();
													}
												}
											});
											articleImagesDao.insertInTx(imageSet);
										}
									}
									articleDetailsDao.insertInTx(detailSet);
								}
								sessionManager.setDescriptionsLoaded(true);
							}
						} catch (Exception ex) {
							logError(ex);
							hideLoading();
							stopRefreshing();
						}
					}
				} catch (Throwable ex) {
					if (ex instanceof IOException) {
						descriptionThread.interrupt();
						hideLoading();
						stopRefreshing();
					}
				}
			}
		};
		descriptionThread.start();
	}

	/**
	 * Downloads the house-ad rows, which carry no login details, and ends with refreshAdsOnUi even
	 * when the flag shows the ads were already downloaded. For type "none" the stored typeDesc is
	 * "none". Otherwise typeDesc is the value under the key named by the type; for example, type
	 * "link" stores the "link" field, which onClick later opens as a URI.
	 */
	private void syncAdvertisements() {

		adThread = new Thread() {
			public void run() {
				try {
					if (!sessionManager.isAdsDownloaded()) {
						JSONObject request = new JSONObject();
						request.put("ver", AppConfig.versionName);
						request.put("action", "advertisement_details");
						request.put("dev", "AP");
						int connectionTries = 0;
						JSONObject reply = null;
						do {
							reply = HttpJsonClient.postJson(false, AppConfig.baseUrl, request);

							connectionTries = connectionTries + 1;
						} while (connectionTries < 3 && reply == null);

						if (reply != null && reply.get("check").toString().equalsIgnoreCase("Success")) {
							advertisementImagesDao.deleteAll();
							sessionManager.setAdsDownloaded(false);
							sessionManager.setAdvertisementTimestamp(reply.getString("tstmp"));
							JSONArray adArray = reply.getJSONArray("details");
							Advertisement_Images_Table adSet[] = new Advertisement_Images_Table[adArray.length()];
							for (int i = 0; i < adArray.length(); i++) {
								JSONObject advertisement = adArray.getJSONObject(i);
								String imageUrl = advertisement.getString("thumbnail_image_url");
								String type = advertisement.getString("type");
								String typeDesc;
								if (type.equalsIgnoreCase("none")) {
									typeDesc = "none";
								} else {
									typeDesc = advertisement.getString(type);
								}
								adSet[i] = new Advertisement_Images_Table(null, imageUrl, type, typeDesc);
							}
							advertisementImagesDao.insertInTx(adSet);
							sessionManager.setAdsDownloaded(true);
						}
					}
					refreshAdsOnUi();
				} catch (Throwable ex) {
					// Only an IOException clears the loading overlay and the pull header. Any
					// other Throwable ends the thread with no log.
					if (ex instanceof IOException) {
						hideLoading();
						stopRefreshing();
						adThread.interrupt();
					}
				}
			}
		};
		adThread.start();
	}

	/**
	 * Moves showAdvertisement onto the UI thread because it touches views and is called from the
	 * ad thread.
	 */
	private void refreshAdsOnUi() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showAdvertisement();
			}
		});
	}

	/**
	 * Runs only when publisher_id is "0", the case in which applyStyles builds no banner. It shows
	 * the row whose Id equals the stored ad index and then moves the index on, wrapping to 1 once
	 * it passes the row count. For example, with 3 rows an index of 2 becomes 3, since 3 >= 3, and
	 * an index of 3 becomes 1, since 3 >= 4 is false. Nothing is shown or moved on when no row
	 * matches.
	 */
	public void showAdvertisement() {
		if (getString(R.string.publisher_id).equalsIgnoreCase("0")) {
			advertisements = null;
			try {
				sharedDatabase.beginTransaction();
				// The query runs inside a transaction on sharedDatabase. If it throws, the
				// transaction stays open, and the back-key handler ends it.
				advertisements = advertisementImagesDao.queryBuilder().where(Advertisement_Images_Table_Dao.Properties.Id.eq(storage.getAdIndex())).list();
				sharedDatabase.endTransaction();
			} catch (Exception ex) {
				logError(ex);
			}
			ImageView advertisementView = findViewById(R.id.img_advertisement);
			advertisementView.setScaleType(ImageView.ScaleType.FIT_XY);
			advertisementView.setOnClickListener(this);
			imageLoader = new BitmapLoader(this);
			int advertisementIndex = storage.getAdIndex();
			if (advertisements != null && advertisements.size() > 0) {
				imageLoader.loadImage(this, advertisements.get(0).getThumbnailImageUrl(), advertisementView, AppConfig.screenWidth, 50, false, false, true);
				if (advertisementImagesDao.queryBuilder().count() >= advertisementIndex + 1) {
					storage.setAdIndex(advertisementIndex + 1);
				} else {
					storage.setAdIndex(1);
				}
			}
		}
	}

	/**
	 * Marks categories, ads, descriptions and groups stale, but not the catalog or products, and
	 * schedules the next sync. needsReload makes the following finishLoad clear the disk cache
	 * once.
	 */
	private void resetAndReload() {
		needsReload = true;
		sessionManager.setCategoriesLoaded(false);
		sessionManager.setAdsDownloaded(false);
		sessionManager.setDescriptionsLoaded(false);
		sessionManager.setGroupsSynced(false);
		sessionManager.scheduleNextSync();
		syncContent();
	}

	/**
	 * Opening the menu disables pull-to-refresh so that drags inside the menu do not start a
	 * refresh, and builds the menu entries into tracksLayout. Closing it enables pull-to-refresh
	 * again. Callers pair this with toggleSlidingMenu or closeSlidingMenu to keep menuOpen in step
	 * with the menu.
	 */
	private void toggleMenu() {
		if (menuOpen) {
			menuOpen = false;
			pullRefreshGrid.setPullToRefreshEnabled(true);
		} else {
			menuOpen = true;
			pullRefreshGrid.setPullToRefreshEnabled(false);
			buildMenu(ScreenName.HomeActivity.name(), tracksLayout);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 2001:
			try {
			if (getString(R.string.atcl_hs_full_lyt).equalsIgnoreCase("1")) {
					gridAdapter.notifyDataSetChanged();
				} else {
					listAdapter.notifyDataSetChanged();
				}
			} catch (Exception ex) {
				logError(ex);
			}
			break;
		case 2002:
		case 2003:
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
			if (menuOpen) {
				toggleMenu();
			}
			closeSlidingMenu();
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Builds a new adapter each time: the grid adapter when atcl_hs_full_lyt is "1", otherwise the
	 * row adapter. A null or empty categories list keeps the old adapter. The clear-read button is
	 * rechecked only while visible, so once hidden it stays hidden until updateClearButton shows
	 * it. For example, 12 articles and 9 read rows give a difference of 3 and keep the button
	 * visible.
	 */
	public void refreshGrid() {
		try {
			if (categories != null && categories.size() > 0) {
				if (getString(R.string.atcl_hs_full_lyt).equalsIgnoreCase("1")) {
					gridAdapter = new CategoryGridAdapter(this, categories);
					gridView.setAdapter(gridAdapter);
				} else {
					listAdapter = new CategoryRowAdapter(this, categories);
					gridView.setAdapter(listAdapter);
				}
			}
			if (clearReadButton.getVisibility() == View.VISIBLE) {
				int difference = articlesDao.queryBuilder().list().size() - articleReadDao.queryBuilder().list().size();
				if (difference > 0) {
					clearReadButton.setVisibility(View.VISIBLE);
				} else {
					clearReadButton.setVisibility(View.GONE);
				}
			}
		} catch (Exception ex) {
			logError(ex);
		}
	}

	@Override
	public void onKeyUnhandled(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			toggleMenu();
			toggleSlidingMenu();
			logSelectContent(ScreenName.HomeActivity.name(), ClickEvent.MENU_BUTTON_PRESS.name());
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (sharedDatabase.inTransaction()) {
				sharedDatabase.endTransaction();
			}
			if (descriptionThread != null) {
				if (descriptionThread.getState() != Thread.State.TERMINATED) {
					descriptionThread = null;
				}
			}
			adThread = null;
			Thread.currentThread().interrupt();
			response = null;
			if (this.isStartPage("ARTICLES")) {
				storage.setExitRequested(true);
				finish();
			} else {
				finish();
				overridePendingTransition(R.anim.slideinfromleft, R.anim.slideouttoright);
			}
		}
	}

	@Override
	public void onPreDestroy() {

		if (pendingItems != null) {
			pendingItems.clear();
		}
		pendingItems = null;
		if (selectedIds != null) {
			selectedIds.clear();
		}
		selectedIds = null;
		if (selectedNames != null) {
			selectedNames.clear();
		}
		selectedNames = null;
		if (selectedLabels != null) {
			selectedLabels.clear();
		}
		selectedLabels = null;
		if (selectedUrls != null) {
			selectedUrls.clear();
		}
		selectedUrls = null;
		if (categories != null) {
			categories.clear();
		}
		categories = null;
		if (advertisements != null) {
			advertisements.clear();
		}
		advertisements = null;
	}

	/**
	 * Turns horizontal swipes into menu toggles. A swipe counts only with more than 100 px of
	 * travel and a horizontal speed above 150.
	 */
	public class FlingListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// Swipes are ignored while AppConfig.swipeDisabled is true. A swipe needs more than 100
			// px of travel and a horizontal speed above 150.
			if (!AppConfig.swipeDisabled) {
				// A right-to-left swipe closes an open menu. It first puts back the drawable the
				// current adapter saved for its pressed view, and it disables pullRefreshGrid. For
				// example, x going from 400 to 250 at a speed of -300 meets both limits. If the
				// menu is already closed, the method returns false without checking the opposite
				// direction.
				if (e1.getX() - e2.getX() > 100 && Math.abs(velocityX) > 150) {
					if (menuOpen) {
						if (getString(R.string.atcl_hs_full_lyt).equalsIgnoreCase("1")) {
							if (gridAdapter != null && gridAdapter.pressedDrawable != null && gridAdapter.pressedView != null) {
								gridAdapter.pressedView.setImageDrawable(gridAdapter.pressedDrawable);
								gridAdapter.pressedView = null;
							}
						} else {
							if (listAdapter != null && listAdapter.pressedDrawable != null && listAdapter.pressedView != null) {
								listAdapter.pressedView.setImageDrawable(listAdapter.pressedDrawable);
								listAdapter.pressedView = null;
							}
						}
						toggleMenu();
						toggleSlidingMenu();
						pullRefreshGrid.setEnabled(false);
						return true;
					}
				} else if (e2.getX() - e1.getX() > 100 && Math.abs(velocityX) > 150 && !menuOpen) {
					toggleMenu();
					toggleSlidingMenu();
					return true;
				}
			}
			return false;
		}

		/**
		 * A confirmed single tap counts as consumed while the menu is closed and is left
		 * unconsumed while it is open.
		 */
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			if (!HomeActivity.this.menuOpen) {
				return true;
			}
			return false;
		}
	}
}
