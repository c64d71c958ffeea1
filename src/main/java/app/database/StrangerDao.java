/*
 * Stores and reads stranger chat records in STRANGER_TABLE through one shared instance, which gets
 * its database handles from AppDatabase on the first getInstance call. Rows are read with SELECT *
 * and mapped by column position in cursorToStranger. insertStranger and updateStranger build
 * ContentValues through strangerToValues. Exceptions are logged and swallowed, so failures show up
 * as an empty list or an unchanged row rather than a thrown error.
 */
package app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.StrangerChatInfo;

import java.util.ArrayList;
import java.util.List;

import app.helper.TimeUtils;
import app.util3.LogHelper;

public class StrangerDao {
    private static final String TAG = StrangerDao.class.getSimpleName();
    private static StrangerDao instance;

    private final SQLiteDatabase writeDb;
    private final SQLiteDatabase readDb;

    private StrangerDao(ApplicationController application) {
        writeDb = AppDatabase.getWritableDb();
        readDb = AppDatabase.getReadableDb();
    }

    public static synchronized StrangerDao getInstance(ApplicationController application) {
        if (instance == null) {
            instance = new StrangerDao(application);
        }

        return instance;
    }

    private void closeCursor(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Removes every stranger row outside any transaction; an exception is only logged.
     */
    public void deleteAllTable() {
        try {
            writeDb.execSQL("delete from STRANGER_TABLE");
        } catch (Exception ex) {
            LogHelper.logInfo(TAG, "deleteAllTable", ex);
        }
    }

    /**
     * Returns an empty list when the handle is null, the table has no rows or the query fails. If
     * mapping fails mid-way, the rows mapped so far are returned.
     */
    public List<StrangerChatInfo> getAllStrangers() {
        List<StrangerChatInfo> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            if (readDb == null) {
                return list;
            }
            String queryString = "Select * from STRANGER_TABLE ";
            cursor = readDb.rawQuery(queryString, null);
            if (cursor != null && cursor.getCount() > 0) {
                list = new ArrayList<>();
                if (cursor.moveToFirst()) {
                    do {
                        StrangerChatInfo stranger = cursorToStranger(cursor);
                        list.add(stranger);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            LogHelper.logInfo(TAG, "Exception", e);
        } finally {
            closeCursor(cursor);
        }
        return list;
    }

    /**
     * Index 0 is the row id, indexes 1 to 6 are the text fields in the order strangerToValues
     * writes them, and index 7 is the create date read as a long.
     */
    public StrangerChatInfo cursorToStranger(Cursor cursor) {
        StrangerChatInfo strangerObj = new StrangerChatInfo();
        strangerObj.setId(cursor.getLong(0));
        strangerObj.setPhoneNumber(cursor.getString(1));
        strangerObj.setMyName(cursor.getString(2));
        strangerObj.setFriendName(cursor.getString(3));
        strangerObj.setAppId(cursor.getString(4));
        strangerObj.setExtraInfo1(cursor.getString(5));
        strangerObj.setExtraInfo2(cursor.getString(6));
        strangerObj.setCreateDate(cursor.getLong(7));
        return strangerObj;
    }

    public void updateStranger(StrangerChatInfo strangerObj) {
        if (strangerObj == null) {
            return;
        }
        try {
            String whereClause = "STRANGER_TABLE = " + strangerObj.getId();
            writeDb.update("STRANGER_TABLE", strangerToValues(strangerObj), whereClause, null);
        } catch (Exception e) {
            LogHelper.logInfo(TAG, "Exception", e);
        }
    }

    public void insertStranger(StrangerChatInfo strangerObj) {

        try {
            long localId;
            // The create date is stamped here before conversion, overwriting any value already on
            // the object. The rowid from insert, or -1 on failure, then becomes the object's id.
            strangerObj.setCreateDate(TimeUtils.getCurrentTime());
            ContentValues values = strangerToValues(strangerObj);
            localId = writeDb.insert("STRANGER_TABLE", null, values);
            strangerObj.setId(localId);
        } catch (Exception e) {
            LogHelper.logInfo(TAG, "Exception", e);
        }
    }

    /**
     * The row id is not put, so SQLite assigns it on insert and updates leave it unchanged.
     */
    private ContentValues strangerToValues(StrangerChatInfo strangerObj) {
        ContentValues values = new ContentValues();
        values.put("STRANGER_PHONE_NUMBER", strangerObj.getPhoneNumber());
        values.put("STRANGER_PHONE_MY_NAME", strangerObj.getMyName());
        values.put("STRANGER_PHONE_FRIEND_NAME", strangerObj.getFriendName());
        values.put("STRANGER_APP_ID", strangerObj.getAppId());
        values.put("STRANGER_UNKNOWN_COLUMN_1", strangerObj.getExtraInfo1());
        values.put("STRANGER_UNKNOWN_COLUMN_2", strangerObj.getExtraInfo2());
        values.put("STRANGER_CREATE_DATE", strangerObj.getCreateDate());
        return values;
    }
}
