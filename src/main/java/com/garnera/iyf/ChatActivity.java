/*
 * Shows the comments for one article and lets a logged-in user post a new one. onCreate reads the
 * article id and last-seen comment id from the launching intent and wires the list, input and
 * buttons; onPostStart then, on the first start only, styles the views, starts loadComments and
 * attaches swipe handling to the list. Server replies arrive on worker threads and go to the UI
 * thread through runOnUiThread, where parseComments and handlePostResult append to the comments
 * list shared with ChatListAdapter and record the newest id through saveLastCommentId. showLoading
 * and hideLoading swap the send button for a spinning image and disable the input in between,
 * while inputLocked, flipped together with the sliding menu, blocks row taps and typing.
 */
package com.garnera.iyf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnera.adapter.ChatListAdapter;
import com.garnera.config.AppConfig;
import com.garnera.config.TrackingIds.ClickEvent;
import com.garnera.config.TrackingIds.ScreenName;
import com.garnera.model.BitmapLoader;
import com.garnera.model.ChatMessage;
import com.garnera.net.HttpJsonClient;
import com.garnera.tables.Comment_Table;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *
 * Chat Activity
 *
 */
public class ChatActivity extends HomeBaseActivity implements View.OnKeyListener{
    private LinearLayout menuLayout=null,tracksLayout=null ;
    private ListView commentList=null;
    private Button submitButton=null;
    private ImageView loadingImage=null;
    private EditText commentInput=null;
    /**
     * True until onRestart runs; onPostStart does its one-time setup only while this is true.
     */
    private boolean  firstLaunch=true;
    private RelativeLayout editSection=null,submitContainer=null,menuContainer=null;
    /**
     * articleId and lastCommentId come from the intent extras "aid" and "lcid"; pendingComment
     * keeps the text being posted so handlePostResult can show it locally once the server accepts
     * it.
     */
    private String articleId=null,lastCommentId=null,pendingComment=null,appKey=null;
    private RotateAnimation loadingAnimation=null;
    private TextView clientName=null;
    private ImageView clientImage=null;
    private BitmapLoader clientImageLoader=null;
    private GestureDetector gestureDetector=null;
    /**
     * Flipped only by toggleInputLock; while true, row taps are ignored, the input is disabled and
     * SwipeListener treats every scroll and fling differently.
     */
    private boolean inputLocked=false;
    private ChatListAdapter commentAdapter =null;
    /**
     * Backing list handed to ChatListAdapter in onCreate; entries are appended only inside
     * runOnUiThread blocks, so the adapter always sees them on the UI thread.
     */
    private ArrayList<ChatMessage> comments=null;
    public Vector<View> commentViews=null;
    private ChatMessage currentComment;
    /**
     * Timer view of the row last tapped and the countdown that hides it; only one row's timer is
     * shown at a time.
     */
    private RelativeLayout timerLayout=null;
    private CountDownTimer hideTimer=null;
    private InputMethodManager inputMethodManager=null;
    /**
     * Set by any key event that does not send, cleared by the Enter event that does; see onKey.
     */
    private boolean enterPressed=false;

