/*
 * Runs group operations (create, update, leave, dissolve, member changes, own member info,
 * fetches) against the engine and reports every one, success or failure, through callbacks on the
 * client thread. Each public method checks its arguments, then start either fails at once or
 * records the engine cookie with its group id in mOperations; onNotify later finds that entry,
 * derives operation and outcome from the notify type and hands off to notifyResult, which builds
 * the payload and picks the callback method. The returned cookie is always the operationId the
 * callback reports.
 */
package com.zenrimex.cloud;

import android.text.TextUtils;
import android.util.SparseArray;

import com.justalk.cloud.lemon.MtcGroupConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * Each operation returns the engine cookie as its operation id. Operations are told apart by the
 * group notify type: the odd types 1 to 15 are the successes (create, update, dissolve, leave,
 * members, own info, group list, one group), the next even type the matching failure. The
 * engine's change states and member types have the same values as JCGroup's.
 */
class JCGroupImpl extends JCGroup implements MtcEngine.MtcNotifyListener, MtcGroupConstants {

    /**
     * Success types only; the failure type of each is one higher, e.g. 4 is a failed update.
     */
    private static final int OP_CREATE = 1;
    private static final int OP_UPDATE = 3;
    private static final int OP_DISSOLVE = 5;
    private static final int OP_LEAVE = 7;
    private static final int OP_MEMBERS = 9;
    private static final int OP_SELF = 11;
    private static final int OP_FETCH_GROUPS = 13;
    private static final int OP_FETCH_GROUP = 15;

    /**
     * Used for the login state check and for the own user id in leave and updateSelfInfo; cleared
     * by destroyObj.
     */
    private JCClient mClient;
    private List<JCGroupCallback> mCallbacks = new ArrayList<>();
    // cookie => group id of the pending operation ("" when it names none)
    private SparseArray<String> mOperations = new SparseArray<>();

    /**
     * Both arguments must be non-null; only then does the object register for engine notifies.
     */
    JCGroupImpl(JCClient client, JCGroupCallback callback) {
        if (client == null) {
            throw new RuntimeException("JCGroup client cannot be null!");
        }
        if (callback == null) {
            throw new RuntimeException("JCGroup callback cannot be null!");
        }
        mClient = client;
        mCallbacks.add(callback);
        MtcEngine.getInstance().addMtcNotifyListener(this);
    }

    @Override
    void addCallback(JCGroupCallback callback) {
        mCallbacks.add(callback);
    }

    @Override
    void removeCallback(JCGroupCallback callback) {
        mCallbacks.remove(callback);
    }

    @Override
    protected void destroyObj() {
        mCallbacks.clear();
        // Pending operations are forgotten, so notifies for them that arrive later find no entry
        // and produce no callback.
        mOperations.clear();
        MtcEngine.getInstance().removeMtcNotifyListener(this);
        mClient = null;
    }

    @Override
    public int createGroup(List<JCGroupMember> members, String name) {
        // A null member list is refused, but an empty one passes and asks for a group with no
        // listed members.
        if (TextUtils.isEmpty(name) || members == null) {
            return fail(OP_CREATE, null, REASON_PARAM_INVALID);
        }
        JCParam.GroupCreate param = new JCParam.GroupCreate();
        param.groupName = name;
        for (JCGroupMember member : members) {
            JCParam.GroupCreateMember m = new JCParam.GroupCreateMember();
            m.userId = member.userId;
            m.memberType = member.memberType;
            m.displayName = member.displayName;
            m.tag = member.tag;
            param.members.add(m);
        }
        // The group id is unknown until the engine answers, so null is recorded and onNotify takes
        // the id from the notify result.
        return start(OP_CREATE, null, isLogined() ? MtcEngine.getInstance().createGroup(param) : null);
    }

    @Override
    public int updateGroup(JCGroupItem item) {
        if (item == null || TextUtils.isEmpty(item.groupId)) {
            return fail(OP_UPDATE, null, REASON_PARAM_INVALID);
        }
        JCParam.GroupUpdate param = new JCParam.GroupUpdate();
        param.groupId = item.groupId;
        // Only the id and name are sent; the item's type and changeState are not used.
        param.groupName = item.name;
        return start(OP_UPDATE, item.groupId, isLogined() ? MtcEngine.getInstance().updateGroup(param) : null);
    }

    @Override
    public int leave(String id) {
        if (TextUtils.isEmpty(id)) {
            return fail(OP_LEAVE, id, REASON_PARAM_INVALID);
        }
        JCParam.GroupLeave param = new JCParam.GroupLeave();
        param.groupId = id;
        // The member leaving is always the logged-in user, taken from the client.
        param.userId = mClient.getUserId();
        return start(OP_LEAVE, id, isLogined() ? MtcEngine.getInstance().leaveGroup(param) : null);
    }

