// Stand-in for the native engine's client settings store.
package com.justalk.cloud.lemon;

public class MtcCliDb implements MtcConstants {
    static String sHttpProxy;

    public static int Mtc_CliDbApplyAll() {
        return MtcCli.sUser == null ? ZFAILED : ZOK;
    }

    public static int Mtc_CliDbSetHttpProxy(String proxy) {
        sHttpProxy = proxy;
        return ZOK;
    }
}
