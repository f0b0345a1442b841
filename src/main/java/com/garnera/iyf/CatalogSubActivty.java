/*
 * Shows the sub-catalogs of the catalog held in storage as the selected one, in a grid, along with
 * a sliding side menu, a product search, an advertisement and a favorites count. onCreate binds
 * the views. The first onPostStart then schedules the scaled layout on the UI thread and starts a
 * background query, and that query's completion fills the grid through showSubCatalogs. A search
 * swaps the grid for a results grid and sets searchActive, and the back key reverses that swap
 * before it will close the screen. The menuOpen flag is only flipped by toggleMenu, so each caller
 * must also build or slide the menu itself to keep the flag matching what is on screen.
 */
package com.garnera.iyf;

import android.app.AlertDialog;
import android.content.Context;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnera.adapter.CatalogSubAdapter;
import com.garnera.adapter.ProductSearchAdapter;
import com.garnera.ads.AdBannerController;
import com.garnera.ads.AdListener2;
import com.garnera.config.AppConfig;
import com.garnera.config.TrackingIds;
import com.garnera.model.ArticleLink;
import com.garnera.model.BitmapLoader;
import com.garnera.tables.Advertisement_Images_Table;
import com.garnera.tables.Advertisement_Images_Table_Dao;
import com.garnera.tables.Articles_Table;
import com.garnera.tables.Articles_Table_Dao;
import com.garnera.tables.Catalog_Details_Table;
import com.garnera.tables.Catalog_Details_Table_Dao;
import com.garnera.tables.Catalog_Product_Table;
import com.garnera.tables.Catalog_Product_Table_Dao;
import com.garnera.tables.Categories_Table;
import com.garnera.tables.Categories_Table_Dao;
import com.garnera.tables.SubCatalog_Table;
import com.garnera.tables.SubCatalog_Table_Dao;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class CatalogSubActivty extends HomeBaseActivity {

	/**
	 * Filled by the background query with the selected catalog's sub-catalogs, and read by
	 * showSubCatalogs, which treats null or empty as no data.
	 */
	public List<SubCatalog_Table> subCatalogs;
	/**
	 * Rows whose Id equals the stored ad index; only the first row is shown and acted on when the
	 * ad image is tapped.
	 */
	List<Advertisement_Images_Table> adImages = null;
	ListView listView = null;
	private GestureDetector gestureDetector = null;
	private RelativeLayout menuLayout = null;
	private LinearLayout menuContentLayout = null;
	private LinearLayout tracksLayout = null;

	private LinearLayout googleAdLayout = null;

	private TextView clientNameText = null;
	private TextView cartCountText = null;
	private TextView titleText = null;

	private ImageView clientImage = null;

	private BitmapLoader imageLoader = null;

	/**
	 * Mirrors whether the sliding menu is open; the fling, tap, key and result handlers all branch
	 * on it.
	 */
	public boolean menuOpen = false;

	private TextView errorMessageText = null;
	private ImageView searchIcon = null;
	private EditText searchEditText = null;
	private Button searchButton = null;
	private Button cancelSearchButton = null;
	private RelativeLayout searchPanel = null;
	private String searchQuery;
	/**
	 * True while the results grid replaces the sub-catalog grid; the back key reads it to decide
	 * between leaving search and finishing.
	 */
	private boolean searchActive = false;
	private GridView subCatalogGrid;
	private GridView searchResultGrid = null;
	private CatalogSubAdapter subCatalogAdapter;
	private ProductSearchAdapter  searchAdapter;
	/**
	 * Reused by each search: name matches plus description matches, possibly with repeated product
	 * ids.
	 */
	ArrayList<Catalog_Product_Table> matchedProducts = null;
	/**
	 * Ends each search holding one product per id, in the order ids first appear in
	 * matchedProducts.
	 */
	ArrayList<Catalog_Product_Table> uniqueProducts = null;
	ArrayList<Catalog_Details_Table> matchedDetails = null;
	/**
	 * Catalog name cut to length for the title bar, kept so the title can be restored after a
	 * search.
	 */
	String baseTitle = null;

	/**
	 * Cleared only in onRestart, so the setup in onPostStart runs for the first start alone.
	 */
	private boolean firstLoad = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// These calls come before super.onCreate, so the layouts, slide duration and menu side are
		// already set when the base class's onCreate runs.
		setLayouts(R.layout.sliding_menu, R.layout.catalog_products);
		setSlideDuration(300L);
		setMenuMode(MENU_LEFT);
		super.onCreate(savedInstanceState);
		updateScreenMetrics();
		titleText = findViewById(R.id.txttitle);
		tracksLayout = findViewById(R.id.tracks);
		menuLayout = findViewById(R.id.rr_menu);
		menuContentLayout = findViewById(R.id.ll_menu);

		clientImage = findViewById(R.id.img_client);
		clientImage.setOnClickListener(this);
		clientNameText = findViewById(R.id.tv_client_name);
		errorMessageText = findViewById(R.id.txt_error_msg);

		cartCountText = findViewById(R.id.txtAddToCartCount);
		cartCountText.setOnClickListener(this);
		searchResultGrid = findViewById(R.id.search_list);
		searchPanel = findViewById(R.id.searchPage);
		searchIcon = findViewById(R.id.searchButton);
		searchIcon.setOnClickListener(this);

		searchEditText = findViewById(R.id.searchText);
		searchButton = findViewById(R.id.Search);
		cancelSearchButton = findViewById(R.id.cancelSearch);

		googleAdLayout = findViewById(R.id.llGoogleAd);

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Resources res = getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		android.content.res.Configuration conf = res.getConfiguration();
		// Forces the resources back to the session's language, so strings fetched afterwards
		// follow the app setting rather than the device locale.
		conf.locale = new Locale(sessionManager.getLanguage());
		res.updateConfiguration(conf, dm);

		handleLowMemory();
		releaseAdManager();
		// Metrics are refreshed before the scaled layout is reapplied, because every toScaled size
		// depends on them.
		updateScreenMetrics();
		applyScaledLayout();
		// Rebuilds the grid adapter from the sub-catalogs already in memory; the database is not
		// queried again.
		showSubCatalogs();
		super.onConfigurationChanged(newConfig);

	}

	@Override
	public void onPostStart() {
		handleLowMemory();
		// After a restart firstLoad is false, so this block is skipped and only the search panel
		// is hidden below.
		if (firstLoad) {
			try {
				gestureDetector = new GestureDetector(new GestureListener());
				applyScaledLayout();
				// The query runs in the background and its onPostExecute fills the grid later on
				// the UI thread, after this method has returned and the grid field below has been
				// assigned.
				new LoadSubCatalogTask().execute();
				showAdvertisement();
				refreshCartCount();
				subCatalogGrid = findViewById(R.id.lv_products);
				View.OnTouchListener gestureListener = new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						return gestureDetector.onTouchEvent(event);
					}
				};
			} catch (Exception e) {
				// Any failure during first setup logs the error and restarts the app instead of
				// leaving a half-built screen.
				logError(e);
				this.restartApp();
			}
		}
		// Runs on every call, so the search panel always starts out closed.
		searchPanel.setVisibility(View.GONE);

	}

	private class GestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// a left swipe closes the open menu, a right swipe opens it
			float sensitivity = 100;
			// Needs more than 100 px of horizontal travel and a speed above 150. For example, a
			// drag from x 400 to x 250 at -300 px/s counts as a left swipe.
			if ((e1.getX() - e2.getX()) > sensitivity
					&& Math.abs(velocityX) > 150) {
				if (menuOpen) {
					// Before closing, the pressed grid item gets its saved drawable back and the
					// adapter's reference to it is cleared.
					if (subCatalogAdapter != null
							&& subCatalogAdapter.pressedDrawable != null
							&& subCatalogAdapter.pressedView != null) {
						subCatalogAdapter.pressedView
								.setImageDrawable(subCatalogAdapter.pressedDrawable);
						subCatalogAdapter.pressedView = null;
					}
					// Each branch flips the flag first and then slides the menu, and returns true
					// only when the menu state actually changed.
					toggleMenu();
					toggleSlidingMenu();
					return true;
				}

				return false;
			} else if ((e2.getX() - e1.getX()) > sensitivity
					&& Math.abs(velocityX) > 150) {
				if (!menuOpen) {
					toggleMenu();
					// The menu contents are built before the slide, so the menu is filled when it
					// appears.
					buildMenu(
							TrackingIds.ScreenName.CatregoryArticlesActivty
									.name(), tracksLayout);
					toggleSlidingMenu();
					return true;
				}

				return false;
			} else {
				return false;
			}
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent event) {
			// The tap is consumed while the menu is closed and passed on while it is open.
			if (menuOpen == false) {
				return true;
			} else {
				return false;
			}

		}

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// Touches with two or more pointers are consumed here and never reach the gesture
		// detector.
		if (event.getPointerCount() > 1) {
			return true;
		} else {

			boolean handled = gestureDetector.onTouchEvent(event);
			// The keyboard is hidden only when the detector recognised a gesture.
			if (handled) {
				hideKeyboard(searchEditText);
			}

			return handled;
		}

	}

	/**
	 * Only flips the flag. Callers run buildMenu and toggleSlidingMenu themselves.
	 */
	private void toggleMenu() {
		if (menuOpen) {
			menuOpen = false;
		} else {
			menuOpen = true;
		}
	}

	public void showAdvertisement() {
		// Local ad images are used only when the publisher id string is "0"; with any other value,
		// applyScaledLayout sets up the banner controller instead.
		if (getString(R.string.publisher_id).equalsIgnoreCase("0")) {
			int adIndex = storage.getAdIndex();
			try {

				sharedDatabase.beginTransaction();
				// Cleared before the query, so a failed query leaves null and no stale image is
				// loaded or opened.
				adImages = null;
				adImages = advertisementImagesDao.queryBuilder()
						.where(Advertisement_Images_Table_Dao.Properties.Id.eq(adIndex)).list();
				sharedDatabase.endTransaction();

			} catch (Exception e) {
				logError(e);
			}

			ImageView adImage = findViewById(R.id.img_advertisement);
			adImage.setOnClickListener(this);
			adImage.setScaleType(ImageView.ScaleType.FIT_XY);
			imageLoader = new BitmapLoader(this);
			if (adImages != null && adImages.size() > 0) {
				// Loaded at the full screen width and 50 high.
				imageLoader.loadImage(this, adImages.get(0).getThumbnailImageUrl(),
						adImage, AppConfig.screenWidth, 50, false, false,
						true);
			}
			// advance to the next advertisement, wrapping back to the first
			if (advertisementImagesDao.queryBuilder().count() >= adIndex + 1) {
				// With 3 ad rows, index 2 passes because 3 >= 3, so the next index is 3. Index 3
				// fails because 3 >= 4 is false, so the index resets to 1. The cycle assumes row
				// ids run from 1 to the row count.
				storage.setAdIndex(adIndex + 1);
			} else {
				storage.setAdIndex(1);
			}
		}
	}

	private void applyScaledLayout() {
		// The Thread is passed to runOnUiThread as a plain Runnable, so its body runs on the UI
		// thread and is never started as a separate thread.
		Thread layoutTask = new Thread() {

			@Override
			public void run() {
				try {
					// The menu header and client picture are filled only for a logged-in session.
					if (sessionManager.isLoggedIn()) {
						menuLayout.setVisibility(View.VISIBLE);
						clientNameText.setText(sessionManager.getFullName());
						imageLoader = new BitmapLoader(
								CatalogSubActivty.this);
						imageLoader.loadImage(CatalogSubActivty.this,
								sessionManager.getClientImageUrl(), clientImage, 50, 50, true,
								true, false);
					}

					// Sizes are given in design units and converted by the toScaled helpers, so
					// the layout stretches with the screen metrics.
					menuLayout.setPadding(toScaledWidth(10),
							toScaledHeight(10), toScaledWidth(10),
							toScaledHeight(10));
					menuContentLayout.setPadding(toScaledWidth(5), 0, 0, 0);

					searchPanel.setPadding(toScaledWidth(2),
							toScaledHeight(2), toScaledWidth(2), 0);
					searchEditText.getLayoutParams().height = toScaledWidth(20);
					searchEditText.getLayoutParams().width = toScaledWidth(211);
					searchEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
							toScaledWidthFloat(12));
					searchEditText.setTypeface(storage.getFonts().inputTypeface);
					searchEditText.setPadding(toScaledWidth(5), 0,
							toScaledWidth(5), 0);

					findViewById(R.id.vMenuSeperator1).getLayoutParams().height = toScaledHeight(1);

					clientNameText.setTypeface(storage.getFonts().nameTypeface);
					clientNameText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
							toScaledWidthFloat(12));

					findViewById(R.id.lltitle).getLayoutParams().height = toScaledHeight(44);
					findViewById(R.id.lltitle).setPadding(toScaledWidth(10), 0,
							toScaledWidth(10), 0);

					clientImage.getLayoutParams().width = toScaledWidth(44);
					clientImage.getLayoutParams().height = toScaledWidth(44);

					RelativeLayout cartCountLayout = findViewById(R.id.llAddToCartCount);
					cartCountLayout.getLayoutParams().width = toScaledWidth(30);
					cartCountLayout.getLayoutParams().height = toScaledWidth(30);
					cartCountLayout.setOnClickListener(CatalogSubActivty.this);
					RelativeLayout.LayoutParams searchIconParams = new RelativeLayout.LayoutParams(
							android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT,
							android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);

					searchIconParams.addRule(RelativeLayout.LEFT_OF,
							cartCountLayout.getId());
					searchIconParams.addRule(
							RelativeLayout.CENTER_IN_PARENT);
					searchIconParams.setMargins(0, 0, 20, 0);
					searchIcon.setLayoutParams(searchIconParams);
					searchIcon.getLayoutParams().width = toScaledWidth(30);
					searchIcon.getLayoutParams().height = toScaledWidth(30);
					searchIcon.setOnClickListener(CatalogSubActivty.this);

					cancelSearchButton.getLayoutParams().width = toScaledWidth(50);
					cancelSearchButton.getLayoutParams().height = toScaledWidth(20);
					cancelSearchButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
							toScaledWidthFloat(12));
					cancelSearchButton.setOnClickListener(CatalogSubActivty.this);
					RelativeLayout.LayoutParams searchButtonParams = new RelativeLayout.LayoutParams(
							android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT,
							android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);

					searchButtonParams.addRule(RelativeLayout.LEFT_OF,
							cancelSearchButton.getId());
					searchButtonParams.addRule(
							RelativeLayout.CENTER_IN_PARENT);
					searchButtonParams.setMargins(0, 0, 5, 0);
					searchButton.setLayoutParams(searchButtonParams);
					searchButton.getLayoutParams().width = toScaledWidth(50);
					searchButton.getLayoutParams().height = toScaledWidth(20);
					searchButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
							toScaledWidthFloat(12));
					searchButton.setOnClickListener(CatalogSubActivty.this);

					cartCountText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
							toScaledWidthFloat(15));
					cartCountText.setTypeface(storage.getFonts().titleTypeface);
					titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
							toScaledWidthFloat(15));
					titleText.setTypeface(storage.getFonts().titleTypeface);
					// Names longer than 16 characters are cut to their first 15. A 20-character
					// name becomes 15 characters, while a name of exactly 16 is kept whole.
					baseTitle = storage.getSelectedCatalog().getCatalogName();
					if (baseTitle.length() > 16) {
						baseTitle = baseTitle.substring(0, 15);
					} else {
						baseTitle = storage.getSelectedCatalog().getCatalogName();
					}
					titleText.setText(baseTitle.toUpperCase());
					// The title is upper-cased unless the nav_ttl_sml string is "1", in which case
					// the stored case is kept; the back key applies the same rule when it restores
					// the title.
					if (getString(R.string.nav_ttl_sml).equalsIgnoreCase("1")) {
						titleText
								.setText(baseTitle);
					}
					ImageView menuButton = findViewById(R.id.txtButton);
					menuButton.getLayoutParams().width = toScaledWidth(30);
					menuButton.getLayoutParams().height = toScaledWidth(30);
					menuButton.setOnClickListener(CatalogSubActivty.this);

					errorMessageText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
							toScaledWidthFloat(15));
					errorMessageText.setTypeface(storage.getFonts().messageTypeface);
					errorMessageText.setText(getResources().getString(
							R.string.no_data));
					// Any publisher id other than "0" switches to the banner controller; the ad
					// container stays hidden until an ad has loaded.
					if (!getString(R.string.publisher_id)
							.equalsIgnoreCase("0")) {
						googleAdLayout.removeAllViews();
						googleAdLayout.setVisibility(View.GONE);
						adManager = new AdBannerController(
								CatalogSubActivty.this, new AdListener2() {
									@Override
									public void onAdLoaded() {
										// Once an ad loads, and only on a supported SDK, both
										// grids are anchored above the ad container so the banner
										// does not cover them.
										if (isSdkSupported()) {
											RelativeLayout.LayoutParams gridParams = (RelativeLayout.LayoutParams) subCatalogGrid
													.getLayoutParams();
											gridParams
													.addRule(
															RelativeLayout.ABOVE,
															R.id.llGoogleAd);
											subCatalogGrid
													.setLayoutParams(gridParams);
											RelativeLayout.LayoutParams searchGridParams = (RelativeLayout.LayoutParams) searchResultGrid
													.getLayoutParams();
											searchGridParams
													.addRule(
															RelativeLayout.ABOVE,
															R.id.llGoogleAd);
											searchResultGrid
													.setLayoutParams(searchGridParams);
											googleAdLayout
													.setVisibility(View.VISIBLE);
											googleAdLayout
													.setLayerType(
															View.LAYER_TYPE_HARDWARE,
															null);
										}
									}
								});
						adManager.addToLayout(googleAdLayout);
					}

				} catch (Exception e) {
					logError(e);
				}
			}

		};
		runOnUiThread(layoutTask);

	}

	private class LoadSubCatalogTask extends
			AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The loading indicator shown here is hidden in onPostExecute, after the grid has been
			// filled.
			showLoading();
		}

		@Override
		protected Void doInBackground(Void... params) {

			try {
				// Loads the sub-catalogs whose Catg_id matches the selected catalog's id, in
				// ascending Id order. If the query fails, the field keeps its earlier value, which
				// is null on the first load, and the error text is shown.
				subCatalogs = subCatalogDao
						.queryBuilder()
						.where(SubCatalog_Table_Dao.Properties.Catg_id.eq(storage
								.getSelectedCatalog().getCatalogId()))
						.orderAsc(
								SubCatalog_Table_Dao.Properties.Id)
						.list();

			} catch (Exception e) {
				logError(e);
			}
			return null;
		}

		protected void onPostExecute(Void result) {
			showSubCatalogs();
			hideLoading();
		}

	}

	private void refreshCartCount() {

		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {
					// The count is turned into a String first, because TextView.setText(int) would
					// treat an int as a resource id. All favorite rows are loaded just to count
					// them.
					cartCountText.setText(""
							+ favoriteDao.queryBuilder().list().size());
				} catch (Exception e) {
					logError(e);
				}
			}

		});

	}

	@Override
	protected void onRestart() {
		// Marks the screen as restarted, so the next onPostStart skips its one-time setup.
		firstLoad = false;
		try {
			refreshCartCount();
			// Each restart moves on to the next local advertisement and refreshes the count.
			showAdvertisement();
		} catch (Exception e) {
			logError(e);
		}
		if (adManager != null) {
			// Paired with the pause in onStop, so the banner only runs while the screen is
			// visible.
			adManager.resume();
		}
		super.onRestart();
	}

	@Override
	public void onResume() {

		AppConfig.autoLoadEnabled = true;
		super.onResume();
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
		switch (v.getId()) {
		case R.id.txtButton:
			// Same sequence as the menu key: flip the flag, log, build the menu, slide it.
			toggleMenu();
			logSelectContent(TrackingIds.ScreenName.CatalogProductActivty.name(), TrackingIds.ClickEvent.MENU_BUTTON_PRESS.name());
			buildMenu(TrackingIds.ScreenName.CatalogProductActivty.name(), tracksLayout);
			toggleSlidingMenu();
			hideKeyboard(searchEditText);
			break;
		case R.id.img_client:
			openAvatarSettings(TrackingIds.ScreenName.CatalogProductActivty
					.name());
			break;
		case R.id.img_advertisement:
			// The ad reacts only when an image row was found and the menu is closed.
			if (adImages.size() > 0
					&& !menuOpen) {
				// For the "link" type, the description is used as a URI and opened with
				// ACTION_VIEW.
				if (adImages.get(0).getType()
						.equalsIgnoreCase("link")) {
					try {
						Intent browserIntent = new Intent(
								Intent.ACTION_VIEW, Uri
										.parse(adImages
												.get(0)
												.getTypeDesc()));
						browserIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
								| Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(browserIntent);
					} catch (Exception e) {
						logError(e);
					}

				} else if (adImages.get(0).getType()
						.equalsIgnoreCase("article")) {
					try {

						// For the "article" type, the description is JSON whose "c" and "a" keys
						// hold the category and article ids as strings; {"c":"5","a":"12"} gives
						// category 5 and article 12.
						JSONObject adData = new JSONObject(adImages
								.get(0).getTypeDesc());
						Long catId = Long.valueOf(adData
								.getString("c"));
						Long articleId = Long.valueOf(adData
								.getString("a"));
						String catName = getCategoryName(catId);
						String articleTitle = getArticleTitle(
								articleId, catId);
						// Only when both the category and the article exist locally does it store
						// the link and open the article. Otherwise, it goes to the home screen,
						// but only if isAvailable is true.
						if (catName != null
								&& articleTitle != null) {
							Intent intent = new Intent(
									CatalogSubActivty.this,
									ArticleDetailsActivity.class);

							ArticleLink articleLink = new ArticleLink(
									catId, catName, articleId,
									articleTitle);
							storage.setArticleLink(articleLink);
							startActivityForResult(intent, 2002);
						} else {
							if (isAvailable()) {
								Intent intent = new Intent(
										CatalogSubActivty.this,
										HomeActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivityForResult(intent, 2002);

							}
						}

					} catch (Exception e) {
						logError(e);
					}
				}

			}
			break;
		case R.id.llAddToCartCount:
		// Both the count badge and its container open the favorites list, sliding in from the
		// right.
		case R.id.txtAddToCartCount:
			try {
				Intent viewCartIntent = new Intent(
						CatalogSubActivty.this,
						AddToFavListActivity.class);
				viewCartIntent
						.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(viewCartIntent);
				overridePendingTransition(R.anim.slideinfromright,
						R.anim.slideouttoleft);
			} catch (Exception e) {
				logError(e);
			}
			break;

		case R.id.searchButton:
			// The search icon toggles the panel, focusing the field and showing the keyboard when
			// it opens.
			if (searchPanel.getVisibility() == View.GONE) {
				searchPanel.setVisibility(View.VISIBLE);
				searchEditText.requestFocus();
				toggleKeyboard();

			} else {
				searchPanel.setVisibility(View.GONE);
				hideKeyboard(searchEditText);
			}
			break;
		case R.id.Search:
			runSearch();
			break;
		case R.id.cancelSearch:
			// Cancel runs the same toggle as the search icon.
			if (searchPanel.getVisibility() == View.GONE) {
				searchPanel.setVisibility(View.VISIBLE);
				toggleKeyboard();
			} else {
				searchPanel.setVisibility(View.GONE);
				hideKeyboard(searchEditText);
			}
			break;
		}
	}

	private void runSearch() {
		// Like the layout task, this body runs on the UI thread through runOnUiThread, so every
		// query below blocks the UI while it runs.
		Thread searchTask = new Thread() {

			@Override
			public void run() {

				try {
					searchQuery = searchEditText.getText().toString().trim();
					// Queries shorter than two characters after trimming are ignored.
					if (searchQuery.length() > 1) {
						if (matchedProducts != null
								&& matchedDetails != null
								&& uniqueProducts != null) {
							// The lists are emptied or created so that uniqueProducts is non-null
							// and empty before the steps below fill it.
							matchedProducts.clear();
							matchedDetails.clear();
							uniqueProducts.clear();
						} else {
							uniqueProducts = new ArrayList<Catalog_Product_Table>();
							matchedProducts = new ArrayList<Catalog_Product_Table>();
							matchedDetails = new ArrayList<Catalog_Details_Table>();
						}
						// Products whose name contains the query as a substring.
						matchedProducts = (ArrayList<Catalog_Product_Table>) catalogProductDao
								.queryBuilder()
								.where(Catalog_Product_Table_Dao.Properties.Product_name
										.like("%" + searchQuery + "%")).list();


						// Detail rows whose search text contains the query; each one is mapped
						// back to its products below.
						matchedDetails = (ArrayList<Catalog_Details_Table>) catalogDetailsDao
								.queryBuilder()
								.where(Catalog_Details_Table_Dao.Properties.Product_desc_search
										.like("%" + searchQuery + "%")).list();
						for (int i = 0; i < matchedDetails.size(); i++) {
							uniqueProducts = (ArrayList<Catalog_Product_Table>) catalogProductDao
									.queryBuilder()
									.where(Catalog_Product_Table_Dao.Properties.Product_id
											.eq(matchedDetails.get(i).getProductId()))
									.list();
							matchedProducts.addAll(uniqueProducts);
							// Emptied after each copy, so uniqueProducts is empty again when the
							// de-duplication starts.
							uniqueProducts.clear();
						}
						// keep one product per product id
						List<Long> productIds = new ArrayList<Long>();
						// Example: name matches with ids 7 and 9, plus description matches with
						// ids 9 and 4, give 7, 9, 9, 4. That becomes the id list 7, 9, 4, and the
						// first product for each id is kept.
						if (matchedProducts != null
								&& matchedProducts.size() > 0) {
							for (int i = 0; i < matchedProducts.size(); i++) {
								if (!productIds.contains(matchedProducts.get(i)
										.getProductId())) {
									productIds.add(matchedProducts.get(i)
											.getProductId());
								}
							}
							for (int i = 0; i < productIds.size(); i++) {
								for (int j = 0; j < matchedProducts.size(); j++) {
									if (matchedProducts.get(j).getProductId() == productIds
											.get(i)) {
										uniqueProducts.add(matchedProducts
												.get(j));
										break;
									}
								}
							}

							if (uniqueProducts != null
									&& uniqueProducts.size() > 0) {
								// The results are stored, the results grid replaces the
								// sub-catalog grid, the keyboard is hidden and the title changes.
								// searchActive is set so the back key can undo the swap.
								storage.setProducts(uniqueProducts);

								subCatalogGrid.setVisibility(View.GONE);
								
								searchResultGrid.setVisibility(View.VISIBLE);
								searchAdapter = new ProductSearchAdapter(CatalogSubActivty.this, uniqueProducts);
								searchAdapter.notifyDataSetChanged();
								searchResultGrid.setAdapter(searchAdapter);
								InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(
										searchEditText.getWindowToken(), 0);
								titleText.setText(getString(R.string.search_result)
										.toUpperCase());
								searchActive = true;
							}
						} else {
							// This dialog appears only when neither names nor descriptions
							// matched. If there were matches but de-duplication left nothing, no
							// dialog is shown.
							AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
									CatalogSubActivty.this);
							alertDialogBuilder
									.setMessage(
											getResources()
													.getString(
															R.string.no_article_to_display))
									.setCancelable(false)
									.setPositiveButton(
											getResources().getString(
													R.string.ok),
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int id) {

												}
											});

							alertDialogBuilder.create().show();
						}

					}
					searchQuery = "";
				} catch (Exception e) {
					logError(e);
				}
			}
		};
		runOnUiThread(searchTask);

	}

	public String getArticleTitle(long articleId, long catId) {
		// Returns the name of the first article that matches both the category and the article id,
		// or null when there is none.
		QueryBuilder<Articles_Table> query = articlesDao
				.queryBuilder();
		query.where(Articles_Table_Dao.Properties.Cat_ref_id
				.eq(catId), Articles_Table_Dao.Properties.Article_id
				.eq(articleId));
		if (query.list().size() > 0) {
			return query.list().get(0).getArticleName();

		} else {
			return null;
		}
	}

	public String getCategoryName(long catId) {
		// Returns the name of the first category with this id, or null.
		QueryBuilder<Categories_Table> query = categoriesDao
				.queryBuilder();
		query.where(Categories_Table_Dao.Properties.Cat_id
				.eq(catId));
		if (query.list().size() > 0) {
			return query.list().get(0).getCategoryName();
		} else {
			return null;
		}

	}

	private void showSubCatalogs() {
		try {
			// A new adapter is built on each call. With null or no sub-catalogs, only the no-data
			// message is shown.
			if (subCatalogs != null && subCatalogs.size() > 0) {
				subCatalogAdapter = new CatalogSubAdapter(this,
						subCatalogs);
				subCatalogGrid.setAdapter(subCatalogAdapter);

			} else {
				errorMessageText.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			logError(e);
			// A failure while binding the grid restarts the app.
			this.restartApp();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// These request codes close the menu and its flag and refresh the grid, and 2002 is also
		// used when an article ad is opened. 2021 only refreshes the grid, and any other code
		// changes nothing here.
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
		case 2018:
		case 2019:
		case 2020:
			// toggleMenu flips the flag rather than setting it, so it is only called while the
			// flag is true, which leaves the flag false in every case.
			if (menuOpen) {
				toggleMenu();
			}
			closeSlidingMenu();
			if (subCatalogAdapter != null) {
				subCatalogAdapter.notifyDataSetChanged();
			}
			break;
		case 2021:
			if (subCatalogAdapter != null) {
				subCatalogAdapter.notifyDataSetChanged();
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onKeyUnhandled(int keyCode, KeyEvent event) {
		// The menu key opens or closes the menu exactly as the menu button does.
		if (keyCode == KeyEvent.KEYCODE_MENU) {

			toggleMenu();

			logSelectContent(
					TrackingIds.ScreenName.CatalogProductActivty.name(),
					TrackingIds.ClickEvent.MENU_BUTTON_PRESS.name());

			buildMenu(TrackingIds.ScreenName.CatalogProductActivty.name(),
					tracksLayout);

			toggleSlidingMenu();

		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			// While search results are shown, back restores the sub-catalog grid, hides the search
			// panel and restores the title. Otherwise, it finishes the screen with the reverse
			// slide animation.
			if (searchActive) {
				subCatalogGrid.setVisibility(android.view.View.VISIBLE);
				searchResultGrid.setVisibility(android.view.View.GONE);
				searchPanel.setVisibility(View.GONE);
				searchActive = false;

				titleText.setText(baseTitle.toUpperCase());
				if (getString(R.string.nav_ttl_sml).equalsIgnoreCase("1")) {
					titleText
							.setText((baseTitle));
				}

			} else {
				finish();
				overridePendingTransition(R.anim.slideinfromleft,
						R.anim.slideouttoright);

			}

		}
	}

	@Override
	public void onPreDestroy() {
		// Empties and drops both lists before the screen is destroyed, so later code sees null
		// rather than stale rows.
		if (subCatalogs != null) {
			subCatalogs.clear();
		}
		subCatalogs = null;
		if (adImages != null) {
			adImages.clear();
		}
		adImages = null;
	}

}
