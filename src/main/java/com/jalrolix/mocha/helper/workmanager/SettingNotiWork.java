/*
 * A background job that turns notifications back on. doWork posts a task to the main thread, and
 * that task enables notifications through NotificationSettings with -1 as the second argument. It
 * then posts a NotificationEvent(true) on the default EventBus so that subscribers can update.
 */
package com.jalrolix.mocha.helper.workmanager;

import org.greenrobot.eventbus.EventBus;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.jalrolix.mocha.app.ApplicationController;
import app.message.NotificationSettings;
import com.jalrolix.mocha.fragment.setting.SettingNotificationFragment;

import java.util.concurrent.Executor;

public class SettingNotiWork extends Worker {
    public static final String TAG = "SettingNotiWork";

    public SettingNotiWork(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        // Worker.doWork runs on a WorkManager background thread, so the settings change and the
        // event post are handed to the main looper.
        new MainThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    NotificationSettings.getInstance(ApplicationController.getInstance()).setNotiEnabled(true, -1);
                    EventBus.getDefault().post(new SettingNotificationFragment.NotificationEvent(true));
                } catch (Exception e) {

                }
            }
        });
        // Returned as soon as the task is queued, so an exception inside the runnable does not
        // change the work result.
        return Result.success();
    }

    private static class MainThreadExecutor implements Executor {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable r) {
            if (handler != null) {
                handler.post(r);
            }
        }
    }
}
