/*
 * A feed item of type 2 in FeedList: the common feed header plus a comment id, the user the
 * comment is on, that comment's text, and a system recommend type and note. The constructor lets
 * FeedBase parse the header, then reads each extra key, using -1 for missing numbers and null for
 * missing objects and strings. getJsonContent writes everything back under the same keys, so its
 * output parses into an equal set of values.
 */
package com.ralderex.renrencupid.model.dpo;

import com.ralderex.renrencupid.utils.ExtLog;

import org.json.JSONException;
import org.json.JSONObject;

public final class FeedComment extends FeedBase {

    private static final String COMMENT_ON_USER = "rcd";
    private static final String COMMENT_ID = "iid";
    private static final String SYS_RECOMMEND_TYPE = "rt";
    private static final String SYS_RECOMMEND_NOTE = "note";
    private static final String COMMENT_ON_USER_NOTE = "text";
    
    private static ExtLog elog = new ExtLog(4, ExtLog.TurnOn);

    public final long mCid;
    public final int mSysRecommendType;
    public final UserOverview mCommentOnUser;
    public final String mSysRecommendNote;
    public final String mCommentOnUserNote;

    public FeedComment(JSONObject jdata) throws JSONException
    {
        // Java requires the super call first; it fills the header fields before the comment keys
        // are read.
        super(jdata);
        
        // for a comment feed:
        if(jdata != null)
        {
            if(jdata.isNull(COMMENT_ID) == false)
            {
                this.mCid = jdata.getLong(COMMENT_ID);
            }
            else
            {
                this.mCid = -1;
            }

            if(jdata.isNull(COMMENT_ON_USER) == false)
            {
                // The target user is a nested object parsed by UserOverview; a parse failure there
                // throws out of this constructor.
                this.mCommentOnUser = new UserOverview(jdata.getJSONObject(COMMENT_ON_USER));
            }
            else
            {
                this.mCommentOnUser = null;
            }

            if(jdata.isNull(COMMENT_ON_USER_NOTE) == false)
            {
                this.mCommentOnUserNote = jdata.getString(COMMENT_ON_USER_NOTE);
            }
            else
            {
                this.mCommentOnUserNote = null;
            }

            if(jdata.isNull(SYS_RECOMMEND_TYPE) == false)
            {
                this.mSysRecommendType = jdata.getInt(SYS_RECOMMEND_TYPE);
            }
            else
            {
                // -1 marks an absent recommend type; any present value is stored as given.
                this.mSysRecommendType = -1;
            }

            if(jdata.isNull(SYS_RECOMMEND_NOTE) == false)
            {
                this.mSysRecommendNote = jdata.getString(SYS_RECOMMEND_NOTE);
            }
            else
            {
                this.mSysRecommendNote = null;
            }
        }
        else
        {
            // Null JSON gives the same sentinels as absent keys.
            this.mCid = -1;
            this.mCommentOnUser = null;
            this.mCommentOnUserNote = null;
            this.mSysRecommendType = -1;
            this.mSysRecommendNote = null;
        }
    }
    public JSONObject getJsonContent()
    {
        JSONObject jdata = new JSONObject();
        try
        {
            jdata.put(FEED_ID, this.mFid);
            jdata.put(FEED_TYPE, this.mType);
            if(mIssuer != null)
            {
                jdata.put(FEED_ISSUER, this.mIssuer.getJsonContent());
            }
            jdata.put(FEED_TIME, this.mTime);
            jdata.put(LIKED_COUNT, this.mLikedCount);
            jdata.put(WHETHER_I_LIKE, this.mWhetherILike);
            jdata.put(REPLY_COUNT, this.mReplyCount);

            // The id is written even when it is -1, so parsing it back gives -1 again.
            jdata.put(COMMENT_ID, this.mCid);
            // The target user is written only when present, because getJsonContent cannot be
            // called on null.
            if(mCommentOnUser != null)
            {
                jdata.put(COMMENT_ON_USER, this.mCommentOnUser.getJsonContent());
            }
            // A null string passed to put removes the key, so it reads back as null.
            jdata.put(COMMENT_ON_USER_NOTE, this.mCommentOnUserNote);
            jdata.put(SYS_RECOMMEND_TYPE, this.mSysRecommendType);
            jdata.put(SYS_RECOMMEND_NOTE, this.mSysRecommendNote);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return jdata;
    }
}
