// Stand-in for the native engine's profile store: the opened user's settings are kept in memory.
package com.justalk.cloud.lemon;

public class MtcProf implements MtcConstants {
    public static int Mtc_ProfSaveProvision() {
        return MtcCli.sUser == null ? ZFAILED : ZOK;
    }
}
