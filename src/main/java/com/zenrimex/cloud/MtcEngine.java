/*
 * Wraps the native client SDK's static calls in a process-wide singleton. Most operations turn a
 * JCParam object into one or more native calls, usually stamping a fresh value from the shared
 * mCookie counter and returning it in a JCResult, so callers can match the later asynchronous
 * notification to their request. Native events come back through the static notified callback.
 * dealNotify routes them first through pending MtcWrapOperation entries, then through login,
 * logout and account-creation bookkeeping, and finally fans a JCNotify out to every registered
 * listener. initialize must succeed before the other native calls are usable, and dealActive uses
 * foreground and network state to decide whether the client is woken or allowed to sleep.
 */
package com.zenrimex.cloud;

import android.content.Context;
import android.text.TextUtils;

import com.justalk.cloud.avatar.ZpandTimer;
import com.justalk.cloud.lemon.MtcBuddy;
import com.justalk.cloud.lemon.MtcCall;
import com.justalk.cloud.lemon.MtcCallConstants;
import com.justalk.cloud.lemon.MtcCallDb;
import com.justalk.cloud.lemon.MtcCallExt;
import com.justalk.cloud.lemon.MtcCc;
import com.justalk.cloud.lemon.MtcCli;
import com.justalk.cloud.lemon.MtcCliCfg;
import com.justalk.cloud.lemon.MtcCliConstants;
import com.justalk.cloud.lemon.MtcCliDb;
import com.justalk.cloud.lemon.MtcConf;
import com.justalk.cloud.lemon.MtcConfConstants;
import com.justalk.cloud.lemon.MtcConstants;
import com.justalk.cloud.lemon.MtcFs;
import com.justalk.cloud.lemon.MtcFs2;
import com.justalk.cloud.lemon.MtcGroup;
import com.justalk.cloud.lemon.MtcGroupConstants;
import com.justalk.cloud.lemon.MtcIm;
import com.justalk.cloud.lemon.MtcImConstants;
import com.justalk.cloud.lemon.MtcImDb;
import com.justalk.cloud.lemon.MtcProf;
import com.justalk.cloud.lemon.MtcSgw;
import com.justalk.cloud.lemon.MtcUe;
import com.justalk.cloud.lemon.MtcUeConstants;
import com.justalk.cloud.lemon.MtcUeDb;
import com.justalk.cloud.lemon.MtcUser;
import com.justalk.cloud.lemon.MtcUserConstants;
import com.justalk.cloud.lemon.MtcUtil;
import com.justalk.cloud.lemon.MtcVer;

import java.io.File;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing the SDK constant interfaces lets ZOK, ZFAILED, ZMAXUINT and the MTC_* values be
 * used unqualified throughout the class.
 */
