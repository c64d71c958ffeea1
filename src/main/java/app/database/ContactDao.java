/*
 * Mirrors phone contacts into the contact table, keyed by contact_id, with single and batch
 * insert, update and delete. Every write goes through toValues, which derives a converted name
 * with MoneyFormatter for the name_unicode column. cursorToContact reads that column back into
 * note. Batch methods wrap their statements in one transaction, so an exception thrown midway
 * rolls back the whole batch. Failures are logged and swallowed.
 */
package app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.helper.MoneyFormatter;
import app.util3.LogHelper;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.PhoneContact;

import java.util.ArrayList;

public class ContactDao {
    private static final String TAG = "ContactDao";
    private static ContactDao instance;
    private final SQLiteDatabase readDatabase;
    private final SQLiteDatabase writeDatabase;

    private ContactDao(ApplicationController context) {
        this.readDatabase = AppDatabase.getReadableDb();
        this.writeDatabase = AppDatabase.getWritableDb();
    }

    /**
     * Maps columns by position: contact id, name, favorite, converted name into note, and the
     * alias column into group name. This matches the order in which toValues writes them.
     */
    private PhoneContact cursorToContact(Cursor cursor) {
        PhoneContact contact = new PhoneContact();
        contact.setContactId(cursor.getString(0));
        contact.setName(cursor.getString(1));
        contact.setFavorite(cursor.getInt(2));
        contact.setNote(cursor.getString(3));
        contact.setGroupName(cursor.getString(4));
        return contact;
    }

    private void closeCursor(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }

    public static synchronized ContactDao getInstance(ApplicationController context) {
        if (instance == null)
            instance = new ContactDao(context);
        return instance;
    }

    public void deleteAll() {
        try {
            writeDatabase.execSQL("DELETE FROM contact");
        } catch (Exception e) {
            LogHelper.logInfo(TAG, "deleteAllTable", e);
        }
    }

    public void deleteById(String contactId) {
        try {
            writeDatabase.delete("contact", "contact_id = ?", new String[]{contactId});
        } catch (Exception e) {
            LogHelper.logInfo(TAG, "deleteContact", e);
        }
    }

    /**
     * A null or empty list returns before any transaction is opened.
     */
    public void deleteList(ArrayList<PhoneContact> listContact) {
        if (listContact == null || listContact.size() <= 0) return;
        try {
            if (writeDatabase == null) return;
            writeDatabase.beginTransaction();
            try {
                for (PhoneContact contact : listContact) {
                    String where = "contact_id = ?";
                    // An id with no stored row deletes nothing and does not abort the transaction.
                    writeDatabase.delete("contact", where, new String[]{String.valueOf(contact.getContactId())});
                }
                writeDatabase.setTransactionSuccessful();
            } catch (Exception e) {
                LogHelper.logInfo(TAG, "transaction", e);
            } finally {
                writeDatabase.endTransaction();
            }
        } catch (Exception e) {
            LogHelper.logInfo(TAG, "deleteListContact", e);
        }
    }

    /**
     * Returns null when the table is empty, the read handle is null or the query fails; otherwise
     * it returns every row.
     */
    public ArrayList<PhoneContact> getAll() {
        Cursor cursor = null;
        ArrayList<PhoneContact> contacts = null;
        try {
            if (readDatabase != null)
                cursor = readDatabase.rawQuery("SELECT * FROM contact", null);
            else return null;
            if (cursor != null && cursor.getCount() > 0) {
                contacts = new ArrayList<>();
                if (cursor.moveToFirst()) {
                    do {
                        contacts.add(cursorToContact(cursor));
                    } while (cursor.moveToNext());
                }
            }
        } catch (OutOfMemoryError e) {
            LogHelper.logInfo(TAG, "getAllContact", e);
        } catch (Exception e) {
            LogHelper.logInfo(TAG, "getAllContact", e);
        } finally {
            closeCursor(cursor);
        }
        return contacts;
    }

    public PhoneContact getById(String contactId) {
        // The trim runs before the try, so a null id throws NullPointerException to the caller
        // rather than being logged. Surrounding spaces are dropped before matching, so " 42 "
        // finds the row stored as "42".
        contactId = contactId.trim();
        Cursor cursor = null;
        PhoneContact contact = null;
        try {
            if (readDatabase == null) {
                return null;
            }
            String select = "SELECT * FROM contact WHERE contact_id = ?";
            cursor = readDatabase.rawQuery(select, new String[]{contactId});
            if (cursor != null && cursor.moveToFirst()) {
                // If several rows share the id, the loop keeps the last one.
                do {
                    contact = cursorToContact(cursor);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            LogHelper.logInfo(TAG, "getContactFromId", e);
        } finally {
            closeCursor(cursor);
        }
        return contact;
    }

    public void insert(PhoneContact contact) {
        try {
            ContentValues values = toValues(contact);
            writeDatabase.insert("contact", null, values);
        } catch (Exception e) {
            LogHelper.logInfo(TAG, "insertContact", e);
        }
    }

    /**
     * Inserts the whole list in one transaction; if any insert throws, none of the batch is kept.
     * A row that breaks a table constraint makes insert return -1 rather than throw, so the other
     * rows still commit.
     */
    public void insertList(ArrayList<PhoneContact> listContact) {
        if (listContact == null || listContact.isEmpty()) return;
        try {
            writeDatabase.beginTransaction();
            try {
                for (PhoneContact contact : listContact) {
                    ContentValues values = toValues(contact);
                    writeDatabase.insert("contact", null, values);
                }
                writeDatabase.setTransactionSuccessful();
            } catch (Exception e) {
                LogHelper.logInfo(TAG, "insertListContact", e);
            } finally {
                writeDatabase.endTransaction();
            }
        } catch (Exception e) {
            LogHelper.logInfo(TAG, "insertListContact", e);
        }
    }

    private ContentValues toValues(PhoneContact contact) {
        ContentValues values = new ContentValues();
        values.put("contact_id", contact.getContactId());
        values.put("name", contact.getName());
        values.put("favorite", contact.getFavorite());
        // the converted name is also kept on the contact itself
        contact.setNote(MoneyFormatter.getInstance().convertToUnicode(contact.getName()));
        values.put("name_unicode", contact.getNote());
        values.put("alias_name", contact.getGroupName());
        return values;
    }

    /**
     * Also rewrites contact_id with the same value and recomputes name_unicode from the current
     * name, so the converted name stays in step after a rename. If no row matches, nothing is
     * written.
     */
    public void update(PhoneContact contact) {
        try {
            ContentValues values = toValues(contact);
            writeDatabase.update("contact", values, "contact_id = ?", new String[]{contact.getContactId()});
        } catch (Exception e) {
            LogHelper.logInfo(TAG, "updateContact", e);
        }
    }

    /**
     * Works like update for many contacts in one transaction. A null write handle or an empty list
     * returns without touching the database.
     */
    public void updateList(ArrayList<PhoneContact> listContact) {
        if (listContact == null || listContact.isEmpty()) return;
        try {
            if (writeDatabase == null) return;
            writeDatabase.beginTransaction();
            try {
                for (PhoneContact contact : listContact) {
                    ContentValues values = toValues(contact);
                    writeDatabase.update("contact", values, "contact_id = ?", new String[]{contact.getContactId()});
                }
                writeDatabase.setTransactionSuccessful();
            } catch (Exception e) {
                LogHelper.logInfo(TAG, "transaction updateListContact", e);
            } finally {
                writeDatabase.endTransaction();
            }
        } catch (Exception e) {
            LogHelper.logInfo(TAG, "updateListContact", e);
        }
    }
}
