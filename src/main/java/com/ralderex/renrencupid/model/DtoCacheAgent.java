/*
 * Caches JSON strings in one SQLite table, one row per user id and kind of data. Each public
 * get/put pair passes a fixed name to getDtoContent or putDtoContent. Each of those opens a new
 * RRHNDatabase helper, runs its statement and closes the database before returning. putDtoContent
 * calls isExists first to choose between UPDATE and INSERT, so one put opens the database twice.
 * create, drop and upgrade work on a database handle supplied by the caller and do not close it.
 */
package com.ralderex.renrencupid.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralderex.renrencupid.dataaccess.RRHNDatabase;
import com.ralderex.renrencupid.utils.ExtLog;

// Dto cache data, stored per user id and dto name
public final class DtoCacheAgent {

    /**
     * The table has no primary key or unique constraint, so one row per id and name holds only
     * because putDtoContent checks for the row before inserting.
     */
    private static final String TABLE_DTO_CACHE = "dto_cache";
    
    private static final String TABLE_COLUMN_ID = "uid";
    private static final String TABLE_COLUMN_NAME = "name";
    private static final String TABLE_COLUMN_CONTENT = "content";
    
    private DtoCacheAgent() {
    }
    
    private static ExtLog elog = new ExtLog(4, ExtLog.TurnOn);
    
    // create
    public static void create(SQLiteDatabase db) {
        StringBuilder SQL = new StringBuilder();
        // IF NOT EXISTS turns a repeated call into a no-op, which upgrade relies on when the table
        // is already there.
        SQL.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_DTO_CACHE)
            .append("(")
            .append(TABLE_COLUMN_ID)        .append(" INTEGER, ")
            .append(TABLE_COLUMN_NAME)      .append(" TEXT, ")
            .append(TABLE_COLUMN_CONTENT)   .append(" TEXT")
            .append(")");
        
