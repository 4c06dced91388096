/*
 * Turns a user summary received as JSON into an immutable value object and sends it back out as
 * JSON, as a cache string or through an Android Parcel. The constructor reads the action from the
 * outer object, and reads the profile fields from a nested "useroverinfo" object when one is
 * present, otherwise from the same object. getJsonContent writes the fields back flat, so its
 * output can be passed to the constructor again. writeToParcel and the private Parcel constructor
 * must keep the same field order.
 */
package com.ralderex.renrencupid.model.dpo;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralderex.renrencupid.utils.ExtLog;

import org.json.JSONException;
import org.json.JSONObject;

public class UserOverview implements Parcelable {
	/**
	 * Values for mAction; ACTION_EDIT is also the default when the JSON has no action or is null.
	 */
	public static final int ACTION_ADD = 1;
	public static final int ACTION_DELETE = 2;
	public static final int ACTION_EDIT = 3;
	
	/**
	 * Short JSON keys; each is used for both reading and writing its field, so changing one
	 * changes the format in both directions.
	 */
	private static final String OVERVIEW = "useroverinfo";
	private static final String USER_ID = "id";
	private static final String ACCOUNT_TYPE = "type";
	private static final String ACTION = "action";
	private static final String GENDER = "gd";
	private static final String MARITAL_STATUS = "st";
	private static final String AVATAR = "ph";
	private static final String NICK_NAME = "nn";
	private static final String MESSAGE_ID = "mid";
	private static final String RELATIONSHIP = "re";
	private static final String PHONE_NUMBER = "pn";
	private static final String PHONE_NAME = "phn";
	private static final String RESIDENCE = "rs";
	private static final String EDUCATION = "ed";
	private static final String AGE = "age";
	private static final String HEIGHT = "he";
	private static final String REMARK = "note";
	private static final String ACCOUNT_STATUS = "pst";
	private static final String VISITED = "vd";

	private static ExtLog elog = new ExtLog(4, ExtLog.TurnOn);

	public final int mUid;
	public final int mAccountType;
	public final int mGender;
	public final int mMaritalStatus;
	public final String mAvataName;
	public final String mNickName;
	public final String mMessageId;
	public final int mRelationship;
	public final String mPhoneNumber;
	public final String mPhoneName;
	public final int mResidence;
	public final int mEducation;
	public final int mAge;
	public final int mHeight;
	public final String mRemark;
	public final int mAccountStatus;
	public final int mVisited;
	public final int mAction;
	
	/**
	 * Null or missing (JSON null) entries fall back to defaults: 0 for the uid, -1 for other ints,
	 * null for strings and ACTION_EDIT for the action. A present value that getInt cannot turn
	 * into a number throws JSONException to the caller. Example:
	 * {"action":1,"useroverinfo":{"id":5,"nn":"x"}} gives mAction 1, mUid 5, mNickName "x", and -1
	 * or null everywhere else.
	 */
	public UserOverview(JSONObject joOverview) throws JSONException {
		if(null != joOverview) {
			// The action is always read from the outer object, even when the profile sits in the
			// nested object.
			if(!joOverview.isNull(ACTION)) {
				this.mAction = joOverview.getInt(ACTION);
			} else {
				this.mAction = ACTION_EDIT;
			}
			
			final JSONObject joUserOverview;
			// With no nested "useroverinfo" object, the profile keys are read from the outer
			// object itself, which is the flat layout getJsonContent produces.
			if(!joOverview.isNull(OVERVIEW)) {
				joUserOverview = joOverview.getJSONObject(OVERVIEW);
			} else {
				joUserOverview = joOverview;
			}
			
			if(!joUserOverview.isNull(USER_ID)) {
				this.mUid = joUserOverview.getInt(USER_ID);
			} else {
				// An unknown user id is 0, not the -1 used for the other ints.
				this.mUid = 0;
			}
			
			if(!joUserOverview.isNull(ACCOUNT_TYPE)) {
				this.mAccountType = joUserOverview.getInt(ACCOUNT_TYPE);
			} else {
				this.mAccountType = -1;
			}
			
			if(!joUserOverview.isNull(GENDER)) {
				this.mGender = joUserOverview.getInt(GENDER);
			} else {
				this.mGender = -1;
			}
			
			if(!joUserOverview.isNull(MARITAL_STATUS)) {
				this.mMaritalStatus = joUserOverview.getInt(MARITAL_STATUS);
			} else {
				this.mMaritalStatus = -1;
			}
			
			if(!joUserOverview.isNull(AVATAR)) {
				this.mAvataName = joUserOverview.getString(AVATAR);
			} else {
				this.mAvataName = null;
			}
			
			if(!joUserOverview.isNull(NICK_NAME)) {
				this.mNickName = joUserOverview.getString(NICK_NAME);
			} else {
				this.mNickName = null;
			}
			
			if(!joUserOverview.isNull(MESSAGE_ID)) {
				this.mMessageId = joUserOverview.getString(MESSAGE_ID);
			} else {
				this.mMessageId = null;
			}
			
			if(!joUserOverview.isNull(RELATIONSHIP)) {
				this.mRelationship = joUserOverview.getInt(RELATIONSHIP);
			} else {
				this.mRelationship = -1;
			}
			
			if(!joUserOverview.isNull(PHONE_NUMBER)) {
				this.mPhoneNumber = joUserOverview.getString(PHONE_NUMBER);
			} else {
				this.mPhoneNumber = null;
			}
			
			if(!joUserOverview.isNull(PHONE_NAME)) {
				this.mPhoneName = joUserOverview.getString(PHONE_NAME);
			} else {
				this.mPhoneName = null;
			}
			
			if(!joUserOverview.isNull(RESIDENCE)) {
				this.mResidence = joUserOverview.getInt(RESIDENCE);
			} else {
				this.mResidence = -1;
			}
			
			if(!joUserOverview.isNull(EDUCATION)) {
				this.mEducation = joUserOverview.getInt(EDUCATION);
			} else {
				this.mEducation = -1;
			}
			
			if(!joUserOverview.isNull(AGE)) {
				this.mAge = joUserOverview.getInt(AGE);
			} else {
				this.mAge = -1;
			}
			
			if(!joUserOverview.isNull(HEIGHT)) {
				this.mHeight = joUserOverview.getInt(HEIGHT);
			} else {
				this.mHeight = -1;
			}
			
			if(!joUserOverview.isNull(REMARK)) {
				this.mRemark = joUserOverview.getString(REMARK);
			} else {
				this.mRemark = null;
			}
			
			if(!joUserOverview.isNull(ACCOUNT_STATUS)) {
				this.mAccountStatus = joUserOverview.getInt(ACCOUNT_STATUS);
			} else {
				this.mAccountStatus = -1;
			}
			
			if(!joUserOverview.isNull(VISITED)) {
				this.mVisited = joUserOverview.getInt(VISITED);
			} else {
				this.mVisited = -1;
			}
		} else {
			// A null input gives the same defaults as an object with every key missing.
			this.mAction = ACTION_EDIT;
			this.mUid = 0;
			this.mAccountType = -1;
			this.mGender = -1;
			this.mMaritalStatus = -1;
			this.mAvataName = null;
			this.mNickName = null;
			this.mMessageId = null;
			this.mRelationship = -1;
			this.mPhoneNumber = null;
			this.mPhoneName = null;
			this.mResidence = -1;
			this.mEducation = -1;
			this.mAge = -1;
			this.mHeight = -1;
			this.mRemark = null;
			this.mAccountStatus = -1;
			this.mVisited = -1;
		}
	}
	
