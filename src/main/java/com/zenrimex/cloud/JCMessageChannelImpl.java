/*
 * Sends one-to-one instant messages through MtcEngine and turns the engine's message notifications
 * into callback events. sendMessage checks the login state and its arguments, then asks the engine
 * to send. On success it stores the item under the cookie the engine returns. onNotify finds that
 * item later by the notification's cookie, updates its state or progress, and drops it once the
 * send has succeeded or failed. Received messages become new items that are never stored. Both
 * kinds of event are posted to the client thread before any callback runs.
 */
package com.zenrimex.cloud;

import android.text.TextUtils;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

class JCMessageChannelImpl extends JCMessageChannel implements MtcEngine.MtcNotifyListener {

    private JCClient mClient;
    /**
     * Holds the constructor's callback first; addCallback and removeCallback change the list
     * later.
     */
    private List<JCMessageChannelCallback> mCallbacks = new ArrayList<>();
    // cookie => message being sent
    private SparseArray<JCMessageChannelItem> mItems = new SparseArray<>();

    JCMessageChannelImpl(JCClient client, JCMessageChannelCallback callback) {
        if (client == null) {
            throw new RuntimeException("JCMessageChannel client cannot be null!");
        }
        if (callback == null) {
            throw new RuntimeException("JCMessageChannel callback cannot be null!");
        }
        mClient = client;
        mCallbacks.add(callback);
        // Registered at once, so this object hears every engine notification, not only message
        // ones, until destroyObj removes it; onNotify filters by type.
        MtcEngine.getInstance().addMtcNotifyListener(this);
    }

    @Override
    protected void destroyObj() {
        mCallbacks.clear();
        // Dropping the pending items means sends still in flight get no further updates.
        mItems.clear();
        MtcEngine.getInstance().removeMtcNotifyListener(this);
        mClient = null;
    }

    @Override
    protected void addCallback(JCMessageChannelCallback callback) {
        mCallbacks.add(callback);
    }

    @Override
    protected void removeCallback(JCMessageChannelCallback callback) {
        mCallbacks.remove(callback);
    }

    @Override
    public boolean sendMessage(String type, String content, String userId) {
        // Checked before the arguments, so a logged-out client fails even with valid input;
        // neither early return reports anything to the callbacks.
        if (mClient.getState() != JCClient.STATE_LOGINED) {
            JCLog.error(TAG, "sendMessage not login");
            return false;
        }
        // Content may be empty or null; only the type and the peer are required.
        if (TextUtils.isEmpty(type) || TextUtils.isEmpty(userId)) {
            JCLog.error(TAG, "sendMessage 类型或对方为空");
            return false;
        }
        JCMessageChannelItem item = new JCMessageChannelItem();
        item.userId = userId;
        item.type = type;
        item.content = content;

        JCParam.Message param = new JCParam.Message();
        param.userId = userId;
        // The peer sees this client's display name, or its user id when no display name is set.
        param.displayName = TextUtils.isEmpty(mClient.getDisplayName()) ? mClient.getUserId()
                : mClient.getDisplayName();
        param.messageType = type;
        param.messageContent = content;
        JCResult result = MtcEngine.getInstance().sendMessage(param);
        if (result.succ) {
            JCLog.info(TAG, "sendMessage %s 操作号:%d", type, result.cookie);
            // Only successful calls are stored, because only they have a cookie that later
            // notifications can carry.
            item.state = STATE_SENDING;
            mItems.put(result.cookie, item);
        } else {
            JCLog.error(TAG, "sendMessage 调用失败");
            item.state = STATE_SENDFAIL;
        }
        // Reported in both cases, so callbacks see SENDING or SENDFAIL right after this call.
        notifySendUpdate(item);
        return result.succ;
    }

    @Override
    public void onNotify(JCNotify notify) {
        if (notify.type != JCNotify.TYPE_MESSAGE) {
            return;
        }
        JCNotify.Message message = notify.messageNotify;
        // Code 4 is a received message. It has no stored item, so it is built from the
        // notification and skips the cookie lookup.
        if (message.type == 4) {
            JCMessageChannelItem item = new JCMessageChannelItem();
            item.state = STATE_RECEIVED;
            item.userId = message.recvMessage.userId;
            item.type = message.recvMessage.messageType;
            item.content = message.recvMessage.messageContent;
            notifyRecv(item);
            return;
        }
        // A cookie this channel never issued, or one whose send has already finished, finds
        // nothing and is ignored.
        JCMessageChannelItem item = mItems.get(notify.cookie);
        if (item == null) {
            return;
        }
        // Codes 1 and 2 end the send, so the item is removed. Code 3 only updates progress and
        // keeps the item for later notifications.
        if (message.type == 1) {
            item.state = STATE_SENDOK;
            mItems.remove(notify.cookie);
        } else if (message.type == 2) {
            item.state = STATE_SENDFAIL;
            mItems.remove(notify.cookie);
        } else if (message.type == 3) {
            item.progress = message.sendProgress.progress;
        } else {
            // Any other code changes nothing and reports nothing.
            return;
        }
        notifySendUpdate(item);
    }

    private void notifySendUpdate(final JCMessageChannelItem item) {
        // The runnable reads the item when it runs, not when it is posted, so it shows the item's
        // state at that moment.
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                JCLog.info(TAG, "消息发送状态 %d", item.state);
                for (JCMessageChannelCallback callback : mCallbacks) {
                    callback.onMessageSendUpdate(item);
                }
            }
        });
    }

    private void notifyRecv(final JCMessageChannelItem item) {
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                JCLog.info(TAG, "收到%s发送的消息 类型:%s", item.userId, item.type);
                for (JCMessageChannelCallback callback : mCallbacks) {
                    callback.onMessageRecv(item);
                }
            }
        });
    }
}
