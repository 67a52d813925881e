/*
 * Event tagged CONFERENCE_JOIN, recording whether a join succeeded, an integer reason code, and
 * the channel id involved.
 */
package com.zenrimex.juscalling.JCWrapper.JCEvent;

public class JCJoinEvent extends JCEvent {
    public boolean result;
    public int reason;
    public String channelId;

    public JCJoinEvent(boolean result, int reason, String channelId) {
        super(EventType.CONFERENCE_JOIN);
        this.result = result;
        this.reason = reason;
        this.channelId = channelId;
    }
}
