// Stand-in for the native engine's client settings store.
package com.justalk.cloud.lemon;

public class MtcCliDb implements MtcConstants {

    public static int Mtc_CliDbApplyAll() {
        return MtcCli.sUser == null ? ZFAILED : ZOK;
    }

    /** The stand-in reaches no network, so a proxy changes nothing. */
    public static int Mtc_CliDbSetHttpProxy(String proxy) {
        return ZOK;
    }
}
