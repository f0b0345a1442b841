package com.garnera.model;

import android.util.Base64;

import com.garnera.iyf.HomeBaseActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ImageRecord {
    private String id;
    private String title;
    private String thumbUrl;
    private String imageUrl;
    private String caption;
    private String date;
    private String favorite;
    private String tag;
    private String views;

    public ImageRecord(String mid, String title, String thumbUrl, String imageUrl, String caption, String csDate, String
            isFav, String tag, String mViews) {
        this.id = "";
        this.title = "";
        this.thumbUrl = "";
        this.imageUrl = "";
        this.caption = "";
        this.date = "";
        this.favorite = "0";
        this.tag = "";
        this.views = "0";
        this.id = mid;
        this.title = title;
        this.thumbUrl = thumbUrl;
        this.imageUrl = imageUrl;
        setDate(csDate);
        setCaption(caption);
        this.favorite = isFav;
        this.tag = tag;
        this.views = mViews;
    }

    // csDate is a Unix timestamp in seconds
    public void setDate(String csDate) {
        this.date = new SimpleDateFormat("dd-MMM-yy h:mm a").format(new Date(Long.valueOf(csDate).longValue() * 1000));
    }

    public String getId() {
        return this.id;
    }

    public String getThumbUrl() {
        return this.thumbUrl;
    }

    public String getImageUrl() {
        return this.imageUrl;
    }

    // The caption arrives Base64 encoded
    public void setCaption(String caption) {
        try {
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
        return !this.favorite.equalsIgnoreCase("0");
    }

    public void setFavorite(String fav) {
        this.favorite = fav;
    }

    public String getTag() {
        return this.tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getViews() {
        return this.views;
    }

    public void incrementViews() {
        this.views = String.valueOf(Integer.parseInt(this.views) + 1);
    }
}