        db.execSQL(SQL.toString());
    }
    
    // drop
    public static void drop(SQLiteDatabase db) {
        StringBuilder SQL = new StringBuilder();
        // IF EXISTS lets this run when the table has never been created.
        SQL.append("DROP TABLE IF EXISTS ").append(TABLE_DTO_CACHE);
        
        db.execSQL(SQL.toString());
    }
    
    public static void upgrade(SQLiteDatabase db, int oldVersion, int newVersion){

        elog.v("para oldVersiont = %d,  newVersion = %d", oldVersion, newVersion);
        
        // Tracing oldVersion 4 and newVersion 5: the table is dropped and then recreated empty, so
        // all cached JSON is lost; with oldVersion 5 or more nothing is dropped.
        if(5 > oldVersion) {
            drop(db);
        }
        
        // Creation is tied to version 5 exactly; when the table exists, CREATE TABLE IF NOT EXISTS
        // keeps its rows.
        if(5 == newVersion) {
            create(db);
        }
    }
    
    /////////////////////////////////////////////////////////////////////////
    
    private static final String FRIEND_LIST_NAME = "friend_list";
    /**
     * These names are stored in the name column and are also formatted straight into the SQL text
     * inside single quotes by the private helpers, so a name must not contain a quote character.
     */
    private static final String INDIRECT_FRIEND_LIST_NAME = "indirect_friend_list";
    private static final String MUTUAL_FRIEND_LIST_NAME = "mutual_friend_list";
    private static final String USER_BASIC_NAME = "user_basic";
    private static final String USER_DETAIL_NAME = "user_detail";
    private static final String USER_ALBUM_NAME = "user_album";
    private static final String COMMENT_LIST_NAME = "comment_list";
    private static final String USER_TAG_LIST_NAME = "user_tag_list";
    private static final String VISITOR_LIST_NAME = "visitor_list";
    private static final String FOCUS_LIST_NAME = "focus_list";
    private static final String FANS_LIST_NAME = "fans_list";
    private static final String FEED_LIST_NAME = "feed_list";
    
    /////////////////////////////////////////////////////////////////////////
    
    // for friend list
    public static String getFriendList(Context context, int id) {
        // Returns the stored JSON, or null when no row matches this id and name or when the query
        // throws.
        return getDtoContent(context, id, FRIEND_LIST_NAME);
    }

    public static int putFriendList(Context context, int id, String json) {
        // The result is always 0, because putDtoContent returns 0 whether or not the write
        // succeeded.
        return putDtoContent(context, id, json, FRIEND_LIST_NAME);
    }
    
    // for indirect friend list
    public static String getIndirectFriendList(Context context, int id) {
        return getDtoContent(context, id, INDIRECT_FRIEND_LIST_NAME);
    }

    public static int putIndirectFriendList(Context context, int id, String json) {
        return putDtoContent(context, id, json, INDIRECT_FRIEND_LIST_NAME);
    }
    
    // for mutual friend list
    public static String getMutualFriendList(Context context, int id) {
        return getDtoContent(context, id, MUTUAL_FRIEND_LIST_NAME);
    }

    public static int putMutualFriendList(Context context, int id, String json) {
        return putDtoContent(context, id, json, MUTUAL_FRIEND_LIST_NAME);
    }

    // for user basic
    public static String getUserBasic(Context context, int id) {
        return getDtoContent(context, id, USER_BASIC_NAME);
    }

    public static int putUserBasic(Context context, int id, String json) {
        return putDtoContent(context, id, json, USER_BASIC_NAME);
    }

    // for user detail
    public static String getUserDetail(Context context, int id) {
        return getDtoContent(context, id, USER_DETAIL_NAME);
    }

    public static int putUserDetail(Context context, int id, String json) {
        return putDtoContent(context, id, json, USER_DETAIL_NAME);
    }
    
    // for user album
    public static String getUserAlbum(Context context, int id) {
        return getDtoContent(context, id, USER_ALBUM_NAME);
    }

    public static int putUserAlbum(Context context, int id, String json) {
        return putDtoContent(context, id, json, USER_ALBUM_NAME);
    }
    
    // for comment list
    public static String getCommentList(Context context, int id) {
        return getDtoContent(context, id, COMMENT_LIST_NAME);
    }

    public static int putCommentList(Context context, int id, String json) {
        return putDtoContent(context, id, json, COMMENT_LIST_NAME);
    }
    
    // for user tag list
    public static String getUserTagList(Context context, int id) {
        return getDtoContent(context, id, USER_TAG_LIST_NAME);
    }

    public static int putUserTagList(Context context, int id, String json) {
        return putDtoContent(context, id, json, USER_TAG_LIST_NAME);
    }
    
    // for visitor list
    public static String getVisitorList(Context context, int id) {
        return getDtoContent(context, id, VISITOR_LIST_NAME);
    }

    public static int putVisitorList(Context context, int id, String json) {
        return putDtoContent(context, id, json, VISITOR_LIST_NAME);
    }
    
    // for focus list
    public static String getFocusList(Context context, int id) {
        return getDtoContent(context, id, FOCUS_LIST_NAME);
    }

    public static int putFocusList(Context context, int id, String json) {
        return putDtoContent(context, id, json, FOCUS_LIST_NAME);
    }
    
    // for fans list
    public static String getFansList(Context context, int id) {
        return getDtoContent(context, id, FANS_LIST_NAME);
    }

    public static int putFansList(Context context, int id, String json) {
        return putDtoContent(context, id, json, FANS_LIST_NAME);
    }
    
    // for feed list
    public static String getFeedList(Context context, int id) {
        return getDtoContent(context, id, FEED_LIST_NAME);
    }

    public static int putFeedList(Context context, int id, String json) {
        // Like every put above, this replaces the existing content for the id and name, or adds a
        // row when none exists.
        return putDtoContent(context, id, json, FEED_LIST_NAME);
    }
    
    /////////////////////////////////////////////////////////////////////////

    private static boolean isExists(Context context, int id, String name) {
        
        boolean ret = false;
        
        // SELECT 0 returns a constant, because only whether a row exists matters. The id is bound
        // as an argument and the name is written into the SQL text.
        String SQL = String.format(
                "SELECT 0 FROM %s WHERE %s = ? and %s = '%s'", 
                TABLE_DTO_CACHE, TABLE_COLUMN_ID, TABLE_COLUMN_NAME, name
                );
        // SQLite applies the INTEGER affinity of uid to the bound text, so the string "42" matches
        // a stored 42.
        String[] ARGS = new String[] { String.valueOf(id) };
        
        SQLiteDatabase db = null;
        Cursor cursor = null;
        
        try {

            RRHNDatabase helper = new RRHNDatabase(context);
            db = helper.getReadableDatabase();

            cursor = db.rawQuery(SQL, ARGS);
            // moveToFirst returns false on an empty result, so ret stays false when no row
            // matches.
            if (cursor.moveToFirst()) {
                if(!cursor.isAfterLast()) {
                    ret = true;
                }
            } 
        } catch (Exception exp) {
            // A failed query reports "existing", so putDtoContent only runs an UPDATE and adds no duplicate row.
            ret = true;
            exp.printStackTrace();
        } finally {
            // The cursor is closed before the database it reads from.
            if (cursor != null) {
                cursor.close();
            }
            
            if(db != null) {
                db.close();
            }
        }

        return ret;
    }
    
    private static String getDtoContent(Context context, int id, String dtoName) {
        
        String content = null;
        
        // The query filters on the same two columns as isExists, so both find the same rows.
        String SQL = String.format(
                "SELECT %s FROM %s WHERE %s = ? and %s = '%s'",
                TABLE_COLUMN_CONTENT, TABLE_DTO_CACHE, TABLE_COLUMN_ID, TABLE_COLUMN_NAME, dtoName
                );
        String[] ARGS = new String[] {String.valueOf(id)};
        
        SQLiteDatabase db = null;        
        Cursor cursor = null;
        
        try {

            RRHNDatabase helper = new RRHNDatabase(context);
            db = helper.getReadableDatabase();
            
            cursor = db.rawQuery(SQL, ARGS);
            if (cursor.moveToFirst()) {
                // When several rows share the id and name, only the first row returned is read. A
                // row stored with null content also gives null.
                content = cursor.getString(cursor.getColumnIndex(TABLE_COLUMN_CONTENT));
            }    
            
        } catch (Exception exp) {
            // The exception is printed and swallowed, so a failed read returns null, the same as a
            // missing row.
            exp.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            
            if(db != null) {
                db.close();
            }
        }

        return content;
    }
    
    private static int putDtoContent(Context context, int id, String json, String dtoName) {
        String SQL = null;
        String[] ARGS = null;
        
        // The existence check runs on its own connection, which is closed before the write
        // connection opens.
        if (isExists(context, id, dtoName)) {
            // UPDATE rewrites content in every row matching the id and name, and leaves uid and
            // name unchanged.
            SQL = String.format("UPDATE %s SET %s = ? WHERE %s = ? and %s = '%s'", 
                    TABLE_DTO_CACHE, TABLE_COLUMN_CONTENT, TABLE_COLUMN_ID, TABLE_COLUMN_NAME, dtoName
                    );
            // The argument order must follow the placeholders: content first, then uid.
            ARGS = new String[] { json, String.valueOf(id) };
            
        } else {
            SQL = String.format("INSERT INTO %s(%s, %s, %s)VALUES(?, ?, ?)", 
                    TABLE_DTO_CACHE, TABLE_COLUMN_ID, TABLE_COLUMN_NAME, TABLE_COLUMN_CONTENT
                    );
            // The order here matches the column list: uid, name, then content.
            ARGS = new String[] { String.valueOf(id), dtoName, json  };
        }
        
        SQLiteDatabase db = null;
        
        try {

            RRHNDatabase helper = new RRHNDatabase(context);
            db = helper.getWritableDatabase();

            db.execSQL(SQL, ARGS);
             
        } catch (Exception exp) {
            // Write failures are only printed, and the caller still receives 0.
            exp.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }

        return 0;
    }
}
