/*
 * Creates one shared DatabaseManager lazily under a class lock. Each getDatabase call wraps the
 * helper's writable database in a new SQLiteDatabase object.
 */
package fl;

import com.melvenix.android.dao.DatabaseHelper;
import com.tencent.wcdb.database.SQLiteDatabase;

import base.AppContext;

/**
 * Keeps the one DatabaseHelper of the app and hands out its database.
 */
public class DatabaseManager {
    private static DatabaseManager instance;

    private final DatabaseHelper helper = new DatabaseHelper(AppContext.getContext());

    public static synchronized DatabaseManager getInstance() {
        if (instance == null) {
            instance = new DatabaseManager();
        }
        return instance;
    }

    public SQLiteDatabase getDatabase() {
        return new SQLiteDatabase(helper.getWritableDatabase());
    }
}
