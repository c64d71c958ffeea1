/*
 * Static logging front over android.util.Log. Each level method from verbose to error checks the
 * shared enabled flag before writing. The short aliases (v, d, i, w, e, log) and the trace and
 * notice names only forward to those level methods, so they obey the same flag. fatal writes
 * without checking it. init records the package name for later readers of getPackageName.
 */
package dd;

import android.content.Context;
import android.util.Log;

/**
 * The app's logger: writes to logcat while enabled (LogHelper.setLoggingEnabled).
 */
public class Logger {

    /**
     * Volatile, so a change made on one thread is seen by logging calls on any other thread
     * without locking.
     */
    public static volatile boolean enabled = true;
    /**
     * Stays empty until init receives a non-null context.
     */
    private static String packageName = "";

    public static void init(Context context) {
        // A null context keeps whatever name was stored before.
        if (context != null) {
            packageName = context.getPackageName();
        }
    }

    public static String getPackageName() {
        return packageName;
    }

    public static void verbose(String tag, String message) {
        // String.valueOf turns a null message into the text "null", so Log is never handed a null
        // message.
        if (enabled) Log.v(tag, String.valueOf(message));
    }

    public static void verbose(String tag, String message, Throwable throwable) {
        if (enabled) Log.v(tag, String.valueOf(message), throwable);
    }

    public static void debug(String tag, String message) {
        if (enabled) Log.d(tag, String.valueOf(message));
    }

    public static void debug(String tag, String message, Throwable throwable) {
        if (enabled) Log.d(tag, String.valueOf(message), throwable);
    }

    public static void info(String tag, String message) {
        if (enabled) Log.i(tag, String.valueOf(message));
    }

    public static void info(String tag, String message, Throwable throwable) {
        if (enabled) Log.i(tag, String.valueOf(message), throwable);
    }

    public static void warn(String tag, String message) {
        if (enabled) Log.w(tag, String.valueOf(message));
    }

    public static void warn(String tag, String message, Throwable throwable) {
        if (enabled) Log.w(tag, String.valueOf(message), throwable);
    }

    public static void error(String tag, String message) {
        if (enabled) Log.e(tag, String.valueOf(message));
    }

    public static void error(String tag, String message, Throwable throwable) {
        if (enabled) Log.e(tag, String.valueOf(message), throwable);
    }

    /** Finer than verbose; logged at verbose level. */
    public static void trace(String tag, String message) {
        verbose(tag, message);
    }

    /** A notable event; logged at info level. */
    public static void notice(String tag, String message) {
        info(tag, message);
    }

    /** Logged whether or not logging is enabled. */
    public static void fatal(String tag, String message, Throwable throwable) {
        // Log.wtf writes at assert priority, the highest level Log has.
        Log.wtf(tag, String.valueOf(message), throwable);
    }

    public static void v(String tag, String message) {
        verbose(tag, message);
    }

    public static void d(String tag, String message) {
        debug(tag, message);
    }

    public static void i(String tag, String message) {
        info(tag, message);
    }

    public static void w(String tag, String message) {
        warn(tag, message);
    }

    public static void e(String tag, String message) {
        error(tag, message);
    }

    public static void e(String tag, String message, Throwable throwable) {
        error(tag, message, throwable);
    }

    public static void log(String tag, String message) {
        // log is a plain debug-level write, so it is silent while logging is disabled.
        debug(tag, message);
    }
}
