/*
 * Wraps a user's photo album: a version number under "plv" and an ordered list of photo file names
 * under "pl". The constructor reads these two keys from JSON, and getJsonContent writes the same
 * two keys back. getCacheContent therefore yields text whose parsed form the constructor can read
 * again.
 */
package com.ralderex.renrencupid.model.dpo;

import com.ralderex.renrencupid.utils.ExtLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class UserAlbum {
	private static ExtLog elog = new ExtLog(
			4, ExtLog.TurnOn);
	public static final String USER_ALBUM_VER_NAME = "plv";
	public static final String USER_ALBUM_NAME = "pl";
	
	/**
	 * The version starts at 1 and stays 1 when the JSON object is null or has no version key.
	 */
	private long mVer = 1;
	/** 相簿，相片的文件名 */
	public final ArrayList<String> mPhotoNames;

	public UserAlbum(JSONObject jmp) throws JSONException {
		// A null JSON object gives an empty, non-null list, so getJsonPhotoNames and
		// getJsonContent can iterate it without a check.
		if ( jmp == null ) {
			mPhotoNames = new ArrayList<String>();
			mPhotoNames.clear();
		} else {
			if (!jmp.isNull(USER_ALBUM_VER_NAME)) {
				mVer = jmp.getLong(USER_ALBUM_VER_NAME);
			} else {
				mVer = 1;
			}
			JSONArray jalbum = null;
			if (!jmp.isNull(USER_ALBUM_NAME)) {
				jalbum = jmp.getJSONArray(USER_ALBUM_NAME);
			}
			elog.assertNotNull(jalbum, "json album");
			// The list is sized to the array length and names are added in array order, so index i
			// here matches index i in the JSON.
			mPhotoNames = new ArrayList<String>(jalbum.length());
			for ( int i = 0; i < jalbum.length(); i ++ ) {
				mPhotoNames.add( jalbum.getString(i) );
			}
		}
	}
	
	public long getVertion() {
		return mVer;
	}
	
	public JSONArray getJsonPhotoNames() {
		JSONArray jalbum = new JSONArray();
		for ( int i = 0; i < mPhotoNames.size(); i ++ ) {
			jalbum.put(mPhotoNames.get(i));
		}
		return jalbum;
	}

	/**
	 * A JSONException from put is caught and printed, so the method always returns an object,
	 * though it may lack keys written after the failure.
	 */
	public JSONObject getJsonContent() {
		JSONObject json = new JSONObject();
		JSONArray jalbum = new JSONArray();
		try {
			for ( int i = 0; i < mPhotoNames.size(); i ++ ) {
				jalbum.put(mPhotoNames.get(i));
			}
			json.put(USER_ALBUM_VER_NAME, mVer);
			json.put(USER_ALBUM_NAME, jalbum);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	public String getCacheContent() {
		return getJsonContent().toString();
	}
}
