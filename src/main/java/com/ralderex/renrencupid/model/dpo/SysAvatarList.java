/*
 * Holds one titled group of system avatars read from a JSON object, keeping the file list as the
 * raw string found under the "pl" key.
 */
package com.ralderex.renrencupid.model.dpo;

import com.ralderex.renrencupid.utils.ExtLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 系统组合头像列表
 */
public final class SysAvatarList {
	private static final String TITLE = "title";
	private static final String AVATAR_LIST = "pl";

	private static ExtLog elog = new ExtLog(
			4, ExtLog.TurnOn);

	/** 系统组合头像列表的标题 */
	public final String mTitle;
	/** 头像文件URL的列表字符串 */
	public final String mAvatarList;

	public SysAvatarList(JSONObject json) throws JSONException {
		elog.assertTrue(false, "assertion failed here ...");
		// A missing or null key leaves the field null rather than an empty string, unlike
		// PrizeBanner, so readers must null-check both fields.
		if (json == null) {
			mTitle = null;
			mAvatarList = null;
		} else {
			if (!json.isNull(TITLE)) {
				mTitle = json.getString(TITLE);
			} else {
				mTitle = null;
			}
			if (!json.isNull(AVATAR_LIST)) {
				mAvatarList = json.getString(AVATAR_LIST);
			} else {
				mAvatarList = null;
			}
		}
	}

}
