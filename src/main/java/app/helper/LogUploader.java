/*
 * Collects pipe-delimited activity log entries in a local store and later sends them to the server
 * as one file. The createLogEntry variants turn an epoch-millis date into a formatted time prefix,
 * and buildLogEntry adds account, network and device fields before inserting the entry through
 * LogDao. uploadLogIfNeeded checks connectivity and registration, then startUploadLog runs
 * LogBuildTask on the thread pool, which writes every stored entry to an internal file and passes
 * its path to uploadFile. On a server code of 200 the upload time is saved, the entries that were
 * written are deleted and the file is removed. The uploadedLogs field carries the number of
 * written entries from the build task to the upload callback.
 */
package app.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ShareInfo;
import com.jalrolix.mocha.database.model.UserInfo2;

import app.chat.room.SecurityUtils;
import app.database.LogDao;
import app.message.UserSession;
import app.transfer.UploadRequest;
import app.util3.LogHelper;
import http.HttpRequest;
import http.ResponseCallback;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

public class LogUploader {
    private static final String TAG = "LogUploader";
    private final SharedPreferences prefs;
    private static LogUploader instance;

    /**
     * Creates the shared instance lazily; synchronized so two threads calling first at once cannot
     * each construct one.
     */
    public static synchronized LogUploader getInstance(ApplicationController app) {
        if (instance == null)
            instance = new LogUploader(app);
        return instance;
    }

    private final ApplicationController app;
    private final LogDao logStore;
    /** How many stored logs the last LogBuildTask wrote to the upload file. */
    private int uploadedLogs;

    public LogUploader(ApplicationController application) {
        app = application;
        // This preferences file holds PREF_LAST_TIME_UPLOAD_LOG, which is written after a
        // successful upload or when a check finds no logs.
        prefs = application.getSharedPreferences(
                "com.jalrolix.reeng.app",
                Context.MODE_PRIVATE);
        logStore = LogDao.getInstance(application);
    }

    public void clearLogs() {
        LogDao.getInstance(app).deleteAll();
    }

    /**
     * Prepends context fields joined by "|" to the entry's link, stores the entry and returns its
     * string form. For a link "abc" the result is
     * msisdn|ANDROID|appName|carrier|ip|deviceId|maker-brand-model|abc, and an empty link leaves a
     * trailing "|". Any exception is reported and null is returned.
     */
    public String buildLogEntry(ShareInfo logContent) {
        try {
            StringBuilder log = new StringBuilder();
            UserSession accountManager = app.getAccountManager();
            log.append(accountManager.getMsisdn());
            log.append("|");

            log.append("ANDROID");
            log.append("|");

            log.append(AppConstants.appName);
            log.append("|");

            log.append(NetworkUtils.getNetworkCarrier(app));
            log.append("|");

            log.append(NetworkUtils.getIpAddress(true));
            // The "|" is appended before the lookup, so if the device id throws, -1 fills that
            // field and the field count stays the same.
            try {
                log.append("|");
                log.append(DeviceInfo.getInstance(app).getDeviceId());
            } catch (Exception e) {
                log.append(-1);
            }

            String mDeviceInfo = Build.MANUFACTURER + "-" + Build.BRAND + "-" + Build.MODEL;
            log.append("|");
            log.append(mDeviceInfo);

            // The passed ShareInfo is changed in place, so building the same object twice would
            // add the prefix twice.
            if (!TextUtils.isEmpty(logContent.getLink())) {
                logContent.setLink(log + "|" + logContent.getLink());
            } else {
                logContent.setLink(log.toString() + "|");
            }

            LogDao.getInstance(app).insertLog(logContent);
            return logContent.toString();
        } catch (Exception e) {
            app.reportError("insertLogContent exception: " + e.toString());
            return null;
        }
    }

