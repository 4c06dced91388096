/*
 * Builds an immutable banner from one JSON object. The title, url and img values are each copied
 * as a string, or set to an empty string when the key is absent or JSON null. A null object leaves
 * all three fields null, so callers must tell null apart from empty.
 */
package com.ralderex.renrencupid.model.dpo;

import com.ralderex.renrencupid.utils.ExtLog;

import org.json.JSONException;
import org.json.JSONObject;

public final class ActivityBanner {

    private static final String TITLE = "title";
    private static final String ACTIVITY_URL = "url";
    private static final String IMAGE_URL = "img";
    
    private static ExtLog elog = new ExtLog(4, ExtLog.TurnOn);
    
    public final String mTitle;
    public final String mActivityUrl;
    public final String mImageUrl;
    
    public ActivityBanner(JSONObject json) throws JSONException {
        
        elog.assertNotNull(json, "para json");
        
        if (json != null) {
            
            if(!json.isNull(TITLE)) {
                // An empty string stands for a missing value, so an absent title still gives a
                // non-null field whenever the object itself is non-null.
                mTitle = json.getString(TITLE);
            } else {
                mTitle = "";
            }
            
            if(!json.isNull(ACTIVITY_URL)) {
                mActivityUrl = json.getString(ACTIVITY_URL);
            } else {
                mActivityUrl = "";
            }
            
            if(!json.isNull(IMAGE_URL)) {
                mImageUrl = json.getString(IMAGE_URL);
            } else {
                mImageUrl = "";
            }
            
        } else {
            mTitle = null;
            mActivityUrl = null;
            mImageUrl = null;
        }
    }
}
