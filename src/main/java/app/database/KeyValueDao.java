/*
 * Stores string settings as key/value rows in the config_user table and reads them back as
 * NamedPair objects whose name holds the key. A lazily created singleton keeps read and write
 * handles from AppDatabase. Most methods log and swallow failures, but update does not catch, so
 * its exceptions reach the caller.
 */
package app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.util3.LogHelper;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.NamedPair;

import java.util.ArrayList;

public class KeyValueDao {
    private static final String TAG = "KeyValueDao";
    private static KeyValueDao instance;
    private final SQLiteDatabase readDatabase;
    private final SQLiteDatabase writeDatabase;

    private KeyValueDao(ApplicationController context) {
        this.readDatabase = AppDatabase.getReadableDb();
        this.writeDatabase = AppDatabase.getWritableDb();
    }


    public static synchronized KeyValueDao getInstance(ApplicationController context) {
        if (instance == null)
            instance = new KeyValueDao(context);
        return instance;
    }

    public void deleteAll() {
        try {
            writeDatabase.execSQL("DELETE FROM config_user");
        } catch (Exception e) {
            LogHelper.logInfo(TAG, "deleteAllContact", e);
        }
    }

    /**
     * String.valueOf turns a null key into the text "null", which then matches only a row stored
     * under that literal key.
     */
    public void deleteKey(String key) {
        if (writeDatabase == null) return;
        try {
            String where = "key = ?";
            writeDatabase.delete("config_user", where, new String[]{String.valueOf(key)});
        } catch (Exception e) {
            LogHelper.logInfo(TAG, "Exception", e);
        }
    }

    /**
     * Returns null when the table has no rows, the read handle is null or the query fails.
     */
    public ArrayList<NamedPair> getAll() {
        Cursor cursor = null;
        ArrayList<NamedPair> models = null;
        try {
            if (readDatabase != null)
                cursor = readDatabase.rawQuery("SELECT * FROM config_user", null);
            else return null;
            if (cursor != null && cursor.getCount() > 0) {
                models = new ArrayList<>();
                if (cursor.moveToFirst()) {
                    do {
                        models.add(cursorToModel(cursor));
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            LogHelper.logInfo(TAG, "getAllConfigUser", e);
        } finally {
            closeCursor(cursor);
        }
        return models;
    }

    /**
     * Expects id, key and value as the first three columns, in that order.
     */
    public NamedPair cursorToModel(Cursor cursor) {
        NamedPair model = new NamedPair();
        model.setId(cursor.getLong(0));
        model.setName(cursor.getString(1));
        model.setValue(cursor.getString(2));
        return model;
    }

    public void insert(NamedPair model) {
        try {
            if (writeDatabase == null) return;
            ContentValues values = toValues(model);
            // Writes the new row id back to the model, or -1 if the insert is rejected.
            long id = writeDatabase.insert("config_user", null, values);
            model.setId(id);
        } catch (Exception e) {
            LogHelper.logInfo(TAG, "insertKeyValueModel", e);
        }
    }

    public ContentValues toValues(NamedPair model) {
        ContentValues values = new ContentValues();
        values.put("key", model.getName());
        values.put("value", model.getValue());
        return values;
    }

    /**
     * Matches rows by key, not by id, so the model's id is ignored. A key with no stored row is
     * not inserted, and the call changes nothing.
     */
    public void update(NamedPair model) {
        ContentValues values = new ContentValues();
        values.put("key", model.getName());
        values.put("value", model.getValue());
        String where = "key = ?";
        writeDatabase.update("config_user", values, where, new String[]{String.valueOf(model.getName())});
    }

    private void closeCursor(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }
}