class MtcEngine implements
        MtcConstants,
        MtcCliConstants,
        MtcCallConstants,
        MtcConfConstants,
        MtcUserConstants,
        MtcImConstants,
        MtcUeConstants,
        MtcGroupConstants {

    final static String TAG = "MtcEngine";
    /**
     * Tag under which log() writes caller-supplied lines, whether they go to the native logger or
     * to android.util.Log.
     */
    final static String JCSDK = "JCSDK";

    /**
     * Read by dealActive, which keeps the client awake while this is true, and by the
     * incoming-call branch of dealNotify, which uses it to pick the alert variant.
     */
    protected boolean hasCalls = false;
    /**
     * Read only by dealActive; like hasCalls, it stops the client from being put to sleep while
     * the app is backgrounded or offline.
     */
    protected boolean hasMediaChannel = false;
    /**
     * When false, incoming calls are delivered to listeners without any Mtc_CallAlert being sent.
     */
    protected boolean sendAlert = true;

    /**
     * Set by initialize and used for the package name, the app version and the default SDK
     * directory.
     */
    private Context mContext;
    /**
     * Starts as true, so before the first setForeground call dealActive treats the app as being in
     * the foreground.
     */
    private boolean mForeground = true;
    /**
     * Becomes true only after Mtc_CliInit succeeds. It guards uninitialize against a double
     * destroy, and it makes log() write to the native logger instead of android.util.Log.
     */
    private boolean mHasInit = false;
    /**
     * Shared request counter. genCookie and the inline ++mCookie calls both pre-increment it, so
     * the first value handed out is 1. Methods read mCookie right after incrementing it, both to
     * pass it to the native call and to return it in the JCResult.
     */
    private int mCookie = 0;
    /**
     * Created lazily on the first add. dealNotify does nothing at all while this is still null.
     */
    private Set<MtcNotifyListener> mMtcNotifyListeners;
    /**
     * Cleared only when netChange reports MTC_CLI_NETWORK_NONE. Together with mForeground it
     * decides whether dealActive wakes the client.
     */
    private boolean mHasNet = true;
    /**
     * Kept from the last login so dealNotify can read autoCreate, username and password when a
     * no-user login failure arrives.
     */
    private JCParam.Login mLoginParam;
    private ScheduledFuture mLoginScheduled;
    private ScheduledFuture mLogoutScheduled;
    /**
     * A single worker thread is used only to wait out the login and logout timeouts. The timeout
     * actions themselves are posted to JCClientThreadImpl.
     */
    private ScheduledExecutorService mScheduledExecutor =
            new ScheduledThreadPoolExecutor(1);
    /**
     * Pending multi-step operations, currently registered only by fetchGroup. dealNotify lets them
     * claim matching notifications before any normal handling.
     */
    private Set<MtcWrapOperation> mWrapOperations;

    /**
     * Receives every notification that survives dealNotify's filtering, already parsed into a
     * JCNotify.
     */
    interface MtcNotifyListener {
        void onNotify(JCNotify jcNotify);
    }

    private MtcEngine() {

    }

    /**
     * Holder idiom: the JVM creates INSTANCE lazily, and only once, on the first getInstance call.
     */
    private static final class MtcEngineHolder {
        private static final MtcEngine INSTANCE = new MtcEngine();
    }

    static MtcEngine getInstance() {
        return MtcEngineHolder.INSTANCE;
    }

    /**
     * Entry point that initialize registers with the native layer by name, so its name and
     * signature must stay as they are. forceLogout and the login timeout also call it directly to
     * inject synthetic notifications. It always returns 0.
     */
    private static int notified(String name, int cookie, String info) {
        getInstance().dealNotify(name, cookie, info);
        return 0;
    }

    int genCookie() {
        return ++mCookie;
    }

    /**
     * Order matters here: load the native libraries, configure logging and the context, create the
     * log and profile directories, then call Mtc_CliInit. mHasInit is set only after both init and
     * the callback registration; every failure path returns false and leaves it unset.
     */
    JCResult initialize(JCParam.Init initParam) {
        JCResult result;
        mContext = initParam.context;
        // Unsupported ABIs are rejected before any library load, so a device without armeabi-v7a
        // or x86 never touches the native code.
        if (isSupport()) {
            if (initParam.needLoadLibrary) {
                try {
                    System.loadLibrary("zmf");
                    System.loadLibrary("mtc");
                } catch (UnsatisfiedLinkError e) {
                    JCLog.error(TAG, "链接错误");
                    return new JCResult(false);
                }
            }
            // A missing sdkInfoDir is filled in on the caller's param object, so the same object
            // carries the resolved path afterwards.
            if (TextUtils.isEmpty(initParam.sdkInfoDir)) {
                initParam.sdkInfoDir = JCUtils.getSdkInfoDir(mContext);
            }
            String packageName = mContext.getPackageName();
            MtcCliCfg.Mtc_CliCfgSetLogLevel(3);
            MtcCliCfg.Mtc_CliCfgSetAppVer(JCUtils.getAppVersion(mContext));
            final String logDir = initParam.sdkInfoDir + "/log";
            // mkdirs results are ignored; when the directory already exists this simply does
            // nothing.
            new File(logDir).mkdirs();
            MtcCliCfg.Mtc_CliCfgSetLogDir(logDir);
            MtcCliCfg.Mtc_CliCfgSetAppVer(JCUtils.getAppVersion(mContext));
            MtcCliCfg.Mtc_CliCfgSetContext(mContext);
            ZpandTimer.init(mContext, packageName);
            final String profilesDir = initParam.sdkInfoDir + "/profiles";
            new File(profilesDir).mkdirs();
            // Failure leaves mHasInit false, so a later uninitialize will not call Mtc_CliDestroy.
            if (ZOK != MtcCli.Mtc_CliInit(profilesDir, null)) {
                JCLog.error(TAG, "初始化错误");
                return new JCResult(false);
            }

            // This registration must come after Mtc_CliInit succeeds. The class name is turned
            // into JNI slash form, e.g. "com.zenrimex.cloud.MtcEngine" becomes
            // "com/zenrimex/cloud/MtcEngine", so renaming or moving this class breaks native
            // callbacks.
            MtcCli.Mtc_CliSetJavaNotify(MtcEngine.class.getName().replace('.', '/'), "notified");
            mHasInit = true;
            result = new JCResult(true);
        } else {
            JCLog.error(TAG, "不支持");
            result = new JCResult(false);
        }
        return result;
    }

    /**
     * Idempotent: a second call, or a call after a failed initialize, does nothing.
     */
    void uninitialize() {
        if (mHasInit) {
            MtcCli.Mtc_CliDestroy();
            mHasInit = false;
        }
    }

    /**
     * Only type 0 is handled, and other types are ignored. The native layer is told about the new
     * network first, then dealActive re-evaluates wake state with the updated mHasNet.
     */
    void netChange(JCParam.Net netParm) {
        if (netParm.type == 0) {
            MtcCli.Mtc_CliNetworkChanged(netParm.newNetType);
            mHasNet = netParm.newNetType != MTC_CLI_NETWORK_NONE;
            MtcCli.Mtc_CliGetState();
            dealActive();
        }
    }

    /**
     * Every foreground change immediately re-runs dealActive, which may wake the client or put it
     * to sleep.
     */
    void setForeground(boolean foreground) {
        mForeground = foreground;
        dealActive();
    }

    /**
     * Below API 21 only the two legacy CPU_ABI fields are checked; from 21 on, the whole
     * SUPPORTED_ABIS list is scanned. For example, a list of {"arm64-v8a", "armeabi-v7a"} matches
     * at its second entry and returns true.
     */
    private boolean isSupport() {
        boolean isSupport = false;
        if (android.os.Build.VERSION.SDK_INT < 21) {
            if (TextUtils.equals(android.os.Build.CPU_ABI, "armeabi-v7a")
                    || TextUtils.equals(android.os.Build.CPU_ABI2, "armeabi-v7a")
                    || TextUtils.equals(android.os.Build.CPU_ABI, "x86")
                    || TextUtils.equals(android.os.Build.CPU_ABI2, "x86")) {
                isSupport = true;
            }
        } else {
            for (String abi : android.os.Build.SUPPORTED_ABIS) {
                if (TextUtils.equals(abi, "armeabi-v7a") || TextUtils.equals(abi, "x86")) {
                    isSupport = true;
                    break;
                }
            }
        }
        return isSupport;
    }


    String getDeviceId() {
        return MtcCli.Mtc_CliGetDevId();
    }

    /**
     * Opens the per-user profile, writes credentials and server into the UE database, applies and
     * saves the settings, sets the proxy, starts the client, publishes device info and only then
     * submits the login. A true result only means the request was accepted; the outcome arrives
     * later as a login-ok or login-failure notification.
     */
    JCResult login(JCParam.Login loginParam) {
        JCResult result;
        mLoginParam = loginParam;
        MtcCli.Mtc_CliOpen(loginParam.username);
        MtcUeDb.Mtc_UeDbSetUserName(loginParam.username);
        MtcUeDb.Mtc_UeDbSetNetwork(loginParam.server);
        MtcUeDb.Mtc_UeDbSetAppKey(loginParam.appkey);
        MtcUeDb.Mtc_UeDbSetPassword(loginParam.password);
        MtcUeDb.Mtc_UeDbSetIdType(MTC_USER_ID_USERNAME);
        MtcImDb.Mtc_ImDbSetAutoRecv(true);
        MtcCliDb.Mtc_CliDbApplyAll();
        MtcProf.Mtc_ProfSaveProvision();
        MtcCliDb.Mtc_CliDbSetHttpProxy(loginParam.proxy);
        MtcCli.Mtc_CliStart();
        MtcImDb.Mtc_ImDbSetAutoRecv(true);
        MtcCli.Mtc_CliSetDevInfo("DeviceInfo.terminal_sw_version", android.os.Build.VERSION.RELEASE);
        MtcCli.Mtc_CliSetDevInfo("DeviceInfo.terminal_model", android.os.Build.MODEL);
        MtcCli.Mtc_CliSetDevInfo("DeviceInfo.terminal_vendor", android.os.Build.MANUFACTURER);
        MtcCli.Mtc_CliSetDevInfo("DeviceInfo.client_version", MtcVer.Mtc_GetLemonVersion());
        MtcCli.Mtc_CliSetDevInfo("DeviceInfo.lang", Locale.getDefault().toString());
        MtcCallDb.Mtc_CallDbSetTtoRecv(false);
        MtcCallDb.Mtc_CallDbSetTtoSend(false);
        // The timeout is armed only when the login request was accepted. It is cancelled by the
        // login-ok, login-failure and create-failure notifications, and by logout.
        if (ZOK == MtcCli.Mtc_CliLogin(1, null)) {
            startLoginTimer(loginParam.timeout);
            result = new JCResult(true);
        } else {
            result = new JCResult(false);
        }
        return result;
    }

    /**
     * Always reports success. The login timer is stopped first so that a pending login timeout
     * cannot fire after logout. If the native layer refuses the logout, forceLogout synthesizes
     * the logout notification right away; otherwise the logout timer bounds the wait for the
     * server's reply.
     */
    JCResult logout(JCParam.Logout logoutParam) {
        JCResult result = new JCResult(true);
        stopLoginTimer();
        if (MtcCli.Mtc_CliLogout() != ZOK) {
            forceLogout();
        } else {
            startLogoutTimer(logoutParam.timeout);
        }
        return result;
    }

    /**
     * The returned JCResult carries no cookie, although one is consumed for the request.
     */
    JCResult setName(JCParam.UeProperty propertyParam) {
        return new JCResult(
                MtcUe.Mtc_UeSetProperty(++mCookie, "Basic.NickName", propertyParam.name) == ZOK);
    }

    /**
     * The cookie is taken before the loop so that it is the one both sent and returned. Empty IDs
     * are skipped silently, and IDs whose URI is invalid are logged and skipped. Valid URIs are
     * lowercased. An input with no valid IDs still sends the query, with the list "[]".
     */
    JCResult queryUserStatus(JCParam.QueryUserStatus queryUserStatus) {
        ++mCookie;
        JSONArray jsonArray = new JSONArray();
        String userId;
        for (String s : queryUserStatus.userIdList) {
            userId = s;
            if (!TextUtils.isEmpty(userId)) {
                userId = userIdToUserUri(userId);
                if (MtcUser.Mtc_UserIsValidUri(userId)) {
                    jsonArray.put(userId.toLowerCase());
                } else {
                    JCLog.error(TAG, "invalid user id:" + s);
                }
            }
        }
        return new JCResult(
                MtcBuddy.Mtc_BuddyQueryUsersStatus(mCookie, jsonArray.toString(), null) == ZOK,
                mCookie, 0);
    }

    JCResult addPushInfo(JCParam.Push pushParam) {
        return new JCResult(
                MtcCli.Mtc_CliSetPushParm(pushParam.data) == ZOK);
    }

    /**
     * A non-empty groupId wins and is used as the target unchanged; otherwise the userId is
     * converted to a URI. If building the JSON throws, ret stays ZFAILED. Because the increment
     * sits inside the send call, the returned cookie is then the previous counter value.
     */
    JCResult sendMessage(JCParam.Message messageParam) {
        String target = "";
        if (!TextUtils.isEmpty(messageParam.groupId)) {
            target = messageParam.groupId;
        } else {
            target = userIdToUserUri(messageParam.userId);
        }
        int ret = ZFAILED;
        JSONObject params;
        try {
            params = new JSONObject();
            params.put("MtcImDisplayNameKey", messageParam.displayName);
            params.put("MtcImUserDataKey", messageParam.messageInfo);
            ret = MtcIm.Mtc_ImSendInfo(++mCookie,
                    target, messageParam.messageType,
                    messageParam.messageContent, params.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new JCResult(ret == ZOK, mCookie, 0);
    }

    /**
     * Asks the IM module to refresh, under a fresh cookie that is returned for matching the
     * results.
     */
    JCResult fetchMessage(JCParam.MessageFetch messageFetch) {
        return new JCResult(
                MtcIm.Mtc_ImRefresh(++mCookie, null, 0) == ZOK, mCookie, 0);
    }

    /**
     * Types 0, 1 and 2 upload, download and cancel. Upload and download succeed when the returned
     * value is not ZINVALIDID, and that value is passed back as the third JCResult field; it is
     * the kind of value a cancel request takes as sessId. Any other type makes no native call.
     */
    JCResult dealFile(JCParam.FileDeal fileParam) {
        JCResult jcResult;
        if (fileParam.type == 0) { //上传
            int ret = MtcFs2.Mtc_Fs2Upload(++mCookie, "file", fileParam.path, fileParam.expireTime);
            jcResult = new JCResult(ret != ZINVALIDID, mCookie, ret);
        } else if (fileParam.type == 1) { //下载
            int ret = MtcFs2.Mtc_Fs2Download(++mCookie, fileParam.uri, fileParam.path, 0);
            jcResult = new JCResult(ret != ZINVALIDID, mCookie, ret);
        } else if (fileParam.type == 2) { //取消
            jcResult = new JCResult(
                    MtcFs.Mtc_FsCancel(fileParam.sessId) == ZOK);
        } else {
            jcResult = new JCResult(ZFALSE == ZOK);
        }
        return jcResult;
    }

    /**
     * The native call returns ZMAXUINT on failure. On success the JCResult carries the call ID and
     * the name the native layer assigns to that call.
     */
    JCResult call(JCParam.Call call) {
        JCResult jcResult;
        try {
            JSONObject params = new JSONObject();
            params.put("MtcCallInfoHasVideoKey", call.video);
            params.put("MtcCallInfoDisplayNameKey", call.displayName);
            params.put("MtcCallInfoUserDataKey", call.extraParam);

            int callId = MtcCall.Mtc_CallJ(userIdToUserUri(call.userId),
                    0, params.toString());
            if (callId != ZMAXUINT) {
                jcResult = new JCResult(true, callId, MtcCall.Mtc_CallGetName(callId));
            } else {
                jcResult = new JCResult(false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            jcResult = new JCResult(false);
        }
        return jcResult;
    }

    /**
     * Call IDs are kept as long values by the callers but narrowed to int here, as in every
     * call-level method below.
     */
    JCResult term(JCParam.Term termParam) {
        int ret = MtcCall.Mtc_CallTerm((int) termParam.callId,
                termParam.reason, termParam.desc);
        return new JCResult(ret == ZOK);
    }

    JCResult answer(JCParam.Answer answerParam) {
        int ret = MtcCall.Mtc_CallAnswer((int) answerParam.callId, 0,
                true, answerParam.video);
        return new JCResult(ret == ZOK);
    }

    /**
     * Dispatch by type: 0 attaches or detaches the camera, 1 sets mic mute, 2 sets speaker mute, 3
     * sets mixed voice, 4 switches video sending, 5 starts or stops call recording and 6 starts or
     * stops video recording. Unknown types leave ret at ZFAILED.
     */
    JCResult callMedia(JCParam.CallMedia callMediaParam) {
        int ret = ZFAILED;
        if (callMediaParam.type == 0) {
            if (callMediaParam.enable) {
                ret = MtcCall.Mtc_CallCameraAttach((int) callMediaParam.callId,
                        callMediaParam.optionalValue);
            } else {
                ret = MtcCall.Mtc_CallCameraDetach((int) callMediaParam.callId);
            }
        } else if (callMediaParam.type == 1) {
            ret = MtcCall.Mtc_CallSetMicMute((int) callMediaParam.callId,
                    callMediaParam.enable);
        } else if (callMediaParam.type == 3) {
            ret = MtcCall.Mtc_CallSetMixVoice((int) callMediaParam.callId,
                    callMediaParam.enable);
        } else if (callMediaParam.type == 2) {
            ret = MtcCall.Mtc_CallSetSpkMute((int) callMediaParam.callId,
                    callMediaParam.enable);
        } else if (callMediaParam.type == 4) {
            // Enabling passes MTC_CALL_VIDEO_SEND_ON; disabling passes the literal value shown.
            ret = MtcCall.Mtc_CallVideoSetSend((int) callMediaParam.callId,
                    callMediaParam.enable ? MTC_CALL_VIDEO_SEND_ON : 1668245094);
        } else if (callMediaParam.type == 5) {
            if (callMediaParam.enable) {
                ret = MtcCall.Mtc_CallRecCallStart((int) callMediaParam.callId,
                        callMediaParam.optionalValue, (short) 2);
            } else {
                ret = MtcCall.Mtc_CallRecCallStop((int) callMediaParam.callId);
            }
        } else if (callMediaParam.type == 6) {
            try {
                JSONObject params = new JSONObject();
                params.put("MtcMediaFileTypeKey", 12);
                params.put("MtcMediaVideoQualityKey", 2);
                params.put("MtcMediaVideoFillModeKey", 0);
                params.put("MtcMediaVideoFrameRateKey", 30);
                if (callMediaParam.remote) {
                    // The recording option for the received video is 4 when bothAudio is set and 3
                    // otherwise; for the sent video, below, it is 4 and 2.
                    params.put("MtcMediaVideoRecordOptionKey", callMediaParam.bothAudio ? 4 : 3);
                    if (callMediaParam.enable) {
                        ret = MtcCall.Mtc_CallRecRecvVideoStart((int) callMediaParam.callId, callMediaParam.optionalValue,
                                callMediaParam.videoRecordWidth, callMediaParam.videoRecordHeight, params.toString());
                    } else {
                        ret = MtcCall.Mtc_CallRecRecvVideoStop((int) callMediaParam.callId);
                    }
                } else {
                    params.put("MtcMediaVideoRecordOptionKey", callMediaParam.bothAudio ? 4 : 2);
                    if (callMediaParam.enable) {
                        ret = MtcCall.Mtc_CallRecSendVideoStart((int) callMediaParam.callId, callMediaParam.optionalValue,
                                callMediaParam.videoRecordWidth, callMediaParam.videoRecordHeight, params.toString());
                    } else {
                        ret = MtcCall.Mtc_CallRecSendVideoStop((int) callMediaParam.callId);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return new JCResult(ret == ZOK);
    }

    JCResult callStreamData(JCParam.CallMessage streamParam) {
        return new JCResult(
                MtcCall.Mtc_CallSendStreamData((int) streamParam.callId, true,
                        streamParam.messageType, streamParam.content) == ZOK);
    }

    JCResult callMessage(JCParam.CallMessage messageParam) {
        return new JCResult(
                MtcCall.Mtc_CallInfo((int) messageParam.callId, messageParam.content)
                        == ZOK);
    }

    JCResult fetchCalls(JCParam.CallFetch callFetchParam) {
        return new JCResult(MtcCallExt.Mtc_CallQueryMissed() == ZOK);
    }

    /**
     * Always reports success, including when an exception occurs, in which case the content is an
     * empty string. Each missing statistic becomes "". Note that the "Mtp" key holds the value
     * from Mtc_CallGetMptStat.
     */
    JCResult callStatistics(JCParam.CallStatistics callStatisticsParam) {
        JCResult jcResult;
        try {
            JSONObject j = new JSONObject();
            String s = MtcCall.Mtc_CallGetAudioStat((int) callStatisticsParam.callId);
            j.put("Audio", TextUtils.isEmpty(s) ? "" : s);
            s = MtcCall.Mtc_CallGetVideoStat((int) callStatisticsParam.callId);
            j.put("Video", TextUtils.isEmpty(s) ? "" : s);
            s = MtcCall.Mtc_CallGetMptStat((int) callStatisticsParam.callId);
            j.put("Mtp", TextUtils.isEmpty(s) ? "" : s);
            jcResult = new JCResult(true, j.toString());
        } catch (Exception e) {
            e.printStackTrace();
            jcResult = new JCResult(true, "");
        }
        return jcResult;
    }

    JCResult fetchGroup(JCParam.GroupFetch groupFetchParms) {
        int ret = MtcGroup.Mtc_GroupRefresh(++mCookie,
                groupFetchParms.groupId, groupFetchParms.updateTime);
        // A wrap operation is registered only for a single-group fetch that was accepted. Its
        // cookie ties it to the replies, so dealNotify can hand them to it and hold back the
        // notification until the operation reports finish.
        if (!TextUtils.isEmpty(groupFetchParms.groupId) && ret == ZOK) {
            MtcWrapOperation groupOperation = new MtcWrapOperation();
            groupOperation.groupFetchParms = groupFetchParms;
            groupOperation.cookie = mCookie;
            groupOperation.type = 0;
            addWrapOperation(groupOperation);
        }
        return new JCResult(ret == ZOK, mCookie, 0);
    }

    /**
     * The cookie is incremented before the try block, so it is returned even when building the
     * JSON fails and nothing is sent. Each member becomes an object holding its URI, relation
     * type, display name and tag.
     */
    JCResult createGroup(JCParam.GroupCreate groupCreateParam) {
        int ret = ZFAILED;
        ++mCookie;
        JSONObject j;
        try {
            j = new JSONObject();
            j.put("PropertyControl", 0x02);
            JSONArray jsonArray = new JSONArray();
            for (JCParam.GroupCreateMember member : groupCreateParam.members) {
                JSONObject memberObject = new JSONObject();
                memberObject.put("UserUri", userIdToUserUri(member.userId));
                memberObject.put("RelationType", member.memberType);
                memberObject.put("DisplayName", member.displayName);
                memberObject.put("Tag", member.tag);
                jsonArray.put(memberObject);
            }
            ret = MtcGroup.Mtc_GroupCreate(mCookie, 0, groupCreateParam.groupName, j.toString(),
                    jsonArray.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new JCResult(ret == ZOK, mCookie, 0);
    }

    /**
     * Sends only the name, together with the same PropertyControl value that createGroup uses.
     */
    JCResult updateGroup(JCParam.GroupUpdate groupUpdateParam) {
        JSONObject jsonObject;
        int ret = ZFAILED;
        ++mCookie;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("Name", groupUpdateParam.groupName);
            jsonObject.put("PropertyControl", 0x02);
            ret = MtcGroup.Mtc_GroupSetProperties(mCookie, groupUpdateParam.groupId,
                    jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return new JCResult(ret == ZOK, mCookie, 0);
    }

    /**
     * The cookie is consumed inside the call argument and then read back for the result.
     */
    JCResult dissolveGroup(JCParam.GroupDissolve groupDissolveParam) {
        return new JCResult(
                MtcGroup.Mtc_GroupRemove(++mCookie, groupDissolveParam.groupId) == ZOK,
                mCookie, 0);
    }

    /**
     * The user ID is converted to a URI; if the native formatter returns an empty string, the raw
     * ID is sent instead.
     */
    JCResult leaveGroup(JCParam.GroupLeave groupLeaveParam) {
        String userUri = userIdToUserUri(groupLeaveParam.userId);
        int ret = MtcGroup.Mtc_GroupRemoveRelation(++mCookie, groupLeaveParam.groupId, userUri);
        return new JCResult(ret == ZOK, mCookie, 0);
    }

    JCResult updateSelf(JCParam.GroupUpdateSelf groupUpdateSelfParam) {
        String userUri = userIdToUserUri(groupUpdateSelfParam.userId);
        int ret = MtcGroup.Mtc_GroupUpdateRelation(++mCookie, groupUpdateSelfParam.groupId,
                groupUpdateSelfParam.memberType, userUri, groupUpdateSelfParam.displayName,
                groupUpdateSelfParam.tag);
        return new JCResult(ret == ZOK, mCookie, 0);
    }

    /**
     * Example: members A with type 0, B with type 1 and C with type 2 produce ListToAdd [A's
     * object], ListToRemove ["B's URI"] and ListToUpdate [C's object]. Removals are bare URI
     * strings, while additions and updates are full objects.
     */
    JCResult dealGroupMembers(JCParam.GroupDealMembers groupDealMembersParam) {
        int ret = ZFAILED;
        JSONObject j;
        ++mCookie;
        try {
            JSONArray addArray = new JSONArray();
            JSONArray updateArray = new JSONArray();
            JSONArray removeArray = new JSONArray();
            for (JCParam.GroupDealMember dealMember : groupDealMembersParam.dealMembers) {
                // dealType: 0 add, 1 remove, anything else update
                if (dealMember.dealType == 1) {
                    removeArray.put(userIdToUserUri(dealMember.userId));
                    continue;
                }
                JSONObject object = new JSONObject();
                object.put("UserUri", userIdToUserUri(dealMember.userId));
                object.put("RelationType", dealMember.memberType);
                object.put("DisplayName", dealMember.displayName);
                object.put("Tag", dealMember.tag);
                if (dealMember.dealType == 0) {
                    addArray.put(object);
                } else {
                    updateArray.put(object);
                }
            }
            JSONObject object = new JSONObject();
            object.put("ListToAdd", addArray);
            object.put("ListToRemove", removeArray);
            object.put("ListToUpdate", updateArray);
            ret = MtcGroup.Mtc_GroupSetRelations(mCookie, groupDealMembersParam.groupId,
                    object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new JCResult(ret == ZOK, mCookie, 0);
    }

    /**
     * Type 0 logs at info level and type 1 at error level; any other type logs nothing. The result
     * is always true.
     */
    JCResult log(JCParam.Log logParam) {
        if (logParam.type == 0) {
            if (mHasInit) {
                MtcUtil.Mtc_AnyLogInfoStr(JCSDK, logParam.log);
            } else {
                android.util.Log.i(JCSDK, logParam.log);
            }
        } else if (logParam.type == 1) {
            if (mHasInit) {
                MtcUtil.Mtc_AnyLogErrStr(JCSDK, logParam.log);
            } else {
                android.util.Log.e(JCSDK, logParam.log);
            }
        }
        return new JCResult(true);
    }

    JCResult queryConf(JCParam.ConfQuery confQueryParam) {
        // Unlike most methods, the cookie is the third argument here.
        int ret = MtcConf.Mtc_ConfQueryRoom(0, confQueryParam.channelId, ++mCookie);
        return new JCResult(ret == ZOK, mCookie, 0);
    }

    /**
     * The local media flags are ORed into the base state, so an audio-only join sends
     * MTC_CONF_STATE_BASE | MTC_CONF_STATE_AUDIO. URI mode calls Mtc_ConfJoin with just the state
     * and display name. Room mode calls Mtc_ConfJoinRoom with capacity, quality and smooth mode,
     * and adds the web-casting URI and password only when they are non-empty.
     */
    JCResult joinConf(JCParam.ConfJoin confJoinParam) {
        JCResult jcResult;
        int state = MTC_CONF_STATE_BASE;
        if (confJoinParam.localAudio) {
            state |= MTC_CONF_STATE_AUDIO;
        }
        if (confJoinParam.localVideo) {
            state |= MTC_CONF_STATE_VIDEO;
        }

        long ret;
        JSONObject j;
        try {
            j = new JSONObject();
            j.put("MtcConfStateKey", state);
            if (confJoinParam.joinUriMode) {
                j.put("MtcConfDisplayNameKey", confJoinParam.displayName);
                ret = MtcConf.Mtc_ConfJoin(confJoinParam.channelId, genCookie(),
                        confJoinParam.password, 7, j.toString());
            } else {
                j.put("MtcConfCapacityKey", confJoinParam.capacity);
                if (!TextUtils.isEmpty(confJoinParam.webCastingUri)) {
                    j.put("MtcConfWebCastingUriKey", confJoinParam.webCastingUri);
                }
                if (!TextUtils.isEmpty(confJoinParam.password)) {
                    j.put("MtcConfPasswordKey", confJoinParam.password);
                }
                j.put("MtcConfQualityGradeKey", confJoinParam.maxResolution);
                if (confJoinParam.smoothMode) {
                    j.put("MtcConfSmoothModeKey", true);
                }
                ret = MtcConf.Mtc_ConfJoinRoom(confJoinParam.regionId, confJoinParam.channelId,
                        ++mCookie, confJoinParam.displayName, true, j.toString());
            }
            // ZMAXUINT signals failure. Otherwise the returned ID, a long, is carried in the
            // result.
            if (ret != ZMAXUINT) {
                jcResult = new JCResult(true, ret);
            } else {
                jcResult = new JCResult(false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            jcResult = new JCResult(false);
        }

        return jcResult;
    }

    JCResult joinConfEx(JCParam.ConfJoinEx confJoinParam) {
        JCResult jcResult;
        // MTC_CONF_ROLE_MEMBER is always ORed in, so the caller's role can add flags but cannot
        // remove the member role.
        long ret = MtcConf.Mtc_ConfJoinEx(confJoinParam.confUri, ++mCookie,
                confJoinParam.displayName, MTC_CONF_ROLE_MEMBER | confJoinParam.role, "");
        if (ret != ZMAXUINT) {
            jcResult = new JCResult(true, ret);
        } else {
            jcResult = new JCResult(false);
        }
        return jcResult;
    }

    /**
     * Type 0 leaves the conference and type 1 cancels a reservation; any other type reports
     * failure without a native call.
     */
    JCResult leaveConf(JCParam.ConfLeave leaveParam) {
        int ret = ZFAILED;
        if (leaveParam.type == 0) {
            ret = MtcConf.Mtc_ConfLeave(leaveParam.confId);
        } else if (leaveParam.type == 1) {
            ret = MtcConf.Mtc_ConfCancelReservation(0, leaveParam.confId);
        }
        return new JCResult(ret == ZOK);
    }

    /**
     * Without a recipient, content longer than 4096 characters goes through bypass data whatever
     * its type. Otherwise a type string that contains "text", with the double quotes around it, is
     * sent as text and anything else as typed data. With a recipient there is no length check, so
     * a 5000-character text goes to that user through Mtc_ConfSendText.
     */
    JCResult sendConfMessage(JCParam.ConfMessage confMessageParam) {
        int ret = ZFAILED;
        if (TextUtils.isEmpty(confMessageParam.toUserID)) {
            if (confMessageParam.content.length() > 4096) {
                ret = MtcConf.Mtc_ConfSendBypassData(confMessageParam.confId,
                        confMessageParam.type, confMessageParam.content);
            } else if (confMessageParam.type.contains("\"text\"")) {
                ret = MtcConf.Mtc_ConfSendText(confMessageParam.confId,
                        null, confMessageParam.content);
            } else {
                ret = MtcConf.Mtc_ConfSendData(confMessageParam.confId,
                        null, confMessageParam.type, confMessageParam.content);
            }
        } else {
            String userUri = userIdToUserUri(confMessageParam.toUserID);
            if (confMessageParam.type.contains("\"text\"")) {
                ret = MtcConf.Mtc_ConfSendText(confMessageParam.confId,
                        userUri, confMessageParam.content);
            } else {
                ret = MtcConf.Mtc_ConfSendData(confMessageParam.confId,
                        userUri, confMessageParam.type, confMessageParam.content);
            }
        }
        return new JCResult(ret == ZOK);
    }

    JCResult confSendCmd(JCParam.ConfCommand confCommandParam) {
        int ret;
        // The prefix is written back into the caller's param object. For example, "Mute" becomes
        // "MtcConfCmdMute", while "MtcConfCmdMute" passes through unchanged.
        if (!confCommandParam.name.startsWith("Mtc")) {
            confCommandParam.name = "MtcConfCmd" + confCommandParam.name;
        }
        ret = MtcConf.Mtc_ConfCommand(confCommandParam.confId, confCommandParam.name,
                confCommandParam.param);
        return new JCResult(ret == ZOK);
    }

    /**
     * Types 0, 1 and 2 start or stop sending with the values 1, 2 and 3. Type 3 requests a user's
     * video, 4 sets video capture, 5 subscribes to audio, 6 controls CDN, 7 controls server
     * recording and 8 controls screen sharing. Unknown types leave ret at ZFALSE.
     */
    JCResult confMedia(JCParam.ConfMedia confMediaParam) {
        int ret = ZFALSE;
        if (confMediaParam.type == 2) {
            if (confMediaParam.on) {
                ret = MtcConf.Mtc_ConfStartSend(confMediaParam.confId, 3);
            } else {
                ret = MtcConf.Mtc_ConfStopSend(confMediaParam.confId, 3);
            }
        } else if (confMediaParam.type == 0) {
            if (confMediaParam.on) {
                ret = MtcConf.Mtc_ConfStartSend(confMediaParam.confId, 1);
            } else {
                ret = MtcConf.Mtc_ConfStopSend(confMediaParam.confId, 1);
            }
        } else if (confMediaParam.type == 1) {
            if (confMediaParam.on) {
                ret = MtcConf.Mtc_ConfStartSend(confMediaParam.confId, 2);
            } else {
                ret = MtcConf.Mtc_ConfStopSend(confMediaParam.confId, 2);
            }
        } else if (confMediaParam.type == 5) {
            ret = MtcConf.Mtc_ConfSubscribeAudio(confMediaParam.confId, confMediaParam.on);
        } else if (confMediaParam.type == 3) {
            JSONObject j;
            try {
                j = new JSONObject();
                j.put("MtcConfUserUriKey", confMediaParam.uri);
                j.put("MtcConfPictureSizeKey", confMediaParam.pictureSize);
                j.put("MtcConfFrameRateKey", confMediaParam.frameRate);
                ret = MtcConf.Mtc_ConfCommand(confMediaParam.confId, "MtcConfCmdRequestVideo",
                        j.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (confMediaParam.type == 4) {
            ret = MtcConf.Mtc_ConfSetVideoCapture(confMediaParam.confId, confMediaParam.camera);
        } else if (confMediaParam.type == 6) {
            if (confMediaParam.on) {
                ret = MtcConf.Mtc_ConfStartCdn(confMediaParam.confId);
            } else {
                ret = MtcConf.Mtc_ConfStopCdn(confMediaParam.confId);
            }
        } else if (confMediaParam.type == 7) {
            if (confMediaParam.on) {
                // A value of -1 skips setting the video level. When it is set, the result of that
                // command is ignored and only the start-record result decides success.
                if (confMediaParam.recordResolution != -1) {
                    try {
                        JSONObject j = new JSONObject();
                        j.put("MtcConfVideoLevelKey",
                                confMediaParam.recordResolution);
                        MtcConf.Mtc_ConfCommand(confMediaParam.confId,
                                "MtcConfCmdReplaySetVideoLevel", j.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                ret = MtcConf.Mtc_ConfCommand(confMediaParam.confId, "MtcConfCmdReplayStartRecord",
                        confMediaParam.recordParam);
            } else {
                ret = MtcConf.Mtc_ConfCommand(confMediaParam.confId, "MtcConfCmdReplayStopRecord",
                        confMediaParam.recordParam);
            }
        } else if (confMediaParam.type == 8) {
            if (confMediaParam.on) {
                ret = MtcConf.Mtc_ConfSetScreenCapture(confMediaParam.confId, confMediaParam.camera);
                // The local user is named as the screen user only when screen capture was set up
                // successfully; turning sharing off only clears the screen user.
                if (ret == ZOK) {
                    ret = MtcConf.Mtc_ConfSetScreenUser(confMediaParam.confId,
                            MtcUe.Mtc_UeGetUri());
                }
            } else {
                ret = MtcConf.Mtc_ConfSetScreenUser(confMediaParam.confId, null);
            }
        }
        return new JCResult(ret == ZOK);
    }

    /**
     * Always reports success, with "" as content if JSON building fails. Participant entries are
     * keyed by the caller's user ID rather than its URI, and participants with no statistics are
     * left out.
     */
    JCResult confStatistics(JCParam.ConfStatistics confStatisticsParam) {
        JCResult jcResult;
        try {
            JSONObject j = new JSONObject();
            String s = MtcConf.Mtc_ConfGetStatistics(confStatisticsParam.confId,
                    "MtcConfStsConfig", null);
            j.put("Config", TextUtils.isEmpty(s) ? "" : s);
            s = MtcConf.Mtc_ConfGetStatistics(confStatisticsParam.confId,
                    "MtcConfStsNetwork", null);
            j.put("Network", TextUtils.isEmpty(s) ? "" : s);
            s = MtcConf.Mtc_ConfGetStatistics(confStatisticsParam.confId,
                    "MtcConfStsTransport", null);
            j.put("Transport", TextUtils.isEmpty(s) ? "" : s);
            JSONArray array = new JSONArray();
            for (String part : confStatisticsParam.parts) {
                String partStatistics = MtcConf.Mtc_ConfGetStatistics(confStatisticsParam.confId,
                        "MtcConfStsParticipant", userIdToUserUri(part));
                if (!TextUtils.isEmpty(partStatistics)) {
                    JSONObject object = new JSONObject();
                    object.put(part, partStatistics);
                    array.put(object);
                }
            }
            j.put("Participants", array);
            jcResult = new JCResult(true, j.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            jcResult = new JCResult(true, "");
        }
        return jcResult;
    }

    JCResult confUpdateCustomProperty(JCParam.ConfCustomProperty confCustomPropertyParam) {
        JSONObject object = new JSONObject();
        // A key that fails to be added is skipped on its own; the others are still sent. The
        // result carries cookie 0 because no cookie is used.
        for (Map.Entry<String, String> entry : confCustomPropertyParam.mapCustomProperty.entrySet()) {
            try {
                object.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        int ret = MtcConf.Mtc_ConfSetProp(confCustomPropertyParam.confId, "MtcConfDataKey", object.toString());
        return new JCResult(ret == ZOK, 0, 0);
    }

    JCResult confInviteSipUser(JCParam.ConfInviteSipUser confInviteSipUserParam) {
        // Empty optional strings are sent as null. The channel number is sent as its decimal
        // string.
        int ret = MtcSgw.Mtc_SgwDeliSipInviteX(++mCookie,
                String.valueOf(confInviteSipUserParam.channelNumber),
                confInviteSipUserParam.password, confInviteSipUserParam.userId,
                TextUtils.isEmpty(confInviteSipUserParam.callerNum)
                        ? null : confInviteSipUserParam.callerNum,
                TextUtils.isEmpty(confInviteSipUserParam.coreNetId)
                        ? null : confInviteSipUserParam.coreNetId,
                TextUtils.isEmpty(confInviteSipUserParam.param)
                        ? null : confInviteSipUserParam.param);
        return new JCResult(ret == ZOK, mCookie, 0);
    }

    /**
     * Capacity and view mode are fixed values, and only quality and display name come from the
     * caller. A JSON failure is only printed, and the create request is still sent with whatever
     * keys were added.
     */
    JCResult callCenterCreate(JCParam.CallCenterCreate callCenterCreateParam) {
        JSONObject object = new JSONObject();
        try {
            object.put("MtcConfCapacityKey", 16);
            object.put("MtcConfViewModeKey", 1);
            object.put("MtcConfQualityGradeKey", callCenterCreateParam.maxResolution);
            object.put("MtcConfDisplayNameKey", callCenterCreateParam.displayName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        int ret = MtcCc.Mtc_CcCreate(++mCookie, callCenterCreateParam.callNumber, true,
                callCenterCreateParam.serialNumber, object.toString());
        return new JCResult(ret == ZOK, mCookie, 0);
    }

    JCResult callCenterQueryWaitCount() {
        // Only success is reported; the count itself does not appear in this result.
        int ret = MtcCc.Mtc_CcGetWaitCount();
        return new JCResult(ret == ZOK);
    }

    JCResult callCenterCheckIn(JCParam.CallCenterCheckIn callCenterCheckInParam) {
        // A cookie is consumed but not returned, so replies to a check-in cannot be matched
        // through this result.
        int ret = MtcCc.Mtc_CcCheckIn(++mCookie, "", callCenterCheckInParam.groupId, 0);
        return new JCResult(ret == ZOK);
    }

    JCResult callCenterCheckOut() {
        int ret = MtcCc.Mtc_CcCheckOut(++mCookie);
        return new JCResult(ret == ZOK, mCookie, 0);
    }

    JCResult callCenterKeepAlive() {
        int ret = MtcCc.Mtc_CcKeepAlive(++mCookie);
        return new JCResult(ret == ZOK);
    }

    JCResult callCenterApply(JCParam.CallCenterApply callCenterApplyParam) {
        // Uses the cookie supplied by the caller instead of the shared counter.
        int ret = MtcCc.Mtc_CcApply(callCenterApplyParam.cookie, callCenterApplyParam.type);
        return new JCResult(ret == ZOK);
    }

    /**
     * The set is created lazily. Because it is a HashSet, adding the same listener twice keeps one
     * entry.
     */
    void addMtcNotifyListener(MtcNotifyListener mtcNotifyListener) {
        if (mMtcNotifyListeners == null) {
            mMtcNotifyListeners = new HashSet<>();
        }
        mMtcNotifyListeners.add(mtcNotifyListener);
    }

    void removeMtcNotifyListener(MtcNotifyListener mtcNotifyListener) {
        if (mMtcNotifyListeners != null) {
            mMtcNotifyListeners.remove(mtcNotifyListener);
        }
    }

    /**
     * Stops and closes the client, then feeds a synthetic logout notification through notified.
     * dealNotify handles it like a server logout, stopping the logout timer and the client, and
     * delivers it to listeners.
     */
    private void forceLogout() {
        MtcCli.Mtc_CliStop();
        MtcCli.Mtc_CliClose();
        JSONObject object = new JSONObject();
        try {
            object.put("MtcCliStatusCodeKey", MTC_CLI_STATUS_LOGOUT);
            notified("MtcCliServerDidLogoutNotification", 0, object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing unless the client is past the idle state. With foreground and network both
     * present, it wakes and refreshes the client, and once logged in it also pulls IM messages and
     * missed calls, using cookie 0. Otherwise it puts the client to sleep only when there are no
     * calls and no media channels.
     */
    private void dealActive() {
        if (MtcCli.Mtc_CliGetState() <= MTC_CLI_STATE_IDLE) {
            JCLog.info(TAG, "dealActive not logined %d", MtcCli.Mtc_CliGetState());
            return;
        }
        if (mForeground && mHasNet) {
            JCLog.info(TAG, "活跃");
            MtcCli.Mtc_CliWakeup(true);
            MtcCli.Mtc_CliRefresh();
            if (MtcCli.Mtc_CliGetState() == MTC_CLI_STATE_LOGINED) {
                MtcIm.Mtc_ImRefresh(0L, null, 0L);
                MtcCallExt.Mtc_CallQueryMissed();
            }
        } else {
            if (hasCalls || hasMediaChannel) {
                JCLog.info(TAG, "不处理活跃");
            } else {
                JCLog.info(TAG, "非活跃");
                MtcCli.Mtc_CliWakeup(false);
            }
        }

    }

    /**
     * Any earlier timer is cancelled first, so only one login timeout can be pending. The executor
     * thread only posts; stopping the client and injecting the login-failure notification happen
     * on the client thread.
     */
    private void startLoginTimer(int timeout) {
        stopLoginTimer();
        mLoginScheduled = mScheduledExecutor.schedule(new Runnable() {
            @Override
            public void run() {
                JCClientThreadImpl.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        JCLog.error(TAG, "登陆超时");
                        MtcCli.Mtc_CliStop();
                        MtcCli.Mtc_CliClose();
                        mLoginScheduled = null;
                        notified("MtcCliServerLoginDidFailNotification", 0, String.format(Locale.getDefault(),
                                "{\"%s\":%d}", "MtcCliStatusCodeKey", 57605));
                    }
                });
            }
        }, timeout, TimeUnit.SECONDS);
    }

    /**
     * cancel(true) also interrupts the executor thread if the timeout is just then posting its
     * action.
     */
    private void stopLoginTimer() {
        if (mLoginScheduled != null) {
            mLoginScheduled.cancel(true);
            mLoginScheduled = null;
        }
    }

    /**
     * When the timeout fires on the client thread, forceLogout stops the client and injects the
     * logout notification itself.
     */
    private void startLogoutTimer(int timeout) {
        stopLogoutTimer();
        mLogoutScheduled = mScheduledExecutor.schedule(new Runnable() {
            @Override
            public void run() {
                JCClientThreadImpl.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        JCLog.error(TAG, "登出超时");
                        forceLogout();
                        mLogoutScheduled = null;
                    }
                });
            }
        }, timeout, TimeUnit.SECONDS);
    }

    private void stopLogoutTimer() {
        if (mLogoutScheduled != null) {
            mLogoutScheduled.cancel(true);
            mLogoutScheduled = null;
        }
    }

    /**
     * Nothing is processed while no listener has been registered, and that includes the timer
     * bookkeeping below. Notifications claimed by a wrap operation skip the normal branches, and
     * they reach listeners only once that operation reports finish. Everything else is parsed into
     * a JCNotify, and some names trigger side effects before delivery.
     */
    private void dealNotify(String name, int cookie, String info) {
        if (mMtcNotifyListeners == null) {
            return;
        }
        // Volume changes are left out of the log.
        if (!TextUtils.equals(name, "MtcConfVolumeChangedNotification")) {
            JCLog.info(MtcEngine.TAG, "name=%s mCookie:%d info=%s",
                    name, cookie, info == null ? "" : info);
        }
        JCNotify jcNotify = null;
        MtcWrapOperation operation = dealWrapOperation(name, cookie, info);
        if (operation != null) {
            if (operation.finish) {
                jcNotify = operation.notify;
                removeWrapOperation(operation);
            }
        } else {
            jcNotify = JCNotify.create(name, cookie, info);
            // A successful login cancels the timeout and requests the nickname under the
            // notification's cookie.
            if (TextUtils.equals(name, "MtcCliServerLoginOkNotification")) {
                stopLoginTimer();
                MtcUe.Mtc_UeGetProperty(cookie, "Basic.NickName");
            } else if (TextUtils.equals(name, "MtcCliServerLoginDidFailNotification")) {
                // When the user does not exist and auto-create is enabled, an accepted create
                // request swallows this failure. The login timer keeps running, so it bounds the
                // whole create-and-login sequence.
                if (jcNotify.cliNotify.loginFail.statusCode == MTC_CLI_STATUS_NO_USER
                        && mLoginParam.autoCreate) {
                    JCLog.info(TAG, "自动创建账号");
                    if (MtcUe.Mtc_UeCreate(0, mLoginParam.username,
                            mLoginParam.password) == ZOK) {
                        return;
                    }
                }
                stopLoginTimer();
                MtcCli.Mtc_CliStop();
            } else if (TextUtils.equals(name, "MtcCliServerDidLogoutNotification")) {
                stopLogoutTimer();
                MtcCli.Mtc_CliStop();
            } else if (TextUtils.equals(name, "MtcCliServerLogoutedNotification")) {
                JCLog.info(TAG, "账号被强制登出");
                MtcCli.Mtc_CliStop();
            } else if (TextUtils.equals(name, "MtcUeCreateOkNotification")) {
                JCLog.info(TAG, "账号创建成功");
                // After the account is created, the login is submitted again without a new timer;
                // the original login timeout is still running.
                MtcCli.Mtc_CliLogin(1, "0.0.0.0");
            } else if (TextUtils.equals(name, "MtcUeCreateDidFailNotification")) {
                JCLog.info(TAG, "账号创建失败");
                // A failed account creation is reported to listeners as a login failure with the
                // no-user status code, in place of the create-failure notification.
                jcNotify = JCNotify.create("MtcCliServerLoginDidFailNotification", cookie,
                        String.format(Locale.getDefault(), "{\"%s\":%d}",
                                "MtcCliStatusCodeKey", MTC_CLI_STATUS_NO_USER));
                stopLoginTimer();
            } else if (TextUtils.equals(name, "MtcConfJoinOkNotification")
                    || TextUtils.equals(name, "MtcConfJoinDidFailNotification")) {
                // conference join results need no extra handling here
            } else if (TextUtils.equals(name, "MtcImInfoDidReceiveNotification")) {
                // The end-of-receive acknowledgement is posted to the client thread and runs 200
                // ms after this notification is handled.
                if (jcNotify != null) {
                    final String messageLabel = jcNotify.messageNotify.recvMessage.messageLabel;
                    final long messageId = jcNotify.messageNotify.recvMessage.messageId;
                    JCClientThreadImpl.getInstance().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            MtcIm.Mtc_ImNotifyEnd(messageLabel, messageId);
                        }
                    }, 200);
                }
            } else if (TextUtils.equals(name, "MtcCallIncomingNotification")) {
                if (sendAlert) {
                    // A different alert code is used when another call is already present than
                    // when this is the only call.
                    if (hasCalls) { //已经有电话，插入
                        MtcCall.Mtc_CallAlert((int) jcNotify.callNotify.incoming.callId, 0, 2002, false);
                    } else {
                        MtcCall.Mtc_CallAlert((int) jcNotify.callNotify.incoming.callId, 0, 2001, false);
                    }
                }
            }
        }

        if (jcNotify != null) {
            // getInstance() returns this same object, so this iterates the same listener set as
            // the check at the top.
            for (MtcNotifyListener mtcNotifyListener : getInstance().mMtcNotifyListeners) {
                mtcNotifyListener.onNotify(jcNotify);
            }
        }
    }

    private void addWrapOperation(MtcWrapOperation mtcWrapOperation) {
        if (mWrapOperations == null) {
            mWrapOperations = new HashSet<>();
        }
        mWrapOperations.add(mtcWrapOperation);
    }

    private void removeWrapOperation(MtcWrapOperation mtcWrapOperation) {
        if (mWrapOperations != null) {
            mWrapOperations.remove(mtcWrapOperation);
        }
    }

    /**
     * Returns the first pending operation whose deal accepts the notification. The HashSet gives
     * no iteration order, so when several could match, which one wins is unspecified.
     */
    private MtcWrapOperation dealWrapOperation(String name, int cookie, String info) {
        if (mWrapOperations == null || mWrapOperations.isEmpty()) {
            return null;
        }
        MtcWrapOperation mtcWrapOperation = null;
        for (MtcWrapOperation operation : mWrapOperations) {
            if (operation.deal(cookie, name, info)) {
                mtcWrapOperation = operation;
                break;
            }
        }
        return mtcWrapOperation;
    }

    /**
     * Falls back to the raw ID when the native formatter returns an empty string, so callers
     * always get a non-empty value for a non-empty input.
     */
    protected String userIdToUserUri(String userID) {
        String userUri = MtcUser.Mtc_UserFormUri(MTC_USER_ID_USERNAME, userID);
        if (TextUtils.isEmpty(userUri)) {
            userUri = userID;
        }
        return userUri;
    }

    /**
     * The reverse of userIdToUserUri: if the native parser returns an empty string, the URI itself
     * is returned unchanged.
     */
    protected String userUriToUserId(String userUri) {
        String userID = MtcUser.Mtc_UserGetId(userUri);
        if (TextUtils.isEmpty(userID)) {
            userID = userUri;
        }
        return userID;
    }
}
