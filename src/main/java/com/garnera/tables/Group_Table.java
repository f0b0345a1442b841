/*
 * Holds one row of the GROUP_MEMBER table as Group_Table_Dao reads and writes it. In that table
 * groupId, not id, is the primary key.
 */
package com.garnera.tables;

public class Group_Table {

    private Long id;
    private Long groupId;
    private String groupName;
    private String groupIcon;
    private String groupDesc;
    /**
     * These defaults never survive construction. The only constructor assigns every field, so a
     * null passed for groupType or groupStatus stays null.
     */
    private String groupType="rstd";
    private String groupStatus="jnd";

    /**
     * Argument order matches column order, so the DAO can pass cursor columns 0 to 6 straight
     * through.
     */
    public Group_Table(Long id,Long groupId,String groupName,String groupIcon,String groupDesc,String groupType,String groupStatus){
        this.id = id;
        this.groupId = groupId;
        this.groupName = groupName;
        this.groupIcon = groupIcon;
        this.groupDesc = groupDesc;
        this.groupType = groupType;
        this.groupStatus = groupStatus;

    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getGroupDesc() {
        return groupDesc;
    }

    public void setGroupDesc(String groupDesc) {
        this.groupDesc = groupDesc;
    }

    /**
     * The DAO calls this after an insert to store the row id generated for the key column.
     */
    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public Long getGroupId() {
        return groupId;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupIcon(String groupIcon) {
        this.groupIcon = groupIcon;
    }

    public String getGroupIcon() {
        return groupIcon;
    }

    public String getGroupType() {
        return groupType;
    }

    public void setGroupType(String groupType) {
        this.groupType = groupType;
    }

    public String getGroupStatus() {
        return groupStatus;
    }

    public void setGroupStatus(String groupStatus) {
        this.groupStatus = groupStatus;
    }

}
