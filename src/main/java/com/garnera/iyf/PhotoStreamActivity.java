/*
 * Shows member photos in a pull-to-refresh grid, with a sliding side menu and either a banner or
 * rotating database image advertisements. On the first start, onPostStart styles the layout, then
 * either forces a full reload or calls loadContent. loadContent runs fetchPhotoList on a worker
 * thread. That thread fills the photos list and hands off to onPhotosLoaded, which rebuilds the
 * grid adapter on the UI thread. When this screen is the "PHSTRM" start page, loadContent also
 * syncs groups and runs fetchAdvertisements, which stores ad rows before showAdvertisement picks
 * one by a rotating index. The refreshing and menuOpen flags, shared across threads and listeners,
 * tie the pull gesture to the loading indicators and govern ad clicks.
 */
package com.garnera.iyf;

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
import com.garnera.adapter.PhotoStreamAdapter;
import com.garnera.config.AppConfig;
import com.garnera.config.TrackingIds.ClickEvent;
import com.garnera.config.TrackingIds.ScreenName;
import com.garnera.model.ArticleLink;
import com.garnera.model.BitmapLoader;
import com.garnera.model.GroupListSyncer;
import com.garnera.model.ImageRecord;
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

/**
 * Extends HomeBaseActivity, using its sessionManager, storage, DAOs, sharedDatabase, adManager and
 * sliding-menu helpers, and acts as the click and touch listener for its own views.
 */
public class PhotoStreamActivity extends HomeBaseActivity {

    private PullToRefreshGridView pullRefreshList;
    private PhotoStreamAdapter photoAdapter;

    /**
     * Last raw reply to the photo list request, written by the worker thread in fetchPhotoList and
     * set to null when back is pressed on the start page.
     */
    private JSONObject photoListResponse = null;

    private RelativeLayout menuContainer = null;

    private LinearLayout menuLayout = null;
    private LinearLayout tracksLayout = null;
    private LinearLayout adLayout = null;

    private GridView photoGrid = null;
    /**
     * Null until the first successful photo list; later fetches clear and refill this same list,
     * and replacePhoto edits it in place.
     */
    private List<ImageRecord> photos = null;
    /**
     * Rows matched by the current ad index in showAdvertisement; onClick reads element 0 to decide
     * where a tap on the ad image leads.
     */
    private List<Advertisement_Images_Table> advertisements = null;

    /**
     * True while a pull-to-refresh is in progress; it suppresses showLoading in the worker
     * threads, and whichever of onPhotosLoaded or stopRefreshAnimation runs first resets it and
     * ends the pull animation.
     */
    private boolean refreshing = false;
    private ImageView menuButton = null;
    private ImageView clientImage = null;
    private ImageView addButton = null;

    private GestureDetector gestureDetector = null;
    private TextView clientNameView = null;

    private BitmapLoader imageLoader = null;
    /**
     * Flipped only through toggleMenu, which also enables or disables pull-to-refresh; ad clicks,
     * flings and single taps check it.
     */
    public boolean menuOpen = false;

    private RelativeLayout blankLayout = null;
    /**
     * Cleared in onRestart, so onPostStart does its setup and initial load only on this instance's
     * first start.
     */
    private boolean firstRun = true;

    private boolean clearCacheAfterLoad = false;

    /**
     * Emptied, or created, on every refreshGrid call before the adapter is rebuilt.
     */
    public Vector<View> cachedViews = null;

