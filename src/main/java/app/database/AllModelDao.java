/*
 * Gives singleton access to the shared database handles and clears the allmodel table.
 */
package app.database;

import android.database.sqlite.SQLiteDatabase;

import app.util3.LogHelper;

import com.jalrolix.mocha.app.ApplicationController;

public class AllModelDao {
    private static final String TAG = "AllModelDao";

    private static AllModelDao instance;

    private final SQLiteDatabase writableDb;
    private final SQLiteDatabase readableDb;

    private AllModelDao(ApplicationController app) {
        this.readableDb = AppDatabase.getReadableDb();
        this.writableDb = AppDatabase.getWritableDb();
    }

    /**
     * Synchronized so that concurrent first calls build a single instance; later calls ignore app.
     */
    public static synchronized AllModelDao getInstance(ApplicationController app) {
        if (instance == null) instance = new AllModelDao(app);
        return instance;
    }

    public void deleteAllModels() {
        try {
            // Removes every row; a failure is logged and swallowed, so callers get no signal.
            this.writableDb.execSQL("DELETE FROM allmodel");
        } catch (Exception e) {
            LogHelper.logInfo(TAG, "Exception", e);
        }
    }
}
