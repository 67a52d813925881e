// Stand-in for the native engine's account settings of the opened user, read at login.
package com.justalk.cloud.lemon;

public class MtcUeDb implements MtcConstants {
    static String sUserName;
    static String sAppKey;
    static String sPassword;

    public static int Mtc_UeDbSetUserName(String name) {
        sUserName = name;
        return ZOK;
    }

    public static int Mtc_UeDbSetNetwork(String network) {
        return ZOK;
    }

    public static int Mtc_UeDbSetAppKey(String appKey) {
        sAppKey = appKey;
        return ZOK;
    }

    public static int Mtc_UeDbSetPassword(String password) {
        sPassword = password;
        return ZOK;
    }

    public static int Mtc_UeDbSetIdType(int type) {
        return ZOK;
    }
}
