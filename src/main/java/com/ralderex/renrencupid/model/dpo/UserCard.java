/*
 * Reads one card entry from JSON into immutable fields: an int card id, an image URL, a card URL,
 * a note and a user id. Each field is left at -1 or null when its key is missing or JSON null, or
 * when the whole object is null. Nothing here writes JSON back out.
 */
package com.ralderex.renrencupid.model.dpo;

import com.ralderex.renrencupid.utils.ExtLog;

import org.json.JSONException;
import org.json.JSONObject;

public final class UserCard {

	private static ExtLog elog = new ExtLog(4, ExtLog.TurnOn);
	
	public final int mCardid;
	public final String mImageUrl;
	public final String mCardUrl;
	public final String mCardNote;
	public final int mUidInCard;
	
	
	private static final String CARD_ID = "id";
	private static final String IMAGE_URL = "timg";
	private static final String CARD_URL = "turl";
	private static final String CARD_NOTE = "note";
	private static final String USER_ID_IN_CARD = "uid";
	
	/**
	 * UserCardList uses the card id as the key it stores this card under, so every card lacking an
	 * "id" gets -1 and they all share that key.
	 */
	public UserCard(JSONObject json) throws JSONException {
		if(json != null) {
			
			if(!json.isNull(CARD_ID)) {
				mCardid = json.getInt(CARD_ID);
			} else {
				mCardid = -1;
			}
			
			if(!json.isNull(IMAGE_URL)) {
				mImageUrl = json.getString(IMAGE_URL);
			} else {
				mImageUrl = null;
			}
			
			if(!json.isNull(CARD_URL)) {
				mCardUrl = json.getString(CARD_URL);
			} else {
				mCardUrl = null;
			}
			
			if(!json.isNull(CARD_NOTE)) {
				mCardNote = json.getString(CARD_NOTE);
			} else {
				mCardNote = null;
			}
			
			if(!json.isNull(USER_ID_IN_CARD)) {
				mUidInCard = json.getInt(USER_ID_IN_CARD);
			} else {
				mUidInCard = -1;
			}
		} else {
			mCardid = -1;
			mImageUrl = null;
			mCardUrl = null;
			mCardNote = null;
			mUidInCard = -1;
		}
	}
}
