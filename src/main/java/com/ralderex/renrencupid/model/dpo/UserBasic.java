/*
 * Parses a user's basic profile from a JSON wrapper into an immutable object, and writes it back
 * out in the same shape. The wrapper holds a version number under one key and a nested object of
 * short-keyed profile fields under another. Construction can take an earlier instance as a backup.
 * Each field comes from the JSON when its key is present and non-null, else from the backup, else
 * from a fixed default, so a partial update merges over a previous snapshot. getJsonContent and
 * getCacheContent emit the same two-level layout, so their output can be fed back into the
 * constructor.
 */
package com.ralderex.renrencupid.model.dpo;

import com.ralderex.renrencupid.utils.ExtLog;

import org.json.JSONException;
import org.json.JSONObject;

public final class UserBasic {

	private static ExtLog elog = new ExtLog(4, ExtLog.TurnOn);
	
	//------  ------  ------  ------  ------
	// fields for Basic Info
	//------  ------  ------  ------  ------
	public final int mUid;
	public final int mAccountType;
	public final String mMessageId; 
	public final String mWeixinId;
	public final int mMaritalStatus;
	public final int mGender;
	public final int mRelationship;
	public final String mAvatarUrl;
	public final String mNickName;
	public final int mResidence;
	public final int mAge;
	public final int mHeight;
	public final int mEducation;
	public final int mFansCount;
	public final int mFocusCount;
	public final int mFriendCount;
	public final int mIndirectFriendCount;
	public final int mMutualFriendCount;
	public final int mVisitedMeCount;
	public final int mCommentCount;
	public final int mMomentCount;
	public final int mFavoriteStatus;
	public final String mMoodMessage;
	public final long mBirthday; 
	public final String mEmail;
	public final int mEmailConfirmed;
	public final String mQrcodeContent;
	public final int mInviterUid;
	public final int mAccountStatus;
	public final String mPhoneNumber;
	public final String mPhoneName;
	
	//------  ------  ------  ------  ------
	// fields for principal of UserBasic
	//------  ------  ------  ------  ------
	public static final String USER_BASIC_VER_NAME = "biv";
	/**
	 * Schema version of the record, read through getVertion; unlike the profile fields it is
	 * private and non-final. It stays 1 when the JSON is null, and becomes 1 when the version key
	 * is missing and there is no backup to copy from.
	 */
	private long mVer = 1; 
	
	public long getVertion() {
		return mVer;
	}
	
	// basic info
	public static final String USER_BASIC_NAME = "bi";
	private static final String USER_ID = "id";
	private static final String ACCOUNT_TYPE = "type";
	private static final String MESSAGE_ID = "mid"; 
	private static final String WEIXIN_ID = "wx";
	private static final String MARITAL_STATUS = "st";
	private static final String GENDER = "gd";
	private static final String RELATIONSHIP = "re";
	private static final String AVATAR = "ph";
	private static final String NICK_NAME = "nn";
	private static final String RESIDENCE = "rs";
	private static final String AGE = "age";
	private static final String HEIGHT = "he";
	private static final String EDUCATION = "ed";
	private static final String FANS_COUNT = "fc";
	private static final String FOCUS_COUNT = "lc";
	private static final String FRIEND_COUNT = "frc";
	private static final String INDIRECT_FRIEND_COUNT = "ifc";
	private static final String MUTUAL_FRIEND_COUNT = "cfc";
	private static final String VISITED_ME_COUNT = "vmc";
	private static final String COMMENT_COUNT = "cmc";
	private static final String MOMENT_COUNT = "mmc";
	private static final String FAVORITE_STATUS = "sf";
	private static final String MOOD_MESSAGE = "so";
	private static final String BIRTHDAY = "bir";
	private static final String EMAIl = "em";
	private static final String EMAIL_CONFIRMED = "emc";
	private static final String QRCODE_CONTENT = "ic";
	private static final String INVITER_UID = "iid";
	private static final String ACCOUNT_STATUS = "pst";
	private static final String PHONE_NUMBER = "pn";
	private static final String PHONE_NAME = "phn";
	
