/*
 * Keeps the XMPP chat connection alive on a timer. Each alarm broadcast reschedules itself,
 * decides whether an app that has sat in the background should drop its connection, and then pings
 * the server. The alarm id travels in the "mocha_alarm_id" extra and is also the PendingIntent
 * request code, so each id keeps its own pending alarm and picks its own interval. onReceive fills
 * the application, chat client and state fields before the private helpers use them.
 */
package com.jalrolix.mocha.broadcast;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import app.message.ActivityState;

import com.jalrolix.mocha.app.ApplicationController;

import device.PowerSaveCheck;

import app.xmpp.XmppManager;

import java.util.Calendar;

import app.util3.LogHelper;
import app.util3.AppUtils;

import app.helper.TimeUtils;
import app.helper.ConnectivityUtils;

/**
 * check connection to the xmpp server
 */
public class AlarmReceiver extends BroadcastReceiver {
    private static final String TAG = AlarmReceiver.class.getSimpleName();
    private ApplicationController application;
    private XmppManager chatManager;
    private ActivityState connectionState;
    private SharedPreferences preferences;

    /**
     * A last pause time of 0 means no background start has been recorded yet. The first tick that
     * sees isInBackground() stamps the current time. After that, the connection is dropped only
     * when both conditions hold: the stamp is over 30 minutes (1,800,000 ms) old, and
     * XmppManager's last activity is over 5 minutes (300,000 ms) old. For example, a pause 40
     * minutes ago with activity 2 minutes ago keeps the connection.
     */
    private void updateBackgroundState(ActivityState connectionState, XmppManager chatManager) {
        if (connectionState.getLastPauseTime() == 0) {
            LogHelper.logVerbose(TAG, "app is on foreground or (background but not set time)");
            // app is on foreground or (background but not set time): keep
            // connection

            if (connectionState.isInBackground()) {
                LogHelper.logVerbose(TAG, "app is went to background --> update ");
                // check if app was on foreground --> update last pause time
                connectionState.setLastPauseTime(System.currentTimeMillis());
            }
        } else {
            // if app enter background over x time --> kill connect
            if (TimeUtils.isExpired(connectionState.getLastPauseTime(), 30 * 60 * 1000)
                    && TimeUtils.isExpired(XmppManager.getLastActiveTime(),
                    5 * 60 * 1000)) {
                LogHelper.logVerbose(TAG, "app enter background too long --> kill connection");
                // Resetting to 0 sends the next tick back to the first branch, so an app still in
                // the background gets a fresh pause stamp and a new 30-minute count.
                connectionState.setLastPauseTime(0);
                if (chatManager != null) {
                    chatManager.disconnect();
                }
            } else {
                LogHelper.logVerbose(TAG, "app just recently entered background --> keep connection");
            }
        }
    }

    /**
     * The id is written as the extra that onReceive reads back, and it is also the request code,
     * so different ids map to different PendingIntents.
     */
    private PendingIntent createAlarmPendingIntent(ApplicationController application, int alarmId){
        Intent alarmIntent = new Intent(application, AlarmReceiver.class);
        alarmIntent.putExtra("mocha_alarm_id", alarmId);
        return PendingIntent.getBroadcast(application, alarmId, alarmIntent, AppUtils.getPendingIntentFlagsLegacy());
    }

    /**
     * Ids 11112 and 11113 wait 30,000 ms. Other ids read a millisecond string from preferences. In
     * power-save mode, "ping.interval.power" (default "10000") plus 2000 gives 12,000 ms;
     * otherwise "ping.interval" (default "60000") plus 5000 gives 65,000 ms. A stored value that
     * is not a number makes Long.valueOf throw NumberFormatException, and this call sits outside
     * scheduleAlarm's try.
     */
    private long getTimeIntervalAlarm(ApplicationController application, int alarmId) {
        long timeInterval;
        // these two alarm ids use a fixed interval
        if(alarmId == 11112 || alarmId == 11113) {
            timeInterval = 30000;
        } else {
            preferences = application.getSharedPreferences("com.jalrolix.reeng.app", Context.MODE_PRIVATE);
            if (PowerSaveCheck.isPowerSaveMode(ApplicationController.getInstance())) {
                timeInterval = Long.valueOf(preferences.getString("ping.interval.power", "10000")) + 2000l;
            } else {
                timeInterval = Long.valueOf(preferences.getString("ping.interval", "60000")) + 5000l;
            }
        }
        LogHelper.logDebug(TAG, "getTimeIntervalAlarm: " + timeInterval);

        return timeInterval;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void scheduleAlarm(ApplicationController application, int mochaAlarmId) {
        // The -1 default for a broadcast without the extra, and any other negative id, schedules
        // nothing.
        if(mochaAlarmId <= -1 || application == null) return;
        AlarmManager alarmManager = (AlarmManager) application.getSystemService(Context.ALARM_SERVICE);
        if(alarmManager != null) {
            PendingIntent pendingIntent = createAlarmPendingIntent(application, mochaAlarmId);
            // This is an absolute wall-clock time, matching the RTC type. RTC alarms do not wake a
            // sleeping device; they are delivered when it next wakes.
            long time = Calendar.getInstance().getTimeInMillis() + getTimeIntervalAlarm(application, mochaAlarmId);
            try {
                // setExactAndAllowWhileIdle can also fire while the device is idle in Doze. If
                // either call throws, the trace is printed and no next alarm is set here.
                if (ConnectivityUtils.canUseIdleAlarm()) {
                    alarmManager.setExactAndAllowWhileIdle(
                            AlarmManager.RTC,
                            time,
                            pendingIntent);
                } else {
                    alarmManager.setExact(
                            AlarmManager.RTC,
                            time,
                            pendingIntent);
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int mochaAlarmId = intent.getIntExtra("mocha_alarm_id", -1);
        LogHelper.logWarning(TAG,"AlarmReceiver: onReceive mocha_alarm_id=> " + mochaAlarmId);
        application = (ApplicationController) context.getApplicationContext();
        chatManager = application.getChatClient();
        connectionState = application.getThreadCache();
        // schedule next timer
        if (ConnectivityUtils.canUseExactAlarm()) {
            // Scheduling comes before the background check and the ping, so the next tick is
            // already queued even if those steps throw.
            scheduleAlarm(application, mochaAlarmId);
        }
        // app background handling
        updateBackgroundState(connectionState, chatManager);
        // check connectivity or send ping
        if (chatManager == null) return;
        if (mochaAlarmId != 13579) {
            chatManager.sendPing();
        } else {
            chatManager.sendPing();
        }
    }
}
