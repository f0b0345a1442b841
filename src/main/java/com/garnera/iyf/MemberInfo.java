/*
 * Shows the current group's details and its locally stored members on a screen with a left sliding
 * menu, a leave-group action and either a network ad banner or a stored ad image. onCreate binds
 * the views. The first onPostStart scales and fills them, starts MembersLoadTask to read the
 * group's members off the UI thread, and attaches a swipe detector to the list.
 * onConfigurationChanged reapplies the session language and repeats the scaling. The menuOpen flag
 * is kept in step with the sliding menu by pairing toggleMenu with the base class's slide calls.
 * Leaving posts a request to the server on a worker thread and, on any reply, either deletes the
 * group row or marks it, then returns to GroupViewActivity.
 */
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnera.adapter.MemberInfoAdapter;
import com.garnera.ads.AdBannerController;
import com.garnera.ads.AdListener2;
import com.garnera.config.AppConfig;
import com.garnera.config.TrackingIds;
import com.garnera.model.BitmapLoader;
import com.garnera.net.HttpJsonClient;
import com.garnera.tables.Advertisement_Images_Table;
import com.garnera.tables.Advertisement_Images_Table_Dao;
import com.garnera.tables.Group_Table;
import com.garnera.tables.Group_Table_Dao;
import com.garnera.tables.Member_Info_Table;
import com.garnera.tables.Member_Info_Table_Dao;

import java.util.List;
import java.util.Locale;
import java.util.Vector;

import org.json.JSONObject;

public class MemberInfo extends HomeBaseActivity {

    private ImageView groupImage = null;
    private ImageView clientImage = null;
    private Button leaveButton;

    private TextView groupNameText = null;
    private TextView groupDescText = null;
    private TextView groupMemberText = null;
    private TextView memberCountText = null;
    private TextView clientNameText = null;

    private BitmapLoader imageLoader = null;

    private RelativeLayout groupInfoLayout = null;
    private RelativeLayout menuLayout = null;
    private RelativeLayout memberInfoLayout = null;

    private LinearLayout clientInfoLayout = null;
    private LinearLayout groupTextLayout = null;
    private LinearLayout menuItemsLayout = null;
    private LinearLayout tracksLayout = null;
    private LinearLayout leaveLayout = null;
    private LinearLayout adLayout = null;

    /**
     * Null until MembersLoadTask's background query completes, and it stays null if that query
     * throws.
     */
    private List<Member_Info_Table> members = null;
    private ListView membersList = null;

    private GestureDetector gestureDetector = null;

    public Vector<View> views = new Vector<>();

    /**
     * Rows found by the most recent showAdvertisement lookup; only the first one is displayed.
     */
    List<Advertisement_Images_Table> adImages;

    /**
     * Mirrors whether the sliding menu is open. SwipeGestureListener reads it to decide whether to
     * claim scrolls and which fling direction acts.
     */
    private boolean menuOpen = false;
    /**
     * True until the first onRestart, so only the first onPostStart fills the views, queries
     * members and wires the list's touch listener.
     */
    private boolean firstLoad = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        setLayouts(R.layout.sliding_menu, R.layout.member_info);
        setSlideDuration(300L);
        setMenuMode(MENU_LEFT);

        super.onCreate(savedInstanceState);

        updateScreenMetrics();

        groupInfoLayout = findViewById(R.id.rr2);
        clientInfoLayout = findViewById(R.id.ll1);
        groupTextLayout = findViewById(R.id.ll2);
        groupImage = findViewById(R.id.img_group);
        groupNameText = findViewById(R.id.tv_group_name);
        groupDescText = findViewById(R.id.tv_group_desc);
        groupMemberText = findViewById(R.id.txt_group_member);

        memberCountText = findViewById(R.id.tv_memb_no);
        membersList = findViewById(R.id.lv_memb);
        memberInfoLayout = findViewById(R.id.rl2);

        leaveButton = findViewById(R.id.leave_button);
        tracksLayout = findViewById(R.id.tracks);

        menuLayout = findViewById(R.id.rr_menu);
        menuItemsLayout = findViewById(R.id.ll_menu);
        clientImage = findViewById(R.id.img_client);
        // Clicks on the avatar reach onClick's img_client case, which opens avatar settings.
        clientImage.setOnClickListener(this);

