/*
 * JCCallItem holds the state of one call. The call manager writes it through package-private
 * setters, and callers read it through public getters. Setters for state, hold, held, mute, the
 * recording flags, active, the upload flags and netStatus also record which values changed in a
 * ChangeParam, and only when the new value differs from the stored one. pickChangeParam hands over
 * those recorded changes and starts an empty set, so each change is reported once. The other
 * setters, for paths, reason, ids, times and names, only store their value.
 */
package com.zenrimex.cloud;

import android.text.TextUtils;

public class JCCallItem {
    private int direction;
    private String userId;
    private String displayName;
    private boolean video;
    private long beginTime;
    private long talkingBeginTime;
    private int state;
    private boolean hold;
    private boolean held;
    private boolean mute;
    private boolean audioRecord;
    private String audioRecordFilePath;
    private boolean localVideoRecord;
    private String localVideoRecordFilePath;
    private boolean remoteVideoRecord;
    private String remoteVideoRecordFilePath;
    private String renderId;
    private int netStatus;
    private long netStatusUpdateTime;
    private int reason;
    private boolean active;
    private boolean uploadVideoStreamSelf;
    private boolean uploadVideoStreamOther;
    private String serverCallId;
    private String extraParam;
    private long callId;
    private long secondCallId;

    private ChangeParam changeParam;

    JCCallItem() {
        // Whole seconds since the epoch; integer division drops the milliseconds, so 1700000000999
        // ms becomes 1700000000.
        this.beginTime = System.currentTimeMillis() / 1000;
        this.state = JCCall.STATE_INIT;
        this.hold = false;
        this.held = false;
        this.changeParam = new ChangeParam();
        // Both ids stay -1 until setCallId or setSecondCallId stores a real one.
        this.callId = -1;
        this.secondCallId = -1;
    }

    public String getUserId() {
        return this.userId;
    }

    public String getDisplayName() {
        // Falls back to userId when displayName is null or empty, so the result is null only if
        // both are unset.
        if (TextUtils.isEmpty(displayName)) {
            return this.userId;
        } else {
            return displayName;
        }
    }

    public String getRenderId() {
        return this.renderId;
    }

    public @JCCall.CallDirection int getDirection() {
        return this.direction;
    }

    public boolean getVideo() {
        return this.video;
    }

    public long getBeginTime() {
        return this.beginTime;
    }

    public long getTalkingBeginTime() {
        return this.talkingBeginTime;
    }

    public @JCCall.CallState int getState() {
        return this.state;
    }

    public boolean getHold() {
        return this.hold;
    }

    public boolean getHeld() {
        return this.held;
    }

    public boolean getAudioRecord() {
        return this.audioRecord;
    }

    public String getAudioRecordFilePath() {
        return this.audioRecordFilePath;
    }

    public boolean getLocalVideoRecord() {
        return this.localVideoRecord;
    }

    public String getLocalVideoRecordFilePath() {
        return localVideoRecordFilePath;
    }

    public boolean getRemoteVideoRecord() {
        return remoteVideoRecord;
    }

    public String getRemoteVideoRecordFilePath() {
        return remoteVideoRecordFilePath;
    }

    public boolean getMute() {
        return mute;
    }

    public boolean getActive() {
        return active;
    }

    public boolean getUploadVideoStreamSelf() {
        return uploadVideoStreamSelf;
    }

    public boolean getUploadVideoStreamOther() {
        return uploadVideoStreamOther;
    }

    public int getReason() {
        return reason;
    }

    public int getNetStatus() {
        return netStatus;
    }

    public String getServerCallId() {
        return serverCallId;
    }

    public String getExtraParam() {
        return extraParam;
    }

    void setUserId(String userId) {
        this.userId = userId;
    }

    void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    void setRenderId(String renderId) {
        this.renderId = renderId;
    }

    void setDirection(@JCCall.CallDirection int direction) {
        this.direction = direction;
    }

    void setVideo(boolean video) {
        this.video = video;
    }

