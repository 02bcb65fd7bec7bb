/*
 * Stand-in for WCDB's Cursor (WCDB's native library loads on Android devices only): the cursor
 * that this replacement's SQLiteQueryBuilder hands back over Android's own SQLite.
 */
package com.tencent.wcdb;

public interface Cursor extends android.database.Cursor {
}
