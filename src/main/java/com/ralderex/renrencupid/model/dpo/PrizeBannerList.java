/*
 * Turns the "prizelist" array of a JSON response into a list of PrizeBanner objects, built in
 * array order.
 */
package com.ralderex.renrencupid.model.dpo;

import com.ralderex.renrencupid.utils.ExtLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PrizeBannerList {
	private static final String BANNER_LIST = "prizelist";

	private static ExtLog elog = new ExtLog(
			4, ExtLog.TurnOn);

	/** 锦囊数据列表 */
	public final ArrayList<PrizeBanner> mBanners;

	public PrizeBannerList(JSONObject json) throws JSONException {
		elog.assertNotNull(json, "para json");
		if (json == null) {
			mBanners = null;
		} else {
			// A missing or null array yields an empty list rather than null, so only a null
			// argument leaves mBanners null. A non-object element makes getJSONObject throw
			// JSONException and aborts the whole list.
			if (!json.isNull(BANNER_LIST)) {
				JSONArray lists = json.getJSONArray(BANNER_LIST);
				mBanners = new ArrayList<PrizeBanner>();
				for (int i = 0; i < lists.length(); i++) {
					mBanners.add(new PrizeBanner(lists.getJSONObject(i)));
				}
			} else {
				mBanners = new ArrayList<PrizeBanner>();
				mBanners.clear();
			}
		}
	}
}
