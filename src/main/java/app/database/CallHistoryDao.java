/*
 * Persists call records in two tables. call_history holds one summary row per entry with a count
 * field, and call_history_detail holds individual calls linked to it through history_id. Model
 * objects become ContentValues through two converters and are read back by two cursor mappers,
 * whose column indexes must match the table layouts. Inserts write the generated row id back onto
 * the model, so updateHistory and deleteHistory can later find the row by that id. Errors are
 * logged and swallowed, and the list reads return empty lists rather than null.
 */
package app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.model.call.CallHistory;
import app.model.call.CallHistoryDetail;
import app.util3.LogHelper;
import com.jalrolix.mocha.app.ApplicationController;

import java.util.ArrayList;

public class CallHistoryDao {
    private static final String TAG = "CallHistoryDao";
    private static CallHistoryDao instance;

    private final SQLiteDatabase writeDatabase;
    private final SQLiteDatabase readDatabase;

    private CallHistoryDao(ApplicationController app) {
        this.writeDatabase = AppDatabase.getWritableDb();
        this.readDatabase = AppDatabase.getReadableDb();
    }


    /**
     * Maps a call_history_detail row by position: id, history id, friend, owner, direction, state,
     * call out, time, duration. Any change to the table's column order shifts every field read
     * here.
     */
    private CallHistoryDetail cursorToDetail(Cursor cursor) {
        CallHistoryDetail detail = new CallHistoryDetail();
        detail.setId(cursor.getLong(0));
        detail.setCallId(cursor.getLong(1));
        detail.setFriend(cursor.getString(2));
        detail.setOwner(cursor.getString(3));
        detail.setCallDirection(cursor.getInt(4));
        detail.setCallState(cursor.getInt(5));
        detail.setCallOut(cursor.getInt(6));
        detail.setCallTime(cursor.getLong(7));
        detail.setDuration(cursor.getInt(8));
        return detail;
    }

