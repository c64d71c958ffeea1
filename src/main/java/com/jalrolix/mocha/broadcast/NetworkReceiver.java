package com.jalrolix.mocha.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.jalrolix.mocha.app.ApplicationController;

import app.report.ErrorReporter;

import app.viettel.game.CommonApi;

import app.util3.LogHelper;

import app.helper.NetworkUtils;

public class NetworkReceiver extends BroadcastReceiver {
    private final static String TAG = NetworkReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        LogHelper.logVerbose(TAG, "onReceive timestamp: " + System.currentTimeMillis());
        ApplicationController application = (ApplicationController) context
                .getApplicationContext();

        // The network state is refreshed before the connectivity check below.
        NetworkUtils.getInstance().refresh(context);
        boolean hasconnect = NetworkUtils.isConnected(application);
        // back on a network: the XMPP connection is made again (nothing when it still stands)
        if (hasconnect) application.reconnect();
        // When online with location enabled, CommonApi is cleared off the main thread. In every
        // other case, its logging is turned off instead.
        if (hasconnect && application.getSettingsManager() != null
                && application.getSettingsManager().isLocationEnabled()) {
            LogHelper.logVerbose(TAG,"onReceive getMyLocation");
            new LocationTask().execute();
        } else {
            CommonApi.getInstance().setLogEnabled(false);
        }

        ErrorReporter.getInstance().log("onNetworkConnectivityChanged: hasconnect: " + hasconnect);
    }

    /**
     * Static, so the task holds no reference to the receiver.
     */
    public static class LocationTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            CommonApi.getInstance().clear();
            return null;
        }
    }

}
