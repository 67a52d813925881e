package com.zenrimex.cloud;

/**
 * 开会回调接口。
 */
public interface JCMediaChannelCallback {
    /**
     * 当加入会议完成。
     * 此函数为异步回调，在调用 JCMediaChannel 加入会议后触发。
     *
     * @param success      是否成功
     * @param reason       成功为0，失败为错误原因
     * @param newChannelId 会议唯一标识符
     */
    void onJoin(boolean success, int reason, String newChannelId);

    /**
     * 刷新会议结果通知
     *
     * @param operationId     操作标识
     * @param result          会议刷新结果
     * @param ret             错误原因
     * @param participantData 会议信息
     */
    void onQuery(int operationId, boolean result, int ret, JCMediaChannelQueryInfo participantData);

    /**
     * 当会议状态变化。
     * 会议状态为 JCMediaChannelConstants.STATE_XXX。
     *
     * @param state    会议状态
     * @param oldState 会议状态
     */
    void onMediaChannelStateChange(int state, int oldState);

    /**
     * 当加入会议中有成员加入此会议。
     *
     * @param participant 参与者信息
     */
    void onParticipantJoin(JCMediaChannelParticipant participant);

    /**
     * 当会议内参与者属性变更时
     *
     * @param participant 参与者信息
     * @param param       参与者的属性
     */
    void onParticipantUpdate(JCMediaChannelParticipant participant, JCMediaChannelParticipant.ChangeParam param);

    /**
     * 当会议内参与者离开。
     *
     * @param participant 参与者信息
     */
    void onParticipantLeft(JCMediaChannelParticipant participant);

    /**
     * 当退出会议完成。
     * 此函数为异步回调，在调用 JCMediaChannel 离开会议后触发。
     *
     * @param reason    成功为 0，否则为失败原因
     * @param channelId 会议标识符
     */
    void onLeave(int reason, String channelId);

    /**
     * 当会议结束。
     * 此函数为异步回调，在调用 JCMediaChannel 结束会议后触发。
     *
     * @param success 是否成功
     * @param errId   成功为0，失败为错误原因
     */
    void onStop(boolean success, int errId);
    /**
     * 当会议属性发生变化时
     *
     * @param channelParamChange 属性变化
     */
    void onMediaChannelPropertyChange(JCMediaChannel.PropChangeParam channelParamChange);
    /**
     * 会议收到消息
     *
     * @param type       消息类型
     * @param content    消息内容
     * @param fromUserId 发送消息的用户ID
     */
    void onMessageReceive(String type, String content, String fromUserId);
    /**
     * 邀请 SIP 用户的结果。
     *
     * @param operationId 操作标识
     * @param result      是否成功
     * @param reason      成功为0，失败为错误原因
     */
    void onInviteSipUserResult(int operationId, boolean result, int reason);
}
