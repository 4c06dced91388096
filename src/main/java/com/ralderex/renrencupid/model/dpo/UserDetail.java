/*
 * Holds one user's extended profile as immutable fields: school, company, coded attributes and
 * partner-preference ranges. The constructor reads each value from the envelope's nested "di"
 * object. When a key is absent or JSON null, it falls back to the matching field of defaultDetail,
 * and otherwise to -1 for numbers and null for strings. getJsonContent rebuilds the same envelope,
 * with the version under "div" and the detail object under "di". getCacheContent is that
 * envelope's string form, so the text can be parsed into a JSONObject and passed back into the
 * constructor.
 */
package com.ralderex.renrencupid.model.dpo;

import com.ralderex.renrencupid.utils.ExtLog;

import org.json.JSONException;
import org.json.JSONObject;

public final class UserDetail {
	/**
	 * Keys of the outer envelope: the nested detail object and its version number sit side by side
	 * at the top level, not one inside the other.
	 */
	public static final String USER_DETAIL_NAME = "di";		// user detail json name
	public static final String USER_DETAIL_VER_NAME = "div";	// user detail json version name
	
	/**
	 * Short keys used inside the nested detail object; renaming any of them stops JSON already
	 * written with the old key from being read back.
	 */
	private static final String GRADUATED_FROM = "sc";
	private static final String COMPANY = "com";
	private static final String RELIABLE_INDEX = "reliable";
	private static final String SALARY_RANGE = "in";
	private static final String PROFESSION = "pro";
	private static final String HOUSING_SITUATION = "ho";
	private static final String CAR_SITUATION = "car";
	private static final String HOME_RANKING = "se";
	private static final String RELIGION = "re";
	private static final String REGISTERED_PERMANENT_RESIDENCE = "pr";
	private static final String NATION = "na";
	private static final String WEIGHT = "we";
	private static final String CONSTELLATION = "co";
	private static final String SPOUSE_AGE_MIN = "sas";
	private static final String SPOUSE_AGE_MAX = "sae";
	private static final String SPOUSE_RESIDENCE = "sre";
	private static final String SPOUSE_HEIGHT_MIN = "shs";
	private static final String SPOUSE_HEIGHT_MAX = "she";
	private static final String SPOUSE_EDUCATION = "sed";
	private static final String SPOUSE_SALARY_MIN = "sis";
	private static final String SPOUSE_SALARY_MAX = "sie";
	
	private static ExtLog elog = new ExtLog(4, ExtLog.TurnOn);
	
	/**
	 * String fields may be null, and every int field uses -1 for "not set", which is also what a
	 * null json or a missing key without a default produces.
	 */
	public final String mGraduatedFrom;
	public final String mCompany;
	public final int mReliableIndex;
	public final int mSalaryRange;
	public final int mProfession;
	public final int mHousingSituation;
	public final int mCarSituation;
	public final int mHomeRanking;
	public final int mReligion;
	public final int mRegisteredPermanentResidence;
	public final int mNation;
	public final int mWeight;
	public final int mConstellation;
	public final int mSpouseAgeMin;
	public final int mSpouseAgeMax;
	public final int mSpouseResidence;
	public final int mSpouseHeightMin;
	public final int mSpouseHeightMax;
	public final int mSpouseEducation;
	public final int mSpouseSalaryMin;
	public final int mSpouseSalaryMax;
	/**
	 * Version of the detail; it stays at 1 when the constructor receives a null json, since only
	 * the non-null branch assigns it.
	 */
	private long mVer = 1L;
	
