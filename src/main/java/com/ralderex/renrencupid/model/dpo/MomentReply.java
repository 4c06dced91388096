/*
 * Parses one reply record from JSON into immutable fields, including an optional original reply
 * under "prp". The constructor calls itself for that original reply, so the nesting of replies
 * follows the nesting in the JSON. Missing ids, status and counts become -1, strings and objects
 * become null, and a missing issue time becomes 1.
 */
package com.ralderex.renrencupid.model.dpo;

import android.util.Log;

import com.ralderex.renrencupid.utils.ExtLog;

import org.json.JSONException;
import org.json.JSONObject;

public final class MomentReply {
	private static ExtLog elog = new ExtLog(Log.INFO, ExtLog.TurnOn);

	private static final String REPLY_ID = "id";
	private static final String REPLY_STATUS = "status";
	private static final String REPLY_ISSUER = "is";

	private static final String REPLY_REMARK  = "text";
	private static final String REPLY_TO_MOMENT = "prp";
	private static final String ISSUE_TIME = "it";
	
	private static final String LIKE_COUNT = "fc";
	private static final String WHETHER_I_LIKE = "sf";
	
	public final long mRid;
	/**
	 * MomentReplyList treats a status of 2 as a deletion of this reply id.
	 */
	public final int  mStatus; 
	public final UserOverview mIssuer;				// 该回复的发布者
	public final String mRemark;					// 备注
	/**
	 * Null when "prp" is absent; otherwise a fully parsed reply whose own mReplyToMoment may be
	 * set in turn.
	 */
	public final MomentReply mReplyToMoment;		// 原回复
	public final long mIssueTime;					// 发布时间
	
	public final int mLikeCount;					// 赞这一回复的数量
	public final int mWhetherILike;

	public MomentReply(JSONObject json)throws JSONException {

		if (json != null) {
			if (!json.isNull(REPLY_ID)) {
				mRid = json.getLong(REPLY_ID);
			} else {
				mRid = -1;
			}
			
			if (!json.isNull(REPLY_STATUS)) {
				mStatus = json.getInt(REPLY_STATUS);
			} else {
				mStatus = -1;
			}
			
			if (!json.isNull(REPLY_ISSUER)) {
				mIssuer = new UserOverview(json.getJSONObject(REPLY_ISSUER));
			} else {
				mIssuer = null;
			}
			
			if (!json.isNull(REPLY_REMARK)) {
				mRemark = json.getString(REPLY_REMARK);
			} else {
				mRemark = null;
			}
			
			if (!json.isNull(ISSUE_TIME)) {
				mIssueTime = json.getLong(ISSUE_TIME);
			} else {
				// The default here is 1, and the null-json branch below uses the same value.
				mIssueTime = 1;
			}
			
			if (!json.isNull(LIKE_COUNT)) {
				mLikeCount = json.getInt(LIKE_COUNT);
			} else {
				mLikeCount = -1;
			}
			
			if (!json.isNull(WHETHER_I_LIKE)) {
				mWhetherILike = json.getInt(WHETHER_I_LIKE);
			} else {
				mWhetherILike = -1;
			}
			
			// Recursion ends at the first nested object without a "prp" key.
			if (!json.isNull(REPLY_TO_MOMENT)) {
				mReplyToMoment = new MomentReply(json.getJSONObject(REPLY_TO_MOMENT));
			} else {
				mReplyToMoment = null;
			}
		} else {
			mRid = -1;
			mStatus = -1;
			mIssuer = null;
			mRemark = null;
			mIssueTime = 1;
			
			mLikeCount = -1;
			mWhetherILike = -1;
			mReplyToMoment = null;
		}
	}
}
