/*
 * Builds one row per group from the group_view_item layout, showing the group's icon, name,
 * description and join status. Instead of recycling convertView, getView keeps built rows in the
 * activity's listItemViews. Any position below that list's size returns the stored view as it is.
 * Otherwise a new row is inflated, filled from the group and appended to that list. A stored row
 * keeps the data it was built with, so later changes to the groups list appear only if the
 * activity's list of views is cleared.
 */
package com.garnera.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnera.config.AppConfig;
import com.garnera.iyf.GroupViewActivity;
import com.garnera.iyf.R;
import com.garnera.model.BitmapLoader;
import com.garnera.tables.Group_Table;

import java.util.List;

public class GroupListAdapter extends BaseAdapter {
    /**
     * The host activity supplies scaling helpers, fonts and the shared row cache.
     */
    GroupViewActivity activity;
    /**
     * This is the caller's list, read directly for count and items.
     */
    List<Group_Table> groups;
    BitmapLoader imageLoader;
    /**
     * A field shared across calls; it holds only the view most recently returned by getView.
     */
    private View currentView = null;

    public GroupListAdapter(GroupViewActivity activity, List<Group_Table> groups) {
        this.activity = activity;
        this.groups = groups;
        imageLoader = new BitmapLoader(activity);
    }

    @Override
    public int getCount() {
        return groups.size();
    }

    @Override
    public Object getItem(int position) {
        return groups.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the first index whose entry equals this group, which is the position when
        // groups are distinct.
        return groups.indexOf(this.getItem(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows already built are reused from the activity's cache
        if (activity.listItemViews != null && activity.listItemViews.size() > position) {
            currentView = activity.listItemViews.get(position);
        } else {
            ViewHolder holder;
            Group_Table group = (Group_Table) this.getItem(position);

            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // convertView is overwritten here, so any recycled view passed in is not used.
            convertView = inflater.inflate(R.layout.group_view_item, null);

            holder = new ViewHolder();
            holder.menu = convertView.findViewById(R.id.rr_menu);
            holder.menuLayout = convertView.findViewById(R.id.ll_menu);
            holder.menu.setPadding(activity.toScaledWidth(6), activity.toScaledHeight(6),
                    activity.toScaledWidth(6), activity.toScaledHeight(6));
            holder.menuLayout.setPadding(activity.toScaledWidth(5), 0, 0, 0);
            holder.separator = convertView.findViewById(R.id.vMenuSeperator1);
            holder.separator.getLayoutParams().height = activity.toScaledHeight(1);

            holder.description = convertView.findViewById(R.id.txt_group_desc);
            holder.description.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.toScaledWidthFloat(10));
            holder.description.setTypeface(activity.storage.getFonts().bodyTypeface);
            holder.description.setText(group.getGroupDesc());

            holder.name = convertView.findViewById(R.id.txt_group_name);
            holder.name.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.toScaledWidthFloat(12));
            holder.name.setTypeface(activity.storage.getFonts().headingTypeface);
            holder.name.setText(group.getGroupName());

            holder.image = convertView.findViewById(R.id.img_group);
            holder.image.getLayoutParams().width = activity.toScaledWidth(50);
            holder.image.getLayoutParams().height = activity.toScaledWidth(50);
            // The image is padded by 10 scaled units inside its 50-unit square, and the loader is
            // asked for a 50x50 image.
            if (holder.image != null) {
                holder.image.setPadding(activity.toScaledWidth(10), activity.toScaledWidth(10),
                        activity.toScaledWidth(10), activity.toScaledWidth(10));
                imageLoader.loadImage(activity, group.getGroupIcon(), holder.image, 50, 50, false, true, false);
            }

            holder.statusLayout = convertView.findViewById(R.id.ll_status);
            holder.status = convertView.findViewById(R.id.txt_status);
            holder.status.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.toScaledWidthFloat(12));
            // The status text is kept narrower than the screen by 30 scaled units.
            holder.status.setMaxWidth(AppConfig.screenWidth - activity.toScaledWidth(30));
            holder.status.setPadding(activity.toScaledWidth(4), activity.toScaledWidth(4), activity.toScaledWidth(4), activity.toScaledWidth(4));
            // The layout is made visible first so that the two known statuses show, and only the
            // fallback branch hides it.
            holder.statusLayout.setVisibility(View.VISIBLE);
            holder.status.setTypeface(activity.storage.getFonts().headingTypeface);
            // Matching ignores case. "rqd" or "RQD" shows the pending text, "n_rqd" shows the join
            // text, and any other value hides the status area.
            if (group.getGroupStatus().equalsIgnoreCase("rqd")) {
                holder.status.setText(R.string.group_status_pending);
            } else if (group.getGroupStatus().equalsIgnoreCase("n_rqd")) {
                holder.status.setText(R.string.group_status_join);
            } else {
                holder.statusLayout.setVisibility(View.GONE);
            }

            // The holder is attached as the tag so the row's child views can be reached later
            // without another lookup.
            convertView.setTag(holder);

            currentView = convertView;

            // When the activity has no list of views, nothing is cached and this row is rebuilt on
            // every request.
            if (activity.listItemViews != null) {
                activity.listItemViews.add(currentView);
            }
        }
        return currentView;
    }

    /**
     * Holds references to the row's child views so they are looked up only once, when the row is
     * built.
     */
    private class ViewHolder {
        ImageView image;
        TextView description;
        TextView status;
        TextView name;
        RelativeLayout menu;
        LinearLayout menuLayout;
        LinearLayout statusLayout;
        View separator;
    }

}
