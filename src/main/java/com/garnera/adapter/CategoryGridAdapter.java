/*
 * Binds categories to tiles through TileAdapter and dims each one by comparing two counts, one
 * from the article table and one from the read table. A tap stores a CategoryLink of the
 * category's id and name for the articles screen, then starts that screen for a result.
 * CategoryRowAdapter reuses the dimming, the menu check and the opening.
 */
package com.garnera.adapter;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.garnera.config.TrackingIds;
import com.garnera.iyf.CatregoryArticlesActivty;
import com.garnera.iyf.HomeActivity;
import com.garnera.iyf.R;
import com.garnera.model.CategoryLink;
import com.garnera.tables.Article_Read_Table_Dao;
import com.garnera.tables.Articles_Table_Dao;
import com.garnera.tables.Categories_Table;

import java.util.List;

/**
 * Grid of the article categories on the home screen, each an icon with its name. A category whose
 * articles have all been read is shown dimmed. A tapped category is kept in storage and its
 * articles are opened.
 */
public class CategoryGridAdapter extends TileAdapter<HomeActivity, Categories_Table> {

	public CategoryGridAdapter(HomeActivity activity, List<Categories_Table> categories) {
		super(activity, categories);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Categories_Table category = (Categories_Table) getItem(position);
		View tile = bindTile(position, convertView, category.getCategoryName(), category.getCatIcon());
		// Alpha is set on every bind, so a recycled tile that showed a dimmed category turns
		// opaque again for one still unread.
		tile.setAlpha(isAllRead(category) ? 0.5f : 1f);
		return tile;
	}

	/**
	 * True when the category has as many read records as articles.
	 */
	protected boolean isAllRead(Categories_Table category) {
		// Both counts are queries that run on every bind. With 5 articles and 5 read records the
		// tile is dimmed; with 5 and 4 it is not. A category with no articles gives 0 >= 0, so it
		// is dimmed too.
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
		Categories_Table category = items.get(position);
		activity.storage.setSelectedCategory(new CategoryLink(category.getCatId(), category.getCategoryName()));
		activity.startActivityForResult(new Intent(activity, CatregoryArticlesActivty.class), 2001);
		activity.overridePendingTransition(R.anim.slideinfromright, R.anim.slideouttoleft);
		activity.logSelectContent(TrackingIds.ScreenName.HomeActivity.name(), TrackingIds.ClickEvent.CATEGORY_BUTTON_PRESSED.name());
	}
}
