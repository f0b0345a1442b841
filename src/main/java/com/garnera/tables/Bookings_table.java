package com.garnera.tables;

/**
 * One row of the bookings list; not stored in the database. A row is either a date header
 * (flag true, the date text as reference) or a booking (its id, begin and end time text and the
 * resource name).
 */
public class Bookings_table {

    private String reference;
    private boolean flag;
    private String name;
    private String time;
    private String place;
    private String date;

    public Bookings_table(String reference, boolean flag) {
        this.reference = reference;
        this.flag = flag;
    }

    public Bookings_table(String name, String time, String place, String date) {
        this.name = name;
        this.time = time;
        this.place = place;
        this.date = date;
    }

    public String getReference() {
        return reference;
    }

    public boolean isFlag() {
        return flag;
    }

    public String getName() {
        return name;
    }

    public String getTime() {
        return time;
    }

    public String getPlace() {
        return place;
    }

    public String getDate() {
        return date;
    }

}
