// Stand-in for the native engine's SIP gateway: an invitation into a conference is accepted when
// the conference exists and the password matches; the SIP side itself is not played.
package com.justalk.cloud.lemon;

import android.text.TextUtils;

public class MtcSgw implements MtcConstants, MtcConfConstants {

    public static int Mtc_SgwDeliSipInviteX(int cookie, String number, String password,
                                            String sipUser, String callerNumber, String coreNetId,
                                            String param) {
        if (!MtcServer.logined() || TextUtils.isEmpty(sipUser) || TextUtils.isEmpty(number)) {
            return ZFAILED;
        }
        MtcConf.Room room;
        try {
            room = MtcConf.byNumber(Integer.parseInt(number));
        } catch (NumberFormatException e) {
            return ZFAILED;
        }
        boolean ok = room != null && (room.password == null || room.password.equals(password));
        MtcServer.deliver(ok ? MtcConfSipInviteOkNotification : MtcConfSipInviteDidFailNotification,
                cookie, MtcServer.json(MtcConfNumberKey, room == null ? 0 : room.number));
        return ZOK;
    }
}
