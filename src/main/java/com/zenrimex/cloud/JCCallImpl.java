/*
 * Keeps the calls of one logged-in client in mCallItems and reports each change to the registered
 * JCCallCallback listeners. Engine notifications arrive in onNotify, and user methods such as
 * call, answer, term, hold, mute and record turn into MtcEngine requests. Every callback is posted
 * to the JCClientThreadImpl thread, so listeners see a change only after it has been applied here.
 * Engine notifications, user methods and the net-status timer all read and change the same
 * mCallItems list. Hold and audio-answer go to the peer as JSON call messages, which the peer's
 * dealMessage applies to its own item. destroyObj undoes the registrations the constructor makes
 * with the client, the media device and the engine.
 */
package com.zenrimex.cloud;

import android.text.TextUtils;

import com.justalk.cloud.lemon.MtcCallConstants;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements three listener interfaces so one instance reacts to engine call notifications, to
 * login and logout from JCClient, and to camera changes from JCMediaDevice.
 */
class JCCallImpl extends JCCall implements MtcEngine.MtcNotifyListener, JCClientCallback, JCMediaDeviceCallback {

    /**
     * Time in milliseconds that a call's receive-side audio status may stay at
     * NET_STATUS_DISCONNECTED before mNetStatusRunnable ends the call.
     */
    private static final long NETWORK_TIMEOUT = 30 * 1000;
    /**
     * Listeners notified from runnables posted to the client thread; the constructor rejects null,
     * so the list starts with one non-null entry.
     */
    private List<JCCallCallback> mCallbacks = new ArrayList<>();
    /**
     * Live list of current calls; getCallItems returns this same object, and call() reads index 0
     * to decide whether a video call is already running.
     */
    private List<JCCallItem> mCallItems = new ArrayList<>();
    private JCClient mClient;
    private JCMediaDevice mMediaDevice;
    /**
     * Conference mode: mute flips every call, hold may only release a hold, becomeActive refuses
     * to switch, and updateVoiceMix enables mixing per call.
     */
    private boolean mConference;
    /**
     * The JSON key and command values below must match on both ends, because dealMessage compares
     * the received strings with the ones sendHoldCommand and sendAudioAnswerCommand write.
     */
    private static final String COMMANDKEY = "CommandKey";
    private static final String COMMAND_HOLD = "CommandType_Hold";
    private static final String COMMAND_HOLDKEY = "CommandType_HoldKey";
    private static final String COMMAND_AUDIO_ANSWER = "CommandType_AudioAnswer";
    /**
     * True from the moment the timer is posted until a run finds no disconnected call; it keeps
     * onNotify type 10 from posting a second copy while one is pending.
     */
    private boolean mHasPostNetStatusRunnable = false;
    private Runnable mNetStatusRunnable = new Runnable() {
        @Override
        public void run() {
            // The runnable reposts itself after the smallest time left among lagging calls, so
            // each call is ended when its own 30 s limit is reached.
            long leastNextCheck = Long.MAX_VALUE;
            // 遍历副本，term 会从 mCallItems 中移除通话
            for (JCCallItem item : new ArrayList<>(mCallItems)) {
                if (item.getNetStatus() == JCCall.NET_STATUS_DISCONNECTED) {
                    long interval = System.currentTimeMillis() - item.getNetStatusUpdateTime();
                    // A call whose net status has stayed at -3 for NETWORK_TIMEOUT (30 000 ms) or
                    // longer is ended with reason 4; a call whose status changed away from -3 is
                    // no longer checked.
                    if (interval >= NETWORK_TIMEOUT) {
                        term(item, JCCall.REASON_NETWORK, "");
                    } else {
                        // Example: at a run, call A has been disconnected for 30 000 ms and is
                        // ended, while B has been disconnected for 12 000 ms, so leastNextCheck
                        // becomes 18 000 and the next run comes 18 s later.
                        if (NETWORK_TIMEOUT - interval < leastNextCheck) {
                            leastNextCheck = NETWORK_TIMEOUT - interval;
                        }
                    }
                }
            }
            if (leastNextCheck != Long.MAX_VALUE) {
                JCClientThreadImpl.getInstance().postDelayed(mNetStatusRunnable, leastNextCheck);
            } else {
                // Cleared so that the next disconnected status in onNotify posts the timer again.
                mHasPostNetStatusRunnable = false;
            }
        }
    };

    // 内部接口
    JCCallImpl(JCClient client, JCMediaDevice mediaDevice, JCCallCallback callback) {
        // 因为回调不能为null,所以内部不应该允许出现回调为null的情况
        if (callback == null) {
            throw new RuntimeException("JCCallCallback cannot be null!");
        }
        // The constructor's callback is only the first listener; addCallback can register more.
        mCallbacks.add(callback);
        mClient = client;
        mMediaDevice = mediaDevice;
        mConference = false;
        // These three registrations are the ones destroyObj removes; without them no
        // notifications, login events or camera updates would reach this object.
        mClient.addCallback(this);
        mMediaDevice.addCallback(this);
        MtcEngine.getInstance().addMtcNotifyListener(this);
    }

