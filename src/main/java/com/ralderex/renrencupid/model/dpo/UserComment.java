/*
 * Parses a comment, possibly with a tree of nested replies, from JSON into immutable fields, and
 * can serialize it back. Numeric fields fall back to -1, and strings and objects to null, when
 * their key is absent or JSON null; the action is the exception and defaults to ACTION_ADD.
 * Replies are parsed by calling the same constructor on each array element, so nesting has no
 * fixed depth, and getJsonContent recurses the same way on output. Issuer overviews are handed to
 * UserOverview for both parsing and writing.
 */
package com.ralderex.renrencupid.model.dpo;

import com.ralderex.renrencupid.utils.ExtLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * UserComment class is for UserComment data, which 
 * generally includes information of comments on one comment
 * 
 */
public final class UserComment {

	private static ExtLog elog = new ExtLog(4, ExtLog.TurnOn);
	
	/**
	 * Only ACTION_ADD is referenced in this class, as the action used when the JSON has no "ac"
	 * key or is null.
	 */
	public static final int ACTION_DELETE = 1;
	public static final int ACTION_EDIT = 2;
	public static final int ACTION_ADD = 3;
	
	public final int mAction;
	public final long mCid;
	public final long mParentCid;
	public final String mContent;
	public final long mIssueTime;
	public final long mLastModificationTime;
	public final UserOverview mIssuerOverview;
	public final UserOverview mOriginalIssuerOverview;		// optional
	
	public final int mLikeCount;
	public final int mReplyCount;
	public final int mIsSelfLike;	
	public final int mIsSelfFocus;
	
	public final ArrayList<UserComment> mReplies; 		// optional
	
	private static final String COMMENTID = "id";
	private static final String ACTION = "ac";
	private static final String PARENT_COMMENTID = "pid";
	private static final String CONTENT = "co";

	private static final String ISSUE_TIME = "it";
	private static final String LAST_MODIFICATION_TIME = "mt";
	private static final String ISSUER_OVERVIEW = "is";
	private static final String ORIGINAL_ISSUER_OVERVIEW = "oi";
	
	private static final String LIKE_COUNT = "fc";
	private static final String REPLY_COUNT = "rc";
	private static final String IS_SELF_LIKE = "sf";
	private static final String IS_SELF_FOCUS = "sa";
	
	private static final String REPLY_LIST = "rp";
	
