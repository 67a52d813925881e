// Stand-in for the native engine's conference notification names, info keys and codes.
package com.justalk.cloud.lemon;

public interface MtcConfConstants {
    String MtcConfJoinOkNotification = "MtcConfJoinOkNotification";
    String MtcConfJoinDidFailNotification = "MtcConfJoinDidFailNotification";
    String MtcConfLeavedNotification = "MtcConfLeavedNotification";
    String MtcConfQueryOkNotification = "MtcConfQueryOkNotification";
    String MtcConfQueryDidFailNotification = "MtcConfQueryDidFailNotification";
    String MtcConfParticipantJoinedNotification = "MtcConfParticipantJoinedNotification";
    String MtcConfParticipantLeavedNotification = "MtcConfParticipantLeavedNotification";
    String MtcConfParticipantChangedNotification = "MtcConfParticipantChangedNotification";
    String MtcConfVolumeChangedNotification = "MtcConfVolumeChangedNotification";
    String MtcConfMediaChangedNotification = "MtcConfMediaChangedNotification";
    String MtcConfPropChangedNotification = "MtcConfPropChangedNotification";
    /** Text or data from a member (Mtc_ConfSendText / SendData / SendBypassData). */
    String MtcConfMessageReceivedNotification = "MtcConfMessageReceivedNotification";
    String MtcConfSipInviteOkNotification = "MtcConfSipInviteOkNotification";
    String MtcConfSipInviteDidFailNotification = "MtcConfSipInviteDidFailNotification";
    String MtcConfStopOkNotification = "MtcConfStopOkNotification";
    String MtcConfStopDidFailNotification = "MtcConfStopDidFailNotification";
    String MtcConfNetStatusChangedNotification = "MtcConfNetStatusChangedNotification";

    String MtcConfIdKey = "MtcConfIdKey";
    String MtcConfNumberKey = "MtcConfNumberKey";
    String MtcConfUriKey = "MtcConfUriKey";
    String MtcConfTitleKey = "MtcConfTitleKey";
    String MtcConfReasonKey = "MtcConfReasonKey";
    /** Array of members, each {MtcConfUserUriKey, MtcConfDisplayNameKey, MtcConfStateKey, MtcConfRoleKey}. */
    String MtcConfPartpLstKey = "MtcConfPartpLstKey";
    String MtcConfUserUriKey = "MtcConfUserUriKey";
    String MtcConfDisplayNameKey = "MtcConfDisplayNameKey";
    String MtcConfStateKey = "MtcConfStateKey";
    String MtcConfRoleKey = "MtcConfRoleKey";
    String MtcConfScreenUserKey = "MtcConfScreenUserKey";
    String MtcConfScreenRenderKey = "MtcConfScreenRenderKey";
    /** The custom property object (string values), as MtcEngine sets it. */
    String MtcConfDataKey = "MtcConfDataKey";
    String MtcConfMessageTypeKey = "MtcConfMessageTypeKey";
    String MtcConfContentKey = "MtcConfContentKey";
    String MtcConfClientCountKey = "MtcConfClientCountKey";
    /** Object user URI -> volume (0 to 100). */
    String MtcConfVolumeKey = "MtcConfVolumeKey";
    /** Object user URI -> net status. */
    String MtcConfNetStatusKey = "MtcConfNetStatusKey";
    String MtcConfCapacityKey = "MtcConfCapacityKey";
    String MtcConfPasswordKey = "MtcConfPasswordKey";

    int MTC_CONF_REASON_LEAVED = 2001;
    int MTC_CONF_REASON_KICKED = 2002;
    int MTC_CONF_REASON_OFFLINE = 2003;
    int MTC_CONF_REASON_NOT_FOUND = 2103;
    /** JCMediaChannelImpl turns 2104 into its reason 11, which ConferenceActivity shows as a wrong password. */
    int MTC_CONF_REASON_PASSWORD = 2104;
    int MTC_CONF_REASON_FULL = 2106;

    /** Member state bits: base, video, audio. */
    int MTC_CONF_STATE_BASE = 3;
    int MTC_CONF_STATE_VIDEO = 4;
    int MTC_CONF_STATE_AUDIO = 8;
    /** Member role of an ordinary member; 0x100 marks the delivery (record/CDN) member. */
    int MTC_CONF_ROLE_MEMBER = 7;
    int MTC_CONF_ROLE_DELIVERY = 0x100;
}
