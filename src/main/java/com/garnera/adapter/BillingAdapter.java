/*
 * Supplies billing rows that each show a month line above a title line. A row is inflated and
 * filled from its DatedItem the first time its position is requested, then appended to the
 * activity's viewsToClear. Any later request for a position already covered returns that stored
 * View as it is. The text a cached row shows is therefore fixed when the row is built, and a
 * change to the item at that position appears only once viewsToClear is emptied or replaced; when
 * viewsToClear is null, every call inflates a fresh row.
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

import com.garnera.iyf.BillingActivity;
import com.garnera.iyf.R;
import com.garnera.model.DatedItem;

import java.util.ArrayList;

public class BillingAdapter extends BaseAdapter
{
    TextView headerView = null;
    private View currentView = null;
    BillingActivity activity;
    /**
     * Public and held by reference, so the caller's list and this adapter see the same contents;
     * getCount reads its size on every call.
     */
    public ArrayList<DatedItem> items;

    public BillingAdapter(BillingActivity billingActivity, ArrayList<DatedItem> datedItems)
    {
        activity = billingActivity;
        items = datedItems;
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
        return items.indexOf(getItem(position));
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {

        // Rows are built once and cached by position in the activity
        if (activity.viewsToClear != null && activity.viewsToClear.size() > position)
        {
            currentView = activity.viewsToClear.get(position);
        }

        else
        {
            // The item is read only on this branch, because a cached row already carries its text.
            final DatedItem data = (DatedItem) this.getItem(position);
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            currentView = inflater.inflate(R.layout.billing_info_item, null);
            // The holder only gathers the row's views while they are styled; it is not stored with
            // the row.
            BillingHolder holder = new BillingHolder();
            holder.rowLayout = currentView.findViewById(R.id.rl2);
            holder.rowLayout.setPadding(activity.toScaledWidth(5), activity.toScaledHeight(5), activity.toScaledWidth(5), activity.toScaledHeight(5));
            holder.titleView = currentView.findViewById(R.id.txt_resource);
            // The month is the smaller, secondary-font line at scaled 10, and the title below uses
            // the primary font at scaled 13.
            holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.toScaledWidthFloat(10));
            holder.titleView.setTypeface(activity.storage.getFonts().secondaryFont);
            holder.titleView.setText(data.getMonth());
            holder.titleView.setPadding(activity.toScaledWidth(10), 0, 0, 0);

            holder.arrowView = currentView.findViewById(R.id.iv_arrow);
            holder.arrowView.getLayoutParams().width = activity.toScaledWidth(8);
            holder.arrowView.getLayoutParams().height = activity.toScaledWidth(8);

            holder.resourceView = currentView.findViewById(R.id.book_resource);
            holder.resourceView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.toScaledWidthFloat(13));
            holder.resourceView.setTypeface(activity.storage.getFonts().primaryFont);
            holder.resourceView.setText(data.getTitle());
            holder.resourceView.setPadding(activity.toScaledWidth(10), 0, 0, 0);
            if (activity.viewsToClear != null)
            {
                activity.viewsToClear.add(currentView);
            }

        }

        return currentView;

    }

    private class BillingHolder
    {
        TextView titleView;
        ImageView arrowView;
        TextView resourceView;
        RelativeLayout rowLayout;

    }

}
