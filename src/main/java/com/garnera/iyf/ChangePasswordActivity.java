/*
 * Lets the signed-in user change their password by checking three input fields, sending the old
 * and new passwords Base64-encoded to the server on a background task, and showing the outcome.
 * onCreate binds the fields, onPostStart styles them through setupViews, and checkFromSever
 * validates the input before starting PasswordChangeTask. The task hides the submit button and
 * spins a loading image, posts the JSON request, then showResult stops the spinner and either
 * locks the form and saves the new encoded password in the session or shows an error dialog.
 * encodedNewPassword is the state carried from the sending step to the saving step.
 */
package com.garnera.iyf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Base64;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnera.config.AppConfig;
import com.garnera.config.TrackingIds;
import com.garnera.net.HttpJsonClient;
import com.garnera.tables.User_Detail_Table;

import java.util.List;

import org.json.JSONObject;

public class ChangePasswordActivity extends HomeBaseActivity {
    private Button submitButton=null;
    private Button cancelButton=null;
    private ImageView loadingImage=null;
    private RotateAnimation loadingAnimation=null;
    private TextView messageView=null;
    /**
     * Written by the background request and read by showResult on success, where it replaces the
     * stored password in the session; it stays null if encoding fails.
     */
    private String encodedNewPassword = null;
    EditText oldPassword,newPassword,retypePassword;
    /**
     * Cleared by onRestart, so when onPostStart runs after a restart the views are not styled a
     * second time.
     */
    private boolean setupPending = true;
    List userDetails;
    JSONObject response;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Layouts, slide duration and menu side are set before super.onCreate, so they are already
        // in place when the base activity's own creation runs.
        setLayouts(R.layout.sliding_menu,R.layout.change_password);
        setSlideDuration(300);
        setMenuMode(MENU_LEFT);
        super.onCreate(savedInstanceState);

