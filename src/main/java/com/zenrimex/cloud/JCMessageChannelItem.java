package com.zenrimex.cloud;

/**
 * One message sent or received through {@link JCMessageChannel}.
 */
public class JCMessageChannelItem {
    /**
     * JCMessageChannel.STATE_*
     */
    public int state;
    /**
     * The peer: the target of a sent message, the sender of a received one
     */
    public String userId;
    /**
     * As given to sendMessage, or as the engine delivered them on receipt.
     */
    public String type;
    public String content;
    /**
     * Send progress as the engine reports it
     */
    public int progress;
}
