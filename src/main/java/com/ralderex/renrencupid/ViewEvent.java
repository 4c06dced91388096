package com.ralderex.renrencupid;

public class ViewEvent {

    public enum EventType {
        TYPE_UNKNOWN,
        TAB_CIRCLE_SELECTED,
        TAB_CHAT_SELECTED
    }

    /**
     * The constructor always replaces this default, so a null argument leaves the type null.
     */
    private EventType mType = EventType.TYPE_UNKNOWN;
    
    public ViewEvent(EventType type) {
        mType = type;
    }

    public final EventType getEventType() {
        return mType;
    }

}
