// Stand-in for the native engine's client: init, login and logout against the accounts
// MtcServer keeps, client state, network changes and push parameters.
package com.justalk.cloud.lemon;

import android.text.TextUtils;

import java.util.UUID;

public class MtcCli implements MtcConstants, MtcCliConstants {

    static boolean sInit;
    static String sUser;
    static boolean sStarted;
    static int sState = MTC_CLI_STATE_IDLE;
    static int sNetType;
    static boolean sReconnecting;
    static boolean sAwake = true;
    private static final String DEVICE_ID = UUID.randomUUID().toString();

    /** Starts the client side afresh; what the service keeps (accounts, rooms ...) stays. */
    public static int Mtc_CliInit(String profileDir, Object unused) {
        if (TextUtils.isEmpty(profileDir)) {
            return ZFAILED;
        }
        Mtc_CliDestroy();
        sInit = true;
        return ZOK;
    }

    public static int Mtc_CliSetJavaNotify(String className, String methodName) {
        MtcServer.sNotifyClass = className;
        MtcServer.sNotifyMethod = methodName;
        return ZOK;
    }

    public static void Mtc_CliDestroy() {
        Mtc_CliStop();
        Mtc_CliClose();
        sInit = false;
    }

    public static String Mtc_CliGetDevId() {
        return DEVICE_ID;
    }

    public static int Mtc_CliOpen(String user) {
        if (!sInit || TextUtils.isEmpty(user)) {
            return ZFAILED;
        }
        sUser = user;
        MtcUeDb.sUserName = user;
        return ZOK;
    }

    public static void Mtc_CliClose() {
        sUser = null;
    }

    public static int Mtc_CliStart() {
        if (sUser == null) {
            return ZFAILED;
        }
        sStarted = true;
        return ZOK;
    }

    /** Stops the client: logged out locally, out of every call and conference. */
    public static void Mtc_CliStop() {
        sStarted = false;
        sState = MTC_CLI_STATE_IDLE;
        sReconnecting = false;
        MtcCall.sCalls.clear();
        MtcConf.leaveAll();
    }

    /**
     * Starts a login; its result comes as MtcCliServerLoginOkNotification or
     * MtcCliServerLoginDidFailNotification (57611 no network, 57619 no app key, 57604 no such
     * account, 57603 wrong password).
     */
    public static int Mtc_CliLogin(int mode, String address) {
        if (!sInit || !sStarted || sState != MTC_CLI_STATE_IDLE) {
            return ZFAILED;
        }
        sState = MTC_CLI_STATE_LOGINING;
        MtcServer.later(new Runnable() {
            @Override
            public void run() {
                if (sState != MTC_CLI_STATE_LOGINING) {
                    return;
                }
                MtcServer.Account account = MtcServer.account(MtcUeDb.sUserName);
                int status = 0;
                if (sNetType == MTC_CLI_NETWORK_NONE) {
                    status = MTC_CLI_STATUS_NETWORK;
                } else if (TextUtils.isEmpty(MtcUeDb.sAppKey)) {
                    status = MTC_CLI_STATUS_INVALID_APPKEY;
                } else if (account == null) {
                    status = MTC_CLI_STATUS_NO_USER;
                } else if (!TextUtils.equals(account.password, MtcUeDb.sPassword)) {
                    status = MTC_CLI_STATUS_AUTH_FAILED;
                }
                if (status != 0) {
                    sState = MTC_CLI_STATE_IDLE;
                    MtcServer.invoke(MtcCliServerLoginDidFailNotification, 0,
                            MtcServer.json(MtcCliStatusCodeKey, status).toString());
                } else {
                    sState = MTC_CLI_STATE_LOGINED;
                    MtcServer.invoke(MtcCliServerLoginOkNotification, 0,
                            MtcServer.json(MtcCliUidKey, account.uid).toString());
                }
            }
        });
        return ZOK;
    }

    public static int Mtc_CliLogout() {
        if (sState != MTC_CLI_STATE_LOGINED) {
            return ZFAILED;
        }
        sState = MTC_CLI_STATE_IDLE;
        MtcServer.deliver(MtcCliServerDidLogoutNotification, 0,
                MtcServer.json(MtcCliStatusCodeKey, MTC_CLI_STATUS_LOGOUT));
        return ZOK;
    }

    public static int Mtc_CliGetState() {
        return sState;
    }

    /**
     * Losing the network while logged in reports reconnecting; getting it back logs in again.
     */
    public static int Mtc_CliNetworkChanged(int type) {
        sNetType = type;
        if (type == MTC_CLI_NETWORK_NONE && sState == MTC_CLI_STATE_LOGINED) {
            sState = MTC_CLI_STATE_LOGINING;
            sReconnecting = true;
            MtcServer.deliver(MtcCliReconnectingNotification, 0, "{}");
        } else if (type != MTC_CLI_NETWORK_NONE && sReconnecting) {
            sState = MTC_CLI_STATE_LOGINED;
            sReconnecting = false;
            MtcServer.deliver(MtcCliReconnectOkNotification, 0, "{}");
        }
        return ZOK;
    }

    public static int Mtc_CliRefresh() {
        return sState == MTC_CLI_STATE_LOGINED ? ZOK : ZFAILED;
    }

    public static int Mtc_CliWakeup(boolean wakeup) {
        sAwake = wakeup;
        return ZOK;
    }

    public static int Mtc_CliSetDevInfo(String name, String value) {
        return ZOK;
    }

    /** Keeps a push parameter for the logged-in account. */
    public static int Mtc_CliSetPushParm(String parm) {
        MtcServer.Account account = MtcServer.account(sUser);
        if (!MtcServer.logined() || account == null || TextUtils.isEmpty(parm)) {
            return ZFAILED;
        }
        account.pushParms.add(parm);
        return ZOK;
    }
}
