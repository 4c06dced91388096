/*
 * Turns the "prizes" array of a JSON response into a list of Prize objects, built in array order.
 */
package com.ralderex.renrencupid.model.dpo;

import com.ralderex.renrencupid.utils.ExtLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PrizeList {
	private static final String PRIZE_LIST = "prizes";
	
	private static ExtLog elog = new ExtLog(
			4, ExtLog.TurnOn);
	
	/** 奖品列表 */
	public final ArrayList<Prize> mPrizes;

	public PrizeList(JSONObject json) throws JSONException {
		elog.assertNotNull(json, "para json");
		if (json == null) {
			mPrizes = null;
		} else {
			// A missing or null array gives an empty list, while a null argument leaves mPrizes
			// null. One element that is not an object throws JSONException and no PrizeList is
			// produced.
			if (!json.isNull(PRIZE_LIST)) {
				JSONArray lists = json.getJSONArray(PRIZE_LIST);
				mPrizes = new ArrayList<Prize>();
				for ( int i = 0; i < lists.length(); i ++ ) {
					mPrizes.add( new Prize(lists.getJSONObject(i)) );
				}
			} else {
				mPrizes = new ArrayList<Prize>();
				mPrizes.clear();
			}
		}
	}
}
