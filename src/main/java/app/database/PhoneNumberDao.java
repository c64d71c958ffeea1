/*
 * Manages the phone_number table of Contact rows, each keyed by number_id and grouped by
 * contact_id. Rows are written through toContentValues and read back by column position in
 * getPhoneNumberFromCursor. The add_roster flag is handled apart from those two:
 * getPhoneNumberUnSendRoster selects rows where it is 0, and updateAllStateRoster and
 * updateListPhoneNumberRosterState set it to 1. Each batch insert, update or delete runs in one
 * transaction, so an exception during a batch rolls back the whole batch. All errors are logged
 * and swallowed.
 */
package app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.Contact;

import java.util.ArrayList;

import app.helper.MoneyFormatter;
import app.util3.LogHelper;

public class PhoneNumberDao {

    private static final String TAG = "PhoneNumberDao";
    private static PhoneNumberDao instance = null;
    /**
     * Both handles are fetched once. getAllPhoneNumber and insertListPhoneNumber check them for
     * null; the other methods use them directly.
     */
    private final SQLiteDatabase readDb, writeDb;

    private PhoneNumberDao(ApplicationController app) {
        this.readDb = AppDatabase.getReadableDb();
        this.writeDb = AppDatabase.getWritableDb();
    }

    public static synchronized PhoneNumberDao getInstance(ApplicationController application) {
        if (instance == null) {
            instance = new PhoneNumberDao(application);
        }
        return instance;
    }

    /**
     * The DAO keeps no rows in memory; after a large sync this hands back the memory SQLite holds
     * for its page cache but no longer needs.
     */
    public void clearCache() {
        // This is a static call, so it acts for SQLite across the whole process and not only for
        // this table.
        SQLiteDatabase.releaseMemory();
    }

