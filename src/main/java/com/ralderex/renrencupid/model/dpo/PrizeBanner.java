/*
 * Reads one banner entry from a JSON object into three immutable strings: a title, a prize link
 * and a preview image link. A key that is missing or JSON null becomes an empty string. A null
 * object leaves all three fields null, so callers can tell an absent object from a present but
 * sparse one.
 */
package com.ralderex.renrencupid.model.dpo;

import android.util.SparseArray;

import com.ralderex.renrencupid.utils.ExtLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 锦囊数据
 */
public final class PrizeBanner {

	/**
	 * The constructor reads these JSON keys, so renaming one changes which server field fills the
	 * matching member.
	 */
	private static final String TITLE = "title";
	private static final String PRIZE_URL = "url";
	private static final String IMAGE_URL = "img";

	private static ExtLog elog = new ExtLog(4, ExtLog.TurnOn);

	/** 标题 */
	public final String mTitle;
	/** 锦囊的URL地址 */
	public final String mPrizeUrl;
	/** 预览图的URL地址 */
	public final String mImageUrl;

	// prize code -> name map.
	private static final SparseArray<String> CODE_MAP = new SparseArray<String>(10);
	static {
		CODE_MAP.put(1, "50元话费");
		CODE_MAP.put(2, "100元话费");
	}

	public PrizeBanner(JSONObject json) throws JSONException {
		elog.assertNotNull(json, "para json");
		if (json == null) {
			mTitle = null;
			mPrizeUrl = null;
			mImageUrl = null;
		} else {
			if (!json.isNull(TITLE)) {
				mTitle = json.getString(TITLE);
			} else {
				mTitle = "";
			}
			if (!json.isNull(PRIZE_URL)) {
				mPrizeUrl = json.getString(PRIZE_URL);
			} else {
				mPrizeUrl = "";
			}
			if (!json.isNull(IMAGE_URL)) {
				mImageUrl = json.getString(IMAGE_URL);
			} else {
				mImageUrl = "";
			}
		}
	}

}
