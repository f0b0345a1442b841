/*
 * Decides at start whether to skip straight to the start screen or show a login form, then signs
 * the user in by username and password, by Facebook or by Google. Every route ends with a log_in
 * request carrying Base64 credentials, and handleLoginResponse saves the user through
 * sessionManager and replaces this activity. Social logins first trade the provider's id, token
 * and email for server credentials in socialLogin, then send the regular log_in request. Network
 * work runs on plain threads, and the fields encodedUserName and encodedPassword carry credentials
 * from the request step to handleLoginResponse, so they must be set before it runs. The Google
 * flow is steered by signInClicked, intentInProgress and connectionResult across the client
 * callbacks and onActivityResult.
 */
package com.garnera.iyf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.garnera.config.TrackingIds;
import com.garnera.config.AppConfig;
import com.garnera.model.FacebookLogin;
import com.garnera.net.HttpJsonClient;

import java.util.Locale;

import org.json.JSONObject;

/**
 * If the user is not logged in, the login controls are displayed.
 * If the user is already logged in, the control gets transferred to the Home Activity.
 */
public class SplashWithLoginActivity extends HomeBaseActivity implements View.OnKeyListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    // Request code of the Google sign-in flow
    private static final int RC_SIGN_IN = 0;
    // Request code of the Facebook login flow
    private static final int CODE_FACEBOOK = 64206;

    AlertDialog helpDialog;
    EditText userNameText = null, passwordText = null;
    /**
     * Base64 forms of the credentials, written by loginWithForm or socialLogin and later stored in
     * the session by handleLoginResponse.
     */
    String encodedUserName = null, encodedPassword = null, socialSessionKey = null;
    private FacebookLogin facebookHelper = null;
    /**
     * Built on the first Google sign-in and reused afterwards; enableAutoManage ties its
     * connection to this activity's lifecycle.
     */
    private GoogleApiClient googleApiClient = null;
    /**
     * Account from the Google sign-in result; socialLogin reads its id token and email, so it must
     * be set before a Google socialLogin call.
     */
    GoogleSignInAccount googleAccount = null;
    /**
     * True while a resolution intent from connectionResult is on screen; onConnectionFailed
     * ignores failures meanwhile.
     */
    private boolean intentInProgress = false;
    /**
     * Set when the user taps the Google icon, so a later connection failure is resolved at once
     * instead of only recorded.
     */
    private boolean signInClicked = false;
    /**
     * Latest failure reported by the Google client, kept for resolveSignInError.
     */
    private ConnectionResult connectionResult = null;
    private boolean shouldStart = true;
    /**
     * Guards against starting two logins from one Enter press; see onKey.
     */
    private boolean acceptEnterKey = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setLayouts(R.layout.sliding_menu, R.layout.activity_splash_login);
        setSlideDuration(300L);
        setMenuMode(MENU_LEFT);
        super.onCreate(savedInstanceState);
        storage = null;
        updateScreenMetrics();
        AppConfig.loginScreenVisited = true;
        userNameText = findViewById(R.id.txtuname);
        passwordText = findViewById(R.id.txtpwd);
        // Key events on the password field go to onKey, so Enter there submits the form.
        passwordText.setOnKeyListener(this);
        // One helper per activity; onClick sets its listener and onActivityResult feeds its
        // callback manager, so both must use this same instance.
        facebookHelper = new FacebookLogin(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        // Reapplies the saved language so the new configuration does not replace the user's chosen
        // locale.
        conf.locale = new Locale(sessionManager.getLanguage());
        res.updateConfiguration(conf, dm);
        updateScreenMetrics();
        // Sizes depend on screen width and height, which change on rotation, so the layout is
        // rebuilt.
        setupLayout();
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Opens the home activity if the user is logged in, otherwise draws the login layout.
     */
    @Override
    public void onPostStart(){
        if(shouldStart) {
            if (sessionManager.isLoggedIn()) {
                // Already logged in: CLEAR_TOP with SINGLE_TOP reuses an existing start screen
                // instead of stacking a new one, and finish drops this screen from the back stack.
                Intent startIntent = resolveStartIntent();
                startIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                finish();
                startActivity(startIntent);
            } else {
                setupLayout();
            }
        }
    }

    /**
     * It will add image and check if social functionality is enabled. According to this it will transfer control
     * to the method that draw social login controls or simple login controls
     */
    private void setupLayout(){
        // Runs on the UI thread because views are changed; the image area takes the full width and
        // half the height, e.g. a 1080 by 1920 screen gives 1080 by 960.
        runOnUiThread(new Runnable() {
            public void run() {
                RelativeLayout imageArea = findViewById(R.id.rl_image);
                imageArea.getLayoutParams().width = AppConfig.screenWidth;
                imageArea.getLayoutParams().height = AppConfig.screenHeight/2;
                ImageView logo = findViewById(R.id.imgLogo);
                logo.getLayoutParams().width = toScaledWidth(115);
                logo.getLayoutParams().height = toScaledWidth(115);
                // The is_social_enabled string resource picks the variant; only y or Y shows the
                // social buttons, any other value shows the plain form.
                if(getString(R.string.is_social_enabled).equalsIgnoreCase("y")){
                    drawSocialLoginControls();
                }else {
                    drawLoginControls();
                }
            }
        });
    }

    /**
     * This method is called only when social login is NOT enabled. It will draw the normal login controls.
     */
    private void drawLoginControls(){
        // Place the login area below the logo image.
        RelativeLayout.LayoutParams loginAreaParams =
                new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
        loginAreaParams.addRule(RelativeLayout.BELOW, R.id.rl_image);
        loginAreaParams.setMargins(toScaledWidth(15), 0, toScaledWidth(15), 0);

        // This relative layout is the main layout that contains the login views.
        RelativeLayout loginArea =	findViewById(R.id.withoutSocialLogin);
        // Only the chosen variant is made visible here, so the two forms never show together.
        loginArea.setVisibility(View.VISIBLE);
        loginArea.setLayoutParams(loginAreaParams);

        // Login button
        Button loginButton = findViewById(R.id.btn_login);
        loginButton.setPadding(toScaledWidth(8), toScaledWidth(3), toScaledWidth(8), toScaledWidth(3));
        loginButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, toScaledWidthFloat(13));
        // Clicks land in onClick, which switches on the view id.
        loginButton.setOnClickListener(this);
        loginButton.setTypeface(storage.getFonts().buttonTypeface);

        //UserName Area
        LinearLayout userNameArea = findViewById(R.id.ll_uname);
        userNameArea.setPadding(toScaledWidth(15), 0, toScaledWidth(15), toScaledWidth(5));

        //Text for username
        userNameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, toScaledWidthFloat(16));
        userNameText.setTypeface(storage.getFonts().textTypeface);

        // Password Area
        LinearLayout passwordArea = findViewById(R.id.ll_pwd);
        passwordArea.setPadding(toScaledWidth(15), toScaledWidth(5), toScaledWidth(15), toScaledWidth(5));

        // Text for Password
        passwordText.setTextSize(TypedValue.COMPLEX_UNIT_PX, toScaledWidthFloat(16));
        passwordText.setTypeface(storage.getFonts().textTypeface);

        RelativeLayout buttonArea = findViewById(R.id.rl_btn);
        buttonArea.setPadding(toScaledWidth(15), toScaledWidth(5), toScaledWidth(15), toScaledWidth(5));

        // Help button
        Button helpButton = findViewById(R.id.btn_help);
        helpButton.setPadding(toScaledWidth(8), toScaledWidth(3), toScaledWidth(8), toScaledWidth(3));
        helpButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, toScaledWidthFloat(13));
        helpButton.setOnClickListener(this);
        helpButton.setTypeface(storage.getFonts().buttonTypeface);
    }

    /**
     * This method will only called when Social functionality is enabled. It will draw all login controls
     * that require social functionality.
     */
    private void drawSocialLoginControls(){
        // Place the social login area below the logo image.
        RelativeLayout.LayoutParams socialLoginAreaParams =
                new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
        socialLoginAreaParams.addRule(RelativeLayout.BELOW, R.id.rl_image);
        socialLoginAreaParams.addRule(RelativeLayout.RIGHT_OF);
        socialLoginAreaParams.setMargins(toScaledWidth(15), 0, toScaledWidth(15), 0);

        // This relative layout is the main layout that contains the social login views.
        RelativeLayout socialLoginArea =	findViewById(R.id.withSocialLogin);
        socialLoginArea.setVisibility(View.VISIBLE);
        socialLoginArea.setLayoutParams(socialLoginAreaParams);

        // One params object gives both social icons the same scaled 256 by 40 size with a gap
        // below.
        LinearLayout.LayoutParams socialButtonParam =
                new LinearLayout.LayoutParams(toScaledWidth(256), toScaledWidth(40));
        socialButtonParam.setMargins(0,0,0,toScaledHeight(20));
        ImageView fbIcon = findViewById(R.id.ivFacebook);
        fbIcon.setLayoutParams(socialButtonParam);
        fbIcon.setOnClickListener(this);

        ImageView googlePlusIcon = findViewById(R.id.ivGooglePlus);
        googlePlusIcon.setLayoutParams(socialButtonParam);
        googlePlusIcon.setOnClickListener(this);

        Button helpButton = findViewById(R.id.btn_help_with);
        helpButton.getLayoutParams().width = toScaledWidth(256);
        helpButton.getLayoutParams().height = toScaledWidth(40);
        helpButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, toScaledWidthFloat(13));
        helpButton.setOnClickListener(this);
        helpButton.setTypeface(storage.getFonts().buttonTypeface);
    }

    /*
	 * Add dialog box if user is not connected to the internet else starts
	 * the login request
	 */
    public void startLogin() {
        // Without a connection only a dismissable notice appears and nothing is sent.
        if (isNetworkConnected()) {
            loginWithForm();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getResources().getString(R.string.no_internet))
                    .setCancelable(false)
                    .setPositiveButton(getResources().getString(R.string.ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
            builder.create().show();
        }
    }
    /*
     * Implement method for on click of various views
     */
    @Override
    public void onClick(View view) {
        // All buttons of both layout variants route here by view id.
        switch (view.getId()) {
            case R.id.ivFacebook:
                // The listener is set again on every tap; a loaded profile passes uid, session key
                // and email to socialLogin, while onFailure does nothing and the screen stays as
                // it is.
                this.facebookHelper.setListener(new FacebookLogin.LoginListener() {
                    public void onFailure() {
                    }
                    public void onProfileLoaded(String uid, String sessionKey, String email) {
                        socialLogin(uid, sessionKey, true, email);
                    }
                });
                // Asks Facebook for the public profile and email permissions.
                this.facebookHelper.login(new String[]{"public_profile","email"});
                break;
            case R.id.ivGooglePlus:
                signInWithGoogle();
                break;
            case R.id.btn_help_with:
                logSelectContent(TrackingIds.ScreenName.SplashWithLoginActivity.name(), TrackingIds.ClickEvent.SPLASH_BUTTON_CONTACT_US.name());
                final Intent contactIntent = new Intent(this, ContactUsActivity.class);
                contactIntent.putExtra("from", true);
                startActivity(contactIntent);
                break;
            case R.id.btn_help:
                logSelectContent(TrackingIds.ScreenName.SplashWithLoginActivity.name(), TrackingIds.ClickEvent.SPLASH_BUTTON_HELP.name());
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        this);
                builder.setMessage(getResources().getString(R.string.help1))
                        .setCancelable(true)
                        .setPositiveButton(getResources().getString(R.string.forgot_pass),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,int id) {
                                        logSelectContent(TrackingIds.ScreenName.SplashWithLoginActivity.name(), TrackingIds.ClickEvent.SPLASH_BUTTON_FORGOT_PASSWORD.name());
                                        final Intent forgotPasswordIntent = new Intent(SplashWithLoginActivity.this,
                                                ForgotPasswordActivity.class);
                                        startActivity(forgotPasswordIntent);
                                    }
                                });
                builder.setNegativeButton(getResources().getString(R.string.ctus),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                logSelectContent(TrackingIds.ScreenName.SplashWithLoginActivity.name(), TrackingIds.ClickEvent.SPLASH_BUTTON_CONTACT_US.name());
                                final Intent contactIntent = new Intent(SplashWithLoginActivity.this,
                                        ContactUsActivity.class);
                                contactIntent.putExtra("from", true);
                                startActivity(contactIntent);
                            }
                        });
                // Kept in helpDialog; back or a touch outside dismisses it.
                helpDialog = builder.create();
                helpDialog.setCanceledOnTouchOutside(true);
                helpDialog.show();
                break;
            case R.id.btn_login:
                logSelectContent(TrackingIds.ScreenName.SplashWithLoginActivity.name(), TrackingIds.ClickEvent.SPLASH_BUTTON_LOGIN.name());
                startLogin();
                break;

            default:
                break;
        }
    }

    /*
     * Google plus login
     */
    private void signInWithGoogle(){
        try{
            // The loading indicator shown here is hidden in onActivityResult when the sign-in
            // result arrives.
            showLoading();
            GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail().build();
            // Built once and reused on later taps.
            if (googleApiClient == null) {
                googleApiClient = new GoogleApiClient.Builder(this)
                        .enableAutoManage(this,this)
                        .addApi(Auth.GOOGLE_SIGN_IN_API, signInOptions)
                        .build();
            }
            // While a connection attempt is in progress the tap does nothing further.
            if(!googleApiClient.isConnecting()){
                signInClicked = true;
                resolveSignInError();
            }
        }catch (Exception e){
            // Any failure here is only logged.
            HomeBaseActivity.logError(e);
        }
    }

    /*
     * Starts the resolution of a failed connection if there is one, otherwise the Google sign-in screen.
     */
    private void resolveSignInError(){
        // A stored failure that offers a resolution is resolved first; its result also comes back
        // under RC_SIGN_IN.
        if (connectionResult != null && connectionResult.hasResolution()) {
            try {
                intentInProgress = true;
                startIntentSenderForResult(connectionResult.getResolution().getIntentSender(),RC_SIGN_IN, null, 0, 0, 0);
            } catch ( Exception e) {
                // If starting the resolution throws, the normal sign-in screen is shown instead.
                intentInProgress = false;
                startGoogleSignIn();
            }
        } else {
            intentInProgress = false;
            startGoogleSignIn();
        }
    }
    /**
     * Runs on a new thread. For Facebook the key and email are used as given; for Google uid is
     * the account id and the key and email come from googleAccount. On a success reply the
     * returned username and password are Base64 encoded into the shared fields and a regular
     * log_in follows on the same thread.
     */
    public void socialLogin(final String uid, final String sessionKey, final boolean isFacebook, final String emailAddress){
        new Thread() {
            public void run() {
                try {

                    String key = sessionKey, emailId = emailAddress;
                    if(!isFacebook){
                        // Google callers pass null key and email, so both are read from
                        // googleAccount here.
                        key = googleAccount.getIdToken();
                        emailId = googleAccount.getEmail();
                    }else{
                        // Google callers showed the loading indicator before calling; the Facebook
                        // listener has not.
                        showLoading();
                    }
                    JSONObject request = new JSONObject();
                    request.put("ver", AppConfig.versionName);
                    request.put("action", isFacebook ? "loginfcbk" : "logingp");
                    request.put("dev", "AP");

                    if (isFacebook) {
                        request.put("fb_uid", uid);
                        request.put("fb_sessnkey", key);
                        request.put("fb_email", emailId);
                    }else{
                        request.put("gp_uid", uid);
                        request.put("gp_sessnkey", key);
                        request.put("gp_email", emailId);
                    }
                    // Up to three attempts, retrying only while postJson returns null: null, null,
                    // then a reply stops at retryCount 3 with the reply kept, while three nulls
                    // leave response null.
                    int retryCount = 0;
                    JSONObject response;
                    do {
                        response = HttpJsonClient.postJson(false, AppConfig.baseUrl,
                                request);
                        retryCount = retryCount + 1;
                    } while (retryCount < 3 && response == null);


                    // Matched case-insensitively here, unlike the exact equals in
                    // handleLoginResponse.
                    if(response != null && response.optString("check").equalsIgnoreCase("success")){
                        byte[] userNameBytes = response.optString("username").getBytes("UTF-8");
                        encodedUserName = new String(Base64.encode(userNameBytes, Base64.NO_WRAP));
                        byte[] passwordBytes = response.optString("password").getBytes("UTF-8");
                        encodedPassword = new String(Base64.encode(passwordBytes,Base64.NO_WRAP));
                        // Runs synchronously on this worker thread.
                        loginWithEncodedCredentials();
                    }else{
                        hideLoading();  // Dismiss the progress dialog
                        showMessageDialog(getString(R.string.error_log));
                    }
                } catch (Exception e) {
                    hideLoading();  // Dismiss the progress dialog
                    HomeBaseActivity.logError(e);
                }
            }
        }.start();
    }

    /**
     * Sends log_in with the already encoded fields and blocks on the network; socialLogin calls it
     * from its worker thread.
     */
    public void loginWithEncodedCredentials(){
        try {
            int retryCount = 0;
            JSONObject response;
            JSONObject request = new JSONObject();
            request.put("ver", AppConfig.versionName);
            request.put("action", "log_in");
            request.put("dev", "AP");
            request.put("username", encodedUserName);
            request.put("password", encodedPassword);
            // Same three-attempt retry as socialLogin.
            do {
                response = HttpJsonClient.postJson(false, AppConfig.baseUrl,
                        request);
                retryCount = retryCount + 1;
            } while (retryCount < 3 && response == null);


            if (response != null) {
                handleLoginResponse(response);
            } else {
                hideLoading();  // Dismiss the progress dialog
                showMessageDialog(getString(R.string.error_log));
            }
        }catch (Exception e) {
            hideLoading();  // Dismiss the progress dialog
            HomeBaseActivity.logError(e);
        }
    }

    /*
     * Encodes the entered credentials and sends the login request to the server.
     */
    public void loginWithForm() {
        // Reads both fields, Base64 encodes their UTF-8 bytes without line breaks, e.g. alice
        // becomes YWxpY2U=, and stores the results in the shared fields before posting, so
        // handleLoginResponse saves exactly what was sent.
        new Thread() {
            public void run() {
                int retryCount = 0;
                try {
                    showLoading();
                    JSONObject request = new JSONObject();
                    byte[] userNameBytes = userNameText.getText().toString().getBytes("UTF-8");
                    encodedUserName = new String(Base64.encode(userNameBytes,Base64.NO_WRAP));
                    byte[] passwordBytes = passwordText.getText().toString().getBytes("UTF-8");
                    encodedPassword = new String(Base64.encode(passwordBytes,Base64.NO_WRAP));
                    request.put("ver", AppConfig.versionName);
                    request.put("action", "log_in");
                    request.put("dev", "AP");
                    request.put("username", encodedUserName);
                    request.put("password", encodedPassword);

                    JSONObject response;
                    do {
                        response = HttpJsonClient.postJson(false, AppConfig.baseUrl,
                                request);
                        retryCount = retryCount + 1;
                    } while (retryCount < 3 && response == null);


                    if (response != null) {
                        handleLoginResponse(response);
                    } else {
                        hideLoading();  // Dismiss the progress dialog
                        showMessageDialog(getString(R.string.error_log));
                    }
                }catch (Exception e) {
                    hideLoading();  // Dismiss the progress dialog
                    HomeBaseActivity.logError(e);
                }
            }
        }.start();
    }

    /*
     * Ignore repeated enter key events using a flag.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Enter produces a down and an up event: the first starts a login and clears the flag, and
        // the next event of any kind sets it again. Returning false lets the field handle the key
        // as usual.
        if(acceptEnterKey && keyCode == KeyEvent.KEYCODE_ENTER){
            startLogin();
            acceptEnterKey = false;
        }else{
            acceptEnterKey=true;
        }
        return false;
    }

    /*
     * This method will validate if the password is correct or not and take actions accordingly
     */
    public void handleLoginResponse(JSONObject response){
        // Hides the loading indicator in both outcomes. Only an exact lowercase success saves the
        // user, with the encoded fields set before the request as the stored username and
        // password.
        try {
            String check = response.optString("check");
            hideLoading();  // Dismiss the progress dialog
            if (check.equals("success")) {
                String imageName = response.optString("avtar");
                String uid = response.optString("uid");
                String fullName = response.optString("full_name");
                String emailId = response.optString("email");
                sessionManager.saveUser(fullName, uid,  encodedUserName, encodedPassword, imageName, emailId);
                // Register this device after login.
                new RegistrationIntentService().fetchToken(getApplicationContext());
                // Same navigation as onPostStart for a logged-in user.
                Intent startIntent = resolveStartIntent();
                startIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                finish();
                startActivity(startIntent);
            } else {
                showMessageDialog(getString(R.string.invalid_pass));
            }
        }catch (Exception e) {
            HomeBaseActivity.logError(e);
        }
    }

    /**
     * When user press hard key event then this method will call.
     * @see com.garnera.iyf.HomeBaseActivity#onKeyUnhandled(int, android.view.KeyEvent)
     */
    @Override
    public void onKeyUnhandled(int keyCode, KeyEvent event) {
        // Back sets the exit flag in storage before closing the screen.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            storage.setExitRequested(true);
            finish();
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data){
        super.onActivityResult(requestCode,resultCode,data);
        switch(requestCode){
            case CODE_FACEBOOK:
                try{
                    // Facebook results go to the helper's callback manager, which calls the
                    // listener set in onClick; any exception here is ignored.
                    this.facebookHelper.callbackManager.onActivityResult(requestCode, resultCode, data);
                }catch(Exception ex){
                }
                break;
            case RC_SIGN_IN:
                // Both a resolution result and the sign-in screen result arrive here.
                hideLoading(); // Dismiss the progress dialog
                GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                if (result == null || !result.isSuccess()) {
                    signInClicked = false;
                }
                // A failed or cancelled result leaves googleAccount null, so getId below throws
                // and the catch shows the error message; a success goes on to socialLogin with the
                // account id.
                googleAccount = result != null ? result.getSignInAccount() : null;
                intentInProgress = false;
                try{
                    showLoading();
                    signInClicked = false;
                    socialLogin(googleAccount.getId(), null,false, null);
                }catch (Exception e) {
                    HomeBaseActivity.logError(e);
                    hideLoading();  // Dismiss the progress dialog
                    showMessageDialog(getString(R.string.error_log));
                }
                break;
            default:
                break;
        }
    }
    /*
     * This method will prompt for the login by google plus.
     */
    void startGoogleSignIn() {
        // The result comes back to onActivityResult under RC_SIGN_IN.
        startActivityForResult(
                Auth.GoogleSignInApi.getSignInIntent(googleApiClient), RC_SIGN_IN);
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // Failures during an open resolution are ignored; otherwise the failure is stored, and
        // resolved at once only if the user has already tapped Google.
        if(!intentInProgress) {
            connectionResult = result;
            if(signInClicked) {
                resolveSignInError();
            }
        }
    }

    @Override
    public void onConnected(Bundle connectionHint){
        try{
            // Uses googleAccount from an earlier sign-in result; when none has arrived, the
            // exception lands in the catch, which shows the error message.
            showLoading();
            signInClicked = false;
            socialLogin(googleAccount.getId(), null,false, null);
        }catch (Exception e) {
            HomeBaseActivity.logError(e);
            hideLoading();  // Dismiss the progress dialog
            showMessageDialog(getString(R.string.error_log));
        }
    }

    @Override
    public void onConnectionSuspended(int cause){}
}
