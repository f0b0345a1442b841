/*
 * Lays out tiles for subclasses that supply the name and icon, whether the screen's menu is open,
 * and what a tap opens. bindTile inflates and sizes a tile once; then, on every bind, it sets the
 * name, loads the icon and attaches a new touch listener. setTapListener also serves rows. The
 * listener runs the press sequence itself: darken on down, restore and open on up, restore only on
 * cancel. pressedView and pressedDrawable are single fields, so they describe only the latest
 * press on any tile of this adapter.
 */
package com.garnera.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnera.config.AppConfig;
import com.garnera.iyf.HomeBaseActivity;
import com.garnera.iyf.R;

import java.util.List;

/**
 * Base of the grids whose tiles open their item when the tile's icon is tapped. The icon is
 * darkened while pressed; pressedView and pressedDrawable stay set while a press is held, so a
 * screen that closes its menu meanwhile can put the icon's own drawable back.
 */
public abstract class TileAdapter<A extends HomeBaseActivity, T> extends ItemAdapter<A, T> {

	public Drawable pressedDrawable = null;
	public ImageView pressedView = null;

	public TileAdapter(A activity, List<T> items) {
		super(activity, items);
	}

	/**
	 * While the screen's menu is open, touches on the tiles are consumed and ignored.
	 */
	protected abstract boolean isMenuOpen();

	/**
	 * Opens the item shown at position.
	 */
	protected abstract void open(int position);

	/**
	 * Sizes a tile's icon and name strip as CatalogAdapter2 does: the icon is a square of half the
	 * screen width, the strip 24 units high.
	 */
	protected void sizeTile(View tile, int sideWidth) {
		// Icon and container get the same side in both dimensions, so the tile is square; the name
		// strip's height is scaled by width.
		tile.findViewById(R.id.btn_productIcon).getLayoutParams().width = sideWidth;
		tile.findViewById(R.id.btn_productIcon).getLayoutParams().height = sideWidth;
		tile.findViewById(R.id.rlIconContainer).getLayoutParams().width = sideWidth;
		tile.findViewById(R.id.rlIconContainer).getLayoutParams().height = sideWidth;
		tile.findViewById(R.id.rlIconName).getLayoutParams().height = activity.toScaledWidth(24);
	}

	/**
	 * Shows name and icon on the tile at position, inflating a tile of half the screen width when
	 * none is given to reuse; a tap on the icon opens the item.
	 */
	protected View bindTile(int position, View convertView, String name, String iconUrl) {
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.catalog_product_item, null);
			// With a screen width of 1080, each tile is 540 pixels square.
			sizeTile(convertView, AppConfig.screenWidth / 2);
			TextView nameView = convertView.findViewById(R.id.txt_product_name);
			nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.toScaledWidthFloat(14));
			nameView.setTypeface(activity.storage.getFonts().labelTypeface);
		}
		// Names longer than 15 characters are cut to their first 15.
		((TextView) convertView.findViewById(R.id.txt_product_name)).setText(name.length() > 15 ? name.substring(0, 15) : name);
		ImageView icon = convertView.findViewById(R.id.btn_productIcon);
		// The icon is requested at the tile's size, passed back through toUnscaledWidth.
		imageLoader.loadImage(activity, iconUrl, icon,
				activity.toUnscaledWidth(AppConfig.screenWidth / 2), activity.toUnscaledWidth(AppConfig.screenWidth / 2),
				false, false, false);
		setTapListener(icon, icon, position);
		return convertView;
	}

	/**
	 * Listens on the touched view (the icon itself for a tile, the whole row for a row) and darkens
	 * the icon. Replaced on every bind, so a recycled tile opens the item it now shows.
	 */
	protected void setTapListener(View touched, final ImageView icon, final int position) {
		// onTouch always returns true, so touches are consumed even while the menu is open or the
		// finger moves, and no click listener on the view runs.
		touched.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (!isMenuOpen()) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						// The shown drawable is kept so up or cancel can put it back. It is null
						// when no image has loaded yet, and then nothing is darkened.
						pressedDrawable = icon.getDrawable();
						if (pressedDrawable != null && pressedDrawable.getConstantState() != null) {
							// A new drawable from the constant state, mutated, takes the filter
							// alone, so the kept drawable and others sharing its state keep their
							// colours.
							Drawable darker = pressedDrawable.getConstantState().newDrawable().mutate();
							// Each colour channel is multiplied by gray and then 1 is added, which
							// darkens the image.
							darker.setColorFilter(new LightingColorFilter(Color.GRAY, 1));
							icon.setImageDrawable(darker);
						}
						pressedView = icon;
						break;
					case MotionEvent.ACTION_UP:
						// The icon is restored before open runs, so it is no longer dark when the
						// user comes back.
						icon.setImageDrawable(pressedDrawable);
						pressedView = null;
						open(position);
						break;
					case MotionEvent.ACTION_CANCEL:
						// The list took the gesture over, for example to scroll.
						icon.setImageDrawable(pressedDrawable);
						pressedView = null;
						break;
					}
				}
				return true;
			}
		});
	}
}
