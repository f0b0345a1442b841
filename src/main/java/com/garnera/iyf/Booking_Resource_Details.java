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
	private boolean menuOpen = false;
	private List<Advertisement_Images_Table> advertisements = null;
	private ResourceDetailsAdapter adapter = null;
	private TextView blankTextView = null;
	public Vector<View> views = new Vector<View>();
	private ImageView menuButton = null;
	private ListView listView = null;
	
	private String categoryName;
	private String resourceType;
	private ArrayList<LabelPair> resourceItems = null;

	@Override
	public void onCreate(Bundle savedInstanceState){
		setLayouts(R.layout.sliding_menu ,R.layout.booking_resource_details);
		setSlideDuration(300);
		setMenuMode(2);
		super.onCreate(savedInstanceState);
		updateScreenMetrics();
		 listView = (ListView) findViewById(R.id.listview_1);
		 listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> p, View v, int pos,long id) {
					LabelPair pair = (LabelPair) listView.getItemAtPosition(pos);
					if(!menuOpen ){
						storage.setSelectedItem(pair);
						Intent i = new Intent(Booking_Resource_Details.this,BookingDetails.class);
						startActivityForResult(i, 2012);
						overridePendingTransition(R.anim.slideinfromright, R.anim.slideouttoleft);
					}
				}
			});
		 tracksLayout = (LinearLayout)findViewById(R.id.tracks);
		 menuLayout =  (RelativeLayout)findViewById(R.id.rr_menu);
		 menuContainer =  (LinearLayout)findViewById(R.id.ll_menu);
		 clientImage = (ImageView)findViewById(R.id.img_client);
		 clientImage.setOnClickListener(this);
		 clientNameView = (TextView)findViewById(R.id.tv_client_name);
		 resourceItems = new ArrayList<LabelPair>();
		 contentLayout = (LinearLayout)findViewById(R.id.ll2);
		 adLayout = (LinearLayout)findViewById(R.id.llGoogleAd);
	}

	@Override
	public void onConfigurationChanged(Configuration config){
		Resources res = getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		Configuration conf = res.getConfiguration();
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
				gestureDetector = new GestureDetector(new FlingGestureListener());
				resourceType = storage.getSelectedResourceType().getId();
				categoryName = storage.getSelectedResourceType().getName();
				setupViews();
				initCrashlytics();
				new ResourceDetailsTask().execute();
				View.OnTouchListener onTouchListener = new View.OnTouchListener() {
				    @Override
				    public boolean onTouch(View v, MotionEvent event) {
				       return gestureDetector.onTouchEvent(event);
				    }
				   };
				   listView.setOnTouchListener(onTouchListener);
			}catch(Exception e ){
				logError(e);
				restartApp();
			}
		}
	}
	
	@Override
	protected void onRestart(){
		firstLoad = false;
		try {
			initCrashlytics();		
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
	
	public void initCrashlytics(){
		// Shows the in-house advertisement banner when no publisher id is configured
		if(getString(R.string.publisher_id).equalsIgnoreCase("0")){
			int advId = storage.getAdIndex();
			try{
				sharedDatabase.beginTransaction();
				advertisements = null;
				advertisements = advertisementImagesDao.queryBuilder().where(Advertisement_Images_Table_Dao.Properties.Id.eq(advId)).list();
				sharedDatabase.endTransaction();
			}catch(Exception ex){
				logError(ex);
				if(sharedDatabase.inTransaction()) sharedDatabase.endTransaction();
			}
			ImageView img = (ImageView) findViewById(R.id.img_advertisement);
			img.setOnClickListener(this);
			img.setScaleType(ImageView.ScaleType.FIT_XY);
			imageLoader = new BitmapLoader(this);
			if(advertisements != null && advertisements.size() > 0 )
				imageLoader.loadImage(this, advertisements.get(0).getThumbnailImageUrl(), img, Integer.valueOf(AppConfig.screenWidth), Integer.valueOf(50), false, false, true);
			if(advertisementImagesDao.queryBuilder().count()>=advId+1){
				storage.setAdIndex(advId+1);
			}else{
				storage.setAdIndex(1);
			}
		}
	}

	private void setupViews(){
		runOnUiThread(new Thread(){
			@Override
			public void run(){
				try{
					if(sessionManager.isLoggedIn()){
						menuLayout.setVisibility(View.VISIBLE);
						clientNameView.setText(sessionManager.getFullName());
						imageLoader = new BitmapLoader(Booking_Resource_Details.this);
						clientImage.getLayoutParams().width = toScaledWidth(44);
						clientImage.getLayoutParams().height = toScaledWidth(44);
						imageLoader.loadImage(Booking_Resource_Details.this, sessionManager.getClientImageUrl(), clientImage, Integer.valueOf(50), Integer.valueOf(50), true, true, false);
					}
					menuLayout.setPadding(toScaledWidth(10), toScaledHeight(10), toScaledWidth(10), toScaledHeight(10));
					menuContainer.setPadding(toScaledWidth(5), 0, 0, 0);
					findViewById(R.id.vMenuSeperator1).getLayoutParams().height = toScaledHeight(1);
					clientNameView.setTypeface(storage.getFonts().bodyTypeface);
					clientNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, toScaledWidthFloat(12));
					findViewById(R.id.lltitle).getLayoutParams().height = toScaledHeight(44);
					findViewById(R.id.lltitle).setPadding(toScaledWidth(10), 0, toScaledWidth(10), 0);
					TextView title = (TextView)findViewById(R.id.txttitle);
					title.setTextSize(TypedValue.COMPLEX_UNIT_PX, toScaledWidthFloat(16));
					title.setTypeface(storage.getFonts().titleTypeface);
					TextView txtcategory = (TextView) findViewById(R.id.txt_category);
					findViewById(R.id.ll1).setPadding(toScaledWidth(5), toScaledHeight(5), toScaledWidth(5), toScaledHeight(5));
					txtcategory.setTextSize(TypedValue.COMPLEX_UNIT_PX, toScaledWidthFloat(14));
					txtcategory.setTypeface(storage.getFonts().labelTypeface);
					txtcategory.setText(categoryName);
					menuButton = (ImageView)findViewById(R.id.imgMenuButton);
					menuButton.getLayoutParams().width = toScaledWidth(28);
					menuButton.getLayoutParams().height = toScaledWidth(28);
					menuButton.setOnClickListener(Booking_Resource_Details.this);
					blankTextView = (TextView)findViewById(R.id.txt_showwhenblank);
					blankTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, toScaledWidthFloat(15));
					blankTextView.setTypeface(storage.getFonts().labelTypeface);
					blankTextView.setText(getResources().getString(R.string.no_billing_info));
					if(!getString(R.string.publisher_id).equalsIgnoreCase("0")){
						adLayout.removeAllViews();
						adLayout.setVisibility(View.GONE);
						adManager = new AdBannerController(Booking_Resource_Details.this, new AdListener2() {
							@Override
							public void onAdLoaded(){
								if(!isSdkSupported()) return;
								RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
								lp.addRule(RelativeLayout.ABOVE, R.id.llGoogleAd);
								contentLayout.setLayoutParams(lp);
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
				if(advertisements != null && advertisements.size() > 0 && !menuOpen ){
					if(advertisements.get(0).getType().equalsIgnoreCase("link")){
						try{
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(advertisements.get(0).getTypeDesc()));
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
							startActivity(intent);
						}catch(Exception ex){logError(ex);}
					}else if(advertisements.get(0).getType().equalsIgnoreCase("article")){
						try{
							JSONObject json = new JSONObject(advertisements.get(0).getTypeDesc());
							Long cat_ref_id = Long.valueOf(json.getString("c"));
							Long ref_id = Long.valueOf(json.getString("a"));
							String cat_name = findCategoryName(cat_ref_id);
							String cat_article_name = findArticle(ref_id,cat_ref_id);
							if(cat_name != null && cat_article_name != null){
								Intent i = new Intent(Booking_Resource_Details.this,ArticleDetailsActivity.class);
								ArticleLink articleLink = new ArticleLink(cat_ref_id,cat_name,ref_id,cat_article_name);
								storage.setArticleLink(articleLink);
								startActivityForResult(i, 2002);
							}
							else if(isAvailable()){
								Intent i = new Intent(Booking_Resource_Details.this, HomeActivity.class);
								i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivityForResult(i, 2002);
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

	public String findArticle(long ref_id,long cat_ref_id){
		QueryBuilder<Articles_Table> qb = articlesDao.queryBuilder();
		qb.where(Articles_Table_Dao.Properties.Cat_ref_id.eq(cat_ref_id),Articles_Table_Dao.Properties.Article_id.eq(ref_id));
		if(qb.list().size() > 0){
			return qb.list().get(0).getArticleName();
		}else{
			return null;
		}
	}
	
	public String findCategoryName(long cat_ref_id){
		QueryBuilder<Categories_Table> qb = categoriesDao.queryBuilder();
		qb.where(Categories_Table_Dao.Properties.Cat_id.eq(cat_ref_id));
		if(qb.list().size() > 0){
			return qb.list().get(0).getCategoryName();
		}else{
			return null;
		}
	}
	
	private class FlingGestureListener extends GestureDetector.SimpleOnGestureListener{
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY){
			return (Math.abs(velocityX) > Math.abs(velocityY) || menuOpen) ? true : false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY){
			boolean touched = false;
			if((e1.getX() - e2.getX()) > 100 && Math.abs(velocityX)> 150)
			{
				if(menuOpen) 
				{
					touched = true;
					toggleMenu();
					toggleSlidingMenu();
				}
			}else if((e2.getX() - e1.getX()) > 100 && Math.abs(velocityX) > 150){
				if(!menuOpen) 
				{
					touched = true;
					toggleMenu();
					buildMenu(ScreenName.Booking_Resource_Details.name(),tracksLayout);
					toggleSlidingMenu();
				}
			}
			return touched;
		}
	}

	private void refreshResourceList(){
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
		if(advertisements != null) advertisements.clear();
		advertisements = null;
		if(views != null) views.clear();
		views = null;
		if(resourceItems != null) resourceItems.clear();
		resourceItems = null;
	}
	
	private class ResourceDetailsTask extends AsyncTask<Void, Void, Void>{
		@Override
		protected Void doInBackground(Void... async){
			try{
				showLoading();
				JSONObject json = new JSONObject();
				json.put("ver", AppConfig.versionName);
				json.put("action", "resource_details");
				json.put("resource_type",resourceType);
				json.put("dev", "AP");
				if(sessionManager.isLoggedIn()){
					json.put("username", sessionManager.getUsername());
					json.put("password", sessionManager.getPassword());
				}
				JSONObject jObj = null;
				int count = 0;
				// up to three attempts while the server gives no response
				do{
					jObj = HttpJsonClient.postJson(false, AppConfig.baseUrl, json);
					count++;
				}while(count < 3 && jObj == null);
				if(jObj != null){
					String state = jObj.optString("check","");
					if(state.equalsIgnoreCase("Success")){
						JSONObject billingDetails = jObj.getJSONObject("resource_details");
						String categoryName = billingDetails.getString("resource_type");
						JSONArray items = billingDetails.getJSONArray("resources");
						JSONObject obj = null;
						String id = null;
						String name = null;
						LabelPair pair = null;
						for(int count1 = 0; count1 < items.length(); count1++){
							obj = items.getJSONObject(count1);
							id = obj.getString("id");
							name = obj.getString("name");
							pair = new LabelPair(categoryName,id,name);
							resourceItems.add(pair);
						}
					}
				}
			}catch(Exception e){logError(e);}
			return null;
		}

		@Override
		protected void onPostExecute(Void async){
			super.onPostExecute(async);
			hideLoading();
			refreshResourceList();
		}
	}
}
