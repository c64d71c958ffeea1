/*
 * Static logging helpers: logInfo passes its message to log under a fixed prefix, while log,
 * logError, logWarning and logDebug have empty bodies here.
 */
package app.common.imageutil;

public class AppLogger {

    public static void logInfo(String msg) {
        log("Keeng -> ", msg);
    }

    public static void log(String prefix, String msg) {
    }

    public static void logError(String prefix, Throwable th) {
    }

    public static void logWarning(String prefix, String msg) {
    }

    public static void logDebug(String prefix, String msg) {
    }
}
