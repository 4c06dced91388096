/*
 * Parses the server's tag catalogue: a version under "stv" plus male and female arrays, with each
 * element becoming a SysTagList. Missing arrays give empty lists and a missing version gives 1. A
 * null JSON object leaves both lists null while the version is still 1.
 */
package com.ralderex.renrencupid.model.dpo;

import com.ralderex.renrencupid.utils.ExtLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 系统标签列表（含男、女）
 */
public final class SysTagListAll {
	private static final String VERTION = "stv";
	private static final String MALE_TAG_LIST = "mstl";
	private static final String FEMALE_TAG_LIST = "fstl";

	private static ExtLog elog = new ExtLog(
			4, ExtLog.TurnOn);
	
	/** 服务器系统标签版本，从1开始 */
	public final long mVersion;
	/** 男列表 */
	public final ArrayList<SysTagList> mMaleTags;
	/** 女列表 */
	public final ArrayList<SysTagList> mFemaleTags;

	public SysTagListAll(JSONObject json) throws JSONException {
		elog.assertTrue(false, "assertion failed here ...");
		if (json == null) {
			mVersion = 1;
			mMaleTags = null;
			mFemaleTags = null;
		} else {
			// An object without "stv" reports version 1, the same as one that sends 1.
			if (!json.isNull(VERTION)) {
				mVersion = json.getLong(VERTION);
			} else {
				mVersion = 1;
			}
			// The two arrays are handled identically and in order. Any element that is not an
			// object throws JSONException, so the constructor either fills both lists or fails.
			if (!json.isNull(MALE_TAG_LIST)) {
				JSONArray lists = json.getJSONArray(MALE_TAG_LIST);
				mMaleTags = new ArrayList<SysTagList>();
				for ( int i = 0; i < lists.length(); i ++ ) {
					mMaleTags.add( new SysTagList(lists.getJSONObject(i)) );
				}
			} else {
				mMaleTags = new ArrayList<SysTagList>();
				mMaleTags.clear();
			}
			if (!json.isNull(FEMALE_TAG_LIST)) {
				JSONArray lists = json.getJSONArray(FEMALE_TAG_LIST);
				mFemaleTags = new ArrayList<SysTagList>();
				for ( int i = 0; i < lists.length(); i ++ ) {
					mFemaleTags.add( new SysTagList(lists.getJSONObject(i)) );
				}
			} else {
				mFemaleTags = new ArrayList<SysTagList>();
				mFemaleTags.clear();
			}
		}
	}

}
