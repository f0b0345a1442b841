/*
 * Shows the signed-in member's bookings in a list grouped under date header rows, inside a left
 * sliding menu with either a rotating in-house advertisement image or an ad banner. On first
 * start, onPostStart styles the screen through applyLayout and calls refreshBookings, which posts
 * to the booking service on a background thread, fills the shared bookings list and hands it to
 * refreshList on the UI thread. Cancelling goes through confirmCancel and updateAfterCancel, which
 * edit the same bookings list and itemViews in place. The menuOpen flag is shared by the menu
 * button, the menu key, swipe gestures and activity results, and it blocks ad clicks while the
 * menu is open.
 */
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnera.adapter.BookingsAdapter;
import com.garnera.ads.AdBannerController;
import com.garnera.ads.AdListener2;
import com.garnera.config.AppConfig;
import com.garnera.config.TrackingIds;
import com.garnera.model.ArticleLink;
import com.garnera.model.BitmapLoader;
import com.garnera.model.GroupListSyncer;
import com.garnera.net.HttpJsonClient;
import com.garnera.tables.Advertisement_Images_Table;
import com.garnera.tables.Advertisement_Images_Table_Dao;
import com.garnera.tables.Articles_Table;
import com.garnera.tables.Articles_Table_Dao;
import com.garnera.tables.Bookings_table;
import com.garnera.tables.Categories_Table;
import com.garnera.tables.Categories_Table_Dao;

