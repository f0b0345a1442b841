/*
 * Shows a pull-to-refresh list of dated billing entries fetched from the server, with a sliding
 * side menu and an advertisement area. onCreate wires the list and header views, and on the first
 * start onPostStart installs the swipe detector and calls applyStyles. applyStyles sizes and fills
 * the header, sets up a banner when configured and then calls loadBillingList, which runs
 * BillingListTask in the background. Results land in billingItems and are copied into
 * filteredBillingItems by updateBillingList on the UI thread. When billing is the start page,
 * fetchAdvertisements refreshes the stored advertisement rows, and showAdvertisement cycles
 * through them by a stored index; the menuOpen flag is shared by the click, swipe and
 * advertisement handlers.
 */
package com.garnera.iyf;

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
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.garnera.ads.AdBannerController;
import com.garnera.ads.AdListener2;
import com.garnera.adapter.BillingAdapter;
import com.garnera.config.AppConfig;
import com.garnera.config.TrackingIds.ClickEvent;
import com.garnera.config.TrackingIds.ScreenName;
import com.garnera.model.ArticleLink;
import com.garnera.model.BitmapLoader;
import com.garnera.model.DatedItem;
import com.garnera.model.GroupListSyncer;
import com.garnera.net.HttpJsonClient;
import com.garnera.tables.Advertisement_Images_Table;
import com.garnera.tables.Advertisement_Images_Table_Dao;
import com.garnera.tables.Articles_Table;
import com.garnera.tables.Articles_Table_Dao;
import com.garnera.tables.Categories_Table;
import com.garnera.tables.Categories_Table_Dao;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class BillingActivity extends HomeBaseActivity {

	/*
	 * Layouts
	 */
	private RelativeLayout menuLayout = null;
	private LinearLayout menuContainer = null;
	private LinearLayout tracksLayout = null;
	private LinearLayout googleAdLayout = null;
	private TextView clientNameView = null;
	private ImageView clientImage = null;
	private TextView errorMsgView = null;
	private BitmapLoader imageLoader = null;
	/**
	 * True while the sliding menu is open. It is flipped only by toggleMenu and cleared in
	 * onActivityResult; while it is set, list taps and advertisement taps are ignored and every
	 * scroll is claimed by the swipe detector.
	 */
	private boolean menuOpen = false;
	/**
	 * Stays true until the first onRestart, so onPostStart builds the gesture detector and runs
	 * applyStyles only on the activity's initial start.
	 */
	private boolean firstStart = true;
	private GestureDetector gestureDetector = null;
	
	
	/*
	 * Lists
	 */
	ArrayList<DatedItem> billingItems = new ArrayList<DatedItem>();
	/**
	 * The list the adapter holds. It is refilled in place from billingItems rather than replaced,
	 * then wrapped in a new adapter on each update.
	 */
	ArrayList<DatedItem> filteredBillingItems = new ArrayList<DatedItem>();
	
	/*
	 * Other UI / Misc
	 */
	private TextView titleView = null;
	private ImageView infoButton = null;
	public Vector<View> viewsToClear = new Vector<View>();
	private PullToRefreshListView refreshListView;
	private BillingAdapter adapter;
	private ListView billingListView=null;
	/**
	 * Set only by a pull gesture while online and cleared by stopRefreshing; it decides whether
	 * the loading overlay is shown and whether the pull indicator is ended.
	 */
	private Boolean refreshRequested = false;
	
	// Threading
	private Thread loaderThread = null;
	
	//Advertisements
	private List<Advertisement_Images_Table> advertisements = null;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The sliding menu's layouts, duration and side are configured before super.onCreate is
		// called.
		setLayouts(R.layout.sliding_menu, R.layout.billing_info);
		setSlideDuration(300L);
		setMenuMode(MENU_LEFT);
		super.onCreate(savedInstanceState);
		refreshListView = findViewById(R.id.lv_booking_info);
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// refreshRequested is only set when online. It suppresses the loading overlay and
				// is the flag stopRefreshing checks before ending the pull indicator; offline no
				// load runs, so the indicator is ended here.
				if (isNetworkConnected()) {
					refreshRequested = true;
				} else {
					refreshListView.onRefreshComplete();
				}
				// Runs even offline, where loadBillingList shows the no-internet dialog instead of
				// starting a request.
				loadBillingList();
			}
		});
		updateScreenMetrics();
		billingListView = refreshListView.getRefreshableView();
		billingListView.setVerticalFadingEdgeEnabled(false);
		billingListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
				// Ignoring taps while the menu is open keeps a touch meant to dismiss the menu
				// from opening a document.
				if (!menuOpen) {
					DatedItem item = (DatedItem) billingListView.getItemAtPosition(index);
					openDocument(item.getUrl());
				}
			}

		});
		tracksLayout = findViewById(R.id.tracks);
		menuLayout = findViewById(R.id.rr_menu);
		menuContainer = findViewById(R.id.ll_menu);
		clientImage = findViewById(R.id.img_client);
		// The client image, the info button and the advertisement image all route their clicks to
		// this activity's onClick.
		clientImage.setOnClickListener(this);
		clientNameView = findViewById(R.id.tv_client_name);
		errorMsgView = findViewById(R.id.txt_error_msg);
		titleView = findViewById(R.id.info_title);
		infoButton = findViewById(R.id.info_Button);
		googleAdLayout = findViewById(R.id.llGoogleAd);
	}
	
	private void openDocument(String urlValue) {
		// The WebView becomes the entire content view, replacing the billing layout, and
		// JavaScript is enabled so the hosted viewer page can run.
		WebView webView = new WebView(this);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// Uri.encode escapes the document URL's own ?, & and / characters, so they stay inside the
		// url parameter instead of splitting the outer query.
		webView.loadUrl("https://docs.google.com/gview?embedded=true&url=" + Uri.encode(urlValue));
		setContentView(webView);
	}

	private void stopRefreshing() {
		// May be called from the task's worker thread, as in the catch of doInBackground, so the
		// view work is posted to the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Loads started by applyStyles leave refreshRequested false, so only a user pull
				// has its indicator ended here; the flag is reset first so a later call does
				// nothing.
				if (refreshRequested && refreshListView != null) {
					refreshRequested = false;
					refreshListView.onRefreshComplete();
				}				
			}
		});
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Resources resources = getResources();
		DisplayMetrics dm = resources.getDisplayMetrics();
		Configuration conf = resources.getConfiguration();
		// The resource locale is forced back to the session's language before restyling, so the
		// strings reloaded by applyStyles use it.
		conf.locale = new Locale(sessionManager.getLanguage());
		resources.updateConfiguration(conf, dm);
		handleLowMemory();
		updateScreenMetrics();
		// The current banner controller is released before applyStyles creates a new one.
		releaseAdManager();
		applyStyles();
		// Redraws from the billingItems already held; applyStyles has already started a fresh load
		// too when online.
		updateBillingList();
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onPostStart() {
		if (isStartPage("BILLING")) {
			// Marks the start page as shown when billing is the configured start page.
			AppConfig.startPageShown = true;
		}
		handleLowMemory();
		if (firstStart) {
			// Built only once. The touch listener below returns the detector's result, so a
			// consumed gesture stops the list from scrolling.
			gestureDetector = new GestureDetector(new FlingListener());
			applyStyles();
			View.OnTouchListener gestureListener = new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return gestureDetector.onTouchEvent(event);
				}
			};
			billingListView.setOnTouchListener(gestureListener);
		}
	}
	
	// Loads the billing list and the advertisement
	public void loadBillingList() {
		// When offline, neither the billing list nor any advertisement is loaded; only the dialog
		// appears.
		if (isNetworkConnected()) {
			new BillingListTask().execute();
			// As the start page, both flags are reset so that groups are synced and advertisements
			// downloaded afresh; otherwise only the stored advertisements are shown.
			if (isStartPage("BILLING")) {
				sessionManager.setGroupsSynced(false);
				sessionManager.setAdsDownloaded(false);
				
				// Run the groups syncer class
				new GroupListSyncer(this);
				
				fetchAdvertisements();
			} else {
				showAdvertisement();
			}
		} else {
			showMessageDialog(getString(R.string.no_internet));
		}
	}
	
	private void applyStyles() {
		// A Thread object is passed here only as a Runnable: runOnUiThread calls its run method on
		// the UI thread and no new thread is started.
		runOnUiThread(new Thread() {
			@Override
			public void run() {
				try {
					if (sessionManager.isLoggedIn()) {
						// Set the image and label for client profile
						menuLayout.setVisibility(View.VISIBLE);
						clientNameView.setText(sessionManager.getFullName());
						imageLoader = new BitmapLoader(BillingActivity.this);
						// Both dimensions use toScaledWidth so the image stays square on any
						// screen ratio.
						clientImage.getLayoutParams().width = toScaledWidth(44);
						clientImage.getLayoutParams().height = toScaledWidth(44);
						imageLoader.loadImage(
								BillingActivity.this, 
								sessionManager.getClientImageUrl(), 
								clientImage, 
								50, 
								50, 
								true, 
								true, 
								false);
					}
					menuLayout.setPadding(toScaledWidth(10), toScaledHeight(10), toScaledWidth(10), toScaledHeight(10));
					menuContainer.setPadding(toScaledWidth(5), 0, 0, 0);
					findViewById(R.id.vMenuSeperator1).getLayoutParams().height = toScaledHeight(1);
					clientNameView.setTypeface(storage.getFonts().labelTypeface);
					clientNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, toScaledWidthFloat(12));
					titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,toScaledWidthFloat(15));
					titleView.setTypeface(storage.getFonts().headingTypeface);
					// Set the title according to the current page
					if (isStartPage("BILLING")) {
						titleView.setText(getString(R.string.app_name).toUpperCase());
						// A nav_ttl_sml value of "1" replaces the upper-cased title with the app
						// name in its resource case.
						if (getString(R.string.nav_ttl_sml).equalsIgnoreCase("1"))
						{
							titleView.setText(getString(R.string.app_name));
						}
					} else {
						titleView.setText(getString(R.string.billing).toUpperCase());
					}
					infoButton.getLayoutParams().width = toScaledWidth(30);
					infoButton.getLayoutParams().height = toScaledWidth(30);
					infoButton.setOnClickListener(BillingActivity.this);
					findViewById(R.id.booking_title).getLayoutParams().height = toScaledHeight(44);
					findViewById(R.id.booking_title).setPadding(toScaledWidth(10), 0, toScaledWidth(10), 0);
					errorMsgView.setTextSize(TypedValue.COMPLEX_UNIT_PX,toScaledWidthFloat(15));
					errorMsgView.setTypeface(storage.getFonts().bodyTypeface);
					// A publisher ID of "0" in strings.xml falls back to the app's own advertisement image
					if (!getString(R.string.publisher_id).equalsIgnoreCase("0")) {
						// Earlier banner views are removed and the container stays hidden until
						// onAdLoaded reports a loaded banner.
						googleAdLayout.removeAllViews();
						googleAdLayout.setVisibility(View.GONE);
						adManager = new AdBannerController(BillingActivity.this, new AdListener2() {
							@Override
							public void onAdLoaded() {
								if (isSdkSupported()) {
									// Anchoring the list above the banner container keeps the
									// banner from covering the last rows.
									RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) refreshListView.getLayoutParams();
									params.addRule(RelativeLayout.ABOVE, R.id.llGoogleAd);
									refreshListView.setLayoutParams(params);
									googleAdLayout.setVisibility(View.VISIBLE);
									googleAdLayout.setLayerType(View.LAYER_TYPE_HARDWARE ,null);
								}
							}
						});
						adManager.addToLayout(googleAdLayout);
					}
					// Every styling pass ends with a load, so both the first start and each
					// configuration change start a request.
					loadBillingList();
				} catch (Exception e) {
					logError(e);
				}
			}
		});
	}
	
	/*
	 * Pulls the advertisement details from the server unless that is skipped, stores them in the database
	 * and then shows an advertisement.
	 */
	private void fetchAdvertisements() {
		// Network work runs on its own thread; loaderThread keeps the reference that handleBack
		// later drops.
		loaderThread = new Thread() {
			@Override
			public void run() {
				try {
					if (!sessionManager.isAdsDownloaded()) {
						JSONObject request = new JSONObject();
						request.put("ver", AppConfig.versionName);
						request.put("action", "advertisement_details");
						request.put("dev", "AP");
						JSONObject response = null;
						int attempts = 0;
						// Up to three attempts, stopping at the first non-null response: for
						// example null then a response ends after two attempts, while three nulls
						// leave response null and nothing is stored.
						do {
							response = HttpJsonClient.postJson(false, AppConfig.baseUrl, request);
							attempts++;
						} while(attempts < 3 && response == null);
						// response.get throws when "check" is absent; the catch below then logs
						// it, and showAdvertisement is skipped for that run.
						if (response != null && response.get("check").toString().equalsIgnoreCase("Success")) {
							// On success the table is replaced wholesale. The ads-downloaded flag
							// stays false until insertInTx has written every row, so it only reads
							// true for a complete set.
							advertisementImagesDao.deleteAll();
							sessionManager.setAdsDownloaded(false);
							String timestamp = response.getString("tstmp");
							sessionManager.setAdvertisementTimestamp(timestamp);
							JSONArray adsJson = response.getJSONArray("details");
							Advertisement_Images_Table[] details = new Advertisement_Images_Table[adsJson.length()];
							for (int i = 0; i < adsJson.length(); i++) {
								JSONObject adJson = adsJson.getJSONObject(i);
								String thumbnailUrl = adJson.getString("thumbnail_image_url");
								String type = adJson.getString("type");
								// Type "none" has no extra field; any other type names the key
								// holding its payload, e.g. type "link" reads
								// adJson.getString("link"). onClick expects a URL for "link" and a
								// JSON object for "article".
								String typeDesc = type.equalsIgnoreCase("none") ? "none" : adJson.getString(type);
								// A null id lets the DAO assign the row key, and showAdvertisement
								// looks rows up by that key.
								details[i] = new Advertisement_Images_Table(null, thumbnailUrl, type, typeDesc);
							}
							// insertInTx writes all rows in one database transaction.
							advertisementImagesDao.insertInTx(details);
							sessionManager.setAdsDownloaded(true);
						}
					}
					// Load the fetched advertisement content
					showAdvertisement();
				} catch (Exception e) {
					logError(e);
				}
			}
		};
		loaderThread.start();
	}
	
	/*
	 * Method to show the advertisement image on the screen
	 */
	public void showAdvertisement() {
		
		// Show the advertisement from plugin
		if (getString(R.string.publisher_id).equalsIgnoreCase("0")) {
			runOnUiThread(new Runnable() {
				public void run() {
					// The stored index is the row key of the advertisement to show now; it starts
					// from 1 and wraps back to 1.
					final int advId = storage.getAdIndex();
					// Get the advertisement details
					try {
						// If the query throws, the catch ends the transaction only when it is
						// still open, so none is left open on the shared database.
						sharedDatabase.beginTransaction();
						advertisements = null;
						advertisements = advertisementImagesDao.queryBuilder().where(Advertisement_Images_Table_Dao.Properties.Id.eq(advId)).list();
						sharedDatabase.endTransaction();
					} catch (Exception e) {
						logError(e);
						if (sharedDatabase.inTransaction()) {
							sharedDatabase.endTransaction();
						}
					}

					// Apply the advertisement
					ImageView adImageView = findViewById(R.id.img_advertisement);
					adImageView.setOnClickListener(BillingActivity.this);
					adImageView.setScaleType(ScaleType.FIT_XY);
					imageLoader = new BitmapLoader(BillingActivity.this);
					if (advertisements != null && advertisements.size() > 0) {
						// The image is drawn at the full screen width and a height of 50,
						// stretched by FIT_XY.
						imageLoader.loadImage(BillingActivity.this, advertisements.get(0).getThumbnailImageUrl(), adImageView, AppConfig.screenWidth, 50, false, false, true);
					}
					// Increment the current active advertisement value set in session so that next advertisement will be presented on screen
					final int totalAds = (int) advertisementImagesDao.queryBuilder().count();
					// Check whether there is a next advertisement if yes, set the next value else reset to 1
					if (totalAds >= (advId + 1)) {
						storage.setAdIndex(advId + 1);
					} else {
						storage.setAdIndex(1);
					}
				}
			});
		}
	}
	
	@Override
	public void onKeyUnhandled(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			handleBack();
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			// The flag is flipped first, the menu is rebuilt into tracksLayout, then the sliding
			// view moves, the same order as the info button in onClick.
			toggleMenu();
			logSelectContent(ScreenName.BillingActivity.name(), ClickEvent.BILLING_PRESS.name());
			buildMenu(ScreenName.BillingActivity.name(), tracksLayout);
			toggleSlidingMenu();
		}
	}
	
	private void handleBack() {
		if (isStartPage("BILLING")) {
			// Leaving from the start page ends any transaction still open on the shared database
			// before the exit flag is set and the activity finishes.
			if (sharedDatabase.inTransaction()) {
				sharedDatabase.endTransaction();
			}
			loaderThread = null;
			Thread.currentThread().interrupt();
			storage.setExitRequested(true);
			finish();
		} else {
			finish();
			// On other pages the back transition slides the screen out to the right.
			overridePendingTransition(R.anim.slideinfromleft, R.anim.slideouttoright);
		}
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.img_advertisement:
				// Taps do nothing until a row has been loaded by showAdvertisement, or while the
				// menu is open.
				if (advertisements != null && advertisements.size() > 0 && !menuOpen){
					if (advertisements.get(0).getType().equalsIgnoreCase("link")) {
						try {
							// For type "link", typeDesc holds the URL that fetchAdvertisements
							// read from the "link" key.
							Intent urlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(advertisements.get(0).getTypeDesc()));
							urlIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
							startActivity(urlIntent);
						} catch (Exception e) {
							logError(e);
						}
					} else if (advertisements.get(0).getType().equalsIgnoreCase("article")) {
						try {
							// For type "article", typeDesc is a JSON object holding the category
							// id under "c" and the article id under "a" as strings; a non-numeric
							// value makes Long.valueOf throw, which the catch logs.
							JSONObject articleRef = new JSONObject(advertisements.get(0).getTypeDesc());
							Long catId = Long.valueOf(articleRef.getString("c"));
							Long articleId = Long.valueOf(articleRef.getString("a"));
							String catName = findCategoryName(catId);
							String articleName = findArticleTitle(articleId, catId);
							// The details screen opens only when both names are found in the local
							// tables; otherwise, when isAvailable is true, the app returns to
							// HomeActivity. Request code 2002 makes onActivityResult close the
							// menu on return.
							if (catName != null && articleName != null) {
								Intent detailsIntent = new Intent(this, ArticleDetailsActivity.class);
								ArticleLink article = new ArticleLink(catId, catName, articleId, articleName);
								storage.setArticleLink(article);
								startActivityForResult(detailsIntent, 2002);
							} else if (isAvailable()) {
								Intent intent = new Intent(this, HomeActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivityForResult(intent, 2002);
							}
						} catch (Exception e) {
							logError(e);
						}
					}
				}
				break;
			case R.id.img_client:
				openAvatarSettings(ScreenName.BillingActivity.name());
				break;
			case R.id.info_Button:
				toggleMenu();	
				logSelectContent(ScreenName.BillingActivity.name(), ClickEvent.BILLING_PRESS.name());
				buildMenu(ScreenName.BillingActivity.name(), tracksLayout);
				toggleSlidingMenu();
				break;
			default:
				break;
		}
	}
	
	/*
	 * Find article name based on category ID and article id
	 */
	public String findArticleTitle(long articleId, long catRefId) {
		QueryBuilder<Articles_Table> qb = articlesDao.queryBuilder();
		// Both conditions must hold, so an article id only matches within the given category.
		qb.where(Articles_Table_Dao.Properties.Cat_ref_id.eq(catRefId), Articles_Table_Dao.Properties.Article_id.eq(articleId));
		// Each list() call runs the query; the first match's name is returned, or null when there
		// is none.
		if (qb.list().size() > 0) {
			return qb.list().get(0).getArticleName();
		}
		return null;
	}
	
	/*
	 * Find category name based on category ID
	 */
	public String findCategoryName(long catId) {
		QueryBuilder<Categories_Table> qb = categoriesDao.queryBuilder();
		qb.where(Categories_Table_Dao.Properties.Cat_id.eq(catId));
		if (qb.list().size() > 0) {
			return qb.list().get(0).getCategoryName();
		}
		return null;
	}
	
	/**
	 * Only the flag flips here; the sliding view is moved by toggleSlidingMenu, so callers pair
	 * the two calls to keep them in step.
	 */
	private void toggleMenu() {
		if (menuOpen) {
			menuOpen = false;
		} else {
			menuOpen = true;
		}
	}
	
	@Override
	protected void onRestart() {
		// After any restart, onPostStart no longer rebuilds the detector or restyles.
		firstStart = false;
		// The banner is resumed on restart and paused in onStop, following the activity's
		// visibility.
		if (adManager != null) {
			adManager.resume();
		}
		super.onRestart();
	}
	
	@Override
	protected void onStop() {
		if (adManager != null) {
			adManager.pause();
		}
		super.onStop();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, 
            Intent data) {
		// Returning from any of these request codes, whether started from the menu or from the
		// advertisement, closes the sliding menu and its flag. Other codes leave the menu state
		// unchanged.
		switch (requestCode) {
			case 2001:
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
			case 2019:
			case 2020:
			case 2021:
				menuOpen = false;
				closeSlidingMenu();
				break;
		}
		// The base class still receives every result, including codes not handled above.
		super.onActivityResult(requestCode, resultCode, data);
	}
	

	
	/**
	 * Extend AsyncTask to load data from server
	 *
	 */
	private class BillingListTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// A pull shows its own indicator, so the full loading overlay is used only for
				// loads that were not started by a pull.
				if (!refreshRequested) {
					showLoading();
				}
				// Prepare object with data as we want to send them
				JSONObject request = new JSONObject();
				request.put("ver", AppConfig.versionName);
				request.put("action", "billing_list");
				request.put("dev", "AP");
				// Credentials are sent only for a logged-in session; otherwise the request carries
				// just version, action and device.
				if (sessionManager.isLoggedIn()) {
					request.put("username", sessionManager.getUsername());
					request.put("password", sessionManager.getPassword());
				}
				JSONObject response = null;
				int attempts = 0;
				// Same retry rule as the advertisement request: up to three posts, stopping at the
				// first non-null response.
				do {
					// Make the call to post and get the response
					response = HttpJsonClient.postJson(false, AppConfig.baseUrl, request);
					attempts++;
				} while(attempts < 3 && response == null);
				if (response != null) {
					// optString returns an empty string when "check" is missing, so such a
					// response counts as a failure instead of throwing.
					final String responseCheck = response.optString("check");
					if (billingItems == null) {
						billingItems = new ArrayList<DatedItem>();
					}
					// Cleared before parsing, so a failed check still leaves the screen showing
					// the empty-list message.
					billingItems.clear();
					if (responseCheck.equalsIgnoreCase("Success")) {
						// Extract required data from JSON
						JSONArray billings = response.getJSONArray("data");
						for (int i = 0; i < billings.length(); i++) {
							JSONObject entry = billings.getJSONObject(i);
							// Missing fields become empty strings, so incomplete entries still
							// produce items.
							DatedItem item = new DatedItem(entry.optString("txt"), entry.optString("date"), entry.optString("link"));
							billingItems.add(item);
						}
						// Both this early return and the final one lead to onPostExecute, which
						// redraws the list.
						return null;
					} else {
						clearAllData();
					}
				}
			} catch (Exception e) {
				// On an exception the indicator and overlay are stopped here; onPostExecute still
				// runs afterwards and repeats both steps.
				stopRefreshing();
				logError(e);
				hideLoading();
			}
			return null;
		}
		
	    protected void onPostExecute(Void result) {
			updateBillingList();
			stopRefreshing();
			hideLoading();
		}
	}
	
	private void updateBillingList() {
		runOnUiThread(new Runnable() {
			public void run() {
				viewsToClear.clear();
				// Found some items - show the list and hide the error message
				if (billingItems.size() > 0) {
					if (filteredBillingItems == null) {
						filteredBillingItems = new ArrayList<DatedItem>();
					}
					filteredBillingItems.clear();
					filteredBillingItems.addAll(billingItems);
					errorMsgView.setVisibility(View.GONE);
					// A new adapter over the same filteredBillingItems list is set on each update.
					adapter = new BillingAdapter(BillingActivity.this, filteredBillingItems);
					billingListView.setAdapter(adapter);
				} else {
					// No items found, show the error message
					errorMsgView.setVisibility(View.VISIBLE);
				}
				// The disk cache is cleared only when the start page is "BOOKINGS", no download
				// has started, the device is online and the scheduled sync time has passed; the
				// next sync is then scheduled.
				if (isStartPage("BOOKINGS") && !downloadStarted) {
					if (isNetworkConnected()) {
						if (sessionManager != null && sessionManager.getNextSyncTime() <= System.currentTimeMillis()) {
							clearDiskCache();
							sessionManager.scheduleNextSync();
						}
					}
				}
				// A next sync time of zero means none has been scheduled yet, so one is set.
				if (sessionManager.getNextSyncTime() == 0) {
					sessionManager.scheduleNextSync();
				}
			}
		});
	}
	
	/*
	 * Custom listener to handle fling gesture
	 */
	private class FlingListener extends GestureDetector.SimpleOnGestureListener {
		
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
		        float distanceY) {
		    // Claims mainly horizontal scrolls, for example distanceX 30 against distanceY 10, and
		    // every scroll while the menu is open, so the list only scrolls vertically with the
		    // menu closed.
		    return (Math.abs(distanceX) > Math.abs(distanceY)) || menuOpen;
		}
		
	    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
	    	// A swipe needs more than 100 px of horizontal travel and more than 150 px/s of speed:
	    	// from x 400 to x 250 is 150 px leftward, which closes an open menu.
	    	if (((e1.getX() - e2.getX()) > 100) && (Math.abs(velocityX) > 150)) {
	        	//Right to Left Swipe closes the menu
	    		if (menuOpen) {
					toggleMenu();
					toggleSlidingMenu();
					return true;
				}
	    	} else if (((e2.getX() - e1.getX()) > 100) && (Math.abs(velocityX) > 150) && !menuOpen) {
	            //Left to Right Swipe opens the menu
				toggleMenu();
				// The menu is rebuilt before the sliding view opens, so it shows current entries.
				buildMenu(ScreenName.BookingsResourceType.name(), tracksLayout);
				toggleSlidingMenu();
				return true;
	    	}
	        // Any other fling, such as a leftward swipe with the menu closed, is not consumed.
	        return false;
	    }
	}	
}
