/*
 * Stores blocked phone numbers as plain strings in the block_number table. A singleton holds read
 * and write handles taken from AppDatabase when it is first created. Each method runs one
 * statement or one transaction against those handles. Every failure is logged through LogHelper
 * and swallowed, so callers never see an exception: failed writes just have no effect, and reads
 * return null.
 */
package app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.util3.LogHelper;
import com.jalrolix.mocha.app.ApplicationController;

import java.util.ArrayList;

public class BlockNumberDao {
    private static final String TAG = ContactDao.class.getSimpleName();
    /**
     * Created lazily by getInstance; no field keeps the context argument.
     */
    private static BlockNumberDao instance;
    private final SQLiteDatabase writeDatabase;
    private final SQLiteDatabase readDatabase;

    private BlockNumberDao(ApplicationController context) {
        this.writeDatabase = AppDatabase.getWritableDb();
        this.readDatabase = AppDatabase.getReadableDb();
    }

    /**
     * Synchronized so two threads calling at the same time cannot both see null and each build an
     * instance.
     */
    public static synchronized BlockNumberDao getInstance(ApplicationController context) {
        if (instance == null)
            instance = new BlockNumberDao(context);
        return instance;
    }

    public void deleteAll() {
        try {
            writeDatabase.execSQL("DELETE FROM block_number");
        } catch (Exception e) {
            LogHelper.logInfo(TAG, "deleteAllTable", e);
        }
    }

    public void deleteNumber(String number) {
        try {
            if (writeDatabase == null) return;
            writeDatabase.delete("block_number", "number =? ", new String[]{number});
        } catch (Exception e) {
            LogHelper.logInfo(TAG, "deleteNumber", e);
        }
    }

    /**
     * Returns null, not an empty list, when the table has no rows, when the read handle is null or
     * when the query throws. A caller must check for null before iterating.
     */
    public ArrayList<String> getAllNumbers() {
        Cursor cursor = null;
        ArrayList<String> numbers = null;
        try {
            if (readDatabase != null)
                cursor = readDatabase.rawQuery("SELECT * FROM block_number", null);
            else return null;
            if (cursor != null && cursor.getCount() > 0) {
                numbers = new ArrayList<>();
                if (cursor.moveToFirst()) {
                    do {
                        // Reads column 0 of a SELECT *, so this relies on the number being the
                        // table's first column.
                        String number = cursor.getString(0);
                        numbers.add(number);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            LogHelper.logInfo(TAG, "getAllContact", e);
        } finally {
            closeCursor(cursor);
        }
        return numbers;
    }

    public void insertListNumber(ArrayList<String> numbers) {
        if (numbers == null || numbers.isEmpty()) return;
        try {
            // All rows go in under one transaction. If any insert throws, setTransactionSuccessful
            // is skipped and endTransaction rolls back every row of the batch.
            // SQLiteDatabase.insert reports a rejected row by returning -1 instead of throwing, so
            // such a row does not stop the others from committing.
            writeDatabase.beginTransaction();
            try {
                for (String number : numbers) {
                    ContentValues values = new ContentValues();
                    values.put("number", number);
                    writeDatabase.insert("block_number", null, values);
                }
                writeDatabase.setTransactionSuccessful();
            } catch (Exception e) {
                LogHelper.logInfo(TAG, "Transaction", e);
            } finally {
                writeDatabase.endTransaction();
            }
        } catch (Exception e) {
            LogHelper.logInfo(TAG, "insertListNumber", e);
        }
    }

    public void insertNumber(String number) {
        try {
            if (writeDatabase == null) return;
            ContentValues values = new ContentValues();
            values.put("number", number);
            writeDatabase.insert("block_number", null, values);
        } catch (Exception e) {
            LogHelper.logInfo(TAG, "insertNumber", e);
        }
    }

    private void closeCursor(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }
}