    private void closeCursor(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * xoa phone number
     */
    public void deleteAllPhoneNumbers() {
        try {
            String sql = "DELETE FROM phone_number";
            writeDb.execSQL(sql);
        } catch (Exception e) {
            LogHelper.logInfo(TAG, "deleteAllContact", e);
        }
    }

    /**
     * delete list phone numbers
     */
    public void deleteListPhoneNumber(ArrayList<Contact> phoneNumbers) {
        // A null or empty list returns before any transaction is opened.
        if (phoneNumbers == null || phoneNumbers.isEmpty()) {
            return;
        }
        try {
            // All deletes share one transaction. A thrown exception skips
            // setTransactionSuccessful, so endTransaction rolls back every delete done so far. A
            // number_id with no matching row simply deletes nothing.
            writeDb.beginTransaction();
            try {
                for (Contact phoneNumber : phoneNumbers) {
                    writeDb.delete("phone_number", "number_id = ?",
                            new String[]{phoneNumber.getNumberId()});
                }
                writeDb.setTransactionSuccessful();
            } catch (Exception e) {
                LogHelper.logInfo(TAG, "transaction deleteListPhoneNumber", e);
            } finally {
                writeDb.endTransaction();
            }
        } catch (Exception ex) {
            LogHelper.logInfo(TAG, "deleteListPhoneNumber", ex);
        }
    }

    /**
     * delete phone number by contact id
     */
    public void deletePhoneNumbersByContact(String contactId) {
        // A null id returns early. An id with no rows deletes nothing.
        if (contactId == null) {
            return;
        }
        try {
            writeDb.delete("phone_number", "contact_id = ?",
                    new String[]{contactId});
        } catch (Exception ex) {
            LogHelper.logInfo(TAG, "deleteListPhoneNumber", ex);
        }
    }

    /**
     * get phone number o database
     */
    public ArrayList<Contact> getAllPhoneNumber() {
        // Stays null unless the query returns at least one row. An empty table, a null read handle
        // or a failed query all give null, unlike getPhoneNumberUnSendRoster, which returns an
        // empty list.
        ArrayList<Contact> list = null;
        Cursor c = null;
        try {
            if (readDb == null) {
                return null;
            }
            c = readDb.rawQuery("SELECT * FROM phone_number", null);
            if (c != null && c.getCount() > 0) {
                list = new ArrayList<>();
                if (c.moveToFirst()) {
                    do {
                        list.add(getPhoneNumberFromCursor(c));
                    } while (c.moveToNext());
                }
            }
        } catch (Exception ex) {
            LogHelper.logInfo(TAG, "getAllPhoneNumber", ex);
        } finally {
            closeCursor(c);
        }
        return list;
    }

    public ArrayList<Contact> getPhoneNumberUnSendRoster() {
        Cursor c = null;
        ArrayList<Contact> list = new ArrayList<>();
        try {
            String selectQuery =
                    "SELECT * FROM phone_number WHERE add_roster = 0";
            // Rows still at 0 have not yet been set by updateAllStateRoster or
            // updateListPhoneNumberRosterState.
            c = readDb.rawQuery(selectQuery, null);
            /** looping through all rows and adding to list */
            if (c.moveToFirst()) {
                do {
                    list.add(getPhoneNumberFromCursor(c));
                } while (c.moveToNext());
            }
        } catch (Exception ex) {
            LogHelper.logInfo(TAG, "getPhoneNumberUnSendRoster", ex);
        } finally {
            closeCursor(c);
        }
        return list;
    }

    /**
     * Reads by column index, so the indexes must match the column order that SELECT * returns;
     * columns 12 and 15 are not read. The cursor must already be on a row, and it is not moved
     * here.
     */
    public Contact getPhoneNumberFromCursor(Cursor c) {
        Contact phoneNumber = new Contact();

        phoneNumber.setNumberId(c.getString(0));
        /** for number string */
        phoneNumber.setNumber(c.getString(1));
        /** for status */
        phoneNumber.setStatus(c.getString(2));
        /** for last change avatar */
        phoneNumber.setLastChangeAvatar(c.getString(3));
        /** for state */
        phoneNumber.setState(c.getInt(4));
        /** for is new */
        int isNew = c.getInt(5);
        phoneNumber.setIsNew(isNew);
        phoneNumber.setContactId(c.getString(6));
        /** name */
        phoneNumber.setName(c.getString(7));
        phoneNumber.setAddRoster(c.getInt(8));
        phoneNumber.setNameUnicode(c.getString(9));
        phoneNumber.setFavorite(c.getInt(10));
        phoneNumber.setGender(c.getInt(11));

        /* fall back to the number when the stored value is empty */
        String nameDb = c.getString(13);
        // For example, a row with number "12345" and an empty column 13 gets "12345" as its E.164
        // number.
        nameDb = TextUtils.isEmpty(nameDb) ? phoneNumber.getNumber() : nameDb;
        phoneNumber.setNumberE164(nameDb);

        phoneNumber.setBirthdayString(c.getString(14));

        phoneNumber.setAlbums(c.getString(16));

        phoneNumber.setPermission(c.getInt(17));

        phoneNumber.setOperator(c.getString(18));

        phoneNumber.setPreKey(c.getString(19));

        phoneNumber.setAliasName(c.getString(20));
        return phoneNumber;
    }

    /**
     * insert list phone number
     */
    public void insertListPhoneNumber(ArrayList<Contact> list, PhoneNumberUtil phoneNumberUtil,
            String countryCode) {
        if (list == null || list.isEmpty()) {
            return;
        }
        try {
            if (writeDb == null) {
                return;
            }

            writeDb.beginTransaction();
            try {
                for (Contact rowData : list) {
                    // toContentValues leaves out add_roster, so it is added here from the contact.
                    ContentValues values = toContentValues(rowData);
                    values.put("add_roster", rowData.getAddRoster());
                    // insert reports a constraint failure as -1 without throwing. Such a row is
                    // skipped while the rest of the batch is still committed.
                    writeDb.insert("phone_number", null, values);
                }
                // Reached only if no insert threw; otherwise endTransaction rolls back every row
                // of this batch.
                writeDb.setTransactionSuccessful();
            } catch (Exception e) {
                LogHelper.logInfo(TAG, "Exception", e);
            } finally {
                writeDb.endTransaction();
            }
        } catch (Exception ex) {
            LogHelper.logInfo(TAG, "Exception", ex);
        }
    }

    /**
     * @return ContentValues from phoneNumber to insert database
     */
    public ContentValues toContentValues(Contact phoneNumber) {
        // Leaves out add_roster, which callers add only when they mean to write it. An update
        // without it keeps the stored flag.
        ContentValues values = new ContentValues();
        values.put("number_id", phoneNumber.getNumberId());
        values.put("number", phoneNumber.getNumber());
        values.put("status", phoneNumber.getStatus());
        values.put("lc_avatar", phoneNumber.getLastChangeAvatar());
        values.put("state", phoneNumber.getState());
        values.put("is_new", phoneNumber.getIsNew());
        values.put("contact_id", phoneNumber.getContactId());
        values.put("name", phoneNumber.getName());

        // This is a side effect on the passed contact: every call sets its original name to its
        // current name, whether or not the values are later written.
        phoneNumber.setOriginalName(phoneNumber.getName());
        values.put("name_unicode", phoneNumber.getNameUnicode());
        values.put("favorite", phoneNumber.getFavorite());
        values.put("gender", phoneNumber.getGender());
        values.put("number_format_e164", phoneNumber.getNumberE164());
        values.put("birthday_string", phoneNumber.getBirthdayString());
        values.put("albums", phoneNumber.getAlbums());
        values.put("permission", phoneNumber.getPermission());

        values.put("operator", phoneNumber.getOperator());
        values.put("prekey", phoneNumber.getPreKey());
        values.put("alias_name", phoneNumber.getAliasName());
        return values;
    }

    /**
     * danh dau cac phone sent roster
     */
    public void updateAllStateRoster() {

        try {
            LogHelper.logDebug(TAG, " update all state roster: ");
            ContentValues values = new ContentValues();
            values.put("add_roster", 1);
            // A null where clause updates every row, marking all stored numbers, not only those
            // just sent.
            writeDb.update("phone_number", values, null, null);
            LogHelper.logDebug(TAG, " update all state roster end: ");
        } catch (Exception e) {
            LogHelper.logInfo(TAG, "updateListPhoneNumber", e);
        }
    }

    /**
     * update list phone
     */
    public void updateListPhoneNumber(ArrayList<Contact> list, boolean isContact) {
        if (list == null || list.isEmpty()) {
            return;
        }

        try {
            writeDb.beginTransaction();
            try {
                for (Contact phoneNumber : list) {
                    // name_unicode is recomputed from the current name before the values are
                    // built, so a renamed contact gets a matching name_unicode. The Contact object
                    // itself is changed too.
                    String formatName = MoneyFormatter.getInstance().convertUnicode(phoneNumber.getName());
                    phoneNumber.setNameUnicode(formatName);
                    ContentValues values = toContentValues(phoneNumber);
                    // Without isContact, add_roster is left out of the update and keeps its stored
                    // value.
                    if (isContact) {
                        values.put("add_roster", phoneNumber.getAddRoster());
                    }
                    // Rows are matched by number_id. A contact with no matching row is passed over
                    // without error, because update only reports zero changed rows.
                    writeDb.update("phone_number", values,
                            "number_id = ?",
                            new String[]{phoneNumber.getNumberId()});
                }
                writeDb.setTransactionSuccessful();
            } catch (Exception e) {
                LogHelper.logInfo(TAG, "transaction updateListPhoneNumber", e);
            } finally {
                writeDb.endTransaction();
            }
        } catch (Exception ex) {
            LogHelper.logInfo(TAG, "updateListPhoneNumber", ex);
        }
    }

    /**
     * mark list phone as sent roster
     */
    public void updateListPhoneNumberRosterState(ArrayList<Contact> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        try {
            writeDb.beginTransaction();
            try {
                // One ContentValues holding add_roster 1 is reused for every update.
                ContentValues values = new ContentValues();
                for (Contact phoneNumber : list) {
                    // The contact is marked before its row is written, and it stays marked even if
                    // the transaction is later rolled back.
                    phoneNumber.setAddRoster(1);
                    values.put("add_roster", 1);
                    // Matches by number, not number_id, so every row sharing that number is
                    // marked. For example, two contacts that both hold 12345 are both set to 1.
                    writeDb.update("phone_number", values, "number = ?",
                            new String[]{phoneNumber.getNumber()});
                }
                writeDb.setTransactionSuccessful();
            } catch (Exception e) {
                LogHelper.logInfo(TAG, "transaction updateListPhoneNumber", e);
            } finally {
                writeDb.endTransaction();
            }
        } catch (Exception ex) {
            LogHelper.logInfo(TAG, "updateListPhoneNumber", ex);
        }
    }

    /**
     * update phone number
     */
    public void updatePhoneNumber(Contact phoneNumber, boolean isContact) {
        if (phoneNumber == null) {
            return;
        }
        try {
            // The name conversion, the building of the values and the update share one
            // transaction. An exception in any of them leaves the row unchanged.
            writeDb.beginTransaction();
            try {
                String formatName = MoneyFormatter.getInstance().convertUnicode(phoneNumber.getName());
                phoneNumber.setNameUnicode(formatName);
                ContentValues values = toContentValues(phoneNumber);
                if (isContact) {
                    values.put("add_roster", phoneNumber.getAddRoster());
                }
                writeDb.update("phone_number", values, "number_id = ?",
                        new String[]{phoneNumber.getNumberId()});
                writeDb.setTransactionSuccessful();
            } catch (Exception e) {
                LogHelper.logInfo(TAG, "transaction updatePhoneNumber", e);
            } finally {
                writeDb.endTransaction();
            }
        } catch (Exception ex) {
            LogHelper.logInfo(TAG, "updatePhoneNumber", ex);
        }
    }
}
