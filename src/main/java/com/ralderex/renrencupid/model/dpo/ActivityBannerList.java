/*
 * Turns the activities array of a JSON object into a list with one ActivityBanner per element, in
 * array order. The list is null when the object is null or the key is absent or JSON null. An
 * empty array gives an empty list.
 */
package com.ralderex.renrencupid.model.dpo;

import com.ralderex.renrencupid.utils.ExtLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ActivityBannerList {

    public static final String BANNER_LIST = "activities";
    
    private static ExtLog elog = new ExtLog(4, ExtLog.TurnOn);
    
    public final ArrayList<ActivityBanner> mBanners;
    
    public ActivityBannerList(JSONObject json) throws JSONException {
        
        elog.assertNotNull(json, "para json");
        
        if (json != null) {
            
            if(!json.isNull(BANNER_LIST)) {
                
                JSONArray bannerArray = json.getJSONArray(BANNER_LIST);
                
                mBanners = new ArrayList<ActivityBanner>();
                for (int i = 0; i < bannerArray.length(); i++) {
                    // An element that is not a JSON object makes getJSONObject throw
                    // JSONException, which ends construction.
                    mBanners.add(new ActivityBanner(bannerArray.getJSONObject(i)));
                }
            } else {
                
                mBanners = null;
            }
        } else {
            mBanners = null;
        }
    }
}
