package app.message;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.jalrolix.mocha.app.ApplicationController;

import app.cydenex.CydeNexManager;
import app.util3.LogHelper;

/**
 * Where the app stands on screen: which activity is on top and whether it is resumed, whether
 * the app is in the foreground, whether an activity was started for a result (so leaving for it
 * does not count as going to the background), window focus, screen on/off, and the call screen's
 * mode. The application registers it for the activity lifecycle; the base activity reports
 * foreground and background through notifyForeground/notifyBackground.
 */
public class ActivityState implements Application.ActivityLifecycleCallbacks {

    private static final String TAG = "ActivityState";

    private final ApplicationController app;
    private volatile String topActivityName;
    private volatile boolean resumed;
    private volatile boolean paused;
    private volatile int startedCount;
    private volatile int createdCount;
    private volatile boolean foreground;
    private volatile boolean inBackground = true;
    private volatile boolean activityForResult;
    private volatile boolean keepActivityForResult;
    private volatile boolean navigatingBack;
    private volatile boolean windowFocused = true;
    private volatile boolean screenOn = true;
    private volatile boolean dialogShowing;
    private volatile boolean overlayShowing;
    private volatile boolean inCallMode;
    private volatile boolean fullScreen = true;
    private volatile long backgroundTime;
    private volatile long lastPauseTime;

    public ActivityState(ApplicationController app) {
        this.app = app;
    }

    // ---------------------------------------------------------------- lifecycle

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        createdCount++;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
        topActivityName = activity.getClass().getName();
    }

    @Override
    public void onActivityResumed(Activity activity) {
        topActivityName = activity.getClass().getName();
        resumed = true;
        paused = false;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        resumed = false;
        paused = true;
        lastPauseTime = System.currentTimeMillis();
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (startedCount > 0) {
            startedCount--;
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (createdCount > 0) {
            createdCount--;
        }
    }

    /**
     * The base activity tells that an activity came to the front: the app is in the foreground.
     */
    public void onActivityStarted(com.jalrolix.mocha.activity.BaseSlidingFragmentActivity activity) {
        topActivityName = activity.getClass().getName();
        screenOn = true;
    }

    /** Coming from the background, the daily online reward's count (CydeNexManager) starts again. */
    public void notifyForeground(Activity activity, boolean fromService) {
        boolean cameBack = inBackground;
        if (inBackground) {
            LogHelper.logDebug(TAG, "foreground: " + activity.getClass().getSimpleName());
        }
        foreground = true;
        inBackground = false;
        backgroundTime = 0;
        screenOn = true;
        if (!fromService && app.isDataReady() && app.getAccountManager().isValidAccount()) {
            app.getChatClient().sendPresence(false);
            if (cameBack) CydeNexManager.getInstance(app).onForeground();
        }
    }

    public void notifyBackground(Activity activity, boolean fromService) {
        LogHelper.logDebug(TAG, "background: " + activity.getClass().getSimpleName());
        boolean wasForeground = !inBackground;
        foreground = false;
        inBackground = true;
        backgroundTime = System.currentTimeMillis();
        if (!fromService && app.isDataReady() && app.getAccountManager().isValidAccount()) {
            app.getChatClient().sendPresence(true);
            if (wasForeground) CydeNexManager.getInstance(app).onBackground();
        }
    }

    public void clear() {
        activityForResult = false;
        keepActivityForResult = false;
        navigatingBack = false;
        dialogShowing = false;
        overlayShowing = false;
    }

    // ---------------------------------------------------------------- state

    public String getTopActivityName() {
        return topActivityName;
    }

    public boolean isResumed() {
        return resumed;
    }

    public boolean isPaused() {
        return paused;
    }

    /** Some activity of the app is started (visible). */
    public boolean isRunning() {
        return startedCount > 0;
    }

    /** Activities exist but none is started (e.g. the task is behind another app). */
    public boolean isPending() {
        return startedCount == 0 && createdCount > 0;
    }

    public boolean isForeground() {
        return foreground;
    }

    public boolean isInForeground() {
        return foreground;
    }

    public void setForeground(boolean foreground) {
        this.foreground = foreground;
    }

    public boolean isInBackground() {
        return inBackground;
    }

    public void setBackground(boolean background) {
        this.inBackground = background;
    }

    public long getBackgroundTime() {
        return backgroundTime;
    }

    public void setBackgroundTime(long time) {
        this.backgroundTime = time;
    }

    public long getLastPauseTime() {
        return lastPauseTime;
    }

    public void setLastPauseTime(long time) {
        this.lastPauseTime = time;
    }

    public boolean isActivityForResult() {
        return activityForResult;
    }

    public void setActivityForResult(boolean forResult) {
        this.activityForResult = forResult;
    }

    public boolean isKeepActivityForResult() {
        return keepActivityForResult;
    }

    public void setKeepActivityForResult(boolean keep) {
        this.keepActivityForResult = keep;
    }

    public boolean isNavigatingBack() {
        return navigatingBack;
    }

    public void setNavigatingBack(boolean navigatingBack) {
        this.navigatingBack = navigatingBack;
    }

    public boolean isWindowFocused() {
        return windowFocused;
    }

    public void setWindowFocused(boolean focused) {
        this.windowFocused = focused;
    }

    public boolean isScreenOn() {
        return screenOn;
    }

    public void setScreenOn(boolean screenOn) {
        this.screenOn = screenOn;
    }

    public boolean isDialogShowing() {
        return dialogShowing;
    }

    public void setDialogShowing(boolean showing) {
        this.dialogShowing = showing;
    }

    public boolean isOverlayShowing() {
        return overlayShowing;
    }

    public void setOverlayShowing(boolean showing) {
        this.overlayShowing = showing;
    }

    /**
     * The call screen tells whether it shows the call (full screen) or was left for another
     * screen while the call goes on.
     */
    public void setCallMode(Activity callActivity, boolean fullScreen) {
        this.inCallMode = callActivity != null;
        this.fullScreen = fullScreen;
    }

    public boolean isInCallMode() {
        return inCallMode;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }
}
