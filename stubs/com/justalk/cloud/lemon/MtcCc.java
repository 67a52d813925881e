// Stand-in for the native engine's call-center service. The stand-in's cloud offers no call
// center, so every request is refused, as a service without that feature would.
package com.justalk.cloud.lemon;

public class MtcCc implements MtcConstants {

    public static int Mtc_CcCreate(int cookie, String callNumber, boolean video, String serialNumber,
                                   String params) {
        return ZFAILED;
    }

    public static int Mtc_CcGetWaitCount() {
        return ZFAILED;
    }

    public static int Mtc_CcCheckIn(int cookie, String user, String groupId, int type) {
        return ZFAILED;
    }

    public static int Mtc_CcCheckOut(int cookie) {
        return ZFAILED;
    }

    public static int Mtc_CcKeepAlive(int cookie) {
        return ZFAILED;
    }

    public static int Mtc_CcApply(int cookie, int type) {
        return ZFAILED;
    }
}
