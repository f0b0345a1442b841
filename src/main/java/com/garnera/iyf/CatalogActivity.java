/*
 * Shows the catalog grid screen. It downloads catalog, product, advertisement, category,
 * description and chat-group data from AppConfig.baseUrl as JSON, replaces the matching local
 * tables, and binds the catalog rows to a pull-to-refresh grid. Each download runs on its own
 * worker thread and is guarded by a loaded flag in sessionManager, so a section is fetched only
 * while its flag is false; view updates are posted back with runOnUiThread. onPostStart drives the
 * first load, while pull-to-refresh and forceRefresh clear flags before calling loadData. A pulse
 * check in onResume can lead to reloadAllData, which refetches everything and restarts the
 * activity.
 */
package com.garnera.iyf;

import android.app.AlertDialog;
import android.content.Context;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.garnera.adapter.CatalogAdapter;
import com.garnera.adapter.CatalogAdapter2;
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
import com.garnera.tables.Articles_Table;
import com.garnera.tables.Articles_Table_Dao;
import com.garnera.tables.Catalog_Details_Table;
import com.garnera.tables.Catalog_Details_Table_Dao;
import com.garnera.tables.Catalog_Images_Table;
import com.garnera.tables.Catalog_Product_Table;
import com.garnera.tables.Catalog_Product_Table_Dao;
import com.garnera.tables.Catalog_Table;
import com.garnera.tables.Catalog_Table_Dao;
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

public class CatalogActivity extends HomeBaseActivity {
    private PullToRefreshGridView pullRefreshGrid;
    private GridView catalogGrid = null;
    private GridView searchGrid = null;
    private RelativeLayout menuRoot = null;
    private ImageView menuButton = null;
    private ImageView clientImage = null;
    private TextView clientNameText = null;
    private LinearLayout menuContainer = null;
    private LinearLayout tracksLayout = null;
    private LinearLayout adLayout = null;
    private RelativeLayout blankLayout = null;
    private TextView cartCountText = null;
    private ImageView searchIcon = null;
    private Button searchSubmit = null;
    private Button cancelSearchButton = null;
    private RelativeLayout searchPage = null;
    private EditText searchInput = null;
    private String searchQuery;
    JSONObject response = null;
    /**
     * Catalog rows in table id order. loadCatalogs refills them from a worker thread and
     * bindCatalogAdapter hands them to CatalogAdapter on the UI thread.
     */
    List<Catalog_Table> catalogs = null;
    /**
     * Result of showAdvertisement's query for the current ad index. onClick uses only its first
     * row, and it stays null while the publisher_id string is not "0".
     */
    List<Advertisement_Images_Table> advertisements = null;
    private CatalogAdapter catalogAdapter;
    private CatalogAdapter2 searchAdapter;
    private TextView titleText = null;
    /**
     * True while a user-started pull refresh is running: loadCatalogs then skips showLoading, and
     * stopRefreshing clears it and ends the pull animation.
     */
    private Boolean refreshing = false;
    private BitmapLoader imageLoader = null;
    private GestureDetector gestureDetector = null;
    /**
     * Tracks the sliding menu state as flipped by toggleMenu; it gates pull-to-refresh, flings,
     * confirmed taps and advertisement clicks.
     */
    public boolean menuOpen = false;
    /**
     * Set when search results replace the catalog grid, so the back key restores the grid instead
     * of leaving the screen.
     */
    private boolean searchActive = false;
    /**
     * Set by the pulse dialog's OK button just before reloadAllData. While it is true,
     * loadCatalogs does not rebind the grid, because that reload ends by restarting the activity.
     */
    private boolean pulseConfirmed = false;
    /**
     * Working lists for runSearch: the name matches, the description matches, and the deduplicated
     * products that are finally shown.
     */
    ArrayList<Catalog_Product_Table> searchProducts = null;
    ArrayList<Catalog_Product_Table> filteredProducts = null;
    ArrayList<Catalog_Details_Table> searchDetails = null;
    /**
     * True until onRestart. onPostStart runs the initial layout and load only while it holds, so
     * returning to the screen does not download again.
     */
    private boolean firstLaunch = true;
    private AlertDialog pulseDialog = null;
    private Thread reloadThread = null;
    /**
     * Kept in a field so the back key on the start page and the thread's own IOException handler
     * can reach it.
     */
    private Thread loadProductsThread = null;
    private Thread loadAdsThread = null;
    /**
     * Set by forceRefresh so that the next showCatalogs clears the disk cache once the fresh
     * catalog is shown; showCatalogs then resets it.
     */
    private boolean pendingRefresh = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The layout ids and menu settings are handed to the base class before super.onCreate, and
        // every findViewById below runs after it; keep that order when adding views.
        setLayouts(R.layout.sliding_menu, R.layout.catalog);
        setSlideDuration(300L);
        setMenuMode(MENU_LEFT);
        super.onCreate(savedInstanceState);
        pullRefreshGrid = findViewById(R.id.pull_refresh_list);