    @Override
    public int dissolve(String id) {
        if (TextUtils.isEmpty(id)) {
            return fail(OP_DISSOLVE, id, REASON_PARAM_INVALID);
        }
        JCParam.GroupDissolve param = new JCParam.GroupDissolve();
        param.groupId = id;
        return start(OP_DISSOLVE, id, isLogined() ? MtcEngine.getInstance().dissolveGroup(param) : null);
    }

    /**
     * Each member's changeState picks the action: ADD adds, REMOVE removes, UPDATE updates; NONE
     * members are left out.
     */
    @Override
    public int dealMembers(String id, List<JCGroupMember> members) {
        JCParam.GroupDealMembers param = new JCParam.GroupDealMembers();
        param.groupId = id;
        if (members != null) {
            for (JCGroupMember member : members) {
                if (member.changeState == GROUP_CHANGE_STATE_NONE) {
                    continue;
                }
                JCParam.GroupDealMember m = new JCParam.GroupDealMember();
                m.userId = member.userId;
                m.memberType = member.memberType;
                m.displayName = member.displayName;
                m.tag = member.tag;
                // ADD becomes 0, REMOVE 1, and every other non-NONE state, UPDATE included, 2.
                m.dealType = member.changeState == GROUP_CHANGE_STATE_ADD ? 0
                        : member.changeState == GROUP_CHANGE_STATE_REMOVE ? 1 : 2;
                param.dealMembers.add(m);
            }
        }
        // Checked after the loop, so a list whose members are all NONE fails the same way as a
        // null or empty one.
        if (TextUtils.isEmpty(id) || param.dealMembers.isEmpty()) {
            return fail(OP_MEMBERS, id, REASON_PARAM_INVALID);
        }
        return start(OP_MEMBERS, id, isLogined() ? MtcEngine.getInstance().dealGroupMembers(param) : null);
    }

    @Override
    public int updateSelfInfo(JCGroupMember selfInfo) {
        if (selfInfo == null || TextUtils.isEmpty(selfInfo.groupId)) {
            return fail(OP_SELF, null, REASON_PARAM_INVALID);
        }
        JCParam.GroupUpdateSelf param = new JCParam.GroupUpdateSelf();
        param.groupId = selfInfo.groupId;
        param.userId = mClient.getUserId();
        param.memberType = selfInfo.memberType;
        param.displayName = selfInfo.displayName;
        param.tag = selfInfo.tag;
        return start(OP_SELF, selfInfo.groupId, isLogined() ? MtcEngine.getInstance().updateSelf(param) : null);
    }

    @Override
    public int fetchGroups(long timestamp) {
        JCParam.GroupFetch param = new JCParam.GroupFetch();
        // An empty group id asks for the group list, while fetchGroupInfo sends a real id; both
        // share the engine's fetchGroup call. There is no argument check, so only the login state
        // can fail it before the engine.
        param.groupId = "";
        param.updateTime = timestamp;
        return start(OP_FETCH_GROUPS, "", isLogined() ? MtcEngine.getInstance().fetchGroup(param) : null);
    }

    @Override
    public int fetchGroupInfo(String id, long timestamp) {
        if (TextUtils.isEmpty(id)) {
            return fail(OP_FETCH_GROUP, id, REASON_PARAM_INVALID);
        }
        JCParam.GroupFetch param = new JCParam.GroupFetch();
        param.groupId = id;
        param.updateTime = timestamp;
        return start(OP_FETCH_GROUP, id, isLogined() ? MtcEngine.getInstance().fetchGroup(param) : null);
    }

    @Override
    public void onNotify(JCNotify notify) {
        if (notify.type != JCNotify.TYPE_GROUP) {
            return;
        }
        // A null lookup means the cookie is not a pending group operation (another module's,
        // already answered or cleared), which is why start stores "" instead of null.
        String groupId = mOperations.get(notify.cookie);
        if (groupId == null) {
            return;
        }
        // Removing the entry makes each operation report once.
        mOperations.remove(notify.cookie);
        JCNotify.Group group = notify.groupNotify;
        // Example: type 13 is a successful group list fetch; type 14 gives succ false and op 13,
        // so the same callback reports the failure.
        boolean succ = group.type % 2 == 1;
        int op = succ ? group.type : group.type - 1;
        // A non-empty group id in the engine's result replaces the recorded one; this is how a
        // created group gets its id.
        if (group.result != null && !TextUtils.isEmpty(group.result.groupId)) {
            groupId = group.result.groupId;
        }
        // Reason is REASON_NONE on success; failures map the engine reason through
        // translateReason.
        notifyResult(op, notify.cookie, succ, succ ? REASON_NONE : translateReason(group.reason),
                groupId, group);
    }

