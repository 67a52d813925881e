// Stand-in for the native engine's one-to-one call notification names, info keys and codes.
package com.justalk.cloud.lemon;

public interface MtcCallConstants {
    String MtcCallIncomingNotification = "MtcCallIncomingNotification";
    /** The outgoing call was sent (carries the server's call id). */
    String MtcCallOutgoingNotification = "MtcCallOutgoingNotification";
    String MtcCallAlertedNotification = "MtcCallAlertedNotification";
    /** Media negotiation is done. */
    String MtcCallConnectingNotification = "MtcCallConnectingNotification";
    String MtcCallTalkingNotification = "MtcCallTalkingNotification";
    /** The call ended from the other side or the network. */
    String MtcCallTermedNotification = "MtcCallTermedNotification";
    /** The local term is done. */
    String MtcCallDidTermNotification = "MtcCallDidTermNotification";
    /** Mtc_CallInfo content from the peer (tunnel 0). */
    String MtcCallInfoReceivedNotification = "MtcCallInfoReceivedNotification";
    /** Mtc_CallSendStreamData type and content from the peer (tunnel 1). */
    String MtcCallStreamDataReceivedNotification = "MtcCallStreamDataReceivedNotification";
    String MtcCallVideoSendStatusChangedNotification = "MtcCallVideoSendStatusChangedNotification";
    String MtcCallMissedNotification = "MtcCallMissedNotification";
    String MtcCallNetStatusChangedNotification = "MtcCallNetStatusChangedNotification";

    String MtcCallIdKey = "MtcCallIdKey";
    String MtcCallUserUriKey = "MtcCallUserUriKey";
    String MtcCallInfoDisplayNameKey = "MtcCallInfoDisplayNameKey";
    String MtcCallInfoHasVideoKey = "MtcCallInfoHasVideoKey";
    String MtcCallInfoUserDataKey = "MtcCallInfoUserDataKey";
    String MtcCallServerCallIdKey = "MtcCallServerCallIdKey";
    String MtcCallStatusCodeKey = "MtcCallStatusCodeKey";
    String MtcCallDescriptionKey = "MtcCallDescriptionKey";
    String MtcCallInfoKey = "MtcCallInfoKey";
    String MtcCallDataTypeKey = "MtcCallDataTypeKey";
    String MtcCallDataKey = "MtcCallDataKey";
    String MtcCallVideoStatusKey = "MtcCallVideoStatusKey";
    String MtcCallTimeKey = "MtcCallTimeKey";
    String MtcCallNetStatusKey = "MtcCallNetStatusKey";
    String MtcCallIsSendKey = "MtcCallIsSendKey";
    String MtcCallIsVideoKey = "MtcCallIsVideoKey";

    int MTC_CALL_VIDEO_SEND_ON = 1852992876;

    int MTC_CALL_TERM_NORMAL = 1000;
    int MTC_CALL_TERM_BUSY = 1001;
}
