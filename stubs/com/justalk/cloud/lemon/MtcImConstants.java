// Stand-in for the native engine's instant message notification names and info keys.
package com.justalk.cloud.lemon;

public interface MtcImConstants {
    String MtcImSendOkNotification = "MtcImSendOkNotification";
    String MtcImSendDidFailNotification = "MtcImSendDidFailNotification";
    String MtcImSendProgressNotification = "MtcImSendProgressNotification";
    String MtcImInfoDidReceiveNotification = "MtcImInfoDidReceiveNotification";

    /** Sender's URI of a received message. */
    String MtcImUserUriKey = "MtcImUserUriKey";
    /** Group id when the message went to a group. */
    String MtcImGroupIdKey = "MtcImGroupIdKey";
    String MtcImDisplayNameKey = "MtcImDisplayNameKey";
    String MtcImUserDataKey = "MtcImUserDataKey";
    String MtcImInfoTypeKey = "MtcImInfoTypeKey";
    String MtcImTextKey = "MtcImTextKey";
    String MtcImLabelKey = "MtcImLabelKey";
    String MtcImMsgIdKey = "MtcImMsgIdKey";
    String MtcImTimeKey = "MtcImTimeKey";
    String MtcImProgressKey = "MtcImProgressKey";
    String MtcImReasonKey = "MtcImReasonKey";
}
