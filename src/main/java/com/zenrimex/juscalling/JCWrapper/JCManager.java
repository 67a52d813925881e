/*
 * Wraps the cloud calling SDK in one process-wide object: initialize builds the client and the
 * modules on it with this object as their callback, and uninitialize destroys them again. Each SDK
 * callback becomes an EventBus event, either a plain JCEvent type or a typed subclass, so screens
 * subscribe to events instead of talking to the SDK. Call item changes are also written through
 * RealmManager. When pstnMode is set, the conference callbacks invite a SIP user after joining and
 * leave the channel on failure or when a participant leaves.
 */
package com.zenrimex.juscalling.JCWrapper;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.zenrimex.cloud.JCAccount;
import com.zenrimex.cloud.JCAccountCallback;
import com.zenrimex.cloud.JCAccountItem;
import com.zenrimex.cloud.JCCall;
import com.zenrimex.cloud.JCCallCallback;
import com.zenrimex.cloud.JCCallItem;
import com.zenrimex.cloud.JCClient;
import com.zenrimex.cloud.JCClientCallback;
import com.zenrimex.cloud.JCConfig;
import com.zenrimex.cloud.JCMediaChannel;
import com.zenrimex.cloud.JCMediaChannelCallback;
import com.zenrimex.cloud.JCMediaChannelParticipant;
import com.zenrimex.cloud.JCMediaChannelQueryInfo;
import com.zenrimex.cloud.JCMediaDevice;
import com.zenrimex.cloud.JCMediaDeviceCallback;
import com.zenrimex.cloud.JCMediaDeviceVideoCanvas;
import com.zenrimex.cloud.JCMessageChannel;
import com.zenrimex.cloud.JCMessageChannelCallback;
import com.zenrimex.cloud.JCMessageChannelItem;
import com.zenrimex.cloud.JCPush;
import com.zenrimex.juscalling.JCWrapper.JCEvent.JCAccountQueryStatusEvent;
import com.zenrimex.juscalling.JCWrapper.JCEvent.JCCallMessageEvent;
import com.zenrimex.juscalling.JCWrapper.JCEvent.JCConfMessageEvent;
import com.zenrimex.juscalling.JCWrapper.JCEvent.JCConfQueryEvent;
import com.zenrimex.juscalling.JCWrapper.JCEvent.JCConfStopEvent;
import com.zenrimex.juscalling.JCWrapper.JCEvent.JCEvent;
import com.zenrimex.juscalling.JCWrapper.JCEvent.JCJoinEvent;
import com.zenrimex.juscalling.JCWrapper.JCEvent.JCLoginEvent;
import com.zenrimex.juscalling.JCWrapper.JCEvent.JCMessageEvent;
import com.zenrimex.juscalling.R;
import com.zenrimex.juscalling.push.HMSPush;
import com.zenrimex.juscalling.tools.Utils;
import com.zenrimex.juscalling.tools.settingscompat.RomUtil;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * One instance serves as the callback for all six SDK callback interfaces, which is why every
 * create call in initialize passes this.
 */
