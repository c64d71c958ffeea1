/*
 * Stores and queries rows of the event_message table, where each row ties a sender, time, thread,
 * packet id, state and reaction value to a parent message id. One lazily created shared instance
 * holds a read handle and a write handle from AppDatabase. Writes build their column values
 * through toContentValues, and reads rebuild ChatMessage objects through readEventMessage, so both
 * must agree with the table's column order. The reaction lookups keep only rows whose state is -1
 * and match packet ids by substring. Each query and write method catches, logs and swallows its
 * own exceptions, so callers see an empty list, null, -1 or simply no change.
 */
package app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import app.util3.LogHelper;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage;
import com.jalrolix.mocha.database.model.ThreadModel;

import java.util.ArrayList;

public class EventMessageDao {
    private static final String tag = "EventMessageDao";
    /**
     * Set on the first getInstance call and reused after that, so only the first call's
     * application argument ever reaches the constructor.
     */
    private static EventMessageDao instance;

    private final SQLiteDatabase writeDb;
    private final SQLiteDatabase readDb;

    /**
     * The app argument is not used; both handles come from AppDatabase and are kept for the life
     * of the single instance.
     */
    private EventMessageDao(ApplicationController app) {
        readDb = AppDatabase.getReadableDb();
        writeDb = AppDatabase.getWritableDb();
    }

    private void closeCursor(Cursor c) {
        if (c != null) {
            c.close();
        }
    }

    /**
     * Synchronized so that two threads racing on the first call still end up sharing one instance.
     */
    public static synchronized EventMessageDao getInstance(
            ApplicationController application) {
        if (instance == null) {
            instance = new EventMessageDao(application);
        }
        return instance;
    }

    /**
     * No WHERE clause, so every row in event_message is removed; a failure is passed to
     * LogHelper.logInfo and not rethrown.
     */
    public void deleteAll() {
        try {
            StringBuilder sql = new StringBuilder();
            sql.append("DELETE FROM ").append("event_message");
            writeDb.execSQL(sql.toString());
        } catch (Exception ex) {
            LogHelper.logInfo(tag, "deleteAllContact", ex);
        }
    }

    public void deleteMessage(ChatMessage message) {
        if (message == null) return;
        try {
            // Even a single delete runs in a transaction. If the delete throws,
            // setTransactionSuccessful is skipped and endTransaction rolls it back. The outer
            // catch covers a failure in beginTransaction itself.
            writeDb.beginTransaction();
            try {
                StringBuilder builder = new StringBuilder();
                // The numeric id is written straight into the WHERE text, so no bind arguments are
                // needed; for example, id 42 gives "id = 42".
                builder.append("id").append(" = ").append(message.getId());
                String where = builder.toString();
                writeDb.delete("event_message", where, null);
                writeDb.setTransactionSuccessful();
            } catch (Exception e) {
                LogHelper.logInfo(tag, "transaction deleteListEventMessage", e);
            } finally {
                writeDb.endTransaction();
            }
        } catch (Exception e) {
            LogHelper.logInfo(tag, "deleteListEventMessage", e);
        }
    }

    //xoa tat ca reaction cua message
    public void deleteByMessageId(long messageId) {
        // Returns without doing anything when AppDatabase supplied no writable handle.
        if (writeDb == null) return;
        try {
            StringBuilder deleteQuery = new StringBuilder();
            // Removes every row whose mesage_id equals the given id; for example, 15 gives
            // "mesage_id = 15". No rows match is not an error.
            deleteQuery.append("mesage_id").append(" = ").append(messageId);
            String whereClause = deleteQuery.toString();
            writeDb.delete("event_message", whereClause, null);
        } catch (Exception e) {
            LogHelper.logInfo(tag, "Exception", e);
        }
    }

    //xoa tat ca reaction cua thread
    public void deleteByThreadId(int threadId) {
        if (writeDb == null) return;
        try {
            StringBuilder deleteQuery = new StringBuilder();
            // Same pattern as deleteByMessageId, keyed on thread_id instead.
            deleteQuery.append("thread_id").append(" = ").append(threadId);
            String whereClause = deleteQuery.toString();
            writeDb.delete("event_message", whereClause, null);
        } catch (Exception e) {
            LogHelper.logInfo(tag, "Exception", e);
        }
    }

