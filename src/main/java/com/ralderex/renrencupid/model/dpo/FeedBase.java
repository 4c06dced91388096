/*
 * Parses the header fields that every feed item shares; each subclass calls this constructor first
 * and then reads its own keys. Each absent or JSON-null key gets a sentinel: -1 for id, type and
 * counts, 1 for time, and null for the issuer. Null JSON gives all sentinels. A key holding a
 * value of the wrong type makes the getter throw JSONException out of the constructor.
 */
package com.ralderex.renrencupid.model.dpo;

import com.ralderex.renrencupid.utils.ExtLog;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class FeedBase {

    protected static final String FEED_TIME = "ut";
    protected static final String FEED_ISSUER = "is";
    protected static final String FEED_ID = "fid";
    /**
     * Public because FeedList reads it to choose which subclass to build.
     */
    public static final String FEED_TYPE = "type";

    protected static final String REPLY_COUNT = "rpc";
    protected static final String WHETHER_I_LIKE = "sf";
    protected static final String LIKED_COUNT = "fav";
    
    
    private static ExtLog elog = new ExtLog(4, ExtLog.TurnOn);

    /**
     * FeedList compares this to drop duplicates; two feeds without an id both get -1 and so count
     * as the same feed.
     */
    public final long mFid;
    public final int mType;
    public final UserOverview mIssuer;
    public final long mTime;

    public final int mReplyCount;
    public final int mWhetherILike;
    public final int mLikedCount;

    
    public FeedBase(JSONObject jdata) throws JSONException
    {
        if(jdata != null)
        {
            if(jdata.isNull(FEED_ID) == false)
            {
                this.mFid = jdata.getLong(FEED_ID);
            }
            else
            {
                this.mFid = -1;
            }
            if(jdata.isNull(FEED_TYPE) == false)
            {
                this.mType = jdata.getInt(FEED_TYPE);
            }
            else
            {
                this.mType = -1;
            }
            if(jdata.isNull(FEED_ISSUER) == false)
            {
                // The issuer is parsed into its own UserOverview, and any JSONException it throws
                // ends this constructor too.
                this.mIssuer = new UserOverview(jdata.getJSONObject(FEED_ISSUER));
            }
            else
            {
                this.mIssuer = null;
            }
            if(jdata.isNull(FEED_TIME) == false)
            {
                this.mTime = jdata.getLong(FEED_TIME);
            }
            else
            {
                // A missing time becomes 1, not -1 like the other numeric fields.
                this.mTime = 1;
            }

            if(jdata.isNull(LIKED_COUNT) == false)
            {
                this.mLikedCount = jdata.getInt(LIKED_COUNT);
            }
            else
            {
                this.mLikedCount = -1;
            }

            if(jdata.isNull(WHETHER_I_LIKE) == false)
            {
                // The stored value is kept as given; only an absent key maps to -1.
                this.mWhetherILike = jdata.getInt(WHETHER_I_LIKE);
            }
            else
            {
                this.mWhetherILike = -1;
            }
            
            if(jdata.isNull(REPLY_COUNT) == false)
            {
                this.mReplyCount = jdata.getInt(REPLY_COUNT);
            }
            else
            {
                this.mReplyCount = -1;
            }
        }
        else
        {
            this.mFid = -1;
            this.mType = -1;
            this.mIssuer = null;
            this.mTime = 1;
            this.mLikedCount = -1;
            this.mWhetherILike = -1;
            
            
            
            this.mReplyCount = -1;
            
        }
    }
    
    /**
     * Each subclass builds its own object, and must write FEED_TYPE, because FeedList uses it to
     * pick the subclass when the cached list is parsed again.
     */
    abstract public JSONObject getJsonContent();
}
