// Stand-in for the native engine's client configuration: the values are kept.
package com.justalk.cloud.lemon;

import android.content.Context;

public class MtcCliCfg implements MtcConstants {
    static int sLogLevel;
    static String sAppVer;
    static String sLogDir;
    static Context sContext;

    public static int Mtc_CliCfgSetLogLevel(int level) {
        sLogLevel = level;
        return ZOK;
    }

    public static int Mtc_CliCfgSetAppVer(String version) {
        sAppVer = version;
        return ZOK;
    }

    public static int Mtc_CliCfgSetLogDir(String dir) {
        sLogDir = dir;
        return ZOK;
    }

    public static int Mtc_CliCfgSetContext(Context context) {
        sContext = context;
        return ZOK;
    }
}
