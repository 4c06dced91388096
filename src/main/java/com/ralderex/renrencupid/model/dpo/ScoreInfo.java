/*
 * Builds a points snapshot from a JSON response: balance, consecutive check-in days, used points
 * and exchange records. It can be merged with an earlier snapshot. Each field present in the JSON
 * wins; a missing one is taken from the earlier snapshot when given, otherwise a -1 marker is
 * stored. A null JSON object gives -2 markers and null records. This lets a partial update refresh
 * only the fields the server sent.
 */
package com.ralderex.renrencupid.model.dpo;

import com.ralderex.renrencupid.utils.ExtLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查看拥有的和使用的积分
 */
public final class ScoreInfo {
	private static final String SCOREINFO_SCORE = "score";
	private static final String SCOREINFO_CHECKIN = "checkin";
	private static final String SCOREINFO_USED = "used";
	private static final String SCOREINFO_EXCHANGES = "exchanges";

	private static ExtLog elog = new ExtLog(
			4, ExtLog.TurnOn);

	/** 积分数 */
	public final int mScore;

	/** 连续签到天数 */
	public final int mContinuousCheckin;

	/** 已使用积分数 */
	public final int mUsed;

	/** 充值记录 */
	public final ArrayList<ExchangeRecord> mExchangeRecords;

	/**
	 * For example, json {"score":30} with si holding checkin 5 and used 10 gives mScore 30,
	 * mContinuousCheckin 5 and mUsed 10. With si null the latter two become -1.
	 */
	public ScoreInfo(JSONObject json, ScoreInfo si) throws JSONException {
		elog.assertNotNull(json, "para json");
		if (json == null) {
			mScore = -2;
			mContinuousCheckin = -2;
			mUsed = -2;
			mExchangeRecords = null;
		} else {
			if (!json.isNull(SCOREINFO_SCORE)) {
				mScore = json.getInt(SCOREINFO_SCORE);
			} else {
				if (si != null) {
					mScore = si.mScore;
				} else {
					mScore = -1;
				}
			}
			if (!json.isNull(SCOREINFO_CHECKIN)) {
				mContinuousCheckin = json.getInt(SCOREINFO_CHECKIN);
			} else {
				if (si != null) {
					mContinuousCheckin = si.mContinuousCheckin;
				} else {
					mContinuousCheckin = -1;
				}
			}
			if (!json.isNull(SCOREINFO_USED)) {
				mUsed = json.getInt(SCOREINFO_USED);
			} else {
				if (si != null) {
					mUsed = si.mUsed;
				} else {
					mUsed = -1;
				}
			}
			// Records sent in the JSON replace the earlier ones entirely; they are not appended to
			// si's list.
			if (!json.isNull(SCOREINFO_EXCHANGES)) {
				JSONArray lists = json.getJSONArray(SCOREINFO_EXCHANGES);
				mExchangeRecords = new ArrayList<ExchangeRecord>();
				for ( int i = 0; i < lists.length(); i ++ ) {
					mExchangeRecords.add( new ExchangeRecord(lists.getJSONObject(i)) );
				}
			} else {
				// Each earlier record is passed to the ExchangeRecord constructor and the result
				// is put in a new list, so the two snapshots never share a list object. A null
				// list in si gives an empty one.
				if (si != null) {
					mExchangeRecords = new ArrayList<ExchangeRecord>();
					if (si.mExchangeRecords != null) {
						for ( int i = 0; i < si.mExchangeRecords.size(); i ++ ) {
							mExchangeRecords.add( new ExchangeRecord(si.mExchangeRecords.get(i)) );
						}
					} else {
						mExchangeRecords.clear();
					}
				} else {
					mExchangeRecords = new ArrayList<ExchangeRecord>();
					mExchangeRecords.clear();
				}
			}
		}
	}

}
