/*
 * Stores ThreadSummary notes in the note_message table and pages them back newest first.
 * buildContentValues and fromCursor map between ThreadSummary fields and columns.
 * insertNoteMessage copies the generated row id onto the object, and update and delete use that id
 * to find the row. getNotesByPage reads fixed-size pages ordered by timestamp.
 */
package app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalrolix.mocha.app.ApplicationController;

import java.util.ArrayList;

import app.chat.message.ThreadSummary;
import app.util3.LogHelper;

public class NoteMessageDao {
    private static final String tag = "NoteMessageDao";

    private static NoteMessageDao instance;
    private final SQLiteDatabase writableDb;
    private final SQLiteDatabase readableDb;

    private NoteMessageDao(ApplicationController application) {
        writableDb = AppDatabase.getWritableDb();
        readableDb = AppDatabase.getReadableDb();
    }

    private void closeCursor(Cursor c) {
        if (c != null)
            c.close();
    }

    public synchronized static NoteMessageDao getInstance(ApplicationController application) {
        if (instance == null) {
            instance = new NoteMessageDao(application);
        }
        return instance;
    }

    /**
     * The id is not put, so insert lets the database assign it and update never changes it.
     */
    private ContentValues buildContentValues(ThreadSummary threadMessage) {
        ContentValues values = new ContentValues();
        values.put("thread_type", threadMessage.getThreadType());
        values.put("thread_jid", threadMessage.getThreadJid());
        values.put("thread_name", threadMessage.getThreadName());
        values.put("thread_avatar", threadMessage.getThreadAvatar());
        values.put("content", threadMessage.getContent());
        values.put("stranger_id", threadMessage.getStrangerId());
        values.put("timestamp", threadMessage.getTimestamp());
        return values;
    }

    /**
     * Reads columns 0 to 7 in the order id, type, jid, name, avatar, content, stranger id,
     * timestamp, so the table must keep that layout. The two log lines print the name and value of
     * column 4 for every row read.
     */
    private ThreadSummary fromCursor(Cursor c) {
        ThreadSummary threadMessage = new ThreadSummary();
        LogHelper.logVerbose(tag, "getfromcusor=-----------------------=" + c.getColumnName(4));
        LogHelper.logVerbose(tag, "getfromcusor=-----------------------=" + c.getString(4));
        threadMessage.setId(c.getLong(0));
        threadMessage.setThreadType(c.getInt(1));
        threadMessage.setThreadJid(c.getString(2));
        threadMessage.setThreadName(c.getString(3));
        threadMessage.setThreadAvatar(c.getString(4));
        threadMessage.setContent(c.getString(5));
        threadMessage.setStrangerId(c.getString(6));
        threadMessage.setTimestamp(c.getLong(7));

        return threadMessage;
    }

    public void deleteAll() {
        try {
            writableDb.execSQL("DELETE FROM note_message");
        } catch (Exception ex) {
            LogHelper.logInfo(tag, "Exception", ex);
        }
    }

    /**
     * Returns without doing anything when the writable handle is missing. The row is matched on
     * the note's id, and any exception is logged rather than thrown.
     */
    public void deleteNoteMessage(ThreadSummary threadMessage) {
        try {
            if (writableDb == null) return;
            try {
                String where = "id = " + threadMessage.getId();
                writableDb.delete("note_message", where, null);
            } catch (Exception e) {
                LogHelper.logInfo(tag, "Exception", e);
            } finally {
                writableDb.endTransaction();
            }
        } catch (Exception ex) {
            LogHelper.logInfo(tag, "Exception", ex);
        }
    }

    /**
     * Pages are 1-based with 15 rows each. Page 1 gives offset 0, and page 3 gives offset (3-1)*15
     * = 30, which is rows 31 to 45 newest first. A page past the end returns an empty list, and an
     * error returns an empty or partly filled one.
     */
    public ArrayList<ThreadSummary> getNotesByPage(int page) {
        int pageSize = 15;
        int offset = (page - 1) * pageSize;

        ArrayList<ThreadSummary> notes = new ArrayList<>();

        String query = "SELECT * FROM note_message" +
                " ORDER BY timestamp DESC" +
                " LIMIT " + pageSize + " OFFSET " + offset;

        Cursor c = null;
        try {
            c = readableDb.rawQuery(query, null);

            // moveToFirst is false on an empty result, so no rows are added.
            if (c.moveToFirst()) {
                do {
                    ThreadSummary note = fromCursor(c);
                    LogHelper.logVerbose(tag, "get all------------------" + note.getId());
                    LogHelper.logVerbose(tag, "getNoteMessageItemFromCursor: " + note.getContent());
                    notes.add(note);
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            LogHelper.logInfo(tag, "getLimitMessagesOfThread", e);
        } finally {
            closeCursor(c);
        }

        return notes;
    }

    /**
     * Copies the new row id onto the note. insert returns -1 on failure without throwing, and the
     * note then gets id -1. The log line before the insert prints the id the note carried
     * beforehand.
     */
    public void insertNoteMessage(ThreadSummary threadMessage) {
        try {
            ContentValues values = buildContentValues(threadMessage);
            LogHelper.logVerbose(tag, "insert------------" + threadMessage.getId());
            long id = writableDb.insert("note_message", null, values);
            threadMessage.setId(id);
        } catch (Exception ex) {
            LogHelper.logInfo(tag, "Exception", ex);
        }
    }

    /**
     * Overwrites every mapped column of the row whose id matches the note's id. When nothing
     * matches, zero rows change.
     */
    public void updateNoteMessage(ThreadSummary threadMessage) {
        String where = "id = " + threadMessage.getId();
        try {
            ContentValues values = buildContentValues(threadMessage);
            writableDb.update("note_message", values, where, null);
            LogHelper.logVerbose(tag, "update------------------" + threadMessage.getId());
            LogHelper.logVerbose(tag, "update------------------" + threadMessage.getContent());
        } catch (Exception ex) {
            LogHelper.logInfo(tag, "Exception", ex);
        }
    }
}
