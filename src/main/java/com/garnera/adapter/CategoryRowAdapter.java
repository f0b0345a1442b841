package com.garnera.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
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
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.booking_resource_type_item, null);
			convertView.findViewById(R.id.rl2).setPadding(activity.toScaledWidth(5), activity.toScaledHeight(5),
					activity.toScaledWidth(5), activity.toScaledHeight(5));
			TextView name = (TextView) convertView.findViewById(R.id.txt_resource);
			name.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.toScaledWidthFloat(14));
			name.setTypeface(activity.storage.getFonts().labelTypeface);
			name.setPadding(activity.toScaledWidth(10), 0, 0, 0);
			convertView.findViewById(R.id.iv_arrow).getLayoutParams().width = activity.toScaledWidth(8);
			convertView.findViewById(R.id.iv_arrow).getLayoutParams().height = activity.toScaledWidth(8);
			convertView.findViewById(R.id.book_resource).getLayoutParams().width = activity.toScaledWidth(30);
			convertView.findViewById(R.id.book_resource).getLayoutParams().height = activity.toScaledWidth(30);
		}
		((TextView) convertView.findViewById(R.id.txt_resource)).setText(category.getCategoryName());
		ImageView icon = (ImageView) convertView.findViewById(R.id.book_resource);
		imageLoader.loadImage(activity, category.getCatIcon(), icon, 30, 30, false, true, false);
		convertView.setAlpha(isAllRead(category) ? 0.5f : 1f);
		setTapListener(convertView, icon, position);
		return convertView;
	}
}
