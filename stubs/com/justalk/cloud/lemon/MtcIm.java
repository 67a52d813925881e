// Stand-in for the native engine's instant messages: each message sent is kept and answered with
// MtcImSendOkNotification; received messages come from the remote side (MtcServer.deliver).
package com.justalk.cloud.lemon;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MtcIm implements MtcConstants, MtcImConstants {

    static final List<JSONObject> sSent = new ArrayList<>();

    public static int Mtc_ImSendInfo(int cookie, String target, String type, String content,
                                     String params) {
        if (!MtcServer.logined() || TextUtils.isEmpty(target)) {
            return ZFAILED;
        }
        long id = MtcServer.nextId();
        sSent.add(MtcServer.json(MtcImMsgIdKey, id, "Target", target, MtcImInfoTypeKey, type,
                MtcImTextKey, content, "Params", params, MtcImTimeKey, MtcServer.now()));
        MtcServer.deliver(MtcImSendOkNotification, cookie, MtcServer.json(MtcImMsgIdKey, id));
        return ZOK;
    }

    /** Nothing waits on the service for this client: received messages are pushed to it. */
    public static int Mtc_ImRefresh(long cookie, String unused, long since) {
        return MtcServer.logined() ? ZOK : ZFAILED;
    }

    /** Acknowledges a received message; the stand-in's service keeps nothing to release. */
    public static int Mtc_ImNotifyEnd(String label, long messageId) {
        return ZOK;
    }
}
