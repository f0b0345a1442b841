/*
 * Screen that takes an email address, posts it in a JSON request with action "forgot_password" to
 * the configured base URL, and reports the outcome. onCreate binds the email field, loading image
 * and report text, and onPostStart styles and wires the other views. Submit checks the field and,
 * when the network is up, runs ResetPasswordTask. That task shows the spinner, sends the request
 * and keeps the server's "check" value in checkResult. handleResult then stops the spinner and
 * either shows the sent-mail message and locks the field, or shows submit again.
 */
package com.garnera.iyf;

import android.os.AsyncTask;
import android.os.Bundle;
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

import com.garnera.config.TrackingIds;
import com.garnera.net.HttpJsonClient;

import org.json.JSONObject;

public class ForgotPasswordActivity extends HomeBaseActivity {

	EditText emailField = null;

	Button cancelButton = null;
	Button submitButton = null;

	private RotateAnimation spinAnimation = null;
	private ImageView loadingImage = null;
	
	private TextView reportText = null;
	/**
	 * Set from the response's "check" field in the background task and returned as its result;
	 * when no response arrives it keeps its earlier value, initially null.
	 */
	String checkResult = null;
	
	/**
	 * Starts true; onRestart sets it false, so onPostStart runs setupViews only on the first
	 * start.
	 */
	private boolean layoutPending = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.setLayouts(R.layout.sliding_menu, R.layout.forgot_password);

		super.setSlideDuration(300L);
		super.setMenuMode(MENU_LEFT);
		
		super.onCreate(savedInstanceState);

