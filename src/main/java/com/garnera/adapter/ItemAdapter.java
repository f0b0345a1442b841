/*
 * Holds the screen and the list of items for its subclasses, and answers count, item and id from
 * that list. The list is held by reference, not copied. inflateRow builds the shared row layout
 * that CategoryArticlesAdapter and CategoryRowAdapter fill, while TileAdapter adds tiles and tap
 * handling. Every subclass gets its own BitmapLoader, created in the constructor.
 */
package com.garnera.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garnera.iyf.HomeBaseActivity;
import com.garnera.iyf.R;
import com.garnera.model.BitmapLoader;

import java.util.List;

/**
 * Base of the adapters that show a list of items on one screen, loading their images with a
 * BitmapLoader of that screen.
 */
public abstract class ItemAdapter<A extends HomeBaseActivity, T> extends BaseAdapter {

	protected A activity;
	protected List<T> items;
	protected BitmapLoader imageLoader = null;

	public ItemAdapter(A activity, List<T> items) {
		this.activity = activity;
		this.items = items;
		imageLoader = new BitmapLoader(activity);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the first index holding an equal item, so two equal items report the same id.
		return items.indexOf(getItem(position));
	}

	/**
	 * Inflates a row with a 30-unit icon, its name and an arrow.
	 */
	protected View inflateRow() {
		// Sizes and text settings are applied once, here at inflation, so rows reused later keep
		// them.
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View row = inflater.inflate(R.layout.booking_resource_type_item, null);
		// Horizontal padding and all sizes are scaled by width; vertical padding is scaled by
		// height.
		row.findViewById(R.id.rl2).setPadding(activity.toScaledWidth(5), activity.toScaledHeight(5),
				activity.toScaledWidth(5), activity.toScaledHeight(5));
		TextView name = row.findViewById(R.id.txt_resource);
		name.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.toScaledWidthFloat(14));
		name.setTypeface(activity.storage.getFonts().labelTypeface);
		name.setPadding(activity.toScaledWidth(10), 0, 0, 0);
		row.findViewById(R.id.iv_arrow).getLayoutParams().width = activity.toScaledWidth(8);
		row.findViewById(R.id.iv_arrow).getLayoutParams().height = activity.toScaledWidth(8);
		row.findViewById(R.id.book_resource).getLayoutParams().width = activity.toScaledWidth(30);
		row.findViewById(R.id.book_resource).getLayoutParams().height = activity.toScaledWidth(30);
		return row;
	}
}