    public void deleteByThreads(ArrayList<ThreadModel> threads) {
        try {
            // All the per-thread deletes share one transaction. If any step throws, including a
            // null list or a null element, setTransactionSuccessful is skipped, and endTransaction
            // rolls back the deletes already done for earlier threads.
            writeDb.beginTransaction();
            try {
                for (ThreadModel thread : threads) {
                    StringBuilder builder = new StringBuilder();
                    builder.append("thread_id").append(" = ").append(thread.getThreadId());
                    String where = builder.toString();
                    writeDb.delete("event_message", where, null);
                }
                writeDb.setTransactionSuccessful();
            } catch (Exception e) {
                LogHelper.logInfo(tag, "Exception", e);
            } finally {
                writeDb.endTransaction();
            }
        } catch (Exception e) {
            LogHelper.logInfo(tag, "Exception", e);
        }
    }

    public ArrayList<ChatMessage> getEventMessages(long messageId, String packetId) {
        ArrayList<ChatMessage> messages = new ArrayList<>();
        Cursor c = null;
        try {
            StringBuilder builder = new StringBuilder();
            builder.append("SELECT * FROM ");
            builder.append("event_message");
            builder.append(" WHERE ");
            builder.append("mesage_id").append(" = ").append(messageId);
            builder.append(" AND ");
            // packet_id is compared with LIKE against a bound argument wrapped in %, so any row
            // whose packet id contains packetId matches: "p1" matches both "p1" and "xp1y".
            builder.append("packet_id").append(" LIKE ?");

            // String concatenation turns a null packetId into the pattern "%null%" rather than
            // failing.
            c = readDb.rawQuery(builder.toString(), new String[]{"%" + packetId + "%"});
            if (c.moveToFirst()) {
                do {
                    ChatMessage message = readEventMessage(c);
                    // Rows whose sender is null or empty are dropped from the result.
                    if (!TextUtils.isEmpty(message.getSender())) messages.add(message);
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            LogHelper.logInfo(tag, "getListEventMessageFromMessageId", e);
        } finally {
            closeCursor(c);
        }
        // An empty list, never null, comes back when nothing matches or the query fails.
        return messages;
    }

    public ChatMessage getReactionMessage(long messageId, String packetId, String sender) {
        Cursor c = null;
        ChatMessage message = null;
        try {
            // Unlike the other lookups, all four conditions are exact equality. State is passed as
            // the bound string "-1".
            String seletion = "mesage_id = ? AND packet_id = ? AND sender = ? AND state = ?";
            String selectionArgs[] = {String.valueOf(messageId), packetId, sender, "-1"};
            c = readDb.rawQuery("SELECT * FROM event_message WHERE " + seletion, selectionArgs);
            if (c != null) {
                // Only the first matching row is read. The method returns null when there is no
                // match or the query fails.
                if (c.moveToFirst()) {
                    message = readEventMessage(c);
                }
            }
        } catch (Exception e) {
            LogHelper.logInfo(tag, "getListEventMessageReaction", e);
        } finally {
            closeCursor(c);
        }
        return message;
    }

    public ArrayList<String> getReactionSenders(long messageId, String packetId, int reaction) {
        ArrayList<String> senders = new ArrayList<>();
        Cursor c = null;
        try {
            StringBuilder builder = new StringBuilder();
            builder.append("SELECT ").append("sender");
            builder.append(" FROM ");
            builder.append("event_message");
            builder.append(" WHERE ");
            builder.append("mesage_id").append(" = ").append(messageId);
            builder.append(" AND ");
            builder.append("packet_id").append(" LIKE ?");
            builder.append(" AND ");
            // Uses the same state -1 filter as getReactionMessage, plus an exact match on the
            // reaction value.
            builder.append("state").append(" = -1");
            builder.append(" AND ");
            builder.append("reaction").append(" = ").append(reaction);

            c = readDb.rawQuery(builder.toString(), new String[]{"%" + packetId + "%"});
            if (c.moveToFirst()) {
                do {
                    // Index 0 is sender, the only selected column, so the list holds one sender
                    // per matching row, with duplicates kept.
                    senders.add(c.getString(0));
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            LogHelper.logInfo(tag, "getListEventMessageReactionFromMessageId", e);
        } finally {
            closeCursor(c);
        }
        return senders;
    }

    public int getReactionValue(long messageId, String packetId, String sender) {
        Cursor c = null;
        try {
            StringBuilder builder = new StringBuilder();
            builder.append("SELECT ").append("reaction");
            builder.append(" FROM ");
            builder.append("event_message");
            builder.append(" WHERE ");
            builder.append("mesage_id").append(" = ").append(messageId);
            builder.append(" AND ");
            builder.append("packet_id").append(" LIKE ?");
            builder.append(" AND ");
            builder.append("state").append(" = -1");
            builder.append(" AND ");
            // Sender is also matched by substring, so sender "123" would also match a stored
            // "01234".
            builder.append("sender").append(" LIKE ?");

            c = readDb.rawQuery(builder.toString(),
                    new String[]{"%" + packetId + "%", "%" + sender + "%"});
            // Returns the reaction of the first matching row. The query has no ORDER BY, so the
            // row picked among several is whatever the database returns first.
            if (c.moveToFirst()) return c.getInt(0);
        } catch (Exception e) {
            LogHelper.logInfo(tag, "getReactionByNumber", e);
        } finally {
            closeCursor(c);
        }
        // -1 comes back both when no row matches and when the query throws.
        return -1;
    }

    /**
     * Reads columns by position and assumes SELECT * yields id, mesage_id, sender, time,
     * thread_id, packet_id, state, reaction in that order. The cursor must already sit on a row.
     */
    public ChatMessage readEventMessage(Cursor c) {
        ChatMessage message = new ChatMessage();
        message.setId(c.getLong(0));
        message.setMessageId(c.getLong(1));
        message.setSender(c.getString(2));
        message.setTime(c.getLong(3));
        message.setThreadId(c.getInt(4));
        message.setPacketId(c.getString(5));
        // Column 6 is the state column that toContentValues fills from getStatus, so status
        // round-trips through it.
        message.setStatus(c.getInt(6));
        message.setReaction(c.getInt(7));
        return message;
    }

    public void insertEventMessage(ChatMessage message) {
        try {
            if (writeDb == null) return;
            ContentValues values = toContentValues(message);
            // The id column is left out of the values, so the database assigns it. insert returns
            // the new row id, or -1 on failure, and that value is stored on the message either
            // way.
            long id = writeDb.insert("event_message", null, values);
            message.setId(id);
        } catch (Exception ex) {
            LogHelper.logInfo(tag, "insertEventMessage", ex);
        }
    }

    public void insertEventMessages(ArrayList<ChatMessage> messages) {
        if (messages == null || messages.isEmpty()) return;
        try {
            if (writeDb == null) return;
            // All inserts share one transaction. If one throws, every row is rolled back, although
            // messages handled before the failure keep the ids they were given.
            writeDb.beginTransaction();
            try {
                for (ChatMessage message : messages) {
                    ContentValues values = toContentValues(message);
                    long id = writeDb.insert("event_message", null, values);
                    message.setId(id);
                }
                writeDb.setTransactionSuccessful();
            } catch (Exception e) {
                LogHelper.logInfo(tag, "transaction insertListEventMessage", e);
            } finally {
                writeDb.endTransaction();
            }
        } catch (Exception e) {
            LogHelper.logInfo(tag, "insertListEventMessage", e);
        }
    }

    /**
     * The id is deliberately not included, so the same values work for inserting new rows and
     * never overwrite the key.
     */
    public ContentValues toContentValues(ChatMessage message) {
        ContentValues values = new ContentValues();
        values.put("mesage_id", message.getMessageId());
        values.put("sender", message.getSender());
        values.put("time", message.getTime());
        values.put("state", message.getStatus());
        values.put("packet_id", message.getPacketId());
        values.put("thread_id", message.getThreadId());
        values.put("reaction", message.getReaction());
        return values;
    }
}