    void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
    }

    void setTalkingBeginTime(long talkingBeginTime) {
        this.talkingBeginTime = talkingBeginTime;
    }

    void setState(@JCCall.CallState int state) {
        // The comparison keeps repeated writes from marking a change: PENDING to PENDING leaves
        // changeParam.state alone, while PENDING to TALKING sets it to true. The other flagged
        // setters follow the same pattern.
        if (this.state != state) {
            this.state = state;
            changeParam.state = true;
        }
    }

    void setHold(boolean hold) {
        if (this.hold != hold) {
            this.hold = hold;
            changeParam.hold = true;
        }
    }

    void setHeld(boolean held) {
        if (this.held != held) {
            this.held = held;
            changeParam.held = true;
        }
    }

    void setMute(boolean mute) {
        if (this.mute != mute) {
            this.mute = mute;
            changeParam.mute = true;
        }
    }

    void setAudioRecord(boolean audioRecord) {
        if (this.audioRecord != audioRecord) {
            this.audioRecord = audioRecord;
            changeParam.audioRecord = true;
        }
    }

    void setAudioRecordFilePath(String audioRecordFilePath) {
        this.audioRecordFilePath = audioRecordFilePath;
    }

    void setLocalVideoRecord(boolean localVideoRecord) {
        if (this.localVideoRecord != localVideoRecord) {
            this.localVideoRecord = localVideoRecord;
            changeParam.localVideoRecord = true;
        }
    }

    void setLocalVideoRecordFilePath(String localVideoRecordFilePath) {
        this.localVideoRecordFilePath = localVideoRecordFilePath;
    }

    void setRemoteVideoRecord(boolean remoteVideoRecord) {
        if (this.remoteVideoRecord != remoteVideoRecord) {
            this.remoteVideoRecord = remoteVideoRecord;
            changeParam.remoteVideoRecord = true;
        }
    }

    void setRemoteVideoRecordFilePath(String remoteVideoRecordFilePath) {
        this.remoteVideoRecordFilePath = remoteVideoRecordFilePath;
    }

    void setActive(boolean active) {
        if (this.active != active) {
            this.active = active;
            changeParam.active = true;
        }
    }

    void setUploadVideoStreamSelf(boolean uploadVideoStreamSelf) {
        if (this.uploadVideoStreamSelf != uploadVideoStreamSelf) {
            this.uploadVideoStreamSelf = uploadVideoStreamSelf;
            changeParam.uploadVideoStreamSelf = true;
        }
    }

    void setUploadVideoStreamOther(boolean uploadVideoStreamOther) {
        if (this.uploadVideoStreamOther != uploadVideoStreamOther) {
            this.uploadVideoStreamOther = uploadVideoStreamOther;
            changeParam.uploadVideoStreamOther = true;
        }
    }

    /**
     * The reason is stored without a change flag, so a new reason by itself does not appear in
     * pickChangeParam.
     */
    void setReason(@JCCall.CallReason int reason) {
        this.reason = reason;
    }

    void setNetStatus(@JCCall.NetStatus int netStatus) {
        if (this.netStatus != netStatus) {
            this.netStatus = netStatus;
            changeParam.netStatus = true;
        }
    }

    /**
     * Not flagged in ChangeParam, so only code that reads getNetStatusUpdateTime sees an update.
     */
    void setNetStatusUpdateTime(long netStatusUpdateTime) {
        this.netStatusUpdateTime = netStatusUpdateTime;
    }

    long getNetStatusUpdateTime() {
        return netStatusUpdateTime;
    }

    void setServerCallId(String serverCallId) {
        this.serverCallId = serverCallId;
    }

    void setExtraParam(String extraParam) {
        this.extraParam = extraParam;
    }

    void setCallId(long callId) {
        this.callId = callId;
    }

    long getCallId() {
        return callId;
    }

    void setSecondCallId(long callId) {
        this.secondCallId = callId;
    }

    long getSecondCallId() {
        return secondCallId;
    }

    /**
     * Swaps in a fresh ChangeParam and returns the old one. A second call straight after returns
     * all flags false, and setters that run after the swap mark the new object, so no change is
     * counted twice.
     */
    ChangeParam pickChangeParam() {
        ChangeParam changeParam = this.changeParam;
        this.changeParam = new ChangeParam();
        return changeParam;
    }

    /**
     * A flag set to true means the matching setter stored a different value since the last
     * pickChangeParam. This is an inner class, so every instance keeps a reference to the
     * JCCallItem that created it.
     */
    public class ChangeParam {
        public boolean state;
        public boolean hold;
        public boolean held;
        public boolean localVideoRecord;
        public boolean remoteVideoRecord;
        public boolean audioRecord;
        public boolean mute;
        public boolean active;
        public boolean uploadVideoStreamSelf;
        public boolean uploadVideoStreamOther;
        public boolean audioOutputType;
        public boolean netStatus;
    }
}
