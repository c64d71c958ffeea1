/*
 * Persists ChatRoom objects as rows of non_contact_table and reads them back by number.
 * buildContentValues turns ChatRoom getters into named columns for inserts and updates, and
 * fromCursor reads columns back by position. The bulk insert and update methods wrap their loops
 * in one transaction, while the single-row methods write directly. Each insert copies the new row
 * id onto its ChatRoom, because update and delete match rows on non_contact_id.
 */
package app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatRoom;

import java.util.ArrayList;
import java.util.Iterator;

import app.util3.LogHelper;

/**
 * Non-contact table
 */
public class NonContactDao {

    private static final String tag = "NonContactDao";

    private static NonContactDao instance;
    private final SQLiteDatabase writableDb;
    private final SQLiteDatabase readableDb;

    private NonContactDao(ApplicationController app) {
        this.writableDb = AppDatabase.getWritableDb();
        this.readableDb = AppDatabase.getReadableDb();
    }

    private void closeCursor(Cursor c) {
        if (c != null)
            c.close();
    }

    /**
     * Synchronized lazy creation. The argument only matters on the first call, and the constructor
     * ignores it even then.
     */
    public static synchronized NonContactDao getInstance(ApplicationController app) {
        if (instance == null) {
            instance = new NonContactDao(app);
        }
        return instance;
    }

    /**
     * Column names do not follow the getter names: for example, the token goes to
     * non_contact_status and the member count to non_contact_gender. fromCursor has to read these
     * same columns back by index. The id is never put, so insert lets the database assign it and
     * update leaves it unchanged. Last activity is written as text.
     */
    private ContentValues buildContentValues(ChatRoom room) {
        ContentValues values = new ContentValues();
        values.put("non_contact_number", room.getRoomKey());
        values.put("non_contact_state", room.getState());
        values.put("non_contact_status", room.getToken());
        values.put("non_contact_last_avatar", room.getNote());
        values.put("non_contact_gender", room.getMemberCount());
        values.put("non_contact_unknown_column_1", String.valueOf(room.getLastActivity()));
        values.put("non_contact_birthday_string", room.getContent());
        values.put("non_contact_albums", room.getAlias());
        values.put("non_contact_permission", room.getFlags());
        values.put("non_contact_operator", room.getNumber());
        values.put("non_contact_prekey", room.getAlternateName());
        values.put("non_contact_alias_name", room.getDisplayName());
        return values;
    }

    public void deleteAll() {
        try {
            writableDb.execSQL("DELETE FROM non_contact_table");
        } catch (Exception ex) {
            LogHelper.logInfo(tag, "Exception", ex);
        }
    }

    /**
     * Ignores a null room. The row is matched on the room's id, so the room must carry an id set
     * by an insert or by fromCursor.
     */
    public void deleteNonContact(ChatRoom room) {
        if (room == null) return;
        try {
            String where = "non_contact_id = " + room.getId();
            writableDb.delete("non_contact_table", where, null);
        } catch (Exception ex) {
            LogHelper.logInfo(tag, "Exception", ex);
        }
    }

    /**
     * Reads by fixed column index, so it depends on the table's layout. Indexes 6, 7, 8 and 10 are
     * not read. Last activity and expire time are set to -1 rather than taken from the row.
     */
    public ChatRoom fromCursor(Cursor c) {
        ChatRoom room = new ChatRoom();
        room.setId(c.getLong(0));
        room.setRoomKey(c.getString(1));
        room.setState(c.getInt(2));
        room.setToken(c.getString(3));
        room.setNote(c.getString(4));
        room.setMemberCount(c.getInt(5));
        room.setLastActivity(-1L);
        room.setExpireTime(-1L);
        room.setContent(c.getString(9));
        room.setAlias(c.getString(11));
        room.setFlags(c.getInt(12));
        room.setNumber(c.getString(13));
        room.setAlternateName(c.getString(14));
        room.setDisplayName(c.getString(15));

        return room;
    }

