/*
 * Keeps records of uploaded chat images in the MessageImage table and reads them back. Each record
 * holds the original path, new path, server response, upload time and ratio. One instance from the
 * synchronized getInstance holds the database handles. insertMessageImage adds a row and returns
 * its id, getAllMessageImages loads the whole table into a map keyed by original path, and the two
 * delete methods remove one row or every row.
 */
package app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalrolix.mocha.app.ApplicationController;

import java.util.HashMap;

import app.chat.message.MessageImageDb;
import app.util3.LogHelper;

/**
 * MessageImage table
 */
public class MessageImageDao {

    private static final String tag = "MessageImageDao";
    private static MessageImageDao instance;
    private final SQLiteDatabase readableDb;
    private final SQLiteDatabase writableDb;
    private final ApplicationController appController;

    private MessageImageDao(ApplicationController applicationController) {
        this.appController = applicationController;
        this.readableDb = AppDatabase.getReadableDb();
        this.writableDb = AppDatabase.getWritableDb();
    }

    private void closeCursor(Cursor c) {
        if (c != null)
            c.close();
    }

    /**
     * Synchronized, so concurrent first calls still create only one instance. Later calls ignore
     * their argument and return that first instance.
     */
    public synchronized static MessageImageDao getInstance(ApplicationController applicationController) {
        if (instance == null)
            instance = new MessageImageDao(applicationController);
        return instance;
    }

    /**
     * The where clause is built from the numeric id, so no argument array is passed. If no row has
     * that id, nothing is removed.
     */
    public void deleteById(long id) {
        String where = "id = " + id;
        writableDb.delete("MessageImage", where, null);
    }

    /**
     * A failure is logged and swallowed, so callers get no signal that the table was left
     * unchanged.
     */
    public void deleteAll() {
        try {
            writableDb.execSQL("DELETE FROM MessageImage");
        } catch (Exception e) {
            LogHelper.logInfo(tag, "deleteAllTable", e);
        }
    }

    /**
     * Returns null only when the readable handle is missing. An empty table or a query error gives
     * an empty map, and an error partway through gives a partly filled one. Columns are read by
     * position 0 to 6, so this depends on the table's column order.
     */
    public HashMap<String, MessageImageDb> getAllMessageImages() {
        HashMap<String, MessageImageDb> stackMessageImage = new HashMap<>();
        Cursor c = null;
        try {
            if (readableDb == null) return null;
            c = readableDb.rawQuery("SELECT * FROM MessageImage", null);
            if (c != null && c.getCount() > 0) {
                if (c.moveToFirst()) {
                    do {
                        long id = c.getLong(0);
                        String pathOriginal = c.getString(1);
                        String pathNew = c.getString(2);
                        String dataResponse = c.getString(3);
                        String size = c.getString(4);
                        long timeUpload = c.getLong(5);
                        String ratio = c.getString(6);
                        MessageImageDb message = new MessageImageDb(id, pathOriginal, pathNew, dataResponse, size, timeUpload, ratio);
                        // Keyed by original path, so when two rows share a path, the later row
                        // replaces the earlier one in the map.
                        stackMessageImage.put(pathOriginal, message);
                    } while (c.moveToNext());
                }
            }
        } catch (Exception e) {
            LogHelper.logInfo(tag, "getAllLog", e);
        } finally {
            closeCursor(c);
        }
        return stackMessageImage;
    }

    /**
     * Returns -1 when there is no handle and when an exception is caught. SQLiteDatabase.insert
     * also returns -1 on failure without throwing. The id column is left to the database, and the
     * upload time is stored as text through String.valueOf.
     */
    public long insertMessageImage(MessageImageDb info) {
        try {
            if (writableDb == null) return -1;
            ContentValues values = new ContentValues();
            values.put("path_ori", info.getOriginalPath());
            values.put("path_new", info.getNewPath());
            values.put("data_response", info.getResponse());
            values.put("time_upload", String.valueOf(info.getUploadTime()));
            values.put("ratio", info.getRatio());
            values.put("digit", info.getDigit());

            long id = writableDb.insert("MessageImage", null, values);
            LogHelper.logVerbose(tag, "insertMessageImageUpload  success " + id);
            return id;
        } catch (Exception e) {
            LogHelper.logInfo(tag, "insertMessageImageUpload fail", e);
            return -1;
        }
    }
}
