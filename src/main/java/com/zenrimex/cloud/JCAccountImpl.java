/*
 * Turns user status queries into engine calls and reports each answer to every registered callback
 * on the client thread. queryUserStatus stores the asked ids under the engine cookie, and onNotify
 * matches an account notify to that cookie, rebuilds the items and hands them to
 * notifyQueryResult. destroyObj empties the pending map and stops listening.
 */
package com.zenrimex.cloud;

import android.util.SparseArray;

import com.justalk.cloud.lemon.MtcBuddyConstants;

import java.util.ArrayList;
import java.util.List;

class JCAccountImpl extends JCAccount implements MtcEngine.MtcNotifyListener, MtcBuddyConstants {

    /**
     * The constructor's callback comes first, then added ones, and all are called in that order
     * for each result.
     */
    private List<JCAccountCallback> mCallbacks = new ArrayList<>();
    // cookie => user ids as the caller passed them
    private SparseArray<List<String>> mQueries = new SparseArray<>();

    /**
     * A null callback is refused with an exception before the object registers for engine
     * notifies.
     */
    JCAccountImpl(JCAccountCallback callback) {
        if (callback == null) {
            throw new RuntimeException("JCAccount callback cannot be null!");
        }
        mCallbacks.add(callback);
        MtcEngine.getInstance().addMtcNotifyListener(this);
    }

    @Override
    protected void addCallback(JCAccountCallback cb) {
        mCallbacks.add(cb);
    }

    @Override
    protected void removeCallback(JCAccountCallback cb) {
        mCallbacks.remove(cb);
    }

    @Override
    protected void destroyObj() {
        mCallbacks.clear();
        // Notifies for dropped queries that arrive later find no entry and are ignored.
        mQueries.clear();
        MtcEngine.getInstance().removeMtcNotifyListener(this);
    }

    /**
     * @return the operation id that onQueryUserStatusResult reports as operationId
     */
    @Override
    public int queryUserStatus(List<String> userIds) {
        JCParam.QueryUserStatus param = new JCParam.QueryUserStatus();
        if (userIds != null) {
            param.userIdList.addAll(userIds);
        }
        JCResult result = MtcEngine.getInstance().queryUserStatus(param);
        if (result.succ) {
            JCLog.info(TAG, "queryUserStatus 操作号:%d", result.cookie);
            // The stored list is the one sent, so onNotify can give each id back with the caller's
            // own spelling.
            mQueries.put(result.cookie, param.userIdList);
        } else {
            JCLog.error(TAG, "queryUserStatus 调用失败");
            // A failed call is still reported, with result false and no items, under the cookie
            // returned here.
            notifyQueryResult(result.cookie, false, new ArrayList<JCAccountItem>());
        }
        return result.cookie;
    }

    @Override
    public void onNotify(JCNotify notify) {
        if (notify.type != JCNotify.TYPE_ACCOUNT) {
            return;
        }
        // Cookies not recorded here belong to other work or to queries already answered, so they
        // are skipped.
        List<String> userIds = mQueries.get(notify.cookie);
        if (userIds == null) {
            return;
        }
        // Removing the entry makes each query report at most once.
        mQueries.remove(notify.cookie);
        List<JCAccountItem> items = new ArrayList<>();
        // Type 1 counts as success; any other type reports failure with an empty item list.
        if (notify.accountNotify.type == 1) {
            for (JCNotify.Account.UserStatus status : notify.accountNotify.queryStatus.items) {
                JCAccountItem item = new JCAccountItem();
                item.userId = status.userId;
                // The engine answers in lower case; give the id back as it was asked.
                for (String userId : userIds) {
                    // Example: asked "Alice", engine answers "alice", so the item carries "Alice";
                    // with no match the engine's id stays, and the first case-insensitive match
                    // wins.
                    if (userId != null && userId.equalsIgnoreCase(status.userId)) {
                        item.userId = userId;
                        break;
                    }
                }
                item.status = translateStatus(status.status);
                items.add(item);
            }
        }
        notifyQueryResult(notify.cookie, notify.accountNotify.type == 1, items);
    }

    private void notifyQueryResult(final int cookie, final boolean result,
                                   final List<JCAccountItem> items) {
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                JCLog.info(TAG, "queryUserStatus 操作号:%d 结果:%b", cookie, result);
                for (JCAccountCallback callback : mCallbacks) {
                    callback.onQueryUserStatusResult(cookie, result, items);
                }
            }
        });
    }

    /**
     * Any engine value not listed here becomes ACCOUNT_USER_STATUS_ERR.
     */
    private static int translateStatus(int status) {
        switch (status) {
            case MTC_BUDDY_STATUS_UNKNOWN:
                return ACCOUNT_USER_STATUS_NOT_FOUND;
            case MTC_BUDDY_STATUS_OFFLINE:
                return ACCOUNT_USER_STATUS_OFFLINE;
            case MTC_BUDDY_STATUS_PUSH:
                return ACCOUNT_USER_STATUS_PUSH;
            case MTC_BUDDY_STATUS_ONLINE:
                return ACCOUNT_USER_STATUS_ONLINE;
            default:
                return ACCOUNT_USER_STATUS_ERR;
        }
    }
}
