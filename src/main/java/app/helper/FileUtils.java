/*
 * Static helpers over files and Android storage. Path strings are split at their last '/' and '.',
 * and every copy streams through one private loop with a fixed buffer, shared by copyFile, the
 * Downloads export and the cache copy of picked content. A picked URI is turned into a path in
 * stages: a file URI's own path, storage and media document ids, the provider's data column, and
 * last a copy into the cache folder. The media helpers add or remove .nomedia markers in the app's
 * media folders under AppConstants.StoragePaths.rootDir and ask the media scanner to index paths.
 */
package app.helper;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.jalrolix.mocha.database.model.ChatMessage2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.Collection;
import java.util.Locale;

import app.image.ImageInfo;
import app.util3.LogHelper;

/**
 * File helpers: names and sizes, copying and deleting, content URIs through the app's
 * FileProvider, the media scanner, .nomedia markers and reading picked documents.
 */
public class FileUtils {

    private static final String TAG = "FileUtils";
    /** The FileProvider declared in the manifest. */
    public static final String PROVIDER_AUTHORITY = "com.jalrolix.mocha35.provider";
    private static final String NO_MEDIA = ".nomedia";
    /**
     * Chunk size of the copy loop; it only bounds how many bytes each read moves, not how much can
     * be copied.
     */
    private static final int BUFFER_SIZE = 8192;

    /** The outcome of resizing an image: the new path and its display ratio, or a failure. */
    public interface FileCallback {
        void onResult(String path, String ratio);

        void onComplete();
    }

    // ---- names and sizes

    /** The last part of a path or URL, without any query. */
    public static String getFileName(String path) {
        if (TextUtils.isEmpty(path)) return "";
        String p = path;
        int query = p.indexOf('?');
        if (query >= 0) p = p.substring(0, query);
        int slash = p.lastIndexOf('/');
        return slash >= 0 ? p.substring(slash + 1) : p;
    }

    /** The extension in lower case without the dot, or "" when there is none. */
    public static String getFileExtension(String fileName) {
        String name = getFileName(fileName);
        int dot = name.lastIndexOf('.');
        // No dot, or a dot that ends the name as in "notes.", gives "". A leading dot still
        // counts, so ".nomedia" gives "nomedia".
        if (dot < 0 || dot == name.length() - 1) return "";
        return name.substring(dot + 1).toLowerCase(Locale.US);
    }

