/*
 * Data access for three sticker tables in the app's SQLite database: collections, downloaded
 * sticker items and recently used stickers. One shared instance is created on the first
 * getInstance call and keeps the writable and readable handles from AppDatabase for its lifetime.
 * The three readers run SELECT * and map each row by column position through the cursorTo*
 * methods, so they depend on each table's column order. Writers turn model objects into
 * ContentValues through the private *ToValues helpers, and the list variants wrap all their rows
 * in one transaction. Most methods catch and log exceptions instead of throwing, so callers see
 * failures only as empty lists, unchanged rows or -1 ids.
 */
package app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.StickerCollection;
import com.jalrolix.mocha.database.model.StickerItem;

import java.util.ArrayList;
import java.util.List;

import app.helper.MoneyFormatter;
import app.util3.LogHelper;

public class StickerDao {
    private static final String TAG = StickerDao.class.getSimpleName();
    /**
     * Created lazily; the synchronized getInstance keeps two threads from each building one.
     */
    private static StickerDao mInstance;
    private final SQLiteDatabase writeDb;
    private final SQLiteDatabase readDb;

    /**
     * Both handles are fetched once here and reused by every call. Most methods below check for a
     * null handle before using it.
     */
    private StickerDao(ApplicationController application) {
        writeDb = AppDatabase.getWritableDb();
        readDb = AppDatabase.getReadableDb();
    }

    public static synchronized StickerDao getInstance(ApplicationController application) {
        if (mInstance == null) {
            mInstance = new StickerDao(application);
        }

        return mInstance;
    }

    /**
     * Clears the collection and sticker item tables but not sticker_recent_table. The two deletes
     * run outside a transaction, so if the second throws, the first stays done.
     */
    public void deleteAllTable() {
        try {
            writeDb.execSQL("delete from STICKER_COLLECTION");
            writeDb.execSQL("delete from sticker_table");
        } catch (Exception ex) {
            LogHelper.logInfo(TAG, "deleteAllTable", ex);
        }
    }


