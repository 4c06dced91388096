package com.ralderex.renrencupid.model.dpo;

/**
 * The class define some constant.
 * 
 */
public final class DpoConstant 
{	
	/* relationship status */
	public static final int RELATIONSHIP_FRIEND = 1;
	public static final int RELATIONSHIP_INDIRECT_FRIEND = 2;
	public static final int RELATIONSHIP_OTHER = 3;
	/**
	 * DpoMap.RELATIONSHIP_MAP labels exactly these four values. Any new value needs a label there,
	 * or getRelationshipName returns null for it.
	 */
	public static final int RELATIONSHIP_FOCUSED = 4;
	
	/* the gender */
	public static final int GENDER_MALE = 1;
	/**
	 * DpoMap keys its gender labels by these values. DpoMap's USERCARD_RANGE_MALE and
	 * USERCARD_RANGE_FEMALE use the same numbers 1 and 2.
	 */
	public static final int GENDER_FEMALE = 2;
	
	/* the marital status */
	public static final int MARITAL_STATUS_UNMARRIED = 1;
	public static final int MARITAL_STATUS_MARRIED = 2;
	
	/* activity's status */
	public static final int OFFLINE_PARTY_NORMAL = 1;
	public static final int OFFLINE_PARTY_FINISHED = 2;
	public static final int OFFLINE_PARTY_GOING_ON = 3;
	
	/* account status */
	public static final int ACCOUNT_STATUS_NORMAL = 1;
	public static final int ACCOUNT_STATUS_REGISTER = 2;
	public static final int ACCOUNT_STATUS_INVITED = 3;
		
	/**
	 * CommentReplyList.append compares CommentReply.mStatus with these values, and a reply with
	 * status 2 is dropped from its list.
	 */
	public static final int REPLY_STATUS_NORMAL = 1;
	public static final int REPLY_STATUS_DELETED = 2;
	
	public static final int LIKE_ADD = 1;
	public static final int LIKE_CANCEL = 2;
	/* the status of user's favorite */
	public static final int FAVORITE_STATUS_FOCUSED = 1;
	public static final int FAVORITE_STATUS_UNFOCUSED = 2;
	
	/* the type of liked target */
	public static final int LIKE_TYPE_COMMENT = 1;
	public static final int LIKE_TYPE_COMMENT_REPLY = 2;
	public static final int LIKE_TYPE_MOMENT= 3;
	public static final int LIKE_TYPE_MOMENT_REPLY = 4;
	
	/* bundle key of the web url */
	public static final String KEY_WEB_URL = "url";   
	/* bundle key of the moment/moment reply id */
	public static final String KEY_MOMENT_ID = "moment_id";
	/* bundle key of the comment id */
	public static final String KEY_COMMENT_ID = "comment_id";
	/* bundle key of the user id */
	public static final String KEY_USER_ID = "user_id";
	/* bundle key of the user gender */
	public static final String KEY_USER_GENDER = "user_gender";
	/* bundle key of the user nick name */
	public static final String KEY_USER_NICK_NAME = "user_nick_name";
	/* bundle key of the user marital status */
	public static final String KEY_USER_MARITAL_STATUS = "user_marital_status";
	/* bundle key of the action menu item the user selected */
	public static String KEY_ACTION_MENU = "action_menu";
	
	/**
	 * These are not final, unlike the constants above, so they are not compile-time constants and
	 * cannot be used as switch case labels.
	 */
	public static int ACTION_MENU_CANCEL = 0;
	public static int ACTION_MENU_DELETE = 1;
	public static int ACTION_MENU_INFORM = 2;
	public static int ACTION_MENU_USER_INFO = 3;
	public static int ACTION_MENU_FOCUS = 4;
	
	/* type of feed list */
	public static final int FEED_TYPE_MOMENT = 1;
	public static final int FEED_TYPE_COMMENT = 2;
	public static final int FEED_TYPE_HONOR_GUEST = 3;
	public static final int FEED_TYPE_ACTIVITY = 4;
}