	/**
	 * Any JSONException from a field or from a nested reply aborts the whole comment, so one
	 * malformed reply keeps its parent from being built.
	 */
	public UserComment(JSONObject json) throws JSONException {
		
		if (json != null) {
			if (!json.isNull(COMMENTID)) {
				mCid = json.getLong(COMMENTID);
			} else {
				mCid = -1;
			}

			if(!json.isNull(ACTION)) {
				mAction = json.getInt(ACTION);
			} else {
				mAction = ACTION_ADD;		// by default is add
			}

			
			if (!json.isNull(PARENT_COMMENTID)) {
				mParentCid = json.getLong(PARENT_COMMENTID);
			} else {
				mParentCid = -1;
			}

			if (!json.isNull(CONTENT)) {
				mContent = json.getString(CONTENT);
			} else {
				mContent = null;
			}

			if (!json.isNull(ISSUE_TIME)) {
				mIssueTime = json.getLong(ISSUE_TIME);
			} else {
				mIssueTime = -1;
			}
			
			if (!json.isNull(LAST_MODIFICATION_TIME)) {
				mLastModificationTime = json.getLong(LAST_MODIFICATION_TIME);
			} else {
				mLastModificationTime = -1;
			}
			
			if (!json.isNull(ISSUER_OVERVIEW)) {
				mIssuerOverview = new UserOverview(json.getJSONObject(ISSUER_OVERVIEW));
			} else {
				mIssuerOverview = null;
			}

			if (!json.isNull(LIKE_COUNT)) {
				mLikeCount = json.getInt(LIKE_COUNT);
			} else {
				mLikeCount = -1;
			}

			if (!json.isNull(REPLY_COUNT)) {
				mReplyCount = json.getInt(REPLY_COUNT);
			} else {
				mReplyCount = -1;
			}
			
			if (!json.isNull(IS_SELF_LIKE)) {
				mIsSelfLike = json.getInt(IS_SELF_LIKE);
			} else {
				mIsSelfLike = -1;
			}
			
			
			if (!json.isNull(ORIGINAL_ISSUER_OVERVIEW)) {
				mOriginalIssuerOverview = new UserOverview(json.getJSONObject(ORIGINAL_ISSUER_OVERVIEW));
			} else {
				mOriginalIssuerOverview = null;
			}

			// An empty reply array is stored as null, just like a missing one, so code using
			// mReplies needs only a null check. mReplyCount is read from its own key and is not
			// derived from this list.
			if (!json.isNull(REPLY_LIST)) {
				JSONArray feedlist = json.getJSONArray(REPLY_LIST);
				if(feedlist.length() > 0) {
					mReplies = new ArrayList<UserComment>();
					for (int k = 0; k < feedlist.length(); k++) {
						// Each reply's own "rp" array is parsed the same way. For example, a
						// comment with two replies, one of which has a reply of its own, gives
						// mReplies of size 2, with a list of size 1 inside one of them.
						UserComment dpo = new UserComment(
								feedlist.getJSONObject(k));
						mReplies.add(dpo);
					}
				} else {
					mReplies = null;
				}
				
			} else {
				mReplies = null;
			}

			if (!json.isNull(IS_SELF_FOCUS)) {
				mIsSelfFocus = json.getInt(IS_SELF_FOCUS);
			} else {
				mIsSelfFocus = -1;
			}

		} else {
			mCid = -1;
			mAction = ACTION_ADD;
			mParentCid = -1;
			mContent = null;
			mIssueTime = -1;
			mLastModificationTime = -1;
			mIssuerOverview = null;
			mLikeCount = -1;
			mReplyCount = -1;
			mIsSelfLike = -1;
			mOriginalIssuerOverview = null;
			mReplies = null;
			mIsSelfFocus = -1;
		}
	}
	
	/**
	 * Writes every scalar field, including -1 defaults and the action. The two overview objects
	 * are left out when null, and the reply array when null or empty, so parsing the result gives
	 * null for them again. A null mContent is also absent, since put with a null value removes the
	 * key.
	 */
	public JSONObject getJsonContent() {
		JSONObject json = new JSONObject();

		try {
			json.put(COMMENTID, mCid);
			json.put(ACTION, mAction);
			json.put(PARENT_COMMENTID, mParentCid);
			json.put(CONTENT, mContent);
			json.put(ISSUE_TIME, mIssueTime);
			json.put(LAST_MODIFICATION_TIME, mLastModificationTime);
			
			if (mIssuerOverview != null) {
				json.put(ISSUER_OVERVIEW, mIssuerOverview.getJsonContent());
			}
			
			json.put(LIKE_COUNT, mLikeCount);
			json.put(REPLY_COUNT, mReplyCount);
			json.put(IS_SELF_LIKE, mIsSelfLike);

			if (mOriginalIssuerOverview != null) {
				json.put(ORIGINAL_ISSUER_OVERVIEW, mOriginalIssuerOverview.getJsonContent());
			}
			
			if (mReplies != null && mReplies.size() > 0) {
				JSONArray jarray = new JSONArray();
				for (int k = 0; k < mReplies.size(); k++) {
					UserComment dpo = mReplies.get(k);
					jarray.put(dpo.getJsonContent());
				}

				if (jarray.length() > 0) {
					json.put(REPLY_LIST, jarray);
				}
			}
			
			json.put(IS_SELF_FOCUS, mIsSelfFocus);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return json;
	}
}
