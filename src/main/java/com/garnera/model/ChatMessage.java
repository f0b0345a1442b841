/*
 * Holds one chat message as strings and renders it as labelled text lines; the constructor fills
 * in the current time when none is given, and only the time, user and message appear in toString.
 */
package com.garnera.model;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ChatMessage {

    private String id = "";

    private String time = "";

    private String user = "";

    private String message = "";

    private String avatarUrl = "";

    private String fullName = "";

    /**
     * id and user are copied with new String, so both must be non-null or construction throws;
     * message, avatar URL and full name are stored as passed, null included.
     */
    public ChatMessage(final String id,final String time,final String user,final String message,final String avatarUrl,final String fullName) {
        setId(new String(id));
        if(time !=null && time.length() != 0) {
            setTime(time);
        } else {
            setTime(currentTime());
        }
        setUser(new String(user));
        setMessage(message);
        setAvatarUrl(avatarUrl);
        this.fullName = fullName;
    }

    public String getId() {
        return id;
    }

    public void setId(final String id) {
        this.id = id;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(final String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getTime() {
        return time;
    }

    public void setTime(final String time) {
        this.time = time;
    }

    public String getUser() {
        return user;
    }

    public String getFullName() {
        return fullName;
    }

    public void setUser(final String user) {
        // A null user is ignored and the previous value is kept, which starts as an empty string.
        if(user != null) {
            this.user = user;
        }
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(final String message) {
        this.message = message;
    }

    /**
     * Formats the device clock in the default locale as two-digit day, abbreviated month,
     * two-digit year and 12-hour time with an AM/PM marker; the pattern ends in a space, so the
     * result carries a trailing blank.
     */
    public String currentTime() {
        return new SimpleDateFormat("dd-MMM-yy h:mm a ").format(new Date());
    }

    @Override
    public String toString() {
        // The avatar URL and full name are left out of this text.
        String idLine = "MSG ID::" + getId() + "\n";
        String timeLine = "MSG TIME::" + getTime() + "\n";
        String userLine = "MSG BY USER::" + getUser() + "\n";
        String messageLine = "MSG::" + getMessage() + "\n";
        return idLine + timeLine + userLine + messageLine;
    }

}
