/*
 * Runs a once-a-day reward for staying in the app foreground for a configured time. onForeground
 * schedules rewardRunnable on a main-looper handler for the time still missing, and onBackground
 * cancels it. When the runnable fires, the stored online time is set to the full requirement and a
 * bonus-points IQ is sent on a worker thread. A granted reply stamps the send time, zeroes the
 * online time and shows a toast. All state sits in one OnlineTimeData, written as JSON to one
 * preference key when it changes and reloaded in the constructor, so a claim that did not go
 * through is retried on a later foreground.
 */
package app.cydenex;

import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.call.model.BonusPointsIq;
import app.call.model.IqPacket;
import app.helper.TimeUtils;
import app.util3.LogHelper;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha35.R;

public class CydeNexManager {
    private static final String TAG = "CydeNexManager";
    private static CydeNexManager instance;
    Handler handler;
    private long startTime = 0;
    /**
     * Fires once the remaining foreground time has passed. The online time is set to the full
     * requirement before sending, so that if the chat client is offline or the request fails, the
     * saved state already counts as complete and resendPendingReward retries on the next
     * foreground.
     */
    Runnable rewardRunnable = new Runnable() {
        @Override
        public void run() {
            LogHelper.logVerbose(TAG, "S----------claim reward");
            updateOnlineTime(true);
            sendRewardRequest();
        }
    };
    OnlineTimeData onlineTime;
    private final ApplicationController app;

    public CydeNexManager(ApplicationController activity) {
        app = activity;
        // Bound to the main looper so the countdown and the toast run on the UI thread, whichever
        // thread calls in.
        handler = new Handler(Looper.getMainLooper());
        // An empty stored value leaves the new OnlineTimeData at its zero defaults.
        String savedData = app.getPreferences().getString("PREF_DATA_ONLINE_SPOINT", "");
        onlineTime = new OnlineTimeData();
        if (!TextUtils.isEmpty(savedData)) {
            onlineTime.fromString(savedData);
        }
    }

    /**
     * The ApplicationController passed on the first call is the one every later caller shares.
     */
    public static synchronized CydeNexManager getInstance(ApplicationController application) {
        if (instance == null) {
            instance = new CydeNexManager(application);
        }
        return instance;
    }