    /**
     * Latest ad download thread; the back key on the start page drops this reference.
     */
    private Thread adFetchThread = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Layout, slide duration and menu side are set before super.onCreate, so they are already
        // in place when the base class's onCreate runs.
        setLayouts(R.layout.sliding_menu, R.layout.photostream);
        setSlideDuration(300L);
        setMenuMode(MENU_LEFT);
        super.onCreate(savedInstanceState);
        pullRefreshList = findViewById(R.id.pull_refresh_list_photo);
        pullRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {

            @Override
            public void onRefresh(PullToRefreshBase<GridView> refreshView) {
                // Setting the flag before loading keeps fetchPhotoList from showing the loading
                // indicator over the pull animation.
                refreshing = true;
                loadContent();
            }
        });
        // Re-enables the menu flings; onFling ignores every fling while this shared flag is set.
        AppConfig.swipeDisabled = false;
        photoGrid = pullRefreshList.getRefreshableView();
        photoGrid.setVerticalFadingEdgeEnabled(false);
        blankLayout = findViewById(R.id.llshowwhenblank);
        menuButton = findViewById(R.id.txtButton);
        menuButton.setOnClickListener(this);
        addButton = findViewById(R.id.imgAddButton);
        addButton.setOnClickListener(this);
        menuContainer = findViewById(R.id.rr_menu);
        menuLayout = findViewById(R.id.ll_menu);
        clientImage = findViewById(R.id.img_client);
        clientImage.setOnClickListener(this);
        clientNameView = findViewById(R.id.tv_client_name);
        tracksLayout = findViewById(R.id.tracks);

        // this code is for applying the advertisement settings
        adLayout = findViewById(R.id.llGoogleAd);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Reapplies the session's language to the resources before rebuilding, so the restyled
        // views keep that locale after the change; the ad manager is released here and
        // applyLayoutStyle creates a new one when a publisher id is set.
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = new Locale(sessionManager.getLanguage());
        res.updateConfiguration(conf, dm);
        handleLowMemory();
        releaseAdManager();
        updateScreenMetrics();
        applyLayoutStyle();
        // Rebuilds the adapter and reapplies the grid spacing from the updated screen metrics.
        refreshGrid();
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onRestart() {
        // Coming back to this screen skips the first-run setup in onPostStart but advances to the
        // next stored advertisement.
        firstRun = false;
        AppConfig.swipeDisabled = false;
        try {
            showAdvertisement();
        } catch (Exception e) {
            logError(e);
        }
        // this code is for starting and pausing the advertisement
        if (adManager != null) {
            adManager.resume();
        }
        super.onRestart();
    }

    @Override
    protected void onStop() {
        // this code is for starting and pausing the advertisement
        if (adManager != null) {
            adManager.pause();
        }
        super.onStop();
    }

    @Override
    public void onPostStart() {
        // AppConfig.startPageShown is set only when "PHSTRM" is the start page.
        if (isStartPage("PHSTRM")) {
            AppConfig.startPageShown = true;
        }
        handleLowMemory();
        if (firstRun) {
            // The detector serves onTouch; its TouchGestureListener opens or closes the menu on
            // horizontal flings.
            gestureDetector = new GestureDetector(new TouchGestureListener());
            applyLayoutStyle();
            // The full reload runs only on the "PHSTRM" page, with no download started, a network
            // connection, and the next sync time reached. Otherwise the content is just fetched.
            if (isStartPage("PHSTRM") && !downloadStarted && isNetworkConnected() && sessionManager.getNextSyncTime() <= System.currentTimeMillis()) {
                resetAndReload();
            } else {
                loadContent();
            }
            new View.OnTouchListener() {

                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return gestureDetector.onTouchEvent(motionEvent);
                }
            };
        }
    }

    /**
     * Forces a full reload. Clearing the advertisements flag makes fetchAdvertisements request
     * them again, and clearCacheAfterLoad makes onPhotosLoaded call clearDiskCache once after the photos
     * arrive.
     */
    private void resetAndReload() {
        clearCacheAfterLoad = true;
        sessionManager.setGroupsSynced(false);
        sessionManager.setAdsDownloaded(false);
        sessionManager.scheduleNextSync();
        loadContent();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Relies on onPostStart having created gestureDetector before any touch arrives here.
        return gestureDetector.onTouchEvent(event);
    }

    private void applyLayoutStyle() {
        // Posted to the UI thread because it resizes and restyles views; every size goes through
        // toScaledWidth or toScaledHeight so the header, menu and buttons follow the screen
        // metrics.
        runOnUiThread(new Thread() {

            @Override
            public void run() {
                try {
                    // Only a logged-in session gets the avatar, the name and a visible menu
                    // container; the padding, fonts and title below apply either way.
                    if (sessionManager.isLoggedIn()) {
                        imageLoader = new BitmapLoader(PhotoStreamActivity.this);
                        // Width and height both use the width scale so the avatar stays square.
                        clientImage.getLayoutParams().width = toScaledWidth(44);
                        clientImage.getLayoutParams().height = toScaledWidth(44);
                        imageLoader.loadImage(PhotoStreamActivity.this, sessionManager.getClientImageUrl(), clientImage, 50, 50, true, true, false);
                        menuContainer.setVisibility(View.VISIBLE);
                        clientNameView.setText(sessionManager.getFullName());
                    }
                    menuContainer.setPadding(toScaledWidth(10), toScaledHeight(10), toScaledWidth(10), toScaledHeight(10));
                    menuLayout.setPadding(toScaledWidth(5), 0, 0, 0);
                    findViewById(R.id.vMenuSeperator1).getLayoutParams().height = toScaledHeight(1);
                    clientNameView.setTypeface(storage.getFonts().nameTypeface);
                    clientNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, toScaledWidthFloat(12));
                    findViewById(R.id.lltitle).getLayoutParams().height = toScaledHeight(44);
                    findViewById(R.id.lltitle).setPadding(toScaledWidth(10), 0, toScaledWidth(10), 0);
                    TextView titleView = findViewById(R.id.txttitle);
                    titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, toScaledWidthFloat(16));
                    titleView.setTypeface(storage.getFonts().titleTypeface);
                    // On the start page the title is the app name, upper-cased unless nav_ttl_sml
                    // is "1"; on other pages it is the upper-cased photo-stream label.
                    if (isStartPage("PHSTRM")) {
                        titleView.setText(getString(R.string.app_name).toUpperCase());
                        if (getString(R.string.nav_ttl_sml).equalsIgnoreCase("1")) {
                            titleView.setText(getString(R.string.app_name));
                        }
                    } else {
                        titleView.setText(getString(R.string.phstrm).toUpperCase());
                    }
                    TextView blankMessageView = findViewById(R.id.txt_showwhenblank);
                    blankMessageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, toScaledWidthFloat(15));
                    blankMessageView.setTypeface(storage.getFonts().messageTypeface);
                    menuButton.getLayoutParams().width = toScaledWidth(30);
                    menuButton.getLayoutParams().height = toScaledWidth(30);
                    addButton.getLayoutParams().width = toScaledWidth(28);
                    addButton.getLayoutParams().height = toScaledWidth(28);

                    // Start of code for placing the advertisement if the publisher id is present

                    if (!getString(R.string.publisher_id).equalsIgnoreCase("0")) {
                        // The container is emptied and hidden until an ad actually loads, so a
                        // failed load shows no empty strip.
                        adLayout.removeAllViews();
                        adLayout.setVisibility(View.GONE);
                        adManager = new AdBannerController(PhotoStreamActivity.this, new AdListener2() {

                            @Override
                            public void onAdLoaded() {
                                if (isSdkSupported()) {
                                    // The grid is anchored above the banner only once an ad has
                                    // arrived; before that it keeps its original layout.
                                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) pullRefreshList.getLayoutParams();
                                    params.addRule(RelativeLayout.ABOVE, R.id.llGoogleAd);
                                    pullRefreshList.setLayoutParams(params);
                                    adLayout.setVisibility(View.VISIBLE);
                                    adLayout.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                                }

                            }
                        });
                        adManager.addToLayout(adLayout);
                    }
                    // End of code for placing the advertisement if the publisher id is present
                } catch (Exception e) {
                    logError(e);
                }
            }
        });
    }

    public void loadContent() {
        // Without a network only a message is shown, and the current grid stays as it is.
        if (isNetworkConnected()) {
            fetchPhotoList();
            if (isStartPage("PHSTRM")) {
                // On the start page the group sync and a fresh ad download run alongside the photo
                // fetch; other pages only show the next stored ad.
                new GroupListSyncer(this);
                fetchAdvertisements();
            } else {
                showAdvertisement();
            }
        } else {
            showMessageDialog(getString(R.string.no_internet));
        }
    }

    private void fetchPhotoList() {
        // The network call runs off the UI thread; grid and indicator updates go through
        // onPhotosLoaded, stopRefreshAnimation and updateBlankView, which post to the UI thread.
        Thread thread = new Thread() {

            @Override
            public void run() {
                try {
                    if (!refreshing) {
                        showLoading();
                    }
                    // Credentials are added only for a logged-in session, while memberid is sent
                    // either way.
                    JSONObject photoListRequest = new JSONObject();
                    photoListRequest.put("ver", AppConfig.versionName);
                    photoListRequest.put("action", "photolist");
                    photoListRequest.put("dev", "AP");
                    photoListRequest.put("memberid", sessionManager.getMemberId());
                    if (sessionManager.isLoggedIn()) {
                        photoListRequest.put("username", sessionManager.getUsername());
                        photoListRequest.put("password", sessionManager.getPassword());
                    }
                    // Up to three attempts, stopping at the first non-null reply; if all three
                    // return null, photos is left unchanged and onPhotosLoaded simply redraws the
                    // old list.
                    int numberOfTries = 0;
                    do {
                        photoListResponse = HttpJsonClient.postJson(false, AppConfig.baseUrl, photoListRequest);
                        numberOfTries++;
                    } while (numberOfTries < 3 && photoListResponse == null);
                    if (photoListResponse != null) {
                        String status = photoListResponse.getString("check");
                        // Any status other than Success calls clearAllData and leaves photos as it
                        // was.
                        if (status != null && status.equalsIgnoreCase("Success")) {
                            // Once created, the list is cleared and refilled in place rather than
                            // replaced.
                            if (photos != null) {
                                photos.clear();
                            } else {
                                photos = new ArrayList<ImageRecord>();
                            }
                            JSONObject uploaders = photoListResponse.getJSONObject("uploaders");
                            JSONArray photosJson = photoListResponse.getJSONArray("photos");
                            for (int i = 0; i < photosJson.length(); i++) {
                                String photoId = photosJson.getJSONObject(i).optString("id", "");
                                String ownerId = photosJson.getJSONObject(i).optString("mem_id", "");
                                // The uploader name comes from the uploaders object keyed by the
                                // photo's mem_id; a mem_id with no entry there throws, which ends
                                // the loop in the catch block with the list only partly filled.
                                String uploaderName = uploaders.getJSONObject(ownerId).optString("name");
                                String photoUrl = photosJson.getJSONObject(i).optString("img_url", "");
                                String caption = photosJson.getJSONObject(i).optString("cptn", "");
                                // Missing count and flag fields default to "0", and missing text
                                // fields to an empty string.
                                String dateAdded = photosJson.getJSONObject(i).optString("tstmp", "0");
                                String liked = photosJson.getJSONObject(i).optString("liked", "0");
                                String likes = photosJson.getJSONObject(i).optString("likes", "0");
                                String commentCount = photosJson.getJSONObject(i).optString("cmt_cnt", "0");
                                ImageRecord record = new ImageRecord(photoId, ownerId, uploaderName, photoUrl, caption, dateAdded, liked, likes, commentCount);
                                photos.add(record);
                            }
                        } else {
                            clearAllData();
                        }
                    }
                    // Reached also when every attempt returned null, so the loading indicator and
                    // pull animation still end.
                    onPhotosLoaded();
                } catch (Exception e) {
                    // On a JSON or network error the indicators are stopped here, and the blank
                    // message reflects whatever the grid currently holds.
                    logError(e);
                    hideLoading();
                    stopRefreshAnimation();
                    updateBlankView();
                }
            }
        };
        thread.start();
    }

    private void stopRefreshAnimation() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // This check makes the call a no-op when no pull is running or onPhotosLoaded has
                // already completed it.
                if (refreshing && pullRefreshList != null) {
                    refreshing = false;
                    pullRefreshList.onRefreshComplete();
                }
            }
        });
    }

    private void onPhotosLoaded() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                refreshGrid();
                hideLoading();
                // clearDiskCache runs only after a reload started by resetAndReload. The flag is cleared
                // so later refreshes skip it.
                if (clearCacheAfterLoad) {
                    clearDiskCache();
                }
                clearCacheAfterLoad = false;
                if (refreshing) {
                    refreshing = false;
                    pullRefreshList.onRefreshComplete();
                }
                // A next sync time of 0 means none is scheduled yet, so the first load to reach
                // here schedules one.
                if (sessionManager.getNextSyncTime() == 0) {
                    sessionManager.scheduleNextSync();
                }
                updateBlankView();
            }
        });
    }

    public void refreshGrid() {
        // With no photos yet, this only resets cachedViews and leaves the grid's adapter as it
        // was.
        if (cachedViews != null)
            cachedViews.clear();
        else
            cachedViews = new Vector<View>();
        if (photos != null) {
            photoAdapter = new PhotoStreamAdapter(PhotoStreamActivity.this, photos);
            photoGrid.setHorizontalSpacing(toScaledWidth(1));
            photoGrid.setVerticalSpacing(toScaledHeight(1));
            photoGrid.setAdapter(photoAdapter);
        }
    }

    private void updateBlankView() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // The blank message shows when the grid is missing or has no items, for example
                // after a failed first load.
                if (photoGrid != null && photoGrid.getCount() > 0) {
                    blankLayout.setVisibility(View.GONE);
                } else {
                    blankLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    // start of code for fetching advertisement

    private void fetchAdvertisements() {
        // Downloads ad details only when the session says none are stored, then calls
        // showAdvertisement unless an exception occurs; resetAndReload clears that flag to force a
        // new download.
        adFetchThread = new Thread() {

            @Override
            public void run() {
                try {
                    if (!sessionManager.isAdsDownloaded()) {
                        JSONObject adRequest = new JSONObject();
                        adRequest.put("ver", AppConfig.versionName);
                        adRequest.put("action", "advertisement_details");
                        adRequest.put("dev", "AP");
                        int numberOfTries = 0;
                        JSONObject response;
                        do {
                            response = HttpJsonClient.postJson(false, AppConfig.baseUrl, adRequest);
                            numberOfTries++;
                        } while (numberOfTries < 3 && response == null);
                        // On success the old rows are deleted before the new ones are inserted in
                        // one transaction; the downloaded flag is set to false first and to true
                        // only after the insert, so a failure midway makes the next call download
                        // again.
                        if (response != null && response.get("check").toString().equalsIgnoreCase("Success")) {
                            advertisementImagesDao.deleteAll();
                            sessionManager.setAdsDownloaded(false);
                            sessionManager.setAdvertisementTimestamp(response.getString("tstmp"));
                            JSONArray advDetails = response.getJSONArray("details");
                            // One row per detail entry; the id is passed as null, leaving it to
                            // the database to assign.
                            Advertisement_Images_Table advertisementRows[] = new Advertisement_Images_Table[advDetails.length()];
                            for (int i = 0; i < advDetails.length(); i++) {
                                JSONObject adDetail = advDetails.getJSONObject(i);
                                String imageUrl = adDetail.getString("thumbnail_image_url");
                                String type = adDetail.getString("type");
                                // the target is stored under the key named by the type
                                String typeDesc = type.equalsIgnoreCase("none") ? "none" : adDetail.getString(type);
                                advertisementRows[i] = new Advertisement_Images_Table(null, imageUrl, type, typeDesc);
                            }
                            advertisementImagesDao.insertInTx(advertisementRows);
                            sessionManager.setAdsDownloaded(true);

                        }
                    }
                    // Also runs when no download was needed, so a stored ad is still shown.
                    showAdvertisement();
                } catch (Exception e) {
                    logError(e);
                }

            }
        };
        adFetchThread.start();
    }

    private void showAdvertisement() {
        // Acts only when there is no publisher id; otherwise the banner set up in applyLayoutStyle
        // covers ads and this does nothing.
        if (getString(R.string.publisher_id).equalsIgnoreCase("0")) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // The stored index is used as the row id to display, and is advanced
                    // afterwards.
                    int advertisementId = storage.getAdIndex();
                    try {
                        sharedDatabase.beginTransaction();
                        advertisements = null;
                        advertisements = advertisementImagesDao.queryBuilder()
                                .where(Advertisement_Images_Table_Dao.Properties.Id.eq(advertisementId)).list();
                        sharedDatabase.endTransaction();
                        ImageView advertisementView = findViewById(R.id.img_advertisement);
                        advertisementView.setOnClickListener(PhotoStreamActivity.this);
                        advertisementView.setScaleType(ImageView.ScaleType.FIT_XY);
                        imageLoader = new BitmapLoader(PhotoStreamActivity.this);
                        // An empty result, such as an index with no matching row, leaves the image
                        // view as it was.
                        if (advertisements != null && advertisements.size() > 0) {
                            imageLoader.loadImage(PhotoStreamActivity.this, advertisements.get(0).getThumbnailImageUrl(), advertisementView, AppConfig.screenWidth, 50,
                                    false, false, true);
                        }
                        // rotate to the next advertisement, wrapping around to the first
                        if (advertisementImagesDao.queryBuilder().count() >= advertisementId + 1) {
                            // The next index is advertisementId + 1 while the row count covers it,
                            // otherwise 1; with 3 rows, index 2 becomes 3, and index 3 wraps to 1
                            // because 3 >= 4 fails.
                            storage.setAdIndex(advertisementId + 1);
                        } else {
                            storage.setAdIndex(1);
                        }
                    } catch (Exception e) {
                        logError(e);
                    }
                }
            });
        }

    }

    // end of code for fetching advertisement

    private void toggleMenu() {
        // Pull-to-refresh is disabled while the sliding menu is open.
        if (menuOpen) { // Menu Hide
            menuOpen = false;
            pullRefreshList.setPullToRefreshEnabled(true);
        } else { // Menu Show
            menuOpen = true;
            pullRefreshList.setPullToRefreshEnabled(false);
        }
    }

    @Override
    public void onClick(View view) {
        // The menu button flips menuOpen, rebuilds the menu contents, then slides the menu.
        switch (view.getId()) {
            case R.id.txtButton:
                toggleMenu();
                logSelectContent(ScreenName.PhotoStreamActivity.name(), ClickEvent.MENU_BUTTON_PRESS.name()); // analytics
                buildMenu(ScreenName.PhotoStreamActivity.name(), tracksLayout);
                toggleSlidingMenu();
                break;
            case R.id.imgAddButton:
                startActivity(new Intent(PhotoStreamActivity.this, PhotoUploaderActivity.class));
                break;
            case R.id.img_client:
                openAvatarSettings(ScreenName.PhotoStreamActivity.name());
                break;
            case R.id.img_advertisement:
                // Ad taps are ignored while the menu is open; the row's type picks the target: a
                // link opens its URL, while an article is resolved against the local tables.
                if (advertisements.size() > 0 && !menuOpen) {
                    if (advertisements.get(0).getType().equalsIgnoreCase("link")) {
                        try {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(advertisements.get(0).getTypeDesc()));
                            browserIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(browserIntent);
                        } catch (Exception e) {
                            logError(e);
                        }
                    } else if (advertisements.get(0).getType().equalsIgnoreCase("article")) {
                        try {

                            // For article ads the stored target is JSON, with c holding the
                            // category id and a holding the article id, both as strings.
                            JSONObject adTarget = new JSONObject(advertisements.get(0).getTypeDesc());
                            Long catId = Long.valueOf(adTarget.getString("c"));
                            Long artId = Long.valueOf(adTarget.getString("a"));
                            String catName = getCategoryName(catId);
                            String artTitle = getArticleTitle(artId, catId);
                            // Nothing opens when either id is missing from the local tables; the
                            // link is handed over through storage rather than through intent
                            // extras.
                            if (catName != null && artTitle != null) {
                                Intent intent = new Intent(PhotoStreamActivity.this, ArticleDetailsActivity.class);
                                storage.setArticleLink(new ArticleLink(catId, catName, artId, artTitle));
                                // Request code 2001 makes onActivityResult close the sliding menu
                                // on return.
                                startActivityForResult(intent, 2001);
                            }
                        } catch (Exception e) {
                            logError(e);
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onKeyUnhandled(int keyCode, KeyEvent event) {
        // The hardware menu key does the same as the menu button.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            toggleMenu();
            logSelectContent(ScreenName.PhotoStreamActivity.name(), ClickEvent.MENU_BUTTON_PRESS.name()); // analytics
            buildMenu(ScreenName.PhotoStreamActivity.name(), tracksLayout);
            toggleSlidingMenu();
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back on the start page ends any open database transaction, sets the exit request in
            // storage and finishes; on other pages it finishes with a slide-out animation.
            if (isStartPage("PHSTRM")) {
                if (sharedDatabase.inTransaction()) {
                    sharedDatabase.endTransaction();
                }
                adFetchThread = null;
                Thread.currentThread().interrupt();
                photoListResponse = null;
                storage.setExitRequested(true);
                finish();
            } else {
                finish();
                overridePendingTransition(R.anim.slideinfromleft, R.anim.slideouttoright); // slide right-left
            }
        }
    }

    public String getArticleTitle(long articleId, long categoryId) {
        QueryBuilder<Articles_Table> articleQueryBuilder = articlesDao.queryBuilder();
        articleQueryBuilder.where(Articles_Table_Dao.Properties.Cat_ref_id.eq(categoryId), Articles_Table_Dao.Properties.Article_id.eq(articleId));
        // Matches both the category and the article id, returning the first match's name, or null
        // when none match.
        if (articleQueryBuilder.list().size() > 0)
            return articleQueryBuilder.list().get(0).getArticleName();
        else
            return null;
    }

    public String getCategoryName(long id) {
        QueryBuilder<Categories_Table> categoryQueryBuilder = categoriesDao.queryBuilder();
        // Returns the first category with this id, or null.
        categoryQueryBuilder.where(Categories_Table_Dao.Properties.Cat_id.eq(id));
        if (categoryQueryBuilder.list().size() > 0)
            return categoryQueryBuilder.list().get(0).getCategoryName();
        else
            return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The listed request codes close the sliding menu, first clearing menuOpen if it is set so
        // pull-to-refresh comes back; 2016 refreshes the current photo; other codes are ignored.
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
            case 2018:
            case 2019:
            case 2020:
            case 2021:
                // The ad's article (2001) returns with the menu closed, so only an open menu flips.
                if (menuOpen) {
                    toggleMenu();
                }
                closeSlidingMenu();
                break;
            case 2016:
                replacePhoto();
                break;
        }
    }

    public void replacePhoto() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Puts storage's current photo back at the index of the entry whose id matches it
                // ignoring case, so edits made elsewhere show in the grid; if no id matches, the
                // record is inserted at position 0.
                ImageRecord record = storage.getCurrentPhoto();
                if (record != null) {
                    int position = 0;
                    for (int i = 0; i < photos.size(); i++) {
                        if (record.getId().equalsIgnoreCase(photos.get(i).getId())) {
                            photos.remove(i);
                            position = i;
                            break;
                        }
                    }
                    photos.add(position, record);
                    photoAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Sends a like for storage's current photo with up to three attempts; any non-null reply marks
     * the photo liked and takes the like count from the reply's count field, an empty string if
     * absent, before replacePhoto redraws it.
     */
    public void likePhoto() {
        Thread thread = new Thread() {

            @Override
            public void run() {
                try {
                    if (!refreshing) {
                        showLoading();
                    }
                    JSONObject likeRequest = new JSONObject();
                    likeRequest.put("ver", AppConfig.versionName);
                    likeRequest.put("action", "insrtLike");
                    likeRequest.put("dev", "AP");
                    likeRequest.put("username", sessionManager.getUsername());
                    likeRequest.put("password", sessionManager.getPassword());
                    likeRequest.put("pid", storage.getCurrentPhoto().getId());
                    likeRequest.put("membrid", sessionManager.getMemberId());
                    int numberOfTries = 0;
                    JSONObject response;
                    do {
                        response = HttpJsonClient.postJson(false, AppConfig.baseUrl, likeRequest);
                        numberOfTries++;
                    } while (numberOfTries < 3 && response == null);
                    if (response != null) {
                        storage.getCurrentPhoto().setFavorite("1");
                        storage.getCurrentPhoto().setLikeCount(response.optString("count"));
                        replacePhoto();
                    }
                    hideLoading();
                    stopRefreshAnimation();
                } catch (Exception e) {
                    hideLoading();
                    stopRefreshAnimation();
                    logError(e);
                }
            }
        };
        thread.start();
    }

    @Override
    public void onPreDestroy() {
        // The shared photo list is emptied when this screen is destroyed.
        if (AppConfig.photos != null)
            AppConfig.photos.clear();
    }

    /**
     * Turns horizontal flings of more than 100 px at a speed above 150 px/s into menu actions:
     * leftward closes an open menu and disables the pull list, rightward builds and opens a closed
     * menu.
     */
    public class TouchGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (!AppConfig.swipeDisabled) {
                // For example, a fling from x=400 to x=250 at -900 px/s travels 150 px left at
                // speed 900, so it closes the menu if it is open.
                if (e1.getX() - e2.getX() > 100 && Math.abs(velocityX) > 150) {
                    if (menuOpen) {
                        toggleMenu();
                        toggleSlidingMenu();
                        pullRefreshList.setEnabled(false);
                        return true;
                    }
                } else if (e2.getX() - e1.getX() > 100 && Math.abs(velocityX) > 150) {
                    if (!menuOpen) {
                        toggleMenu();
                        buildMenu(ScreenName.PhotoStreamActivity.name(), tracksLayout);
                        toggleSlidingMenu();
                        return true;
                    }
                }
            }
            return false;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Single taps are reported as unhandled while the menu is open and as handled
            // otherwise.
            return !menuOpen;
        }

    }
}
