/*
 * Caches each friend's visitor list in the visitors table, one row per friend id holding a JSON
 * array as text plus a version string. add overwrites the row, append merges a new array with the
 * stored one, and query reads it back as a JSONObject with "vml" for the array and "vmv" for the
 * version. Each call opens its own RRHNDatabase and closes it in finally.
 */
package com.ralderex.renrencupid.dataaccess;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Visitors {
	public static void create(SQLiteDatabase db) {
		String sql = "CREATE TABLE IF NOT EXISTS visitors("
			+ "id integer PRIMARY KEY, content TEXT, ver TEXT)";
		db.execSQL(sql);
	}

	public static void drop(SQLiteDatabase db) {
		String sql = "DROP TABLE IF EXISTS visitors";
		db.execSQL(sql);
	}

	public static void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Databases created before version 3 lack this table; IF NOT EXISTS makes a repeat run
		// harmless.
		if (oldVersion < 3) {
			Visitors.create(db);
		}
	}

	public void add(Context context, int friendId, JSONArray array, String version) {
		RRHNDatabase dbFactory = new RRHNDatabase(context);
		SQLiteDatabase db = null;

		try {
			ContentValues cv = new ContentValues();
			cv.put("id", friendId);
			if (array != null) {
				cv.put("content", array.toString());
			}
			cv.put("ver", version);

			db = dbFactory.getWritableDatabase();
			// replace inserts or, on an existing id, replaces the row, so a second add overwrites
			// the first.
			db.replace("visitors", null, cv);
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	public void append(Context context, int friendId, JSONArray array, String version) throws JSONException {
		RRHNDatabase dbFactory = new RRHNDatabase(context);
		SQLiteDatabase db = null;

		try {
			// query opens and closes its own connection before this method opens one below.
			JSONObject obj = query(context, friendId);
			Set<Integer> set = new HashSet<Integer>();

			JSONArray newArray = new JSONArray(array.toString());

			// Collects the ids of the incoming visitors so older entries for the same id can be
			// dropped.
			for (int i = 0; i < array.length(); i++) {
				set.add(array.getJSONObject(i).getInt("id"));
			}
			// keep stored visitors that are not in the new list
			if (obj != null) {
				// getJSONArray throws JSONException when the stored row had no content.
				JSONArray arrayOrigin = obj.getJSONArray("vml");
				for (int i = 0; i < arrayOrigin.length(); i++) {
					JSONObject item = arrayOrigin.getJSONObject(i);
					int fid = item.getInt("id");
					if(!set.contains(fid)) {
						// Stored entries go after the new ones, e.g. stored [1,2] and new [2,3]
						// give [2,3,1] by id.
						newArray.put(item);
					}
				}
			}

			ContentValues cv = new ContentValues();
			cv.put("id", friendId);
			if (array != null) {
				cv.put("content", newArray.toString());
			}
			cv.put("ver", version);

			db = dbFactory.getWritableDatabase();
			db.replace("visitors", null, cv);
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	public JSONObject query(Context context, int friendId) throws JSONException {
		// Stays null when no row exists for the friend id.
		JSONObject json = null;

		String sql = "SELECT content, ver FROM visitors where id=?";

		RRHNDatabase dbFactory = new RRHNDatabase(context);
		SQLiteDatabase db = null;
		Cursor cursor = null;

		try {
			db = dbFactory.getWritableDatabase();
			String[] bindArgs = { String.valueOf(friendId) };
			cursor = db.rawQuery(sql, bindArgs);
			if (cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					json = new JSONObject();

					if (!cursor.isNull(0)) {
						// "vml" is left out when the stored content is NULL.
						json.put("vml", new JSONArray(cursor.getString(0)));
					}
					json.put("vmv", cursor.getString(1));
					break;
				}
			}
		} finally {
			if (cursor != null)
				cursor.close();
			if (db != null)
				db.close();
		}

		return json;
	}

	public void truncate(Context context) {
		RRHNDatabase dbFactory = new RRHNDatabase(context);
		SQLiteDatabase db = null;
		try {
			db = dbFactory.getWritableDatabase();
			Visitors.drop(db);
			Visitors.create(db);
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}
}