    private boolean isLogined() {
        return mClient.getState() == JCClient.STATE_LOGINED;
    }

    /**
     * A null result means the client was not logged in.
     */
    private int start(int op, String groupId, JCResult result) {
        // Callers pass null when isLogined() is false, so no engine call was made and the failure
        // is REASON_NOT_LOGIN.
        if (result == null) {
            JCLog.error(TAG, "操作 %d 未登录", op);
            return fail(op, groupId, REASON_NOT_LOGIN);
        }
        if (!result.succ) {
            JCLog.error(TAG, "操作 %d 调用失败", op);
            // A rejected engine call is reported at once under its own cookie and is not recorded.
            notifyResult(op, result.cookie, false, REASON_CALL_FUNCTION_ERROR, groupId, null);
            return result.cookie;
        }
        JCLog.info(TAG, "操作 %d 操作号:%d", op, result.cookie);
        mOperations.put(result.cookie, groupId == null ? "" : groupId);
        return result.cookie;
    }

    private int fail(int op, String groupId, int reason) {
        // A fresh engine cookie gives the caller an operation id although no engine operation
        // exists; it is not stored in mOperations.
        int cookie = MtcEngine.getInstance().genCookie();
        notifyResult(op, cookie, false, reason, groupId, null);
        return cookie;
    }

    private void notifyResult(final int op, final int cookie, final boolean succ, final int reason,
                              final String groupId, final JCNotify.Group group) {
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                JCLog.info(TAG, "操作 %d 操作号:%d 结果:%b 原因:%d", op, cookie, succ, reason);
                // Defaults sent on failure and for operations without a payload: null item, empty
                // lists, updateTime 0.
                JCGroupItem item = null;
                List<JCGroupItem> groups = new ArrayList<>();
                List<JCGroupMember> members = new ArrayList<>();
                long updateTime = 0;
                // group is non-null whenever succ is true, since start and fail report only
                // failures and pass null; the new group's name comes from the engine result and
                // its state is ADD.
                if (succ && op == OP_CREATE) {
                    item = new JCGroupItem();
                    item.groupId = groupId;
                    item.name = group.result.groupName;
                    item.changeState = GROUP_CHANGE_STATE_ADD;
                } else if (succ && group.fetch != null) {
                    updateTime = group.fetch.updateTime;
                    for (JCNotify.Group.GroupInfo info : group.fetch.groups) {
                        groups.add(toItem(info));
                    }
                    item = toItem(group.fetch.groupInfo);
                    for (JCNotify.Group.Member m : group.fetch.members) {
                        JCGroupMember member = new JCGroupMember();
                        member.groupId = item.groupId;
                        member.userId = m.userId;
                        member.displayName = m.displayName;
                        member.memberType = m.memberType;
                        member.tag = m.tag;
                        member.changeState = m.changeState;
                        members.add(member);
                    }
                }
                // Every registered callback receives the same item and list objects.
                for (JCGroupCallback callback : mCallbacks) {
                    switch (op) {
                        case OP_CREATE:
                            callback.onCreateGroup(cookie, succ, reason, item);
                            break;
                        case OP_UPDATE:
                            callback.onUpdateGroup(cookie, succ, reason, groupId);
                            break;
                        case OP_DISSOLVE:
                            callback.onDissolve(cookie, succ, reason, groupId);
                            break;
                        case OP_LEAVE:
                            callback.onLeave(cookie, succ, reason, groupId);
                            break;
                        case OP_MEMBERS:
                            callback.onDealMembers(cookie, succ, reason);
                            break;
                        case OP_SELF:
                            callback.onUpdateSelfInfo(cookie, succ, reason);
                            break;
                        case OP_FETCH_GROUPS:
                            callback.onFetchGroups(cookie, succ, reason, groups, updateTime);
                            break;
                        // Besides OP_FETCH_GROUP, any op not listed above lands here.
                        default:
                            callback.onFetchGroupInfo(cookie, succ, reason, item, members, updateTime);
                            break;
                    }
                }
            }
        });
    }

    private static JCGroupItem toItem(JCNotify.Group.GroupInfo info) {
        JCGroupItem item = new JCGroupItem();
        item.groupId = info.groupId;
        item.name = info.groupName;
        item.type = info.groupType;
        item.changeState = info.changeState;
        return item;
    }

    /**
     * Only the not-logged-in and invalid-parameter reasons keep their meaning; every other engine
     * reason becomes REASON_OTHER.
     */
    private static int translateReason(int reason) {
        switch (reason) {
            case MTC_GROUP_REASON_NOT_LOGIN:
                return REASON_NOT_LOGIN;
            case MTC_GROUP_REASON_INVALID_PARAM:
                return REASON_PARAM_INVALID;
            default:
                return REASON_OTHER;
        }
    }
}
