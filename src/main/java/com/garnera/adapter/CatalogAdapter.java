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
import com.garnera.iyf.CatalogActivity;
import com.garnera.iyf.CatalogProductActivty;
import com.garnera.iyf.CatalogSubActivty;
import com.garnera.iyf.R;
import com.garnera.model.BitmapLoader;
import com.garnera.tables.Catalog_Table;

import java.util.List;

/**
 * Grid of the catalogs, each an icon with its name. A tapped catalog is kept in storage; one with
 * sub-catalogs opens the sub-catalog screen, one without ("n") opens its products.
 */
public class CatalogAdapter extends TileAdapter {

	private CatalogActivity activity;
	private List<Catalog_Table> catalogs;
	private BitmapLoader imageLoader = null;

	public CatalogAdapter(CatalogActivity activity, List<Catalog_Table> catalogs) {
		this.activity = activity;
		this.catalogs = catalogs;
		imageLoader = new BitmapLoader(activity);
	}

	@Override
	public int getCount() {
		return catalogs.size();
	}

	@Override
	public Object getItem(int position) {
		return catalogs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return catalogs.indexOf(getItem(position));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Catalog_Table catalog = (Catalog_Table) getItem(position);
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.catalog_product_item, null);
			sizeTile(activity, convertView, AppConfig.imageWidth / 2);
			TextView name = (TextView) convertView.findViewById(R.id.txt_product_name);
			name.setTextSize(0, activity.toScaledWidthFloat(14));
			name.setTypeface(activity.storage.getFonts().labelTypeface);
		}
		String name = catalog.getCatalogName();
		// Names longer than 15 characters are cut to their first 15.
		((TextView) convertView.findViewById(R.id.txt_product_name)).setText(name.length() > 15 ? name.substring(0, 15) : name);
		ImageView icon = (ImageView) convertView.findViewById(R.id.btn_productIcon);
		imageLoader.loadImage(activity, catalog.getCatalogIcon(), icon,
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
	 * Request codes 2021 and 2022 make the catalog screen refresh this grid when the user comes
	 * back.
	 */
	@Override
	protected void open(int position) {
		Catalog_Table catalog = catalogs.get(position);
		activity.storage.setCatalog(catalog);
		if ("n".equalsIgnoreCase(catalog.getIsSubCatalog())) {
			// The product screen lists products of no sub-catalog when none is selected.
			activity.storage.setSubCatalog(null);
			activity.startActivityForResult(new Intent(activity, CatalogProductActivty.class), 2022);
		} else {
			activity.startActivityForResult(new Intent(activity, CatalogSubActivty.class), 2021);
		}
		activity.overridePendingTransition(R.anim.slideinfromright, R.anim.slideouttoleft);
		activity.logSelectContent(TrackingIds.ScreenName.CatalogActivity.name(), TrackingIds.ClickEvent.CATALOG_BUTTON_PRESSED.name());
	}
}
