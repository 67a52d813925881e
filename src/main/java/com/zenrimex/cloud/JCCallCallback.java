package com.zenrimex.cloud;

/**
 * One-to-one call callbacks, run on the main thread.
 */
public interface JCCallCallback {
    /**
     * These run on the main thread, so slow work here delays whatever else is queued there.
     */
    void onCallItemAdd(JCCallItem item);

    void onCallItemRemove(JCCallItem item, int reason, String description);

    /**
     * A call changed; item is null when the whole call list changed (conference mode).
     */
    void onCallItemUpdate(JCCallItem item, JCCallItem.ChangeParam changeParam);

    /**
     * A message sent by the peer with JCCall.sendMessage.
     */
    void onMessageReceive(String type, String content, JCCallItem item);
}
