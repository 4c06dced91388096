/*
 * Parses one moment record from a JSON object into immutable public fields. Every key is optional.
 * A missing or JSON-null numeric field becomes -1, and an object or string field becomes null. A
 * null json gives the same defaults for every field. The issuer object is handed to UserOverview,
 * and the photo names are copied string by string into a new list.
 */
package com.ralderex.renrencupid.model.dpo;

import android.util.Log;

import com.ralderex.renrencupid.utils.ExtLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Moment {
	private static ExtLog elog = new ExtLog(Log.INFO, ExtLog.TurnOn);
	
	/**
	 * Keys are matched exactly; if a key's name differs from the one in the payload, that field
	 * silently falls back to its default.
	 */
	private static final String MOMENT_ID = "id";
	private static final String MOMENT_ISSUER = "is";
	private static final String REMARK = "text";
	private static final String PHOTO_LIST = "photo";
	private static final String ISSUE_TIME = "it";
	
	private static final String LIKE_COUNT = "fc";
	private static final String REPLY_COUNT = "rc";
	private static final String WHETHER_I_LIKE = "sf";
	private static final String WHETHER_I_FOCUS = "sa";
	
	/**
	 * Becomes -1 when the id is missing, so a keyed collection such as MomentList would store all
	 * id-less moments under the single key -1.
	 */
	public final long mMid;
	public final UserOverview mIssuer;				// 发布者
	public final String mRemark;					// 备注
	/**
	 * Left null, never empty, both when the key is absent and when the array has no elements, so
	 * callers need only a null check.
	 */
	public final ArrayList<String> mPhotoNames;		// 照片名字，为空表示没有图片。
	public final long mIssueTime;					// 发布时间
	
	public final int mLikeCount;					// 赞这一Moment的数量
	public final int mReplyCount;
	/**
	 * Holds -1 when absent and otherwise whatever int the payload carries; this class gives no
	 * meaning to other values.
	 */
	public final int mWhetherILike;
	public final int mWhetherIFocus;
	
	public Moment(JSONObject json)throws JSONException {

		// Each final field must be assigned exactly once on every path, which is why every lookup
		// has an explicit else branch and the null-json branch repeats all defaults.
		if (json != null) {
			if (!json.isNull(MOMENT_ID)) {
				mMid = json.getLong(MOMENT_ID);
			} else {
				mMid = -1;
			}
			
			if (!json.isNull(MOMENT_ISSUER)) {
				mIssuer = new UserOverview(json.getJSONObject(MOMENT_ISSUER));
			} else {
				mIssuer = null;
			}
			
			if (!json.isNull(REMARK)) {
				mRemark = json.getString(REMARK);
			} else {
				mRemark = null;
			}
			
			if (!json.isNull(PHOTO_LIST)) {
				JSONArray jalbum = json.getJSONArray(PHOTO_LIST);
				if (jalbum.length() > 0) {
					mPhotoNames = new ArrayList<String> (jalbum.length());
					for (int i = 0; i < jalbum.length(); i++) {
						mPhotoNames.add(jalbum.getString(i));
					}
				} else {
					mPhotoNames = null;
				}
			} else {
				mPhotoNames = null;
			}
			
			if (!json.isNull(ISSUE_TIME)) {
				mIssueTime = json.getLong(ISSUE_TIME);
			} else {
				mIssueTime = -1;
			}
			
			if (!json.isNull(LIKE_COUNT)) {
				mLikeCount = json.getInt(LIKE_COUNT);
			} else {
				mLikeCount = -1;
			}
			
			if (!json.isNull(REPLY_COUNT)) {
				mReplyCount = json.getInt(REPLY_COUNT);
			} else {
				mReplyCount = -1;
			}
			
			if (!json.isNull(WHETHER_I_LIKE)) {
				mWhetherILike = json.getInt(WHETHER_I_LIKE);
			} else {
				mWhetherILike = -1;
			}
			
			if (!json.isNull(WHETHER_I_FOCUS)) {
				mWhetherIFocus = json.getInt(WHETHER_I_FOCUS);
			} else {
				mWhetherIFocus = -1;
			}
		} else {
			mMid = -1;
			mIssuer = null;
			mRemark = null;
			mPhotoNames = null;
			mIssueTime = -1;
			
			mLikeCount = -1;
			mReplyCount = -1;
			mWhetherILike = -1;
			mWhetherIFocus = -1;
		}
	}
}
