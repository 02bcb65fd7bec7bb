/*
 * SQLite helper for the database yzj.db at version 1. onCreate makes one table for each name in
 * TABLES, each with only an _id key, plus ParticipantCacheItem with groupId and personId columns.
 */
package com.melvenix.android.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the app database and creates the tables that the content providers name. Every access
 * to the database holds lock.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    static final Object lock = new Object();

    private static final String[] TABLES = {"PersonCacheItem", "SecretPersonCacheItem", "HybridStorage",
            "GroupCacheItem", "MsgCacheItem", "PublicGroupCacheItem", "DASignConfigOfflineItem", "DASignItem",
            "DASignOfflineItem", "DASignPointItem", "FileDownloadStoreItem"};

    public DatabaseHelper(Context context) {
        // The version is fixed at 1. Raising it calls onUpgrade, which as written leaves existing
        // tables unchanged.
        super(context, "yzj.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Table names are concatenated into the SQL, so each one must be a plain identifier.
        for (String table : TABLES) {
            db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY)");
        }
        db.execSQL("CREATE TABLE ParticipantCacheItem (_id INTEGER PRIMARY KEY, groupId TEXT, personId TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
