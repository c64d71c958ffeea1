/*
 * Runs as a JobIntentService that, on each work item, sets up notification handling, network and
 * headset receivers and then tries to log the chat client in by token. connectByToken decides
 * among doing nothing (invalid account), starting a daemon thread that polls every 150 ms until
 * app data is ready, or going straight to connectByTokenWhenDataLoaded. That method checks
 * network, session revision, account validity and login state, then starts one background thread
 * that runs the token login and afterwards calls reconnectIfNeeded. reconnectIfNeeded retries
 * through connectByToken until login succeeds or the failure count reaches six, sharing the
 * reconnect flag, attempt counter and session fields with the other methods.
 */
package com.jalrolix.mocha.app;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.IBinder;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import app.message.UserSession;

import com.jalrolix.mocha.broadcast.HeadsetPlugReceiver;
import com.jalrolix.mocha.broadcast.NetworkReceiver;
import com.jalrolix.mocha35.R;

import app.helper.ConnectivityUtils;
import app.helper.NetworkUtils;

import app.util3.AppUtils;
import app.util3.LogHelper;

import app.xmpp.XmppManager;

public class IMServiceNew extends JobIntentService {
    long[] vibratePattern = {300, 200, 100, 10};
    long[] silentPattern = {0, 0, 0, 0};
    private final LocalBinder binder = new LocalBinder();
    /**
     * Set in onHandleWork; the cast assumes the application object is an ApplicationController.
     */
    private ApplicationController controller;
    private XmppManager connection;
    private UserSession session;
    /**
     * Non-null while a ReconnectWaitThread is waiting, so checkReconnect and connectByToken start
     * at most one waiter at a time.
     */
    private Thread reconnectThread;
    private static IMServiceNew instance = null;
    /**
     * Static and set to true before the login thread starts and false after it ends, so a second
     * login thread is not started while one runs.
     */
    private static boolean reconnectThreadRunning = false;
    private NotificationManager notificationManager;
    private Bitmap avatarBitmap;
    private int notificationIcon;
    private int avatarSize;
    private HeadsetPlugReceiver headsetReceiver;
    private NetworkReceiver networkReceiver;
    /**
     * Last value passed to connectByToken; ReconnectWaitThread reads it once data is ready, and it
     * stays true if only checkReconnect started the waiter.
     */
    private boolean autoReconnect = true;

