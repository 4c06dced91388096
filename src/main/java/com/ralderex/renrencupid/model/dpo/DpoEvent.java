/*
 * Carries a single EventType naming which kind of data changed or finished loading; the type is
 * set once in the constructor and afterwards only read through getEventType.
 */
package com.ralderex.renrencupid.model.dpo;

public class DpoEvent 
{
	public enum EventType {
		TYPE_UNKNOWN,
		ACTIVITY_BANNER_LIST_CHANGED,
		CHECKIN_CHANGED,
		CIRCLE_NEW_CHANGED,
		COMMENT_LIST_CHANGED,
		COMMENT_REPLY_LIST_CHANGED,
		FANS_LIST_CHANGED,
		FEED_LIST_CHANGED,
		FOCUS_LIST_CHANGED,
		FRIEND_LIST_CHANGED,
		INDIRECT_FRIEND_LIST_CHANGED,
		MOMENT_LIST_CHANGED,
		MOMENT_LIST_DONE,
		MOMENT_REPLY_LIST_CHANGED,
		MUTUAL_FRIEND_LIST_CHANGED,
		OFFLINE_PARTY_LIST_CHANGED,
		PRIZE_BANNER_LIST_CHANGED,
		PRIZE_LIST_CHANGED,
		SCORE_INFO_CHANGED,
		TASK_LIST_CHANGED,
		USERCARD_LIST_CHANGED,
		USER_ALBUM_CHANGED,
		USER_BASIC_CHANGED,
		USER_BASIC_LOADED,
		USER_DETAIL_CHANGED,
		USER_TAG_LIST_CHANGED,
		VISITOR_LIST_CHANGED
	}
	
	/**
	 * TYPE_UNKNOWN is replaced by the constructor, which stores its argument as given, even null.
	 */
	private EventType mType = EventType.TYPE_UNKNOWN;
	
	public DpoEvent(EventType type)
	{
		mType = type;
	}
	
	public final EventType getEventType() {
		return mType;
	}

}
