/*
 * Opens the "rrhn" SQLite database at schema version 5 and builds or migrates all the app's tables
 * through each table class's static methods. SQLiteOpenHelper calls onCreate for a new database
 * file and onUpgrade when the stored version is lower, passing both versions through to every
 * table.
 */
package com.ralderex.renrencupid.dataaccess;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralderex.renrencupid.model.DtoCacheAgent;

public class RRHNDatabase extends SQLiteOpenHelper {
	private static final String dbName = "rrhn";
	private static final int dbVersion = 5;
	/**
	 * Kept so onCreate can hand it to Area.initialize.
	 */
	private Context context;

	public RRHNDatabase(Context context) {
		super(context, dbName, null, dbVersion);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Area.create(db);
		Area.initialize(context, db);
		Phonebook.create(db);
		Friends.create(db);
		Feed.create(db);
		Labels.create(db);
		Visitors.create(db);
		DtoCacheAgent.create(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Area.upgrade(db, oldVersion, newVersion);
		Phonebook.upgrade(db, oldVersion, newVersion);
		Friends.upgrade(db, oldVersion, newVersion);
		Feed.upgrade(db, oldVersion, newVersion);
		Labels.upgrade(db, oldVersion, newVersion);
		Visitors.upgrade(db, oldVersion, newVersion);
		DtoCacheAgent.upgrade(db, oldVersion, newVersion);
	}

}
