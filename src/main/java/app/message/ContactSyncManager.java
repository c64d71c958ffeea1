/*
 * Watches the device's phone-contact provider and runs background work on each change. Which work
 * runs depends on the action field: 1002 inserts the latest contact, 1008 reloads favorite
 * numbers, and 1003 or 1004 do nothing. Any other value runs a full sync. Each starter cancels the
 * previous task of its kind before running a new one on AsyncTask's thread pool executor. Once
 * LoadContactTask finishes it sets action to -1, so later changes fall back to a full sync.
 */
package app.message;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.provider.ContactsContract;

import app.helper.EventDispatcher;
import app.helper.PermissionUtils;
import app.util3.LogHelper;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.PhoneContact;

public class ContactSyncManager {
    private static ContactSyncManager instance;
    private final String TAG = ContactSyncManager.class.getSimpleName();
    private final Context context;
    private final ApplicationController application;
    private final ContactBusiness contactDao;
    private ContactObserver contactObserver;
    /**
     * The initial value 0 matches no case in the switch, so until setAction is called every
     * contact change triggers a full sync.
     */
    private int action = 0;
    private SyncContactTask syncContactTask;
    private LoadContactTask loadContactTask;
    private InsertContactIdTask insertIdTask;

    /**
     * The given context is stored as-is. Its application context must be the
     * ApplicationController, or the cast fails.
     */
    public ContactSyncManager(Context context) {
        this.context = context;
        application = (ApplicationController) context.getApplicationContext();
        contactDao = application.getContactManager();
    }

    public static synchronized ContactSyncManager getInstance(Context context) {
        if (instance == null) {
            instance = new ContactSyncManager(context);
        }
        return instance;
    }

    /**
     * cancel(true) may interrupt a load that is still running. The new task then replaces it in
     * the field.
     */
    private void startLoadContactTask() {
        if (loadContactTask != null) {
            loadContactTask.cancel(true);
            loadContactTask = null;
        }
        loadContactTask = new LoadContactTask();
        loadContactTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void startInsertIdTask() {
        // The insert is skipped entirely while contactDao reports that it is reading the device;
        // it is not queued for later.
        if (!contactDao.isReadingDevice()) {
            if (insertIdTask != null) {
                insertIdTask.cancel(true);
                insertIdTask = null;
            }
            insertIdTask = new InsertContactIdTask();
            insertIdTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private void startSyncContactTask() {
        // A full sync starts only after the data is loaded and while no sync is running. A change
        // that arrives during a sync is dropped.
        if (contactDao.isDataLoaded() && !contactDao.isSyncing()) {
            if (syncContactTask != null) {
                syncContactTask.cancel(true);
                syncContactTask = null;
            }
            syncContactTask = new SyncContactTask();
            syncContactTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    public void registerContactObserver() {
        if (contactObserver == null) {
            // The no-argument Handler binds to the calling thread's Looper, so this must be called
            // on a thread that has one. onChange callbacks are delivered on that thread.
            contactObserver = new ContactObserver(new Handler());
            LogHelper.logVerbose(TAG, "registerContactProvider---contactProvider == null");
        }

        // Without WRITE_CONTACTS the observer is created but never registered. The flag true also
        // reports changes to descendant URIs of the phone content URI.
        if (PermissionUtils.hasPermission(application, Manifest.permission.WRITE_CONTACTS)) {
            context.getContentResolver().registerContentObserver(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, true, contactObserver);
        }
    }

    /**
     * The value set here selects the work done on the next and all later onChange calls, until it
     * is changed again or reset by LoadContactTask.
     */
    public void setAction(int action) {
        this.action = action;
    }

    /**
     * The observer object is kept after unregistering, so a later registerContactObserver reuses
     * it.
     */
    public void unregisterContactObserver() {
        if (contactObserver != null) {
            LogHelper.logVerbose(TAG, "unRegisterContactProvider---contactProvider != null");
            context.getApplicationContext().getContentResolver().unregisterContentObserver(contactObserver);
        }
    }

    private class LoadContactTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... param) {
            contactDao.refreshFavoritePhoneNumbers();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            EventDispatcher.getInstance().notifyContactsChanged();
            // This runs on the main thread after the load. Setting -1 sends the next contact
            // change to the default full-sync branch.
            action = -1;
            super.onPostExecute(result);
        }
    }

    private class SyncContactTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            LogHelper.logDebug(TAG, " SyncContact sync: -> ");
            // Contacts are synced first, then the phone-number list is rebuilt, then all messages
            // are refreshed.
            contactDao.syncContacts();
            // kiem tra lai danh sach so dien thoai
            contactDao.initPhoneNumberList();
            MessageManager messageDao = application.getMessageManager();
            messageDao.refreshAll();
            return null;
        }
    }

    private class InsertContactIdTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            LogHelper.logDebug(TAG, "insertNewContactLastId->: ");
            // When there is no last contact, neither the message refresh nor the group save
            // happens.
            PhoneContact lastContact = contactDao.loadLastContact();
            if (lastContact != null) {
                application.getMessageManager().refreshAll();
                contactDao.saveGroupWithNumbers(lastContact, lastContact.getNumbers());
            }
            return null;
        }
    }

    public class ContactObserver extends ContentObserver {
        private final String TAG = ContactObserver.class.getSimpleName();

        public ContactObserver(Handler handler) {
            super(handler);
        }

        @Override
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
        }

        @Override
        public void onChange(boolean selfChange) {
            LogHelper.logDebug(TAG, " onChange selfChange: -> " + selfChange + " mAction = " + action);
            // Example: after setAction(1008), the next change starts a load. That load sets action
            // back to -1, so the change after it runs a full sync.
            switch (action) {
                case 1002:
                    startInsertIdTask();
                    break;
                case 1003:
                case 1004:
                    break;
                case 1008:
                    startLoadContactTask();
                    break;
                default:
                    startSyncContactTask();
                    break;
            }
            super.onChange(selfChange);
        }
    }

}
