/*
 * Holds one uploaded image's details as strings, turning the timestamp into a display date and
 * decoding the caption when the object is built.
 */
package com.garnera.model;

import android.util.Base64;

import com.garnera.iyf.HomeBaseActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ImageRecord {
    private String id;
    private String ownerId;
    private String uploaderName;
    private String imageUrl;
    private String caption;
    private String date;
    private String favorite;
    private String likeCount;
    private String commentCount;

    /**
     * The defaults set first are all overwritten by the arguments, so a null id, name, URL or
     * count stays null. The date and caption go through their setters instead.
     */
    public ImageRecord(String id, String ownerId, String uploaderName, String imageUrl, String caption, String timestamp, String
            favorite, String likeCount, String commentCount) {
        this.id = "";
        this.ownerId = "";
        this.uploaderName = "";
        this.imageUrl = "";
        this.caption = "";
        this.date = "";
        this.favorite = "0";
        this.likeCount = "";
        this.commentCount = "0";
        this.id = id;
        this.ownerId = ownerId;
        this.uploaderName = uploaderName;
        this.imageUrl = imageUrl;
        setDate(timestamp);
        setCaption(caption);
        this.favorite = favorite;
        this.likeCount = likeCount;
        this.commentCount = commentCount;
    }

    // timestamp is a Unix timestamp in seconds
    public void setDate(String timestamp) {
        // Seconds times 1000 gives the milliseconds that Date expects, so "90" becomes 90000. The
        // result is formatted in the default locale and time zone. A null or non-numeric value
        // throws NumberFormatException to the caller.
        this.date = new SimpleDateFormat("dd-MMM-yy h:mm a").format(new Date(Long.valueOf(timestamp) * 1000));
    }

    public String getId() {
        return this.id;
    }

    public String getUploaderName() {
        return this.uploaderName;
    }

    public String getImageUrl() {
        return this.imageUrl;
    }

    // The caption arrives Base64 encoded
    public void setCaption(String caption) {
        try {
            // The decoded bytes become a String in the platform default charset. Malformed or null
            // input falls back to the fixed text below.
            this.caption = new String(Base64.decode(caption, Base64.NO_WRAP));
        } catch (Exception e) {
            HomeBaseActivity.logError(e);
            this.caption = "Sample Caption";
        }
    }

    public String getCaption() {
        return this.caption;
    }

    public boolean isFavorite() {
        // Any value other than "0", ignoring case, counts as a favourite, for example "1".
        return !this.favorite.equalsIgnoreCase("0");
    }

    public void setFavorite(String favorite) {
        this.favorite = favorite;
    }

    public String getLikeCount() {
        return this.likeCount;
    }

    public void setLikeCount(String likeCount) {
        this.likeCount = likeCount;
    }

    public String getCommentCount() {
        return this.commentCount;
    }

    public void incrementCommentCount() {
        // "4" becomes "5". A null or non-numeric count throws NumberFormatException.
        this.commentCount = String.valueOf(Integer.parseInt(this.commentCount) + 1);
    }
}
