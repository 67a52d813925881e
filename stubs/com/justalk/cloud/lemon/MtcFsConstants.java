// Stand-in for the native engine's file storage notification names and info keys.
package com.justalk.cloud.lemon;

public interface MtcFsConstants {
    String MtcFsUploadProgressNotification = "MtcFsUploadProgressNotification";
    String MtcFsUploadOkNotification = "MtcFsUploadOkNotification";
    String MtcFsUploadDidFailNotification = "MtcFsUploadDidFailNotification";
    String MtcFsDownloadProgressNotification = "MtcFsDownloadProgressNotification";
    String MtcFsDownloadOkNotification = "MtcFsDownloadOkNotification";
    String MtcFsDownloadDidFailNotification = "MtcFsDownloadDidFailNotification";

    String MtcFsSessIdKey = "MtcFsSessIdKey";
    String MtcFsUriKey = "MtcFsUriKey";
    String MtcFsPathKey = "MtcFsPathKey";
    /** Percent, 0 to 100. */
    String MtcFsProgressKey = "MtcFsProgressKey";
    String MtcFsReasonKey = "MtcFsReasonKey";

    int MTC_FS_REASON_NOT_FOUND = 1;
    int MTC_FS_REASON_IO = 2;
}
