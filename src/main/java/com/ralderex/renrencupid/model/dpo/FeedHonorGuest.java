/*
 * A feed item of type 3 in FeedList: the common feed header plus an image URL, a user URL, a
 * gender number and a remark. The image and user URLs use the same keys, "timg" and "turl", as
 * FeedActivity. The constructor lets FeedBase parse the header, then reads the four keys with null
 * or -1 for missing ones. getJsonContent writes them all back.
 */
package com.ralderex.renrencupid.model.dpo;

import com.ralderex.renrencupid.utils.ExtLog;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedHonorGuest extends FeedBase {

   
    private static final String IMAGE_URL = "timg";
    private static final String USER_URL = "turl";
    private static final String USER_GENDER = "gender";
    private static final String REMARK = "note";
    
    private static ExtLog elog = new ExtLog(4, ExtLog.TurnOn);
    
    public final String mImageUrl;
    public final String mUserUrl;
    public final int mUserGender;
    public final String mRemark;
    
    public FeedHonorGuest(JSONObject jdata) throws JSONException
    {
        super(jdata);
        
        if(jdata != null)
        {
            if(jdata.isNull(IMAGE_URL) == false) {
                this.mImageUrl = jdata.getString(IMAGE_URL);
            } else {
                this.mImageUrl = null;
            }
            
            if(jdata.isNull(USER_URL) == false) {
                this.mUserUrl = jdata.getString(USER_URL);
            } else {
                this.mUserUrl = null;
            }
            
            if(jdata.isNull(USER_GENDER) == false) {
                this.mUserGender = jdata.getInt(USER_GENDER);
            } else {
                // -1 stands for a missing gender; a present value is stored without checking.
                this.mUserGender = -1;
            }
            
            if(jdata.isNull(REMARK) == false) {
                this.mRemark = jdata.getString(REMARK);
            } else {
                this.mRemark = null;
            }
        }
        else
        {
            // Null JSON gives the same values as four absent keys.
            this.mImageUrl = null;
            this.mUserUrl = null;
            this.mUserGender = -1;
            this.mRemark = null;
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
            
            jdata.put(IMAGE_URL, mImageUrl);
            jdata.put(USER_URL, mUserUrl);
            // Gender is always written, even -1, while null strings above and below drop their
            // keys.
            jdata.put(USER_GENDER, mUserGender);
            jdata.put(REMARK, mRemark);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return jdata;
    }
}
