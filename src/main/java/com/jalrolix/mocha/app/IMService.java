/*
 * Runs a long-lived started or bound service that, on Android O and newer, puts itself in the
 * foreground with a notification from the app's channel. Creation reports to the application
 * controller, clears notification 7472 and registers a receiver for every headset action;
 * destruction undoes each of these and removes the foreground notification. A static instance
 * reference, set at the end of onCreate and cleared in onDestroy, lets isRunning tell whether the
 * service is alive. Each start intent is passed to the media cache's notification handler.
 */
package com.jalrolix.mocha.app;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.jalrolix.mocha.broadcast.HeadsetPlugReceiver;

import app.util3.AppUtils;
import app.util3.LogHelper;

public class IMService extends Service {
    private final LocalBinder binder = new LocalBinder();
    private ApplicationController controller;
    /**
     * Written only through the synchronized setInstance; isRunning reads it without locking.
     */
    private static IMService instance = null;
    private HeadsetPlugReceiver headsetReceiver;

    public IMService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogHelper.logConditional("IMService", "IMService onCreate", true);
        controller = (ApplicationController) getApplication();
        //create channel notification for api >= 26

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // The builder needs a channel id, which AppUtils.createNotificationChannel supplies;
            // the notification has no title or icon set here.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, AppUtils.createNotificationChannel(controller));
            Notification notification = notificationBuilder.build();
            // This id is the same Integer.MAX_VALUE - 1 that onDestroy cancels, so the foreground
            // notification is removed when the service stops.
            startForeground(Integer.MAX_VALUE - 1, notification);
        }

        long t = System.currentTimeMillis();
        controller.reportError("IMService onCreate");
        // Notification 7472 is cleared both here and in onDestroy.
        controller.cancelNotification(7472);
        registerHeadsetReceiver();
        setInstance(this);

        LogHelper.printLog("IMService", "[] create service take " + (System.currentTimeMillis() - t) + " ms");
    }

    /**
     * True from the end of onCreate until onDestroy clears the instance.
     */
    public static boolean isRunning() {
        if (instance == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * A null context makes this a no-op; otherwise it asks the system to stop the service, which
     * leads to onDestroy.
     */
    public static void stopIMService(Context context) {
        if (context == null) {
            return;
        }

        Intent serviceIntent = new Intent(context, IMService.class);
        context.stopService(serviceIntent);
    }

    /**
     * Carries no methods; onBind returns this instance, so binders get no API from it.
     */
    public class LocalBinder extends Binder {
    }

    @Override
    public void onDestroy() {
        LogHelper.logConditional("IMService", "IMService onDestroy", true);

        // The controller is null only if onCreate did not run to the cast.
        if (controller != null) {
            controller.reportError("IMService onDestroy");
            controller.cancelNotification(Integer.MAX_VALUE - 1);
            controller.cancelNotification(7472);
        }
        // Null when registerHeadsetReceiver never ran, so unregisterReceiver is not called with
        // null.
        if (headsetReceiver != null) {
            unregisterReceiver(headsetReceiver);
        }
        setInstance(null);
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        LogHelper.logConditional("IMService", "IMService onLowMemory", true);
        if (controller != null) {
            controller.reportError("IMService onLowMemory");
        }
        super.onLowMemory();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogHelper.printLog("IMService", "IMService onStartCommand");
        // Relies on onCreate having set controller, which the framework calls before any start
        // command.
        controller.getMediaCache().handleNotificationIntent(intent);
        return super.onStartCommand(intent, flags, startId);
    }

    private void registerHeadsetReceiver() {
        headsetReceiver = new HeadsetPlugReceiver();
        IntentFilter filter = new IntentFilter();
        for (String action : HeadsetPlugReceiver.getHeadsetActions()) {
            filter.addAction(action);
        }
        AppUtils.registerReceiverCompat(this,headsetReceiver,filter);
    }

    /**
     * Synchronized on the class so writes from onCreate and onDestroy do not interleave.
     */
    private static synchronized void setInstance(IMService service) {
        instance = service;
    }
}
