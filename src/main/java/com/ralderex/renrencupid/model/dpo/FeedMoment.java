/*
 * A feed item of type 1 in FeedList: the common feed header plus a moment id, a text remark and a
 * list of photo name strings. The constructor lets FeedBase parse the header and then reads the
 * moment keys. getJsonContent writes them back, using getJsonPhotoNames to turn the names into a
 * JSON array.
 */
package com.ralderex.renrencupid.model.dpo;

import com.ralderex.renrencupid.utils.ExtLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class FeedMoment extends FeedBase {

    private static final String MOMENT_ID = "mid";
    private static final String REMARK = "text";
    private static final String PHOTO_LIST = "pl";
    
    private static ExtLog elog = new ExtLog(4, ExtLog.TurnOn);

    public final long mMid;
    public final String mRemark;
    public final ArrayList<String> mPhotoNames;

    public FeedMoment(JSONObject jdata) throws JSONException
    {
        super(jdata);

        // for a moment feed:
        if(jdata != null)
        {
            // A missing moment id becomes -1, matching the header's id sentinel.
            if(jdata.isNull(MOMENT_ID) == false)
            {
                this.mMid = jdata.getLong(MOMENT_ID);
            }
            else
            {
                this.mMid = -1;
            }


            // A missing photo list and an empty one both leave mPhotoNames null, so callers must
            // check for null rather than for size zero.
            if(jdata.isNull(PHOTO_LIST) == false)
            {
                JSONArray jalbum = jdata.getJSONArray(PHOTO_LIST);
                if(jalbum.length() > 0)
                {
                    // Capacity is set to the array length, and names keep the array's order.
                    this.mPhotoNames = new ArrayList<String>(jalbum.length());
                    for(int i = 0; i < jalbum.length(); i++)
                    {
                        mPhotoNames.add(jalbum.getString(i));
                    }
                }
                else
                {
                    mPhotoNames = null;
                }
            }
            else
            {
                this.mPhotoNames = null;
            }
            if(jdata.isNull(REMARK) == false)
            {
                this.mRemark = jdata.getString(REMARK);
            }
            else
            {
                // A missing remark stays null and is then left out when written back.
                this.mRemark = null;
            }
        }
        else
        {
            // Null JSON gives the same values as all moment keys absent.
            this.mMid = -1;
            this.mPhotoNames = null;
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

            jdata.put(MOMENT_ID, this.mMid);
            // The photo array is rebuilt on each call; when there are no photos the key is left
            // out, so parsing it again gives null as before.
            JSONArray jalbum = getJsonPhotoNames();
            if(jalbum != null)
            {
                jdata.put(PHOTO_LIST, jalbum);
            }
            // A null remark passed to put removes the key rather than storing a JSON null.
            jdata.put(REMARK, this.mRemark);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return jdata;
    }
    /**
     * Returns null when there are no photos, otherwise a new JSONArray holding the names in list
     * order.
     */
    public JSONArray getJsonPhotoNames()
    {
        JSONArray jalbum = null;
        if(mPhotoNames == null)
        {
            jalbum = null;
        }
        else
        {
            jalbum = new JSONArray();
            for(int i = 0; i < mPhotoNames.size(); i++)
            {
                jalbum.put(mPhotoNames.get(i));
            }
        }
        return jalbum;
    }
}
