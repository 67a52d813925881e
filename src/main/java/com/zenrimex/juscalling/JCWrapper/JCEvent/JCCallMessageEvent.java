/*
 * Event tagged CALL_MESSAGE_RECEIVED, holding a message's type and content strings together with
 * the call item it came with.
 */
package com.zenrimex.juscalling.JCWrapper.JCEvent;

import com.zenrimex.cloud.JCCallItem;

public class JCCallMessageEvent extends JCEvent {
    public String type;
    public String content;
    public JCCallItem callItem;

    public JCCallMessageEvent(String type, String content, JCCallItem callItem) {
        super(EventType.CALL_MESSAGE_RECEIVED);
        this.type = type;
        this.content = content;
        this.callItem = callItem;
    }
}
