/*
 * Collects Moment objects keyed by moment id across several JSON pages. append parses the "list"
 * array and inserts or overwrites each moment by its mMid. LongSparseArray keeps ids sorted in
 * ascending order, so getMomentList, which walks from the end, returns the highest id first. A
 * null json at construction leaves the store null and mUid at -1.
 */
package com.ralderex.renrencupid.model.dpo;

import android.util.Log;
import android.util.LongSparseArray;

import com.ralderex.renrencupid.utils.ExtLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MomentList {
	private static ExtLog elog = new ExtLog(Log.INFO, ExtLog.TurnOn);

	public static final String MOMENT_LIST_NAME = "list";
	public static final int EXPECTED_MOMENT_COUNT = 20;
	/**
	 * Created by the first append; getMomentList, getMoment and size read it directly and rely on
	 * that call having happened, while clear accepts null.
	 */
	private LongSparseArray <Moment> mMoments;
	public  final int mUid;
	
	public MomentList(int uid, JSONObject json) throws JSONException {
		elog.assertNotNull(json, "para json");
		
		if (json != null) {
			mUid 	= uid;
			mMoments = null;
			append(json);
		} else {
			mUid 	= -1;
			mMoments = null;
		}
	}
	
	public int append(JSONObject json)throws JSONException {
		if (json == null) {
			return -1;
		}
		
		if (mMoments == null) {
			mMoments = new LongSparseArray <Moment> ();
		}
		
		if (!json.isNull(MOMENT_LIST_NAME)) {
			JSONArray jArray = json.getJSONArray(MOMENT_LIST_NAME);
			Moment moment;
			for (int i = 0; i < jArray.length(); i++) {
				moment = new Moment(jArray.getJSONObject(i));
				// Both branches store the newly parsed Moment, so a later page's copy of an id
				// replaces the earlier one. Example: after ids 7 and 3, a page holding id 3
				// replaces that entry and size stays 2.
				if (mMoments.get(moment.mMid) == null) {
					mMoments.put(moment.mMid, moment);
				} else {
					mMoments.setValueAt(mMoments.indexOfKey(moment.mMid), moment);
				}
			}
		}
		
		return mMoments.size();
	}
	
	public List <Moment> getMomentList() {
		List <Moment> momentlist = new ArrayList <Moment> ();

		for (int i = mMoments.size() - 1; i >= 0; i--) { //add from the tail to the head position
			momentlist.add(mMoments.valueAt(i));
		}
		
		// Returns null instead of an empty list when no moments are held.
		return (momentlist.size() > 0) ? momentlist : null;
	}
	
	public Moment getMoment(long moment_id) {
		return mMoments.get(moment_id);
	}
	
	public int size() {
		return mMoments.size();
	}
	
	public void clear() {
		if (mMoments != null)
			mMoments.clear();
	}
}
