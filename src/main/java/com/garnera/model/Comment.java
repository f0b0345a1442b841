/*
 * Holds one comment on a post, turning its epoch-seconds timestamp into display text and its
 * Base64 caption into plain text as each is set.
 */
package com.garnera.model;

import android.util.Base64;

import com.garnera.iyf.HomeBaseActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Comment {

    private String id = "";

    private String memberId = "";

    private String name = "";

    private String picture = "";

    private String caption = "";

    private String time = "";

    public Comment(final String id, final String memberId, final String name, final String picture, final String caption, final String time) {
        this.id = id;
        this.memberId = memberId;
        this.name = name;
        this.picture = picture;
        setTime(time);
        setCaption(caption);
    }

    public String getTime() {
        return time;
    }

    // Timestamp is in seconds since the epoch; null means now.
    public void setTime(final String time) {
        if(time == null) {
            this.time = currentTime();
        } else {
            // Seconds are scaled to milliseconds; a non-numeric string throws
            // NumberFormatException, which is not caught here.
            this.time = new SimpleDateFormat("dd-MMM-yy h:mm a").format(new Date(Long.valueOf(time)*1000L));
        }
    }

    public String currentTime() {
        // Unlike the pattern in setTime, this one ends in a space.
        return new SimpleDateFormat("dd-MMM-yy h:mm a ").format(new Date());
    }

    public String getName() {
        return name;
    }

    public String getPicture() {
        return picture;
    }

    public void setCaption(final String caption) {
        try {
            // The decoded bytes become a String in the platform default charset; any decoding
            // failure is logged and replaced by a fixed placeholder caption rather than passed on.
            this.caption = new String(Base64.decode(caption, Base64.NO_WRAP));
        } catch(Exception e) {
            HomeBaseActivity.logError(e);
            this.caption = "Sample Caption";
        }
    }

    public String getCaption() {
        return caption;
    }
}
