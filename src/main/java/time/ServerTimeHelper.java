package time;

import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.helper.workmanager.SettingNotiWork;

import java.util.concurrent.TimeUnit;

import app.util3.LogHelper;

/**
 * The timer that turns notifications back on when a mute for a while runs out: SettingNotiWork is
 * scheduled once, after the time left; a new time replaces the pending one. No time left (-1 for a
 * mute without end, or notifications on) cancels it.
 */
public final class ServerTimeHelper {
    private static final String TAG = "ServerTimeHelper";

    private ServerTimeHelper() {
    }

    public static void updateServerTime(long remainingMillis) {
        WorkManager workManager = getWorkManager();
        if (workManager == null) return;
        if (remainingMillis <= 0) {
            workManager.cancelUniqueWork(SettingNotiWork.TAG);
            return;
        }
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(SettingNotiWork.class)
                .setInitialDelay(remainingMillis, TimeUnit.MILLISECONDS)
                .addTag(SettingNotiWork.TAG)
                .build();
        workManager.enqueueUniqueWork(SettingNotiWork.TAG, ExistingWorkPolicy.REPLACE, request);
        LogHelper.logDebug(TAG, "notifications back on in " + remainingMillis + " ms");
    }

    /** Drops a pending timer, e.g. when the account is removed. */
    public static void reset() {
        WorkManager workManager = getWorkManager();
        if (workManager != null) {
            workManager.cancelUniqueWork(SettingNotiWork.TAG);
        }
    }

    private static WorkManager getWorkManager() {
        try {
            return WorkManager.getInstance(ApplicationController.getInstance());
        } catch (IllegalStateException e) {
            // WorkManager not initialised in this process
            LogHelper.logInfo(TAG, "WorkManager", e);
            return null;
        }
    }
}
