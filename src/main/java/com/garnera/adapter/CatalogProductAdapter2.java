/*
 * Shows a catalog's products as grid cells with a name of at most 15 characters and a half-screen
 * square icon, for use by CatalogProductActivty. getView inflates and sizes a row once, or reuses
 * it through its holder tag, then loads the image and attaches a touch listener. Pressing darkens
 * the icon, and moving or cancelling restores it. Releasing restores it, records a ProductLink in
 * storage and opens CatalogDetailsActivity with a slide transition. While the activity's menu is
 * open, touches are consumed and do nothing.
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
import com.garnera.iyf.CatalogDetailsActivity;
import com.garnera.iyf.CatalogProductActivty;
import com.garnera.iyf.R;
import com.garnera.model.BitmapLoader;
import com.garnera.model.ProductLink;
import com.garnera.tables.Catalog_Product_Table;
import com.garnera.tables.Catalog_Table;
import com.garnera.tables.Catalog_Table_Dao;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class CatalogProductAdapter2 extends BaseAdapter
{
	/**
	 * One field for all rows: the drawable of the most recently pressed icon, which release, move
	 * and cancel restore.
	 */
	public BitmapDrawable originalDrawable;
	public ImageView pressedView = null;
	private View currentView = null;
	private CatalogProductActivty productActivity;
	private List<Catalog_Product_Table> products;
	private BitmapLoader imageLoader = null;

	public CatalogProductAdapter2(CatalogProductActivty productActivity, List<Catalog_Product_Table> products)
	{
		this.productActivity = productActivity;
		this.products = products;
		imageLoader = new BitmapLoader(productActivity);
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
		// indexOf finds the first equal element, so when a product appears twice both positions
		// get the lower index.
		return products.indexOf(getItem(position));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		currentView = convertView;
		final Catalog_Product_Table product = (Catalog_Product_Table) getItem(position);
		CatalogProductHolder holder = null;

		// Only fresh rows are inflated, sized and given a holder; recycled rows take the holder
		// from their tag and skip straight to binding.
		if (currentView == null)
		{
			LayoutInflater inflater = (LayoutInflater) productActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			currentView = inflater.inflate(R.layout.catalog_product_item, null);

			holder = new CatalogProductHolder();

			holder.productName = currentView.findViewById(R.id.txt_product_name);
			holder.productName.setTextSize(TypedValue.COMPLEX_UNIT_PX, productActivity.toScaledWidthFloat(14));
			holder.productName.setTypeface(productActivity.storage.getFonts().labelTypeface);

			holder.productIcon = currentView.findViewById(R.id.btn_productIcon);
			// Icon and container sides are AppConfig.screenWidth / 2 pixels, using integer
			// division: 721 gives 360.
			holder.productIcon.getLayoutParams().width = AppConfig.screenWidth / 2;
			holder.productIcon.getLayoutParams().height = AppConfig.screenWidth / 2;
			holder.iconContainer = currentView.findViewById(R.id.rlIconContainer);
			holder.iconContainer.getLayoutParams().width = AppConfig.screenWidth / 2;
			holder.iconContainer.getLayoutParams().height = AppConfig.screenWidth / 2;
			holder.nameContainer = currentView.findViewById(R.id.rlIconName);
			holder.nameContainer.getLayoutParams().height = productActivity.toScaledWidth(24);

			currentView.setTag(holder);
		}
		else
		{
			holder = (CatalogProductHolder) currentView.getTag();
		}
		String name = product.getProductName();
		// Cut to 15 characters when longer: a 22-character name shows only its first 15.
		holder.productName.setText(name.length()>15?name.substring(0, 15):name);

		if (holder.productIcon != null)
		{		
				// The requested size is the icon's half-screen side passed through
				// toUnscaledWidth.
				imageLoader.loadImage(productActivity,
				                      product.getProductImage(), 
						              holder.productIcon,
			                          productActivity.toUnscaledWidth(AppConfig.screenWidth/2), 
			                          productActivity.toUnscaledWidth(AppConfig.screenWidth/2), 
				                      false, false, false);
		}

		// A new listener on every bind keeps a recycled row tied to its current product. Returning
		// true for all events keeps MOVE and UP of the same gesture arriving here.
		holder.productIcon.setOnTouchListener(new OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				ImageView icon = (ImageView) v;
				if (!productActivity.menuOpen)
				{
					switch (event.getAction())
					{
						case MotionEvent.ACTION_DOWN:
						{
							// darken the icon while it is pressed
							originalDrawable = (BitmapDrawable) icon.getDrawable();
							// Requires a BitmapDrawable, or the cast throws. Drawing the mutable
							// copy onto itself through LightingColorFilter(Color.GRAY, 1) scales
							// each channel by 0x88/0xFF and adds 1 to blue, turning 200 into about
							// 107.
							Bitmap mutableBitmap = originalDrawable.getBitmap().copy(Bitmap.Config.ARGB_8888, true);

							Paint paint = new Paint();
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
							Intent intent = new Intent(productActivity, CatalogDetailsActivity.class);

							long parentId = product.getCatalogId();
							long categoryId;

							// Sub-catalog id when positive, else catalog id: sub 4 with catalog 9
							// gives 4, and sub 0 with catalog 9 gives 9. The parent name always
							// comes from the catalog id.
							if (product.getSubCatalogId() > 0)
							{
								categoryId = product.getSubCatalogId();
							}
							else
							{
								categoryId = product.getCatalogId();
							}
							ProductLink productLink = new ProductLink(categoryId, findCatalogName(parentId), product.getProductId(),
							        product.getProductName(), product.getProductImage());
							// Nothing is put in the intent, so the details screen's product is
							// passed through storage, which is set before startActivity.
							productActivity.storage.setCurrentProduct(productLink);

							productActivity.startActivity(intent);
							productActivity.overridePendingTransition(R.anim.slideinfromright, R.anim.slideouttoleft);
							productActivity.logSelectContent(TrackingIds.ScreenName.CatalogProductActivty.name(), TrackingIds.ClickEvent.PRODUCT_LIST_BUTTON_PRESS.name());
							pressedView = null;
						}
							break;
						// These restore the undarkened icon but end nothing, so a finger that
						// moves and then lifts still opens the details.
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
	 * Returns the name of the first catalog row with Catg_id equal to id, or null when there is
	 * none; list() is called again to read that row.
	 */
	public String findCatalogName(long id)
	{
		QueryBuilder<Catalog_Table> catalogQuery;
		catalogQuery = productActivity.catalogDao.queryBuilder();
		catalogQuery.where(Catalog_Table_Dao.Properties.Catg_id.eq(id));
		if (catalogQuery.list().size() > 0)
		{
			return catalogQuery.list().get(0).getCatalogName();
		}
		return null;
	}

	/**
	 * Tag object of a row, so recycled rows keep their looked-up views without new lookups.
	 */
	static class CatalogProductHolder
	{
		public TextView productName;
		public ImageView productIcon;
		public RelativeLayout iconContainer;
		public RelativeLayout nameContainer;

	}
}
