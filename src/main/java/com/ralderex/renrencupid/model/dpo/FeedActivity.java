/*
 * A feed item of type 4 in FeedList: the common feed header plus an image URL and a link URL. The
 * constructor lets FeedBase parse the header, then reads its two keys, using null when a key is
 * missing. getJsonContent writes the header and both URLs back under the keys the constructor
 * reads.
 */
package com.ralderex.renrencupid.model.dpo;

import com.ralderex.renrencupid.utils.ExtLog;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedActivity extends FeedBase {
    
    private static final String ACTIVITY_URL = "turl";
    private static final String IMAGE_URL = "timg";
    
    private static ExtLog elog = new ExtLog(4, ExtLog.TurnOn);
    
    public final String mImageUrl;
    public final String mActivityUrl;
    
    public FeedActivity(JSONObject jdata) throws JSONException
    {
        super(jdata);
        
        // Null JSON leaves both URLs null, in step with the header sentinels set by FeedBase.
        if(jdata != null)
        {
            if(jdata.isNull(IMAGE_URL) == false) {
                this.mImageUrl = jdata.getString(IMAGE_URL);
            } else {
                this.mImageUrl = null;
            }
            
            if(jdata.isNull(ACTIVITY_URL) == false) {
                this.mActivityUrl = jdata.getString(ACTIVITY_URL);
            } else {
                this.mActivityUrl = null;
            }
            
       
        }
        else
        {
            this.mImageUrl = null;
            this.mActivityUrl = null;
        }
    }
    public JSONObject getJsonContent()
    {
        JSONObject jdata = new JSONObject();
        try
        {
            jdata.put(FEED_ID, this.mFid);
            jdata.put(FEED_TYPE, this.mType);
            // The issuer is written only when present, because its getJsonContent cannot be called
            // on null.
            if(mIssuer != null)
            {
                jdata.put(FEED_ISSUER, this.mIssuer.getJsonContent());
            }
            jdata.put(FEED_TIME, this.mTime);
            jdata.put(LIKED_COUNT, this.mLikedCount);
            jdata.put(WHETHER_I_LIKE, this.mWhetherILike);
            jdata.put(REPLY_COUNT, this.mReplyCount);
            
            // org.json's put with a null value removes the key, so a missing URL is left out and
            // reads back as null.
            jdata.put(IMAGE_URL, mImageUrl);
            jdata.put(ACTIVITY_URL, mActivityUrl);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return jdata;
    }
}