        // Pulling clears only the catalog and product flags, so loadData downloads those two
        // sections again. Other sections keep their state unless loadData resets them itself on
        // the start page.
        pullRefreshGrid.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {

            @Override
            public void onRefresh(PullToRefreshBase<GridView> refreshView) {
                sessionManager.setProductsDownloaded(false);
                sessionManager.setCatalogLoaded(false);
                // Marks the load as user-started, so loadCatalogs skips the loading overlay and
                // stopRefreshing later ends the pull animation.
                refreshing = true;
                loadData();
            }
        });
        // Swipes are re-enabled each time the screen is created; GestureListener.onFling ignores
        // flings while AppConfig.swipeDisabled is true.
        AppConfig.swipeDisabled = false;
        // The inner GridView is what receives the CatalogAdapter. pullRefreshGrid wraps it and is
        // the view that gets hidden during a search.
        catalogGrid = pullRefreshGrid.getRefreshableView();
        catalogGrid.setVerticalFadingEdgeEnabled(false);
        // searchGrid shares the screen area with the pull-to-refresh grid; runSearch and the back
        // key switch which of the two is visible.
        searchGrid = findViewById(R.id.search_list);
        blankLayout = findViewById(R.id.llshowwhenblank);
        menuButton = findViewById(R.id.txtButton);
        menuButton.setOnClickListener(this);
        menuRoot = findViewById(R.id.rr_menu);
        menuContainer = findViewById(R.id.ll_menu);
        searchPage = findViewById(R.id.searchPage);
        clientImage = findViewById(R.id.img_client);
        clientImage.setOnClickListener(this);
        clientNameText = findViewById(R.id.tv_client_name);
        tracksLayout = findViewById(R.id.tracks);
        cartCountText = findViewById(R.id.txtAddToCartCount);
        cartCountText.setOnClickListener(this);
        searchIcon = findViewById(R.id.searchButton);
        searchInput = findViewById(R.id.searchText);
        searchSubmit = findViewById(R.id.Search);
        cancelSearchButton = findViewById(R.id.cancelSearch);
        titleText = findViewById(R.id.txttitle);
        adLayout = findViewById(R.id.llGoogleAd);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        // The session language is written into the resource configuration before the layout is
        // rebuilt, so strings fetched afterwards, such as the title, come from that language
        // rather than the device's.
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = new Locale(sessionManager.getLanguage());
        res.updateConfiguration(conf, dm);
        // The banner is released and setupLayout builds a new AdBannerController; the list already
        // held is then rebound without any download.
        handleLowMemory();
        releaseAdManager();
        setupLayout();
        bindCatalogAdapter();

        super.onConfigurationChanged(newConfig);
    }


    @Override
    public void onPostStart() {

        // Records that the start page has been shown when this screen is the one isStartPage
        // reports for the "CTLG" key.
        if (isStartPage("CTLG")) {
            AppConfig.startPageShown = true;
        }

        handleLowMemory();
        // Everything in this block runs only on the first start. onRestart clears firstLaunch, so
        // later starts only hide the search page.
        if (firstLaunch) {
            gestureDetector = new GestureDetector(new GestureListener());
            setupLayout();
            // A next sync time of 0 means none is stored yet, so one is scheduled before it is
            // compared below.
            if (sessionManager.getNextSyncTime() == 0)
                sessionManager.scheduleNextSync();

            // A full refresh is forced only when this is the start page, no download has begun,
            // the network is up and the stored sync time has passed. Example: a sync time of 1000
            // with a clock of 1500 gives 1000 <= 1500, so forceRefresh runs; otherwise loadData
            // runs with the current flags.
            if (isStartPage("CTLG") && !downloadStarted && isNetworkConnected() && sessionManager.getNextSyncTime() <= System.currentTimeMillis())
                forceRefresh();
            else
                loadData();
            updateCartCount();
            new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return gestureDetector.onTouchEvent(event);
                }
            };
        }
        // The search page always starts hidden, on later starts as well.
        searchPage.setVisibility(View.GONE);

    }

    /**
     * Shows the number of favourite rows. It posts to the UI thread because removeStaleFavorites
     * calls it from the product download thread.
     */
    private void updateCartCount() {

        runOnUiThread(new Runnable() {
            public void run() {
                try {

                    cartCountText.setText(favoriteDao.queryBuilder().list().size() + "");
                } catch (Exception e) {
                    HomeBaseActivity.logError(e);
                }

            }
        });
    }

    /**
     * Sizes and styles the header, search bar and menu views with the scaled width and height
     * helpers, sets the title, and attaches the banner. onPostStart and onConfigurationChanged
     * both call it.
     */
    private void setupLayout() {

        // The Thread object serves only as a Runnable: runOnUiThread calls its run method on the
        // UI thread, and no separate thread is started.
        runOnUiThread(new Thread() {
            public void run() {
                try {

                    // The menu header with the client name is made visible only for a logged-in
                    // session; otherwise it keeps the visibility the layout gives it.
                    if (sessionManager.isLoggedIn()) {
                        menuRoot.setVisibility(View.VISIBLE);
                        clientNameText.setText(sessionManager.getFullName());
                    }
                    menuRoot.setPadding(toScaledWidth(10), toScaledHeight(10), toScaledWidth(10), toScaledHeight(10));
                    menuContainer.setPadding(toScaledWidth(5), 0, 0, 0);
                    searchPage.setPadding(toScaledWidth(2), toScaledHeight(2), toScaledWidth(2), 0);

                    // The input height is scaled with the width helper, as are the square icon
                    // sizes below, so these views keep their proportions across screens.
                    searchInput.getLayoutParams().height = toScaledWidth(20);
                    searchInput.getLayoutParams().width = toScaledWidth(211);
                    searchInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, toScaledWidthFloat(12));
                    searchInput.setTypeface(storage.getFonts().inputTypeface);
                    searchInput.setPadding(toScaledWidth(5), 0, toScaledWidth(5), 0);

                    findViewById(R.id.vMenuSeperator1).getLayoutParams().height = toScaledHeight(1);
                    RelativeLayout cartCountContainer = findViewById(R.id.llAddToCartCount);

                    cartCountContainer.getLayoutParams().width = toScaledWidth(30);
                    cartCountContainer.getLayoutParams().height = toScaledWidth(30);
                    cartCountContainer.setOnClickListener(CatalogActivity.this);

                    // The search icon is placed to the left of the cart count container, so the
                    // container must keep its id for this rule to resolve.
                    RelativeLayout.LayoutParams searchIconParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    searchIconParams.addRule(RelativeLayout.LEFT_OF, cartCountContainer.getId());
                    searchIconParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    searchIconParams.setMargins(0, 0, 20, 0);
                    searchIcon.setLayoutParams(searchIconParams);

                    searchIcon.getLayoutParams().width = toScaledWidth(30);
                    searchIcon.getLayoutParams().height = toScaledWidth(30);
                    searchIcon.setOnClickListener(CatalogActivity.this);

                    cancelSearchButton.getLayoutParams().width = toScaledWidth(50);
                    cancelSearchButton.getLayoutParams().height = toScaledWidth(20);
                    cancelSearchButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, toScaledWidthFloat(12));
                    cancelSearchButton.setOnClickListener(CatalogActivity.this);

                    // The search submit button sits to the left of the cancel button, with a 5
                    // pixel right margin.
                    RelativeLayout.LayoutParams searchButtonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    searchButtonParams.addRule(RelativeLayout.LEFT_OF, cancelSearchButton.getId());
                    searchButtonParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    searchButtonParams.setMargins(0, 0, 5, 0);
                    searchSubmit.setLayoutParams(searchButtonParams);

                    searchSubmit.getLayoutParams().width = toScaledWidth(50);
                    searchSubmit.getLayoutParams().height = toScaledWidth(20);
                    searchSubmit.setTextSize(TypedValue.COMPLEX_UNIT_PX, toScaledWidthFloat(12));
                    searchSubmit.setOnClickListener(CatalogActivity.this);

                    cartCountText.setTextSize(TypedValue.COMPLEX_UNIT_PX, toScaledWidthFloat(15));
                    cartCountText.setTypeface(storage.getFonts().headingTypeface);

                    clientImage.getLayoutParams().width = toScaledWidth(44);
                    clientImage.getLayoutParams().height = toScaledWidth(44);
                    clientNameText.setTypeface(storage.getFonts().labelTypeface);
                    clientNameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, toScaledWidthFloat(12));

                    findViewById(R.id.lltitle).getLayoutParams().height = toScaledHeight(44);
                    findViewById(R.id.lltitle).setPadding(toScaledWidth(10), 0, toScaledWidth(10), 0);
                    titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, toScaledWidthFloat(16));
                    titleText.setTypeface(storage.getFonts().headingTypeface);
                    // On the start page the title is the app name in upper case, unless the
                    // nav_ttl_sml string is "1", which keeps the name's own case. Elsewhere the
                    // title is the upper-case catalog label.
                    if (isStartPage("CTLG")) {
                        titleText.setText(getString(R.string.app_name).toUpperCase());
                        if (getString(R.string.nav_ttl_sml).equalsIgnoreCase("1"))
                            titleText.setText(getString(R.string.app_name));
                    } else {
                        titleText.setText(getString(R.string.ctlg).toUpperCase());
                    }
                    TextView showWhenBlankText = findViewById(R.id.txt_showwhenblank);
                    showWhenBlankText.setTextSize(TypedValue.COMPLEX_UNIT_PX, toScaledWidthFloat(15));
                    showWhenBlankText.setTypeface(storage.getFonts().bodyTypeface);
                    menuButton.getLayoutParams().width = toScaledWidth(30);
                    menuButton.getLayoutParams().height = toScaledWidth(30);

                    // When the publisher_id string is anything but "0", a banner controller is
                    // created and the ad strip stays hidden until onAdLoaded. With "0",
                    // showAdvertisement fills img_advertisement from the local advertisement table
                    // instead.
                    if (!getString(R.string.publisher_id).equalsIgnoreCase("0")) {
                        adLayout.removeAllViews();
                        adLayout.setVisibility(View.GONE);

                        adManager = new com.garnera.ads.AdBannerController(CatalogActivity.this, new com.garnera.ads.AdListener2() {
                            @Override
                            public void onAdLoaded() {
                                // Once a banner has loaded and isSdkSupported holds, both grids
                                // are anchored above the ad strip so the banner does not cover
                                // their last rows; only then is the strip shown.
                                if (isSdkSupported()) {

                                    RelativeLayout.LayoutParams gridParams = (RelativeLayout.LayoutParams) pullRefreshGrid.getLayoutParams();
                                    gridParams.addRule(RelativeLayout.ABOVE, R.id.llGoogleAd);
                                    pullRefreshGrid.setLayoutParams(gridParams);
                                    RelativeLayout.LayoutParams searchGridParams = (RelativeLayout.LayoutParams) searchGrid.getLayoutParams();
                                    searchGridParams.addRule(RelativeLayout.ABOVE, R.id.llGoogleAd);
                                    searchGrid.setLayoutParams(searchGridParams);

                                    adLayout.setVisibility(View.VISIBLE);
                                    adLayout.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                                }
                            }

                        });
                        adManager.addToLayout(adLayout);
                    }

                } catch (Exception e) {
                }

            }
        });
    }

    /**
     * Multi-touch events are reported as consumed without reaching the gesture detector. For
     * single touches the detector's answer is returned, and when it consumed the event the search
     * keyboard is closed.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        boolean result = true;
        if (event.getPointerCount() > 1)
            return result;
        result = gestureDetector.onTouchEvent(event);
        if (result)
            hideKeyboard(searchInput);
        return result;
    }


    /**
     * Shows the empty placeholder when the catalog grid has no rows, including before any adapter
     * is set, and hides it otherwise. It posts to the UI thread because the download threads call
     * it.
     */
    private void updateBlankView() {
        runOnUiThread(new Runnable() {
            public void run() {

                if (catalogGrid != null && catalogGrid.getCount() > 0)
                    blankLayout.setVisibility(View.GONE);
                else
                    blankLayout.setVisibility(View.VISIBLE);

            }
        });
    }

    @Override
    protected void onRestart() {
        // Clearing firstLaunch keeps onPostStart from repeating the first-load sequence when the
        // user comes back to this screen.
        firstLaunch = false;
        AppConfig.swipeDisabled = false;
        try {
            updateCartCount();
            // Moves the in-house advertisement to the next index on every return, using the
            // rotation described at showAdvertisement.
            showAdvertisement();

        } catch (Exception e) {
            e.printStackTrace();
        }
        if (adManager != null) {
            adManager.resume();
        }
        super.onRestart();
    }

    @Override
    public void onResume() {

        // The pulse check runs on every resume except when the launch count is exactly 1.
        AppConfig.autoLoadEnabled = true;
        if (sessionManager.getLaunchCount() != 1L) {
            checkPulse();
        }
        super.onResume();

    }

    @Override
    public void onPause() {
        // A pulse dialog still showing when the screen pauses is cancelled and forgotten, so a
        // later pulse builds a new one.
        if (pulseDialog != null) {
            pulseDialog.cancel();
            pulseDialog = null;
        }
        super.onPause();
    }

    /**
     * Sends the stored timestamps of the advertisement, catalog, chat and articles sections in one
     * "pulse" request on a worker thread. A reply whose check is Success opens the reload dialog;
     * any other reply, no reply or an error only hides the loading indicator.
     */
    private void checkPulse() {
        Thread pulseThread = new Thread() {
            public void run() {
                showLoading();
                try {
                    JSONObject submitObject = new JSONObject();
                    // A reply of its own, not the response field: the catalog sync may run alongside.
                    JSONObject pulseResponse = null;
                    // Each beat value is the timestamp that sessionManager returns for the section
                    // named by its key.
                    JSONObject beats = new JSONObject();
                    int serverRequestTries = 0;
                    submitObject.put("ver", AppConfig.versionName);
                    submitObject.put("action", "pulse");
                    beats.put("REVENUE_OPT", sessionManager.getTimeAdvertise());
                    beats.put("CTLG", sessionManager.getTimeCatalog());
                    beats.put("CHAT", sessionManager.getTimeGroupList());
                    beats.put("ARTICLES", sessionManager.getTimeCategories());
                    submitObject.put("beats", beats);
                    submitObject.put("dev", "AP");
                    if (sessionManager.isLoggedIn()) {
                        submitObject.put("username", sessionManager.getUsername());
                        submitObject.put("password", sessionManager.getPassword());
                    }
                    // Retries while the reply is null, with at most three requests: the counter
                    // becomes 1, 2 and 3 after each call, and the loop stops once it reaches 3.
                    // Every download below uses the same pattern.
                    do {
                        pulseResponse = HttpJsonClient.postJson(false, AppConfig.baseUrl, submitObject);

                    } while (++serverRequestTries < 3 && pulseResponse == null);
                    if (pulseResponse != null) {
                        // get("check") throws a JSONException when the key is missing; the catch
                        // below then logs it and hides the loading indicator.
                        if (pulseResponse.get("check").toString().equalsIgnoreCase("Success")) {
                            hideLoading();
                            showPulseDialog();
                        } else
                            hideLoading();
                    } else {
                        hideLoading();
                        return;
                    }
                } catch (Exception e) {
                    HomeBaseActivity.logError(e);
                    hideLoading();
                }
            }
        };
        pulseThread.start();

    }


    /**
     * Builds the non-cancelable reload prompt on the UI thread and keeps it in pulseDialog so that
     * onPause can cancel it.
     */
    private void showPulseDialog() {
        runOnUiThread(new Runnable() {

            public void run() {
                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(CatalogActivity.this);
                    builder.setMessage(getResources().getString(R.string.pulse))
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.ok),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                            // pulseConfirmed is set before reloadAllData starts
                                            // its threads, so the catalog load inside it sees the
                                            // flag and leaves the grid alone.
                                            pulseConfirmed = true;
                                            reloadAllData();
                                        }
                                    })
                            .setNegativeButton(getString(R.string.cancelbutton),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.cancel();
                                        }
                                    });
                    pulseDialog = builder.create();
                    pulseDialog.show();

                } catch (Exception e) {
                    HomeBaseActivity.logError(e);
                }

            }

        });
    }

    /**
     * Clears every section flag so each request below actually runs, downloads all sections, and
     * then restarts this activity with its own intent so the screen is rebuilt from the new
     * tables.
     */
    private void reloadAllData() {

        sessionManager.setCategoriesLoaded(false);// categories downloaded
        sessionManager.setDescriptionsLoaded(false);// cat_desc downloaded
        sessionManager.setGroupsSynced(false);// all chat details downloaded
        sessionManager.setAdsDownloaded(false);// ads details downloaded
        sessionManager.setCatalogLoaded(false);// all catalog details downloaded
        sessionManager.setProductsDownloaded(false);

        // Stores a new next sync time, the same value onPostStart compares against the clock.
        sessionManager.scheduleNextSync();
        reloadThread = new Thread() {
            public void run() {
                showLoading();
                JSONObject submitObject = new JSONObject();
                try {
                    // The flags were cleared just above. The advertisement, catalog and product
                    // loaders start threads of their own and return at once, so they run alongside
                    // the requests that follow.
                    if (!sessionManager.isAdsDownloaded()) {
                        loadAdvertisements();
                    }
                    loadCatalogs();
                    loadProducts();
                    if (!sessionManager.isCategoriesLoaded()) {

                        int serverRequestTries = 0;
                        submitObject.put("ver", AppConfig.versionName);
                        submitObject.put("action", "getcategoriesNew");
                        submitObject.put("dev", "AP");
                        if (sessionManager.isLoggedIn()) {
                            submitObject.put("username", sessionManager.getUsername());
                            submitObject.put("password", sessionManager.getPassword());
                        }
                        JSONObject categoriesResponse;
                        do {

                            categoriesResponse = HttpJsonClient.postJson(false, AppConfig.baseUrl, submitObject);
                        } while (++serverRequestTries < 3 && categoriesResponse == null);
                        if (categoriesResponse != null)
                            if (categoriesResponse.get("check").toString().equalsIgnoreCase("Success")) {
                                categoriesDao.deleteAll();
                                articlesDao.deleteAll();
                                sessionManager.setCategoriesLoaded(false);
                                sessionManager.markLocalUpdate();
                                String timeStamp = categoriesResponse.getString("tstmp");
                                sessionManager.setCategoriesTimestamp(timeStamp);
                                JSONArray categoriesJson = categoriesResponse.getJSONArray("categories");
                                final Categories_Table[] categories = new Categories_Table[categoriesJson.length()];
                                for (int t = 0; t < categoriesJson.length(); t++) {
                                    JSONObject categoryJson = categoriesJson.getJSONObject(t);
                                    String categoryIdText = categoryJson.getString("category_id");
                                    String categoryName = categoryJson.getString("category_name");
                                    String imageURL = categoryJson.getString("category_icon");
                                    // Category rows get local ids 1, 2, 3 in reply order, next to
                                    // the server category_id, and article row numbers restart at 1
                                    // within each category. Example: two categories with two
                                    // articles each give category ids 1 and 2 and article numbers
                                    // 1, 2, 1, 2.
                                    Categories_Table category = new Categories_Table(t + 1L, Long.valueOf(categoryIdText), categoryName, imageURL);
                                    categories[t] = category;
                                    JSONArray articlesJson = categoryJson.getJSONArray("articles");
                                    final Articles_Table[] articles = new Articles_Table[articlesJson.length()];

                                    for (int r = 0; r < articlesJson.length(); r++) {
                                        String articleIdText = articlesJson.getJSONObject(r).getString("article_id");
                                        String articleTitle = articlesJson.getJSONObject(r).getString("article_name");
                                        String iconURL = articlesJson.getJSONObject(r).getString("article_thumbnail_image");
                                        Articles_Table article = new Articles_Table(r + 1L, Long.valueOf(categoryIdText), Long.valueOf(articleIdText), articleTitle, iconURL);
                                        articles[r] = article;
                                    }
                                    // Articles are inserted per category as each category is
                                    // parsed; the categories themselves go in only after the loop.
                                    articlesDao.insertInTx(articles);
                                }
                                categoriesDao.insertInTx(categories);
                                sessionManager.setCategoriesLoaded(true);
                            }
                    }
                    if (!sessionManager.isDescriptionsLoaded()) {
                        submitObject = new JSONObject();
                        int serverRequestTries = 0;
                        submitObject.put("ver", AppConfig.versionName);
                        submitObject.put("action", "getdescription");
                        submitObject.put("dev", "AP");
                        if (sessionManager.isLoggedIn()) {
                            submitObject.put("username", sessionManager.getUsername());
                            submitObject.put("password", sessionManager.getPassword());
                        }
                        JSONObject descriptionsResponse;
                        do {

                            descriptionsResponse = HttpJsonClient.postJson(false, AppConfig.baseUrl, submitObject);
                        } while (++serverRequestTries < 3 && descriptionsResponse == null);
                        if (descriptionsResponse != null)
                            if (descriptionsResponse.getString("check").equalsIgnoreCase("Success")) {
                                articleDetailsDao.deleteAll();
                                articleImagesDao.deleteAll();
                                sessionManager.setDescriptionsLoaded(false);
                                JSONArray detailsJson = descriptionsResponse.getJSONArray("details");
                                for (int r = 0; r < detailsJson.length(); r++) {
                                    JSONObject categoryJson = detailsJson.getJSONObject(r);
                                    String categoryIdText = categoryJson.getString("category_id");
                                    JSONArray articles = categoryJson.getJSONArray("article_details");
                                    final Article_Details_Table[] articleDetails = new Article_Details_Table[articles.length()];
                                    if (articles.length() > 0) {
                                        for (int j = 0; j < articles.length(); j++) {

                                            String articleIdText = articles.getJSONObject(j).getString("art_id");
                                            String lcidText = articles.getJSONObject(j).getString("lcid");
                                            // An lcid sent as the text "null" is stored as 0. Any
                                            // other value must parse as a number, or Long.valueOf
                                            // throws and the whole reload stops in the catch
                                            // below.
                                            Long lcid = 0L;
                                            if (lcidText.equalsIgnoreCase("null"))
                                                lcid = 0l;
                                            else
                                                lcid = Long.valueOf(lcidText);
                                            String description = articles.getJSONObject(j).getString("article_description");
                                            String time = articles.getJSONObject(j).getString("unix_time");
                                            // art_enq_ph and art_enq_ml must be integer text.
                                            // Anything else throws a NumberFormatException and
                                            // ends the reload without restarting the activity.
                                            int includeCmntBox = Integer.parseInt(articles.getJSONObject(j).getString("art_enq_ph"));
                                            int includeEmail = Integer.parseInt(articles.getJSONObject(j).getString("art_enq_ml"));
                                            String clientRegisterLabel = articles.getJSONObject(j).getString("cmntbtn");
                                            Article_Details_Table articleDetail = new Article_Details_Table(Long.valueOf(categoryIdText), Long.valueOf(articleIdText), description, time, lcid, includeCmntBox, clientRegisterLabel, includeEmail);
                                            articleDetails[j] = articleDetail;

                                            JSONArray images = articles.getJSONObject(j).getJSONArray("images");
                                            final Article_Images_Table[] articleImages = new Article_Images_Table[images.length()];
                                            // The image rows are built inside a daoSession
                                            // transaction. A parse error there is logged and
                                            // leaves the remaining slots of articleImages null,
                                            // and the array is still inserted afterwards.
                                            daoSession.runInTx(new Runnable() {
                                                public void run() {
                                                    try {
                                                        for (int t = 0; t < images.length(); t++) {
                                                            String imageURL = images.getJSONObject(t).getString("image");
                                                            String imageCaption = images.getJSONObject(t).getString("caption");
                                                            String thumbImageUrl = images.getJSONObject(t).getString("thumbnail_image");
                                                            Article_Images_Table articleImage = new Article_Images_Table(null, Long.valueOf(categoryIdText), Long.valueOf(articleIdText), imageURL, imageCaption, thumbImageUrl);
                                                            articleImages[t] = articleImage;
                                                        }

                                                    } catch (Exception ex) {
                                                        HomeBaseActivity.logError(ex);
                                                    }
                                                }
                                            });
                                            articleImagesDao.insertInTx(articleImages);
                                        }
                                    }
                                    // Details are inserted once per category, as an empty array
                                    // when the category has no articles.
                                    articleDetailsDao.insertInTx(articleDetails);

                                }
                                sessionManager.setDescriptionsLoaded(true);
                            }
                    }
                    if (!sessionManager.isGroupsSynced()) {
                        submitObject = new JSONObject();
                        int serverRequestTries = 0;
                        submitObject.put("ver", AppConfig.versionName);
                        submitObject.put("action", "group_list");
                        submitObject.put("dev", "AP");
                        // The group list is the only request in this method that also sends the
                        // session's member id.
                        submitObject.put("member_id", sessionManager.getMemberId());
                        if (sessionManager.isLoggedIn()) {
                            submitObject.put("username", sessionManager.getUsername());
                            submitObject.put("password", sessionManager.getPassword());
                        }
                        JSONObject groupsResponse;
                        do {

                            groupsResponse = HttpJsonClient.postJson(false, AppConfig.baseUrl, submitObject);
                        } while (++serverRequestTries < 3 && groupsResponse == null);
                        if (groupsResponse != null)
                            if (groupsResponse.get("check").toString().equalsIgnoreCase("Success")) {
                                groupDao.deleteAll();
                                memberInfoDao.deleteAll();
                                sessionManager.setGroupsSynced(false);

                                String timeStamp = groupsResponse.getString("tstmp");
                                sessionManager.setGroupsTimestamp(timeStamp);
                                JSONArray groupsJson = groupsResponse.getJSONArray("chat_groups");
                                final Group_Table[] groups = new Group_Table[groupsJson.length()];
                                for (int t = 0; t < groupsJson.length(); t++) {
                                    JSONObject groupJson = groupsJson.getJSONObject(t);
                                    String groupId = groupJson.getString("group_id");
                                    // Group fields read with optString become empty strings when
                                    // missing. group_id, members, and each member's id, name and
                                    // icon are required and throw when absent.
                                    Group_Table group = new Group_Table(t + 1L, Long.valueOf(groupId), groupJson.optString("name"), groupJson.optString("icon"), groupJson.optString("description"), groupJson.optString("type"), groupJson.optString("status"));
                                    groups[t] = group;
                                    JSONArray members = groupJson.getJSONArray("members");
                                    final Member_Info_Table[] membersArray = new Member_Info_Table[members.length()];
                                    for (int r = 0; r < members.length(); r++) {
                                        String memberId = members.getJSONObject(r).getString("id");
                                        String name = members.getJSONObject(r).getString("name");
                                        String icon = members.getJSONObject(r).getString("icon");
                                        Member_Info_Table member = new Member_Info_Table(r + 1L, Long.valueOf(groupId), Long.valueOf(memberId), name, icon);
                                        membersArray[r] = member;
                                    }
                                    memberInfoDao.insertInTx(membersArray);
                                }
                                groupDao.insertInTx(groups);
                                sessionManager.setGroupsSynced(true);
                            }
                    }

                    // After all the inline downloads the chat session is started, and the activity
                    // finishes and relaunches with getIntent. The new instance starts with
                    // firstLaunch true, so its onPostStart runs the first-load sequence.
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
        reloadThread.start();

    }


    @Override
    protected void onStop() {
        // The banner is paused here and resumed in onRestart, matching the stop and restart of the
        // screen.
        if (adManager != null) {
            adManager.pause();
        }
        super.onStop();
    }


    /**
     * Dispatches clicks by view id: the menu button, the in-house advertisement, the favourites
     * count, the search controls and the client image.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txtButton:
                // toggleMenu updates menuOpen and pull-to-refresh before the sliding menu moves;
                // the search keyboard is closed as well.
                toggleMenu();
                toggleSlidingMenu();
                hideKeyboard(searchInput);
                logSelectContent(ScreenName.CatalogActivity.name(), ClickEvent.MENU_BUTTON_PRESS.name());
                break;

            case R.id.img_advertisement:
                // Ad clicks are ignored while the menu is open or when no advertisement row was
                // loaded; only the first row of showAdvertisement's query is used.
                if (advertisements.size() > 0 && !menuOpen) {
                    // For a link ad, the stored description is opened as a URI with ACTION_VIEW. A
                    // malformed value, or no app that can handle it, ends in the catch.
                    if (advertisements.get(0).getType().equalsIgnoreCase("link")) {
                        try {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(advertisements.get(0).getTypeDesc()));
                            browserIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(browserIntent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (advertisements.get(0).getType().equalsIgnoreCase("article")) {
                        try {

                            // For an article ad, the description is JSON whose "c" and "a" fields
                            // hold the category and article ids. A missing field yields an empty
                            // string, which Long.valueOf rejects, landing in the catch. Example:
                            // {"c":"5","a":"12"} opens article 12 of category 5 if both exist
                            // locally.
                            JSONObject adData = new JSONObject(advertisements.get(0).getTypeDesc());
                            Long catId = Long.valueOf(adData.optString("c"));
                            Long artId = Long.valueOf(adData.optString("a"));
                            String catTitle = getCategoryName(catId);
                            String artTitle = getArticleTitle(artId, catId);

                            // The article screen opens only when both ids exist in the local
                            // category and article tables. Its link is passed through storage
                            // rather than the intent, and request code 2001 brings the result back
                            // to onActivityResult.
                            if (catTitle != null && artTitle != null) {
                                Intent articleIntent = new Intent(this, ArticleDetailsActivity.class);
                                ArticleLink articleLink = new ArticleLink(catId, catTitle, artId, artTitle);
                                storage.setArticleLink(articleLink);
                                startActivityForResult(articleIntent, 2001);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;

            case R.id.llAddToCartCount:
            case R.id.txtAddToCartCount:
                try {
                    // CLEAR_TOP makes an existing favourites screen in the task be reused rather
                    // than stacking another copy.
                    Intent favoritesIntent = new Intent(this, AddToFavListActivity.class);
                    favoritesIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(favoritesIntent);
                    overridePendingTransition(R.anim.slideinfromright, R.anim.slideouttoleft);
                } catch (Exception e) {
                    HomeBaseActivity.logError(e);
                }
                break;
            case R.id.searchButton:
                // The search icon toggles the search page: opening it focuses the input and
                // toggles the keyboard, and closing it hides the keyboard.
                if (searchPage.getVisibility() == View.GONE) {
                    searchPage.setVisibility(View.VISIBLE);
                    searchInput.requestFocus();
                    toggleKeyboard();

                } else {
                    searchPage.setVisibility(View.GONE);
                    hideKeyboard(searchInput);
                }
                break;
            case R.id.Search:
                runSearch();
                break;
            case R.id.cancelSearch:
                // The cancel button toggles the search page the same way, except that reopening it
                // does not request focus for the input.
                if (searchPage.getVisibility() == View.GONE) {
                    searchPage.setVisibility(View.VISIBLE);
                    toggleKeyboard();
                } else {
                    searchPage.setVisibility(View.GONE);
                    hideKeyboard(searchInput);
                }
                break;
            case R.id.img_client:
                openAvatarSettings(ScreenName.CatalogActivity.name());
                break;
            default:
                break;
        }

    }

    /**
     * Searches the local tables on the UI thread. It finds products whose name contains the query
     * and products whose detail search text contains it, deduplicates them by product id, and
     * shows them in searchGrid in place of the catalog.
     */
    private void runSearch() {
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    searchQuery = searchInput.getText().toString().trim();
                    // Queries of zero or one character after trimming are ignored, so at least two
                    // characters are needed.
                    if (searchQuery.length() > 1) {
                        if (searchProducts != null && searchDetails != null && filteredProducts != null) {
                            searchProducts.clear();
                            searchDetails.clear();
                            filteredProducts.clear();
                        } else {
                            filteredProducts = new ArrayList<Catalog_Product_Table>();
                            searchProducts = new ArrayList<Catalog_Product_Table>();
                            searchDetails = new ArrayList<Catalog_Details_Table>();
                        }

                        // Both matches use LIKE with the query wrapped in percent signs, so the
                        // text may appear anywhere. The detail column searched is the one filled
                        // from srch_col in loadProducts.
                        searchProducts = (ArrayList<Catalog_Product_Table>) catalogProductDao.queryBuilder().where(Catalog_Product_Table_Dao.Properties.Product_name.like("%" + searchQuery + "%")).list();
                        searchDetails = (ArrayList<Catalog_Details_Table>) catalogDetailsDao.queryBuilder().where(Catalog_Details_Table_Dao.Properties.Product_desc_search.like("%" + searchQuery + "%")).list();

                        // Each detail match is turned into its product rows by product id and
                        // appended to the name matches, so a product found both ways appears more
                        // than once before the step below.
                        for (int i = 0; i < searchDetails.size(); i++) {
                            filteredProducts = (ArrayList<Catalog_Product_Table>) catalogProductDao.queryBuilder().where(Catalog_Product_Table_Dao.Properties.Product_id.eq(searchDetails.get(i).getProductId())).list();
                            searchProducts.addAll(filteredProducts);
                            filteredProducts.clear();
                        }
                        // First collects each distinct product id in first-seen order, then takes,
                        // for each id, the first product that carries it. Example: matches A(7),
                        // B(9), A(7) give ids 7 and 9 and the results A and B.
                        List<Long> productIds = new ArrayList<Long>();
                        if (searchProducts != null && searchProducts.size() > 0) {
                            for (int i = 0; i < searchProducts.size(); i++) {
                                if (!productIds.contains(searchProducts.get(i).getProductId()))
                                    productIds.add(searchProducts.get(i).getProductId());
                            }
                            for (int j = 0; j < productIds.size(); j++) {
                                for (int k = 0; k < searchProducts.size(); k++) {
                                    if (searchProducts.get(k).getProductId() == (productIds.get(j))) {
                                        filteredProducts.add(searchProducts.get(k));
                                        break;
                                    }
                                }
                            }
                            // The results are also stored in storage before the adapter is built;
                            // the keyboard is then hidden and the title switches to the search
                            // result label.
                            if (filteredProducts != null && filteredProducts.size() > 0) {
                                storage.setProducts(filteredProducts);
                                pullRefreshGrid.setVisibility(View.GONE);
                                searchGrid.setVisibility(View.VISIBLE);
                                searchAdapter = new CatalogAdapter2(CatalogActivity.this, filteredProducts);
                                searchAdapter.notifyDataSetChanged();
                                searchGrid.setAdapter(searchAdapter);
                                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
                                titleText.setText(getString(R.string.search_result).toUpperCase());
                                searchActive = true;
                            }
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(CatalogActivity.this);
                            builder.setMessage(getResources().getString(R.string.no_article_to_display))
                                    .setCancelable(false)
                                    .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                        }
                                    });
                            builder.create().show();
                        }

                    }
                    // searchQuery is reset after every attempt, including ignored ones.
                    searchQuery = "";
                } catch (Exception e) {
                    HomeBaseActivity.logError(e);
                }

            }
        });
    }

    /**
     * Returns the name of the first article that has both the given category id and article id, or
     * null when none exists; onClick relies on the null to skip opening the article screen.
     */
    public String getArticleTitle(long artId, long catId) {

        QueryBuilder<Articles_Table> qb = articlesDao.queryBuilder();
        qb.where(Articles_Table_Dao.Properties.Cat_ref_id.eq(catId), Articles_Table_Dao.Properties.Article_id.eq(artId));
        if (qb.list().size() > 0) {
            return qb.list().get(0).getArticleName();
        } else
            return null;
    }

    /**
     * Returns the name of the first category with the given id, or null when the table has no such
     * row.
     */
    public String getCategoryName(long catId) {

        QueryBuilder<Categories_Table> qb = categoriesDao.queryBuilder();
        qb.where(Categories_Table_Dao.Properties.Cat_id.eq(catId));
        if (qb.list().size() > 0) {
            return qb.list().get(0).getCategoryName();
        } else
            return null;
    }

    /**
     * When online, starts the catalog and product loaders. On the start page it also clears the
     * ads and groups flags so both are fetched again, runs GroupListSyncer, and starts the
     * advertisement loader.
     */
    public void loadData() {

        if (isNetworkConnected()) {
            loadCatalogs();
            loadProducts();
            if (isStartPage("CTLG")) {
                sessionManager.setAdsDownloaded(false);// ads details downloaded
                sessionManager.setGroupsSynced(false);
                new GroupListSyncer(this);
                loadAdvertisements();

            }
        } else {
            // When offline, the same loads start only after the user acknowledges the message;
            // catalog rows already stored are still read and shown by loadCatalogs.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getResources().getString(R.string.no_internet))
                    .setCancelable(false)
                    .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            loadCatalogs();
                            loadProducts();
                            if (isStartPage("CTLG")) {
                                sessionManager.setAdsDownloaded(false);// ads details downloaded
                                sessionManager.setGroupsSynced(false);
                                new GroupListSyncer(CatalogActivity.this);
                                loadAdvertisements();
                            }
                        }
                    });
            builder.create().show();
        }
    }

    /**
     * On a worker thread, downloads the catalog when its flag is false and replaces the catalog,
     * product and sub-catalog tables. It then always reads the catalog table back in id order, so
     * cached rows are shown even when no request is made.
     */
    private void loadCatalogs() {
        Thread loadCatalogsThread = new Thread() {
            public void run() {
                try {

                    if (!refreshing) {
                        showLoading();
                    }
                    if (!sessionManager.isCatalogLoaded()) {
                        // downloadStarted is set as soon as a request begins; onPostStart reads it
                        // so that it does not force a second refresh.
                        downloadStarted = true;

                        JSONObject submitObject = new JSONObject();
                        // A reply of its own, not the response field: the pulse check may run alongside.
                        JSONObject catalogResponse = null;
                        int serverRequestTries = 0;
                        submitObject.put("ver", AppConfig.versionName);
                        submitObject.put("action", "catalog");
                        submitObject.put("dev", "AP");
                        if (sessionManager.isLoggedIn()) {
                            submitObject.put("username", sessionManager.getUsername());
                            submitObject.put("password", sessionManager.getPassword());
                        }
                        do {

                            catalogResponse = HttpJsonClient.postJson(false, AppConfig.baseUrl, submitObject);
                        } while (++serverRequestTries < 3 && catalogResponse == null);
                        if (catalogResponse != null) {
                            if (catalogResponse.optString("check").equalsIgnoreCase("Success")) {
                                // On Success the three tables are emptied before parsing. A reply
                                // whose check is anything else goes to clearAllData instead, while
                                // no reply at all leaves the tables as they were.
                                catalogDao.deleteAll();
                                catalogProductDao.deleteAll();
                                subCatalogDao.deleteAll();
                                // A new list: the shown grid's adapter keeps the old one until the new catalog is bound.
                                if (catalogs != null) {
                                    catalogs = new ArrayList<Catalog_Table>();
                                }
                                sessionManager.markLocalUpdate();
                                String timeStamp = catalogResponse.getString("tstmp");
                                sessionManager.setCatalogTimestamp(timeStamp);
                                // productId and subCatalogId run across the whole reply, not per
                                // category, so local ids stay distinct. Example: a category with 2
                                // articles gives products 1 and 2, and a sub-catalog of the next
                                // category with 3 articles gives products 3, 4 and 5.
                                int productId = 0;
                                int subCatalogId = 0;

                                JSONArray categories = catalogResponse.getJSONArray("categories");
                                final Catalog_Table[] catalogObjects = new Catalog_Table[categories.length()];
                                for (int c = 0; c < categories.length(); c++) {
                                    JSONObject categoryJson = categories.getJSONObject(c);
                                    String categoryIdText = categoryJson.optString("category_id");
                                    String categoryName = categoryJson.optString("category_name");
                                    String imageURL = categoryJson.optString("category_icon");
                                    String isSubCatalogText = categoryJson.optString("isSubcatalog");

                                    // Catalog rows get ids 1, 2, 3 in reply order, which is the
                                    // order the grid shows after the orderAsc query below.
                                    Catalog_Table catalog = new Catalog_Table(c + 1L, Long.valueOf(categoryIdText), categoryName, imageURL, isSubCatalogText);
                                    catalogObjects[c] = catalog;
                                    // Only an isSubcatalog value of exactly "n" means the articles
                                    // hang directly off the category. Any other value, including
                                    // an empty one, is read as having a subcatalogs array.
                                    if (isSubCatalogText.equals("n")) {

                                        JSONArray articles = categoryJson.getJSONArray("articles");
                                        final Catalog_Product_Table[] catalogProductObjects = new Catalog_Product_Table[articles.length()];

                                        for (int a = 0; a < articles.length(); a++, productId++) {
                                            String articleIdText = articles.getJSONObject(a).optString("article_id");
                                            String productName = articles.getJSONObject(a).optString("article_name");
                                            String iconURL = articles.getJSONObject(a).optString("article_thumbnail_image");
                                            // Products directly under a category carry -1 as their
                                            // sub-catalog id, which sets them apart from products
                                            // inside a sub-catalog.
                                            Catalog_Product_Table product = new Catalog_Product_Table(productId + 1L, Long.valueOf(categoryIdText), -1l, Long.valueOf(articleIdText), productName, iconURL);
                                            catalogProductObjects[a] = product;
                                        }
                                        catalogProductDao.insertInTx(catalogProductObjects);

                                    } else {

                                        // getJSONArray throws a JSONException when subcatalogs is
                                        // missing, which ends the whole catalog load in the catch
                                        // below.
                                        JSONArray subCatalogs = categoryJson.getJSONArray("subcatalogs");
                                        if (subCatalogs != null) {
                                            final SubCatalog_Table[] subCatalogObjects = new SubCatalog_Table[subCatalogs.length()];
                                            for (int subCat = 0; subCat < subCatalogs.length(); subCat++, subCatalogId++) {
                                                JSONObject subCatalogObject = subCatalogs.getJSONObject(subCat);
                                                if (subCatalogObject != null) {
                                                    String subCatalogIdText = subCatalogObject.optString("category_id");
                                                    String subCatalogName = subCatalogObject.optString("category_name");
                                                    String subCatalogImageURL = subCatalogObject.optString("category_icon");
                                                    SubCatalog_Table subCatalog = new SubCatalog_Table(subCatalogId + 1L, Long.valueOf(categoryIdText), Long.valueOf(subCatalogIdText), subCatalogName, subCatalogImageURL);
                                                    subCatalogObjects[subCat] = subCatalog;

                                                    JSONArray articles = subCatalogObject.getJSONArray("articles");
                                                    if (articles != null) {
                                                        final Catalog_Product_Table[] catalogProductObjects = new Catalog_Product_Table[articles.length()];
                                                        for (int p = 0; p < articles.length(); p++, productId++) {
                                                            String articleIdText = articles.getJSONObject(p).optString("article_id");
                                                            String productName = articles.getJSONObject(p).optString("article_name");
                                                            String iconURL = articles.getJSONObject(p).optString("article_thumbnail_image");
                                                            // Products inside a sub-catalog store the parent
                                                            // category id, the sub-catalog's own id and the
                                                            // article id.
                                                            Catalog_Product_Table product = new Catalog_Product_Table(productId + 1L, Long.valueOf(categoryIdText), Long.valueOf(subCatalogIdText), Long.valueOf(articleIdText), productName, iconURL);
                                                            catalogProductObjects[p] = product;
                                                        }
                                                        catalogProductDao.insertInTx(catalogProductObjects);
                                                    }
                                                }
                                            }
                                            subCatalogDao.insertInTx(subCatalogObjects);
                                        }
                                    }
                                }
                                // The catalog rows go in last and the flag is set only after them,
                                // so a failure during parsing leaves the flag false and the next
                                // load downloads again.
                                catalogDao.insertInTx(catalogObjects);
                                sessionManager.setCatalogLoaded(true);
                            } else {
                                clearAllData();
                            }
                        }
                    }
                    // Runs whether or not a download happened, so rows stored by an earlier load
                    // are shown as well.
                    catalogs = catalogDao.queryBuilder().orderAsc(Catalog_Table_Dao.Properties.Id).list();
                    // While a confirmed pulse reload is in progress the grid is not rebound,
                    // because that reload restarts the activity.
                    if (!pulseConfirmed) {
                        showCatalogs();
                        pulseConfirmed = false;
                    }
                } catch (Exception e) {
                    // On any failure the loading indicator is still hidden, a pull refresh is
                    // ended and the placeholder is updated, work that showCatalogs would otherwise
                    // do.
                    e.printStackTrace();
                    hideLoading();
                    stopRefreshing();
                    updateBlankView();
                }
            }

        };
        loadCatalogsThread.start();

    }

    /**
     * Ends the pull-to-refresh animation only for user-started refreshes; posting to the UI thread
     * lets the worker threads call it.
     */
    private void stopRefreshing() {
        runOnUiThread(new Runnable() {

            public void run() {
                try {

                    if (refreshing) {
                        refreshing = false;
                        if (pullRefreshGrid != null)
                            pullRefreshGrid.onRefreshComplete();
                    }
                } catch (Exception e) {
                    HomeBaseActivity.logError(e);
                }
            }
        });

    }

    /**
     * Finishes a catalog load on the UI thread: it binds the adapter, loads the client image at 50
     * by 50, hides the loading and refresh indicators, and updates the placeholder.
     */
    private void showCatalogs() {
        runOnUiThread(new Runnable() {
            public void run() {
                bindCatalogAdapter();
                imageLoader = new BitmapLoader(CatalogActivity.this);
                imageLoader.loadImage(CatalogActivity.this, sessionManager.getClientImageUrl(), clientImage, 50, 50, true, true, false);
                hideLoading();
                stopRefreshing();
                updateBlankView();
                // Only a load started by forceRefresh clears the disk cache, and only once,
                // because pendingRefresh is reset right after.
                if (pendingRefresh) {
                    clearDiskCache();
                }
                pendingRefresh = false;
                // Schedules a sync if none is stored yet, the same check onPostStart makes.
                if (sessionManager.getNextSyncTime() == 0)
                    sessionManager.scheduleNextSync();
            }
        });
    }


    /**
     * On a worker thread, downloads product details when their flag is false and replaces the
     * detail and image tables. It then removes favourites whose products no longer exist.
     */
    private void loadProducts() {
        loadProductsThread = new Thread() {
            public void run() {
                try {

                    if (!sessionManager.isProductsDownloaded()) {
                        downloadStarted = true;
                        int serverRequestTries = 0;
                        JSONObject submitObject = new JSONObject();
                        try {
                            submitObject.put("ver", AppConfig.versionName);
                            submitObject.put("action", "products");
                            submitObject.put("dev", "AP");
                            if (sessionManager.isLoggedIn()) {
                                submitObject.put("username", sessionManager.getUsername());
                                submitObject.put("password", sessionManager.getPassword());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // productDetails is reused for each parsed article; only the
                        // catalogDetails list keeps the rows.
                        Catalog_Details_Table productDetails = null;
                        try {
                            JSONObject productsResponse;
                            do {

                                productsResponse = HttpJsonClient.postJson(false, AppConfig.baseUrl, submitObject);
                            } while (++serverRequestTries < 3 && productsResponse == null);
                            if (productsResponse != null)
                                if (productsResponse.get("check").toString().equalsIgnoreCase("Success")) {
                                    catalogDetailsDao.deleteAll();
                                    catalogImagesDao.deleteAll();
                                    JSONArray detailsJson = productsResponse.getJSONArray("details");
                                    // Details arrive grouped by category. Each article yields one
                                    // detail row with its description and search text, and its
                                    // images are inserted right after that article is parsed.
                                    for (int i = 0; i < detailsJson.length(); i++) {
                                        JSONObject categoryJson = detailsJson.getJSONObject(i);
                                        String categoryIdText = categoryJson.optString("category_id");
                                        JSONArray articles = categoryJson.getJSONArray("article_details");
                                        final List<Catalog_Details_Table> catalogDetails = new ArrayList<Catalog_Details_Table>();
                                        if (articles.length() > 0) {
                                            for (int j = 0; j < articles.length(); j++) {
                                                String articleIdText = articles.getJSONObject(j).optString("art_id");
                                                String description = articles.getJSONObject(j).optString("article_description");
                                                String searchString = articles.getJSONObject(j).optString("srch_col");
                                                productDetails = new Catalog_Details_Table(Long.valueOf(categoryIdText), Long.valueOf(articleIdText), description, searchString);
                                                catalogDetails.add(productDetails);
                                                JSONArray images = articles.getJSONObject(j).getJSONArray("images");
                                                final Catalog_Images_Table[] catalogImages = new Catalog_Images_Table[images.length()];
                                                // Image rows are built inside a daoSession
                                                // transaction with a null id. A parse error is
                                                // logged, hides the loading indicator, ends a pull
                                                // refresh, and leaves the remaining array slots null
                                                // before the insert below.
                                                daoSession.runInTx(new Runnable() {
                                                    public void run() {
                                                        try {
                                                            for (int t = 0; t < images.length(); t++) {
                                                                String imageURL = images.getJSONObject(t).optString("image");
                                                                String imageCaption = images.getJSONObject(t).optString("caption");
                                                                Catalog_Images_Table catalogImage = new Catalog_Images_Table(null, Long.valueOf(categoryIdText), Long.valueOf(articleIdText), imageURL, imageCaption);
                                                                catalogImages[t] = catalogImage;
                                                            }
                                                        } catch (Exception ex) {
                                                            ex.printStackTrace();
                                                            hideLoading();
                                                            stopRefreshing();
                                                        }
                                                    }

                                                });
                                                catalogImagesDao.insertInTx(catalogImages);
                                            }
                                        }
                                        // A category without articles inserts no detail rows.
                                        if (catalogDetails.size() > 0)
                                            catalogDetailsDao.insertInTx(catalogDetails);

                                    }
                                    // The flag is set once every category is stored; favourites
                                    // are then checked against the product table, which
                                    // loadCatalogs fills.
                                    sessionManager.setProductsDownloaded(true);
                                    removeStaleFavorites();
                                }
                        } catch (Exception e) {
                            HomeBaseActivity.logError(e);
                            hideLoading();
                            stopRefreshing();
                        }
                    }
                } catch (Throwable e) {
                    // Only an IOException reaching this outer catch is handled; any other
                    // throwable ends the thread without touching the indicators.
                    if (e instanceof IOException) {
                        loadProductsThread.interrupt();
                        hideLoading();
                        stopRefreshing();
                    }
                }
            }
        };
        loadProductsThread.start();
    }

    /**
     * Keeps only the favourites whose product id still exists in the product table, and rewrites
     * the table only when at least one was removed. Example: favourites for products 3, 8 and 11,
     * with 8 gone, leave 3 and 11 stored, and the count then shows 2.
     */
    private void removeStaleFavorites() {
        try {

            List<AddToFav_Table> favorites = favoriteDao.queryBuilder().list();

            if (favorites.size() > 0) {
                boolean removed = false;
                for (int i = 0; i < favorites.size(); i++) {
                    QueryBuilder<Catalog_Product_Table> qb = catalogProductDao.queryBuilder();
                    qb.where(Catalog_Product_Table_Dao.Properties.Product_id.eq(favorites.get(i).getProductId()));
                    if (qb.list().size() == 0) {
                        removed = true;
                        favorites.remove(i);
                        // the next entry has moved into this index
                        i--;
                    }
                }
                if (removed) {
                    // All rows are deleted and the kept list is inserted again in one call,
                    // instead of deleting single rows.
                    favoriteDao.deleteAll();
                    favoriteDao.insertInTx(favorites);
                    updateCartCount();
                }
            }

        } catch (Exception e) {
            HomeBaseActivity.logError(e);
            hideLoading();
            stopRefreshing();
        }
    }

    /**
     * On a worker thread, downloads advertisement rows when their flag is false and replaces the
     * table. It then always shows an advertisement from whatever rows are stored.
     */
    private void loadAdvertisements() {
        loadAdsThread = new Thread() {
            public void run() {
                try {

                    if (!sessionManager.isAdsDownloaded()) {
                        JSONObject submitObject = new JSONObject();
                        int serverRequestTries = 0;
                        submitObject.put("ver", AppConfig.versionName);
                        submitObject.put("action", "advertisement_details");
                        submitObject.put("dev", "AP");
                        JSONObject adsResponse;
                        do {

                            adsResponse = HttpJsonClient.postJson(false, AppConfig.baseUrl, submitObject);
                        } while (++serverRequestTries < 3 && adsResponse == null);
                        if (adsResponse != null) {
                            if (adsResponse.get("check").toString().equalsIgnoreCase("Success")) {
                                advertisementImagesDao.deleteAll();
                                sessionManager.setAdsDownloaded(false);
                                String timeStamp = adsResponse.getString("tstmp");
                                sessionManager.setAdvertisementTimestamp(timeStamp);
                                JSONArray adsJson = adsResponse.getJSONArray("details");
                                Advertisement_Images_Table advertisement = null;
                                final Advertisement_Images_Table[] advertisementObjects = new Advertisement_Images_Table[adsJson.length()];
                                for (int t = 0; t < adsJson.length(); t++) {
                                    JSONObject adJson = adsJson.getJSONObject(t);
                                    String imageURL = adJson.optString("thumbnail_image_url");
                                    String type = adJson.optString("type");
                                    String action = "";
                                    // The action text comes from the field named by the type
                                    // itself, so a "link" ad reads its "link" field. onClick later
                                    // treats a link action as a URI and an article action as JSON
                                    // with category and article ids; a type of "none" stores
                                    // "none".
                                    if (type.equalsIgnoreCase("none"))
                                        action = "none";
                                    else
                                        action = adJson.optString(type);
                                    // The null id leaves the key to the DAO; showAdvertisement
                                    // later looks rows up by that id.
                                    advertisement = new Advertisement_Images_Table(null, imageURL, type, action);
                                    advertisementObjects[t] = advertisement;
                                }
                                advertisementImagesDao.insertInTx(advertisementObjects);
                                sessionManager.setAdsDownloaded(true);
                            }
                        }

                    }
                    // Called whether or not a download happened; showAdvertisement touches views,
                    // so it is posted to the UI thread.
                    showAdvertisementOnUiThread();

                } catch (Exception e) {
                    HomeBaseActivity.logError(e);
                }
            }
        };

        loadAdsThread.start();
    }

    private void showAdvertisementOnUiThread() {
        runOnUiThread(new Runnable() {

            public void run() {
                showAdvertisement();
            }
        });

    }

    /**
     * When the publisher_id string is "0", shows the advertisement whose id equals the stored ad
     * index in img_advertisement and advances the index for next time. Otherwise it does nothing,
     * because setupLayout attached a banner instead.
     */
    public void showAdvertisement() {

        if (getString(R.string.publisher_id).equalsIgnoreCase("0")) {

            advertisements = null;
            try {

                sharedDatabase.beginTransaction();
                // The query runs between beginTransaction and endTransaction on sharedDatabase. If
                // it throws, advertisements stays null and no image is loaded.
                advertisements = advertisementImagesDao.queryBuilder().where(Advertisement_Images_Table_Dao.Properties.Id.eq(storage.getAdIndex())).list();
                sharedDatabase.endTransaction();

            } catch (Exception e) {
                e.printStackTrace();
            }
            ImageView adImage = findViewById(R.id.img_advertisement);
            adImage.setScaleType(ImageView.ScaleType.FIT_XY);
            adImage.setOnClickListener(this);
            imageLoader = new BitmapLoader(this);

            int adIndex = storage.getAdIndex();
            if (advertisements != null && advertisements.size() > 0) {
                imageLoader.loadImage(this, advertisements.get(0).getThumbnailImageUrl(), adImage, AppConfig.screenWidth, 50, false, false, true);
                // The index cycles through the stored count. With 3 ads, index 2 gives 3 >= 3, so
                // it moves to 3; index 3 gives 3 >= 4, which is false, so it wraps to 1. The index
                // advances only when a row was found for the current index.
                if (advertisementImagesDao.queryBuilder().count() >= (adIndex + 1)) {
                    storage.setAdIndex(adIndex + 1);
                } else {
                    storage.setAdIndex(1);
                }
            }
        }
    }

    /**
     * Clears the catalog, product, group and ads flags, stores a new sync time and loads, marking
     * pendingRefresh so showCatalogs clears the disk cache afterwards. The description and
     * category flags are left as they are.
     */
    private void forceRefresh() {
        pendingRefresh = true;
        sessionManager.setCatalogLoaded(false);
        sessionManager.setProductsDownloaded(false);
        sessionManager.setGroupsSynced(false);
        sessionManager.setAdsDownloaded(false);
        sessionManager.scheduleNextSync();
        loadData();
    }

    /**
     * Flips menuOpen. Pull-to-refresh is off while the menu is open, so a drag on the grid does
     * not start a reload, and the menu entries are rebuilt each time the menu opens.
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

    /**
     * For the listed request codes the menu is closed and the grid redrawn; 2021 and 2022 only
     * redraw the grid. The base class receives every result, listed or not.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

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
                if (menuOpen) {
                    toggleMenu();
                }
                closeSlidingMenu();
                if (catalogAdapter != null) {
                    catalogAdapter.notifyDataSetChanged();
                }
                break;
            case 2021:
            case 2022:
                if (catalogAdapter != null) {
                    catalogAdapter.notifyDataSetChanged();
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);

    }


    /**
     * Builds a new CatalogAdapter over the current list each time; with a null or empty list the
     * grid keeps its previous adapter.
     */
    public void bindCatalogAdapter() {
        if (catalogs != null && catalogs.size() > 0) {
            catalogAdapter = new CatalogAdapter(this, catalogs);
            catalogGrid.setAdapter(catalogAdapter);
        }

    }

    /**
     * The menu key behaves like the menu button. The back key leaves from the start page, closes
     * search results when they are shown, and otherwise finishes with a slide animation.
     */
    @Override
    public void onKeyUnhandled(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_MENU) {
            toggleMenu();
            toggleSlidingMenu();
            logSelectContent(ScreenName.CatalogActivity.name(), ClickEvent.MENU_BUTTON_PRESS.name());
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isStartPage("CTLG")) {
                // Before leaving the start page, an open transaction on sharedDatabase is ended
                // and the exit is recorded through storage.setExitRequested.
                if (sharedDatabase.inTransaction()) {
                    sharedDatabase.endTransaction();
                }
                if (loadProductsThread != null && loadProductsThread.getState() != Thread.State.TERMINATED)
                    loadProductsThread = null;
                loadAdsThread = null;
                Thread.currentThread().interrupt();
                response = null;
                storage.setExitRequested(true);
                finish();
            } else if (searchActive) {

                pullRefreshGrid.setVisibility(View.VISIBLE);
                searchGrid.setVisibility(View.GONE);
                searchPage.setVisibility(View.GONE);
                titleText.setText(getString(R.string.ctlg).toUpperCase());
                searchActive = false;

            } else {
                finish();
                overridePendingTransition(R.anim.slideinfromleft, R.anim.slideouttoright);
            }
        }

    }

    /**
     * Empties and drops the catalog and advertisement lists before the screen is destroyed.
     */
    @Override
    public void onPreDestroy() {

        if (catalogs != null) {
            catalogs.clear();
        }
        catalogs = null;
        if (advertisements != null) {
            advertisements.clear();
        }
        advertisements = null;
    }

    /**
     * Turns horizontal flings into menu toggles for onTouch. Single taps are never consumed here,
     * and confirmed taps are consumed only while the menu is closed.
     */
    public class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            boolean result = true;
            if (AppConfig.swipeDisabled)
                return false;
            else {
                // A leftward fling needs more than 100 pixels of travel and more than 150 pixels
                // per second. Example: down at x 400 and up at x 250 travels 150, so with enough
                // speed an open menu closes, after pressedDrawable is put back on the adapter's
                // pressedView.
                if (e1.getX() - e2.getX() > 100 && Math.abs(velocityX) > 150) {
                    if (menuOpen) {
                        if (catalogAdapter != null && catalogAdapter.pressedDrawable != null && catalogAdapter.pressedView != null) {
                            catalogAdapter.pressedView.setImageDrawable(catalogAdapter.pressedDrawable);
                            catalogAdapter.pressedView = null;
                        }
                        toggleMenu();
                        toggleSlidingMenu();
                        pullRefreshGrid.setEnabled(false);
                        return result;
                    }
                } else if (e2.getX() - e1.getX() > 100 && Math.abs(velocityX) > 150 && !menuOpen) {
                    toggleMenu();
                    toggleSlidingMenu();
                    return result;
                }
            }
            return false;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            // A confirmed tap while the menu is closed counts as consumed, which makes onTouch
            // close the search keyboard.
            if (menuOpen)
                return false;
            else
                return true;
        }
    }
}
