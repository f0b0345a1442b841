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
import com.garnera.iyf.CatregoryArticlesActivty;
import com.garnera.iyf.HomeActivity;
import com.garnera.iyf.R;
import com.garnera.model.BitmapLoader;
import com.garnera.model.TimedText;
import com.garnera.tables.Article_Read_Table_Dao;
import com.garnera.tables.Articles_Table_Dao;
import com.garnera.tables.Categories_Table;

import java.util.List;

/**
 * Grid of the article categories on the home screen, each an icon with its name. A category whose
 * articles have all been read is shown dimmed. A tapped category is kept in storage and its
 * articles are opened.
 */
public class CategoryGridAdapter extends TileAdapter {

	protected HomeActivity activity;
	protected List<Categories_Table> categories;
	protected BitmapLoader imageLoader = null;

	public CategoryGridAdapter(HomeActivity activity, List<Categories_Table> categories) {
		this.activity = activity;
		this.categories = categories;
		imageLoader = new BitmapLoader(activity);
	}

	@Override
	public int getCount() {
		return categories.size();
	}

	@Override
	public Object getItem(int position) {
		return categories.get(position);
	}

	@Override
	public long getItemId(int position) {
		return categories.indexOf(getItem(position));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Categories_Table category = (Categories_Table) getItem(position);
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.catalog_product_item, null);
			sizeTile(activity, convertView, AppConfig.imageWidth / 2);
			TextView name = (TextView) convertView.findViewById(R.id.txt_product_name);
			name.setTextSize(0, activity.toScaledWidthFloat(14));
			name.setTypeface(activity.storage.getFonts().labelTypeface);
		}
		String name = category.getCategoryName();
		// Names longer than 15 characters are cut to their first 15.
		((TextView) convertView.findViewById(R.id.txt_product_name)).setText(name.length() > 15 ? name.substring(0, 15) : name);
		ImageView icon = (ImageView) convertView.findViewById(R.id.btn_productIcon);
		imageLoader.loadImage(activity, category.getCatIcon(), icon,
				activity.toUnscaledWidth(AppConfig.imageWidth / 2), activity.toUnscaledWidth(AppConfig.imageWidth / 2),
				false, false, false);
		convertView.setAlpha(isAllRead(category) ? 0.5f : 1f);
		setTapListener(icon, icon, position);
		return convertView;
	}

	/**
	 * True when the category has as many read records as articles.
	 */
	protected boolean isAllRead(Categories_Table category) {
		long articles = activity.articlesDao.queryBuilder()
				.where(Articles_Table_Dao.Properties.Cat_ref_id.eq(category.getCatId())).count();
		long read = activity.articleReadDao.queryBuilder()
				.where(Article_Read_Table_Dao.Properties.Category_id.eq(category.getCatId())).count();
		return read >= articles;
	}

	@Override
	protected boolean isMenuOpen() {
		return activity.menuOpen;
	}

	/**
	 * Request code 2001 makes the home screen refresh this grid when the user comes back, so the
	 * read state is current.
	 */
	@Override
	protected void open(int position) {
		Categories_Table category = categories.get(position);
		activity.storage.setSelectedCategory(new TimedText(category.getCatId(), category.getCategoryName()));
		activity.startActivityForResult(new Intent(activity, CatregoryArticlesActivty.class), 2001);
		activity.overridePendingTransition(R.anim.slideinfromright, R.anim.slideouttoleft);
		activity.logSelectContent(TrackingIds.ScreenName.HomeActivity.name(), TrackingIds.ClickEvent.CATEGORY_BUTTON_PRESSED.name());
	}
}
