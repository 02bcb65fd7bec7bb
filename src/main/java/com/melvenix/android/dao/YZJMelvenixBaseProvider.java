/*
 * Serves SQLite tables through a ContentProvider, where subclasses supply only the URI-to-table
 * mapping. Each subclass registers its paths through addUri into one static UriMatcher under a
 * fixed authority. Every operation resolves the table with getStoreName, holds
 * DatabaseHelper.lock, and works on the database from DatabaseManager. Writes run in a
 * transaction, and after a successful write observers of the URI are notified, which reaches
 * cursors registered by query.
 */
package com.melvenix.android.dao;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.net.Uri;

import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.SQLException;
import com.tencent.wcdb.database.SQLiteDatabase;
import com.tencent.wcdb.database.SQLiteQueryBuilder;

import fl.DatabaseManager;

public abstract class YZJMelvenixBaseProvider extends ContentProvider {

    /**
     * Static, so all subclasses add their codes to this one matcher.
     */
    protected static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    @Override
    public boolean onCreate() {
        return true;
    }

    protected abstract String getStoreName(Uri uri);

    @Override
    public int bulkInsert(Uri uri, ContentValues[] contentValuesArray) {
        // DatabaseHelper.lock is a separate object from BaseDao's private lock.
        synchronized (DatabaseHelper.lock) {
            // Resolving the table before the transaction means an unknown URI throws
            // IllegalArgumentException before the database is touched.
            final String tableName = getStoreName(uri);
            SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
            db.beginTransaction();
            try {
                for (ContentValues v : contentValuesArray) {
                    db.insertWithOnConflict(tableName, "_id", v, SQLiteDatabase.CONFLICT_IGNORE);
                }
                db.setTransactionSuccessful();
                // The notification is sent before endTransaction commits. Any insert exception
                // skips it, and the method then throws SQLException after the rollback.
                getContext().getContentResolver().notifyChange(uri, null);
                return contentValuesArray.length;
            } catch (Exception e) {

            } finally {
                db.endTransaction();
            }
            throw new SQLException("Failed to insert row into " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        synchronized (DatabaseHelper.lock) {
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            qb.setTables(getStoreName(uri));

            SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
            Cursor cursor = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
            // Ties the cursor to this URI, so a notifyChange from any write method here tells the
            // cursor's observers that its data changed.
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
            return cursor;
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        synchronized (DatabaseHelper.lock) {
            int count;

            SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
            String tableName = getStoreName(uri);

            db.beginTransaction();
            try {
                count = db.delete(tableName, selection, selectionArgs);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            // Sent even when no row matched. An exception from delete propagates after the
            // rollback and skips the notification.
            getContext().getContentResolver().notifyChange(uri, null);

            return count;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) throws SQLException {
        synchronized (DatabaseHelper.lock) {
            final String tableName = getStoreName(uri);
            SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
            db.beginTransaction();

            long rowId = 0;
            try {
                rowId = db.insert(tableName, null, values);
                db.setTransactionSuccessful();

            } catch (Exception e) {

            } finally {
                db.endTransaction();
            }

            if (rowId > 0) {
                // For example, rowId 42 on a URI ending in xt_person returns a URI ending in
                // xt_person/42, while the notification goes to the base URI.
                Uri rowUri = ContentUris.withAppendedId(uri, rowId);
                getContext().getContentResolver().notifyChange(uri, null);
                return rowUri;
            }

            throw new SQLException("Failed to insert row into " + uri);
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        synchronized (DatabaseHelper.lock) {
            int count;
            SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
            String tableName = getStoreName(uri);

            db.beginTransaction();
            try {
                count = db.update(tableName, values, selection, selectionArgs);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            getContext().getContentResolver().notifyChange(uri, null);

            return count;
        }
    }

    protected static void addUri(String table, int code) {
        // Every path is registered under the authority com.yto.yzj.yzj.db, so only URIs with that
        // authority can match.
        uriMatcher.addURI("com.yto.yzj.yzj.db", table, code);
    }
}
