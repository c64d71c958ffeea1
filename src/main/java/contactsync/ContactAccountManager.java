package contactsync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;
import android.provider.ContactsContract;

import app.util3.LogHelper;
import com.jalrolix.mocha35.R;

/**
 * Holds the app's own account for contact sync: the account type declared in res/xml/authenticator.xml
 * and res/xml/sync_contacts.xml, one account named after the app, synced on the contacts authority.
 */
public class ContactAccountManager {
    /** Must match accountType in res/xml/authenticator.xml and res/xml/sync_contacts.xml. */
    public static final String ACCOUNT_TYPE = "com.jalrolix.mocha35.account";
    private static final String TAG = ContactAccountManager.class.getSimpleName();
    private static ContactAccountManager instance;
    private final Context context;

    private ContactAccountManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ContactAccountManager getInstance(Context context) {
        if (instance == null) {
            instance = new ContactAccountManager(context);
        }
        return instance;
    }

    public Account getAccount() {
        return new Account(context.getString(R.string.app_name), ACCOUNT_TYPE);
    }

    /**
     * Adds the account when the device does not hold it yet, marks it syncable on the contacts
     * provider with automatic sync, and asks for a first sync.
     */
    public Account addAccount() {
        Account account = getAccount();
        AccountManager accountManager = AccountManager.get(context);
        if (accountManager.addAccountExplicitly(account, null, null)) {
            LogHelper.logDebug(TAG, "addAccount: " + account.name);
            ContentResolver.setIsSyncable(account, ContactsContract.AUTHORITY, 1);
            ContentResolver.setSyncAutomatically(account, ContactsContract.AUTHORITY, true);
            Bundle extras = new Bundle();
            extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
            ContentResolver.requestSync(account, ContactsContract.AUTHORITY, extras);
        }
        return account;
    }
}
