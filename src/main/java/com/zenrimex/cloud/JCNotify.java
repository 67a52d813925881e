/*
 * Turns one engine or media notification, given as a name, a cookie and a JSON text, into a
 * JCNotify whose family member holds typed fields. create parses the text once, then offers the
 * name to each family reader in turn. A reader that knows the name sets type and its member and
 * returns true, which stops the chain; a name that every reader rejects yields null. Readers
 * mostly use the JSON opt getters, so missing keys become 0, false, empty text or, where asked,
 * null. Peer URIs are turned into user ids through MtcEngine along the way.
 */
package com.zenrimex.cloud;

import android.text.TextUtils;

import com.justalk.cloud.lemon.MtcBuddyConstants;
import com.justalk.cloud.lemon.MtcCallConstants;
import com.justalk.cloud.lemon.MtcCliConstants;
import com.justalk.cloud.lemon.MtcConfConstants;
import com.justalk.cloud.lemon.MtcFsConstants;
import com.justalk.cloud.lemon.MtcGroupConstants;
import com.justalk.cloud.lemon.MtcImConstants;
import com.justalk.cloud.lemon.MtcUeConstants;
import com.justalk.cloud.zmf.ZmfVideo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One engine notification turned into a typed tree. type tells which member is set:
 * 0 cliNotify, 1 confNotify, 2 callNotify, 3 messageNotify, 4 storageNotify, 5 accountNotify,
 * 6 groupNotify, 9 mediaNotify. Each family has its own type code, listed on its class.
 */
