/*
 * Shows one catalog product. LoadCatalogTask reads its details, images and product rows from
 * greenDAO tables off the UI thread, then showProductDetails renders a gallery image, an HTML
 * description in a WebView, and previous/next product controls. storage.getCurrentProduct() is the
 * shared key for every query, and navigateCatalog replaces it and reruns the task to move between
 * products. onCreate binds views, onPostStart builds the layout and starts the first load, and
 * onConfigurationChanged rebuilds and re-renders in place. The loading and menuOpen flags gate
 * clicks, advertisement handling and gesture handling, and favoriteDao holds favorites plus the
 * count shown in the title bar.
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
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnera.config.AppConfig;
import com.garnera.config.TrackingIds;
import com.garnera.model.ArticleLink;
import com.garnera.model.BitmapLoader;
import com.garnera.model.ProductLink;
import com.garnera.model.ZoomImageView;
import com.garnera.tables.AddToFav_Table;
import com.garnera.tables.AddToFav_Table_Dao;
import com.garnera.tables.Advertisement_Images_Table;
import com.garnera.tables.Articles_Table;
import com.garnera.tables.Articles_Table_Dao;
import com.garnera.tables.Catalog_Details_Table;
import com.garnera.tables.Catalog_Details_Table_Dao;
import com.garnera.tables.Catalog_Images_Table;
import com.garnera.tables.Catalog_Images_Table_Dao;
import com.garnera.tables.Catalog_Product_Read_Table;
import com.garnera.tables.Catalog_Product_Read_Table_Dao;
import com.garnera.tables.Catalog_Product_Table;
import com.garnera.tables.Catalog_Product_Table_Dao;
import com.garnera.tables.Categories_Table;
import com.garnera.tables.Categories_Table_Dao;
import com.garnera.tables.Comment_Table;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Inherits the sliding menu, DAOs, session manager, shared storage and scaling helpers from
 * HomeBaseActivity; this class adds loading, rendering and navigation for a single product.
 */
public class CatalogDetailsActivity extends HomeBaseActivity
{

	/**
	 * True until onRestart runs; after that onPostStart skips the rebuild and reload, so returning
	 * to the screen keeps the rendered product and only refreshes favorite state.
	 */
	private boolean firstLoad = true;
	private LinearLayout contentLayout;
	private BitmapLoader imageLoader;
	private TextView headingView = null;
	private TextView clientNameView = null;
	private TextView cartCountView = null;
	private TextView titleView = null;
	/**
	 * Rows matching the current product's catalog ref id and product id; showProductDetails
	 * renders only the first row and treats an empty list as nothing to show.
	 */
	private List<Catalog_Details_Table> catalogDetails = null;
	/**
	 * Image rows for the current product, also handed to storage; only the first image is loaded
	 * here.
	 */
	private List<Catalog_Images_Table> catalogImages = null;
	private LinearLayout menuLayout = null;
	private LinearLayout tracksLayout = null;
	private LinearLayout prevCatalogLayout = null;
	private LinearLayout nextCatalogLayout = null;
	private List<Advertisement_Images_Table> advertisements = null;
	private Catalog_Details_Table currentDetails = null;
	private List<Comment_Table> comments = null;
	/**
	 * Product rows for the current product id; loadCatalogData takes the catalog and sub-catalog
	 * ids from the first row.
	 */
	public List<Catalog_Product_Table> products;
	private ImageView clientImage = null;
	private ImageView addToCartButton = null;
	private ImageView removeFromCartButton = null;
	private ImageView nextCatalogIcon = null;
	private ImageView prevCatalogIcon = null;
	private RelativeLayout menuContainer = null;
	/**
	 * Toggled by toggleMenu and read by the swipe listener and the advertisement click case.
	 */
	private boolean menuOpen = false;

	/**
	 * Read markers for the current product; a marker is added when the query returns none.
	 */
	public List<Catalog_Product_Read_Table> productReads;
	/**
	 * Replaced by a new instance on each setupLayout call; showProductDetails adds whichever
	 * instance is current to contentLayout.
	 */
	private GestureWebView webView = null;
	/**
	 * Stays null until showProductDetails finds detail rows, so the gallery arrows and share
	 * button check it before use.
	 */
	private ZoomImageView galleryImage = null;

	private ImageView nextImage = null;
	private ImageView prevImage = null;

	/**
	 * Starts true, so clicks that arrive before the first load finishes are ignored.
	 */
	private boolean loading = true;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The two layouts, slide duration and menu side are set before super.onCreate, so they are
		// already in place while the base class's onCreate runs.
		setLayouts(R.layout.sliding_menu, R.layout.product_details);
		setSlideDuration(300L);
		setMenuMode(MENU_LEFT);
		super.onCreate(savedInstanceState);

		// Screen metrics are refreshed before any toScaledWidth or toScaledHeight call sizes a
		// view.
		updateScreenMetrics();

