/*
 * Downloads one sticker collection archive over HTTP on a background thread, writes it to the
 * collection's file path, and extracts it into the collection's directory. onPreExecute,
 * onProgressUpdate and onPostExecute run on the main thread and pass start, percentage and outcome
 * to the listener. On success the collection is marked downloaded, saved through the local store
 * and possibly queued as pending; on failure it is flagged new again. The collection's downloading
 * flag is set when the background work starts and cleared only after the listener has heard the
 * result.
 */
package sticker.download;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.StickerCollection;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import app.sticker.StickerFileUtils;
import app.util3.LogHelper;

import app.helper.TimeUtils;

public class StickerDownloadTask extends AsyncTask<Void, Integer, Boolean> {
    private static final String logTag = "StickerDownloadTask";

    private final ApplicationController appController;
    private final StickerCollection collection;
    private final StickerDownloadListener listener;
    private final boolean cancelled = false;
    /**
     * When true, a successful download leaves the collection's sticky time and the pending list
     * untouched.
     */
    private boolean keepSticky;

    public StickerDownloadTask(ApplicationController appController, StickerCollection collection, boolean keepSticky, StickerDownloadListener listener) {
        this.listener = listener;
        this.appController = appController;
        this.collection = collection;
        this.keepSticky = keepSticky;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean result = false;

        if (collection == null) return false;

        // Set here on the worker thread; onPostExecute clears it, including after the early false
        // returns below.
        collection.setIsDownloading(true);
        String urlArr = StickerFileUtils.buildDownloadUrl(collection, appController);
        String filePath = StickerFileUtils.getStickerFilePath(collection);

        if (TextUtils.isEmpty(urlArr) || TextUtils.isEmpty(filePath)) return false;

        LogHelper.logDebug(logTag, "url: " + urlArr + " filePath: " + filePath);

        InputStream is = null;
        HttpURLConnection httpConn = null;
        try {
            URL url = new URL(urlArr);
            httpConn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            httpConn.setConnectTimeout(30000);
            httpConn.connect();

            int sizeOfFile = httpConn.getContentLength();
            is = httpConn.getInputStream();
            InputStream in = new BufferedInputStream(is, 1024 * 32);
            OutputStream fileOutput = new FileOutputStream(filePath);

            byte[] buf = new byte[1024 * 32];
            int total = 0;
            int sizeDownloaded;
            int lastProgress = 0;
            // -1 tells the listener the total size is unknown; 0 opens a determinate progress run.
            if (sizeOfFile <= 0) {
                publishProgress(-1);
            } else {
                publishProgress(0);
            }
            while ((sizeDownloaded = in.read(buf)) != -1) {
                total += sizeDownloaded;
                fileOutput.write(buf, 0, sizeDownloaded);
                // Percent of the declared length, published only after it rises by at least 3;
                // e.g. size 1000 with totals 30, 60, 90 gives 3, 6, 9, each of which is sent.
                int progress = total * 100 / sizeOfFile;
                if (progress >= lastProgress + 3) {
                    lastProgress = progress;
                    publishProgress(progress);
                }
            }
            // Sends a final 100 because the 3-point threshold can stop short of it, e.g. at 99.
            if (sizeOfFile > 0) {
                publishProgress(100);
            }
            fileOutput.flush();
            fileOutput.close();
            in.close();
            // An empty body leaves result false and skips extraction; any exception thrown above
            // also ends with false.
            if (total > 0) {
                LogHelper.logVerbose(logTag, "sizeOfFile: " + sizeOfFile + " sizeDownloaded: " + total);
                StickerFileUtils.extractStickerCollection(appController, collection.getServerId(), filePath, StickerFileUtils.getStickerCollectionDir(collection).getPath());
                result = true;
            }

        } catch (MalformedURLException e) {
            LogHelper.logInfo(logTag, "MalformedURLException", e);
        } catch (IOException e) {
            LogHelper.logInfo(logTag, "IOException", e);
        } catch (Exception e) {
            LogHelper.logInfo(logTag, "Exception", e);
        } finally {
            // Closes the raw connection stream and disconnects even when reading failed.
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    LogHelper.logInfo(logTag, "Exception", e);
                }
            }
            if (httpConn != null) {
                LogHelper.logVerbose(logTag, " httpConn disconnected");
                httpConn.disconnect();
            }
        }
        return result;
    }

    @Override
    protected void onPostExecute(Boolean isSuccess) {
        if (isSuccess) {
            collection.setDownloaded(true);
            // Non-sticky collections get a fresh sticky time and, unless they are default
            // collections, are added to the local store's pending list.
            if (!keepSticky && collection.isSticky() != 1) {
                collection.setLastSticky(TimeUtils.now());
                if (collection.isDefault() != 1) {
                    appController.getLocalStore().addPendingCollection(collection.getServerId());
                }
            }
            collection.setCollectionState(0);
            // Putting the local update one past the server's timestamp marks the stored copy as
            // current.
            collection.setLastLocalUpdate(collection.getLastServerUpdate() + 1);
            collection.setIsNew(false);
            appController.getLocalStore().updateCollection(collection);
        } else {
            collection.setDownloaded(false);
            collection.setIsNew(true);
        }
        // The listener still sees isDownloading as true; the flag is cleared only afterwards.
        listener.onDownloadFinished(isSuccess, collection);
        collection.setIsDownloading(false);
        super.onPostExecute(isSuccess);
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        LogHelper.logDebug(logTag, "onProgressUpdate: " + progress[0]);
        int progressValue = progress[0];
        listener.onDownloadProgress(progressValue);
        super.onProgressUpdate(progressValue);
    }

    @Override
    protected void onPreExecute() {
        listener.onDownloadStarted(collection);
        super.onPreExecute();
    }

    public interface StickerDownloadListener {
        void onDownloadStarted(StickerCollection collection);

        void onDownloadFinished(Boolean isSuccess, StickerCollection collection);

        void onDownloadProgress(int progress);
    }
}
