/*
 * An unchanging record built in a single constructor call. The times stay text, so they must be
 * parsed before comparing or formatting them, and the status is compared as a string.
 */
package com.garnera.model;

/**
 * One bookable slot of a day. Start and end are epoch seconds as text; status "avl" means free.
 */
public class BookingDetailItem {

    private long id;

    private String startTime;

    private String endTime;

    private String status;

    public BookingDetailItem(final long id, final String startTime, final String endTime, final String status) {
        this.id = id;
        this.startTime = startTime;
        this.endTime = endTime;
        this.status = status;
    }

    public long getId() {
        return id;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getStatus() {
        return status;
    }
}
