/*
 * Builds one inflated menu row per call, sized through the activity's scaling helpers, with a
 * title, an icon and, for the notification destination, a badge counting unread notifications.
 * Each row handles its own touches: it shows a pressed colour and reports its destination to the
 * registered listener on release. The view fields hold only the parts of the row built last, and
 * notifications keeps the unread list from the last notification row.
 */
package com.garnera.model;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnera.config.AppConfig;
import com.garnera.iyf.HomeBaseActivity;
import com.garnera.iyf.R;
import com.garnera.tables.Notification_Table;
import com.garnera.tables.Notification_Table_Dao;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class MenuItemFactory {

    private HomeBaseActivity activity = null;
    private View itemView = null;
    private MenuClickListener listener = null;
    private ImageView iconView = null;
    private TextView titleView = null;
    private TextView badgeText = null;
    private LinearLayout badgeLayout = null;
    public List<Notification_Table> notifications;

    public interface MenuClickListener {

        void onMenuClick(AppConfig.Destination destination);
    }

    public MenuItemFactory(HomeBaseActivity activity) {
        this.activity = activity;
    }

    /**
     * Must be called before any row is released, since the touch handler calls the listener
     * without a null check.
     */
    public void setListener(MenuClickListener listener) {
        this.listener = listener;
    }

    public View createMenuItem(final AppConfig.Destination destination, int title, int drawableId) {

        itemView = activity.getLayoutInflater().inflate(R.layout.menu_item, null);
        final RelativeLayout rowLayout = itemView.findViewById(R.id.rl1);
        rowLayout.setPadding(activity.toScaledWidth(10), activity.toScaledHeight(10), activity.toScaledWidth(10), activity.toScaledHeight(10));

        titleView = itemView.findViewById(R.id.tv_menu);
        titleView.setText(title);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.toScaledWidthFloat(12));
        titleView.setTypeface(activity.storage.getFonts().regularTypeface);

        View separator = itemView.findViewById(R.id.vMenuSeperator1);
        separator.getLayoutParams().height = activity.toScaledHeight(1);

        // Only the notification row queries the database, and it does so on the calling thread.
        if (destination.equals(AppConfig.Destination.O_NOTIFICATION)) {

            // count unread notifications for the badge
            QueryBuilder<Notification_Table> unreadQuery = activity.notificationDao.queryBuilder();
            // Unread means Read_Flag equals 0; the badge shows the number of such rows, so 3
            // unread rows give "3", and it stays hidden at zero.
            unreadQuery.where(Notification_Table_Dao.Properties.Read_Flag.eq(0L));

            notifications = unreadQuery.list();

            if (notifications.size() > 0) {
                badgeLayout = itemView.findViewById(R.id.ll_notify_no);
                badgeLayout.getLayoutParams().width = activity.toScaledWidth(20);
                badgeLayout.getLayoutParams().height = activity.toScaledHeight(20);
                badgeLayout.setVisibility(View.VISIBLE);

                badgeText = itemView.findViewById(R.id.txt_notify_no);
                badgeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.toScaledWidthFloat(10));
                badgeText.setText(String.valueOf(notifications.size()));
                badgeText.setTypeface(activity.storage.getFonts().regularTypeface);
            }
        }
        iconView = itemView.findViewById(R.id.menu_icon);
        iconView.setImageResource(drawableId);
        // Both sides use the width scale, so the icon stays square.
        iconView.getLayoutParams().width = activity.toScaledWidth(30);
        iconView.getLayoutParams().height = activity.toScaledWidth(30);

        if (iconView != null) {

            iconView.setPadding(0, 0, activity.toScaledWidth(15), 0);
        }

        // Returning true claims the whole gesture, which is what makes ACTION_UP arrive here. UP
        // restores the normal colour and then fires the click, while CANCEL only restores the
        // colour.
        rowLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        rowLayout.setBackgroundColor(Color.parseColor(activity.getString(R.color.bkg_menu_hover_color)));
                        break;

                    case MotionEvent.ACTION_UP:
                        rowLayout.setBackgroundColor(Color.parseColor(activity.getString(R.color.bkg_menu_color)));
                        listener.onMenuClick(destination);
                        break;

                    case MotionEvent.ACTION_CANCEL:
                        rowLayout.setBackgroundColor(Color.parseColor(activity.getString(R.color.bkg_menu_color)));
                        break;
                }

                return true;
            }
        });

        return itemView;
    }
}
