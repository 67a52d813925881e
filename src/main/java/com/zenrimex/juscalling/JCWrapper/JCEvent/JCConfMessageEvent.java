package com.zenrimex.juscalling.JCWrapper.JCEvent;

/**
 * Event for a message received in a media channel: its type, content and sender.
 */
public class JCConfMessageEvent extends JCEvent {
    public String type;
    public String content;
    public String fromUserId;

    public JCConfMessageEvent(String type, String content, String fromUserId) {
        // The type is fixed, so subscribers can cast any event of this type to this class.
        super(EventType.CONFERENCE_MESSAGE_RECEIVED);
        this.type = type;
        this.content = content;
        this.fromUserId = fromUserId;
    }
}
