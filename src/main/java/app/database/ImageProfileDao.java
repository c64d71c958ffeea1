/*
 * Reads and writes rows of TABLE_IMAGE_PROFILE, each recording an image's type, local path, URL,
 * upload flag, time and server id. One lazily created instance holds AppDatabase's read and write
 * handles. toContentValues turns a profile into column values for insert and update, and
 * readImageProfile rebuilds a profile from a row by column position. Inserts store the
 * database-assigned row id back on the profile, and updateImageProfile later uses that id to find
 * the row. Failures are passed to LogHelper rather than thrown.
 */
package app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import app.util3.LogHelper;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ImageProfile;

import java.util.ArrayList;

public class ImageProfileDao {
    private static final String tag = "ImageProfileDao";

    private static ImageProfileDao instance;
    private final SQLiteDatabase writeDb;
    private final SQLiteDatabase readDb;

    /**
     * The application argument is not used; both handles come from AppDatabase.
     */
    private ImageProfileDao(ApplicationController app) {
        writeDb = AppDatabase.getWritableDb();
        readDb = AppDatabase.getReadableDb();
    }

    private void closeCursor(Cursor c) {
        if (c != null) {
            c.close();
        }
    }

    /**
     * Synchronized lazy creation, so only one instance exists and later arguments are ignored.
     */
    public static synchronized ImageProfileDao getInstance(
            ApplicationController application) {
        if (instance == null) {
            instance = new ImageProfileDao(application);
        }
        return instance;
    }

    private ContentValues toContentValues(ImageProfile profile) {
        // ID_IMAGE is never put, so insert receives a new id and update leaves the key alone.
        ContentValues values = new ContentValues();
        values.put("TYPE_IMAGE", profile.getType());
        values.put("IMAGE_PATH", profile.getLocalPath());
        values.put("IMAGE_URL", profile.getImageUrl());
        // The boolean is stored as 1 or 0; readImageProfile turns any nonzero value back into
        // true.
        if (profile.isUploaded())
            values.put("IS_UPLOADED", 1);
        else
            values.put("IS_UPLOADED", 0);
        values.put("TIME", profile.getTime());
        values.put("ID_SERVER_STRING", profile.getIdServer());

        return values;
    }

    public void deleteAll() {
        try {
            StringBuilder sql = new StringBuilder();
            sql.append("TABLE_IMAGE_PROFILE");
            // Deletes every row of the table; a failure is logged and not rethrown.
            writeDb.execSQL("DELETE FROM " + sql.toString());
        } catch (Exception ex) {
            LogHelper.logInfo(tag, "deleteAllTable", ex);
        }
    }

    /**
     * Returns type 2 rows that are marked uploaded, newest first by ID_IMAGE. The result is an
     * empty list when there are none.
     */
    public ArrayList<ImageProfile> getUploadedImageProfiles() {
        Cursor c = null;
        ArrayList<ImageProfile> listData = new ArrayList<ImageProfile>();
        try {
            if (readDb != null) {
                StringBuilder sql = new StringBuilder();
                sql.append("SELECT * FROM ")
                        .append("TABLE_IMAGE_PROFILE");
                sql.append(" WHERE ");
                sql.append("TYPE_IMAGE").append(" = ").append(2);
                sql.append(" AND ");
                sql.append("IS_UPLOADED").append(" = ").append(1);
                sql.append(" ORDER BY ").append("ID_IMAGE").append(" DESC ");

                c = readDb.rawQuery(sql.toString(), null);
                if (c != null && c.getCount() > 0) {
                    listData = new ArrayList<ImageProfile>();
                    if (c.moveToFirst()) {
                        do {
                            listData.add(readImageProfile(c));
                        } while (c.moveToNext());
                    }
                }
            }
        } catch (Exception e) {
            // If a row fails to parse partway through, the rows read before it are still returned.
            LogHelper.logInfo(tag, "Exception", e);
        } finally {
            closeCursor(c);
        }
        return listData;
    }

