/*
 * Holds one conference member's state as the package fills it in through package-private setters;
 * public getters read it back. The setters for volumeStatus, audio, video, pictureSize, type and
 * netStatus raise a matching flag in a ChangeParam, but only when the value actually changes.
 * pickChangeParam hands over the flags gathered since the last pick and starts a new empty set.
 * ChangeParam is also the type that JCMediaChannelCallback.onParticipantUpdate receives.
 */
package com.zenrimex.cloud;

/**
 * 群组中的成员。
 */
public class JCMediaChannelParticipant {
    /**
     * 参与者属性改变标识符
     */
    public class ChangeParam {
        /**
         * Each flag is true when its field changed since the last pickChangeParam. As an inner
         * non-static class, each instance belongs to one participant.
         */
        public boolean volumeStatus;
        public boolean audio;
        public boolean pictureSize;
        public boolean type;
        public boolean netStatus;
        public boolean video;
    }

    private String userId;
    private String displayName;
    private int role;
    /**
     * The int fields start at 0 and the booleans at false, so a first setter call with that same
     * value raises no flag.
     */
    private int volumeStatus = 0;
    private boolean audio;
    private boolean talking;
    private String renderId;
    private int pictureSize;
    private int type;
    private int netStatus;
    private long lastUpdateTime = 0;

    private boolean video;

    /**
     * Collects change flags between picks and is replaced by a new object on each pick, never
     * cleared in place.
     */
    ChangeParam changeParam = new ChangeParam();

    /**
     * Package-private, so only code in com.zenrimex.cloud can create participants.
     */
    JCMediaChannelParticipant() {
    }

    /**
     * 获取JCMediaChannelParticipant中的userId
     *
     * @return 返回参会者id
     */
    public String getUserId() {
        return userId;
    }

    public String getRenderId() {
        return renderId;
    }

    /**
     * 获取JCMediaChannelParticipant中的displayName
     *
     * @return 返回参会者DisplayName
     */
    public String getDisplayName() {
        return displayName;
    }

    /**
     * 获取JCMediaChannelParticipant中的role
     *
     * @return 返回参会者Role
     */
    int getRole() {
        return role;
    }

    /**
     * 获取JCMediaChannelParticipant中的volumeStatus
     *
     * @return 返回参会者VolumeStatus
     */
    public int getVolumeStatus() {
        return volumeStatus;
    }

    /**
     * 获取成员是否有声音
     *
     * @return 返回是否有音频
     */
    public boolean isAudio() {
        return audio;
    }

    /**
     * 获取成员是否有视频
     *
     * @return 返回是否有视频
     */
    public boolean isVideo() {
        return video;
    }

    /**
     * 获取成员是否正在说话
     *
     * @return 返回是否正在说话
     */
    public boolean isTalking() {
        return talking;
    }

    /**
     * 获取参会者type类型
     *
     * @return 返回参会者Type
     */
    public int getType() {
        return type;
    }

    /**
     * 获取参会者画面大小
     *
     * @return 返回画面尺寸
     */
    public int getPictureSize() {
        return pictureSize;
    }

    /**
     * 获取网络状态
     *
     * @return 返回网络状态
     */
    public int getNetStatus() {
        return netStatus;
    }

    void setUserId(String userId) {
        this.userId = userId;
    }

    void setRenderId(String renderId) {
        this.renderId = renderId;
    }

    void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    void setRole(int role) {
        this.role = role;
    }

    void setVolumeStatus(int volumeStatus) {
        // With volumeStatus at 0, setVolumeStatus(2) sets the flag; a second setVolumeStatus(2)
        // changes nothing, and the flag stays true until picked.
        if (this.volumeStatus != volumeStatus) {
            this.volumeStatus = volumeStatus;
            changeParam.volumeStatus = true;
        }
    }

    void setAudio(boolean audio) {
        if (this.audio != audio) {
            this.audio = audio;
            changeParam.audio = true;
        }
    }

    void setVideo(boolean video) {
        if (this.video != video) {
            this.video = video;
            changeParam.video = true;
        }
    }

    /**
     * Talking changes are never flagged, so they do not show in the picked ChangeParam.
     */
    void setTalking(boolean talking) {
        this.talking = talking;
    }

    void setPictureSize(int pictureSize) {
        if (this.pictureSize != pictureSize) {
            this.pictureSize = pictureSize;
            changeParam.pictureSize = true;
        }
    }

    long getLastUpdateTime() {
        return lastUpdateTime;
    }

    void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    void setType(int type) {
        if (this.type != type) {
            this.type = type;
            changeParam.type = true;
        }
    }

    void setNetStatus(int netStatus) {
        if (this.netStatus != netStatus) {
            this.netStatus = netStatus;
            changeParam.netStatus = true;
        }
    }

    ChangeParam pickChangeParam() {
        ChangeParam cur = changeParam;
        // The object is swapped rather than reset, so the returned flags stay intact while later
        // setters write to the new object. For example, setAudio(true) then setVideo(true) makes
        // this pick return audio and video true, and an immediate second pick returns all false.
        changeParam = new ChangeParam();
        return cur;
    }
}
