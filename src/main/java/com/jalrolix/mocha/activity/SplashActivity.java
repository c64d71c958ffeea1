/*
 * Sends the app to the home screen once the account manager has loaded the account. If the account
 * is already loaded in onCreate, this happens at once. Otherwise the activity registers on the
 * default EventBus and waits for InitAccountEvent. A user who is not logged in is switched to
 * anonymous login before the same move home. onDestroy unregisters from EventBus and removes the
 * config listener.
 */
package com.jalrolix.mocha.activity;

import com.jalrolix.mocha.v5.home.HomeActivityV2;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import android.content.Intent;
import android.os.Bundle;

import app.message.AppSettings;
import app.message.MessageEventHelper;

import com.jalrolix.mocha.app.ApplicationController;

import app.helper.EventDispatcher;
import app.util3.LogHelper;

import org.greenrobot.eventbus.ThreadMode;

public class SplashActivity extends BaseSlidingFragmentActivity implements AppSettings.ChatItemType {
    private static final String TAG = SplashActivity.class.getSimpleName();

    @Override
    protected void onDestroy() {

        LogHelper.logVerbose("SplashActivity","ondestroy");
        EventDispatcher.getInstance().removeConfigListener(this);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    ApplicationController application;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        application = (ApplicationController) getApplication();
        LogHelper.logVerbose(TAG, "isLoad ReengAccount Done: " + application.getAccountManager().isAccountLoaded());
        if (application.getAccountManager().isAccountLoaded()) {
            onAccountLoaded();
        } else {
            // The guard avoids registering twice, which EventBus rejects with an exception.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        }
    }

    public void onAccountLoaded() {
        LogHelper.logVerbose(TAG, "onLoadedReengAccount");
        if (!application.getAccountManager().isLoggedIn()) {
            LogHelper.logVerbose(TAG, "login anonymous");
            application.getAccountManager().setAnonymousLogin(true);
            gotoHome();
        } else {
            LogHelper.logVerbose(TAG, "goto home");
            gotoHome();

        }
    }

    private void gotoHome() {
        LogHelper.logVerbose(TAG, "postDelayed gotoHomeActivity");
        Intent intent = new Intent(SplashActivity.this, HomeActivityV2.class);
        // NEW_TASK with CLEAR_TASK clears the current task, splash included, so home becomes its
        // root.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);

        getWindow().setExitTransition(null);
    }

    /**
     * MAIN thread mode delivers the event on the main thread, where starting the activity is
     * allowed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInitReengAccountEvent(InitAccountEvent event) {
        LogHelper.logVerbose(TAG, "onInitReengAccountEvent");
        onAccountLoaded();
    }

    @Override
    public void onConfigChanged() {

    }

    @Override
    public void onConfigUpdated() {

    }

    @Override
    public void onConfigLoaded() {
        MessageEventHelper.onEvent(this);
    }

    /**
     * Carries no data; its arrival alone is what triggers onAccountLoaded.
     */
    public static class InitAccountEvent {
    }


}
