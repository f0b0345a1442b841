/*
 * Shows a booking list in which date header rows sit between booking rows. A row is inflated once
 * per position, its views are collected in a BookingHolder that becomes the row's tag, and the row
 * is appended to the activity's itemViews. A later request for a cached position reads the holder
 * back from the tag instead of inflating. The cancel touch listeners are attached after both
 * branches, so every call replaces them with ones bound to the current position and item, even
 * though a cached row keeps the text it was built with. A release on either cancel control hands
 * the item and position to the activity's confirmCancel.
 */
package com.garnera.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnera.iyf.BookingActivity;
import com.garnera.iyf.R;
import com.garnera.tables.Bookings_table;

import java.util.ArrayList;

public class BookingsAdapter extends BaseAdapter
{
    ImageView dashView = null;
    private View currentView = null;
    BookingActivity activity;
    /**
     * Public and held by reference; getCount and getItem read it on each call, so the caller's
     * list and the adapter share contents.
     */
    public ArrayList<Bookings_table> bookings;

    public BookingsAdapter(BookingActivity bookingActivity, ArrayList<Bookings_table> bookingList)
    {
        activity = bookingActivity;
        bookings = bookingList;

    }

    @Override
    public int getCount()
    {
        return bookings.size();
    }

    @Override
    public Object getItem(int position)
    {
        return bookings.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // indexOf returns the first equal element, so two equal bookings report the same lower
        // index.
        return bookings.indexOf(getItem(position));
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        // Read on every call, cached or not, because the listeners below capture it.
        final Bookings_table data = (Bookings_table) this.getItem(position);
        BookingHolder holder = null;

        // Rows are built once and cached by position in the activity
        if (activity.itemViews != null && activity.itemViews.size() > position)
        {
            currentView = activity.itemViews.get(position);
            // The holder was stored as the tag when the row was built, which lets the listeners
            // below reach a cached row's controls without another findViewById.
            holder = (BookingHolder) currentView.getTag();
        }
        else
        {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            currentView = inflater.inflate(R.layout.bookings_item, null);
            holder = new BookingHolder();
            holder.rowLayout = currentView.findViewById(R.id.rl2);
            holder.rowLayout.setPadding(activity.toScaledWidth(5), activity.toScaledHeight(5), activity.toScaledWidth(5), activity.toScaledHeight(5));

            // The ll_cross container is scaled to 25 square and the cross image to 15 square; both
            // get the same cancel listener below.
            holder.crossLayout = currentView.findViewById(R.id.ll_cross);
            holder.crossLayout.getLayoutParams().width = activity.toScaledWidth(25);
            holder.crossLayout.getLayoutParams().height = activity.toScaledWidth(25);

            holder.description = currentView.findViewById(R.id.show_description);
            holder.description.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.toScaledWidthFloat(12));
            holder.description.setPadding(activity.toScaledWidth(10), activity.toScaledWidth(5), activity.toScaledWidth(10), activity.toScaledWidth(5));
            holder.description.setTypeface(activity.storage.getFonts().primaryFont);

            holder.beginTime = currentView.findViewById(R.id.begintime);
            holder.beginTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.toScaledWidthFloat(12));
            holder.beginTime.setTypeface(activity.storage.getFonts().primaryFont);
            holder.beginTime.setPadding(0, 0, activity.toScaledWidth(5), 0);

            holder.endTime = currentView.findViewById(R.id.endtime);
            holder.endTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.toScaledWidthFloat(12));
            holder.endTime.setTypeface(activity.storage.getFonts().primaryFont);
            holder.endTime.setPadding(0, 0, activity.toScaledWidth(5), 0);

            holder.dashText = currentView.findViewById(R.id.dash_image);
            holder.dashText.setTypeface(activity.storage.getFonts().primaryFont);
            holder.dashText.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.toScaledWidthFloat(12));
            if (holder.dashText != null)
            {
                holder.dashText.setPadding(0, 0, activity.toScaledWidth(5), 0);
            }

            holder.crossImage = currentView.findViewById(R.id.cross_image);
            holder.crossImage.getLayoutParams().width = activity.toScaledWidth(15);
            holder.crossImage.getLayoutParams().height = activity.toScaledWidth(15);
            // A date header shows only its date, on a highlighted background. End time,
            // dash and both cancel controls are GONE, so it cannot be cancelled from this row, and
            // its description is left unset.
            if (data.isHeader())
            {
                // The begin-time view doubles as the date label, so getHeaderDate must be
                // non-null.
                holder.beginTime.setText(data.getHeaderDate().toString());
                holder.rowLayout.setBackgroundColor(activity.getResources().getColor(R.color.bkg_read_color));
                holder.beginTime.setTextColor(activity.getResources().getColor(R.color.txt_sub_heading_selct_color));
                holder.endTime.setVisibility(View.GONE);
                holder.dashText.setVisibility(View.GONE);
                holder.crossImage.setVisibility(View.GONE);
                holder.crossLayout.setVisibility(View.GONE);

            }
            else
            {
                // For bookings, both times and the resource name must be non-null, since toString()
                // is called on each.
                holder.beginTime.setText(data.getBeginTime().toString());
                holder.endTime.setText(data.getEndTime().toString());
                holder.description.setText(data.getResourceName().toString());
            }

            // Must be set before the row is cached, since the cached branch reads the holder back
            // from this tag.
            currentView.setTag(holder);

            if (activity.itemViews != null)
            {
                activity.itemViews.add(currentView);
            }
        }

        // Set outside the if/else, so it also runs on cached rows: a cached row at position 3
        // gets, on every call, a listener for position 3 and for the item now at index 3 in
        // bookings. Header rows get listeners too, but their controls are GONE, so they cannot be
        // tapped.
        holder.crossImage.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if (event.getAction() == MotionEvent.ACTION_UP)
                {
                    // position is the adapter position at the last getView call, passed with the
                    // item it held then.
                    activity.confirmCancel(data, position);
                }
                // Returning true keeps the gesture on this view from down through up, which is
                // needed for the release to arrive here.
                return true;
            }
        });

        holder.crossLayout.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if (event.getAction() == MotionEvent.ACTION_UP)
                {
                    activity.confirmCancel(data, position);
                }
                return true;
            }
        });

        return currentView;
    }

    /**
     * Holds a row's views; as the row's tag, it lives as long as the cached row.
     */
    private class BookingHolder
    {
        ImageView crossImage;

        TextView dashText;
        TextView beginTime;
        TextView endTime;
        TextView description;

        RelativeLayout rowLayout;
        RelativeLayout crossLayout;
    }
}
