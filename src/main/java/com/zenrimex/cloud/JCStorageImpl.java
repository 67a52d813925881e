/*
 * Runs file uploads and downloads through MtcEngine.dealFile and tracks each started transfer as a
 * JCStorageItem keyed by the cookie the engine returns. uploadFile and downloadFile check the
 * login state and inputs, start the transfer, store the item on success and post an update.
 * onNotify later finds items by the notify's cookie to report progress, success or failure, and
 * forgets an item once its result is posted. Callbacks are delivered by posting to
 * JCClientThreadImpl, not on the calling thread, and destroyObj undoes the constructor's
 * registrations.
 */
package com.zenrimex.cloud;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

class JCStorageImpl extends JCStorage implements JCClientCallback, MtcEngine.MtcNotifyListener {

    static final String TAG = JCStorageImpl.class.getSimpleName();

    private JCClient mClient;

    /**
     * Only the constructor adds to this list; the notify helpers iterate it on the client thread.
     */
    private List<JCStorageCallback> mCallbacks = new ArrayList<>();
    // cookie => item
    private SparseArray<JCStorageItem> mItems = new SparseArray<>();

    /**
     * A null callback throws a RuntimeException before any registration; otherwise this object
     * registers with both the client and the engine singleton so it receives client callbacks and
     * engine notifies.
     */
    JCStorageImpl(JCClient client, JCStorageCallback callback) {
        if (callback == null) {
            throw new RuntimeException("JCStorage callback cannot be null!");
        }
        mCallbacks.add(callback);
        mClient = client;
        mClient.addCallback(this);
        MtcEngine.getInstance().addMtcNotifyListener(this);
    }

    @Override
    protected void destroyObj() {
        mCallbacks.clear();
        mClient.removeCallback(this);
        MtcEngine.getInstance().removeMtcNotifyListener(this);
        mClient = null;
    }

    @Override
    public JCStorageItem uploadFile(String filePath) {
        // Returns null with no update posted when the client is not logged in, the file is
        // missing, or it is larger than 100 * 1024 * 1024 = 104,857,600 bytes; a failed dealFile
        // still returns an item.
        if (mClient.getState() != JCClient.STATE_LOGINED) {
            JCLog.error(TAG, "uploadFile not login");
            return null;
        }

        if (!JCUtils.isFileExist(filePath)) {
            JCLog.error(TAG, "uploadFile 文件不存在");
            return null;
        }

        if (JCUtils.getFileSize(filePath) > 100 * 1024 * 1024) {
            JCLog.error(TAG, "uploadFile 文件大小超过限制");
            return null;
        }

        JCStorageItem item = new JCStorageItem();
        // fileId is a random UUID made here, separate from the engine's cookie and session id.
        item.fileId = UUID.randomUUID().toString();
        item.direction = 0;
        item.path = filePath;

        JCParam.FileDeal param = new JCParam.FileDeal();
        // Type 0 asks dealFile for an upload; downloadFile passes 1 and cancelFile passes 2.
        param.type = 0;
        param.path = filePath;
        // 3600 * 24 * 7 = 604,800; only uploads set expireTime.
        param.expireTime = 3600 * 24 * 7;
        JCResult result = MtcEngine.getInstance().dealFile(param);
        // On success the item gets state 1 and is indexed by cookie so onNotify can find it; on
        // failure it gets state 3 and is never stored, so no later notify reaches it. Either way
        // exactly one update is posted.
        if (result.succ) {
            JCLog.info(TAG, "uploadFile");
            item.state = 1;
            // The engine's long result is narrowed to int; cancelFile passes this sessId back to
            // identify the transfer.
            item.sessId = (int)result.longValue;
            item.cookie = result.cookie;
            mItems.put(result.cookie, item);
        } else {
            item.state = 3;
        }
        notifyFileUpdate(item);
        return item;
    }

