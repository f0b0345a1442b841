package com.garnera.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnera.config.AppConfig;
import com.garnera.config.TrackingIds;
import com.garnera.iyf.CatalogDetailsActivity;
import com.garnera.iyf.CatalogSubActivty;
import com.garnera.iyf.R;
import com.garnera.model.BitmapLoader;
import com.garnera.model.CatalogImageDao;
import com.garnera.tables.Catalog_Product_Table;

import java.util.ArrayList;

/**
 * Grid of the products a search on the sub-catalog screen found, as CatalogProductAdapter2 shows
 * them. A tapped product is handed to the details screen through storage.
 */
public class ProductSearchAdapter extends TileAdapter {

	private CatalogSubActivty activity;
	private ArrayList<Catalog_Product_Table> products;
	private BitmapLoader imageLoader = null;

	public ProductSearchAdapter(CatalogSubActivty activity, ArrayList<Catalog_Product_Table> products) {
		this.activity = activity;
		this.products = products;
		imageLoader = new BitmapLoader(activity);
	}

	@Override
	public int getCount() {
		return products.size();
	}

	@Override
	public Object getItem(int position) {
		return products.get(position);
	}

	@Override
	public long getItemId(int position) {
		return products.indexOf(getItem(position));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Catalog_Product_Table product = (Catalog_Product_Table) getItem(position);
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.catalog_product_item, null);
			sizeTile(activity, convertView, AppConfig.imageWidth / 2);
			TextView name = (TextView) convertView.findViewById(R.id.txt_product_name);
			name.setTextSize(0, activity.toScaledWidthFloat(14));
			name.setTypeface(activity.storage.getFonts().labelTypeface);
		}
		String name = product.getProductName();
		// Product names are limited to 15 characters.
		((TextView) convertView.findViewById(R.id.txt_product_name)).setText(name.length() > 15 ? name.substring(0, 15) : name);
		ImageView icon = (ImageView) convertView.findViewById(R.id.btn_productIcon);
		imageLoader.loadImage(activity, product.getProductImage(), icon,
				activity.toUnscaledWidth(AppConfig.imageWidth / 2), activity.toUnscaledWidth(AppConfig.imageWidth / 2),
				false, false, false);
		setTapListener(icon, icon, position);
		return convertView;
	}

	@Override
	protected boolean isMenuOpen() {
		return activity.menuOpen;
	}

	/**
	 * The product's sub-catalog is used as its catalog when positive, otherwise its catalog.
	 */
	@Override
	protected void open(int position) {
		Catalog_Product_Table product = products.get(position);
		long catalogRefId = product.getSubCatalogId() > 0 ? product.getSubCatalogId() : product.getCatalogId();
		activity.storage.setCurrentProduct(new CatalogImageDao(catalogRefId, activity.storage.getSelectedCatalog().getCatalogName(),
				product.getProductId(), product.getProductName(), product.getProductImage()));
		activity.startActivity(new Intent(activity, CatalogDetailsActivity.class));
		activity.overridePendingTransition(R.anim.slideinfromright, R.anim.slideouttoleft);
		activity.logSelectContent(TrackingIds.ScreenName.CatalogProductActivty.name(), TrackingIds.ClickEvent.PRODUCT_LIST_BUTTON_PRESS.name());
	}
}
