/*
 * Collects cards from one or more JSON pages into a map keyed by card id, keeping the last total
 * count seen. The constructor feeds its JSON through append, and later pages can be appended to
 * the same object. getCardList then returns the cards with the highest id first.
 */
package com.ralderex.renrencupid.model.dpo;

import android.util.SparseArray;

import com.ralderex.renrencupid.utils.ExtLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class UserCardList {

	private static ExtLog elog = new ExtLog(4, ExtLog.TurnOn);
	
	private int mTotal;
	private SparseArray<UserCard> mCards;
	public static final int EXPECTED_USERCARD_COUNT = 100;
	
	private static final String CARD_TOTAL = "count";
	private static final String CARD_LIST = "list";
	
	
	public UserCardList(JSONObject json) throws JSONException {
		super();
		
		mTotal = 0;
		mCards = null;
		
		elog.assertNotNull(json, "para json");
		if(json != null) {
			append(json);
		} else {
			mTotal = -1;
			mCards = new SparseArray<UserCard>();
		}
	}

	/**
	 * mTotal is replaced by each call, not summed, and is -1 if the page lacks it. A card whose id
	 * is already stored replaces the older one. The method returns the number of distinct cards
	 * held after the merge, or -1 for a null page, which changes nothing.
	 */
	public int append(JSONObject json) throws JSONException {
		int ret = -1;
		if(json != null) {
			if (mCards == null) {
				mCards = new SparseArray<UserCard>();
			}

			if(!json.isNull(CARD_TOTAL)) {
				mTotal = json.getInt(CARD_TOTAL);
			} else {
				mTotal = -1;
			}
			
			if(!json.isNull(CARD_LIST)) {
				JSONArray cardList = json.getJSONArray(CARD_LIST);
				for(int k = 0; k < cardList.length(); k++) {
					UserCard uc = new UserCard(cardList.getJSONObject(k));
					int index = mCards.indexOfKey(uc.mCardid);
					if(index >= 0) {
						mCards.setValueAt(index, uc);
					} else {
						mCards.put(uc.mCardid, uc);
					}
				}
			}
			
			ret = mCards.size();
		}
		return ret;
	}
	
	public int getTotal() {
		return mTotal;
	}

	public ArrayList<UserCard> getCardList() {
		ArrayList<UserCard> ret = new ArrayList<UserCard>();
		
		// SparseArray keeps its keys ascending, so walking from the last index down turns stored
		// ids 3, 7, 12 into the list 12, 7, 3.
		if (mCards.size() > 0) {
			// retrieve in descending key order
			for (int k = mCards.size() - 1; k>= 0; k--) {
				ret.add(mCards.get(mCards.keyAt(k)));
			}
			return ret;
		} else {
			return ret;
		}
	}
}
