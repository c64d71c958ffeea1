/*
 * Exports every eligible chat thread and its messages to a text file, zips it, encrypts the zip
 * with a stored key and IV, and uploads the result. startBackup first makes sure a key and IV
 * exist in preferences, fetching them through BackupFacade when either is empty, and then runs a
 * BackupTask. The task's background step returns a status code: 1 for success, 0 for nothing to
 * back up, and negative values for failures. onPostExecute either reports the failure or starts
 * the upload. The singleton's backupTask and keyRequestPending fields are what block a second
 * start while one is in progress.
 */
package app.backup;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha35.R;

import app.report.ErrorReporter;

import app.viettel.game.FileUploader;

import app.viettel.game.UploadCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;

import app.util3.LogHelper;

import app.helper.NetworkUtils;

import app.model.CryptInfo;
import app.model.ChatMessage;
import app.model.StreamUtils;
import app.model.ThreadInfo;

import http.ResponseCallback;

import app.backup2.BackupFacade;

import app.crypto.CipherDecryptor;

public class BackupManager {
    public static final String TAG = BackupManager.class.getSimpleName();
    private static BackupManager instance;
    /**
     * Holds the most recent task; cancelBackup clears it to null, and isBackupRunning asks it
     * whether it is still running.
     */
    private BackupTask backupTask = null;
    /**
     * Stays true from the moment the key request is sent until either of its callbacks runs, so
     * startBackup cannot send a second request in that window.
     */
    private boolean keyRequestPending = false;

    private BackupManager() {
        app.util3.LogHelper.logVerbose(BackupManager.TAG, "singleton creator!!");
    }

    /**
     * Deletes the plain text, zip and encrypted outputs from the app files directory, whichever
     * exist, so a new run or a cancel leaves no partial files behind; any exception is only
     * logged.
     */
    public static void clearBackupFiles() {
        try {
            File mFile = new File(ApplicationController.getInstance().getFilesDir(), "backup_message.txt");
            File zipFile = new File(ApplicationController.getInstance().getFilesDir(), "backup_message.zip");
            File backupFile = new File(ApplicationController.getInstance().getFilesDir(), "backup_message");
            if (mFile.exists()) {
                mFile.delete();
            }
            if (zipFile.exists()) {
                zipFile.delete();
            }
            if (backupFile.exists()) {
                backupFile.delete();
            }
        } catch (Exception e) {
            app.util3.LogHelper.logInfo(TAG, "clearDataBeforeExportDB: Exception", e);
        }
    }