	/**
	 * Builds a flat object with no "useroverinfo" wrapper and includes the action. String fields
	 * that are null are not stored, because org.json's put with a null value removes the key, and
	 * the constructor reads them back as null. A JSONException is only printed, and the partly
	 * filled object is still returned.
	 */
	public JSONObject getJsonContent() {
		JSONObject jo = new JSONObject();
		
		try {
			jo.put(USER_ID, this.mUid);
			jo.put(ACCOUNT_TYPE, this.mAccountType);
			jo.put(GENDER, this.mGender);
			jo.put(MARITAL_STATUS, this.mMaritalStatus);
			jo.put(AVATAR, this.mAvataName);
			jo.put(NICK_NAME, this.mNickName);
			jo.put(MESSAGE_ID, this.mMessageId);
			jo.put(RELATIONSHIP, this.mRelationship);
			jo.put(PHONE_NUMBER, this.mPhoneNumber);
			jo.put(PHONE_NAME, this.mPhoneName);
			jo.put(RESIDENCE, this.mResidence);
			jo.put(EDUCATION, this.mEducation);
			jo.put(AGE, this.mAge);
			jo.put(HEIGHT, this.mHeight);
			jo.put(REMARK, this.mRemark);
			jo.put(ACCOUNT_STATUS, this.mAccountStatus);
			jo.put(VISITED, this.mVisited);
			jo.put(ACTION, this.mAction);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return jo;
	}
	
	/**
	 * Serialises getJsonContent to a string; parsing that string and passing the result to the
	 * constructor restores the same values.
	 */
	public String getCacheContent() {
		return getJsonContent().toString();
	}
	
	//=============================================================================== 
	// Parcelable
	//=============================================================================== 
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order here must match the read order in the private Parcel constructor;
		// adding, removing or reordering a field in one but not the other shifts every later
		// value.
		dest.writeInt(this.mAction);
		dest.writeInt(this.mUid);
		dest.writeInt(this.mAccountType);
		dest.writeInt(this.mGender);
		dest.writeInt(this.mMaritalStatus);
		dest.writeString(this.mAvataName);
		dest.writeString(this.mNickName);
		dest.writeString(this.mMessageId);
		dest.writeInt(this.mRelationship);
		dest.writeString(this.mPhoneNumber);
		dest.writeString(this.mPhoneName);
		dest.writeInt(this.mResidence);
		dest.writeInt(this.mEducation);
		dest.writeInt(this.mAge);
		dest.writeInt(this.mHeight);
		dest.writeString(this.mRemark);
		dest.writeInt(this.mAccountStatus);
		dest.writeInt(this.mVisited);
	}
	
	/**
	 * Reached only through CREATOR, which Android uses to rebuild instances from a Parcel.
	 */
	private UserOverview(Parcel in) {
		this.mAction = in.readInt();
		this.mUid = in.readInt();
		this.mAccountType = in.readInt();
		this.mGender = in.readInt();
		this.mMaritalStatus = in.readInt();
		this.mAvataName = in.readString();
		this.mNickName = in.readString();
		this.mMessageId = in.readString();
		this.mRelationship = in.readInt();
		this.mPhoneNumber = in.readString();
		this.mPhoneName = in.readString();
		this.mResidence = in.readInt();
		this.mEducation = in.readInt();
		this.mAge = in.readInt();
		this.mHeight = in.readInt();
		this.mRemark = in.readString();
		this.mAccountStatus = in.readInt();
		this.mVisited = in.readInt();
	}
	
	/**
	 * Required by Parcelable; createFromParcel delegates to the private Parcel constructor.
	 */
	public static final Parcelable.Creator<UserOverview> CREATOR = new Parcelable.Creator<UserOverview>() {
		@Override
	    public UserOverview createFromParcel(Parcel in) {
	        return new UserOverview(in); 
	    }

		@Override
		public UserOverview[] newArray(int size) {
			return new UserOverview[size];
		}
	};
}