        clientNameText = findViewById(R.id.tv_client_name);
        adLayout = findViewById(R.id.llGoogleAd);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Forces the session's chosen language into the resources, so strings that populateViews
        // reads again come out in that language after the change.
        Resources resources = getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = new Locale(sessionManager.getLanguage());
        resources.updateConfiguration(configuration, metrics);

        handleLowMemory();
        updateScreenMetrics();

        // Re-scales and repopulates the screen. If the members query has not finished or failed,
        // members is null and the list is left to the query's own populateMemberList.
        updateScreenMetrics();

        populateViews();
        if (members != null) {
            populateMemberList();
        }

        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onPostStart() {
        handleLowMemory();
        // When the activity comes back from being stopped, this block is skipped and the existing
        // list, adapter and touch listener are kept.
        if (firstLoad) {

            populateViews();

            // The task shows the loading indicator, queries in the background, then fills the list
            // and hides the indicator on the UI thread.
            new MembersLoadTask().execute();
            showAdvertisement();

            gestureDetector = new GestureDetector(new SwipeGestureListener());
            // onTouch returns the detector's result, so the list does not receive events that the
            // detector reports as handled, such as mainly horizontal scrolls or any scroll while
            // the menu is open.
            View.OnTouchListener gestureListener = new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return gestureDetector.onTouchEvent(event);
                }
            };

            membersList.setOnTouchListener(gestureListener);

        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Each return to the screen shows the next stored ad image and resumes the network banner
        // that onStop paused.
        showAdvertisement();
        firstLoad = false;

