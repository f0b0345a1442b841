/*
 * Binds found products to tiles through TileAdapter. A tap builds a ProductLink, stores it as the
 * current product and starts the details screen, which reads it from storage. Taps are ignored
 * while the sub-catalog screen's menu is open.
 */
package com.garnera.adapter;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.garnera.config.TrackingIds;
import com.garnera.iyf.CatalogDetailsActivity;
import com.garnera.iyf.CatalogSubActivty;
import com.garnera.iyf.R;
import com.garnera.model.ProductLink;
import com.garnera.tables.Catalog_Product_Table;

import java.util.ArrayList;

/**
 * Grid of the products a search on the sub-catalog screen found, as CatalogProductAdapter2 shows
 * them. A tapped product is handed to the details screen through storage.
 */
public class ProductSearchAdapter extends TileAdapter<CatalogSubActivty, Catalog_Product_Table> {

	public ProductSearchAdapter(CatalogSubActivty activity, ArrayList<Catalog_Product_Table> products) {
		super(activity, products);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Catalog_Product_Table product = (Catalog_Product_Table) getItem(position);
		return bindTile(position, convertView, product.getProductName(), product.getProductImage());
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
		Catalog_Product_Table product = items.get(position);
		// A product with sub-catalog 7 and catalog 3 gives 7; with a sub-catalog of 0 or below it
		// gives 3.
		long catalogRefId = product.getSubCatalogId() > 0 ? product.getSubCatalogId() : product.getCatalogId();
		// The catalog name comes from storage, so a catalog must already be selected there when a
		// product is tapped.
		activity.storage.setCurrentProduct(new ProductLink(catalogRefId, activity.storage.getSelectedCatalog().getCatalogName(),
				product.getProductId(), product.getProductName(), product.getProductImage()));
		// The details screen is started without a request code, unlike the catalog grids, so
		// coming back returns no result to the sub-catalog screen.
		activity.startActivity(new Intent(activity, CatalogDetailsActivity.class));
		activity.overridePendingTransition(R.anim.slideinfromright, R.anim.slideouttoleft);
		activity.logSelectContent(TrackingIds.ScreenName.CatalogProductActivty.name(), TrackingIds.ClickEvent.PRODUCT_LIST_BUTTON_PRESS.name());
	}
}