    public IMServiceNew() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        LogHelper.logConditional("IMService", "IMService onCreate", true);
        registerNetworkReceiver();
        long t = System.currentTimeMillis();
        controller = (ApplicationController) getApplication();
        controller.reportError("IMService onCreate");
        // Must be set before cancelNotification, which does nothing while notificationManager is
        // null.
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        cancelNotification(7472);
        checkReconnect();
        avatarBitmap = BitmapFactory.decodeResource(controller.getResources(), R.drawable.ic_avatar_default);
        notificationIcon = R.drawable.ic_message_notify;
        avatarSize = (int) controller.getResources().getDimension(R.dimen.avatar_small_size);
        registerHeadsetReceiver();
        setInstance(this);
        LogHelper.printLog("IMService", "[] create service take " + (System.currentTimeMillis() - t) + " ms");
    }

    private void checkReconnect() {
        // Connects at once only if the app is in the foreground and data is loaded; otherwise a
        // waiter thread connects after the data is loaded, whether or not the app is in the
        // foreground.
        if (!controller.getThreadCache().isInBackground() && controller.isDataReady()) {
            LogHelper.printLog("IMService", "app is foreground --> call reconnect ");
            connect();
        } else {
            LogHelper.printLog("IMService", "app is background --> not reconnect: " + controller.getThreadCache().isInBackground() + " isDataReady: " + controller.isDataReady());
            //new worker waiting for loaded data done
            if (reconnectThread == null) {
                reconnectThread = new ReconnectWaitThread();
                reconnectThread.setDaemon(true);
                reconnectThread.start();
            }
        }
    }

    private class ReconnectWaitThread extends Thread {

        @Override
        public void run() {
            LogHelper.printLog("IMService", "[] waiting for LoadData");
            // Polls every 150 ms with no timeout; an interrupt is logged and the loop goes on.
            while (!controller.isDataReady()) {
                try {
                    Thread.sleep(150);
                } catch (InterruptedException e) {
                    LogHelper.logInfo("IMService", "Exception", e);
                }
            }
            // Cleared before connecting so a later call can start a new waiter.
            reconnectThread = null;

            connectByTokenWhenDataLoaded(autoReconnect);
        }
    }

    public class LocalBinder extends Binder {
    }

    @Override
    public void onDestroy() {
        LogHelper.logConditional("IMService", "IMService onDestroy", true);

        if (controller != null) {
            controller.reportError("IMService onDestroy");
        }
        // Cancels the same ids as IMService: Integer.MAX_VALUE - 1 and 7472.
        cancelNotification(Integer.MAX_VALUE - 1);
        cancelNotification(7472);
        if (headsetReceiver != null) {
            unregisterReceiver(headsetReceiver);
        }
        unregisterNetworkReceiver();
        setInstance(null);
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        LogHelper.logConditional("IMService", "IMService onLowMemory", true);
        if (controller != null) {
            controller.reportError("IMService onLowMemory");
        }
        super.onLowMemory();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogHelper.printLog("IMService", "IMService onStartCommand");
        ((ApplicationController) getApplication()).getMediaCache().handleNotificationIntent(intent);
        return super.onStartCommand(intent, flags, startId);
    }

    private void registerHeadsetReceiver() {
        // onHandleWork can run many times, so a receiver already registered is kept.
        if (headsetReceiver != null) {
            return;
        }
        headsetReceiver = new HeadsetPlugReceiver();
        IntentFilter filter = new IntentFilter();
        for (String action : HeadsetPlugReceiver.getHeadsetActions()) {
            filter.addAction(action);
        }
        AppUtils.registerReceiverCompat(this, headsetReceiver, filter);
    }

    private static synchronized void setInstance(IMServiceNew service) {
        instance = service;
    }

    /**
     * register network receiver
     */
    private void registerNetworkReceiver() {
        // The network receiver is only used when ConnectivityUtils says so, and the null check
        // stops a second registration on later work items.
        if (ConnectivityUtils.shouldRegisterNetworkReceiver() && networkReceiver == null) {
            networkReceiver = new NetworkReceiver();
            AppUtils.registerReceiverCompat(this, networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    /**
     * unregister network receiver
     */
    private void unregisterNetworkReceiver() {
        if (ConnectivityUtils.shouldRegisterNetworkReceiver() && networkReceiver != null) {
            unregisterReceiver(networkReceiver);
        }
    }

    public void cancelNotification(int id) {
        if (notificationManager != null) {
            notificationManager.cancel(id);
        }
    }

    /**
     * Same as connectByToken(true), so the login is skipped when there is no network.
     */
    public synchronized void connect() {
        connectByToken(true);
    }

    public synchronized void connectByToken(boolean autoReconnect) {
        LogHelper.logConditional("IMService", "connectByToken", true);
        this.autoReconnect = autoReconnect;
        // Only an existing account manager that reports an invalid account stops the call; a null
        // account manager falls through to the data check.
        if (controller.getAccountManager() != null && !controller.getAccountManager().isValidAccount()) {
            LogHelper.logConditional("IMService", "connectByToken  !isValidAccount", true);
        } else if (!controller.isDataReady()) {// first loadData Done
            LogHelper.logConditional("IMService", "connectByToken  !isDataReady", true);
            //new worker waiting for loaded data done
            if (reconnectThread == null) {
                reconnectThread = new ReconnectWaitThread();
                reconnectThread.setDaemon(true);
                reconnectThread.start();
            }
        } else {
            connectByTokenWhenDataLoaded(autoReconnect);
        }
    }

    /**
     * Synchronized like connectByToken, so the checks and the reconnectThreadRunning update below
     * do not overlap with another caller.
     */
    private synchronized void connectByTokenWhenDataLoaded(final boolean autoReconnect) {
        LogHelper.logConditional("IMService", "connectByTokenWhenDataLoaded: " + NetworkUtils.isNetworkAvailable(controller), true);
        connection = controller.getChatClient();
        session = controller.getAccountManager();
        // With autoReconnect false the network check is skipped and the login is tried even when
        // offline.
        if (autoReconnect && !NetworkUtils.isNetworkAvailable(controller))
            LogHelper.logConditional("IMService", "network not available --> not reconnect", true);
        else if (session != null && session.isRevisionValid() && connection != null) {
            if (session.isValidAccount()) {
                // Already authenticated or a login thread already running means nothing is
                // started; the reason is logged.
                if (!reconnectThreadRunning && !connection.isAuthenticated()) {
                    Thread connectThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                            long t = System.currentTimeMillis();
                            LogHelper.printLog("IMService", "[] Start A thread call connectByToken ");
                            if (connection != null) {
                                XmppManager.notifyConnecting();
                                // Runs on the background thread; the connect call is given the
                                // controller, user number, token and region code from the session.
                                connection.connectByToken(controller, session.getUserNumber(), session.getToken(), session.getRegionCode(), null);
                                LogHelper.printLog("IMService", "[] End the thread call connectByToken take " + (System.currentTimeMillis() - t) + " ms");
                            }
                            // Cleared before reconnectIfNeeded so the retry's
                            // connectByTokenWhenDataLoaded is not blocked by this finished thread.
                            reconnectThreadRunning = false;
                            reconnectIfNeeded(autoReconnect);
                        }
                    });
                    connectThread.setDaemon(true);
                    reconnectThreadRunning = true;
                    connectThread.start();
                } else {
                    LogHelper.logConditional("IMService", "not connectByTokenWhenDataLoaded because  isReconnectThreadRunning: " + reconnectThreadRunning + " isAuthenticated: " + connection.isAuthenticated(), true);
                }
            } else {
                LogHelper.logConditional("IMService", "account not valid --> not reconnect", true);
            }

        } else {
            LogHelper.logConditional("IMService", "revision not valid --> not reconnect: " + (connection == null), true);
        }
    }

    /**
     * Counts failed logins in a row and is reset to 0 on success; for example, after five failures
     * the fifth retry starts, and a sixth failure sets the count to 6, so no more retries happen.
     */
    private int reconnectAttempts = 0;
    private int lastNotificationId = -1;

    /**
     * Called from the login thread; re-reads the client and session from the controller because
     * they may have been replaced during the login.
     */
    private void reconnectIfNeeded(boolean autoReconnect) {
        if (controller == null) return;
        connection = controller.getChatClient();
        session = controller.getAccountManager();
        if (connection != null && connection.isAuthenticated()) {
            reconnectAttempts = 0;
        } else {
            reconnectAttempts += 1;
            // The limit of 6 allows the first login plus five retries, each after a 100 ms pause.
            if (session.isRevisionValid() && reconnectAttempts < 6) {
                if (connection != null && !connection.isAuthenticated()) {
                    try {
                        Thread.sleep(100);
                    } catch (Exception e) {
                        LogHelper.logInfo("IMService", "Exception", e);
                    }
                    LogHelper.logConditional("IMService", "AutoReconnect reconnect : " + reconnectAttempts, true);
                    // Goes through the full connectByToken path again, so account, data and
                    // network checks are redone on each retry.
                    connectByToken(autoReconnect);
                }
            }
        }
    }
}