public class JCManager implements JCClientCallback, JCCallCallback, JCMediaChannelCallback,
                                  JCMediaDeviceCallback, JCAccountCallback, JCMessageChannelCallback {
    /**
     * The application context, set by initialize; onLogin, onLogout and loginIfLastLogined use it,
     * so they need initialize to have run first.
     */
    private Context mContext;

    /**
     * client is null before initialize and after uninitialize; code such as QinQingApplication and
     * onLogin checks it for that reason.
     */
    public JCClient client;
    public JCMediaDevice mediaDevice;
    public JCMediaChannel mediaChannel;
    public JCMessageChannel messageChannel;
    public JCCall call;
    public JCAccount account;
    public JCPush push;
    public JCConfig config;
    private String mPhone;

    /**
     * Boxed Boolean unboxed by each if (pstnMode) check, so assigning null would throw there.
     */
    public Boolean pstnMode = false;

    /**
     * Password of every app user's cloud account; the setting juscalling.cloud_password overrides
     * it.
     */
    public static final String CLOUD_PASSWORD = System.getProperty("juscalling.cloud_password", "123456");
    /**
     * Password of the conference channels the app creates and joins; the setting
     * juscalling.conference_password overrides it.
     */
    public static final String CONFERENCE_PASSWORD = System.getProperty("juscalling.conference_password", "12345");

    /**
     * Holder idiom: INSTANCE is built when getInstance first touches this class, and JVM class
     * initialization makes that thread-safe without locking.
     */
    private final static class JCManagerHolder {
        private final static JCManager INSTANCE = new JCManager();
    }

    public static JCManager getInstance() {
        return JCManagerHolder.INSTANCE;
    }

    /**
     * Always returns true; the modules are created in dependency order because each create call
     * takes objects made before it.
     */
    public boolean initialize(Context context, String address, String appKey) {
        mContext = context.getApplicationContext();
        // The client comes first because every other module except account and config is created
        // from it.
        client = JCClient.create(context, appKey, this, null);
        // The media device must exist before the media channel and the call, which both take it.
        mediaDevice = JCMediaDevice.create(client, this);
        mediaChannel = JCMediaChannel.create(client, mediaDevice, this);
        messageChannel = JCMessageChannel.create(client, this);
        call = JCCall.create(client, mediaDevice, this);
        push = JCPush.create(client);
        account = JCAccount.create(this);
        config  = JCConfig.create();

        generateDefaultConfig(context);
        // The server address is set on the client here, so it is in place before
        // loginIfLastLogined or any other login runs.
        client.setConfig(JCClient.CONFIG_KEY_SERVER_ADDRESS, address);
        mediaDevice.autoRotate = false;

        return true;
    }

    /**
     * Calling this again is harmless: the client null check makes a second call do nothing.
     */
    public void uninitialize() {
        if (client != null) {
            // The modules built on the client are destroyed before JCClient itself, and account
            // and config after it.
            com.zenrimex.cloud.JCPush.destroy();
            com.zenrimex.cloud.JCStorage.destroy();
            com.zenrimex.cloud.JCMessageChannel.destroy();
            com.zenrimex.cloud.JCCall.destroy();
            com.zenrimex.cloud.JCMediaChannel.destroy();
            com.zenrimex.cloud.JCMediaDevice.destroy();
            com.zenrimex.cloud.JCClient.destroy();
            com.zenrimex.cloud.JCAccount.destroy();
            com.zenrimex.cloud.JCConfig.destory();

            // Clearing the fields lets client == null checks elsewhere see the teardown.
            push = null;
            call = null;
            mediaChannel = null;
            mediaDevice = null;
            client = null;
            account = null;
            config = null;
        }
    }

    @Override
    public void onLogin(boolean result, int reason) {
        // A refused login is reported here even after its caller released the SDK (MainActivity
        // does so on a false login return); nothing is left to report to then.
        if (client == null) {
            return;
        }
        // Runs whatever the result is; Realm init and push registration below also run on a failed
        // login.
        client.setDisplayName(Utils.getPhoneNumber(client.getUserId()));
        EventBus.getDefault().post(new JCLoginEvent(result, reason));
        com.zenrimex.juscalling.realm.RealmManager.init(mContext);

        // EMUI devices register with Huawei push, and every other device registers with MiPush.
        if (RomUtil.isEmui()) {
            // 注册华为sdk
            HMSPush.start(mContext);
        } else {
            // 注册小米推送
            MiPushClient.registerPush(mContext, MIPUSH_APP_ID, MIPUSH_APP_KEY);
        }
    }

    @Override
    public void onLogout(int reason) {
        // The MiPush unregister below runs on every platform, including EMUI devices that
        // registered with Huawei push instead.
        EventBus.getDefault().post(new JCEvent(JCEvent.EventType.LOGOUT));

        MiPushClient.unregisterPush(mContext);
    }

    @Override
    public void onClientStateChange(int state, int oldState) {
        // The event carries neither state, so subscribers must read the current state from the
        // client.
        EventBus.getDefault().post(new JCEvent(JCEvent.EventType.CLIENT_STATE_CHANGE));
    }

    @Override
    public void onRenderReceived(JCMediaDeviceVideoCanvas item) {

    }

    @Override
    public void onRenderStart(JCMediaDeviceVideoCanvas item) {

    }

    @Override
    public void onCameraUpdate() {

    }

    @Override
    public void onCallItemAdd(JCCallItem item) {
        // The specific CALL_ADD event is posted before the generic CALL_UI, and the call is
        // recorded in Realm afterwards; remove and update below follow the same order.
        EventBus.getDefault().post(new JCEvent(JCEvent.EventType.CALL_ADD));
        EventBus.getDefault().post(new JCEvent(JCEvent.EventType.CALL_UI));

        com.zenrimex.juscalling.realm.RealmManager.addCall(item);
    }

    @Override
    public void onCallItemRemove(JCCallItem item, int reason, String description) {
        EventBus.getDefault().post(new JCEvent(JCEvent.EventType.CALL_REMOVE));

        EventBus.getDefault().post(new JCEvent(JCEvent.EventType.CALL_UI));

        // A removed call is stored through updateCall rather than deleted, so its record stays in
        // Realm.
        com.zenrimex.juscalling.realm.RealmManager.updateCall(item);
    }

    @Override
    public void onCallItemUpdate(JCCallItem item, JCCallItem.ChangeParam param) {
        EventBus.getDefault().post(new JCEvent(JCEvent.EventType.CALL_UPDATE));

        EventBus.getDefault().post(new JCEvent(JCEvent.EventType.CALL_UI));

        com.zenrimex.juscalling.realm.RealmManager.updateCall(item);
    }

    @Override
    public void onMessageReceive(String type, String content, JCCallItem item) {
        // Posted as a JCCallMessageEvent; conference messages arrive in the other onMessageReceive
        // overload as a JCConfMessageEvent.
        EventBus.getDefault().post(new JCCallMessageEvent(type, content, item));
    }


    @Override
    public void onMediaChannelStateChange(int state, int oldState) {

    }

    @Override
    public void onMediaChannelPropertyChange(JCMediaChannel.PropChangeParam param) {
        EventBus.getDefault().post(new JCEvent(JCEvent.EventType.CONFERENCE_PROP_CHANGE));
    }

    @Override
    public void onJoin(boolean result, int reason, String channelId) {
        // The join result is posted before the PSTN handling, so subscribers see a successful join
        // even if the SIP invite then makes the channel leave.
        EventBus.getDefault().post(new JCJoinEvent(result, reason, channelId));

        // 兼容Pstn,加入成功后邀请Sip用户,邀请失败则离开
        if (result && pstnMode) {
            // A return of -1 means the invite request failed at once; a failure reported later
            // arrives in onInviteSipUserResult, which leaves the same way.
            boolean ok = mediaChannel.inviteSipUser(channelId, null) != -1;
            if (!ok) {
                mediaChannel.leave();
            }
        }
    }

    @Override
    public void onLeave(int reason, String channelId) {
        EventBus.getDefault().post(new JCEvent(JCEvent.EventType.CONFERENCE_LEAVE));
    }

    @Override
    public void onStop(boolean result, int reason) {
        JCConfStopEvent event = new JCConfStopEvent(result, reason);
        EventBus.getDefault().post(event);
    }

    @Override
    public void onQuery(int cookie, boolean result, int reason, JCMediaChannelQueryInfo info) {
        // The cookie is passed through so a subscriber can match the result to its own query call.
        EventBus.getDefault().post(new JCConfQueryEvent(cookie, result, reason, info));
    }

    @Override
    public void onParticipantJoin(JCMediaChannelParticipant participant) {
        EventBus.getDefault().post(new JCEvent(JCEvent.EventType.CONFERENCE_PARTP_JOIN));

        // 兼容Pstn,开启音频输出
        if (pstnMode) {
            // In PSTN mode, each participant join turns audio output on.
            mediaChannel.enableAudioOutput(true);
        }
    }

    @Override
    public void onParticipantLeft(JCMediaChannelParticipant participant) {
        EventBus.getDefault().post(new JCEvent(JCEvent.EventType.CONFERENCE_PARTP_LEAVE));

        // 兼容Pstn,有成员离开时直接退出
        if (pstnMode) {
            // In PSTN mode, any single participant leaving ends the conference for this side.
            mediaChannel.leave();
        }
    }

    @Override
    public void onParticipantUpdate(JCMediaChannelParticipant participant, JCMediaChannelParticipant.ChangeParam param) {
        EventBus.getDefault().post(new JCEvent(JCEvent.EventType.CONFERENCE_PARTP_UPDATE));
    }

    @Override
    public void onAudioOutputTypeChange(boolean local) {

    }

    @Override
    public void onMessageReceive(String type, String content, String fromUserId) {
        EventBus.getDefault().post(new JCConfMessageEvent(type, content, fromUserId));
    }

    @Override
    public void onInviteSipUserResult(int cookie, boolean result, int reason) {
        // 兼容Pstn,邀请失败则离开
        if (pstnMode) {
            // A successful invite needs no action; only a failure leaves the channel.
            if (!result) {
                mediaChannel.leave();
            }
        }
    }

    @Override
    public void onMessageSendUpdate(JCMessageChannelItem item) {
        // The flag is true for status updates of messages this side sends and false for received
        // ones, which share the JCMessageEvent type.
        EventBus.getDefault().post(new JCMessageEvent(true, item));
    }

    @Override
    public void onMessageRecv(JCMessageChannelItem item) {
        EventBus.getDefault().post(new JCMessageEvent(false, item));
    }

    private void generateDefaultConfig(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().apply();
    }

    private static final String MIPUSH_APP_ID = "YOUR_MIPUSH_APP_ID";
    private static final String MIPUSH_APP_KEY = "YOUR_MIPUSH_APP_KEY";

    @Override
    public void onQueryUserStatusResult(int operationId, boolean result, List<JCAccountItem> items) {
        // operationId is dropped, so the event carries only the result and the items.
        JCAccountQueryStatusEvent event = new JCAccountQueryStatusEvent(result, items);
        EventBus.getDefault().post(event);
    }

    public void setPhone(String phone) {
        mPhone = phone;
    }

    public boolean loginIfLastLogined() {
        // The key is read from a string resource; a missing entry yields null, which the empty
        // check below handles.
        String userId = PreferenceManager.getDefaultSharedPreferences(mContext).getString(mContext.getString(R.string.cloud_setting_last_login_user_id), null);
        if (TextUtils.isEmpty(userId)) {
            // Returns false with no request sent when no user is stored; MainActivity then tears
            // the SDK down.
            return false;
        }
        // The stored ID is mapped through Utils.getAppUserId, and the SDK's own return value is
        // passed back to the caller.
        return client.login(Utils.getAppUserId(userId), CLOUD_PASSWORD);
    }
}
