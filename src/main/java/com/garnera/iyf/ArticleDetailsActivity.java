/*
 * Shows one stored article in a web view, together with its image gallery, a comment button, a
 * slide-out menu and either an ad or an enquiry bar. onPostStart builds the views and starts
 * LoadArticleTask, which queries the article and its images in the background and then calls
 * showArticle and updateCommentButton on the UI thread. The article is the one set in storage by
 * ArticleLink, and its phone and mail enquiry flags decide whether the page shows the enquiry bar
 * or an advertisement. The menuOpen flag is shared by the click, gesture and menu code: while it
 * is set, gallery scrolling, zoom and most taps are turned off. Phone or e-mail enquiries are
 * checked, saved to the session and posted as JSON by SendEnquiryTask.
 */
package com.garnera.iyf;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnera.ads.AdBannerController;
import com.garnera.ads.AdListener2;
import com.garnera.config.AppConfig;
import com.garnera.config.TrackingIds.ClickEvent;
import com.garnera.config.TrackingIds.ScreenName;
import com.garnera.model.ArticleLink;
import com.garnera.model.BitmapLoader;
import com.garnera.model.LockableScrollView;
import com.garnera.net.HttpJsonClient;
import com.garnera.tables.Advertisement_Images_Table;
import com.garnera.tables.Advertisement_Images_Table_Dao;
import com.garnera.tables.Article_Details_Table;
import com.garnera.tables.Article_Details_Table_Dao;
import com.garnera.tables.Article_Images_Table;
import com.garnera.tables.Article_Images_Table_Dao;
import com.garnera.tables.Articles_Table;
import com.garnera.tables.Articles_Table_Dao;
import com.garnera.tables.Categories_Table;
import com.garnera.tables.Categories_Table_Dao;
import com.garnera.tables.Comment_Table;
import com.garnera.tables.Comment_Table_Dao;