        if (adManager != null) {
            adManager.resume();
        }
    }

    @Override
    protected void onStop() {
        if (adManager != null) {
            // Pauses the banner while the screen is hidden; onRestart resumes it.
            adManager.pause();
        }
        super.onStop();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The menu button and the hardware menu key in onKeyUnhandled run the same sequence:
            // flip the flag, log the press, rebuild the menu into tracksLayout, then slide.
            case R.id.txtButton: {
                toggleMenu();
                logSelectContent(TrackingIds.ScreenName.MemberInfo.name(), TrackingIds.ClickEvent.MEMBER_INFO_MENU_BUTTON_PRESS.name());
                buildMenu(TrackingIds.ScreenName.MemberInfo.name(), tracksLayout);
                toggleSlidingMenu();
                break;
            }
            case R.id.leave_button: {
                showLeaveDialog();
                break;
            }
            case R.id.img_client: {
                openAvatarSettings(TrackingIds.ScreenName.MemberInfo.name());
                break;
            }
        }
    }

    /**
     * Flips only the local flag and does not move the menu, so callers pair it with
     * toggleSlidingMenu or closeSlidingMenu.
     */
    private void toggleMenu() {
        if (menuOpen) {
            menuOpen = false;
        } else {
            menuOpen = true;
        }
    }

    private void populateViews() {
        // Activity.runOnUiThread only calls run() on this Thread object, so no new thread starts;
        // the body runs on the UI thread, immediately if the caller is already there.
        runOnUiThread(new Thread() {
            @Override
            public void run() {
                try {
                    // A new loader is made on each call, and showAdvertisement also replaces this
                    // field with its own.
                    imageLoader = new BitmapLoader(MemberInfo.this);
                    // The avatar, the name and a visible menu header are set only for a logged-in
                    // session.
                    if (sessionManager.isLoggedIn()) {
                        menuLayout.setVisibility(View.VISIBLE);
                        clientNameText.setText(sessionManager.getFullName());
                        // Sizes are given in design units and converted by the toScaled helpers.
                        // Square images use toScaledWidth for both sides so they stay square on
                        // any aspect ratio.
                        clientImage.getLayoutParams().width = toScaledWidth(44);
                        clientImage.getLayoutParams().height = toScaledWidth(44);
                        imageLoader.loadImage(MemberInfo.this, sessionManager.getClientImageUrl(), clientImage, 50, 50, true, true, false);
                    }

                    menuLayout.setPadding(toScaledWidth(10), toScaledHeight(10), toScaledWidth(10), toScaledHeight(10));
                    menuItemsLayout.setPadding(toScaledWidth(5), 0, 0, 0);
                    findViewById(R.id.vMenuSeperator1).getLayoutParams().height = toScaledHeight(1);
                    clientNameText.setTypeface(storage.getFonts().nameTypeface);
                    clientNameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, toScaledWidthFloat(12));


                    groupDescText.setTextSize(TypedValue.COMPLEX_UNIT_PX, toScaledWidthFloat(10));
                    groupDescText.setTypeface(storage.getFonts().descriptionFont);
                    groupDescText.setText(storage.getCurrentGroup().getGroupDesc());

                    String groupIconUrl = storage.getCurrentGroup().getGroupIcon();

                    groupImage.getLayoutParams().width = toScaledWidth(50);
                    groupImage.getLayoutParams().height = toScaledWidth(50);


                    imageLoader.loadImage(MemberInfo.this, groupIconUrl, groupImage, 50, 50, true, true, false);

                    groupInfoLayout.setPadding(toScaledWidth(10), toScaledHeight(10), toScaledWidth(10), toScaledHeight(10));
                    groupTextLayout.setPadding(toScaledWidth(10), toScaledHeight(5), toScaledWidth(10), toScaledHeight(5));
                    clientInfoLayout.setPadding(toScaledWidth(5), 0, 0, 0);
                    memberInfoLayout.setPadding(0, 0, toScaledWidth(5), 0);

                    memberCountText.setPadding(toScaledWidth(5), 0, 0, 0);
                    memberCountText.setTextSize(TypedValue.COMPLEX_UNIT_PX, toScaledWidthFloat(12));
                    memberCountText.setTypeface(storage.getFonts().labelTypeface);

                    findViewById(R.id.view1).getLayoutParams().height = toScaledHeight(1);
                    findViewById(R.id.view2).getLayoutParams().height = toScaledHeight(1);
                    groupNameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, toScaledWidthFloat(12));
                    groupNameText.setTypeface(storage.getFonts().nameTypeface);

                    groupNameText.setText(storage.getCurrentGroup().getGroupName());

                    groupMemberText.setTypeface(storage.getFonts().labelTypeface);
                    groupMemberText.setTextSize(TypedValue.COMPLEX_UNIT_PX, toScaledWidthFloat(12));
                    groupMemberText.setText(getResources().getString(R.string.mem_no));

                    findViewById(R.id.lltitle).getLayoutParams().height = toScaledHeight(44);
                    findViewById(R.id.lltitle).setPadding(toScaledWidth(10), 0, toScaledWidth(10), 0);

                    TextView titleText = findViewById(R.id.txttitle);
                    titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, toScaledWidthFloat(16));
                    titleText.setTypeface(storage.getFonts().titleTypeface);

                    ImageView menuButton = findViewById(R.id.txtButton);
                    menuButton.getLayoutParams().width = toScaledWidth(28);
                    menuButton.getLayoutParams().height = toScaledWidth(28);

                    menuButton.setOnClickListener(MemberInfo.this);
                    leaveLayout = findViewById(R.id.ll_leave);
                    // The leave row is at least the screen width minus 270 scaled units. For
                    // example, if toScaledWidth(270) gives 405 on a 720-pixel-wide screen, the
                    // minimum is 315.
                    leaveLayout.setMinimumWidth(AppConfig.screenWidth - toScaledWidth(270));

                    leaveButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, toScaledWidthFloat(12));
                    leaveButton.setPadding(toScaledWidth(5), 0, toScaledWidth(5), 0);
                    leaveButton.setTypeface(storage.getFonts().nameTypeface);

                    leaveButton.setOnClickListener(MemberInfo.this);

                    // A publisher id of "0" means no network ad. In that case showAdvertisement
                    // shows a stored ad image instead, so the two branches never both run.
                    if (!getString(R.string.publisher_id).equalsIgnoreCase("0")) {

                        // Clears any banner added by an earlier call, since onConfigurationChanged
                        // runs populateViews again, and hides the container until an ad actually
                        // loads.
                        adLayout.removeAllViews();
                        adLayout.setVisibility(View.GONE);

                        // A new controller replaces adManager on each call; onRestart and onStop
                        // act on whichever one is current.
                        adManager = new AdBannerController(MemberInfo.this, new AdListener2() {
                            @Override
                            public void onAdLoaded() {

                                // On an unsupported SDK the loaded ad is never shown, because the
                                // container stays GONE and the list keeps its layout.
                                if (isSdkSupported()){

                                    // Keep the member list above the ad banner
                                    RelativeLayout.LayoutParams listParams = (RelativeLayout.LayoutParams) membersList.getLayoutParams();
                                    listParams.addRule(RelativeLayout.ABOVE, R.id.llGoogleAd);
                                    membersList.setLayoutParams(listParams);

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

    private void showLeaveDialog() {
        // The dialog cannot be cancelled, so the user must pick Yes or No. Yes closes it before
        // leaveGroup starts its own thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(MemberInfo.this);
                dialogBuilder.setMessage(
                        getResources().getString(R.string.leave_msz,
                                storage.getCurrentGroup().getGroupName()))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                leaveGroup();
                                logSelectContent(TrackingIds.ScreenName.MemberInfo.name(), TrackingIds.ClickEvent.MEMBER_INFO_LEAVE_BUTTON.name());
                            }
                        })
                        .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alertDialog = dialogBuilder.create();
                alertDialog.show();
            }
        });
    }

    private void populateMemberList() {
        try {
            // The count comes from the list size, so an empty group shows 0. If the query failed
            // and members is null, the size call throws and the catch restarts the app.
            memberCountText.setText(members.size() + "");
            membersList.setAdapter(new MemberInfoAdapter(MemberInfo.this, members));

        } catch (Exception e) {
            logError(e);
            restartApp();
        }
    }

    public void showAdvertisement() {

        // Runs only when there is no network ad. It shows one stored ad image and advances the
        // ad index.
        if (getString(R.string.publisher_id).equalsIgnoreCase("0")) {

            // The stored ad index is used as the ad row Id to show.
            int adIndex = storage.getAdIndex();

            try {
                sharedDatabase.beginTransaction();
                adImages = null;
                adImages = advertisementImagesDao.queryBuilder()
                        .where(Advertisement_Images_Table_Dao.Properties.Id.eq(adIndex))
                        .list();
                sharedDatabase.endTransaction();

            } catch (Exception e) {
                logError(e);
            }

            ImageView adImageView = findViewById(R.id.img_advertisement);
            adImageView.setOnClickListener(this);
            adImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageLoader = new BitmapLoader(this);

            if (adImages != null && adImages.size() > 0) {
                imageLoader.loadImage(this, adImages.get(0).getThumbnailImageUrl(), adImageView, AppConfig.screenWidth, 50, false, false, true);
            }

            // Advance to the next advertisement, wrapping back to the first one
            if (advertisementImagesDao.queryBuilder().count() >= (adIndex + 1)) {
                storage.setAdIndex(adIndex+1);
            } else {
                storage.setAdIndex(1);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // For the listed request codes, the menu flag is flipped and the sliding menu is closed.
        // Any other code, such as 2006, 2009 or 2017, leaves the menu untouched.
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
            case 2021:
                toggleMenu();
                closeSlidingMenu();
                break;
        }
    }

    @Override
    public void onKeyUnhandled(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            toggleMenu();
            logSelectContent(TrackingIds.ScreenName.MemberInfo.name(), TrackingIds.ClickEvent.MEMBER_INFO_MENU_BUTTON_PRESS.name());
            buildMenu(TrackingIds.ScreenName.MemberInfo.name(), tracksLayout);
            toggleSlidingMenu();
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back finishes with the same slide-right animation used when leaving a group.
            finish();
            overridePendingTransition(R.anim.slideinfromleft, R.anim.slideouttoright);
        }
    }

    private void leaveGroup() {
        // The network call runs on a new thread so the UI thread is not blocked while waiting for
        // the server.
        new Thread() {
            @Override
            public void run() {
                try {
                    showLoading();
                    final JSONObject leaveRequest = new JSONObject();
                    leaveRequest.put("ver", AppConfig.versionName);
                    leaveRequest.put("action", "leave");
                    leaveRequest.put("dev", "AP");
                    leaveRequest.put("type", storage.getCurrentGroup().getGroupType());
                    leaveRequest.put("gid", storage.getCurrentGroup().getGroupId());
                    leaveRequest.put("member_id", sessionManager.getMemberId());
                    leaveRequest.put("username", sessionManager.getUsername().trim());
                    leaveRequest.put("password", sessionManager.getPassword().trim());
                    JSONObject result = null;
                    int attempts = 0;
                    // Try the request up to three times
                    do {
                        result = HttpJsonClient.postJson(false, AppConfig.baseUrl, leaveRequest);
                        attempts++;
                    } while (attempts < 3 && result == null);

                    // After three null replies, the indicator is hidden and the user stays on this
                    // screen with the local group data unchanged.
                    if (result == null) {
                        hideLoading();
                        return;
                    }

                    // Groups of type "rstd" are removed from the local table entirely. Other types
                    // keep their row but get status "n_rqd".
                    if (storage.getCurrentGroup().getGroupType().equalsIgnoreCase("rstd")) {
                        removeGroupAndExit();
                    } else {
                        exitGroupLocally();
                    }
                    hideLoading();
                } catch (Exception e) {
                    logError(e);
                    hideLoading();
                }
            }
        }.start();
    }



    /**
     * Reads every group in Id order, drops the first one whose group id matches the current group,
     * then deletes all rows and reinserts the rest. For example, rows A, B, C with B current
     * become A, C. If the id is null or nothing matches, all rows are written back unchanged.
     */
    private void removeGroupAndExit() {
        MemberInfo.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                List<Group_Table> groups = groupDao.queryBuilder().orderAsc(Group_Table_Dao.Properties.Id).list();
                Long groupId = storage.getCurrentGroup().getGroupId();
                for(int i = 0; i < groups.size(); i++){
                    if(groupId != null && groupId.equals(groups.get(i).getGroupId())){
                        groups.remove(i);
                        break;
                    }
                }

                groupDao.deleteAll();
                groupDao.insertInTx(groups);

                // Drops any open chat session for the group before leaving the screen.
                if(storage.getChatSessionManager() != null && (storage.getChatSessionManager().getSession(storage.getCurrentGroup().getGroupId())) != null){
                    storage.getChatSessionManager().removeSession(storage.getCurrentGroup().getGroupId());
                }
                Intent intent = new Intent(MemberInfo.this, GroupViewActivity.class);
                // With CLEAR_TOP and SINGLE_TOP, an existing GroupViewActivity in the task has the
                // activities above it cleared and receives this intent instead of being recreated.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);

                finish();
                overridePendingTransition(R.anim.slideinfromleft, R.anim.slideouttoright);
            }
        });
    }

    private void exitGroupLocally(){
        // The row is kept and rewritten with insertOrReplace. Because the status is set on the
        // object held by storage, the current group in memory also reads "n_rqd".
        Group_Table group = storage.getCurrentGroup();
        group.setGroupStatus("n_rqd");
        groupDao.insertOrReplace(group);

        if(storage.getChatSessionManager() != null && (storage.getChatSessionManager().getSession(storage.getCurrentGroup().getGroupId())) != null){
            storage.getChatSessionManager().removeSession(storage.getCurrentGroup().getGroupId());
        }

        Intent intent = new Intent(MemberInfo.this, GroupViewActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);


        finish();
        overridePendingTransition(R.anim.slideinfromleft, R.anim.slideouttoright);
    }

    private class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // A scroll is claimed when its horizontal step outweighs the vertical one, or whenever
            // the menu is open. For example, a step with distanceX 12 and distanceY 5 is claimed.
            return (Math.abs(distanceX) > Math.abs(distanceY) || menuOpen);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            // Swipe left closes the menu, swipe right opens it
            if (e1.getX() - e2.getX() > 100 && Math.abs(velocityX) > 150) {
                if (menuOpen) {
                    toggleMenu();
                    toggleSlidingMenu();
                    return true;
                }
            } else if (e2.getX() - e1.getX() > 100 && Math.abs(velocityX) > 150 && !menuOpen) {
                toggleMenu();
                buildMenu(TrackingIds.ScreenName.MemberInfo.name(), tracksLayout);
                toggleSlidingMenu();
                return true;
            }

            return false;
        }
    }

    private class MembersLoadTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Selects members whose Group_ref_id equals the current group's id. If this
                // throws, members keeps its previous value, which is null on the first load.
                members = memberInfoDao.queryBuilder().
                        where(Member_Info_Table_Dao.Properties.Group_ref_id.eq(storage.getCurrentGroup().getGroupId())).list();
            } catch (Exception e) {
                logError(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // onPostExecute runs on the UI thread, so the adapter and count text can be set here.
            populateMemberList();
            hideLoading();
        }
    }
}
