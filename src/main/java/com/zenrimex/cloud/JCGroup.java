/*
 * Defines the group-chat API as a process-wide singleton, with int constants for member roles,
 * change states and failure reasons. create builds a JCGroupImpl on the first call and later
 * returns that same object. destroy clears the reference at once and tears the old object down on
 * the main thread. The group operations are abstract and take group ids, member lists or
 * timestamps.
 */
package com.zenrimex.cloud;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

public abstract class JCGroup {
    static final String TAG = "JCGroup";

    private static JCGroup sGroup;

    /**
     * While an instance exists, the client and callback passed to a later call are ignored.
     */
    public static JCGroup create(JCClient client, JCGroupCallback callback) {
        if (sGroup != null) {
            return sGroup;
        }
        sGroup = new JCGroupImpl(client, callback);
        return sGroup;
    }

    /**
     * Teardown is posted to the main thread, but sGroup is cleared at once, so a create call made
     * before that runnable runs makes a new object.
     */
    public static void destroy() {
        final JCGroup group = sGroup;
        sGroup = null;
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // group is null when destroy runs without a prior create or twice in a row, so the
                // posted task does nothing.
                if (null != group) {
                    group.destroyObj();
                }
            }
        });
    }

    abstract void addCallback(JCGroupCallback callback);

    abstract void removeCallback(JCGroupCallback callback);

    protected abstract void destroyObj();

    public static final int GROUP_CHANGE_STATE_NONE = 0; //未改变
    public static final int GROUP_CHANGE_STATE_ADD = 1; //添加
    public static final int GROUP_CHANGE_STATE_UPDATE = 2;  //改变
    public static final int GROUP_CHANGE_STATE_REMOVE = 3; //去除

    /**
     * Source retention means these annotations are dropped at compile time, so values are not
     * checked at run time and stay plain ints.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ChangeState {}

    // 0:owner 1:Manager 2:Member
    public static final int GROUP_MEMBER_TYPE_OWNER = 0;
    public static final int GROUP_MEMBER_TYPE_MANAGER = 1;
    public static final int GROUP_MEMBER_TYPE_MEMBER = 2;

    @Retention(RetentionPolicy.SOURCE)
    public @interface MemberType {}

    public static final int REASON_NONE = 0;
    public static final int REASON_NOT_LOGIN = 1;//未登录
    public static final int REASON_CALL_FUNCTION_ERROR = 2;//方法调用失败
    public static final int REASON_TIME_OUT = 3;//请求超时
    public static final int REASON_NETWORK = 4;//网络错误
    public static final int REASON_PARAM_INVALID = 5; //参数无效
    public static final int REASON_OTHER = 100; // 其他错误


    @Retention(RetentionPolicy.SOURCE)
    public @interface Reason {}

    /**
     * 创建聊天组
     */
    public abstract int createGroup(List<JCGroupMember> members, String name);

    public abstract int updateGroup(JCGroupItem item);

    public abstract int leave(String id);

    public abstract int dissolve(String id);

    public abstract int dealMembers(String id, List<JCGroupMember> members);

    public abstract int updateSelfInfo(JCGroupMember selfInfo);

    public abstract int fetchGroups(long timestamp);

    public abstract int fetchGroupInfo(String id, long timestamp);
}
