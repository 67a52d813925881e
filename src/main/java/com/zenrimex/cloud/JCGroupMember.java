package com.zenrimex.cloud;

/**
 * One group member. For dealMembers, changeState says what to do with it (add, update, remove).
 */
public class JCGroupMember {
    public String groupId;
    public String userId;
    public String displayName;
    /**
     * A member built without setting this joins as a plain member.
     */
    @JCGroup.MemberType
    public int memberType = JCGroup.GROUP_MEMBER_TYPE_MEMBER;
    public String tag;
    /**
     * Members left at GROUP_CHANGE_STATE_NONE are skipped by dealMembers.
     */
    @JCGroup.ChangeState
    public int changeState;
}