    /**
     * Binds the number as a query argument. Returns the first matching row only. Returns null when
     * the handle is missing, when nothing matches, or when the query throws.
     */
    public ChatRoom getNonContactByNumber(String number) {
        ChatRoom room = null;
        Cursor c = null;
        try {
            if (readableDb == null) return null;
            String where = " WHERE non_contact_number =?";
            String GET_FILM_GROUP_ID = "SELECT * FROM non_contact_table" +
                    where;
            c = readableDb.rawQuery(GET_FILM_GROUP_ID, new String[]{number});
            if (c != null && c.getCount() > 0) {
                if (c.moveToFirst()) {
                    room = fromCursor(c);
                }
            }
        } catch (Exception ex) {
            LogHelper.logInfo(tag, "Exception", ex);
        } finally {
            closeCursor(c);
        }
        return room;
    }

    /**
     * A null or empty list does nothing. All inserts share one transaction:
     * setTransactionSuccessful is reached only if the whole loop runs without throwing, so an
     * exception rolls back the batch, and endTransaction in finally always closes it. The outer
     * catch covers a failing beginTransaction. Ids already set on earlier rooms stay set after a
     * rollback.
     */
    public void insertNonContacts(ArrayList<ChatRoom> chatRooms) {
        if (chatRooms == null || chatRooms.isEmpty()) return;
        try {
            writableDb.beginTransaction();
            try {
                Iterator<ChatRoom> iterator = chatRooms.iterator();
                while (iterator.hasNext()) {
                    ChatRoom room = iterator.next();
                    ContentValues values = buildContentValues(room);
                    long id = writableDb.insert("non_contact_table", null, values);
                    // Stores the new row id on the room, or -1 when insert fails without throwing.
                    // In that -1 case the transaction still commits.
                    room.setId(id);
                }
                writableDb.setTransactionSuccessful();
            } catch (Exception ex) {
                LogHelper.logInfo(tag, "Exception", ex);
            } finally {
                writableDb.endTransaction();
            }
        } catch (Exception ex) {
            LogHelper.logInfo(tag, "Exception", ex);
        }
    }

    /**
     * A single insert outside any transaction. A null room makes buildContentValues throw, and the
     * exception is only logged.
     */
    public void insertNonContact(ChatRoom room) {
        try {
            ContentValues values = buildContentValues(room);
            long id = writableDb.insert("non_contact_table", null, values);
            room.setId(id);
        } catch (Exception ex) {
            LogHelper.logInfo(tag, "Exception", ex);
        }
    }

    /**
     * Uses the same transaction pattern as insertNonContacts. A room whose id matches no row
     * simply updates zero rows and does not stop the batch.
     */
    public void updateNonContacts(ArrayList<ChatRoom> chatRooms) {
        if (chatRooms == null || chatRooms.isEmpty()) return;
        try {
            writableDb.beginTransaction();
            try {
                Iterator<ChatRoom> iterator = chatRooms.iterator();
                while (iterator.hasNext()) {
                    ChatRoom room = iterator.next();
                    String where = "non_contact_id = " + room.getId();
                    ContentValues values = buildContentValues(room);
                    writableDb.update("non_contact_table", values, where, null);
                }
                writableDb.setTransactionSuccessful();
            } catch (Exception ex) {
                LogHelper.logInfo(tag, "Exception", ex);
            } finally {
                writableDb.endTransaction();
            }
        } catch (Exception ex) {
            LogHelper.logInfo(tag, "Exception", ex);
        }
    }

    /**
     * Ignores a null room. Otherwise it overwrites every mapped column of the row whose id matches
     * the room's id.
     */
    public void updateNonContact(ChatRoom room) {
        if (room == null) return;
        try {
            String where = "non_contact_id = " + room.getId();
            ContentValues values = buildContentValues(room);
            writableDb.update("non_contact_table", values, where, null);
        } catch (Exception ex) {
            LogHelper.logInfo(tag, "Exception", ex);
        }
    }
}
