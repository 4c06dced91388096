package com.ralderex.renrencupid.model.dpo;

import android.util.LongSparseArray;

import com.ralderex.renrencupid.utils.ExtLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is used to do make comment replies.
 */
public final class CommentReplyList 
{
    /* expected reply count */
	public static final int EXPECTED_REPLY_COUNT = 20;
	
	public static final String REPLY_LIST_NAME = "rl";

    /* the comment which we want to reply */
    public final long mCid;
    
    /* comment replies */
	private LongSparseArray<CommentReply> mReplies = null;
	
	/**
     * Default constructor.
	 * @param cid the comment id
	 * @param json
     *
	 * @throws JSONException
	 */
	public CommentReplyList(long cid, JSONObject json)
			throws JSONException
	{
		elog.assertNotNull(json, "para json");
		
		// With a null json, mCid becomes -1 whatever cid was passed, and mReplies stays null.
		if (json != null) {
			mCid = cid;
			append(json);
		} else {
			mCid = -1;
			mReplies = null;
		}		
	}
	
	/**
	 * append replies into this object, deleted replies are removed
	 * @param json
	 * @return the reply count, or -1 if json is null
	 * @throws JSONException
	 */
	public int append(JSONObject json) throws JSONException
	{
		int size = -1;	
		
		if (json == null) 
			return size;

		/* initialize the replies */
		if (mReplies == null) {
			mReplies = new LongSparseArray<CommentReply>();
		}
			

		/* get replies and parse it */
		if (!json.isNull(REPLY_LIST_NAME)) {								
			JSONArray replies = json.getJSONArray(REPLY_LIST_NAME);
			
			for (int i = 0; i < replies.length(); i++) {
				CommentReply cr = new CommentReply(replies.getJSONObject(i));
				
				// Only status 2 (REPLY_STATUS_DELETED) removes a reply, and removing an unknown id
				// does nothing. A missing status (-1) counts as a live reply. A later entry for
				// the same id replaces the earlier one in place.
				if (DpoConstant.REPLY_STATUS_DELETED != cr.mStatus) {
					if (mReplies.get(cr.mRid) == null) {
						mReplies.put(cr.mRid, cr);
					} else {
						mReplies.setValueAt(mReplies.indexOfKey(cr.mRid), cr);
					}
				} else {
					mReplies.delete(cr.mRid);
				}
			}				
		}

		// This is the total after merging, not the count of entries in this json.
		return mReplies.size();		
	}
	
	/**
	 * @return the list of replies, or null if there are none
	 */
	public List<CommentReply> getCommentReplyList() {
		List<CommentReply> crl = new ArrayList<CommentReply>();

		// Replies come out in ascending reply-id order, since LongSparseArray keeps its keys
		// sorted.
		for (int i = 0; i < mReplies.size(); i++) {
			crl.add(mReplies.valueAt(i));
		}

		if (crl.size() <= 0) {
			crl = null;
		}

		return crl;
	}

	public CommentReply getCommentReply(long reply_id) {
		return mReplies.get(reply_id);

	}

	public int size()
	{
		return mReplies.size();
	}
	
	public void clear()
	{
		if (mReplies != null) {
			mReplies.clear();
		}
	}
    	
    /* the ext log tool */
    private static ExtLog elog = new ExtLog(4, ExtLog.TurnOn);
	
}
