/*
 * Keeps a feeds table whose rows hold one text column. add inserts a row, query reads the content
 * of the first row returned, delete removes every row, and truncate drops and recreates the table.
 * Each call gets its database from a new RRHNDatabase and closes it in finally.
 */
package com.ralderex.renrencupid.dataaccess;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * 信息流表
 * 
 */
public class Feed {
	public static void create(SQLiteDatabase db) {
		final String SQL = "CREATE TABLE IF NOT EXISTS feeds(" +
				"id integer PRIMARY KEY autoincrement, " +
				"content TEXT)";
		db.execSQL(SQL);
	}
	
	public static void drop(SQLiteDatabase db) {
		final String SQL = "DROP TABLE IF EXISTS feeds";
		db.execSQL(SQL);
	}
	
	public static void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) { }
	
	public void add(Context context, String content) {
		final String SQL = "INSERT INTO feeds(content)VALUES(?)";
		
		RRHNDatabase dbFactory = new RRHNDatabase(context);
		SQLiteDatabase db = null;
		
		try {
			db = dbFactory.getWritableDatabase();
			Object[] objs = new Object[] { content };
			// content is bound as a parameter rather than joined into the SQL, so a null content
			// is stored as NULL and quotes in it need no escaping.
			db.execSQL(SQL, objs);
		}
		finally {
			if (db != null) {
				db.close();
			}
		}
	}
	
	/**
	 * 查询
	 * @param context
	 * @return 内容
	 */
	public String query(Context context) {
		final String sql = "SELECT content FROM feeds";

		RRHNDatabase dbFactory = new RRHNDatabase(context);
		SQLiteDatabase db = null;
		Cursor cursor = null;
		// Stays "" when the table is empty; with no ORDER BY, which row comes first when several
		// exist is left to SQLite.
		String content = "";
		
		try {
			db = dbFactory.getWritableDatabase();
			cursor = db.rawQuery(sql, null);
			if (cursor.moveToFirst()) {
				if (!cursor.isAfterLast()) {
					content = cursor.getString(0);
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
		
		return content;
	}
	
	/**
	 * 删除
	 * @param context
	 */
	public void delete(Context context) {
		final String SQL = "DELETE FROM feeds";
		
		RRHNDatabase dbFactory = new RRHNDatabase(context);
		SQLiteDatabase db = null;
		
		try {
			db = dbFactory.getWritableDatabase();
			db.execSQL(SQL);
		}
		finally {
			if (db != null) {
				db.close();
			}
		}
	}
	
	/**
	 * 截断
	 * @param context
	 */
	public void truncate(Context context) {
		RRHNDatabase dbFactory = new RRHNDatabase(context);
		SQLiteDatabase db = null;
		
		try {
			db = dbFactory.getWritableDatabase();
			// Drop must run before create: create uses IF NOT EXISTS, so running it alone would
			// leave the old table and its rows in place.
			drop(db);
			create(db);
		}
		finally {
			if (db != null) {
				db.close();
			}
		}
	}
}