    // 内部接口
    @Override
    public void onNotify(JCNotify notify) {
        // Only call notifications are handled; callNotify.type picks the branch, and each branch
        // reads its own payload field (didTerm, termed, incoming and so on).
        if (notify.type == JCNotify.TYPE_CALL) {
            JCNotify.Call callNotify = notify.callNotify;
            // Type 1 always reports REASON_TERM_BY_SELF, whatever the engine's own cause was.
            if (callNotify.type == 1) {
                // 呼叫失败或者主动挂断
                notifyCallItemRemove(callNotify.didTerm.callId,
                        JCCall.REASON_TERM_BY_SELF, "");
            } else if (callNotify.type == 2) {
                // Type 2 converts the engine status code with translateFromMtcReason, so any code
                // not listed there becomes REASON_OTHER.
                notifyCallItemRemove(callNotify.termed.callId,
                        translateFromMtcReason(callNotify.termed.statusCode),
                        callNotify.termed.desc);
            } else if (callNotify.type == 3) {
                // A second incoming call from a user who already has an item is attached as that
                // item's second call id; no new item is added and no listener is told.
                JCCallItem userCall = getCallByUserId(callNotify.incoming.userId);
                if (userCall != null) {
                    JCLog.info(TAG, "\u540c\u4e00\u7528\u6237\u547c\u53eb\u8fdb\u6765");
                    userCall.setSecondCallId(callNotify.incoming.callId);
                    return;
                }
                boolean accept = true;
                // Rejection rules, for example: with one audio call present, an incoming video
                // call is declined; an incoming audio call is declined once maxCallNum items
                // exist.
                if (mCallItems.size() > 0 && callNotify.incoming.video) {
                    JCLog.info(TAG, "\u5df2\u6709\u901a\u8bdd\uff0c%s\u89c6\u9891\u547c\u53eb\u62d2\u7edd", callNotify.incoming.userId);
                    accept = false;
                } else if (mCallItems.size() >= maxCallNum) {
                    JCLog.info(TAG, "\u901a\u8bdd\u8d85\u8fc7\u4e2a\u6570\u9650\u5236\uff0c%s\u547c\u53eb\u62d2\u7edd", callNotify.incoming.userId);
                    accept = false;
                }
                if (!accept) {
                    JCParam.Term param = new JCParam.Term();
                    param.callId = callNotify.incoming.callId;
                    // REASON_DECLINE goes out as engine code 1002; the declined call never enters
                    // mCallItems, so no callback fires for it.
                    param.reason = translateToMtcReason(JCCall.REASON_DECLINE);
                    JCResult jcResult = MtcEngine.getInstance().term(param);
                    if (jcResult.succ) {
                        JCLog.info(TAG, "term %s", callNotify.incoming.userId);
                    }
                    return;
                }
                JCCallItem item = new JCCallItem();
                item.setCallId(callNotify.incoming.callId);
                item.setUserId(callNotify.incoming.userId);
                item.setDisplayName(callNotify.incoming.displayName);
                item.setVideo(callNotify.incoming.video);
                item.setRenderId(callNotify.incoming.renderId);
                item.setState(JCCall.STATE_PENDING);
                item.setDirection(JCCall.DIRECTION_IN);
                // A new incoming call is active only when there is no other call; otherwise it
                // stays inactive until answer makes it active.
                item.setActive(mCallItems.size() == 0);
                // Self upload starts on even for an audio call; answer later sets it to the video
                // flag the user chose.
                item.setUploadVideoStreamSelf(true);
                item.setUploadVideoStreamOther(callNotify.incoming.video);
                item.setServerCallId(callNotify.incoming.serverCallId);
                item.setExtraParam(callNotify.incoming.extraParam);
                mCallItems.add(item);
                notifyCallItemAdd(item);
            } else if (callNotify.type == 11) {
                // Type 11 only records the server call id on a call that is already known.
                JCCallItem item = getCallItem(callNotify.trying.callId);
                if (item != null) {
                    item.setServerCallId(callNotify.trying.serverCallId);
                    notifyCallItemUpdate(item);
                }
            } else if (callNotify.type == 4) {
                JCCallItem item = getCallItem(callNotify.talking.callId);
                if (item != null) {
                    // 通话成功
                    item.setState(JCCall.STATE_TALKING);
                    // Talking start time is stored in seconds, not milliseconds.
                    item.setTalkingBeginTime(System.currentTimeMillis() / 1000);
                    notifyCallItemUpdate(item);
                    if (mConference) {
                        // A call that starts talking while in conference mode is added to voice
                        // mixing immediately.
                        updateVoiceMix(item);
                    }
                }
            } else if (callNotify.type == 5) {
                // sdp协商结束
                JCCallItem item = getCallItem(callNotify.connecting.callId);
                if (item != null) {
                    // Audio starts at type 5, and video sending is tried there too;
                    // startSendMediaIfNeed acts only on the active call.
                    mMediaDevice.startAudio();
                    item.setState(JCCall.STATE_CONNECTING);
                    notifyCallItemUpdate(item);
                    startSendMediaIfNeed();
                }
            } else if (callNotify.type == 6) {
                JCCallItem item = getCallItem(callNotify.alerted.callId);
                if (item != null) {
                    item.setState(JCCall.STATE_PENDING);
                    notifyCallItemUpdate(item);
                }
            } else if (callNotify.type == 7) {
                // Type 7 carries in-call messages, which are either hold or audio-answer commands
                // or data for the listeners.
                dealMessage(callNotify.message);
            } else if (callNotify.type == 8) {
                JCCallItem item = getCallItem(callNotify.otherVideoStatus.callId);
                if (item != null) {
                    item.setUploadVideoStreamOther(isOtherUploadVideo(callNotify.otherVideoStatus.status));
                    notifyCallItemUpdate(item);
                }
            } else if (callNotify.type == 9) {
                // Type 9 reports a missed call as a new item whose call id is the current time in
                // milliseconds, so notifyCallItemRemove can look it up.
                JCCallItem item = new JCCallItem();
                item.setCallId(System.currentTimeMillis());
                item.setUserId(callNotify.missCall.userId);
                item.setState(JCCall.STATE_MISSED);
                item.setVideo(callNotify.missCall.video);
                item.setDisplayName(callNotify.missCall.displayName);
                item.setDirection(JCCall.DIRECTION_IN);
                item.setBeginTime(callNotify.missCall.time);
                item.setServerCallId(callNotify.missCall.serverCallId);
                // The item is added and at once removed, so listeners get only onCallItemRemove,
                // with the state left as missed and REASON_NONE.
                mCallItems.add(item);
                notifyCallItemRemove(item.getCallId(), JCCall.REASON_NONE, "");
            } else if (callNotify.type == 10) {
                JCCallItem callItem = getCallItem(callNotify.netStatus.callId);
                // Only receive-side audio status (send and video both false) is tracked; any other
                // status report is ignored.
                if (callItem != null && !callNotify.netStatus.send && !callNotify.netStatus.video) {
                    callItem.setNetStatus(callNotify.netStatus.status);
                    callItem.setNetStatusUpdateTime(System.currentTimeMillis());
                    notifyCallItemUpdate(callItem);
                    // The first check runs NETWORK_TIMEOUT after this notification; while a check
                    // is pending, later disconnects are picked up by that check.
                    if (callNotify.netStatus.status == JCCall.NET_STATUS_DISCONNECTED && !mHasPostNetStatusRunnable) {
                        mHasPostNetStatusRunnable = true;
                        JCClientThreadImpl.getInstance().postDelayed(mNetStatusRunnable, NETWORK_TIMEOUT);
                    }
                }
            }
        }
    }