		// Only these three views are bound here; the buttons are found in setupViews, so onClick
		// and the task rely on setupViews having run.
		emailField = findViewById(R.id.new_password);
		loadingImage = findViewById(R.id.img_submit_loading);
		reportText = findViewById(R.id.txt_report);
	
	}
	

	@Override
	public void onPostStart() {
		if(layoutPending) {		
			setupViews();
		}
	}

	@Override
	protected void onRestart() {

		layoutPending = false;
		
		super.onRestart();
	}

	@Override
	public void onPause() {

		super.onPause();
	}

	/**
	 * Sizes come from toScaledWidth/toScaledHeight, and text sizes are set in COMPLEX_UNIT_PX, so
	 * toScaledWidthFloat(13) is used as raw pixels with no further density scaling.
	 */
	public void setupViews() {

		RelativeLayout mainLayout = findViewById(R.id.rl_main);
		mainLayout.setPadding(toScaledWidth(3), toScaledHeight(3), toScaledWidth(3),
				toScaledHeight(3));

		TextView msgView = findViewById(R.id.txtmsg);
		msgView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				toScaledWidthFloat(13));
		
		msgView.setTextColor(getResources().getColor(
				R.color.txt_heading_selct_color));
		
		msgView.setTypeface(storage.getFonts().headingTypeface);

		LinearLayout emailArea = findViewById(R.id.ll_email);
		emailArea.setBackgroundResource(R.drawable.contactus_border);
		emailArea.setPadding(toScaledWidth(5), toScaledWidth(5), toScaledWidth(5),
				toScaledWidth(5));
		
		RelativeLayout buttonArea = findViewById(R.id.rl_btn);
		buttonArea.setPadding(toScaledWidth(5), 0, toScaledWidth(5), 0);
		
		
		emailField.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				toScaledWidthFloat(13));
		emailField.setTypeface(storage.getFonts().bodyTypeface);
		submitButton = findViewById(R.id.btn_submit);
		submitButton.setPadding(toScaledWidth(8), toScaledWidth(3),
				toScaledWidth(8), toScaledWidth(3));
		
		submitButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				toScaledWidthFloat(13));
		submitButton.setTypeface(storage.getFonts().headingTypeface);
		// Both buttons use this activity as their listener; onClick tells them apart by view id.
		submitButton.setOnClickListener(this);

		cancelButton = findViewById(R.id.btn_cancel);
		cancelButton.setPadding(toScaledWidth(8), toScaledWidth(3),
				toScaledWidth(8), toScaledWidth(3));
		
		cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				toScaledWidthFloat(13));
		cancelButton.setTypeface(storage.getFonts().headingTypeface);
		cancelButton.setOnClickListener(this);

		// The mail icon is a centred square of toScaledWidth(10) per side, with a right margin of
		// the same size before the field.
		LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(toScaledWidth(10),
				toScaledWidth(10));
		
		iconParams.setMargins(0, 0, toScaledWidth(10), 0);
		iconParams.gravity = Gravity.CENTER;

		ImageView mailIcon = findViewById(R.id.ivmail);
		mailIcon.setLayoutParams(iconParams);

	}
	
	
	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.btn_submit:		
			
			validateAndSend();

			break;

		case R.id.btn_cancel:

			// Cancel logs its click event and then closes the screen without sending anything.
			logSelectContent(TrackingIds.ScreenName.ForgotPasswordActivity.name(), TrackingIds.ClickEvent.FORGOT_PWD_BUTTON_CANCEL.name());
			
			finish();
			
			break;

		}
	}


	/**
	 * The submit click is logged before validation, so it is recorded even when the field is
	 * empty. An empty field gets an error and focus; otherwise the task starts only when
	 * isNetworkConnected returns true, and nothing else happens when offline.
	 */
	public void validateAndSend() {
		
		logSelectContent(TrackingIds.ScreenName.ForgotPasswordActivity.name(), TrackingIds.ClickEvent.FORGOT_PWD_BUTTON_SUBMIT.name());
		
		if ((emailField.getText().toString().equals("")
				)
				&& (emailField.getText().toString().equals(""))) {

			emailField.setError(getString(R.string.email_err));
			emailField.requestFocus();

		} else {

			if (isNetworkConnected()) {
				new ResetPasswordTask().execute();
			}
			
		}
	}

	// Hides the submit button and shows the spinning loading indicator.
	public void showSubmitLoading() {
		
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				submitButton.setVisibility(View.GONE);
				cancelButton.setEnabled(false);
				loadingImage.setVisibility(View.VISIBLE);
				loadingImage.setPadding(toScaledWidth(10), toScaledWidth(10),
						toScaledWidth(10), toScaledWidth(10));

				// Turns from 0 to 1432 degrees about the image centre every 2000 ms at a constant
				// rate, repeating until handleResult cancels it.
				spinAnimation = new RotateAnimation(0, 1432,
						Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				spinAnimation.setInterpolator(new LinearInterpolator());
				spinAnimation.setRepeatCount(Animation.INFINITE);
				spinAnimation.setDuration(2000);
				loadingImage.setAnimation(spinAnimation);
				loadingImage.startAnimation(spinAnimation);

			}
		});

	}

	@Override
	public void onKeyUnhandled(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		}
	}


	private class ResetPasswordTask extends AsyncTask<Void, Void, String> {

		/**
		 * Runs on the UI thread before the background work; hiding submit and disabling cancel
		 * here stops another tap while the task runs.
		 */
		protected void onPreExecute() {
			submitButton.setVisibility(View.GONE);
			cancelButton.setEnabled(false);
			loadingImage.setVisibility(View.VISIBLE);
			loadingImage.setPadding(toScaledWidth(10), toScaledWidth(10),
					toScaledWidth(10), toScaledWidth(10));

			showSubmitLoading();
		}

		protected String doInBackground(Void... params) {
			int fetchRetry = 0;
			
			try {
				
				// showSubmitLoading posts its work through runOnUiThread, so it can be called from this
				// background thread. It also creates spinAnimation, which handleResult reads.
				showSubmitLoading();
							
				JSONObject request = new JSONObject();
				
				String encodedUsername = Base64.encodeToString(emailField.getText().toString().getBytes("UTF-8"), Base64.NO_WRAP);
				
				request.put("ver", com.garnera.config.AppConfig.versionName);
				request.put("action", "forgot_password");
				request.put("dev", "AP");
				request.put("username", encodedUsername);
			
				// Retries the request up to three times while no response comes back.
				JSONObject response;
				do {
					// fetchRetry is incremented before the test, so attempts run with it at 0, 1
					// and 2; a non-null response ends the loop at once.
					response = HttpJsonClient.postJson(false, com.garnera.config.AppConfig.baseUrl, request);
				} while (++fetchRetry < 3 && response == null);

				if (response != null) {						
					// An exception here or while building the request is logged, and checkResult
					// is returned unchanged.
					checkResult = response.get("check").toString();					
				}
				
			} catch (Exception e) {
				logError(e);
			}
			
			return checkResult;
		}

		protected void onPostExecute(String result) {
			// AsyncTask calls this on the UI thread, so handleResult can change views directly.
			handleResult(result);
		}

		/**
		 * Cancel is re-enabled in every case. The rest runs only while the spinner has not ended:
		 * "success", compared ignoring case, shows the sent message and makes the field
		 * uneditable; any other result, including null, shows submit again for another try.
		 */
		protected void handleResult(String result) {
			
			cancelButton.setEnabled(true);
			
			if (!spinAnimation.hasEnded()) {
				spinAnimation.cancel();
				loadingImage.setAnimation(null);
				loadingImage.setVisibility(View.GONE);

				if ("success".equalsIgnoreCase(result)) {
					
					reportText.setVisibility(View.VISIBLE);
					reportText.setText(getResources().getString(R.string.pass_sent_mail));
					
					emailField.setEnabled(false);
					emailField.setFocusable(false);
					
				} else {
					submitButton.setVisibility(View.VISIBLE);
				}
			}

		}
	}
}