	/**
	 * Every final field must be assigned exactly once on each path, which is why each field
	 * repeats the same three-way choice of JSON value, backup value, then default. Ints default to
	 * -1 and strings to null, while mBirthday alone defaults to 1. A present value that can't be
	 * read as the requested type makes getInt, getLong or getString throw JSONException, which
	 * reaches the caller and no object is built.
	 */
	public UserBasic(JSONObject json, UserBasic backupObj) throws JSONException {
		if(json != null) {
			
			// isNull is true both when the key is missing and when it maps to JSON null, so an
			// explicit null in the JSON also falls back to the backup rather than clearing the
			// field.
			if(!json.isNull(USER_BASIC_VER_NAME)) {
				mVer = json.getLong(USER_BASIC_VER_NAME);
			} else if (backupObj != null) {
				mVer = backupObj.mVer;
			} else {
				mVer = 1;
			}
			
			JSONObject jbasic = null;
			if(! json.isNull(USER_BASIC_NAME)) {
				jbasic = json.getJSONObject(USER_BASIC_NAME);
			}
			// Apart from the version, every field is read from this nested object, so a non-null
			// json is expected to carry it under USER_BASIC_NAME.
			elog.assertNotNull(jbasic, "json basic");
			
			// Example of the merge: given {"biv":2,"bi":{"nn":"A"}} and a backup whose mUid is 42,
			// the new object gets mUid 42, mNickName "A" and version 2. Without a backup, mUid
			// would be -1.
			if(!jbasic.isNull(USER_ID)) {
				mUid = jbasic.getInt(USER_ID);
			} else if (backupObj != null) {
				mUid = backupObj.mUid;
			} else {
				mUid = -1;
			}
			
			if(!jbasic.isNull(ACCOUNT_TYPE)) {
				mAccountType = jbasic.getInt(ACCOUNT_TYPE);
			} else if (backupObj != null) {
				mAccountType = backupObj.mAccountType;
			} else {
				mAccountType = -1;
			}
			
			if(!jbasic.isNull(MESSAGE_ID)) {
				mMessageId = jbasic.getString(MESSAGE_ID);
			} else if (backupObj != null) {
				if(backupObj.mMessageId != null) {
					// A string copied from the backup goes through new String, giving a separate
					// String object with the same characters; a null backup value stays null.
					mMessageId = new String(backupObj.mMessageId);
				} else {
					mMessageId = null;
				}
			} else {
				mMessageId = null;
			}
			
			if(!jbasic.isNull(WEIXIN_ID)) {
				mWeixinId = jbasic.getString(WEIXIN_ID);
			} else if (backupObj != null) {
				if(backupObj.mWeixinId != null) {
					mWeixinId = new String(backupObj.mWeixinId);
				} else {
					mWeixinId = null;
				}
			} else {
				mWeixinId = null;
			}
			
			if(!jbasic.isNull(MARITAL_STATUS)) {
				mMaritalStatus = jbasic.getInt(MARITAL_STATUS);
			} else if (backupObj != null) {
				mMaritalStatus = backupObj.mMaritalStatus;
			} else {
				mMaritalStatus = -1;
			}
			
			if(!jbasic.isNull(GENDER)) {
				mGender = jbasic.getInt(GENDER);
			} else if (backupObj != null) {
				mGender = backupObj.mGender;
			} else {
				mGender = -1;
			}

			if(!jbasic.isNull(RELATIONSHIP)) {
				mRelationship = jbasic.getInt(RELATIONSHIP);
			} else if (backupObj != null) {
				mRelationship = backupObj.mRelationship;
			} else {
				mRelationship = -1;
			}

			if(!jbasic.isNull(AVATAR)) {
				mAvatarUrl = jbasic.getString(AVATAR);
			} else if (backupObj != null) {
				if(backupObj.mAvatarUrl != null) {
					mAvatarUrl = new String(backupObj.mAvatarUrl);
				} else {
					mAvatarUrl = null;
				}
			} else {
				mAvatarUrl = null;
			}
			
			if(!jbasic.isNull(NICK_NAME)) {
				mNickName = jbasic.getString(NICK_NAME);
			} else if (backupObj != null) {
				if(backupObj.mNickName != null) {
					mNickName = new String(backupObj.mNickName);
				} else {
					mNickName = null;
				}
			} else {
				mNickName = null;
			}
			
			if(!jbasic.isNull(RESIDENCE)) {
				mResidence = jbasic.getInt(RESIDENCE);
			} else if (backupObj != null) {
				mResidence = backupObj.mResidence;
			} else {
				mResidence = -1;
			}
			
			if(!jbasic.isNull(AGE)) {
				mAge = jbasic.getInt(AGE);
			} else if (backupObj != null) {
				mAge = backupObj.mAge;
			} else {
				mAge = -1;
			}
			
			if(!jbasic.isNull(HEIGHT)) {
				mHeight = jbasic.getInt(HEIGHT);
			} else if (backupObj != null) {
				mHeight = backupObj.mHeight;
			} else {
				mHeight = -1;
			}
			
			if(!jbasic.isNull(EDUCATION)) {
				mEducation = jbasic.getInt(EDUCATION);
			} else if (backupObj != null) {
				mEducation = backupObj.mEducation;
			} else {
				mEducation = -1;
			}

			if(!jbasic.isNull(FANS_COUNT)) {
				mFansCount = jbasic.getInt(FANS_COUNT);
			} else if (backupObj != null) {
				mFansCount = backupObj.mFansCount;
			} else {
				mFansCount = -1;
			}
			
			if(!jbasic.isNull(FOCUS_COUNT)) {
				mFocusCount = jbasic.getInt(FOCUS_COUNT);
			} else if (backupObj != null) {
				mFocusCount = backupObj.mFocusCount;
			} else {
				mFocusCount = -1;
			}

			if(!jbasic.isNull(FRIEND_COUNT)) {
				mFriendCount = jbasic.getInt(FRIEND_COUNT);
			} else if (backupObj != null) {
				mFriendCount = backupObj.mFriendCount;
			} else {
				mFriendCount = -1;
			}
			
			if(!jbasic.isNull(INDIRECT_FRIEND_COUNT)) {
				mIndirectFriendCount = jbasic.getInt(INDIRECT_FRIEND_COUNT);
			} else if (backupObj != null) {
				mIndirectFriendCount = backupObj.mIndirectFriendCount;
			} else {
				mIndirectFriendCount = -1;
			}
			
			if(!jbasic.isNull(MUTUAL_FRIEND_COUNT)) {
				mMutualFriendCount = jbasic.getInt(MUTUAL_FRIEND_COUNT);
			} else if (backupObj != null) {
				mMutualFriendCount = backupObj.mMutualFriendCount;
			} else {
				mMutualFriendCount = -1;
			}

			if(!jbasic.isNull(VISITED_ME_COUNT)) {
				mVisitedMeCount = jbasic.getInt(VISITED_ME_COUNT);
			} else if (backupObj != null) {
				mVisitedMeCount = backupObj.mVisitedMeCount;
			} else {
				mVisitedMeCount = -1;
			}
			
			if(!jbasic.isNull(COMMENT_COUNT)) {
				mCommentCount = jbasic.getInt(COMMENT_COUNT);
			} else if (backupObj != null) {
				mCommentCount = backupObj.mCommentCount;
			} else {
				mCommentCount = -1;
			}
			
			if(!jbasic.isNull(MOMENT_COUNT)) {
				mMomentCount = jbasic.getInt(MOMENT_COUNT);
			} else if (backupObj != null) {
				mMomentCount = backupObj.mMomentCount;
			} else {
				mMomentCount = -1;
			}
			
			if(!jbasic.isNull(FAVORITE_STATUS)) {
				mFavoriteStatus = jbasic.getInt(FAVORITE_STATUS);
			} else if (backupObj != null) {
				mFavoriteStatus = backupObj.mFavoriteStatus;
			} else {
				mFavoriteStatus = -1;
			}
			
			if(!jbasic.isNull(MOOD_MESSAGE)) {
				mMoodMessage = jbasic.getString(MOOD_MESSAGE);
			} else if (backupObj != null) {
				if(backupObj.mMoodMessage != null) {
					mMoodMessage = new String(backupObj.mMoodMessage);
				} else {
					mMoodMessage = null;
				}
			} else {
				mMoodMessage = null;
			}
			
			// Birthday is read as a long, and when neither the JSON nor the backup supplies it the
			// fallback is 1 rather than the -1 used by the other numeric fields, so -1 can't be
			// used here to detect a missing value.
			if(!jbasic.isNull(BIRTHDAY)) {
				mBirthday = jbasic.getLong(BIRTHDAY);
			} else if (backupObj != null) {
				mBirthday = backupObj.mBirthday;
			} else {
				mBirthday = 1;
			}
			
			if(!jbasic.isNull(EMAIl)) {
				mEmail = jbasic.getString(EMAIl);
			} else if (backupObj != null) {
				if(backupObj.mEmail != null) {
					mEmail = new String(backupObj.mEmail);
				} else {
					mEmail = null;
				}
			} else {
				mEmail = null;
			}
			
			if(!jbasic.isNull(EMAIL_CONFIRMED)) {
				mEmailConfirmed = jbasic.getInt(EMAIL_CONFIRMED);
			} else if (backupObj != null) {
				mEmailConfirmed = backupObj.mEmailConfirmed;
			} else {
				mEmailConfirmed = -1;
			}
			
			if(!jbasic.isNull(QRCODE_CONTENT)) {
				mQrcodeContent = jbasic.getString(QRCODE_CONTENT);
			} else if (backupObj != null) {
				if(backupObj.mQrcodeContent != null) {
					mQrcodeContent = new String(backupObj.mQrcodeContent);
				} else {
					mQrcodeContent = null;
				}
			} else {
				mQrcodeContent = null;
			}

			if(!jbasic.isNull(INVITER_UID)) {
				mInviterUid = jbasic.getInt(INVITER_UID);
			} else if (backupObj != null) {
				mInviterUid = backupObj.mInviterUid;
			} else {
				mInviterUid = -1;
			}
			
			if(!jbasic.isNull(ACCOUNT_STATUS)) {
				mAccountStatus = jbasic.getInt(ACCOUNT_STATUS);
			} else if (backupObj != null) {
				mAccountStatus = backupObj.mAccountStatus;
			} else {
				mAccountStatus = -1;
			}

			if(!jbasic.isNull(PHONE_NUMBER)) {
				mPhoneNumber = jbasic.getString(PHONE_NUMBER);
			} else if (backupObj != null) {
				if(backupObj.mPhoneNumber != null) {
					mPhoneNumber = new String(backupObj.mPhoneNumber);
				} else {
					mPhoneNumber = null;
				}
			} else {
				mPhoneNumber = null;
			}

			if(!jbasic.isNull(PHONE_NAME)) {
				mPhoneName = jbasic.getString(PHONE_NAME);
			} else if (backupObj != null) {
				if(backupObj.mPhoneName != null) {
					mPhoneName = new String(backupObj.mPhoneName);
				} else {
					mPhoneName = null;
				}
			} else {
				mPhoneName = null;
			}
		} else {
			// With no JSON at all the backup is ignored entirely and every field takes its
			// default, so passing null json together with a backup does not copy the backup.
			mUid = -1;
			mAccountType = -1;
			mMessageId = null;
			mWeixinId = null;
			mMaritalStatus = -1;
			mGender = -1;
			mRelationship = -1;
			mAvatarUrl = null;
			mNickName = null;
			mResidence = -1;
			mAge = -1;
			mHeight = -1;
			mEducation = -1;
			mFansCount = -1;
			mFocusCount = -1;
			mFriendCount = -1;
			mIndirectFriendCount = -1;
			mMutualFriendCount = -1;
			mVisitedMeCount = -1;
			mCommentCount = -1;
			mMomentCount = -1;
			mFavoriteStatus = -1;
			mMoodMessage = null;
			mBirthday = 1;
			mEmail = null;
			mEmailConfirmed = -1;
			mQrcodeContent = null;
			mInviterUid = -1;
			mAccountStatus = -1;
			mPhoneNumber = null;
			mPhoneName = null;
		}
	}