    public void buildLog(Callback callback) {
        new LogBuildTask(callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Uses force false, so nothing is recorded unless the session is active.
     */
    public String createLogEntry(String type, String content, String date, String link) {
        return createLogEntryOrForce(type, content, date, link, false);
    }

    public String createLogEntryExt(String type, String content, String date, String metric,
                                    String link) {
        return createLogEntryIf(type, content, date, metric, link, false);
    }

    /**
     * @return - the log content entry (for saving if need)
     */
    public String createLogEntryIf(String type, String content, String date, String metric,
                                   String link, boolean conditional) {
        // An entry is built only while the session is active or when conditional is true. If date
        // is not a numeric string, parseLong throws, the exception is swallowed and null is
        // returned with nothing stored.
        try {
            UserSession appSession = app.getAccountManager();
            if (appSession.isSessionActive() || conditional) {
                String dateTime = TimeUtils.formatTimestamp(Long.parseLong(date));
                ShareInfo logContent = new ShareInfo(dateTime + "|" + type, content, link, metric);
                return buildLogEntry(logContent);
            }
        } catch (Exception e) {
            // NoOp
        }
        return null;
    }

    /**
     * @param optional Báo cáo ngay cho dù user đang ở trạng thái onlinhoặc offline hoặc ẩn
     */
    public String createLogEntryOrForce(String type, String content, String date, String link, boolean optional) {
        // Works the same way as createLogEntryIf, but passes an empty string as the third
        // ShareInfo argument and the link as the fourth.
        try {
            UserSession appSession = app.getAccountManager();
            if (appSession.isSessionActive() || optional) {
                String dateTime = TimeUtils.formatTimestamp(Long.parseLong(date));
                ShareInfo logContent = new ShareInfo(dateTime + "|" + type, content, "", link);
                return buildLogEntry(logContent);
            }
        } catch (Exception e) {
            // NoOp
        }
        return null;
    }

    public void startUploadLog() {
        LogHelper.logVerbose(TAG, "startUploadLog");
        buildLog(new Callback() {
            @Override
            public void onSaveFileSuccess(String filePath) {
                LogHelper.logVerbose(TAG, "onSaveFileSuccess: " + filePath);
                uploadFile(filePath);
            }
        });
    }

    public UploadRequest uploadFile(final String filePath) {
        UserSession appSession = app.getAccountManager();
        if (appSession == null)
            appSession = app.getAccountManager();
        final UserSession currentAccount = appSession;
        String baseUrl = DomainConfig.getInstance(app).getFileUrl(AppConstants.UrlKey.SEND_LOG_KPI);

        long timestamp = TimeUtils.getCurrentTime();
        // The security field is a hash of msisdn + token + timestamp, keyed with the token. The
        // same timestamp is also sent as a form field.
        String token = currentAccount.getMsisdn() + currentAccount.getToken() + timestamp;

        String secretKey = currentAccount.getToken();
        String security = SecurityUtils.generateSecurityHash(app, token, secretKey);
        // The count is copied before the asynchronous upload, so a later build task that changes
        // uploadedLogs cannot change what this callback deletes. If 5 entries went into the file
        // and 2 more arrive during the upload, deleteOldest(5) leaves those 2.
        final int sent = uploadedLogs;

        try {
            HttpRequest.fileUpload(baseUrl)
                    .addFile("uploadfile", filePath)
                    .addFormParam("msisdn", currentAccount.getMsisdn())
                    .addFormParam("timestamp", String.valueOf(timestamp))
                    .addFormParam("security", security)
                    .execute(new ResponseCallback() {
                        @Override
                        public void onSuccess(String response) throws Exception {
                            LogHelper.logVerbose(TAG, "onUploadComplete: " + response);
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // A missing "code" counts as -1. Any response other than an
                                // explicit 200, or one that cannot be parsed, leaves the logs and
                                // the file in place for a later attempt.
                                int errorCode = jsonObject.has("code") ? jsonObject.getInt("code") : -1;
                                if (errorCode == 200) {
                                    // The last-upload time is saved before the logs are cleared.
                                    // Only the entries that went into the file are deleted; those
                                    // added since stay for the next upload.
                                    prefs.edit().putLong("PREF_LAST_TIME_UPLOAD_LOG", System.currentTimeMillis()).apply();
                                    logStore.deleteOldest(sent);
                                    FileUtils.deleteFile(app, filePath);
                                }
                            } catch (Exception e) {
                                // NoOp
                            }
                        }
                    }).start();
        } catch (Exception e) {
            LogHelper.logInfo(TAG, "Exception", e);
        }
        return null;
    }

    /**
     * Reads all stored logs off the main thread and writes them one per line to the internal file
     * "logkqi". The resulting path is delivered on the main thread through onPostExecute.
     */
    class LogBuildTask extends AsyncTask<Void, Void, String> {
        Callback callback;

        public LogBuildTask(Callback callback) {
            this.callback = callback;
        }

        @Override
        protected String doInBackground(Void... params) {
            ArrayList<ShareInfo> logs = logStore.getAllLogs();
            if (logs == null || logs.isEmpty())
                return null;
            // Set before the file is written so the upload knows how many of the oldest entries
            // the file covers.
            uploadedLogs = logs.size();
            StringBuilder logBuilder = new StringBuilder();
            Iterator<ShareInfo> it = logs.iterator();
            ShareInfo logEntry;
            while (it.hasNext()) {
                logEntry = it.next();
                logBuilder.append(logEntry.toString());
                logBuilder.append("\n");
            }
            String filePath = FileUtils.writeStringToInternalFile(app, "logkqi", logBuilder.toString());
            LogHelper.logVerbose(TAG, "log content: " + logBuilder.toString());
            return filePath;
        }

        @Override
        protected void onPostExecute(String filePath) {
            super.onPostExecute(filePath);
            // The callback is invoked even when doInBackground returned null because the store was
            // empty.
            callback.onSaveFileSuccess(filePath);
        }
    }

    public interface Callback {
        void onSaveFileSuccess(String filePath);
    }

    /**
     * Returns without uploading when offline, unregistered, or when the user info is null. If the
     * store is empty it still saves the current time as the last upload time, so the stamp also
     * marks a check that found nothing to send.
     */
    public void uploadLogIfNeeded() {
        if (!NetworkUtils.isConnected(app)) {
            return;
        }
        ApplicationController app = this.app;
        UserInfo2 account = app.getAccountManager().getUserInfo();
        UserSession appSession = app.getAccountManager();
        if (!appSession.isRegistered() || account == null)
            return;
        ArrayList<ShareInfo> logs = LogDao.getInstance(this.app).getAllLogs();
        if (logs == null || logs.isEmpty()) {
            LogHelper.logVerbose(TAG, "no log yesterday");
            prefs.edit().putLong("PREF_LAST_TIME_UPLOAD_LOG", System.currentTimeMillis()).apply();
            return;
        }
        startUploadLog();
    }


}
