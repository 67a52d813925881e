/*
 * Plain argument holders, one per engine request: a calling module fills an object and passes it
 * to an MtcEngine or ZmfEngine method, and a JCResult comes back. The classes hold no logic and
 * check nothing, so a field left unset arrives as null, zero or false unless a default is written
 * here. JCPushImpl shows the pattern: it builds a Push, copies the template's JSON text into data,
 * hands it to MtcEngine.addPushInfo and keeps only the result's succ flag.
 */
package com.zenrimex.cloud;

import android.content.Context;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The parameters handed to MtcEngine and ZmfEngine, one nested class per kind of call. Fields
 * are filled by the module that makes the call; the defaults below are the ones callers rely on
 * when they leave a field unset.
 */
class JCParam {

    static class Init {
        Context context;
        String sdkInfoDir;
        boolean needLoadLibrary;
    }

    static class Login {
        String username;
        String password;
        String server;
        String appkey;
        String deviceId;
        String proxy;
        boolean autoCreate;
        /** Seconds before MtcEngine reports a login timeout. */
        int timeout = 60;
    }

    static class Logout {
        /** Seconds before MtcEngine forces the logout. */
        int timeout = 10;
    }

    static class Net {
        int type;
        int newNetType;
        int oldNetType;
    }

    static class UeProperty {
        String name;
    }

    static class QueryUserStatus {
        /**
         * Starts as an empty list rather than null, so a caller adds ids to it directly, and a
         * query with no ids reaches the engine as an empty list. The same holds for members,
         * dealMembers, parts and mapCustomProperty below.
         */
        List<String> userIdList = new ArrayList<>();
    }

    static class Push {
        /**
         * Set by JCPushImpl from JCPushTemplate.getData. It is JSON object text holding Kind plus
         * the keys of the init method last called, such as Priority, Receiver, Tip and Badge for a
         * call template.
         */
        String data;
    }

    static class Message {
        String userId;
        String groupId;
        String displayName;
        String messageType;
        String messageContent;
        String messageInfo;
    }

    /**
     * Has no fields; the class alone marks the request, as CallFetch does.
     */
    static class MessageFetch {
    }

    static class FileDeal {
        /** 0 upload, 1 download, 2 cancel. */
        int type;
        String path;
        String uri;
        int expireTime;
        int sessId;
    }

    static class Call {
        String userId;
        boolean video;
        String displayName;
        String extraParam;
    }

    static class Term {
        /**
         * A call is named by a long id, while the conference classes below use an int confId, so
         * one cannot be assigned to the other without a cast.
         */
        long callId;
        int reason;
        /**
         * Defaults to an empty string, so a caller that gives no description still passes a
         * non-null value.
         */
        String desc = "";
    }

    static class Answer {
        long callId;
        boolean video;
    }

    static class CallMedia {
        /** 0 camera, 1 mic mute, 2 speaker mute, 3 voice mix, 4 video send, 5 audio record, 6 video record. */
        int type;
        long callId;
        boolean enable;
        String optionalValue;
        boolean remote;
        boolean bothAudio;
        int videoRecordWidth;
        int videoRecordHeight;
    }

    static class CallMessage {
        long callId;
        String messageType;
        String content;
    }

    static class CallFetch {
    }

    static class CallStatistics {
        long callId;
    }

    static class GroupFetch {
        /**
         * MtcWrapOperation keeps this request. When the group refresh notification comes back
         * without a group id, it writes this groupId into the fetched group info.
         */
        String groupId;
        long updateTime;
    }

    static class GroupCreateMember {
        String userId;
        int memberType;
        String displayName;
        String tag;
    }

    static class GroupCreate {
        String groupName;
        List<GroupCreateMember> members = new ArrayList<>();
    }

    static class GroupUpdate {
        String groupId;
        String groupName;
    }

    static class GroupDissolve {
        String groupId;
    }

    static class GroupLeave {
        String groupId;
        String userId;
    }

    static class GroupUpdateSelf {
        String groupId;
        String userId;
        int memberType;
        String displayName;
        String tag;
    }

    static class GroupDealMember {
        String userId;
        int memberType;
        String displayName;
        String tag;
        /** 0 add, 1 remove, anything else update. */
        int dealType;
    }

    static class GroupDealMembers {
        String groupId;
        /**
         * Each entry carries its own dealType, so one request can mix additions, removals and
         * updates for the same groupId.
         */
        List<GroupDealMember> dealMembers = new ArrayList<>();
    }

    static class Log {
        /** 0 info, 1 error. */
        int type;
        String log;
    }

    static class ConfQuery {
        String channelId;
    }

    static class ConfJoin {
        String channelId;
        String displayName;
        boolean video;
        boolean localAudio;
        boolean localVideo;
        int regionId;
        int capacity;
        String password;
        int maxResolution;
        boolean smoothMode;
        boolean joinUriMode;
        String webCastingUri;
    }

    static class ConfJoinEx {
        String confUri;
        String displayName;
        int role;
    }

    static class ConfLeave {
        int confId;
        /** 0 leave, 1 stop the conference. */
        int type;
    }

    static class ConfMessage {
        int confId;
        String type;
        String content;
        String toUserID;
    }

    static class ConfCommand {
        int confId;
        String name;
        String param;
    }

    static class ConfMedia {
        int type;
        int confId;
        boolean on;
        String uri;
        int pictureSize;
        int frameRate;
        String camera;
        /**
         * Defaults to -1 rather than 0, so a caller that leaves it unset passes -1.
         */
        int recordResolution = -1;
        String recordParam;
    }

    static class ConfStatistics {
        int confId;
        List<String> parts = new ArrayList<>();
    }

    static class ConfCustomProperty {
        int confId;
        Map<String, String> mapCustomProperty = new HashMap<>();
    }

    static class ConfInviteSipUser {
        int channelNumber;
        String password;
        String userId;
        String callerNum;
        String coreNetId;
        String param;
    }

    static class CallCenterCreate {
        String callNumber;
        String serialNumber;
        String displayName;
        int maxResolution;
    }

    static class CallCenterCheckIn {
        String groupId;
    }

    static class CallCenterApply {
        int cookie;
        int type;
    }

    static class CameraDeal {
        /** 0 start, 1 stop, 2 switch from switchedCamera to camera. */
        int type;
        String camera;
        String switchedCamera;
        int width;
        int height;
        int framerate;
        int angle;
    }

    static class RenderDeal {
        /** 0 start, 1 stop, 2 replace the source, 3 rotate. */
        int type;
        SurfaceView view;
        String videoSource;
        String oldVideoSource;
        boolean autoRotate;
        int renderType;
        int angle;
    }

    static class AudioDeal {
        boolean start;
    }

    static class Snapshot {
        String videoSource;
        int width;
        int height;
        String filePath;
    }
}
