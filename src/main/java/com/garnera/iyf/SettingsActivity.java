/*
 * Drives a settings screen with a left sliding menu: it toggles notifications, switches the app
 * language, changes the profile picture and links to password change and sign-out. onCreate binds
 * the views and builds two-way language/locale maps. onPostStart styles everything once, and
 * onConfigurationChanged re-applies the saved locale and restyles. A new avatar comes from the
 * camera or gallery through startActivityForResult and is resolved to a file path. On a background
 * thread it is shrunk, rotated, written as a temporary JPEG and posted as multipart form data, and
 * the returned link is shown on the UI thread. The switch position is written to the session on
 * touches, menu opening and Back.
 */
package com.garnera.iyf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnera.config.AppConfig;
import com.garnera.config.TrackingIds.ClickEvent;
import com.garnera.config.TrackingIds.ScreenName;
import com.garnera.model.BitmapLoader;
import com.garnera.model.SettingsProperty;
import com.garnera.net.HttpJsonClient;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Vector;
import java.util.zip.GZIPInputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the gesture listener so horizontal flings can open and close the sliding menu;
 * onTouch feeds every touch into the detector.
 */
public class SettingsActivity extends HomeBaseActivity implements OnGestureListener
{
	private LinearLayout notificationLayout=null,notificationArrow=null, avatarArrow=null, passwordArrow=null,languageLayout=null,signOutArrow=null;
	private LinearLayout extraLayout=null,menuLayout=null,tracksLayout=null;
	private TextView signOutText=null,titleText=null, notificationText=null,subNotificationText=null;
	private TextView passwordText=null, clientNameText=null,avatarText=null, languageText=null, languageValueText=null;
	private ImageView avatarButton=null,menuButton=null,clientImage=null, passwordButton=null;
	private Button logoutButton=null;
	private RelativeLayout menuRoot=null,languageRow=null,notificationRow=null, avatarRow=null,passwordRow=null,signOutRow=null,profileRow=null;
	/**
	 * Two-state control where index 0 means off and index 1 means on; saveNotificationSetting,
	 * refreshNotificationState and the value order set in setupViews all rely on that mapping.
	 */
	private SettingsProperty notificationSwitch=null;

	private GestureDetector gestureDetector=null;
	private BitmapLoader avatarLoader=null;
	/**
	 * Local mirror of the sliding menu's state, flipped by toggleMenu next to each
	 * toggleSlidingMenu or closeSlidingMenu call; onFling reads it to choose between opening and
	 * closing, so every menu move must stay paired with a flip.
	 */
	private boolean menuOpen=false;
	/**
	 * Upload file name built in onPostStart from member id and username; uploadPhoto skips
	 * compression and posting while it is still null.
	 */
	private String photoFileName=null;
	/**
	 * Media store entry created before the camera launches; the camera writes the picture there
	 * and onActivityResult resolves it to a file, so it must hold until the result returns.
	 */
	private Uri pendingPhotoUri;
	private View changePasswordView=null;
	
	/**
	 * Stays true until the first onRestart, so onPostStart builds the detector and styles the
	 * views only on the first start.
	 */
	private boolean firstStart=true;
	
	private Builder photoSourceDialogBuilder=null;
	private AlertDialog photoSourceDialog=null;
	private Vector<String> photoSourceOptions=null;
	private Vector<String> languageDialogItems=null;
	private Builder languageDialogBuilder=null;
	private AlertDialog languageDialog=null;
	/**
	 * Both maps are filled in onCreate from two parallel resource arrays; the language dialog maps
	 * a chosen name to a locale code, and setupViews maps the session locale back to a display
	 * name.
	 */
	LinkedHashMap<String, String> languageToLocale=null,localeToLanguage=null;
	/**
	 * Names offered by the language dialog, parsed in setupViews from the comma-separated
	 * "languages" field of a JSON string resource.
	 */
	String [] languageNames=null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		setLayouts(R.layout.sliding_menu, R.layout.settings);
		setSlideDuration(300L);
		setMenuMode(MENU_LEFT);
		super.onCreate(savedInstanceState);
		updateScreenMetrics();
    	titleText=findViewById(R.id.txttitle);
		menuButton=findViewById(R.id.txtButton);
		
		notificationRow=findViewById(R.id.rl_notification_text);
		notificationLayout=findViewById(R.id.ll_notification_text);
		notificationText=findViewById(R.id.txt_notification);
		subNotificationText=findViewById(R.id.txt_subNotification);
		notificationArrow=findViewById(R.id.ll_notification_arrow);
		notificationSwitch=findViewById(R.id.txt_notification_btn);

