/*
 * Runs when a notification is dismissed and cancels the thread notification whose id arrives in
 * the "id" extra.
 */
package com.jalrolix.mocha.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalrolix.mocha.app.ApplicationController;

import app.notification.MessageNotifier;

import app.util3.LogHelper;

public class DeleteNotificationReceiver extends BroadcastReceiver {
    private static final String TAG = DeleteNotificationReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        int id = intent.getExtras().getInt("id", -1);
        LogHelper.logDebug(TAG, "onReceive: " + id);

        // -1 is the default for an absent "id" extra, so such broadcasts do nothing.
        if (id == -1) {
            return;
        }

        ApplicationController application = (ApplicationController) context.getApplicationContext();
        // Before the application's data is loaded, the dismissal is ignored and nothing is
        // cancelled.
        if (application.isDataReady()) {
            MessageNotifier.getInstance(application).cancelNotificationForThread(id);
        }
    }
}
