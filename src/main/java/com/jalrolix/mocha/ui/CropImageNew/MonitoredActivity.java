/*
 * Keeps a list of LifeCycleListeners and, in onCreate, onStart, onStop and onDestroy, calls the
 * matching method on each after the superclass step. A listener added twice is kept once, and
 * removing one that is not in the list does nothing. LifeCycleAdapter gives empty bodies, so a
 * listener overrides only the events it needs.
 */
package com.jalrolix.mocha.ui.CropImageNew;

import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

/**
 * An activity that tells its listeners when it is created, started, stopped and destroyed, so a
 * background job it started (CropImageUtils.runBackgroundJob) can drop its dialog in time.
 */
public class MonitoredActivity extends AppCompatActivity {

    /**
     * Holds listeners strongly until they are removed, so a listener that never removes itself
     * stays reachable as long as the activity.
     */
    private final ArrayList<LifeCycleListener> listeners = new ArrayList<>();

    public interface LifeCycleListener {
        void onActivityCreated(MonitoredActivity activity);

        void onActivityDestroyed(MonitoredActivity activity);

        void onActivityStarted(MonitoredActivity activity);

        void onActivityStopped(MonitoredActivity activity);
    }

    public static class LifeCycleAdapter implements LifeCycleListener {
        @Override
        public void onActivityCreated(MonitoredActivity activity) {
        }

        @Override
        public void onActivityDestroyed(MonitoredActivity activity) {
        }

        @Override
        public void onActivityStarted(MonitoredActivity activity) {
        }

        @Override
        public void onActivityStopped(MonitoredActivity activity) {
        }
    }

    public void addLifeCycleListener(LifeCycleListener listener) {
        // contains() compares with equals(), so a listener equal to one already listed is not
        // added.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeLifeCycleListener(LifeCycleListener listener) {
        listeners.remove(listener);
    }

    /** Shows a short message; callable from any thread. */
    public void showToastOnUi(final int resId) {
        // Runs at once when already on the UI thread, otherwise posts there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MonitoredActivity.this, resId, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Iterates over a copy, so a listener may remove itself during the call without a
        // ConcurrentModificationException. The crop job's cleanup does this on destroy.
        for (LifeCycleListener listener : new ArrayList<>(listeners)) {
            listener.onActivityCreated(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        for (LifeCycleListener listener : new ArrayList<>(listeners)) {
            listener.onActivityDestroyed(this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        for (LifeCycleListener listener : new ArrayList<>(listeners)) {
            listener.onActivityStarted(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        for (LifeCycleListener listener : new ArrayList<>(listeners)) {
            listener.onActivityStopped(this);
        }
    }
}
