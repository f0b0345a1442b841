/*
 * Shows the resources of the resource type picked on an earlier screen, fetched from the server,
 * and opens a booking screen for the tapped entry. onCreate wires the list, menu and avatar views.
 * onPostStart, on the first start only, reads the selected type from storage, styles the views,
 * shows a banner and starts ResourceDetailsTask, whose background call fills resourceItems and
 * whose onPostExecute hands them to refreshResourceList. The shared menuOpen flag is flipped by
 * the menu button, the menu key and horizontal flings, and it blocks list and banner taps while
 * the sliding menu is out. A configuration change reapplies the session language and restyles the
 * views and the list.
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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnera.ads.AdBannerController;
import com.garnera.ads.AdListener2;
import com.garnera.adapter.ResourceDetailsAdapter;
import com.garnera.config.AppConfig;
import com.garnera.config.TrackingIds.ClickEvent;
import com.garnera.config.TrackingIds.ScreenName;
import com.garnera.model.ArticleLink;
import com.garnera.model.BitmapLoader;
import com.garnera.model.LabelPair;
import com.garnera.net.HttpJsonClient;
import com.garnera.tables.Advertisement_Images_Table;
import com.garnera.tables.Advertisement_Images_Table_Dao;
import com.garnera.tables.Articles_Table;
import com.garnera.tables.Articles_Table_Dao;
import com.garnera.tables.Categories_Table;
import com.garnera.tables.Categories_Table_Dao;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class Booking_Resource_Details extends HomeBaseActivity{
	/**
	 * Stays true until onRestart, so the one-time setup in onPostStart, including the server
	 * fetch, does not run again when the user comes back from another screen.
	 */
	private boolean firstLoad = true; 
	private GestureDetector gestureDetector = null;
	private RelativeLayout menuLayout = null;
	private LinearLayout menuContainer = null;
	private LinearLayout tracksLayout = null;
	private LinearLayout adLayout = null;
	private LinearLayout contentLayout = null;
	private TextView clientNameView = null;
	private ImageView clientImage = null;
	private BitmapLoader imageLoader =null;
	/**
	 * Tracks whether the sliding menu is out; list clicks, banner clicks and the gesture listener
	 * all read it, and only toggleMenu and onActivityResult write it.
	 */
	private boolean menuOpen = false;
	private List<Advertisement_Images_Table> advertisements = null;
	private ResourceDetailsAdapter adapter = null;
	private TextView blankTextView = null;
	/**
	 * Cleared when BookingDetails returns and set to null in onPreDestroy.
	 */
	public Vector<View> views = new Vector<View>();
	private ImageView menuButton = null;
	private ListView listView = null;
	
	private String categoryName;
	private String resourceType;
	/**
	 * Holds one LabelPair per server resource; if it stays empty, refreshResourceList shows the
	 * blank message instead of a list.
	 */
	private ArrayList<LabelPair> resourceItems = null;

	@Override
	public void onCreate(Bundle savedInstanceState){
		setLayouts(R.layout.sliding_menu ,R.layout.booking_resource_details);
		setSlideDuration(300);
		setMenuMode(MENU_LEFT);
		super.onCreate(savedInstanceState);
		updateScreenMetrics();
		 listView = findViewById(R.id.listview_1);
		 listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
					// The tapped pair is handed over through storage, and request code 2012 makes
					// onActivityResult refresh the list when BookingDetails returns; taps while
					// the menu is open are ignored.
					LabelPair pair = (LabelPair) listView.getItemAtPosition(position);
					if(!menuOpen ){
						storage.setSelectedItem(pair);
						Intent intent = new Intent(Booking_Resource_Details.this,BookingDetails.class);
						startActivityForResult(intent, 2012);
						overridePendingTransition(R.anim.slideinfromright, R.anim.slideouttoleft);
					}
				}
			});
		 tracksLayout = findViewById(R.id.tracks);
		 menuLayout =  findViewById(R.id.rr_menu);
		 menuContainer =  findViewById(R.id.ll_menu);
		 clientImage = findViewById(R.id.img_client);
		 clientImage.setOnClickListener(this);
		 clientNameView = findViewById(R.id.tv_client_name);
		 // Created empty so the background task can append to it and the blank message shows until
		 // results arrive.
		 resourceItems = new ArrayList<LabelPair>();
		 contentLayout = findViewById(R.id.ll2);
		 adLayout = findViewById(R.id.llGoogleAd);
	}

	@Override
	public void onConfigurationChanged(Configuration config){
		Resources res = getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		Configuration conf = res.getConfiguration();
		// The locale is forced back to the session language before views are restyled; the old ad
		// manager is released because setupViews builds a new one when a publisher id is
		// configured.
		conf.locale = new Locale(sessionManager.getLanguage());
		res.updateConfiguration(conf, dm);
		handleLowMemory();
		releaseAdManager();
		updateScreenMetrics();
		setupViews();
		refreshResourceList();
		super.onConfigurationChanged(config);
	}

	@Override
	public void onPostStart(){
		handleLowMemory();
		if(firstLoad){
			try{
				// The detector must exist before the touch listener below is attached, since that
				// listener dereferences it on every touch.
				gestureDetector = new GestureDetector(new FlingGestureListener());
				// resourceType must be read before the task starts, because doInBackground sends
				// it in the request.
				resourceType = storage.getSelectedResourceType().getId();
				categoryName = storage.getSelectedResourceType().getName();
				setupViews();
				showAdvertisement();
				new ResourceDetailsTask().execute();
				View.OnTouchListener onTouchListener = new View.OnTouchListener() {
				    @Override
				    public boolean onTouch(View v, MotionEvent event) {
				       return gestureDetector.onTouchEvent(event);
				    }
				   };
				   listView.setOnTouchListener(onTouchListener);
			}catch(Exception e ){
				// Any exception during first-time setup is logged and the app is restarted rather
				// than left on a half-built screen.
				logError(e);
				restartApp();
			}
		}
	}
	
	@Override
	protected void onRestart(){
		firstLoad = false;
		try {
			// Each return to this screen advances to the next in-house banner; the ad manager is
			// resumed here and paused in onStop.
			showAdvertisement();		
		}catch(Exception ex){
			HomeBaseActivity.logError(ex);
		}
		if(adManager != null) adManager.resume();
		super.onRestart();
	}
	
	@Override
	protected void onStop(){
		if(adManager != null) adManager.pause();
		super.onStop();
	}
	
	public void showAdvertisement(){
		// Shows the in-house advertisement banner when no publisher id is configured
		if(getString(R.string.publisher_id).equalsIgnoreCase("0")){
			// The stored index picks the banner row by Id, then moves forward. With 3 rows and
			// advId 2, count 3 >= 3, so the next index is 3; with advId 3, 3 >= 4 fails and the
			// index wraps to 1.
			int advId = storage.getAdIndex();
			try{
				sharedDatabase.beginTransaction();
				advertisements = null;
				advertisements = advertisementImagesDao.queryBuilder().where(Advertisement_Images_Table_Dao.Properties.Id.eq(advId)).list();
				// The transaction is ended on both the success path and the catch path, so it
				// never stays open after this method.
				sharedDatabase.endTransaction();
			}catch(Exception ex){
				logError(ex);
				if(sharedDatabase.inTransaction()) sharedDatabase.endTransaction();
			}
			ImageView adImageView = findViewById(R.id.img_advertisement);
			adImageView.setOnClickListener(this);
			adImageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageLoader = new BitmapLoader(this);
			// The image is loaded at full screen width and 50 high only when a row matched the
			// index.
			if(advertisements != null && advertisements.size() > 0 )
				imageLoader.loadImage(this, advertisements.get(0).getThumbnailImageUrl(), adImageView, AppConfig.screenWidth, 50, false, false, true);
			if(advertisementImagesDao.queryBuilder().count()>=advId+1){
				storage.setAdIndex(advId+1);
			}else{
				storage.setAdIndex(1);
			}
		}
	}

	private void setupViews(){
		// The run body executes on the UI thread; the Thread object only serves as the Runnable
		// and is never started.
		runOnUiThread(new Thread(){
			@Override
			public void run(){
				try{
					// The avatar and name header appear only for a logged-in session; sizes such
					// as 44 are base units scaled to the screen by toScaledWidth.
					if(sessionManager.isLoggedIn()){
						menuLayout.setVisibility(View.VISIBLE);
						clientNameView.setText(sessionManager.getFullName());
						imageLoader = new BitmapLoader(Booking_Resource_Details.this);
						clientImage.getLayoutParams().width = toScaledWidth(44);
						clientImage.getLayoutParams().height = toScaledWidth(44);
						imageLoader.loadImage(Booking_Resource_Details.this, sessionManager.getClientImageUrl(), clientImage, 50, 50, true, true, false);
					}
					menuLayout.setPadding(toScaledWidth(10), toScaledHeight(10), toScaledWidth(10), toScaledHeight(10));
					menuContainer.setPadding(toScaledWidth(5), 0, 0, 0);
					findViewById(R.id.vMenuSeperator1).getLayoutParams().height = toScaledHeight(1);
					clientNameView.setTypeface(storage.getFonts().bodyTypeface);
					clientNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, toScaledWidthFloat(12));
					findViewById(R.id.lltitle).getLayoutParams().height = toScaledHeight(44);
					findViewById(R.id.lltitle).setPadding(toScaledWidth(10), 0, toScaledWidth(10), 0);
					TextView title = findViewById(R.id.txttitle);
					title.setTextSize(TypedValue.COMPLEX_UNIT_PX, toScaledWidthFloat(16));
					title.setTypeface(storage.getFonts().titleTypeface);
					TextView categoryLabel = findViewById(R.id.txt_category);
					findViewById(R.id.ll1).setPadding(toScaledWidth(5), toScaledHeight(5), toScaledWidth(5), toScaledHeight(5));
					categoryLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, toScaledWidthFloat(14));
					categoryLabel.setTypeface(storage.getFonts().labelTypeface);
					categoryLabel.setText(categoryName);
					menuButton = findViewById(R.id.imgMenuButton);
					menuButton.getLayoutParams().width = toScaledWidth(28);
					menuButton.getLayoutParams().height = toScaledWidth(28);
					menuButton.setOnClickListener(Booking_Resource_Details.this);
					blankTextView = findViewById(R.id.txt_showwhenblank);
					blankTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, toScaledWidthFloat(15));
					blankTextView.setTypeface(storage.getFonts().labelTypeface);
					blankTextView.setText(getResources().getString(R.string.no_billing_info));
					// With a publisher id set, the banner box is emptied and hidden until
					// onAdLoaded, which then places the content above the banner so the ad does
					// not cover the list.
					if(!getString(R.string.publisher_id).equalsIgnoreCase("0")){
						adLayout.removeAllViews();
						adLayout.setVisibility(View.GONE);
						adManager = new AdBannerController(Booking_Resource_Details.this, new AdListener2() {
							@Override
							public void onAdLoaded(){
								if(!isSdkSupported()) return;
								RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
								params.addRule(RelativeLayout.ABOVE, R.id.llGoogleAd);
								contentLayout.setLayoutParams(params);
								adLayout.setVisibility(View.VISIBLE);
								adLayout.setLayerType(View.LAYER_TYPE_HARDWARE, null);
							}
						});
						adManager.addToLayout(adLayout);
					}
				}catch(Exception ex){logError(ex);}
			}
		});
	}

	/**
	 * Flips only the flag; callers must separately move the menu with toggleSlidingMenu or
	 * closeSlidingMenu, or the flag and the visible menu drift apart.
	 */
	private void toggleMenu(){
		if(menuOpen) menuOpen = false;
		else menuOpen = true;
	}

	@Override
	public void onClick(View v){
		switch(v.getId()){
			case R.id.img_client:
				openAvatarSettings(ScreenName.Booking_Resource_Details.name());
				break;
			case R.id.img_advertisement:
				// Clicks do nothing while the menu is open or when no banner row was loaded.
				if(advertisements != null && advertisements.size() > 0 && !menuOpen ){
					if(advertisements.get(0).getType().equalsIgnoreCase("link")){
						try{
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(advertisements.get(0).getTypeDesc()));
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
							startActivity(intent);
						}catch(Exception ex){logError(ex);}
					}else if(advertisements.get(0).getType().equalsIgnoreCase("article")){
						try{
							// For article banners the description is JSON whose "c" and "a"
							// strings become the category id and article id; a non-numeric value
							// throws and is only logged.
							JSONObject articleRef = new JSONObject(advertisements.get(0).getTypeDesc());
							Long catId = Long.valueOf(articleRef.getString("c"));
							Long articleId = Long.valueOf(articleRef.getString("a"));
							String catName = findCategoryName(catId);
							String articleName = findArticle(articleId,catId);
							// The article opens only when both names are found in the local
							// tables; otherwise the home screen is opened, provided isAvailable
							// returns true.
							if(catName != null && articleName != null){
								Intent intent = new Intent(Booking_Resource_Details.this,ArticleDetailsActivity.class);
								ArticleLink articleLink = new ArticleLink(catId,catName,articleId,articleName);
								storage.setArticleLink(articleLink);
								startActivityForResult(intent, 2002);
							}
							else if(isAvailable()){
								Intent intent = new Intent(Booking_Resource_Details.this, HomeActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivityForResult(intent, 2002);
							}
						}catch(Exception ex){logError(ex);}
					}
				}
				break;
			case R.id.imgMenuButton:
				toggleMenu();
				logSelectContent(ScreenName.Booking_Resource_Details.name(),ClickEvent.BOOKING_RES_DTL_LIST_MENU_BUTTON_PRESS.name());
				buildMenu(ScreenName.Booking_Resource_Details.name(),tracksLayout);
				toggleSlidingMenu();
				break;
		}
	}

	/**
	 * Returns the name of the first article matching both the category and the article id, or null
	 * when none does; the query runs once for the size check and again to read the row.
	 */
	public String findArticle(long articleId,long catId){
		QueryBuilder<Articles_Table> qb = articlesDao.queryBuilder();
		qb.where(Articles_Table_Dao.Properties.Cat_ref_id.eq(catId),Articles_Table_Dao.Properties.Article_id.eq(articleId));
		if(qb.list().size() > 0){
			return qb.list().get(0).getArticleName();
		}else{
			return null;
		}
	}
	
	/**
	 * Returns the first matching category's name, or null when no row has that id.
	 */
	public String findCategoryName(long catId){
		QueryBuilder<Categories_Table> qb = categoriesDao.queryBuilder();
		qb.where(Categories_Table_Dao.Properties.Cat_id.eq(catId));
		if(qb.list().size() > 0){
			return qb.list().get(0).getCategoryName();
		}else{
			return null;
		}
	}
	
	private class FlingGestureListener extends GestureDetector.SimpleOnGestureListener{
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY){
			// Claiming horizontal scrolls, and every scroll while the menu is out, keeps the list
			// from scrolling under the menu; the result becomes the onTouch return value, so true
			// consumes the event.
			return Math.abs(distanceX) > Math.abs(distanceY) || menuOpen;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY){
			boolean handled = false;
			// A fling needs more than 100 px of horizontal travel and more than 150 px/s. From x
			// 300 to 150, the travel is 150, so the gesture closes an open menu; left-to-right
			// travel opens a closed one.
			if((e1.getX() - e2.getX()) > 100 && Math.abs(velocityX)> 150)
			{
				if(menuOpen) 
				{
					handled = true;
					toggleMenu();
					toggleSlidingMenu();
				}
			}else if((e2.getX() - e1.getX()) > 100 && Math.abs(velocityX) > 150){
				if(!menuOpen) 
				{
					handled = true;
					toggleMenu();
					buildMenu(ScreenName.Booking_Resource_Details.name(),tracksLayout);
					toggleSlidingMenu();
				}
			}
			return handled;
		}
	}

	private void refreshResourceList(){
		// A new adapter is built from the current list on every call; a null or empty list only
		// shows the blank message and leaves any earlier adapter in place.
		if(resourceItems != null && resourceItems.size() > 0){
			blankTextView.setVisibility(View.GONE);
			adapter = new ResourceDetailsAdapter(this,resourceItems);
			listView.setAdapter(adapter);
		}else{
			blankTextView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data){
		// Codes from menu destinations close the menu; 2012 is the return from BookingDetails and
		// refreshes the list; 2015 flips the flag rather than clearing it before closing.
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
			case 2014:
			case 2016:
			case 2018:
			case 2019:
			case 2020:
			case 2021:
				menuOpen = false;
				closeSlidingMenu();
				break;
			case 2012:
				views.clear();
				refreshResourceList();
				break;
			case 2015:
				toggleMenu();
				closeSlidingMenu();
				break;
		}
	}

	@Override
	public void onKeyUnhandled(int keyCode,KeyEvent event){
		// The menu key behaves like the menu button; back finishes with the reverse slide
		// animation.
		if(keyCode == KeyEvent.KEYCODE_MENU){
			toggleMenu();
			logSelectContent(ScreenName.Booking_Resource_Details.name(),ClickEvent.BOOKING_RES_DTL_LIST_MENU_BUTTON_PRESS.name());
			buildMenu(ScreenName.Booking_Resource_Details.name(),tracksLayout);
			toggleSlidingMenu();
		}else if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
			overridePendingTransition(R.anim.slideinfromleft, R.anim.slideouttoright);
		}
	}
	
	@Override
	public void onPreDestroy(){
		// Releases the lists; afterward views and resourceItems are null.
		if(advertisements != null) advertisements.clear();
		advertisements = null;
		if(views != null) views.clear();
		views = null;
		if(resourceItems != null) resourceItems.clear();
		resourceItems = null;
	}
	
	private class ResourceDetailsTask extends AsyncTask<Void, Void, Void>{
		@Override
		protected Void doInBackground(Void... params){
			try{
				showLoading();
				// The request carries the app version, the action, the chosen resource type and a
				// device tag; credentials are added only for a logged-in session.
				JSONObject request = new JSONObject();
				request.put("ver", AppConfig.versionName);
				request.put("action", "resource_details");
				request.put("resource_type",resourceType);
				request.put("dev", "AP");
				if(sessionManager.isLoggedIn()){
					request.put("username", sessionManager.getUsername());
					request.put("password", sessionManager.getPassword());
				}
				JSONObject response = null;
				int count = 0;
				// up to three attempts while the server gives no response
				do{
					// Up to three posts are made. For example, null, null, then a response means
					// three calls; three nulls end the loop with response still null.
					response = HttpJsonClient.postJson(false, AppConfig.baseUrl, request);
					count++;
				}while(count < 3 && response == null);
				if(response != null){
					String check = response.optString("check","");
					// Only a "Success" check, in any letter case, is parsed; each resource becomes
					// LabelPair(typeName, id, name). A missing key throws, the error is logged,
					// and the items added before it stay in the list.
					if(check.equalsIgnoreCase("Success")){
						JSONObject resourceDetails = response.getJSONObject("resource_details");
						String typeName = resourceDetails.getString("resource_type");
						JSONArray items = resourceDetails.getJSONArray("resources");
						JSONObject resourceJson = null;
						String id = null;
						String name = null;
						LabelPair pair = null;
						for(int i = 0; i < items.length(); i++){
							resourceJson = items.getJSONObject(i);
							id = resourceJson.getString("id");
							name = resourceJson.getString("name");
							pair = new LabelPair(typeName,id,name);
							resourceItems.add(pair);
						}
					}
				}
			}catch(Exception e){logError(e);}
			return null;
		}

		@Override
		protected void onPostExecute(Void result){
			super.onPostExecute(result);
			// Runs on the UI thread after the background work, so the list is refreshed even when
			// the fetch failed, which shows the blank message.
			hideLoading();
			refreshResourceList();
		}
	}
}