    private void closeCursor(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Returns an empty list, never null, when the handle is null, the table is empty or the query
     * throws. Rows are added in cursor order, and the cursor is closed in finally on every path.
     */
    public List<StickerCollection> getAllStickerCollections() {
        List<StickerCollection> listCollections = new ArrayList<>();
        Cursor cursor = null;
        try {
            if (readDb == null) {
                return listCollections;
            }
            String queryString = "SELECT * FROM STICKER_COLLECTION";
            cursor = readDb.rawQuery(queryString, null);
            if (cursor != null && cursor.getCount() > 0) {
                listCollections = new ArrayList<>();
                if (cursor.moveToFirst()) {
                    do {
                        StickerCollection collection = cursorToCollection(cursor);
                        listCollections.add(collection);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            LogHelper.logInfo(TAG, "getAllStrangerPhoneNumber ", e);
        } finally {
            closeCursor(cursor);
        }
        return listCollections;
    }

    /**
     * Same pattern over sticker_table. If mapping throws part way through, the items read so far
     * are still returned.
     */
    public ArrayList<StickerItem> getAllStickersDownload() {
        ArrayList<StickerItem> stickerItems = new ArrayList<>();
        Cursor cursor = null;
        try {
            if (readDb == null) {
                return stickerItems;
            }
            String queryString = "Select * from sticker_table ";
            cursor = readDb.rawQuery(queryString, null);
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    StickerItem stickerItem = cursorToSticker(cursor);
                    stickerItems.add(stickerItem);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            LogHelper.logInfo(TAG, "Exception", e);
        } finally {
            closeCursor(cursor);
        }
        return stickerItems;
    }

    /**
     * Items come from cursorToRecent, so they carry only id, item id, collection id and recent
     * time. Every other StickerItem field keeps whatever new StickerItem() sets.
     */
    public ArrayList<StickerItem> getAllStickerRecent() {
        ArrayList<StickerItem> stickerItems = new ArrayList<>();
        Cursor cursor = null;
        try {
            if (readDb == null) {
                return stickerItems;
            }
            String queryString = "Select * from sticker_recent_table ";
            cursor = readDb.rawQuery(queryString, null);
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    StickerItem stickerItem = cursorToRecent(cursor);
                    stickerItems.add(stickerItem);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            LogHelper.logInfo(TAG, "Exception", e);
        } finally {
            closeCursor(cursor);
        }
        return stickerItems;
    }

    /**
     * Maps one row by position, from index 0 for the local id and 1 for the server id up to index
     * 17 for order. A change to the STICKER_COLLECTION column order must be mirrored here. The
     * flags at indexes 3 and 10 become booleans by treating any non-zero value as true, which
     * matches the 1/0 written by collectionToValues.
     */
    public StickerCollection cursorToCollection(Cursor cursor) {
        StickerCollection collection = new StickerCollection();
        collection.setLocalId(cursor.getInt(0));
        collection.setServerId(cursor.getInt(1));
        collection.setNumberSticker(cursor.getInt(2));
        collection.setDownloaded(cursor.getInt(3) != 0);
        collection.setCollectionIconPath(cursor.getString(4));
        collection.setCollectionName(cursor.getString(5));
        collection.setCollectionType(cursor.getInt(6));
        collection.setCollectionPreviewPath(cursor.getString(7));
        // lastSticky is stored as text, since collectionToValues writes it with String.valueOf, so
        // it is parsed back here with 0L passed as the fallback argument.
        collection.setLastSticky(MoneyFormatter.parseLong(cursor.getString(8), 0L));
        collection.setCollectionState(cursor.getInt(9));
        collection.setIsNew(cursor.getInt(10) != 0);
        collection.setIsDefault(cursor.getInt(11));
        collection.setLastLocalUpdate(cursor.getLong(12));
        collection.setCollectionPrefix(cursor.getString(13));
        collection.setIsSticky(cursor.getInt(14));
        collection.setLastServerUpdate(cursor.getLong(15));
        collection.setLastInfoUpdate(cursor.getLong(16));
        collection.setOrder(cursor.getInt(17));
        return collection;
    }

    /**
     * Positional mapping for sticker_table. Index 0 is the row id that later goes into the
     * sticker_id where clauses. Indexes 6 and 7 turn the stored 1/0 download flags back into
     * booleans.
     */
    public StickerItem cursorToSticker(Cursor cursor) {
        StickerItem item = new StickerItem();
        item.setId(cursor.getLong(0));
        item.setItemId(cursor.getInt(1));
        item.setCollectionId(cursor.getInt(2));
        item.setType(cursor.getString(3));
        item.setImagePath(cursor.getString(4));
        item.setVoicePath(cursor.getString(5));
        item.setDownloadImage(cursor.getInt(6) != 0);
        item.setDownloadVoice(cursor.getInt(7) != 0);
        return item;
    }

    /**
     * Reads indexes 0, 1, 3 and 4 only; index 2 of the recent row is not read.
     */
    public StickerItem cursorToRecent(Cursor cursor) {
        StickerItem item = new StickerItem();
        item.setId(cursor.getLong(0));
        item.setItemId(cursor.getInt(1));
        item.setCollectionId(cursor.getInt(3));
        item.setRecentTime(cursor.getLong(4));

        return item;
    }

    /**
     * Inserts one collection in a transaction and writes the new rowid back into the object.
     * SQLiteDatabase.insert returns -1 on failure without throwing, so the object can end up with
     * local id -1.
     */
    public void insertStickerCollection(StickerCollection stickerCollection) {
        if (stickerCollection == null) {
            return;
        }

        try {

            if (writeDb == null) return;

            writeDb.beginTransaction();

            ContentValues values;
            long localId;
            try {
                values = collectionToValues(stickerCollection);
                localId = writeDb.insert("STICKER_COLLECTION", null, values);
                stickerCollection.setLocalId(localId);

                // Success is marked only after the insert, so endTransaction commits. An exception
                // before this line skips it, and endTransaction then rolls the transaction back.
                writeDb.setTransactionSuccessful();
            } catch (Exception e) {
                LogHelper.logInfo(TAG, "Exception", e);
            } finally {
                writeDb.endTransaction();
            }
        } catch (Exception e) {
            LogHelper.logInfo(TAG, "Exception", e);
        }
    }

    /**
     * Inserts every item in one transaction and sets each item's id from the returned rowid. If
     * any insert throws, the whole batch is rolled back, but items handled before the failure keep
     * the ids they were given.
     */
    public void insertStickers(List<StickerItem> stickerItems) {
        if (stickerItems == null || stickerItems.isEmpty()) {
            return;
        }

        try {

            if (writeDb == null) return;

            writeDb.beginTransaction();

            ContentValues values;
            long id;
            try {
                for (StickerItem stickerItem : stickerItems) {
                    values = stickerToValues(stickerItem);
                    id = writeDb.insert("sticker_table", null, values);
                    stickerItem.setId(id);
                }

                writeDb.setTransactionSuccessful();
            } catch (Exception e) {
                LogHelper.logInfo(TAG, "Exception", e);
            } finally {
                writeDb.endTransaction();
            }
        } catch (Exception e) {
            LogHelper.logInfo(TAG, "Exception", e);
        }
    }

    /**
     * List overload of the single-collection insert. It follows the same transaction and
     * write-back rules as insertStickers, applied to local ids.
     */
    public void insertStickerCollection(List<StickerCollection> listCollections) {
        if (listCollections == null || listCollections.isEmpty()) {
            return;
        }

        try {

            if (writeDb == null) return;

            writeDb.beginTransaction();

            ContentValues values;
            long localId;
            try {
                for (StickerCollection stickerCollection : listCollections) {
                    values = collectionToValues(stickerCollection);
                    localId = writeDb.insert("STICKER_COLLECTION", null, values);
                    stickerCollection.setLocalId(localId);
                }

                writeDb.setTransactionSuccessful();
            } catch (Exception e) {
                LogHelper.logInfo(TAG, "Exception", e);
            } finally {
                writeDb.endTransaction();
            }
        } catch (Exception e) {
            LogHelper.logInfo(TAG, "Exception", e);
        }

    }

    /**
     * Unlike the other inserts, this runs no transaction and does not check writeDb first. item
     * must be non-null because recentToValues runs before the try. The result is the new rowid, or
     * -1 either from insert on failure or from the initial value when an exception is caught.
     */
    public long insertStickerRecentReturnId(StickerItem item) {
        ContentValues values = recentToValues(item);
        long idRow = -1;
        try {
            long localId = writeDb.insert("sticker_recent_table", null, values);
            idRow = localId;
        } catch (Exception e) {
            LogHelper.logInfo(TAG, "Exception", e);
        }

        return idRow;
    }

    /**
     * Single insert without a transaction. The id is written back even when insert reports failure
     * as -1. A null item throws, because stickerToValues runs outside the try.
     */
    public void insertSticker(StickerItem item) {
        ContentValues values = stickerToValues(item);
        try {
            long id = writeDb.insert("sticker_table", null, values);
            item.setId(id);
        } catch (Exception e) {
            LogHelper.logInfo(TAG, "Exception", e);
        }
    }

    /**
     * Updates each item by its row id; an item with id 42 gives the clause sticker_id = 42. All
     * updates commit or roll back together. An id that matches no row just updates zero rows and
     * raises no error.
     */
    public void updateListStickers(List<StickerItem> listStickers) {
        if (listStickers == null || listStickers.isEmpty()) {
            return;
        }
        try {
            if (writeDb == null) return;
            writeDb.beginTransaction();

            ContentValues values;
            try {
                for (StickerItem item : listStickers) {
                    values = stickerToValues(item);
                    String whereClause = "sticker_id = " + item.getId();
                    writeDb.update("sticker_table", values, whereClause, null);
                }
                writeDb.setTransactionSuccessful();
            } catch (Exception e) {
                LogHelper.logInfo(TAG, "Exception", e);
            } finally {
                writeDb.endTransaction();
            }
        } catch (Exception e) {
            LogHelper.logInfo(TAG, "Exception", e);
        }
    }

    /**
     * Rows are matched by COLLECTION_SERVER_ID, not by local id, so a collection is updated only
     * if a row with its server id exists. Every row sharing that server id receives the same
     * values.
     */
    public void updateListCollections(List<StickerCollection> listCollections) {
        if (listCollections == null || listCollections.isEmpty()) {
            return;
        }
        try {
            writeDb.beginTransaction();

            ContentValues values;
            try {
                for (StickerCollection item : listCollections) {
                    values = collectionToValues(item);
                    String whereClause = "COLLECTION_SERVER_ID = " + item.getServerId();
                    writeDb.update("STICKER_COLLECTION", values, whereClause, null);
                }
                writeDb.setTransactionSuccessful();
            } catch (Exception e) {
                LogHelper.logInfo(TAG, "Exception", e);
            } finally {
                writeDb.endTransaction();
            }
        } catch (Exception e) {
            LogHelper.logInfo(TAG, "Exception", e);
        }
    }

    /**
     * Deletes by sticker_id in one transaction, so an exception on any item cancels every delete
     * in the list.
     */
    public void deleteListStickers(List<StickerItem> listStickers) {
        if (listStickers == null || listStickers.isEmpty()) {
            return;
        }
        try {
            if (writeDb == null) return;
            writeDb.beginTransaction();

            try {
                for (StickerItem item : listStickers) {
                    String whereClause = "sticker_id = " + item.getId();
                    writeDb.delete("sticker_table", whereClause, null);
                }
                writeDb.setTransactionSuccessful();
            } catch (Exception e) {
                LogHelper.logInfo(TAG, "Exception", e);
            } finally {
                writeDb.endTransaction();
            }
        } catch (Exception e) {
            LogHelper.logInfo(TAG, "Exception", e);
        }
    }

    /**
     * The recent table is keyed by its id column, not sticker_id. All deletes in the list commit
     * as one unit.
     */
    public void deleteRecentList(List<StickerItem> listRecent) {
        if (listRecent == null || listRecent.isEmpty()) {
            return;
        }
        try {
            if (writeDb == null) return;
            writeDb.beginTransaction();

            try {
                for (StickerItem item : listRecent) {
                    String whereClause = "id = " + item.getId();
                    writeDb.delete("sticker_recent_table", whereClause, null);
                }
                writeDb.setTransactionSuccessful();
            } catch (Exception e) {
                LogHelper.logInfo(TAG, "Exception", e);
            } finally {
                writeDb.endTransaction();
            }
        } catch (Exception e) {
            LogHelper.logInfo(TAG, "Exception", e);
        }
    }

    /**
     * Single-row form of updateListCollections, also keyed by server id and run outside any
     * transaction.
     */
    public void updateStickerCollection(StickerCollection stickerCollection) {
        if (stickerCollection == null) {
            return;
        }
        try {
            String whereClause = "COLLECTION_SERVER_ID = " + stickerCollection.getServerId();
            writeDb.update("STICKER_COLLECTION", collectionToValues(stickerCollection), whereClause, null);
        } catch (Exception e) {
            LogHelper.logInfo(TAG, "Exception", e);
        }
    }

    /**
     * Keyed by the item's row id, so the item must carry the id set at insert or read from index
     * 0.
     */
    public void updateStickers(StickerItem stickerItem) {
        if (stickerItem == null || writeDb == null) {
            return;
        }
        try {
            String whereClause = "sticker_id = " + stickerItem.getId();
            writeDb.update("sticker_table", stickerToValues(stickerItem), whereClause, null);
        } catch (Exception e) {
            LogHelper.logInfo(TAG, "Exception", e);
        }
    }

    /**
     * Rewrites only the three columns produced by recentToValues, for the row whose id matches.
     */
    public void updateStickerRecent(StickerItem stickerItem) {
        if (stickerItem == null) {
            return;
        }
        try {
            String whereClause = "id = " + stickerItem.getId();
            writeDb.update("sticker_recent_table", recentToValues(stickerItem), whereClause, null);
        } catch (Exception e) {
            LogHelper.logInfo(TAG, "Exception", e);
        }
    }

    public void deleteStickerRecent(StickerItem stickerRecent) {
        if (stickerRecent == null) {
            return;
        }
        try {
            String whereClause = "id = " + stickerRecent.getId();
            writeDb.delete("sticker_recent_table", whereClause, null);
        } catch (Exception e) {
            LogHelper.logInfo(TAG, "Exception", e);
        }
    }

    /**
     * Clears only the recent table, which deleteAllTable leaves in place.
     */
    public void deleteAllStickerRecent() {
        try {
            writeDb.execSQL("delete from sticker_recent_table");
        } catch (Exception ex) {
            LogHelper.logInfo(TAG, "deleteAllTable", ex);
        }
    }

    /**
     * Builds the column map used both by inserts and by server-id updates. The local id is never
     * put, so SQLite assigns it on insert and updates leave it unchanged. COLLECTION_SERVER_ID is
     * included, so an update rewrites it with the same value it matched on.
     */
    private ContentValues collectionToValues(StickerCollection stickerCollection) {
        ContentValues values = new ContentValues();
        values.put("COLLECTION_SERVER_ID", stickerCollection.getServerId());
        values.put("COLLECTION_NUMBER", stickerCollection.getNumberSticker());
        //value bool
        if (stickerCollection.isDownloaded()) {
            values.put("COLLECTION_DOWNLOADED", 1);
        } else {
            values.put("COLLECTION_DOWNLOADED", 0);
        }
        values.put("COLLECTION_ICON_PATH", stickerCollection.getCollectionIconPath());
        values.put("COLLECTION_TYPE", stickerCollection.getCollectionType());
        values.put("COLLECTION_NAME", stickerCollection.getCollectionName());
        values.put("COLLECTION_COLUMN_10", stickerCollection.getCollectionState());

        values.put("COLLECTION_IMAGE_PREVIEW", stickerCollection.getCollectionPreviewPath());
        values.put("COLLECTION_COLUMN_9", String.valueOf(stickerCollection.getLastSticky()));

        //value bool
        if (stickerCollection.isNew()) {
            values.put("IS_NEW", 1);
        } else {
            values.put("IS_NEW", 0);
        }
        values.put("COLLECTION_IS_DEFAULT", stickerCollection.isDefault());
        // A zero value is left out of the map. An update then keeps the stored value, and an
        // insert gets the column's default instead of 0.
        if (stickerCollection.getLastLocalUpdate() != 0) {
            values.put("COLLECTION_LAST_LOCAL_UPDATE", stickerCollection.getLastLocalUpdate());
        }
        values.put("COLLECTION_PREFIX", stickerCollection.getCollectionPrefix());
        values.put("COLLECTION_IS_STICKY", stickerCollection.isSticky());
        values.put("COLLECTION_LAST_SERVER_UPDATE", stickerCollection.getLastServerUpdate());
        values.put("COLLECTION_LAST_ITEM_UPDATE", stickerCollection.getLastInfoUpdate());
        values.put("COLLECTION_ORDER", stickerCollection.getOrder());
        return values;
    }

    /**
     * Only item id, collection id and time are stored for a recent entry; the row id is left for
     * SQLite to assign.
     */
    private ContentValues recentToValues(StickerItem stickerItem) {
        ContentValues values = new ContentValues();
        values.put("recent_item_id", stickerItem.getItemId());
        values.put("recent_collection_id", stickerItem.getCollectionId());
        values.put("recent_time", stickerItem.getRecentTime());
        return values;
    }

    /**
     * The row id is not put, so inserts get a new rowid and updates never change sticker_id. The
     * two download flags are stored as 1 or 0, the form cursorToSticker reads back.
     */
    private ContentValues stickerToValues(StickerItem stickerItem) {
        ContentValues values = new ContentValues();
        values.put("item_id", stickerItem.getItemId());
        values.put("collection_id", stickerItem.getCollectionId());
        values.put("type", stickerItem.getType());
        values.put("image_path", stickerItem.getImagePath());
        values.put("voice_path", stickerItem.getVoicePath());
        //value bool
        if (stickerItem.isDownloadImage()) {
            values.put("is_download_image", 1);
        } else {
            values.put("is_download_image", 0);
        }
        if (stickerItem.isDownloadVoice()) {
            values.put("is_download_voice", 1);
        } else {
            values.put("is_download_voice", 0);
        }
        return values;
    }
}
