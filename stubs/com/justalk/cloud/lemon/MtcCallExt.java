// Stand-in for the native engine's missed call query: the stand-in's service keeps no calls that
// reached this user while logged out, so there is nothing to report.
package com.justalk.cloud.lemon;

public class MtcCallExt implements MtcConstants {
    public static int Mtc_CallQueryMissed() {
        return MtcServer.logined() ? ZOK : ZFAILED;
    }
}
