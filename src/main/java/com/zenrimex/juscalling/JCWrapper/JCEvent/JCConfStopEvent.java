/*
 * Event tagged CONFERENCE_STOP, holding whether stopping succeeded and an integer reason code.
 */
package com.zenrimex.juscalling.JCWrapper.JCEvent;

public class JCConfStopEvent extends JCEvent {
    public boolean result;
    public int reason;

    public JCConfStopEvent(boolean result, int reason) {
        super(EventType.CONFERENCE_STOP);
        this.result = result;
        this.reason = reason;
    }
}
