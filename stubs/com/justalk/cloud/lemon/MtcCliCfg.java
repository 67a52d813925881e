// Stand-in for the native engine's client configuration: log level, app version, log folder and
// context are accepted; nothing in the stand-in reads them back.
package com.justalk.cloud.lemon;

import android.content.Context;

public class MtcCliCfg implements MtcConstants {

    public static int Mtc_CliCfgSetLogLevel(int level) {
        return ZOK;
    }

    public static int Mtc_CliCfgSetAppVer(String version) {
        return ZOK;
    }

    public static int Mtc_CliCfgSetLogDir(String dir) {
        return ZOK;
    }

    public static int Mtc_CliCfgSetContext(Context context) {
        return ZOK;
    }
}
