package com.zenrimex.cloud;

/**
 * One message sent or received through {@link JCMessageChannel}.
 */
public class JCMessageChannelItem {
    /**
     * JCMessageChannel.DIRECTION_SEND or DIRECTION_RECEIVE
     */
    public int direction;
    /**
     * JCMessageChannel.STATE_*
     */
    public int state;
    /**
     * The peer: the target of a sent message, the sender of a received one
     */
    public String userId;
    public String displayName;
    public String type;
    public String content;
    /**
     * Send progress as the engine reports it
     */
    public int progress;
    /**
     * Seconds since the epoch
     */
    public long time;

    // engine operation id of a sent message
    int cookie;
}
