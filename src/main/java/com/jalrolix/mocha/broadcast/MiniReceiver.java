/*
 * On a screen-off broadcast, sends the "PAUSE_VIDEO_SERVICE" broadcast; other actions are ignored,
 * and empty or null actions return before logging.
 */
package com.jalrolix.mocha.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import app.util3.LogHelper;

public class MiniReceiver extends BroadcastReceiver {
    private Context appContext;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if(TextUtils.isEmpty(action)) return;
        LogHelper.logVerbose(MiniReceiver.class.getSimpleName(), "onReceive: " + action);
        // The context is kept in a field because stopVideoMini reads it from there instead of
        // taking a parameter.
        appContext = context;
        switch (action) {
            case "android.intent.action.SCREEN_OFF":
                stopVideoMini();
                break;
        }
    }

    private void stopVideoMini() {
        if (appContext != null) {
            // The intent carries only the action, so any receiver registered for that action gets
            // it.
            appContext.sendBroadcast(new Intent("com.jalrolix.mocha.ui.tabvideo.service.PAUSE_VIDEO_SERVICE"));
        }
        LogHelper.logVerbose(MiniReceiver.class.getSimpleName(), "stopVideoMini: stop");
    }

}
