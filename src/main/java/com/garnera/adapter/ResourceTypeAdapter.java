/*
 * Supplies rows for picking a resource type. Each row shows the type's name, a small icon fetched
 * through BitmapLoader and an arrow, and carries the type id as its tag. A position's row is
 * inflated on first request and appended to activity.views, and any later request for a position
 * already in that list returns the stored View. getCount treats a null list as empty, so a list
 * view given this adapter before its items exist shows no rows instead of throwing.
 */
package com.garnera.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnera.iyf.BookingsResourceType;
import com.garnera.iyf.R;
import com.garnera.model.ResourceType;
import com.garnera.model.BitmapLoader;

import java.util.ArrayList;

public class ResourceTypeAdapter extends BaseAdapter {
    ImageView iconView = null;
    private View currentView = null;
    BookingsResourceType activity;
    public ArrayList<ResourceType> items;

    /**
     * Created once in the constructor and shared by every row's icon load.
     */
    private BitmapLoader imageLoader;

    public ResourceTypeAdapter(BookingsResourceType typeActivity, ArrayList<ResourceType> types)
    {
        activity = typeActivity;
        items = types;

        imageLoader = new BitmapLoader(activity);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Rows are built once and cached by position in the activity
        if(activity.views != null && activity.views.size() > position) {

            currentView = activity.views.get(position);
        }
        else {

            final ResourceType data = (ResourceType)this.getItem(position);
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            currentView = inflater.inflate(R.layout.booking_resource_type_item, null);
            ResourceTypeHolder holder = new ResourceTypeHolder();
            holder.rowLayout  = currentView.findViewById(R.id.rl2);
            holder.rowLayout.setPadding(activity.toScaledWidth(5), activity.toScaledHeight(5), activity.toScaledWidth(5), activity.toScaledHeight(5));

            holder.titleView = currentView.findViewById(R.id.txt_resource);
            holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,activity.toScaledWidthFloat(14));
            holder.titleView.setTextColor(activity.getResources().getColorStateList(R.color.txt_heading_selct_color));
            holder.titleView.setTypeface(activity.storage.getFonts().primaryFont);
            holder.titleView.setText(data.getName());

            holder.titleView.setPadding(activity.toScaledWidth(10), 0, 0, 0);

            holder.arrowView = currentView.findViewById(R.id.iv_arrow);
            holder.arrowView.getLayoutParams().width = activity.toScaledWidth(8);
            holder.arrowView.getLayoutParams().height = activity.toScaledWidth(8);

            holder.resourceIcon=currentView.findViewById(R.id.book_resource);
            holder.resourceIcon.getLayoutParams().width = activity.toScaledWidth(30);
            holder.resourceIcon.getLayoutParams().height = activity.toScaledWidth(30);
            if(holder.resourceIcon != null)
            {
                // The load asks for a fixed 30 by 30, the unscaled figure, while the view above is
                // sized with toScaledWidth(30).
                imageLoader.loadImage(activity, data.getImage(), holder.resourceIcon, 30, 30, false, true, false);
            }

            // The type id is stored as the tag so the selected row can be mapped back to its
            // ResourceType.
            currentView.setTag(data.getId());
            if(activity.views != null) {
                activity.views.add(currentView);
            }
        }


        return currentView;

    }

    @Override

    public int getCount() {

        // With a null list this returns 0, so the list view never calls getView, getItem or
        // getItemId, each of which would dereference items.
        return items != null ? items.size(): 0;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // indexOf returns the first equal element, so equal types at two positions share the lower
        // index as their id.
        return items.indexOf(getItem(position));
    }

    /**
     * Holds a new row's views only while they are styled; it is not attached to the row.
     */
    private class ResourceTypeHolder {
        TextView titleView;
        ImageView arrowView;
        ImageView resourceIcon;
        RelativeLayout rowLayout;
    }
}
