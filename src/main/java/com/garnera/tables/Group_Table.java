package com.garnera.tables;

/**
 * Entity for the GROUP_MEMBER table. groupId holds the primary key, while id maps to the separate
 * _id column.
 */
public class Group_Table {

    private Long id;
    private Long groupId;
    private String groupName;
    private String groupIcon;
    private String groupDesc;
    private String groupType="rstd";
    private String groupStatus="jnd";

    /**
     * Arguments follow the column order read by Group_Table_Dao. The first fills id (the _id
     * column), the second fills groupId.
     */
    public Group_Table(Long _id,Long id,String group_name,String group_icon,String group_desc,String group_type,String group_status){
        this.id = _id;
        this.groupId = id;
        this.groupName = group_name;
        this.groupIcon = group_icon;
        this.groupDesc = group_desc;
        this.groupType = group_type;
        this.groupStatus = group_status;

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

    public void setGroupId(Long id) {
        this.groupId = id;
    }

    public Long getGroupId() {
        return groupId;
    }

    public void setGroupName(String group_name) {
        this.groupName = group_name;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupIcon(String group_icon) {
        this.groupIcon = group_icon;
    }

    public String getGroupIcon() {
        return groupIcon;
    }

    public String getGroupType() {
        return groupType;
    }

    public void setGroupType(String group_type) {
        this.groupType = group_type;
    }

    public String getGroupStatus() {
        return groupStatus;
    }

    public void setGroupStatus(String group_status) {
        this.groupStatus = group_status;
    }

}