    /**
     * Returns the type 1 row with the highest ID_IMAGE, or null when there is none or the query
     * fails.
     */
    public ImageProfile getLastProfileImage() {
        Cursor c = null;
        ImageProfile result = null;
        try {
            if (readDb != null) {
                StringBuilder sql = new StringBuilder();
                sql.append("SELECT * FROM ")
                        .append("TABLE_IMAGE_PROFILE");
                sql.append(" WHERE ");
                sql.append("TYPE_IMAGE").append(" = ").append(1);
                sql.append(" ORDER BY ").append("ID_IMAGE").append(" DESC LIMIT 1");

                c = readDb.rawQuery(sql.toString(), null);
                if (c != null && c.getCount() > 0) {
                    // This placeholder is always replaced on the next lines, since moveToFirst
                    // succeeds on a cursor whose count is above zero.
                    result = new ImageProfile();
                    if (c.moveToFirst()) {
                        result = readImageProfile(c);
                    }
                }
            }
        } catch (Exception e) {
            LogHelper.logInfo(tag, "Exception", e);
        } finally {
            closeCursor(c);
        }
        return result;
    }

    /**
     * Reads by position: 0 id, 1 type, 2 local path, 3 URL, 4 upload flag, 5 time, 6 and 7 the two
     * server id forms. The cursor must be on a row.
     */
    public ImageProfile readImageProfile(Cursor c) {
        ImageProfile profile = new ImageProfile();
        profile.setId(c.getLong(0));
        profile.setType(c.getInt(1));
        profile.setLocalPath(c.getString(2));
        profile.setImageUrl(c.getString(3));
        profile.setUploaded(c.getInt(4) != 0);
        // Time is read as text and parsed. Null or non-numeric text throws NumberFormatException,
        // which the calling query catches.
        profile.setTime(Long.valueOf(c.getString(5)));
        String idServer = c.getString(7);
        // When column 7 is null or empty, the server id falls back to column 6's number as text;
        // for example, a column 6 value of 57 gives "57".
        profile.setIdServer(TextUtils.isEmpty(idServer) ? String.valueOf(c.getLong(6)) : idServer);
        return profile;
    }

    public void insertImageProfile(ImageProfile profile) {
        try {
            ContentValues values = toContentValues(profile);
            // The returned row id, or -1 on failure, is stored on the profile for later updates.
            long id = writeDb.insert("TABLE_IMAGE_PROFILE", null, values);

            profile.setId(id);
            LogHelper.logDebug(tag, "insertImageProfile id=" + profile.getId());
        } catch (Exception ex) {
            LogHelper.logInfo(tag, "Exception", ex);
        }
    }

    public void insertImageProfiles(ArrayList<ImageProfile> profiles) {
        if (profiles == null || profiles.isEmpty()) return;
        try {
            if (writeDb == null) return;
            // One transaction covers every insert. If one throws, all are rolled back, although
            // profiles handled earlier keep their assigned ids.
            writeDb.beginTransaction();
            try {
                for (ImageProfile mImageProfile : profiles) {
                    ContentValues values = toContentValues(mImageProfile);
                    long id = writeDb.insert("TABLE_IMAGE_PROFILE", null, values);
                    mImageProfile.setId(id);
                }
                writeDb.setTransactionSuccessful();
            } catch (Exception e) {
                LogHelper.logInfo(tag, "Exception", e);
            } finally {
                writeDb.endTransaction();
            }
        } catch (Exception e) {
            LogHelper.logInfo(tag, "Exception", e);
        }
    }

    public void updateImageProfile(ImageProfile profile) {
        if (profile == null) return;
        try {
            StringBuilder builder = new StringBuilder();
            // The row is matched by the profile's id; for example, id 12 gives "ID_IMAGE = 12".
            // Every column from toContentValues is overwritten.
            builder.append("ID_IMAGE").append(" = ").append(profile.getId());
            String where = builder.toString();

            ContentValues values = toContentValues(profile);
            writeDb.update("TABLE_IMAGE_PROFILE", values, where, null);
            LogHelper.logDebug(tag, "updateImageProfile id=" + profile.getId());
        } catch (Exception ex) {
            LogHelper.logInfo(tag, "Exception", ex);
        }
    }
}