import de.greenrobot.dao.query.QueryBuilder;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookingActivity extends HomeBaseActivity {

    /**
     * Rebuilt by every refreshList call; updateAfterCancel only notifies it after editing bookings
     * in place.
     */
    private BookingsAdapter bookingsAdapter;
    /**
     * True until the first onRestart, so the fetch and gesture setup in onPostStart run only on
     * the first start and never after returning to this screen.
     */
    private boolean initialLoad = true;
    private ImageView menuButton = null;
    /**
     * Kept index-aligned with bookings: updateAfterCancel removes the same positions from both
     * lists.
     */
    public Vector<View> itemViews = new Vector<View>();
    /**
     * Mixed rows: fetchBookings adds one header row per booked day, each followed by that day's
     * booking rows, and updateAfterCancel depends on that order to find headers left with no
     * bookings.
     */
    private ArrayList<Bookings_table> bookings = new ArrayList<Bookings_table>();
    private ListView listView = null;
    private GestureDetector gestureDetector = null;
    private RelativeLayout menuLayout = null;
    private LinearLayout menuContent = null;
    private LinearLayout tracksLayout = null;
    private LinearLayout adLayout = null;
    private TextView clientNameView = null;
    private ImageView clientImage = null;
    private BitmapLoader imageLoader = null;
    /**
     * Tracks only this class's view of the sliding menu; toggleMenu flips it, while the slide
     * itself is done by toggleSlidingMenu.
     */
    private boolean menuOpen = false;
    /**
     * Holds the rows whose Id equals the current ad index, so at most the first entry is shown and
     * used by clicks.
     */
    private List<Advertisement_Images_Table> adImages = null;
    private TextView emptyText = null;

    /**
     * Background download started by fetchAdvertisements; the back key on the start page drops
     * this reference before finishing.
     */
    private Thread adThread = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The sliding-menu and bookings layouts, a 300 ms slide and a left-side menu are all
        // configured before the base onCreate runs.
        setLayouts(R.layout.sliding_menu, R.layout.bookings);
        setSlideDuration(300L);
        setMenuMode(MENU_LEFT);
        super.onCreate(savedInstanceState);

        updateScreenMetrics();

        listView = findViewById(R.id.listview_1);
        // The list is not clickable itself; its touches go to the swipe detector attached in
        // onPostStart.
        listView.setItemsCanFocus(false);
        listView.setFocusable(true);
        listView.setClickable(false);

        tracksLayout = findViewById(R.id.tracks);
        menuLayout = findViewById(R.id.rr_menu);
        menuContent = findViewById(R.id.ll_menu);
        clientImage = findViewById(R.id.img_client);
        clientImage.setOnClickListener(this);
        clientNameView = findViewById(R.id.tv_client_name);
        adLayout = findViewById(R.id.llGoogleAd);

    }

    /**
     * Re-applies the locale saved in the session before rebuilding, so strings loaded by
     * applyLayout and refreshList stay in the chosen language. The old ad controller is released
     * before applyLayout, which creates a new one.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        final Resources resources = getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration conf = resources.getConfiguration();
        conf.locale = new Locale(sessionManager.getLanguage());
        resources.updateConfiguration(conf, dm);

        handleLowMemory();
        releaseAdManager();
        updateScreenMetrics();
        applyLayout();
        refreshList();

        super.onConfigurationChanged(newConfig);

    }

    /**
     * Runs after every start, but the layout, data fetch and swipe detection are set up only while
     * initialLoad is still true.
     */
    @Override
    public void onPostStart() {

        // Marks that the start page has been shown when this screen is the configured start page.
        if (isStartPage("BOOKINGS")) {
            AppConfig.startPageShown = true;
        }

        handleLowMemory();

        menuButton = findViewById(R.id.imgMenuButton);
        if (initialLoad) {
            // Every touch on the list goes to this detector, so horizontal swipes on the list can
            // open or close the menu.
            gestureDetector = new GestureDetector(new SwipeGestureListener());
            applyLayout();
            refreshBookings();

            View.OnTouchListener gestureListener = new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    return gestureDetector.onTouchEvent(event);
                }
            };

            listView.setOnTouchListener(gestureListener);
        }
    }

    /**
     * Without a network only a dialog is shown and nothing is fetched. On the start page the group
     * and ad flags are cleared first; clearing the ads flag forces fetchAdvertisements to download
     * again, and it calls showAdvertisement when finished. Elsewhere the cached ad rows are shown
     * directly.
     */
    private void refreshBookings() {
        if (isNetworkConnected()) {
            fetchBookings();
            if (isStartPage("BOOKINGS")) {
                sessionManager.setGroupsSynced(false);
                sessionManager.setAdsDownloaded(false);
                new GroupListSyncer(this);
                fetchAdvertisements();
            } else {
                showAdvertisement();
            }
        } else {
            showMessageDialog(getString(R.string.no_internet));
        }
    }

    /**
     * Marks later starts as not initial, so onPostStart will not fetch again, and moves the
     * in-house ad on to its next image. Ad errors are only logged so the restart still completes.
     */
    @Override
    protected void onRestart() {

        initialLoad = false;

        try {
            showAdvertisement();
        } catch(Exception e){
            logError(e);
        }

        if(adManager != null) {
            adManager.resume();
        }

        super.onRestart();
    }

    /**
     * Pauses the ad controller while the screen is hidden; onRestart resumes it.
     */
    @Override
    protected void onStop() {

        if(adManager != null) {
            adManager.pause();
        }
        super.onStop();
    }

    /**
     * Only flips the flag; callers pair it with toggleSlidingMenu or closeSlidingMenu to move the
     * view.
     */
    private void toggleMenu() {
        if (menuOpen) {
            menuOpen = false;
        } else {
            menuOpen = true;
        }
    }

    /**
     * Sizes, fonts and texts for the menu, title bar, buttons and empty message are set from
     * scaled dimensions on the UI thread, so it can be called again after a configuration change.
     * Any exception is logged and the rest of the styling is skipped.
     */
    private void applyLayout() {

        BookingActivity.this.runOnUiThread(new Thread() {
            public void run() {
                try {


                    // The menu panel, name and avatar are filled only for a logged-in session; the
                    // avatar is shown at 44 scaled units and loaded at 50 by 50.
                    if (BookingActivity.this.sessionManager.isLoggedIn()) {

                        /* the menu related code */

                        BookingActivity.this.menuLayout.setVisibility(View.VISIBLE);
                        BookingActivity.this.clientNameView.setText(sessionManager.getFullName());
                        imageLoader = new BitmapLoader(BookingActivity.this);
                        clientImage.getLayoutParams().width = toScaledWidth(44);
                        clientImage.getLayoutParams().height = toScaledWidth(44);
                        imageLoader.loadImage(BookingActivity.this, sessionManager.getClientImageUrl(), clientImage, 50, 50, true, true, false);

                    }

                    //Styling menu
                    BookingActivity.this.menuLayout.setPadding(toScaledWidth(10), toScaledHeight(10), toScaledWidth(10), toScaledHeight(10));
                    BookingActivity.this.menuContent.setPadding(toScaledWidth(5), 0, 0, 0);
                    BookingActivity.this.findViewById(R.id.vMenuSeperator1).getLayoutParams().height = toScaledHeight(1);

                    BookingActivity.this.clientNameView.setTypeface(storage.getFonts().bodyTypeface);
                    BookingActivity.this.clientNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, toScaledWidthFloat(12));

                    //Styling title
                    BookingActivity.this.findViewById(R.id.lltitle).getLayoutParams().height = toScaledHeight(44);
                    BookingActivity.this.findViewById(R.id.lltitle).setPadding(toScaledWidth(10), 0, toScaledWidth(10), 0);

                    TextView titleText = findViewById(R.id.txttitle);
                    titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, toScaledWidthFloat(17));
                    titleText.setTypeface(storage.getFonts().titleTypeface);

                    // On the start page the title is the app name in upper case, unless the
                    // nav_ttl_sml string is "1", in which case its case is kept; elsewhere it is
                    // the bookings title in upper case.
                    if (isStartPage("BOOKINGS")) {
                        titleText.setText(BookingActivity.this.getString(R.string.app_name).toUpperCase());
                        if (BookingActivity.this.getString(R.string.nav_ttl_sml).equalsIgnoreCase("1")) {
                            titleText.setText(BookingActivity.this.getString(R.string.app_name));
                        }
                    } else {
                        titleText.setText(BookingActivity.this.getString(R.string.bookings).toUpperCase());
                    }

                    //Styling add_button
                    ImageView addButton = findViewById(R.id.imgAddButton);
                    addButton.getLayoutParams().width = toScaledWidth(28);
                    addButton.getLayoutParams().height = toScaledWidth(28);
                    addButton.setOnClickListener(BookingActivity.this);

                    //Styling category_title
                    BookingActivity.this.findViewById(R.id.ll1).getLayoutParams().height = toScaledHeight(24);

                    TextView categoryText = BookingActivity.this.findViewById(R.id.txt_category);
                    categoryText.setPadding(toScaledWidth(10), toScaledWidth(4), 0, 0);
                    categoryText.setTextSize(TypedValue.COMPLEX_UNIT_PX, toScaledWidthFloat(12));
                    categoryText.setTypeface(storage.getFonts().bodyTypeface);

                    menuButton.getLayoutParams().width = toScaledWidth(28);
                    menuButton.getLayoutParams().height = toScaledWidth(28);
                    menuButton.setOnClickListener(BookingActivity.this);

                    emptyText = BookingActivity.this.findViewById(R.id.txt_error_msg);
                    emptyText.setTextSize(TypedValue.COMPLEX_UNIT_PX, toScaledWidthFloat(12));
                    emptyText.setText(R.string.no_booking);
                    emptyText.setTypeface(storage.getFonts().messageTypeface);

                    // The banner path runs only when publisher_id is not "0", while
                    // showAdvertisement runs only when it is "0", so only one of the two ad
                    // sources is ever active.
                    if (!BookingActivity.this.getString(R.string.publisher_id).equalsIgnoreCase("0")) {

                        adLayout.removeAllViews();
                        adLayout.setVisibility(View.GONE);
                        // The banner area stays hidden until an ad loads. Once it loads, and only
                        // if isSdkSupported allows it, the list is placed above the banner so the
                        // two do not overlap.
                        adManager = new AdBannerController(BookingActivity.this, new AdListener2() {
                            @Override
                            public void onAdLoaded() {
                                if (isSdkSupported()) {
                                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) listView.getLayoutParams();
                                    params.addRule(RelativeLayout.ABOVE, R.id.llGoogleAd);
                                    listView.setLayoutParams(params);
                                    adLayout.setVisibility(View.VISIBLE);
                                    adLayout.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                                }
                            }
                        });
                        adManager.addToLayout(adLayout);

                    }

                } catch (Exception e) {
                    logError(e);
                }
            }
        });


    }


    /**
     * Downloads the advertisement list on a new thread and replaces the stored rows. The request
     * is tried up to three times while it returns null. Stored rows are deleted before parsing and
     * the downloaded flag is set true only after the insert, so a failure partway leaves the flag
     * false and the next start page visit downloads again. showAdvertisement is called whether or
     * not a download took place.
     */
    private void fetchAdvertisements() {

        adThread = new Thread() {

            public void run() {

                try {

                    if (!sessionManager.isAdsDownloaded()) {

                        JSONObject parameters = new JSONObject();
                        parameters.put("ver", AppConfig.versionName);
                        parameters.put("action", "advertisement_details");
                        parameters.put("dev", "AP");

                        JSONObject result = null;
                        int count = 0;
                        do {
                            result = HttpJsonClient.postJson(false, AppConfig.baseUrl, parameters);
                            count++;
                        } while (count < 3 && result == null);

                        if (result != null && result.get("check").toString().equalsIgnoreCase("Success")) {

                            advertisementImagesDao.deleteAll();
                            sessionManager.setAdsDownloaded(false);
                            String timestamp = result.getString("tstmp");
                            sessionManager.setAdvertisementTimestamp(timestamp);
                            JSONArray adsJson = result.getJSONArray("details");
                            Advertisement_Images_Table[] adDetails = new Advertisement_Images_Table[adsJson.length()];
                            for (int j = 0; j < adsJson.length(); j++) {

                                JSONObject adJson = adsJson.getJSONObject(j);

                                String thumbnailUrl = adJson.getString("thumbnail_image_url");
                                String type = adJson.getString("type");
                                // The type value also names the key that holds the ad's target.
                                // For example, type "link" stores adJson.getString("link") as the
                                // description, which onClick opens as a URL; type "none" stores
                                // "none".
                                if (type.equalsIgnoreCase("none")) {
                                    type = "none";
                                } else {
                                    type = adJson.getString(type);
                                }
                                adDetails[j] = new Advertisement_Images_Table(null, thumbnailUrl, adJson.getString("type"), type);
                            }

                            advertisementImagesDao.insertInTx(adDetails);
                            sessionManager.setAdsDownloaded(true);
                        }
                    }

                    showAdvertisement();

                } catch (Exception e) {

                    logError(e);
                }
            }
        };

        adThread.start();

    }

    /**
     * Runs only when publisher_id is "0". It loads the stored ad whose Id equals the saved index,
     * shows its thumbnail stretched to screen width, and advances the index for the next call.
     */
    public void showAdvertisement() {
        //Ad view & Header customisation
        if (getString(R.string.publisher_id).equalsIgnoreCase("0")) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    int adIndex = storage.getAdIndex();
                    try {

                        // If the query throws, the catch ends the transaction only while it is
                        // still open, so the shared database is not left inside a transaction.
                        sharedDatabase.beginTransaction();

                        adImages = null;

                        adImages = advertisementImagesDao.queryBuilder().where(Advertisement_Images_Table_Dao.Properties.Id.eq(adIndex)).list();

                        sharedDatabase.endTransaction();
                    } catch (Exception e) {

                        logError(e);
                        if (sharedDatabase.inTransaction()) {
                            sharedDatabase.endTransaction();
                        }
                    }

                    ImageView adImageView = findViewById(R.id.img_advertisement);
                    adImageView.setOnClickListener(BookingActivity.this);
                    adImageView.setScaleType(ImageView.ScaleType.FIT_XY);

                    imageLoader = new BitmapLoader(BookingActivity.this);

                    if (adImages != null && adImages.size() > 0) {
                        imageLoader.loadImage(BookingActivity.this, adImages.get(0).getThumbnailImageUrl(), adImageView, AppConfig.screenWidth, 50, false, false, true);

                    }

                    // Rotates through rows numbered from 1. With 3 rows, index 2 gives 3 >= 3, so
                    // the index becomes 3; index 3 gives 3 >= 4 false, so it wraps back to 1.
                    long adCount = advertisementImagesDao.queryBuilder().count();
                    if (adCount >= adIndex + 1) {
                        storage.setAdIndex(adIndex + 1);
                    } else {
                        storage.setAdIndex(1);
                    }
                }
            });

        }
    }

    /**
     * Handles the menu button, the add button, the avatar and the in-house ad image. Ad clicks are
     * ignored while the menu is open or no ad row is loaded.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.imgMenuButton:
                this.toggleMenu();
                logSelectContent(TrackingIds.ScreenName.BookingActivity.name(), TrackingIds.ClickEvent.MENU_BUTTON_PRESS.name());
                buildMenu(TrackingIds.ScreenName.BookingActivity.name(), tracksLayout);
                toggleSlidingMenu();
                break;
            case R.id.imgAddButton:
                logSelectContent(TrackingIds.ScreenName.BookingActivity.name(), TrackingIds.ClickEvent.NEW_BOOKING_BUTTON_PRESS.name());
                Intent resourceTypesIntent = new Intent(BookingActivity.this, BookingsResourceType.class);
                // The same request code is handled in onActivityResult, which closes the menu on
                // return.
                this.startActivityForResult(resourceTypesIntent, 2011);
                overridePendingTransition(R.anim.slideinfromright, R.anim.slideouttoleft);
                break;
            case R.id.img_client:
                openAvatarSettings(TrackingIds.ScreenName.BookingActivity.name());
                break;
            case R.id.img_advertisement:
                if (adImages != null && adImages.size() > 0 && !menuOpen) {
                    if (adImages.get(0).getType().equalsIgnoreCase("link")) {
                        try {
                            // For link ads the stored description is the URL to open.
                            Intent urlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(adImages.get(0).getTypeDesc()));
                            urlIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(urlIntent);
                        } catch (Exception e) {
                            logError(e);
                        }
                    } else if (adImages.get(0).getType().equalsIgnoreCase("article")) {
                        try {
                            // For article ads the description is JSON with category id "c" and
                            // article id "a", both read as strings. If either local lookup returns
                            // null, the home screen opens instead. Otherwise the link is passed to
                            // the details screen through storage rather than through the intent.
                            JSONObject articleRef = new JSONObject(adImages.get(0).getTypeDesc());
                            Long catId = Long.valueOf(articleRef.getString("c"));
                            Long articleId = Long.valueOf(articleRef.getString("a"));
                            String catName = findCategoryName(catId);
                            String articleName = findArticleTitle(articleId, catId);
                            if (catName == null || articleName == null) {
                                if (isAvailable()) {
                                    Intent homeIntent = new Intent(BookingActivity.this, HomeActivity.class);
                                    homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivityForResult(homeIntent, 2002);
                                }
                            } else {
                                Intent detailIntent = new Intent(BookingActivity.this, ArticleDetailsActivity.class);
                                ArticleLink articleLink = new ArticleLink(catId, catName, articleId, articleName);
                                storage.setArticleLink(articleLink);
                                startActivityForResult(detailIntent, 2002);
                            }
                        } catch (Exception e) {
                            logError(e);
                        }
                    }
                }
                break;
            default:
                break;
        }

    }

    /**
     * Asks for confirmation, then sends the cancel request on a new thread, tried up to three
     * times while it returns null. The row is taken from bookings by position, so the list must
     * not change between the dialog and the request. A null result or an exception hides the
     * loader and shows the generic cancellation error.
     */
    public void confirmCancel(final Bookings_table booking, final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.to_cancel_the_booking));
        builder.setPositiveButton(R.string.yes,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        new Thread() {
                            public void run() {

                                try {

                                    showLoading();

                                    JSONObject parameters = new JSONObject();
                                    parameters.put("ver", AppConfig.versionName);
                                    parameters.put("action", "cancel");
                                    parameters.put("dev", "AP");
                                    parameters.put("member_id", sessionManager.getMemberId());
                                    parameters.put("booking_id", bookings.get(position).getBookingId());
                                    if (sessionManager.isLoggedIn()) {
                                        parameters.put("username", sessionManager.getUsername());
                                        parameters.put("password", sessionManager.getPassword());
                                    }
                                    JSONObject result = null;
                                    int count = 0;
                                    do {
                                        result = HttpJsonClient.postJson(false, AppConfig.baseUrl, parameters);
                                        count++;
                                    } while (count < 3 && result == null);

                                    if (result != null) {
                                        if (result.optString("check", "").equalsIgnoreCase("Success")) {
                                            updateAfterCancel(position, true, getString(R.string.booking_cancel));
                                            hideLoading();
                                        } else {
                                            updateAfterCancel(position, false, result.optString("msg", ""));
                                            hideLoading();
                                        }
                                    } else {
                                        hideLoading();
                                        showMessageDialog(getString(R.string.cancellation_err));
                                    }

                                } catch (Exception e) {
                                    logError(e);
                                    hideLoading();
                                    showMessageDialog(getString(R.string.cancellation_err));
                                }
                            }
                        }.start();


                    }

                });
        builder.setNegativeButton(getString(R.string.no),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        builder.show();
    }

    /**
     * On success it removes the row at position, then removes the header just above it if that
     * header no longer has bookings. For example, with [H1, B1, H2, B2], cancelling B1 at position
     * 1 leaves [H1, H2, B2]; row 0 is a header and the row now at position 1 is also a header, so
     * H1 is removed. On failure a dialog appears only when the message is "57"; other messages
     * show nothing.
     */
    private void updateAfterCancel(final int position, final Boolean success, final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    bookings.remove(bookings.get(position));
                    itemViews.remove(position);
                    bookingsAdapter.notifyDataSetChanged();

                    if (bookings.get(position - 1).isHeader() == true) {
                        if (bookings.size() == position) {
                            bookings.remove(bookings.get(position - 1));
                            itemViews.remove(position - 1);
                            bookingsAdapter.notifyDataSetChanged();
                        } else if (bookings.size() > position && bookings.get(position).isHeader() == true) {
                            bookings.remove(bookings.get(position - 1));
                            itemViews.remove(position - 1);
                            bookingsAdapter.notifyDataSetChanged();
                        }
                    }

                    if (bookings != null && bookings.size() == 0)
                        emptyText.setVisibility(View.VISIBLE);
                    showMessageDialog(message);

                } else {
                    if (message.equalsIgnoreCase("57")) {
                        showMessageDialog(getString(R.string.cancellation_err));

                    }
                }
            }
        });

    }


    /**
     * Posts the booking request, tried up to three times while it returns null, and appends rows
     * to bookings. Server times are in seconds and are multiplied by 1000 for Date. For example,
     * slotbegin "3600" becomes 3600000 ms and is formatted as h:mm a in the device's default time
     * zone. Any exception hides the loader and still calls refreshList, so the empty message can
     * appear.
     */
    private void fetchBookings() {
        new Thread() {
            public void run() {

                try {
                    showLoading();
                    JSONObject parameters = new JSONObject();
                    parameters.put("ver", AppConfig.versionName);
                    parameters.put("action", "booking_details");
                    parameters.put("dev", "AP");
                    parameters.put("member_id", sessionManager.getMemberId());
                    if (sessionManager.isLoggedIn()) {
                        parameters.put("username", sessionManager.getUsername());
                        parameters.put("password", sessionManager.getPassword());
                    }
                    JSONObject result = null;
                    int count = 0;
                    do {
                        result = HttpJsonClient.postJson(false, AppConfig.baseUrl, parameters);
                        count++;
                    } while (count < 3 && result == null);

                    if (result.optString("check").equalsIgnoreCase("Success")) {
                        JSONArray bookedDays = result.getJSONArray("bookeditems");
                        for (int i = 0; i < bookedDays.length(); i++) {
                            JSONObject dayJson = bookedDays.getJSONObject(i);
                            String bookingDate = dayJson.getString("date");
                            Long dateSeconds = Long.valueOf(bookingDate);
                            // Day headers use the dd-MMM-yy pattern in the default locale.
                            DateFormat formatter = new SimpleDateFormat("dd-MMM-yy");

                            String date = formatter.format(new Date(dateSeconds * 1000));
                            Bookings_table dateRow = new Bookings_table(date, true);
                            bookings.add(dateRow);
                            JSONArray dayBookings = dayJson.getJSONArray("bookings");

                            for (int k = 0; k < dayBookings.length(); k++) {
                                JSONObject bookingJson = dayBookings.getJSONObject(k);
                                String id = bookingJson.getString("bookingid");
                                String name = bookingJson.getString("resourcename");
                                String slotBegin = bookingJson.getString("slotbegin");
                                Long beginMillis = Long.valueOf(slotBegin) * 1000;
                                formatter = new SimpleDateFormat("h:mm a");
                                String beginTime = formatter.format(new Date(beginMillis));
                                String slotEnd = bookingJson.getString("slotend");
                                Long endMillis = Long.valueOf(slotEnd) * 1000;
                                SimpleDateFormat endFormatter = new SimpleDateFormat("h:mm a");
                                String endTime = endFormatter.format(new Date(endMillis));
                                Bookings_table bookingRow = new Bookings_table(id, beginTime, endTime, name);
                                bookings.add(bookingRow);
                            }
                        }

                        hideLoading();
                        refreshList();

                    } else {
                        // A response without "Success" goes to clearAllData instead of
                        // refreshList.
                        clearAllData();
                    }
                } catch (Exception e) {
                    logError(e);
                    hideLoading();
                    refreshList();
                }
            }
        }.start();
    }


    /**
     * Replaces the adapter on the UI thread, or shows the empty message when no rows exist. On the
     * start page, when no download is running and the saved sync time has passed, the disk cache
     * is cleared and the next sync is scheduled. A sync time of 0 is always replaced by a
     * scheduled one.
     */
    private void refreshList() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (bookings != null && bookings.size() > 0) {
                    bookingsAdapter = new BookingsAdapter(BookingActivity.this, bookings);
                    listView.setAdapter(bookingsAdapter);
                } else {
                    emptyText.setVisibility(View.VISIBLE);
                    emptyText.setText(R.string.no_booking);
                }

                if (isStartPage("BOOKINGS") && !downloadStarted && isNetworkConnected() && sessionManager != null
                        && sessionManager.getNextSyncTime() <= System.currentTimeMillis()) {
                    clearDiskCache();
                    sessionManager.scheduleNextSync();
                }

                if (sessionManager.getNextSyncTime() == 0)
                    sessionManager.scheduleNextSync();
            }
        });
    }

    /**
     * Matches on both category and article id and returns the first row's name, or null when none
     * match; onClick treats null as a reason to go home.
     */
    public String findArticleTitle(long articleId, long categoryId) {
        QueryBuilder<Articles_Table> queryBuilder = articlesDao.queryBuilder();
        queryBuilder.where(Articles_Table_Dao.Properties.Cat_ref_id.eq(categoryId),
                Articles_Table_Dao.Properties.Article_id.eq(articleId));

        if (queryBuilder.list().size() > 0) {
            return queryBuilder.list().get(0).getArticleName();
        } else {
            return null;
        }
    }

    /**
     * Returns the first matching category's name, or null when none match.
     */
    public String findCategoryName(long catId) {

        QueryBuilder<Categories_Table> queryBuilder = categoriesDao.queryBuilder();
        queryBuilder.where(Categories_Table_Dao.Properties.Cat_id.eq(catId));
        if (queryBuilder.list().size() > 0) {
            return queryBuilder.list().get(0).getCategoryName();
        } else {
            return null;
        }
    }

    /**
     * Returning from any of the listed requests closes the menu and forces menuOpen to false.
     * Request 2015 flips the flag instead, so it is only correct if the menu was open when that
     * request started.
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
            case 2013:
            case 2014:
            case 2016:
            case 2018:
            case 2019:
            case 2020:
            case 2021:
                menuOpen = false;
                closeSlidingMenu();
                break;
            case 2015:
                toggleMenu();
                closeSlidingMenu();
                break;
        }

    }

    /**
     * The menu key does the same as the menu button. Back on the start page ends any open
     * shared-database transaction and sets the exit request before finishing; on other screens it
     * finishes with the slide-out animation that mirrors the slide-in used for new screens.
     */
    @Override
    public void onKeyUnhandled(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_MENU) {
            toggleMenu();
            logSelectContent(TrackingIds.ScreenName.BookingActivity.name(), TrackingIds.ClickEvent.MENU_BUTTON_PRESS.name());
            buildMenu(TrackingIds.ScreenName.BookingActivity.name(), tracksLayout);
            toggleSlidingMenu();
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isStartPage("BOOKINGS")) {
                if (sharedDatabase.inTransaction()) {
                    sharedDatabase.endTransaction();
                }
                adThread = null;
                Thread.currentThread().interrupt();
                storage.setExitRequested(true);
                finish();
            } else {
                finish();
                overridePendingTransition(R.anim.slideinfromleft, R.anim.slideouttoright);
            }
        }
    }


    /**
     * Empties and drops the row, view and ad lists, so nothing that reads them may run after this.
     */
    @Override
    public void onPreDestroy() {
        if (itemViews != null) {
            itemViews.clear();
        }
        itemViews = null;

        if (bookings != null) {
            bookings.clear();
        }
        bookings = null;

        if (adImages != null) {
            adImages.clear();
        }
        adImages = null;
    }

    /**
     * Lets horizontal swipes on the list open or close the sliding menu while vertical scrolling
     * still passes through.
     */
    private class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Claims the scroll when it is more horizontal than vertical, or always while the menu is
         * open, so the list does not scroll under an open menu.
         */
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (Math.abs(distanceX) > Math.abs(distanceY) || menuOpen) {
                return true;
            }
            return false;
        }

        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {

            // A fling needs more than 100 px of travel and a speed above 150. For example, a drag
            // from x 300 to x 150 moves 150 px left and closes an open menu, while the reverse
            // opens a closed menu after building it. A fling toward the state the menu is already
            // in returns false.
            if (e1.getX() - e2.getX() > 100 && Math.abs(velocityX) > 150) {
                if (menuOpen) {
                    toggleMenu();
                    toggleSlidingMenu();
                    return true;
                }
            } else if (e2.getX() - e1.getX() > 100 && Math.abs(velocityX) > 150) {
                if (!menuOpen) {
                    toggleMenu();
                    buildMenu(TrackingIds.ScreenName.BookingActivity.name(), tracksLayout);
                    toggleSlidingMenu();
                    return true;
                }
            }

            return false;
        }
    }
}
