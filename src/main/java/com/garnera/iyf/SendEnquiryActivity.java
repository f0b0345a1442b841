/*
 * Collects a name, email, phone number and comment, checks them, and posts them on a background
 * task as one JSON request together with the ids of the saved favourites. onCreate wires the
 * views, and onPostStart styles them and prefills the form once. A submit click clears old errors,
 * validates the fields and starts SubmitEnquiryTask. On a "Success" reply, the entered details
 * replace the stored user detail row that later prefills the form, and a dialog offers to go back
 * or to clear the favourites. The sliding menu opens from the menu button, the menu key or a
 * rightward fling, and menuOpen is flipped alongside it.
 */
package com.garnera.iyf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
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
import com.garnera.config.TrackingIds.ClickEvent;
import com.garnera.config.TrackingIds.ScreenName;
import com.garnera.model.BitmapLoader;
import com.garnera.net.HttpJsonClient;
import com.garnera.tables.User_Detail_Table;

import java.util.List;
import java.util.Locale;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class SendEnquiryActivity extends HomeBaseActivity implements
		GestureDetector.OnGestureListener {

	private GestureDetector gestureDetector = null;
	/**
	 * Holds the last server reply; it is assigned on the AsyncTask worker thread in submitEnquiry.
	 */
	JSONObject responseJson;
	private Button submitButton = null;

	private ImageView submitLoadingImage = null;

	private RelativeLayout menuLayout = null;
	private LinearLayout menuContainer = null;
	private ImageView clientImage = null;
	private LinearLayout tracksLayout = null;

	private RotateAnimation loadingAnimation = null;

	private TextView messageText = null;

	ImageView menuButton;
	private TextView clientNameText = null;
	/**
	 * Stays true through the first start; onRestart clears it, so later starts skip styling and
	 * prefilling.
	 */
	private boolean firstStart = true;
	private BitmapLoader imageLoader = null;

	/**
	 * Flipped only by toggleMenu and read by onFling to decide whether a swipe opens or closes the
	 * menu.
	 */
	public boolean menuOpen = false;
	/**
	 * When true, the menu button is hidden and neither the menu key nor a rightward fling opens
	 * the menu.
	 */
	private boolean fromMoreOption = false;

	/**
	 * commentField is not looked up in onCreate; styleViews assigns it, so it stays null until
	 * styling has run.
	 */
	EditText nameField,emailField,phoneField,commentField;
	private AlertDialog.Builder builder = null;
	private AlertDialog dialog = null;
	private Vector<String> dialogItemList = null;
	List<User_Detail_Table> userDetails;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout ids, a 300 ms slide duration and left menu mode are handed to the base
		// activity ahead of super.onCreate.
		setLayouts(R.layout.sliding_menu, R.layout.contact_us);
		setSlideDuration(300L);
		setMenuMode(MENU_LEFT);
		super.onCreate(savedInstanceState);
		// A missing "from" extra reads as false, so the menu button is shown by default.
		fromMoreOption = getIntent().getBooleanExtra("from",false);
		menuButton = findViewById(R.id.menuButton11);
		menuButton.setOnClickListener(this);
		menuButton.setVisibility(fromMoreOption ? View.GONE : View.VISIBLE);

		menuLayout = findViewById(R.id.rr_menu);
		menuContainer = findViewById(R.id.ll_menu);
		clientImage = findViewById(R.id.img_client);
		clientImage.setOnClickListener(this);
		clientNameText = findViewById(R.id.tv_client_name);
		nameField = findViewById(R.id.name);
		emailField = findViewById(R.id.email);
		phoneField = findViewById(R.id.phone);
		submitButton = findViewById(R.id.btn_submit);
		submitButton.setOnClickListener(this);
		submitLoadingImage = findViewById(R.id.img_submit_loading);

		messageText = findViewById(R.id.txt_msg);
		tracksLayout = findViewById(R.id.tracks);

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The resources locale is forced back to the session language on every configuration
		// change, then styleViews reapplies the localized heading, hint and sizes.
		Resources resources = getResources();
		DisplayMetrics displayMetrics = resources.getDisplayMetrics();
		Configuration configuration = resources.getConfiguration();
		configuration.locale = new Locale(sessionManager.getLanguage());
		resources.updateConfiguration(configuration, displayMetrics);
		styleViews();
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onPostStart() {
		// firstStart is cleared in onRestart, so returning to this screen does not reset the form
		// over text the user has typed.
		if (firstStart) {
			gestureDetector = new GestureDetector(this);
			styleViews();
			loadUserDetails();
		}
	}

	// Prefills the form from the last saved enquiry, or from the session.
	private void loadUserDetails()
	{
		// All stored rows are read, but only the first is used; onEnquiryResult deletes all rows
		// before inserting one.
		userDetails = userDetailDao.queryBuilder().list();
		if(userDetails.size()>0){
			User_Detail_Table user = userDetails.get(0);
			nameField.setText(user.getUserName());
			emailField.setText(user.getUserEmail());
			phoneField.setText(user.getUserPhone().toString());
		}else{
			nameField.setText(sessionManager.getFullName());
			emailField.setText(sessionManager.getUserEmail());
		}


	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// gestureDetector is created in onPostStart on the first start; it routes touches to
		// onFling and the other gesture callbacks below.
		return gestureDetector.onTouchEvent(event);
	}

	@Override
	protected void onRestart() {
		// onRestart runs only when the activity comes back from being stopped, so a first launch
		// keeps firstStart true.
		firstStart = false;
		super.onRestart();
	}

	private void styleViews() {
		// The Thread is used only as a Runnable; runOnUiThread calls its run on the UI thread and
		// no new thread is started.
		runOnUiThread(new Thread() {
			@Override
			public void run() {
				try {
					if (sessionManager.isLoggedIn()) {
						// The same scaled width of 44 is used for both sides, so the avatar stays
						// square on any screen.
						clientImage.getLayoutParams().width = toScaledWidth(44);
						clientImage.getLayoutParams().height = toScaledWidth(44);
						imageLoader = new BitmapLoader(SendEnquiryActivity.this);
						imageLoader.loadImage(
								SendEnquiryActivity.this,
								sessionManager.getClientImageUrl(),
								clientImage,
								50, 50, true, true, false);
						// The menu header is made visible and named only for a logged-in session;
						// otherwise it keeps its layout visibility.
						menuLayout.setVisibility(View.VISIBLE);
						clientNameText
								.setText(sessionManager.getFullName());
					}
					menuLayout.setPadding(toScaledWidth(10),
							toScaledHeight(10), toScaledWidth(10),
							toScaledHeight(10));
					menuContainer.setPadding(toScaledWidth(5), 0, 0, 0);
					findViewById(R.id.vMenuSeperator1).getLayoutParams().height = toScaledHeight(1);
					clientNameText.setTypeface(storage.getFonts().menuTypeface);
					// The sizes are already scaled pixels, so they are set in
					// TypedValue.COMPLEX_UNIT_PX and not scaled again.
					clientNameText
							.setTextSize(TypedValue.COMPLEX_UNIT_PX, toScaledWidthFloat(12));
					findViewById(R.id.ll_heading).getLayoutParams().height = toScaledHeight(44);
					findViewById(R.id.ll_heading).setPadding(
							toScaledWidth(10), 0,
							toScaledWidth(10), 0);
					TextView heading = findViewById(R.id.txt_heading);
					heading.setTextSize(TypedValue.COMPLEX_UNIT_PX,
							toScaledWidthFloat(16));
					heading.setTypeface(storage.getFonts().headingTypeface);
					heading.setText(getString(R.string.enquiry).toUpperCase());
					menuButton.getLayoutParams().width = toScaledWidth(30);
					menuButton.getLayoutParams().height = toScaledWidth(30);

					// One LayoutParams instance, 10 by 10 scaled with a right margin of 10, is
					// shared by the name, mail and phone icons, so changing it changes all three.
					LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
							toScaledWidth(10),
							toScaledWidth(10));
					iconParams.setMargins(0, 0, toScaledWidth(10), 0);
					iconParams.gravity = Gravity.CENTER;
					ImageView nameIcon = findViewById(R.id.ivName);
					nameIcon.setLayoutParams(iconParams);
					LinearLayout nameLayout = findViewById(R.id.ll_namee);
					nameLayout.setBackgroundResource(R.drawable.contactus_border);
					nameLayout.setPadding(toScaledWidth(15), toScaledWidth(15),
							toScaledWidth(15), toScaledWidth(15));
					nameField.setTextSize(TypedValue.COMPLEX_UNIT_PX,
							toScaledWidthFloat(20));
					nameField.setTypeface(storage.getFonts().regularTypeface);

					ImageView mailIcon = findViewById(R.id.ivmail);
					mailIcon.setLayoutParams(iconParams);
					LinearLayout emailLayout = findViewById(R.id.ll_email);
					emailLayout.setBackgroundResource(R.drawable.contactus_border);
					emailLayout.setPadding(toScaledWidth(15), toScaledWidth(15),
							toScaledWidth(15), toScaledWidth(15));
					emailField.setTextSize(TypedValue.COMPLEX_UNIT_PX,
							toScaledWidthFloat(20));
					emailField.setTypeface(storage.getFonts().regularTypeface);

					ImageView phoneIcon = findViewById(R.id.ivphone);
					phoneIcon.setLayoutParams(iconParams);

					LinearLayout phoneLayout = findViewById(R.id.ll_phone);
					phoneLayout.setPadding(toScaledWidth(15), toScaledWidth(15),
							toScaledWidth(15), toScaledWidth(15));
					phoneField.setTextSize(TypedValue.COMPLEX_UNIT_PX,
							toScaledWidthFloat(20));
					phoneField.setTypeface(storage.getFonts().regularTypeface);

					// The comment field is found here rather than in onCreate; validateAndSubmit
					// and the task rely on this having run.
					commentField = findViewById(R.id.etxt_cmnt);
					commentField.setTextSize(TypedValue.COMPLEX_UNIT_PX,
							toScaledWidthFloat(20));
					commentField.setPadding(toScaledWidth(20), 0,
							toScaledWidth(20), 0);
					commentField.setTypeface(storage.getFonts().regularTypeface);

					commentField.setHint(getString(R.string.comments)
							.toUpperCase());
					RelativeLayout buttons = findViewById(R.id.rl_buttons);
					buttons.setPadding(toScaledWidth(10), toScaledWidth(10),
							toScaledWidth(10), toScaledWidth(10));

					submitButton.setPadding(toScaledWidth(10),
							toScaledWidth(10), toScaledWidth(10),
							toScaledWidth(10));
					submitButton.setTypeface(storage.getFonts().headingTypeface);
					submitButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
							toScaledWidthFloat(15));

					messageText
							.setTextSize(TypedValue.COMPLEX_UNIT_PX, toScaledWidthFloat(12));
					messageText.setTypeface(storage.getFonts().regularTypeface);
					messageText.setPadding(toScaledWidth(10),
							toScaledWidth(10), toScaledWidth(10),
							toScaledWidth(10));
				} catch (Exception e) {logError(e);}
			}
		});
	}

	/**
	 * The click is logged first, so it counts even when validation fails. Empty fields are checked
	 * in the order name, email, phone, comment; the first empty one gets a red error and focus,
	 * and the method returns, so only one error shows at a time. For example, with name "Ann",
	 * email "x", an empty phone and comment "hi", only the phone-required error appears and the
	 * email format is not yet checked.
	 */
	public void validateAndSubmit() {

		SendEnquiryActivity.this.logSelectContent(
				ScreenName.SendEnquiryActivity.name(),
				ClickEvent.CONTACT_US_BUTTON_SUBMIT.name());
		if (nameField.getText().toString().trim().length() == 0
				|| emailField.getText().toString().trim().length() == 0
				|| phoneField.getText().toString().trim().length() == 0
				|| commentField.getText().toString().trim().length() == 0) {
			if (nameField.getText().toString().trim().length() == 0) {

				nameField.setError(Html
						.fromHtml("<font color='red'>"
								+ getString(R.string.username_required)
								+ "</font>"));
				nameField.requestFocus();
				return;
			} else if (emailField.getText().toString().trim().length() == 0) {

				emailField.setError(Html
						.fromHtml("<font color='red'>"
								+ getString(R.string.email_required)
								+ "</font>"));
				emailField.requestFocus();
				return;
			} else if (phoneField.getText().toString().trim().length() == 0) {
				phoneField.setError(Html
						.fromHtml("<font color='red'>"
								+ getString(R.string.ph_no_required)
								+ "</font>"));
				phoneField.requestFocus();
				return;
			} else if (commentField.getText().toString().trim().length() == 0) {
				commentField.setError(Html
						.fromHtml("<font color='red'>"
								+ getString(R.string.comment_required)
								+ "</font>"));
				commentField.requestFocus();
				return;
			}

		} else {
			// Formats are checked only once all four fields are non-empty, and the untrimmed text
			// is matched.
			if (!isValidEmail(emailField.getText().toString())) {
				emailField.setError(Html
						.fromHtml("<font color='red'>"
								+ getString(R.string.enter_valid_email)
								+ "</font>"));
				emailField.requestFocus();
				return;
			} else if (!isValidPhone(phoneField.getText().toString())) {
				phoneField.setError(Html
						.fromHtml("<font color='red'>"
								+ getString(R.string.enter_valid_ph_no)
								+ "</font>"));
				phoneField.requestFocus();
				return;
			}
		}

		// The task starts only when isNetworkConnected returns true.
		if (isNetworkConnected()) {
			new SubmitEnquiryTask().execute();
		}
	}

	/**
	 * Passing null removes the error icon and message left from a previous attempt.
	 */
	private void clearErrors() {
		try 
		{
			nameField.setError(null);
			emailField.setError(null);
			phoneField.setError(null);
			commentField.setError(null);
		} 
		catch (Exception e) { logError(e); }
	}

	/**
	 * matches() requires the whole string to fit the pattern, not just a substring.
	 */
	private boolean isValidEmail(String email) {
		return android.util.Patterns.EMAIL_ADDRESS.matcher(email)
				.matches();
	}

	private boolean isValidPhone(String phone) {
		return android.util.Patterns.PHONE.matcher(phone).matches();
	}

	private void showContinueDialog() {

		// The dialog cannot be cancelled, so it closes only through one of its two items.
		builder = new AlertDialog.Builder(this);
		builder.setCancelable(false);
		dialogItemList = new Vector<String>();
		dialogItemList.addElement(getResources().getString(R.string.continue_form));
		dialogItemList.addElement(getResources().getString(R.string.clear));

		// The array keeps the insertion order: index 0 is continue_form and index 1 is clear,
		// which the switch below relies on.
		CharSequence[] dialogItems = dialogItemList.toArray(new CharSequence[dialogItemList.size()]);

		builder.setItems(dialogItems, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {

				switch (item) {

				case 0:
					// Continue just finishes this screen with a slide-to-the-right transition.
					SendEnquiryActivity.this.finish();
					 overridePendingTransition(R.anim.slideinfromleft,
					 R.anim.slideouttoright);
					break;

				case 1:
					if (favoriteDao != null) {
						// Clear deletes every favourite, including the ones just sent, then opens
						// CatalogActivity; CLEAR_TOP removes activities above an existing
						// CatalogActivity in the task.
						favoriteDao.deleteAll();
					}
					Intent intent = new Intent(SendEnquiryActivity.this,
							CatalogActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					SendEnquiryActivity.this.startActivity(intent);

					SendEnquiryActivity.this.finish();
					SendEnquiryActivity.this.overridePendingTransition(
							R.anim.slideinfromleft, R.anim.slideouttoright);
					break;

				}

			}

		});
		dialog = builder.create();
		// On dismiss, the item list is emptied and dropped; showContinueDialog builds a new one
		// each time.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				if (dialogItemList != null) {
					dialogItemList.removeAllElements();
					dialogItemList = null;
				}
			}
		});

		dialog.show();
	}

	public void startLoadingAnimation() {
		// The image turns 1432 degrees about its own centre every 2000 ms at a constant rate and
		// repeats until onEnquiryResult cancels it.
		loadingAnimation = new RotateAnimation(0, 1432, Animation.RELATIVE_TO_SELF,
				0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		loadingAnimation.setInterpolator(new LinearInterpolator());
		loadingAnimation.setRepeatCount(Animation.INFINITE);
		loadingAnimation.setDuration(2 * 1000);
		submitLoadingImage.setAnimation(loadingAnimation);
		submitLoadingImage.startAnimation(loadingAnimation);
	}

	@Override
	public void onKeyUnhandled(int keyCode, KeyEvent event) {
		// The menu key behaves like the menu button unless the screen was opened with
		// fromMoreOption; back finishes the screen in either case.
		if (keyCode == KeyEvent.KEYCODE_MENU && !fromMoreOption) {
			toggleMenu();
			SendEnquiryActivity.this.logSelectContent(
					ScreenName.SendEnquiryActivity.name(),
					ClickEvent.MENU_BUTTON_PRESS.name());
			buildMenu(ScreenName.SendEnquiryActivity.name(), tracksLayout);
			toggleSlidingMenu();
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.slideinfromleft,
					R.anim.slideouttoright);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:
			// Errors are cleared before validating, so a field that has been fixed loses its old
			// message.
			clearErrors();
			validateAndSubmit();
			break;
		case R.id.menuButton11:
			toggleMenu();
			SendEnquiryActivity.this.logSelectContent(
					ScreenName.SendEnquiryActivity.name(),
					ClickEvent.MENU_BUTTON_PRESS.name());
			buildMenu(ScreenName.SendEnquiryActivity.name(), tracksLayout);
			toggleSlidingMenu();
			break;
		case R.id.img_client:
			openAvatarSettings(ScreenName.SendEnquiryActivity.name());
			break;
		}
	}

	/**
	 * Flips the flag only. The caller runs toggleSlidingMenu to move the views.
	 */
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
		// Distances are in pixels and velocity in pixels per second. For example, a swipe from
		// x=300 to x=150 at -400 px/s gives 150 > 100 and 400 > 150, so it is leftward and closes
		// an open menu. A rightward swipe past the same thresholds builds and opens a closed menu.
		// It returns true only when it acted.
		if ((e1.getX() - e2.getX() > 100) && Math.abs(velocityX) > 150) {
			if (menuOpen && !fromMoreOption) {
				toggleMenu();
				toggleSlidingMenu();
				return true;
			}
		} else {
			if ((e2.getX() - e1.getX() > 100) && Math.abs(velocityX) > 150) {
				// An already open menu ignores a rightward fling, and the method falls through to
				// return false.
				if (menuOpen) {
				} else if (!fromMoreOption) {
					toggleMenu();
					buildMenu(ScreenName.SendEnquiryActivity.name(), tracksLayout);
					toggleSlidingMenu();
					return true;
				}
			}
		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// For these request codes, the menu flag is flipped and the sliding menu closed before the
		// base class handles the result; other codes go straight to super.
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
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The remaining gesture callbacks do nothing and return false, so onFling is the only gesture
	 * acted on.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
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

	/**
	 * onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker thread.
	 * Hiding the submit button for the whole run stops a second tap from starting another request.
	 */
	private class SubmitEnquiryTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			submitButton.setVisibility(View.GONE);
			submitLoadingImage.setVisibility(View.VISIBLE);
			submitLoadingImage.setPadding(toScaledWidth(10),
					toScaledWidth(10), toScaledWidth(10), toScaledWidth(10));

			startLoadingAnimation();

		}

		@Override
		protected String doInBackground(Void... params) {
			return submitEnquiry(params);
		}

		@Override
		protected void onPostExecute(String check) {
			onEnquiryResult(check);
		}

		/**
		 * The result is the reply's "check" value. It is "error" when reading the reply throws,
		 * for example when there is no reply object, and "" when building or sending throws. Any
		 * value other than "Success" leads to the failure message.
		 */
		protected String submitEnquiry(Void... params) {
			JSONObject request = new JSONObject();
			String check = null;
			try {
				request.put("name", nameField.getText().toString());
				request.put("action", "cart");
				request.put("ver", AppConfig.versionName);
				request.put("dev", "AP");
				request.put("phone", phoneField.getText().toString());
				request.put("email", emailField.getText().toString());
				// The session username and password travel in the same JSON body as the form
				// fields.
				request.put("username", sessionManager.getUsername());
				request.put("password", sessionManager.getPassword());
				JSONArray itemIds = new JSONArray();
				// The favourites query is run again for the size and for each item; each product
				// id is added as a string, in list order.
				for (int i = 0; i < favoriteDao.queryBuilder().list().size(); i++) {
					itemIds.put("" + favoriteDao.queryBuilder().list().get(i).getProductId());
				}
				request.put("id", itemIds);

				// the comment is sent Base64-encoded
				String comments = commentField.getText().toString();
				// The comment is encoded as UTF-8 bytes, then Base64 with NO_WRAP so that no line
				// breaks enter the value; "hi" becomes "aGk=".
				byte[] data = comments.getBytes("UTF-8");
				comments = Base64.encodeToString(data, Base64.NO_WRAP);
				request.put("cmnt", comments);
				responseJson = HttpJsonClient.postJson(false,AppConfig.baseUrl, request);
				try {
					check = responseJson.optString("check");
				} catch (Exception e) {
					logError(e);
					check = "error";
				}

			} catch (Exception e) {
				logError(e);
				check = "";
			}
			return check;
		}

		protected void onEnquiryResult(String result) {
			// The work below runs only while the loading animation has not ended; since it repeats
			// indefinitely, it is still running after a normal submit.
			if (!loadingAnimation.hasEnded()) {
				loadingAnimation.cancel();	
				submitLoadingImage.setAnimation(null);
				submitLoadingImage.setVisibility(View.GONE);
				// The check is case-insensitive, so "success" also counts.
				if (result.equalsIgnoreCase("Success")) {
					// The stored details are replaced by the submitted name, email and phone,
					// which loadUserDetails uses to prefill the form the next time the screen is
					// first started.
					userDetailDao.deleteAll();
					User_Detail_Table user = new User_Detail_Table(null,nameField.getText().toString()
							, emailField.getText().toString(), phoneField.getText().toString());
					userDetailDao.insert(user);
					submitButton.setVisibility(View.VISIBLE);
					showContinueDialog();
				} else{
					submitButton.setVisibility(View.VISIBLE);
					showMessageDialog(getString(R.string.enqry_failure));
				}
			}

		}

	}

}
