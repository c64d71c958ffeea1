/*
 * Handles the decline action on a call notification by calling respondToCall(false) on the
 * application's report manager. The application context is held through a WeakReference and
 * checked for null before it is used.
 */
package com.jalrolix.mocha.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalrolix.mocha.app.ApplicationController;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

/**
 * notification action : decline
 */
public class DeclineCallReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Reference<ApplicationController> mApplication = new WeakReference<>((ApplicationController) context.getApplicationContext());
        if (mApplication.get() != null)
            mApplication.get().getReportManager().respondToCall(false);
    }
}
