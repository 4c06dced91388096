/*
 * Holds a set of user overviews keyed by user id, merged from JSON payloads through append, with
 * the version number from the latest payload. An entry whose mAction is 2 removes that id, and any
 * other action inserts or replaces it. Readers return the users in ascending id order, either as
 * objects, as a bare JSON array, or as a cache string. The cache string holds both keys that
 * append reads back.
 */
package com.ralderex.renrencupid.model.dpo;

import android.util.Log;
import android.util.SparseArray;

import com.ralderex.renrencupid.utils.ExtLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MutualFriendList {
	private static ExtLog elog = new ExtLog(Log.INFO, ExtLog.TurnOn);

	public static final String MUTUAL_FRIEND_LIST_NAME     = "fl";
	public static final String MUTUAL_FRIEND_LIST_VER_NAME = "flv";
	
	/**
	 * Reset to 1 whenever a payload lacks the version key, so it reflects only the last append.
	 */
	private long mVer;
	/**
	 * Null until the first non-null append; size reads it directly and relies on that call.
	 */
	private SparseArray <UserOverview> mUsers;
	public  final int mUid;
	
	public MutualFriendList(int uid, JSONObject json) throws JSONException {
		elog.assertNotNull(json, "para json");
		
		mUid 	= uid;
		mVer 	= 1;
		mUsers 	= null;
		if (json != null) {
			append(json);
		}
	}
	
	/**
	 * Returns the user count after merging, or -1 for a null json. Example: holding ids 4 and 8,
	 * an array with id 4 action 2 leaves only 8 and returns 1.
	 */
	public int append(JSONObject json) throws JSONException {
		if (json == null) {
			return -1;
		}
		
		if (mUsers == null) {
			mUsers = new SparseArray<UserOverview> ();
		}
		
		if (!json.isNull(MUTUAL_FRIEND_LIST_VER_NAME)) {
			mVer = json.getLong(MUTUAL_FRIEND_LIST_VER_NAME);
		} else {
			mVer = 1;
		}
		
		if (!json.isNull(MUTUAL_FRIEND_LIST_NAME)) {
			JSONArray jArray = json.getJSONArray(MUTUAL_FRIEND_LIST_NAME);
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
		for (int i = 0; i < mUsers.size(); i++) {
			// Ascending uid order comes from SparseArray's sorted keys, not from arrival order.
			outUsers.add(mUsers.get(mUsers.keyAt(i)));
		}
		
		return outUsers;
	}
	
	/**
	 * Unlike getCacheContent, this returns an empty array when the store exists but is empty,
	 * returns null only before the first append, and carries no version.
	 */
	public JSONArray getJsonUserList() {
		if (mUsers == null) {
			return null;
		}
		
		JSONArray jsonarray = new JSONArray();

		for (int i = 0; i < mUsers.size(); i++) {
			JSONObject juser = mUsers.get(mUsers.keyAt(i)).getJsonContent();
			jsonarray.put(juser);
		}
		
		return jsonarray;
	}
	
	public String getCacheContent() {
		JSONArray jsonarray = new JSONArray();
		if ((mUsers != null) && mUsers.size() > 0) {
			for (int i = 0; i < mUsers.size(); i++) {
				JSONObject juser = mUsers.get(mUsers.keyAt(i)).getJsonContent();
				jsonarray.put(juser);
			}
		}
		// With no users this returns null rather than an object with an empty list.
		if (jsonarray.length() <= 0) {
			return null;
		}
		
		JSONObject json = new JSONObject();
		try {
			json.put(MUTUAL_FRIEND_LIST_VER_NAME, mVer);
			json.put(MUTUAL_FRIEND_LIST_NAME, jsonarray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return json.toString();
	}
	
	public int size() {
		return mUsers.size();
	}
}
