/*
 * Parses one offline party record from JSON into immutable fields and can write the record back
 * out under the same keys. A missing id or status becomes -1, and a missing string becomes null. A
 * null json gives these defaults for every field. getJsonContent rebuilds a JSONObject from the
 * fields, and getCacheContent serialises it, so the cached text can be fed back into the
 * constructor.
 */
package com.ralderex.renrencupid.model.dpo;

import android.util.Log;

import com.ralderex.renrencupid.utils.ExtLog;

import org.json.JSONException;
import org.json.JSONObject;

public final class OfflineParty {
	private static ExtLog elog = new ExtLog(Log.INFO, ExtLog.TurnOn);

	private static final String PARTY_ID = "activityId";
	private static final String PARTY_URL = "activityUrl";
	private static final String IMAGE_URL  = "imageUrl";

	private static final String PARTY_TITLE = "title";
	private static final String PARTY_LOCATION = "position";
	private static final String PARTY_TIME = "time";
	
	private static final String PARTY_PERSON = "person";
	private static final String PARTY_STATUS = "stat";
	
	/**
	 * -1 when absent; OfflinePartyList uses it as the SparseArray key, so all id-less parties
	 * share one slot.
	 */
	public final int mPartyId;
	public final String mUrl;	
	public final String mImageUrl;
	public final String mTitle;
	public final String mLocation;
	public final String mTime;
	public final String mPerson;
	public final int    mStatus;

	/**
	 * Each final field is assigned exactly once on every path, hence the explicit else on every
	 * lookup.
	 */
	public OfflineParty(JSONObject json) throws JSONException {
		if (json != null) {
			if (!json.isNull(PARTY_ID)) {
				mPartyId = json.getInt(PARTY_ID);
			} else {
				mPartyId = -1;
			}
			
			if (!json.isNull(PARTY_URL)) {
				mUrl = json.getString(PARTY_URL);
			} else {
				mUrl = null;
			}
			
			if (!json.isNull(IMAGE_URL)) {
				mImageUrl = json.getString(IMAGE_URL);
			} else {
				mImageUrl = null;
			}
			
			if (!json.isNull(PARTY_TITLE)) {
				mTitle = json.getString(PARTY_TITLE);
			} else {
				mTitle = null;
			}
			
			if (!json.isNull(PARTY_LOCATION)) {
				mLocation = json.getString(PARTY_LOCATION);
			} else {
				mLocation = null;
			}
			
			if (!json.isNull(PARTY_TIME)) {
				mTime = json.getString(PARTY_TIME);
			} else {
				mTime = null;
			}
			
			if (!json.isNull(PARTY_PERSON)) {
				mPerson = json.getString(PARTY_PERSON);
			} else {
				mPerson = null;
			}
			
			if (!json.isNull(PARTY_STATUS)) {
				mStatus = json.getInt(PARTY_STATUS);
			} else {
				mStatus = -1;
			}
		} else {
			mPartyId = -1;
			mUrl = null;
			mImageUrl = null;
			mTitle = null;
			mLocation = null;
			mTime = null;
			mPerson= null;
			mStatus = -1;
		}
	}
	
	/**
	 * org.json drops a key when put is given a null value, so a null title is left out and parses
	 * back as null. An id or status of -1 is written out as -1.
	 */
	public JSONObject getJsonContent() {
		JSONObject json = new JSONObject();
		try {
			json.put(PARTY_ID, mPartyId);
			json.put(PARTY_URL, mUrl);
			json.put(IMAGE_URL, mImageUrl);
			json.put(PARTY_TITLE, mTitle);
			json.put(PARTY_LOCATION, mLocation);
			json.put(PARTY_TIME, mTime);
			json.put(PARTY_PERSON, mPerson);
			json.put(PARTY_STATUS, mStatus);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	public String getCacheContent() {
		return getJsonContent().toString();
	}
}
