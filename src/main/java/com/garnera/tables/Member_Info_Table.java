package com.garnera.tables;

public class Member_Info_Table {

    private Long id;
    private Long groupId;
    private Long memberId;
    private String memberName;
    private String memberAvatar;

    /**
     * Argument order is _id, group id, member id, then name and avatar. The group id comes before
     * the member id even though the body assigns memberId first.
     */
    public Member_Info_Table(Long _id,Long group_id,Long member_id,String member_name,String member_avatar){

        this.id = _id;
        this.memberId = member_id;
        this.groupId = group_id;
        this.memberName = member_name;
        this.memberAvatar = member_avatar;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getGroupId() {
        return groupId;
    }

    public void setGroupId(Long group_id) {
        this.groupId = group_id;
    }

    public Long getMemberId() {
        return memberId;
    }

    public void setMemberId(Long member_id) {
        this.memberId = member_id;
    }

    public String getMemberName() {
        return memberName;
    }

    public void setMemberName(String member_name) {
        this.memberName = member_name;
    }

    public String getMemberAvatar() {
        return memberAvatar;
    }

    public void setMemberAvatar(String member_avatar) {
        this.memberAvatar = member_avatar;
    }

}
