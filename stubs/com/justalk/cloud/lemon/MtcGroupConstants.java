// Stand-in for the native engine's group notification names, info keys and codes.
package com.justalk.cloud.lemon;

public interface MtcGroupConstants {
    String MtcGroupCreateOkNotification = "MtcGroupCreateOkNotification";
    String MtcGroupCreateDidFailNotification = "MtcGroupCreateDidFailNotification";
    String MtcGroupSetPropertiesOkNotification = "MtcGroupSetPropertiesOkNotification";
    String MtcGroupSetPropertiesDidFailNotification = "MtcGroupSetPropertiesDidFailNotification";
    String MtcGroupRemoveOkNotification = "MtcGroupRemoveOkNotification";
    String MtcGroupRemoveDidFailNotification = "MtcGroupRemoveDidFailNotification";
    String MtcGroupRemoveRelationOkNotification = "MtcGroupRemoveRelationOkNotification";
    String MtcGroupRemoveRelationDidFailNotification = "MtcGroupRemoveRelationDidFailNotification";
    String MtcGroupSetRelationsOkNotification = "MtcGroupSetRelationsOkNotification";
    String MtcGroupSetRelationsDidFailNotification = "MtcGroupSetRelationsDidFailNotification";
    String MtcGroupUpdateRelationOkNotification = "MtcGroupUpdateRelationOkNotification";
    String MtcGroupUpdateRelationDidFailNotification = "MtcGroupUpdateRelationDidFailNotification";
    /**
     * Refresh of the group list (no group id): carries MtcGroupListKey. Refresh of one group:
     * carries the group's own MtcGroupIdKey, MtcGroupNameKey, MtcGroupTypeKey and
     * MtcGroupUpdateTimeKey, and comes after that group's MtcGroupRelationsNotification.
     */
    String MtcGroupRefreshOkNotification = "MtcGroupRefreshOkNotification";
    String MtcGroupRefreshDidFailNotification = "MtcGroupRefreshDidFailNotification";
    /** Members of one group changed since the refresh's update time: MtcGroupRelationsKey. */
    String MtcGroupRelationsNotification = "MtcGroupRelationsNotification";

    String MtcGroupIdKey = "MtcGroupIdKey";
    String MtcGroupNameKey = "MtcGroupNameKey";
    String MtcGroupTypeKey = "MtcGroupTypeKey";
    String MtcGroupUpdateTimeKey = "MtcGroupUpdateTimeKey";
    /** Array of groups, each {MtcGroupIdKey, MtcGroupNameKey, MtcGroupTypeKey, MtcGroupChangeStateKey}. */
    String MtcGroupListKey = "MtcGroupListKey";
    /** Array of members, each {UserUri, RelationType, DisplayName, Tag, MtcGroupChangeStateKey}. */
    String MtcGroupRelationsKey = "MtcGroupRelationsKey";
    String MtcGroupChangeStateKey = "MtcGroupChangeStateKey";
    String MtcGroupReasonKey = "MtcGroupReasonKey";

    /** Member object keys, as MtcEngine writes them. */
    String MtcGroupUserUriKey = "UserUri";
    String MtcGroupRelationTypeKey = "RelationType";
    String MtcGroupDisplayNameKey = "DisplayName";
    String MtcGroupTagKey = "Tag";

    /** Change states of a group or member since the given update time. */
    int MTC_GROUP_CHANGE_ADD = 1;
    int MTC_GROUP_CHANGE_UPDATE = 2;
    int MTC_GROUP_CHANGE_REMOVE = 3;

    int MTC_GROUP_REASON_NOT_FOUND = 1;
    int MTC_GROUP_REASON_NOT_MEMBER = 2;
    int MTC_GROUP_REASON_INVALID_PARAM = 3;
    int MTC_GROUP_REASON_NOT_LOGIN = 4;
}
