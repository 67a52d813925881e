/*
 * Manages one conference session on top of the MtcEngine singleton. Public calls such as join,
 * leave, stop, the enable methods and sendMessage build a JCParam request, pass it to the engine
 * and report only whether the engine accepted it. Results arrive later through onNotify, which
 * matches each conference notification to this session by conference id, channel number or query
 * cookie, updates the participant list and channel fields, and hands events to the notify helpers.
 * Those helpers defer listener calls onto the JCClientThreadImpl thread, and most recheck mState
 * there so stale events are dropped. setState moves the session between idle, joining and joined,
 * running doWhenJoin to start media and doWhenIdle to reset per-session fields.
 */
package com.zenrimex.cloud;

import android.text.TextUtils;

import com.justalk.cloud.lemon.MtcConfConstants;
import com.justalk.cloud.zmf.ZmfVideo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/* package */ class JCMediaChannelImpl extends JCMediaChannel
        implements MtcEngine.MtcNotifyListener, JCClientCallback, JCMediaDeviceCallback {
    /**
     * Log tag passed to every JCLog call in this class.
     */
    private static final String TAG = JCMediaChannelImpl.class.getSimpleName();

    /**
     * Keys of the small JSON object that sendMessage writes into the message type field; onNotify
     * reads MESSAGE_TYPE back out of received messages, so both sides must use the same key
     * strings.
     */
    private static final String MESSAGE_SENDER = "MESSAGE_SENDER";
    private static final String MESSAGE_TYPE = "MESSAGE_TYPE";

    /**
     * Supplies the local user id and display name; set in the constructor and nulled by
     * destroyObj, after which calls that reach it are not valid.
     */
    private JCClient mClient;
    private JCMediaDevice mMediaDevice;
    /**
     * Listeners for channel events; the constructor's handler is always the first entry, and every
     * notify helper walks the whole list on the client thread. Duplicates are not filtered.
     */
    private List<JCMediaChannelCallback> mCallbacks = new ArrayList<>();

    // 会议id
    private int mConfId;
    // 会议地址
    private String mChannelUri;
    // 会议号
    private int mChannelNumber;
    // 会议万能地址
    private String mChannelId;
    // 会议标题
    private String mTitle;
    // 状态
    private int mState;
    // 录制状态
    private int mRecordState;
    // Cdn状态
    private int mCdnState;

    // 成员
    private List<JCMediaChannelParticipant> mParticipants = new ArrayList<>();
    // 自己
    private JCMediaChannelParticipant mSelfParticipant;

    // 自己发送视频
    private boolean mUploadLocalVideo;
    // 自己发送音频
    private boolean mUploadLocalAudio;
    // 自己收听声音
    private boolean mAudioOutput;

    /**
     * User id of whoever is sharing a screen, taken from the join result and from property-change
     * notifications; an empty or null value means nobody shares, which enableScreenShare relies
     * on.
     */
    private String mScreenUserId;
    /**
     * Render id of the shared screen stream, kept in step with mScreenUserId; a change in this
     * value is what onNotify uses to detect a new or ended screen share.
     */
    private String mScreenRenderId;

    /**
     * Flags for properties changed since the last property-change callback; setters mark fields
     * here and notifyMediaChannelPropertyChange hands the object to listeners and then replaces it
     * with a fresh one.
     */
    private JCMediaChannel.PropChangeParam mPropChangeParam;

    /**
     * Maps each query cookie to the channel id it asked about, so the asynchronous query result in
     * onNotify can be tied back to its channel; entries stay until doWhenIdle clears the map.
     */
    private Map<Integer, String> mMapQuery;

    /**
     * Local copy of the channel's custom properties; setCustomProperty edits it and sends it
     * whole, while join results and property-change notifications replace it with the server's
     * map.
     */
    private Map<String, String> mMapCustomProperty;

    // 最大容量
    private static final int MAX_CAPACITY = 16;
    /**
     * setConfig accepts a capacity only strictly between MIN_CAPACITY and MAX_CAPACITY, so valid
     * values are 1 through 15.
     */
    private static final int MIN_CAPACITY = 0;
    // 容量
    private String mCapacity;
    // sip
    private String mSipCallerNum;
    /**
     * Stored by setConfig and sent along with the caller number on every inviteSipUser call.
     */
    private String mSipCoreNetwork;
    /**
     * Password used when join receives an options map without a "password" key; also the initial
     * value set in the constructor.
     */
    private static final String DEFAULT_PASSWORD = "123456";
    // 会议密码
    private String mPassword;
    // 是否通知音量回调
    private boolean mNotifyVolumeChange;

    // delivery
    private String mDeliveryUri;
    // 推流规则
    private String mCdnUri;
    // 屏幕录制规则
    private String mRecordParam;

    // 缩略图音量静音
    private static final int VOLUME_ZERO               = 1;
    // 缩略图音量低
    private static final int VOLUME_LOW                = 30;
    // 缩略图音量中
    private static final int VOLUME_MID                = 60;

    // 关键帧间隔不小于 1 秒
    private static final int KEY_INTERVAL_LIMIT = 1000;

    // 成员更新通知的最小间隔及延迟
    private static final int PART_UPDATE_MIN_INTERVAL = 2000;

    /* package */ JCMediaChannelImpl(JCClient client, JCMediaDevice mediaDevice, JCMediaChannelCallback eventHandler) {
        // Checks all three arguments before registering anything, so a rejected construction
        // leaves no listener attached to the client, device or engine.
        if (client == null) {
            throw new RuntimeException("JCMediaChannel client cannot be null!");
        }
        if (mediaDevice == null) {
            throw new RuntimeException("JCMediaChannel mediaDevice cannot be null!");
        }
        if (eventHandler == null) {
            throw new RuntimeException("JCMediaChannel eventHandler cannot be null!");
        }
        mCallbacks.add(eventHandler);
        mClient = client;
        mMediaDevice = mediaDevice;
        // Registration routes logout events to onLogout, camera changes to onCameraUpdate and
        // engine notifications to onNotify; destroyObj removes all three.
        mClient.addCallback(this);
        mMediaDevice.addCallback(this);
        MtcEngine.getInstance().addMtcNotifyListener(this);

        mTitle = "";
        // Capacity is stored as a string because getConfig returns it unchanged; join parses it
        // with Integer.valueOf.
        mCapacity = "6";
        mSipCallerNum = null;
        mSipCoreNetwork = null;
        mPassword = DEFAULT_PASSWORD;
        mNotifyVolumeChange = true;
        mPropChangeParam = new PropChangeParam();
        mMapQuery = new HashMap<>();

        // Upload and output preferences set before joining are only stored; join passes the upload
        // flags in its request and doWhenJoin applies them once joined. By default video is sent,
        // audio is not, and incoming audio is played.
        mUploadLocalVideo = true;
        mUploadLocalAudio = false;
        mAudioOutput = true;
        mMapCustomProperty = new HashMap<>();
    }

    @Override
    protected void destroyObj() {
        // Clearing listeners first means any runnable already posted by a notify helper finds an
        // empty list and calls nobody.
        mCallbacks.clear();
        mClient.removeCallback(this);
        mMediaDevice.removeCallback(this);
        MtcEngine.getInstance().removeMtcNotifyListener(this);
        mMediaDevice = null;
        mClient = null;
    }

    @Override
    public String getChannelUri() {
        return mChannelUri;
    }

    @Override
    public String getChannelId() {
        return mChannelId;
    }

    @Override
    public String getPassword() {
        return mPassword;
    }

    @Override
    public int getChannelNumber() {
        return mChannelNumber;
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    @Override
    public int getState() {
        return mState;
    }

    /**
     * Returns the live list, not a copy; onNotify adds and removes entries on it and doWhenIdle
     * clears it when the session ends.
     */
    @Override
    public List<JCMediaChannelParticipant> getParticipants() {
        return mParticipants;
    }

    @Override
    public boolean getUploadLocalAudio() {
        return mUploadLocalAudio;
    }

    @Override
    public boolean getUploadLocalVideo() {
        return mUploadLocalVideo;
    }

    @Override
    public boolean getAudioOutput() {
        return mAudioOutput;
    }

    @Override
    public String getScreenRenderId() {
        return mScreenRenderId;
    }

    @Override
    public String getScreenUserId() {
        return mScreenUserId;
    }

    @Override
    public int getRecordState() {
        return mRecordState;
    }

    @Override
    public int getCdnState() {
        return mCdnState;
    }

    /**
     * Accepts four keys and returns false for any other key. For capacity the value must be
     * non-empty and parse as an integer: "15" is stored, "16" and "0" return false, and a
     * non-numeric string makes Integer.valueOf throw NumberFormatException.
     */
    @Override
    public boolean setConfig(String key, String value) {
        if (TextUtils.equals(key, "config_capacity")) {
            if (TextUtils.isEmpty(value)) {
                // 容量设置非法 直接返回 false
                return false;
            }
            if ((Integer.valueOf(value) <= MIN_CAPACITY) || (Integer.valueOf(value) >= MAX_CAPACITY)) {
                // 容量设置非法 直接返回 false
                return false;
            }
            mCapacity = value;
        } else if (TextUtils.equals(key, "config_sip_caller_number")) {
            mSipCallerNum = value;
        } else if (TextUtils.equals(key, "config_sip_core_network")) {
            mSipCoreNetwork = value;
        } else if (TextUtils.equals(key, "config_notify_volume_change")) {
            // Any integer above zero turns volume callbacks on, while zero or a negative value
            // turns them off; the value must parse as an integer.
            mNotifyVolumeChange = (Integer.valueOf(value) > 0 ? true : false);
        } else {
            // 没有设置成功 返回 false
            return false;
        }
        return true;
    }

    @Override
    public String getConfig(String key) {
        // Mirrors setConfig: the volume flag comes back as "1" or "0", and unknown keys give null.
        if (TextUtils.equals(key, "config_capacity")) {
            return mCapacity;
        } else if (TextUtils.equals(key, "config_sip_caller_number")) {
            return mSipCallerNum;
        } else if (TextUtils.equals(key, "config_sip_core_network")) {
            return mSipCoreNetwork;
        } else if (TextUtils.equals(key, "config_notify_volume_change")) {
            return (mNotifyVolumeChange ? "1" : "0");
        }
        return null;
    }

    /**
     * Returns the engine cookie in both outcomes. On acceptance the cookie is remembered so the
     * later type 4 or 5 notification can be matched; on refusal a failed onQuery with number and
     * count of -1 is posted at once for the same cookie.
     */
    @Override
    public int query(String channelId) {
        JCParam.ConfQuery param = new JCParam.ConfQuery();
        param.channelId = channelId;
        JCResult oc = MtcEngine.getInstance().queryConf(param);
        if (oc.succ) {
            JCLog.info(TAG, "查询处理 操作号:%d", oc.cookie);
            mMapQuery.put(oc.cookie, channelId);
        } else {
            JCLog.error(TAG, "查询调用失败");
            JCMediaChannelQueryInfo queryInfo = new JCMediaChannelQueryInfo(channelId, -1, -1, null);
            notifyQuery(oc.cookie, false, 4, queryInfo);
        }
        return oc.cookie;
    }

    /**
     * Only starts from the idle state. Options come from the map; when the map is null none of the
     * option fields are touched, so mCdnUri, mRecordParam and mPassword keep their earlier values.
     * A true result means the request was accepted and the state is now joining; the outcome
     * arrives through onNotify.
     */
    @Override
    public boolean join(String channelId, Map<String, String> map) {
        if (mState != STATE_IDLE) {
            JCLog.error(TAG, "已有会议加入");
            return false;
        }
        boolean joinUriMode = false;
        int maxResolution = 0;
        boolean smoothMode = true;
        if (map != null) {
            if (map.containsKey("cdn")) {
                mCdnUri = map.get("cdn");
                JCLog.info(TAG, "param cdn=%s", mCdnUri);
            }
            if (map.containsKey("record")) {
                mRecordParam = map.get("record");
                JCLog.info(TAG, "param record=%s", mRecordParam);
            }
            if (map.containsKey("password")) {
                mPassword = map.get("password");
                JCLog.info(TAG, "param password set");
            } else {
                // When a map is given without "password", the stored password is reset to the
                // default rather than kept from a previous join.
                mPassword = DEFAULT_PASSWORD;
            }
            if (map.containsKey("maxResolution")) {
                // The value must parse as an integer; otherwise Integer.valueOf throws
                // NumberFormatException.
                maxResolution = Integer.valueOf(map.get("maxResolution"));
                JCLog.info(TAG, "param maxResolution=%d set", maxResolution);
            }
            if (map.containsKey("smoothMode")) {
                // Boolean.parseBoolean gives true only for "true" in any letter case; every other
                // string gives false.
                smoothMode = Boolean.parseBoolean(map.get("smoothMode"));
                JCLog.info(TAG, "param smoothMode= " + smoothMode);
            }
            if (map.containsKey("uriMode")) {
                joinUriMode = Boolean.parseBoolean(map.get("uriMode"));
                JCLog.info(TAG, "param joinUriMode= " + joinUriMode);
            }
        }
        JCParam.ConfJoin param = new JCParam.ConfJoin();
        param.channelId = channelId;
        // Falls back to the user id when no display name is set.
        param.displayName = TextUtils.isEmpty(mClient.getDisplayName()) ? mClient.getUserId() : mClient.getDisplayName();
        param.video = true;
        param.localAudio = mUploadLocalAudio;
        param.localVideo = mUploadLocalVideo;
        param.regionId = 0;
        // Parses the stored capacity; setConfig only stores values that parsed to 1 through 15,
        // and the default is "6".
        param.capacity = Integer.valueOf(mCapacity);
        param.password = mPassword;
        param.maxResolution = maxResolution;
        param.smoothMode = smoothMode;
        param.joinUriMode = joinUriMode;
        // A CDN rule takes priority; a recording rule alone uses the fixed record address. These
        // same fields later decide, in dealDeliveryJoin, which features become available.
        if (!TextUtils.isEmpty(mCdnUri)) {
            param.webCastingUri = mCdnUri;
        } else if (!TextUtils.isEmpty(mRecordParam)) {
            // delivery
            param.webCastingUri = "http://record/";
        }
        JCResult oc = MtcEngine.getInstance().joinConf(param);
        if (oc.succ) {
            // The conference id from the engine is narrowed to int and is what type 1 and 2
            // notifications are matched against.
            mConfId = (int) oc.longValue;
            // In uri mode the argument is a conference uri, so it goes to mChannelUri and
            // mChannelId stays empty; otherwise the reverse. The join result later overwrites
            // mChannelUri with the server's uri in both modes.
            if (joinUriMode) {
                mChannelId = "";
                mChannelUri = channelId;
            } else {
                mChannelId = channelId;
                mChannelUri = "";
            }
            // Entering the joining state here is required, because notifyJoin ignores results that
            // arrive in any other state.
            setState(STATE_JOINING);
            JCLog.info(TAG, "join");
            return true;
        } else {
            JCLog.error(TAG, "join 调用失败");
            notifyJoin(false, 4);
            return false;
        }
    }

    /**
     * Always returns true. When in a session it asks the engine to leave and posts a leave notice
     * with REASON_QUIT whatever the engine answered, so the local state goes idle without waiting;
     * any later leave notice finds the state idle and is dropped by notifyLeave.
     */
    @Override
    public boolean leave() {
        if (mState == STATE_IDLE) {
            JCLog.error(TAG, "leave 未在会议中");
        } else {
            JCParam.ConfLeave param = new JCParam.ConfLeave();
            param.confId = mConfId;
            param.type = 0;
            JCResult oc = MtcEngine.getInstance().leaveConf(param);
            if (oc.succ) {
                JCLog.info(TAG, "leave 离开会议");
            } else {
                JCLog.error(TAG, "leave 调用失败");
            }
            notifyLeave(REASON_QUIT);
        }
        return true;
    }

    /**
     * Ends the conference for everyone rather than just leaving. On acceptance nothing is posted
     * here: the type 15 or 16 notification calls notifyStop and then notifyLeave. If the engine
     * refuses, a leave with reason 4 is posted directly. Always returns true.
     */
    @Override
    public boolean stop() {
        if (mState == STATE_IDLE) {
            JCLog.error(TAG, "stop 无会议");
        } else {
            JCParam.ConfLeave param = new JCParam.ConfLeave();
            param.confId = mChannelNumber;
            param.type = 1;
            JCResult oc = MtcEngine.getInstance().leaveConf(param);
            if (oc.succ) {
                JCLog.info(TAG, "stop");
            } else {
                JCLog.error(TAG, "stop 调用失败");
                notifyLeave(4);
            }
        }
        return true;
    }

    /**
     * Before the session is joined this only records the preference and returns true. Once joined
     * it needs the self participant; on engine success it updates the flag, the self participant
     * and the uploadAudio change flag, then posts a property change. Returns false, leaving the
     * flag unchanged, when the self participant is missing or the engine refuses.
     */
    @Override
    public boolean enableUploadAudioStream(boolean enabled) {
        if (mState != STATE_JOINED) {
            JCLog.info(TAG, "enableLocalAudioStream 未在会议中");
            mUploadLocalAudio = enabled;
            return true;
        }
        if (mSelfParticipant == null) {
            JCLog.error(TAG, "enableLocalAudioStream 无自身对象");
        } else {
            JCParam.ConfMedia param = new JCParam.ConfMedia();
            param.type = 0;
            param.confId = mConfId;
            param.on = enabled;
            JCResult oc = MtcEngine.getInstance().confMedia(param);
            if (oc.succ) {
                mUploadLocalAudio = enabled;
                mSelfParticipant.setAudio(enabled);
                mPropChangeParam.uploadAudio = true;
                notifyMediaChannelPropertyChange();
                JCLog.info(TAG, "enableLocalAudioStream %b", enabled);
                return true;
            } else {
                JCLog.error(TAG, "enableLocalAudioStream 调用失败");
            }
        }
        return false;
    }

    /**
     * Same flow as enableUploadAudioStream but for sending video, using the video media operation
     * that doWhenJoin also uses when only video is on.
     */
    @Override
    public boolean enableUploadVideoStream(boolean enabled) {
        if (mState != STATE_JOINED) {
            JCLog.info(TAG, "enableLocalVideoStream 未在会议中");
            mUploadLocalVideo = enabled;
            return true;
        }
        if (mSelfParticipant == null) {
            JCLog.error(TAG, "enableLocalVideoStream 无自身对象");
        } else {
            JCParam.ConfMedia param = new JCParam.ConfMedia();
            param.type = 1;
            param.confId = mConfId;
            param.on = enabled;
            JCResult oc = MtcEngine.getInstance().confMedia(param);
            if (oc.succ) {
                mUploadLocalVideo = enabled;
                mSelfParticipant.setVideo(enabled);
                mPropChangeParam.uploadVideo = true;
                notifyMediaChannelPropertyChange();
                JCLog.info(TAG, "enableLocalVideoStream %b", enabled);
                return true;
            } else {
                JCLog.error(TAG, "enableLocalVideoStream 调用失败");
            }
        }
        return false;
    }

    /**
     * Follows the same pattern without touching the self participant, though it still requires
     * one. doWhenJoin calls this with the stored value, which is how a preference set before
     * joining reaches the engine.
     */
    @Override
    public boolean enableAudioOutput(boolean enabled) {
        if (mState != STATE_JOINED) {
            JCLog.info(TAG, "enableAudioOutput 未在会议中");
            mAudioOutput = enabled;
            return true;
        }
        if (mSelfParticipant == null) {
            JCLog.error(TAG, "enableAudioOutput 无自身对象");
        } else {
            JCParam.ConfMedia param = new JCParam.ConfMedia();
            param.type = 5;
            param.confId = mConfId;
            param.on = enabled;
            JCResult oc = MtcEngine.getInstance().confMedia(param);
            if (oc.succ) {
                mAudioOutput = enabled;
                mPropChangeParam.audioOut = true;
                notifyMediaChannelPropertyChange();
                JCLog.info(TAG, "enableAudioOutput");
                return true;
            } else {
                JCLog.error(TAG, "enableAudioOutput 调用失败");
            }
        }
        return false;
    }

    /**
     * Asks the engine to send a participant's video at a chosen size. The participant must not be
     * null and must have video on. On success the size is stored on the participant and a
     * throttled update is scheduled.
     */
    @Override
    public boolean requestVideo(JCMediaChannelParticipant jcParticipant, int pictureSize) {
        if (mState != STATE_JOINED) {
            JCLog.error(TAG, "requestVideo 未在会议中");
            return false;
        }
        if (!jcParticipant.isVideo()) {
            JCLog.error(TAG, "requestVideo 对方未开启视频");
            return false;
        }
        JCParam.ConfMedia param = new JCParam.ConfMedia();
        param.type = 3;
        param.confId = mConfId;
        param.uri = jcParticipant.getRenderId();
        // translateToMtcPictureSize maps sizes 1 to 4 onto 256, 512, 768 and 1024 and every other
        // value onto 0; the frame rate is fixed at 30.
        param.pictureSize = translateToMtcPictureSize(pictureSize);
        param.frameRate = 30;
        JCResult oc = MtcEngine.getInstance().confMedia(param);
        if (oc.succ) {
            jcParticipant.setPictureSize(pictureSize);
            notifyParticipantUpdate(jcParticipant);
            JCLog.info(TAG, "requestVideo");
            return true;
        } else {
            JCLog.error(TAG, "requestVideo 调用失败");
            return false;
        }
    }

    /**
     * Uses the same media operation as requestVideo but takes a render id directly, such as the
     * one from getScreenRenderId, checks no participant and records nothing locally.
     */
    @Override
    public boolean requestScreenVideo(String renderId, int pictureSize) {
        if (mState != STATE_JOINED) {
            JCLog.error(TAG, "requestScreenVideo 未在会议中");
            return false;
        }

        JCParam.ConfMedia param = new JCParam.ConfMedia();
        param.type = 3;
        param.confId = mConfId;
        param.uri = renderId;
        param.pictureSize = translateToMtcPictureSize(pictureSize);
        param.frameRate = 30;
        JCResult oc = MtcEngine.getInstance().confMedia(param);
        if (oc.succ) {
            JCLog.info(TAG, "requestScreenVideo");
            return true;
        } else {
            JCLog.error(TAG, "requestScreenVideo 调用失败");
            return false;
        }
    }

    /**
     * mCdnState moves only between 1 and 2; state 0, which holds until a delivery participant
     * appears, blocks all calls, and asking for the current state returns false. Enabling with
     * keyInterval of 1000 or more first sends the interval to the delivery participant and returns
     * true without the media call; the delivery reply handled in onNotify then calls
     * enableCdn(true, -1), and -1 skips the message so the media call runs. If that message cannot
     * be sent, enabling proceeds directly.
     */
    @Override
    public boolean enableCdn(boolean enabled, int keyInterval) {
        // Cdn状态: 0 不可用, 1 关闭, 2 开启
        if (mCdnState == 0) {
            JCLog.error(TAG, "无法使用Cdn推流");
            return false;
        } else if (enabled && mCdnState == 2) {
            JCLog.error(TAG, "已经开启Cdn推流");
            return false;
        } else if (!enabled && mCdnState == 1) {
            JCLog.error(TAG, "已经关闭Cdn推流");
            return false;
        }
        boolean messageSent = false;
        if (enabled && keyInterval >= KEY_INTERVAL_LIMIT) {
            JCLog.info(TAG, "设置推流关键帧间隔");
            // The content is "@", the delivery user id and the command text joined without a
            // separator, then the interval; for an interval of 2000 it ends in
            // "setmergekeyinterval 2000". The message is addressed to mDeliveryUri.
            messageSent = sendMessage("text", "@" + MtcEngine.getInstance().userUriToUserId(mDeliveryUri) + "setmergekeyinterval " + keyInterval, mDeliveryUri);
            if (!messageSent) {
                JCLog.error(TAG, "发送推流关键帧间隔消息失败");
            }
        }
        if (!messageSent) {
            JCParam.ConfMedia param = new JCParam.ConfMedia();
            param.type = 6;
            param.confId = mConfId;
            param.on = enabled;
            JCResult oc = MtcEngine.getInstance().confMedia(param);
            if (oc.succ) {
                JCLog.info(TAG, "enableCdn");
                // The guards above guarantee the request is the opposite of the current state, so
                // a simple flip between 1 and 2 matches the request.
                if (mCdnState == 1) {
                    mCdnState = 2;
                } else {
                    mCdnState = 1;
                }
                mPropChangeParam.cdn = true;
                notifyMediaChannelPropertyChange();
                return true;
            } else {
                JCLog.error(TAG, "enableCdn 调用失败");
            }
            return false;
        }
        return true;
    }

    /**
     * Same state rules as enableCdn, without the delivery message step. A non-empty recordParam
     * replaces the stored rule only when enabling; otherwise the rule set at join time is sent.
     * The resolution is -1 when no extra parameters are given.
     */
    @Override
    public boolean enableRecord(boolean enabled, String recordParam, RecordOtherParams recordOtherParams) {
        // 录制状态: 0 不可用, 1 关闭, 2 开启
        if (mRecordState == 0) {
            JCLog.error(TAG, "无法使用视频录制");
            return false;
        } else if (enabled && mRecordState == 2) {
            JCLog.error(TAG, "已经开启屏幕录制");
            return false;
        } else if (!enabled && mRecordState == 1) {
            JCLog.error(TAG, "已经关闭屏幕录制");
            return false;
        }
        if (enabled && !TextUtils.isEmpty(recordParam)) {
            mRecordParam = recordParam;
        }
        JCParam.ConfMedia param = new JCParam.ConfMedia();
        param.type = 7;
        param.confId = mConfId;
        param.on = enabled;
        param.recordParam = mRecordParam;
        param.recordResolution = recordOtherParams == null ? -1 : recordOtherParams.recordResolution;
        JCResult oc = MtcEngine.getInstance().confMedia(param);
        if (oc.succ) {
            JCLog.info(TAG, "enableRecord");
            if (mRecordState == 1) {
                mRecordState = 2;
            } else {
                mRecordState = 1;
            }
            mPropChangeParam.record = true;
            notifyMediaChannelPropertyChange();
            return true;
        } else {
            JCLog.error(TAG, "enableRecord 调用失败");
        }
        return false;
    }

    /**
     * Requires the joined state. Enabling is refused while anyone shares; disabling is refused
     * when nobody shares or when the sharer is another user. mScreenUserId is not changed here; it
     * follows the next property-change notification.
     */
    @Override
    public boolean enableScreenShare(boolean enabled) {
        if (mState != STATE_JOINED) {
            JCLog.error(TAG, "当前未加入会议");
            return false;
        }
        if (enabled == true && !TextUtils.isEmpty(mScreenUserId)) {
            JCLog.error(TAG, "enableScreenShare 已有屏幕分享");
            return false;
        } else if (enabled == false && TextUtils.isEmpty(mScreenUserId)) {
            JCLog.error(TAG, "enableScreenShare 没有开启屏幕分享");
            return false;
        }if (enabled == false && !TextUtils.equals(mScreenUserId, mClient.getUserId())) {
            JCLog.error(TAG, "不能关闭非自己的屏幕共享");
            return false;
        }
        JCParam.ConfMedia param = new JCParam.ConfMedia();
        param.type = 8;
        param.confId = mConfId;
        param.on = enabled;
        // The screen-capture source constant from the video library is passed as the camera, so
        // the engine sends the captured screen.
        param.camera = ZmfVideo.CaptureScreen;
        JCResult oc = MtcEngine.getInstance().confMedia(param);
        if (oc.succ) {
            // The device's screen capture follows the engine only when the engine accepted the
            // request.
            mMediaDevice.enableScreenCapture(enabled);
            JCLog.info(TAG, "enableScreenShare " + enabled);
            return true;
        } else {
            JCLog.error(TAG, "enableScreenShare调用失败");
            return false;
        }
    }

    /**
     * Linear search returning the first participant whose user id matches, or null.
     * TextUtils.equals treats two nulls as equal, so a null userId matches a participant without a
     * user id.
     */
    @Override
    public JCMediaChannelParticipant getParticipant(String userId) {
        for (JCMediaChannelParticipant participant : mParticipants) {
            if (TextUtils.equals(participant.getUserId(), userId)) {
                return participant;
            }
        }
        return null;
    }

    /**
     * Returns an empty string unless joined; otherwise asks the engine for statistics covering
     * every listed participant and returns its text.
     */
    @Override
    public String getStatistics() {
        if (mState != STATE_JOINED) {
            JCLog.error(TAG, "getStatistics 未在会议中");
            return "";
        }
        JCParam.ConfStatistics param = new JCParam.ConfStatistics();
        param.confId = mConfId;
        for (JCMediaChannelParticipant participant : mParticipants) {
            param.parts.add(participant.getUserId());
        }
        JCResult result = MtcEngine.getInstance().confStatistics(param);
        return result.strValue;
    }

    /**
     * A null or empty value deletes the key. The full map is sent with mConfId after every change,
     * not just the edited entry, and no state check is made first.
     */
    @Override
    public boolean setCustomProperty(String key, String value) {
        if (TextUtils.isEmpty(value)) {
            mMapCustomProperty.remove(key);
        } else {
            mMapCustomProperty.put(key, value);
        }
        JCParam.ConfCustomProperty param = new JCParam.ConfCustomProperty();
        param.confId = mConfId;
        param.mapCustomProperty = mMapCustomProperty;
        JCResult result = MtcEngine.getInstance().confUpdateCustomProperty(param);
        return result.succ;
    }

    @Override
    public String getCustomProperty(String key) {
        return mMapCustomProperty.get(key);
    }

    /**
     * Wraps the message type and the local user id in JSON carried in the type field; receivers
     * decode it in onNotify type 12. Requires the joined state and non-empty content; a JSON
     * failure returns false.
     */
    @Override
    public boolean sendMessage(String type, String content, String toUserID) {
        if (mState != STATE_JOINED) {
            JCLog.error(TAG, "sendMessage 未在会议中");
            return false;
        }
        if (TextUtils.isEmpty(content)) {
            JCLog.error(TAG, "发送信息失败，内容不能为空");
            return false;
        }
        JCParam.ConfMessage param = new JCParam.ConfMessage();
        param.confId = mConfId;
        try {
            JSONObject jsonType = new JSONObject();
            jsonType.put(MESSAGE_TYPE, type);
            jsonType.put(MESSAGE_SENDER, mClient.getUserId());
            param.type = jsonType.toString();
            param.toUserID = toUserID;
            param.content = content;
            JCResult result = MtcEngine.getInstance().sendConfMessage(param);
            if (result.succ) {
                return true;
            } else {
                JCLog.error(TAG, "发送信息失败");
                return false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean sendCommand(String name, String param) {
        // Commands are sent only when joined; the result is only whether the engine accepted the
        // request.
        if (mState != STATE_JOINED) {
            JCLog.error(TAG, "未在会议中,无法发送指令");
            return false;
        }
        JCParam.ConfCommand confCommand = new JCParam.ConfCommand();
        confCommand.confId = mConfId;
        confCommand.name = name;
        confCommand.param = param;
        JCResult result = MtcEngine.getInstance().confSendCmd(confCommand);
        if (result.succ) {
            JCLog.info(TAG, "发送指令成功");
            return true;
        } else {
            JCLog.error(TAG, "发送指令失败");
            return false;
        }
    }

    /**
     * Returns the engine cookie, later matched in onInviteSipUserResult, or -1 when not joined or
     * refused. The invite carries the channel number, the stored password and the SIP values from
     * setConfig.
     */
    @Override
    public int inviteSipUser(String userUri, String param) {
        if (mState != STATE_JOINED) {
            JCLog.error(TAG, "inviteSipUser 未在会议中");
            return -1;
        }
        JCParam.ConfInviteSipUser confInviteSipUser = new JCParam.ConfInviteSipUser();
        confInviteSipUser.channelNumber = mChannelNumber;
        confInviteSipUser.userId = userUri;
        confInviteSipUser.password = mPassword;
        confInviteSipUser.callerNum = mSipCallerNum;
        confInviteSipUser.coreNetId = mSipCoreNetwork;
        confInviteSipUser.param = param;
        JCResult result = MtcEngine.getInstance().confInviteSipUser(confInviteSipUser);
        if (result.succ) {
            return result.cookie;
        } else {
            JCLog.error(TAG, "inviteSipUser 失败");
            return -1;
        }
    }

    /**
     * Ignores non-conference notifications. Types 1 and 2 match on the conference id from join,
     * queries on the cookie, SIP invite results (types 13 and 14) are passed on by cookie with
     * reason 100 on failure, type 10 is ignored, and most other types must carry mChannelNumber.
     */
    @Override
    public void onNotify(JCNotify notify) {
        if (notify.type == JCNotify.TYPE_CONF) {
            if (notify.confNotify.type == 1) {
                // 加入成功
                if (mConfId == notify.confNotify.joinOk.confId) {
                    // Fills channel fields from the join result before posting notifyJoin, so
                    // listeners see them when onJoin runs.
                    JCNotify.Conf.JoinOk join = notify.confNotify.joinOk;
                    mChannelUri = join.confUri;
                    mChannelNumber = join.number;
                    mScreenUserId = join.screenUserId;
                    mScreenRenderId = join.screenRenderId;
                    mTitle = join.title;
                    // Builds the participant list from the join result. Participants whose role
                    // translates to 3 are not listed; their uri becomes mDeliveryUri and
                    // dealDeliveryJoin marks recording and CDN as available.
                    for (JCNotify.Conf.Partp partp : join.partps) {
                        if (translateFromMtcRole(partp.role) == 3) {
                            // delivery过滤
                            mDeliveryUri = partp.uri;
                            JCLog.info(TAG, "过滤delivery");
                            dealDeliveryJoin();
                            continue;
                        }
                        JCMediaChannelParticipant participant = new JCMediaChannelParticipant();
                        participant.setUserId(partp.userId);
                        participant.setDisplayName(partp.displayName);
                        participant.setRenderId(partp.uri);
                        // Audio, video and talking come from bits of one state word; type is the
                        // translated role while role keeps the raw engine value.
                        participant.setAudio(hasAudioFromMtcRoleState(partp.state));
                        participant.setVideo(hasVideoFromMtcRoleState(partp.state));
                        participant.setTalking(hasSipTalking(partp.state));
                        participant.setType(translateFromMtcRole(partp.role));
                        participant.setRole(partp.role);
                        mParticipants.add(participant);
                        // The self participant is found by user id; doWhenJoin, which runs when
                        // notifyJoin moves to joined, reads it, so the join list is expected to
                        // include the local user.
                        if (TextUtils.equals(participant.getUserId(), mClient.getUserId())) {
                            mSelfParticipant = participant;
                        }
                        mMapCustomProperty = join.customProperty;
                    }
                    // Posted after the list is built; notifyJoin then moves to joined and starts
                    // media.
                    notifyJoin(true, 0);
                } else {
                    JCLog.info(TAG, "join 会议 id 不匹配");
                }
            } else if (notify.confNotify.type == 2) {
                // 加入失败
                if (mConfId == notify.confNotify.joinFail.confId) {
                    // The engine reason is translated; for example the engine's FULL reason
                    // reaches listeners as 10.
                    notifyJoin(false, translateFromMtcReason(notify.confNotify.joinFail.reason));
                } else {
                    JCLog.info(TAG, "join 会议 id 不匹配");
                }
            } else if (notify.confNotify.type == 3) {
                // 离开会议
                if (notify.confNotify.leave.number == mChannelNumber) {
                    // A leave notice for the current channel number ends the session with the
                    // translated reason.
                    notifyLeave(translateFromMtcReason(notify.confNotify.leave.reason));
                }
            } else if (notify.confNotify.type == 15) {
                // 解散会议成功
                if (notify.confNotify.stop.number == mChannelNumber) {
                    // onStop is posted before the leave, so listeners get onStop and then onLeave
                    // with reason 9, which clears the participant list.
                    notifyStop(true, 0);
                    // 成员将会被清除
                    notifyLeave(9);
                } else {
                    JCLog.info(TAG, "stop 会议号不匹配");
                }
            } else if (notify.confNotify.type == 16) {
                // 解散会议失败
                if (notify.confNotify.stop.number == mChannelNumber) {
                    notifyStop(false, translateFromMtcReason(notify.confNotify.stop.reason));
                    // 成员将会被清除
                    notifyLeave(9);
                } else {
                    JCLog.info(TAG, "stop 会议号不匹配");
                }
            } else if (notify.confNotify.type == 4) {
                // 查询成功
                String channelId = getQueryChannelId(notify.cookie);
                // A cookie not in mMapQuery, for example one from before doWhenIdle cleared it,
                // gives null and the result is dropped.
                if (!TextUtils.isEmpty(channelId)) {
                    JCMediaChannelQueryInfo queryInfo = new JCMediaChannelQueryInfo(channelId,
                            notify.confNotify.queryOk.number, notify.confNotify.queryOk.clientCount,
                            notify.confNotify.queryOk.members);
                    notifyQuery(notify.cookie, true, 0, queryInfo);
                }
            } else if (notify.confNotify.type == 5) {
                // 查询失败
                String channelId = getQueryChannelId(notify.cookie);
                if (!TextUtils.isEmpty(channelId)) {
                    JCMediaChannelQueryInfo queryInfo = new JCMediaChannelQueryInfo(channelId,  -1, -1, null);
                    notifyQuery(notify.cookie, false, translateFromMtcReason(notify.confNotify.queryFail.reason), queryInfo);
                }
            } else if (notify.confNotify.type == 6) {
                // 新成员
                if (notify.confNotify.addParticipant.number == mChannelNumber) {
                    // The delivery filter works as in the join result; return ends onNotify so no
                    // participant callback is made.
                    JCNotify.Conf.Partp partp = notify.confNotify.addParticipant.partp;
                    if (translateFromMtcRole(partp.role) == 3) {
                        // delivery过滤
                        mDeliveryUri = partp.uri;
                        JCLog.info(TAG, "过滤delivery");
                        dealDeliveryJoin();
                        return;
                    }
                    JCMediaChannelParticipant participant = new JCMediaChannelParticipant();
                    participant.setUserId(partp.userId);
                    participant.setDisplayName(partp.displayName);
                    participant.setRenderId(partp.uri);
                    participant.setAudio(hasAudioFromMtcRoleState(partp.state));
                    participant.setVideo(hasVideoFromMtcRoleState(partp.state));
                    participant.setTalking(hasSipTalking(partp.state));
                    participant.setType(translateFromMtcRole(partp.role));
                    participant.setRole(partp.role);
                    mParticipants.add(participant);
                    notifyParticipantJoin(participant);
                } else {
                    JCLog.error(TAG, "会议号不对");
                }
            } else if (notify.confNotify.type == 7) {
                // 成员离开
                if (notify.confNotify.removeParticipant.number == mChannelNumber) {
                    // Participants are matched by user id; the removed object is still passed to
                    // onParticipantLeft.
                    JCMediaChannelParticipant participant = getParticipant(notify.confNotify.removeParticipant.partp.userId);
                    if (participant != null) {
                        mParticipants.remove(participant);
                        notifyParticipantLeft(participant);
                    } else {
                        JCLog.error(TAG, "无该成员");
                    }
                } else {
                    JCLog.error(TAG, "会议号不对");
                }
            } else if (notify.confNotify.type == 8) {
                // 成员更新
                if (notify.confNotify.participantChanged.number == mChannelNumber) {
                    // Refreshes the participant's fields from the new state word and role; the
                    // callback is throttled by notifyParticipantUpdate.
                    JCNotify.Conf.ParticipantChanged partp = notify.confNotify.participantChanged;
                    JCMediaChannelParticipant participant = getParticipant(partp.userId);
                    if (participant != null) {
                        participant.setDisplayName(partp.displayName);
                        participant.setAudio(hasAudioFromMtcRoleState(partp.state));
                        participant.setVideo(hasVideoFromMtcRoleState(partp.state));
                        participant.setTalking(hasSipTalking(partp.state));
                        participant.setType(translateFromMtcRole(partp.role));
                        participant.setRole(partp.role);
                        notifyParticipantUpdate(participant);
                    } else {
                        JCLog.error(TAG, "无该成员");
                    }
                } else {
                    JCLog.error(TAG, "会议号不对");
                }
            } else if (notify.confNotify.type == 9) {
                // 成员声音变化
                if (notify.confNotify.volumeChanged.number == mChannelNumber) {
                    // Volumes arrive as user id to level; each level is reduced to a status 0 to
                    // 4, and only a change of status triggers an update, and only when volume
                    // callbacks are on. For example a level of 45 becomes status 3.
                    JCNotify.Conf.VolumeChanged volumeChanged = notify.confNotify.volumeChanged;
                        for (String userId : volumeChanged.mapVolume.keySet()) {
                            JCMediaChannelParticipant participant = getParticipant(userId);
                            if (participant != null) {
                                int volumeStatus = translateFromMtcVolumeStatus(volumeChanged.mapVolume.get(userId).intValue());
                                if (participant.getVolumeStatus() != volumeStatus) {
                                    participant.setVolumeStatus(volumeStatus);
                                    if (mNotifyVolumeChange) {
                                        notifyParticipantUpdate(participant);
                                    }
                                }
                            } else {
                                JCLog.error(TAG, "无该成员");
                            }
                    }
                } else {
                    JCLog.error(TAG, "会议号不对");
                }
            } else if (notify.confNotify.type == 10) {
                // 媒体状态改变
            } else if (notify.confNotify.type == 11) {
                // 属性变化
                if (notify.confNotify.propChange.number == mChannelNumber) {
                    // A screen-share change is detected by the render id alone; the user id is
                    // copied along with it. The custom property map is replaced every time and a
                    // property change is posted even if no flag was set.
                    if (!TextUtils.equals(mScreenRenderId, notify.confNotify.propChange.screenRenderId)) {
                        mScreenRenderId = notify.confNotify.propChange.screenRenderId;
                        mScreenUserId = notify.confNotify.propChange.screenUserId;
                        mPropChangeParam.screenShare = true;
                    }
                    if (!TextUtils.equals(mTitle, notify.confNotify.propChange.title)) {
                        mTitle = notify.confNotify.propChange.title;
                        mPropChangeParam.title = true;
                    }
                    mMapCustomProperty = notify.confNotify.propChange.customProperty;
                    notifyMediaChannelPropertyChange();
                } else {
                    JCLog.error(TAG, "会议号不对");
                }
            } else if (notify.confNotify.type == 12) {
                // 收到消息
                if (notify.confNotify.messageReceived.number == mChannelNumber) {
                    // Normal messages carry the JSON type from sendMessage and are delivered only
                    // when the sender is a listed participant.
                    try {
                        JSONObject jsonInfo = new JSONObject(notify.confNotify.messageReceived.type);
                        String type = jsonInfo.optString(MESSAGE_TYPE);
                        String fromUser = notify.confNotify.messageReceived.fromUserId;
                        if (!TextUtils.isEmpty(fromUser) && getParticipant(fromUser) != null) {
                            notifyMessageReceived(type, notify.confNotify.messageReceived.content, fromUser);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // When the type is not valid JSON, a message from a listed participant is
                        // delivered as "text"; otherwise it is checked as a reply from the
                        // delivery participant.
                        if (getParticipant(notify.confNotify.messageReceived.fromUserId) != null) {
                            if (!TextUtils.isEmpty(notify.confNotify.messageReceived.fromUserId)) {
                                notifyMessageReceived("text", notify.confNotify.messageReceived.content, notify.confNotify.messageReceived.fromUserId);
                            }
                        } else {
                            // The delivery participant is not in the list, so its replies reach
                            // this branch only when their type fails to parse, as the path above
                            // requires a listed sender.
                            if (!TextUtils.isEmpty(mDeliveryUri) && TextUtils.equals(MtcEngine.getInstance().userUriToUserId(mDeliveryUri), notify.confNotify.messageReceived.fromUserId)) {
                                // 关键帧回调
                                try {
                                    // The reply content is JSON with "cmd" and "val"; for the
                                    // key-interval command the CDN is enabled whatever val says,
                                    // and the -1 interval keeps enableCdn from sending the command
                                    // again.
                                    JSONObject jsonObject = new JSONObject(notify.confNotify.messageReceived.content);
                                    String cmd = jsonObject.optString("cmd");
                                    if (TextUtils.equals(cmd, "setmergekeyinterval")) {
                                        boolean cmdSucc = jsonObject.optBoolean("val", false);
                                        if (cmdSucc) {
                                            JCLog.info(TAG, "设置关键帧间隔成功");
                                        } else {
                                            JCLog.info(TAG, "设置关键帧间隔失败");
                                        }
                                        // 无论设置结果如何都开启推流
                                        enableCdn(true, -1);
                                    }
                                } catch (JSONException ce) {
                                    ce.printStackTrace();
                                }
                            }
                        }
                    }
                } else {
                    JCLog.error(TAG, "会议号不对");
                }
            } else if (notify.confNotify.type == 13) {
                // sip 邀请成功
                notifyInviteSipUserResult(notify.cookie, true, 0);
            } else if (notify.confNotify.type == 14) {
                // sip 邀请失败
                notifyInviteSipUserResult(notify.cookie, false, 100);
            } else if (notify.confNotify.type == 17) {
                // 网络状态
                if (notify.confNotify.netStatus.number == mChannelNumber) {
                    // Each listed participant in the status list gets its network status set and a
                    // throttled update; unknown user ids are skipped.
                    JCMediaChannelParticipant participant;
                    for(JCNotify.Conf.PartpNetStatus partpNetStatus : notify.confNotify.netStatus.partpNetStatusList) {
                        participant = getParticipant(partpNetStatus.userId);
                        if (participant != null) {
                            participant.setNetStatus(partpNetStatus.status);
                            notifyParticipantUpdate(participant);
                        }
                    }
                } else {
                    JCLog.error(TAG, "会议号不对");
                }
            }
        }
    }

    /**
     * Tells the engine which video source to send, only when joined with self video on and a
     * camera or video file open. An open video file takes precedence over the camera. Called on
     * device camera changes and from doWhenJoin.
     */
    @Override
    public void onCameraUpdate() {
        if (mState != STATE_JOINED || mSelfParticipant == null || !mSelfParticipant.isVideo() || !(mMediaDevice.isCameraOpen() || mMediaDevice.isVideoFileOpen())) {
            return;
        }
        JCParam.ConfMedia param = new JCParam.ConfMedia();
        param.type = 4;
        param.confId = mConfId;

        if (mMediaDevice.isVideoFileOpen()) {
            param.camera = mMediaDevice.getVideoFileId();
        } else {
            param.camera = mMediaDevice.getCamera();
        }
        MtcEngine.getInstance().confMedia(param);
    }

    @Override
    public void onAudioOutputTypeChange(boolean speakerOn) {

    }

    @Override
    public void onLogin(boolean succ, int reason) {
    }

    /**
     * Losing the login ends any session: a leave with reason 1 is posted unless already idle.
     */
    @Override
    public void onLogout(int reason) {
        if (mState != STATE_IDLE) {
            notifyLeave(1);
        }
    }

    @Override
    public void onClientStateChange(int state, int oldState) {
    }

    @Override
    public void onRenderStart(JCMediaDeviceVideoCanvas canvas) {

    }

    @Override
    public void onRenderReceived(JCMediaDeviceVideoCanvas canvas) {

    }

    /**
     * Listeners may be added more than once; removeCallback deletes only the first matching entry,
     * as List.remove does.
     */
    @Override
    protected void addCallback(JCMediaChannelCallback callback) {
        mCallbacks.add(callback);
    }

    @Override
    protected void removeCallback(JCMediaChannelCallback callback) {
        mCallbacks.remove(callback);
    }

    /**
     * Joins by conference uri with an engine role. It sets only mConfId and the joining state;
     * channel fields are filled from the join result. Returns whether the engine accepted the
     * request; on refusal a failed join with reason 4 is posted.
     */
    @Override
    protected boolean joinEx(String url, int role) {
        JCParam.ConfJoinEx param = new JCParam.ConfJoinEx();
        param.confUri = url;
        param.displayName = TextUtils.isEmpty(mClient.getDisplayName()) ? mClient.getUserId() : mClient.getDisplayName();
        param.role = role;
        JCResult oc = MtcEngine.getInstance().joinConfEx(param);
        if (oc.succ) {
            mConfId = (int)oc.longValue;
            setState(STATE_JOINING);
            JCLog.info(TAG, "joinEx");
        } else {
            JCLog.info(TAG, "joinEx 调用失败");
            notifyJoin(false, 4);
        }
        return oc.succ;
    }

    /**
     * Runs on the client thread and acts only while joining, so a result for a session already
     * left is dropped. setState runs before the listeners, so media is started or fields reset by
     * the time onJoin is called.
     */
    private void notifyJoin(boolean succ, int reason) {
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (mState != STATE_JOINING) {
                    JCLog.error(TAG, "通知加入，状态异常 %d", mState);
                    return;
                }
                JCLog.info(TAG, "加入结果:%b 原因:%d", succ, reason);
                if (succ) {
                    setState(STATE_JOINED);
                } else {
                    setState(STATE_IDLE);
                }
                for (JCMediaChannelCallback cb: mCallbacks) {
                    cb.onJoin(succ, reason, mChannelId);
                }
            }
        });
    }

    /**
     * Has no state check; onStop is delivered in any state.
     */
    private void notifyStop(boolean succ, int reason) {
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                JCLog.info(TAG, "解散结果:%b 原因:%d", succ, reason);
                for (JCMediaChannelCallback cb: mCallbacks) {
                    cb.onStop(succ, reason);
                }
            }
        });
    }

    /**
     * Dropped when already idle, so the several leave paths (leave, stop failure, stop
     * notifications, logout, engine notice) yield at most one onLeave per session.
     * setState(STATE_IDLE) runs doWhenIdle before the listeners are called.
     */
    private void notifyLeave(int reason) {
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (mState == STATE_IDLE) {
                    JCLog.error(TAG, "通知离开，状态异常 %d", mState);
                    return;
                }

                JCLog.info(TAG, "离开原因:%d", reason);
                setState(STATE_IDLE);
                for (JCMediaChannelCallback cb : mCallbacks) {
                    cb.onLeave(reason, mChannelId);
                }
            }
        });
    }

    /**
     * No state check, so query results reach listeners whether or not a session is active.
     */
    private void notifyQuery(int cookie, boolean succ, int reason, JCMediaChannelQueryInfo queryInfo) {
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                JCLog.info(TAG, "查询 操作号:%d 结果:%b 原因:%d", cookie, succ, reason);
                for (JCMediaChannelCallback cb: mCallbacks) {
                    cb.onQuery(cookie, succ, reason, queryInfo);
                }
            }
        });
    }

    /**
     * Posted by setState with the already updated state, after doWhenJoin or doWhenIdle has run.
     */
    private void notifyStateChange(int newState, int oldState) {
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                JCLog.info(TAG, "状态变化 %d->%d", oldState, newState);
                for (JCMediaChannelCallback cb : mCallbacks) {
                    cb.onMediaChannelStateChange(newState, oldState);
                }
            }
        });
    }

    /**
     * Only dispatches while joined. When skipped, the flags are neither delivered nor reset, so
     * they carry into the next dispatch. Flags set between posting and running are included in
     * this one because the field is read when the runnable runs.
     */
    private void notifyMediaChannelPropertyChange() {
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (mState != STATE_JOINED) {
                    JCLog.error(TAG, "属性变化, 会议状态异常");
                    return;
                }
                JCLog.info(TAG, "属性变化");
                for (JCMediaChannelCallback cb : mCallbacks) {
                    cb.onMediaChannelPropertyChange(mPropChangeParam);
                }
                mPropChangeParam = new PropChangeParam();
            }
        });
    }

    /**
     * pickChangeParam is called and its return value is not passed on; listeners get the
     * participant only.
     */
    private void notifyParticipantJoin(final JCMediaChannelParticipant participant) {
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (mState != STATE_JOINED) {
                    JCLog.error(TAG, "用户加入, 会议状态异常");
                    return;
                }
                JCLog.info(TAG, "用户加入%s", participant.getUserId());
                participant.pickChangeParam();
                for (JCMediaChannelCallback cb : mCallbacks) {
                    cb.onParticipantJoin(participant);
                }
            }
        });
    }

    private void notifyParticipantLeft(final JCMediaChannelParticipant participant) {
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (mState != STATE_JOINED) {
                    JCLog.error(TAG, "用户离开, 会议状态异常");
                    return;
                }
                JCLog.info(TAG, "用户离开%s", participant.getUserId());
                for (JCMediaChannelCallback cb : mCallbacks) {
                    cb.onParticipantLeft(participant);
                }
            }
        });
    }

    /**
     * Throttles updates to one scheduled dispatch per participant per 2000 ms. The dispatch reads
     * state and pickChangeParam when it runs, so updates skipped inside the window are reported by
     * the pending one. Example: an update at 0 ms schedules a dispatch at 2000 ms; one at 1500 ms
     * is skipped but shows up at 2000 ms; one at 2100 ms schedules a new dispatch at 4100 ms.
     */
    private void notifyParticipantUpdate(final JCMediaChannelParticipant participant) {
        if (System.currentTimeMillis() - participant.getLastUpdateTime() > PART_UPDATE_MIN_INTERVAL) {
            participant.setLastUpdateTime(System.currentTimeMillis());
            JCClientThreadImpl.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mState != STATE_JOINED) {
                        JCLog.error(TAG, "用户更新, 会议状态异常");
                        return;
                    }
                    JCLog.info(TAG, "用户更新%s", participant.getUserId());
                    JCMediaChannelParticipant.ChangeParam changeParam = participant.pickChangeParam();
                    for (JCMediaChannelCallback cb : mCallbacks) {
                        cb.onParticipantUpdate(participant, changeParam);
                    }
                }
            }, PART_UPDATE_MIN_INTERVAL);
        }
    }

    /**
     * Delivers received messages only while joined.
     */
    private void notifyMessageReceived(final String type, final String content, final String fromId) {
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (mState != STATE_JOINED) {
                    JCLog.error(TAG, "收到消息, 会议状态异常");
                    return;
                }
                JCLog.info(TAG, "收到%s发送的信息 类型:%s内容:%s", fromId, type, content);
                for (JCMediaChannelCallback cb : mCallbacks) {
                    cb.onMessageReceive(type, content, fromId);
                }
            }
        });
    }

    /**
     * SIP invite results are dropped unless joined.
     */
    private void notifyInviteSipUserResult(final int cookie, final boolean succ, final int reason) {
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (mState != STATE_JOINED) {
                    JCLog.error(TAG, "sip邀请, 会议状态异常");
                    return;
                }
                JCLog.info(TAG, "sip邀请 操作号:%d 结果:%b 原因:%d", cookie, succ, reason);
                for (JCMediaChannelCallback cb : mCallbacks) {
                    cb.onInviteSipUserResult(cookie, succ, reason);
                }
            }
        });
    }

    // 状态: 0 空闲, 1 加入中, 2 已加入
    private void setState(int newState) {
        // Does nothing when the state is unchanged. The new state is stored before doWhenJoin or
        // doWhenIdle runs, which lets enableAudioOutput in doWhenJoin take its joined path; the
        // state-change notice is posted last.
        if (mState != newState) {
            int oldState = mState;
            mState = newState;
            if (mState == STATE_IDLE) {
                doWhenIdle();
            } else if (mState == STATE_JOINED) {
                doWhenJoin();
            }
            notifyStateChange(mState, oldState);
        }
    }

    /**
     * Turns on sending according to the self participant's flags: audio and video together use one
     * combined operation, otherwise the single video or audio operation, and with neither nothing
     * is sent. mSelfParticipant must be set by the join result before this runs.
     */
    private void doWhenJoin() {
        if (mSelfParticipant.isVideo() && mSelfParticipant.isAudio()) {
            JCParam.ConfMedia param = new JCParam.ConfMedia();
            param.type = 2;
            param.confId = mConfId;
            param.on = true;
            MtcEngine.getInstance().confMedia(param);
        } else if (mSelfParticipant.isVideo()) {
            JCParam.ConfMedia param = new JCParam.ConfMedia();
            param.type = 1;
            param.confId = mConfId;
            param.on = true;
            MtcEngine.getInstance().confMedia(param);
        } else if (mSelfParticipant.isAudio()) {
            JCParam.ConfMedia param = new JCParam.ConfMedia();
            param.type = 0;
            param.confId = mConfId;
            param.on = true;
            MtcEngine.getInstance().confMedia(param);
        }
        // Because mState is already joined, this reaches the engine and applies the output
        // preference stored before joining.
        enableAudioOutput(mAudioOutput);
        onCameraUpdate();
        mMediaDevice.startAudio();
        MtcEngine.getInstance().hasMediaChannel = true;
    }

    /**
     * Resets everything tied to the ended session, including record and CDN availability, so those
     * stay unavailable until the next delivery participant appears. Capacity, password, SIP
     * settings, upload preferences and mConfId are kept for the next join.
     */
    private void doWhenIdle() {
        mChannelUri = "";
        mChannelId = "";
        mChannelNumber = -1;
        mTitle = "";
        mScreenUserId = null;
        mScreenRenderId = null;
        mDeliveryUri = null;
        mRecordState = 0;
        mCdnState = 0;
        mCdnUri = null;
        mRecordParam = null;
        mParticipants.clear();
        // Stops device audio and turns the speaker off, together with clearing the engine's
        // media-channel flag that doWhenJoin set.
        mMediaDevice.stopAudio();
        mMediaDevice.enableSpeaker(false);
        MtcEngine.getInstance().hasMediaChannel = false;
        mMapCustomProperty.clear();
        mMapQuery.clear();
    }

    /**
     * A delivery participant makes recording and CDN available (state 1, off) only for the
     * features configured at join; the change is posted to listeners.
     */
    private void dealDeliveryJoin() {
        if (!TextUtils.isEmpty(mRecordParam)) {
            // 可用
            mRecordState = 1;
            mPropChangeParam.record = true;
        }
        if (!TextUtils.isEmpty(mCdnUri)) {
            mCdnState = 1;
            mPropChangeParam.cdn = true;
        }
        notifyMediaChannelPropertyChange();
    }

    /**
     * Looks up without removing, so the same cookie can be matched again. Returns null for an
     * unknown cookie.
     */
    private String getQueryChannelId(int cookie) {
        if (mMapQuery.containsKey(cookie)) {
            return mMapQuery.get(cookie);
        } else {
            JCLog.error(TAG, "找不到会议查询id");
            return null;
        }
    }

    /**
     * Each flag test checks one bit of the participant state word; any set bit in the mask gives
     * true.
     */
    private boolean hasAudioFromMtcRoleState(int state) {
        return (state & MtcConfConstants.MTC_CONF_STATE_AUDIO) > 0 ? true : false;
    }

    private boolean hasVideoFromMtcRoleState(int state) {
        return (state & MtcConfConstants.MTC_CONF_STATE_VIDEO) > 0 ? true : false;
    }

    /**
     * Talking is a single fixed bit of the same state word.
     */
    private boolean hasSipTalking(int state) {
        return (state & 0x1000000) > 0 ? true : false;
    }

    /**
     * Maps engine reason constants onto this channel's reason codes: LEAVED becomes REASON_QUIT,
     * KICKED 6, OFFLINE 7, NOT_FOUND 2, PASSWORD 11, FULL 10, and the literal 2005 becomes 9. Any
     * other value becomes 100.
     */
    private int translateFromMtcReason(int reason) {
        int ret;
        switch (reason) {
            case MtcConfConstants.MTC_CONF_REASON_LEAVED:
                ret = REASON_QUIT;
                break;
            case MtcConfConstants.MTC_CONF_REASON_KICKED:
                ret = 6;
                break;
            case MtcConfConstants.MTC_CONF_REASON_OFFLINE:
                ret = 7;
                break;
            case 2005:
                ret = 9;
                break;
            case MtcConfConstants.MTC_CONF_REASON_NOT_FOUND:
                ret = 2;
                break;
            case MtcConfConstants.MTC_CONF_REASON_PASSWORD:
                ret = 11;
                break;
            case MtcConfConstants.MTC_CONF_REASON_FULL:
                ret = 10;
                break;
            default:
                ret = 100;
                break;
        }
        return ret;
    }

    /**
     * Checks bits in a fixed order, so the first match wins: 0x400 gives 1, else 0x200 gives 2,
     * else the delivery bit gives 3, else 0. A role with both 0x400 and the delivery bit gives 1
     * and is therefore not filtered as delivery.
     */
    private int translateFromMtcRole(int mtcRole) {
        int role;
        if ((mtcRole & 0x400) > 0) {
            role = 1;
        } else if ((mtcRole & 0x200) > 0) {
            role = 2;
        } else if ((mtcRole & MtcConfConstants.MTC_CONF_ROLE_DELIVERY) > 0) {
            // delivery
            role = 3;
        } else {
            role = 0;
        }

        return role;
    }

    /**
     * Buckets a raw volume: 0 gives 0, 1 gives 1, 2 to 30 gives 2, 31 to 60 gives 3, and anything
     * else, including values above 60 or negative ones, gives 4.
     */
    private int translateFromMtcVolumeStatus(int volume) {
        int status;

        if (volume == 0) {
            status = 0;
        } else if (volume == VOLUME_ZERO) {
            status = 1;
        } else if (volume > VOLUME_ZERO && volume <= VOLUME_LOW) {
            status = 2;
        } else if (volume > VOLUME_LOW && volume <= VOLUME_MID) {
            status = 3;
        } else {
            status = 4;
        }

        return status;
    }

    /**
     * Unknown sizes, including 0, map to 0.
     */
    private int translateToMtcPictureSize(int pictureSize) {
        int ret = 0;
        if (pictureSize == 1) {
            ret = 256;
        } else if (pictureSize == 2) {
            ret = 512;
        } else if (pictureSize == 3) {
            ret = 768;
        } else if (pictureSize == 4) {
            ret = 1024;
        }
        return ret;
    }
}
