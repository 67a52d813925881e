// Stand-in for the native engine's instant message notification names and info keys.
package com.justalk.cloud.lemon;

public interface MtcImConstants {
    String MtcImSendOkNotification = "MtcImSendOkNotification";
    String MtcImSendDidFailNotification = "MtcImSendDidFailNotification";
    String MtcImSendProgressNotification = "MtcImSendProgressNotification";
    String MtcImInfoDidReceiveNotification = "MtcImInfoDidReceiveNotification";

    /** Sender's URI of a received message. */
    String MtcImUserUriKey = "MtcImUserUriKey";
    String MtcImInfoTypeKey = "MtcImInfoTypeKey";
    String MtcImTextKey = "MtcImTextKey";
    String MtcImLabelKey = "MtcImLabelKey";
    String MtcImMsgIdKey = "MtcImMsgIdKey";
    String MtcImTimeKey = "MtcImTimeKey";
    String MtcImProgressKey = "MtcImProgressKey";
}
