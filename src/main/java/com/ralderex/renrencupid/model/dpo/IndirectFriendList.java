/*
 * Holds a set of user overviews keyed by user id, built from JSON payloads and merged by repeated
 * append calls, together with the version number from the latest payload. Each array entry is
 * parsed into a UserOverview. An entry whose mAction is 2 removes that id, and any other action
 * inserts or replaces it. getUserList and getCacheContent both read the same SparseArray in
 * ascending id order. getCacheContent writes the version and the entries back under the same two
 * keys that append reads.
 */
package com.ralderex.renrencupid.model.dpo;

import android.util.Log;
import android.util.SparseArray;

import com.ralderex.renrencupid.utils.ExtLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class IndirectFriendList {
	private static ExtLog elog = new ExtLog(Log.INFO, ExtLog.TurnOn);

	public static final String INDIRECT_FRIEND_LIST_NAME     = "mffl";
	public static final String INDIRECT_FRIEND_LIST_VER_NAME = "mffv";
	
	/**
	 * Taken from the most recent append and reset to 1 whenever that payload lacks the version
	 * key, so it reflects only the last payload and is not a running maximum.
	 */
	private long mVer;
	/**
	 * Stays null until the first non-null append; both readers below treat null the same as empty.
	 */
	private SparseArray <UserOverview> mUsers;
	public  final int mUid;
	
	public IndirectFriendList(int uid, JSONObject json) throws JSONException {
		elog.assertNotNull(json, "para json");
		
		mUid 	= uid;
		mVer 	= 1;
		mUsers 	= null;
		if (json != null) {
			append(json);
		}
	}
	
	/**
	 * Returns the number of users held after the merge, or -1 for a null json without touching any
	 * state. Example: holding ids 5 and 9, an array with id 9 action 2 and id 12 action 1 leaves 5
	 * and 12 and returns 2.
	 */
	public int append(JSONObject json) throws JSONException {
		if (json == null) {
			return -1;
		}
		
		if (mUsers == null) {
			mUsers = new SparseArray<UserOverview> ();
		}
		
		if (!json.isNull(INDIRECT_FRIEND_LIST_VER_NAME)) {
			mVer = json.getLong(INDIRECT_FRIEND_LIST_VER_NAME);
		} else {
			mVer = 1;
		}
		
		if (!json.isNull(INDIRECT_FRIEND_LIST_NAME)) {
			JSONArray jArray = json.getJSONArray(INDIRECT_FRIEND_LIST_NAME);
			UserOverview user;
			for (int i = 0; i < jArray.length(); i++) {
				user = new UserOverview(jArray.getJSONObject(i));
				switch(user.mAction) {
				case 2:
					// 动作2表示删除该用户
					if (mUsers.get(user.mUid) != null ) {
						mUsers.delete(user.mUid);
					}
					break;
				default:
					mUsers.put(user.mUid, user); 
					break;
				}
			}
		}
		
		return mUsers.size();
	}
	
	public long getVertion() {
		return mVer;
	}
	
	public ArrayList<UserOverview> getUserList() {
		if ((mUsers == null) || mUsers.size() <= 0) {
			return null;
		}
		
		ArrayList<UserOverview> outUsers = new ArrayList<UserOverview> ();
		// SparseArray keeps its keys sorted, so the list comes out in ascending uid order whatever
		// order the entries arrived in.
		for (int i = 0; i < mUsers.size(); i++) {
			outUsers.add(mUsers.get(mUsers.keyAt(i)));
		}
		
		return outUsers;
	}
	
	public String getCacheContent() {
		JSONArray jsonarray = new JSONArray();
		if ((mUsers != null) && mUsers.size() > 0) {
			for (int i = 0; i < mUsers.size(); i++) {
				JSONObject juser = mUsers.get(mUsers.keyAt(i)).getJsonContent();
				jsonarray.put(juser);
			}
		}
		// With no users this returns null rather than a JSON object holding an empty array.
		if (jsonarray.length() <= 0) {
			return null;
		}
		
		JSONObject json = new JSONObject();
		try {
			json.put(INDIRECT_FRIEND_LIST_VER_NAME, mVer);
			json.put(INDIRECT_FRIEND_LIST_NAME, jsonarray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return json.toString();
	}
}
