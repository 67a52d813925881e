// Stand-in for the native engine's one-to-one calls: the calls of this client and their media
// switches. The peer is not played: its answer, alerting and hanging up arrive through
// MtcServer.deliver, which also registers incoming calls.
package com.justalk.cloud.lemon;

import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MtcCall implements MtcConstants, MtcCallConstants {

    static final class Call {
        int id;
        String peerUri;
        boolean incoming;
        boolean video;
        boolean answered;
        int alertCode;
        String camera;
        boolean micMute;
        boolean spkMute;
        boolean mixVoice;
        int videoSend = MTC_CALL_VIDEO_SEND_ON;
        String audioRecord;
        String recvVideoRecord;
        String sendVideoRecord;
        int infoSent;
        int dataSent;
    }

    static final Map<Integer, Call> sCalls = new LinkedHashMap<>();

    /** Tracks calls the remote side started or ended (seen by MtcServer.deliver). */
    static void observe(String name, String info) {
        try {
            JSONObject j = new JSONObject(info);
            if (MtcCallTermedNotification.equals(name)) {
                sCalls.remove(j.optInt(MtcCallIdKey));
            }
            if (!MtcCallIncomingNotification.equals(name)) {
                return;
            }
            Call call = new Call();
            call.id = j.getInt(MtcCallIdKey);
            call.peerUri = j.optString(MtcCallUserUriKey);
            call.video = j.optBoolean(MtcCallInfoHasVideoKey);
            call.incoming = true;
            sCalls.put(call.id, call);
        } catch (JSONException e) {
            // not a call the engine can track
        }
    }

    /** Places a call; returns its id and reports MtcCallOutgoingNotification, or ZMAXUINT. */
    public static int Mtc_CallJ(String uri, int cookie, String params) {
        if (!MtcServer.logined() || !MtcUser.Mtc_UserIsValidUri(uri)) {
            return ZMAXUINT;
        }
        Call call = new Call();
        call.id = MtcServer.nextId();
        call.peerUri = uri;
        try {
            call.video = new JSONObject(params).optBoolean(MtcCallInfoHasVideoKey);
        } catch (JSONException e) {
            return ZMAXUINT;
        }
        sCalls.put(call.id, call);
        MtcServer.deliver(MtcCallOutgoingNotification, cookie, MtcServer.json(MtcCallIdKey, call.id,
                MtcCallServerCallIdKey, "server-call-" + call.id));
        return call.id;
    }

    /** The render id of the call's remote video. */
    public static String Mtc_CallGetName(int callId) {
        return "call-" + callId;
    }

    /** Ends a call; reports MtcCallDidTermNotification. */
    public static int Mtc_CallTerm(int callId, int reason, String desc) {
        if (sCalls.remove(callId) == null) {
            return ZFAILED;
        }
        MtcServer.deliver(MtcCallDidTermNotification, 0, MtcServer.json(MtcCallIdKey, callId));
        return ZOK;
    }

    /** Answers an incoming call: media is negotiated (connecting), then talking. */
    public static int Mtc_CallAnswer(int callId, int cookie, boolean audio, boolean video) {
        Call call = sCalls.get(callId);
        if (call == null || !call.incoming || call.answered) {
            return ZFAILED;
        }
        call.answered = true;
        call.video = video;
        MtcServer.deliver(MtcCallConnectingNotification, cookie, MtcServer.json(MtcCallIdKey, callId));
        MtcServer.deliver(MtcCallTalkingNotification, cookie, MtcServer.json(MtcCallIdKey, callId));
        return ZOK;
    }

    public static int Mtc_CallAlert(int callId, int cookie, int code, boolean unused) {
        Call call = sCalls.get(callId);
        if (call == null) {
            return ZFAILED;
        }
        call.alertCode = code;
        return ZOK;
    }

    public static int Mtc_CallCameraAttach(int callId, String camera) {
        Call call = sCalls.get(callId);
        if (call == null || TextUtils.isEmpty(camera)) {
            return ZFAILED;
        }
        call.camera = camera;
        return ZOK;
    }

    public static int Mtc_CallCameraDetach(int callId) {
        Call call = sCalls.get(callId);
        if (call == null) {
            return ZFAILED;
        }
        call.camera = null;
        return ZOK;
    }

    public static int Mtc_CallSetMicMute(int callId, boolean mute) {
        Call call = sCalls.get(callId);
        if (call == null) {
            return ZFAILED;
        }
        call.micMute = mute;
        return ZOK;
    }

    public static int Mtc_CallSetSpkMute(int callId, boolean mute) {
        Call call = sCalls.get(callId);
        if (call == null) {
            return ZFAILED;
        }
        call.spkMute = mute;
        return ZOK;
    }

    public static int Mtc_CallSetMixVoice(int callId, boolean mix) {
        Call call = sCalls.get(callId);
        if (call == null) {
            return ZFAILED;
        }
        call.mixVoice = mix;
        return ZOK;
    }

    public static int Mtc_CallVideoSetSend(int callId, int state) {
        Call call = sCalls.get(callId);
        if (call == null || !call.video) {
            return ZFAILED;
        }
        call.videoSend = state;
        return ZOK;
    }

    public static int Mtc_CallRecCallStart(int callId, String path, short unused) {
        Call call = sCalls.get(callId);
        if (call == null || call.audioRecord != null || !createFile(path)) {
            return ZFAILED;
        }
        call.audioRecord = path;
        return ZOK;
    }

    public static int Mtc_CallRecCallStop(int callId) {
        Call call = sCalls.get(callId);
        if (call == null || call.audioRecord == null) {
            return ZFAILED;
        }
        call.audioRecord = null;
        return ZOK;
    }

    public static int Mtc_CallRecRecvVideoStart(int callId, String path, int width, int height,
                                                String params) {
        Call call = sCalls.get(callId);
        if (call == null || !call.video || call.recvVideoRecord != null || !createFile(path)) {
            return ZFAILED;
        }
        call.recvVideoRecord = path;
        return ZOK;
    }

    public static int Mtc_CallRecRecvVideoStop(int callId) {
        Call call = sCalls.get(callId);
        if (call == null || call.recvVideoRecord == null) {
            return ZFAILED;
        }
        call.recvVideoRecord = null;
        return ZOK;
    }

    public static int Mtc_CallRecSendVideoStart(int callId, String path, int width, int height,
                                                String params) {
        Call call = sCalls.get(callId);
        if (call == null || !call.video || call.sendVideoRecord != null || !createFile(path)) {
            return ZFAILED;
        }
        call.sendVideoRecord = path;
        return ZOK;
    }

    public static int Mtc_CallRecSendVideoStop(int callId) {
        Call call = sCalls.get(callId);
        if (call == null || call.sendVideoRecord == null) {
            return ZFAILED;
        }
        call.sendVideoRecord = null;
        return ZOK;
    }

    public static int Mtc_CallSendStreamData(int callId, boolean reliable, String type,
                                             String content) {
        Call call = sCalls.get(callId);
        if (call == null || content == null) {
            return ZFAILED;
        }
        call.dataSent++;
        return ZOK;
    }

    public static int Mtc_CallInfo(int callId, String info) {
        Call call = sCalls.get(callId);
        if (call == null || info == null) {
            return ZFAILED;
        }
        call.infoSent++;
        return ZOK;
    }

    public static String Mtc_CallGetAudioStat(int callId) {
        Call call = sCalls.get(callId);
        return call == null ? null : "peer=" + call.peerUri + " mic=" + (call.micMute ? "muted" : "on")
                + " speaker=" + (call.spkMute ? "muted" : "on") + " mix=" + call.mixVoice
                + " recording=" + (call.audioRecord != null);
    }

    public static String Mtc_CallGetVideoStat(int callId) {
        Call call = sCalls.get(callId);
        return call == null || !call.video ? null : "camera=" + call.camera + " send="
                + (call.videoSend == MTC_CALL_VIDEO_SEND_ON ? "on" : "off");
    }

    public static String Mtc_CallGetMptStat(int callId) {
        Call call = sCalls.get(callId);
        return call == null ? null : "info=" + call.infoSent + " data=" + call.dataSent;
    }

    private static boolean createFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        try {
            return (file.getParentFile() == null || file.getParentFile().isDirectory()
                    || file.getParentFile().mkdirs()) && (file.exists() || file.createNewFile());
        } catch (IOException e) {
            return false;
        }
    }
}