    /** The file name without its extension. */
    public static String getShortFileName(String path) {
        String name = getFileName(path);
        int dot = name.lastIndexOf('.');
        // Requiring dot > 0 keeps a name that only starts with a dot whole: ".nomedia" stays
        // ".nomedia", while "a.tar.gz" gives "a.tar".
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /** "photo.jpg" and 2 give "photo(2).jpg", in the same folder. */
    public static String numberedFileName(String path, int number) {
        if (path == null) return null;
        int slash = path.lastIndexOf('/');
        int dot = path.lastIndexOf('.');
        // The dot counts only when it comes after the last slash; otherwise it belongs to a folder
        // name, so "dir.v2/file" with 3 gives "dir.v2/file(3)".
        if (dot <= slash) {
            return path + "(" + number + ")";
        }
        return path.substring(0, dot) + "(" + number + ")" + path.substring(dot);
    }

    /** The size in bytes, 0 when the file is missing. */
    public static int getFileSize(String path) {
        if (TextUtils.isEmpty(path)) return 0;
        File file = new File(path);
        return file.exists() ? (int) file.length() : 0;
    }

    public static double bytesToMegabytes(long bytes) {
        // Binary megabytes: 1,048,576 bytes gives 1.0, and 524,288 gives 0.5.
        return bytes / (1024.0 * 1024.0);
    }

    /** 1536 gives "1.5 KB". */
    public static String formatFileSize(long size) {
        if (size <= 0) return "0 B";
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        // The unit index is the floor of log base 1024 of the size, capped at TB. For 3,145,728
        // the log is about 2.16, so index 2 and 3,145,728 / 1024² = 3 give "3 MB". For 1023 the
        // log is just under 1, so it stays at index 0 and prints "1,023 B", using the default
        // locale's separators.
        int group = Math.min(units.length - 1, (int) (Math.log10(size) / Math.log10(1024)));
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, group)) + " " + units[group];
    }

    // ---- copy and delete

    /** Copies src to dst, making dst's folder; the new file, or null when it failed. */
    public static File copyFile(String src, String dst) {
        if (TextUtils.isEmpty(src) || TextUtils.isEmpty(dst)) return null;
        File out = new File(dst);
        File parent = out.getParentFile();
        // The destination folder is made first. If mkdirs fails, opening the output throws and the
        // method returns null.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // Both streams are closed by try-with-resources whether or not the copy finishes, and an
        // existing dst file is truncated and overwritten.
        try (InputStream in = new FileInputStream(src); OutputStream os = new FileOutputStream(out)) {
            copy(in, os);
            return out;
        } catch (IOException e) {
            LogHelper.logInfo(TAG, "copyFile", e);
            return null;
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        int read;
        // read returns -1 only at the end of the stream; a short read writes only the bytes it
        // received.
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    public static boolean deleteFile(Context context, String path) {
        if (TextUtils.isEmpty(path)) return false;
        File file = new File(path);
        // Only an existing path is deleted. A missing path, or a folder that File.delete refuses
        // (for example one that is not empty), gives false.
        return file.exists() && file.delete();
    }

    public static void deleteFiles(Collection<String> paths) {
        if (paths == null) return;
        for (String path : paths) {
            // Each path is tried on its own, and a failed delete is neither reported nor a reason
            // to stop.
            deleteFile(null, path);
        }
    }

    /** Writes text to a file in the app's private files folder; its path, or null. */
    public static String writeStringToInternalFile(Context context, String name, String content) {
        // The name is resolved under getFilesDir, and an existing file of that name is
        // overwritten. A null content writes an empty file.
        File file = new File(context.getFilesDir(), name);
        try (OutputStream os = new FileOutputStream(file)) {
            os.write((content == null ? "" : content).getBytes("UTF-8"));
            return file.getAbsolutePath();
        } catch (IOException e) {
            LogHelper.logInfo(TAG, "writeStringToInternalFile", e);
            return null;
        }
    }

    /** An empty temp file for a converted video, in the app's cache folder. */
    public static File createVideoTempFile() throws IOException {
        File dir = new File(AppConstants.StoragePaths.rootDir + "/.Cache");
        // When the folder cannot be made, dir becomes null, and File.createTempFile then uses the
        // system temp folder instead.
        if (!dir.exists() && !dir.mkdirs()) {
            dir = null;
        }
        // createTempFile adds its own unique part after the prefix, so two calls in the same
        // millisecond still get different files.
        return File.createTempFile("video_" + System.currentTimeMillis(), ".mp4", dir);
    }

    // ---- media folders

    private static final String[] MEDIA_DIRS = {"/Mocha Images", "/Mocha Videos", "/.Voicemails"};

    /** Hides the app's media folders from the gallery. */
    public static void createNoMediaFiles(Context context) {
        // Each of the three folders is made if missing and given an empty marker file. A failure
        // is logged, and the loop moves on to the next folder.
        for (String dir : MEDIA_DIRS) {
            File folder = new File(AppConstants.StoragePaths.rootDir + dir);
            if (!folder.exists()) folder.mkdirs();
            File marker = new File(folder, NO_MEDIA);
            try {
                if (!marker.exists()) marker.createNewFile();
            } catch (IOException e) {
                LogHelper.logInfo(TAG, "createNoMediaFiles", e);
            }
        }
    }

    /** Shows the app's media folders in the gallery again. */
    public static void deleteNoMediaFiles(Context context) {
        for (String dir : MEDIA_DIRS) {
            File marker = new File(AppConstants.StoragePaths.rootDir + dir, NO_MEDIA);
            if (marker.exists()) marker.delete();
            // The folder is rescanned even when it had no marker, so the scanner picks up its
            // media again.
            scanMediaFilePath(context, marker.getParent());
        }
    }

    public static void scanMediaFile(Context context, File file) {
        if (context == null || file == null) return;
        scanMediaFilePath(context, file.getAbsolutePath());
    }

    public static void scanMediaFilePath(Context context, String path) {
        if (context == null || TextUtils.isEmpty(path)) return;
        // No MIME types and no completion callback are passed, so the scan runs in the background
        // and its result is never seen here.
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{path}, null, null);
    }

    /** Saves the image of a message to the public Pictures folder and tells the user. */
    public static void saveMessageImages(Activity activity, Context context, ChatMessage2 message, boolean showToast) {
        // When the message has no file path, nothing happens, not even a toast.
        if (message == null || TextUtils.isEmpty(message.getFilePath())) return;
        String src = message.getFilePath();
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File dst = new File(dir, "Mocha35/" + getFileName(src));
        // Each try numbers the original name, not the last name tried: photo.jpg, then
        // photo(1).jpg, photo(2).jpg, and so on until a free name is found.
        for (int i = 1; dst.exists(); i++) {
            dst = new File(numberedFileName(new File(dir, "Mocha35/" + getFileName(src)).getPath(), i));
        }
        // copyFile creates the subfolder under Pictures when it does not exist yet.
        File saved = copyFile(src, dst.getPath());
        if (saved != null) {
            scanMediaFile(context, saved);
        }
        if (showToast && activity != null) {
            // The result goes into a final local so the lambda can read it. runOnUiThread lets a
            // caller on any thread show the toast.
            final boolean ok = saved != null;
            activity.runOnUiThread(() -> Toast.makeText(activity,
                    ok ? "Saved " + saved.getName() : "Could not save the image", Toast.LENGTH_SHORT).show());
        }
    }

    /** Puts a copy of the file into the Downloads collection. */
    public static void copyFileToDownloads(Activity activity, Context context, String path) {
        if (TextUtils.isEmpty(path)) return;
        File src = new File(path);
        if (!src.exists()) return;
        // From Android 10 on, the file is inserted into MediaStore's Downloads collection with a
        // relative path, so nothing is written straight into the shared folder. Older versions
        // copy the file into the public Downloads folder and then scan it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, src.getName());
            // A MIME type is stored only when MimeTypeMap knows the extension; getFileExtension
            // has already lowercased it.
            String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(getFileExtension(path));
            if (mime != null) values.put(MediaStore.MediaColumns.MIME_TYPE, mime);
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS);
            ContentResolver resolver = context.getContentResolver();
            Uri uri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
            // A failed insert ends the export without any message.
            if (uri == null) return;
            try (InputStream in = new FileInputStream(src); OutputStream os = resolver.openOutputStream(uri)) {
                if (os != null) copy(in, os);
            } catch (IOException e) {
                LogHelper.logInfo(TAG, "copyFileToDownloads", e);
            }
        } else {
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            // Here a file of the same name in Downloads is overwritten, whereas saveMessageImages
            // numbers the name instead.
            File dst = copyFile(path, new File(dir, src.getName()).getPath());
            if (dst != null) scanMediaFile(context, dst);
        }
    }

    // ---- URIs

    /** A content URI another app may read, through the app's FileProvider. */
    public static Uri getFileUri(Context context, File file) {
        // FileProvider throws IllegalArgumentException for a file outside the paths the provider
        // is configured to share.
        return FileProvider.getUriForFile(context, PROVIDER_AUTHORITY, file);
    }

    /** The MediaStore content URI of a video file, or the file URI when it is not indexed. */
    public static String getVideoContentUri(Context context, String path) {
        if (TextUtils.isEmpty(path)) return path;
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media._ID}, MediaStore.Video.Media.DATA + "=?",
                new String[]{path}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                long id = cursor.getLong(0);
                return ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id).toString();
            }
        } catch (Exception e) {
            LogHelper.logInfo(TAG, "getVideoContentUri", e);
        }
        return Uri.fromFile(new File(path)).toString();
    }

    /** A document that is not on the device yet (e.g. in Google Drive). */
    public static boolean isRemoteUri(Uri uri) {
        if (uri == null || uri.getAuthority() == null) return false;
        String authority = uri.getAuthority();
        // Matches the authority by prefix against four cloud document providers; a URI from any
        // other provider counts as local.
        return authority.startsWith("com.google.android.apps.docs")
                || authority.startsWith("com.google.android.apps.photos.contentprovider")
                || authority.startsWith("com.microsoft.skydrive")
                || authority.startsWith("com.dropbox");
    }

    /** The file path behind a picked URI, or null when it has none. */
    public static String getRealPath(Context context, Uri uri) {
        if (uri == null) return null;
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String authority = uri.getAuthority();
            String docId = DocumentsContract.getDocumentId(uri);
            if ("com.android.externalstorage.documents".equals(authority)) {
                // A document id looks like "primary:DCIM/a.jpg" and gives the primary storage root
                // plus "/DCIM/a.jpg". Ids on other volumes fall through to the generic content
                // lookup below.
                String[] split = docId.split(":");
                if (split.length > 1 && "primary".equalsIgnoreCase(split[0])) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else if ("com.android.providers.media.documents".equals(authority)) {
                // Media document ids look like "image:42". The number is looked up by _id in the
                // images, video or audio collection, and an unknown kind or an id with no second
                // part falls through.
                String[] split = docId.split(":");
                Uri contentUri = null;
                if ("image".equals(split[0])) contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                else if ("video".equals(split[0])) contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                else if ("audio".equals(split[0])) contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                if (contentUri != null && split.length > 1) {
                    // The query's answer is returned as it is, so a media row without a data path
                    // gives null rather than a cache copy.
                    return queryData(context, contentUri, "_id=?", new String[]{split[1]});
                }
            }
        }
        // Any content URI not answered above asks its own provider for the data column. When the
        // provider has none, the content is copied into the cache and that copy's path is
        // returned. Any other scheme gives null.
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            String path = queryData(context, uri, null, null);
            return path != null ? path : copyToCache(context, uri);
        }
        return null;
    }

    public static String getFilePathFromUri(Context context, Uri uri) {
        return getRealPath(context, uri);
    }

    /**
     * Reads the DATA column of the first matching row. No row, a missing column, or any query
     * error gives null.
     */
    private static String queryData(Context context, Uri uri, String selection, String[] args) {
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA},
                selection, args, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (index >= 0) return cursor.getString(index);
            }
        } catch (Exception e) {
            LogHelper.logInfo(TAG, "queryData", e);
        }
        return null;
    }

    /** Copies a content URI without a file path into the cache folder. */
    private static String copyToCache(Context context, Uri uri) {
        String name = "file_" + System.currentTimeMillis();
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME},
                null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && !TextUtils.isEmpty(cursor.getString(0))) {
                // Only the last part of the provider's display name is kept, and "." and ".." are
                // refused, so the copy always lands directly in the cache folder. Otherwise the
                // time-based default name is used.
                String display = new File(cursor.getString(0)).getName();
                if (!display.isEmpty() && !".".equals(display) && !"..".equals(display)) {
                    name = display;
                }
            }
        } catch (Exception ignored) {
        }
        // A later pick with the same display name overwrites the earlier copy.
        File out = new File(context.getCacheDir(), name);
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream os = new FileOutputStream(out)) {
            // openInputStream can return null when the provider offers no stream, and then no path
            // is returned.
            if (in == null) return null;
            copy(in, os);
            return out.getAbsolutePath();
        } catch (IOException e) {
            LogHelper.logInfo(TAG, "copyToCache", e);
            return null;
        }
    }

    /** Size, duration (seconds) and content URI of a video file. */
    public static ImageInfo getVideoInfo(Context context, String path) {
        int duration = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // setDataSource throws for a missing or unreadable file; the error is logged and the
            // duration stays 0.
            retriever.setDataSource(path);
            String ms = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // Milliseconds are truncated to whole seconds, so "125999" gives 125.
            if (ms != null) duration = (int) (Long.parseLong(ms) / 1000);
        } catch (Exception e) {
            LogHelper.logInfo(TAG, "getVideoInfo", e);
        } finally {
            try {
                // release runs even after a failure, and any error it throws is swallowed so the
                // info below is still built.
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        File file = new File(path);
        // For a missing file, length and lastModified are both 0, so the info is still built, with
        // zeros.
        return new ImageInfo(path, file.length(), duration, getVideoContentUri(context, path),
                file.lastModified(), null);
    }
}
