/*
 * Calls the listener's onLoaded() when the user unlocks the device (ACTION_USER_PRESENT). Any
 * other action, or a receiver with no listener, only logs. setListener can replace the listener at
 * any time, or clear it with null.
 */
package com.jalrolix.mocha.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.util3.LogHelper;

import app.callbacks.LoadedListener;

public class KeyguardGoneReceiver extends BroadcastReceiver {
    private static final String TAG = KeyguardGoneReceiver.class.getSimpleName();
    private LoadedListener listener;

    public void setListener(LoadedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        LogHelper.logVerbose(TAG, "onReceive");
        if (listener != null && intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
            LogHelper.logVerbose(TAG, "onKeyguardGone");
            listener.onLoaded();
        }
    }
}
