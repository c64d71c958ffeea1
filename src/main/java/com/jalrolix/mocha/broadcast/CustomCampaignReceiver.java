/*
 * Handles install-referrer broadcasts. It reads the "referrer" extra, and for the Play Store
 * INSTALL_REFERRER action sends the device id with that referrer through DeviceHelper; other
 * actions are only logged.
 */
package com.jalrolix.mocha.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import app.util3.LogHelper;

import app.helper.DeviceHelper;

/**
 * Receive from google play store
 * use for tracking campaigns for new user
 */
public class CustomCampaignReceiver extends BroadcastReceiver {

    private static final String TAG = CustomCampaignReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        LogHelper.logVerbose(TAG, "onReceive " + intent.getDataString() + " action = " + intent.getAction());
        String referrer = intent.getStringExtra("referrer");
        LogHelper.logVerbose(TAG, "onReceive var3 = " + referrer);

        // TextUtils.isEmpty covers both null and "", so a missing referrer is sent as "natural".
        if (TextUtils.isEmpty(referrer)) {
            referrer = "natural";
        }

        if ("com.android.vending.INSTALL_REFERRER".equals(intent.getAction())) {
            DeviceHelper.sendDeviceIdToServer(context, referrer);
        }
    }
}
