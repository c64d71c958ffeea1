/*
 * First asks the content resolver for the uri's display name, keeping a timestamped name if none
 * is usable. Then streams the uri's bytes into a cache file of that name and returns its path.
 * onPostExecute turns a path into onDownloaded and a null into onError(true). The name field is
 * written in the background step and read on the main thread afterwards.
 */
package download;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import com.jalrolix.mocha.app.ApplicationController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import app.util3.LogHelper;
import callbacks.DownloadListener;

/**
 * Copies a picked file that lives behind a content uri (e.g. a cloud document provider) into the
 * app's cache folder, off the main thread, so it can be sent as a local file. The listener hears
 * the display name and local path, or the failure; a cancelled task reports nothing.
 */
public class DownloadFileTask extends AsyncTask<Void, Void, String> {
    private static final String TAG = "DownloadFileTask";
    private final Context context;
    private final Uri uri;
    private final DownloadListener listener;
    private String name;

    public DownloadFileTask(ApplicationController application, Context context, Uri uri, DownloadListener listener) {
        // The application context is kept so the task holds no activity; the given application is
        // used when context is null.
        this.context = context != null ? context.getApplicationContext() : application;
        this.uri = uri;
        this.listener = listener;
    }

    @Override
    protected String doInBackground(Void... params) {
        if (uri == null) {
            return null;
        }
        // The fallback name is "file_" plus the current millisecond count.
        name = "file_" + System.currentTimeMillis();
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && !TextUtils.isEmpty(cursor.getString(0))) {
                // getName keeps only the last path segment, so a display name such as "a/b.pdf"
                // becomes "b.pdf" and the copy stays inside the cache folder.
                String display = new File(cursor.getString(0)).getName();
                // "." and ".." are refused because either would name a folder rather than a new
                // file.
                if (!TextUtils.isEmpty(display) && !".".equals(display) && !"..".equals(display)) {
                    name = display;
                }
            }
        } catch (Exception e) {
            LogHelper.logInfo(TAG, "query name", e);
        }
        // A file of the same name already in the cache folder is overwritten by the new copy.
        File out = new File(context.getCacheDir(), name);
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream os = new FileOutputStream(out)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                // Checked once per 8 KiB chunk, so a cancel stops the copy within one buffer.
                if (isCancelled()) {
                    return null;
                }
                os.write(buffer, 0, read);
            }
            return out.getAbsolutePath();
        } catch (Exception e) {
            LogHelper.logInfo(TAG, "copy", e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(String path) {
        // Runs on the main thread after doInBackground; with no listener the result is simply
        // dropped.
        if (listener == null) {
            return;
        }
        if (path != null) {
            listener.onDownloaded(name, path);
        } else {
            listener.onError(true);
        }
    }
}
