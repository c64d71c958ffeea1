/*
 * Tracks whether a headset is connected and passes the result to the report manager; on unplug it
 * also pauses media that is playing. Three sources are handled: wired plug broadcasts and two
 * Bluetooth headset state broadcasts. Each action stores its state under a different extra key, so
 * the action is matched first to pick the key, and the resulting int then selects the case.
 */
package com.jalrolix.mocha.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalrolix.mocha.app.ApplicationController;

import app.util3.LogHelper;

public class HeadsetPlugReceiver extends BroadcastReceiver {
    private static final String TAG = HeadsetPlugReceiver.class.getSimpleName();
    private ApplicationController application;
    /**
     * Returned by getHeadsetActions(). onReceive matches actions by their index in this array, so
     * reordering it changes which extra key is read for each action.
     */
    protected static final String[] headsetActions = new String[]{
            Intent.ACTION_HEADSET_PLUG,
            "android.bluetooth.headset.action.STATE_CHANGED",
            "android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED"
    };

    public static String[] getHeadsetActions() {
        return headsetActions;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The value stays -1 when the action is none of the three or the extra is absent; -1
        // reaches the default case, which only logs.
        int headsetState = -1;
        String action = intent.getAction();
        if(action == null) return;
        application = (ApplicationController) context.getApplicationContext();
        if (action.equals(headsetActions[0])) {
            headsetState = intent.getIntExtra("state", -1);
        } else if (action.equals(headsetActions[1])) {
            headsetState = intent.getIntExtra("android.bluetooth.headset.extra.STATE", -1);
        } else if (action.equals(headsetActions[2])) {
            headsetState = intent.getIntExtra("android.bluetooth.profile.extra.STATE", -1);
        }

        // The int is used as is for all three sources: 0 is taken as unplugged, 1 and 2 as
        // plugged, and any other value is only logged.
        switch (headsetState) {
            case 0:
                LogHelper.logDebug(TAG, "Headset is unplugged");
                // Playback is paused only when a media cache exists and is playing. The report
                // manager is updated either way.
                if (application.getMediaCache() != null && application.getMediaCache().isPlaying()) {
                    application.getMediaCache().pause();
                }
                application.getReportManager().setHeadsetPlugged(false);
                break;
            case 1:
                LogHelper.logDebug(TAG, "Headset is plugged wire");
                application.getReportManager().setHeadsetPlugged(true);
                break;
            case 2:
                LogHelper.logDebug(TAG, "Headset is plugged bluetooth");
                application.getReportManager().setHeadsetPlugged(true);
                break;
            default:
                LogHelper.logDebug(TAG, "I have no idea what the Headset state is");
        }

    }

}