	/**
	 * Each field resolves in the order JSON value, then defaultDetail's value, then -1 or null, so
	 * a partial update can be merged over an existing detail. Because all fields are final, every
	 * branch must assign each one exactly once. Example: json {"div":3,"di":{"we":60}} with a
	 * default whose mNation is 5 yields mVer 3, mWeight 60 and mNation 5, with every other field
	 * copied from the default.
	 */
	public UserDetail(JSONObject json, UserDetail defaultDetail) throws JSONException {
		if (null != json) {
			// isNull is true both for a missing key and for an explicit JSON null, so either case
			// falls back.
			if(!json.isNull(USER_DETAIL_VER_NAME))
				this.mVer = json.getLong(USER_DETAIL_VER_NAME);
			else if (null != defaultDetail)
				this.mVer = defaultDetail.mVer;
			else
				this.mVer = 1L;

			JSONObject jdetail = null;
			if (!json.isNull(USER_DETAIL_NAME)) {
				jdetail = json.getJSONObject(USER_DETAIL_NAME);
			}
			// Every read below dereferences jdetail, so a non-null json must carry the nested "di"
			// object.
			elog.assertNotNull(jdetail, "json detail");
			if (!jdetail.isNull(GRADUATED_FROM))
				this.mGraduatedFrom = jdetail.getString(GRADUATED_FROM);
			else if (null != defaultDetail) {
				// A default with no school gives null here rather than an empty string, keeping
				// null as the "unset" marker for strings.
				if (null != defaultDetail.mGraduatedFrom)
					this.mGraduatedFrom = new String(defaultDetail.mGraduatedFrom);
				else
					this.mGraduatedFrom = null;
			} else
				this.mGraduatedFrom = null;
			if (!jdetail.isNull(COMPANY))
				this.mCompany = jdetail.getString(COMPANY);
			else if (null != defaultDetail) {
				if (null != defaultDetail.mCompany)
					this.mCompany = new String(defaultDetail.mCompany);
				else
					this.mCompany = null;
			} else
				this.mCompany = null;
			// getInt raises JSONException when the value cannot be read as a number, and that
			// exception leaves the constructor, so no object is built.
			if (!jdetail.isNull(RELIABLE_INDEX))
				this.mReliableIndex = jdetail.getInt(RELIABLE_INDEX);
			else if (null != defaultDetail)
				this.mReliableIndex = defaultDetail.mReliableIndex;
			else
				this.mReliableIndex = -1;
			if (!jdetail.isNull(SALARY_RANGE))
				this.mSalaryRange = jdetail.getInt(SALARY_RANGE);
			else if (null != defaultDetail)
				this.mSalaryRange = defaultDetail.mSalaryRange;
			else
				this.mSalaryRange = -1;
			if (!jdetail.isNull(PROFESSION))
				this.mProfession = jdetail.getInt(PROFESSION);
			else if (null != defaultDetail)
				this.mProfession = defaultDetail.mProfession;
			else
				this.mProfession = -1;
			if (!jdetail.isNull(HOUSING_SITUATION))
				this.mHousingSituation = jdetail.getInt(HOUSING_SITUATION);
			else if (null != defaultDetail)
				this.mHousingSituation = defaultDetail.mHousingSituation;
			else
				this.mHousingSituation = -1;
			if (!jdetail.isNull(CAR_SITUATION))
				this.mCarSituation = jdetail.getInt(CAR_SITUATION);
			else if (null != defaultDetail)
				this.mCarSituation = defaultDetail.mCarSituation;
			else
				this.mCarSituation = -1;
			if (!jdetail.isNull(HOME_RANKING))
				this.mHomeRanking = jdetail.getInt(HOME_RANKING);
			else if (null != defaultDetail)
				this.mHomeRanking = defaultDetail.mHomeRanking;
			else
				this.mHomeRanking = -1;
			if (!jdetail.isNull(RELIGION))
				this.mReligion = jdetail.getInt(RELIGION);
			else if (null != defaultDetail)
				this.mReligion = defaultDetail.mReligion;
			else
				this.mReligion = -1;
			if (!jdetail.isNull(REGISTERED_PERMANENT_RESIDENCE))
				this.mRegisteredPermanentResidence = jdetail.getInt(REGISTERED_PERMANENT_RESIDENCE);
			else if (null != defaultDetail)
				this.mRegisteredPermanentResidence = defaultDetail.mRegisteredPermanentResidence;
			else
				this.mRegisteredPermanentResidence = -1;
			if (!jdetail.isNull(NATION))
				this.mNation = jdetail.getInt(NATION);
			else if (null != defaultDetail)
				this.mNation = defaultDetail.mNation;
			else
				this.mNation = -1;
			if (!jdetail.isNull(WEIGHT))
				this.mWeight = jdetail.getInt(WEIGHT);
			else if (null != defaultDetail)
				this.mWeight = defaultDetail.mWeight;
			else
				this.mWeight = -1;
			if (!jdetail.isNull(CONSTELLATION))
				this.mConstellation = jdetail.getInt(CONSTELLATION);
			else if (null != defaultDetail)
				this.mConstellation = defaultDetail.mConstellation;
			else
				this.mConstellation = -1;
			if (!jdetail.isNull(SPOUSE_AGE_MIN))
				this.mSpouseAgeMin = jdetail.getInt(SPOUSE_AGE_MIN);
			else if (null != defaultDetail)
				this.mSpouseAgeMin = defaultDetail.mSpouseAgeMin;
			else
				this.mSpouseAgeMin = -1;
			if (!jdetail.isNull(SPOUSE_AGE_MAX))
				this.mSpouseAgeMax = jdetail.getInt(SPOUSE_AGE_MAX);
			else if (null != defaultDetail)
				this.mSpouseAgeMax = defaultDetail.mSpouseAgeMax;
			else
				this.mSpouseAgeMax = -1;
			if (!jdetail.isNull(SPOUSE_RESIDENCE))
				this.mSpouseResidence = jdetail.getInt(SPOUSE_RESIDENCE);
			else if (null != defaultDetail)
				this.mSpouseResidence = defaultDetail.mSpouseResidence;
			else
				this.mSpouseResidence = -1;
			if (!jdetail.isNull(SPOUSE_HEIGHT_MIN))
				this.mSpouseHeightMin = jdetail.getInt(SPOUSE_HEIGHT_MIN);
			else if (null != defaultDetail)
				this.mSpouseHeightMin = defaultDetail.mSpouseHeightMin;
			else
				this.mSpouseHeightMin = -1;
			if (!jdetail.isNull(SPOUSE_HEIGHT_MAX))
				this.mSpouseHeightMax = jdetail.getInt(SPOUSE_HEIGHT_MAX);
			else if (null != defaultDetail)
				this.mSpouseHeightMax = defaultDetail.mSpouseHeightMax;
			else
				this.mSpouseHeightMax = -1;
			if (!jdetail.isNull(SPOUSE_EDUCATION))
				this.mSpouseEducation = jdetail.getInt(SPOUSE_EDUCATION);
			else if (null != defaultDetail)
				this.mSpouseEducation = defaultDetail.mSpouseEducation;
			else
				this.mSpouseEducation = -1;
			if (!jdetail.isNull(SPOUSE_SALARY_MIN))
				this.mSpouseSalaryMin = jdetail.getInt(SPOUSE_SALARY_MIN);
			else if (null != defaultDetail)
				this.mSpouseSalaryMin = defaultDetail.mSpouseSalaryMin;
			else
				this.mSpouseSalaryMin = -1;
			if (!jdetail.isNull(SPOUSE_SALARY_MAX))
				this.mSpouseSalaryMax = jdetail.getInt(SPOUSE_SALARY_MAX);
			else if (null != defaultDetail)
				this.mSpouseSalaryMax = defaultDetail.mSpouseSalaryMax;
			else
				this.mSpouseSalaryMax = -1;
		} else {
			// A null json ignores defaultDetail entirely and produces a fully unset detail.
			mGraduatedFrom = null;
			mCompany = null;
			mReliableIndex = -1;
			mSalaryRange = -1;
			mProfession = -1;
			mHousingSituation = -1;
			mCarSituation = -1;
			mHomeRanking = -1;
			mReligion = -1;
			mRegisteredPermanentResidence = -1;
			mNation = -1;
			mWeight = -1;
			mConstellation = -1;
			mSpouseAgeMin = -1;
			mSpouseAgeMax = -1;
			mSpouseResidence = -1;
			mSpouseHeightMin = -1;
			mSpouseHeightMax = -1;
			mSpouseEducation = -1;
			mSpouseSalaryMin = -1;
			mSpouseSalaryMax = -1;
		}
	}
	
