/*
 * Decides whether a scheduled automatic backup is due and, if so, starts one through the
 * BackupManager singleton; static wrappers also start, stop, query and clear backups.
 * autoBackupMessage reads the schedule and last-run time from private shared preferences and
 * compares calendar fields of now and the last run. It then hands off to backupIfAllowed, which
 * applies the Wi-Fi-only setting before starting.
 */
package app.backup;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;

import app.util3.LogHelper;

import app.helper.NetworkUtils;

public class AutoBackup {

    public static final String TAG = "AutoBackup";

    /**
     * Returns quietly when there is no network, the schedule is off, or the stored last-run time
     * is not before now; any exception is logged, never thrown.
     */
    public static void autoBackupMessage(Context context) {
        if (context == null) return;
        try {
            if (!NetworkUtils.isNetworkAvailable(context)) return;

            SharedPreferences prefs = context.getSharedPreferences("com.jalrolix.reeng.app", Context.MODE_PRIVATE);
            if (prefs == null) return;

            // 0 = off, 1 = daily, 2 = weekly
            int autoBackupType = prefs.getInt("BackupAutoType", 0);
            if (autoBackupType == 0) return;

            long lastBackupTime = prefs.getLong("BackupLastTime", 0);
            long currentTime = System.currentTimeMillis();
            if (lastBackupTime >= currentTime) return;

            int dayNow;
            int weekNow;
            int monthNow;
            int yearNow;
            Calendar calendar = Calendar.getInstance();
            dayNow = calendar.get(Calendar.DAY_OF_YEAR);
            weekNow = calendar.get(Calendar.WEEK_OF_YEAR);
            monthNow = calendar.get(Calendar.MONTH) + 1;
            yearNow = calendar.get(Calendar.YEAR);


            int dayLast;
            int weekLast;
            int monthLast;
            int yearLast;
            Calendar calendar2 = Calendar.getInstance();
            calendar2.setTimeInMillis(lastBackupTime);
            dayLast = calendar2.get(Calendar.DAY_OF_YEAR);
            weekLast = calendar2.get(Calendar.WEEK_OF_YEAR);
            monthLast = calendar2.get(Calendar.MONTH) + 1;
            yearLast = calendar2.get(Calendar.YEAR);

            // Checks run from coarse to fine: a new year, month or week triggers either schedule,
            // and a new day triggers only the daily one. For example, with the last run on day 40
            // and now day 42 in the same year, month and week, daily backs up and weekly does not.
            // The default last time of 0 falls in an earlier year, so a first run qualifies.
            boolean needBackup = false;
            if (yearNow > yearLast) needBackup = true;
            else if (monthNow > monthLast) needBackup = true;
            else if (weekNow > weekLast) {
                if ((autoBackupType == 2) || (autoBackupType == 1)) {
                    needBackup = true;
                }
            } else if (dayNow > dayLast) {
                if (autoBackupType == 1) {
                    needBackup = true;
                }
            }

            if (needBackup) backupIfAllowed(context, prefs);

        } catch (Exception ex) {
            LogHelper.logInfo(TAG, "autoBackupMessage: Exception! ", ex);
        }
    }

    public static void stopBackup() {
        BackupManager.getInstance().cancelBackup();
    }

    public static void cancelBackup() {
        BackupManager.clearBackupFiles();
    }

    private static void backupIfAllowed(Context context, SharedPreferences prefs) {
        if (prefs == null) return;

        // Wi-Fi-only defaults to true when unset; with it on, a connection type of 0 skips the
        // backup.
        boolean onlyWifi = prefs.getBoolean("BackupOnlyWiFi", true);

        if (onlyWifi && NetworkUtils.getConnectionType(context) == 0) return;

        // Start the backup.
        BackupManager.getInstance().startBackup(null, 0);
    }


    public static void startBackupWithCallback(BackupManager.BackupCallback callback, int foregroundType) {
        BackupManager.getInstance().startBackup(callback, foregroundType);
    }

    public static boolean isBackupRunning() {
        return BackupManager.getInstance().isBackupRunning();
    }
}
