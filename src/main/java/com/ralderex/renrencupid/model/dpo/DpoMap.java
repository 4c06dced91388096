package com.ralderex.renrencupid.model.dpo;

import android.util.SparseArray;

import com.ralderex.renrencupid.utils.ExtLog;

/**
 * This class is used to map key word to value. For example in
 * the class {@link Account}, mGender value will be 1 or 2, for
 * clarity, we needs to math the value to like "male" or "female"
 * and so on
 * 
 */
public final class DpoMap
{
	
	/* all for user card */
	public static final int USERCARD_RANGE_MALE = 1;
	public static final int USERCARD_RANGE_FEMALE = 2;
	public static final int USERCARD_RANGE_ALL = 3;
	
	/* account type: 1 phone, 2 wechat, 3 phone and wechat */
	private static final SparseArray<String> ACCOUNT_TYPE_MAP = new SparseArray<String>();
	/**
	 * SparseArray.get returns null for an unmapped key, so every getter here returns null for
	 * values such as the -1 or 0 parse defaults.
	 */
	public static String getAccountTypeName(int type) {
		return ACCOUNT_TYPE_MAP.get(type);
	}
	static {
		ACCOUNT_TYPE_MAP.put(1, "手机");
		ACCOUNT_TYPE_MAP.put(2, "微信");
		ACCOUNT_TYPE_MAP.put(3, "手机和微信");
	}
	
	/* account status */
	private static final SparseArray<String> ACCOUNT_STATUS_MAP;
	public static String getAccountStatusNam(int status) {
		return ACCOUNT_STATUS_MAP.get(status);
	}
	static {
		ACCOUNT_STATUS_MAP = new SparseArray<String>();
		// The keys are DpoConstant values, so changing those constants changes which label each
		// status gets.
		ACCOUNT_STATUS_MAP.put(DpoConstant.ACCOUNT_STATUS_NORMAL, "正常");
		ACCOUNT_STATUS_MAP.put(DpoConstant.ACCOUNT_STATUS_REGISTER, "注册中");
		ACCOUNT_STATUS_MAP.put(DpoConstant.ACCOUNT_STATUS_INVITED, "已邀请");
	}
	
	/* marital status map */
	private static final SparseArray<String> MARITAL_STATUS_MAP;
	public static String getMaritalStatusName(int status) {
		return MARITAL_STATUS_MAP.get(status);
	}
	static {
		MARITAL_STATUS_MAP = new SparseArray<String>();
		MARITAL_STATUS_MAP.put(DpoConstant.MARITAL_STATUS_UNMARRIED, "单身");
		MARITAL_STATUS_MAP.put(DpoConstant.MARITAL_STATUS_MARRIED, "非单身");
	}
	
	/* gender map */
	private static final SparseArray<String> GENDER_MAP;
	public static String getGenderName(int gender) {
		return GENDER_MAP.get(gender);
	}
	static {
		GENDER_MAP = new SparseArray<String>();
		GENDER_MAP.put(DpoConstant.GENDER_MALE, "男");
		GENDER_MAP.put(DpoConstant.GENDER_FEMALE, "女");
	}
	
	/* relationship */
	private static final SparseArray<String> RELATIONSHIP_MAP;
	public static String getRelationshipName(int relationship) {
		return RELATIONSHIP_MAP.get(relationship);
	}
	static {
		RELATIONSHIP_MAP = new SparseArray<String>();
		RELATIONSHIP_MAP.put(DpoConstant.RELATIONSHIP_FRIEND, "朋友");
		RELATIONSHIP_MAP.put(DpoConstant.RELATIONSHIP_INDIRECT_FRIEND, "朋友的朋友");
		RELATIONSHIP_MAP.put(DpoConstant.RELATIONSHIP_OTHER, "其他");
		RELATIONSHIP_MAP.put(DpoConstant.RELATIONSHIP_FOCUSED, "已关注");
	}
	
	/* education, from below junior college (1) up to doctor (5) */
	private static final SparseArray<String> EDUCATION_MAP;
	public static String getEducationName(int education) {
		return EDUCATION_MAP.get(education);
	}
	static {
		// Only keys 1 to 5 are mapped. Any other education value gets null.
		EDUCATION_MAP = new SparseArray<String>();
		EDUCATION_MAP.put(1, "大专以下");
		EDUCATION_MAP.put(2, "大专");
		EDUCATION_MAP.put(3, "本科");
		EDUCATION_MAP.put(4, "硕士");
		EDUCATION_MAP.put(5, "博士");
	}
	
	
	/* visited: 1 visited, 2 not visited */
	private static final SparseArray<String> VISITED_MAP;
	public static String getVisitedName(int visited) {
		return VISITED_MAP.get(visited);
	}
	static {
		VISITED_MAP = new SparseArray<String>();
		VISITED_MAP.put(1, "访问过");
		VISITED_MAP.put(2, "未访问");
	}
	
	/* favorite status map */
	private static final SparseArray<String> FAVORITE_STATUS_MAP;
	public static String getFavoriteStatusName(int status) {
		return FAVORITE_STATUS_MAP.get(status);
	}
	static {
		FAVORITE_STATUS_MAP = new SparseArray<String>();
		FAVORITE_STATUS_MAP.put(DpoConstant.FAVORITE_STATUS_FOCUSED, "喜欢");
		FAVORITE_STATUS_MAP.put(DpoConstant.FAVORITE_STATUS_UNFOCUSED, "不喜欢");
	}
	
	/* email confirmed: 1 confirmed, 2 not confirmed */
	private static final SparseArray<String> EMAIL_CONFIRMED_MAP;
	public static String getEmailConfirmedName(int confirmed) {
		return EMAIL_CONFIRMED_MAP.get(confirmed);
	}
	static {
		EMAIL_CONFIRMED_MAP = new SparseArray<String>();
		EMAIL_CONFIRMED_MAP.put(1, "认证");
		EMAIL_CONFIRMED_MAP.put(2, "未认证");
	}
	
	/* for user card */
	private static final SparseArray<String> USERCARD_RANGE_MAP;
	public static String getUserCardRangeName(int range) {
		return USERCARD_RANGE_MAP.get(range);
	}
	static {
		USERCARD_RANGE_MAP = new SparseArray<String>();
		// Range values 1 and 2 match GENDER_MALE and GENDER_FEMALE. Value 3 has no gender
		// counterpart.
		USERCARD_RANGE_MAP.put(USERCARD_RANGE_MALE, "男");
		USERCARD_RANGE_MAP.put(USERCARD_RANGE_FEMALE, "女");
		USERCARD_RANGE_MAP.put(USERCARD_RANGE_ALL, "全部");

	}
	
	/**
	 * the default constructor should not be called
	 */
	private DpoMap() {}
	
	/* the ext log tool */
	@SuppressWarnings("unused")
	private static ExtLog elog = new ExtLog(4, ExtLog.TurnOn);
}