    /**
     * Clears listeners, drops the three registrations and cancels a pending net check so that it
     * cannot end calls afterwards.
     */
    @Override
    protected void destroyObj() {
        mCallbacks.clear();
        mClient.removeCallback(this);
        mMediaDevice.removeCallback(this);
        MtcEngine.getInstance().removeMtcNotifyListener(this);
        JCClientThreadImpl.getInstance().removeRunnable(mNetStatusRunnable);
        // Fields are cleared last; a removal already posted finds mMediaDevice null after this.
        mMediaDevice = null;
        mClient = null;
    }

    /**
     * Places an outgoing call or answers a pending incoming call from the same user; false means
     * the call was refused before any engine request.
     */
    @Override
    public boolean call(final String userId, boolean video, String extraParam) {
        if (mClient.getState() != JCClient.STATE_LOGINED) {
            JCLog.error(TAG, "call \u672a\u767b\u9646");
            return false;
        }
        // 已有此用户的来电则直接接听
        JCCallItem userCall = getCallByUserId(userId);
        // Example: userId has a pending incoming video call and call(userId, false) is made; it is
        // answered as audio, because video needs both the item's flag and the argument.
        if (userCall != null) {
            if (userCall.getState() == JCCall.STATE_PENDING &&
                    userCall.getDirection() == JCCall.DIRECTION_IN) {
                JCLog.info(TAG, "call \u5df2\u6709\u8be5\u7528\u6237\u547c\u5165\uff0c\u76f4\u63a5\u63a5\u542c");
                answer(userCall, userCall.getVideo() && video);
            } else {
                JCLog.error(TAG, "call \u5df2\u5b58\u5728\u6b64\u7528\u6237\u901a\u8bdd");
                return false;
            }
        } else {
            // With a call present, neither a new video call nor any call alongside an existing
            // video call is allowed; only the first item's video flag is checked.
            if (mCallItems.size() > 0) {
                if (video) {
                    JCLog.error(TAG, "call \u5df2\u6709\u901a\u8bdd\u4e0d\u80fd\u518d\u53d1\u8d77\u89c6\u9891\u547c\u53eb");
                    return false;
                }
                if (mCallItems.get(0).getVideo()) {
                    JCLog.error(TAG, "call \u5df2\u6709\u89c6\u9891\u901a\u8bdd\u4e0d\u80fd\u518d\u53d1\u8d77\u547c\u53eb");
                    return false;
                }
            }
            // 不能呼叫自己
            if (userId.equals(mClient.getUserId())) {
                JCLog.error(TAG, "call \u65e0\u6cd5\u62e8\u6253\u81ea\u5df1");
                return false;
            }
            if (mCallItems.size() >= maxCallNum) {
                JCLog.error(TAG, "call \u8d85\u8fc7\u6700\u5927\u901a\u8bdd\u6570");
                return false;
            }
            JCCallItem item = new JCCallItem();
            item.setUserId(userId);
            item.setDisplayName(userId);
            item.setVideo(video);
            item.setDirection(JCCall.DIRECTION_OUT);
            item.setUploadVideoStreamSelf(video);
            item.setUploadVideoStreamOther(video);
            item.setExtraParam(extraParam);
            // The item is added and announced before the engine call, so listeners see it before
            // it has a call id or render id.
            mCallItems.add(item);
            // becomeActive takes the active flag from the current call and holds that call.
            if (mCallItems.size() > 1) {
                // 第一路通话不用设置active，默认active
                becomeActive(item);
            } else {
                item.setActive(true);
            }
            notifyCallItemAdd(item);
            JCParam.Call param = new JCParam.Call();
            param.userId = userId;
            param.video = video;
            param.displayName = TextUtils.isEmpty(mClient.getDisplayName()) ?
                    mClient.getUserId() : mClient.getDisplayName();
            param.extraParam = extraParam;
            // On success the engine returns the call id in longValue and the render id in
            // strValue.
            JCResult result = MtcEngine.getInstance().call(param);
            if (result.succ) {
                item.setCallId(result.longValue);
                item.setRenderId(result.strValue);
                JCLog.info(TAG, "call %s", userId);
            } else {
                // The error state set here is kept by notifyCallItemRemove, which leaves
                // STATE_ERROR unchanged.
                item.setState(JCCall.STATE_ERROR);
                JCLog.error(TAG, "call \u8c03\u7528\u5931\u8d25");
                // The removal is posted one second later to the client thread, after the add
                // callback; call() still returns true, and the failure reaches listeners as
                // REASON_CALL_FUNCTION_ERROR.
                JCClientThreadImpl.getInstance().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        notifyCallItemRemove(item.getCallId(),
                                JCCall.REASON_CALL_FUNCTION_ERROR, "");
                    }
                }, 1000);
            }
            return true;
        }
        // This return follows answering an existing incoming call and does not reflect answer's
        // result.
        return true;
    }

    /**
     * Ends a call through the engine and removes it locally even if the engine reports failure.
     */
    @Override
    public boolean term(JCCallItem item, int reason, String desc) {
        if (item == null) {
            return false;
        }
        if (!mCallItems.contains(item)) {
            JCLog.error(TAG, "term \u627e\u4e0d\u5230\u901a\u8bdd\u5bf9\u8c61");
            return false;
        }
        JCParam.Term param = new JCParam.Term();
        param.callId = item.getCallId();
        // The caller's reason is sent only to the engine; listeners always get REASON_TERM_BY_SELF
        // from the removal below.
        param.reason = translateToMtcReason(reason);
        param.desc = desc == null ? "" : desc;
        JCResult jcResult = MtcEngine.getInstance().term(param);
        if (jcResult.succ) {
            JCLog.info(TAG, "term %s", item.getUserId());
        } else {
            // 没有返回值并不代表挂断失败，需要手动断开
            JCLog.info(TAG, "term %s \u8c03\u7528\u5931\u8d25\u5f3a\u884cterm", item.getUserId());
        }
        // A second call id of -1 means none; otherwise that call is ended with the same reason and
        // desc, and the id is cleared before the removal.
        if (item.getSecondCallId() != -1) {
            param.callId = item.getSecondCallId();
            jcResult = MtcEngine.getInstance().term(param);
            if (jcResult.succ) {
                JCLog.info(TAG, "term %s", item.getUserId());
            } else {
                JCLog.info(TAG, "term %s \u8c03\u7528\u5931\u8d25\u5f3a\u884cterm", item.getUserId());
            }
            item.setSecondCallId(-1);
        }
        // After this the item is gone, so a later type 1 or 2 notification for the same id finds
        // nothing and only logs.
        notifyCallItemRemove(item.getCallId(), JCCall.REASON_TERM_BY_SELF, "");
        return true;
    }


    /**
     * Answers an incoming call; video chooses whether this side sends video.
     */
    @Override
    public boolean answer(JCCallItem item, boolean video) {
        if (item == null) {
            return false;
        }
        if (!mCallItems.contains(item)) {
            JCLog.error(TAG, "answer %s \u627e\u4e0d\u5230\u901a\u8bdd\u5bf9\u8c61", item.getUserId());
            return false;
        }
        item.setUploadVideoStreamSelf(video);
        JCParam.Answer param = new JCParam.Answer();
        param.callId = item.getCallId();
        // Parsed as item.getVideo() && ((!item.getVideo()) == video), so it is true only for a
        // video call answered with video false; the item becomes audio and the peer gets an
        // AudioAnswer command.
        if (item.getVideo() && !item.getVideo() == video) {
            param.video = video;
            item.setVideo(video);
            item.setUploadVideoStreamSelf(video);
            sendAudioAnswerCommand(item);
            notifyCallItemUpdate(item);
        } else {
            param.video = video;
        }
        JCResult jcResult = MtcEngine.getInstance().answer(param);
        if (jcResult.succ) {
            // Outside conference mode, answering an inactive call makes it active, which holds the
            // call that was active before.
            if (!item.getActive() && !mConference) {
                becomeActive(item);
            }
            JCLog.info(TAG, "answer %s", item.getUserId());
            return true;
        } else {
            JCLog.error(TAG, "answer %s \u5931\u8d25", item.getUserId());
            // A failed answer ends the item with REASON_ANSWER_FAIL.
            notifyCallItemRemove(item.getCallId(), JCCall.REASON_ANSWER_FAIL, "");
            return false;
        }
    }

    @Override
    public boolean mute(JCCallItem item) {
        if (item == null) {
            return false;
        }
        if (!mCallItems.contains(item)) {
            JCLog.error(TAG, "mute %s \u627e\u4e0d\u5230\u901a\u8bdd\u5bf9\u8c61", item.getUserId());
            return false;
        }
        // Mute is accepted only while the given call is talking.
        if (item.getState() != JCCall.STATE_TALKING) {
            JCLog.error(TAG, "\u901a\u8bdd\u4e2d\u624d\u80fdmute");
            return false;
        }
        // In conference mode each call's flag flips on its own. Example: A muted and B not gives A
        // unmuted and B muted.
        if (mConference) {
            for (JCCallItem callItem : mCallItems) {
                callItem.setMute(!callItem.getMute());
                internalMute(callItem);
                notifyCallItemUpdate(callItem);
            }
        } else {
            item.setMute(!item.getMute());
            internalMute(item);
            notifyCallItemUpdate(item);
        }
        return true;
    }

    @Override
    public boolean hold(JCCallItem item) {
        if (item == null) {
            return false;
        }
        if (!mCallItems.contains(item)) {
            JCLog.error(TAG, "hold \u627e\u4e0d\u5230\u901a\u8bdd\u5bf9\u8c61");
            return false;
        }
        // A call the peer has put on hold (held) cannot be held or released locally until the peer
        // releases it.
        if (item.getHeld()) {
            JCLog.error(TAG, "\u88abhold\uff0c\u65e0\u6cd5\u64cd\u4f5c");
            return false;
        }
        if (item.getState() != JCCall.STATE_TALKING) {
            JCLog.error(TAG, "\u901a\u8bdd\u4e2d\u624d\u80fdhold");
            return false;
        }
        // In conference mode only releasing a hold is allowed, because conference mode expects no
        // call on hold.
        if (mConference && !item.getHold()) {
            JCLog.error(TAG, "\u4f1a\u8bae\u4e2d\u53ea\u80fdunhold");
            return false;
        }
        // Flips the local hold, applies it through internalMute, then tells the peer, whose
        // dealMessage sets its held flag.
        item.setHold(!item.getHold());
        internalMute(item);
        sendHoldCommand(item);
        notifyCallItemUpdate(item);
        JCLog.info(TAG, "hold %s %b", item.getUserId(), item.getHold());
        return true;
    }

    @Override
    public boolean audioRecord(JCCallItem item, boolean record, String path) {
        if (item == null) {
            return false;
        }
        if (!mCallItems.contains(item)) {
            JCLog.error(TAG, "mute %s \u627e\u4e0d\u5230\u901a\u8bdd\u5bf9\u8c61", item.getUserId());
            return false;
        }
        // Only one call records audio at a time: starting on this item first stops any other
        // item's recording through a recursive stop call.
        if (record) {
            if (item.getAudioRecord()) {
                JCLog.error(TAG, "\u4e0e %s \u6b63\u5728\u5f55\u97f3\u4e2d", item.getUserId());
                return false;
            }
            for (JCCallItem callItem : mCallItems) {
                if (callItem.getAudioRecord()) {
                    audioRecord(callItem, false, "");
                }
            }
        } else {
            if (!item.getAudioRecord()) {
                JCLog.error(TAG, "\u4e0e %s \u672a\u5728\u5f55\u97f3 ", item.getUserId());
                return false;
            }
        }
        JCParam.CallMedia param = new JCParam.CallMedia();
        // Engine media operation 5 is used for audio recording; path is passed as optionalValue.
        param.type = 5;
        param.callId = item.getCallId();
        param.enable = record;
        param.optionalValue = path;
        JCResult jcResult = MtcEngine.getInstance().callMedia(param);
        if (jcResult.succ) {
            JCLog.info(TAG, "audioRecord");
            item.setAudioRecord(record);
            // The file path is kept only while recording; stopping clears it to an empty string.
            item.setAudioRecordFilePath(record ? path : "");
            notifyCallItemUpdate(item);
            return true;
        } else {
            JCLog.error(TAG, "audioRecord \u5931\u8d25");
            return false;
        }
    }

    @Override
    public boolean videoRecord(JCCallItem item, boolean record, boolean isRemote, int
            videoWidth, int videoHeight, String path, boolean isRecordAudio) {
        if (item == null) {
            return false;
        }
        if (!mCallItems.contains(item)) {
            JCLog.error(TAG, "\u4e0e %s \u89c6\u9891\u5f55\u5236\u627e\u4e0d\u5230\u901a\u8bdd\u5bf9\u8c61", item.getUserId());
            return false;
        }
        // Remote and local video recording are tracked separately, so at most one call records
        // remote video and at most one records local video.
        if (record) {
            if (isRemote && item.getRemoteVideoRecord()) {
                JCLog.error(TAG, "\u6b63\u5728\u5f55\u5236 %s \u7684\u89c6\u9891", item.getUserId());
                return false;
            }
            if (!isRemote && item.getLocalVideoRecord()) {
                JCLog.error(TAG, "\u6b63\u5728\u5f55\u5236\u672c\u7aef\u89c6\u9891");
                return false;
            }
            for (JCCallItem callItem : mCallItems) {
                if ((isRemote && callItem.getRemoteVideoRecord()) || (!isRemote && callItem.getLocalVideoRecord())) {
                    // A stop call ignores size, path and audio flag, so zeros and an empty path
                    // are passed.
                    videoRecord(callItem, false, isRemote, 0, 0, "", false);
                }
            }
        } else {
            if (isRemote && !item.getRemoteVideoRecord()) {
                JCLog.error(TAG, "\u4e0e %s \u672a\u5728\u5f55\u5236\u89c6\u9891\uff0c\u5173\u95ed\u89c6\u9891\u5f55\u5236\u5931\u8d25 ", item.getUserId());
                return false;
            }
            if (!isRemote && !item.getLocalVideoRecord()) {
                JCLog.error(TAG, "\u672c\u7aef\u89c6\u9891\u672a\u5728\u5f55\u5236\uff0c\u5173\u95ed\u89c6\u9891\u5f55\u5236\u5931\u8d25 ");
                return false;
            }
        }
        JCParam.CallMedia param = new JCParam.CallMedia();
        param.callId = item.getCallId();
        param.type = 6;
        param.remote = isRemote;
        param.enable = record;
        param.optionalValue = path;
        param.videoRecordWidth = videoWidth;
        param.videoRecordHeight = videoHeight;
        param.bothAudio = isRecordAudio;
        JCResult jcResult = MtcEngine.getInstance().callMedia(param);
        if (jcResult.succ) {
            JCLog.info(TAG, "videoRecord");
            // isRemote picks which flag and path are updated; the other pair is left unchanged.
            if (isRemote) {
                item.setRemoteVideoRecord(record);
                item.setRemoteVideoRecordFilePath(record ? path : "");
            } else {
                item.setLocalVideoRecord(record);
                item.setLocalVideoRecordFilePath(record ? path : "");
            }
            notifyCallItemUpdate(item);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Moves the active flag to item outside conference mode: the previously active call is held
     * and item is released from hold.
     */
    @Override
    public boolean becomeActive(JCCallItem item) {
        if (item == null) {
            return false;
        }
        if (mConference) {
            JCLog.info(TAG, "switchActive \u4f1a\u8bae\u6a21\u5f0f\u65e0\u6cd5\u5207\u6362");
            return false;
        }
        if (item.getActive()) {
            JCLog.info(TAG, "switchActive \u5df2\u7ecf\u4e3a\u6fc0\u6d3b\u72b6\u6001");
            return true;
        }
        JCCallItem activeCallItem = getActiveCallItem();
        // hold() returns false without change when a call is not talking or is held by the peer,
        // so such a call only loses its active flag.
        activeCallItem.setActive(false);
        if (!activeCallItem.getHold()) {
            hold(activeCallItem);
        }
        notifyCallItemUpdate(activeCallItem);

        item.setActive(true);
        // Example: A is active and talking, B is held; afterwards A is held and inactive, and B is
        // active and released.
        if (item.getHold()) {
            hold(item);
        }
        notifyCallItemUpdate(item);
        return true;
    }

    @Override
    public boolean enableUploadVideoStream(JCCallItem item) {
        if (item == null) {
            return false;
        }
        // Toggles this side's video upload; audio calls are refused.
        if (!item.getVideo()) {
            JCLog.error(TAG, "enableUploadVideoStream \u8bed\u97f3\u901a\u8bdd\u65e0\u6cd5\u64cd\u4f5c");
            return false;
        }
        JCParam.CallMedia param = new JCParam.CallMedia();
        // Media operation 4 carries the new upload state, and the item's flag flips only when the
        // engine accepts it.
        param.type = 4;
        param.callId = item.getCallId();
        boolean enable = !item.getUploadVideoStreamSelf();
        param.enable = enable;
        JCResult jcResult = MtcEngine.getInstance().callMedia(param);
        if (jcResult.succ) {
            item.setUploadVideoStreamSelf(!item.getUploadVideoStreamSelf());
            JCLog.info(TAG, "enableUploadVideoStream");
            notifyCallItemUpdate(item);
            return true;
        } else {
            JCLog.error(TAG, "enableUploadVideoStream \u5931\u8d25");
            return false;
        }
    }

    @Override
    public void setConference(boolean conference) {
        mConference = conference;
        // 会议模式下取消所有通话的hold和静音
        for (JCCallItem item : mCallItems) {
            if (mConference) {
                if (item.getHold()) {
                    hold(item);
                }
                item.setMute(false);
            }
            // Runs in both directions: mixing follows mConference, and internalMute reapplies the
            // current hold and mute flags.
            updateVoiceMix(item);
            internalMute(item);
        }
        if (mCallItems.size() > 0) {
            // 切换为单通话模式和会议模式，外面需要知道状态变化，所以回调下
            notifyCallItemUpdate(null);
        }
    }

    @Override
    public boolean getConference() {
        return mConference;
    }

    /**
     * Returns the internal list itself, so any change a caller makes changes this object's calls.
     */
    @Override
    public List<JCCallItem> getCallItems() {
        return mCallItems;
    }

    /**
     * Sends application data through callStreamData, a different engine path from the callMessage
     * used for hold and audio-answer commands.
     */
    @Override
    public boolean sendMessage(JCCallItem item, String type, String content) {
        if (item == null) {
            return false;
        }
        // A call not in mCallItems is only logged; the message is still sent with that item's call
        // id.
        if (!mCallItems.contains(item)) {
            JCLog.error(TAG, "sendMessage \u5931\u8d25\uff1a\u65e0\u6b64\u901a\u8bdd");
        }
        JCParam.CallMessage param = new JCParam.CallMessage();
        param.callId = item.getCallId();
        param.messageType = type;
        param.content = content;
        JCResult jcResult = MtcEngine.getInstance().callStreamData(param);
        return jcResult.succ;
    }

    /**
     * Statistics come only from the active call; an empty string is returned when none is active.
     */
    @Override
    public String getStatistics() {
        JCCallItem item = getActiveCallItem();
        if (item != null) {
            JCParam.CallStatistics param = new JCParam.CallStatistics();
            param.callId = item.getCallId();
            return MtcEngine.getInstance().callStatistics(param).strValue;
        }
        return "";
    }

    @Override
    protected void addCallback(JCCallCallback callback) {
        mCallbacks.add(callback);
    }

    @Override
    protected void removeCallback(JCCallCallback callback) {
        mCallbacks.remove(callback);
    }


    /**
     * Returns the first call with this user id, or null.
     */
    private JCCallItem getCallByUserId(String userId) {
        for (JCCallItem item : mCallItems) {
            if (item.getUserId().equals(userId)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Matches a call's main id or its second id; -1 is never matched as a second id because -1
     * means there is none.
     */
    private JCCallItem getCallItem(long callId) {
        for (JCCallItem item : mCallItems) {
            if (item.getCallId() == callId || (callId != -1 && item.getSecondCallId() == callId)) {
                return item;
            }
        }
        JCLog.error(TAG, "\u672a\u627e\u5230\u901a\u8bdd\u5bf9\u8c61");
        return null;
    }

    /**
     * Returns the first active call, or null when none is marked active.
     */
    private JCCallItem getActiveCallItem() {
        for (JCCallItem item : mCallItems) {
            if (item.getActive()) {
                return item;
            }
        }
        JCLog.error(TAG, "\u672a\u627e\u5230\u6d3b\u8dc3\u901a\u8bdd\u5bf9\u8c61");
        return null;
    }

    /**
     * Makes the first remaining call active and releases its hold through hold(), which also
     * notifies; an unheld call is notified directly.
     */
    private void autoChooseActive() {
        for (JCCallItem item : mCallItems) {
            // 选择自动active算法，目前是谁在前面先active谁
            item.setActive(true);
            if (item.getHold()) {
                hold(item);
            } else {
                notifyCallItemUpdate(item);
            }
            break;
        }
    }

    /**
     * Media operation 1 is enabled by hold, held or mute, and operation 2 only by hold or held.
     * Example: a muted call that nobody holds gives 1 on and 2 off.
     */
    void internalMute(JCCallItem item) {
        JCParam.CallMedia param = new JCParam.CallMedia();
        param.callId = item.getCallId();
        param.type = 1;
        param.enable = item.getHeld() || item.getHold() || item.getMute();
        MtcEngine.getInstance().callMedia(param);

        param.type = 2;
        param.enable = item.getHeld() || item.getHold();
        MtcEngine.getInstance().callMedia(param);
    }

    /**
     * Tells the peer the new local hold state as {CommandKey: CommandType_Hold,
     * CommandType_HoldKey: true or false}; dealMessage on the other side reads these two keys.
     */
    void sendHoldCommand(JCCallItem item) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(COMMANDKEY, COMMAND_HOLD);
            jsonObject.put(COMMAND_HOLDKEY, item.getHold());
            String content = jsonObject.toString();
            // 发送hold命令
            JCParam.CallMessage param = new JCParam.CallMessage();
            param.callId = item.getCallId();
            param.content = content;
            JCResult jcResult = MtcEngine.getInstance().callMessage(param);
            if (jcResult.succ) {
                JCLog.info(TAG, "\u53d1\u9001hold\u547d\u4ee4");
            } else {
                JCLog.error(TAG, "\u53d1\u9001hold\u547d\u4ee4\u5931\u8d25");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Tells the peer that a video call was answered as audio; the peer's dealMessage then marks
     * its item as audio with upload off.
     */
    void sendAudioAnswerCommand(JCCallItem item) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(COMMANDKEY, COMMAND_AUDIO_ANSWER);
            String content = jsonObject.toString();
            // 发送AudioAnswer命令
            JCParam.CallMessage param = new JCParam.CallMessage();
            param.callId = item.getCallId();
            param.content = content;
            JCResult jcResult = MtcEngine.getInstance().callMessage(param);
            if (jcResult.succ) {
                JCLog.info(TAG, "\u53d1\u9001AudioAnswer\u547d\u4ee4");
            } else {
                JCLog.error(TAG, "\u53d1\u9001AudioAnswer\u547d\u4ee4\u5931\u8d25");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Media operation 3 follows mConference, so the same call turns mixing off after conference
     * mode ends.
     */
    private boolean updateVoiceMix(JCCallItem item) {
        JCParam.CallMedia param = new JCParam.CallMedia();
        param.type = 3;
        param.callId = item.getCallId();
        param.enable = mConference;
        JCResult jcResult = MtcEngine.getInstance().callMedia(param);
        if (jcResult.succ) {
            JCLog.info(TAG, "%s \u6df7\u97f3", item.getUserId());
            return true;
        } else {
            JCLog.info(TAG, "%s \u6df7\u97f3\u5931\u8d25", item.getUserId());
            return false;
        }
    }

    private void dealMessage(JCNotify.Call.Message message) {
        JCCallItem item = getCallItem(message.callId);
        if (item != null) {
            try {
                // Tunnel 0 carries JSON commands; any other tunnel goes to listeners unchanged.
                if (message.tunnel == 0) {
                    // Content on tunnel 0 that is not JSON throws JSONException, which is caught
                    // below and only printed; an unknown command key is ignored.
                    JSONObject jsonObject = new JSONObject(message.content);
                    String commandKey = jsonObject.optString(COMMANDKEY);
                    if (TextUtils.equals(commandKey, COMMAND_HOLD)) {
                        JCLog.info(TAG, "\u5904\u7406hold\u547d\u4ee4");
                        // optBoolean gives false when the key is absent, which releases the held
                        // state.
                        item.setHeld(jsonObject.optBoolean(COMMAND_HOLDKEY));
                        internalMute(item);
                        notifyCallItemUpdate(item);
                    } else if (TextUtils.equals(commandKey, COMMAND_AUDIO_ANSWER)) {
                        JCLog.info(TAG, "\u5904\u7406AudioAnswer\u547d\u4ee4");
                        item.setVideo(false);
                        item.setUploadVideoStreamSelf(false);
                        notifyCallItemUpdate(item);
                    }
                } else {
                    notifyCallMessageReceived(item, message.type, message.content);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void notifyCallItemAdd(final JCCallItem item) {
        // pickChangeParam is called here and its result discarded, before the add is posted.
        item.pickChangeParam();
        // hasCalls is set when a call is added and cleared in the removal runnable once no calls
        // are left.
        MtcEngine.getInstance().hasCalls = true;
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                JCLog.info(TAG, "notifyCallItemAdd, userId:%s", item.getUserId());
                for (JCCallCallback callback : mCallbacks) {
                    callback.onCallItemAdd(item);
                }
            }
        });
    }

    /**
     * Removes a call, or only one of its two ids, sets its final state and reason, and posts
     * onCallItemRemove.
     */
    private void notifyCallItemRemove(final long callId, final int reason, final String desc) {
        JCCallItem item = getCallItem(callId);
        if (item != null) {
            // Example: an item has call id 5 and second id 9; removing 5 makes 9 the main id, and
            // removing 9 clears the second id; neither case calls a listener.
            if (item.getCallId() == callId && item.getSecondCallId() != -1) {
                // 主通话挂断，第二路转为主通话
                item.setCallId(item.getSecondCallId());
                item.setSecondCallId(-1);
                return;
            }
            if (callId != -1 && item.getSecondCallId() == callId) {
                item.setSecondCallId(-1);
                return;
            }
            mCallItems.remove(item);
            // Without this a later call could be left with no active call after the active one
            // ends.
            if (item.getActive()) {
                // 处理记录激活状态，外部好判断哪一路需要处理
                // 如果本路是激活状态, 挂断的时候判断是否有其他通话default设置激活
                autoChooseActive();
            }
            int state = item.getState();
            // Final state: an unanswered incoming call becomes missed, error or missed states are
            // kept, connecting or later states become OK, and any other state becomes cancel or
            // canceled.
            if (state <= JCCall.STATE_PENDING && item.getDirection() == JCCall.DIRECTION_IN) {
                // 收到来电还没接， 挂断表示miss call
                item.setState(JCCall.STATE_MISSED);
            } else if (state == JCCall.STATE_ERROR || state == JCCall.STATE_MISSED) {
                // sdk可能提前告知某些状态包括failed、miss等
            } else if (state >= JCCall.STATE_CONNECTING) {
                // 已经准备好、 通话中、以及Hold等状态挂断都相当于正常结束
                item.setState(JCCall.STATE_OK);
            } else {
                // A call ended by this side becomes STATE_CANCEL; otherwise it becomes
                // STATE_CANCELED.
                if (reason == JCCall.REASON_TERM_BY_SELF) {
                    item.setState(JCCall.STATE_CANCEL);
                } else {
                    item.setState(JCCall.STATE_CANCELED);
                }
            }
            item.setReason(reason);
            JCClientThreadImpl.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    JCLog.info(TAG, "\u901a\u8bdd\u7ed3\u675f %s \u539f\u56e0:%d", item.getUserId(), reason);
                    for (JCCallCallback callback : mCallbacks) {
                        callback.onCallItemRemove(item, reason, desc);
                    }
                    // The size is read when the runnable runs, so a call added in the meantime
                    // keeps audio running.
                    if (mCallItems.size() == 0) {
                        // After destroyObj the media device is gone and left alone.
                        if (mMediaDevice != null) {
                            mMediaDevice.stopAudio();
                            mMediaDevice.enableSpeaker(false);
                        }
                        MtcEngine.getInstance().hasCalls = false;
                    }
                }
            });
        } else {
            JCLog.info(TAG, "notifyCallItemRemove, \u672a\u627e\u5230 item");
        }
    }

    /**
     * Posts onCallItemUpdate; item may be null to signal a change of mode.
     */
    private void notifyCallItemUpdate(final JCCallItem item) {
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // item 为 null 时表示整体状态变化（如会议模式切换）
                JCLog.info(TAG, "notifyCallItemUpdate, userId:%s", item != null ? item.getUserId() : "");
                // The change param is taken on the client thread when the update is delivered, not
                // when it was queued.
                JCCallItem.ChangeParam param = item != null ? item.pickChangeParam() : null;
                for (JCCallCallback callback : mCallbacks) {
                    callback.onCallItemUpdate(item, param);
                }
            }
        });
    }

    /**
     * Passes data received on a non-zero tunnel to every listener on the client thread.
     */
    private void notifyCallMessageReceived(final JCCallItem item,
                                           final String type, final String content) {
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                JCLog.info(TAG, "notifyCallMessageReceived, from:%s, type:%s, content:%s",
                        item.getUserId(), type, content);

                for (JCCallCallback callback : mCallbacks) {
                    callback.onMessageReceive(type, content, item);
                }
            }
        });
    }

    @Override
    public void onClientStateChange(int state, int oldState) {
        // do nothing
    }

    /**
     * After a successful login, pending calls are fetched from the engine; a failed login does
     * nothing here.
     */
    @Override
    public void onLogin(boolean succ, int reason) {
        if (succ) {
            // 登录成功之后需要主动去拉相关接口信息
            JCLog.info(TAG, "\u62c9\u53d6\u672a\u63a5\u6765\u7535");
            JCParam.CallFetch param = new JCParam.CallFetch();
            MtcEngine.getInstance().fetchCalls(param);
        }
    }

    @Override
    public void onLogout(int reason) {
        // 挂断所有通话，并回调给外部
        Iterator<JCCallItem> itor = new ArrayList<>(mCallItems).iterator();
        while (itor.hasNext()) {
            JCCallItem item = itor.next();
            notifyCallItemRemove(item.getCallId(), JCCall.REASON_NOT_LOGIN, "");
        }
    }

    /**
     * A camera change may let the active call start sending video.
     */
    @Override
    public void onCameraUpdate() {
        startSendMediaIfNeed();
    }

    @Override
    public void onAudioOutputTypeChange(boolean bluetooth) {
        // do nothing
    }

    @Override
    public void onRenderStart(JCMediaDeviceVideoCanvas canvas) {

    }

    @Override
    public void onRenderReceived(JCMediaDeviceVideoCanvas canvas) {

    }

    /**
     * Starts video sending for the active call only when it is a video call with self upload on,
     * its state is from connecting to talking, and a camera or video file is open.
     */
    private void startSendMediaIfNeed() {
        JCCallItem item = getActiveCallItem();
        if (item != null && item.getVideo() && item.getUploadVideoStreamSelf() &&
                (item.getState() >= JCCall.STATE_CONNECTING &&
                        item.getState() <= JCCall.STATE_TALKING) &&
                (mMediaDevice.isCameraOpen() || mMediaDevice.isVideoFileOpen())) {
            JCParam.CallMedia param = new JCParam.CallMedia();
            param.type = 0;
            param.callId = item.getCallId();
            param.enable = true;
            // An open video file is sent in place of the camera; media operation 0 starts the
            // send.
            if (mMediaDevice.isVideoFileOpen()) {
                param.optionalValue = mMediaDevice.getVideoFileId();
            } else {
                param.optionalValue = mMediaDevice.getCamera();
            }
            MtcEngine.getInstance().callMedia(param);
        }
    }

    /**
     * Only MTC_CALL_VIDEO_SEND_ON counts as the peer sending video; any other status means not
     * sending.
     */
    private boolean isOtherUploadVideo(int type) {
        return type == MtcCallConstants.MTC_CALL_VIDEO_SEND_ON;
    }

    /**
     * Maps engine termination codes to JCCall reasons; any code not listed becomes REASON_OTHER.
     */
    private int translateFromMtcReason(int reason) {
        switch (reason) {
            case MtcCallConstants.MTC_CALL_TERM_NORMAL:
                return JCCall.REASON_NONE;
            case MtcCallConstants.MTC_CALL_TERM_BUSY:
                return JCCall.REASON_BUSY;
            case 1002:
                return JCCall.REASON_DECLINE;
            case 1100:
                return JCCall.REASON_TIMEOUT;
            case 1101:
                return JCCall.REASON_USER_OFFLINE;
            case 1102:
                return JCCall.REASON_NOT_FOUND;
            default:
                break;
        }
        return JCCall.REASON_OTHER;
    }

    /**
     * Only REASON_BUSY and REASON_DECLINE have engine codes of their own; every other reason is
     * sent as MTC_CALL_TERM_NORMAL, so REASON_DECLINE comes back as REASON_DECLINE through code
     * 1002.
     */
    private int translateToMtcReason(int reason) {
        switch (reason) {
            case JCCall.REASON_BUSY:
                return MtcCallConstants.MTC_CALL_TERM_BUSY;
            case JCCall.REASON_DECLINE:
                return 1002;
            default:
                break;
        }
        return MtcCallConstants.MTC_CALL_TERM_NORMAL;
    }
}