    /**
     * Lazily creates the single instance, locking on the class only while it is still null so that
     * two first callers cannot each build one.
     */
    static BackupManager getInstance() {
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
     * Cancel interrupts the task and deletes every intermediate file. It has an effect from the
     * moment the task is created until it finishes.
     */
    public void cancelBackup() {
        try {
            if (backupTask != null && backupTask.isRunning()) {
                // Passing true lets the background thread be interrupted, and the cancel callbacks
                // then report the cancellation to the listener.
                backupTask.cancel(true);
                clearBackupFiles();
                backupTask = null;
            }
        } catch (Exception e) {
        }
    }

    public void startBackup(final BackupCallback callback, final int backupType) {
        // isBackupRunning reads the running flag, which is set when the task is created. A pending
        // key request also blocks a second start.
        if (isBackupRunning() || keyRequestPending) return;
        // Both values must be non-empty to skip the network; once a fetch succeeds they are saved
        // here, so later backups start the task directly.
        String key = ApplicationController.getInstance().getPreferences().getString("PREF_KEY_BACKUP", "");
        String iv = ApplicationController.getInstance().getPreferences().getString("PREF_IV_BACKUP", "");
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(iv)) {
            // Without a connection the key cannot be fetched, so the caller gets the network error
            // and no task is created.
            if (NetworkUtils.isConnected(ApplicationController.getInstance())) {
                keyRequestPending = true;
                BackupFacade.startWork(new ResponseCallback() {
                    @Override
                    public void onError(String responseMessage) {
                        keyRequestPending = false;
                        super.onError(responseMessage);
                        app.util3.LogHelper.logVerbose(BackupManager.TAG, "getBackupFileInfo: fail " + responseMessage);
                        callback.showError(ApplicationController.getInstance().getResources().getString(R.string.e601_error_but_undefined));
                    }

                    @Override
                    public void onSuccess(String response) throws Exception {
                        keyRequestPending = false;
                        try {
                            // The response is parsed as CryptInfo, and only a non-empty key counts
                            // as success; parse failures fall into the catch below and produce the
                            // same generic error.
                            CryptInfo info = new Gson().fromJson(response, CryptInfo.class);
                            if (!TextUtils.isEmpty(info.getCryptKey())) {
                                String key = info.getCryptKey();
                                String iv = info.getCryptIv();
                                ApplicationController.getInstance().getPreferences().edit()
                                        .putString("PREF_KEY_BACKUP", key)
                                        .putString("PREF_IV_BACKUP", iv)
                                        .apply();
                                // The task is created only after the key and IV are persisted, and
                                // it receives them directly rather than reading preferences again.
                                backupTask = new BackupTask(callback, backupType, key, iv);
                                backupTask.execute();
                            } else {
                                callback.showError(ApplicationController.getInstance().getResources().getString(R.string.e601_error_but_undefined));
                            }
                        } catch (Exception e) {
                            callback.showError(ApplicationController.getInstance().getResources().getString(R.string.e601_error_but_undefined));
                        }
                    }
                });
            } else {
                callback.showError(ApplicationController.getInstance().getResources().getString(R.string.error_network));
            }
        } else {
            backupTask = new BackupTask(callback, backupType, key, iv);
            backupTask.execute();
        }

    }

    public boolean isBackupRunning() {
        return backupTask != null && backupTask.isRunning();
    }

    /**
     * Runs export, zip, encryption and upload as one unit, keeping the listener only until a
     * terminal callback fires. It keeps the key and IV it was given for the encryption step.
     */
    private static class BackupTask extends AsyncTask<Void, Integer, Integer> {
        BackupCallback listener;
        int backupType;
        String key, iv;
        /**
         * Starts as true at construction, not at execution, and is only cleared by cancellation, a
         * failure result or the end of the upload.
         */
        boolean running = true;

        BackupTask(BackupCallback listener, int backupType, String key, String iv) {
            this.listener = listener;
            this.backupType = backupType;
            this.key = key;
            this.iv = iv;
        }