    /**
     * App on Create
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // These calls run before super.onCreate, so they are in place by the time the base
        // onCreate runs; keep that order.
        setLayouts(R.layout.sliding_menu,R.layout.chat);
        setSlideDuration(300L);
        setMenuMode(MENU_LEFT);
        super.onCreate(savedInstanceState);
        updateScreenMetrics();
        appKey=getString(R.string.app_name);
        // Spaces become underscores, so a name "My App" gives "My_App".
        appKey=appKey.replace(" ", "_");
        Intent currentIntent=getIntent();
        // getExtras() must be non-null, so the launching intent has to carry extras; lastCommentId
        // must also be a numeric string because saveLastCommentId parses it with Long.valueOf.
        articleId=currentIntent.getExtras().getString("aid");
        lastCommentId=currentIntent.getExtras().getString("lcid");
        commentList =findViewById(R.id.chatcontainerscroll);
        commentList.setOnItemClickListener(new ListView.OnItemClickListener(){
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Tapping a row shows its timer view for three seconds, but not while the menu
                // lock is on.
                if(!inputLocked){showItemTimer(view);}
            }
        });
        submitContainer=findViewById(R.id.rl_ChatSubmitBtn);
        submitContainer.setOnClickListener(this);
        editSection=findViewById(R.id.rl_chat_edit_section);
        commentInput =findViewById(R.id.edTxt);
        commentInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's Done action sends the comment; returning true consumes it, while
                // any other action returns false and keeps its default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    logSelectContent(ScreenName.ChatActivity.name(), ClickEvent.CHAT_SEND_BUTTON.name());
                    sendComment();
                    return true;
                }
                return false;
            }
        });
        submitButton=findViewById(R.id.ChatSubmitBtn);
        submitButton.setOnClickListener(this);
        loadingImage =findViewById(R.id.img_submit_loading);
        tracksLayout =findViewById(R.id.tracks);
        menuContainer =findViewById(R.id.rr_menu);
        menuLayout =findViewById(R.id.ll_menu);
        clientImage=findViewById(R.id.img_client); clientImage.setOnClickListener(this);
        clientName=findViewById(R.id.tv_client_name);
        commentViews=new Vector<View>();
        comments=new ArrayList<ChatMessage>();
        commentAdapter =new ChatListAdapter(ChatActivity.this,comments);
        commentList.setAdapter(commentAdapter);
    }

    /**
     * Rows without an rrtimertext view are ignored. Otherwise the previous timer is cancelled and
     * its view hidden before the new row's view is shown, so taps on two rows never leave two
     * timers showing.
     */
    private void showItemTimer(final View row)
    {
        runOnUiThread(
                new Runnable(){
                    @Override
                    public void run(){
                        if(row!=null){
                            RelativeLayout timerText=row.findViewById(R.id.rrtimertext);
                            if(timerText!=null){
                                cancelHideTimer();
                                timerLayout=timerText;
                                startHideTimer();
                            }
                        }
                    }
                });
    }

    private void startHideTimer()
    {
        try{
            timerLayout.setVisibility(View.VISIBLE);
            // Runs for 3000 ms with a tick every 1000 ms; only onFinish matters, hiding the view
            // at the end.
            hideTimer=new CountDownTimer(3000,1000) {
                public void onTick(long millisUntilFinished) {}//Not to be used
                public void onFinish() {
                    timerLayout.setVisibility(View.GONE);
                }
            }.start();
        }catch(Exception e){
            logError(e);
        }
    }

    private void cancelHideTimer()
    {
        if(timerLayout!=null){timerLayout.setVisibility(View.GONE);}
        if(hideTimer!=null){hideTimer.cancel();}
        // Clearing the reference makes a second call skip cancel; timerLayout keeps pointing at
        // the last row view.
        hideTimer=null;
    }

    @Override public void onConfigurationChanged(Configuration newConfig) {
        Resources resources=getResources();                 //language settings
        DisplayMetrics metrics=resources.getDisplayMetrics();
        Configuration configuration=resources.getConfiguration();
        // The session language is applied on every configuration change before updateScreenMetrics and
        // styleViews reload strings, so the strings come out in that language.
        configuration.locale=new Locale(sessionManager.getLanguage());
        resources.updateConfiguration(configuration,metrics);
        handleLowMemory();
        updateScreenMetrics();
        styleViews();
        super.onConfigurationChanged(newConfig);
    }

    @Override protected void onRestart(){
        super.onRestart();
        // onRestart runs before the next onPostStart, so a returning activity skips reloading
        // comments and rebuilding the gesture detector.
        firstLaunch=false;
    }

    /**
     * The setup below runs once per activity instance; a restart only calls handleLowMemory.
     */
    @Override
    public void onPostStart(){
        handleLowMemory();
        if(firstLaunch){
            gestureDetector=new GestureDetector(new ChatActivity.SwipeListener());
            styleViews();loadComments();
            // Every list touch goes to the gesture detector, and its result decides whether the
            // ListView sees it: SwipeListener claims horizontal scrolls, and every scroll while
            // locked, so the list doesn't scroll then.
            View.OnTouchListener listener=new View.OnTouchListener(){//list add touch listener
                @Override public boolean onTouch(View view, MotionEvent event) {
                    return gestureDetector.onTouchEvent(event);
                }
            };
            commentList.setOnTouchListener(listener);
        }
    }

