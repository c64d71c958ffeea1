/*
 * Copies a file picked through a content Uri into the app's Downloads folder and reports the
 * outcome on the UI thread. The background step first asks the content resolver for the display
 * name and size, rejects unusable names and files of 300 MB or more, and then lets resolveFile
 * choose a destination. That destination is either an existing file of the same size, which is
 * reused, or a free path that the stream is copied into. The fields filePath, fileName, tooLarge
 * and destPath carry the result to onPostExecute, which calls onPair(fileName, filePath) when a
 * path was produced and onSwitched(tooLarge) otherwise.
 */
package app.download;

import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.app.ApplicationController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import app.callbacks.PairCallback;

import app.helper.AppConstants;
import app.helper.FileUtils;

import app.util3.LogHelper;

public class DriveFileDownloadTask extends AsyncTask<Void, Void, Void> {
    private final Uri uri;
    private final ApplicationController appController;
    private final PairCallback listener;
    private String filePath;
    private String fileName;
    private long fileSize;
    /**
     * Sent to onSwitched when no path was produced; only the size check sets it to true, so every
     * other failure reports false.
     */
    private boolean tooLarge = false;
    /**
     * Only ever increases, so each retry in resolveFile asks FileUtils.numberedFileName for a new
     * number.
     */
    private int renameCount = 0;
    /**
     * Set by resolveFile before any copy starts; it is the reused path on a size match, or else
     * the path the copy writes to.
     */
    private String destPath;

    public DriveFileDownloadTask(ApplicationController app, BaseSlidingFragmentActivity activity, Uri uri, PairCallback listener) {
        this.appController = app;
        this.uri = uri;
        this.listener = listener;
    }



    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Without a Uri there is nothing to query, so filePath stays empty.
        if (listener == null || uri == null) {
            tooLarge = false;
            return null;
        }

        String[] projection = {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE};
        Cursor cursor = null;

        try {
            // If the cursor is null or has no rows, fileName stays null and the name check below
            // ends the task.
            cursor = appController.getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int nameIndex = cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME);
                int sizeIndex = cursor.getColumnIndexOrThrow(OpenableColumns.SIZE);
                fileName = cursor.getString(nameIndex);
                fileSize = cursor.getLong(sizeIndex);
            }
        } catch (Exception e) {
            LogHelper. logInfo("DownloadFileDriveAsyncTask", "Exception", e);
        } finally {
            if (cursor != null) {
                try { cursor.close(); } catch (Exception e) { LogHelper.logInfo("DownloadFileDriveAsyncTask", "Exception", e); }
            }
        }

        // Keeps only the last path segment, so a provider name such as "a/b.pdf" becomes "b.pdf"
        // and cannot point outside Downloads.
        if (!TextUtils.isEmpty(fileName)) fileName = new File(fileName).getName();
        // Names that are empty or only "." or ".." leave no usable file name, so the task returns
        // with tooLarge still false.
        if (TextUtils.isEmpty(fileName) || ".".equals(fileName) || "..".equals(fileName)) { tooLarge = false; return null; }
        // 300 MB limit
        if (fileSize >= 314572800L) { tooLarge = true; return null; }

        String pathFile = AppConstants.StoragePaths.rootPath + "/Downloads/" + fileName;

        // A match on name and size is taken as the same file already downloaded, so nothing is
        // copied.
        if (resolveFile(pathFile, fileSize)) {
            this.filePath = destPath;
            return null;
        }

        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            inputStream = appController.getContentResolver().openInputStream(uri);
            outputStream = new FileOutputStream(destPath);

            byte[] buffer = new byte[4096];
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, bytesRead);
            }

            // Reached only after the whole stream was written; an exception leaves filePath null,
            // so the listener gets onSwitched(false).
            this.filePath = destPath;
        } catch (Exception e) {
            LogHelper. logInfo("DownloadFileDriveAsyncTask", "Exception", e);
        } finally {
            if (inputStream != null) {
                try { inputStream.close(); } catch (Exception e) { LogHelper.logInfo("DownloadFileDriveAsyncTask", "Exception", e); }
            }
            if (outputStream != null) {
                try { outputStream.close(); } catch (Exception e) { LogHelper.logInfo("DownloadFileDriveAsyncTask", "Exception", e); }
            }
        }
        return null;
    }

    // Picks the target path in destPath; true if a file of the same size is already there.
    private boolean resolveFile(String path, long size) {
        File file = new File(path);
        if (file.exists()) {
            if (file.length() == size) {
                this.destPath = path;
                return true;
            } else {
                // Example: when Downloads/a.pdf exists with a different size, the first retry
                // checks numberedFileName(path, 1), then 2, and so on, until a free path or a
                // same-size file is found.
                this.destPath = FileUtils.numberedFileName(path, ++renameCount);
                LogHelper.logVerbose("DownloadFileDriveAsyncTask", "kiem tra file: " + destPath);
                return resolveFile(destPath, size);
            }
        } else {
            this.destPath = path;
            return false;
        }
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        // filePath is empty whenever the copy did not finish or the task returned early.
        if (TextUtils.isEmpty(filePath)) listener.onSwitched(tooLarge);
        else listener.onPair(fileName, filePath);
    }
}
