// Stand-in for the native engine's conferences and the service's conference rooms: members,
// properties, screen share, record and CDN availability. Remote members are not played: their
// joining and leaving arrive through MtcServer.deliver, which also updates the room.
package com.justalk.cloud.lemon;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MtcConf implements MtcConstants, MtcConfConstants {

    static final class Member {
        String uri;
        String displayName;
        int state;
        int role;

        JSONObject toJson() {
            return MtcServer.json(MtcConfUserUriKey, uri, MtcConfDisplayNameKey, displayName,
                    MtcConfStateKey, state, MtcConfRoleKey, role);
        }
    }

    static final class Room {
        String roomId;
        int number;
        String uri;
        String title = "";
        String password;
        int capacity;
        String data = "{}";
        String screenUser;
        String screenRender;
        boolean cdn;
        boolean recording;
        final Map<String, Member> members = new LinkedHashMap<>();

        int clientCount() {
            int count = 0;
            for (Member m : members.values()) {
                if ((m.role & MTC_CONF_ROLE_DELIVERY) == 0) {
                    count++;
                }
            }
            return count;
        }

        boolean hasDelivery() {
            return members.size() > clientCount();
        }

        JSONArray membersJson() {
            JSONArray array = new JSONArray();
            for (Member m : members.values()) {
                array.put(m.toJson());
            }
            return array;
        }

        JSONObject props() {
            return MtcServer.json(MtcConfNumberKey, number, MtcConfTitleKey, title,
                    MtcConfScreenUserKey, screenUser, MtcConfScreenRenderKey, screenRender,
                    MtcConfDataKey, data);
        }
    }

    /** The service's rooms by room id. */
    static final Map<String, Room> sRooms = new HashMap<>();
    /** The rooms this client is in, by conference id. */
    static final Map<Integer, Room> sJoined = new HashMap<>();
    private static final Map<Integer, String> sOptions = new HashMap<>();
    private static int sMessagesSent;

    static void observe(String name, String info) {
        try {
            JSONObject j = new JSONObject(info);
            Room room = byNumber(j.optInt(MtcConfNumberKey));
            if (room == null) {
                return;
            }
            if (MtcConfParticipantJoinedNotification.equals(name)
                    || MtcConfParticipantChangedNotification.equals(name)) {
                Member m = new Member();
                m.uri = j.getString(MtcConfUserUriKey);
                m.displayName = j.optString(MtcConfDisplayNameKey);
                m.state = j.optInt(MtcConfStateKey);
                m.role = j.optInt(MtcConfRoleKey, MTC_CONF_ROLE_MEMBER);
                room.members.put(m.uri.toLowerCase(), m);
            } else if (MtcConfParticipantLeavedNotification.equals(name)) {
                room.members.remove(j.optString(MtcConfUserUriKey).toLowerCase());
            }
        } catch (JSONException e) {
            // not a member event the room can follow
        }
    }

    static void leaveAll() {
        for (Room room : new ArrayList<>(sJoined.values())) {
            removeSelf(room);
        }
        sJoined.clear();
    }

    /** Joins (creating it when new) the room of the given id; returns the conference id. */
    public static int Mtc_ConfJoinRoom(int regionId, String roomId, int cookie, String displayName,
                                       boolean video, String params) {
        if (!MtcServer.logined() || TextUtils.isEmpty(roomId)) {
            return ZMAXUINT;
        }
        JSONObject j = MtcServer.parse(params);
        return join(roomId, null, cookie, displayName, j.optString(MtcConfPasswordKey, null),
                j.optInt(MtcConfStateKey, MTC_CONF_STATE_BASE), MTC_CONF_ROLE_MEMBER,
                j.optInt(MtcConfCapacityKey), j.optString("MtcConfWebCastingUriKey"));
    }

    /** Joins the existing conference of the given URI. */
    public static int Mtc_ConfJoin(String confUri, int cookie, String password, int mode,
                                   String params) {
        if (!MtcServer.logined() || TextUtils.isEmpty(confUri)) {
            return ZMAXUINT;
        }
        JSONObject j = MtcServer.parse(params);
        return join(null, confUri, cookie, j.optString(MtcConfDisplayNameKey), password,
                j.optInt(MtcConfStateKey, MTC_CONF_STATE_BASE), MTC_CONF_ROLE_MEMBER, 0, null);
    }

    public static int Mtc_ConfJoinEx(String confUri, int cookie, String displayName, int role,
                                     String params) {
        if (!MtcServer.logined() || TextUtils.isEmpty(confUri)) {
            return ZMAXUINT;
        }
        return join(null, confUri, cookie, displayName, null, MTC_CONF_STATE_BASE, role, 0, null);
    }

    private static int join(final String roomId, final String confUri, final int cookie,
                            final String displayName, final String password, final int state,
                            final int role, final int capacity, final String webCastingUri) {
        final int confId = MtcServer.nextId();
        MtcServer.later(new Runnable() {
            @Override
            public void run() {
                Room room = roomId != null ? sRooms.get(roomId) : byUri(confUri);
                if (room == null && roomId != null) {
                    room = new Room();
                    room.roomId = roomId;
                    room.number = MtcServer.nextId();
                    room.uri = "conf:" + room.number;
                    room.password = password;
                    room.capacity = capacity > 0 ? capacity : 16;
                    sRooms.put(roomId, room);
                }
                int reason = 0;
                if (room == null) {
                    reason = MTC_CONF_REASON_NOT_FOUND;
                } else if (room.password != null && password != null
                        && !room.password.equals(password)) {
                    reason = MTC_CONF_REASON_PASSWORD;
                } else if (room.clientCount() >= room.capacity) {
                    reason = MTC_CONF_REASON_FULL;
                }
                if (reason != 0 || !MtcServer.logined()) {
                    MtcServer.invoke(MtcConfJoinDidFailNotification, cookie, MtcServer.json(
                            MtcConfIdKey, confId, MtcConfReasonKey,
                            reason != 0 ? reason : MTC_CONF_REASON_OFFLINE).toString());
                    return;
                }
                Member self = new Member();
                self.uri = MtcServer.selfUri();
                self.displayName = displayName;
                self.state = state;
                self.role = role;
                room.members.put(self.uri.toLowerCase(), self);
                if (!TextUtils.isEmpty(webCastingUri) && !room.hasDelivery()) {
                    Member delivery = new Member();
                    delivery.uri = MtcUser.Mtc_UserFormUri(MtcUserConstants.MTC_USER_ID_USERNAME,
                            "delivery-" + room.number);
                    delivery.displayName = "delivery";
                    delivery.role = MTC_CONF_ROLE_DELIVERY;
                    room.members.put(delivery.uri.toLowerCase(), delivery);
                }
                sJoined.put(confId, room);
                JSONObject info = room.props();
                try {
                    info.put(MtcConfIdKey, confId);
                    info.put(MtcConfUriKey, room.uri);
                    info.put(MtcConfPartpLstKey, room.membersJson());
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                MtcServer.invoke(MtcConfJoinOkNotification, cookie, info.toString());
            }
        });
        return confId;
    }

    public static int Mtc_ConfLeave(int confId) {
        Room room = sJoined.remove(confId);
        if (room == null) {
            return ZFAILED;
        }
        removeSelf(room);
        MtcServer.deliver(MtcConfLeavedNotification, 0, MtcServer.json(MtcConfNumberKey,
                room.number, MtcConfReasonKey, MTC_CONF_REASON_LEAVED));
        return ZOK;
    }

    /** Ends the conference of the given number for everyone in it. */
    public static int Mtc_ConfCancelReservation(int cookie, int number) {
        Room room = byNumber(number);
        if (!MtcServer.logined() || room == null || !sJoined.containsValue(room)) {
            MtcServer.deliver(MtcConfStopDidFailNotification, cookie, MtcServer.json(
                    MtcConfNumberKey, number, MtcConfReasonKey, MTC_CONF_REASON_NOT_FOUND));
            return ZOK;
        }
        sRooms.remove(room.roomId);
        sJoined.values().removeIf(r -> r == room);
        MtcServer.deliver(MtcConfStopOkNotification, cookie, MtcServer.json(MtcConfNumberKey,
                number));
        return ZOK;
    }

    public static int Mtc_ConfQueryRoom(int regionId, final String roomId, final int cookie) {
        if (!MtcServer.logined() || TextUtils.isEmpty(roomId)) {
            return ZFAILED;
        }
        MtcServer.later(new Runnable() {
            @Override
            public void run() {
                Room room = sRooms.get(roomId);
                if (room == null) {
                    MtcServer.invoke(MtcConfQueryDidFailNotification, cookie, MtcServer.json(
                            MtcConfReasonKey, MTC_CONF_REASON_NOT_FOUND).toString());
                } else {
                    MtcServer.invoke(MtcConfQueryOkNotification, cookie, MtcServer.json(
                            MtcConfNumberKey, room.number, MtcConfClientCountKey,
                            room.clientCount(), MtcConfPartpLstKey, room.membersJson()).toString());
                }
            }
        });
        return ZOK;
    }

    public static int Mtc_ConfSendText(int confId, String toUri, String text) {
        return send(confId, toUri, text);
    }

    public static int Mtc_ConfSendData(int confId, String toUri, String type, String data) {
        return send(confId, toUri, data);
    }

    public static int Mtc_ConfSendBypassData(int confId, String type, String data) {
        return send(confId, null, data);
    }

    public static int Mtc_ConfCommand(int confId, String name, String param) {
        Room room = sJoined.get(confId);
        if (room == null || TextUtils.isEmpty(name)) {
            return ZFAILED;
        }
        if (name.equals("MtcConfCmdReplayStartRecord") || name.equals("MtcConfCmdReplayStopRecord")) {
            if (!room.hasDelivery()) {
                return ZFAILED;
            }
            room.recording = name.equals("MtcConfCmdReplayStartRecord");
        } else if (name.equals("MtcConfCmdRequestVideo")) {
            String uri = MtcServer.parse(param).optString(MtcConfUserUriKey);
            if (!room.members.containsKey(uri.toLowerCase()) && !uri.equals(room.screenRender)) {
                return ZFAILED;
            }
        }
        sOptions.put(confId, name + " " + param);
        return ZOK;
    }

    public static int Mtc_ConfStartSend(int confId, int mask) {
        return setSend(confId, mask, true);
    }

    public static int Mtc_ConfStopSend(int confId, int mask) {
        return setSend(confId, mask, false);
    }

    public static int Mtc_ConfSubscribeAudio(int confId, boolean subscribe) {
        return sJoined.containsKey(confId) ? ZOK : ZFAILED;
    }

    public static int Mtc_ConfSetVideoCapture(int confId, String camera) {
        return sJoined.containsKey(confId) && !TextUtils.isEmpty(camera) ? ZOK : ZFAILED;
    }

    public static int Mtc_ConfStartCdn(int confId) {
        return setCdn(confId, true);
    }

    public static int Mtc_ConfStopCdn(int confId) {
        return setCdn(confId, false);
    }

    public static int Mtc_ConfSetScreenCapture(int confId, String capture) {
        return sJoined.containsKey(confId) && !TextUtils.isEmpty(capture) ? ZOK : ZFAILED;
    }

    /** Sets (or with null clears) the member sharing the screen; members see the change. */
    public static int Mtc_ConfSetScreenUser(int confId, String uri) {
        Room room = sJoined.get(confId);
        if (room == null) {
            return ZFAILED;
        }
        room.screenUser = uri;
        room.screenRender = uri == null ? null : "screen-" + room.number;
        MtcServer.deliver(MtcConfPropChangedNotification, 0, room.props());
        return ZOK;
    }

    public static int Mtc_ConfSetProp(int confId, String name, String value) {
        Room room = sJoined.get(confId);
        if (room == null || !MtcConfDataKey.equals(name)) {
            return ZFAILED;
        }
        room.data = value;
        MtcServer.deliver(MtcConfPropChangedNotification, 0, room.props());
        return ZOK;
    }

    public static String Mtc_ConfGetStatistics(int confId, String name, String uri) {
        Room room = sJoined.get(confId);
        if (room == null) {
            return null;
        }
        if ("MtcConfStsParticipant".equals(name)) {
            Member m = uri == null ? null : room.members.get(uri.toLowerCase());
            return m == null ? null : "name=" + m.displayName + " state=" + m.state + " role=" + m.role;
        } else if ("MtcConfStsConfig".equals(name)) {
            return "number=" + room.number + " capacity=" + room.capacity + " members="
                    + room.clientCount();
        } else if ("MtcConfStsNetwork".equals(name)) {
            return "cdn=" + room.cdn + " record=" + room.recording;
        } else if ("MtcConfStsTransport".equals(name)) {
            return "messagesSent=" + sMessagesSent + " lastCommand=" + sOptions.get(confId);
        }
        return null;
    }

    private static int send(int confId, String toUri, String content) {
        Room room = sJoined.get(confId);
        if (room == null || content == null
                || (toUri != null && !room.members.containsKey(toUri.toLowerCase()))) {
            return ZFAILED;
        }
        sMessagesSent++;
        return ZOK;
    }

    private static int setSend(int confId, int mask, boolean on) {
        Room room = sJoined.get(confId);
        String selfUri = MtcServer.selfUri();
        Member self = room == null || selfUri == null ? null : room.members.get(selfUri.toLowerCase());
        if (self == null) {
            return ZFAILED;
        }
        int bits = ((mask & 1) != 0 ? MTC_CONF_STATE_AUDIO : 0) | ((mask & 2) != 0 ? MTC_CONF_STATE_VIDEO : 0);
        self.state = on ? self.state | bits : self.state & ~bits;
        JSONObject info = self.toJson();
        try {
            info.put(MtcConfNumberKey, room.number);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        MtcServer.deliver(MtcConfParticipantChangedNotification, 0, info);
        return ZOK;
    }

    private static int setCdn(int confId, boolean on) {
        Room room = sJoined.get(confId);
        if (room == null || !room.hasDelivery()) {
            return ZFAILED;
        }
        room.cdn = on;
        return ZOK;
    }

    private static void removeSelf(Room room) {
        String self = MtcServer.selfUri();
        if (self != null) {
            room.members.remove(self.toLowerCase());
        }
        if (room.clientCount() == 0) {
            sRooms.remove(room.roomId);
        }
    }

    static Room byNumber(int number) {
        for (Room room : sRooms.values()) {
            if (room.number == number) {
                return room;
            }
        }
        return null;
    }

    private static Room byUri(String uri) {
        for (Room room : sRooms.values()) {
            if (room.uri.equals(uri)) {
                return room;
            }
        }
        return null;
    }
}
