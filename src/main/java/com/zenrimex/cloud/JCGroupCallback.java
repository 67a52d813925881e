package com.zenrimex.cloud;

import java.util.List;

/**
 * Group module callback. operationId is the id the JCGroup method returned; reason is one of
 * JCGroup.REASON_*.
 */
public interface JCGroupCallback {
    /**
     * Every method runs through the client thread, including failures found before anything is
     * sent. groupItem is null unless result is true.
     */
    void onCreateGroup(int operationId, boolean result, int reason, JCGroupItem groupItem);

    /**
     * groupId is the one the caller passed, or the engine's when its notify names one.
     */
    void onUpdateGroup(int operationId, boolean result, int reason, String groupId);

    void onLeave(int operationId, boolean result, int reason, String groupId);

    void onDissolve(int operationId, boolean result, int reason, String groupId);

    void onDealMembers(int operationId, boolean result, int reason);

    void onUpdateSelfInfo(int operationId, boolean result, int reason);

    /**
     * The groups changed since the timestamp passed to fetchGroups.
     */
    void onFetchGroups(int operationId, boolean result, int reason, List<JCGroupItem> groups,
                       long updateTime);

    /**
     * One group and its members changed since the timestamp passed to fetchGroupInfo.
     */
    void onFetchGroupInfo(int operationId, boolean result, int reason, JCGroupItem groupItem,
                          List<JCGroupMember> members, long updateTime);
}
