/*
 * Parses one comment reply from a JSON object into final fields, reading each short key only when
 * it is present and not JSON null and otherwise storing a default. A nested object under the
 * replied-to key is parsed by calling this same constructor, so a chain of replies is built
 * depth-first and ends at the first object without that key. CommentReplyList uses mRid and
 * mStatus to add, replace or delete replies.
 */
package com.ralderex.renrencupid.model.dpo;

import com.ralderex.renrencupid.utils.ExtLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is used to do make comment replies.
 */
public final class CommentReply 
{

    /**
     * Short keys of the reply object; a key that does not match the incoming data makes its field
     * fall back to the default rather than fail.
     */
    private static final String REPLY_ID = "id";
    private static final String REPLY_STATUS = "status";
    private static final String REPLY_ISSUER = "is";
    private static final String REPLY_REMARK = "text";
	private static final String ISSUE_TIME = "it";
	private static final String LIKE_COUNT = "fc"; /* favorite count */
	private static final String WHETHER_I_LIKE = "sf";
	private static final String REPLY_TO_COMMENT = "prp";
    
    /* reply's id */
    public final long mRid;
    
    /* reply status */
    public final int mStatus;
    
    /* issuer's user overview */
    public final UserOverview mIssuer;
    
    /* remark */
    public final String mRemark;

	/* issue time */
	public final long mIssueTime;
	
	/* how many user like ? */
	public final int mLikeCount;
	
	/* whether i like the reply ?*/
	public final int mWhetherILike;
	
	/* the reply this reply answers */
	public final CommentReply mReplyToComment;
	
    /**
     * Default constructor.
     * @param json
     * @throws JSONException
     */
    public CommentReply(JSONObject json) throws JSONException 
    {
        // A null object gives the same defaults as an object with every key missing; getLong and
        // getInt throw JSONException when a present value cannot be read as a number.
        if (json != null)
        {
            if (!json.isNull(REPLY_ID)) {
                mRid = json.getLong(REPLY_ID);
            } else {
               mRid = -1;
            }
            if (!json.isNull(REPLY_STATUS)) {
                mStatus = json.getInt(REPLY_STATUS);
            } else {
               mStatus = -1;
            }
            if (!json.isNull(REPLY_ISSUER)) {
                mIssuer = new UserOverview(json.getJSONObject(REPLY_ISSUER));
            } else {
               mIssuer = null;
            }
            if (!json.isNull(REPLY_REMARK)) {
                mRemark = json.getString(REPLY_REMARK);
            } else {
               mRemark = null;
            }
			if (!json.isNull(ISSUE_TIME)) {
				mIssueTime = json.getLong(ISSUE_TIME);
			} else {
				// A missing issue time defaults to 1, not -1 like the other numeric fields.
				mIssueTime = 1;
			}
			if (!json.isNull(LIKE_COUNT)) {
				mLikeCount = json.getInt(LIKE_COUNT);
			} else {
				mLikeCount = -1;
			}
			if (!json.isNull(WHETHER_I_LIKE)) {
				mWhetherILike = json.getInt(WHETHER_I_LIKE);
			} else {
				mWhetherILike = -1;
			}
			if (!json.isNull(REPLY_TO_COMMENT)) {
				mReplyToComment = new CommentReply(json.getJSONObject(REPLY_TO_COMMENT));
			} else {
				mReplyToComment = null;
			}
        } else {
            mRid = -1;
            mStatus = -1;
            mIssuer = null;
            mRemark = null;
			mIssueTime = 1;
			mLikeCount = -1;
			mWhetherILike = -1;
			mReplyToComment = null;
        }
    }
	    	
    /* the ext log tool */
    private static ExtLog elog = new ExtLog(4, ExtLog.TurnOn);
	
}
