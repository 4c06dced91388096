/*
 * Reads the consecutive check-in count from the checkin key. It stores -1 when the key is absent
 * or JSON null and -2 when the object itself is null, so negative values mark missing data.
 */
package com.ralderex.renrencupid.model.dpo;

import com.ralderex.renrencupid.utils.ExtLog;

import org.json.JSONException;
import org.json.JSONObject;

public final class Checkin {

    private static final String CHECKIN_CONTINUOUS = "checkin";
    
    private static ExtLog elog = new ExtLog(4, ExtLog.TurnOn);
    
    public final int mCheckinContinuous;
    
    public Checkin(JSONObject json) throws JSONException {
        
        elog.assertNotNull(json, "para json");
        
        if(json != null) {
            
            if(!json.isNull(CHECKIN_CONTINUOUS)) {
                // A value that cannot be read as an int throws JSONException out of the
                // constructor.
                mCheckinContinuous = json.getInt(CHECKIN_CONTINUOUS);
            } else {
                mCheckinContinuous = -1;
            }
        } else {
            mCheckinContinuous = -2;
        }
    }
}
