package com.zenrimex.cloud;

/**
 * One group as {@link JCGroup} reports it; updateGroup takes groupId and name from it.
 */
public class JCGroupItem {
    public String groupId;
    public String name;
    /**
     * The engine's group type, copied unchanged.
     */
    public int type;
    /**
     * GROUP_CHANGE_STATE_ADD for a group that createGroup just made.
     */
    @JCGroup.ChangeState
    public int changeState;
}
