package com.zenrimex.cloud;

/**
 * Message channel callback.
 */
public interface JCMessageChannelCallback {
    /**
     * A sent message changed state (sending, sent, failed).
     */
    void onMessageSendUpdate(JCMessageChannelItem item);

    /**
     * A message arrived.
     */
    void onMessageRecv(JCMessageChannelItem item);
}
