// Stand-in for the native engine's client notification names, info keys and codes; the one list
// that both com.zenrimex.cloud.JCNotify and this stand-in use.
package com.justalk.cloud.lemon;

public interface MtcCliConstants {
    String MtcCliServerLoginOkNotification = "MtcCliServerLoginOkNotification";
    String MtcCliServerLoginDidFailNotification = "MtcCliServerLoginDidFailNotification";
    /** The logout the client asked for is done. */
    String MtcCliServerDidLogoutNotification = "MtcCliServerDidLogoutNotification";
    /** The server logged the client out (another login, account removed ...). */
    String MtcCliServerLogoutedNotification = "MtcCliServerLogoutedNotification";
    /** The connection was lost while logged in; the client is logging in again. */
    String MtcCliReconnectingNotification = "MtcCliReconnectingNotification";
    /** Logged in again after MtcCliReconnectingNotification. */
    String MtcCliReconnectOkNotification = "MtcCliReconnectOkNotification";

    String MtcCliStatusCodeKey = "MtcCliStatusCodeKey";
    String MtcCliUidKey = "MtcCliUidKey";

    int MTC_CLI_STATUS_LOGOUT = 57600;
    int MTC_CLI_STATUS_AUTH_FAILED = 57603;
    int MTC_CLI_STATUS_NO_USER = 57604;
    int MTC_CLI_STATUS_NETWORK = 57611;
    int MTC_CLI_STATUS_SERVER_LOGOUT = 57612;
    int MTC_CLI_STATUS_INVALID_APPKEY = 57619;

    /** Mtc_CliGetState values. */
    int MTC_CLI_STATE_IDLE = 0;
    int MTC_CLI_STATE_LOGINING = 1;
    int MTC_CLI_STATE_LOGINED = 2;

    /** Mtc_CliNetworkChanged type for "no network". */
    int MTC_CLI_NETWORK_NONE = -2;
}
