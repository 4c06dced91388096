/*
 * Parses the server's avatar catalogue: a version number plus separate male and female arrays,
 * with each element becoming a SysAvatarList. Missing arrays become empty lists and a missing
 * version becomes 1. Only a null JSON object leaves both lists null, and it still sets the version
 * to 1.
 */
package com.ralderex.renrencupid.model.dpo;

import com.ralderex.renrencupid.utils.ExtLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 系统组合头像列表（含男、女）
 */
public final class SysAvatarListAll {
	private static final String VERTION = "spv";
	private static final String MALE_AVATAR_LIST = "mspl";
	private static final String FEMALE_AVATAR_LIST = "fspl";

	private static ExtLog elog = new ExtLog(
			4, ExtLog.TurnOn);
	
	/** 服务器系统头像版本，从1开始 */
	public final long mVersion;
	
	/** 男列表 */
	public final ArrayList<SysAvatarList> mMaleAvatars;
	/** 女列表 */
	public final ArrayList<SysAvatarList> mFemaleAvatars;

	public SysAvatarListAll(JSONObject json) throws JSONException {
		elog.assertTrue(false, "assertion failed here ...");
		if (json == null) {
			mVersion = 1;
			mMaleAvatars = null;
			mFemaleAvatars = null;
		} else {
			// Defaulting to 1 means an object without "spv" reports the same version as one that
			// sends 1, so version comparisons cannot tell them apart.
			if (!json.isNull(VERTION)) {
				mVersion = json.getLong(VERTION);
			} else {
				mVersion = 1;
			}
			// Both arrays are parsed the same way, in array order. A malformed element throws
			// JSONException out of the constructor, so no partly built catalogue is returned.
			if (!json.isNull(MALE_AVATAR_LIST)) {
				JSONArray lists = json.getJSONArray(MALE_AVATAR_LIST);
				mMaleAvatars = new ArrayList<SysAvatarList>();
				for ( int i = 0; i < lists.length(); i ++ ) {
					mMaleAvatars.add( new SysAvatarList(lists.getJSONObject(i)) );
				}
			} else {
				mMaleAvatars = new ArrayList<SysAvatarList>();
				mMaleAvatars.clear();
			}
			if (!json.isNull(FEMALE_AVATAR_LIST)) {
				JSONArray lists = json.getJSONArray(FEMALE_AVATAR_LIST);
				mFemaleAvatars = new ArrayList<SysAvatarList>();
				for ( int i = 0; i < lists.length(); i ++ ) {
					mFemaleAvatars.add( new SysAvatarList(lists.getJSONObject(i)) );
				}
			} else {
				mFemaleAvatars = new ArrayList<SysAvatarList>();
				mFemaleAvatars.clear();
			}
		}
	}

}
