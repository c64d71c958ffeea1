/*
 * Links contact-related taps and actions in the UI to the app's managers through one shared
 * instance. It loads the social friend list into a cached field and reports the outcome through a
 * three-way callback. It routes a tapped item to a chat, profile, invite dialog or official
 * account, depending on the item's runtime type. It also runs a contact sync: the local sync runs
 * first on a background thread and is then pushed to the server, with a progress dialog shown for
 * the whole run. That dialog is shown in syncContacts and only closed in syncWithServer's
 * callbacks, so the two methods must run in that order.
 */
package app.contacts;

import android.text.TextUtils;
import android.widget.Toast;

import app.chat.room.ContactApi;
import app.chat.room.InviteManager;
import app.helper.ActivityNavigator;
import app.helper.NetworkUtils;
import app.helper.OnMediaClickHandler;
import app.message.StrangerManager;
import app.util3.LogHelper;

import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.OfficialAccount;
import com.jalrolix.mocha.database.model.StrangerChatInfo;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.database.model.UserInfo;
import com.jalrolix.mocha35.R;

import java.util.ArrayList;
import java.util.List;

import social.ContactItem;

public class ContactController {
    private static final String tag = ContactController.class.getSimpleName();

    private final ApplicationController app;
    /**
     * Lazily created by getInstance and kept for the life of the process.
     */
    private static ContactController instance;
    private List<ContactItem> contacts;

    private boolean loaded = false;
    private boolean syncing = false;

    private ContactController(ApplicationController app) {
        this.app = app;
    }

    /**
     * The method is synchronized, so concurrent first calls still create only one instance. The
     * app argument is only used on the first call; later calls return the existing instance and
     * ignore it.
     */
    public static synchronized ContactController getInstance(ApplicationController app) {
        if (instance == null) {
            instance = new ContactController(app);
        }
        return instance;
    }

