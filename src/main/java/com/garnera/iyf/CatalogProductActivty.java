/*
 * Shows the products of the selected catalog or sub-catalog in a grid, with a sliding side menu, a
 * product search panel and an advertisement area. On the first start, onPostStart lays out the
 * views and runs LoadProductsTask, which reads the products in the background and hands them to
 * showProducts on the UI thread. The products list, the search lists and menuOpen are fields
 * shared by the click, key, gesture and lifecycle callbacks. Data moves to the next screens
 * through the shared storage object rather than through intent extras. A configuration change
 * reapplies the session language, the layout and the grid.
 */
package com.garnera.iyf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnera.adapter.CatalogProductAdapter2;
import com.garnera.ads.AdBannerController;
import com.garnera.ads.AdListener2;
import com.garnera.config.AppConfig;
import com.garnera.config.TrackingIds;
import com.garnera.model.ArticleLink;
import com.garnera.model.BitmapLoader;
import com.garnera.model.ProductLink;
import com.garnera.tables.Advertisement_Images_Table;
import com.garnera.tables.Advertisement_Images_Table_Dao;
import com.garnera.tables.Articles_Table;
import com.garnera.tables.Articles_Table_Dao;
import com.garnera.tables.Catalog_Details_Table;
import com.garnera.tables.Catalog_Details_Table_Dao;
import com.garnera.tables.Catalog_Product_Table;
import com.garnera.tables.Catalog_Product_Table_Dao;
import com.garnera.tables.Categories_Table;
import com.garnera.tables.Categories_Table_Dao;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class CatalogProductActivty extends HomeBaseActivity {

	/**
	 * Rows of the house advertisement currently shown; the advertisement click handler reads its
	 * first element.
	 */
	List<Advertisement_Images_Table> adverts = null;
	ListView listView = null;
	private GestureDetector gestureDetector = null;
	private RelativeLayout menuRoot = null; 
	private LinearLayout menuLayout = null;
	private LinearLayout tracksLayout = null;
	private LinearLayout adLayout = null;
	private TextView clientNameView = null;
	private TextView cartCountView = null;
	private TextView titleText = null;
	private ImageView clientImage = null;
	private BitmapLoader imageLoader = null;
	/**
	 * Tracks whether the sliding menu is open; every path that toggles the sliding menu flips it
	 * first through toggleMenu, so the two stay in step.
	 */
	public boolean menuOpen = false;
	private TextView errorText = null;
	private ImageView searchIcon = null;
	private EditText searchInput = null;
	private Button searchButton = null;
	private Button cancelButton = null;
	private GridView searchGrid = null;
	private RelativeLayout searchPanel = null;
	/**
	 * True while the search results grid replaces the product grid; the back key checks it to
	 * restore the catalog view instead of closing the screen.
	 */
	private boolean searchActive = false;
	/**
	 * Working lists for performSearch: name matches plus products found through description
	 * matches, the matching detail rows, and the final list with one product per distinct image.
	 */
	ArrayList<Catalog_Product_Table> matchedProducts = null;
	ArrayList<Catalog_Product_Table> searchResults = null;
	ArrayList<Catalog_Details_Table> detailMatches = null;
	private String searchQuery;
	/**
	 * Products of the current catalog, written by LoadProductsTask on a background thread and read
	 * by showProducts after the task completes.
	 */
	public List<Catalog_Product_Table> products = null;
	private GridView productGrid;
	String title = null;
	private CatalogProductAdapter2 productAdapter = null;
	private CatalogProductAdapter2 searchAdapter = null;
	
	/**
	 * Set to false in onRestart so that onPostStart builds the layout and loads the products only
	 * on the first start.
	 */
	private boolean initialLoad = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The menu and content layouts and the slide settings are given to the base activity ahead
		// of super.onCreate; the view lookups below come after it.
		setLayouts(R.layout.sliding_menu, R.layout.catalog_products);
		setSlideDuration(300);
		setMenuMode(MENU_LEFT);
		super.onCreate(savedInstanceState);
		updateScreenMetrics();
		titleText = findViewById(R.id.txttitle);
		tracksLayout = findViewById(R.id.tracks);
		menuRoot = findViewById(R.id.rr_menu);
		menuLayout = findViewById(R.id.ll_menu);
		clientImage = findViewById(R.id.img_client);
		clientImage.setOnClickListener(this);
		clientNameView = findViewById(R.id.tv_client_name);
		errorText = findViewById(R.id.txt_error_msg);
		cartCountView = findViewById(R.id.txtAddToCartCount);
		cartCountView.setOnClickListener(this);
		searchIcon = findViewById(R.id.searchButton);
		searchGrid = findViewById(R.id.search_list);
		searchPanel = findViewById(R.id.searchPage);
		searchInput = findViewById(R.id.searchText);
		searchButton = findViewById(R.id.Search);
		cancelButton = findViewById(R.id.cancelSearch);
		adLayout = findViewById(R.id.llGoogleAd);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Resources res = getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		Configuration conf = res.getConfiguration();
		// Reapplies the language stored in the session, so a rotation or other configuration
		// change keeps the app's own locale rather than the device locale.
		conf.locale = new Locale(sessionManager.getLanguage());
		res.updateConfiguration(conf, dm);
		// The ad manager is released and the layout rebuilt, so applyLayout creates a fresh banner
		// controller for the new configuration.
		handleLowMemory();
		releaseAdManager();
		updateScreenMetrics();
		applyLayout();
		// Redraws the grid from the products already loaded; with exactly one product this opens
		// its details and finishes the screen.
		showProducts();
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onPostStart() {
		handleLowMemory();
		// The gesture detector is created only here, so onTouch depends on this first start having
		// run; a failure during setup is logged and the app is restarted.
		if (initialLoad) {
			try {
				gestureDetector = new GestureDetector(new CatalogGestureListener());
				applyLayout();
				new LoadProductsTask().execute();
				showAdvertisement();
				updateCartCount();
				productGrid = findViewById(R.id.lv_products);
				View.OnTouchListener gestureListener = new View.OnTouchListener() {   
					public boolean onTouch(View v, MotionEvent event) {
						return gestureDetector.onTouchEvent(event);					
					}
				};
			} catch (Exception e) {
				logError(e);
				restartApp();
			}
		}
		// Runs on every start, so the search panel is always hidden when the screen comes back.
		searchPanel.setVisibility(View.GONE);
	}

	/**
	 * Shows the number of favourite rows on the cart badge, posting the database read and the text
	 * change to the UI thread.
	 */
	private void updateCartCount() {
		runOnUiThread(new Runnable() {		
			@Override
			public void run() {
				try {
					cartCountView.setText(""+ favoriteDao.queryBuilder().list().size());
				} catch (Exception e) {
					logError(e);
				}
			}
		});
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean handled = true;
		// Touches with more than one pointer are consumed without reaching the gesture detector; a
		// single-pointer gesture it recognises also hides the keyboard.
		if(event.getPointerCount()> 1) { 
			handled = true;
		}else {
			handled = gestureDetector.onTouchEvent(event);
			if (handled) {
				hideKeyboard(searchInput);
			}
		}
		return handled;
	}

	/**
	 * Only flips the flag; callers pair it with toggleSlidingMenu or closeSlidingMenu to move the
	 * menu itself.
	 */
	private void toggleMenu() {
		if (menuOpen) {
			menuOpen = false;
		} else {
			menuOpen = true;
		}
	}

	/**
	 * Shows the house advertisement stored at the saved index and moves the saved index on for the
	 * next call; it runs on the first start and on every restart.
	 */
	public void showAdvertisement() {
		// A publisher id of "0" selects the locally stored image advertisements; any other value
		// uses the banner controller set up in applyLayout.
		if(getString(R.string.publisher_id).equalsIgnoreCase("0")) {
			int adIndex = storage.getAdIndex();
			try {
				sharedDatabase.beginTransaction();
				adverts = null;
				adverts = advertisementImagesDao.queryBuilder().where(Advertisement_Images_Table_Dao.Properties.Id.eq(adIndex)).list();
				sharedDatabase.endTransaction();

			} catch (Exception e) {
				logError(e);
			}

			ImageView adImage = findViewById(R.id.img_advertisement);
			adImage.setOnClickListener(this);
			adImage.setScaleType(ImageView.ScaleType.FIT_XY);
			imageLoader = new BitmapLoader(CatalogProductActivty.this);

			// The image is loaded only when a row with the saved id exists, at full screen width
			// and 50 pixels high.
			if(adverts != null && adverts.size() > 0) {
				imageLoader.loadImage(CatalogProductActivty.this, adverts.get(0).getThumbnailImageUrl(), adImage, AppConfig.screenWidth, 50, false, false, true);
			}
			// Advance to the next advertisement, wrapping back to the first one.
			if(advertisementImagesDao.queryBuilder().count() >= (adIndex+1)){
				// With three advertisement rows: a saved index of 2 passes 3 >= 3 and becomes 3,
				// while an index of 3 fails 3 >= 4 and wraps to 1.
				adIndex = adIndex+1;
				storage.setAdIndex(adIndex);
			}else{
				adIndex = 1;
				storage.setAdIndex(adIndex);
			}
		}
	}

	/**
	 * The chosen product is passed to CatalogDetailsActivity through storage.setCurrentProduct,
	 * together with the selected catalog's name, rather than in the intent.
	 */
	public void openProductDetails(Catalog_Product_Table product) {
		Intent detailsIntent = new Intent(this,CatalogDetailsActivity.class);

		// A positive sub-catalog id is used as the product's catalog, otherwise the catalog id.
		ProductLink currentProduct = new ProductLink(
				product.getSubCatalogId() > 0L ? product.getSubCatalogId() : product.getCatalogId(),
				storage.getSelectedCatalog().getCatalogName(), product.getProductId(), product.getProductName(),
				product.getProductImage());
		storage.setCurrentProduct(currentProduct);
		startActivity(detailsIntent);
		overridePendingTransition(R.anim.slideinfromright,R.anim.slideouttoleft);
	}

	/**
	 * Sizes, pads and styles the header, menu, search panel and title in scaled units on the UI
	 * thread, registers this activity as the click listener, and sets up the banner advertisement
	 * when one is configured.
	 */
	private void applyLayout() {
		runOnUiThread(new Thread() {
			public void run() {
				try {
					// The client name and avatar are filled in only for a logged-in session;
					// otherwise the menu header keeps its layout state.
					if(sessionManager.isLoggedIn()) {
						menuRoot.setVisibility(View.VISIBLE);
						clientNameView.setText(sessionManager.getFullName());
						imageLoader = new BitmapLoader(CatalogProductActivty.this);
						clientImage.getLayoutParams().width = toScaledWidth(44);
						clientImage.getLayoutParams().height = toScaledWidth(44);
						imageLoader.loadImage(CatalogProductActivty.this, sessionManager.getClientImageUrl(), clientImage, 50, 50, true, true, false);
					}
					menuRoot.setPadding(toScaledWidth(10), toScaledHeight(10), toScaledWidth(10), toScaledHeight(10));
					menuLayout.setPadding(toScaledWidth(5), 0, 0, 0);

					searchPanel.setPadding(toScaledWidth(2), toScaledHeight(2), toScaledWidth(2), 0);
					searchInput.getLayoutParams().height = toScaledWidth(20);
					searchInput.getLayoutParams().width = toScaledWidth(211);
					searchInput.setTextSize(TypedValue.COMPLEX_UNIT_PX,toScaledWidthFloat(12));
					searchInput.setTypeface(storage.getFonts().inputTypeface);
					searchInput.setPadding(toScaledWidth(5), 0, toScaledWidth(5), 0);

					findViewById(R.id.vMenuSeperator1).getLayoutParams().height = toScaledHeight(1);
					clientNameView.setTypeface(storage.getFonts().nameTypeface);
					clientNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX,toScaledWidthFloat(12));

					findViewById(R.id.lltitle).getLayoutParams().height = toScaledHeight(44);
					findViewById(R.id.lltitle).setPadding(toScaledWidth(10), 0, toScaledWidth(10), 0);

					RelativeLayout cartLayout = findViewById(R.id.llAddToCartCount);
					cartLayout.getLayoutParams().width = toScaledWidth(30);
					cartLayout.getLayoutParams().height = toScaledWidth(30);
					cartLayout.setOnClickListener(CatalogProductActivty.this);

					RelativeLayout.LayoutParams searchIconParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					searchIconParams.addRule(RelativeLayout.LEFT_OF, cartLayout.getId());
					searchIconParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

					searchIconParams.setMargins(0, 0, 20, 0);
					searchIcon.setLayoutParams(searchIconParams);
					searchIcon.getLayoutParams().width = toScaledWidth(30);
					searchIcon.getLayoutParams().height = toScaledWidth(30);
					searchIcon.setOnClickListener(CatalogProductActivty.this);

					cancelButton.getLayoutParams().width = toScaledWidth(50);
					cancelButton.getLayoutParams().height = toScaledWidth(20);
					cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,toScaledWidthFloat(12));
					cancelButton.setOnClickListener(CatalogProductActivty.this);

					RelativeLayout.LayoutParams searchButtonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					searchButtonParams.addRule(RelativeLayout.LEFT_OF, cancelButton.getId());
					searchButtonParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

					searchButtonParams.setMargins(0, 0, 5, 0);
					searchButton.setLayoutParams(searchButtonParams);
					searchButton.getLayoutParams().width = toScaledWidth(50);
					searchButton.getLayoutParams().height = toScaledWidth(20);
					searchButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,toScaledWidthFloat(12));
					searchButton.setOnClickListener(CatalogProductActivty.this);

					cartCountView.setTextSize(TypedValue.COMPLEX_UNIT_PX,toScaledWidthFloat(15));
					cartCountView.setTypeface(storage.getFonts().headingTypeface);

					titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX,toScaledWidthFloat(15));
					titleText.setTypeface(storage.getFonts().headingTypeface);
					// The title comes from the sub-catalog when one is selected and from the
					// selected catalog otherwise.
					if(storage.getSubCatalog() != null) {
						title = storage.getSubCatalog().getName();
					} else {
						title = storage.getSelectedCatalog().getCatalogName();
					}
					// A title longer than 16 characters is cut to its first 15: a 17-character
					// name shows 15 characters, while a 16-character name stays whole.
					title = title.length() > 16 ? title.substring(0, 15) : title;
					titleText.setText(title.toUpperCase());
					// The title is shown in upper case unless the nav_ttl_sml resource is "1", in
					// which case its original case is kept.
					if(getString(R.string.nav_ttl_sml).equalsIgnoreCase("1")){
						titleText.setText(title);
					}
					ImageView menuButton = findViewById(R.id.txtButton);
					menuButton.getLayoutParams().width = toScaledWidth(30);
					menuButton.getLayoutParams().height = toScaledWidth(30);
					menuButton.setOnClickListener(CatalogProductActivty.this);

					errorText.setTextSize(TypedValue.COMPLEX_UNIT_PX,toScaledWidthFloat(15));
					errorText.setTypeface(storage.getFonts().messageTypeface);
					errorText.setText(getResources().getString(R.string.no_data));
					// With a real publisher id the advertisement layout is emptied and hidden
					// until a banner arrives.
					if(!getString(R.string.publisher_id).equalsIgnoreCase("0")) {
						adLayout.removeAllViews();
						adLayout.setVisibility(View.GONE);
						adManager = new AdBannerController(CatalogProductActivty.this, new AdListener2() {
							@Override
							public void onAdLoaded() {
								// When a banner loads, both grids are anchored above the ad layout
								// so the banner does not cover their last rows, and only then is
								// the layout made visible.
								if(isSdkSupported()) {									
									RelativeLayout.LayoutParams productGridParams = (RelativeLayout.LayoutParams)productGrid.getLayoutParams();
									productGridParams.addRule(RelativeLayout.ABOVE, R.id.llGoogleAd);
									productGrid.setLayoutParams(productGridParams);
									
									RelativeLayout.LayoutParams searchGridParams = (RelativeLayout.LayoutParams)searchGrid.getLayoutParams();
									searchGridParams.addRule(RelativeLayout.ABOVE, R.id.llGoogleAd);
									searchGrid.setLayoutParams(searchGridParams);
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
	@Override
	protected void onRestart() {
		// From here on onPostStart skips the first-start setup; only the cart badge and the house
		// advertisement are refreshed.
		initialLoad = false;
		try {
			updateCartCount();
			showAdvertisement();
		} catch (Exception e) {
			logError(e);
		}
		if(adManager != null)
        	adManager.resume();
		super.onRestart();
	}

	@Override
	public void onResume() {
		// Turns the global auto-load flag on each time this screen comes to the front.
		AppConfig.autoLoadEnabled = true;
		super.onResume();
	}

	@Override
	protected void onStop() {
		// The banner is paused when the screen stops and resumed in onRestart.
		if(adManager !=null
				) adManager.pause();
		super.onStop();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txtButton:
			toggleMenu();
			logSelectContent(TrackingIds.ScreenName.CatalogProductActivty.name(), TrackingIds.ClickEvent.MENU_BUTTON_PRESS.name());
			buildMenu(TrackingIds.ScreenName.CatalogProductActivty.name(), tracksLayout);
			toggleSlidingMenu();
			hideKeyboard(searchInput);
			break;
		case R.id.img_client:
			openAvatarSettings(TrackingIds.ScreenName.CatalogProductActivty.name());
			break;

		// A house advertisement click is handled only when rows are loaded and the menu is closed,
		// so a tap on the image while the menu is open does nothing.
		case R.id.img_advertisement:
			String typeDesc="";
			Long categoryId = null,articleId = null;
			if(adverts.size() > 0){
				if(!menuOpen){
					typeDesc=adverts.get(0).getTypeDesc();
					// A "link" advertisement opens its description as a URL in a viewer; an
					// "article" advertisement holds JSON whose "c" and "a" fields are the category
					// and article ids.
					if(adverts.get(0).getType().equalsIgnoreCase("link")){
						try {
							Intent linkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(typeDesc));
							linkIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
							startActivity(linkIntent);
						}catch (Exception e) {
							logError(e);
						}
					}else if(adverts.get(0).getType().equalsIgnoreCase("article")){
						try {
							JSONObject adData = new JSONObject(adverts.get(0).getTypeDesc());
							categoryId =Long.valueOf(adData.getString("c"));
							articleId =Long.valueOf(adData.getString("a"));

							String categoryName = getCategoryName(categoryId);
							String articleName = getArticleTitle(articleId, categoryId);

							// The article screen opens only when both the category and the article
							// are found in the local tables; otherwise, if isAvailable is true,
							// the home screen is opened instead.
							if (categoryName != null && articleName != null) {
								Intent intent = new Intent(this, ArticleDetailsActivity.class);		    
								ArticleLink link = new ArticleLink(categoryId, categoryName, articleId, articleName);
								storage.setArticleLink(link);
								startActivityForResult(intent, 2002);
							}else if(isAvailable()) {
								Intent homeIntent = new Intent(this, HomeActivity.class);
								homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivityForResult(homeIntent, 2002);
							}
						} catch (Exception e) {
							logError(e);
						}
					}
				}
			}
			break;
		// The badge layout and the count text both open the favourites list.
		case R.id.llAddToCartCount:
		case R.id.txtAddToCartCount:
			try {
				Intent intent = new Intent(CatalogProductActivty.this, AddToFavListActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				overridePendingTransition(R.anim.slideinfromright,R.anim.slideouttoleft);
			} catch (Exception e) {
				logError(e);
			}
			break;
		// The header search icon shows or hides the search panel, giving the input focus and
		// toggling the keyboard when showing it.
		case R.id.searchButton:		
			if(searchPanel.getVisibility() == View.GONE) {
				searchPanel.setVisibility(View.VISIBLE);
				searchInput.requestFocus();
				toggleKeyboard();
			} else {
				searchPanel.setVisibility(View.GONE);
				hideKeyboard(searchInput);					
			}
			break;

		case R.id.Search:			
			performSearch();
			break;
		// Cancel toggles the panel the same way, without moving focus to the input.
		case R.id.cancelSearch:			
			if(searchPanel.getVisibility() == View.GONE) {
				searchPanel.setVisibility(View.VISIBLE);
				toggleKeyboard();
			} else {
				searchPanel.setVisibility(View.GONE);
				hideKeyboard(searchInput);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Searches product names and product description text for the typed query and shows the
	 * matches in the search grid, on the UI thread.
	 */
	private void performSearch() {
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				try {					
					searchQuery=searchInput.getText().toString();							
					searchQuery = searchQuery.trim();
					// Queries shorter than two characters after trimming are ignored without any
					// message.
					if (searchQuery.length() > 1) {
						if (matchedProducts != null && detailMatches != null && searchResults != null) {
							matchedProducts.clear();
							detailMatches.clear();
							searchResults.clear();
						} else {
							searchResults = new ArrayList<Catalog_Product_Table>();
							matchedProducts = new ArrayList<Catalog_Product_Table>();
							detailMatches = new ArrayList<Catalog_Details_Table>();
						}
						// Both queries use SQL LIKE with the query wrapped in %, so "ab" matches
						// any name or description containing "ab".
						matchedProducts = (ArrayList<Catalog_Product_Table>) catalogProductDao.queryBuilder().where(Catalog_Product_Table_Dao.Properties.Product_name.like("%"+searchQuery+"%")).list();								
						
						detailMatches = (ArrayList<Catalog_Details_Table>) catalogDetailsDao.queryBuilder().where(Catalog_Details_Table_Dao.Properties.Product_desc_search.like("%"+searchQuery+"%")).list();						
						// Each description match adds the products with that product id to the
						// name matches, so a product can appear more than once at this point.
						for (int i = 0; i < detailMatches.size(); i++) {						
							searchResults = (ArrayList<Catalog_Product_Table>) catalogProductDao.queryBuilder().where(Catalog_Product_Table_Dao.Properties.Product_id.eq(detailMatches.get(i).getProductId())).list();
							matchedProducts.addAll(searchResults);
							searchResults.clear();
						}						
						// Keeps the first product for each distinct image value, so repeats from
						// the two queries collapse into one grid cell.
						List<String> productImages = new ArrayList<String>();
						if (matchedProducts != null && matchedProducts.size() > 0) {
							for (int i=0; i < matchedProducts.size(); i++) {								
								if (!productImages.contains(matchedProducts.get(i).getProductImage())) {    
									productImages.add(matchedProducts.get(i).getProductImage());
								}
							}	
							for (int i =0; i < productImages.size(); i++) {
								for (int j = 0; j < matchedProducts.size(); j++) {		
									if (matchedProducts.get(j).getProductImage() == productImages.get(i)) {
										searchResults.add(matchedProducts.get(j));	
										break;
									}
								}	
							}	
							// The results replace the products in storage, the product grid is
							// swapped for the search grid, the title becomes the search result
							// label and the keyboard is hidden.
							if (searchResults != null && searchResults.size() > 0) {
								storage.setProducts(searchResults);
								productGrid.setVisibility(View.GONE);
								searchGrid.setVisibility(View.VISIBLE);							
								searchAdapter = new CatalogProductAdapter2(CatalogProductActivty.this , searchResults);
								searchAdapter.notifyDataSetChanged();
								titleText.setText(getString(R.string.search_result).toUpperCase());
								searchGrid.setAdapter(searchAdapter);
								InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
								searchActive = true;
							} 
						} else {
							// With no name or description match, a dialog with a single OK button
							// reports that there is nothing to display.
							AlertDialog.Builder builder = new AlertDialog.Builder(CatalogProductActivty.this);
							builder.setMessage(getResources().getString(R.string.no_article_to_display))
							.setCancelable(false)
							.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
								public void onClick(final DialogInterface dialog, final int id) {
								}
							});
							builder.create().show();
						}
					}						
					// The query is reset after every search, whether or not it produced results.
					searchQuery="";					
				} catch(Exception e) {
					logError(e);
				}
			}
		});
	}


	/**
	 * Returns the name of the first article matching both the category and the article id, or null
	 * when none matches.
	 */
	public String getArticleTitle(long articleId, long categoryId){
		String name=null;
		QueryBuilder<Articles_Table> qb = articlesDao.queryBuilder();
		qb.where(Articles_Table_Dao.Properties.Cat_ref_id.eq(categoryId),Articles_Table_Dao.Properties.Article_id.eq(articleId));
		if(qb.list().size()>0){
			Articles_Table article = qb.list().get(0);	
			name = article.getArticleName();
		}
		return name;
	}

	/**
	 * Returns the name of the first category with the given id, or null when none matches.
	 */
	public String getCategoryName(long categoryId) {
		String categoryName =null;
		QueryBuilder<Categories_Table> qb = categoriesDao.queryBuilder();			
		qb.where(Categories_Table_Dao.Properties.Cat_id.eq(categoryId));
		if(qb.list().size()>0){
			categoryName = qb.list().get(0).getCategoryName();	

		}
		return categoryName;
	}

	private class CatalogGestureListener extends GestureDetector.SimpleOnGestureListener {
		// A swipe to the left closes the open menu, a swipe to the right opens it.
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			boolean result = false;
			// A fling counts only when it moves more than 100 pixels horizontally with a
			// horizontal speed above 150; a leftward one closes an open menu, a rightward one
			// opens a closed menu.
			if(e1.getX() - e2.getX() > 100 && Math.abs(velocityX) > 150) {				
				if(menuOpen) {
					// Before closing the menu, the adapter's pressed cell gets its original image
					// back and the pressed reference is dropped.
					if(productAdapter != null && productAdapter.originalDrawable !=null){
						if(productAdapter.pressedView !=null) {
							productAdapter.pressedView.setImageDrawable(productAdapter.originalDrawable);
							productAdapter.pressedView =null;
						}
					}
					result = true;
					toggleMenu();
					toggleSlidingMenu();
				}
			} else if (e2.getX() - e1.getX() > 100 && Math.abs(velocityX) > 150){
				if(!menuOpen) {
					result = true;
					toggleMenu();
					buildMenu(TrackingIds.ScreenName.CatregoryArticlesActivty.name(), tracksLayout);
					toggleSlidingMenu();
				}
			}
			return result;
		}
		// catch the press event.
		@Override
		public boolean onSingleTapConfirmed(MotionEvent event) {
			// Single taps are reported as handled only while the menu is closed.
			if(menuOpen) {
				return false;
			} else {
				return true;
			}
		}
	}

	/**
	 * Fills the grid from the loaded products, opens the details directly when there is exactly
	 * one product, and shows the no-data message when there are none or loading failed.
	 */
	private void showProducts() {
		try {
			if(products != null && products.size() > 0) {				
				if(products.size() == 1) {
					// The grid is finished after opening the single product, so back from the
					// details does not return to a one-item list.
					openProductDetails(products.get(0));
					finish();
				} else {
					productAdapter = new CatalogProductAdapter2(CatalogProductActivty.this, products);
					productGrid.setAdapter(productAdapter);
					// A turn before the load ended showed the no-data message.
					errorText.setVisibility(View.GONE);
				}				
			} else {
				errorText.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			logError(e);
			restartApp();
		}
	}

	/**
	 * Loads the products off the UI thread between showLoading and hideLoading, then hands them to
	 * showProducts.
	 */
	private class LoadProductsTask extends AsyncTask< Void, Void, Void > {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoading();
		}
		@Override
		protected Void doInBackground(Void... params) {
			try {
				// With no selected sub-catalog, -1 is used, so only products whose sub-catalog
				// reference equals -1 are listed.
				long subCatalogId = -1;
				if(storage.getSubCatalog() != null) {
					subCatalogId = storage.getSubCatalog().getSubCatalogId();
				}
				// Products must match both the selected catalog id and the sub-catalog id, and are
				// ordered by their row id.
				products = catalogProductDao.queryBuilder().where(Catalog_Product_Table_Dao.Properties.Catg_pro_ref_id.eq(storage.getSelectedCatalog().getCatalogId()),
						Catalog_Product_Table_Dao.Properties.Subcatg_pro_ref_id.eq(subCatalogId)).orderAsc(Catalog_Product_Table_Dao.Properties.Id).list();
				storage.setProducts(products);
			} catch (Exception e) {
				logError(e);
			} 
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			showProducts();
			hideLoading();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// These request codes, including 2002 used by the advertisement click, close the sliding
		// menu when the started screen returns, resetting menuOpen first if it was set.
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
			if (menuOpen) {
				toggleMenu();
			}
			closeSlidingMenu();
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The menu key opens or closes the menu and logs the press; the back key leaves search results
	 * first and only then closes the screen.
	 */
	@Override
	public void onKeyUnhandled(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			toggleMenu();
			logSelectContent(TrackingIds.ScreenName.CatalogProductActivty.name(), TrackingIds.ClickEvent.MENU_BUTTON_PRESS.name());
			buildMenu(TrackingIds.ScreenName.CatalogProductActivty.name(), tracksLayout);
			toggleSlidingMenu();
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (searchActive) {
				// Leaving search restores the product grid, hides the search panel and puts back
				// the catalog title with the same casing rule as applyLayout.
				productGrid.setVisibility(View.VISIBLE);
				searchGrid.setVisibility(View.GONE);
				searchPanel.setVisibility(View.GONE);
				titleText.setText(title.toUpperCase());
				if(getString(R.string.nav_ttl_sml).equalsIgnoreCase("1")){
					titleText.setText(title);
				}
				searchActive = false;
			} else {
				finish();
				overridePendingTransition(R.anim.slideinfromleft, R.anim.slideouttoright);
			}
		} 
	}

	/**
	 * Empties and drops the product and advertisement lists before the screen is destroyed.
	 */
	@Override
	public void onPreDestroy() {
		if (products != null) {
			products.clear();
		}
		products = null;
		if (adverts != null) {
			adverts.clear();
		}
		adverts = null;
	}
}
