/*
 * Holds one NOTIFICATION row and is filled and read by Notification_Table_Dao through the
 * constructor and getters.
 */
package com.garnera.tables;

/**
 * Entity for the NOTIFICATION table.
 * Id is assigned by SQLite on insert, so the oldest notification has the lowest Id.
 */
public class Notification_Table {

    /**
     * Stored in _id, the SQLite row id. It is null until inserted, then set from the row id the
     * insert returned.
     */
    private Long id;
    private String notificationText;
    private String notificationData;
    /**
     * Kept as a nullable Long in the INTEGER column READ_FLAG. Null stays distinct from any stored
     * number.
     */
    private Long readFlag;
    /**
     * Stored unchanged in the INTEGER column TIME, so queries compare and sort by whatever number
     * the caller set.
     */
    private Long time;

    /**
     * Arguments follow the NOTIFICATION column order, and any of them may be null.
     */
    public Notification_Table(Long id, String notificationText, String notificationData, Long readFlag, Long time) {
        this.id = id;
        this.notificationText = notificationText;
        this.notificationData = notificationData;
        this.readFlag = readFlag;
        this.time = time;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getNotificationText() {
        return notificationText;
    }

    public void setNotificationText(String notificationText) {
        this.notificationText = notificationText;
    }

    public String getNotificationData() {
        return notificationData;
    }

    public void setNotificationData(String notificationData) {
        this.notificationData = notificationData;
    }

    public Long getReadFlag() {
        return readFlag;
    }

    public void setReadFlag(Long readFlag) {
        this.readFlag = readFlag;
    }

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }

}