    /**
     * Shows the progress dialog, then does the blocking work off the UI thread. The dialog stays
     * up until syncWithServer's callback dismisses it.
     */
    private void syncContacts(final BaseSlidingFragmentActivity activity) {
        LogHelper.logDebug(tag, "init info ");
        final ApplicationController application = (ApplicationController) activity.getApplication();

        activity.showProgress(activity.getResources().getString(R.string.setting_sync_contact_content), R.string.waiting);
        new Thread() {

            @Override
            public void run() {
                // wait until the contact data is ready before syncing
                while (!application.getContactManager().isPhoneNumbersReady()) {
                    // Polls every 200 ms until the phone numbers are ready. An interrupt is only
                    // logged, and the loop keeps waiting.
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        LogHelper.logInfo(tag, "InterruptedException", e);
                    }
                }

                // The local contact sync finishes before the server upload starts, so the server
                // receives the freshly synced data.
                application.getContactManager().syncContacts();
                syncWithServer(activity);
            }
        }.start();
    }

    /**
     * Fetches the social list through the push manager and reports exactly one of onLoaded,
     * onEmpty or onError for it. The "more loaded" page callback is ignored.
     */
    public void loadContacts(ContactCallback<List<ContactItem>> ContactContactCallback) {

        app.getPushManager().requestSocialFriends(2, false, new StrangerManager.SocialListener() {
            @Override
            public void onSocialMoreLoaded(int errorCode, ArrayList<ContactItem> result, boolean isOutOfData) {

            }

            @Override
            public void onSocialError(int errorCode, int requestType, boolean isError) {
                ContactContactCallback.onError();
            }


            @Override
            public void onSocialLoaded(int requestType, ArrayList<ContactItem> followingList) {
                // The result is cached in contacts even when it is empty. For example, 0 entries
                // stores an empty list and calls onEmpty, while 5 entries calls onLoaded with that
                // same list.
                int counOfFollowers = followingList.size();
                contacts = followingList;
                if (counOfFollowers > 0) {
                    ContactContactCallback.onLoaded(followingList);
                } else {
                    ContactContactCallback.onEmpty();
                }
            }

        });
    }

    /**
     * Result contract for loadContacts. onLoaded only receives a non-empty list.
     */
    public interface ContactCallback<T> {
        void onLoaded(T data);

        void onEmpty();

        void onError();
    }

    /**
     * Tapping your own number opens your own profile; any other contact goes to the
     * stranger-or-contact screen. If the current number is null, every contact takes the second
     * path. Objects that are not a Contact are ignored.
     */
    public void openContact(BaseSlidingFragmentActivity activity, Object obj) {
        if (obj instanceof Contact) {
            Contact contact = (Contact) obj;
            String myNumber = app.getAccountManager().getCurrentNumber();
            if (myNumber != null && myNumber.equals(contact.getPhoneNumber())) {
                ActivityNavigator.openProfile(activity);
            } else {
                ActivityNavigator.openStrangerOrContact(activity, contact);
            }
        }
    }

    /**
     * Only passes the contact's phone number to the report manager; nothing is navigated to.
     */
    public void openProfile(BaseSlidingFragmentActivity activity, Object obj) {
        if (obj instanceof Contact) {
            Contact contact = (Contact) obj;
            app.getReportManager().reportContact(activity, contact.getPhoneNumber());
        }
    }

    /**
     * Dispatches on the runtime type of the tapped object. Null and unmatched types do nothing.
     */
    public void openItemDetail(BaseSlidingFragmentActivity activity, Object obj) {
        if (obj == null) return;
        if (obj instanceof ThreadModel) {
            ActivityNavigator.openThread(activity, (ThreadModel) obj);
        } else if (obj instanceof OfficialAccount) {
            OfficialAccount entry = (OfficialAccount) obj;
            // An official account without a service id opens nothing. Otherwise its thread is
            // looked up or created, and the final argument is 0.
            if (!TextUtils.isEmpty(entry.getServiceId())) {
                ThreadModel officialThread = app.getMessageManager().findOrCreateOfficialThread(entry.getServiceId(), entry.getAlias(), entry.getAvatarUrl(), 0);
                ActivityNavigator.openThread(activity, officialThread);
            }
        } else if (obj instanceof Contact) {
            Contact contact = (Contact) obj;
            // Contacts without an id are skipped before the account's user info is loaded.
            if (contact.getContactId() == null) return;
            String myNumber = app.getAccountManager().getCurrentNumber();
            app.getAccountManager().loadUserInfo();
            if (myNumber != null && myNumber.equals(contact.getPhoneNumber())) {
                activity.showToastOnUiThread(activity.getResources().getString(R.string.msg_not_send_me), Toast.LENGTH_SHORT);
                return;
            }

            // khong ho tro
            if (!contact.isUsingApp() && !(app.getAccountManager().isLocalUser() && contact.isLocalNumber())) {
                InviteManager.getInstance().showRecommendInviteDialog(app, activity, contact.getName(), contact.getPhoneNumber(), false);
            } else { // ho tro
                ThreadModel thread = app.getMessageManager().findOrCreateThread(contact.getPhoneNumber());
                ActivityNavigator.openThread(activity, thread);
            }
        } else if (obj instanceof ContactItem) {
            ContactItem contact = (ContactItem) obj;
            Contact phoneContact = contact.getContact();
            // A linked phone contact takes priority. Otherwise type 0 opens a stranger detail
            // screen with messageId -1, and any other type opens the official account screen.
            if (phoneContact != null) {
                ActivityNavigator.openStrangerOrContact(activity, phoneContact);
            } else {
                if (contact.getType() == 0) {
                    String phoneNumber = contact.getNumber();
                    StrangerChatInfo strangerInfo = app.getPushManager().getStranger(phoneNumber);
                    int messageId = -1;
                    ActivityNavigator.openContactDetail(activity, strangerInfo, phoneNumber, contact.getName(), contact.getAvatar(), contact.getStatus(), messageId);
                } else {
                    ActivityNavigator.openOfficialAccount(activity, contact.getNumber(), contact.getName(), contact.getAvatar());
                }
            }
        } else if (obj instanceof UserInfo) {
            UserInfo contact = (UserInfo) obj;
            OnMediaClickHandler mediaClick = OnMediaClickHandler.getInstance(activity);
            mediaClick.openUserProfile(contact);
        }
    }

    /**
     * Maps action types to list screens: 1 opens mode 3, 3 opens mode 4 and 2 opens mode 6. Type 5
     * starts a sync, and so does an item whose name equals the contacts menu string. Without a
     * network connection the sync is replaced by a long toast.
     */
    public void onItemAction(BaseSlidingFragmentActivity activity, Object obj) {
        if (obj instanceof Contact) {
            Contact contact = (Contact) obj;
            if (contact.getActionType() == 1) {
                ActivityNavigator.openContactList(activity, 3);
            } else if (contact.getActionType() == 3) {
                ActivityNavigator.openContactList(activity, 4);
            } else if (contact.getActionType() == 2) {
                ActivityNavigator.openContactList(activity, 6);
            } else if (contact.getActionType() == 5 || activity.getResources().getString(R.string.menu_contacts).equals(contact.getName())) {
                if (NetworkUtils.isNetworkAvailable(activity)) {
                    syncContacts(activity); // đồng bộ danh bạ
                } else {
                    activity.showToastOnUiThread(activity.getResources().getString(R.string.no_connectivity_not_feature), Toast.LENGTH_LONG);
                }
            }
        }
    }

    /** Contacts changed on the server (a request came in): the cached list is fetched again. */
    public void setNeedReload(boolean needReload) {
        if (needReload) {
            contacts = null;
        }
        // loaded is always the opposite of needReload. setNeedReload(false) sets loaded true and
        // keeps the cached list.
        loaded = !needReload;
    }

    public void setSyncing(boolean syncing) {
        this.syncing = syncing;
    }

    /**
     * Both callbacks dismiss the progress dialog opened by syncContacts.
     */
    public void syncWithServer(final BaseSlidingFragmentActivity activity) {
        ContactApi.getInstance(app).updateAllContacts(new ContactApi.SyncContactsCallback() {
            @Override
            public void onError(int errorCode) {
                activity.dismissProgress();
                activity.showToastOnUiThread(activity.getResources().getString(R.string.msg_sync_contact_fail), Toast.LENGTH_LONG);
            }

            @Override
            public void onContactsLoaded(ArrayList<Contact> contacts) {
                activity.dismissProgress();
                activity.showToastOnUiThread(activity.getResources().getString(R.string.msg_sync_contact_success), Toast.LENGTH_LONG);
                ((ApplicationController) activity.getApplication()).getContactManager().updateSyncedContacts(contacts);
                ((ApplicationController) activity.getApplication()).getContactManager().notifyContactChanged();
            }
        });
    }
}
