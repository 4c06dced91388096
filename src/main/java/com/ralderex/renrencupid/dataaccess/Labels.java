/*
 * Stores free-text labels in a one-column SQLite table: add inserts a row, query reads back only
 * the first row's content, and truncate empties the table by dropping and recreating it. Each
 * instance method opens its own RRHNDatabase helper and closes the database in a finally block, so
 * no connection is kept between calls.
 */
package com.ralderex.renrencupid.dataaccess;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class Labels {
	public static void create(SQLiteDatabase db) {
		String sql = "CREATE TABLE IF NOT EXISTS labels("
			+ "id integer PRIMARY KEY autoincrement, content TEXT)";
		// IF NOT EXISTS lets this run on a database that already has the table without an error.
		db.execSQL(sql);
	}

	public static void drop(SQLiteDatabase db) {
		String sql = "DROP TABLE IF EXISTS labels";
		db.execSQL(sql);
	}

	public static void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void add(Context context, String content) {
		String sql = "INSERT INTO labels(content)VALUES(?)";
		RRHNDatabase dbFactory = new RRHNDatabase(context);
		SQLiteDatabase db = null;
		try {
			db = dbFactory.getWritableDatabase();
			String[] bindArgs = { content };
			// The content is passed as a bind argument, so quotes in it need no escaping.
			db.execSQL(sql, bindArgs);
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	public String query(Context context) {
		// Stays "" when the table has no rows.
		String text = "";

		String sql = "SELECT content FROM labels";

		RRHNDatabase dbFactory = new RRHNDatabase(context);
		SQLiteDatabase db = null;
		Cursor cursor = null;

		try {
			db = dbFactory.getWritableDatabase();
			cursor = db.rawQuery(sql, null);
			if (cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					text = cursor.getString(0);
					// Only the first row the cursor yields is read; there is no ORDER BY, so with
					// several rows it is whichever SQLite returns first.
					break;
				}
			}
		} finally {
			if (cursor != null)
				cursor.close();
			if (db != null)
				db.close();
		}

		return text;
	}
	
	public void truncate(Context context) {
		RRHNDatabase dbFactory = new RRHNDatabase(context);
		SQLiteDatabase db = null;
		try {
			db = dbFactory.getWritableDatabase();
			// Dropping and recreating clears every row and also restarts the autoincrement ids.
			Labels.drop(db);
			Labels.create(db);
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}
}
