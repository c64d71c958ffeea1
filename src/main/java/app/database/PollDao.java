/*
 * Stores polls in the POLL table as content strings keyed by a server id. insertPoll and
 * updatePoll write the string, and getPollByServerId reads it back and has PollManager parse it
 * into a Poll. existsPoll reports whether a row for a server id is present; insertPoll itself does
 * not check for one. One lazily created instance keeps the application, which PollManager needs,
 * along with the shared database handles.
 */
package app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.Poll;

import app.chat.room.PollManager;
import app.util3.LogHelper;

public class PollDao {

    private static final String TAG = "PollDao";
    private static PollDao instance = null;
    private final SQLiteDatabase readDb, writeDb;
    private final ApplicationController application;

    private PollDao(ApplicationController app) {
        this.application = app;
        this.readDb = AppDatabase.getReadableDb();
        this.writeDb = AppDatabase.getWritableDb();
    }

    public static synchronized PollDao getInstance(ApplicationController application) {
        if (instance == null) {
            instance = new PollDao(application);
        }
        return instance;
    }

    private void closeCursor(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Only column 2, the stored content, is read; the whole Poll is rebuilt by PollManager's
     * parser from that string.
     */
    private Poll getPollFromCursor(Cursor c) {
        String pollContent = c.getString(2);
        return PollManager.getInstance(application).parsePollFromString(pollContent);
    }

    private ContentValues toContentValues(String serverId, String pollContent) {
        ContentValues values = new ContentValues();
        values.put("content", pollContent);
        values.put("serverId", serverId);
        return values;
    }

    /**
     * xoa tat ca table
     */
    public void deleteAllPolls() {
        try {
            String sql = "DELETE FROM POLL";
            writeDb.execSQL(sql);
        } catch (Exception ex) {
            LogHelper.logInfo(TAG, "deleteAllTable", ex);
        }
    }

    public Poll getPollByServerId(String serverId) {
        if (TextUtils.isEmpty(serverId)) {
            return null;
        }
        Poll poll = null;
        Cursor c = null;
        try {
            // With the id as the whole LIKE pattern, the match is exact unless the id contains %
            // or _. SQLite's LIKE also ignores ASCII case by default, so "AB1" also finds "ab1".
            String sql = "SELECT * FROM POLL WHERE serverId LIKE ?";
            c = readDb.rawQuery(sql, new String[]{serverId});
            // If several rows match, the loop keeps the last one parsed. With no match, poll stays
            // null.
            if (c.moveToFirst()) {
                do {
                    poll = getPollFromCursor(c);
                } while (c.moveToNext());
            }
        } catch (Exception ex) {
            LogHelper.logInfo(TAG, "Exception", ex);
        } finally {
            closeCursor(c);

        }
        return poll;
    }

    public boolean insertPoll(String serverId, String pollContent) {
        try {
            if (writeDb == null) {
                return false;
            }
            long index = writeDb.insert("POLL", null,
                    toContentValues(serverId, pollContent));
            // The method returns true whenever no exception was thrown. insert reports a failure
            // as -1 instead of throwing, and that value is only logged.
            LogHelper.logVerbose(TAG, "index: " + index);
        } catch (Exception ex) {
            LogHelper.logInfo(TAG, "insertLog fail", ex);
            return false;
        }
        return true;
    }

    public boolean existsPoll(String serverId) {
        if (TextUtils.isEmpty(serverId)) {
            return false;
        }
        Cursor c = null;
        try {
            // Uses the same LIKE match as getPollByServerId, so the two agree on which rows count.
            String sql = "SELECT * FROM POLL WHERE serverId LIKE ?";
            c = readDb.rawQuery(sql, new String[]{serverId});
            if (c == null) {
                return false;
            }
            if (c.moveToFirst()) {
                return true;
            }
        } catch (Exception ex) {
            LogHelper.logInfo(TAG, "Exception", ex);
        } finally {
            closeCursor(c);
        }
        // Returns false both for no match and when the query throws.
        return false;
    }

    /**
     * update
     */
    public boolean updatePoll(String serverId, String pollContent) {
        if (TextUtils.isEmpty(serverId)) {
            LogHelper.logWarning(TAG, "updatePollObject empty server id");
            return false;
        }
        if (TextUtils.isEmpty(pollContent)) {
            LogHelper.logWarning(TAG, "updatePollObject empty content");
            return false;
        }
        try {
            // This is an exact equality match, unlike the LIKE match used for reads. The method
            // returns true even if no row matched, since numb, the count of changed rows, is only
            // logged. This call never inserts a missing poll.
            String whereClause = "serverId = ?";
            int numb = writeDb.update("POLL", toContentValues(serverId, pollContent),
                    whereClause, new String[]{serverId});
            LogHelper.logVerbose(TAG, "numb: " + numb);
        } catch (Exception ex) {
            LogHelper.logInfo(TAG, "Exception", ex);
            return false;
        }
        return true;
    }
}
