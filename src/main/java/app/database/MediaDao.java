/*
 * Reads song metadata from media_table in the shared app database and turns each row into a
 * MediaModel. getInstance creates one shared instance, which takes the database handles from
 * AppDatabase once. getMediaBySongId runs a parameterized lookup and hands each row to fromCursor.
 */
package app.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.MediaModel;

import app.util3.LogHelper;

public class MediaDao {

    private static final String tag = "MediaDao";
    private static app.database.MediaDao instance;
    private final SQLiteDatabase readableDb;
    private final SQLiteDatabase writableDb;

    /**
     * The controller argument is not stored. Both handles come from AppDatabase here, so a null
     * handle stays null for the life of the singleton.
     */
    private MediaDao(ApplicationController applicationController) {
        readableDb = AppDatabase.getReadableDb();
        writableDb = AppDatabase.getWritableDb();
    }

    private void closeCursor(Cursor c) {
        if (c != null)
            c.close();
    }

    public synchronized static app.database.MediaDao getInstance(ApplicationController applicationController) {
        if (instance == null) {
            instance = new app.database.MediaDao(applicationController);
        }
        return instance;
    }

    /**
     * Maps columns by position, not name, so it depends on media_table's column order: index 0 is
     * the id and index 8 the crbt price, and index 6 is read as an int.
     */
    private MediaModel fromCursor(Cursor c) {
        MediaModel media = new MediaModel();
        media.setId(c.getString(0));
        media.setName(c.getString(1));
        media.setSinger(c.getString(2));
        media.setImage(c.getString(3));
        media.setMedia_url(c.getString(4));
        media.setUrl(c.getString(5));
        media.setType(c.getInt(6));
        media.setCrbtCode(c.getString(7));
        media.setCrbtPrice(c.getString(8));
        return media;
    }

    /**
     * Returns null when the handle is missing, when no row matches, or when the query throws. The
     * loop overwrites media on each row, so if two rows share a song id, the last row the cursor
     * returns wins.
     */
    public MediaModel getMediaBySongId(String songId) {
        MediaModel media = null;
        Cursor c = null;
        try {
            if (readableDb == null) return null;
            String query = "SELECT * FROM media_table WHERE song_id = ?";
            c = readableDb.rawQuery(query, new String[]{songId});
            if (c != null && c.moveToFirst()) {
                do {
                    media = fromCursor(c);
                } while (c.moveToNext());
            }
        } catch (Exception ex) {
            LogHelper.logInfo(tag, "Exception", ex);
        } finally {
            closeCursor(c);
        }
        return media;
    }
}
