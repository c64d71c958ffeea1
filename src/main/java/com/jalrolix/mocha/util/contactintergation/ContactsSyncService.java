package com.jalrolix.mocha.util.contactintergation;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import contactsync.ContactSyncAdapter;

/**
 * Bound by the sync framework; each service instance owns its own adapter, unlike the static one
 * in SyncService.
 */
public class ContactsSyncService extends Service {
    // Storage for an instance of the sync adapter
    private ContactSyncAdapter syncAdapter;

    @Override
    public void onCreate() {
        syncAdapter = new ContactSyncAdapter(this, true);
    }

    /**
     * Return an object that allows the system to invoke
     * the sync adapter.
     *
     */
    @Override
    public IBinder onBind(Intent intent) {
        // Valid only after onCreate, which the system always calls before binding.
        return syncAdapter.getSyncAdapterBinder();
    }
}
