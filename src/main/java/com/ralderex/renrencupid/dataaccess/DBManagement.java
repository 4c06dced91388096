/*
 * Runs a raw SQL resource against a database one line at a time, handing each line to execSQL as a
 * single statement; SQL and IO errors propagate to the caller.
 */
package com.ralderex.renrencupid.dataaccess;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class DBManagement {
	
	/**
	 * 执行sql文件
	 * @param context
	 * @param db
	 * @param resID
	 * @throws SQLException
	 * @throws IOException
	 */
	public static void executeSqlFile(Context context, SQLiteDatabase db, int resID) throws SQLException, IOException {
		InputStream is = context.getResources().openRawResource(resID);
		// The first three bytes are dropped unconditionally, so the resource must begin with the
		// UTF-8 byte order mark or its first statement loses characters.
		is.skip(3); // 跳过utf-8的bom
		BufferedReader reader = new BufferedReader(new InputStreamReader(is, "utf8"));
		
		try {
			while(reader.ready()) {
				String sql = reader.readLine();
				db.execSQL(sql);
			}
		}
		finally {
			reader.close();
		}
	}
}
