/*
 * Binds catalogs to tiles through TileAdapter and, on a tap, decides which screen comes next. The
 * chosen catalog is written to storage before the next screen starts, since that screen reads it
 * from there. Taps are ignored while the catalog screen's menu is open.
 */
package com.garnera.adapter;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.garnera.config.TrackingIds;
import com.garnera.iyf.CatalogActivity;
import com.garnera.iyf.CatalogProductActivty;
import com.garnera.iyf.CatalogSubActivty;
import com.garnera.iyf.R;
import com.garnera.tables.Catalog_Table;

import java.util.List;

/**
 * Grid of the catalogs, each an icon with its name. A tapped catalog is kept in storage; one with
 * sub-catalogs opens the sub-catalog screen, one without ("n") opens its products.
 */
public class CatalogAdapter extends TileAdapter<CatalogActivity, Catalog_Table> {

	public CatalogAdapter(CatalogActivity activity, List<Catalog_Table> catalogs) {
		super(activity, catalogs);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Catalog_Table catalog = (Catalog_Table) getItem(position);
		return bindTile(position, convertView, catalog.getCatalogName(), catalog.getCatalogIcon());
	}

	@Override
	protected boolean isMenuOpen() {
		return activity.menuOpen;
	}

	/**
	 * Request codes 2021 and 2022 make the catalog screen refresh this grid when the user comes
	 * back.
	 */
	@Override
	protected void open(int position) {
		Catalog_Table catalog = items.get(position);
		activity.storage.setSelectedCatalog(catalog);
		// The test ignores case, so "N" also leads to products; any other value, null included,
		// opens the sub-catalog screen.
		if ("n".equalsIgnoreCase(catalog.getIsSubCatalog())) {
			// The product screen lists products of no sub-catalog when none is selected.
			activity.storage.setSubCatalog(null);
			activity.startActivityForResult(new Intent(activity, CatalogProductActivty.class), 2022);
		} else {
			activity.startActivityForResult(new Intent(activity, CatalogSubActivty.class), 2021);
		}
		// It is called right after the start call so the slide animation applies to that
		// transition.
		activity.overridePendingTransition(R.anim.slideinfromright, R.anim.slideouttoleft);
		activity.logSelectContent(TrackingIds.ScreenName.CatalogActivity.name(), TrackingIds.ClickEvent.CATALOG_BUTTON_PRESSED.name());
	}
}
