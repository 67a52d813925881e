// Stand-in for the native engine's log: lines go to the Android log.
package com.justalk.cloud.lemon;

import android.util.Log;

public class MtcUtil implements MtcConstants {
    public static int Mtc_AnyLogInfoStr(String tag, String message) {
        Log.i(tag, message);
        return ZOK;
    }

    public static int Mtc_AnyLogErrStr(String tag, String message) {
        Log.e(tag, message);
        return ZOK;
    }
}
