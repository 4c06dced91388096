/*
 * Caches per-friend data in a friends table keyed by the friend's id, storing each kind of data as
 * JSON text beside a companion text column whose name ends in v. updateBasicInfo is the only
 * method that can insert a row; every other update is a plain UPDATE by id and changes nothing
 * until that row exists. The query methods read selected columns for one id, parse the JSON text
 * back into JSONObject or JSONArray values under keys mostly named after the columns, and return
 * null when no row matches. Each public method gets its database from a new RRHNDatabase and
 * closes it, with any cursor, in finally.
 */
package com.ralderex.renrencupid.dataaccess;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import com.ralderex.renrencupid.data.FriendOverviewInfo;
import com.ralderex.renrencupid.utils.JSONFormatter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 好友信息表
 * 
 */
public class Friends {
	public static void create(SQLiteDatabase db) {
		// id has no AUTOINCREMENT, so rows take the caller's friendId as their key; every other
		// column is TEXT, so the companion columns are stored and returned as strings.
		final String SQL = "CREATE TABLE IF NOT EXISTS friends(" + 
				"id integer PRIMARY KEY," +
				"mid TEXT," +
				"bi TEXT, biv TEXT, " +			// 基本信息
				"di TEXT, div TEXT, " +			// 详细信息
				"pl TEXT, plv TEXT, " +			// 照片列表
				"mfl TEXT,mfv TEXT," +			// 我的好友列表
				"mffl TEXT,mffv TEXT," +		// 二度好友列表
				"fr TEXT,frv TEXT," +			// 对我有好感 
				"fd TEXT,fdv TEXT," +			// 我对他有好感
				"fi TEXT,fiv TEXT," +			// 好友印象
				"tabs TEXT,tabv TEXT)";			// 好友标签
		
		db.execSQL(SQL);
	}
	
	public static void drop(SQLiteDatabase db) {
		final String SQL = "DROP TABLE IF EXISTS friends";
		
		db.execSQL(SQL);
	}
	
