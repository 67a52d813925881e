// Stand-in for the native engine's message settings: received messages are always pushed to the
// client, so the setting changes nothing here.
package com.justalk.cloud.lemon;

public class MtcImDb implements MtcConstants {

    public static int Mtc_ImDbSetAutoRecv(boolean autoRecv) {
        return ZOK;
    }
}
