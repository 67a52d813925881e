/*
 * Event tagged MESSAGE, pairing a message channel item with a boolean send flag set by the
 * creator.
 */
package com.zenrimex.juscalling.JCWrapper.JCEvent;

import com.zenrimex.cloud.JCMessageChannelItem;

public class JCMessageEvent extends JCEvent {
    public boolean send;
    public JCMessageChannelItem item;

    public JCMessageEvent(boolean send, JCMessageChannelItem item) {
        super(EventType.MESSAGE);
        this.send = send;
        this.item = item;
    }
}
