/*
 * Builds each comment row by inflating a layout, scaling its paddings, sizes and text to the
 * screen, and filling it from a ChatMessage. Built rows are kept in the screen's commentViews
 * list, indexed by the comment's position, and later binds return the kept row instead of building
 * a new one; convertView is never reused. Rows enter that list only in order, each one just past
 * its end. When the list is null nothing is kept and every bind builds a new row.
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

import com.garnera.iyf.ChatActivity;
import com.garnera.iyf.R;
import com.garnera.model.BitmapLoader;
import com.garnera.model.ChatMessage;

import java.util.ArrayList;

/**
 * Shows an article's comments, each with the poster's avatar, first name, text and time. Rows are
 * built once and cached by position in the screen's commentViews, as comments are only appended.
 */
public class ChatListAdapter extends BaseAdapter {
    private BitmapLoader imageLoader = null;
    private ChatActivity activity = null;
    private ArrayList<ChatMessage> comments = null;

    public ChatListAdapter(ChatActivity activity, ArrayList<ChatMessage> comments) {
        this.activity = activity;
        this.comments = comments;
        imageLoader = new BitmapLoader(activity);
    }

    @Override
    public int getCount() {
        return comments.size();
    }

    @Override
    public Object getItem(int position) {
        return comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        // indexOf gives the first index whose comment equals this one, so equal comments share an
        // id.
        return comments.indexOf(getItem(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A kept row is returned as it was built; none of the settings below run again for it.
        if (activity.commentViews != null && activity.commentViews.size() > position) {
            return activity.commentViews.get(position);
        }
        ChatMessage comment = (ChatMessage) getItem(position);
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View row = inflater.inflate(R.layout.oppchat, null);

        row.findViewById(R.id.chatView).setPadding(activity.toScaledWidth(6), activity.toScaledHeight(6),
                activity.toScaledWidth(6), activity.toScaledHeight(6));
        row.findViewById(R.id.chatbody).setPadding(activity.toScaledWidth(5), 0, activity.toScaledWidth(5), 0);

        // The poster's full name is cut to its first word, at most eight characters.
        TextView username = row.findViewById(R.id.tvchatusername);
        username.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.toScaledWidthFloat(10));
        username.setTypeface(activity.storage.getFonts().labelTypeface);
        // The name is split on runs of whitespace and the first word kept: "Anna Maria Smith"
        // gives "Anna", and "Maximilian Jones" gives "Maximili" after the cut below.
        String name = comment.getFullName().split("\\s+")[0];
        username.setText(name.length() > 8 ? name.substring(0, 8) : name);

        RelativeLayout container = row.findViewById(R.id.rlIconContainer);
        container.getLayoutParams().width = activity.toScaledWidth(34);
        container.getLayoutParams().height = activity.toScaledWidth(34);
        RelativeLayout nameBar = row.findViewById(R.id.rlIconName);
        nameBar.getLayoutParams().width = activity.toScaledWidth(34);
        nameBar.getLayoutParams().height = activity.toScaledWidth(12);
        // The name bar's background alpha is set to 150 of 255, so the bar is partly transparent.
        nameBar.getBackground().setAlpha(150);
        // Without an avatar URL no load is started, and the layout's own image stays in place.
        if (comment.getAvatarUrl() != null) {
            ImageView avatar = row.findViewById(R.id.chatuserimage);
            imageLoader.loadImage(activity, comment.getAvatarUrl(), avatar, 34, 34, true, false, false);
        }

        // The message sits right of the avatar container, fills the remaining width and grows in
        // height with its text.
        RelativeLayout.LayoutParams messageParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        messageParams.addRule(RelativeLayout.RIGHT_OF, R.id.rlIconContainer);
        TextView message = row.findViewById(R.id.tvchattxt);
        message.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.toScaledWidthFloat(10));
        message.setTypeface(activity.storage.getFonts().bodyTypeface);
        message.setLayoutParams(messageParams);
        // A null message shows as empty text.
        message.setText(comment.getMessage() != null ? comment.getMessage() : "");

        TextView time = row.findViewById(R.id.txttimertext);
        time.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.toScaledWidthFloat(10));
        time.setTypeface(activity.storage.getFonts().bodyTypeface);
        time.setText(comment.getTime());

        row.findViewById(R.id.view2).getLayoutParams().height = activity.toScaledHeight(1);

        // The row is kept only when this is the next position in order; a row built for a later
        // position is returned but not kept.
        if (activity.commentViews != null && activity.commentViews.size() == position) {
            activity.commentViews.add(row);
        }
        return row;
    }
}
