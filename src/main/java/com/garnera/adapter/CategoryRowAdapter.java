/*
 * Shows categories as rows from ItemAdapter.inflateRow instead of tiles. It keeps
 * CategoryGridAdapter's read dimming, menu check and opening.
 */
package com.garnera.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnera.iyf.HomeActivity;
import com.garnera.iyf.R;
import com.garnera.tables.Categories_Table;

import java.util.List;

/**
 * The row form of CategoryGridAdapter: each category is a row with its icon, its name and an
 * arrow, and the whole row opens it.
 */
public class CategoryRowAdapter extends CategoryGridAdapter {

	public CategoryRowAdapter(HomeActivity activity, List<Categories_Table> categories) {
		super(activity, categories);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Categories_Table category = (Categories_Table) getItem(position);
		if (convertView == null) {
			convertView = inflateRow();
		}
		((TextView) convertView.findViewById(R.id.txt_resource)).setText(category.getCategoryName());
		ImageView icon = convertView.findViewById(R.id.book_resource);
		imageLoader.loadImage(activity, category.getCatIcon(), icon, 30, 30, false, true, false);
		convertView.setAlpha(isAllRead(category) ? 0.5f : 1f);
		// The listener sits on the whole row but darkens only the icon. It is set on every bind so
		// a reused row opens the category it now shows.
		setTapListener(convertView, icon, position);
		return convertView;
	}
}
