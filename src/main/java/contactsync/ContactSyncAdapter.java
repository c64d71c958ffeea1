package contactsync;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

import app.message.ContactBusiness;
import app.util3.LogHelper;
import com.jalrolix.mocha.app.ApplicationController;

/**
 * Sync adapter for the app's contact account: when the framework runs a sync, the phone contacts
 * are synced with the server and the number list and threads are rebuilt, as ContactSyncManager
 * does when the contacts provider changes.
 */
public class ContactSyncAdapter extends AbstractThreadedSyncAdapter {
    private static final String TAG = ContactSyncAdapter.class.getSimpleName();
    private final ApplicationController application;

    public ContactSyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
        application = (ApplicationController) context.getApplicationContext();
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority,
                              ContentProviderClient provider, SyncResult syncResult) {
        LogHelper.logDebug(TAG, "onPerformSync: " + account.name);
        // Skipped until the app is logged in and its contacts are loaded, or while a sync runs.
        if (!application.isDataReady() || !application.getAccountManager().isValidAccount()) {
            return;
        }
        ContactBusiness contactBusiness = application.getContactManager();
        if (!contactBusiness.isDataLoaded() || contactBusiness.isSyncing()) {
            return;
        }
        contactBusiness.syncContacts();
        contactBusiness.initPhoneNumberList();
        application.getMessageManager().refreshAll();
    }
}
