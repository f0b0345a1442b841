/*
 * Shows the list of bookable resource types fetched from the server, lets the user open one, and
 * hosts a left sliding menu plus an advertisement slot. The first start styles the views, runs
 * ResourceTypesTask to fill resourceTypes and, once it finishes, showResourceTypes binds that list
 * to the ListView. The menuOpen flag mirrors the sliding menu's state, and every path that slides
 * the menu flips it first, so taps, swipes, the menu key and returning activities all agree on
 * whether the menu is showing. Ads come either from the local advertisement table, rotated on each
 * restart, or from an AdBannerController, depending on the publisher_id string resource.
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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnera.ads.AdBannerController;
import com.garnera.ads.AdListener2;
import com.garnera.adapter.ResourceTypeAdapter;
import com.garnera.config.AppConfig;
import com.garnera.config.TrackingIds;
import com.garnera.model.ArticleLink;
import com.garnera.model.ResourceType;
import com.garnera.model.BitmapLoader;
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

public class BookingsResourceType extends HomeBaseActivity{
    private ImageView menuButton = null;
    /**
     * Stays true until the first onRestart, so onPostStart fetches data, styles views and wires
     * gestures only once per instance.
     */
    private boolean firstLoad = true;
    private RelativeLayout menuLayout = null;
    private LinearLayout menuContainer = null;
    private LinearLayout tracksLayout = null;
    private LinearLayout adLayout = null;
    private LinearLayout contentLayout = null;
    private TextView clientNameView = null ;
    private ImageView clientImage = null ;
    private BitmapLoader imageLoader = null ;
    /**
     * Mirrors whether the sliding menu is open. While it is true, list taps and ad taps are
     * ignored and vertical scrolls are consumed.
     */
    private boolean menuOpen = false ;
    private GestureDetector gestureDetector = null ;

    /**
     * Holds the advertisement row matched by the current ad index. onClick reads its first element
     * to decide what a tap on the ad does.
     */
    private List<Advertisement_Images_Table> adImages = null;

    /**
     * Cleared when the details screen returns and again on teardown.
     */
    public Vector<View> views = new Vector<View>();

    private ResourceTypeAdapter adapter ;
    /**
     * Filled by ResourceTypesTask and bound to the list by showResourceTypes. onPreDestroy sets it
     * to null, and showResourceTypes guards against that.
     */
    ArrayList<ResourceType> resourceTypes = new ArrayList<ResourceType>();
    private ListView listView = null;

    private TextView emptyText = null ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layouts, slide duration and menu mode are set before super.onCreate runs.
        setLayouts(R.layout.sliding_menu ,R.layout.booking_resource_type);
        setSlideDuration(300L);

        setMenuMode(MENU_LEFT);
        super.onCreate(savedInstanceState);
        updateScreenMetrics();

        listView = findViewById(R.id.listview_1);
        menuButton = findViewById(R.id.imgMenuButton);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Taps are ignored while the menu is open, so a tap meant to close the menu does
                // not also open a resource.
                if (!menuOpen) {
                    ResourceType resourceType = (ResourceType) listView
                            .getItemAtPosition(position);
                    Intent intent = new Intent(BookingsResourceType.this,
                            Booking_Resource_Details.class);

                    // The chosen type is handed over through shared storage instead of the intent.
                    // Request code 2013 makes onActivityResult rebuild the list when the details
                    // screen returns.
                    storage.setSelectedResourceType(resourceType);
                    startActivityForResult(intent, 2013);
                    overridePendingTransition(R.anim.slideinfromright,
                            R.anim.slideouttoleft);
                }
            }
        });
        tracksLayout = findViewById(R.id.tracks);

        menuLayout = findViewById(R.id.rr_menu);
        menuContainer = findViewById(R.id.ll_menu) ;
        clientImage = findViewById(R.id.img_client);
        clientImage.setOnClickListener(this);
        clientNameView = findViewById(R.id.tv_client_name);

        contentLayout = findViewById(R.id.ll2);
        adLayout = findViewById(R.id.llGoogleAd);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Resources resources=getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();
        // Reapplies the session's chosen language, because a configuration change would otherwise
        // reset resources to the device locale.
        config.locale = new Locale(sessionManager.getLanguage());
        resources.updateConfiguration(config, metrics);

        this.handleLowMemory();
        // The old ad manager is released before styleViews runs, because styleViews builds a new
        // AdBannerController when banner ads are in use.
        releaseAdManager();
        updateScreenMetrics();
        styleViews();
        // Rebinds whatever resourceTypes already holds. No new fetch happens here.
        showResourceTypes();
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onPostStart() {

        handleLowMemory();

        if (firstLoad) {
            // The detector is created before the touch listener below that uses it.
            gestureDetector = new GestureDetector(new GestureListener());
            this.styleViews();
            // Runs asynchronously, so the list is empty until onPostExecute calls
            // showResourceTypes.
            new ResourceTypesTask().execute();
            showAdvertisement();

            View.OnTouchListener touchListener = new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning the detector's result lets the ListView skip any event the gesture
                    // listener consumed, such as horizontal swipes or scrolls while the menu is
                    // open.
                    return gestureDetector.onTouchEvent(event);
                }
            };

            listView.setOnTouchListener(touchListener);
        }
    }

    @Override
    protected void onRestart() {
        // Marks later starts as restarts, so onPostStart does not refetch or re-style.
        firstLoad = false;

        try {
            // Each return to this screen shows the next house advertisement in the rotation. A
            // failure is logged and does not stop the restart.
            showAdvertisement();
        }catch (Exception e){
            HomeBaseActivity.logError(e);
        }

        if(adManager!=null){
            adManager.resume();
        }

        super.onRestart();
    }

    @Override
    protected void onStop() {
        if(adManager!=null){
            adManager.pause();
        }
        super.onStop();
    }

    public void showAdvertisement(){

        // A publisher_id of "0" selects house ads read from the local advertisement table. Any
        // other value uses the banner controller set up in styleViews.
        if (getString(R.string.publisher_id).equalsIgnoreCase("0")) {
            int adIndex = storage.getAdIndex();

            try {
                sharedDatabase.beginTransaction();
                // Cleared first, so a failed query leaves null and no stale image or click target.
                adImages = null;
                adImages = advertisementImagesDao.queryBuilder()
                        .where(Advertisement_Images_Table_Dao.Properties.Id.eq(adIndex))
                        .list();
                sharedDatabase.endTransaction();
            }catch (Exception e){
                HomeBaseActivity.logError(e);
                // Ends the transaction only if it is still open, so the catch path never ends a
                // transaction twice.
                if (sharedDatabase.inTransaction()) {
                    sharedDatabase.endTransaction();
                }
            }

            ImageView adImageView = findViewById(R.id.img_advertisement);
            adImageView.setOnClickListener(this);
            adImageView.setScaleType(ImageView.ScaleType.FIT_XY);

            imageLoader = new BitmapLoader(this);

            // With no row for this index, the image view keeps its click listener but shows
            // nothing new, and onClick ignores taps because adImages is empty.
            if (adImages != null) {
                if (adImages.size() > 0) {
                    imageLoader.loadImage(BookingsResourceType.this, adImages.get(0).getThumbnailImageUrl(),
                            adImageView, AppConfig.screenWidth, 50, false, false, true);
                }
            }

            // Advance to the next advertisement image, wrapping back to the first
            if(advertisementImagesDao.queryBuilder().count()>=(adIndex+1)){
                // The index counts from 1 and the table size is the upper bound. With 3 rows,
                // index 2 becomes 3 (3 >= 3), and index 3 wraps to 1 (3 >= 4 is false).
                storage.setAdIndex((adIndex+1));
            }else{
                storage.setAdIndex(1);
            }
        }
    }

    /**
     * Turns horizontal swipes on the list into opening and closing the sliding menu.
     */
    private class GestureListener extends
            GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                float distanceY) {

            // Horizontal scrolls are always consumed, and vertical ones only while the menu is
            // open, so the list cannot scroll under an open menu.
            if (Math.abs(distanceX) > Math.abs(distanceY)) {
                return true;
            } else if (menuOpen) {
                return true;
            }

            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            // A leftward fling needs more than 100 px of travel and more than 150 px/s of
            // horizontal speed. It only closes the menu; a left fling with the menu closed falls
            // through to false.
            if (((e1.getX() - e2.getX()) > 100)
                    && (Math.abs(velocityX) > 150)) {
                if (menuOpen) {
                    toggleMenu();
                    toggleSlidingMenu();
                    return true;
                }
            } else if (((e2.getX() - e1.getX()) > 100)
                    && (Math.abs(velocityX) > 150)) {
                if (!menuOpen) {
                    toggleMenu();

                    buildMenu(TrackingIds.ScreenName.BookingsResourceType.name(), tracksLayout);
                    toggleSlidingMenu();
                    return true;
                }
            }
            return false;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {

            // With the menu closed, a confirmed single tap is only logged as a menu button press
            // and then consumed. With the menu open, it is passed on.
            if (!menuOpen) {
                logSelectContent(TrackingIds.ScreenName.BookingsResourceType.name(),
                        TrackingIds.ClickEvent.MENU_BUTTON_PRESS.name());
                return true;
            } else {
                return false;
            }
        }

    }

    /**
     * Fetches resource types on a background thread and appends them to resourceTypes.
     * onPostExecute then shows them on the UI thread.
     */
    private class ResourceTypesTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(final Void... params) {
            try {
                showLoading();
                JSONObject request = new JSONObject() ;
                request.put("ver", AppConfig.versionName);
                request.put("action", "resource_types");
                request.put("dev", "AP");

                // Credentials are sent only for a logged-in session. Otherwise the request carries
                // just the version, action and device tag.
                if(sessionManager.isLoggedIn()){
                    request.put("username", sessionManager.getUsername());
                    request.put("password", sessionManager.getPassword());
                }

                int count = 0;
                JSONObject response ;
                // Posts up to three times, stopping at the first non-null response. If all three
                // return null, the list stays empty.
                do{
                    response = HttpJsonClient.postJson(false, AppConfig.baseUrl, request) ;
                }while (++count < 3 && response == null);

                if(response!=null){
                    String check = response.getString("check");
                    // Any other check value, compared without regard to case, leaves resourceTypes
                    // unchanged, so the empty-text message appears.
                    if(check.equalsIgnoreCase("Success")){
                        JSONArray resourceTypeList = response.getJSONArray("resource_types") ;
                        for (int index = 0; index < resourceTypeList.length(); index++) {
                            JSONObject resourceTypeJson = resourceTypeList.getJSONObject(index) ;
                            // optString yields an empty string for a missing key, so a partial
                            // entry still becomes a ResourceType instead of aborting the loop.
                            String id = resourceTypeJson.optString("id") ;
                            String name = resourceTypeJson.optString("name") ;
                            String icon = resourceTypeJson.optString("icon") ;
                            ResourceType resourceType = new ResourceType(id, name, icon) ;
                            // Entries are appended, not replaced. This relies on the task running
                            // only on the first load.
                            resourceTypes.add(resourceType) ;
                        }
                    }

                }
            } catch (Exception e) {
                HomeBaseActivity.logError(e);
                hideLoading();
            }
            return null;
        }

        @Override
        protected void onPostExecute(final Void result) {
            super.onPostExecute(result);
            hideLoading();
            // Shows either the fetched list or the empty message.
            showResourceTypes();
        }

    }

    private void styleViews() {
        // Only run() of this Thread is executed, on the UI thread through runOnUiThread, and no
        // separate thread is started. An exception anywhere in the styling is logged and the
        // remaining steps are skipped.
        runOnUiThread(new Thread() {
            public void run() {
                try {
                    // The client avatar and name are filled only for a logged-in session. The menu
                    // padding and fonts below apply in every case.
                    if (sessionManager.isLoggedIn()) {
                        menuLayout.setVisibility(View.VISIBLE);
                        clientNameView.setText(sessionManager.getFullName());
                        imageLoader = new BitmapLoader(BookingsResourceType.this);

                        clientImage.getLayoutParams().width = toScaledWidth(44);
                        clientImage.getLayoutParams().height = toScaledWidth(44);

                        imageLoader.loadImage(BookingsResourceType.this,
                                sessionManager.getClientImageUrl(), clientImage, 50, 50, true, true, false);
                    }

                    menuLayout.setPadding(toScaledWidth(10),
                            toScaledHeight(10),
                            toScaledWidth(10),
                            toScaledHeight(10)
                    );

                    menuContainer.setPadding(toScaledWidth(5), 0, 0, 0);
                    findViewById(R.id.vMenuSeperator1).getLayoutParams().height = toScaledHeight(1);

                    clientNameView.setTypeface(storage
                            .getFonts().menuTypeface);
                    clientNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            toScaledWidthFloat(12));

                    findViewById(R.id.lltitle).getLayoutParams().height = toScaledHeight(44);
                    findViewById(R.id.lltitle).setPadding(toScaledWidth(10), 0, toScaledWidth(10), 0);

                    TextView titleText = findViewById(R.id.txttitle);
                    titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            toScaledWidthFloat(17));
                    titleText.setTypeface(storage
                            .getFonts().titleTypeface);

                    menuButton.getLayoutParams().width = toScaledWidth(28);
                    menuButton.getLayoutParams().height = toScaledWidth(28);

                    menuButton.setOnClickListener(BookingsResourceType.this);

                    emptyText = findViewById(R.id.txt_showwhenblank);
                    emptyText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            toScaledWidthFloat(15));
                    emptyText.setTypeface(storage.getFonts().messageTypeface);
                    // The empty-state text is set here, so it exists before showResourceTypes
                    // toggles its visibility.
                    emptyText.setText("No data available");

                    // In banner mode the ad container starts hidden and empty. It is shown only
                    // once an ad actually loads.
                    if (!getString(R.string.publisher_id).equalsIgnoreCase("0")) {
                        adLayout.removeAllViews();
                        adLayout.setVisibility(View.GONE);

                        adManager = new AdBannerController(BookingsResourceType.this, new AdListener2() {

                            @Override
                            public void onAdLoaded() {

                                // Once an ad loads, the content is laid out above the ad container
                                // so the banner does not cover the list, and the container is made
                                // visible.
                                if (isSdkSupported()) {
                                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
                                    params.addRule(RelativeLayout.ABOVE, R.id.llGoogleAd);
                                    contentLayout.setLayoutParams(params);
                                    adLayout.setVisibility(View.VISIBLE);
                                    adLayout.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                                }
                            }
                        });
                        adManager.addToLayout(adLayout);
                    }

                } catch (Exception e) {
                    HomeBaseActivity.logError(e);
                }
            }
        });

    }

    /**
     * Only flips the flag. Callers pair it with toggleSlidingMenu so the flag and the visible menu
     * stay in step.
     */
    private void toggleMenu() {
        if (menuOpen)
            menuOpen = false;
        else
            menuOpen = true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The menu button, the menu key and a rightward fling all share this sequence: flip
            // the flag, rebuild the menu for this screen, then slide.
            case R.id.imgMenuButton:
                toggleMenu();

                logSelectContent(TrackingIds.ScreenName.BookingsResourceType.name(),
                        TrackingIds.ClickEvent.MENU_BUTTON_PRESS.name());

                buildMenu(TrackingIds.ScreenName.BookingsResourceType.name(), tracksLayout);

                toggleSlidingMenu();
                break;

            // An ad tap does nothing without a loaded house ad or while the menu is open.
            case R.id.img_advertisement:
                if (adImages != null && adImages.size() > 0) {
                    if (!menuOpen) {

                        // A "link" ad treats its type description as a URI and opens it with
                        // ACTION_VIEW. A URI that cannot be handled is caught and logged.
                        if (adImages.get(0).getType().equalsIgnoreCase("link")) {
                            try {
                                Intent urlIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(adImages.get(0).getTypeDesc()));
                                urlIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                startActivity(urlIntent);
                            } catch(Exception e) {
                                HomeBaseActivity.logError(e);
                            }
                        } else if (adImages.get(0).getType().equalsIgnoreCase("article")) {
                            try {
                                // An "article" ad's type description is JSON whose "c" and "a"
                                // fields hold category and article ids as numeric strings. A
                                // non-numeric value throws and is logged.
                                JSONObject articleRef = new JSONObject(adImages.get(0).getTypeDesc());
                                Long catId = Long.valueOf(articleRef.getString("c"));
                                Long articleId = Long.valueOf(articleRef.getString("a"));

                                final String catName = findCategoryName(catId);
                                final String articleTitle = findArticleTitle(articleId,catId) ;

                                // If either the category or the article is not stored locally, the
                                // user is sent to HomeActivity instead, but only when
                                // isAvailable() returns true.
                                if (catName != null && articleTitle != null) {
                                    Intent detailsIntent = new Intent(this, ArticleDetailsActivity.class);
                                    ArticleLink articleLink = new ArticleLink(catId, catName,articleId ,articleTitle);
                                    storage.setArticleLink(articleLink);
                                    startActivityForResult(detailsIntent, 2002);
                                } else {
                                    if(isAvailable()){
                                        Intent intent = new Intent(this, HomeActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivityForResult(intent, 2002);
                                    }
                                }
                            }catch(Exception e) {
                                HomeBaseActivity.logError(e);
                            }
                        }
                    }
                }
                break;
            case R.id.img_client:
                openAvatarSettings(TrackingIds.ScreenName.BookingsResourceType.name());
                break;
        }
    }

    /**
     * Returns the name of the first stored article matching both category and article id, or null
     * when none matches.
     */
    public String findArticleTitle(final long articleId, final long catId) {
        String articleTitle = null;
        QueryBuilder<Articles_Table> qb = articlesDao.queryBuilder();
        qb.where(Articles_Table_Dao.Properties.Cat_ref_id.eq(catId), Articles_Table_Dao.Properties.Article_id.eq(articleId));
        List<Articles_Table> articles = qb.list();
        if (articles.size() > 0) {
            articleTitle = articles.get(0).getArticleName();
        }
        return articleTitle ;
    }

    /**
     * Returns the name of the first stored category with this id, or null when none exists.
     */
    public String findCategoryName(long catId) {
        String catName = null;
        QueryBuilder<Categories_Table> qb = categoriesDao.queryBuilder();
        qb.where(Categories_Table_Dao.Properties.Cat_id.eq(catId));
        List<Categories_Table> categories = qb.list();

        if (categories.size() > 0) {
            catName = categories.get(0).getCategoryName();

        }
        return catName;
    }

    private void showResourceTypes(){
        // A fresh adapter is created on every call, so repeated calls from configuration changes
        // and returns always show the current list. After onPreDestroy the null check shows the
        // empty message instead of failing.
        if (resourceTypes != null && resourceTypes.size() > 0) {
            emptyText.setVisibility(View.GONE);
            adapter = new ResourceTypeAdapter(this, resourceTypes);
            listView.setAdapter(adapter);
        } else {
            emptyText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning from any of these activities leaves the menu closed, and the flag is reset to
        // match.
        switch (requestCode) {
            case 2001:
            case 2002:
            case 2003:
            case 2004:
            case 2005:
            case 2007:
            case 2008:
            case 2010:
            case 2012:
            case 2014:
            case 2015:
            case 2016:
            case 2018:
            case 2019:
            case 2020:
            case 2021:
                menuOpen = false;
                closeSlidingMenu();
                break;
            // Return from the resource details screen started with code 2013. The list is rebound
            // from the data already held, without a refetch.
            case 2013:
                views.clear();
                showResourceTypes();
                break;
        }
    }

    @Override
    public void onKeyUnhandled(final int keyCode, final KeyEvent event) {
        // The hardware menu key behaves exactly like the menu button.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            toggleMenu();
            logSelectContent(TrackingIds.ScreenName.BookingsResourceType.name(), TrackingIds.ClickEvent.MENU_BUTTON_PRESS.name());
            buildMenu(TrackingIds.ScreenName.BookingsResourceType.name(), tracksLayout);
            toggleSlidingMenu();
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back closes the screen with the reverse of the slide used to open detail screens.
            finish();
            overridePendingTransition(R.anim.slideinfromleft,
                    R.anim.slideouttoright);
        }
    }

    /**
     * Empties and drops the held lists. Any later use of views or resourceTypes must allow for
     * null.
     */
    @Override
    public void onPreDestroy() {
        if(adImages!=null){
            adImages.clear();
            adImages = null ;
        }

        if(views!=null){
            views.clear();
            views = null ;
        }

        if(resourceTypes!=null){
            resourceTypes.clear();
            resourceTypes = null ;
        }
    }

}