import de.greenrobot.dao.query.QueryBuilder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class ArticleDetailsActivity extends HomeBaseActivity {
	private TextView headingText = null;
	private TextView dateText = null;
	private TextView clientNameText =null;
	/**
	 * Filled by loadArticleData on a background thread; showArticle and sendEnquiry use only the
	 * first row.
	 */
	private List<Article_Details_Table> articleDetails = null;
	private List<Article_Images_Table> articleImages = null;
	private LinearLayout menuLayout = null;
	private LinearLayout headingLayout;
	private LinearLayout tracksLayout = null;
	private LinearLayout googleAdLayout = null;
	/**
	 * Holds at most the one advertisement whose Id equals the stored ad index, so click handling
	 * reads only element 0.
	 */
	private List<Advertisement_Images_Table> advertisements = null;
	/**
	 * Set from articleDetails.get(0) in showArticle. The comment button, the enquiry back button
	 * and the chat intent read it, so they depend on showArticle having run first.
	 */
	private Article_Details_Table currentArticle = null;
	private List<Comment_Table> comments = null;
	private ImageView chatButton = null;
	private ImageView clientImage = null;
	private ImageView advertisementImage = null;
	private RelativeLayout menuContainer = null; 
	private BitmapLoader imageLoader;
	/**
	 * True while the sliding menu is open. toggleMenu flips it, and the gesture listener and the
	 * image, ad and gesture handlers check it before acting.
	 */
	private boolean menuOpen = false;
	/**
	 * Stays true until onRestart clears it, so onPostStart builds the views and loads data only on
	 * the first start of this instance.
	 */
	private boolean firstStart = true;
	/**
	 * Set by updateCommentButton when the server's last comment id is ahead of the stored one;
	 * onActivityResult uses it to reset the icon after the chat screen returns.
	 */
	private boolean hasNewComments = false ;
	private LinearLayout webViewLayout;
	private LinearLayout headingTextLayout;
	private LinearLayout articleLayout;
	private TouchWebView webView = null;
	private LockableScrollView galleryScrollView = null;
	private FrameLayout contentFrame = null;
	private RelativeLayout enquireSendLayout = null;
	private RelativeLayout enquireLayout = null;
	private TextView enquirePhone = null;
	private TextView enquireMail = null;
	private RelativeLayout sendLayout = null;
	private EditText enquireInput = null;
	private EditText enquireSecondInput = null;
	private Button sendButton = null;
	private Button enquireSecondButton = null;
	private RelativeLayout enquireMessageLayout = null;
	private ImageView backEnquireButton = null;
	private ImageView sendLoadingImage = null;
	private RotateAnimation loadingAnimation = null;
	private TextView enquireMessage =null;
	/**
	 * Either "phone" or "email" once an enquiry button is tapped. It picks the request type in
	 * sendEnquiry and the confirmation text in handleEnquiryResult.
	 */
	private String enquiryType = "";
	private RelativeLayout phoneMailLayout = null;
	private RelativeLayout phoneMailParentLayout = null;
	private RelativeLayout phoneMailLayoutTwo = null;
	private RelativeLayout phoneMailLayoutThree = null;
	private TextView phoneMailText = null;
	private LinearLayout backEnquireLayout= null;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Layouts, slide duration and menu side are set before super.onCreate, which presumably
		// reads them while building the sliding menu.
		setLayouts(R.layout.sliding_menu, R.layout.article_details);
		this.setSlideDuration(300L);
		this.setMenuMode(MENU_LEFT);
		super.onCreate(savedInstanceState);
		// Screen metrics are updated before any toScaledWidth or toScaledHeight call, because all
		// the view sizes below are scaled from them.
		updateScreenMetrics();

		dateText = findViewById(R.id.txt_date);
		headingText = findViewById(R.id.txt_article_heading);
		chatButton = findViewById(R.id.txtChatButton);
		tracksLayout = findViewById(R.id.tracks);
		menuContainer = findViewById(R.id.rr_menu);
		menuLayout = findViewById(R.id.ll_menu);
		clientImage = findViewById(R.id.img_client);
		// Only the avatar gets its listener here; the other buttons get theirs in setupViews, and
		// the enquiry views are only looked up at this point.
		clientImage.setOnClickListener(this);
		clientNameText = findViewById(R.id.tv_client_name);

		galleryScrollView = findViewById(R.id.hscroll);
		googleAdLayout = findViewById(R.id.llGoogleAd);
		enquireSendLayout = findViewById(R.id.enquire_send_rlayout);
		enquireLayout = findViewById(R.id.enquire_rlayout);
		enquirePhone = findViewById(R.id.enquire_phone);
		enquireMail = findViewById(R.id.enquire_mail);
		sendLayout = findViewById(R.id.send_rlayout);
		enquireInput = findViewById(R.id.input_enquire);
		sendButton = findViewById(R.id.send_enquire);
		enquireMessageLayout = findViewById(R.id.enquire_message_rlayout);
		backEnquireButton = findViewById(R.id.back_enquire);
		sendLoadingImage = findViewById(R.id.img_send_loading);
		enquireMessage = findViewById(R.id.enquire_message);
		phoneMailParentLayout = findViewById(R.id.enquire_phone_mail_parent_rlayout);
		phoneMailLayout = findViewById(R.id.enquire_phone_mail_rlayout);
		phoneMailText = findViewById(R.id.enquire_phone_mail);
		backEnquireLayout = findViewById(R.id.ll_back_enquire);
		
		advertisementImage = findViewById(R.id.img_advertisement);
		contentFrame = findViewById(R.id.fl1);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Reapplies the locale saved in the session to the resources before the views are rebuilt,
		// so strings read afterwards by setupViews and showArticle use the chosen language.
		Resources res = getResources();
		DisplayMetrics displayMetrics = res.getDisplayMetrics();
		Configuration conf = res.getConfiguration(); 
		conf.locale = new Locale(sessionManager.getLanguage());
		res.updateConfiguration(conf, displayMetrics);
		// The ad controller is released because setupViews creates a new one when a publisher id
		// is set.
		releaseAdManager();
		updateScreenMetrics();
		// setupViews makes a new web view, which showArticle adds in place of the old one.
		webViewLayout.removeView(webView);
		webView.destroy();
		setupViews();
		// showArticle reuses the articleDetails and articleImages already loaded, so no new query
		// runs on rotation.
		showArticle();
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onPostStart() {
		// Runs on every start, while the view setup and the article load below run only on the
		// first start.
		handleLowMemory();
		if(firstStart) {
			setupViews();
			// setupViews posts its work to the UI thread; the task's onPreExecute also runs there,
			// so the loading indicator appears after or alongside the view setup.
			new LoadArticleTask().execute();
		} 
	}

	/**
	 * Used only when the publisher_id resource is "0". It then shows one in-house image ad chosen
	 * by a rotating index kept in storage, instead of the banner controller.
	 */
	public void showAdvertisement(){
		if (getString(R.string.publisher_id).equalsIgnoreCase("0")){
			try {
				// The query reads the advertisement row whose Id matches the current index. An
				// exception is logged and leaves advertisements null, so no image is loaded.
				sharedDatabase.beginTransaction();
				advertisements = null;
				advertisements = advertisementImagesDao.queryBuilder().where(Advertisement_Images_Table_Dao.Properties.Id.eq(storage.getAdIndex())).list();
				sharedDatabase.endTransaction();
			} catch (Exception e) {
				logError(e);
			}
			advertisementImage.setScaleType(ImageView.ScaleType.FIT_XY);
			advertisementImage.setOnClickListener(this);
			imageLoader = new BitmapLoader(this);
			// Worked example with 3 ad rows: index 1 becomes 2, index 2 becomes 3, and index 3
			// fails the test because 3 >= 4 is false, so it goes back to 1. The shown ad therefore
			// cycles 1, 2, 3, 1 on each article opened.
			int adIndex = storage.getAdIndex();
			if(advertisements != null && advertisements.size() > 0) {
				// The image is loaded at full screen width and 50 pixels high; FIT_XY above
				// stretches it to the view's bounds.
				imageLoader.loadImage(this, advertisements.get(0).getThumbnailImageUrl(), advertisementImage, AppConfig.screenWidth, 50, false, false, true);
			}
			// Advance to the next advertisement, wrapping around to the first
			if(advertisementImagesDao.queryBuilder().count() >= (adIndex + 1)) {
				storage.setAdIndex(adIndex+1);
			} else {
				storage.setAdIndex(1);
			}
		}
	}
	
	/**
	 * Sizes and styles every view on this screen and creates a new TouchWebView. It must run
	 * before showArticle, which adds webView to webViewLayout and needs webViewLayout to be
	 * assigned here.
	 */
	private void setupViews() {
		
		// The Thread object serves only as a Runnable: runOnUiThread calls its run method on the
		// UI thread and never starts a separate thread.
		runOnUiThread(new Thread() { 
			@Override
			public void run() {
				try {
					// The avatar and name are filled only for a logged-in user; for others
					// menuContainer keeps whatever visibility the layout gives it.
					if(sessionManager.isLoggedIn()) {
						menuContainer.setVisibility(View.VISIBLE); 
						clientNameText.setText(sessionManager.getFullName());
						imageLoader = new BitmapLoader(ArticleDetailsActivity.this);
						// Sizes are given in design units and scaled by toScaledWidth, so 44 keeps
						// the same share of the screen width on any device.
						clientImage.getLayoutParams().width = toScaledWidth(44);
						clientImage.getLayoutParams().height = toScaledWidth(44);
						imageLoader.loadImage(ArticleDetailsActivity.this, sessionManager.getClientImageUrl(), clientImage, 50, 50, true, true, false);
					}
					menuContainer.setPadding(toScaledWidth(10), toScaledHeight(10), toScaledWidth(10), toScaledHeight(10));
					menuLayout.setPadding(toScaledWidth(5), 0, 0, 0);
					findViewById(R.id.vMenuSeperator1).getLayoutParams().height = toScaledHeight(1);
					clientNameText.setTypeface(storage.getFonts().nameTypeface);
					clientNameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, toScaledWidthFloat(12));
					
					headingTextLayout = findViewById(R.id.ll3heading);
					headingTextLayout.setPadding(toScaledWidth(8), toScaledHeight(5), toScaledWidth(8), 0);
					webViewLayout = findViewById(R.id.ll2);
					webViewLayout.setPadding(toScaledWidth(8), 0, toScaledWidth(8), 0);
					articleLayout = findViewById(R.id.ll1);
					articleLayout.setPadding(0, toScaledHeight(5), 0, 0);
					headingLayout = findViewById(R.id.llheading);
					headingLayout.setPadding(toScaledWidth(3), toScaledHeight(3), toScaledWidth(3), toScaledHeight(3));
					
					// When the atcl_desc_full_lyt resource is "1", the heading block is hidden and
					// the description takes the space.
					if(getString(R.string.atcl_desc_full_lyt).equalsIgnoreCase("1")){
						headingLayout.setVisibility(View.GONE);
					}
					
					findViewById(R.id.lltitle).getLayoutParams().height = toScaledHeight(44);
					findViewById(R.id.lltitle).setPadding(toScaledWidth(10), 0, toScaledWidth(10), 0);
					TextView titleView = findViewById(R.id.txttitle);
					titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, toScaledWidthFloat(15));
					titleView.setTypeface(storage.getFonts().headingTypeface);
					String title = null;
					// Category titles longer than 16 characters are cut to their first 15. A
					// 20-character title shows 15 characters, while one of exactly 16 is kept
					// whole.
					if(storage.getArticleLink().getCategoryTitle().length() > 16){
						title = storage.getArticleLink().getCategoryTitle().substring(0, 15);
					} else {
						title = storage.getArticleLink().getCategoryTitle();
					}
					titleView.setText(title.toUpperCase());
					// By default the title is upper-cased; the nav_ttl_sml resource set to "1"
					// replaces it with the original casing.
					if(getString(R.string.nav_ttl_sml).equalsIgnoreCase("1")){
						titleView.setText(title);
					}

					ImageView menuButton = findViewById(R.id.txtButton);
					menuButton.getLayoutParams().width = toScaledWidth(30);
					menuButton.getLayoutParams().height = toScaledWidth(30);
					menuButton.setOnClickListener(ArticleDetailsActivity.this);

					ImageView shareButton = findViewById(R.id.txtShareButton);
					shareButton.getLayoutParams().width = toScaledWidth(30);
					shareButton.getLayoutParams().height = toScaledWidth(30);
					shareButton.setOnClickListener(ArticleDetailsActivity.this);

					// New layout params are built so the comment button sits just left of the
					// share button with a 20 pixel right margin, whatever the XML set.
					RelativeLayout.LayoutParams chatButtonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					chatButtonParams.addRule(RelativeLayout.LEFT_OF, shareButton.getId());
					chatButtonParams.addRule(RelativeLayout.CENTER_IN_PARENT);
					chatButtonParams.setMargins(0, 0, 20, 0);

					chatButton.setLayoutParams(chatButtonParams);
					chatButton.getLayoutParams().width = toScaledWidth(30);
					chatButton.getLayoutParams().height = toScaledWidth(30);
					chatButton.setOnClickListener(ArticleDetailsActivity.this);

					chatButton.setVisibility(View.VISIBLE);
				
					// A new web view is made on every call, which is why onConfigurationChanged
					// removes and destroys the previous one before calling this method.
					webView = new TouchWebView(ArticleDetailsActivity.this);
					LinearLayout.LayoutParams webParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
					webView.setLayoutParams(webParams);
					webView.setBackgroundColor(Color.WHITE);
					webView.setVerticalScrollBarEnabled(false);
					webView.setHorizontalScrollBarEnabled(false);
					webView.setPadding(toScaledWidth(15), 0, toScaledWidth(15), 0);
					webView.setWebChromeClient(new WebChromeClient());
					// Enable zoom
					webView.getSettings().setBuiltInZoomControls(true);
					webView.getSettings().setSupportZoom(true);
					webView.getSettings().setDisplayZoomControls(false);
					webView.getSettings().setJavaScriptEnabled(true);
					webView.getSettings().setPluginState(WebSettings.PluginState.ON);
					webView.getSettings().setDefaultTextEncodingName("utf-8");
					// Links in the article never load inside the web view. The special back URL
					// closes the screen with the slide-out animation, and any other URL is handed
					// to an ACTION_VIEW intent and returns true so the web view stays on the
					// article.
					webView.setWebViewClient(new WebViewClient() {

						@Override
						public boolean shouldOverrideUrlLoading(WebView view, String url) {
							boolean returnValue = false;
							if (url.equalsIgnoreCase("banyan://evt.back")) {
								finish();
								overridePendingTransition(R.anim.slideinfromleft, R.anim.slideouttoright);
								returnValue = super.shouldOverrideUrlLoading(view, url);
							} else {
								Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							    startActivity(viewIntent);
							    returnValue = true;
							}
							return returnValue;
						}
						
					});
					
					// A publisher id other than "0" selects the banner controller. Its layout
					// stays hidden until an ad actually loads and isSdkSupported allows it, so a
					// failed load leaves no blank strip.
					if (!getString(R.string.publisher_id).equalsIgnoreCase("0")){
						googleAdLayout.removeAllViews();
						googleAdLayout.setVisibility(View.GONE);
						adManager = new AdBannerController(ArticleDetailsActivity.this, new AdListener2() {
							@Override
							public void onAdLoaded() {
								if(isSdkSupported()){
									googleAdLayout.setVisibility(View.VISIBLE);
									googleAdLayout.setLayerType(View.LAYER_TYPE_HARDWARE, null);
								}
							}
						});
						adManager.addToLayout(googleAdLayout);
					} else {
						// Without the banner, the content frame is anchored above the enquiry bar
						// so the bar does not cover the end of the article.
						RelativeLayout.LayoutParams  frameParams = (RelativeLayout.LayoutParams)contentFrame.getLayoutParams();
						frameParams.addRule(RelativeLayout.ABOVE, R.id.enquire_send_rlayout);
					}
					
					// The bar height uses the width scale, as the other square and button sizes
					// do, so it keeps its proportion to the buttons inside it.
					enquireSendLayout.getLayoutParams().height = toScaledWidth(50);
					enquireLayout.setPadding(toScaledWidth(8), 0, toScaledWidth(8), 0);
					
					enquirePhone.setTextSize(TypedValue.COMPLEX_UNIT_PX, toScaledWidthFloat(10));
					enquirePhone.setTypeface(storage.getFonts().headingTypeface);
					enquirePhone.getLayoutParams().width = toScaledWidth(149);
					enquirePhone.getLayoutParams().height = toScaledWidth(30);
					enquirePhone.setGravity(Gravity.CENTER);
					enquirePhone.setOnClickListener(ArticleDetailsActivity.this);
					
					enquireMail.setTextSize(TypedValue.COMPLEX_UNIT_PX, toScaledWidthFloat(10));
					enquireMail.setTypeface(storage.getFonts().headingTypeface);
					enquireMail.getLayoutParams().width = toScaledWidth(149);
					enquireMail.getLayoutParams().height = toScaledWidth(30);
					enquireMail.setGravity(Gravity.CENTER);
					enquireMail.setOnClickListener(ArticleDetailsActivity.this);
					
					sendLayout.setPadding(toScaledWidth(8), 0, toScaledWidth(8), 0);
					sendButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, toScaledWidthFloat(8));
					sendButton.setTypeface(storage.getFonts().headingTypeface);
					sendButton.getLayoutParams().width = toScaledWidth(40);
					sendButton.getLayoutParams().height = toScaledWidth(24);
					sendButton.setOnClickListener(ArticleDetailsActivity.this);
					
					enquireInput.getLayoutParams().height = toScaledWidth(26);
					enquireInput.getLayoutParams().width = toScaledWidth(220);
					enquireInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, toScaledWidthFloat(8));
					enquireInput.setTypeface(storage.getFonts().textTypeface);
					enquireInput.setPadding(toScaledWidth(5), 0, 0, 0);
					backEnquireLayout.setPadding(0, 0, toScaledWidth(10), 0);
					backEnquireButton.getLayoutParams().width = toScaledWidth(24);
					backEnquireButton.getLayoutParams().height = toScaledWidth(24);
					backEnquireButton.setOnClickListener(ArticleDetailsActivity.this);
					
					enquireMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, toScaledWidthFloat(10));
					enquireMessage.setTypeface(storage.getFonts().textTypeface);
					
					phoneMailParentLayout.setPadding(toScaledWidth(8), 0, toScaledWidth(8), 0);
					// This single button is shown when the article allows only one kind of
					// enquiry; showArticle sets its text, and onClick uses that text to pick phone
					// or e-mail.
					phoneMailLayout.getLayoutParams().height = toScaledWidth(30);
					phoneMailLayout.setOnClickListener(ArticleDetailsActivity.this);
					phoneMailText.setTextSize(TypedValue.COMPLEX_UNIT_PX, toScaledWidthFloat(13));
					phoneMailText.setTypeface(storage.getFonts().textTypeface);
					phoneMailText.setTextColor(getResources().getColor(R.color.txt_btn_ok_color));
					
					
				} catch(Exception e) {
					HomeBaseActivity.logError(e);
				}
			}
		});
		
		
	}
	
	@Override
	protected void onRestart() {
		// Marks that the activity has started before, so onPostStart will not load the article a
		// second time.
		firstStart = false;
		if(adManager != null) 
			adManager.resume();
		super.onRestart();
	}

	@Override
	protected void onStop() {
		if(adManager != null) {
			adManager.pause();
		}
		super.onStop();
	}

	/**
	 * Flips menuOpen and turns gallery scrolling and web view zoom off while the menu is open and
	 * back on when it closes. It does not move the menu itself; callers pair it with
	 * toggleSlidingMenu or closeSlidingMenu.
	 */
	private void toggleMenu(){
		if(menuOpen){
			webView.getSettings().setSupportZoom(true);
			galleryScrollView.setScrollingEnabled(true);
			menuOpen = false;
		} else {
			menuOpen = true;
			galleryScrollView.setScrollingEnabled(false);
			webView.getSettings().setSupportZoom(false);
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.txtButton: 
				// The flag is toggled before the menu is rebuilt and slid, so the handlers see the
				// menu as open at once.
				toggleMenu();
				logSelectContent(ScreenName.ArticleDetailsActivity.name(), ClickEvent.MENU_BUTTON_PRESS.name());
				buildMenu(ScreenName.HomeActivity.name(), tracksLayout);
				toggleSlidingMenu();
				break;
			case R.id.txtShareButton: 
				logSelectContent(ScreenName.ArticleDetailsActivity.name(), ClickEvent.SHARE_BUTTON_PRESS.name());
				// Shares the first gallery thumbnail. It writes the bitmap to the media store to
				// get a content URI and sends that URI with the article title as text through a
				// chooser.
				LinearLayout gallery = (LinearLayout) galleryScrollView.getChildAt(0);  
				ImageView imageToShare = (ImageView) gallery.getChildAt(0);
				if(imageToShare != null) {
					BitmapDrawable drawable = (BitmapDrawable) imageToShare.getDrawable();  
					Bitmap bitmap =drawable.getBitmap();  
					String imagePath=MediaStore.Images.Media.insertImage(getContentResolver(),  
						    bitmap,"title", null);
					Intent intent= new Intent(Intent.ACTION_SEND); 
					intent.setType("image/*");
					intent.putExtra(Intent.EXTRA_TEXT, storage.getArticleLink().getArticleTitle());
					intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(imagePath));
					startActivity(Intent.createChooser(intent,  getResources().getString(R.string.select_app)));
				} else {
					showMessageDialog(getString(R.string.No_Image_To_Share));
				}
				break;
			case R.id.txtChatButton: 
				logSelectContent(ScreenName.ArticleDetailsActivity.name(), ClickEvent.ARTICLE_DETAILS_COMMENT_BUTTON_PRESS.name());
				Intent chatIntent = new Intent(this, ChatActivity.class);
				// Both ids are passed as strings, and 2005 is the request code that
				// onActivityResult checks to reset the comment icon.
				chatIntent.putExtra("aid", String.valueOf(storage.getArticleLink().getArticleId()));
				chatIntent.putExtra("lcid", String.valueOf(currentArticle.getLastCommentId()));
				startActivityForResult(chatIntent, 2005);
				overridePendingTransition(R.anim.slideinfromright, R.anim.slideouttoleft);
				break;
			case R.id.img_client: 
				openAvatarSettings(ScreenName.ArticleDetailsActivity.name());
				break;
			case R.id.img_advertisement:
				// Ad taps are ignored while the menu is open. A "link" ad opens its typeDesc as a
				// URL, and an "article" ad reads typeDesc as JSON with string ids under "c"
				// (category) and "a" (article).
				if(advertisements.size() > 0 && !menuOpen){
					if(advertisements.get(0).getType().equalsIgnoreCase("link")) {
						try {
							Intent linkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(advertisements.get(0).getTypeDesc()));
							linkIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
							startActivity(linkIntent);
						} catch(Exception e) {
							HomeBaseActivity.logError(e);
						}
					} else if(advertisements.get(0).getType().equalsIgnoreCase("article")) {
						try {
							JSONObject adTarget= new JSONObject(advertisements.get(0).getTypeDesc());
							Long catId = Long.valueOf(adTarget.getString("c"));
							Long artId = Long.valueOf(adTarget.getString("a"));
							String catTitle = getCategoryName(catId);
							// Both titles come from the local tables. A null from either lookup
							// means the target article is not stored, and the user is then sent to
							// a cleared HomeActivity, but only if isAvailable returns true.
							String artTitle = getArticleTitle(artId, catId);
							if(catTitle != null && artTitle != null) {
								Intent intent = new Intent(this, ArticleDetailsActivity.class);
								// The new screen takes its article from storage, so the link must
								// be stored before the activity starts.
								storage.setArticleLink(new ArticleLink(catId, catTitle, artId, artTitle));
								startActivity(intent);
							} else {
								if(isAvailable()) {
									Intent intent = new Intent(this, HomeActivity.class);
									intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(intent);
								}
							}
						}catch(Exception e){
							HomeBaseActivity.logError(e);
						}
					}
				}
				break;
			case R.id.enquire_mail:
				enquiryType = "email";
				enquireLayout.setVisibility(View.GONE);
				sendLayout.setVisibility(View.VISIBLE);
				enquireInput.setVisibility(View.VISIBLE);
				// The input type chosen here is what the send_enquire branch later switches on to
				// pick the validation.
				enquireInput.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
				enquireInput.setHint(getString(R.string.email));
				enquireInput.setText(sessionManager.getEmail());
				
				break;
			case R.id.enquire_phone:
				enquiryType = "phone";
				enquireLayout.setVisibility(View.GONE);
				sendLayout.setVisibility(View.VISIBLE);
				sendButton.setVisibility(View.VISIBLE);
				enquireInput.setVisibility(View.VISIBLE);
				enquireInput.setInputType(InputType.TYPE_CLASS_PHONE);
				enquireInput.setHint(getString(R.string.phone));
				enquireInput.setText(sessionManager.getPhone());
				break;
			case R.id.enquire_phone_mail_rlayout:
				// The button's current text decides the mode. showArticle set it to enquire_now
				// for phone-only articles and to mail_of_friend for mail-only ones.
				if(phoneMailText.getText().toString().equalsIgnoreCase(getString(R.string.enquire_now))){
					enquiryType = "phone";
					phoneMailParentLayout.setVisibility(View.GONE);
					sendLayout.setVisibility(View.VISIBLE);
					sendButton.setVisibility(View.VISIBLE);
					enquireInput.setVisibility(View.VISIBLE);
					enquireInput.setInputType(InputType.TYPE_CLASS_PHONE);
					enquireInput.setHint(getString(R.string.phone));
					enquireInput.setText(sessionManager.getPhone());
				} 
				if(phoneMailText.getText().toString().equalsIgnoreCase(getString(R.string.mail_of_friend))){
					enquiryType = "email";
					phoneMailParentLayout.setVisibility(View.GONE);
					sendLayout.setVisibility(View.VISIBLE);
					enquireInput.setVisibility(View.VISIBLE);
					enquireInput.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
					enquireInput.setHint(getString(R.string.email));
					enquireInput.setText(sessionManager.getEmail());
				}
				
				break;
			case R.id.back_enquire:
				sendLayout.setVisibility(View.GONE);
				// Restores the enquiry bar that matches the article's flags. The two-button layout
				// is used when both are enabled, and the single button when only one is; when both
				// flags are 0 nothing is made visible again.
				if(currentArticle.getPhoneEnquiry() == 1 && currentArticle.getMailEnquiry() == 1){
					enquireSendLayout.setVisibility(View.VISIBLE);
					enquireLayout.setVisibility(View.VISIBLE);
				}
				if(currentArticle.getPhoneEnquiry() == 0 && currentArticle.getMailEnquiry() == 1){
					enquireSendLayout.setVisibility(View.VISIBLE);
					phoneMailParentLayout.setVisibility(View.VISIBLE);
				}
				if(currentArticle.getPhoneEnquiry() == 1 && currentArticle.getMailEnquiry() == 0){
					enquireSendLayout.setVisibility(View.VISIBLE);
					phoneMailParentLayout.setVisibility(View.VISIBLE);
				}
				
				break;
			case R.id.send_enquire:
				switch(enquireInput.getInputType()){
				case InputType.TYPE_CLASS_PHONE:
					// A phone number is accepted only if Patterns.PHONE matches the whole text and
					// its length is 8 to 13 characters inclusive. A 7-digit entry is rejected and
					// the field is cleared, with its hint put back.
					if(!(isPhoneNumber(enquireInput.getText().toString())) || (enquireInput.getText().toString().length() < 8) || (enquireInput.getText().toString().length() > 13)) {
						showMessageDialog(getString(R.string.phone_validation));
						enquireInput.setText("");
						enquireInput.setHint(getString(R.string.phone));
					}else {
						// The number is saved to the session before sending, so later enquiry
						// screens pre-fill it.
						sessionManager.setPhone(enquireInput.getText().toString());
						new SendEnquiryTask().execute();
					}
					break;
					
				case InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS:
					if(!isEmailAddress(enquireInput.getText().toString())){
						showMessageDialog(getString(R.string.mail_validation));
						enquireInput.setText("");
						enquireInput.setHint(getString(R.string.email));
					} else {
						sessionManager.setEmail(enquireInput.getText().toString());
						new SendEnquiryTask().execute();
					}
					break;
				}
				
				
				break;
		}
	}
	


	/**
	 * Returns false for null or empty input; otherwise the whole sequence must match
	 * Patterns.PHONE.
	 */
	private boolean isPhoneNumber(CharSequence target) {
	    return !TextUtils.isEmpty(target) ? Patterns.PHONE.matcher(target).matches():false ;
	}
	
	/**
	 * Same rule as isPhoneNumber but with Patterns.EMAIL_ADDRESS. It is static and public, so it
	 * does not depend on this activity's state.
	 */
	public final static boolean isEmailAddress(CharSequence target) {
	    return (!TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches());
	}

	private class GestureListener  extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// Returns true for mostly horizontal scrolls or any scroll while the menu is open;
			// TouchWebView ignores the listener's return values, however.
			if(Math.abs(distanceX) > Math.abs(distanceY) || menuOpen) {
				return true;
			} else {
				return false;
			}
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// right to left swipe
			if (e1.getX() - e2.getX() > 100 && Math.abs(velocityX) > 100) {
				// A right-to-left fling of over 100 pixels at over 100 pixels per second closes
				// the menu only if it is open.
				if (menuOpen) {
					toggleMenu();
					toggleSlidingMenu();
					return true;
				}
			} 
			//  left to right
			else if (e2.getX() - e1.getX() > 100 && Math.abs(velocityX) > 100) {
				if(!menuOpen) {
					// Opening needs a left-to-right fling that starts in the left 15 percent of
					// the screen. On a 1080 pixel wide screen that is x below 162.
					if(e1.getX() < ((AppConfig.screenWidth * 15)/100)) {
						toggleMenu();
						buildMenu(ScreenName.ArticleDetailsActivity.name(), tracksLayout);
						toggleSlidingMenu();
						return true;
					}
				}
			}  
	        return false;
		}
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
            if (menuOpen)
                return true;
            return false;
        }
	}
	
	/**
	 * A web view that feeds every touch to a GestureDetector before normal dispatch, so menu
	 * swipes work over the article while scrolling and zooming still reach the page.
	 */
	class TouchWebView extends WebView {
        Context context;
        GestureDetector gestureDetector;

        public TouchWebView(Context context) {
            super( context );
            this.context = context;
            gestureDetector = new GestureDetector(new GestureListener());
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            // The detector's result is discarded and the event is always passed on to the web
            // view.
            gestureDetector.onTouchEvent(ev);
            return super.dispatchTouchEvent(ev);
        }
    }
	
	/**
	 * Shows the loading indicator, reads the article in the background and then fills the views on
	 * the UI thread.
	 */
	private class LoadArticleTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoading();
		}
		@Override
		protected Void doInBackground(Void... params) {
			// The description data may still be loading elsewhere in the session. The loop keeps
			// re-reading the flag and queries only once it is true.
			boolean isDataReady = sessionManager.isDescriptionsLoaded(); 
			if(isDataReady) {
				loadArticleData();
			} else {
				// Wait until the data is ready
				while(!isDataReady) {
					isDataReady = sessionManager.isDescriptionsLoaded();
				}
				loadArticleData();
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// showArticle must run before updateCommentButton because it sets currentArticle,
			// which updateCommentButton reads.
			showArticle();
			updateCommentButton();
			hideLoading();
		}
	}

	private void startSendAnimation() {
		// The spinner turns about its own centre at a steady rate and repeats until
		// handleEnquiryResult cancels it.
		loadingAnimation = new RotateAnimation(0, 1432, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		loadingAnimation.setInterpolator(new LinearInterpolator());
		loadingAnimation.setRepeatCount(Animation.INFINITE);
		loadingAnimation.setDuration(2000);
		sendLoadingImage.setAnimation(loadingAnimation);
		sendLoadingImage.startAnimation(loadingAnimation);
	}
	

	/**
	 * Posts the enquiry typed by the user. The back button is disabled and a spinner runs while
	 * the request is in flight.
	 */
	private class SendEnquiryTask extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			sendLoadingImage.setVisibility(View.VISIBLE);
			sendLoadingImage.setPadding(toScaledWidth(5), toScaledWidth(5), toScaledWidth(5), toScaledWidth(5));
			// Disabling back during the request keeps the send layout from being swapped out while
			// the result is still pending.
			backEnquireButton.setEnabled(false);
			startSendAnimation();
		}

		@Override
		protected String doInBackground(Void... params) {
			return sendEnquiry(params);
		}

		@Override
		protected void onPostExecute(String check) {
			handleEnquiryResult(check);
		}

		/**
		 * Builds the art_enq JSON request and returns the reply's "check" field. It returns
		 * "error" when reading the reply throws, and "" when building or sending fails earlier.
		 */
		protected String sendEnquiry(Void... params) {
			String check = "";
			JSONObject request = new JSONObject();
			
			try {
				String enquiryString = enquireInput.getText().toString();
				// The text is sent as UTF-8 Base64 without line breaks. For example, "hi" becomes
				// "aGk=".
				byte[] data = enquiryString.getBytes("UTF-8");
				String textBase64 = Base64.encodeToString(data, Base64.NO_WRAP);
				currentArticle = articleDetails.get(0);
				Long articleId = currentArticle.getArticleId();
				request.put("ver", AppConfig.versionName);
				request.put("action", "art_enq");
				request.put("dev", "IP");
				// Credentials are added only for a logged-in user; a guest enquiry carries just
				// the article id, the type and the text.
				if (sessionManager.isLoggedIn()) {
					request.put("username", sessionManager.getUsername());
					request.put("password", sessionManager.getPassword());
				}	
				if(enquiryType.equalsIgnoreCase("phone")) {	
					request.put("type", "ph");
					request.put("txt", textBase64) ; 	
				}
				if(enquiryType.equalsIgnoreCase("email")) {
					request.put("type", "ml");
					request.put("txt", textBase64);
				}
				request.put("art_id", articleId);
				int tryCount = 0;
				JSONObject reply;
							
				// Up to three attempts
				do {
					// postJson is called at most three times and stops at the first non-null
					// reply. Two nulls then a reply means three calls, and three nulls leave reply
					// null with tryCount at 3.
					reply=HttpJsonClient.postJson(false, AppConfig.baseUrl, request);
				} while(++tryCount < 3 && reply == null );
				
	    		try {
	    			check = reply.optString("check");
	    		} catch (Exception ex) {
	    			check = "error";
	    			HomeBaseActivity.logError(ex);
	    		}
				
			}catch (Exception e) {
				HomeBaseActivity.logError(e);
			}
			return check;
		}

		protected void handleEnquiryResult(String check) {
			// The UI is updated only while the spinner is still running. It then stops the
			// spinner, hides it and enables back.
			if(!loadingAnimation.hasEnded()) {
				loadingAnimation.cancel();
				sendLoadingImage.setAnimation(null);
				sendLoadingImage.setVisibility(View.GONE);
				backEnquireButton.setEnabled(true);
				// On "Success" the input bar is replaced by a confirmation matching enquiryType.
				// "error" or "failure" shows an error dialog, and any other value, including "",
				// changes nothing further.
				if(check.equalsIgnoreCase("Success")){
					sendLayout.setVisibility(View.GONE);
					enquireMessageLayout.setVisibility(View.VISIBLE);
					enquireMessage.setVisibility(View.VISIBLE);
					if(enquiryType.equalsIgnoreCase("phone"))
						enquireMessage.setText(getString(R.string.Send_msg_phone_after));
					if(enquiryType.equalsIgnoreCase("email"))
						enquireMessage.setText(getString(R.string.Send_msg_email_after));
				} 
				if(check.equalsIgnoreCase("error") || check.equalsIgnoreCase("failure"))
					showMessageDialog(getString(R.string.error_sending_phone_mail));
			}
		}
	}
	
	/**
	 * Compares the article's server-side last comment id with the one stored locally for this
	 * article. A higher server value switches to the new-comment icon and sets hasNewComments.
	 */
	private void updateCommentButton() {
		try {
		QueryBuilder<Comment_Table> query = commentDao.queryBuilder();
		query.where(Comment_Table_Dao.Properties.Article_id.eq(storage.getArticleLink().getArticleId()));
		comments = query.list();
			if(comments.size() > 0 && comments != null){
				if(currentArticle.getLastCommentId() > comments.get(0).getLastCommentId()) {
					chatButton.setImageResource(R.drawable.new_comment_button_selector);
					hasNewComments = true;
				}
			}else if(comments.size() == 0){
					chatButton.setImageResource(R.drawable.comment_button_selector);
					commentDao.insert(new Comment_Table(storage.getArticleLink().getArticleId(), currentArticle.getLastCommentId()));
					}
		} catch (Exception e) {
			hideLoading();
			logError(e);
		}
	} 
	/**
	 * Returns the article name from the local articles table for the given category and article,
	 * or null when no row matches.
	 */
	public String getArticleTitle(long articleId, long categoryId) {
		QueryBuilder<Articles_Table> query = articlesDao.queryBuilder();
		query.where(Articles_Table_Dao.Properties.Cat_ref_id.eq(categoryId),
				Articles_Table_Dao.Properties.Article_id.eq(articleId));
		List<Articles_Table> articles = query.list();
		return articles.size() > 0 ? articles.get(0).getArticleName() : null;
	}
	
	/**
	 * Returns the category's name from the local table, or null when no row matches.
	 */
	public String getCategoryName(long categoryId) {
		QueryBuilder<Categories_Table> query = categoriesDao.queryBuilder();
		query.where(Categories_Table_Dao.Properties.Cat_id.eq(categoryId));
		List<Categories_Table> categories = query.list();
		return categories.size() > 0 ? categories.get(0).getCategoryName() : null;
	}

	/**
	 * Runs on the background thread and loads the details and images for the article and category
	 * in storage's ArticleLink. A failing query is logged and the app is restarted.
	 */
	private void loadArticleData() {
		try {
			QueryBuilder<Article_Details_Table> articleQuery = articleDetailsDao.queryBuilder();
			articleQuery.where(Article_Details_Table_Dao.Properties.Cat_ref_id.eq(storage.getArticleLink().getCategoryId()),
					Article_Details_Table_Dao.Properties.Article_id.eq(storage.getArticleLink().getArticleId()));
			articleDetails = articleQuery.list();
		 
			QueryBuilder<Article_Images_Table> articleImageQuery = articleImagesDao.queryBuilder();
			articleImageQuery.where(Article_Images_Table_Dao.Properties.Cat_ref_id.eq(storage.getArticleLink().getCategoryId()),
					Article_Images_Table_Dao.Properties.Article_ref_id.eq(storage.getArticleLink().getArticleId()));
			articleImages = articleImageQuery.list();
			// The image list is also put into storage, and gallery views are tagged with their
			// position in this same order.
			storage.setArticleImages(articleImages);
		} catch (Exception e) {
			logError(e);
			restartApp();
		}
	}
	
	/**
	 * Fills the gallery, the enquiry or ad area, the heading, the date and the web view from the
	 * loaded lists. Any exception hides the loading indicator and is logged, so a partly filled
	 * screen can remain.
	 */
	public void showArticle() {
		String articleText = "";
		try {
			if(!articleDetails.isEmpty()) { 
				if(!articleImages.isEmpty()){ 
					LinearLayout gallery = findViewById(R.id.mygallery);
					// Old thumbnails are removed first because this method runs again after a
					// configuration change.
					gallery.removeAllViews();
					imageLoader = new BitmapLoader(this);
					for (int i = 0; i < articleImages.size(); i++) {
						final Article_Images_Table image = articleImages.get(i);
						ImageView imageView = new ImageView(this);
						LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(toScaledWidth(85), toScaledWidth(85));
						imageView.setPadding(toScaledWidth(5), toScaledWidth(5), toScaledWidth(5), toScaledWidth(5));
						imageView.setLayoutParams(imageParams);
						// The tag holds the image's index, which the zoom viewer receives as
						// "pos".
						imageView.setTag(i);
						gallery.addView(imageView);

						imageLoader.loadImage(this,  image.getThumbnailUrl(), imageView, 85, 85, false, true, false);

						// Same file type as the thumbnail: show in the zoom viewer, otherwise open the link
						if (getFileExtension(Uri.parse(image.getImageUrl())).equals(
								getFileExtension(Uri.parse(image.getThumbnailUrl())))) {
							// When the full image has the same file extension as its thumbnail, a
							// tap opens ZoomImageActivity. Otherwise the full URL is handed to
							// ACTION_VIEW, since it may point to a file that is not an image.
							imageView.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									if (!menuOpen){
										logSelectContent(ScreenName.ArticleDetailsActivity.name(),  ClickEvent.ARICLE_DETAILS_IMAGE_PRESS.name());
										Intent intent = new Intent(ArticleDetailsActivity.this, ZoomImageActivity.class);
										intent.putExtra("pos", ((Integer) v.getTag()).intValue());
										startActivity(intent);
										
									}
								}	
							});
						} else {
							imageView.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									
									if (!menuOpen){
										Uri uri = Uri.parse(image.getImageUrl());
										Intent intent = new Intent(Intent.ACTION_VIEW, uri);
										startActivity(intent);
									}
								}	
							});
						}
					}
				}
				currentArticle = articleDetails.get(0);
				// If either enquiry flag is set, both ad areas are hidden and the enquiry bar is
				// shown; otherwise showAdvertisement decides what ad to show.
				if(currentArticle.getPhoneEnquiry() == 1 || currentArticle.getMailEnquiry() == 1){
					advertisementImage.setVisibility(View.GONE);
					googleAdLayout.setVisibility(View.GONE);
					enquireSendLayout.setVisibility(View.VISIBLE);
					if(currentArticle.getPhoneEnquiry() == 1 && currentArticle.getMailEnquiry() == 1){
						phoneMailLayout.setVisibility(View.GONE);
						enquireLayout.setVisibility(View.VISIBLE);
					}
					if(currentArticle.getPhoneEnquiry() == 0 && currentArticle.getMailEnquiry() == 1){
						enquireLayout.setVisibility(View.GONE);
						phoneMailParentLayout.setVisibility(View.VISIBLE);
						phoneMailText.setText(getString(R.string.mail_of_friend));
					}
					if(currentArticle.getPhoneEnquiry() == 1 && currentArticle.getMailEnquiry() == 0){
						enquireLayout.setVisibility(View.GONE);
						phoneMailParentLayout.setVisibility(View.VISIBLE);
						phoneMailText.setText(getString(R.string.enquire_now));
					}
				} else {
					showAdvertisement();	
				}

				// Only the exact value "n" hides the comment button; any other value leaves it
				// visible.
				if(currentArticle.getCommentsEnabled().equals("n"))
					chatButton.setVisibility(View.GONE);
				dateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, toScaledWidthFloat(15));
				dateText.setTypeface(storage.getFonts().dateTypeface);
				headingText.setPadding(toScaledWidth(5), toScaledHeight(5), toScaledWidth(5), 0);
				headingText.setTextSize(TypedValue.COMPLEX_UNIT_PX, toScaledWidthFloat(15));
				headingText.setTypeface(storage.getFonts().headingTypeface);
				// The description is stored as HTML and parsed with Jsoup so a form field can be
				// filled before the page is loaded.
				Document document = Jsoup.parse(currentArticle.getDescription());
				// Fill the page's auth key field with the user's credentials
				Element authKeyField = document.select("input[name=authkey]").first();
				// When the page has an input named authkey, its value is set to a JSON string with
				// the username, the password and the Base64 of the user_name resource.
				if(authKeyField != null) {
					String userName = sessionManager.getUsername();
					String password = sessionManager.getPassword();
					byte[] data = getString(R.string.user_name).getBytes("UTF-8");
					String textBase64 = Base64.encodeToString(data, Base64.NO_WRAP);
					String userDetails = new JSONObject().put("username", userName).put("password", password).put("admin", textBase64).toString();
					authKeyField.attr("value", userDetails);
				}
				// The changed document is loaded as UTF-8 HTML with no base URL. Link taps still
				// go through the WebViewClient set in setupViews.
				webView.loadData(document.html(), "text/html; charset=utf-8", null);
				webView.getSettings().setDefaultFontSize((int) toScaledWidthFloat(12));
				// The web view is added here and not in setupViews. onConfigurationChanged removes
				// the old view first so the new one is the only child added.
				webViewLayout.addView(webView);
				headingText.setText(storage.getArticleLink().getArticleTitle());
				// The date is stored as a string of epoch milliseconds and formatted as day, short
				// month name and four-digit year in the default locale.
				dateText.setText(new SimpleDateFormat("dd-MMM-yyyy").format(
						new Date(Long.parseLong(currentArticle.getDate()))));
			} else {
				
				// With no article row, the web view shows only the no_article_to_display message.
				articleText = getString(R.string.no_article_to_display);
				webView.loadData(articleText, "text/html", "utf8");
				webViewLayout.addView(webView);
			}
		} catch (Exception e) {
			hideLoading();
			logError(e);
		}
	}
	/**
	 * Returns the text after the last dot of the URL path's final segment. For
	 * "/a/photo.large.jpg" the segment "photo.large.jpg" splits into three parts, giving "jpg"; a
	 * name with no dot gives "".
	 */
	public String getFileExtension(Uri uri) {
		String fileName = "";
		String ext = "";

		// The split accepts both slash and backslash as separators, so the last part is the file
		// name either way.
		String[] urlParts = uri.getPath().split("[\\\\/]");
		if(urlParts != null){
			fileName = urlParts[urlParts.length - 1];
			String[] fileNameParts = fileName.split("\\.");
			if(fileNameParts != null && fileNameParts.length > 1){
				int idx = 0;
				for (String part : fileNameParts) {
					System.out.println("Last Part " + idx + ": " + part);
					if(idx < (fileNameParts.length - 1)){
						fileName += part;
						if(idx < (fileNameParts.length - 2))
							fileName += ".";
					}
					idx++;
				}
				ext = fileNameParts[fileNameParts.length - 1];
			}
		}
		
		return ext;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The listed request codes come back from screens opened via the menu, and they all close
		// it and clear menuOpen. Code 2005 is the chat screen started from the comment button.
		switch(requestCode) {
			case 2001:
			case 2003:
			case 2004:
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
			case 2005:
				// After the chat screen, the new-comment icon goes back to the normal one if it
				// had been switched.
				if(hasNewComments)
					chatButton.setImageResource(R.drawable.comment_button_selector);
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onKeyUnhandled(int keyCode, KeyEvent event) {
		// The hardware menu key acts like the on-screen menu button, and back closes the screen
		// with the same slide animation used by the page's back link.
		if(keyCode == KeyEvent.KEYCODE_MENU) {
			toggleMenu();
			logSelectContent(ScreenName.ArticleDetailsActivity.name(), ClickEvent.MENU_BUTTON_PRESS.name());
			buildMenu(ScreenName.HomeActivity.name(), tracksLayout);
			toggleSlidingMenu();
		} else if(keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.slideinfromleft, R.anim.slideouttoright);
		}
	}
	
	@Override
	public void onPreDestroy() {
		try {
			// WebView.onPause is looked up and called through reflection; any exception is only
			// logged so the cleanup below still runs.
			Class.forName("android.webkit.WebView")
	         .getMethod("onPause", (Class[]) null)
	         .invoke(webView, (Object[]) null);
		} catch(Exception e) {
			logError(e);
		}
		
		// The web view is detached from its parent before destroy is called on it.
		if(webView != null) {
			if(webViewLayout != null)
				webViewLayout.removeAllViews();
			webView.removeAllViews();
			webView.destroy();
		}
		// Each list is cleared and its field nulled so the rows are dropped when the screen is
		// destroyed.
		if(articleDetails != null) articleDetails.clear();
		articleDetails= null;
		if(articleImages != null) articleImages.clear();
		articleImages = null;
		if(advertisements != null) advertisements.clear();
		advertisements = null;
		if(comments != null) comments.clear();
		comments = null;
 	}
}