	/**
	 * Builds the inner object field by field, then wraps it with the version, mirroring the layout
	 * the constructor reads. Every int is written, including -1 defaults, so parsing this output
	 * with a backup takes those -1 values from the JSON instead of from the backup.
	 */
	public JSONObject getJsonContent() {
		
		JSONObject json = new JSONObject();
		JSONObject jbasic = new JSONObject();
		
		try {
			jbasic.put(USER_ID, mUid);
			jbasic.put(ACCOUNT_TYPE, mAccountType);
			// With org.json, passing a null value to put leaves the key out, so a null string
			// field is absent from the output and reads back as null or as the backup's value.
			jbasic.put(MESSAGE_ID, mMessageId);
			jbasic.put(WEIXIN_ID, mWeixinId);
			jbasic.put(MARITAL_STATUS, mMaritalStatus);
			jbasic.put(GENDER, mGender);
			jbasic.put(RELATIONSHIP, mRelationship);
			jbasic.put(AVATAR, mAvatarUrl);
			jbasic.put(NICK_NAME, mNickName);
			jbasic.put(RESIDENCE, mResidence);
			jbasic.put(AGE, mAge);
			jbasic.put(HEIGHT, mHeight);
			jbasic.put(EDUCATION, mEducation);
			jbasic.put(FANS_COUNT, mFansCount);
			jbasic.put(FOCUS_COUNT, mFocusCount);
			jbasic.put(FRIEND_COUNT, mFriendCount);
			jbasic.put(INDIRECT_FRIEND_COUNT, mIndirectFriendCount);
			jbasic.put(MUTUAL_FRIEND_COUNT, mMutualFriendCount);
			jbasic.put(VISITED_ME_COUNT, mVisitedMeCount);
			jbasic.put(COMMENT_COUNT, mCommentCount);
			jbasic.put(MOMENT_COUNT, mMomentCount);
			jbasic.put(FAVORITE_STATUS, mFavoriteStatus);
			jbasic.put(MOOD_MESSAGE, mMoodMessage);
			jbasic.put(BIRTHDAY, mBirthday);
			jbasic.put(EMAIl, mEmail);
			jbasic.put(EMAIL_CONFIRMED, mEmailConfirmed);
			jbasic.put(QRCODE_CONTENT, mQrcodeContent);
			jbasic.put(INVITER_UID, mInviterUid);
			jbasic.put(ACCOUNT_STATUS, mAccountStatus);
			jbasic.put(PHONE_NUMBER, mPhoneNumber);
			jbasic.put(PHONE_NAME, mPhoneName);
			
			// The version sits in the outer object beside the nested profile, matching where the
			// constructor looks for it.
			json.put(USER_BASIC_VER_NAME, mVer);
			json.put(USER_BASIC_NAME, jbasic);

		} catch (JSONException e) {
			// A JSONException here is only printed, and the method still returns whatever was put
			// before the failure, so callers always get a non-null object.
			e.printStackTrace();
		}
		return json;
	}
	
	/**
	 * Serializes the same JSON to text; that text can be parsed with new JSONObject and passed
	 * back into the constructor.
	 */
	public String getCacheContent() {
		return getJsonContent().toString();
	}
}