        @Override
        protected Integer doInBackground(Void... Voids) {
            running = true;
            // A total of zero returns 0 before any files are touched. The same total is later the
            // denominator for the export percentage.
            long countMsg = ApplicationController.getInstance().getMessageManager().getTotalMessageCount();
            if (countMsg == 0) {
                return 0;
            }
            // The text file is opened in append mode below, so any leftover file must be deleted
            // first or old lines would precede the new export.
            clearBackupFiles();
            int countThread = 0, countMsgBackup = 0;
            try {
                Gson gson = new Gson();
                CopyOnWriteArrayList<ThreadModel> threadMessages = ApplicationController.getInstance().getMessageManager().getAllThreads();
                // A null or empty thread list writes no file, leaves countMsgBackup at 0, and the
                // task returns 0.
                if (threadMessages != null && threadMessages.size() > 0) {
                    FileOutputStream out = ApplicationController.getInstance().openFileOutput("backup_message.txt",
                            Context.MODE_APPEND);
                    OutputStreamWriter outWriter = new OutputStreamWriter(out);
                    PrintWriter writer = new PrintWriter(outWriter);
                    int progress = 0;
                    int limit = 1000;
                    for (ThreadModel threadMessage : threadMessages) {
                        // Only threads whose type is 0, 1 or 4 are exported; all others are
                        // skipped before their sort ids are even loaded.
                        if (threadMessage.getThreadType() != 0 &&
                                threadMessage.getThreadType() != 1 &&
                                threadMessage.getThreadType() != 4) {
                            //remove thread other
                            continue;
                        }
                        ArrayList<Integer> listSortId = ApplicationController.getInstance().getMessageManager().getSortIdsOfThread
                                (threadMessage.getThreadId());
                        // Threads with no sort ids are skipped entirely, so no header line is
                        // written for a thread without messages.
                        if (listSortId == null || listSortId.size() == 0) continue;
                        String threadBackupString = gson.toJson(BackupUtils.copyMessageToBackup(threadMessage, new ThreadInfo()));
                        // Thread header lines carry a leading "1" before the JSON, while message
                        // lines below are bare JSON, so a reader can tell the two apart.
                        writer.println("1" + threadBackupString);
                        countThread++;
                        if (listSortId.size() > 0) {
                            // load the thread's messages in chunks of at most 1000 sort ids
                            int i = 0, j = listSortId.size();
                            // Sets j to the last index of the first chunk: 500 ids give j = 499,
                            // one chunk; 2500 ids give j = 999 and then later chunks 1000–1999 and
                            // 2000–2499.
                            if (limit > j) {
                                j = j - 1;
                            } else {
                                j = limit - 1;
                            }
                            while (i <= j) {
                                CopyOnWriteArrayList<ChatMessage> msgList;
                                // Messages are fetched by the sort id values at positions i and j,
                                // not by positions, so each chunk covers the range between those
                                // two ids.
                                msgList = ApplicationController.getInstance().getMessageManager().getMessagesBySortIdRange(threadMessage,
                                        listSortId.get(i), listSortId.get(j));
                                if (msgList != null && msgList.size() > 0) {
                                    for (ChatMessage message : msgList) {
                                        String messageBackupString = gson.toJson(message);
                                        writer.println(messageBackupString);

                                        countMsgBackup++;

                                        // Progress is published only when the whole percentage
                                        // rises: with 200 total messages, the third message gives
                                        // 1.5, so 1 is sent once and again only at 2.
                                        float precent = (float) countMsgBackup / countMsg * 100;
                                        if ((int) precent > progress) {
                                            progress = (int) precent;
                                            publishProgress(progress);
                                        }
                                    }
                                }
                                // Moves to the next chunk and clamps its end to the last index.
                                // When i passes that index, the loop stops; for 1000 ids, i
                                // becomes 1000 and j is clamped to 999.
                                i = j + 1;
                                j = i + limit;
                                if (j > listSortId.size()) {
                                    j = listSortId.size() - 1;
                                } else {
                                    j = j - 1;
                                }
                            }
                        }
                    }
                    // The writer is closed only on the normal path; an exception skips these
                    // closes and goes straight to the catch blocks.
                    writer.close();
                    outWriter.close();
                    out.close();
                }
            } catch (IOException e) {
                app.util3.LogHelper.logInfo(BackupManager.TAG, "can not backup thread", e);
                // A write IOException is reported as -4 when free storage is under the threshold,
                // otherwise as -1; every other exception becomes -2.
                long availableStorage = BackupUtils.getAvailableStorage();
                // less than 10 MB free
                if (availableStorage < 10485760L) {
                    if (ErrorReporter.getInstance() != null)
                        ErrorReporter.getInstance().log("DBExporter: Khong du bo nho");
                    return -4;
                }
                if (ErrorReporter.getInstance() != null)
                    ErrorReporter.getInstance().log("DBExporter: loi BACKUP_CODE_FAIL_IOEXCEPTION : " + e.toString());
                return -1;
            } catch (Exception e) {
                app.util3.LogHelper.logInfo(BackupManager.TAG, "can not backup thread", e);
                if (ErrorReporter.getInstance() != null)
                    ErrorReporter.getInstance().log("DBExporter: loi BACKUP_CODE_FAIL_EXCEPTION : " + e.toString());
                return -2;
            }
            // Threads may exist but yield no messages, for example when every thread type is
            // filtered out, and that also counts as nothing to back up.
            if (countMsgBackup == 0) {
                return 0;
            }
            LogHelper.logDebug("Jdoe", "count thread backup = " + countThread);
            try {
                File zipFile = new File(ApplicationController.getInstance().getFilesDir(), "backup_message.zip");
                File mFile = new File(ApplicationController.getInstance().getFilesDir(), "backup_message.txt");
                // The zip holds a single entry named after the text file, and the text file is
                // deleted once zipping succeeds, so only the zip remains.
                BackupUtils.zipFile(mFile, zipFile, "backup_message.txt");
                mFile.delete();
            } catch (IOException e) {
                app.util3.LogHelper.logInfo(BackupManager.TAG, "can not zip file", e);
                long availableStorage = BackupUtils.getAvailableStorage();
                if (availableStorage < 10485760L) {
                    if (ErrorReporter.getInstance() != null)
                        ErrorReporter.getInstance().log("DBExporter: Khong du bo nho de zip file");
                    return -4;
                }
                if (ErrorReporter.getInstance() != null)
                    ErrorReporter.getInstance().log("DBExporter: loi IOEXception khi zip file : " + e.toString());
                return -1;
            } catch (Exception e) {
                app.util3.LogHelper.logInfo(BackupManager.TAG, "can not zip file", e);
                if (ErrorReporter.getInstance() != null)
                    ErrorReporter.getInstance().log("DBExporter: loi Exception khi zip file : " + e.toString());
                return -2;
            }

            File backupFile = null;
            try {
                File zipFile = new File(ApplicationController.getInstance().getFilesDir(), "backup_message.zip");
                // The whole zip is read into memory and encrypted in one call with the task's key
                // and IV, so memory use grows with the backup size.
                InputStream inputStream = new FileInputStream(zipFile);
                byte[] data = StreamUtils.readAll(inputStream);
                CipherDecryptor cryptor = new CipherDecryptor(key, iv);
                data = cryptor.encrypt(data);

                // The encrypted output takes the extension-less name that onPostExecute later
                // uploads and clearBackupFiles removes.
                backupFile = new File(ApplicationController.getInstance().getFilesDir(), "backup_message");
                FileOutputStream outputStream = new FileOutputStream(backupFile);
                outputStream.write(data);

                // The zip is removed only after the encrypted bytes are written, so a failure in
                // writing leaves the zip for clearBackupFiles to remove on the next run.
                zipFile.delete();

                inputStream.close();
                outputStream.close();
            } catch (IOException e) {
                app.util3.LogHelper.logInfo(BackupManager.TAG, "can not encrypt file", e);
                // A partially written encrypted file is deleted before the failure code is chosen,
                // so a failed run leaves no upload candidate.
                if (backupFile != null) {
                    try {
                        backupFile.delete();
                    } catch (Exception ex) {
                    }
                }
                long availableStorage = BackupUtils.getAvailableStorage();
                if (availableStorage < 10485760L) {
                    if (ErrorReporter.getInstance() != null)
                        ErrorReporter.getInstance().log("DBExporter: khong du bo nho khi ma hoa file : " + e.toString());
                    return -4;
                }
                if (ErrorReporter.getInstance() != null)
                    ErrorReporter.getInstance().log("DBExporter: loi IO khi ma hoa file : " + e.toString());
                return -1;
            } catch (Exception e) {
                app.util3.LogHelper.logInfo(BackupManager.TAG, "can not encrypt file", e);
                if (backupFile != null) {
                    try {
                        backupFile.delete();
                    } catch (Exception ex) {
                    }
                }
                if (ErrorReporter.getInstance() != null)
                    ErrorReporter.getInstance().log("DBExporter: EXCEPTION khi ma hoa file : " + e.toString());
                return -2;
            }
            // 1 is the only value that makes onPostExecute start the upload.
            return 1;
        }

