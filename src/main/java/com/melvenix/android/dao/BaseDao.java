/*
 * Gives table-level data access to subclasses over the database returned by DbHelperManager's
 * helper. Every method takes its table name as an argument and runs while holding one static lock.
 * The constructor records the network id from the "runtime" service found through ServiceLocator.
 * Inserts and updates run inside a transaction. A failed insert ends with an SQLException after
 * the transaction has rolled back.
 */
package com.melvenix.android.dao;

import android.content.ContentValues;

import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.SQLException;
import com.tencent.wcdb.database.SQLiteDatabase;
import com.tencent.wcdb.database.SQLiteQueryBuilder;
import com.galvonex.android.service.IRuntimeService;

import gg.DbHelperManager;
import hg.ServiceLocator;
import wq.Logger;

public abstract class BaseDao<T> {
    /**
     * Stays null when the ServiceLocator lookup for "runtime" returns null.
     */
    protected String networkId;
    protected String tableName;
    /**
     * Static, so calls from every instance of every subclass wait on the same monitor. For queries
     * the lock covers only building the cursor, not reading from it later.
     */
    private static final Object lock = new Object();

    public BaseDao(String tableName){
        IRuntimeService s = (IRuntimeService) ServiceLocator.getInstance().get("runtime");
        if(s != null){
            this.networkId = s.networkId();
        }
        this.tableName = tableName;
        Logger.i("BaseDao", "BaseDao - mNetwork: " + networkId);

    }

    /**
     * Rows that conflict with an existing key are skipped but still counted, because the result is
     * the array length. For example, 3 values with one duplicate _id returns 3 while only 2 rows
     * are added.
     */
    public int bulkInsert(String tableName, ContentValues[] contentValuesArray) {
        synchronized (lock) {
            SQLiteDatabase db = DbHelperManager.getInstance().getHelper().getWritableDatabase();
            db.beginTransaction();
            try {
                for (ContentValues v : contentValuesArray) {
                    db.insertWithOnConflict(tableName, "_id", v, SQLiteDatabase.CONFLICT_IGNORE);
                }
                db.setTransactionSuccessful();
                return contentValuesArray.length;
            } catch (Exception e) {

            } finally {
                // Without a prior setTransactionSuccessful, ending the transaction rolls back
                // every insert made in the loop.
                db.endTransaction();
            }
            // Reached only when an insert threw, since the successful path has already returned.
            throw new SQLException("Failed to insert row into " + tableName);
        }
    }
    /**
     * rowId stays 0 when an exception is swallowed, and insert reports -1 on failure. The single
     * "rowId > 0" check therefore turns both cases into an SQLException.
     */
    public long insert(String tableName, ContentValues values) throws SQLException {
        synchronized (lock) {

            SQLiteDatabase db = DbHelperManager.getInstance().getHelper().getWritableDatabase();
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
                return rowId;
            }

            throw new SQLException("Failed to insert row into " + tableName);
        }
    }
    public Cursor query(String tableName, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        synchronized (lock) {
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            qb.setTables(tableName);
            SQLiteDatabase db = DbHelperManager.getInstance().getHelper().getReadableDatabase();
            // Passing null for group-by and having makes this a plain filtered, sorted SELECT over
            // the one table.
            Cursor cursor = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
            return cursor;
        }
    }

    public Cursor queryWithLimit(String tableName, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder , String limit){
        synchronized (lock) {
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            qb.setTables(tableName);
            SQLiteDatabase db = DbHelperManager.getInstance().getHelper().getReadableDatabase();
            Cursor cursor = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder,limit);
            return cursor;
        }
    }
    /**
     * Unlike the inserts, exceptions here are not caught. They propagate after the finally block
     * has rolled the transaction back.
     */
    public int update(String tableName, ContentValues values, String selection,
                      String[] selectionArgs) {
        synchronized (lock) {
            int count;
            SQLiteDatabase db = DbHelperManager.getInstance().getHelper().getWritableDatabase();

            db.beginTransaction();
            try {
                count = db.update(tableName, values, selection, selectionArgs);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            return count;
        }
    }
}
