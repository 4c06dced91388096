/*
 * Manages an Area table of region codes, names and parent codes. create and drop build or remove
 * the table, initialize fills it by running a raw SQL resource through
 * DBManagement.executeSqlFile, and the two query methods read code/name pairs back as lists of
 * SimpleEntry. Each query gets its database from a new RRHNDatabase and closes the cursor and
 * database in finally, so the caller holds no connection between calls.
 */
package com.ralderex.renrencupid.dataaccess;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralderex.renrencupid.R;

import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.List;

/**
 * 地区配置表
 * 
 */
public class Area {
	public static void create(SQLiteDatabase db) {
		final String SQL = "CREATE TABLE IF NOT EXISTS Area(" +
				"id integer PRIMARY KEY autoincrement," +
				"code Integer," +
				"name TEXT," +
				"parent Integer)";
		
		db.execSQL(SQL);
	}
	
	public static void drop(SQLiteDatabase db) {
		final String SQL = "DROP TABLE IF EXISTS Area";
		
		db.execSQL(SQL);
	}
	
	/**
	 * Empty body, so no schema change runs when the database version changes.
	 */
	public static void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) { }
	
	/**
	 * 初始化地区数据
	 * @param context
	 * @param db
	 */
	public static void initialize(Context context, SQLiteDatabase db) {
		// Any failure while reading or executing the resource is printed and swallowed, so the
		// caller gets no error and cannot tell whether loading finished.
		try {
			DBManagement.executeSqlFile(context, db, R.raw.area);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 查询指定地区以及它的上一级的信息
	 * @param context
	 * @param areaCode
	 * @return
	 */
	public List<SimpleEntry<String, String>> queryItem(Context context, int areaCode) {
		List<SimpleEntry<String, String>> list = new ArrayList<SimpleEntry<String, String>>();
		// Ascending code order puts the parent row, whose code is the smaller one, before the area
		// itself when both exist.
		final String sql = "SELECT code, name FROM area WHERE code in(?,?) ORDER BY code ASC";

		RRHNDatabase dbFactory = new RRHNDatabase(context);
		SQLiteDatabase db = null;
		Cursor cursor = null;
		
		try {
			// Clears the last two decimal digits to get the parent code, e.g. 110105 becomes
			// 110100; when areaCode already ends in 00 both bound values are equal, so at most one
			// row per matching code comes back.
			int parentCode = areaCode - (areaCode % 100);
			String[] bindArgs = new String[] { Integer.toString(parentCode), Integer.toString(areaCode) };
			db = dbFactory.getWritableDatabase();
			cursor = db.rawQuery(sql, bindArgs);
			
			if (cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					SimpleEntry<String, String> entry = new SimpleEntry<String, String>(cursor.getString(0), cursor.getString(1));
					list.add(entry);
					cursor.moveToNext();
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
		
		return list;
	}
	
	/**
	 * 查询指定上级地区下的所有地区
	 * @param context
	 * @param parentId
	 * @return
	 */
	public List<SimpleEntry<String, String>> query(Context context, int parentId) {
		List<SimpleEntry<String, String>> list = new ArrayList<SimpleEntry<String, String>>();
		// parentId is joined into the SQL text as a decimal integer instead of being bound; a
		// parent with no children gives an empty list, never null.
		final String sql = "SELECT code, name FROM area WHERE parent=" + parentId;

		RRHNDatabase dbFactory = new RRHNDatabase(context);
		SQLiteDatabase db = null;
		Cursor cursor = null;
		
		try {
			db = dbFactory.getWritableDatabase();
			cursor = db.rawQuery(sql, null);
			
			if (cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					SimpleEntry<String, String> entry = new SimpleEntry<String, String>(cursor.getString(0), cursor.getString(1));
					list.add(entry);
					cursor.moveToNext();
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
		
		return list;
	}
}