		languageRow=findViewById(R.id.rl_langague_text);
		languageLayout=findViewById(R.id.ll_langague_text);
		languageText=findViewById(R.id.language_text);
		languageValueText=findViewById(R.id.txt_language_btn);
		
		avatarRow=findViewById(R.id.rl_change_avatar_body);
		avatarArrow=findViewById(R.id.ll_change_avatar_arrow);
		avatarText=findViewById(R.id.txt_change_avatar);
		avatarButton=findViewById(R.id.txt_change_avatar_btn);

		passwordRow=findViewById(R.id.rl_change_password_body);
		passwordArrow=findViewById(R.id.ll_change_password_arrow);
		passwordText=findViewById(R.id.txt_change_password);
		passwordButton=findViewById(R.id.txt_change_password_btn);
		
		signOutRow=findViewById(R.id.rl_sign_out_body);
		signOutArrow=findViewById(R.id.ll_sign_out_arrow);
		signOutText=findViewById(R.id.txt_signout);
		logoutButton=findViewById(R.id.btn_logout);
		tracksLayout=findViewById(R.id.tracks);
		menuRoot=findViewById(R.id.rr_menu);
		menuLayout=findViewById(R.id.ll_menu);
		clientImage=findViewById(R.id.img_client);
		clientNameText=findViewById(R.id.tv_client_name);
		changePasswordView= findViewById(R.id.chngPwdView);
		// Entry i of the keys array pairs with entry i of the locale array; bounding by the
		// shorter length drops unmatched trailing entries instead of overrunning, e.g. three names
		// and two locales give two pairs.
		String [] languages=getResources().getStringArray(R.array.mylanguages_keys);
		String [] locales=getResources().getStringArray(R.array.mylanguages_locale);
		languageToLocale=new LinkedHashMap<String, String>();
		//Paring languages KVP
		for(int i=0; i<Math.min(languages.length, locales.length);i++)
			languageToLocale.put(languages[i], locales[i]);
		//Parsing locales KVP
		localeToLanguage=new LinkedHashMap<String, String>();
		// Reverse lookup; if two names share one locale, the later name wins because put
		// overwrites the earlier value.
		for(int i=0;i<Math.min(locales.length, languages.length);i++)
			localeToLanguage.put(locales[i], languages[i]);
		
	}
	@Override
	public void onConfigurationChanged(Configuration newConfiguration)
	{
		//force all views to reformat
		Resources res=getResources();
		DisplayMetrics dm=res.getDisplayMetrics();
		Configuration conf=res.getConfiguration();
		// Rebuilds the resource configuration with the session language so later getString calls
		// return text in that language; setupViews and refreshNotificationState then reset every
		// label and size from the updated resources. showLanguageDialog calls this method directly
		// after a pick.
		conf.locale=new Locale(sessionManager.getLanguage());
		res.updateConfiguration(conf,dm);
		handleLowMemory();
		updateScreenMetrics();
		setupViews();
		refreshNotificationState();
		super.onConfigurationChanged(newConfiguration);
	}

	@Override
	public void onPostStart() 
	{
		// Runs on every start; the one-time setup below is skipped once onRestart has cleared
		// firstStart.
		handleLowMemory();
		if(firstStart)
		{
			// The detector reports flings back to onFling in this class, since the activity is
			// passed as the listener.
			gestureDetector=new GestureDetector(this);
			setupViews();
			refreshNotificationState();
			// Used as the filename of the upload's form part; member 42 with username "ann" gives
			// "42_ann.jpg".
			photoFileName=sessionManager.getMemberId()+"_"+sessionManager.getUsername()+".jpg";
		}
	}
    
    @Override
	public boolean onTouch(View v, MotionEvent event)
	{
    	// Each touch first stores the switch position, so a toggle is kept however the user
    	// leaves; the detector's result decides whether the event is consumed.
    	saveNotificationSetting();
		return gestureDetector.onTouchEvent(event);
	}
    
    /**
     * Applies scaled sizes, fonts and texts to every view; logged-in users also get the profile
     * header, avatar, password and sign-out rows. It runs on first start and after every
     * configuration or language change, and it only sets values and listeners, so repeating it is
     * harmless.
     */
    private void setupViews()
    {
		// The anonymous Thread serves only as a Runnable: runOnUiThread calls its run method on
		// the UI thread and no new thread is started.
		SettingsActivity.this.runOnUiThread(new Thread()
		{
			public void run()
			{
				if(sessionManager.isLoggedIn())
				{
					menuRoot.setVisibility(View.VISIBLE);
					clientNameText.setText(sessionManager.getFullName());
					avatarLoader=new BitmapLoader(SettingsActivity.this);
					// Header avatar gets the same scaled width for both sides so it stays square.
					clientImage.getLayoutParams().width=(toScaledWidth(44));
					clientImage.getLayoutParams().height=(toScaledWidth(44));
					avatarLoader.loadImage(SettingsActivity.this,sessionManager.getClientImageUrl(),clientImage,50,50,true,true,false);
				}

				menuRoot.setPadding(toScaledWidth(10),toScaledHeight(10),toScaledWidth(10),toScaledHeight(10));
				menuLayout.setPadding(toScaledWidth(5),0,0,0);
				findViewById(R.id.vMenuSeperator1).getLayoutParams().height=toScaledHeight(1);
				clientNameText.setTypeface(storage.getFonts().labelTypeface);
				clientNameText.setTextSize(TypedValue.COMPLEX_UNIT_PX,toScaledWidthFloat(12));

				findViewById(R.id.rltitle).getLayoutParams().height=toScaledHeight(44);
				findViewById(R.id.rltitle).setPadding(toScaledWidth(10),0,toScaledWidth(10),0);
				titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX,toScaledWidthFloat(15));
				titleText.setTypeface(storage.getFonts().titleTypeface);
				titleText.setText(getString(R.string.settings).toUpperCase());
				menuButton.getLayoutParams().width=toScaledWidth(30);
				menuButton.getLayoutParams().height=toScaledWidth(30);
				menuButton.setOnClickListener(SettingsActivity.this);
				notificationRow.getLayoutParams().height=toScaledWidth(60);
				notificationRow.setPadding(toScaledWidth(10),0,toScaledWidth(10),0);
				// Orientation is taken from the stored screen size rather than the configuration:
				// wider than tall counts as landscape. The flag is written to the shared
				// AppConfig.
				if(AppConfig.screenWidth>AppConfig.screenHeight)
				{
					AppConfig.isLandscape=true;
					notificationLayout.getLayoutParams().width=toScaledWidth(370);
				}
				else 
				{
					AppConfig.isLandscape=false;
					notificationLayout.getLayoutParams().width=toScaledWidth(210);
				}
				notificationText.setTextSize(TypedValue.COMPLEX_UNIT_PX,toScaledWidthFloat(14));
				notificationText.setTypeface(storage.getFonts().labelTypeface);
				notificationText.setText(getString(R.string.ntf).toUpperCase());
				subNotificationText.setTextSize(TypedValue.COMPLEX_UNIT_PX,toScaledWidthFloat(12));
				subNotificationText.setTypeface(storage.getFonts().detailTypeface);
				subNotificationText.setText(getString(R.string.get_auto_update).toUpperCase());
				notificationArrow.getLayoutParams().height=toScaledHeight(16);
				notificationArrow.setPadding(0,0,toScaledWidth(10),0);
				notificationSwitch.setTextSize(TypedValue.COMPLEX_UNIT_PX, toScaledWidthFloat(12));
				notificationSwitch.setTypeface(storage.getFonts().titleTypeface);
				// Value order matters: index 0 is off and index 1 is on, matching the "index != 0"
				// test in saveNotificationSetting; the colors follow the same order.
				notificationSwitch.setValues(new String[] {getString(R.string.off),getString(R.string.on)});
				notificationSwitch.setColors(new int [] {getResources().getColor(R.color.bkg_btn_cancel_color),getResources().getColor(R.color.bkg_btn_ok_color)});
				notificationSwitch.applyStyle(SettingsActivity.this);
				
				languageLayout.setPadding(0, 0, toScaledWidth(10), 0);
				languageText.setTextSize(TypedValue.COMPLEX_UNIT_PX, toScaledWidthFloat(14));
				languageText.setTypeface(storage.getFonts().labelTypeface);
				languageText.setText(getString(R.string.my_app_language));
				languageValueText.setTextSize(TypedValue.COMPLEX_UNIT_PX, toScaledWidthFloat(12));
				languageValueText.setTypeface(storage.getFonts().detailTypeface);
				languageRow.getLayoutParams().height=toScaledWidth(60);
				languageRow.setPadding(toScaledWidth(10), 0, toScaledWidth(10),0);
				// With one language name or none the value label is made unclickable, so the
				// dialog opens only when there is a choice; on a parse error languageNames keeps
				// its previous value.
				try {
					JSONObject languagesObj = new JSONObject(getString(R.string.languages));
					String languages=languagesObj.optString("languages");
					// Splits on commas and drops the whitespace around them, so "A , B,C" becomes
					// A, B and C.
					languageNames=languages.split("\\s*,\\s*");
					if (languageNames.length>1)
						languageValueText.setOnClickListener(SettingsActivity.this);
					else languageValueText.setClickable(false);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Shows the saved locale's name only if that name is also in the offered list;
				// otherwise the English label is shown.
				if(localeToLanguage.get(sessionManager.getLanguage())!=null &&
						Arrays.asList(languageNames).contains(localeToLanguage.get(sessionManager.getLanguage())))
					languageValueText.setText(localeToLanguage.get(sessionManager.getLanguage()));
				else 
					languageValueText.setText(getString(R.string.en_language));
				if(sessionManager.isLoggedIn())
				{
					profileRow = findViewById(R.id.rl);
					profileRow.setVisibility(View.VISIBLE);
					avatarRow.setPadding(toScaledWidth(10),0,toScaledWidth(10),0);
					avatarRow.getLayoutParams().height=toScaledWidth(60);
					avatarText.setTextSize(TypedValue.COMPLEX_UNIT_PX,toScaledWidthFloat(14));
					avatarText.setTypeface(storage.getFonts().labelTypeface);
					avatarText.setText(getString(R.string.profile_pic));
					avatarArrow.getLayoutParams().width=toScaledWidth(50);
					avatarArrow.getLayoutParams().height=toScaledWidth(50);
					avatarButton.setOnClickListener(SettingsActivity.this);
					if(avatarLoader==null)
						avatarLoader=new BitmapLoader(SettingsActivity.this);
					avatarLoader.loadImage(SettingsActivity.this,sessionManager.getClientImageUrl(),avatarButton,50,50,true,true,false);
					passwordRow.getLayoutParams().height=toScaledWidth(60);
					passwordRow.setPadding(toScaledWidth(10),0,toScaledWidth(10),0);
					passwordText.setTextSize(TypedValue.COMPLEX_UNIT_PX,toScaledWidthFloat(14));
					passwordText.setTypeface(storage.getFonts().labelTypeface);
					passwordText.setText(getString(R.string.chng_pass));
					passwordArrow.getLayoutParams().width=toScaledWidth(40);
					passwordArrow.getLayoutParams().height=toScaledWidth(25);
					passwordArrow.setPadding(0,0,toScaledWidth(16),0);
					passwordButton.setOnClickListener(SettingsActivity.this);

					// When the social flag resource equals "y" in any case, the password row and
					// its divider are hidden.
					if(getString(R.string.is_social_enabled).equalsIgnoreCase("y"))
					{
						passwordRow.setVisibility(View.GONE);
						changePasswordView.setVisibility(View.GONE);
					}
					signOutRow.getLayoutParams().height=toScaledWidth(60);
					signOutRow.setPadding(toScaledWidth(10),0,toScaledWidth(10),0);
					if(AppConfig.screenWidth>AppConfig.screenHeight)
					{
						AppConfig.isLandscape=true;		
						signOutText.getLayoutParams().width=toScaledWidth(370);
						avatarText.getLayoutParams().width=toScaledWidth(370);
						passwordText.getLayoutParams().width=toScaledWidth(390);
					}
					else
					{
						AppConfig.isLandscape=false;
						signOutText.getLayoutParams().width=toScaledWidth(210);
						avatarText.getLayoutParams().width=toScaledWidth(210);
						passwordText.getLayoutParams().width=toScaledWidth(230);
					}
					signOutText.setTextSize(TypedValue.COMPLEX_UNIT_PX,toScaledWidthFloat(14));
					signOutText.setTypeface(storage.getFonts().labelTypeface);
					logoutButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,toScaledWidthFloat(13));
					logoutButton.setOnClickListener(SettingsActivity.this);
					logoutButton.setTypeface(storage.getFonts().titleTypeface);
					logoutButton.getLayoutParams().width=toScaledWidth(65);
					logoutButton.getLayoutParams().height=toScaledWidth(30);
					logoutButton.setText(getString(R.string.logout));
				}
			}
		});
    }
     
    /**
     * Only flips the local flag; each caller moves the sliding menu itself.
     */
    private void toggleMenu()
	{
		if(menuOpen)
			menuOpen=false;
		else
			menuOpen=true;
	}
    
    @Override
	protected void onRestart()
	{
		// Clearing the flag makes later onPostStart calls skip the one-time setup; the switch is
		// re-read from the session in case the value changed elsewhere.
		firstStart=false;
		refreshNotificationState();
		super.onRestart();
	}
    
	@Override
	public void onClick(View view)
	{
		// Dispatch is by view id; ids without a case are ignored.
		switch(view.getId())
		{
			case R.id.txt_language_btn:
				showLanguageDialog();
			break;
			case R.id.txtButton:
				// Order: flip the flag, log the press, store the switch, rebuild the menu entries,
				// then slide the menu.
				toggleMenu();
				logSelectContent(ScreenName.SettingsActivity.name(),ClickEvent.SETTINGS_MENU_BUTTON_PRESS.name());
				saveNotificationSetting();
				buildMenu(ScreenName.SettingsActivity.name(),tracksLayout);
				toggleSlidingMenu();
			break;
			case R.id.txt_change_avatar_btn:
				try
				{
					// Devices with a camera get a source dialog; without a camera, or if the check
					// or the dialog throws, the gallery opens directly.
					if(hasCamera())
						showPhotoSourceDialog();
					else
						openGallery();
				}
				catch(Exception e)
				{
					openGallery();
					logError(e);					
				}
			break;
			case R.id.txt_change_password_btn:
				logSelectContent(ScreenName.SettingsActivity.name(),ClickEvent.SETTINGS_BUTTON_SIGN_OUT.name());
				Intent changePasswordIntent=new Intent(SettingsActivity.this,ChangePasswordActivity.class);
				changePasswordIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(changePasswordIntent);
			break;
			case R.id.btn_logout:
				logSelectContent(ScreenName.SettingsActivity.name(),ClickEvent.SETTINGS_BUTTON_SIGN_OUT.name());
				clearAllData();
			break;
		}
	}

	private boolean hasCamera()
	{
		// Any exception from the camera count is logged and treated as no camera, so the caller
		// falls back to the gallery.
		boolean hasCamera=false;
		try {
			int cameraCount = Camera.getNumberOfCameras();
			if (cameraCount > 0)
				hasCamera = true;
		} catch (Exception e) {
      logError(e);
    }
		return hasCamera;
	}

	private void showPhotoSourceDialog()
	{
		// The dialog is rebuilt on each call; its dismiss listener empties the option list and
		// drops it.
		photoSourceDialogBuilder=new Builder(this);
		photoSourceOptions=new Vector<String>();
		photoSourceOptions.addElement(getResources().getString(R.string.open_camera));
		photoSourceOptions.addElement(getResources().getString(R.string.open_gallery));
		photoSourceOptions.addElement(getResources().getString(R.string.cancel));
		// Item order must match the cases below: position 0 opens the camera, 1 the gallery, and 2
		// (cancel) only closes the dialog.
		CharSequence [] optionItems=photoSourceOptions.toArray(new CharSequence [photoSourceOptions.size()]);
		photoSourceDialogBuilder.setItems(optionItems , new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				switch(which)
				{
					case 0:
						openCamera();
					break;
					case 1:
						openGallery();
					break;
				}
			}
		});
		photoSourceDialog=photoSourceDialogBuilder.create();
		photoSourceDialog.setOnDismissListener(new OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface dialog)
			{
				if(photoSourceOptions!=null)
				{
					photoSourceOptions.removeAllElements();
					photoSourceOptions=null;
				}
			}
		});
		photoSourceDialog.show();
	}

	private void openCamera()
	{
		// Creates a media store image entry titled with photoFileName and points the camera's
		// output at it; the result arrives in onActivityResult under the same request code.
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.TITLE, photoFileName);
		values.put(MediaStore.Images.Media.DESCRIPTION, "Image capture by camera");
		pendingPhotoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, pendingPhotoUri);
		takePictureIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY,1);
		startActivityForResult(takePictureIntent, 1789);
	}

	private void openGallery()
	{
		// Opens an image picker; the chosen content URI comes back as the data of the result
		// intent.
		Intent galleryIntent=new Intent(Intent.ACTION_PICK);
		galleryIntent.setType("image/*");
		startActivityForResult(galleryIntent, 10024);
	}

	private void saveNotificationSetting()
	{
		// Any index other than 0 counts as on; the session is written only when the value differs
		// from what it already holds.
		boolean enabled=notificationSwitch.getIndex()!=0;
		if(sessionManager.isNotificationEnabled()!=enabled)
			sessionManager.setNotificationEnabled(enabled);
	}

	private void refreshNotificationState()
	{
		// Reverse of saveNotificationSetting: the session value selects the switch index and a
		// matching text color.
		if(sessionManager.isNotificationEnabled())
		{
			notificationSwitch.setIndex(1);
			notificationSwitch.setTextColor(getResources().getColor(R.color.bkg_btn_ok_color));
		}
		else
		{
			notificationSwitch.setIndex(0);
			notificationSwitch.setTextColor(getResources().getColor(R.color.bkg_btn_cancel_color));
		}
		if(sessionManager.isLoggedIn())
		{
			try
			{
				// Fills the sign-out label through a format string with the full name; a
				// formatting error is only logged and leaves the label unchanged.
				signOutText.setText(getString(R.string.logged_as, sessionManager.getFullName()));
			}
			catch (Exception e)
			{
				logError(e);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch(requestCode)
		{
			case 1789:
				// The camera wrote to pendingPhotoUri through EXTRA_OUTPUT, so that URI is
				// resolved here rather than the result intent.
				if(resultCode==Activity.RESULT_OK)
				{
					File resultFile=getPhotoFile(pendingPhotoUri,SettingsActivity.this);
					uploadPhoto(resultFile);
				}
			break;
			case 10024:
				if(resultCode==Activity.RESULT_OK)
				{
					// Gallery results carry the picked image's URI in the returned intent.
					Uri selectedImage = data.getData();
					File resultFile=getPhotoFile(selectedImage,SettingsActivity.this);
					uploadPhoto(resultFile);
				}
			break;
			case 2001:
			case 2002:
			case 2003:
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
				// These codes close the sliding menu on return; the flag is flipped together with
				// the close so menuOpen stays in step.
				toggleMenu();
				closeSlidingMenu();
			break;
		}
		// Every result also reaches the superclass, including ones handled above.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Queries the URI for its file path column and returns a File for the first row; it returns
	 * null when there is no row or the query throws, and the finally block always closes the
	 * cursor. loadInBackground runs the query on the calling thread.
	 */
	public File getPhotoFile(Uri photoUri,Activity activity)
	{
		Cursor cursor = null;
		try 
		{
			String[] projection = { MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID, MediaStore.Images.ImageColumns.ORIENTATION };
			cursor = new CursorLoader(activity,photoUri, projection, null,null, null).loadInBackground();
			int dataColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			int orientationColumn=cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.ORIENTATION);
			if(cursor.moveToFirst()) 
			{
				cursor.getString(orientationColumn);
				return new File(cursor.getString(dataColumn));
			}

		} 
		catch (Exception e)
		{
			logError(e);
		} 
		finally 
		{
			if (cursor != null) 
			{
				cursor.close();
			}
		}
		return null;
	}

	private void uploadPhoto(final File photoFile)
	{
		// Decoding, compression and the network post run on a new thread so the UI thread is not
		// blocked; the loading indicator is hidden on success and on any exception.
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					showLoading();
					if(photoFileName!=null)
					{
						File postFile=compressImage(photoFile);
						postAvatarFile(postFile);
					}
					hideLoading();
				}
				catch(Exception e)
				{
					hideLoading();
					logError(e);
				}
			}
		}).start();
	}

	/**
	 * Works in two passes: first it decodes only the bounds, then it decodes with a power-of-two
	 * sample size. It then scales the longer side to 640, applies the EXIF rotation and writes a
	 * quality-90 JPEG to a temp folder on external storage. Returns null if any step throws.
	 */
	private File compressImage(File imageFile)
	{
		try{
			int sampleSize = 1;
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds=true;
			FileInputStream imageInput = new FileInputStream(imageFile);
			BitmapFactory.decodeStream(imageInput,null,options);
			imageInput.close();
			int w=options.outWidth;
			int h=options.outHeight;
			// Halves while both halves stay at least 512; 4000x3000 becomes 2000x1500 (sample 2),
			// then 1000x750 (sample 4), then stops because 750/2 = 375 is below 512.
			while (true) 
			{
				if(w / 2 < 512 || h / 2 < 512)
				{
					break;
				}
				w /= 2;
				h /= 2;
				sampleSize *= 2;
			}
			options = new BitmapFactory.Options();
			options.inSampleSize = sampleSize;
			imageInput = new FileInputStream(imageFile);
			Bitmap decodedImage = BitmapFactory.decodeStream(imageInput,null,options);
			imageInput.close();
			Bitmap resizedImage = null;
			// Continuing the example, 1000x750 exceeds 640 and is wider, so the width becomes 640
			// and the height 640/1000*750 = 480, computed from the decoded bitmap's real size.
			if(w<=640&&h<=640)
				resizedImage=decodedImage;
			else
			{
				if(w>h)
				{
					int newWidth=640;
					int newHeight=((int)((float)newWidth/decodedImage.getWidth()*decodedImage.getHeight()));
					resizedImage=Bitmap.createScaledBitmap(decodedImage,newWidth,newHeight, true);
				}
				else
				{
					int newHeight=640;
					int newWidth=((int)((float)newHeight/decodedImage.getHeight()*decodedImage.getWidth()));
					resizedImage=Bitmap.createScaledBitmap(decodedImage,newWidth,newHeight, true);
				}
			}
			int orientation=0;
			// Rotation is read from the original file's EXIF because the decoded bitmap carries
			// none; values other than the three plain rotations leave orientation at 0.
			ExifInterface exif=new ExifInterface(imageFile.getAbsolutePath());
			switch(exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_NORMAL))
			{
				case ExifInterface.ORIENTATION_ROTATE_90:
					orientation=90;
				break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					orientation=180;
				break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					orientation=270;
				break;
			}
			Bitmap rotatedBitmap=null;
			if(orientation!=0)
				rotatedBitmap=rotateBitmap(resizedImage,orientation);

			File cacheFile=new File(Environment.getExternalStorageDirectory(),getString(R.string.app_name)+"/temp");
			if(!cacheFile.exists())
				cacheFile.mkdirs();
			// A nanoTime name keeps successive temp files apart; postAvatarFile deletes the file
			// after posting.
			cacheFile=new File(cacheFile,System.nanoTime()+".jpg");
			FileOutputStream jpegOutput=new FileOutputStream(cacheFile);
			if(rotatedBitmap!=null)
				rotatedBitmap.compress(Bitmap.CompressFormat.JPEG,90,jpegOutput);
			else
				resizedImage.compress(Bitmap.CompressFormat.JPEG, 90, jpegOutput);
			jpegOutput.flush();
			jpegOutput.close();
			return cacheFile;
		}catch(Exception e){
			logError(e);
			return null;
		}
	}

	/**
	 * Rotates through a Matrix; with the full source rectangle, a 90 or 270 degree turn swaps
	 * width and height in the new bitmap.
	 */
	public Bitmap rotateBitmap(Bitmap bitmap,float rotation) 
	{
		Matrix matrix = new Matrix();
		matrix.postRotate(rotation);
		return Bitmap.createBitmap(bitmap,0,0,bitmap.getWidth(),bitmap.getHeight(), matrix, true);
	}

	public void postAvatarFile(File file) 
	{
		// Sends one multipart part named userfile with filename photoFileName to
		// AppConfig.baseUrl. If the reply is not empty it is parsed as JSON and passed to
		// updateAvatarOnUi. Any failure is only logged, and the temp file is deleted only after a
		// complete exchange.
		String image=file.getAbsolutePath();
		try
		{
			FileInputStream fileInputStream = new FileInputStream(new File(image));
			HttpURLConnection connection = (HttpURLConnection) new URL(AppConfig.baseUrl).openConnection();
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			connection.setRequestMethod("POST");

			connection.setRequestProperty("Connection", "Keep-Alive");
			// The boundary in this header must equal the delimiter lines written below: "--" plus
			// boundary opens the part and "--" plus boundary plus "--" closes the body.
			connection.setRequestProperty("Content-Type","multipart/form-data;boundary=" + "*****");
			DataOutputStream requestBody = new DataOutputStream(connection.getOutputStream());
			requestBody.writeBytes("--" + "*****" + "\r\n");
			requestBody.writeBytes("Content-Disposition: form-data; name=\"userfile\";filename=\""+ photoFileName + "\"\r\n");
			requestBody.writeBytes("\r\n");
			// The buffer is sized from the first available() count, capped at 1 MiB, and later
			// reads ask for no more than what remains, so they fit. Once the remaining count
			// reaches zero, a zero-length read returns 0 and the loop ends.
			int bytesAvailable = fileInputStream.available();
			int maxBufferSize = 1024 * 1024;
			int bufferSize = Math.min(bytesAvailable, maxBufferSize);
			byte[] buffer = new byte[bufferSize];
			int bytesRead = fileInputStream.read(buffer, 0,bufferSize);
			while (bytesRead > 0)
			{
				requestBody.write(buffer, 0, bytesRead);
				bytesAvailable = fileInputStream.available();
				bufferSize = Math.min(bytesAvailable, maxBufferSize);
				bytesRead = fileInputStream.read(buffer, 0,bufferSize);
			}
			requestBody.writeBytes("\r\n");
			requestBody.writeBytes("--" + "*****" + "--" + "\r\n");
			connection.connect();
			InputStream in = null;
			// The body is gunzipped only when the server labels it gzip.
			if(connection.getHeaderField("Content-Encoding")!=null && connection.getHeaderField("Content-Encoding").equalsIgnoreCase("gzip"))
				in = new GZIPInputStream(connection.getInputStream());
			else
			in = connection.getInputStream();
			JSONObject response=null;
			if(in!=null)
			{
				String responseText=HttpJsonClient.readStream(in);
				in.close();
				if(responseText!=null && responseText.length()>0)
				{
					response=new JSONObject(responseText);
					updateAvatarOnUi(response);
				}
			}
			connection.disconnect();
			fileInputStream.close();
			requestBody.flush();
			requestBody.close();
			file.delete();
		}
		catch (Exception e) 
		{
			logError(e);
		}
	}

	private void updateAvatarOnUi(final JSONObject response)
	{
		// Touches views, so it runs on the UI thread. Any reply whose "check" is not FAILURE (in
		// any case) and that has avatar_link stores the link with the other user fields unchanged
		// and reloads the avatar row at 50 and the header image at 44.
		SettingsActivity.this.runOnUiThread(new Runnable()
		{
			@Override
			public void run() 
			{
				if(!response.optString("check").equalsIgnoreCase("FAILURE"))
				{
					String avatarLink=response.optString("avatar_link",null);
					if(avatarLink!=null)
					{
						sessionManager.saveUser(sessionManager.getFullName(), sessionManager.getMemberId(), sessionManager.getUsername(), sessionManager.getPassword(), avatarLink, sessionManager.getUserEmail());
						avatarLoader=new BitmapLoader(SettingsActivity.this);
						avatarLoader.loadImage(SettingsActivity.this,avatarLink,avatarButton,50,50,true,true,false);
						avatarLoader.loadImage(SettingsActivity.this,avatarLink,clientImage,44,44,true,true,false);
					}
				}
			}
		});
	}

	@Override
	public void onKeyUnhandled(int keyCode,KeyEvent event)
	{
		// The Menu key does the same as the header menu button; Back stores the switch, finishes
		// and plays a slide-right transition, and other keys are ignored.
		if(keyCode==KeyEvent.KEYCODE_MENU)
		{
			toggleMenu();

			logSelectContent(ScreenName.SettingsActivity.name(),ClickEvent.SETTINGS_MENU_BUTTON_PRESS.name());
			saveNotificationSetting();
			buildMenu(ScreenName.SettingsActivity.name(),tracksLayout);
			toggleSlidingMenu();
		}
		else if(keyCode==KeyEvent.KEYCODE_BACK)
		{
			saveNotificationSetting();
			finish();
			overridePendingTransition(R.anim.slideinfromleft,R.anim.slideouttoright);
		}
	}
	@Override
	public boolean onDown(MotionEvent e)
	{
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{
		// A fling counts only with more than 100 px horizontal travel and a horizontal speed above
		// 150 px/s; going from x 300 to x 150 at -800 px/s closes an open menu, while the same
		// move with the menu closed does nothing.
		if(e1.getX()-e2.getX()>100 && Math.abs(velocityX)>150)
		{
			if(menuOpen)
			{
				toggleMenu();
				toggleSlidingMenu();
				return true;
			}
		}
		// A left-to-right fling opens a closed menu after rebuilding its entries; true is returned
		// only when the menu moved.
		if(e2.getX()-e1.getX()>100 && Math.abs(velocityX)>150)
		{
			if(!menuOpen)
			{
				toggleMenu();
				buildMenu(ScreenName.SettingsActivity.name(),tracksLayout);
				toggleSlidingMenu();
				return true;
			}
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e)
	{

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
	{
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e)
	{

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e)
	{
		return false;
	}
	
	private void showLanguageDialog()
	{
		// The picker is built from languageNames, so its positions index that array directly.
		languageDialogBuilder=new Builder(this);
		languageDialogBuilder.setItems(languageNames , new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which) {
				// Picking the name mapped to "fr" stores "fr" in the session and sets apiPath to
				// "/fr/index.php".
				String languageCode=languageToLocale.get(languageNames[which]);
				sessionManager.setLanguage(languageCode);
				SettingsActivity.this.languageValueText.setText(languageNames[which]);
				AppConfig.apiPath="/"+languageCode+"/index.php";
				try {
					// The user name resource is Base64-encoded without line breaks so it fits as
					// one URL path segment; the server root comes from the iyf.server system
					// property or a built-in default, and on failure baseUrl stays unchanged and
					// the error is only logged.
					byte[] userNameBytes = getString(R.string.user_name).getBytes("UTF-8");
					userNameEncoded = new String(Base64.encode(userNameBytes, Base64.NO_WRAP));
					AppConfig.baseUrl=System.getProperty("iyf.server", "http://www.service.example")+"/mobile/"+userNameEncoded+"-un"+AppConfig.apiPath;
				} catch (Exception e) {
					logError(e);
				}
				
				// Re-runs the locale and view refresh so every label switches to the picked
				// language at once.
				onConfigurationChanged(getResources().getConfiguration());
			}
		});
		languageDialog=languageDialogBuilder.create();
		// The dismiss listener empties and drops languageDialogItems when that list has been set.
		languageDialog.setOnDismissListener(new OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface dialog)
			{
				if(languageDialogItems!=null)
				{
					languageDialogItems.removeAllElements();
					languageDialogItems=null;
				}
			}
		});
		languageDialog.show();
	}
}
