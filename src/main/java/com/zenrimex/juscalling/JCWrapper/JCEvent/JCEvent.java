/*
 * Events carry a type fixed at construction, with no setter. Subscribers such as
 * QinQingPhoneMainActivity switch on getEventType and cast to the matching subclass, as MESSAGE to
 * JCMessageEvent.
 */
package com.zenrimex.juscalling.JCWrapper.JCEvent;

/**
 * Base of every event posted on EventBus; subscribers tell events apart by their type.
 */
public class JCEvent {

    public enum EventType {
        LOGIN,
        LOGOUT,
        CLIENT_STATE_CHANGE,
        CALL_ADD,
        CALL_UPDATE,
        CALL_REMOVE,
        CALL_UI,
        CALL_MESSAGE_RECEIVED,
        CONFERENCE_JOIN,
        CONFERENCE_LEAVE,
        CONFERENCE_STOP,
        CONFERENCE_QUERY,
        CONFERENCE_PROP_CHANGE,
        CONFERENCE_PARTP_JOIN,
        CONFERENCE_PARTP_LEAVE,
        CONFERENCE_PARTP_UPDATE,
        CONFERENCE_MESSAGE_RECEIVED,
        MESSAGE,
        ACCOUNT_QUERY_USER_STATUS,
    }

    /**
     * Set once by the constructor. Subclasses pass their own type, such as CONFERENCE_QUERY for
     * JCConfQueryEvent.
     */
    private EventType mEventType;

    public JCEvent(EventType eventType) {
        mEventType = eventType;
    }

    public EventType getEventType() {
        return mEventType;
    }
}
