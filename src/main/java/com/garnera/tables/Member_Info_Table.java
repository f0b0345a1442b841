/*
 * Holds one group member's details as plain fields with getters and setters. It adds no validation
 * and no defaults.
 */
package com.garnera.tables;

public class Member_Info_Table {

    private Long id;
    private Long groupId;
    private Long memberId;
    private String memberName;
    private String memberAvatar;

    /**
     * Parameters run id, groupId, memberId, name, avatar. groupId and memberId are both Long, so a
     * caller that swaps them still compiles but stores each value in the other's field.
     */
    public Member_Info_Table(Long id,Long groupId,Long memberId,String memberName,String memberAvatar){

        this.id = id;
        this.memberId = memberId;
        this.groupId = groupId;
        this.memberName = memberName;
        this.memberAvatar = memberAvatar;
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

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public Long getMemberId() {
        return memberId;
    }

    public void setMemberId(Long memberId) {
        this.memberId = memberId;
    }

    public String getMemberName() {
        return memberName;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

    public String getMemberAvatar() {
        return memberAvatar;
    }

    public void setMemberAvatar(String memberAvatar) {
        this.memberAvatar = memberAvatar;
    }

}
