package com.ralderex.renrencupid.model.dpo;

import com.ralderex.renrencupid.utils.ExtLog;

import org.json.JSONException;
import org.json.JSONObject;

public final class UserTags {
    private static ExtLog elog = new ExtLog(4, ExtLog.TurnOn);
    public final int mCount;
    public final String mTags;
    
    /**
     * Content is never read; every instance holds mCount -1 and null mTags, so callers must expect
     * both.
     */
    public UserTags(JSONObject content) throws JSONException {
        elog.assertTrue(false, "assertion failed here ...");
        mCount = -1;
        mTags = null;
    }
    
    public String getCacheContent() {
        elog.assertTrue(false, "assertion failed here ...");
        return null;
    }

}
