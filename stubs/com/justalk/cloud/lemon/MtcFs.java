// Stand-in for the native engine's file transfer control: cancels a transfer not yet finished.
package com.justalk.cloud.lemon;

public class MtcFs implements MtcConstants {
    public static int Mtc_FsCancel(int sessId) {
        return MtcFs2.sPending.remove(sessId) ? ZOK : ZFAILED;
    }
}
