package com.ralderex.renrencupid.model.dpo;

import android.util.LongSparseArray;

import com.ralderex.renrencupid.utils.ExtLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is used to do make user's 
 * comment list.
 */
public final class CommentList2 
{
	/* how many comments we expect to load per request ? */
	public static final int EXPECTED_COMMENT_COUNT = 20;
	
	/* name of user's comment list */
	public static final String COMMENT_LIST_NAME = "cl";
	
	/* owner's uid */
	public final int mUid;
	
	/* own comments */
	private LongSparseArray<Comment> mComments = null;
	
	/**
	 * Default constructor.
	 * @param uid owner's uid
	 * @param json a json object which contains {@code this}
	 * @throws JSONException
	 */
	public CommentList2(int uid, JSONObject json)
			throws JSONException
	{
		elog.assertNotNull(json, "para json");
		
		// With a null json, mUid becomes -1 whatever uid was passed, and the list stays
		// uninitialized.
		if (json != null) {
			mUid = uid;
			append(json);
		} else {
			mUid = -1;
			mComments = null;
		}
		
	}
	
	/**
	 * append all users' comments into this object
	 * @param json
	 * @return the comment count, or -1 if json is null
	 * @throws JSONException
	 */
	public int append(JSONObject json) throws JSONException
	{
		int size = -1;	
		
		if (json != null) {
			/* initialize the comment list */
			if (mComments == null) {
				mComments = new LongSparseArray<Comment>();
			}

			/* get user's information */
			if (!json.isNull(COMMENT_LIST_NAME)) {
				JSONArray ucomments = json.getJSONArray(COMMENT_LIST_NAME);
				
				int count = ucomments.length();
				
				for (int i = 0; i < count; i++) {
					Comment uc = new Comment(ucomments.getJSONObject(i));
					
					/* put into hash map */
					if (mComments.get(uc.mCid) == null) {
						mComments.put(uc.mCid, uc);
					} else {
						mComments.setValueAt(mComments.indexOfKey(uc.mCid), uc);
					}
				}
			}
			
			size = mComments.size();
		}
		
		return size;
		
	}

	/**
	 * return a list contain all of comments in reverse order
	 * @return the list, or null if there are no comments
	 */
	public List<Comment> getCommentList() {
		List<Comment> cl = new ArrayList<Comment>();
		// Iterating from the end gives descending cid order, since LongSparseArray sorts its keys
		// ascending.
		for (int i = (mComments == null ? 0 : mComments.size()) - 1; i >= 0; i--) {
			cl.add(mComments.valueAt(i));
		}

		// An empty result becomes null, so callers must test for null rather than isEmpty.
		if (cl.size() <= 0) {
			cl = null;
		}
		return cl;
	}

	public Comment getComment(long comment_id) {
		return mComments.get(comment_id);
	}
	
	public int size()
	{
		return mComments.size();
	}
	
	public void clear()
	{
		if (mComments != null) {
			mComments.clear();
		}
	}
	
	/* the ext log tool */
	private static ExtLog elog = new ExtLog(4, ExtLog.TurnOn);
	
}
