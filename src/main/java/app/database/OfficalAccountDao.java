/*
 * Keeps official accounts in the offical table. toContentValues builds rows from OfficialAccount
 * objects, and getOfficalAccountFromCursor reads them back by column position.
 * createOfficalAccount fills a new object, inserts it and copies the returned row id back onto it,
 * while updateOfficalAccount rewrites the row matched by that id. One lazily created instance
 * shares the writable and readable handles from AppDatabase, and all failures are logged rather
 * than thrown.
 */
package app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.OfficialAccount;

import java.util.ArrayList;

import app.util3.LogHelper;

public class OfficalAccountDao {

    private static final String TAG = "OfficalAccountDao";

    private static OfficalAccountDao instance = null;

    private final SQLiteDatabase writeDb, readDb;

    private OfficalAccountDao(ApplicationController app) {
        this.writeDb = AppDatabase.getWritableDb();
        this.readDb = AppDatabase.getReadableDb();
    }

    /**
     * Synchronized so that only one instance is built. The argument is used only by the call that
     * creates it.
     */
    public static synchronized OfficalAccountDao getInstance(ApplicationController application) {
        if (instance == null) {
            instance = new OfficalAccountDao(application);
        }
        return instance;
    }

    private void closeCursor(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Maps columns 0 to 7 in table order. If a parse fails, for example on a null or non-numeric
     * id or state, the exception is logged. The account is then returned with only the fields set
     * before the failure, so callers can get a partly filled object rather than none.
     */
    private OfficialAccount getOfficalAccountFromCursor(Cursor c) {
        OfficialAccount account = new OfficialAccount();
        try {
            account.setId(Integer.parseInt(c.getString(0)));
            account.setServiceId(c.getString(1));
            account.setAlias(c.getString(2));
            account.setAvatarUrl(c.getString(3));
            account.setState(Integer.parseInt(c.getString(4)));
            account.setType(c.getInt(5));
            account.setFollowState(c.getInt(6));
            account.setUuid(c.getString(7));
        } catch (Exception e) {
            LogHelper.logInfo(TAG, "getOfficalAccontFromCursor", e);
        }

        return account;
    }

    /**
     * The id column is left out, so an insert lets SQLite assign it and an update never changes
     * it. The uuid is written to service_action and the follow state to room_state, matching the
     * columns read back at positions 7 and 6.
     */
    private ContentValues toContentValues(OfficialAccount offical) {
        ContentValues values = new ContentValues();
        values.put("offical_id", offical.getServiceId());
        values.put("name", offical.getAlias());
        values.put("avatar_url", offical.getAvatarUrl());
        values.put("state", offical.getState());
        values.put("officer_type", offical.getType());
        values.put("room_state", offical.getFollowState());
        values.put("service_action", offical.getUuid());
        return values;
    }

    public OfficialAccount createOfficalAccount(String serviceId, String alias, String url,
            int state, int type, int roomState) {
        OfficialAccount offical = new OfficialAccount();
        offical.setServiceId(serviceId);
        offical.setAlias(alias);
        offical.setAvatarUrl(url);
        offical.setState(state);
        offical.setType(type);
        offical.setFollowState(roomState);
        // The row id is narrowed from long to int. A failed insert leaves -1, which is insert's
        // failure value, or 0 when an exception was caught.
        long id = insertOfficalAccount(offical);
        offical.setId((int) id);
        return offical;
    }

    public long insertOfficalAccount(OfficialAccount offical) {
        // Stays 0 only when insert throws. Otherwise it holds insert's result: the new row id, or
        // -1 on a failed insert.
        long index = 0;
        try {
            ContentValues content = toContentValues(offical);
            index = writeDb.insert("offical", null, content);
        } catch (Exception ex) {
            LogHelper.logInfo(TAG, "createThread", ex);
        }
        return index;
    }

    public void deleteAllOfficalAccounts() {
        try {
            String sql = "DELETE FROM offical";
            writeDb.execSQL(sql);
        } catch (Exception ex) {
            LogHelper.logInfo(TAG, "deleteAllTable", ex);
        }
    }

    public ArrayList<OfficialAccount> getAllOfficalAccounts() {
        Cursor c = null;
        ArrayList<OfficialAccount> threads = new ArrayList<>();
        try {
            // SELECT * returns every column, so the table's column order decides what
            // getOfficalAccountFromCursor reads at each index.
            c = readDb.rawQuery("SELECT * FROM offical", null);
            if (c != null && c.getCount() > 0) {
                if (c.moveToFirst()) {
                    do {
                        OfficialAccount acc = getOfficalAccountFromCursor(c);
                        threads.add(acc);
                    } while (c.moveToNext());
                }
            }
        } catch (Exception ex) {
            LogHelper.logInfo(TAG, "", ex);
        } finally {
            closeCursor(c);
        }
        // Never null: an empty table or a failed query yields an empty list.
        return threads;
    }

    public void updateOfficalAccount(OfficialAccount offical) {
        // The int id is concatenated into the clause, so id 7 gives "id = 7". If no row has that
        // id, nothing changes and no error is raised.
        String whereClause = "id = " + offical.getId();
        try {
            ContentValues values = toContentValues(offical);
            writeDb.update("offical", values, whereClause, null);
        } catch (Exception ex) {
            LogHelper.logInfo(TAG, "updateOfficalAccount", ex);
        }
    }
}
