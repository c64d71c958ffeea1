/*
 * Tracks whether a network is up across connectivity broadcasts. It tells the receiving context,
 * when that context implements NetworkStateListener, only when the state flips. Each onReceive
 * stores the broadcast's context, re-checks through ConnectivityManager and compares the result
 * with the last recorded state.
 */
package com.jalrolix.mocha.module.newdetails.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkChangeReceiver extends BroadcastReceiver {

    Context context;
    /**
     * Last reported state; it starts false. A first broadcast with no network is therefore silent,
     * while one with a network reports true.
     */
    boolean connected;

    public interface NetworkStateListener{
        void onNetworkStateChanged(boolean connected);
    }

    /**
     * Returns false until onReceive has stored a context; a network that is still connecting
     * counts as available.
     */
    public boolean isNetworkAvailable(){
        if(context == null){
            return false;
        }
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if(cm==null){
            return false;
        }

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null &&
                activeNetwork.isConnectedOrConnecting();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The context passed to onReceive is stored and used for the check.
        this.context = context;
        boolean connected = isNetworkAvailable();
        if(connected == this.connected){
            return;
        }
        this.connected = connected;

        if(this.context != null && this.context instanceof NetworkStateListener){
            ((NetworkStateListener) this.context).onNetworkStateChanged(connected);
        }
    }
}
