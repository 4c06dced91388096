/*
 * Holds a single EventType naming a completed action on a comment, moment or reply, or an avatar
 * update; the constructor fixes the type and getEventType reads it back.
 */
package com.ralderex.renrencupid.model;

public final class DcoEvent {

    public static enum EventType {
        TYPE_UNKNOWN, 
        DEL_COMMENT_DONE,
        DEL_COMMENT_REPLY_DONE,
        DEL_MOMENT_DONE,
        DEL_MOMENT_REPLY_DONE,
        NEW_COMMENT_DONE,
        NEW_COMMENT_REPLY_DONE,
        NEW_MOMENT_DONE,
        NEW_MOMENT_REPLY_DONE,
        NEW_REPLY_TO_COMMENT_REPLY_DONE,
        NEW_REPLY_TO_MOMENT_REPLY_DONE,
        UPDATE_FOCUS_COMMENT_DONE,
        UPDATE_INFORM_COMMENT_DONE,
        UPDATE_INFORM_MOMENT_DONE,
        UPDATE_LIKE_COMMENT_DONE,
        UPDATE_LIKE_COMMENT_REPLY_DONE,
        UPDATE_LIKE_MOMENT_DONE,
        UPDATE_LIKE_MOMENT_REPLY_DONE,
        UPDATE_USER_AVATAR_DONE,
    }
    
    private EventType mType = EventType.TYPE_UNKNOWN;
    
    public DcoEvent(EventType type) {
        // The argument replaces the TYPE_UNKNOWN default as given, so passing null leaves the
        // field null.
        mType = type;
    }
    
    public final EventType getEventType() {
        return mType;
    }
}
