/*
 * Builds the rows of a favourites list. On the first request for a position, the adapter inflates
 * a row, styles it with sizes scaled by the activity, starts an image load, wires the remove cross
 * and appends the row to the activity's rowViews. Later requests for a position already in that
 * list return the stored View unchanged. Because rows are appended, a row's index in rowViews
 * equals its position only when positions are first requested in ascending order. The item list is
 * the caller's own object, held by reference, and is read again at tap time to find an item's
 * current index.
 */
package com.garnera.adapter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnera.config.AppConfig;
import com.garnera.iyf.AddToFavListActivity;
import com.garnera.iyf.R;
import com.garnera.model.BitmapLoader;
import com.garnera.tables.AddToFav_Table;

import java.util.List;

/**
 * Adapter for the favourites list. Each row is inflated once and kept by position in the
 * activity's rowViews list; later calls return that cached row.
 */
public class AddToFavAdapter extends BaseAdapter
{
    /**
     * Holds the cross of the most recently inflated row; each new row overwrites it, so it does
     * not refer to any one row.
     */
    public ImageView iconView;
    public ImageView crossView;
    public BitmapDrawable placeholder;

    private BitmapLoader imageLoader;
    private View itemView = null;
    private AddToFavListActivity activity;
    private List<AddToFav_Table> items;
    private ImageView productIcon;

    public AddToFavAdapter(AddToFavListActivity favListActivity, List<AddToFav_Table> products)
    {
        activity = favListActivity;
        items = products;
        imageLoader = new BitmapLoader(activity);

    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public Object getItem(int position)
    {
        return items.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // indexOf returns the first equal element, so if two positions hold equal items both
        // report the lower index as their id; with distinct items the id equals the position.
        return items.indexOf(getItem(position));
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {

        final AddToFav_Table data = (AddToFav_Table) this.getItem(position);

        // Rows are built once and cached by position in the activity
        if (activity.rowViews != null && activity.rowViews.size() > position)
        {
            itemView = activity.rowViews.get(position);
        }
        else
        {

            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            itemView = inflater.inflate(R.layout.add_to_list_item, null);


            TextView nameView = itemView.findViewById(R.id.txt_product_name);
            nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.toScaledWidthFloat(14));
            nameView.setTypeface(activity.storage.getFonts().primaryFont);
            String productTitle = data.getProductName();
            // Only the first whitespace-separated word is shown, cut to eight characters:
            // "Chocolate Cake" gives "Chocolate", nine letters, so the title becomes "Chocolat",
            // while "Tea Set" gives "Tea". A name that starts with whitespace splits into an empty
            // first word and shows as blank, and a null name throws here.
            String[] words = productTitle.split("\\s+");
            if (words[0].length() > 8)
            {
                productTitle = words[0].substring(0, 8);
            }
            else
            {
                productTitle = words[0];
            }

            nameView.setText(productTitle);

            productIcon = itemView.findViewById(R.id.btn_productIcon);
            // The icon and its container are both half of AppConfig.screenWidth. Integer division
            // rounds down, so 301 gives 150.
            productIcon.getLayoutParams().width = AppConfig.screenWidth / 2;
            productIcon.getLayoutParams().height = AppConfig.screenWidth / 2;

            RelativeLayout iconContainer = itemView.findViewById(R.id.rlIconContainer);
            iconContainer.getLayoutParams().width = AppConfig.screenWidth / 2;
            iconContainer.getLayoutParams().height = AppConfig.screenWidth / 2;

            RelativeLayout nameBar = itemView.findViewById(R.id.rlIconName);
            nameBar.getLayoutParams().height = activity.toScaledWidth(24);

            if (productIcon != null)
            {
                // The requested size is the half-screen pixel width converted back by
                // toUnscaledWidth, matching the square set on the view above.
                imageLoader.loadImage(activity, data.getProductImage(), productIcon, activity.toUnscaledWidth(AppConfig.screenWidth / 2), activity.toUnscaledWidth(AppConfig.screenWidth / 2), false, false, false);
            }

            crossView = itemView.findViewById(R.id.iv_cross);
            crossView.getLayoutParams().width = activity.toScaledWidth(30);
            crossView.getLayoutParams().height = activity.toScaledWidth(30);

            itemView.setTag(data);

            // The row is cached, so its current index is looked up when it is tapped.
            crossView.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {

                    if (event.getAction() == MotionEvent.ACTION_UP)
                    {
                        // The index is looked up by equality in the list as it stands when the
                        // finger lifts, not taken from position, since removals shift later items
                        // while this cached row keeps its listener.
                        activity.removeFavorite(items.indexOf(data));
                    }

                    // Returning true keeps the whole gesture on the cross from down through up,
                    // which is what lets the release event reach this listener.
                    return true;
                }
            });

            // When rowViews is null nothing is cached, and the row is inflated again on every
            // call.
            if (activity.rowViews != null)
            {
                activity.rowViews.add(itemView);

            }

        }

        return itemView;

    }





}
