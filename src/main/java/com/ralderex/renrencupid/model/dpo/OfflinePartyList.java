/*
 * Collects offline parties keyed by party id across JSON pages, together with the total count from
 * the latest payload. append parses "list", replacing a stored party with the same id or inserting
 * a new one. getList returns the parties in descending id order, and returns an empty list rather
 * than null. size returns 0 before the first append.
 */
package com.ralderex.renrencupid.model.dpo;

import android.util.Log;
import android.util.SparseArray;

import com.ralderex.renrencupid.utils.ExtLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class OfflinePartyList {
	private static ExtLog elog = new ExtLog(Log.INFO, ExtLog.TurnOn);

	public static final int EXPECTED_PARTY_COUNT = 100;
	public static final String PARTY_LIST = "list";

	private static final String PARTY_TOTAL = "count";
	
	/**
	 * Starts at 0 and is set by each append: the "count" value, or -1 when that key is missing. A
	 * null json at construction also sets it to -1.
	 */
	private int mTotal;
	private SparseArray <OfflineParty> mParties;
	
	public OfflinePartyList(JSONObject json) throws JSONException {
		elog.assertNotNull(json, "para json");
		
		mTotal = 0;
		mParties 	= null;
		if (json != null) {
			append(json);
		} else {
			mTotal = -1;
		}
	}
	
	public int append(JSONObject json) throws JSONException {
		if (json == null) {
			return -1;
		}
		
		if (mParties == null) {
			mParties = new SparseArray <OfflineParty> ();
		}
		
		if (!json.isNull(PARTY_TOTAL)) {
			mTotal = json.getInt(PARTY_TOTAL);
		} else {
			mTotal = -1;
		}
		
		if (!json.isNull(PARTY_LIST)) {
			JSONArray jArray = json.getJSONArray(PARTY_LIST);
			OfflineParty party;
			for (int i = 0; i < jArray.length(); i++) {
				party = new OfflineParty(jArray.getJSONObject(i));
				// indexOfKey returns a negative value for an absent id, which chooses the insert
				// branch; otherwise the value at the found index is replaced in place.
				int index = mParties.indexOfKey(party.mPartyId);
				if (index >= 0) {
					mParties.setValueAt(index, party);
				} else {
					mParties.put(party.mPartyId, party);
				}
			}
		}
		
		// Returns the party count after merging, or -1 for a null json without changing mTotal.
		return mParties.size();
	}
	
	public int getTotal() {
		return mTotal;
	}
	
	public List <OfflineParty> getList() {
		List <OfflineParty> lst = new ArrayList <OfflineParty> ();

		if (mParties == null || mParties.size() <= 0) {
			return lst;
		}
		
		// Walking from the last index of the sorted keys gives the highest party id first.
		for (int i = mParties.size() - 1; i >= 0; i--) { //add from the tail to the head position
			lst.add(mParties.get(mParties.keyAt(i)));
		}
		return lst;
	}
	
	public int size() {
		return mParties == null ? 0 : mParties.size();
	}
}
