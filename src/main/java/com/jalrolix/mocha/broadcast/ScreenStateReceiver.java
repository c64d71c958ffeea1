/*
 * Forwards screen-off broadcasts to the listener's onLoadEnd() and screen-on broadcasts to
 * onLoadStart(). Nothing happens when no listener is set or the action is anything else;
 * setListener can replace the listener at any time.
 */
package com.jalrolix.mocha.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.callbacks.LoadStateListener;

public class ScreenStateReceiver extends BroadcastReceiver {

    private LoadStateListener listener;

    public void setListener(LoadStateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
            if (listener != null) {
                if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                    listener.onLoadEnd();
                } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                    listener.onLoadStart();
                }
            }
    }
}
