/*
 * Persists folders of chat threads in the folder table and maps each row to a ThreadMessages
 * object. The model's position field carries the row id, its total field carries the position
 * column, and two text fields carry the pinned and the plain thread id lists. toContentValues and
 * readFolder are the only conversion points and must stay in step with the column order in
 * CREATE_TABLE_SQL. One lazily created instance holds AppDatabase's read and write handles. None
 * of these methods catch exceptions, so database errors reach the caller.
 */
package app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ThreadMessages;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FolderDao {
    private final SQLiteDatabase writeDb;
    private final SQLiteDatabase readDb;
    private ApplicationController app;
    private static FolderDao instance;

    private FolderDao(ApplicationController app) {
        this.app = app;
        writeDb = AppDatabase.getWritableDb();
        readDb = AppDatabase.getReadableDb();
    }

    public static synchronized FolderDao getInstance(ApplicationController app) {
        if (instance == null) {
            instance = new FolderDao(app);
        }
        return instance;
    }

    /**
     * Table and column names used both by CREATE_TABLE_SQL and by every query below.
     */
    private static String folderTable = "folder";
    private static String columnId = "id";
    private static String columnName = "name";
    private static String columnPosition = "position";
    private static String columnPinThreadIds = "pin_thread_ids";
    private static String columnThreadIds = "thread_ids";

    /**
     * The column order here fixes the cursor indexes 0 to 4 that readFolder reads.
     */
    public static String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS " + folderTable + "( "
            + columnId + " INTEGER PRIMARY KEY, "
            + columnName + " TEXT , "
            + columnPosition + " INTEGER , "
            + columnPinThreadIds + " TEXT, "
            + columnThreadIds + " TEXT);";


    /**
     * Expects a cursor positioned on a row that has all five columns in table order.
     */
    private ThreadMessages readFolder(Cursor cursor) {
        ThreadMessages thread = new ThreadMessages();

        int id = cursor.getInt(0);
        String name = cursor.getString(1);
        int total = cursor.getInt(2);
        String idsText = cursor.getString(3);
        String itemsText = cursor.getString(4);

        // The id column goes into the position field and the position column goes into total; for
        // example, a row (3, "Work", 1, ...) gives position 3 and total 1.
        thread.setPosition(id);
        thread.setName(name);
        thread.setTotal(total);
        thread.setIdsText(idsText);
        thread.setItemsText(itemsText);
        return thread;
    }

    /**
     * Returns null, not an empty list, when the cursor is null or has no rows, so callers of
     * getFolders must check for null.
     */
    private CopyOnWriteArrayList<ThreadMessages> readFolders(Cursor cursor) {
        if (cursor != null && cursor.getCount() > 0) {
            CopyOnWriteArrayList<ThreadMessages> folders = new CopyOnWriteArrayList<>();
            // A freshly queried cursor starts before the first row, so the first moveToNext lands
            // on row one.
            while (cursor.moveToNext()) {
                ThreadMessages category = readFolder(cursor);
                folders.add(category);
            }
            return folders;
        }
        return null;
    }

    private ContentValues toContentValues(ThreadMessages category) {
        ContentValues values = new ContentValues();
        // a negative id lets the database assign one
        if (category.getPosition() >= 0) values.put(columnId, category.getPosition());
        values.put(columnName, category.getName());
        // The folder's total is stored in the position column, which getFolders sorts on.
        values.put(columnPosition, category.getTotal());
        values.put(columnPinThreadIds, category.getIdsText());
        values.put(columnThreadIds, category.getItemsText());
        return values;
    }

    public int deleteFolder(ThreadMessages folder) {
        // Returns the number of rows deleted, which is 0 when no row has that id, even though the
        // variable is named id.
        int id = writeDb.delete(
                folderTable,
                columnId + " = ?",
                new String[]{String.valueOf(folder.getPosition())}

        );
        return id;
    }

    public void deleteAll() {
        writeDb.delete(folderTable, null, null);
    }

    /**
     * Ordered by the position column, ascending. The cursor is closed only after readFolders
     * returns normally.
     */
    public CopyOnWriteArrayList<ThreadMessages> getFolders() {
        Cursor cursor = readDb.query(
                folderTable,
                null,
                null,
                null,
                null,
                null,
                columnPosition + " ASC"
        );
        CopyOnWriteArrayList<ThreadMessages> folders = readFolders(cursor);
        if (cursor != null) cursor.close();
        return folders;
    }

    public int insertFolder(ThreadMessages folder) {
        ContentValues values = toContentValues(folder);
        // The long row id is narrowed to int. A failed insert gives -1.
        int id = (int) writeDb.insert(folderTable, null, values);
        return id;
    }

    public void updateFolder(ThreadMessages folder) {
        ContentValues values = toContentValues(folder);
        // The row is found by getPosition, which toContentValues also writes into the id column,
        // so the key is rewritten with the same value.
        writeDb.update(
                folderTable,
                values,
                columnId + " = ?",
                new String[]{String.valueOf(folder.getPosition())}
        );
    }

    public void updateFolders(List<ThreadMessages> folders) {
        // Wraps all the single-row updates in one transaction, so they are committed together.
        writeDb.beginTransaction();
        for (ThreadMessages folder : folders) {
            updateFolder(folder);
        }
        writeDb.setTransactionSuccessful();
        writeDb.endTransaction();
    }


}
