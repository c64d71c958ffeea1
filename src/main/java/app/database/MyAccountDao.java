/*
 * Stores and loads the signed-in user's own account as a row of the my_account table. One lazily
 * created instance holds the writable and readable handles from AppDatabase. getMyAccount reads
 * the first row and maps its columns by position into a UserInfo2, saveMyAccount writes one with
 * replace-on-conflict, and deleteAllMyAccounts empties the table. Every method logs and swallows
 * its exceptions instead of throwing them.
 */
package app.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.UserInfo2;

import app.util3.LogHelper;

public class MyAccountDao {

    private static final String TAG = "MyAccountDao";
    private static MyAccountDao instance;
    /**
     * Both handles are fetched once in the constructor and reused by every call; nothing in this
     * class opens or closes them.
     */
    private final SQLiteDatabase writeDb, readDb;

    private MyAccountDao(ApplicationController app) {
        this.writeDb = AppDatabase.getWritableDb();
        this.readDb = AppDatabase.getReadableDb();
    }

    /**
     * Synchronized so that concurrent first calls build only one instance. The argument matters
     * only on the call that creates it; later calls return the existing object.
     */
    public static synchronized MyAccountDao getInstance(ApplicationController application) {
        if (instance == null) {
            instance = new MyAccountDao(application);
        }
        return instance;
    }

    /**
     * Reads by column index, so the indexes must follow the table's column order, and the caller
     * must already have moved the cursor onto a row. Returns null for a null or empty cursor.
     * Gender is read as text and parsed, so a null or non-numeric value throws
     * NumberFormatException, which getMyAccount catches, giving a null result.
     */
    private UserInfo2 getMyAccountFromCursor(Cursor cursor) {
        if (cursor == null || cursor.getCount() <= 0) {
            return null;
        }

        UserInfo2 userInfo = new UserInfo2();

        userInfo.setId(cursor.getLong(0));
        userInfo.setActive(cursor.getInt(1) > 0);
        userInfo.setJidNumber(cursor.getString(2));
        userInfo.setName(cursor.getString(3));
        userInfo.setToken(cursor.getString(4));
        userInfo.setLastChangeAvatar(cursor.getString(5));
        userInfo.setStatus(cursor.getString(6));
        userInfo.setGender(Integer.parseInt(cursor.getString(7)));
        userInfo.setBirthday(cursor.getString(8));
        userInfo.setRegionCode(cursor.getString(9));
        userInfo.setBirthdayString(cursor.getString(10));
        userInfo.setAvatarPath(cursor.getString(11));
        userInfo.setHidden(cursor.getInt(12) != 0);
        userInfo.setPermission(cursor.getInt(13));
        userInfo.setEmail(cursor.getString(14));
        userInfo.setDescription(cursor.getString(15));
        userInfo.setCoverPath(cursor.getString(16));
        userInfo.setPreKey(cursor.getString(17));
        return userInfo;
    }

    /**
     * xoa tat ca table
     */
    public void deleteAllMyAccounts() {
        try {
            String sql = "DELETE FROM my_account";
            // Removes every row. A failure is only logged, so the caller gets no signal that the
            // table was not cleared.
            writeDb.execSQL(sql);
        } catch (Exception ex) {
            LogHelper.logInfo(TAG, "deleteAllTable", ex);
        }
    }

    public UserInfo2 getMyAccount() {
        UserInfo2 contact = null;
        Cursor c = null;
        try {
            // The limit of 1 means at most one row comes back, even if the table holds several.
            c = readDb.query("my_account", null, null, null, null, null,
                    "null DESC", "1");
            if (c == null) {
                return null;
            }
            // The result of moveToFirst is not checked here; an empty result is handled by the
            // count check in getMyAccountFromCursor, which returns null.
            c.moveToFirst();
            contact = getMyAccountFromCursor(c);
        } catch (Exception ex) {
            LogHelper.logInfo(TAG, "Exception", ex);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return contact;
    }

    /**
     * Writes the account as the single my_account row, replacing the row of the same id.
     */
    public void saveMyAccount(UserInfo2 info) {
        try {
            android.content.ContentValues v = new android.content.ContentValues();
            v.put("id", info.getId());
            v.put("is_active", info.isActive() ? 1 : 0);
            v.put("phone_number", info.getJidNumber());
            v.put("name", info.getName());
            v.put("token", info.getToken());
            v.put("avatar_last_change", info.getLastChangeAvatar());
            v.put("status", info.getStatus());
            v.put("gender", info.getGender());
            v.put("birthday", String.valueOf(info.getBirthday()));
            v.put("region_code", info.getRegionCode());
            v.put("birthday_string", info.getBirthdayString());
            v.put("avatar_path", info.getAvatarPath());
            v.put("need_upload", info.isHidden() ? 1 : 0); // read back as hidden (column 12)
            v.put("permission", info.getPermission());
            v.put("avno_number", info.getAvnoNumber());
            v.put("prekey", info.getPreKey());
            // CONFLICT_REPLACE deletes any existing row that clashes on a unique key and then
            // inserts this one. When id is that key, saving twice with id 5 leaves a single row
            // for id 5.
            writeDb.insertWithOnConflict("my_account", null, v, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception ex) {
            LogHelper.logInfo(TAG, "saveMyAccount", ex);
        }
    }
}
