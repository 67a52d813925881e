package com.zenrimex.juscalling.JCWrapper.JCEvent;

import com.zenrimex.cloud.JCMediaChannelQueryInfo;

/**
 * Event carrying the answer to a media channel query, matched to its request by cookie.
 */
public class JCConfQueryEvent extends JCEvent {
    /**
     * Equals the cookie of the query request, so a caller with several queries in flight can tell
     * their answers apart.
     */
    public int cookie;
    public boolean result;
    public int reason;
    public JCMediaChannelQueryInfo queryInfo;

    public JCConfQueryEvent(int cookie, boolean result, int reason, JCMediaChannelQueryInfo queryInfo) {
        super(EventType.CONFERENCE_QUERY);
        this.cookie = cookie;
        this.result = result;
        this.reason = reason;
        this.queryInfo = queryInfo;
    }
}
