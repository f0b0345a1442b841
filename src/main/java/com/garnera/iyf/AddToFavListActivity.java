/*
 * Lists the user's saved favorites in a grid, with a sliding side menu, a rotating ad banner and a
 * button to send an enquiry. On the first start, onPostStart styles the views, loads the favorites
 * on a background thread through LoadFavoritesTask and binds them in refreshAdapter, and shows the
 * next advertisement. The ad index lives in storage and moves on each time an ad is shown. The
 * menuOpen flag mirrors the sliding menu and is flipped next to each toggleSlidingMenu call made
 * by the menu button, the menu key and flings; it is reset when a started screen returns.
 * onRestart re-checks the favorites table and rotates the ad.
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnera.adapter.AddToFavAdapter;
import com.garnera.config.AppConfig;
import com.garnera.config.TrackingIds;
import com.garnera.model.ArticleLink;
import com.garnera.model.BitmapLoader;
import com.garnera.tables.AddToFav_Table;
import com.garnera.tables.Advertisement_Images_Table;
import com.garnera.tables.Advertisement_Images_Table_Dao;
import com.garnera.tables.Articles_Table;
import com.garnera.tables.Articles_Table_Dao;
import com.garnera.tables.Categories_Table;
import com.garnera.tables.Categories_Table_Dao;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;
import java.util.Locale;
import java.util.Vector;

import org.json.JSONObject;

public class AddToFavListActivity extends HomeBaseActivity {

    /**
     * Null until LoadFavoritesTask finishes. The same list is handed to the adapter, and
     * removeFavorite edits it in place by grid position.
     */
    public List<AddToFav_Table> favorites;
    /**
     * Cleared each time refreshAdapter runs; removeFavorite drops the entry at the removed
     * position.
     */
    public Vector<View> rowViews = new Vector<View>();
    private GridView favoritesGrid;

    private AddToFavAdapter favoritesAdapter;

    /**
     * Created in onPostStart; onTouch forwards events to it, so touches before setup reach a null
     * detector.
     */
    private GestureDetector gestureDetector = null;

    /**
     * Rows whose Id equals the current ad index; only the first one is shown or acted on.
     */
    List<Advertisement_Images_Table> advertisements = null;

    ListView listView = null;

    private RelativeLayout menuRoot        = null;
    private LinearLayout   menuContainer   = null;
    private LinearLayout   tracksLayout    = null;
    private TextView       clientNameView  = null;
    private ImageView      clientImage     = null;
    private ImageView      sendEnquiryButton = null;
    /**
     * Replaced with a new loader by both showAdvertisement and applyUiStyles.
     */
    private BitmapLoader   imageLoader     = null;

    /**
     * This activity's own record of whether the sliding menu is open. It blocks ad taps while true
     * and decides which fling direction is accepted.
     */
    public boolean         menuOpen        = false;

    private TextView       errorMessageView= null;



    /**
     * Cleared in onRestart, so the full setup in onPostStart runs only on the first start.
     */
    private boolean shouldSetup = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        setLayouts(R.layout.sliding_menu, R.layout.add_to_cart);
        setSlideDuration(300L);
        setMenuMode(MENU_LEFT);
        super.onCreate(savedInstanceState);

        updateScreenMetrics();

        tracksLayout      = findViewById(R.id.tracks);
        menuRoot          = findViewById(R.id.rr_menu);
        menuContainer     = findViewById(R.id.ll_menu);
        clientImage       = findViewById(R.id.img_client);
        // Tapping the client picture opens the avatar settings (see onClick).
        clientImage.setOnClickListener(this);
        clientNameView    = findViewById(R.id.tv_client_name);
        errorMessageView  = findViewById(R.id.txt_error_msg);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
         Resources res = getResources();
         DisplayMetrics dm = res.getDisplayMetrics();
         Configuration conf = res.getConfiguration();
         conf.locale = new Locale(sessionManager.getLanguage());
         res.updateConfiguration(conf, dm);

         // After the locale is reset, memory is trimmed, metrics are updated, views are restyled
         // and the adapter is rebuilt, so the new strings and scaled sizes take effect.
         handleLowMemory();
         updateScreenMetrics();
         applyUiStyles();
         refreshAdapter();

         super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onPostStart() {

        // Runs on every start, even when setup is skipped.
        handleLowMemory();

        if(shouldSetup) {

            try {
                gestureDetector = new GestureDetector(new FavoritesGestureListener());
                applyUiStyles();
                // The task's onPostExecute runs on the main thread only after this method returns,
                // so favoritesGrid, looked up below, is set before refreshAdapter uses it.
                new LoadFavoritesTask().execute();

                showAdvertisement();
                favoritesGrid = findViewById(R.id.lv_products);

                View.OnTouchListener gestureListener = new View.OnTouchListener() {
                    public boolean onTouch(View v, MotionEvent event) {
                        return gestureDetector.onTouchEvent(event);
                    }
                };
            } catch (Exception e) {
                HomeBaseActivity.logError(e);
                // Any failure during setup is logged and the app is restarted.
                restartApp();
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Every touch given to this listener goes to the gesture detector, which calls
        // FavoritesGestureListener.
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * Flips only the flag; the visible menu is moved by toggleSlidingMenu, which callers invoke
     * right after.
     */
    private void toggleMenu(){
        if(menuOpen)
            menuOpen = false;
        else menuOpen = true;
    }

    public void showAdvertisement(){

        // The stored index is 1-based. It picks the ad row to show now, and the code below moves
        // it on for the next call.
        int adIndex = storage.getAdIndex();

        try {
            sharedDatabase.beginTransaction();
            advertisements = null;
            advertisements = advertisementImagesDao.queryBuilder().where(Advertisement_Images_Table_Dao.Properties.Id.eq(adIndex)).list();
            // If the query fails, the error is logged and advertisements stays null, so no banner
            // image is loaded.
            sharedDatabase.endTransaction();
        } catch (Exception e) {
            HomeBaseActivity.logError(e);
        }

        ImageView imgAdvertisement = findViewById(R.id.img_advertisement);
        imgAdvertisement.setOnClickListener(this);
        imgAdvertisement.setScaleType(ImageView.ScaleType.FIT_XY);

        imageLoader = new BitmapLoader(this);

        if(advertisements != null && advertisements.size() > 0)
            imageLoader.loadImage(this, advertisements.get(0).getThumbnailImageUrl(),imgAdvertisement, AppConfig.screenWidth, 50, false, false,true);

        int nextAdIndex = adIndex + 1;

        // Wraps around after the last row. For example, with 3 ad rows, index 2 becomes 3 because
        // 3 >= 3, but index 3 becomes 1 because 3 < 4.
        if(advertisementImagesDao.queryBuilder().count() >= nextAdIndex)
            storage.setAdIndex(nextAdIndex);
        else storage.setAdIndex(1);
        
     }

    public void removeFavorite(int position){

        try {
            // The database row is deleted first and then the in-memory entry, which keeps the
            // table and the list the grid shows in step.
            favoriteDao.delete(favorites.get(position));
            favorites.remove(position);
            if(rowViews.size() > 0 && rowViews.size() >= position)
                rowViews.remove(position);
            if(favoritesAdapter != null)
                favoritesAdapter.notifyDataSetChanged();
            // An empty list gives the same state as refreshAdapter: the send button is hidden and
            // the empty message is shown.
            if(favorites.size() <= 0){
                sendEnquiryButton.setVisibility(View.GONE);
                errorMessageView.setVisibility(View.VISIBLE);
            }
            else sendEnquiryButton.setVisibility(View.VISIBLE);

        } catch (Exception e) {
            // Errors are only logged, so a failure partway can leave the table and the list out of
            // step.
            HomeBaseActivity.logError(e);
        }
    }

    private void applyUiStyles() {
        // The Thread object is used only as a Runnable: runOnUiThread calls its run method on the
        // UI thread and starts no new thread. When called from the UI thread, as in onPostStart,
        // it runs at once.
        runOnUiThread(new Thread() {
            public void run() {

                try {
                    // The header with the user's name and picture is made visible only for a
                    // logged-in session; otherwise menuRoot's visibility is not changed.
                    if(sessionManager.isLoggedIn()){
                        menuRoot.setVisibility(View.VISIBLE);
                        clientNameView.setText(sessionManager.getFullName());
                        imageLoader = new BitmapLoader(AddToFavListActivity.this);
                        clientImage.getLayoutParams().width  = toScaledWidth(44);
                        clientImage.getLayoutParams().height = toScaledWidth(44);
                        imageLoader.loadImage(AddToFavListActivity.this, sessionManager.getClientImageUrl(), clientImage, 50, 50, true, true, false);
                    }

                    menuRoot.setPadding(toScaledWidth(10), toScaledHeight(10), toScaledWidth(10), toScaledHeight(10));
                    menuContainer.setPadding(toScaledWidth(5), 0, 0, 0);

                    findViewById(R.id.vMenuSeperator1).getLayoutParams().height = toScaledHeight(1);

                    clientNameView.setTypeface(storage.getFonts().nameTypeface);
                    clientNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, toScaledWidthFloat(12));

                    findViewById(R.id.lltitle).getLayoutParams().height = toScaledHeight(44);
                    findViewById(R.id.lltitle).setPadding(toScaledWidth(10), 0, toScaledWidth(10), 0);

                    TextView titleText = findViewById(R.id.txttitle);
                    titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, toScaledWidthFloat(15));
                    titleText.setTypeface(storage.getFonts().headerTypeface);
                    titleText.setText(getString(R.string.enquiry).toUpperCase());

                    ImageView menuButton = findViewById(R.id.txtButton);
                    menuButton.getLayoutParams().width = toScaledWidth(30);
                    menuButton.getLayoutParams().height = toScaledWidth(30);
                    menuButton.setOnClickListener(AddToFavListActivity.this);

                    // sendEnquiryButton is first assigned here, so this method must run before
                    // refreshAdapter or removeFavorite change its visibility.
                    sendEnquiryButton = findViewById(R.id.txtSendEnqry);
                    sendEnquiryButton.getLayoutParams().width = toScaledWidth(30);
                    sendEnquiryButton.getLayoutParams().height = toScaledWidth(30);
                    sendEnquiryButton.setOnClickListener(AddToFavListActivity.this);

                    errorMessageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, toScaledWidthFloat(15));
                    errorMessageView.setTypeface(storage.getFonts().bodyTypeface);
                    // This message is shown whenever there are no favorites to list.
                    errorMessageView.setText(getResources().getString(R.string.no_cart));

                } catch (Exception e) {
                    HomeBaseActivity.logError(e);
                }
            }
        });
    }

    @Override
    protected void onRestart() {
        shouldSetup = false;
        try {
            // If the favorites table is empty on return, the list is cleared and the adapter
            // refreshed so the empty state shows. The ad rotates on every return.
            if(favoriteDao.queryBuilder().list().size() == 0){
                if(favorites != null)
                    favorites.clear();
                refreshAdapter();
            }
            showAdvertisement();
        } catch (Exception e) {
            HomeBaseActivity.logError(e);
        }
        super.onRestart();
    }


    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId()) {

            case R.id.txtButton:

                // Flips the flag, logs the press, rebuilds the menu entries into tracksLayout,
                // then slides the menu.
                toggleMenu();
                logSelectContent( TrackingIds.ScreenName.AddToFavListActivity.name(), TrackingIds.ClickEvent.MENU_BUTTON_PRESS.name());
                buildMenu(TrackingIds.ScreenName.AddToFavListActivity.name(), tracksLayout);
                toggleSlidingMenu();

                break;

            case R.id.img_advertisement:

                // Ad taps are ignored while the menu is open.
                if(advertisements.size()>0 && !menuOpen){

                    // For a "link" ad, typeDesc holds a web address, which is opened with a VIEW
                    // intent.
                    if(advertisements.get(0).getType().equalsIgnoreCase("link")) {

                        try {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(advertisements.get(0).getTypeDesc()));
                            browserIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(browserIntent);
                        } catch (Exception e) {
                            HomeBaseActivity.logError(e);
                        }
                    } else if (advertisements.get(0).getType().equalsIgnoreCase("article")) {

                        try {
                            // For an "article" ad, typeDesc is JSON with string fields "c"
                            // (category ref id) and "a" (article id). For example,
                            // {"c":"12","a":"7"} looks up category 12 and article 7 in that
                            // category.
                            JSONObject adData = new JSONObject(advertisements.get(0).getTypeDesc());
                            Long catRefId = Long.valueOf(adData.getString("c"));
                            Long articleId = Long.valueOf(adData.getString("a"));

                            String category = getCategoryName(catRefId);
                            String article = getArticleTitle(articleId, catRefId);

                            // When both names are found, the article is passed through storage
                            // rather than intent extras. Otherwise the home screen is opened, but
                            // only if isAvailable() returns true.
                            if(category != null && article != null){

                                Intent intent = new Intent(this, ArticleDetailsActivity.class);
                                ArticleLink articleLink = new ArticleLink(catRefId, category, articleId, article);
                                storage.setArticleLink(articleLink);

                                // 2002 is one of the request codes handled in onActivityResult, so
                                // the menu is closed when the details screen returns.
                                startActivityForResult(intent, 2002);
                            } else if (isAvailable()) {
                                Intent intent = new Intent(this, HomeActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivityForResult(intent, 2002);
                            }
                        } catch (Exception e) {
                            HomeBaseActivity.logError(e);
                        }
                    }
                }
                break;

            case R.id.txtSendEnqry:
                // Opens the enquiry screen with a slide-in-from-right animation and logs the
                // press.
                Intent intent = new Intent(this, SendEnquiryActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(R.anim.slideinfromright, R.anim.slideouttoleft);
                logSelectContent( TrackingIds.ScreenName.AddToFavListActivity.name(), TrackingIds.ClickEvent.SEND_ENQRY_BTN_PRESS.name());
                break;

            case R.id.img_client:
                // Passes this screen's name to the shared avatar-settings handler.
                openAvatarSettings(TrackingIds.ScreenName.AddToFavListActivity.name());
                break;
        }
    }

    public String getArticleTitle(long articleId, long catRefId){

        QueryBuilder<Articles_Table> query = articlesDao.queryBuilder();
        // Matches on both the category ref id and the article id. The query runs twice, once to
        // check for a result and once to read it, and returns the first match's name or null.
        query.where(Articles_Table_Dao.Properties.Cat_ref_id.eq(catRefId), Articles_Table_Dao.Properties.Article_id.eq(articleId));

        if(query.list().size() > 0)
          return query.list().get(0).getArticleName();
        else
          return null;
    }

    public String getCategoryName(long catRefId){

        QueryBuilder<Categories_Table> query = categoriesDao.queryBuilder();
        // Matches the category's Cat_id against the ref id taken from the ad; returns the first
        // name or null.
        query.where(Categories_Table_Dao.Properties.Cat_id.eq(catRefId));

        if(query.list().size() > 0)
            return query.list().get(0).getCategoryName();
        else
            return null;
    }

    /**
     * A leftward fling closes an open menu and a rightward fling opens a closed one. Each needs
     * more than 100 px of horizontal travel and a speed above 150 px/s. For example, moving from
     * x=400 to x=250 (150 px) at 200 px/s counts as a left fling.
     */
    private class FavoritesGestureListener extends GestureDetector.SimpleOnGestureListener
    {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            // Confirmed single taps are reported as consumed only while the menu is closed.
            if(menuOpen)
                return false;

            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
        {
            if (e1.getX() - e2.getX() > 100 && Math.abs(velocityX) > 150) {

                if(!menuOpen)
                    return false;

                // Before the menu closes, the adapter's current icon is reset to its placeholder
                // image and the reference to it is dropped.
                if (favoritesAdapter != null && favoritesAdapter.placeholder != null && favoritesAdapter.iconView != null ){
                    favoritesAdapter.iconView.setImageDrawable(favoritesAdapter.placeholder);
                    favoritesAdapter.iconView = null;

                }
                toggleMenu();
                toggleSlidingMenu();
                return true;
            } else if (e2.getX() - e1.getX() > 100 && Math.abs(velocityX) > 150) {
                if(menuOpen)
                    return false;
                // The menu is rebuilt each time it is opened by a fling, the same way as for the
                // button and the menu key.
                toggleMenu();
                buildMenu(TrackingIds.ScreenName.AddToFavListActivity.name(), tracksLayout);
                toggleSlidingMenu();
                return true;
            }

            return false;
        }
    }

    private void refreshAdapter(){

        try {
            // Old row views are discarded because the new adapter creates its own.
            if(rowViews != null)
                rowViews.clear();

            // With no favorites, no adapter is set. The send button is hidden and the empty
            // message is shown, until a later load (after a turn, say) brings favorites. A failure
            // here restarts the app.
            if(favorites != null && favorites.size() > 0) {
                // A new adapter is built over the current list each time, replacing any earlier
                // one.
                favoritesAdapter = new AddToFavAdapter(this, favorites);
                favoritesGrid.setAdapter(favoritesAdapter);
                sendEnquiryButton.setVisibility(View.VISIBLE);
                errorMessageView.setVisibility(View.GONE);
            } else {
                sendEnquiryButton.setVisibility(View.GONE);
                errorMessageView.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            // Hides the loading indicator here too, because this method is also reached from the
            // load task.
            hideLoading();
            HomeBaseActivity.logError(e);
            restartApp();
        }
    }

    private class LoadFavoritesTask extends AsyncTask<Void, Void, Void>{

        @Override
        protected Void doInBackground(Void... params) {

            try {
                    // Runs on the background thread. On failure favorites keeps its old value
                    // (null on the first load), and refreshAdapter then shows the empty state.
                    favorites = favoriteDao.queryBuilder().list();
            } catch (Exception e) {
                HomeBaseActivity.logError(e);
            }

            return null;
        }

        @Override
        protected void onPreExecute(){
            super.onPreExecute();
            // Shows the loading indicator on the UI thread before the query starts.
            showLoading();
        }

        // after executing the code in the thread
        @Override
        protected void onPostExecute(Void result) {
            updateViews(result);
        }

        protected void updateViews(Void result) {
            refreshAdapter();
            hideLoading();
        }
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {

        // Each listed request code closes the menu; any other code goes straight to super.
        switch(requestCode){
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
                // Flips the flag back to closed when the menu was open as the other screen was
                // started; an ad tap starts one with the menu closed.
                if(menuOpen)
                    toggleMenu();
                closeSlidingMenu();
                break;
        }


        super.onActivityResult(requestCode, resultCode, data);
    }

    // called when a hardware key has not been handled
    @Override
    public void onKeyUnhandled(int keyCode, KeyEvent event) {

        // The menu key behaves like the on-screen menu button.
        if (keyCode == KeyEvent.KEYCODE_MENU)
        {
            toggleMenu();
            logSelectContent( TrackingIds.ScreenName.AddToFavListActivity.name(), TrackingIds.ClickEvent.MENU_BUTTON_PRESS.name());
            buildMenu(TrackingIds.ScreenName.AddToFavListActivity.name(), tracksLayout);
            toggleSlidingMenu();

        } else if (keyCode == KeyEvent.KEYCODE_BACK) {

            // Back closes the screen with the reverse slide animation.
            finish();
            overridePendingTransition(R.anim.slideinfromleft, R.anim.slideouttoright);
        }
    }


    @Override
    public void onPreDestroy() {

        // Clears the lists and sets the fields to null when the screen is torn down; any later use
        // of them must check for null.
        if(favorites != null)
            favorites.clear();
        favorites = null;
        if(rowViews != null)
            rowViews.clear();
        rowViews = null;
        if(advertisements != null)
            advertisements.clear();
        advertisements = null;
    }
}