	/**
	 * Returns the version read from "div", inherited from defaultDetail, or 1.
	 */
	public long getVertion() {
		return mVer;
	}
	
	/**
	 * Writes all fields back under the same keys the constructor reads. org.json's put drops the
	 * key when the value is null, so an unset school or company is omitted and will fall back to a
	 * default on the next read. Unset ints are written out as -1 and are read back as -1 instead
	 * of falling back.
	 */
	public JSONObject getJsonContent() {
		JSONObject json = new JSONObject();
		JSONObject jdetail = new JSONObject();
		try {
			jdetail.put(GRADUATED_FROM, mGraduatedFrom);
			jdetail.put(COMPANY, mCompany);
			jdetail.put(RELIABLE_INDEX, mReliableIndex);
			jdetail.put(SALARY_RANGE, mSalaryRange);
			jdetail.put(PROFESSION, mProfession);
			jdetail.put(HOUSING_SITUATION, mHousingSituation);
			jdetail.put(CAR_SITUATION, mCarSituation);
			jdetail.put(HOME_RANKING, mHomeRanking);
			jdetail.put(RELIGION, mReligion);
			jdetail.put(REGISTERED_PERMANENT_RESIDENCE, mRegisteredPermanentResidence);
			jdetail.put(NATION, mNation);
			jdetail.put(WEIGHT, mWeight);
			jdetail.put(CONSTELLATION, mConstellation);
			jdetail.put(SPOUSE_AGE_MIN, mSpouseAgeMin);
			jdetail.put(SPOUSE_AGE_MAX, mSpouseAgeMax);
			jdetail.put(SPOUSE_RESIDENCE, mSpouseResidence);
			jdetail.put(SPOUSE_HEIGHT_MIN, mSpouseHeightMin);
			jdetail.put(SPOUSE_HEIGHT_MAX, mSpouseHeightMax);
			jdetail.put(SPOUSE_EDUCATION, mSpouseEducation);
			jdetail.put(SPOUSE_SALARY_MIN, mSpouseSalaryMin);
			jdetail.put(SPOUSE_SALARY_MAX, mSpouseSalaryMax);
			json.put(UserDetail.USER_DETAIL_VER_NAME, mVer);
			json.put(UserDetail.USER_DETAIL_NAME, jdetail);
		} catch (JSONException e) {
			// After the stack trace is printed, the partly filled envelope is still returned.
			e.printStackTrace();
		}
		return json;
	}
	
	/**
	 * This text is the cached form of the detail. Parsing it back with new JSONObject(...) and
	 * passing it to the constructor restores the same values, except that unset strings may be
	 * refilled from a default.
	 */
	public String getCacheContent() {
		return getJsonContent().toString();
	}
}
