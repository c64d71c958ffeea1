/*
 * Downloads an encrypted message backup into the app files directory, then decrypts, unzips and
 * imports it into the message database, reporting each stage to a BackupListener. startDownload
 * builds a signed URL and runs a DownloadTask; that task's success callback starts a RestoreTask
 * with the same listener and cipher key and iv. The singleton keeps both task references so that
 * isRunning and cancelPending can see them. Both tasks use fixed names in the files directory:
 * backup_message holds the ciphertext, backup_message.zip the decrypted archive and
 * backup_message.txt the unzipped export, and clearBackupFiles removes all three.
 */
package app.backup2;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.google.gson.Gson;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.restful.QueryStringBuilder;

import app.chat.room.SecurityUtils;
import app.helper.DomainConfig;
import app.helper.TimeUtils;
import app.model.ChatMessage;
import app.model.StreamUtils;
import app.model.ThreadInfo;
import app.util3.LogHelper;

import app.report.ErrorReporter;

import app.crypto.CipherDecryptor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BackupManager {

    /**
     * Both tasks call these from AsyncTask's main-thread hooks (onPreExecute, onProgressUpdate,
     * onPostExecute, onCancelled), so implementations may update UI directly.
     */
    public interface BackupListener {
        void onDownloadStart();

        void onDownloadProgress(int percent);

        void onDownloadDone();

        void onDownloadFailed(String message);

        void onRestoreStart();

        void onRestoreProgress(int percent);

        /**
         * msg receives RestoreTask.processedCount, the number of message lines read, which
         * includes expired timed messages that were skipped; threadImport receives
         * restoredThreads.
         */
        void onRestoreDone(int msg, int threadImport);

        void onRestoreFailed(String message);
    }

    /**
     * Lets startDownload chain the restore onto a finished download and clear its downloadTask
     * reference in either outcome.
     */
    interface DownloadCallback {
        void onSuccess();

        void onFailure();
    }

    private static BackupManager instance;

    public static final String TAG = "BackupManager";

    private BackupManager() {
        LogHelper.logVerbose(TAG, "singleton creator!!");
    }

    /**
     * Protected, so callers outside this package go through BackupFacade. The outer null check
     * skips locking once the instance exists; the inner check stops two threads that both passed
     * the outer check from creating two instances.
     */
    protected static BackupManager getInstance() {
        if (instance == null) {
            synchronized (BackupManager.class) {
                if (instance == null) {
                    instance = new BackupManager();
                }
            }
        }
        return instance;
    }

    /**
     * Called before each new download and from cancelPending, so a stale ciphertext, archive or
     * export from an earlier run cannot be imported. Any exception is logged and not rethrown.
     */
    public static void clearBackupFiles() {
        try {
            File fileTxt = new File(ApplicationController.getInstance().getFilesDir(),
                    "backup_message.txt");
            File fileZip = new File(ApplicationController.getInstance().getFilesDir(),
                    "backup_message.zip");
            File fileBackup = new File(ApplicationController.getInstance().getFilesDir(),
                    "backup_message");
            if (fileTxt.exists()) {
                fileTxt.delete();
            }
            if (fileZip.exists()) {
                fileZip.delete();
            }
            if (fileBackup.exists()) {
                fileBackup.delete();
            }
        } catch (Exception e) {
            LogHelper.logInfo(TAG, "clearDataBeforeExportDB: Exception", e);
        }
    }

    /**
     * Streams the URL given as the first parameter into files/backup_message. The result is true
     * after a complete copy, false on a non-200 response or an exception, and null when cancelled
     * mid-stream.
     */
    private static class DownloadTask extends AsyncTask<String, Integer, Boolean> {
        BackupListener listener;
        DownloadCallback callback;
        /**
         * Set at the start of doInBackground and cleared in onPostExecute and both onCancelled
         * overrides; BackupManager.isRunning and cancelPending read it.
         */
        private boolean running;

        public DownloadTask(BackupListener listener, DownloadCallback callback) {
            this.listener = listener;
            this.callback = callback;
        }

        /**
         * Dropping listener and callback here means a cancelled download reports nothing further
         * and never starts a restore.
         */
        @Override
        protected void onCancelled(Boolean result) {
            super.onCancelled(result);
            running = false;
            callback = null;
            listener = null;
        }

        @Override
        protected Boolean doInBackground(String... sUrl) {
            running = true;
            InputStream input = null;
            FileOutputStream output = null;
            HttpURLConnection connection = null;
            try {
                URL url = new URL(sUrl[0]);
                connection = (HttpURLConnection)
                        FirebasePerfUrlConnection.instrument(url.openConnection());
                connection.connect();

                // expect HTTP 200 OK, so we don't mistakenly save error
                // report instead of the file
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    LogHelper.logInfo(TAG, "downloadBackupFile: " + "Server returned HTTP " + connection
                            .getResponseCode() + " " + connection.getResponseMessage());
                    connection.disconnect();
                    // The error is reported only when an ErrorReporter instance exists.
                    if (ErrorReporter.getInstance() != null)
                        ErrorReporter.getInstance().report("DBImporter: Loi ket noi :"
                                + connection.getResponseCode());
                    return false;
                }

                // this will be useful to display download percentage
                // might be -1: server did not report the length
                int fileLength = connection.getContentLength();

                // download the file
                input = connection.getInputStream();
                // Any earlier ciphertext is deleted and an empty file created, so the download
                // never appends to old bytes.
                File fileBackup = new File(ApplicationController.getInstance().getFilesDir(),
                        "backup_message");
                if (fileBackup.exists()) {
                    fileBackup.delete();
                }
                fileBackup.createNewFile();
                output = new FileOutputStream(fileBackup);
                byte data[] = new byte[4096];
                long total = 0;
                int count;
                // Percent example: with a content length of 200000 and 50000 bytes read, total *
                // 100 / fileLength gives 25. total is a long, so the product cannot overflow an
                // int. When the length is unknown (-1 or 0) no progress is published.
                while ((count = input.read(data)) != -1) {
                    // allow canceling
                    if (isCancelled()) {
                        input.close();
                        // Because the task is cancelled, AsyncTask routes this null result to
                        // onCancelled rather than onPostExecute; the finally block still closes
                        // the output and disconnects. The partial file stays on disk until
                        // clearBackupFiles runs.
                        return null;
                    }
                    total += count;
                    // publishing the progress....
                    if (fileLength > 0) //only if total length is known
                        publishProgress((int) (total * 100 / fileLength));
                    output.write(data, 0, count);
                }
            } catch (Exception e) {
                LogHelper.logInfo(TAG, "downloadBackupFile: " + e.toString());
                if (ErrorReporter.getInstance() != null)
                    ErrorReporter.getInstance().report("DBImporter: dowloadBackupFile :" + e.toString());
                return false;
            } finally {
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (Exception ignored) {
                }
                if (connection != null)
                    try {
                        connection.disconnect();
                    } catch (Exception ignored) {
                    }
            }
            // Reached only when the read loop ended at end of stream.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean ignored) {
            super.onPostExecute(ignored);
            if (ignored) {
                if (listener != null) {
                    listener.onDownloadDone();
                }
                if (callback != null) {
                    callback.onSuccess();
                }

            } else {
                if (callback != null) {
                    callback.onFailure();
                }

                if (listener != null) {
                    listener.onDownloadFailed("Download false");
                }
            }
            callback = null;
            listener = null;
            running = false;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            if (listener != null && values != null && values.length > 0) {
                listener.onDownloadProgress(values[0]);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (listener != null) {
                listener.onDownloadStart();
            }
        }

        /**
         * AsyncTask's onCancelled(Boolean) calls this no-arg version through its super call, so
         * both overrides run on a cancel and clear the same fields.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            running = false;
            callback = null;
            listener = null;
        }

        boolean isRunning() {
            return running;
        }
    }

    /**
     * Decrypts, unzips and imports the downloaded backup, replacing all existing threads. Counters
     * are fields so that onPostExecute can pass them to onRestoreDone.
     */
    private static class RestoreTask extends AsyncTask<Void, Integer, Boolean> {

        BackupListener listener;
        private boolean running = false;
        String cipherKey;
        String cipherIv;
        /**
         * Incremented for every message line read, across all threads, whether or not the message
         * was inserted.
         */
        int processedCount = 0;
        /**
         * Counts threads whose final message insert returned a row; a thread with no message lines
         * is inserted but not counted.
         */
        int restoredThreads = 0;

        public RestoreTask(BackupListener listener, String cipherKey, String cipherIv) {
            this.listener = listener;
            this.cipherKey = cipherKey;
            this.cipherIv = cipherIv;
        }

        /**
         * Returns false if the check throws as well as when the file is absent.
         */
        boolean fileExists(String name) {
            try {
                File f = new File(ApplicationController.getInstance().getFilesDir(), name);
                return f.exists();
            } catch (Exception e) {
                return false;
            }
        }

        /**
         * Each stage checks for its output file; a missing file is reported and ends the task with
         * false. Existing threads are cleared only once backup_message.txt exists, so a failed
         * decrypt or unzip leaves stored data as it was. An exception after that point is caught
         * below and also returns false, with the threads already cleared and only those processed
         * so far imported.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            running = true;
            try {
                if (fileExists("backup_message")) {
                    File fBackup = new
                            File(ApplicationController.getInstance().getFilesDir(),
                            "backup_message");
                    if (fBackup.exists()) {
                        InputStream is = new FileInputStream(fBackup);
                        // The whole ciphertext and its decrypted bytes are both held in memory at
                        // once.
                        byte[] byteZip = StreamUtils.readAll(is);
                        // Key and iv are the values passed to startDownload, forwarded unchanged.
                        CipherDecryptor decryptor = new CipherDecryptor(cipherKey, cipherIv);
                        byte[] byteZipDecr = decryptor.decrypt(byteZip);
                        File fileZip = new
                                File(ApplicationController.getInstance().getFilesDir(),
                                "backup_message.zip");

                        FileOutputStream fos = new FileOutputStream(fileZip);
                        fos.write(byteZipDecr);
                        is.close();
                        fos.close();
                        // check the decrypted file
                        if (fileZip.exists()) {
                            // unzip File
                            BackupArchive.unzipFile(fileZip);

                            // unzipFile extracts entries into the files directory under their
                            // entry names, so the archive is expected to hold backup_message.txt
                            // at its root.
                            File txtMessage = new
                                    File(ApplicationController.getInstance().getFilesDir(),
                                    "backup_message.txt");
                            if (txtMessage.exists()) {
                                // delete existing data
                                ApplicationController.getInstance()
                                        .getMessageManager().clearAllThreads();
                                // import message
                                int countLine = countLines(txtMessage);
                                // countLine, the total line count including thread lines, is the
                                // denominator for restore progress.
                                FileInputStream fIn = new FileInputStream(txtMessage);
                                InputStreamReader isr = new InputStreamReader(fIn);
                                BufferedReader buffreader = new BufferedReader(isr);
                                // The first line is read before the loop; from then on each branch
                                // reads the next line itself so that a thread line ending the
                                // inner loop is handled by the outer loop without being skipped.
                                String line = buffreader.readLine();
                                Gson gson = new Gson();
                                int countThread = 0;
                                int currentProgress = 0;
                                // The loop ends at the first empty line or end of file, so a blank
                                // line anywhere in the export stops the import there. The outer
                                // loop skips a line not starting with "1" that is outside a
                                // thread block.
                                while (!TextUtils.isEmpty(line)) {
                                    // A thread line is "1" followed by ThreadInfo JSON;
                                    // replaceFirst strips that leading "1", e.g. "1{...}" becomes
                                    // "{...}".
                                    if (line.startsWith("1")) {
                                        String message = line.replaceFirst("1", "");
                                        ThreadInfo threadInfo = gson.fromJson(message,
                                                ThreadInfo.class);
                                        //process ThreadInfo
                                        ThreadModel threadModel = BackupArchive.fillMessage(
                                                new ThreadModel(), threadInfo);
                                        if (threadModel != null) {
                                            ApplicationController application
                                                    = ApplicationController.getInstance();
                                            // fillMessage stores ThreadInfo's type minus 100, so a
                                            // stored type of 100 becomes 0 and 101 becomes 1. A
                                            // type-0 thread flagged as stranger first has a
                                            // stranger entry created or updated through the push
                                            // manager.
                                            if (threadModel.getThreadType() == 0
                                                    && threadInfo.getStranger() == 1) {
                                                application
                                                        .getPushManager().createOrUpdateStranger(
                                                                threadModel.getDisplayName(),
                                                                application.getAccountManager().getUserName(),
                                                                threadModel.getThreadName(),
                                                                null,
                                                                "music_stranger", true);
                                                LogHelper.logVerbose(TAG,
                                                        "create stranger "
                                                                + threadModel.getDisplayName()
                                                                + " name: " + threadModel
                                                                .getThreadName());

                                            } else if (threadModel.getThreadType() == 1) {
                                                // Type-1 threads get status -1, the same value
                                                // fillMessage sets when a key generation time is
                                                // present.
                                                threadModel.setStatus(-1);
                                            }
                                            //insert thread

                                            ApplicationController.getInstance().getMessageManager()
                                                    .insertThread(threadModel);

                                        }

                                        // process ChatMessage
                                        line = buffreader.readLine();
                                        // Stays -1 when no batch is inserted for this thread,
                                        // which later skips the thread update and leaves
                                        // restoredThreads unchanged.
                                        long lastRow = -1;
                                        ArrayList<ChatMessage> messages = new ArrayList<>();
                                        // Message lines run until a blank line, end of file or the
                                        // next line starting with "1"; a message line beginning
                                        // with "1" would be read as a new thread.
                                        while (!TextUtils.isEmpty(line) &&
                                                !line.startsWith("1")) {
                                            ChatMessage chatMessage
                                                    = gson.fromJson(line, ChatMessage.class);
                                            if (chatMessage != null) {
                                                // Check timedMessage expired
                                                boolean isTimedMessageExpired = false;
                                                // tempId may hold JSON with
                                                // timedMessage.expiredTime. A message is dropped
                                                // only when that time is positive and earlier than
                                                // now: expiredTime 1000 with current time 2000 is
                                                // dropped, while a missing value (optLong gives 0)
                                                // keeps it.
                                                if (!TextUtils.isEmpty(chatMessage.getTempId())) {
                                                    try {
                                                        JSONObject jSonObject = new JSONObject
                                                                (chatMessage.getTempId())
                                                                .optJSONObject("timedMessage");
                                                        if (jSonObject != null) {
                                                            long expiredTime = jSonObject
                                                                    .optLong("expiredTime");
                                                            if (expiredTime > 0 && expiredTime
                                                                    < TimeUtils.getCurrentTime()) {
                                                                isTimedMessageExpired = true;
                                                            }
                                                        }
                                                    } catch (JSONException e) {
                                                        // A tempId that is not valid JSON leaves the message
                                                        // kept.
                                                        LogHelper.logInfo(TAG, "JSONException", e);
                                                    }
                                                }
                                                if (!isTimedMessageExpired)
                                                    messages.add(chatMessage);
                                            }
                                            // insert messages in batches
                                            if (messages.size() >= 1000) {
                                                ApplicationController application
                                                        = ApplicationController.getInstance();
                                                lastRow = application.getMessageManager()
                                                        .insertMessages(messages,
                                                                threadModel.getThreadId());
                                                messages.clear();
                                            }
                                            // report progress
                                            processedCount++;
                                            // Progress example: with restoredThreads 2,
                                            // processedCount 47 and countLine 500, (2 + 47 + 1) *
                                            // 100 / 500 gives 10, published only if above the last
                                            // value, so updates only rise. Once the sum exceeds
                                            // countLine nothing more is published.
                                            if ((restoredThreads + processedCount) <= countLine) {
                                                float progress = (((float)
                                                        (restoredThreads + processedCount
                                                                + 1)) * 100) / countLine;
                                                if ((int) progress > currentProgress) {
                                                    currentProgress = (int) progress;
                                                    publishProgress(currentProgress);
                                                }
                                            }
                                            //next line
                                            line = buffreader.readLine();
                                        }
                                        // Flushes the messages left after the last full batch of
                                        // 1000.
                                        if (messages.size() > 0) {
                                            ApplicationController application
                                                    = ApplicationController.getInstance();
                                            lastRow = application.getMessageManager().insertMessages(messages,
                                                    threadModel.getThreadId());
                                            messages.clear();
                                        }
                                        // update message state and thread info
                                        if (lastRow > -1) {
                                            // The row value from the last insert is narrowed to
                                            // int and stored as the thread's last message state
                                            // before the thread row is updated.
                                            threadModel.setLastMessageState((int) lastRow);
                                            ApplicationController application
                                                    = ApplicationController.getInstance();
                                            application.getMessageManager().updateThread(threadModel);
                                            restoredThreads++;
                                        }
                                        // Counts every thread line, including threads with no
                                        // inserted messages; used only for the debug log.
                                        countThread += 1;
                                    } else {
                                        // A line outside any thread block that does not start with
                                        // "1" is skipped.
                                        line = buffreader.readLine();
                                    }
                                }
                                // The three working files are deleted only on this success path;
                                // failure paths leave them for clearBackupFiles.
                                buffreader.close();
                                isr.close();
                                fIn.close();
                                txtMessage.delete();
                                fileZip.delete();
                                fBackup.delete();

                                LogHelper.logDebug("devlog", "count thread restore = " + countThread);
                            } else {
                                if (ErrorReporter.getInstance() != null)
                                    ErrorReporter.getInstance().report("DBImporter: Khong co file sau khi giai nen");
                                return false;
                            }
                        } else {
                            if (ErrorReporter.getInstance() != null)
                                ErrorReporter.getInstance().report("DBImporter: Khong co file sau khi giai ma");
                            return false;
                        }

                    } else {
                        if (ErrorReporter.getInstance() != null)
                            ErrorReporter.getInstance().report("DBImporter: Khong co file ma hoa");
                        return false;
                    }
                } else {
                    // Each missing-file branch reports its own message to ErrorReporter, when one
                    // exists, and returns false, which onPostExecute turns into onRestoreFailed.
                    if (ErrorReporter.getInstance() != null)
                        ErrorReporter.getInstance()
                                .report("DBImporter: Khong co backup file sau khi download");
                    return false;
                }
            } catch (Exception e) {
                // Covers decrypt, unzip, JSON and database failures alike; all end as a false
                // result.
                LogHelper.logInfo(TAG, "Has exception while restoring", e);
                if (ErrorReporter.getInstance() != null)
                    ErrorReporter.getInstance().report("DBImporter: Import loi: " + e.toString());
                return false;
            }
            return true;
        }

        /**
         * super.onCancelled(result) invokes the no-arg onCancelled, which notifies the listener
         * and nulls it, so the null check here prevents a second onRestoreFailed.
         */
        @Override
        protected void onCancelled(Boolean result) {
            running = false;
            super.onCancelled(result);
            if (listener != null) {
                listener.onRestoreFailed("Restore was cancelled!");
                listener = null;
            }

        }

        /**
         * A false result, from any failure branch or the exception handler, becomes
         * onRestoreFailed; the listener is released after either outcome.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            running = false;
            if (result) {
                if (listener != null) {
                    listener.onRestoreDone(processedCount, restoredThreads);
                    listener = null;
                }
            } else {
                if (listener != null) {
                    listener.onRestoreFailed("Restore fail!!!");
                    listener = null;
                }
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            if (listener != null && values != null && values.length > 0) {
                listener.onRestoreProgress(values[0]);
            }
        }

        @Override
        protected void onPreExecute() {
            // The listener hears about the start before AsyncTask's own pre-execute work.
            if (listener != null) {
                listener.onRestoreStart();
            }
            super.onPreExecute();
        }

        @Override
        protected void onCancelled() {
            // Reached on its own or through onCancelled(Boolean); whichever runs first with a
            // listener reports the cancel and clears it.
            running = false;
            super.onCancelled();
            if (listener != null) {
                listener.onRestoreFailed("Restore was cancelled!");
                listener = null;
            }


        }

        boolean isRunning() {
            return running;
        }
    }

    /**
     * Only a task whose running flag is set is cancelled, so one that was executed but has not yet
     * entered doInBackground is left alone. cancel(true) also interrupts the worker thread. The
     * working files are deleted in every case, and any exception is swallowed.
     */
    public void cancelPending() {
        try {
            if (downloadTask != null && downloadTask.isRunning()) {
                downloadTask.cancel(true);
                downloadTask = null;
            }
            if (restoreTask != null && restoreTask.isRunning()) {
                restoreTask.cancel(true);
                restoreTask = null;
            }
            clearBackupFiles();
        } catch (Exception ignored) {

        }
    }

    /**
     * Set by startDownload and cleared by its callback or cancelPending.
     */
    private DownloadTask downloadTask = null;
    /**
     * Set when a download succeeds; it is not reset after a restore finishes, and its running flag
     * then reads false.
     */
    private RestoreTask restoreTask = null;

    /**
     * True while either task is between the start of doInBackground and its post-execute or cancel
     * hook.
     */
    public boolean isRunning() {
        if (restoreTask != null && restoreTask.isRunning()) {
            return true;
        } else return downloadTask != null && downloadTask.isRunning();
    }

    /**
     * Returns without any callback when a download or restore is already running. Otherwise it
     * clears old working files, downloads, and on success restores with the given key and iv.
     */
    public void startDownload(BackupListener listener, String bodyId, String cipherKey,
                              String cipherIv) {
        if (isRunning()) {
            return;
        }
        ApplicationController application = ApplicationController.getInstance();
        // The same timestamp goes into the signed string and the timestamp parameter.
        String timeStamp = String.valueOf(System.currentTimeMillis());
        // The signed string is msisdn, backup id, token and timestamp concatenated, encrypted by
        // SecurityUtils with the token as key.
        String security = SecurityUtils.encrypt(application, application.getAccountManager()
                .getMsisdn() + bodyId + application.getAccountManager().getToken() + timeStamp,
                application.getAccountManager().getToken());
        String url = DomainConfig.getInstance(
                ApplicationController.getInstance()).getFileDomainV1() +
                "/ReengBackendBiz/backupmessage/download_v2";
        QueryStringBuilder queryStringBuilder = new QueryStringBuilder(url);
        queryStringBuilder.addParam("msisdn",
                application.getAccountManager().getMsisdn());
        queryStringBuilder.addParam("id", bodyId);
        queryStringBuilder.addParam("timestamp", timeStamp);
        queryStringBuilder.addParam("security", security);
        // Logs the base URL only; the query parameters, including security, are not logged.
        LogHelper.logDebug(TAG, "url:" + url);


        clearBackupFiles();
        // onSuccess runs from DownloadTask.onPostExecute on the main thread, after the listener
        // has already received onDownloadDone.
        downloadTask = new DownloadTask(listener, new DownloadCallback() {
            @Override
            public void onSuccess() {
                restoreTask = new RestoreTask(listener, cipherKey, cipherIv);
                restoreTask.execute();
                downloadTask = null;
            }

            @Override
            public void onFailure() {
                downloadTask = null;
            }
        });
        // The full URL with msisdn, id, timestamp and security appended is the task's only
        // parameter.
        downloadTask.execute(queryStringBuilder.toString());
    }

    /**
     * Returns 0 if the file cannot be read. With countLine 0 the progress condition fails once
     * processedCount reaches 1, so no progress is published and the division by zero is never
     * reached.
     */
    private static int countLines(File file) {
        try {
            BufferedReader bufferedReader = new BufferedReader(new FileReader(file));
            int lines = 0;
            while (bufferedReader.readLine() != null) {
                lines++;
            }
            bufferedReader.close();
            return lines;
        } catch (Exception e) {
            return 0;
        }
    }
}