    private void styleViews(){
        // The Thread here is only a Runnable; runOnUiThread calls its run on the UI thread and no
        // new thread starts. An exception logs and skips the rest of the styling after the failing
        // line.
        runOnUiThread(new Thread(){
            @Override
            public void run(){
                try{    //xml style changes
                    // The profile name and picture, shown at a scaled 44 by 44, are filled in only
                    // for a logged-in session; otherwise those views keep their layout defaults.
                    if(sessionManager.isLoggedIn()){
                        menuContainer.setVisibility(View.VISIBLE);
                        clientName.setText(sessionManager.getFullName());
                        clientImageLoader=new BitmapLoader(ChatActivity.this);
                        clientImage.getLayoutParams().width=toScaledWidth(44);
                        clientImage.getLayoutParams().height=toScaledWidth(44);
                        clientImageLoader.loadImage(ChatActivity.this, sessionManager.getClientImageUrl(),clientImage,50,50,true,true,false);
                    }
                    menuContainer.setPadding(toScaledWidth(10),toScaledHeight(10), toScaledWidth(10),toScaledHeight(10));
                    menuLayout.setPadding(toScaledWidth(5),0,0,0);
                    findViewById(R.id.vMenuSeperator1).getLayoutParams().height=toScaledHeight(1);

                    clientName.setTypeface(storage.getFonts().labelTypeface);clientName.setTextSize(TypedValue.COMPLEX_UNIT_PX,toScaledWidthFloat(12));
                    findViewById(R.id.lltitle).getLayoutParams().height=toScaledHeight(44);
                    findViewById(R.id.lltitle).setPadding(toScaledWidth(10),0, toScaledWidth(10),0);
                    TextView mainTitle=findViewById(R.id.txttitle);   mainTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,toScaledWidthFloat(15));
                    mainTitle.setTypeface(storage.getFonts().titleTypeface); mainTitle.setText(getResources().getString(R.string.comments).toUpperCase());
                    ImageView menuButton=findViewById(R.id.txtButton); menuButton.getLayoutParams().width=toScaledWidth(30);
                    menuButton.getLayoutParams().height=toScaledWidth(30); menuButton.setOnClickListener(ChatActivity.this);
                    editSection.getLayoutParams().height=toScaledHeight(50);
                    // The input is the screen width minus a scaled 45: 8 of that is its own left
                    // margin and 30 the send container's 25 width plus its 5 margin.
                    LinearLayout.LayoutParams params=new LinearLayout.LayoutParams((AppConfig.screenWidth)-toScaledWidth(45),toScaledHeight(28));
                    params.setMargins(toScaledWidth(8),0,0,0);commentInput.setLayoutParams(params);
                    commentInput.setTextSize(TypedValue.COMPLEX_UNIT_PX,toScaledWidthFloat(15));
                    commentInput.setPadding(toScaledWidth(5),0,0,0);
                    commentInput.setTypeface(storage.getFonts().inputTypeface);
                    LinearLayout.LayoutParams paramsSubmitButton=new LinearLayout.LayoutParams(toScaledWidth(25),toScaledHeight(25));
                    paramsSubmitButton.setMargins(toScaledWidth(5),0,0,0);
                    submitContainer.setLayoutParams(paramsSubmitButton);
                    submitButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,toScaledWidthFloat(15));
                }catch(Exception e){
                    logError(e);
                }
            }
        });
    }

    /**
     * Load Comments from server into array
     */
    public void loadComments(){
        // Runs on a worker thread because HttpJsonClient.postJson is called directly here; the
        // username and password are trimmed before sending.
        new Thread(){
        public void run(){
            try{
                showLoading();
                JSONObject request=new JSONObject();
                request.put("ver", AppConfig.versionName);
                request.put("action","articles_comments");
                request.put("dev","AP");
                request.put("aid",String.valueOf(articleId));
                request.put("username",sessionManager.getUsername().trim());
                request.put("password",sessionManager.getPassword().trim());
                int tryCount = 0;
                JSONObject response=null;
                // up to three attempts
                do{response = HttpJsonClient.postJson(false,AppConfig.baseUrl, request);}while(++tryCount<3&&response==null);
                // response.get throws if "check" is absent, and the catch below then clears
                // loading.
                if(response!=null&&response.get("check").toString().equalsIgnoreCase("Success")) {
                    JSONArray commentsArray= response.getJSONArray("messages");
                    // hideLoading, parseComments and refreshComments each post to the UI thread in
                    // this order, so the adapter is notified after the new entries are added.
                    hideLoading();
                    parseComments(commentsArray);
                    refreshComments();
                }else{hideLoading();}
            }catch(Exception e){hideLoading();logError(e);}
        }}.start();
    }

    private void parseComments(final JSONArray commentsArray)
    {
        runOnUiThread( new Runnable()
        {
            public void run()
            {
                // Each array entry becomes one ChatMessage; a bad entry is logged and skipped
                // without stopping the rest.
                for(int i=0; i<commentsArray.length(); i++)
                {
                    JSONObject commentJson=null;String msg="";
                    try{
                        commentJson=commentsArray.getJSONObject(i);
                        // If msg fails to decode, the entry is still added with an empty message.
                        // If the row itself can't be read, commentJson stays null and the next block
                        // throws and skips it.
                        byte [] bytes=Base64.decode(commentJson.getString("msg"), Base64.NO_WRAP);
                        // The String is built with the platform default charset, UTF-8 on Android,
                        // matching the UTF-8 bytes postComment encodes.
                        msg=new String(bytes);
                    }catch(Exception e){logError(e);}

                    //add content to comments list
                    try{
                        // tstmp is in seconds and is multiplied by 1000 for Date's milliseconds;
                        // the pattern gives a two-digit day, short month name, two-digit year and
                        // a 12-hour time with AM or PM.
                        String time=new SimpleDateFormat("dd-MMM-yy h:mm a").format(
                                new Date(Long.valueOf(commentJson.getString("tstmp"))*1000));//time stamp formatting
                        currentComment=new ChatMessage(commentJson.getString("mid"), time, commentJson.getString("name"), msg, commentJson.getString("avtar"),commentJson.getString("full_name"));
                        comments.add(currentComment);
                        // Only the last entry's mid is saved, so if that entry fails to parse no
                        // id is stored for this load.
                        if(i==commentsArray.length()-1){
                            saveLastCommentId(Long.valueOf(commentJson.getString("mid")));
                        }
                    }catch(Exception e){
                        logError(e);
                    }
                }
            }
        });
    }

    @Override
    public void onPreDestroy()
    {
        // The adapter is invalidated before the list is cleared and all three references are
        // dropped.
        if(commentAdapter!=null){commentAdapter.notifyDataSetInvalidated();}
        commentAdapter=null;
        if(commentViews!=null){commentViews.clear();}
        commentViews=null;
        if(comments!=null){comments.clear();}
        comments=null;
    }

    private void refreshComments()
    {
        runOnUiThread( new Runnable()
        {
            public void run()
            {
                if(commentAdapter!=null){
                    commentAdapter.notifyDataSetChanged(); //update view
                }
            }
        });
    }

    /**
     * If the launch value of lastCommentId is 0 or equals the new id, the row is inserted or
     * replaced; otherwise it is updated. With "lcid" 0 and newest id 42, insertOrReplace writes
     * (articleId, 42); with "lcid" 40 it updates to 42. lastCommentId is never changed after
     * onCreate, so every save compares against the launch value.
     */
    private void saveLastCommentId(Long commentId)
    {
        if((Long.valueOf(lastCommentId)==0) ||(Long.valueOf(lastCommentId).equals(commentId))){
            commentDao.insertOrReplace(new Comment_Table(Long.valueOf(articleId), commentId));
        }else{
            commentDao.update(new Comment_Table(Long.valueOf(articleId), commentId));
        }
    }

    @Override
    public void onClick(View button){
        switch(button.getId()){
            // The lock flips before the menu toggles, the same sequence as the menu key and the
            // right-swipe in SwipeListener.
            case R.id.txtButton: toggleInputLock();
                logSelectContent(ScreenName.ChatActivity.name(), ClickEvent.MENU_BUTTON_PRESS.name());
                buildMenu(ScreenName.ChatActivity.name(),tracksLayout); toggleSlidingMenu();
                break;
            case R.id.ChatSubmitBtn: logSelectContent(ScreenName.ChatActivity.name(), ClickEvent.CHAT_SEND_BUTTON.name());
                sendComment();
                break;
            case R.id.img_client: openAvatarSettings(ScreenName.ChatActivity.name());
                break;
        }
    }

    /**
     * Every shown path that toggles or closes the sliding menu calls this too, so the input's
     * enabled state follows the flag.
     */
    private void toggleInputLock(){
        if(inputLocked){
            commentInput.setEnabled(true);inputLocked=false;
        }else{
            inputLocked=true;commentInput.setEnabled(false);
        }
    }

    public void sendComment(){
        // The trimmed-length test also covers the empty string, so "   " is rejected as well; the
        // error is shown in red and focus returns to the input.
        if(commentInput.getText().toString().equals("")||commentInput.getText().toString().trim().length()==0){  //avoiding sending blank messages
            commentInput.setError(Html.fromHtml("<font color='red'>" + getString(R.string.comment_required) + "</font>"));
            commentInput.requestFocus();
        }else{
            commentInput.setError(null);postComment();
        }
    }

    public void postComment(){
        // Loading is shown before the worker starts; handlePostResult is what hides it again.
        showLoading();
        new Thread(new Runnable(){
            public void run(){
                try{
                    if(sessionManager.isLoggedIn()){
                        JSONObject request=new JSONObject();
                        request.put("ver", AppConfig.versionName);
                        request.put("action","insert_articles_comments");
                        request.put("dev","AP");
                        request.put("aid",articleId);
                        // The text is read from the worker thread and kept in pendingComment for
                        // handlePostResult.
                        pendingComment=commentInput.getText().toString();
                        // Sent as Base64 of the UTF-8 bytes with no line breaks, so "hi" goes out
                        // as "aGk=".
                        request.put("msg",Base64.encodeToString(pendingComment.getBytes("UTF-8"), Base64.NO_WRAP));
                        request.put("username",sessionManager.getUsername().toString());
                        request.put("password",sessionManager.getPassword());
                        // Unlike loadComments, the post is tried once; a null reply leads to the
                        // error dialog.
                        JSONObject result=HttpJsonClient.postJson(false,AppConfig.baseUrl, request);
                        try{
                            handlePostResult(result);
                        }catch(Exception e){logError(e);handlePostResult(null);}
                    }else{handlePostResult(null);}
                }catch(Exception e){logError(e);}
            }
        }).start();
    }

    public void handlePostResult(final JSONObject result)
    {
        runOnUiThread( new Thread()
        {
            public void run()
            {
                if(result!=null){
                    // A non-null reply whose check is not "success" shows nothing, keeps the typed
                    // text and only clears loading below.
                    if(result.optString("check").equalsIgnoreCase("success")){
                        // The session username is stored as Base64 text and decoded here for the
                        // local entry.
                        byte [] bytes=Base64.decode(sessionManager.getUsername(), Base64.NO_WRAP);
                        String username =new String(bytes);
                        // The local entry has no time, unlike loaded ones, and uses the server's
                        // mid so saveLastCommentId records it.
                        currentComment=new ChatMessage(result.optString("mid"), null,username,pendingComment,sessionManager.getClientImageUrl(),sessionManager.getFullName());
                        comments.add(currentComment);
                        refreshComments();
                        saveLastCommentId(Long.valueOf(result.optString("mid")));
                        if(commentInput!=null){commentInput.setText("");}
                    }
                }else{
                    AlertDialog.Builder builder = new AlertDialog.Builder(ChatActivity.this);
                    builder.setMessage(getString(R.string.err_post_cmt))
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                    AlertDialog alert = builder.create();alert.show();
                }
                // Runs for every outcome, so the send button returns even when the dialog is
                // shown.
                hideLoading();  submitButton.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void showLoading()
    {
        runOnUiThread(
                new Thread()
                {
                    public void run()
                    {
                        try{
                            submitButton.setVisibility(View.GONE); loadingImage.setVisibility(View.VISIBLE);commentInput.setEnabled(false);
                            // Rotates about its centre from 0 to 1432 degrees every 2000 ms and
                            // repeats forever: just under four turns per cycle.
                            loadingAnimation=new RotateAnimation(0f,1432f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                            loadingAnimation.setInterpolator(new LinearInterpolator());
                            loadingAnimation.setRepeatCount(Animation.INFINITE);
                            loadingAnimation.setDuration(2000);
                            loadingImage.setAnimation(loadingAnimation);
                            loadingImage.startAnimation(loadingAnimation);
                        }catch(Exception e){
                            logError(e);
                        }
                    }
                });
    }

    @Override
    public void hideLoading()
    {
        runOnUiThread(
                new Thread()
                {
                    public void run()
                    {
                        try{
                            // Acts only while the spinner is still running. After it runs
                            // loadingAnimation is null, so another call throws inside the try; the
                            // exception is logged and the views stay as they are.
                            if(!loadingAnimation.hasEnded()){
                                loadingAnimation.cancel();
                                loadingImage.setAnimation(null);
                                loadingImage.setVisibility(View.GONE);
                                submitButton.setVisibility(View.VISIBLE);
                                loadingAnimation=null;
                                commentInput.setEnabled(true);
                            }
                        }catch(Exception e){
                            logError(e);
                        }
                    }
                });
    }

    /**
     * Hide Key Board
     */
    @Override
    public void hideKeyboard(EditText editText)
    {
        // The input method service is looked up once and cached for later calls.
        if(inputMethodManager==null){
            inputMethodManager=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For the listed request codes the lock flips and the menu closes when the other screen
        // returns; every other code goes straight to super.
        switch(requestCode){
            case 2001:case 2002:case 2003:
            case 2004:case 2007:
            case 2008:case 2010:case 2011:
            case 2012:case 2013:case 2014:
            case 2015:case 2016:case 2018:
            case 2019:case 2020:case 2021:
                toggleInputLock();closeSlidingMenu();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onKeyUnhandled(int keyCode, KeyEvent event)
    {
        if(keyCode==KeyEvent.KEYCODE_MENU){
            toggleInputLock();
            logSelectContent(ScreenName.ChatActivity.name(), ClickEvent.MENU_BUTTON_PRESS.name());
            buildMenu(ScreenName.ChatActivity.name(),tracksLayout);
            toggleSlidingMenu();
        }else if(keyCode==KeyEvent.KEYCODE_BACK){
            // The slide-out transition is set right after finish so it applies to this exit.
            finish();
            overridePendingTransition(R.anim.slideinfromleft, R.anim.slideouttoright);
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Key events come as down and up pairs. An Enter event sends only when the event before it
        // set the flag: a lone Enter sends on its up event, but right after another key it sends
        // on its down event. Returning false lets the view still handle the key.
        if(enterPressed&&keyCode==KeyEvent.KEYCODE_ENTER){
            enterPressed=false;
            logSelectContent(ScreenName.ChatActivity.name(), ClickEvent.CHAT_SEND_BUTTON.name());
            sendComment();
        }else{
            enterPressed=true;
        }
        return false;
    }

    private class SwipeListener extends GestureDetector.SimpleOnGestureListener{
        @Override public boolean onScroll( MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Claims horizontal scrolls, and every scroll while the menu lock is on, so the list
            // doesn't scroll vertically while the menu is open.
            return Math.abs(distanceX)>Math.abs(distanceY)||inputLocked;
        }

        @Override public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) { //gesture to display menu buttons
            // A fling counts when it moves over 100 px horizontally at over 150 px/s. A leftward
            // one while locked unlocks and toggles the menu, for example from x 300 to 150; a
            // rightward one while unlocked builds the menu, locks and toggles it.
            if(e1.getX()-e2.getX()>100&& Math.abs(velocityX)>150&&inputLocked){
                toggleInputLock();toggleSlidingMenu();               //forward gesture
            }else if(e2.getX()-e1.getX()>100&&Math.abs(velocityX)>150&&!inputLocked){
                toggleInputLock();buildMenu(ScreenName.ChatActivity.name(),tracksLayout);toggleSlidingMenu();              //backward gesture
            }else{
                return false;
            }
            return true;
        }
    }
}
