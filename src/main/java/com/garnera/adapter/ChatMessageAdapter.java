/*
 * Shows each group chat message as a row built from the oppchat layout, with the sender's
 * shortened first name, an optional avatar, the body text and the time. The adapter reads the
 * caller's message list directly on every call, so count and positions always reflect that list's
 * current contents. getView reuses convertView when Android passes one and inflates only
 * otherwise. Because a row may be recycled, every call re-applies all padding, sizes, fonts and
 * text.
 */
package com.garnera.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnera.config.AppConfig;
import com.garnera.iyf.GroupChat;
import com.garnera.iyf.R;
import com.garnera.model.BitmapLoader;
import com.garnera.model.GroupChatMessage;

import java.util.ArrayList;

public class ChatMessageAdapter extends BaseAdapter {
    /**
     * One loader is created with the adapter and shared by every row that has an avatar.
     */
    private BitmapLoader imageLoader = null;
    /**
     * Written only inside getView, so it holds the name-bar background of the last row drawn with
     * an avatar.
     */
    private Drawable iconBackground = null;
    private GroupChat chatActivity = null;
    /**
     * This is the caller's list, not a copy. After changing it, call notifyDataSetChanged so the
     * list re-reads it.
     */
    public ArrayList<GroupChatMessage> messages = null;

    public ChatMessageAdapter(GroupChat chatActivity, ArrayList<GroupChatMessage> messages) {
        this.chatActivity = chatActivity;
        this.messages = messages;
        imageLoader = new BitmapLoader(chatActivity);
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the first index whose entry equals this message. For distinct messages that is
        // the position itself.
        return messages.indexOf(getItem(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GroupChatMessage chatMessage = (GroupChatMessage) getItem(position);

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) chatActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Inflating with a null parent means the layout root's own XML layout params are not
            // applied.
            convertView = inflater.inflate(R.layout.oppchat, null);
        }

        // Padding is set on every call, not just after inflation, because recycled views also pass
        // through here.
        convertView.findViewById(R.id.chatView).setPadding(chatActivity.toScaledWidth(6),
                chatActivity.toScaledHeight(6), chatActivity.toScaledWidth(6), chatActivity.toScaledHeight(6));
        convertView.findViewById(R.id.chatbody).setPadding(chatActivity.toScaledWidth(5), 0,
                chatActivity.toScaledWidth(5), 0);

        // A fresh params object each time places the message text to the right of the icon
        // container. It replaces the text view's XML params at the setText step below.
        RelativeLayout.LayoutParams messageParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        messageParams.addRule(RelativeLayout.RIGHT_OF, R.id.rlIconContainer);

        TextView username = convertView.findViewById(R.id.tvchatusername);
        username.setTextSize(TypedValue.COMPLEX_UNIT_PX, chatActivity.toScaledWidthFloat(10));
        username.setTypeface(chatActivity.storage.getFonts().labelTypeface);

        // Only the first word, at most eight characters
        String name = chatMessage.getFullName().split("\\s+")[0];

        // For "Bartholomew Lee" the first token is "Bartholomew", which is cut to "Bartholo". "Ann
        // Lee" stays "Ann". A name with leading whitespace splits to an empty first token, so it
        // shows "".
        if (name.length() > 8) {
            name = name.substring(0, 8);
        }

        username.setText(name);

        // Without an avatar URL, the icon container keeps its layout size and no image is loaded
        // into this row.
        if (chatMessage.getAvatarUrl() != null) {
            RelativeLayout container = convertView.findViewById(R.id.rlIconContainer);
            // The 34-unit square container matches the 34x34 size requested from the loader below.
            container.getLayoutParams().width = chatActivity.toScaledWidth(34);
            container.getLayoutParams().height = chatActivity.toScaledWidth(34);

            RelativeLayout nameBar = convertView.findViewById(R.id.rlIconName);
            nameBar.getLayoutParams().height = chatActivity.toScaledWidth(12);
            // In landscape the name bar is four scaled units narrower than the icon, 30 instead of
            // 34.
            nameBar.getLayoutParams().width = AppConfig.isLandscape ?
                    chatActivity.toScaledWidth(30) : chatActivity.toScaledWidth(34);
            iconBackground = nameBar.getBackground();
            // Alpha 150 out of 255 leaves the name-bar background about 59% opaque.
            iconBackground.setAlpha(150);

            ImageView image = convertView.findViewById(R.id.chatuserimage);
            imageLoader.loadImage(chatActivity, chatMessage.getAvatarUrl(), image, 34, 34, true, false, false);
        }
        TextView message = convertView.findViewById(R.id.tvchattxt);
        message.setTextSize(TypedValue.COMPLEX_UNIT_PX, chatActivity.toScaledWidthFloat(10));
        message.setTypeface(chatActivity.storage.getFonts().bodyTypeface);
        message.setLayoutParams(messageParams);
        // Keeps the raw body on the view as its tag, separate from the displayed text.
        message.setTag(chatMessage.getBody());

        TextView time = convertView.findViewById(R.id.txttimertext);
        time.setTextSize(TypedValue.COMPLEX_UNIT_PX, chatActivity.toScaledWidthFloat(10));
        time.setTypeface(chatActivity.storage.getFonts().bodyTypeface);
        time.setText(chatMessage.getTime());

        if (message != null) {
            // A null or empty body is shown as an empty string rather than left as whatever a
            // recycled row held.
            message.setText(chatMessage.getBody() != null && chatMessage.getBody().length() != 0 ?
                    chatMessage.getBody() : "");
        }

        // The divider under each row is one scaled unit tall.
        convertView.findViewById(R.id.view2).getLayoutParams().height = chatActivity.toScaledHeight(1);

        return convertView;
    }
}