    /**
     * Returns at once when the chat client is disconnected, leaving the saved state as a pending
     * claim. The blocking sendPacketAndWait runs on a new background-priority thread.
     */
    private void sendRewardRequest() {
        if (!app.getChatClient().isConnected()) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Process.setThreadPriority(
                        Process.THREAD_PRIORITY_BACKGROUND);
                final IqPacket iqOnlinePoints = new BonusPointsIq();
                iqOnlinePoints.setType(IqPacket.PacketType.GET);
                try {
                    BonusPointsIq result = (BonusPointsIq) app.getChatClient().sendPacketAndWait(iqOnlinePoints, false);
                    if (result == null || result.getType() == null || result.getType() != IqPacket.PacketType.RESULT) {
                        return;
                    }
                    // Only a RESULT reply whose total points are 0 counts as granted; any other
                    // total is logged and nothing is saved, so the claim stays pending.
                    if (result.getTotalPoints() == 0) {
                        LogHelper.logDebug(TAG, "S----------done sendIQGetReward");
                        // Stamping the send time makes isSameDay true, so both onForeground and
                        // onBackground skip their work until that stamp is no longer today.
                        onlineTime.setLastTimeSendToServer(System.currentTimeMillis());
                        onlineTime.setTimeOnline(0);
                        app.getPreferences().edit().putString("PREF_DATA_ONLINE_SPOINT", onlineTime.toString()).apply();
                        int earnedPoints = result.getEarnedPoints();
                        showToast(app.getResources().getString(R.string.online_spoint_bonus, earnedPoints));
                    } else {
                        LogHelper.logVerbose(TAG, "S----------error sendIQGetReward: " + result.getTotalPoints());
                    }
                } catch (Exception e) {
                    LogHelper.logInfo(TAG, "S----------error sendIQGetReward", e);
                }
            }
        }).start();
    }

    /**
     * true records the full required time, not the time actually elapsed; false clears it. Either
     * way the state is persisted at once.
     */
    private void updateOnlineTime(boolean showTimeOnline) {
        if (showTimeOnline) {
            onlineTime.setTimeOnline(app.getSettingsManager().getCydeNexTime());
        } else {
            onlineTime.setTimeOnline(0);
        }
        app.getPreferences().edit().putString("PREF_DATA_ONLINE_SPOINT", onlineTime.toString()).apply();
    }

    /**
     * Returns true when a claim was started, which keeps onForeground from also scheduling a
     * countdown. Example: with a requirement of 600000 ms, a stored online time of 600000 and a
     * last send yesterday, a request starts; a stored 0 returns false.
     */
    public boolean resendPendingReward() {
        long lastSendTime = onlineTime.getLastTimeSendToServer();
        if (onlineTime.getTimeOnline() >= app.getSettingsManager().getCydeNexTime() && !TimeUtils.isToday(lastSendTime)) {
            LogHelper.logDebug(TAG, "S----------resendIQGetReward");
            sendRewardRequest();
            return true;
        }
        return false;
    }

    public void onBackground() {
        if (null == app.getAccountManager().getCurrentAccount() || !app.getAccountManager().isValidAccount() || app.getAccountManager().isAnonymousLogin()) {
            return;
        }
        if (app.getSettingsManager().getCydeNexTime() == 0) {
            return;
        }
        // Leaving the foreground cancels the countdown and saves 0 unless a full-time claim is
        // pending, so a partial session counts for nothing.
        if (onlineTime != null && !onlineTime.isSameDay()) {
            LogHelper.logVerbose(TAG, "S----------onBackground");
            handler.removeCallbacks(rewardRunnable);
            //lưu lại thời gian online của user
            if (onlineTime.getTimeOnline() < app.getSettingsManager().getCydeNexTime()) {
                updateOnlineTime(false);
            }
        }
    }

    public void onForeground() {
        if (null == app.getAccountManager().getCurrentAccount() || !app.getAccountManager().isValidAccount() || app.getAccountManager().isAnonymousLogin()) {
            return;
        }
        if (app.getSettingsManager().getCydeNexTime() == 0) {
            return;
        }
        if (onlineTime != null && !onlineTime.isSameDay()) {
            if(resendPendingReward())
                return;
            // Because onBackground zeroes partial time, this is usually the whole requirement: a
            // requirement of 600000 and a stored 0 give a 600000 ms delay.
            long remainTime = app.getSettingsManager().getCydeNexTime() - onlineTime.getTimeOnline();
            LogHelper.logVerbose(TAG, "S----------onForeground remainTime: " + remainTime);
            startTime = System.currentTimeMillis();
            handler.postDelayed(rewardRunnable, remainTime);
        }
    }

    /**
     * Clears both the stored JSON and the in-memory state. A manager built afterwards finds the
     * empty value and starts from zeros.
     */
    public void reset() {
        app.getPreferences().edit().putString("PREF_DATA_ONLINE_SPOINT", "").apply();
        onlineTime = new OnlineTimeData();
    }

    /**
     * Posts to the main handler because sendRewardRequest calls this from its worker thread. An
     * empty message shows the generic error string instead.
     */
    public void showToast(final String message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                LayoutInflater inflater = LayoutInflater.from(app);
                View layout = inflater.inflate(R.layout.custom_toast_online_spoint, null, false);
                TextView text = (TextView) layout.findViewById(com.jalrolix.mocha35.R.id.text);
                final Toast toast = new Toast(app);
                toast.setGravity(Gravity.TOP, 0, 200);
                toast.setView(layout);
                if (TextUtils.isEmpty(message)) {
                    text.setText(R.string.e601_error_but_undefined);
                } else {
                    text.setText(message);
                }
                toast.setDuration(Toast.LENGTH_LONG);
                toast.show();
            }
        });
    }
}