    private void closeCursor(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Uses the same positional mapping for call_history, except that index 1 is the friend (there
     * is no history id) and count sits at index 8.
     */
    private CallHistory cursorToHistory(Cursor cursor) {
        CallHistory history = new CallHistory();
        history.setId(cursor.getLong(0));
        history.setFriend(cursor.getString(1));
        history.setOwner(cursor.getString(2));
        history.setCallDirection(cursor.getInt(3));
        history.setCallState(cursor.getInt(4));
        history.setCallOut(cursor.getInt(5));
        history.setCallTime(cursor.getLong(6));
        history.setDuration(cursor.getInt(7));
        history.setCount(cursor.getInt(8));
        return history;
    }

    /**
     * Leaves out id so SQLite assigns it on insert; on update, the where clause supplies the id
     * instead.
     */
    private ContentValues historyToValues(CallHistory history) {
        ContentValues values = new ContentValues();
        values.put("friend_number", history.getFriend());
        values.put("owner_number", history.getOwner());
        values.put("direction", history.getCallDirection());
        values.put("state", history.getCallState());
        values.put("call_out", history.getCallOut());
        values.put("time", history.getCallTime());
        values.put("duration", history.getDuration());
        values.put("count", history.getCount());
        return values;
    }

    private ContentValues detailToValues(CallHistoryDetail detail) {
        ContentValues values = new ContentValues();
        // The detail's call id is stored as history_id, the link that getDetails and deleteHistory
        // filter on.
        values.put("history_id", detail.getCallId());
        values.put("friend_number", detail.getFriend());
        values.put("owner_number", detail.getOwner());
        values.put("direction", detail.getCallDirection());
        values.put("state", detail.getCallState());
        values.put("call_out", detail.getCallOut());
        values.put("time", detail.getCallTime());
        values.put("duration", detail.getDuration());
        return values;
    }

    public static synchronized CallHistoryDao getInstance(ApplicationController app) {
        if (instance == null) {
            instance = new CallHistoryDao(app);
        }
        return instance;
    }

    public void deleteAllDetails() {
        try {
            writeDatabase.execSQL("DELETE FROM call_history_detail");
        } catch (Exception e) {
            LogHelper.logInfo(TAG, "Exception", e);
        }
    }

    public void deleteAllHistories() {
        try {
            writeDatabase.execSQL("DELETE FROM call_history");
        } catch (Exception e) {
            LogHelper.logInfo(TAG, "Exception", e);
        }
    }

    /**
     * Deletes the summary row and all its details in one transaction. If the second delete throws,
     * the first is rolled back and no history is left half removed. The id must come from an
     * earlier insertHistory or a read.
     */
    public void deleteHistory(CallHistory history) {
        try {
            if (writeDatabase == null) return;
            writeDatabase.beginTransaction();
            try {
                writeDatabase.delete("call_history", "id = " + history.getId(), null);
                writeDatabase.delete("call_history_detail", "history_id = " + history.getId(), null);
                writeDatabase.setTransactionSuccessful();
            } catch (Exception e) {
                LogHelper.logInfo(TAG, "Exception", e);
            } finally {
                writeDatabase.endTransaction();
            }

        } catch (Exception e) {
            LogHelper.logInfo(TAG, "Exception", e);
        }
    }

    public ArrayList<CallHistory> getAllHistories() {
        ArrayList<CallHistory> histories = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Ordering by id descending returns the newest first, because each insert gets a
            // higher id. If iteration throws partway through, the rows already added are still
            // returned.
            cursor = readDatabase.rawQuery("SELECT * FROM call_history ORDER BY id DESC", null);
            if (cursor.moveToFirst()) {
                do {
                    CallHistory history = cursorToHistory(cursor);
                    LogHelper.logVerbose(TAG, "getCallHistoryFromCursor: " + history.toString());
                    histories.add(history);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            LogHelper.logInfo(TAG, "getLimitMessagesOfThread", e);
        } finally {
            closeCursor(cursor);
        }
        return histories;
    }

    /**
     * Returns the details of one history, newest first; an unknown id gives an empty list.
     */
    public ArrayList<CallHistoryDetail> getDetails(long historyId) {
        String select = "SELECT * FROM call_history_detail WHERE history_id = " + historyId
                + " ORDER BY id DESC";
        ArrayList<CallHistoryDetail> details = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = readDatabase.rawQuery(select, null);
            if (cursor.moveToFirst()) {
                do {
                    details.add(cursorToDetail(cursor));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            LogHelper.logInfo(TAG, "Exception", e);
        } finally {
            closeCursor(cursor);
        }
        return details;
    }

    /**
     * Newest by id; null when the table is empty or the query fails.
     */
    public CallHistory getLastHistory() {
        CallHistory history = null;
        Cursor cursor = null;
        try {
            cursor = readDatabase.rawQuery("SELECT * FROM call_history ORDER BY id DESC LIMIT 1", null);
            if (cursor.moveToFirst()) {
                history = cursorToHistory(cursor);
            }
        } catch (Exception e) {
            LogHelper.logInfo(TAG, "getLimitMessagesOfThread", e);
        } finally {
            closeCursor(cursor);
        }
        return history;
    }

    /**
     * Sets the model's id to the new row id, or to -1 when SQLiteDatabase.insert rejects the row.
     * If an exception is thrown instead, the id is left unchanged.
     */
    public void insertHistory(CallHistory history) {
        try {
            ContentValues values = historyToValues(history);
            long id = writeDatabase.insert("call_history", null, values);
            history.setId(id);
        } catch (Exception e) {
            LogHelper.logInfo(TAG, "Exception", e);
        }
    }

    /**
     * Uses the same id write-back as insertHistory. The detail's call id must already hold its
     * parent history's id, or getDetails will not find it.
     */
    public void insertDetail(CallHistoryDetail detail) {
        try {
            ContentValues values = detailToValues(detail);
            long id = writeDatabase.insert("call_history_detail", null, values);
            detail.setId(id);
        } catch (Exception e) {
            LogHelper.logInfo(TAG, "Exception", e);
        }
    }

    /**
     * Rewrites every column of the matching row, count included, so the caller must pass a fully
     * populated history. An id of -1, or one that was never inserted, matches no row and nothing
     * changes.
     */
    public void updateHistory(CallHistory history) {
        String where = "id = " + history.getId();
        try {
            ContentValues values = historyToValues(history);
            writeDatabase.update("call_history", values, where, null);
        } catch (Exception e) {
            LogHelper.logInfo(TAG, "Exception", e);
        }
    }
}
