/*
 * Collects the replies to one moment, keyed by reply id, across several JSON pages. append parses
 * the "list" array. A reply with status 2 is removed, and any other status inserts the reply or
 * overwrites the stored copy. getMomentReplyList returns the replies in ascending id order. A null
 * json at construction leaves the store null and mMid at -1.
 */
package com.ralderex.renrencupid.model.dpo;

import android.util.Log;
import android.util.LongSparseArray;

import com.ralderex.renrencupid.utils.ExtLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MomentReplyList {
	private static ExtLog elog = new ExtLog(Log.INFO, ExtLog.TurnOn);
	
	public static final String REPLY_LIST_NAME = "list";
	public static final int EXPECTED_REPLY_COUNT = 20;
	/**
	 * Created by the first append; getMomentReplyList, getMomentReply and size read it directly
	 * and rely on that call, while clear accepts null.
	 */
	private LongSparseArray <MomentReply> mReplies;
	public  final long mMid;
	
	public MomentReplyList(long moment_id, JSONObject json) throws JSONException {
		elog.assertNotNull(json, "para json");
		
		if (json != null) {
			mMid 	= moment_id;
			mReplies = null;
			append(json);
		} else {
			mMid 	= -1;
			mReplies = null;
		}
	}
	
	public int append(JSONObject json)throws JSONException {
		if (json == null) {
			return -1;
		}
		
		if (mReplies == null) {
			mReplies = new LongSparseArray <MomentReply> ();
		}
		
		if (!json.isNull(REPLY_LIST_NAME)) {
			JSONArray jArray = json.getJSONArray(REPLY_LIST_NAME);
			MomentReply reply;
			for (int i = 0; i < jArray.length(); i++) {
				reply = new MomentReply(jArray.getJSONObject(i));
				// LongSparseArray.delete does nothing for an absent key, so a deletion seen before
				// the reply itself leaves nothing stored, and a later non-deleted copy of that id
				// would be added again.
				switch (reply.mStatus) {
				case 2:
					// 状态2表示该回复已被删除
					mReplies.delete(reply.mRid);
					break;
				default:
					if (mReplies.get(reply.mRid) == null) {
						mReplies.put(reply.mRid, reply);
					} else {
						mReplies.setValueAt(mReplies.indexOfKey(reply.mRid), reply);
					}
					break;
				}
			}
		}
		
		// Returns the count after merging, or -1 only for a null json.
		return mReplies.size();
	}
	
	public List <MomentReply> getMomentReplyList() {
		List <MomentReply> replylist = new ArrayList <MomentReply> ();

		for (int i = 0; i < mReplies.size(); i++) { //add from the head position
			replylist.add(mReplies.valueAt(i));
		}
		
		// Returns null instead of an empty list when nothing is held.
		return (replylist.size() > 0) ? replylist : null;
	}
	
	public MomentReply getMomentReply(long reply_id) {
		return mReplies.get(reply_id);
	}
	
	public int size() {
		return mReplies.size();
	}
	
	public void clear() {
		if (mReplies != null)
			mReplies.clear();
	}
}
