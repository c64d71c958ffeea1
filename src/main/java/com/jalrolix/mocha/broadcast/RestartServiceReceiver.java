/*
 * Asks the application to reconnectOrWaitNow() on every broadcast it receives, without looking at
 * the action or extras. The application context is cast to ApplicationController, so it must be of
 * that class.
 */
package com.jalrolix.mocha.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalrolix.mocha.app.ApplicationController;

import app.util3.LogHelper;

/**
 * Restart xmpp when destroy xmpp
 */
public class RestartServiceReceiver
        extends BroadcastReceiver {
    private static final String TAG = RestartServiceReceiver.class.getSimpleName();
    @Override
    public void onReceive(Context context, Intent intent) {
        LogHelper.logWarning(TAG, "onReceive");
        ApplicationController application = (ApplicationController) context.getApplicationContext();
        if(application != null)
            application.reconnectOrWaitNow();
    }
}
