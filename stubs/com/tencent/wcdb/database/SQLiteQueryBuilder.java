/*
 * Stand-in for WCDB's SQLiteQueryBuilder (WCDB's native library loads on Android devices only):
 * hands the query on to Android's own SQLiteQueryBuilder and wraps its cursor.
 */
package com.tencent.wcdb.database;

import android.database.CursorWrapper;

import com.tencent.wcdb.Cursor;

public class SQLiteQueryBuilder {
    private final android.database.sqlite.SQLiteQueryBuilder builder = new android.database.sqlite.SQLiteQueryBuilder();

    public void setTables(String inTables) {
        builder.setTables(inTables);
    }

    public Cursor query(SQLiteDatabase db, String[] projectionIn, String selection, String[] selectionArgs,
                        String groupBy, String having, String sortOrder) {
        return new WrappedCursor(builder.query(db.db, projectionIn, selection, selectionArgs, groupBy, having, sortOrder));
    }

    private static class WrappedCursor extends CursorWrapper implements Cursor {
        WrappedCursor(android.database.Cursor cursor) {
            super(cursor);
        }
    }
}