        oldPassword= findViewById(R.id.old_password);
        newPassword= findViewById(R.id.new_password);
        retypePassword= findViewById(R.id.retype_password);
        submitButton = findViewById(R.id.btn_submit);
        loadingImage = findViewById(R.id.img_submit_loading);
        messageView = findViewById(R.id.txt_msg);

    }

    @Override
    public void onPostStart() {
        if (setupPending) {
            setupViews();
        }
    }

    @Override
    protected void onRestart() {
        setupPending = false;
        super.onRestart();
    }


    // Prefills the input fields from the first stored user detail row.
    public void prefillFromUserDetails() {

        // Loads every row but reads only the first; with an empty table the fields keep whatever
        // text they already hold.
        userDetails = userDetailDao.queryBuilder().list();
        if (userDetails.size() > 0) {
            User_Detail_Table userDetail = (User_Detail_Table) userDetails.get(0);
            oldPassword.setText(userDetail.getUserName());
            newPassword.setText(userDetail.getUserEmail());
            retypePassword.setText(userDetail.getUserPhone().toString());
        }

    }

    public void setupViews(){

        findViewById(R.id.ll_heading).setPadding(0, toScaledHeight(10),0, toScaledHeight(10));

        ImageView headingIcon = findViewById(R.id.imageView1);
        headingIcon.getLayoutParams().width = toScaledWidth(15);
        headingIcon.getLayoutParams().height = toScaledWidth(15);
        headingIcon.setImageResource(R.drawable.chng_pass);

        TextView headingText=findViewById(R.id.txt_heading);
        // COMPLEX_UNIT_PX makes the scaled value a raw pixel size, so the text follows the same
        // scaling as the paddings rather than the system font scale.
        headingText.setTextSize(TypedValue.COMPLEX_UNIT_PX,toScaledWidthFloat(15));
        headingText.setPadding(toScaledWidth(10), 0, 0, 0);
        headingText.setTypeface(storage.getFonts().regularTypeface);

        // This single LayoutParams instance is given to all three field icons below, so any later
        // change to it resizes all of them together.
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(toScaledWidth(10), toScaledWidth(10));
        iconParams.setMargins(0, 0, toScaledWidth(10), 0);
        iconParams.gravity = Gravity.CENTER;

        ImageView oldPasswordIcon = findViewById(R.id.ivName);
        oldPasswordIcon.setImageResource(R.drawable.old_password);
        oldPasswordIcon.setLayoutParams(iconParams);
        LinearLayout oldPasswordArea = findViewById(R.id.ll_namee);
        oldPasswordArea.setBackgroundResource(R.drawable.contactus_border);
        oldPasswordArea.setPadding(toScaledWidth(15), toScaledWidth(15), toScaledWidth(15), toScaledWidth(15));
        oldPassword.setTextSize(TypedValue.COMPLEX_UNIT_PX, toScaledWidthFloat(20));
        oldPassword.setTypeface(storage.getFonts().boldFont);
        oldPassword.setHint(getString(R.string.old_password));


        ImageView newPasswordIcon = findViewById(R.id.ivmail);
        newPasswordIcon.setImageResource(R.drawable.new_password);
        newPasswordIcon.setLayoutParams(iconParams);
        LinearLayout newPasswordArea = findViewById(R.id.ll_email);
        newPasswordArea.setBackgroundResource(R.drawable.contactus_border);
        newPasswordArea.setPadding(toScaledWidth(15), toScaledWidth(15), toScaledWidth(15), toScaledWidth(15));
        newPassword.setTextSize(TypedValue.COMPLEX_UNIT_PX, toScaledWidthFloat(20));
        newPassword.setTypeface(storage.getFonts().boldFont);

        ImageView retypePasswordIcon = findViewById(R.id.ivphone);
        retypePasswordIcon.setImageResource(R.drawable.retype_password);
        retypePasswordIcon.setLayoutParams(iconParams);
        LinearLayout retypePasswordArea = findViewById(R.id.ll_phone);
        retypePasswordArea.setPadding(toScaledWidth(15), toScaledWidth(15), toScaledWidth(15), toScaledWidth(15));
        retypePassword.setTextSize(TypedValue.COMPLEX_UNIT_PX, toScaledWidthFloat(20));
        retypePassword.setTypeface(storage.getFonts().boldFont);

        RelativeLayout buttonArea = findViewById(R.id.rl_buttons);
        buttonArea.setPadding(toScaledWidth(10), toScaledWidth(10), toScaledWidth(10), toScaledWidth(10));

        submitButton.setPadding(toScaledWidth(10), toScaledWidth(10), toScaledWidth(10), toScaledWidth(10));
        submitButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, toScaledWidthFloat(15));
        submitButton.setTypeface(storage.getFonts().regularTypeface);


        cancelButton  = findViewById(R.id.btn_cancel);
        cancelButton.setPadding(toScaledWidth(10), toScaledWidth(10), toScaledWidth(10), toScaledWidth(10));
        cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, toScaledWidthFloat(15));
        cancelButton.setTypeface(storage.getFonts().regularTypeface);

        messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, toScaledWidthFloat(15));
        messageView.setTypeface(storage.getFonts().boldFont);
        messageView.setPadding(toScaledWidth(10), toScaledWidth(10), toScaledWidth(10), toScaledWidth(10));

    }


    public void cancel(View view){
        logSelectContent(TrackingIds.ScreenName.ContactUsActivity.name(), TrackingIds.ClickEvent.CONTACT_US_BUTTON_CANCEL.name());
     finish();
    }

    public void checkFromSever(View view){
        logSelectContent(TrackingIds.ScreenName.ContactUsActivity.name(), TrackingIds.ClickEvent.CONTACT_US_BUTTON_SUBMIT.name());
        // Empty checks run first, in field order, and only the first empty field gets an error;
        // length and match checks run only once all three fields hold text.
        if((oldPassword.getText().toString().trim().length() == 0 )||newPassword.getText().toString().trim().length() ==0||
                retypePassword.getText().toString().trim().length() ==0 ) {
            if (oldPassword.getText().toString().trim().length() == 0) {
                oldPassword.setError(Html.fromHtml("<font color='red'>" + getString(R.string.enter_old_password) + "</font>"));
                oldPassword.setFocusable(true);
                return;
            } else if (newPassword.getText().toString().trim().length() == 0) {
                newPassword.setError(Html.fromHtml("<font color='red'>" + getString(R.string.enter_new_password) + "</font>"));
                newPassword.requestFocus();
                return;
            } else if (retypePassword.getText().toString().trim().length() == 0) {
                retypePassword.setError(Html.fromHtml("<font color='red'>" + getString(R.string.retype_password) + "</font>"));
                retypePassword.requestFocus();
                return;

            }
        }else{
            // The length is measured after trimming, so "abc12" or "  abc12 " (5 characters) is
            // rejected, while "abcdef" passes.
            if(newPassword.getText().toString().trim().length() <6){
                newPassword.setError(Html.fromHtml("<font color='red'>" + getString(R.string.password_length) + "</font>"));
                newPassword.requestFocus();
                return;
            }
            // Unlike the length check this compares untrimmed text, so "abcdef " and "abcdef"
            // count as different and the retype field gets the mismatch error.
            if(!newPassword.getText().toString().equals(retypePassword.getText().toString())){
                retypePassword.setError(Html.fromHtml("<font color='red'>" + getString(R.string.password_match) + "</font>"));
                retypePassword.requestFocus();
                return;
            }

        }
        // With no network no task starts and the form stays as it is.
        if(isNetworkConnected()) new PasswordChangeTask().execute();
    }

    private class PasswordChangeTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params){
            return sendPasswordChange(params);
        }

        @Override
        protected void onPostExecute(String result){
            showResult(result);
        }

        @Override
        protected void onPreExecute(){
            // Hiding submit and disabling cancel keeps the user from sending a second request or
            // leaving while one is pending; showResult re-enables cancel in every case.
            submitButton.setVisibility(View.GONE);
            cancelButton.setEnabled(false);
            loadingImage.setVisibility(View.VISIBLE);
            loadingImage.setPadding(toScaledWidth(10), toScaledWidth(10), toScaledWidth(10), toScaledWidth(10));
            startLoadingAnimation();
        }

        protected String sendPasswordChange(Void... params){
            // Stays empty if anything before the response is read throws, and showResult treats an
            // empty result as neither success nor failure.
            String status = "";

            final JSONObject request = new JSONObject();
            try {
                // Reset first so a value left from an earlier attempt cannot be saved if this
                // attempt fails while encoding.
                encodedNewPassword = null;
                byte[] oldPasswordBytes = oldPassword.getText().toString().getBytes("UTF-8");
                String encodedOldPassword = Base64.encodeToString(oldPasswordBytes, Base64.NO_WRAP);
                request.put("password", encodedOldPassword );
                request.put("action", "change_upass");
                request.put("username", sessionManager.getUsername());
                request.put("ver", AppConfig.versionName);
                request.put("dev", "AP");
                request.put("mem_id",sessionManager.getMemberId());


                // The retype field supplies the new password; checkFromSever has already required
                // it to equal the new password field exactly.
                byte[] newPasswordBytes = retypePassword.getText().toString().getBytes("UTF-8");
                encodedNewPassword = Base64.encodeToString(newPasswordBytes, Base64.NO_WRAP);
                request.put("new_pass", encodedNewPassword);
                // The server's answer is read from its "check" key; a missing key or unreadable
                // response is logged and turned into "error" so the user sees the failure dialog.
                response = HttpJsonClient.postJson(false, AppConfig.baseUrl, request);
                try {
                    status = response.getString("check");
                } catch (Exception e) {
                    logError(e);
                    status = "error";
                }
            }catch (Exception e){
                logError(e);
            }
            return status;
        }
        protected void showResult(String result){
            cancelButton.setEnabled(true);

            // The animation repeats forever, so it has not ended while the request runs and this
            // branch normally executes; if it had ended, only the cancel button would change.
            if(!loadingAnimation.hasEnded()){
                loadingAnimation.cancel();
                loadingImage.setAnimation(null);
                loadingImage.setVisibility(View.GONE);
                // The comparison ignores case, so "success" or "SUCCESS" also count; the fields
                // are then disabled and made unfocusable so the form cannot be submitted again,
                // while submit stays hidden.
                if(result.equalsIgnoreCase("Success")){
                    messageView.setVisibility(View.VISIBLE);
                    messageView.setText(getString(R.string.password_has_chngd));
                    // Every other session value is read back and passed through unchanged; only
                    // the password argument is new, and it is stored in its Base64 form.
                    sessionManager.saveUser(sessionManager.getFullName(), sessionManager.getMemberId(),sessionManager.getUsername(), encodedNewPassword,
                            sessionManager.getClientImageUrl(), sessionManager.getUserEmail());
                    oldPassword.setEnabled(false);
                    oldPassword.setFocusable(false);
                    newPassword.setEnabled(false);
                    newPassword.setFocusable(false);
                    retypePassword.setEnabled(false);
                    retypePassword.setFocusable(false);

                }
                // Only "error" or "failure" bring back the submit button for a retry; any other
                // reply, including the empty string, leaves the spinner gone and submit hidden.
                if(result.equalsIgnoreCase("error")||result.equalsIgnoreCase("failure")){
                    submitButton.setVisibility(View.VISIBLE);

                    final AlertDialog.Builder builder = new AlertDialog.Builder(ChangePasswordActivity.this);

                    // The dialog cannot be dismissed by back or outside touch; its single button
                    // just closes it.
                    builder.setMessage(R.string.err_in_chng_password)
                            .setCancelable(false)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, final int id) {
                                    dialog.cancel();

                                }
                            });
                    builder.create().show();

                }
            }
        }
    }
    public void startLoadingAnimation(){
        // Rotates the image about its own centre with a linear interpolator, so speed is constant,
        // and repeats each 2000 ms cycle forever until showResult cancels it.
        loadingAnimation = new RotateAnimation(0.0f, 1432.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        loadingAnimation.setInterpolator(new LinearInterpolator());
        loadingAnimation.setRepeatCount(Animation.INFINITE);
        loadingAnimation.setDuration(2000);
        // The animation is both attached and started, and showResult later clears it with
        // setAnimation(null) before hiding the image.
        loadingImage.setAnimation(loadingAnimation);
        loadingImage.startAnimation(loadingAnimation);
    }

    @Override
    public void onKeyUnhandled(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                finish();
            }
            break;
        }
    }


}
