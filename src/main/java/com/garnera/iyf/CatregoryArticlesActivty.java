/*
 * Lists the articles of the currently selected category, with a sliding side menu, an ad slot and
 * swipe handling. onCreate configures the layouts before the superclass runs and caches views. The
 * first onPostStart builds the gesture detector, applies scaled sizes, starts a background load of
 * the category's articles and shows a house advertisement. When the load finishes, populateList
 * binds one of two adapters, or opens the article directly if there is exactly one. Taps resolved
 * by the gesture listener go to openArticle, which records the read and starts the details screen;
 * its result refreshes the adapter. menuOpen is a local flag that each menu action flips alongside
 * the sliding-menu call.
 */
package com.garnera.iyf;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnera.ads.AdBannerController;
import com.garnera.ads.AdListener2;
import com.garnera.adapter.ArticleListAdapter;
import com.garnera.adapter.CategoryArticlesAdapter;
import com.garnera.config.AppConfig;
import com.garnera.config.TrackingIds.ClickEvent;
import com.garnera.config.TrackingIds.ScreenName;
import com.garnera.model.ArticleLink;
import com.garnera.model.BitmapLoader;
import com.garnera.tables.Advertisement_Images_Table;
import com.garnera.tables.Advertisement_Images_Table_Dao;
import com.garnera.tables.Article_Read_Table;
import com.garnera.tables.Article_Read_Table_Dao;
import com.garnera.tables.Articles_Table;
import com.garnera.tables.Articles_Table_Dao;
import com.garnera.tables.Categories_Table;
import com.garnera.tables.Categories_Table_Dao;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class CatregoryArticlesActivty extends HomeBaseActivity{


	ListView articleList;
	/**
	 * Written by ArticleLoadTask on a background thread and read on the UI thread; list positions
	 * index straight into it, so its order must match what the adapter shows.
	 */
	public List<Articles_Table> articles;
	/**
	 * Holds the result of the last read-record lookup in openArticle; it is kept only so
	 * onPreDestroy can clear it.
	 */
	public List<Article_Read_Table> readRecords;
    /**
     * Only one of these two adapters is created, chosen by the atcl_scrn_full_lyt resource;
     * onActivityResult checks the same resource to decide which one to notify.
     */
    ArticleListAdapter fullAdapter;
    CategoryArticlesAdapter compactAdapter;
    /**
     * Null until showAdvertisement queries in house-ad mode; it holds the rows whose Id equals the
     * stored ad index, normally zero or one.
     */
    List<Advertisement_Images_Table> advertisements = null;
    ListView articleListAlt = null;
	private GestureDetector gestureDetector = null;
	private RelativeLayout menuLayout = null;    
    private LinearLayout menuContent = null;    
    private LinearLayout tracksLayout = null;
    private LinearLayout adLayout = null;
    
    private TextView clientNameView = null;
    
    private ImageView clientImage = null;
    private BitmapLoader imageLoader = null;
	
	/**
	 * Mirrors the sliding menu; the gesture listener reads it to pick the swipe direction and to
	 * ignore taps while the menu is open.
	 */
	private boolean menuOpen = false;
	
	private TextView errorMessageView = null;
	
	/**
	 * True until the first onRestart, so the setup in onPostStart runs once and returning from
	 * another screen does not reload the list.
	 */
	private boolean initialLoad = true;
	
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	  
		// The layouts, slide duration and menu side are set before super.onCreate, and the
		// findViewById calls after it depend on these layouts being inflated.
		setLayouts(R.layout.sliding_menu, R.layout.category_articles);
		setSlideDuration(300L);
		setMenuMode(MENU_LEFT);
		super.onCreate(savedInstanceState);
		
        updateScreenMetrics();
        
        tracksLayout = findViewById(R.id.tracks);
        
        menuLayout = findViewById(R.id.rr_menu);
        menuContent = findViewById(R.id.ll_menu);
        
        clientImage = findViewById(R.id.img_client);
        // Avatar taps go to the img_client case in onClick.
        clientImage.setOnClickListener(CatregoryArticlesActivty.this);
        clientNameView = findViewById(R.id.tv_client_name);
        
        errorMessageView = findViewById(R.id.txt_error_msg);
        
        adLayout = findViewById(R.id.llGoogleAd);
	} 
	
	@Override
	public void onConfigurationChanged(Configuration config){
		
		Resources res = getResources();
		DisplayMetrics displayMetrics = res.getDisplayMetrics();
	    Configuration conf = res.getConfiguration();
	    // Puts the session's chosen language back on the resources before re-laying out, so
	    // strings fetched in applyLayout match the user's language after a rotation.
	    conf.locale = new Locale(sessionManager.getLanguage());
	    res.updateConfiguration(conf, displayMetrics);
		
		// The old banner is released and the metrics are recomputed before applyLayout, which
		// scales sizes from those metrics and creates a new banner in network-ad mode;
		// populateList then rebinds the articles already loaded.
		handleLowMemory();
		releaseAdManager();
		updateScreenMetrics();
		applyLayout();
		populateList();
		super.onConfigurationChanged(config);
	}

	@Override
	public void onPostStart() {
		
		handleLowMemory();
		
		// onRestart sets initialLoad to false, so this block runs only on the first start of the
		// activity.
		if (initialLoad) {
			try {
				
				// Touches on the list are routed through this detector, and SwipeGestureListener
				// turns taps into article opens in place of an item click listener.
				gestureDetector = new GestureDetector(new SwipeGestureListener());
	    		
	            applyLayout();    
	            
	            
	            //get articles once
	            new ArticleLoadTask().execute();
	            

	            
	            showAdvertisement();
	            
	            articleList = findViewById(R.id.lv_article);	            	           	                     	            
	            View.OnTouchListener touchListener = new View.OnTouchListener(){
	     	       @Override            
	     	       public boolean onTouch(View v, MotionEvent event) {            	
	     	          // When the detector consumes the event, the list does not scroll; otherwise
	     	          // the list gets normal vertical scrolling.
	     	          return gestureDetector.onTouchEvent(event);
	     	       }
	     	   };

	     	   articleList.setOnTouchListener(touchListener);
			    
				
			} catch (Exception e) {
				// Any failure during first-start setup is logged and the whole app is restarted.
				logError(e);
				restartApp();
			}
		}
	}
	
	
	/**
	 * This only flips the flag; every caller pairs it with toggleSlidingMenu or closeSlidingMenu
	 * so the flag tracks the visible menu.
	 */
	private void toggleMenu() {
		if (menuOpen) {
			menuOpen = false;
		} else {
			menuOpen = true;
		}
	}
	
	/**
	 * House ads run only when publisher_id is "0": the method loads the row whose Id equals the
	 * stored index, draws its thumbnail at screen width by 50, then advances the index for the
	 * next call.
	 */
	public void showAdvertisement(){
		//check type and load image
		if (getString(R.string.publisher_id).equalsIgnoreCase("0")) {
			
			
			
			//get advertisements
		     
			int adIndex = storage.getAdIndex();
		     
			try{
				
				sharedDatabase.beginTransaction();
				
				advertisements = null;
				// The Id match returns at most one row per index.
				advertisements = advertisementImagesDao.queryBuilder().where(Advertisement_Images_Table_Dao.Properties.Id.eq(adIndex)).list();
				sharedDatabase.endTransaction();
			
			}catch(Exception e){
				logError(e);
			}
			
			ImageView adImage = findViewById(R.id.img_advertisement);
			adImage.setOnClickListener(this);
			adImage.setScaleType(ImageView.ScaleType.FIT_XY);
			
			imageLoader = new BitmapLoader(this);
			
			if (advertisements != null && advertisements.size() > 0) {
				
				imageLoader.loadImage(this, advertisements.get(0).getThumbnailImageUrl(), adImage, AppConfig.screenWidth, 50, false, false,true);
			}
			
			// advance to the next advertisement, wrapping around to the first
			long adCount = advertisementImagesDao.queryBuilder().count();
		     
            // Cycles the index through 1..count. With 3 ads, index 2 gives 3 >= 3, so 3 is stored;
            // index 3 gives 3 >= 4, which is false, so it wraps to 1.
            if (adCount >= adIndex + 1) {
            	storage.setAdIndex(adIndex + 1);
            } else {
            	storage.setAdIndex(1);
            }
		}
	}
	
	private class ArticleLoadTask extends AsyncTask<Void, Boolean, Void> {
		

		

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoading();

		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Selects the selected category's articles in ascending Id order. This order is
				// both the display order and the position index used by openArticle. If the query
				// throws, articles keeps its old value, null on the first load, and populateList
				// then shows the error message.
				articles = articlesDao
						.queryBuilder()
						.where(Articles_Table_Dao.Properties.Cat_ref_id.eq(storage.getSelectedCategory().getCategoryId()))
						.orderAsc(Articles_Table_Dao.Properties.Id).list();

			} catch (Exception e) {
				logError(e);
			}

			return null;
		}


		@Override
		protected void onPostExecute(Void result) {
			populateList();
			hideLoading();
		}
	}

	
	/**
	 * Looks up a read record for this category and article. On a first open, the method inserts
	 * the record and mirrors it in storage before launching; otherwise it only launches. Both
	 * paths pass the article through storage.setArticleLink, since the intent carries no extras.
	 */
	private void openArticle(int position) {
		Articles_Table article  = articles.get(position);
		QueryBuilder<Article_Read_Table> builder = articleReadDao.queryBuilder();
		builder.where(Article_Read_Table_Dao.Properties.Category_id.eq(storage.getSelectedCategory().getCategoryId()),
				Article_Read_Table_Dao.Properties.Read_article_id.eq(article.getArticleId()));
		
		readRecords = builder.list();
		
		if(readRecords.size()>0){
			
			Intent intent = new Intent(CatregoryArticlesActivty.this,
					ArticleDetailsActivity.class);
			storage.setArticleLink(new ArticleLink(
					storage.getSelectedCategory().getCategoryId(),
					storage.getSelectedCategory().getCategoryName(), article.getArticleId(), article.getArticleName()));
			
			// Request code 2002 makes onActivityResult refresh the adapter, so read markers update
			// after returning.
			startActivityForResult(intent, 2002);
			// make sure the correct transitions are in place
			overridePendingTransition(R.anim.slideinfromright, R.anim.slideouttoleft);
			
			
		}else{

			// insertOrReplace overwrites a row with the same key, so a repeated insert does not
			// leave duplicates.
			articleReadDao.insertOrReplace(new Article_Read_Table(storage.getSelectedCategory().getCategoryId(),
					article.getArticleId()));

			storage.putReadArticle(article.getArticleId().toString(),
					String.valueOf(storage.getSelectedCategory().getCategoryId()));
			Intent intent = new Intent(CatregoryArticlesActivty.this,
					ArticleDetailsActivity.class);
			storage.setArticleLink(new ArticleLink(
					storage.getSelectedCategory().getCategoryId(),
					storage.getSelectedCategory().getCategoryName(), article.getArticleId(), article.getArticleName()));
			startActivityForResult(intent, 2002);
			// make sure the correct transitions are in place
			overridePendingTransition(R.anim.slideinfromright, R.anim.slideouttoleft);
		}
	}

	private void applyLayout(){

		// Every size here comes from toScaledWidth and toScaledHeight, which rely on
		// updateScreenMetrics having run first, as it does in onCreate and onConfigurationChanged.
		runOnUiThread(new Thread() {
			@SuppressWarnings("deprecation")
			@Override
			public void run() {

				try {
					// The avatar and name are filled only for a logged-in session; otherwise the
					// menu header keeps its layout defaults.
					if (sessionManager.isLoggedIn()) {
						menuLayout.setVisibility(View.VISIBLE);
						clientNameView.setText(sessionManager.getFullName());
						imageLoader = new BitmapLoader(CatregoryArticlesActivty.this);
						clientImage.getLayoutParams().width = toScaledWidth(44);
						clientImage.getLayoutParams().height = toScaledWidth(44);
						imageLoader.loadImage(CatregoryArticlesActivty.this, sessionManager.getClientImageUrl(), clientImage, 50, 50, true, true, false);
					}
	

					
					menuLayout.setPadding(toScaledWidth(10), toScaledHeight(10), toScaledWidth(10), toScaledHeight(10));
					menuContent.setPadding(toScaledWidth(5), 0, 0, 0);
					
					findViewById(R.id.vMenuSeperator1).getLayoutParams().height = toScaledHeight(1);
					
					clientNameView.setTypeface(storage.getFonts().labelTypeface);
					clientNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, toScaledWidthFloat(12));
					
					findViewById(R.id.lltitle).getLayoutParams().height = toScaledHeight(44);
					findViewById(R.id.lltitle).setPadding(toScaledWidth(10), 0, toScaledWidth(10), 0);
					
					TextView titleView = findViewById(R.id.txttitle);
					titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, toScaledWidthFloat(15));
					titleView.setTypeface(storage.getFonts().titleTypeface);
					
					String title = "";
					
					// Names longer than 16 characters are cut to their first 15, so a 20-character
					// name shows 15 characters, while a name of exactly 16 is shown whole.
					if(storage.getSelectedCategory().getCategoryName().length()>16){
						
						title = storage.getSelectedCategory().getCategoryName().substring(0, 15);
						
					}else{
						
						title = storage.getSelectedCategory().getCategoryName();
					}
					
					titleView.setText(title.toUpperCase());
					
					// When nav_ttl_sml is "1", the original-case title replaces the upper-cased
					// one set just above.
					if(getString(R.string.nav_ttl_sml).equalsIgnoreCase("1")){
						titleView.setText(title);
					}
					
					ImageView menuButton = findViewById(R.id.txtButton);
					menuButton.getLayoutParams().width = toScaledWidth(30);
					menuButton.getLayoutParams().height = toScaledWidth(30);
					menuButton.setOnClickListener(CatregoryArticlesActivty.this);

					
					errorMessageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, toScaledWidthFloat(15));
					errorMessageView.setTypeface(storage.getFonts().messageTypeface);
					// The text is set now but stays hidden until populateList finds no articles.
					errorMessageView.setText(getResources().getString(R.string.no_categories));

				
					//check type and load banner
					if (!getString(R.string.publisher_id).equalsIgnoreCase("0")) {
						adManager = new AdBannerController(CatregoryArticlesActivty.this, new AdListener2() {

							@Override
							public void onAdLoaded() {
								if(isSdkSupported()){
									
									adLayout.setVisibility(View.VISIBLE);
									adLayout.setLayerType(View.LAYER_TYPE_HARDWARE, null);
								}
							}
							
						});
						
						adManager.addToLayout(adLayout);
					}
	

						

				} catch (Exception e) {
					logError(e);
				}
			}
		});
	}
	
	@SuppressLint("NewApi")
	@Override
	protected void onRestart(){
		
		// Clearing this flag stops onPostStart from reloading the list when the user comes back.
		initialLoad = false;
		
		try{
		
			// Rotates the house ad to the next index on every return.
			showAdvertisement();
		
		}catch(Exception e){
			logError(e);
		}

		if(adManager != null){
			adManager.resume();
		}

		super.onRestart();
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onStop(){
		
		if(adManager != null){
			// Pauses the banner while the activity is hidden; onRestart resumes it.
			adManager.pause();
		}
		
		super.onStop();
	}
	
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txtButton:
			// The menu contents are rebuilt into tracksLayout before the menu slides, so each
			// opening shows the current entries.
			toggleMenu();
			logSelectContent(ScreenName.CatregoryArticlesActivty.name(), ClickEvent.MENU_BUTTON_PRESS.name());
			buildMenu(ScreenName.CatregoryArticlesActivty.name(), tracksLayout);
			toggleSlidingMenu();
			break;
		case R.id.img_advertisement:
			
			
			if(advertisements.size() > 0){
				
				// Ad taps are ignored while the menu is open. A "link" ad opens its typeDesc as a
				// URI. An "article" ad parses typeDesc as JSON whose "c" and "a" strings hold the
				// category and article ids, so {"c":"4","a":"17"} gives category 4 and article 17.
				if (!menuOpen) {
					Intent intent;
					if (advertisements.get(0).getType().equalsIgnoreCase("link")) {
						
						try{
							intent = new Intent(Intent.ACTION_VIEW, Uri.parse(advertisements.get(0).getTypeDesc()));
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
							startActivity(intent);
						}catch(Exception e){
							logError(e);
						}
						
					}else{
						if (advertisements.get(0).getType().equalsIgnoreCase("article")) {
							
							try{
						        
						         JSONObject adTarget = new JSONObject(advertisements.get(0).getTypeDesc());
						         
						         // Non-numeric ids make Long.valueOf throw, and the catch below
						         // logs the error.
						         Long categoryId = Long.valueOf(adTarget.getString("c"));
						         Long articleId = Long.valueOf(adTarget.getString("a"));
						         
						         String categoryName = findCategoryName(categoryId);
						         String articleTitle = findArticleTitle(articleId, categoryId);
						         
						         // If either id does not match a stored row, the app falls back to
						         // its start screen with the activity stack cleared above it.
						         if(categoryName != null && articleTitle != null){
						        	 
						        	 Intent articleIntent = new Intent(CatregoryArticlesActivty.this,
										ArticleDetailsActivity.class);
									 storage.setArticleLink(new ArticleLink(categoryId, categoryName, articleId, articleTitle));
									 startActivityForResult(articleIntent, 2002);
									 
						         }else{
						        	 
						     	  	Intent startIntent = resolveStartIntent();
						     	  	startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						     	  	
						     	  	startActivityForResult(startIntent, 2002);
									
						         }
						         
								}catch(Exception e){
									logError(e);
								}
						}
					}
				}
			}
			break;
		case R.id.img_client:
			openAvatarSettings(ScreenName.CatregoryArticlesActivty.name());
			break;
		default:
			break;
  	}
	}
	
	/**
	 * Returns the name of the first article that has this id in this category, or null when none
	 * match; the caller treats null as not found.
	 */
	public String findArticleTitle(long articleId, long categoryId){
		
		String title = null;
		
		QueryBuilder<Articles_Table> builder = articlesDao.queryBuilder();
		builder.where(Articles_Table_Dao.Properties.Cat_ref_id.eq(categoryId),
				Articles_Table_Dao.Properties.Article_id.eq(articleId));
		
		if(builder.list().size() > 0){
			title = builder.list().get(0).getArticleName();
		}
		
		return title;
	}
	
	/**
	 * Returns the name of the first category with this id, or null when none match.
	 */
	public String findCategoryName(long categoryId){
		
		String categoryName = null;
		
		QueryBuilder<Categories_Table> builder = categoriesDao.queryBuilder();
		builder.where(Categories_Table_Dao.Properties.Cat_id.eq(categoryId));
		
		if(builder.list().size() > 0){
			categoryName = builder.list().get(0).getCategoryName();
		}
		
		return categoryName;
	}

	private void populateList() {
		try {
			// Add the articles to a list view
			if (articles != null && articles.size() > 0) {
				// With exactly one article, the app opens it and then finishes this screen, so
				// pressing back from the details skips the list.
				if (articles.size() == 1) {
					// If there is only one article, launch the single article
					// view
					openArticle(0);
					finish();
				} else {
					articleList = findViewById(R.id.lv_article);
				
					// When the flag is "1", the full-layout adapter is used and the list divider
					// is removed; otherwise the compact adapter is used.
					if(getString(R.string.atcl_scrn_full_lyt).equalsIgnoreCase("1")){
						
						fullAdapter = new ArticleListAdapter(CatregoryArticlesActivty.this, articles, String.valueOf(storage.getSelectedCategory().getCategoryId()));
						articleList.setDivider(null);
						articleList.setAdapter(fullAdapter);
					}else{
						
						compactAdapter = new CategoryArticlesAdapter(CatregoryArticlesActivty.this, articles, String.valueOf(storage.getSelectedCategory().getCategoryId()));
						articleList.setAdapter(compactAdapter);
					}
	

				}
			} 
			else {
				// A null or empty articles list shows the no-categories message instead.
				errorMessageView.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			logError(e);
			// Any binding failure is logged and the app is restarted.
			restartApp();
		}
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		switch (requestCode) {


		// Returning from an article redraws the list so its read state updates.
		case 2002:
			try{
				if(getString(R.string.atcl_scrn_full_lyt).equalsIgnoreCase("1")){
					fullAdapter.notifyDataSetChanged();
				}else{
					compactAdapter.notifyDataSetChanged();
				}

			}catch(Exception e){
				logError(e);
			}
			break;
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

			// The listed codes close the menu and flip menuOpen back in step with it.
			toggleMenu();
			
			closeSlidingMenu();
			
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	
	
	private class SwipeGestureListener extends
	GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			
			// Scrolls that are mostly horizontal are consumed, and so are all scrolls while the
			// menu is open, which keeps the list still under the menu.
			return Math.abs(distanceX) > Math.abs(distanceY) || menuOpen;
		}
     
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
     		
			boolean result = false;
     		
			// A right-to-left fling longer than 100 px at more than 150 px/s closes an open menu.
			// For example, a fling from x=300 to x=150 at -400 px/s gives 150 > 100 and 400 > 150.
			if (e1.getX() - e2.getX() > 100 && Math.abs(velocityX) > 150) {
				if(menuOpen){
					toggleMenu();
					result = true;
					toggleSlidingMenu();
				}
     		} else {
     			// The mirror case is a left-to-right fling, which builds and opens a closed menu.
     			if (e2.getX() - e1.getX() > 100 && Math.abs(velocityX) > 150) {
     				if(!menuOpen){
     					toggleMenu();
     					result = true;
     					buildMenu(ScreenName.CatregoryArticlesActivty.name(), tracksLayout);
     					toggleSlidingMenu();
     				}
         		}
         	}
     	
			return result;
		}
     
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			boolean result = false;
			if (!menuOpen) {
			    // pointToPosition returns a negative value for empty space, so only taps on a row
			    // open an article; the tap is still logged either way.
			    int position = articleList.pointToPosition((int)e.getX(), (int)e.getY());
			    if(position >= 0){
			    	openArticle(position);
			    }
			    
				result = true;
				logSelectContent(ScreenName.CatregoryArticlesActivty.name(), ClickEvent.ARTICLE_LIST_BUTTON_PRESS.name());
				
			}
     	
			return result;
		}
	 }
	
	@Override
	public void onKeyUnhandled(int keyCode, KeyEvent event){
		 // Display the group application menu
    	if(keyCode == KeyEvent.KEYCODE_MENU){
    		
    		toggleMenu();
    		logSelectContent(ScreenName.CatregoryArticlesActivty.name(), ClickEvent.MENU_BUTTON_PRESS.name());
			buildMenu(ScreenName.CatregoryArticlesActivty.name(), tracksLayout);
			toggleSlidingMenu();
		}else{    	
			if(keyCode == KeyEvent.KEYCODE_BACK){
				// Back closes this screen with the reverse slide animation.
				finish();
				overridePendingTransition(R.anim.slideinfromleft, R.anim.slideouttoright);
			}
    	}
	}
  

	@Override
	public void onPreDestroy() {

		
		// Clears and drops the article, read-record and ad lists before the activity is destroyed.
		if (articles != null) {
		    articles.clear();
		}
		articles = null;

		if(readRecords!=null){
			readRecords.clear();
		}
		readRecords=null;

		if (advertisements != null) {
			advertisements.clear();
		}
		advertisements = null;
		
	}
}
