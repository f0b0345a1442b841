/*
 * Binds catalog products to grid cells that show a shortened name and a square icon half the
 * screen wide, and turns a tap on the icon into opening the product details screen. getView builds
 * or reuses a row, then attaches a touch listener that darkens the icon on press and restores it
 * on move, cancel or release. On release the listener builds a ProductLink, using findCatalogName
 * for the parent catalog's name, stores it in the activity's storage and starts
 * CatalogDetailsActivity. All touches are ignored while the activity's menu is open.
 */
package com.garnera.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnera.config.AppConfig;
import com.garnera.config.TrackingIds;
import com.garnera.iyf.CatalogActivity;
import com.garnera.iyf.CatalogDetailsActivity;
import com.garnera.iyf.R;
import com.garnera.model.BitmapLoader;
import com.garnera.model.ProductLink;
import com.garnera.tables.Catalog_Product_Table;
import com.garnera.tables.Catalog_Table;
import com.garnera.tables.Catalog_Table_Dao;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class CatalogAdapter2 extends BaseAdapter{

	/**
	 * Shared by every row: it holds the drawable of the icon pressed last, and release, move or
	 * cancel put that drawable back.
	 */
	public BitmapDrawable originalDrawable;
	public ImageView pressedView = null;	
	private View currentView = null;
	private CatalogActivity activity;
	private List<Catalog_Product_Table> products;  
	private BitmapLoader imageLoader = null;
	

	public CatalogAdapter2(CatalogActivity activity, List<Catalog_Product_Table> products)
	{
		this.activity = activity;
		this.products = products;
		imageLoader = new BitmapLoader(activity); 		
	}
	
	@Override
	public int getCount()
	{
		return products.size();			
	}
	
	@Override
	public Object getItem(int position) 
	{
		return products.get(position);
	}
	
	@Override
	public long getItemId(int position)
	{
		// Returns the index of the first element equal to the item, so a duplicate product at a
		// later position reports the earlier index.
		return products.indexOf(getItem(position));
	} 
	
	public View getView(int position, View convertView, ViewGroup parent)
	{
		currentView = convertView;
		final Catalog_Product_Table product = (Catalog_Product_Table) getItem(position);
		CatalogHolder holder = null;
		
		// A null convertView means a fresh row, which is inflated, sized and tagged with its
		// holder once; a reused row skips all of that and only rebinds name, image and listener.
		if(currentView == null)
		{
				LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);						
				holder = new CatalogHolder();
				currentView  = inflater.inflate(R.layout.catalog_product_item, null);
				
				holder.productName = currentView.findViewById(R.id.txt_product_name);								
				holder.productName.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.toScaledWidthFloat(14));
	            holder.productName.setTypeface(activity.storage.getFonts().labelTypeface);
				
				holder.productIcon = currentView.findViewById(R.id.btn_productIcon);
				// Icon and container are half of AppConfig.screenWidth in pixels. For example, 720
				// gives 360 x 360.
				holder.productIcon.getLayoutParams().width= AppConfig.screenWidth/2; 
				holder.productIcon.getLayoutParams().height= AppConfig.screenWidth/2; 
				holder.iconContainer = currentView.findViewById(R.id.rlIconContainer);
				holder.iconContainer.getLayoutParams().width= AppConfig.screenWidth/2; 
				holder.iconContainer.getLayoutParams().height= AppConfig.screenWidth/2; 
				holder.nameContainer = currentView.findViewById(R.id.rlIconName);
				holder.nameContainer.getLayoutParams().height = activity.toScaledWidth(24);
				
				currentView.setTag(holder);
				
		}
		else
		{
			holder = (CatalogHolder)currentView.getTag();
		}
		String name = product.getProductName();
		// Names longer than 15 characters keep their first 15: "Garden Hose Reel Deluxe" shows as
		// "Garden Hose Ree".
		holder.productName.setText(name.length()>15?name.substring(0, 15):name);
		
		if(holder.productIcon != null)
		{				
            // The image is requested at the icon's half-screen side after conversion by
            // toUnscaledWidth.
            imageLoader.loadImage(activity,
					              product.getProductImage(), 
							      holder.productIcon,
	                              activity.toUnscaledWidth(AppConfig.screenWidth/2), 
	                              activity.toUnscaledWidth(AppConfig.screenWidth/2), 
							      false, false, false);			
        }
        
		
		// Each bind replaces the listener, so a reused row acts on its current product. Returning
		// true for every event keeps the rest of the gesture, MOVE and UP included, coming to this
		// listener.
		holder.productIcon.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				ImageView icon = (ImageView)v;
				if(!activity.menuOpen)
				{
					switch(event.getAction())
					{
						case MotionEvent.ACTION_DOWN:
						{		
							//darken the icon while it is pressed
							originalDrawable = (BitmapDrawable)icon.getDrawable();
				            // The cast needs the icon to hold a BitmapDrawable. The copy is drawn
				            // onto itself through a LightingColorFilter that multiplies each
				            // channel by 0x88/0xFF and adds 1 to blue, so a channel of 200 drops
				            // to about 107.
				            Bitmap mutableBitmap = originalDrawable.getBitmap().copy(Bitmap.Config.ARGB_8888, true);
				 
				            Paint paint = new Paint(Color.GRAY);
				            paint.setColorFilter(new LightingColorFilter(Color.GRAY, 1));
				            Canvas canvas = new Canvas(mutableBitmap);
				            canvas.drawBitmap(mutableBitmap, 0, 0, paint);

				            icon.setImageBitmap(mutableBitmap);
				            pressedView = icon;
						}
							break;			
						case MotionEvent.ACTION_UP:
						{
							icon.setImageDrawable(originalDrawable);						
							Intent intent = new Intent(activity,CatalogDetailsActivity.class);		
								
							long parentId =product.getCatalogId();
							long categoryId;
							
							// A positive sub-catalog id wins, otherwise the catalog id is used:
							// sub 0 with catalog 7 gives 7. The name lookup always uses the
							// catalog id.
							if(product.getSubCatalogId() > 0)
							{
								categoryId = product.getSubCatalogId();
							}
							else 
							{											
								categoryId = product.getCatalogId();
							}							
							ProductLink productLink = new ProductLink(categoryId,findCatalogName(parentId),
									                            product.getProductId(),product.getProductName(),product.getProductImage()); 											
							// The intent carries no extras, so the product is handed over through
							// storage, set before the activity starts.
							activity.storage.setCurrentProduct(productLink);		
								
							activity.startActivity(intent);	
							activity.overridePendingTransition(R.anim.slideinfromright,R.anim.slideouttoleft);
							activity.logSelectContent(TrackingIds.ScreenName.CatalogProductActivty.name(), TrackingIds.ClickEvent.PRODUCT_LIST_BUTTON_PRESS.name());	
							pressedView = null;
						}
						    break;
				        // Moving only restores the normal image and leaves the press active, so a
				        // later UP still opens the details.
				        case MotionEvent.ACTION_CANCEL:
						case MotionEvent.ACTION_MOVE:
						{
							icon.setImageDrawable(originalDrawable);
						}
							break;
					}	
				}
				return true;
			}
		});
				
		return currentView;
	}
	/**
	 * Queries for catalog rows whose Catg_id equals id and returns the first row's name, or null
	 * when nothing matches; list() runs a second time to fetch that row.
	 */
	public String findCatalogName(long id)
	{
		QueryBuilder<Catalog_Table> catalogQuery;
		catalogQuery = activity.catalogDao.queryBuilder();				
		catalogQuery.where(Catalog_Table_Dao.Properties.Catg_id.eq(id));
		if(catalogQuery.list().size()>0)
		{
			return catalogQuery.list().get(0).getCatalogName();		
		}		
		return null;
	}
	
	 /**
	  * Stored as the row's tag so a reused row skips the view lookups and sizing.
	  */
	 static class CatalogHolder
	{
		public TextView productName;
		public ImageView productIcon;
		public RelativeLayout iconContainer;
		public RelativeLayout nameContainer;
	
	}
}
