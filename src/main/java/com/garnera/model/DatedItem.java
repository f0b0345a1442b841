/*
 * Keeps a titled URL together with only the month and year of its timestamp, dropping the rest of
 * the time.
 */
package com.garnera.model;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DatedItem{

    private String month;

    private String title;

    private String url;

    public DatedItem(final String title, final String timestamp, final String url) {
        this.title = title;
        setTimestamp(timestamp);
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public String getMonth(){
        return month;
    }

    // Timestamp is in seconds since the epoch.
    public void setTimestamp(final String timestamp) {
        // Seconds times 1000 gives milliseconds; a null or non-numeric timestamp throws
        // NumberFormatException.
        this.month = new SimpleDateFormat("MMM-yyyy").format(new Date(Long.valueOf(timestamp)*1000L));
    }

    public String getUrl() {
        return url;
    }
}
