/*
 * Maps ThreadModel objects to and from rows of the thread table through shared writable and
 * readable database handles. cursorToThread reads columns by position and threadToContentValues
 * writes them by name, so the two must describe the same schema. Member and admin id lists are
 * stored as comma-joined strings by joinToString and read back with splitToList. Batch writes run
 * in one transaction that commits only if every row succeeds, and most methods log and swallow
 * failures.
 */
package app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import app.util3.LogHelper;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage2;
import com.jalrolix.mocha.database.model.ThreadModel;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public class ThreadDao {
    private static final String TAG = "ThreadDao";

    private static ThreadDao instance;

    private final SQLiteDatabase writableDb, readableDb;

    private ThreadDao(ApplicationController app) {
        this.writableDb = AppDatabase.getWritableDb();
        this.readableDb = AppDatabase.getReadableDb();
    }

    private void closeCursor(Cursor c) {
        if (c != null) c.close();
    }

    /**
     * Joins with commas and drops the trailing one, so ["a","b"] gives "a,b", while null or empty
     * gives "". An id containing a comma would not survive the round trip through splitToList.
     */
    private String joinToString(ArrayList<String> items) {
        if (items != null && items.size() > 0) {
            StringBuilder sb = new StringBuilder();
            for (String item : items) sb.append(item).append(",");
            sb.deleteCharAt(sb.length() - 1);
            return sb.toString();
        }
        return "";
    }

    /**
     * Empty segments are skipped, so "a,,b" and "a,b," both give [a, b], and an empty or null
     * string gives an empty list.
     */
    private ArrayList<String> splitToList(String str) {
        ArrayList<String> list = new ArrayList<>();
        if (!TextUtils.isEmpty(str)) {
            for (String s : str.split(",")) {
                if (s.length() > 0) list.add(s);
            }
        }
        return list;
    }

    public static synchronized ThreadDao getInstance(ApplicationController app) {
        if (instance == null) instance = new ThreadDao(app);
        return instance;
    }

    /**
     * Reads by column index, so indices 0 to 22 must follow the table's column order as returned
     * by SELECT *. If any read throws, the partly filled model is still returned.
     */
    private ThreadModel cursorToThread(Cursor cursor) {
        ThreadModel threadModel = new ThreadModel();
        try {
            threadModel.setThreadId(cursor.getInt(0));
            threadModel.setThreadName(cursor.getString(1));
            threadModel.setThreadType(cursor.getInt(2));

            // numbers -> List<String>
            String numbers = cursor.getString(3);

            threadModel.setThreadCode(cursor.getString(4));

            // convert number list to a list
            ArrayList<String> memberIds = splitToList(numbers);
            threadModel.setMemberIds(memberIds);

            threadModel.setVisible(cursor.getInt(5) != 0);

            threadModel.setUnreadCount(cursor.getInt(6));
            threadModel.setTimeOfLast(cursor.getLong(7));
            threadModel.setDraftMessage(cursor.getString(8));
            threadModel.setBackground(cursor.getString(9));
            threadModel.setDhVtt(cursor.getLong(10));
            threadModel.setLastModifiedTime(cursor.getLong(11));
            threadModel.setStatus(cursor.getInt(12));
            threadModel.setQuotedMessageId(cursor.getString(13));
            threadModel.setLastMessageState(cursor.getInt(14));

            String adminNumbers = cursor.getString(15);

            ArrayList<String> adminIds = splitToList(adminNumbers);
            threadModel.setAdminIds(adminIds);
            threadModel.setSendState(cursor.getInt(16));

            // key json string
            String qString = cursor.getString(17);
            // Receives the raw JSON text that threadToContentValues writes as the key manager's
            // toJson output, or "" when there is none.
            threadModel.initKeyManager(qString);
            threadModel.setLastActiveTime(cursor.getLong(18));
            threadModel.setDraftFlag(cursor.getInt(19));

            String masterKeyJsonStr = cursor.getString(20);
            threadModel.parseMasterKeyJson(masterKeyJsonStr);

            String extraInfoJsonStr = cursor.getString(21);
            threadModel.parseExtraInfo(extraInfoJsonStr);

            String settings = cursor.getString(22);
            threadModel.setSettings(settings);
        } catch (Exception e) {
            LogHelper.logInfo(TAG, "getThreadFromCursor", e);
        }
        return threadModel;
    }

    /**
     * The id column is left out, so insert lets the database assign it and update never changes
     * it.
     */
    private ContentValues threadToContentValues(ThreadModel threadModel) {
        ContentValues v = new ContentValues();
        v.put("name", threadModel.getThreadName());
        v.put("THREAD_IS_GROUP", threadModel.getThreadType());
        v.put("numbers", joinToString(threadModel.getMemberIds()));
        v.put("thread_chat_room_id", threadModel.getThreadCode());

        // The boolean is stored as 1 or 0 and read back in cursorToThread as nonzero.
        v.put("thread_is_joined", threadModel.isVisible());
        v.put("num_unread_msg", threadModel.getUnreadCount());
        v.put("time_last_change", threadModel.getTimeOfLast());
        v.put("draft_msg", threadModel.getDraftMessage());
        v.put("background", threadModel.getBackground());
        v.put("last_time_share_music", threadModel.getDhVtt());
        v.put("last_time_save_draft", threadModel.getLastModifiedTime());
        v.put("thread_state", threadModel.getStatus());
        v.put("time_last_show_invite", threadModel.getQuotedMessageId());
        v.put("last_message_id", threadModel.getLastMessageState());
        // admin list
        String qString = threadModel.getKeyManager() == null ? "" : threadModel.getKeyManager().toJson();
        v.put("admin_numbers", joinToString(threadModel.getAdminIds()));
        v.put("group_class", threadModel.getSendState());
        // A missing key manager is stored as an empty string.
        v.put("pin_message", qString);
        v.put("last_time_pin", threadModel.getLastActiveTime());
        v.put("thread_hidden", threadModel.getDraftFlag());
        v.put("thread_data_group_master_key", threadModel.getMasterKeyJson());
        v.put("DATA_JSON", threadModel.getExtraInfoJson());
        v.put("thread_permission_group", threadModel.getSettings());

        return v;
    }

    public void deleteAllThreads() {
        try {
            writableDb.execSQL("DELETE FROM thread");
        } catch (Exception e) {
            LogHelper.logInfo(TAG, "deleteAllTable", e);
        }
    }

    /**
     * All deletes share one transaction: if any delete throws, setTransactionSuccessful is skipped
     * and endTransaction rolls back the whole batch. A null list fails inside the transaction and
     * is only logged.
     */
    public void deleteThreads(ArrayList<ThreadModel> list) {
        try {
            this.writableDb.beginTransaction();
            try {
                for (ThreadModel t : list) {
                    String where = "id" + " = " + t.getThreadId();
                    this.writableDb.delete("thread", where, null);
                }
                this.writableDb.setTransactionSuccessful();
            } catch (Exception e) {
                LogHelper.logInfo(TAG, "Exception", e);
            } finally {
                this.writableDb.endTransaction();
            }
        } catch (Exception ex) {
            LogHelper.logInfo(TAG, "Exception", ex);
        }
    }

    /**
     * Unlike the batch methods, a failure here is not caught and reaches the caller.
     */
    public void deleteThread(int id) {
        String where = "id" + " = " + id;
        this.writableDb.delete("thread", where, null);
    }

    /**
     * Returns an empty list when the table is empty or the query fails, and keeps rows read before
     * a failure partway through. The cursor is closed in every case.
     */
    public CopyOnWriteArrayList<ThreadModel> getAllThreads() {
        Cursor cursor = null;
        CopyOnWriteArrayList<ThreadModel> threadModels = new CopyOnWriteArrayList<>();
        try {
            cursor = readableDb.rawQuery("SELECT * FROM thread", null);
            if (cursor.moveToFirst()) {
                do {
                    ThreadModel threadModel = cursorToThread(cursor);
                    threadModels.add(threadModel);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            LogHelper.logInfo(TAG, "", e);
        } finally {
            closeCursor(cursor);
        }
        return threadModels;
    }

    public void insertThread(ThreadModel threadModel) {
        try {
            ContentValues v = threadToContentValues(threadModel);
            // insert returns the new row id, or -1 on failure, and that value is written back as
            // the model's thread id.
            int id = (int) this.writableDb.insert("thread", null, v);
            threadModel.setThreadId(id);
        } catch (Exception e) {
            LogHelper.logInfo(TAG, "createThread", e);
        }
    }

    public void updateBackgrounds(ArrayList<ThreadModel> threadList) {
        // A null or empty list returns before any transaction is opened.
        if (threadList == null || threadList.isEmpty()) return;

        try {
            this.writableDb.beginTransaction();

            try {
                // Only the background column is written, so other changes on these models are not
                // saved.
                for (ThreadModel thread : threadList) {
                    String where = "id" + " = " + thread.getThreadId();
                    ContentValues cv = new ContentValues();
                    cv.put("background", thread.getBackground());
                    this.writableDb.update("thread", cv, where, null);
                }

                this.writableDb.setTransactionSuccessful();
            } catch (Exception e) {
                LogHelper.logInfo(TAG, "transaction updateListMessage", e);
            } finally {
                this.writableDb.endTransaction();
            }
        } catch (Exception ex) {
            LogHelper.logInfo(TAG, "updateListMessage", ex);
        }
    }

    /**
     * Writes only last_message_id and num_unread_msg for each thread, in one transaction that
     * rolls back as a whole on any failure.
     */
    public void updateListMessages(ArrayList<ThreadModel> threadList) {
        if (threadList == null || threadList.isEmpty()) return;

        try {
            this.writableDb.beginTransaction();

            try {
                for (ThreadModel thread : threadList) {
                    String where = "id" + " = " + thread.getThreadId();
                    ContentValues cv = new ContentValues();
                    cv.put("last_message_id", thread.getLastMessageState());
                    cv.put("num_unread_msg", thread.getUnreadCount());

                    this.writableDb.update("thread", cv, where, null);
                }

                this.writableDb.setTransactionSuccessful();
            } catch (Exception e) {
                LogHelper.logInfo(TAG, "transaction updateListMessage", e);
            } finally {
                this.writableDb.endTransaction();
            }
        } catch (Exception ex) {
            LogHelper.logInfo(TAG, "updateListMessage", ex);
        }
    }


    public void updateThread(ThreadModel threadModel) {
        String where = "id" + " = " + threadModel.getThreadId();
        try {
            ContentValues v = threadToContentValues(threadModel);
            // s is the number of rows changed, 0 when no row has this id.
            int s = this.writableDb.update("thread", v, where, null);
            LogHelper.logDebug(TAG, "update success: " + s);
        } catch (Exception e) {
            LogHelper.logInfo(TAG, "createThread", e);
        }
    }

    /**
     * Writes only the last_message_id column, taken from getLastMessageState.
     */
    public void updateLastMessageId(ThreadModel threadModel) {
        String where = "id" + " = " + threadModel.getThreadId();
        try {
            ContentValues v = new ContentValues();
            v.put("last_message_id", threadModel.getLastMessageState());
            this.writableDb.update("thread", v, where, null);
        } catch (Exception e) {
            LogHelper.logInfo(TAG, "createThread", e);
        }
    }

    /**
     * Stores the position of the thread's last in-memory message, so messages at positions 4 and 9
     * give 9. With no messages it stores -100 when toStranger is true and -1 otherwise, then
     * writes just that column.
     */
    public void updateThreadLastMessage(ThreadModel threadModel, boolean toStranger) {
        CopyOnWriteArrayList<ChatMessage2> messages = threadModel.getMessages();
        if ((messages != null && !messages.isEmpty())) {
            threadModel.setLastMessageState(messages.get(messages.size() - 1).getPosition());
        } else {
            threadModel.setLastMessageState(toStranger ? -100 : -1);
        }
        updateLastMessageId(threadModel);
    }
}
