/*
 * Builds one row per member from the member_info_item layout, showing an avatar and a name. Like
 * the group list, getView ignores convertView and instead caches built rows in the activity's
 * views list. A position inside that list returns the stored view. Any other position inflates and
 * fills a new row and appends it. Each row is tagged with its member id as a string.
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

import com.garnera.iyf.MemberInfo;
import com.garnera.iyf.R;
import com.garnera.model.BitmapLoader;
import com.garnera.tables.Member_Info_Table;

import java.util.List;

public class MemberInfoAdapter extends BaseAdapter {
    /**
     * Shared across calls, this holds only the row that getView returned most recently.
     */
    private View currentView = null;
    MemberInfo activity;
    List<Member_Info_Table> members;
    BitmapLoader imageLoader;

    public MemberInfoAdapter(MemberInfo activity, List<Member_Info_Table> members) {
        this.activity = activity;
        this.members = members;
        imageLoader = new BitmapLoader(activity);
    }

    @Override
    public int getCount() {
        return members.size();
    }

    @Override
    public Object getItem(int position) {
        return members.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the first index whose entry equals this member, which is the position when
        // members are distinct.
        return members.indexOf(this.getItem(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows already built are reused from the activity's cache
        if (activity.views != null && activity.views.size() > position) {
            currentView = activity.views.get(position);
        } else {
            ViewHolder holder;
            Member_Info_Table member = (Member_Info_Table) this.getItem(position);

            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.member_info_item, null);

            holder = new ViewHolder();
            holder.menu = convertView.findViewById(R.id.rr_menu);
            holder.menuLayout = convertView.findViewById(R.id.ll_menu);
            holder.menu.setPadding(activity.toScaledWidth(6), activity.toScaledHeight(6),
                    activity.toScaledWidth(6), activity.toScaledHeight(6));
            holder.menuLayout.setPadding(activity.toScaledWidth(5), 0, 0, 0);
            holder.separator = convertView.findViewById(R.id.vMenuSeperator1);
            holder.separator.getLayoutParams().height = activity.toScaledHeight(1);

            holder.name = convertView.findViewById(R.id.txt_memb_name);
            holder.name.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.toScaledWidthFloat(12));
            // The name's color comes from a color state list, so it can change with the view's
            // state.
            holder.name.setTextColor(activity.getResources().getColorStateList(R.color.txt_heading_selct_color));
            holder.name.setTypeface(activity.storage.getFonts().headingTypeface);
            holder.name.setText(member.getMemberName());

            holder.image = convertView.findViewById(R.id.img_memb);
            holder.image.getLayoutParams().width = activity.toScaledWidth(50);
            holder.image.getLayoutParams().height = activity.toScaledWidth(50);
            // The avatar gets 10 scaled units of padding inside a 50-unit square, and a 50x50
            // image is requested.
            if (holder.image != null) {
                holder.image.setPadding(activity.toScaledWidth(10), activity.toScaledWidth(10),
                        activity.toScaledWidth(10), activity.toScaledWidth(10));

                imageLoader.loadImage(activity, member.getMemberAvatar(), holder.image, 50, 50, true, true, false);
            }

            // The tag is the member id as text, so id 42 becomes "42". The holder built above is
            // not attached to the row.
            convertView.setTag(Long.toString(member.getMemberId()));

            currentView = convertView;

            // Without the activity's views list, rows are not cached and each request builds a new
            // one.
            if (activity.views != null) {
                activity.views.add(currentView);
            }
        }

        return currentView;
    }

    private class ViewHolder {
        ImageView image;
        TextView name;
        RelativeLayout menu;
        LinearLayout menuLayout;
        View separator;
    }
}
