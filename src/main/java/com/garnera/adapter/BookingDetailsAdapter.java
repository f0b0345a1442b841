/*
 * Lists the time slots of a booking day. Each position's row is built once: the item's start and
 * end seconds are formatted as clock times, an available slot shows a book button and a taken one
 * shows the BOOKED text, the item id is stored as the row's tag, and the row is appended to the
 * activity's cachedViews. Later requests for a position already in cachedViews return that View
 * without reading the item again. A slot whose status changes therefore keeps its old button until
 * the cache is cleared.
 */
package com.garnera.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnera.iyf.BookingDetails;
import com.garnera.iyf.R;
import com.garnera.model.BookingDetailItem;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class BookingDetailsAdapter extends BaseAdapter
{

    private View currentView = null;
    private BookingDetails activity;
    private List<BookingDetailItem> items;

    /**
     * Only the activity and the list are kept; the list is the caller's own object, held by
     * reference.
     */
    public BookingDetailsAdapter(BookingDetails detailsActivity, List<BookingDetailItem> items, String date)
    {
        activity = detailsActivity;
        this.items = items;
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

        // indexOf finds the first equal element, so equal items at two positions share the lower
        // index as their id.
        return items.indexOf(getItem(position));
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {


        // Stays null when a cached row is returned; it is filled only while a new row is built.
        DetailsHolder holder = null;


        // Rows are built once and cached by position in the activity
        if (activity.cachedViews != null && activity.cachedViews.size() > position)
        {


            currentView = activity.cachedViews.get(position);

        }

        else
        {

            holder = new DetailsHolder();
            final BookingDetailItem data = (BookingDetailItem) this.getItem(position);
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            currentView = inflater.inflate(R.layout.booking_details_item, null);


            holder.rowLayout = currentView.findViewById(R.id.rl2);
            holder.rowLayout.setPadding(activity.toScaledWidth(5), activity.toScaledHeight(5), activity.toScaledWidth(5), activity.toScaledHeight(5));

            holder.bookButton = currentView.findViewById(R.id.btn_book);
            holder.bookButton.setPadding(activity.toScaledWidth(5), 0, activity.toScaledWidth(5), 0);
            holder.bookButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.toScaledWidthFloat(12));
            holder.bookButton.setTypeface(activity.storage.getFonts().secondaryFont);

            holder.statusView = currentView.findViewById(R.id.status);
            holder.statusView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.toScaledWidthFloat(12));
            holder.statusView.setPadding(activity.toScaledWidth(5), 0, activity.toScaledWidth(5), 0);
            holder.statusView.setTypeface(activity.storage.getFonts().secondaryFont);

            // "avl" in any letter case, such as "AVL", counts as available. Any other value hides
            // the button and sets the status text to BOOKED, leaving the status view's visibility
            // as the layout gives it.
            if (data.getStatus().toString() != null)
            {
                if (data.getStatus().toString().equalsIgnoreCase("avl"))
                {
                    holder.bookButton.setVisibility(View.VISIBLE);
                    holder.statusView.setVisibility(View.GONE);
                }
                else
                {
                    holder.bookButton.setVisibility(View.GONE);
                    holder.statusView.setText(R.string.BOOKED);
                }

            }


            // Both formats use a 12-hour clock without a leading zero on the hour, in the device's
            // default locale and time zone; 13:05 local time prints as "1:05 PM" in an English
            // locale.
            SimpleDateFormat startFormat = new SimpleDateFormat("h:mm a");
            SimpleDateFormat endFormat = new SimpleDateFormat("h:mm a");

            // Start and end times are given in seconds
            String startTime = startFormat.format(new Date(Long.valueOf(data.getStartTime().toString()) * 1000));
            // The times must be decimal strings or Long.valueOf throws; a value of 90 becomes
            // 90000 milliseconds, which in a UTC time zone prints as "12:01 AM".
            String endTime = endFormat.format(new Date(Long.valueOf(data.getEndTime().toString()) * 1000));

            holder.beginTime = currentView.findViewById(R.id.begintime);
            holder.beginTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.toScaledWidthFloat(12));
            holder.beginTime.setTypeface(activity.storage.getFonts().primaryFont);
            holder.beginTime.setPadding(0, 0, activity.toScaledWidth(5), 0);
            holder.beginTime.setText(startTime);


            holder.endTime = currentView.findViewById(R.id.endtime);
            holder.endTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.toScaledWidthFloat(12));
            holder.endTime.setTypeface(activity.storage.getFonts().primaryFont);
            holder.endTime.setPadding(0, 0, activity.toScaledWidth(5), 0);
            holder.endTime.setText(endTime);

            holder.dashText = currentView.findViewById(R.id.txt_dash);
            holder.dashText.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.toScaledWidthFloat(12));
            holder.dashText.setTypeface(activity.storage.getFonts().primaryFont);
            holder.dashText.getLayoutParams().width = activity.toScaledWidth(10);
            holder.dashText.getLayoutParams().height = activity.toScaledHeight(10);
            holder.dashText.setPadding(0, 0, activity.toScaledWidth(5), 0);

            // The tag is the id as a decimal string, not a Long, so code reading it back must
            // parse it.
            currentView.setTag(Long.toString(data.getId()));

            if (activity.cachedViews != null)
            {
                activity.cachedViews.add(currentView);
            }

        }

        return currentView;


    }

    /**
     * Groups a new row's views while they are styled; the holder is not attached to the row, so
     * cached rows cannot reach it.
     */
    public class DetailsHolder
    {
        TextView dashText;
        TextView beginTime;
        TextView endTime;
        public TextView statusView;
        public TextView bookButton;
        public RelativeLayout rowLayout;


    }

}
