/*
 * Stores ShareInfo records in the LOGKQI table. insertLog appends a row, getAllLogs reads every
 * row back into ShareInfo objects, and deleteAll or deleteOldest remove rows. One lazily created
 * instance holds AppDatabase's read and write handles. Each method logs and swallows its own
 * exceptions.
 */
package app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.util3.LogHelper;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ShareInfo;

import java.util.ArrayList;

public class LogDao {
    private static final String tag = "LogDao";

    private static LogDao instance;
    private final SQLiteDatabase writeDb;
    private final SQLiteDatabase readDb;
    private final ApplicationController app;

    private LogDao(ApplicationController app) {
        this.app = app;
        readDb = AppDatabase.getReadableDb();
        writeDb = AppDatabase.getWritableDb();
    }

    private void closeCursor(Cursor c) {
        if (c != null) c.close();
    }

    /**
     * Synchronized so only one instance is ever built; later application arguments are ignored.
     */
    public static synchronized LogDao getInstance(
            ApplicationController application) {
        if (instance == null) instance = new LogDao(application);
        return instance;
    }

    public void deleteAll() {
        try {
            StringBuilder sql = new StringBuilder();
            sql.append("DELETE FROM ").append("LOGKQI");
            writeDb.execSQL(sql.toString());
        } catch (Exception ex) {
            LogHelper.logInfo(tag, "deleteAllTable", ex);
        }
    }

    /**
     * Deletes the count oldest rows, the ones getAllLogs returned first; rows added since stay.
     */
    public void deleteOldest(int count) {
        try {
            // count is bound into LIMIT. A count of 0 deletes nothing, while a negative count
            // removes every row, since SQLite treats a negative LIMIT as no limit.
            writeDb.execSQL("DELETE FROM LOGKQI WHERE id IN (SELECT id FROM LOGKQI ORDER BY id LIMIT ?)",
                    new Object[]{count});
        } catch (Exception ex) {
            LogHelper.logInfo(tag, "deleteOldest", ex);
        }
    }

    public ArrayList<ShareInfo> getAllLogs() {
        Cursor c = null;
        // Stays null, rather than an empty list, when the table is empty or the read fails, so
        // callers must check for null.
        ArrayList<ShareInfo> result = null;
        try {
            if (readDb != null) {
                StringBuilder sql = new StringBuilder();
                sql.append("SELECT * FROM ")
                        .append("LOGKQI");

                c = readDb.rawQuery(sql.toString(), null);
                if (c != null && c.getCount() > 0) {
                    result = new ArrayList<>();
                    if (c.moveToFirst()) {
                        do {
                            // Column 0, the id, is skipped. Note that the ShareInfo constructor
                            // takes type before content.
                            String content = c.getString(1);
                            String type = c.getString(2);
                            String info = c.getString(3);
                            String comment = c.getString(4);
                            ShareInfo item = new ShareInfo(type, content, info, comment);
                            result.add(item);
                        } while (c.moveToNext());
                    }
                }
            }
        } catch (Exception e) {
            LogHelper.logInfo(tag, "getAllLog", e);
        } finally {
            closeCursor(c);
        }
        return result;
    }

    public void insertLog(ShareInfo data) {
        try {
            if (writeDb == null) return;

            ContentValues values = new ContentValues();
            // The columns hold ShareInfo's fields the way getAllLogs reads them back: subtitle
            // as content, title as type, link as info and image as comment.
            values.put("content", data.getSubtitle());
            values.put("type", data.getTitle());
            values.put("info", data.getLink());
            values.put("comment", data.getImage());

            // The returned row id is not kept, so the caller has no key for the new row.
            writeDb.insert("LOGKQI", null, values);
        } catch (Exception ex) {
            LogHelper.logInfo(tag, "insertLog fail", ex);
        }
    }
}
