/*
 * Carries one entry of a bookings list, built either as a date header or as a booking; there are
 * no setters, so an entry keeps the values its constructor received.
 */
package com.garnera.tables;

/**
 * One row of the bookings list; not stored in the database. A row is either a date header
 * (header true, the date text as headerDate) or a booking (its id, begin and end time text and the
 * resource name).
 */
public class Bookings_table {

    private String headerDate;
    private boolean header;
    private String bookingId;
    private String beginTime;
    private String endTime;
    private String resourceName;

    /**
     * Booking fields stay null; header is taken as given rather than forced to true.
     */
    public Bookings_table(String headerDate, boolean header) {
        this.headerDate = headerDate;
        this.header = header;
    }

    /**
     * headerDate stays null and header stays false, so isHeader tells these entries apart from
     * header entries.
     */
    public Bookings_table(String bookingId, String beginTime, String endTime, String resourceName) {
        this.bookingId = bookingId;
        this.beginTime = beginTime;
        this.endTime = endTime;
        this.resourceName = resourceName;
    }

    public String getHeaderDate() {
        return headerDate;
    }

    public boolean isHeader() {
        return header;
    }

    public String getBookingId() {
        return bookingId;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getResourceName() {
        return resourceName;
    }

}
