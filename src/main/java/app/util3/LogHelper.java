package app.util3;

import android.content.Context;

import dd.Logger;

public class LogHelper {

    /**
     * Logs a debug message.
     *
     * @param tag The tag for the log message.
     * @param message The message to log.
     */
    public static void logDebug(String tag, String message) {
        Logger.debug(tag, message);
    }

    /**
     * Logs a debug message with a throwable.
     *
     * @param tag The tag for the log message.
     * @param message The message to log.
     * @param throwable The throwable to log.
     */
    public static void logDebug(String tag, String message, Throwable throwable) {
        Logger.debug(tag, message, throwable);
    }

    /**
     * Logs an informational message.
     *
     * @param tag The tag for the log message.
     * @param message The message to log.
     */
    public static void logInfo(String tag, String message) {
        Logger.info(tag, message);
    }

    /**
     * Logs an informational message with a throwable.
     *
     * @param tag The tag for the log message.
     * @param message The message to log.
     * @param throwable The throwable to log.
     */
    public static void logInfo(String tag, String message, Throwable throwable) {
        Logger.error(tag, message, throwable);
    }

    /**
     * Logs an error with a throwable; does nothing if the throwable is null.
     *
     * @param tag The tag for the log message.
     * @param throwable The throwable to log.
     */
    public static void logError(String tag, Throwable throwable) {
        if (throwable != null) {
            // The throwable's message is used as the log text, and it may be null.
            Logger.error(tag, throwable.getMessage(), throwable);
        }
    }

    /**
     * Logs a warning message.
     *
     * @param tag The tag for the log message.
     * @param message The message to log.
     */
    public static void logWarning(String tag, String message) {
        Logger.warn(tag, message);
    }

    /**
     * Logs a warning message with a throwable.
     *
     * @param tag The tag for the log message.
     * @param message The message to log.
     * @param throwable The throwable to log.
     */
    public static void logWarning(String tag, String message, Throwable throwable) {
        Logger.warn(tag, message, throwable);
    }

    /**
     * Logs a verbose message.
     *
     * @param tag The tag for the log message.
     * @param message The message to log.
     */
    public static void logVerbose(String tag, String message) {
        Logger.verbose(tag, message);
    }

    /**
     * Logs a verbose message with a throwable.
     *
     * @param tag The tag for the log message.
     * @param message The message to log.
     * @param throwable The throwable to log.
     */
    public static void logVerbose(String tag, String message, Throwable throwable) {
        Logger.verbose(tag, message, throwable);
    }

    /**
     * Enables or disables logging and initializes the logger with the given context.
     *
     * @param enable Whether to enable logging.
     * @param context The context passed to the logger.
     */
    public static void setLoggingEnabled(boolean enable, Context context) {
        Logger.enabled = enable;
        Logger.init(context);
    }

    /**
     * Prints a log message to the console.
     *
     * @param tag The tag for the log message.
     * @param message The message to log.
     */
    public static void printLog(String tag, String message) {
        // This goes to standard output, bypassing the Logger and its enabled flag.
        System.out.println(tag + "," + message);
    }

    /**
     * Conditionally logs a warning message and prints a log message to the console.
     *
     * @param tag The tag for the log message.
     * @param message The message to log.
     * @param condition The condition to determine whether to log the warning.
     */
    public static void logConditional(String tag, String message, boolean condition) {
        if (condition) {
            Logger.warn(tag, message);
        }
        // The console line is printed whether or not the condition holds.
        System.out.println(tag + "," + message);
    }

    /**
     * Logs a trace message.
     *
     * @param tag The tag for the log message.
     * @param message The message to log.
     */
    public static void logTrace(String tag, String message) {
        Logger.trace(tag, message);
    }

    /**
     * Logs a notice message.
     *
     * @param tag The tag for the log message.
     * @param message The message to log.
     */
    public static void logNotice(String tag, String message) {
        Logger.notice(tag, message);
    }

    /**
     * Logs a fatal message with a throwable.
     *
     * @param tag The tag for the log message.
     * @param message The message to log.
     * @param throwable The throwable to log.
     */
    public static void logFatal(String tag, String message, Throwable throwable) {
        Logger.fatal(tag, message, throwable);
    }

    public static void logError(String tag, String message) {
        Logger.error(tag, message);
    }

    public static void logError(String tag, String message, Throwable throwable) {
        Logger.error(tag, message, throwable);
    }

    public static void logException(String tag, String message, Throwable throwable) {
        Logger.error(tag, message, throwable);
    }

    public static void logWarn(String tag, String message) {
        Logger.warn(tag, message);
    }

    public static void debug(String tag, String message) {
        Logger.debug(tag, message);
    }

    public static void debug(String tag, String message, Throwable throwable) {
        Logger.debug(tag, message, throwable);
    }

    public static void d(String tag, String message) {
        Logger.debug(tag, message);
    }

    public static void d(String tag, String message, Throwable throwable) {
        Logger.debug(tag, message, throwable);
    }

    public static void i(String tag, String message) {
        Logger.info(tag, message);
    }

    public static void info(String tag, String message) {
        Logger.info(tag, message);
    }

    public static void w(String tag, String message) {
        Logger.warn(tag, message);
    }

    public static void e(String tag, String message, Throwable throwable) {
        Logger.error(tag, message, throwable);
    }

    public static void error(String tag, String message, Throwable throwable) {
        Logger.error(tag, message, throwable);
    }
}