        boolean isRunning() {
            return running;
        }

        @Override
        protected void onPreExecute() {
            if (listener != null) {
                listener.onBackupStart();
            }
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // Forwards the export percentage through updateProgress, while the upload stage
            // reports through setProgress instead.
            if (listener != null && values != null && values.length > 0) {
                int progress = values[0];
                listener.updateProgress(progress);
            }
        }

        @Override
        protected void onCancelled() {
            // Clearing running lets isBackupRunning return false, so a new backup can start after
            // the cancel.
            running = false;
            super.onCancelled();
            if (listener != null) {
                listener.showError("Backup was cancelled!");
                // Android's default onCancelled(Result) calls onCancelled(), so both overrides can
                // run for one cancel; nulling the listener here makes sure the message is shown
                // only once.
                listener = null;
            }
        }

        @Override
        protected void onCancelled(Integer integer) {
            running = false;
            super.onCancelled(integer);
            if (listener != null) {
                listener.showError("Backup was cancelled!");
                listener = null;
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // A null result returns without clearing running, so the task still reports itself as
            // running.
            if (result == null) {
                return;
            }
            // Every non-success code, including 0 for an empty backup, goes to onBackupFailed, and
            // running is cleared so another backup can start.
            if (result != 1) {
                if (listener != null) {
                    listener.onBackupFailed(result);
                    listener = null;
                }
                running = false;
            } else {
                if (listener != null) {
                    // Resets the listener's progress to zero so the upload percentage starts from
                    // zero after the export progress.
                    listener.setProgress(0);
                }
                File backupFile = new File(ApplicationController.getInstance().getFilesDir(), "backup_message");
                FileUploader uploader = new FileUploader();
                // running stays true for the whole upload, and isBackupRunning keeps blocking new
                // backups until onComplete clears it.
                uploader.uploadBackupFile(backupFile.getAbsolutePath(), backupType, new UploadCallback<String>() {
                    @Override
                    public void onProgress(float progress) {
                        app.util3.LogHelper.logDebug(BackupManager.TAG, "uploadProgress: " + progress);
                        if (listener != null) {
                            listener.setProgress((int) progress);
                        }
                    }

                    @Override
                    public void onError(String msg) {
                        app.util3.LogHelper.logError(BackupManager.TAG, "uploadError: " + msg);
                        if (listener != null) {
                            // Upload failures are reported as -3 but the listener is kept, so
                            // onComplete is what finally releases it.
                            listener.onBackupFailed(-3);
                        }

                    }

                    @Override
                    public void onSuccess(String status, String msg) throws JSONException {
                        app.util3.LogHelper.logDebug(BackupManager.TAG, "uploadSuccess: " + status + " --- " + msg);
                        if (listener != null) {
                            // Forces progress to 100 before reporting completion, because the
                            // uploader's last progress value may be lower.
                            listener.setProgress(100);
                            listener.onBackupFinished();
                            listener = null;
                        }
                        SharedPreferences mPref = ApplicationController.getInstance().getSharedPreferences("com.jalrolix.reeng.app", Context.MODE_PRIVATE);
                        if (mPref != null) {
                            // The success time is written to a separate named preferences file,
                            // not to the preferences that hold the key and IV.
                            mPref.edit().putLong("BackupLastTime", System.currentTimeMillis()).apply();
                        }
                    }

                    @Override
                    public void onComplete() {
                        app.util3.LogHelper.logDebug(BackupManager.TAG, "uploadComplete");
                        // The encrypted file is deleted here whether the upload succeeded or
                        // failed, and only after this does the task stop counting as running.
                        backupFile.delete();
                        listener = null;
                        running = false;
                    }
                });
            }

        }
    }

    /**
     * Receives every stage of a backup. onBackupStart and updateProgress cover the export,
     * setProgress covers the upload, and onBackupFinished, onBackupFailed with a status code, or
     * showError ends the run.
     */
    public interface BackupCallback {
        void setProgress(int percent);

        void onBackupStart();

        void updateProgress(int progress);

        void onBackupFinished();

        void onBackupFailed(int code);

        void showError(String msg);
    }
}
