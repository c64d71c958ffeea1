package app.report;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.Date;
import java.util.Locale;

import app.util3.LogHelper;

/**
 * Keeps the recent events worth reporting (errors, connection and backup steps) in memory, so a
 * user can send them to support: exportLog writes them to a file. With debug logging on, every
 * line also goes to the system log.
 */
public class ErrorReporter {

    private static final String TAG = "ErrorReporter";
    private static final int MAX_LINES = 500;
    /** The XMPP service (domain) the chat server answers to. */
    private static final String SERVICE_NAME = "reeng";
    private static ErrorReporter instance;

    private final ArrayDeque<String> lines = new ArrayDeque<>();
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
    private Context context;
    private boolean logDebug;

    /** Told where the exported log was written. */
    public interface SaveCallback {
        void onSaveFileSuccess(String path);
    }

    private ErrorReporter() {
    }

    public static synchronized ErrorReporter getInstance() {
        if (instance == null) {
            instance = new ErrorReporter();
        }
        return instance;
    }

    public static synchronized ErrorReporter getInstance(Context context) {
        ErrorReporter reporter = getInstance();
        if (reporter.context == null && context != null) {
            reporter.context = context.getApplicationContext();
        }
        return reporter;
    }

    public String getServiceName() {
        return SERVICE_NAME;
    }

    public void setLogDebug(boolean logDebug) {
        this.logDebug = logDebug;
    }

    public synchronized void log(String message) {
        lines.addLast(timeFormat.format(new Date()) + " " + message);
        while (lines.size() > MAX_LINES) {
            lines.removeFirst();
        }
        if (logDebug) {
            LogHelper.logDebug(TAG, message);
        }
    }

    public void report(String message) {
        log("[report] " + message);
    }

    public void reportError(String message) {
        log("[error] " + message);
    }

    /**
     * Writes the kept lines to a file in the app's cache folder and passes its path on; nothing is
     * passed when the file cannot be written.
     */
    public void exportLog(SaveCallback callback) {
        if (context == null) {
            return;
        }
        File file = new File(context.getCacheDir(), "log_" + System.currentTimeMillis() + ".txt");
        String[] copy;
        synchronized (this) {
            copy = lines.toArray(new String[0]);
        }
        try (FileWriter writer = new FileWriter(file)) {
            for (String line : copy) {
                writer.write(line);
                writer.write('\n');
            }
        } catch (IOException e) {
            LogHelper.logInfo(TAG, "exportLog", e);
            return;
        }
        if (callback != null) {
            callback.onSaveFileSuccess(file.getAbsolutePath());
        }
    }
}
