/*
 * Wraps one tag string and its count, read from the JSON keys "co" and "tag" and written back by
 * getJsonContent. A null object or a missing entry gives count 0 and a null tag, and a null tag is
 * left out of the output because put with null removes the key.
 */
package com.ralderex.renrencupid.model.dpo;

import com.ralderex.renrencupid.utils.ExtLog;

import org.json.JSONException;
import org.json.JSONObject;

public final class UserTag {
	private static ExtLog elog = new ExtLog(4, ExtLog.TurnOn);
	
	private static final String COUNT = "co";
	private static final String TAG = "tag";
	
	public final int mCount;
	public final String mTag;
	
	public UserTag(JSONObject jo) throws JSONException {
		if(null != jo) {
			if(!jo.isNull(COUNT)) {
				this.mCount = jo.getInt(COUNT);
			} else {
				this.mCount = 0;
			}
			
			if(!jo.isNull(TAG)) {
				this.mTag = jo.getString(TAG);
			} else {
				this.mTag = null;
			}
		} else {
			this.mCount = 0;
			this.mTag = null;
		}
	}
	
	public JSONObject getJsonContent() {
		JSONObject jo = new JSONObject();
		
		try {
			jo.put(COUNT, this.mCount);
			jo.put(TAG, this.mTag);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return jo;
	}
}