class JCNotify implements MtcCliConstants, MtcUeConstants, MtcConfConstants, MtcCallConstants,
        MtcImConstants, MtcFsConstants, MtcBuddyConstants, MtcGroupConstants {

    /**
     * Only the member that matches type is set; every other member stays null.
     */
    static final int TYPE_CLI = 0;
    static final int TYPE_CONF = 1;
    static final int TYPE_CALL = 2;
    static final int TYPE_MESSAGE = 3;
    static final int TYPE_STORAGE = 4;
    static final int TYPE_ACCOUNT = 5;
    static final int TYPE_GROUP = 6;
    static final int TYPE_MEDIA = 9;

    /**
     * cookie and name are copied unchanged from create's arguments. For sends, transfers and
     * queries, the cookie is what pairs a result with the request that started it.
     */
    int type;
    int cookie;
    String name;
    Cli cliNotify;
    Conf confNotify;
    Call callNotify;
    Message messageNotify;
    Storage storageNotify;
    Account accountNotify;
    Group groupNotify;
    Media mediaNotify;

    /**
     * Client: 1 login ok, 2 login failed, 3 logged out (asked for), 4 logged out by the server,
     * 5 reconnecting, 6 reconnected, 7 nick name fetched.
     */
    static class Cli {
        /**
         * Only the member for the current code is set; codes 3, 5 and 6 carry no payload.
         */
        int type;
        LoginOk loginOk;
        Status loginFail;
        Status logouted;
        PropertyGetOk propertyGetOk;

        /**
         * uid is empty text when the login notification lacks it.
         */
        static class LoginOk {
            String uid;
        }

        static class Status {
            /**
             * 0 when the notification carries no status code.
             */
            int statusCode;
        }

        /**
         * name holds the fetched property value, not a property name.
         */
        static class PropertyGetOk {
            String name;
        }
    }

    /**
     * Conference: 1 join ok, 2 join failed, 3 left, 4 query ok, 5 query failed, 6 member joined,
     * 7 member left, 8 member changed, 9 volumes, 10 media changed, 11 properties changed,
     * 12 message received, 13 SIP invite ok, 14 SIP invite failed, 15 stop ok, 16 stop failed,
     * 17 members' network status.
     */
    static class Conf {
        /**
         * Codes 10, 13 and 14 carry no payload. Codes 15 and 16 both fill stop, so only the code
         * tells success from failure.
         */
        int type;
        JoinOk joinOk;
        JoinFail joinFail;
        Result leave;
        Result stop;
        QueryOk queryOk;
        Result queryFail;
        PartpEvent addParticipant;
        PartpEvent removeParticipant;
        ParticipantChanged participantChanged;
        VolumeChanged volumeChanged;
        PropChange propChange;
        MessageReceived messageReceived;
        NetStatus netStatus;

        /**
         * uri is kept as received, and userId is derived from it through toUserId.
         */
        static class Partp {
            String userId;
            String uri;
            String displayName;
            int state;
            int role;
        }

        /**
         * screenUserId and screenRenderId are null when the notification lacks them, while the
         * other text fields become empty text.
         */
        static class JoinOk {
            int confId;
            String confUri;
            int number;
            String title;
            String screenUserId;
            String screenRenderId;
            List<Partp> partps = new ArrayList<>();
            Map<String, String> customProperty = new HashMap<>();
        }

        static class JoinFail {
            int confId;
            int reason;
        }

        /**
         * Shared by leave, query failure and stop; reason is 0 when absent.
         */
        static class Result {
            int number;
            int reason;
        }

        static class QueryOk {
            int number;
            int clientCount;
            /**
             * Only each participant's user id is kept, taken from the same list key that join
             * uses.
             */
            List<String> members = new ArrayList<>();
        }

        static class PartpEvent {
            int number;
            Partp partp;
        }

        /**
         * Copied from a Partp, so the participant's uri is not kept.
         */
        static class ParticipantChanged {
            int number;
            String userId;
            String displayName;
            int state;
            int role;
        }

        static class VolumeChanged {
            int number;
            /**
             * Keyed by user id, so if two URIs convert to the same id, only the later volume
             * survives.
             */
            Map<String, Integer> mapVolume = new HashMap<>();
        }

        /**
         * Same fields as on join, read the same way, so a missing screen sharer is null here too.
         */
        static class PropChange {
            int number;
            String title;
            String screenUserId;
            String screenRenderId;
            Map<String, String> customProperty = new HashMap<>();
        }

        /**
         * fromUserId is converted from the sender's URI; a missing URI leaves it empty.
         */
        static class MessageReceived {
            int number;
            String type;
            String content;
            String fromUserId;
        }

        /**
         * One entry per URI key in the notification, with the status as an int, 0 when not a
         * number.
         */
        static class PartpNetStatus {
            String userId;
            int status;
        }

        static class NetStatus {
            int number;
            List<PartpNetStatus> partpNetStatusList = new ArrayList<>();
        }
    }

    /**
     * One-to-one call: 1 local term done, 2 termed, 3 incoming, 4 talking, 5 connecting,
     * 6 alerted, 7 message, 8 peer's video sending changed, 9 missed call, 10 network status,
     * 11 outgoing call sent (trying).
     */
    static class Call {
        int type;
        CallId didTerm;
        Termed termed;
        Incoming incoming;
        CallId talking;
        CallId connecting;
        CallId alerted;
        Message message;
        VideoStatus otherVideoStatus;
        MissCall missCall;
        NetStatus netStatus;
        Trying trying;

        /**
         * Base for the call events that only name the call; subclasses add their own fields.
         */
        static class CallId {
            long callId;
        }

        /**
         * statusCode is 0 and desc empty when the notification lacks them.
         */
        static class Termed extends CallId {
            int statusCode;
            String desc;
        }

        /**
         * displayName falls back to userId, and renderId is asked of the native call rather than
         * read from the notification.
         */
        static class Incoming extends CallId {
            String userId;
            String displayName;
            boolean video;
            String renderId;
            String serverCallId;
            String extraParam;
        }

        /**
         * serverCallId is empty text when absent.
         */
        static class Trying extends CallId {
            String serverCallId;
        }

        static class Message extends CallId {
            /** 0: Mtc_CallInfo commands, 1: Mtc_CallSendStreamData messages. */
            int tunnel;
            String type;
            String content;
        }

        /**
         * status is 0 when absent.
         */
        static class VideoStatus extends CallId {
            int status;
        }

        /**
         * Unlike the other events, not tied to a call id; parseCall never reads one into it.
         */
        static class MissCall {
            String userId;
            String displayName;
            boolean video;
            long time;
            String serverCallId;
        }

        /**
         * send and video are false when absent, and status is 0.
         */
        static class NetStatus extends CallId {
            boolean send;
            boolean video;
            int status;
        }
    }

    /**
     * Instant message: 1 sent ok, 2 send failed, 3 send progress, 4 received. Sends are matched
     * by the notify's cookie.
     */
    static class Message {
        /**
         * Codes 1 to 3 report on a send and 4 on a receipt; only 3 fills sendProgress and only 4
         * fills recvMessage.
         */
        int type;
        Progress sendProgress;
        RecvMessage recvMessage;

        static class Progress {
            int progress;
        }

        /**
         * All fields are read on receipt; missing text becomes empty and a missing id becomes 0.
         */
        static class RecvMessage {
            String userId;
            String messageType;
            String messageContent;
            String messageLabel;
            long messageId;
        }
    }

    /**
     * File storage: 1 progress (upload or download), 2 upload ok, 3 upload failed, 4 download ok,
     * 5 download failed. Transfers are matched by the notify's cookie.
     */
    static class Storage {
        /**
         * One progress code serves both uploads and downloads, so only the cookie tells them
         * apart.
         */
        int type;
        Progress storageProgress;
        SendOk sendOk;

        static class Progress {
            int progress;
        }

        /**
         * Set only for a successful upload; uri is empty text when the notification lacks it.
         */
        static class SendOk {
            String uri;
        }
    }

    /**
     * Account: 1 user status query ok, 2 query failed. Queries are matched by the notify's
     * cookie.
     */
    static class Account {
        /**
         * Only code 1 fills queryStatus; the failure carries no data.
         */
        int type;
        QueryStatus queryStatus;

        static class UserStatus {
            String userId;
            /** MtcBuddyConstants.MTC_BUDDY_STATUS_* */
            int status;
        }

        /**
         * One entry per element of the user array, in array order; an absent array leaves the list
         * empty.
         */
        static class QueryStatus {
            List<UserStatus> items = new ArrayList<>();
        }
    }

    /**
     * Group: 1/2 create ok/failed, 3/4 update, 5/6 dissolve, 7/8 leave, 9/10 members changed,
     * 11/12 own info updated, 13/14 group list fetched, 15/16 one group fetched (built by
     * MtcWrapOperation, which adds the group's members). Types 1 to 12 fill result, 13 to 16
     * fill fetch; every failure fills reason.
     */
    static class Group {
        int type;
        Result result;
        Fetch fetch;
        /**
         * Read for every code, so a success without a reason key holds 0.
         */
        int reason;

        /**
         * Filled for codes 1 to 12 from the top level of the notification; missing keys give empty
         * text.
         */
        static class Result {
            String groupId;
            String groupName;
        }

        /**
         * Built by groupInfo, so a missing key gives empty text or 0.
         */
        static class GroupInfo {
            String groupId;
            String groupName;
            int groupType;
            /** MtcGroupConstants.MTC_GROUP_CHANGE_* */
            int changeState;
        }

        /**
         * Filled only by addMembers; userId is converted from the member's URI.
         */
        static class Member {
            String userId;
            String displayName;
            int memberType;
            String tag;
            int changeState;
        }

        /**
         * For codes 13 to 16, groupInfo is always read from the top level and groups only from the
         * list key. members is left empty by create.
         */
        static class Fetch {
            long updateTime;
            List<GroupInfo> groups = new ArrayList<>();
            GroupInfo groupInfo;
            List<Member> members = new ArrayList<>();
        }
    }

    /**
     * Media (from Zmf): 1 render received data, 2 render started.
     */
    static class Media {
        /**
         * Both codes carry only a render id, in the member that matches the code.
         */
        int type;
        Render renderReceived;
        Render renderStart;

        static class Render {
            String renderId;
        }
    }

    /**
     * Builds the tree for one notification, or null for a name no reader handles.
     */
    static JCNotify create(String name, int cookie, String info) {
        // A null or empty name gives null before any parsing.
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        JCNotify n = new JCNotify();
        n.name = name;
        n.cookie = cookie;
        try {
            // Missing info parses as an empty object, so a reader still runs and fills defaults;
            // malformed text throws and ends in null after logging.
            JSONObject j = TextUtils.isEmpty(info) ? new JSONObject() : new JSONObject(info);
            // Short-circuits: the first reader that accepts the name wins. A reader that rejects a
            // name leaves this object untouched, so the readers after it start clean.
            if (n.parseCli(name, j) || n.parseConf(name, j) || n.parseCall(name, j)
                    || n.parseMessage(name, j) || n.parseStorage(name, j)
                    || n.parseAccount(name, j) || n.parseGroup(name, j) || n.parseMedia(name, j)) {
                return n;
            }
        } catch (JSONException e) {
            JCLog.error("JCNotify", "bad info for %s: %s", name, info);
        }
        return null;
    }

    /**
     * Null or empty URIs pass through unchanged; any other URI goes to the engine's conversion.
     */
    static String toUserId(String uri) {
        return TextUtils.isEmpty(uri) ? uri : MtcEngine.getInstance().userUriToUserId(uri);
    }

    private boolean parseCli(String name, JSONObject j) {
        // The member is built first, but type and cliNotify are set only after the switch accepts
        // the name; every reader follows this pattern.
        Cli c = new Cli();
        switch (name) {
            case MtcCliServerLoginOkNotification:
                c.type = 1;
                c.loginOk = new Cli.LoginOk();
                c.loginOk.uid = j.optString(MtcCliUidKey);
                break;
            case MtcCliServerLoginDidFailNotification:
                c.type = 2;
                c.loginFail = status(j);
                break;
            case MtcCliServerDidLogoutNotification:
                c.type = 3;
                break;
            case MtcCliServerLogoutedNotification:
                c.type = 4;
                c.logouted = status(j);
                break;
            case MtcCliReconnectingNotification:
                c.type = 5;
                break;
            case MtcCliReconnectOkNotification:
                c.type = 6;
                break;
            // Though it is a UE notification, it is reported in the client family; only the
            // property value is kept.
            case MtcUeGetPropertyOkNotification:
                c.type = 7;
                c.propertyGetOk = new Cli.PropertyGetOk();
                c.propertyGetOk.name = j.optString(MtcUePropertyValueKey);
                break;
            default:
                return false;
        }
        type = TYPE_CLI;
        cliNotify = c;
        return true;
    }

    private static Cli.Status status(JSONObject j) {
        Cli.Status s = new Cli.Status();
        s.statusCode = j.optInt(MtcCliStatusCodeKey);
        return s;
    }

    private boolean parseConf(String name, JSONObject j) throws JSONException {
        Conf c = new Conf();
        // Read once for every conference notification and 0 when absent; codes that have no number
        // field simply ignore it.
        int number = j.optInt(MtcConfNumberKey);
        switch (name) {
            case MtcConfJoinOkNotification:
                c.type = 1;
                c.joinOk = new Conf.JoinOk();
                c.joinOk.confId = j.optInt(MtcConfIdKey);
                c.joinOk.number = number;
                c.joinOk.confUri = j.optString(MtcConfUriKey);
                c.joinOk.title = j.optString(MtcConfTitleKey);
                // The null fallback keeps a missing screen sharer null, because toUserId passes
                // null through.
                c.joinOk.screenUserId = toUserId(j.optString(MtcConfScreenUserKey, null));
                c.joinOk.screenRenderId = j.optString(MtcConfScreenRenderKey, null);
                JSONArray array = j.optJSONArray(MtcConfPartpLstKey);
                // getJSONObject throws if an entry is not an object, which makes create return
                // null for the whole notification.
                for (int i = 0; array != null && i < array.length(); i++) {
                    c.joinOk.partps.add(partp(array.getJSONObject(i)));
                }
                // The custom properties arrive as JSON text inside the notification, so they are
                // parsed a second time; empty text gives an empty map.
                c.joinOk.customProperty = stringMap(j.optString(MtcConfDataKey));
                break;
            case MtcConfJoinDidFailNotification:
                c.type = 2;
                c.joinFail = new Conf.JoinFail();
                c.joinFail.confId = j.optInt(MtcConfIdKey);
                c.joinFail.reason = j.optInt(MtcConfReasonKey);
                break;
            case MtcConfLeavedNotification:
                c.type = 3;
                c.leave = result(number, j);
                break;
            case MtcConfQueryOkNotification:
                c.type = 4;
                c.queryOk = new Conf.QueryOk();
                c.queryOk.number = number;
                c.queryOk.clientCount = j.optInt(MtcConfClientCountKey);
                JSONArray members = j.optJSONArray(MtcConfPartpLstKey);
                for (int i = 0; members != null && i < members.length(); i++) {
                    // partp is used here only for the converted user id.
                    c.queryOk.members.add(partp(members.getJSONObject(i)).userId);
                }
                break;
            case MtcConfQueryDidFailNotification:
                c.type = 5;
                c.queryFail = result(number, j);
                break;
            case MtcConfParticipantJoinedNotification:
                c.type = 6;
                c.addParticipant = new Conf.PartpEvent();
                c.addParticipant.number = number;
                // The participant's fields sit at the top level of this notification, so partp
                // reads j itself.
                c.addParticipant.partp = partp(j);
                break;
            case MtcConfParticipantLeavedNotification:
                c.type = 7;
                c.removeParticipant = new Conf.PartpEvent();
                c.removeParticipant.number = number;
                c.removeParticipant.partp = partp(j);
                break;
            case MtcConfParticipantChangedNotification:
                c.type = 8;
                Conf.Partp p = partp(j);
                c.participantChanged = new Conf.ParticipantChanged();
                c.participantChanged.number = number;
                c.participantChanged.userId = p.userId;
                c.participantChanged.displayName = p.displayName;
                c.participantChanged.state = p.state;
                c.participantChanged.role = p.role;
                break;
            case MtcConfVolumeChangedNotification:
                c.type = 9;
                c.volumeChanged = new Conf.VolumeChanged();
                c.volumeChanged.number = number;
                JSONObject volumes = j.optJSONObject(MtcConfVolumeKey);
                if (volumes != null) {
                    // Each key is a participant URI and each value its volume. For example, a key
                    // with the value 30 becomes an entry under that participant's user id with 30.
                    Iterator<String> keys = volumes.keys();
                    while (keys.hasNext()) {
                        String uri = keys.next();
                        c.volumeChanged.mapVolume.put(toUserId(uri), volumes.optInt(uri));
                    }
                }
                break;
            case MtcConfMediaChangedNotification:
                c.type = 10;
                break;
            case MtcConfPropChangedNotification:
                c.type = 11;
                c.propChange = new Conf.PropChange();
                c.propChange.number = number;
                c.propChange.title = j.optString(MtcConfTitleKey);
                c.propChange.screenUserId = toUserId(j.optString(MtcConfScreenUserKey, null));
                c.propChange.screenRenderId = j.optString(MtcConfScreenRenderKey, null);
                c.propChange.customProperty = stringMap(j.optString(MtcConfDataKey));
                break;
            case MtcConfMessageReceivedNotification:
                c.type = 12;
                c.messageReceived = new Conf.MessageReceived();
                c.messageReceived.number = number;
                c.messageReceived.type = j.optString(MtcConfMessageTypeKey);
                c.messageReceived.content = j.optString(MtcConfContentKey);
                c.messageReceived.fromUserId = toUserId(j.optString(MtcConfUserUriKey));
                break;
            case MtcConfSipInviteOkNotification:
                c.type = 13;
                break;
            case MtcConfSipInviteDidFailNotification:
                c.type = 14;
                break;
            case MtcConfStopOkNotification:
                c.type = 15;
                c.stop = result(number, j);
                break;
            case MtcConfStopDidFailNotification:
                c.type = 16;
                // Built the same way as code 15, so stop has identical fields on success and
                // failure.
                c.stop = result(number, j);
                break;
            case MtcConfNetStatusChangedNotification:
                c.type = 17;
                c.netStatus = new Conf.NetStatus();
                c.netStatus.number = number;
                JSONObject statuses = j.optJSONObject(MtcConfNetStatusKey);
                if (statuses != null) {
                    Iterator<String> keys = statuses.keys();
                    while (keys.hasNext()) {
                        String uri = keys.next();
                        Conf.PartpNetStatus s = new Conf.PartpNetStatus();
                        // Entries follow the JSON object's key order, one per URI.
                        s.userId = toUserId(uri);
                        s.status = statuses.optInt(uri);
                        c.netStatus.partpNetStatusList.add(s);
                    }
                }
                break;
            default:
                return false;
        }
        type = TYPE_CONF;
        confNotify = c;
        return true;
    }

    private static Conf.Result result(int number, JSONObject j) {
        Conf.Result r = new Conf.Result();
        r.number = number;
        r.reason = j.optInt(MtcConfReasonKey);
        return r;
    }

    private static Conf.Partp partp(JSONObject j) {
        Conf.Partp p = new Conf.Partp();
        // A missing uri gives empty uri and userId, because toUserId passes empty text through.
        p.uri = j.optString(MtcConfUserUriKey);
        p.userId = toUserId(p.uri);
        p.displayName = j.optString(MtcConfDisplayNameKey);
        p.state = j.optInt(MtcConfStateKey);
        p.role = j.optInt(MtcConfRoleKey);
        return p;
    }

    /** The custom properties travel as a JSON object text of string values. */
    private static Map<String, String> stringMap(String text) throws JSONException {
        // optString turns values that are not strings into their text form, so numbers and
        // booleans are kept as text.
        Map<String, String> map = new HashMap<>();
        if (!TextUtils.isEmpty(text)) {
            JSONObject object = new JSONObject(text);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, object.optString(key));
            }
        }
        return map;
    }

    private boolean parseCall(String name, JSONObject j) {
        Call c = new Call();
        // Read for every call notification and 0 when absent; only the missed-call code does not
        // use it.
        long callId = j.optLong(MtcCallIdKey);
        switch (name) {
            case MtcCallDidTermNotification:
                c.type = 1;
                c.didTerm = callId(callId);
                break;
            case MtcCallTermedNotification:
                c.type = 2;
                c.termed = new Call.Termed();
                c.termed.callId = callId;
                c.termed.statusCode = j.optInt(MtcCallStatusCodeKey);
                c.termed.desc = j.optString(MtcCallDescriptionKey);
                break;
            case MtcCallIncomingNotification:
                c.type = 3;
                c.incoming = new Call.Incoming();
                c.incoming.callId = callId;
                c.incoming.userId = toUserId(j.optString(MtcCallUserUriKey));
                // Falls back to the converted user id when the display name key is absent.
                c.incoming.displayName = j.optString(MtcCallInfoDisplayNameKey, c.incoming.userId);
                c.incoming.video = j.optBoolean(MtcCallInfoHasVideoKey);
                // The render id comes from the native call, queried with the id narrowed to int.
                c.incoming.renderId = com.justalk.cloud.lemon.MtcCall.Mtc_CallGetName((int) callId);
                c.incoming.serverCallId = j.optString(MtcCallServerCallIdKey);
                c.incoming.extraParam = j.optString(MtcCallInfoUserDataKey);
                break;
            case MtcCallTalkingNotification:
                c.type = 4;
                c.talking = callId(callId);
                break;
            case MtcCallConnectingNotification:
                c.type = 5;
                c.connecting = callId(callId);
                break;
            case MtcCallAlertedNotification:
                c.type = 6;
                c.alerted = callId(callId);
                break;
            case MtcCallInfoReceivedNotification:
            // Both tunnels share code 7. tunnel tells them apart, and only stream data carries a
            // type; info messages leave type null.
            case MtcCallStreamDataReceivedNotification:
                c.type = 7;
                c.message = new Call.Message();
                c.message.callId = callId;
                if (MtcCallInfoReceivedNotification.equals(name)) {
                    c.message.tunnel = 0;
                    c.message.content = j.optString(MtcCallInfoKey);
                } else {
                    c.message.tunnel = 1;
                    c.message.type = j.optString(MtcCallDataTypeKey);
                    c.message.content = j.optString(MtcCallDataKey);
                }
                break;
            case MtcCallVideoSendStatusChangedNotification:
                c.type = 8;
                c.otherVideoStatus = new Call.VideoStatus();
                c.otherVideoStatus.callId = callId;
                c.otherVideoStatus.status = j.optInt(MtcCallVideoStatusKey);
                break;
            case MtcCallMissedNotification:
                c.type = 9;
                c.missCall = new Call.MissCall();
                c.missCall.userId = toUserId(j.optString(MtcCallUserUriKey));
                // Same fallback as an incoming call: the user id stands in when no display name is
                // sent.
                c.missCall.displayName = j.optString(MtcCallInfoDisplayNameKey, c.missCall.userId);
                c.missCall.video = j.optBoolean(MtcCallInfoHasVideoKey);
                // time is taken as the engine sends it and is 0 when absent.
                c.missCall.time = j.optLong(MtcCallTimeKey);
                c.missCall.serverCallId = j.optString(MtcCallServerCallIdKey);
                break;
            case MtcCallNetStatusChangedNotification:
                c.type = 10;
                c.netStatus = new Call.NetStatus();
                c.netStatus.callId = callId;
                c.netStatus.send = j.optBoolean(MtcCallIsSendKey);
                c.netStatus.video = j.optBoolean(MtcCallIsVideoKey);
                c.netStatus.status = j.optInt(MtcCallNetStatusKey);
                break;
            case MtcCallOutgoingNotification:
                c.type = 11;
                c.trying = new Call.Trying();
                c.trying.callId = callId;
                c.trying.serverCallId = j.optString(MtcCallServerCallIdKey);
                break;
            default:
                return false;
        }
        type = TYPE_CALL;
        callNotify = c;
        return true;
    }

    private static Call.CallId callId(long id) {
        Call.CallId c = new Call.CallId();
        c.callId = id;
        return c;
    }

    private boolean parseMessage(String name, JSONObject j) {
        Message m = new Message();
        switch (name) {
            case MtcImSendOkNotification:
                m.type = 1;
                break;
            case MtcImSendDidFailNotification:
                m.type = 2;
                break;
            case MtcImSendProgressNotification:
                m.type = 3;
                m.sendProgress = new Message.Progress();
                // progress is 0 when the key is absent.
                m.sendProgress.progress = j.optInt(MtcImProgressKey);
                break;
            case MtcImInfoDidReceiveNotification:
                m.type = 4;
                Message.RecvMessage r = new Message.RecvMessage();
                // Only a received message names a peer; send results rely on the cookie alone.
                r.userId = toUserId(j.optString(MtcImUserUriKey));
                r.messageType = j.optString(MtcImInfoTypeKey);
                r.messageContent = j.optString(MtcImTextKey);
                r.messageLabel = j.optString(MtcImLabelKey);
                // messageId is 0 when absent.
                r.messageId = j.optLong(MtcImMsgIdKey);
                m.recvMessage = r;
                break;
            default:
                return false;
        }
        type = TYPE_MESSAGE;
        messageNotify = m;
        return true;
    }

    private boolean parseStorage(String name, JSONObject j) {
        Storage s = new Storage();
        switch (name) {
            case MtcFsUploadProgressNotification:
            // Upload and download progress share code 1, with the same progress key.
            case MtcFsDownloadProgressNotification:
                s.type = 1;
                s.storageProgress = new Storage.Progress();
                s.storageProgress.progress = j.optInt(MtcFsProgressKey);
                break;
            case MtcFsUploadOkNotification:
                s.type = 2;
                s.sendOk = new Storage.SendOk();
                // Only a successful upload keeps data; the other results carry none.
                s.sendOk.uri = j.optString(MtcFsUriKey);
                break;
            case MtcFsUploadDidFailNotification:
                s.type = 3;
                break;
            case MtcFsDownloadOkNotification:
                s.type = 4;
                break;
            case MtcFsDownloadDidFailNotification:
                s.type = 5;
                break;
            default:
                return false;
        }
        type = TYPE_STORAGE;
        storageNotify = s;
        return true;
    }

    private boolean parseAccount(String name, JSONObject j) throws JSONException {
        Account a = new Account();
        // Each user entry must be a JSON object, or getJSONObject throws and create returns null.
        if (MtcBuddyQueryUsersStatusOkNotification.equals(name)) {
            a.type = 1;
            a.queryStatus = new Account.QueryStatus();
            JSONArray users = j.optJSONArray(MtcBuddyUsersKey);
            for (int i = 0; users != null && i < users.length(); i++) {
                JSONObject user = users.getJSONObject(i);
                Account.UserStatus s = new Account.UserStatus();
                s.userId = toUserId(user.optString(MtcBuddyUserUriKey));
                s.status = user.optInt(MtcBuddyStatusKey);
                a.queryStatus.items.add(s);
            }
        } else if (MtcBuddyQueryUsersStatusDidFailNotification.equals(name)) {
            a.type = 2;
        } else {
            return false;
        }
        type = TYPE_ACCOUNT;
        accountNotify = a;
        return true;
    }

    private boolean parseGroup(String name, JSONObject j) throws JSONException {
        Group g = new Group();
        switch (name) {
            case MtcGroupCreateOkNotification:
                g.type = 1;
                break;
            case MtcGroupCreateDidFailNotification:
                g.type = 2;
                break;
            case MtcGroupSetPropertiesOkNotification:
                g.type = 3;
                break;
            case MtcGroupSetPropertiesDidFailNotification:
                g.type = 4;
                break;
            case MtcGroupRemoveOkNotification:
                g.type = 5;
                break;
            case MtcGroupRemoveDidFailNotification:
                g.type = 6;
                break;
            case MtcGroupRemoveRelationOkNotification:
                g.type = 7;
                break;
            case MtcGroupRemoveRelationDidFailNotification:
                g.type = 8;
                break;
            case MtcGroupSetRelationsOkNotification:
                g.type = 9;
                break;
            case MtcGroupSetRelationsDidFailNotification:
                g.type = 10;
                break;
            case MtcGroupUpdateRelationOkNotification:
                g.type = 11;
                break;
            case MtcGroupUpdateRelationDidFailNotification:
                g.type = 12;
                break;
            // For example, a success whose info has the list key becomes 13 and later fills
            // groups; one without it becomes 15.
            case MtcGroupRefreshOkNotification:
                // A refresh with a group id answers that group; without, the group list.
                g.type = j.has(MtcGroupListKey) ? 13 : 15;
                break;
            case MtcGroupRefreshDidFailNotification:
                // The failure is sorted by group id instead: an empty or absent id gives 14 for
                // the list, a present id gives 16 for one group.
                g.type = TextUtils.isEmpty(j.optString(MtcGroupIdKey)) ? 14 : 16;
                break;
            default:
                return false;
        }
        g.reason = j.optInt(MtcGroupReasonKey);
        // Codes 1 to 12 are operation results and 13 to 16 are fetches. For example, code 15 reads
        // updateTime and groupInfo from the top level, finds no list, and leaves groups empty.
        if (g.type <= 12) {
            g.result = new Group.Result();
            g.result.groupId = j.optString(MtcGroupIdKey);
            g.result.groupName = j.optString(MtcGroupNameKey);
        } else {
            g.fetch = new Group.Fetch();
            g.fetch.updateTime = j.optLong(MtcGroupUpdateTimeKey);
            g.fetch.groupInfo = groupInfo(j);
            JSONArray groups = j.optJSONArray(MtcGroupListKey);
            for (int i = 0; groups != null && i < groups.length(); i++) {
                // Each list entry must be an object, or the whole notification is dropped.
                g.fetch.groups.add(groupInfo(groups.getJSONObject(i)));
            }
        }
        type = TYPE_GROUP;
        groupNotify = g;
        return true;
    }

    /**
     * Package-visible so that other code can read group fields the same way; missing keys give
     * empty text and 0.
     */
    static Group.GroupInfo groupInfo(JSONObject j) {
        Group.GroupInfo info = new Group.GroupInfo();
        info.groupId = j.optString(MtcGroupIdKey);
        info.groupName = j.optString(MtcGroupNameKey);
        info.groupType = j.optInt(MtcGroupTypeKey);
        info.changeState = j.optInt(MtcGroupChangeStateKey);
        return info;
    }

    /** Adds the members listed under MtcGroupRelationsKey of j. */
    static void addMembers(List<Group.Member> members, JSONObject j) throws JSONException {
        // Appends to the caller's list without clearing it. A missing relations array adds
        // nothing, and an entry that is not an object throws.
        JSONArray relations = j.optJSONArray(MtcGroupRelationsKey);
        for (int i = 0; relations != null && i < relations.length(); i++) {
            JSONObject r = relations.getJSONObject(i);
            Group.Member m = new Group.Member();
            m.userId = toUserId(r.optString(MtcGroupUserUriKey));
            m.displayName = r.optString(MtcGroupDisplayNameKey);
            m.memberType = r.optInt(MtcGroupRelationTypeKey);
            m.tag = r.optString(MtcGroupTagKey);
            m.changeState = r.optInt(MtcGroupChangeStateKey);
            members.add(m);
        }
    }

    private boolean parseMedia(String name, JSONObject j) {
        Media m = new Media();
        Media.Render render = new Media.Render();
        // The render id is read before the name is checked, but it is kept only when the name is
        // one of the two render notifications.
        render.renderId = j.optString(ZmfVideo.RenderIdKey);
        if (ZmfEngine.ZmfVideoRenderDidReceive.equals(name)) {
            m.type = 1;
            m.renderReceived = render;
        } else if (ZmfEngine.ZmfVideoRenderDidStart.equals(name)) {
            m.type = 2;
            m.renderStart = render;
        } else {
            return false;
        }
        type = TYPE_MEDIA;
        mediaNotify = m;
        return true;
    }
}
