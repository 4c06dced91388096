package com.ralderex.renrencupid.model.dpo;

import android.util.LongSparseArray;

import com.ralderex.renrencupid.utils.ExtLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is used to do make user's 
 * comment list.
 */
public final class CommentList 
{
	/**
	 * Key of the comment array and of its version in the server JSON. getCacheContent writes the
	 * same two keys, so its output can be passed back to append.
	 */
	public static final String COMMENT_LIST_NAME = "fi";
	public static final String COMMENT_LIST_VER_NAME = "fiv";
	
	/* owner's uid */
	public final int mUid;
	
	/* if not initialized, return 1 as default */
	private long mVer = 1;
	
	/* own comments */
	private LongSparseArray<UserComment> mComments = null;
	
	/**
	 * Default constructor.
	 * @param uid owner's uid
	 * @param json a json object which contains {@code this}
	 * @throws JSONException
	 */
	public CommentList(int uid, JSONObject json)
			throws JSONException
	{
		elog.assertNotNull(json, "para json");
		
		mUid = uid;
		// A null json leaves the list uninitialized, and getCommentList and getJsonCommentList
		// then return null.
		if (json != null) {
			append(json);
		} else {
			mVer = 1;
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
			if (mComments == null)
				mComments = new LongSparseArray<UserComment>();
			/* get the version name */
			if (!json.isNull(COMMENT_LIST_VER_NAME)) {
				mVer = json.getLong(COMMENT_LIST_VER_NAME);
			} else {
				mVer = 1;
			}
			
			/* get user's information */
			if (!json.isNull(COMMENT_LIST_NAME)) {
				JSONArray ucomments = json.getJSONArray(COMMENT_LIST_NAME);
				
				int count = ucomments.length();
				
				for (int i = 0; i < count; i++) {
					UserComment uc = new UserComment(ucomments.getJSONObject(i));
					
					/* put into hash map */
					switch (uc.mAction) {
					case 1: /* delete action */
						if (mComments.get(uc.mCid) != null)
							mComments.delete(uc.mCid);
						break;
					default:
						mComments.put(uc.mCid, uc);
					}
					
				}
			}
			
			// This is the size after the merge, not the number of entries in this json.
			size = mComments.size();
		}
		
		return size;
		
	}
	
	public long getVertion() { return mVer; }
	
	public int size() {
		return mComments.size();
	}
	
	/**
	 * 
	 * @return an array list which contain list's whole comments
	 */
	public ArrayList<UserComment> getCommentList() {
		ArrayList<UserComment> ucs = null;
		
		if (mComments != null && mComments.size() > 0) {
			ucs = new ArrayList<UserComment>();
			
			// LongSparseArray keeps its keys sorted, so the list comes out in ascending cid order.
			for (int i = 0; i < mComments.size(); i++)
				ucs.add(mComments.get(mComments.keyAt(i)));
		}
		
		return ucs;
	}
	
	/**
	 * @return the comments as a json array, empty if there are none,
	 * or null if the list was never initialized
	 */
	public JSONArray getJsonCommentList()
	{
		JSONArray ja = new JSONArray();
		
		if (mComments != null) {
			if (mComments.size() > 0) {
				for (int i = 0; i < mComments.size(); i++) {
					UserComment uc = mComments.get(mComments.keyAt(i));
					JSONObject jo = uc.getJsonContent();
					
					ja.put(jo);
				}
				
				return ja;
			}
		} else {
			ja = null;
		}
		return ja;
	}
	
	public String getCacheContent() {
		JSONArray ja = new JSONArray();
		String cacheContent = null;
		
		if (mComments != null && mComments.size() > 0) {
			for (int i = 0; i < mComments.size(); i++) {
				
				UserComment uc = mComments.get(mComments.keyAt(i));
				JSONObject jo = uc.getJsonContent();

				ja.put(jo);
			}
		}
		
		// An empty list yields null, so nothing is cached for it.
		if (ja.length() > 0) {
			JSONObject jo = new JSONObject();
			try {
				jo.put(COMMENT_LIST_VER_NAME, mVer);
				jo.put(COMMENT_LIST_NAME, ja);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			cacheContent = jo.toString();
		}
		
		return cacheContent;
	}

	/* the ext log tool */
	private static ExtLog elog = new ExtLog(4, ExtLog.TurnOn);
	
}
