/*
 * Caches phone contacts in the phonebook table, one row per contact number, keyed by contactId and
 * number. Rows come in through batchAdd and leave through Batchdelete or truncate, and are read
 * back as a count, as a flat list sorted by sortKey, or grouped by contactId with every number of
 * a contact collected in one ContactInfo. Every instance method opens its own RRHNDatabase helper
 * and closes cursor and database in finally, so calls share nothing but the stored table.
 */
package com.ralderex.renrencupid.dataaccess;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import com.ralderex.renrencupid.data.ContactInfo;

import java.util.ArrayList;
import java.util.List;

public class Phonebook {
	public static void create(SQLiteDatabase db) {
		String sql = "CREATE TABLE IF NOT EXISTS phonebook("
			+ "id integer PRIMARY KEY autoincrement,"
			+ "contactId integer,"
			+ "location integer,"
			+ "number TEXT,"
			+ "name TEXT,"
			+ "sortKey TEXT)";
		db.execSQL(sql);
	}

	public static void drop(SQLiteDatabase db) {
		String sql = "DROP TABLE IF EXISTS phonebook";
		db.execSQL(sql);
	}

	public static void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
	public int count(Context context) {
		int ret = 0;
		
		// count(0) counts all rows, so a contact stored with three numbers counts three times.
		String sql = "SELECT count(0) FROM phonebook";
		
		RRHNDatabase dbFactory = new RRHNDatabase(context);
		SQLiteDatabase db = null;
		Cursor cursor = null;
		
		try {
			db = dbFactory.getWritableDatabase();
			cursor = db.rawQuery(sql, null);
			if (cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					// The aggregate always yields exactly one row; the break stops after reading
					// it.
					ret = cursor.getInt(0);
					break;
				}
			}
		} finally {
			if (cursor != null)
				cursor.close();
			if (db != null)
				db.close();
		}
		
		return ret;
	}

	/**
	 * Returns one ContactInfo per row, so a contact with several numbers appears once per number;
	 * the list is empty when the table is.
	 */
	public List<ContactInfo> query(Context context) {
		List<ContactInfo> list = new ArrayList<ContactInfo>();
		
		String sql = "SELECT contactId, location, number, name,sortKey FROM phonebook ORDER BY sortKey ASC";
		
		RRHNDatabase dbFactory = new RRHNDatabase(context);
		SQLiteDatabase db = null;
		Cursor cursor = null;
		
		try {
			db = dbFactory.getWritableDatabase();
			cursor = db.rawQuery(sql, null);
			if (cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					ContactInfo item = new ContactInfo();
					// The stored contactId becomes the ContactInfo id, matching what batchAdd
					// writes from getId.
					item.setId(cursor.getInt(0));
					item.setLocation(cursor.getInt(1));
					item.setPhoneNumber(cursor.getString(2));
					item.setName(cursor.getString(3));
					item.setSortKey(cursor.getString(4));
					list.add(item);
					// Without this step the loop would never reach isAfterLast and would not end.
					cursor.moveToNext();
				}
			}
		} finally {
			if (cursor != null)
				cursor.close();
			if (db != null)
				db.close();
		}
		
		return list;
	}
	
	/**
	 * Groups rows by contactId, so the SparseArray holds one entry per contact rather than one per
	 * row.
	 */
	public SparseArray<ContactInfo> queryMap(Context context){
		SparseArray<ContactInfo> map = new SparseArray<ContactInfo>();
		
		String sql = "SELECT contactId, location, number, name, sortKey FROM phonebook ORDER BY sortKey ASC";
		
		RRHNDatabase dbFactory = new RRHNDatabase(context);
		SQLiteDatabase db = null;
		Cursor cursor = null;
		
		try {
			db = dbFactory.getWritableDatabase();
			cursor = db.rawQuery(sql, null);
			if (cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					int id = cursor.getInt(0);
					// A hit here means an earlier row already created this contact's entry.
					ContactInfo item = map.get(id);
					if(item == null){
						item = new ContactInfo();
						item.setId(id);
						item.setLocation(cursor.getInt(1));
						item.setPhoneNumber(cursor.getString(2));
						item.setName(cursor.getString(3));
						// Location, name, sortKey and the single phone number are taken from the
						// first row seen for the id; later rows only add numbers.
						item.setSortKey(cursor.getString(4));
						ArrayList<String> numbers = new ArrayList<String>();
						// The first row's number is also put into the numbers list, so for rows
						// (7,"111") and (7,"222") the entry has phone number "111" and numbers
						// ["111","222"].
						numbers.add(item.getPhoneNumber());
						item.setNumbers(numbers);
						map.put(id, item);
					}else{
						// further numbers of an already seen contact
						item.getNumbers().add(cursor.getString(2));
					}
					cursor.moveToNext();
				}
			}
		} finally {
			if (cursor != null)
				cursor.close();
			if (db != null)
				db.close();
		}
		return map;
	}
				

	public void batchAdd(Context context, List<ContactInfo> contacts) {
		String sql = 
				"INSERT INTO phonebook(contactId,location,number,name,sortKey)"
				+ "VALUES(?,?,?,?,?)";
		
		RRHNDatabase dbFactory = new RRHNDatabase(context);
		SQLiteDatabase db = null;
		
		try {
			db = dbFactory.getWritableDatabase();
			for (ContactInfo item : contacts) {
				// All five values are bound as strings; the integer columns receive the text form
				// of the ints.
				String[] bindArgs = {
						Integer.toString(item.getId()),
						Integer.toString(item.getLocation()), item.getPhoneNumber(),
						item.getName(), item.getSortKey() };
				// Each contact is inserted with its own execSQL call.
				db.execSQL(sql, bindArgs);
			}
		} finally {
			if (db != null)
				db.close();
		}	
	}
	
	
	/**
	 * Removes rows only where both contactId and number match, so other numbers of the same
	 * contact stay.
	 */
	public void Batchdelete(Context context, List<ContactInfo> contacts){
		String sql =
				"DELETE FROM phonebook WHERE contactId=? AND number=?";
		RRHNDatabase dbFactory = new RRHNDatabase(context);
		SQLiteDatabase db = null;
		
		try {
			db = dbFactory.getWritableDatabase();
			for(ContactInfo item : contacts){
				String[] bindArgs = {
						Integer.toString(item.getId()), 
						item.getPhoneNumber() };
				db.execSQL(sql, bindArgs);
			}
		} finally {
			if (db != null)
				db.close();
		}	
	}
	
	public void truncate(Context context) {
		RRHNDatabase dbFactory = new RRHNDatabase(context);
		SQLiteDatabase db = null;
		try {
			db = dbFactory.getWritableDatabase();
			Phonebook.drop(db);
			Phonebook.create(db);
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}
}
