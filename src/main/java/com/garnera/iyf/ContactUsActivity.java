/*
 * Runs a contact form: fields are pre-filled from the stored user record or the session, checked,
 * and posted as JSON from an AsyncTask, while company contact details are fetched on a plain
 * thread to enable a view-address action. onCreate binds the views. The first onPostStart creates
 * the gesture detector, scales the layout and fills the fields, and every onPostStart fetches the
 * contact details again. menuOpen is flipped together with the sliding menu by the menu button,
 * the menu key, flings and some activity results. The boolean "from" extra turns all of these menu
 * paths off.
 */
package com.garnera.iyf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnera.config.AppConfig;
import com.garnera.config.TrackingIds.ClickEvent;
import com.garnera.config.TrackingIds.ScreenName;
import com.garnera.model.BitmapLoader;
import com.garnera.net.HttpJsonClient;
import com.garnera.tables.User_Detail_Table;

import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class ContactUsActivity extends HomeBaseActivity implements
		GestureDetector.OnGestureListener {

	/**
	 * Created only in the first onPostStart; onTouch forwards every event to it.
	 */
	private GestureDetector gestureDetector = null;

	/**
	 * comments is not bound in onCreate but inside applyLayoutSizes, so validation and clearErrors
	 * need that method to have run first.
	 */
	EditText name, email, phone, comments;

	private Button submitButton = null;

	private Button viewAddressButton = null;

	/**
	 * Filled from a successful contact-details reply; openAddress prefers url and falls back to
	 * content.
	 */
	String content = null;
	String url = null;

	private ImageView submitLoading = null;

	/**
	 * Set by SubmitCommentTask's background step; stays null when the post returns nothing.
	 */
	JSONObject response;

	private RotateAnimation loadingAnimation = null;

	ImageView menuButton;

	private ImageView clientImage = null;

	private RelativeLayout clientLayout = null;

    private LinearLayout menuContainer = null;
    private LinearLayout menuTracks =null;

	private TextView messageText, clientNameView = null;
		
	/**
	 * Tracks whether the sliding menu is open; toggleMenu only flips this flag, so every caller
	 * also toggles or closes the sliding menu itself.
	 */
	public boolean menuOpen = false;

	/**
	 * Cleared in onRestart, so a restarted activity skips the one-time setup in onPostStart but
	 * still reloads contact details.
	 */
	private boolean firstStart = true;

	List userDetails;

	private BitmapLoader imageLoader = null;
	
	/**
	 * True when the launching intent carries "from"; it hides the menu button and blocks opening
	 * the menu by key or fling.
	 */
	private boolean fromIntent=false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Layouts, slide duration and menu side are set before super.onCreate.
		setLayouts(R.layout.sliding_menu, R.layout.contact_us);
		setSlideDuration(300);
		setMenuMode(MENU_LEFT);
		super.onCreate(savedInstanceState);

        fromIntent=getIntent().getBooleanExtra("from", false);

		menuButton = findViewById(R.id.menuButton11);
		menuButton.setOnClickListener(this);

        menuButton.setVisibility(fromIntent ? View.GONE :View.VISIBLE);

		clientLayout = findViewById(R.id.rr_menu);
		
		menuContainer  = findViewById(R.id.ll_menu);

		clientImage = findViewById(R.id.img_client);
		clientImage.setOnClickListener(this);
		clientNameView = findViewById(R.id.tv_client_name);

		name = findViewById(R.id.name);
		email = findViewById(R.id.email);
		phone = findViewById(R.id.phone);
		submitButton = findViewById(R.id.btn_submit);
		submitButton.setOnClickListener(this);
		
		viewAddressButton=findViewById(R.id.btn_viewAdress);
		viewAddressButton.setOnClickListener(this);
		submitLoading = findViewById(R.id.img_submit_loading);

		messageText = findViewById(R.id.txt_msg);
		
		menuTracks = findViewById(R.id.tracks);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Resources res = getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		Configuration conf = res.getConfiguration();
		// Forces the locale back to the session's language so that strings reloaded after the
		// change stay in that language; sizes and field values are then reapplied.
		conf.locale = new Locale(sessionManager.getLanguage());
		res.updateConfiguration(conf, dm);
		applyLayoutSizes();
		loadUserDetails();
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onPostStart() {
		// Skipped after onRestart, because the detector, sizes and field values already exist.
		if (firstStart) {
			gestureDetector = new GestureDetector(this);
			applyLayoutSizes();
			loadUserDetails();
			
		}
		// Runs on every start, so details fetched on an earlier start are requested again.
		loadContactDetailsIfOnline();
	}

	public void loadContactDetailsIfOnline() {
		if (isNetworkConnected()) {
			loadContactDetails();
		} else {
			// Without a connection nothing is fetched, the view-address button keeps its layout
			// visibility, and the dialog only dismisses itself.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getResources().getString(R.string.no_internet))
					.setCancelable(false)
					.setPositiveButton(
							getResources().getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(final DialogInterface dialog,
										final int id) {
									dialog.cancel();
								}
							});
			builder.create().show();
		}

	}

	void loadContactDetails() {
		// Network work runs on a plain thread; results go back to the UI through
		// showContactDetails, which posts to the UI thread.
		new Thread() {
			@Override
			public void run() {
				try {

					JSONObject reply = null;
					showLoading();
					int attempts = 0;
					JSONObject request = new JSONObject();
					request.put("action",	"cntctcmpnydtls");
					request.put("dev", "IP");
					// Credentials are added only for a logged-in session; otherwise the request
					// carries just action, device and version.
					if(sessionManager.isLoggedIn()){
						request.put("username", sessionManager.getUsername());
						request.put("password", sessionManager.getPassword());
					}
					request.put("ver", AppConfig.versionName);

					// Posts at most three times and stops at the first non-null reply: attempts
					// becomes 1, 2, then 3, and 3 < 3 ends the loop.
					do {
						reply = HttpJsonClient.postJson(false, AppConfig.baseUrl,request);
					} while (++attempts < 3 && reply == null);

					if (reply != null) {
						showContactDetails(reply);
					} else {
						// After three null replies only the loading indicator is hidden, and
						// content and url keep their previous values.
						hideLoading();
					}
				} catch (Exception e) {
					hideLoading();	
					logError(e);
				}
			};
		}.start();
	}

	void showContactDetails(final JSONObject reply) {

		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {
					// optString returns an empty string for a missing key, so equals never sees
					// null here; the match is case-sensitive.
					String check = reply.optString("check");
					hideLoading();
					
					if (check.equals("success")) {
						content = reply.optString("content");
						url = reply.optString("url");
						// The view-address button is shown only after a successful reply, so
						// openAddress runs with content and url already set.
						viewAddressButton.setVisibility(View.VISIBLE);
					} else {						
						viewAddressButton.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					logError(e);
				}
			}
		});

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Depends on gestureDetector from the first onPostStart.
		return gestureDetector.onTouchEvent(event);
	}
	
	public void loadUserDetails() {
		// Only the first stored row is used; after a successful submit the table is cleared and
		// refilled with a single row.
		userDetails = userDetailDao.queryBuilder().list();
		if (userDetails.size() > 0) {
			User_Detail_Table userDetail = (User_Detail_Table) userDetails
					.get(0);
			name.setText(userDetail.getUserName());
			email.setText(userDetail.getUserEmail());
			// With no stored row, name and email come from the session and phone keeps whatever
			// text it already has.
			phone.setText(userDetail.getUserPhone().toString());
		} else {
			name.setText(sessionManager.getFullName());
			email.setText(sessionManager.getEmail());
		}
	}

	@Override
	protected void onRestart() {
		firstStart = false;
		super.onRestart();
	}

	private void applyLayoutSizes() {
		// runOnUiThread runs the body at once when called on the UI thread and posts it otherwise;
		// the Thread object here serves only as a Runnable and is never started.
		runOnUiThread(new Thread() {
			@Override
			public void run() {
				try {
					// The client avatar and name appear only for a logged-in session; the padding
					// and font setup below runs either way.
					if(sessionManager.isLoggedIn()){
						clientImage.getLayoutParams().width = toScaledWidth(44);
						clientImage.getLayoutParams().height = toScaledWidth(44);

						imageLoader=new BitmapLoader(ContactUsActivity.this);
						imageLoader.loadImage(ContactUsActivity.this, sessionManager.getClientImageUrl(),clientImage,50 , 50 , true,true,false);

						clientLayout.setVisibility(View.VISIBLE);
						clientNameView.setText(sessionManager.getFullName());
					}
					clientLayout.setPadding(toScaledWidth(10), toScaledHeight(10),
							toScaledWidth(10), toScaledHeight(10));
					menuContainer.setPadding(toScaledWidth(5), 0, 0, 0);
					findViewById(R.id.vMenuSeperator1).getLayoutParams().height = toScaledHeight(1);
					
					clientNameView.setTypeface(storage.getFonts().boldFont);
					clientNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX,toScaledWidthFloat(12));

					findViewById(R.id.ll_heading).getLayoutParams().height=toScaledHeight(44);
					findViewById(R.id.ll_heading).setPadding(toScaledWidth(10), 0, toScaledWidth(10), 0);					
					TextView headingText=findViewById(R.id.txt_heading);
					headingText.setTextSize(TypedValue.COMPLEX_UNIT_PX,toScaledWidthFloat(16));
					headingText.setTypeface(storage.getFonts().headingTypeface);
					headingText.setText(getString(R.string.ctus).toUpperCase());
					
					menuButton.getLayoutParams().width = toScaledWidth(30);
					menuButton.getLayoutParams().height = toScaledWidth(30);

					// One params object is shared by the name, email and phone icons, so each gets
					// a 10-unit square with a 10-unit right margin.
					LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
							toScaledWidth(10), toScaledWidth(10));
					iconParams.setMargins(0, 0, toScaledWidth(10), 0);
					iconParams.gravity = Gravity.CENTER;
					findViewById(R.id.ivName).setLayoutParams(iconParams);
					LinearLayout nameArea = findViewById(R.id.ll_namee);
					nameArea.setBackgroundResource(R.drawable.contactus_border);
					nameArea.setPadding(toScaledWidth(15), 
							toScaledWidth(15), 
							toScaledWidth(15), 
							toScaledWidth(15));

					name.setTextSize(TypedValue.COMPLEX_UNIT_PX,toScaledWidthFloat(20));
					name.setTypeface(storage.getFonts().bodyTypeface);

					findViewById(R.id.ivmail).setLayoutParams(iconParams);
					LinearLayout emailArea = findViewById(R.id.ll_email);
					emailArea.setBackgroundResource(R.drawable.contactus_border);
					emailArea.setPadding(toScaledWidth(15), 
							toScaledWidth(15), 
							toScaledWidth(15), 
							toScaledWidth(15));

					email.setTextSize(TypedValue.COMPLEX_UNIT_PX,toScaledWidthFloat(20));
					email.setTypeface(storage.getFonts().bodyTypeface);

					findViewById(R.id.ivphone).setLayoutParams(iconParams);
					findViewById(R.id.ll_phone)
							.setPadding(toScaledWidth(15), 
									toScaledWidth(15), 
									toScaledWidth(15), 
									toScaledWidth(15));	


					phone.setTextSize(TypedValue.COMPLEX_UNIT_PX,toScaledWidthFloat(20));
					phone.setTypeface(storage.getFonts().bodyTypeface);


					// This is the only place comments is bound.
					comments = findViewById(R.id.etxt_cmnt);
					comments.setTextSize(TypedValue.COMPLEX_UNIT_PX,toScaledWidthFloat(20));
					comments.setPadding(toScaledWidth(20),0,toScaledWidth(20),0);
					comments.setTypeface(storage.getFonts().bodyTypeface);
					comments.setHint(getString(R.string.comments).toUpperCase());

					findViewById(R.id.rl_buttons).setPadding(toScaledWidth(10),
							toScaledWidth(10),
							toScaledWidth(10),
							toScaledWidth(10));
					submitButton.setPadding(toScaledWidth(10), 
							toScaledWidth(10), 
							toScaledWidth(10), 
							toScaledWidth(10));
					submitButton.setTypeface(storage.getFonts().headingTypeface);
					submitButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,toScaledWidthFloat(15));

					viewAddressButton.setPadding(toScaledWidth(10), 
							toScaledWidth(10), 
							toScaledWidth(10), 
							toScaledWidth(10));
					viewAddressButton.setTypeface(storage.getFonts().headingTypeface);
					viewAddressButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,toScaledWidthFloat(15));		

					messageText
							.setTextSize(TypedValue.COMPLEX_UNIT_PX,toScaledWidthFloat(12));
					messageText.setTypeface(storage.getFonts().bodyTypeface);
					messageText.setPadding(toScaledWidth(10),
							toScaledWidth(10),
							toScaledWidth(10),
							toScaledWidth(10));
				
				} catch (Exception e) {
					logError(e);
				}
			}
		});
	}

	public void validateAndSend() {

		// The click is logged before validation, so failed attempts are tracked too.
		logSelectContent(ScreenName.ContactUsActivity.name(), ClickEvent.CONTACT_US_BUTTON_SUBMIT.name());

		// When any field is blank, only the first blank one in the order name, email, phone,
		// comments gets an error, and the format checks are skipped.
		if (name.getText().toString().trim().length() == 0
				|| email.getText().toString().trim().length() == 0
				|| phone.getText().toString().trim().length() == 0
				|| comments.getText().toString().trim().length() == 0) {
			if (name.getText().toString().trim().length() == 0) {
				name.setError(Html.fromHtml("<font color='red'>"
						+ getString(R.string.username_required) + "</font>"));
				name.setFocusable(true);
				return;
			} else if (email.getText().toString().trim().length() == 0) {
				email.setError(Html.fromHtml("<font color='red'>"
						+ getString(R.string.email_required) + "</font>"));
				email.requestFocus();
				return;
			} else if (phone.getText().toString().trim().length() == 0) {
				phone.setError(Html.fromHtml("<font color='red'>"
						+ getString(R.string.ph_no_required) + "</font>"));
				phone.requestFocus();
				return;
			} else if (comments.getText().toString().trim().length() == 0) {
				comments.setError(Html.fromHtml("<font color='red'>"
						+ getString(R.string.comment_required) + "</font>"));
				comments.requestFocus();
				return;
			}
		} else if (!isValidEmail(email.getText().toString())) {
			email.setError(Html.fromHtml("<font color='red'>"
					+ getString(R.string.enter_valid_email) + "</font>"));
			email.requestFocus();
			return;
		} else if (!isValidPhone(phone.getText().toString())) {
			phone.setError(Html.fromHtml("<font color='red'>"
					+ getString(R.string.enter_valid_ph_no) + "</font>"));
			phone.requestFocus();
			return;
		}
		// With no connection the method returns without a message and the submit button stays
		// visible.
		if (isNetworkConnected()) {
			new SubmitCommentTask().execute();
		}

	}

	/**
	 * Called before validation so that errors from an earlier attempt do not remain on fields that
	 * are now valid.
	 */
	private void clearErrors() {
		try {
			name.setError(null);
			email.setError(null);
			phone.setError(null);
			comments.setError(null);
		} catch (Exception e) {
			logError(e);
		}
	}

	private boolean isValidEmail(String email) {
		// Uses the platform email pattern, which has to match the whole input.
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	private boolean isValidPhone(String phone) {
		return Patterns.PHONE.matcher(phone).matches();
	}

	/**
	 * Hides the submit button and spins a loader while the form posts on a background thread, then
	 * stores the user record and locks the form on success.
	 */
	private class SubmitCommentTask extends
			AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			submitButton.setVisibility(View.GONE);
			submitLoading.setVisibility(View.VISIBLE);
			submitLoading.setPadding(toScaledWidth(10), 
					toScaledWidth(10), 
					toScaledWidth(10), 
					toScaledWidth(10));
			startLoadingAnimation();
		}

		@Override
		protected String doInBackground(Void... voids) {
			// Stays empty if building or sending the request throws, and no later branch acts on
			// an empty result.
			String check = "";
			JSONObject request = new JSONObject();
			try {
				request.put("name", name.getText().toString());
				request.put("action", "contactus");
				request.put("ver", AppConfig.versionName);
				request.put("dev", "AP");
				request.put("phone", phone.getText().toString());
				request.put("email", email.getText().toString());

				byte[] commentBytes = comments.getText().toString()
						.getBytes("UTF-8");
				request.put("cmnt", new String(Base64.encode(commentBytes,Base64.NO_WRAP)));
				response = HttpJsonClient.postJson(false, AppConfig.baseUrl,request);
				try {
					// A null response makes getString throw, and check becomes "error", so a
					// failed post shows the error dialog in onPostExecute.
					check = response.getString("check");
				} catch (Exception e) {
					logError(e);
					check = "error";
				}
			} catch (Exception e) {
				logError(e);
			}
			return check;
		}

		@Override
		protected void onPostExecute(String result) {
			// The result is handled only while the animation has not ended; the infinite repeat
			// set in startLoadingAnimation keeps it running until it is cancelled.
			if (!loadingAnimation.hasEnded()) {
				loadingAnimation.cancel();
				submitLoading.setAnimation(null);
				submitLoading.setVisibility(View.GONE);
				// Matching ignores case, so "success" from the server also counts here.
				if (result.equalsIgnoreCase("Success")) {
					// deleteAll before insert keeps at most one user row, which loadUserDetails
					// reads back as row 0.
					userDetailDao.deleteAll();
					User_Detail_Table userDetail = new User_Detail_Table(null,
							name.getText().toString(), email.getText()
									.toString(), phone.getText().toString());
					userDetailDao.insert(userDetail);

					messageText.setVisibility(1);
					messageText.setText(getString(R.string.MSZ60));
					// All four fields are disabled after a success; the submit button stays hidden
					// because only the failure branch shows it again.
					name.setEnabled(false);
					name.setFocusable(false);
					email.setEnabled(false);
					email.setFocusable(false);
					phone.setEnabled(false);
					phone.setFocusable(false);
					comments.setEnabled(false);
					comments.setFocusable(false);
				}
				// Only "error" and "failure" bring the submit button back; for other results it
				// stays hidden.
				if (result.equalsIgnoreCase("error")
						|| result.equalsIgnoreCase("failure")) {
					submitButton.setVisibility(View.VISIBLE);
					showMessageDialog(getString(R.string.err_post_cmt));
				}
			}
		}
	}

	public void startLoadingAnimation() {
		// Turns the image 0 to 1432 degrees around its center every 2000 ms at a steady rate, and
		// repeats without end.
		loadingAnimation = new RotateAnimation(0F, 1432F, Animation.RELATIVE_TO_SELF, 0.5F,
				Animation.RELATIVE_TO_SELF, 0.5F);
		loadingAnimation.setInterpolator(new LinearInterpolator());
		loadingAnimation.setRepeatCount(Animation.INFINITE);
		loadingAnimation.setDuration(2000L);
		submitLoading.setAnimation(loadingAnimation);
		submitLoading.startAnimation(loadingAnimation);
	}


	@Override
	public void onKeyUnhandled(int keyCode, KeyEvent event) {
		// Same sequence as the menu button: flip the flag, log, rebuild the menu tracks, slide.
		if (keyCode == KeyEvent.KEYCODE_MENU && !fromIntent) {
			toggleMenu();
			logSelectContent(ScreenName.ContactUsActivity.name(), ClickEvent.MENU_BUTTON_PRESS.name());
			buildMenu(ScreenName.ContactUsActivity.name(), menuTracks);
			toggleSlidingMenu();
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key always closes the screen with a slide-out to the right, even when
			// fromIntent is set.
			finish();
			overridePendingTransition(R.anim.slideinfromleft, R.anim.slideouttoright);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:
			clearErrors();
			validateAndSend();
			break;

		case R.id.menuButton11:
			toggleMenu();
			logSelectContent(ScreenName.ContactUsActivity.name(), ClickEvent.MENU_BUTTON_PRESS.name());
			buildMenu(ScreenName.ContactUsActivity.name(), menuTracks);
			toggleSlidingMenu();
			break;

		case R.id.btn_viewAdress:
			openAddress();
			break;
			
		case R.id.img_client:
			openAvatarSettings(ScreenName.ContactUsActivity.name());
			break;

		default:
			break;
		}
	}
	
	void openAddress(){
		
		// An empty string or "[]" counts as absent; a usable url opens in an external viewer
		// through ACTION_VIEW.
		if (url != null && !url.equals("") && !url.equals("[]")) {
			Uri addressUri = Uri.parse(url);
			startActivity(new Intent(Intent.ACTION_VIEW, addressUri));
		} else if (content != null && !content.equals("")
				&& !content.equals("[]")) {

			// Otherwise the HTML content is shown full screen in a WebView with zoom enabled; when
			// neither value is usable, nothing happens.
			Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar);

			WebView webView = new WebView(dialog.getContext());
			webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			webView.setBackgroundColor(Color.WHITE);
			webView.getSettings().setBuiltInZoomControls(true);
			webView.getSettings().setSupportZoom(true);
			webView.getSettings().setDisplayZoomControls(false);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setDefaultTextEncodingName("UTF-8");

			webView.loadData(content, "text/html", "UTF-8");
			dialog.setContentView(webView);
			dialog.show();

		}	
		
	}
	   
	private void toggleMenu() {
		if (menuOpen) {
			menuOpen = false;
		} else {
			menuOpen = true;
		}
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Needs more than 100 px of horizontal travel and more than 150 px/s speed: starting at
		// x=400 and ending at x=250 gives 150, a right-to-left swipe.
		if (e1.getX() - e2.getX() > 100 && Math.abs(velocityX) > 150) {
			// Right to left
			if (menuOpen && !fromIntent) {
				// Closes the menu only when it is open; otherwise the fling is not consumed and
				// returns false.
				toggleMenu();
				toggleSlidingMenu();
				return true;
			}
		} else if (e2.getX() - e1.getX() > 100 && Math.abs(velocityX) > 150) {
			// Left to right
			if (!menuOpen && !fromIntent) {
				toggleMenu();
				// The menu is rebuilt before sliding it open, as with the menu button.
				buildMenu(ScreenName.ContactUsActivity.name(), menuTracks);
				toggleSlidingMenu();
				return true;
			}
		}
		return false;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// For the listed request codes the menu flag is flipped and the sliding menu closed; every
		// code, listed or not, still goes to super.
		switch (requestCode) {		
		case 2001: 
		case 2002: 
		case 2003: 
		case 2004: 
		case 2005:
		case 2007: 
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
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public boolean onDown(MotionEvent e) {
		// The detector gets only raw touches, and the callbacks other than onFling consume
		// nothing.
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
}
