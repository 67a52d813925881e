/*
 * Event tagged LOGIN, recording whether login succeeded together with an integer reason code.
 */
package com.zenrimex.juscalling.JCWrapper.JCEvent;

public class JCLoginEvent extends JCEvent {
    public boolean result;
    public int reason;

    public JCLoginEvent(boolean result, int reason) {
        super(EventType.LOGIN);
        this.result = result;
        this.reason = reason;
    }
}