		headingView = findViewById(R.id.txt_product_heading);
		cartCountView = findViewById(R.id.txtAddToCartCount);
		cartCountView.setOnClickListener(this);

		tracksLayout = findViewById(R.id.tracks);
		menuContainer = findViewById(R.id.rr_menu);
		menuLayout = findViewById(R.id.ll_menu);

		clientImage   = findViewById(R.id.img_client);
		clientImage.setOnClickListener(this);
		clientNameView = findViewById(R.id.tv_client_name);

		addToCartButton  = findViewById(R.id.txt_add_to_cart);
		addToCartButton.setOnClickListener(this);
		removeFromCartButton  = findViewById(R.id.remove_from_cart);
		removeFromCartButton.setOnClickListener(this);
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig)
	{
		// apply the app's selected language
		Resources resources = getResources();
		DisplayMetrics displayMetrics = resources.getDisplayMetrics();
		Configuration configuration = resources.getConfiguration();
		configuration.locale = new Locale(sessionManager.getLanguage());
		resources.updateConfiguration(configuration, displayMetrics);

		// Order matters. The locale is applied first so the views are rebuilt with the chosen
		// language's strings. setupLayout then creates a new webView before showProductDetails adds
		// it to contentLayout.
		updateScreenMetrics();
		setupLayout();
		showProductDetails();
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onPostStart()
	{
		handleLowMemory();
		// On the first start the layout must exist before the task runs, because onPostExecute
		// renders into contentLayout and webView, which setupLayout creates.
		if(firstLoad)
		{
			loading = true;
			setupLayout();
			new LoadCatalogTask().execute();
		}
	}

	private void setupLayout()
	{
		// The Thread is used only as a Runnable and is never started. When called from the UI
		// thread, as in onConfigurationChanged, runOnUiThread runs it immediately, so the layout
		// is built before showProductDetails.
		runOnUiThread(new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					// The menu container and avatar are shown only for a logged-in session; for
					// other sessions they keep their layout defaults.
					if(sessionManager.isLoggedIn())
					{
						menuContainer.setVisibility(View.VISIBLE);
						clientNameView.setText(sessionManager.getFullName());
						imageLoader = new BitmapLoader(CatalogDetailsActivity.this);
						// The avatar is sized to 44 scaled units, while the bitmap is requested at
						// 50 by 50.
						clientImage.getLayoutParams().width = toScaledWidth(44);
						clientImage.getLayoutParams().height = toScaledWidth(44);
						imageLoader.loadImage(CatalogDetailsActivity.this, sessionManager.getClientImageUrl(), clientImage, 50, 50, true, true, false);
					}

					menuContainer.setPadding(toScaledWidth(10), toScaledHeight(10), toScaledWidth(10), toScaledHeight(10));
					menuLayout.setPadding(toScaledWidth(5), 0, 0, 0);
					findViewById(R.id.vMenuSeperator1).getLayoutParams().height = toScaledHeight(1);
					clientNameView.setTypeface(storage.getFonts().regularTypeface);
					clientNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, toScaledWidthFloat(12));

					contentLayout = findViewById(R.id.ll2);
					contentLayout.setPadding(toScaledWidth(8), 0, toScaledWidth(8), 0);
					findViewById(R.id.lltitle).getLayoutParams().height = toScaledHeight(44);
					findViewById(R.id.lltitle).setPadding(toScaledWidth(10), 0, toScaledWidth(10), 0);
					titleView = findViewById(R.id.txttitle);
					titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, toScaledWidthFloat(15));
					titleView.setTypeface(storage.getFonts().boldFont);

					String title = "";

					// A name longer than 16 characters is cut to its first 15, so a 17-character
					// name shows 15 characters while a 16-character name is kept whole.
					if(storage.getCurrentProduct().getProductName().length() > 16)
					{
						title = storage.getCurrentProduct().getProductName().substring(0, 15);
					}
					else
					{
						title = storage.getCurrentProduct().getProductName();
					}
					titleView.setText(title.toUpperCase());
					// When the nav_ttl_sml resource is "1", the upper-cased title is replaced by
					// its original case.
					if(getString(R.string.nav_ttl_sml).equalsIgnoreCase("1"))
						titleView.setText(title);

					ImageView menuButton = findViewById(R.id.txtButton);
					menuButton.getLayoutParams().width = toScaledWidth(30);
					menuButton.getLayoutParams().height = toScaledWidth(30);
					menuButton.setOnClickListener(CatalogDetailsActivity.this);

					ImageView shareButton = findViewById(R.id.txtShareButton);
					shareButton.getLayoutParams().width = toScaledWidth(30);
					shareButton.getLayoutParams().height = toScaledWidth(30);
					shareButton.setOnClickListener(CatalogDetailsActivity.this);

					RelativeLayout.LayoutParams cartLayoutParams;
					// These params replace the width and height set on cartLayout's old params
					// just below, once setLayoutParams runs, so the final size is 30 by 30 scaled
					// units placed left of the share button with a 10-unit right margin.
					cartLayoutParams = new RelativeLayout.LayoutParams(toScaledWidth(30), toScaledWidth(30));
					cartLayoutParams.addRule(RelativeLayout.LEFT_OF, shareButton.getId());
					cartLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
					cartLayoutParams.setMargins(0, 0, toScaledWidth(10), 0);

					RelativeLayout cartLayout = findViewById(R.id.llAddToCartCount);
					cartLayout.getLayoutParams().width = toScaledWidth(30);
					cartLayout.getLayoutParams().height = toScaledWidth(30);
					cartLayout.setOnClickListener(CatalogDetailsActivity.this);
					cartLayout.setLayoutParams(cartLayoutParams);

					cartCountView.setTextSize(TypedValue.COMPLEX_UNIT_PX, toScaledWidthFloat(15));
					cartCountView.setTypeface(storage.getFonts().boldFont);

					addToCartButton.getLayoutParams().width = toScaledWidth(74);
					addToCartButton.getLayoutParams().height = toScaledWidth(30);
					removeFromCartButton.getLayoutParams().width = toScaledWidth(74);
					removeFromCartButton.getLayoutParams().height = toScaledWidth(30);

					prevCatalogLayout = findViewById(R.id.rl_prev_catalog);
					prevCatalogLayout.getLayoutParams().width = toScaledWidth(30);
					prevCatalogLayout.setOnClickListener(CatalogDetailsActivity.this);

					nextCatalogIcon = findViewById(R.id.next_catalog);
					nextCatalogIcon.getLayoutParams().width = toScaledWidth(20);
					nextCatalogIcon.getLayoutParams().height = toScaledWidth(20);
					nextCatalogIcon.setOnClickListener(CatalogDetailsActivity.this);

					nextCatalogLayout = findViewById(R.id.rl_next_catalog);
					nextCatalogLayout.getLayoutParams().width = toScaledWidth(30);
					nextCatalogLayout.setOnClickListener(CatalogDetailsActivity.this);

					prevCatalogIcon = findViewById(R.id.prev_catalog);
					prevCatalogIcon.getLayoutParams().width = toScaledWidth(20);
					prevCatalogIcon.getLayoutParams().height = toScaledWidth(20);
					prevCatalogIcon.setOnClickListener(CatalogDetailsActivity.this);

					findViewById(R.id.llNext).setOnClickListener(CatalogDetailsActivity.this);
					findViewById(R.id.rlPrev).setOnClickListener(CatalogDetailsActivity.this);

					nextImage = findViewById(R.id.imgNext);
					nextImage.getLayoutParams().width = toScaledWidth(30);
					nextImage.getLayoutParams().height = toScaledWidth(30);
					nextImage.setOnClickListener(CatalogDetailsActivity.this);

					prevImage = findViewById(R.id.imgPrev);
					prevImage.getLayoutParams().width = toScaledWidth(30);
					prevImage.getLayoutParams().height = toScaledWidth(30);
					prevImage.setOnClickListener(CatalogDetailsActivity.this);

					// A new WebView is created on every call, with zoom gestures on, zoom buttons
					// hidden and JavaScript enabled for the HTML description that
					// showProductDetails loads.
					webView = new GestureWebView(CatalogDetailsActivity.this);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
					webView.setLayoutParams(params);
					webView.setBackgroundColor(Color.WHITE);
					webView.setVerticalScrollBarEnabled(false);
					webView.setHorizontalScrollBarEnabled(false);
					webView.setPadding(toScaledWidth(15), 0, toScaledWidth(15), 0);
					webView.setWebChromeClient(new WebChromeClient());
					webView.getSettings().setBuiltInZoomControls(true);
					webView.getSettings().setSupportZoom(true);
					webView.getSettings().setDisplayZoomControls(false);
					webView.getSettings().setJavaScriptEnabled(true);
					webView.getSettings().setPluginState(WebSettings.PluginState.ON);
					webView.getSettings().setDefaultTextEncodingName("utf-8");

				}
				catch(Exception e)
				{
					logError(e);
				}
			}
		});
	}

	@Override
	protected void onRestart()
	{
		firstLoad = false;
		try
		{
			refreshFavoriteState();
		}
		catch(Exception e)
		{
			logError(e);
		}
		super.onRestart();
	}

	private void refreshFavoriteState()
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					// The badge shows the number of all favorite rows, not only those for this
					// product.
					cartCountView.setText("" + favoriteDao.queryBuilder().list().size());
					QueryBuilder<AddToFav_Table> queryBuilder = favoriteDao.queryBuilder();
					// If any favorite row has the current product id, the remove button is shown
					// in place of the add button.
					queryBuilder.where(AddToFav_Table_Dao.Properties.Product_id.eq(storage.getCurrentProduct().getProductId()));
					List<AddToFav_Table> productFavorites = queryBuilder.list();
					if(productFavorites.size() > 0)
					{
						addToCartButton.setVisibility(View.GONE);
						removeFromCartButton.setVisibility(View.VISIBLE);
					}
					else
					{
						addToCartButton.setVisibility(View.VISIBLE);
						removeFromCartButton.setVisibility(View.GONE);
					}
				}
				catch(Exception e)
				{
					logError(e);
				}
			}
		});
	}

	private void toggleMenu()
	{
		// While menuOpen is true, WebView zoom support is turned off, advertisement clicks are
		// ignored, and scrolls and single taps are consumed by the gesture listener. Every call
		// flips the flag.
		if(menuOpen)
		{
			webView.getSettings().setSupportZoom(true);
			menuOpen = false;
		}
		else
		{
			menuOpen = true;
			webView.getSettings().setSupportZoom(false);
		}
	}

	@Override
	public void onClick(View v)
	{
		// Clicks are dropped while a load is running. loading is set in onPreExecute and cleared
		// in onPostExecute, or in showProductDetails when rendering fails.
		if(!loading)
		{
			switch(v.getId())
			{
				// The menu flag is flipped and the menu built before the sliding menu is toggled,
				// so the flag already matches the new menu state.
				case R.id.txtButton:
					toggleMenu();
					logSelectContent(TrackingIds.ScreenName.CatalogDetailsActivity.name(), TrackingIds.ClickEvent.MENU_BUTTON_PRESS.name());
					buildMenu(TrackingIds.ScreenName.CatalogDetailsActivity.name(), tracksLayout);
					toggleSlidingMenu();
					break;

				case R.id.imgPrev:
				case R.id.rlPrev:
					if(galleryImage != null)
						galleryImage.showPrevious();
					break;
				case R.id.imgNext:
				case R.id.llNext:
					if(galleryImage != null)
						galleryImage.showNext();
					break;

				case R.id.img_advertisement:
					// Only the first advertisement is used; its type, compared without case, picks
					// between opening a link and opening an article.
					if(advertisements.size() > 0)
					{
						// An advertisement only opens while the menu is closed.
						if(menuOpen == false)
						{
							if(advertisements.get(0).getType().equalsIgnoreCase("link"))
							{
								try
								{
									// For a "link" advertisement, typeDesc is parsed as a URI and
									// opened with ACTION_VIEW; a failure to start it is logged.
									Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(advertisements.get(0).getTypeDesc()));
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
									startActivity(intent);
								}
								catch(Exception e)
								{
									logError(e);
								}
							}
							else if(advertisements.get(0).getType().equalsIgnoreCase("article"))
							{
								try
								{
									// For an "article" advertisement, typeDesc is a JSON object
									// whose "c" and "a" values are strings holding the category
									// and article ids; for example {"c":"3","a":"12"} gives catId
									// 3 and articleId 12.
									JSONObject adData = new JSONObject(advertisements.get(0).getTypeDesc());
									Long catId = Long.valueOf(adData.getString("c"));
									Long articleId = Long.valueOf(adData.getString("a"));
									String catTitle = getCategoryName(catId);
									String articleTitle = getArticleTitle(articleId, catId);
									// Both lookups must find a row; otherwise, when isAvailable
									// returns true, the user goes to HomeActivity with CLEAR_TOP.
									if(catTitle != null && articleTitle != null)
									{
										Intent intent = new Intent(CatalogDetailsActivity.this, ArticleDetailsActivity.class);
										ArticleLink articleLink = new ArticleLink(catId, catTitle, articleId, articleTitle);
										storage.setArticleLink(articleLink);
										startActivity(intent);
									}
									else
									{
										if(isAvailable())
										{
											Intent intent = new Intent(CatalogDetailsActivity.this, HomeActivity.class);
											intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
											startActivity(intent);
										}
									}
								}
								catch(Exception e)
								{
									logError(e);
								}
							}
						}
					}
					break;

				case R.id.txtShareButton:
					logSelectContent(TrackingIds.ScreenName.CatalogDetailsActivity.name(), TrackingIds.ClickEvent.SHARE_BUTTON_PRESS.name());
					if(galleryImage != null)
					{
						// The shown drawable is cast to BitmapDrawable and its bitmap saved to the
						// MediaStore; insertImage returns the new content URI as a string, or
						// null, in which case nothing is shared.
						BitmapDrawable drawable = (BitmapDrawable) galleryImage.getDrawable();
						Bitmap bitmap = drawable.getBitmap();
						String path = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, "title", null);
						if (path == null) {
							break;
						}
						Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
						sharingIntent.setType("image/*");
						// The chooser receives the product name as text and the saved image URI as
						// the stream.
						sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, storage.getCurrentProduct().getProductName());
						sharingIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.parse(path));
						startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.select_app)));
					}
					else
					{
						showMessageDialog(getString(R.string.No_Image_To_Share));
					}
					break;

				case R.id.llAddToCartCount:
				case R.id.txtAddToCartCount:
					try
					{
						// CLEAR_TOP reuses an AddToFavListActivity already in the back stack and
						// closes the activities above it.
						Intent intent = new Intent(CatalogDetailsActivity.this, AddToFavListActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						overridePendingTransition(R.anim.slideinfromright, R.anim.slideouttoleft);
					}
					catch(Exception e)
					{
						logError(e);
					}
					break;

				case R.id.txt_add_to_cart:
					// Both favorite buttons go through updateFavorite, which writes the row and
					// swaps the two buttons.
					updateFavorite(true);
					break;

				case R.id.remove_from_cart:
					updateFavorite(false);
					break;

				case R.id.prev_catalog:
				case R.id.rl_prev_catalog:
					// Both the arrow icon and its surrounding layout trigger the same navigation.
					navigateCatalog(false);
					break;

				case R.id.next_catalog:
				case R.id.rl_next_catalog:
					navigateCatalog(true);
					break;

				case R.id.img_client:
					openAvatarSettings(TrackingIds.ScreenName.CatalogDetailsActivity.name());
					break;

				default:
					break;
			}
		}
	}

	private void updateFavorite(final boolean isAdded)
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					if(isAdded == true)
					{
						// insertOrReplace replaces a row with the same key rather than adding
						// another, and the badge count is re-read from the table after the write.
						favoriteDao.insertOrReplace(new AddToFav_Table(storage.getCurrentProduct().getProductId(), storage.getCurrentProduct().getProductImage(), storage.getCurrentProduct().getProductName()));
						cartCountView.setText("" + favoriteDao.queryBuilder().list().size());
						removeFromCartButton.setVisibility(View.VISIBLE);
						addToCartButton.setVisibility(View.GONE);
					}
					else
					{
						// The delete is keyed on a newly built entity holding the current
						// product's id, image and name.
						favoriteDao.delete(new AddToFav_Table(storage.getCurrentProduct().getProductId(), storage.getCurrentProduct().getProductImage(), storage.getCurrentProduct().getProductName()));
						cartCountView.setText("" + favoriteDao.queryBuilder().list().size());
						removeFromCartButton.setVisibility(View.GONE);
						addToCartButton.setVisibility(View.VISIBLE);
					}
				}
				catch(Exception e)
				{
					logError(e);
				}
			}
		});
	}

	/**
	 * Both the category ref id and the article id must match; the first match's name is returned,
	 * or null when none matches.
	 */
	public String getArticleTitle(long articleId, long catId)
	{
		QueryBuilder<Articles_Table> queryBuilder = articlesDao.queryBuilder();
		queryBuilder.where(Articles_Table_Dao.Properties.Cat_ref_id.eq(catId), Articles_Table_Dao.Properties.Article_id.eq(articleId));
		List<Articles_Table> articles = queryBuilder.list();
		if(articles.size() > 0)
		{
			return articles.get(0).getArticleName();
		}
		return null;
	}

	/**
	 * Returns the first matching category's name, or null when no row has that id, which sends the
	 * article advertisement to its fallback path.
	 */
	public String getCategoryName(long catId)
	{
		QueryBuilder<Categories_Table> queryBuilder = categoriesDao.queryBuilder();
		queryBuilder.where(Categories_Table_Dao.Properties.Cat_id.eq(catId));
		List<Categories_Table> categories = queryBuilder.list();

		if(categories.size() > 0)
		{
			return categories.get(0).getCategoryName();
		}
		return null;
	}

	/**
	 * Runs on the AsyncTask's background thread and only fills fields and tables; rendering
	 * happens later in showProductDetails on the UI thread.
	 */
	private void loadCatalogData()
	{
		try
		{
			if(catalogDetails != null)
			{
				catalogDetails.clear();
			}
			// The DAOs are initialised before any query below uses them.
			initDaos();

			QueryBuilder<Catalog_Details_Table> detailsQueryBuilder = catalogDetailsDao.queryBuilder();
			detailsQueryBuilder.where(Catalog_Details_Table_Dao.Properties.Catg_ref_id.eq(storage.getCurrentProduct().getCatalogRefId()), Catalog_Details_Table_Dao.Properties.Product_id.eq(storage.getCurrentProduct().getProductId()));
			catalogDetails = detailsQueryBuilder.list();

			if(catalogImages != null)
			{
				catalogImages.clear();
			}
			QueryBuilder<Catalog_Images_Table> imageQueryBuilder = catalogImagesDao.queryBuilder();
			imageQueryBuilder.where(Catalog_Images_Table_Dao.Properties.Pro_img_cat_ref_id.eq(storage.getCurrentProduct().getCatalogRefId()), Catalog_Images_Table_Dao.Properties.Product_ref_id.eq(storage.getCurrentProduct().getProductId()));
			catalogImages = imageQueryBuilder.list();
			// The image list is shared through storage as well as kept in catalogImages.
			storage.setCatalogImages(catalogImages);

			QueryBuilder<Catalog_Product_Table> productQueryBuilder = catalogProductDao.queryBuilder();
			productQueryBuilder.where(Catalog_Product_Table_Dao.Properties.Product_id.eq(storage.getCurrentProduct().getProductId()));
			// If no product row matches, get(0) throws IndexOutOfBoundsException, which the catch
			// logs before calling restartApp.
			products = productQueryBuilder.list();
			Long subCatId = products.get(0).getSubCatalogId(), catId = products.get(0).getCatalogId();

			QueryBuilder<Catalog_Product_Read_Table> readQueryBuilder = catalogProductReadDao.queryBuilder();
			readQueryBuilder.where(Catalog_Product_Read_Table_Dao.Properties.Catalog_id.eq(catId), Catalog_Product_Read_Table_Dao.Properties.Sub_catalog_id.eq(subCatId), Catalog_Product_Read_Table_Dao.Properties.Product_id.eq(storage.getCurrentProduct().getProductId()));
			productReads = readQueryBuilder.list();

			// A read marker is inserted only when none exists for this catalog, sub-catalog and
			// product, so repeat visits keep a single marker.
			if(productReads.size() <= 0)
			{
				catalogProductReadDao.insertOrReplace(new Catalog_Product_Read_Table(catId, subCatId, storage.getCurrentProduct().getProductId()));
			}
		}
		catch(Exception e)
		{
			logError(e);
			restartApp();
		}
	}

	private void clearViews()
	{
		// Every caller here is on the UI thread, so runOnUiThread runs this at once and the views
		// are cleared before showProductDetails fills them again.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				getNextImage().setVisibility(View.GONE);
				getPrevImage().setVisibility(View.GONE);
				headingView.setText("");
				contentLayout.removeAllViews();
				prevCatalogLayout.setVisibility(View.GONE);
				nextCatalogLayout.setVisibility(View.GONE);
				titleView.setText("");
				// The previous image loader is shut down and a fresh one stored, so later gallery
				// loads go through the new loader.
				if(storage.getPhotoPresenter() != null)
					storage.getPhotoPresenter().shutdown();
				storage.setPhotoPresenter(new BitmapLoader(CatalogDetailsActivity.this));
			}
		});
	}

	public void showProductDetails()
	{
		try
		{
			clearViews();

			// With no detail rows, the gallery and navigation stay hidden and the WebView shows
			// the no-article message.
			if(!catalogDetails.isEmpty())
			{
				RelativeLayout galleryContainer = findViewById(R.id.rlgallery);
				// The gallery is the full screen width and 300 scaled units tall, and it shows the
				// temp_img placeholder until the first image loads.
				galleryContainer.getLayoutParams().height = toScaledWidth(300);
				LinearLayout galleryLayout = findViewById(R.id.mygallery);
				galleryLayout.removeAllViews();
				galleryImage = new ZoomImageView(this);
				galleryImage.setImageResource(R.drawable.temp_img);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(AppConfig.screenWidth, toScaledWidth(300));
				galleryImage.setLayoutParams(params);
				galleryLayout.addView(galleryImage);

				if(!catalogImages.isEmpty())
				{
					storage.getPhotoPresenter().loadImage(CatalogDetailsActivity.this, catalogImages.get(0).getImageUrl(), galleryImage, 300, 300);
					// The next arrow appears only when there are two or more images; clearViews
					// has already hidden both arrows.
					if(catalogImages.size() > 1)
						nextImage.setVisibility(View.VISIBLE);

					String caption = "";

					// Captions are cut to 18 characters, so a 25-character caption shows its first
					// 18.
					if(catalogImages.get(0).getCaption().length() > 18)
						caption = catalogImages.get(0).getCaption().substring(0, 18);
					else
						caption = catalogImages.get(0).getCaption();
					System.out.println("caption " +caption);
					headingView.setText(caption);
				}

				currentDetails = catalogDetails.get(0);
				headingView.setPadding(toScaledWidth(5), toScaledHeight(5), toScaledWidth(5), 0);
				headingView.setTextSize(TypedValue.COMPLEX_UNIT_PX, toScaledWidthFloat(15));
				headingView.setTypeface(storage.getFonts().boldFont);
				// The charset is given in the MIME type and the encoding argument is null, so the
				// description is read as UTF-8 HTML.
				webView.loadData(currentDetails.getProductDesc(), "text/html; charset=utf-8", null);
				webView.getSettings().setDefaultFontSize((int) toScaledWidthFloat(12));
				contentLayout.addView(webView);

				// Navigation needs at least two products in storage; then each arrow icon is shown
				// only when a neighbouring index exists.
				if(storage.getCatalogProducts() != null && storage.getCatalogProducts().size() > 1)
				{
					prevCatalogLayout.setVisibility(View.VISIBLE);
					nextCatalogLayout.setVisibility(View.VISIBLE);

					// findNextProductIndex returns -1 or an index of at least 1, so the test is >
					// 0; findPrevProductIndex returns -1 or an index of at least 0, so its test is
					// > -1.
					nextCatalogIcon.setVisibility(findNextProductIndex() > 0 ? View.VISIBLE : View.GONE);
					prevCatalogIcon.setVisibility(findPrevProductIndex() > -1 ? View.VISIBLE : View.GONE);
				}
				else
				{
					prevCatalogLayout.setVisibility(View.GONE);
					nextCatalogLayout.setVisibility(View.GONE);
				}
			}
			else
			{
				webView.loadData(getString(R.string.no_article_to_display), "text/html", "utf8");
				contentLayout.addView(webView);
			}

			String title = "";
			if(storage.getCurrentProduct().getProductName().length() > 16)
			{
				title = storage.getCurrentProduct().getProductName().substring(0, 15);
			}
			else
			{
				title = storage.getCurrentProduct().getProductName();
			}
			titleView.setText(title.toUpperCase());
			// Favorite buttons and the badge are refreshed for each product shown, which also
			// covers moves between products.
			refreshFavoriteState();
		}
		catch(Exception e)
		{
			// On failure the loading flag and spinner are cleared here, because onPostExecute
			// clears them only after this method returns; this path keeps the screen usable.
			loading = false;
			hideLoading();
			logError(e);
		}
	}

	private void navigateCatalog(boolean isForward)
	{
		// Navigation is ignored while the current loader reports an animation in progress.
		if(storage.getPhotoPresenter() == null || !storage.getPhotoPresenter().isAnimating())
		{
			int index = isForward ? findNextProductIndex() : findPrevProductIndex();

			if((isForward && index > 0) || (!isForward && index > -1))
			{
				if(storage.getPhotoPresenter() != null)
					storage.getPhotoPresenter().shutdown();
				// The old loader is stopped and replaced before the current product changes, so
				// images for the previous product go through the loader being shut down.
				storage.setPhotoPresenter(new BitmapLoader(CatalogDetailsActivity.this));
				Catalog_Product_Table product = storage.getCatalogProducts().get(index);
				// The new ProductLink uses the sub-catalog id when it is positive and the catalog
				// id otherwise, plus an empty second argument; LoadCatalogTask then queries with
				// this link.
				ProductLink currentProduct = new ProductLink((product.getSubCatalogId() > 0) ? product.getSubCatalogId() : product.getCatalogId(), "", product.getProductId(), product.getProductName(), product.getProductImage());
				storage.setCurrentProduct(currentProduct);
				new LoadCatalogTask().execute();
			}
		}
	}

	/**
	 * Matches on product id alone and returns the following index; for example, with four products
	 * and the current one at index 1 it returns 2, at index 3 it returns -1, and when no product
	 * matches it also returns -1.
	 */
	private int findNextProductIndex()
	{
		try
		{
			for(int index = 0; index < storage.getCatalogProducts().size(); index++)
			{
				if(storage.getCatalogProducts().get(index).getProductId().longValue() == storage.getCurrentProduct().getProductId())
				{
					return (index + 1 < storage.getCatalogProducts().size()) ? index + 1 : -1;
				}
			}
		}
		catch(Exception e)
		{
			// Any exception while scanning, such as a missing product list, is logged and the
			// method returns -1.
			logError(e);
		}

		return -1;
	}

	/**
	 * Unlike findNextProductIndex, a match also needs the product's catalog id or sub-catalog id
	 * to equal the current catalog ref id; at index 0 there is no previous product and -1 is
	 * returned.
	 */
	private int findPrevProductIndex()
	{
		try
		{
			for(int index = 0; index < storage.getCatalogProducts().size(); index++)
			{
				Catalog_Product_Table product = storage.getCatalogProducts().get(index);
				if((product.getProductId().longValue() == storage.getCurrentProduct().getProductId()) && (product.getCatalogId().longValue() == storage.getCurrentProduct().getCatalogRefId() || product.getSubCatalogId().longValue() == storage.getCurrentProduct().getCatalogRefId()))
				{
					return (index - 1 > -1) ? index - 1 : -1;
				}
			}
		}
		catch(Exception e)
		{
			logError(e);
		}

		return -1;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// reload the content after returning from one of these requests
		switch(requestCode)
		{
			// Only these request codes flip the menu flag and close the menu. All other codes
			// are passed on unchanged.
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
			case 2021:
				toggleMenu();
				closeSlidingMenu();
				break;

			default:
				break;
		}

		// The base class receives every result, whether or not the menu was closed here.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onKeyUnhandled(final int keyCode, KeyEvent event)
	{
		// The hardware menu key does the same as the menu button, but without the loading check
		// that onClick applies.
		if(keyCode == KeyEvent.KEYCODE_MENU)
		{
			toggleMenu();
			logSelectContent(TrackingIds.ScreenName.CatalogDetailsActivity.name(), TrackingIds.ClickEvent.MENU_BUTTON_PRESS.name());
			buildMenu(TrackingIds.ScreenName.CatalogDetailsActivity.name(), tracksLayout);
			toggleSlidingMenu();
		}
		else if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Back closes the screen with the reverse of the slide-in animation used when the
			// favorites list is opened.
			finish();
			overridePendingTransition(R.anim.slideinfromleft, R.anim.slideouttoright);
		}
	}

	@Override
	public void onPreDestroy()
	{
		try
		{
			// WebView.onPause is called by reflection; if webView is null, invoke throws and the
			// exception is logged, and the null check below then skips teardown.
			Class.forName("android.webkit.WebView").getMethod("onPause", (Class[]) null).invoke(webView, (Object[]) null);
		}
		catch(Exception e)
		{
			logError(e);
		}

		if(webView != null)
		{
			// The WebView is detached from contentLayout before it is destroyed.
			if(contentLayout != null)
				contentLayout.removeAllViews();
			webView.removeAllViews();
			webView.destroy();
		}

		// Each list is emptied and then dropped, so the fields are null after teardown.
		if(catalogDetails != null)
		{
			catalogDetails.clear();
		}
		catalogDetails = null;

		if(catalogImages != null)
		{
			catalogImages.clear();
		}
		catalogImages = null;
		if(advertisements != null)
		{
			advertisements.clear();
		}
		advertisements = null;

		if(comments != null)
		{
			comments.clear();
		}
		comments = null;
	}

	/**
	 * Looks the view up by id on each call instead of returning the nextImage field.
	 */
	public ImageView getNextImage()
	{
		return findViewById(R.id.imgNext);
	}

	public ImageView getPrevImage()
	{
		return findViewById(R.id.imgPrev);
	}

	public TextView getHeadingView()
	{
		return findViewById(R.id.txt_product_heading);
	}

	/**
	 * Forwards each touch to a GestureDetector before the WebView's own handling.
	 */
	class GestureWebView extends WebView
	{
		GestureDetector gestureDetector;
		Context context;

		public GestureWebView(Context context)
		{
			super(context);
			this.context = context;
			gestureDetector = new GestureDetector(new SwipeGestureListener());
		}

		@Override
		public boolean dispatchTouchEvent(MotionEvent ev)
		{
			// The detector's return value is ignored, so every event still reaches the WebView's
			// normal dispatch.
			gestureDetector.onTouchEvent(ev);
			return super.dispatchTouchEvent(ev);
		}
	}

	/**
	 * Opens and closes the sliding menu from horizontal flings and reports scrolls and taps as
	 * handled according to menuOpen.
	 */
	private class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener
	{
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
		{
			// A fling needs more than 100 px of horizontal travel and more than 100 px/s of
			// horizontal speed. Right to left while the menu is open flips the menu flag and
			// toggles the menu.
			if(e1.getX() - e2.getX() > 100 && Math.abs(velocityX) > 100)
			{
				// right to left swipe
				if(menuOpen)
				{
					toggleMenu();
					toggleSlidingMenu();
					return true;
				}
			}
			else if(e2.getX() - e1.getX() > 100 && Math.abs(velocityX) > 100)
			{
				// left to right swipe
				if(menuOpen == false)
				{
					// Left to right acts only when the swipe starts in the left 15% of
					// AppConfig.screenWidth. With a width of 720 the limit is 15 * 720 / 100 = 108
					// px, using integer division.
					if(e1.getX() < 15 * AppConfig.screenWidth / 100)
					{
						toggleMenu();
						// The menu opened by this swipe is built under the ArticleDetailsActivity
						// screen name.
						buildMenu(TrackingIds.ScreenName.ArticleDetailsActivity.name(), tracksLayout);
						toggleSlidingMenu();
						return true;
					}
				}
			}
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
		{
			// Mostly horizontal scrolls, and every scroll while the menu is open, count as handled.
			if(Math.abs(distanceX) > Math.abs(distanceY) || menuOpen == true)
				return true;
			// Scrolls that are mostly vertical while the menu is closed are left unhandled.
			return false;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent event)
		{
			// While the menu is open a confirmed single tap is reported as handled; otherwise it
			// is not.
			if(menuOpen)
				return true;
			return false;
		}
	}

	/**
	 * Runs one load and render cycle: the flag and spinner are set on the UI thread, data is
	 * queried in the background, and rendering happens back on the UI thread.
	 */
	private class LoadCatalogTask extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			loading = true;
			showLoading();
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			Boolean loaded = false;
			// When products are not yet downloaded, the background thread re-reads the session
			// flag in a loop until it reports true, then loads.
			if(sessionManager.isProductsDownloaded())
			{
				loadCatalogData();
			}
			else
			{
				// wait until the session data is ready
				while(!loaded)
				{
					loaded = sessionManager.isProductsDownloaded();
				}
				loadCatalogData();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			// Details are rendered before the spinner is hidden and clicks are re-enabled, so no
			// click reaches a half-rendered screen.
			showProductDetails();
			hideLoading();
			loading = false;
		}
	}
}
