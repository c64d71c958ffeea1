package app.database;

import android.database.sqlite.SQLiteDatabase;

import app.util3.LogHelper;

import com.jalrolix.mocha.app.ApplicationController;

/**
 * Holds shared read and write handles; only the write handle is used to clear the allmodel table.
 */
public class AllModelDao {
    private static final String TAG = "AllModelDao";

    private static AllModelDao instance;

    private final SQLiteDatabase w;
    private final SQLiteDatabase r;

    private AllModelDao(ApplicationController app) {
        this.r = AppDatabase.getReadableDb();
        this.w = AppDatabase.getWritableDb();
    }

    public static synchronized AllModelDao getInstance(ApplicationController app) {
        if (instance == null) instance = new AllModelDao(app);
        return instance;
    }

    /**
     * Removes every row; an error is logged and not rethrown.
     */
    public void deleteAllModels() {
        try {
            this.w.execSQL("DELETE FROM allmodel");
        } catch (Exception e) {
            LogHelper.logInfo(TAG, "Exception", e);
        }
    }
}
