/*
 * Binds sub-catalogs to tiles through TileAdapter. A tap stores the sub-catalog and starts the
 * product screen, which reads it from storage. Taps are ignored while the sub-catalog screen's
 * menu is open.
 */
package com.garnera.adapter;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.garnera.config.TrackingIds;
import com.garnera.iyf.CatalogProductActivty;
import com.garnera.iyf.CatalogSubActivty;
import com.garnera.iyf.R;
import com.garnera.tables.SubCatalog_Table;

import java.util.List;

/**
 * Grid of the sub-catalogs of the selected catalog, each an icon with its name. A tapped
 * sub-catalog is kept in storage and its products are opened.
 */
public class CatalogSubAdapter extends TileAdapter<CatalogSubActivty, SubCatalog_Table> {

	public CatalogSubAdapter(CatalogSubActivty activity, List<SubCatalog_Table> subCatalogs) {
		super(activity, subCatalogs);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SubCatalog_Table subCatalog = (SubCatalog_Table) getItem(position);
		return bindTile(position, convertView, subCatalog.getName(), subCatalog.getIcon());
	}

	@Override
	protected boolean isMenuOpen() {
		return activity.menuOpen;
	}

	/**
	 * Request code 2021 makes the sub-catalog screen refresh this grid when the user comes back.
	 */
	@Override
	protected void open(int position) {
		// The sub-catalog is stored before the start call, so the product screen finds it when it
		// reads storage.
		activity.storage.setSubCatalog(items.get(position));
		activity.startActivityForResult(new Intent(activity, CatalogProductActivty.class), 2021);
		activity.overridePendingTransition(R.anim.slideinfromright, R.anim.slideouttoleft);
		// The event is logged under the catalog screen's name and button, the same pair
		// CatalogAdapter logs.
		activity.logSelectContent(TrackingIds.ScreenName.CatalogActivity.name(), TrackingIds.ClickEvent.CATALOG_BUTTON_PRESSED.name());
	}
}
