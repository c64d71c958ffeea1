/*
 * Builds a text crash report from an uncaught throwable and passes it on before the crash
 * continues. The report holds the throwable's own trace and one level of cause, is logged and sent
 * through the application's reportError, and is then handed to the handler that was the default
 * one when this object was made.
 */
package app.helper;

import com.jalrolix.mocha.app.ApplicationController;

import app.util3.LogHelper;

public class CrashReporter implements Thread.UncaughtExceptionHandler {
    private static final String TAG = CrashReporter.class.getSimpleName();
    private final ApplicationController application;
    private final Thread.UncaughtExceptionHandler defaultHandler;

    public CrashReporter(ApplicationController application) {
        // The default handler is read once, here, so this object should be made before it is set
        // as the default handler; otherwise it would capture and call itself.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        this.application = application;
    }

    @Override
    public void uncaughtException(Thread t, Throwable throwable) {
        // The report is the throwable's toString, then one indented line per stack frame between
        // dashed rules.
        StackTraceElement arr[] = throwable.getStackTrace();
        String report = throwable.toString() + "\n";
        report += "--------- Stack trace ---------\n";
        for (int i = 0; i < arr.length; i++) {
            report += "    " + arr[i].toString() + "\n";
        }
        report += "-------------------------------\n";
        report += "--------- Cause ---------\n";
        // Only the direct cause is written; a cause of the cause is left out, and a null cause
        // leaves the cause section empty.
        Throwable cause = throwable.getCause();
        if (cause != null) {
            report += cause.toString() + "\n";
            arr = cause.getStackTrace();
            for (int i = 0; i < arr.length; i++) {
                report += "    " + arr[i].toString() + "\n";
            }
        }
        report += "-------------------------------\n";
        // With no application the report is neither logged nor sent, but the default handler below
        // still runs.
        if (application != null) {
            LogHelper.logInfo(TAG, "report: " + report);
            application.reportError(report);
        }
        defaultHandler.uncaughtException(t, throwable);
    }
}
