package syncadapter;

import android.content.Context;

import contactsync.ContactSyncAdapter;

/**
 * The sync adapter SyncService hands to the framework; it runs the same contact sync as
 * ContactSyncAdapter.
 */
public class SyncAdapterImpl extends ContactSyncAdapter {

    public SyncAdapterImpl(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
    }
}
