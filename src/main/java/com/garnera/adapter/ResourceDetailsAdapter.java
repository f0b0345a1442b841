/*
 * Each new row gets its name in the primary font at scaled 14 with a state-dependent colour, a
 * scaled 8 square arrow, and padding only on the right of the row container. Cached rows are
 * returned without reading the items again, so a renamed item keeps its old text until
 * activity.views is emptied. When activity.views is null, nothing is cached and every call
 * inflates a new row.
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

import com.garnera.iyf.Booking_Resource_Details;
import com.garnera.iyf.R;
import com.garnera.model.LabelPair;

import java.util.ArrayList;

/**
 * Adapter for id/name rows. The name is displayed and the id is kept as the row's tag;
 * rows are cached by position in activity.views.
 */
public class ResourceDetailsAdapter extends BaseAdapter {
    ImageView iconView = null;
    private View currentView = null;
    Booking_Resource_Details activity;
    /**
     * Public and held by reference; getCount reads its size on every call.
     */
    public ArrayList<LabelPair> items;

    public ResourceDetailsAdapter(Booking_Resource_Details detailsActivity, ArrayList<LabelPair> pairs)
    {
        activity = detailsActivity;
        items = pairs;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Rows are built once and cached by position in the activity
        if(activity.views != null && activity.views.size() > position) {
            currentView = activity.views.get(position);
        }
        else {
            final LabelPair data = (LabelPair)this.getItem(position);
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            currentView = inflater.inflate(R.layout.booking_resource_details_item, null);
            ResourceHolder holder = new ResourceHolder();
            holder.rowLayout  = currentView.findViewById(R.id.rl2);
            // Only the right side of the row container is padded, while the title itself carries
            // scaled 5 padding on every side.
            holder.rowLayout.setPadding(0, 0, activity.toScaledWidth(5), 0);

            holder.titleView = currentView.findViewById(R.id.title);
            holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,activity.toScaledWidthFloat(14));
            // A colour state list lets the title's colour change with the view's state, as the
            // txt_heading_selct_color resource defines for each state.
            holder.titleView.setTextColor(activity.getResources().getColorStateList(R.color.txt_heading_selct_color));
            holder.titleView.setPadding(activity.toScaledWidth(5), activity.toScaledHeight(5), activity.toScaledWidth(5), activity.toScaledHeight(5));
            holder.titleView.setTypeface(activity.storage.getFonts().primaryFont);
            holder.titleView.setText(data.getName());

            holder.arrowView = currentView.findViewById(R.id.iv_arrow);
            holder.arrowView.getLayoutParams().width = activity.toScaledWidth(8);
            holder.arrowView.getLayoutParams().height = activity.toScaledWidth(8);

            // The id is the tag, so a tapped row can be matched back to its LabelPair.
            currentView.setTag(data.getId());
            if(activity.views != null) {
                activity.views.add(currentView);
            }
        }

        return currentView;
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
        // indexOf returns the first equal element, so two equal pairs at different positions both
        // get the lower index as their id.
        return items.indexOf(getItem(position));
    }

    /**
     * Groups a new row's views only while they are styled; it is not attached to the row.
     */
    private class ResourceHolder {
        ImageView arrowView;
        TextView titleView;
        RelativeLayout rowLayout;
    }
}
