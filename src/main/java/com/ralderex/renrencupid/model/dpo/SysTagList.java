/*
 * Holds one titled group of system tags read from a JSON object, keeping the tags as the raw
 * string found under the "tl" key.
 */
package com.ralderex.renrencupid.model.dpo;

import com.ralderex.renrencupid.utils.ExtLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 系统标签列表
 */
public final class SysTagList {
	private static final String TITLE = "title";
	private static final String TAG_LIST = "tl";

	private static ExtLog elog = new ExtLog(
			4, ExtLog.TurnOn);

	/** 系统标签列表的标题 */
	public final String mTitle;
	/** 标签的列表字符串 */
	public final String mTagList;

	public SysTagList(JSONObject json) throws JSONException {
		elog.assertTrue(false, "assertion failed here ...");
		// A missing or null key leaves the field null, not empty, so both fields need a null check
		// before use.
		if (json == null) {
			mTitle = null;
			mTagList = null;
		} else {
			if (!json.isNull(TITLE)) {
				mTitle = json.getString(TITLE);
			} else {
				mTitle = null;
			}
			if (!json.isNull(TAG_LIST)) {
				mTagList = json.getString(TAG_LIST);
			} else {
				mTagList = null;
			}
		}
	}

}