    @Override
    public JCStorageItem downloadFile(String fileUri, String localPath) {
        if (mClient.getState() != JCClient.STATE_LOGINED) {
            JCLog.error(TAG, "uploadFile not login");
            return null;
        }

        JCStorageItem item = new JCStorageItem();
        item.fileId = UUID.randomUUID().toString();
        item.direction = 1;
        item.uri = fileUri;
        item.path = localPath;

        JCParam.FileDeal param = new JCParam.FileDeal();
        param.type = 1;
        param.uri = fileUri;
        param.path = localPath;
        JCResult result = MtcEngine.getInstance().dealFile(param);
        if (result.succ) {
            JCLog.info(TAG, "downloadFile");
            item.state = 1;
            item.sessId = (int)result.longValue;
            item.cookie = result.cookie;
            mItems.put(result.cookie, item);
        } else {
            item.state = 3;
        }
        notifyFileUpdate(item);
        return item;
    }

    @Override
    public boolean cancelFile(JCStorageItem item) {
        // Items in state 1 or lower are cancelled through the engine: success sets state 4, posts
        // an update and returns true, while a failed cancel returns false with the item unchanged.
        // Items in a higher state are only dropped from mItems.
        if (item.state <= 1) {
            JCParam.FileDeal param = new JCParam.FileDeal();
            param.type = 2;
            param.sessId = item.sessId;
            JCResult result = MtcEngine.getInstance().dealFile(param);
            if (result.succ) {
                JCLog.info(TAG, "文件取消成功");
                item.state = 4;
                notifyFileUpdate(item);
                return true;
            }
            JCLog.info(TAG, "文件取消失败");
        } else {
            JCLog.error(TAG, "文件无法取消");
            removeFileItem(item.cookie);
        }
        return false;
    }

    @Override
    public void onNotify(final JCNotify notify) {
        if (notify.type == JCNotify.TYPE_STORAGE) {
            if (notify.storageNotify.type == 2
                    || notify.storageNotify.type == 4) {
                JCStorageItem item = getStorageItem(notify.cookie);
                if (item != null) {
                    item.state = 2;
                    if (notify.storageNotify.type == 2) {
                        item.uri = notify.storageNotify.sendOk.uri;
                    }
                    // The result is queued before the entry is removed, but the posted runnable
                    // holds the item itself, so removing the entry does not affect delivery.
                    notifyFileResult(item);
                    removeFileItem(notify.cookie);
                }
            } else if (notify.storageNotify.type == 3
                    || notify.storageNotify.type == 5) {
                JCStorageItem item = getStorageItem(notify.cookie);
                if (item != null) {
                    item.state = 3;
                    notifyFileResult(item);
                    removeFileItem(notify.cookie);
                }
            } else if (notify.storageNotify.type == 1) {
                JCStorageItem item = getStorageItem(notify.cookie);
                if (item != null) {
                    item.state = 1;
                    item.progress = notify.storageNotify.storageProgress.progress;
                    notifyFileUpdate(item);
                }
            }
        }
    }

    @Override
    public void onLogin(boolean result, int code) {

    }

    @Override
    public void onLogout(int code) {

    }

    @Override
    public void onClientStateChange(int state, int previousState) {

    }

    /**
     * Callbacks run on the client thread after the caller returns, and the item object is shared,
     * so they see its fields as they are when the runnable runs, not when it was posted.
     */
    private void notifyFileUpdate(final JCStorageItem item) {
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                JCLog.info(TAG, "文件状态更新");
                for (JCStorageCallback callback : mCallbacks) {
                    callback.onFileUpdate(item);
                }
            }
        });
    }

    private void notifyFileResult(final JCStorageItem item) {
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                JCLog.info(TAG, "文件传输结果更新");
                for (JCStorageCallback callback : mCallbacks) {
                    callback.onFileResult(item);
                }
            }
        });
    }

    /**
     * Logs and returns null for an unknown cookie, as for a transfer already finished or one whose
     * start failed.
     */
    private JCStorageItem getStorageItem(int cookie) {
        JCStorageItem item = mItems.get(cookie);
        if (item == null) {
            JCLog.error(TAG, "未找到该文件传输");
        }
        return item;
    }

    private void removeFileItem(int cookie) {
        mItems.remove(cookie);
    }
}
