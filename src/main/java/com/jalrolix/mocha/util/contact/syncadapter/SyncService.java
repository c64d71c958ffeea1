package com.jalrolix.mocha.util.contact.syncadapter;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import syncadapter.SyncAdapterImpl;

/**
 * Define a Service that returns an IBinder for the
 * sync adapter class, allowing the sync adapter framework to call
 * onPerformSync().
 */
public class SyncService extends Service {
    // Storage for an instance of the sync adapter
    private static SyncAdapterImpl syncAdapter = null;
    // Object to use as a thread-safe lock
    private static final Object lock = new Object();

    @Override
    public IBinder onBind(Intent intent) {
        // onCreate always runs before onBind, so the shared adapter is already built by the time
        // the framework binds.
        return syncAdapter.getSyncAdapterBinder();
    }

    @Override
    public void onCreate() {
        // The lock keeps two service instances from each creating an adapter; every instance hands
        // out the one static adapter.
        synchronized (lock) {
            if (syncAdapter == null) {
                syncAdapter = new SyncAdapterImpl(getApplicationContext(), true);
            }
        }
    }
}
