// Stand-in for the native engine's version.
package com.justalk.cloud.lemon;

public class MtcVer {
    public static String Mtc_GetLemonVersion() {
        return "stand-in 1.0";
    }
}
