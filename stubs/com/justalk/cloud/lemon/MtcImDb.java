// Stand-in for the native engine's message settings.
package com.justalk.cloud.lemon;

public class MtcImDb implements MtcConstants {
    static boolean sAutoRecv;

    public static int Mtc_ImDbSetAutoRecv(boolean autoRecv) {
        sAutoRecv = autoRecv;
        return ZOK;
    }
}
