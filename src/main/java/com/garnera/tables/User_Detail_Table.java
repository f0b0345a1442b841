/*
 * A mutable holder for one USER_DETAIL row (id, name, email and phone, all nullable).
 * User_Detail_Table_Dao builds it from cursor rows and reads its getters when it binds statements.
 */
package com.garnera.tables;

/**
 * Entity for the USER_DETAIL table.
 * Id is assigned by SQLite on insert.
 */
public class User_Detail_Table {

    /**
     * Null before the first insert. User_Detail_Table_Dao.updateKeyAfterInsert fills it with the
     * row id SQLite chose.
     */
    private Long id;
    private String userName;
    private String userEmail;
    private String userPhone;

    public User_Detail_Table(Long id, String userName, String userEmail, String userPhone) {
        this.id = id;
        this.userName = userName;
        this.userEmail = userEmail;
        this.userPhone = userPhone;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public String getUserPhone() {
        return userPhone;
    }

    public void setUserPhone(String userPhone) {
        this.userPhone = userPhone;
    }

}
