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
import com.garnera.iyf.CatalogProductActivty;
import com.garnera.iyf.CatalogSubActivty;
import com.garnera.iyf.R;
import com.garnera.model.BitmapLoader;
import com.garnera.tables.SubCatalog_Table;

import java.util.List;

/**
 * Grid of the sub-catalogs of the selected catalog, each an icon with its name. A tapped
 * sub-catalog is kept in storage and its products are opened.
 */
public class CatalogSubAdapter extends TileAdapter {

	private CatalogSubActivty activity;
	private List<SubCatalog_Table> subCatalogs;
	private BitmapLoader imageLoader = null;

	public CatalogSubAdapter(CatalogSubActivty activity, List<SubCatalog_Table> subCatalogs) {
		this.activity = activity;
		this.subCatalogs = subCatalogs;
		imageLoader = new BitmapLoader(activity);
	}

	@Override
	public int getCount() {
		return subCatalogs.size();
	}

	@Override
	public Object getItem(int position) {
		return subCatalogs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return subCatalogs.indexOf(getItem(position));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SubCatalog_Table subCatalog = (SubCatalog_Table) getItem(position);
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.catalog_product_item, null);
			sizeTile(activity, convertView, AppConfig.imageWidth / 2);
			TextView name = (TextView) convertView.findViewById(R.id.txt_product_name);
			name.setTextSize(0, activity.toScaledWidthFloat(14));
			name.setTypeface(activity.storage.getFonts().labelTypeface);
		}
		String name = subCatalog.getName();
		// Names longer than 15 characters are cut to their first 15.
		((TextView) convertView.findViewById(R.id.txt_product_name)).setText(name.length() > 15 ? name.substring(0, 15) : name);
		ImageView icon = (ImageView) convertView.findViewById(R.id.btn_productIcon);
		imageLoader.loadImage(activity, subCatalog.getIcon(), icon,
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
	 * Request code 2021 makes the sub-catalog screen refresh this grid when the user comes back.
	 */
	@Override
	protected void open(int position) {
		activity.storage.setSubCatalog(subCatalogs.get(position));
		activity.startActivityForResult(new Intent(activity, CatalogProductActivty.class), 2021);
		activity.overridePendingTransition(R.anim.slideinfromright, R.anim.slideouttoleft);
		activity.logSelectContent(TrackingIds.ScreenName.CatalogActivity.name(), TrackingIds.ClickEvent.CATALOG_BUTTON_PRESSED.name());
	}
}
