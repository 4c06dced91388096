/*
 * Parses one prize record from JSON into immutable fields and keeps three static lookup tables of
 * display labels for code, type and state values. The tables are filled once in a static block,
 * and the constructor never reads them. A missing string becomes "" and a missing int becomes -1.
 * A null json gives null strings and -2 for every int.
 */
package com.ralderex.renrencupid.model.dpo;

import android.util.Log;
import android.util.SparseArray;

import com.ralderex.renrencupid.utils.ExtLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 奖品数据结构
 * CODE： 奖品编码。1表示50元话费，2表示100元话费
 * TITLE: 奖品名称
 * PRIZE_URL: 奖品兑换页面的Url地址
 * IMAGE_URL: 奖品图片的下载地址
 */
public final class Prize {
	private static ExtLog elog = new ExtLog(Log.INFO, ExtLog.TurnOn);
	private static final String CODE = "id";
	private static final String TYPE = "type";
	private static final String STATE = "stat";
	private static final String SCORE = "score";
	private static final String TITLE = "title";
	private static final String PRIZE_URL = "url";
	private static final String IMAGE_URL = "image";
	
	/**
	 * Label tables keyed by the int values of mCode, mType and mState; 10 is only the initial
	 * capacity.
	 */
	private static final SparseArray <String> CODE_MAP  = new SparseArray <String> (10);
	private static final SparseArray <String> TYPE_MAP  = new SparseArray <String> (10);
	private static final SparseArray <String> STATE_MAP = new SparseArray <String> (10);
	
	public final int mCode, mType, mState, mScore;
	public final String mTitle;
	public final String mPrizeUrl;
	public final String mImageUrl;
	
	static {
		CODE_MAP.put(1, "50元话费");
		CODE_MAP.put(2, "100元话费");
		
		TYPE_MAP.put(1, "虚拟商品");
		TYPE_MAP.put(2, "实物商品");
		TYPE_MAP.put(2, "抽奖商品");
		
		STATE_MAP.put(0, "无效");
		STATE_MAP.put(1, "正常");
		STATE_MAP.put(2, "兑换完了");
		STATE_MAP.put(3, "过期");
	}
	
	public Prize(JSONObject json) throws JSONException {
		elog.assertNotNull(json, "para json");

		// Two sentinels separate the cases: -1 means the key was absent from a real object, and -2
		// means no object was given at all.
		if (json != null) {
			if (!json.isNull(TITLE)) {
				mTitle = json.getString(TITLE);
			} else {
				// Missing strings default to "" here, not to null as in the other records, so
				// callers can use them without a null check.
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
			if (!json.isNull(CODE)) {
				mCode = json.getInt(CODE);
			} else {
				mCode = -1;
			}
			if (!json.isNull(TYPE)) {
				mType = json.getInt(TYPE);
			} else {
				mType = -1;
			}
			if (!json.isNull(SCORE)) {
				mScore = json.getInt(SCORE);
			} else {
				mScore = -1;
			}
			if (!json.isNull(STATE)) {
				mState = json.getInt(STATE);
			} else {
				mState = -1;
			}
		} else {
			mTitle = null;
			mPrizeUrl = null;
			mImageUrl = null;
			mCode = -2;
			mType = -2;
			mScore = -2;
			mState = -2;
		}
	}	
}