	public static void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) { }
	
	/**
	 * 查询好友是否已经存在
	 * @param context
	 * @param friendId
	 * @return
	 */
	public boolean exists(Context context, int friendId) {
		// Selects a constant, so only whether a matching row exists matters, not its columns.
		final String sql = "SELECT 0 FROM friends WHERE id=?";

		RRHNDatabase dbFactory = new RRHNDatabase(context);
		SQLiteDatabase db = null;
		Cursor cursor = null;
		boolean ret = false;
		
		try {
			db = dbFactory.getWritableDatabase();
			String[] bindArgs = new String[] { Integer.toString(friendId) };
			cursor = db.rawQuery(sql, bindArgs);

			if (cursor.moveToFirst()) {
				if (!cursor.isAfterLast()) {
					ret = true;
				}
			}
		}
		finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		
		return ret;
	}
	
	/**
	 * 更新BasicInfo
	 * @param context
	 * @param friendId
	 * @param basicInfo
	 * @param biv
	 */
	public void updateBasicInfo(Context context, int friendId, String mid, JSONObject basicInfo, String biv) {
		RRHNDatabase dbFactory = new RRHNDatabase(context);
		SQLiteDatabase db = null;
		
		try {
			db = dbFactory.getWritableDatabase();
			
			String sql;
			String[] bindArgs;
			// 插入或更新DB
			if (exists(context, friendId)) {
				sql = "UPDATE friends SET bi=?,biv=? WHERE id=?";
				// basicInfo must be non-null because toString is called on it; a null biv is
				// stored as NULL.
				bindArgs = new String[] { basicInfo.toString(), biv, String.valueOf(friendId) };
			}
			else {
				sql = "INSERT INTO friends(id,mid,bi,biv)VALUES(?,?,?,?)";
				bindArgs = new String[] { String.valueOf(friendId), mid, basicInfo.toString(), biv };
			}
			db.execSQL(sql, bindArgs);
		}
		finally {
			if (db != null) {
				db.close();
			}
		}
	}
	
	/**
	 * 更新好友照片
	 * @param context
	 * @param friendId
	 * @param photos
	 * @param plv
	 */
	public void updateAlbum(Context context, int friendId, JSONArray photos, String plv) {
		final String sql = "UPDATE friends SET pl=?,plv=? WHERE id=?";

		RRHNDatabase dbFactory = new RRHNDatabase(context);
		SQLiteDatabase db = null;
		
		try {
			db = dbFactory.getWritableDatabase();
			// Both values are written as given: photos must be non-null, and a null plv overwrites
			// the stored one with NULL.
			String[] bindArgs = new String[] { photos.toString(), plv, String.valueOf(friendId) };
			db.execSQL(sql, bindArgs);
		}
		finally {
			if (db != null) {
				db.close();
			}
		}
	}
	
	
	/**
	 * 更新好友的好友列表
	 * @param context
	 * @param friendId
	 * @param friends
	 * @param mfv
	 */
	public void updateMyFriends(Context context, int friendId, JSONArray friends, String mfv) {
		final String sql = "UPDATE friends SET mfl=?,mfv=? WHERE id=?";
		
		RRHNDatabase dbFactory = new RRHNDatabase(context);
		SQLiteDatabase db = null;
		
		try {
			db = dbFactory.getWritableDatabase();
			// Unlike updateMyFriendsEx, mfl and mfv are always overwritten, so a null mfv clears
			// the stored value; friends must be non-null.
			String[] bindArgs = new String[] { friends.toString(), mfv, String.valueOf(friendId) };
			db.execSQL(sql, bindArgs);
		}
		finally {
			if (db != null) {
				db.close();
			}
		}
	}
	
	/**
	 * update二度好友
	 * @param context
	 * @param friendId
	 * @param friends
	 * @param mfv
	 * @param friendsIndirect
	 * @param mffv
	 */
	public void updateMyFriendsEx(Context context, int friendId, JSONArray friends, String mfv,
			JSONArray friendsIndirect, String mffv) {
		// ifnull keeps a column's current value when its argument is NULL, so each of the four
		// values can be left out on its own; e.g. friends and mfv null with a new indirect list
		// and mffv updates only mffl and mffv.
		final String sql = "UPDATE friends SET " +
				"mfl=ifnull(?,mfl),mfv=ifnull(?,mfv)," +
				"mffl=ifnull(?,mffl),mffv=ifnull(?,mffv)" +
				" WHERE id=?";
		
		RRHNDatabase dbFactory = new RRHNDatabase(context);
		SQLiteDatabase db = null;
		
		try {
			db = dbFactory.getWritableDatabase();
			String friendString = null;
			String friendsInString = null;
			// A null JSONArray becomes a null bind value, which the ifnull in the SQL turns into
			// keeping the stored list.
			if (friends != null) {
				friendString = friends.toString();
			}
			if (friendsIndirect != null) {
				friendsInString = friendsIndirect.toString();
			}
			String[] bindArgs = new String[] { friendString, mfv, friendsInString, mffv
					, String.valueOf(friendId) };
			db.execSQL(sql, bindArgs);
		}
		finally {
			if (db != null) {
				db.close();
			}
		}
	}
	
	public void updateLoves(Context context, int friendId, JSONArray myLoves, String fdv,
			JSONArray loveMe, String fev) {
		// myLoves and fdv go to fd and fdv, loveMe and fev go to fr and frv; as in
		// updateMyFriendsEx, any null argument leaves its column unchanged.
		final String sql = "UPDATE friends SET " +
				"fd=ifnull(?, fd),fdv=ifnull(?,fdv)," +
				"fr=ifnull(?,fr),frv=ifnull(?,frv)" +
				" WHERE id=?";
		
		RRHNDatabase dbFactory = new RRHNDatabase(context);
		SQLiteDatabase db = null;
		
		try {
			db = dbFactory.getWritableDatabase();
			String friendString = null;
			String friendsInString = null;
			if (myLoves != null) {
				friendString = myLoves.toString();
			}
			if (loveMe != null) {
				friendsInString = loveMe.toString();
			}
			String[] bindArgs = new String[] { friendString, fdv, friendsInString, fev
					, String.valueOf(friendId) };
			db.execSQL(sql, bindArgs);
		}
		finally {
			if (db != null) {
				db.close();
			}
		}
	}
	
	/**
	 * 更新好友的详细信息
	 * @param context
	 * @param friendId
	 * @param detailInfo
	 * @param div
	 */
	public void updateDetailInfo(Context context, int friendId, JSONObject detailInfo, String div) {
		final String sql = "UPDATE friends SET di=?,div=? WHERE id=?";
		
		RRHNDatabase dbFactory = new RRHNDatabase(context);
		SQLiteDatabase db = null;
		
		try {
			db = dbFactory.getWritableDatabase();
			// detailInfo must be non-null; div overwrites the stored value even when it is null.
			String[] bindArgs = new String[] { detailInfo.toString(), div, String.valueOf(friendId) };
			db.execSQL(sql, bindArgs);
		}
		finally {
			if (db != null) {
				db.close();
			}
		}
	}
	
	/**
	 * 更新我对好友的印象
	 * @param context
	 * @param friendId
	 * @param impressions
	 * @param fiv
	 */
	public void updateImpressions(Context context, int friendId, JSONArray impressions, String fiv) {
		// Numbered parameters: fi is always overwritten, while fiv keeps its stored value when the
		// fiv argument is null.
		final String sql = "UPDATE friends SET fi=?1,fiv=ifnull(?2, fiv) WHERE id=?3";
		
		RRHNDatabase dbFactory = new RRHNDatabase(context);
		SQLiteDatabase db = null;
		
		try {
			String impressionString = "";
			// A null or empty array is stored as "" rather than "[]", which
			// queryMyFriendImpression reads back as no impressions and answers with null.
			if (impressions != null && impressions.length() > 0) {
				impressionString = impressions.toString();
			}
			db = dbFactory.getWritableDatabase();
			String[] bindArgs = new String[] { impressionString, fiv, String.valueOf(friendId) };
			db.execSQL(sql, bindArgs);
		}
		finally {
			if (db != null) {
				db.close();
			}
		}
	}
	
	/**
	 * 更新好友标签
	 * @param context
	 * @param friendId
	 * @param tags
	 * @param tagv
	 */
	public void updateFriendTags(Context context, int friendId, JSONArray tags, String tagv) {
		// Same pattern as updateImpressions: tabs is always replaced, and tabv is kept when tagv
		// is null.
		final String sql = "UPDATE friends SET tabs=?1,tabv=ifnull(?2, tabv) WHERE id=?3";
		
		RRHNDatabase dbFactory = new RRHNDatabase(context);
		SQLiteDatabase db = null;
		
		try {
			String tagString = "";
			// A null or empty array becomes "", and queryMyFriendTags returns null for an empty
			// tabs value.
			if (tags != null && tags.length() > 0) {
				tagString = tags.toString();
			}
			db = dbFactory.getWritableDatabase();
			String[] bindArgs = new String[] { tagString, tagv, String.valueOf(friendId) };
			db.execSQL(sql, bindArgs);
		}
		finally {
			if (db != null) {
				db.close();
			}
		}
	}
	
	/**
	 * 查询基本信息
	 * @param context
	 * @param friendId
	 * @return 基本信息Json对象
	 */
	public JSONObject queryBasicInfo(Context context, int friendId) throws JSONException {
		final String sql = "SELECT bi,biv,pl,plv FROM friends WHERE id=?";

		RRHNDatabase dbFactory = new RRHNDatabase(context);
		SQLiteDatabase db = null;
		Cursor cursor = null;
		JSONObject json = null;
		
		try {
			db = dbFactory.getWritableDatabase();
			String[] bindArgs = new String[] { Integer.toString(friendId) };
			cursor = db.rawQuery(sql, bindArgs);

			if (cursor.moveToFirst()) {
				if (!cursor.isAfterLast()) {
					json = new JSONObject();
					// bi is parsed with no NULL check, which relies on the row having basic info,
					// as every row inserted by updateBasicInfo does; pl and plv are added only
					// when pl is not NULL.
					json.put("bi", new JSONObject(cursor.getString(0)));
					json.put("biv", cursor.getString(1));
					if (!cursor.isNull(2)) {
						json.put("pl", new JSONArray(cursor.getString(2)));
						json.put("plv", cursor.getString(3));
					}
				}
			}
		}
		finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		
		return json;
	}
	
	/**
	 * 查询好友详细信息
	 * @param context
	 * @param friendId
	 * @return 详细信息对象
	 * @throws JSONException
	 */
	public JSONObject queryFriendDetailInfo(Context context, int friendId) throws JSONException {
		final String sql = "SELECT bi,biv,di,div FROM friends WHERE id=?";

		RRHNDatabase dbFactory = new RRHNDatabase(context);
		SQLiteDatabase db = null;
		Cursor cursor = null;
		JSONObject json = null;
		
		try {
			db = dbFactory.getWritableDatabase();
			String[] bindArgs = new String[] { Integer.toString(friendId) };
			cursor = db.rawQuery(sql, bindArgs);

			if (cursor.moveToFirst()) {
				if (!cursor.isAfterLast()) {
					json = new JSONObject();
					json.put("bi", new JSONObject(cursor.getString(0)));
					json.put("biv", cursor.getString(1));
					// The result always carries bi and biv, and carries di and div only after
					// updateDetailInfo has stored di for this id.
					if (!cursor.isNull(2)) {
						json.put("di", new JSONObject(cursor.getString(2)));
						json.put("div", cursor.getString(3));
					}
				}
			}
		}
		finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		
		return json;
	}
	
	/**
	 * 获取好友的好友列表信息
	 * @param context
	 * @param friendId
	 * @return 好友列表信息Json对象
	 */
	public JSONObject queryMyFriends(Context context, int friendId) throws JSONException {
		final String sql = "SELECT mfl,mfv FROM friends WHERE id=?";

		RRHNDatabase dbFactory = new RRHNDatabase(context);
		SQLiteDatabase db = null;
		Cursor cursor = null;
		JSONObject json = null;
		
		try {
			db = dbFactory.getWritableDatabase();
			String[] bindArgs = new String[] { Integer.toString(friendId) };
			cursor = db.rawQuery(sql, bindArgs);

			if (cursor.moveToFirst()) {
				if (!cursor.isAfterLast()) {
					// A matching row whose mfl is NULL yields an empty JSONObject rather than
					// null, so callers must check for the mfl key themselves.
					json = new JSONObject();
					if (!cursor.isNull(0)) {
						json.put("mfl", new JSONArray(cursor.getString(0)));
						json.put("mfv", cursor.getString(1));
					}
				}
			}
		}
		finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		
		return json;
	}
	
	
	/**
	 * 获取好感信息
	 * @param context
	 * @param friendId
	 * @return
	 * @throws JSONException
	 */
	public JSONObject queryMyLoves(Context context, int friendId) throws JSONException {
		final String sql = "SELECT fd,fdv,fr,frv FROM friends WHERE id=?";

		RRHNDatabase dbFactory = new RRHNDatabase(context);
		SQLiteDatabase db = null;
		Cursor cursor = null;
		JSONObject json = null;
		
		try {
			db = dbFactory.getWritableDatabase();
			String[] bindArgs = new String[] { Integer.toString(friendId) };
			cursor = db.rawQuery(sql, bindArgs);

			if (cursor.moveToFirst()) {
				if (!cursor.isAfterLast()) {
					json = new JSONObject();
					// Each list and its version are added only when the list column is not NULL;
					// the value read from frv is returned under the key fev, matching the
					// parameter name in updateLoves.
					if (!cursor.isNull(0)) {
						json.put("fd", new JSONArray(cursor.getString(0)));
						json.put("fdv", cursor.getString(1));
					}
					if (!cursor.isNull(2)) {
						json.put("fr", new JSONArray(cursor.getString(2)));
						json.put("fev", cursor.getString(3));
					}
				}
			}
		}
		finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		
		return json;
	}
	
	/**
	 * 获取好友的朋友圈
	 * @param context
	 * @param friendId
	 * @return 朋友圈信息Json对象
	 * @throws JSONException
	 */
	public JSONObject queryMyFriendsCircle(Context context, int friendId) throws JSONException {
		// Reads in one query the columns of queryMyFriends and queryMyLoves plus mffl and mffv;
		// each list is added with its version only when the list column is not NULL, and frv again
		// comes back as fev.
		final String sql = "SELECT mfl,mfv,mffl,mffv,fr,frv,fd,fdv FROM friends WHERE id=?";

		RRHNDatabase dbFactory = new RRHNDatabase(context);
		SQLiteDatabase db = null;
		Cursor cursor = null;
		JSONObject json = null;
		
		try {
			db = dbFactory.getWritableDatabase();
			String[] bindArgs = new String[] { Integer.toString(friendId) };
			cursor = db.rawQuery(sql, bindArgs);

			if (cursor.moveToFirst()) {
				if (!cursor.isAfterLast()) {
					json = new JSONObject();
					if (!cursor.isNull(0)) {
						json.put("mfl", new JSONArray(cursor.getString(0)));
						json.put("mfv", cursor.getString(1));
					}
					if (!cursor.isNull(2)) {
						json.put("mffl", new JSONArray(cursor.getString(2)));
						json.put("mffv", cursor.getString(3));
					}
					if (!cursor.isNull(4)) {
						json.put("fr", new JSONArray(cursor.getString(4)));
						json.put("fev", cursor.getString(5));
					}
					if (!cursor.isNull(6)) {
						json.put("fd", new JSONArray(cursor.getString(6)));
						json.put("fdv", cursor.getString(7));
					}
				}
			}
		}
		finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return json;
	}
	
	/**
	 * 获取人人配置好友简要信息
	 * @param context
	 * @param friendId
	 * @return 好友概览信息
	 * @throws JSONException
	 */
	public SparseArray<FriendOverviewInfo> queryMyFriendOverviewInfo(Context context, int friendId)
			throws JSONException {
		SparseArray<FriendOverviewInfo> overviewInfo = null;
		// A null result here, meaning no row, gives a null return; a row whose mfl was never
		// stored gives an object without mfl, and getJSONArray then throws JSONException to the
		// caller.
		JSONObject json = this.queryMyFriends(context, friendId);
		
		if (json != null) {
			JSONArray arr = json.getJSONArray("mfl");
			overviewInfo = JSONFormatter.formatFriendOverviewInfo(arr);
		}
		return overviewInfo;
	}

	/**
	 * 查询详细信息
	 * @param context
	 * @param friendId
	 * @return 详细信息对象
	 */
	public JSONObject queryDetailInfo(Context context, int friendId) throws JSONException {
		// Extends queryFriendDetailInfo by also adding pl and plv when pl is not NULL, each
		// optional pair checked on its own.
		final String sql = "SELECT bi,biv,di,div,pl,plv FROM friends WHERE id=?";

		RRHNDatabase dbFactory = new RRHNDatabase(context);
		SQLiteDatabase db = null;
		Cursor cursor = null;
		JSONObject json = null;
		
		try {
			db = dbFactory.getWritableDatabase();
			String[] bindArgs = new String[] { Integer.toString(friendId) };
			cursor = db.rawQuery(sql, bindArgs);

			if (cursor.moveToFirst()) {
				if (!cursor.isAfterLast()) {
					json = new JSONObject();
					json.put("bi", new JSONObject(cursor.getString(0)));
					json.put("biv", cursor.getString(1));
					if (!cursor.isNull(2)) {
						json.put("di", new JSONObject(cursor.getString(2)));
						json.put("div", cursor.getString(3));
					}
					if (!cursor.isNull(4)) {
						json.put("pl", new JSONArray(cursor.getString(4)));
						json.put("plv", cursor.getString(5));
					}
				}
			}
		}
		finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		
		return json;
	}
	
	/**
	 * 获取我对好友的印象
	 * @param context
	 * @param friendId
	 * @return
	 * @throws JSONException
	 */
	public JSONObject queryMyFriendImpression(Context context, int friendId) throws JSONException {
		final String sql = "SELECT fi,fiv FROM friends WHERE id=?";

		RRHNDatabase dbFactory = new RRHNDatabase(context);
		SQLiteDatabase db = null;
		Cursor cursor = null;
		JSONObject json = null;
		
		try {
			db = dbFactory.getWritableDatabase();
			String[] bindArgs = new String[] { Integer.toString(friendId) };
			cursor = db.rawQuery(sql, bindArgs);

			if (cursor.moveToFirst()) {
				if (!cursor.isAfterLast()) {
					String impressions = cursor.getString(0);
					String imv = cursor.getString(1);
					// An empty or NULL fi, as updateImpressions writes for an empty list, yields
					// null; fiv is included only when it is not NULL.
					if (impressions != null && !"".equals(impressions)) {
						json = new JSONObject();
						json.put("fi", new JSONArray(impressions));
						if (imv != null) {
							json.put("fiv", imv);
						}
					}
				}
			}
		}
		finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		
		return json;
	}
	
	/**
	 * 获取好友标签
	 * @param context
	 * @param friendId
	 * @return
	 * @throws JSONException
	 */
	public JSONObject queryMyFriendTags(Context context, int friendId) throws JSONException {
		final String sql = "SELECT tabs,tabv FROM friends WHERE id=?";

		RRHNDatabase dbFactory = new RRHNDatabase(context);
		SQLiteDatabase db = null;
		Cursor cursor = null;
		JSONObject json = null;
		
		try {
			db = dbFactory.getWritableDatabase();
			String[] bindArgs = new String[] { Integer.toString(friendId) };
			cursor = db.rawQuery(sql, bindArgs);

			if (cursor.moveToFirst()) {
				if (!cursor.isAfterLast()) {
					String tags = cursor.getString(0);
					String tagv = cursor.getString(1);
					// Both values must be non-empty; e.g. tags saved with a null tagv on a row
					// whose tabv was never set leave tabv NULL, so null is returned even though
					// tabs holds a list.
					if (tagv != null && tags != null && !"".equals(tagv) && !"".equals(tags)) {
						json = new JSONObject();
						json.put("tabs", new JSONArray(tags));
						json.put("tabv", tagv);
					}
				}
			}
		}
		finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		
		return json;
	}
}
