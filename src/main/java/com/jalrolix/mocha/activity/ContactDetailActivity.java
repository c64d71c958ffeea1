/*
 * Shows a profile screen for one person, choosing a contact profile or a stranger profile from the
 * CONTACT_DETAIL_TYPE value in the launching intent or in saved state. onCreate caches the
 * application managers, then readIntentData reads the identifiers and either builds the fragment
 * at once or shows a spinner until the app data is ready. onResume registers for load events and
 * creates the handler that onDataLoaded posts to, and onPause undoes both, so onDataLoaded only
 * rebuilds the fragment while the activity is in the foreground. The profile fragments call back
 * through the listener methods to open chats, feeds, albums and the system contact editor.
 * onActivityResult merges a 1003 editor result into the contact store and resets the sync action.
 */
package com.jalrolix.mocha.activity;

import android.Manifest;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatRoom;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.PhoneContact;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.database.model.ImageProfile;
import com.jalrolix.mocha.database.model.onmedia.FeedModelOnMedia;
import com.jalrolix.mocha.helper.facebook.FacebookShareHelper;
import com.jalrolix.mocha.ui.ProgressLoading;
import com.jalrolix.mocha.v5.ListImageFragment;
import com.jalrolix.mocha35.R;

import app.message.ContactBusiness;
import app.message.ContactSyncManager;
import app.message.FeedManager;
import app.message.MessageManager;
import app.message.UserSession;

import app.profile.ContactProfileFragment;
import app.profile.StrangerProfileFragment;

import java.util.ArrayList;

import app.util3.AppUtils;
import app.util3.LogHelper;

import app.callbacks.FeedCallback;
import app.callbacks.RefreshListener;

import app.helper.ActivityNavigator;
import app.helper.EventDispatcher;
import app.helper.PermissionUtils;

/**
 * Hosts whichever profile fragment fits the detail type in R.id.fragment_container and acts as its
 * listener, so every fragment action is routed through the methods below.
 */
public class ContactDetailActivity extends BaseSlidingFragmentActivity implements ContactProfileFragment.ProfileActionListener,
        StrangerProfileFragment.ProfileHostListener, FeedCallback, RefreshListener {
    private final String tag2 = ContactDetailActivity.class.getSimpleName();
    private ApplicationController application8;
    private UserSession avatarBusiness;
    private ContactBusiness contactBusiness;
    private MessageManager threadBusiness;
    private Contact contact;
    /**
     * Non-contact chat room looked up by number; it is the fallback profile source when no contact
     * matches.
     */
    private ChatRoom phoneNumber;
    private FeedManager feedBusiness;
    private ProgressLoading progressLoading;
    private Resources res;
    /**
     * Set only from the "number" extra for types other than 2 through 5, or from saved state;
     * loadContactFragment uses it for the non-contact lookup.
     */
    private String number;
    /**
     * Read for every type, but only type 1 uses it to find the contact.
     */
    private String numberId;
    /**
     * Holds the notification number for type 2 and the official id for type 5; any type other than
     * 1 passes it to getPhoneNumberByNumber.
     */
    private String secondaryId ;
    private FacebookShareHelper facebookHelper;
    /**
     * Contact id handed to the system editor by onEditContact; a 1003 result is ignored while it
     * is null.
     */
    private String pendingNumber;
    private String name, avatarUrl, statusText, birthdayText, strangerPhoneNumber;
    private int gender;
    /**
     * Chooses the screen: 3 and 4 give a stranger profile, 5 gives an error toast and finish, and
     * any other value gives a contact profile.
     */
    private int contactDetailType;
    /**
     * Exists only between onResume and onPause; onDataLoaded checks it for null to ignore load
     * events outside that window.
     */
    private Handler handler;
    /**
     * Read from the intent only for type 5.
     */
    private int officialUserType;

    /**
     * Resolves the contact for the current type and falls back to a non-contact chat room found by
     * number, closing the activity when neither exists. Type 1 passes numberId to
     * getPhoneNumberByName; any other type passes secondaryId to getPhoneNumberByNumber. When both
     * a contact and a chat room are found, the contact wins.
     */
    private void loadContactFragment() {
        if (contactDetailType == 1) {
            contact = contactBusiness.getPhoneNumberByName(numberId);
        } else {
            contact = contactBusiness.getPhoneNumberByNumber(secondaryId);
        }
        // This lookup runs even when a contact was found, but its result is used only when contact
        // is null.
        phoneNumber= contactBusiness.getNonContactByNumber(number);
        if(contact == null && phoneNumber == null)
        {
            finish();
        } else {
            if(contact != null)
            {
                name = contact.getName();
                // Stores the contact's name and opens the profile by the contact's number id.
                ContactProfileFragment fragment = ContactProfileFragment.newInstanceByNumberId(contact.getNumberId());
                replaceFragment(fragment, R.id.fragment_container, false, false);
            } else {
                // With no contact, the profile is keyed by the chat room's room key.
                ContactProfileFragment fragment = ContactProfileFragment.newInstanceByNumber(phoneNumber.getRoomKey());
                replaceFragment(fragment, R.id.fragment_container, false, false);
            }
        }
    }

    /**
     * Called on create when data is ready, and again from onDataLoaded once loading ends. It
     * replaces the fragment in the container each time, so a repeat call swaps in a fresh
     * fragment.
     */
    private void loadFragmentByType() {
        if (contactDetailType == 4 || contactDetailType == 3) {
            loadStrangerFragment();
        } else if (contactDetailType == 5) {
            // Type 5 carries official-account extras but is not shown here; it shows the generic
            // error toast and closes.
            showToastOnUi(R.string.e601_error_but_undefined);
            finish();
        } else {
            loadContactFragment();
        }
    }

    /**
     * Builds the stranger profile from strangerPhoneNumber. Type 4 also passes the name, avatar,
     * status, birthday and gender read from the extras, while type 3 passes only the number and
     * the name.
     */
    private void loadStrangerFragment() {
        if (TextUtils.isEmpty(strangerPhoneNumber)) {
            finish();
        }
        if (contactDetailType == 4) {
            StrangerProfileFragment fragment = StrangerProfileFragment.newInstanceWithProfile(
                    strangerPhoneNumber, name, avatarUrl, statusText, birthdayText, gender);
            replaceFragment(fragment, R.id.fragment_container, false, false);
        } else {
            StrangerProfileFragment fragment = StrangerProfileFragment.newInstance(
                    strangerPhoneNumber, name);
            replaceFragment(fragment, R.id.fragment_container, false, false);
        }
    }

    /**
     * Caches the application's managers in fields: avatarBusiness holds the account manager and
     * feedBusiness the invite manager. It also finds progressLoading, which readIntentData needs.
     */
    private void bindViewsAndServices() {
        progressLoading = findViewById(R.id.progress_loading);
        application8 = (ApplicationController) getApplicationContext();
        contactBusiness = application8.getContactManager();
        threadBusiness = application8.getMessageManager();
        avatarBusiness = application8.getAccountManager();
        feedBusiness = application8.getInviteManager();
        res = application8.getResources();
    }

    /**
     * Intent extras take priority, and saved state is read only when the intent has no extras.
     * Which extras are read depends on the type: 3 and 4 read the profile fields, 2 reads the
     * notification number, 5 reads the official fields, and others read the plain number.
     */
    private void readIntentData(Bundle savedInstanceState) {
        final Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            numberId = bundle.getString("number_id");
            strangerPhoneNumber = bundle.getString("STRANGER_PHONE_NUMBER");
            contactDetailType = bundle.getInt("CONTACT_DETAIL_TYPE");
            if (contactDetailType == 4
                    || contactDetailType == 3) {
                name = bundle.getString("name");
                avatarUrl = bundle.getString("lc_avatar");
                statusText = bundle.getString("status");
                birthdayText = bundle.getString("birthday_string");
                // A missing gender becomes -1.
                gender = bundle.getInt("gender", -1);
            } else if (contactDetailType == 2) {
                secondaryId = bundle.getString("contact_notification_number");
            } else if (contactDetailType == 5) {
                name = bundle.getString("official_name");
                secondaryId = bundle.getString("official_id");
                avatarUrl = bundle.getString("official_avatar");
                officialUserType = bundle.getInt("official_user_type");
            } else {
                number = bundle.getString("number");
            }
        } else if (savedInstanceState != null) {
            // Reads back all ten keys that onSaveInstanceState writes, whatever the type.
            numberId = savedInstanceState.getString("number_id");
            strangerPhoneNumber = savedInstanceState
                    .getString("STRANGER_PHONE_NUMBER");
            contactDetailType = savedInstanceState
                    .getInt("CONTACT_DETAIL_TYPE");
            name = savedInstanceState.getString("name");
            avatarUrl = savedInstanceState.getString("lc_avatar");
            statusText = savedInstanceState.getString("status");
            birthdayText = savedInstanceState.getString("birthday_string");
            gender = savedInstanceState.getInt("gender", -1);
            number = savedInstanceState.getString("number");
            secondaryId = savedInstanceState.getString("contact_notification_number");
        }

        // While app data is still loading, the spinner is shown and any fragment restored by the
        // system is removed. onDataLoaded later builds the right one.
        if (!application8.isDataReady()) {
            progressLoading.setVisibility(View.VISIBLE);
            progressLoading.setEnabled(true);
            removeFragment(getSupportFragmentManager().findFragmentById(R.id.fragment_container));
        } else {
            progressLoading.setVisibility(View.GONE);
            progressLoading.setEnabled(false);
            loadFragmentByType();
        }
    }

    /**
     * Media play requests from the profile feed do nothing here.
     */
    @Override
    public void onPlayMedia(FeedModelOnMedia feed) {
    }

    /**
     * Opens the link of the given feed.
     * feedOld and its content must not be null.
     */
    @Override
    public void onOpenLink(FeedModelOnMedia feedOld) {
        AppUtils.processOpenLink(application8, this, feedOld.getFeedContent().getLink());
    }

    @Override
    public void onFeedLinkClick(String url) {
        ActivityNavigator.navigateEmpty(this, url, false);
    }

    @Override
    public void onFeedOpen(FeedModelOnMedia feed) {
        // The feed is parked in feedBusiness before the new activity starts; OnMediaActivityNew
        // receives only its URL and the type codes in the extras.
        feedBusiness.setPendingMedia(feed);
        Intent intentM = new Intent(application8, OnMediaActivityNew.class);
        intentM.putExtra("type_fragment", 9);
        intentM.putExtra("feed_type", 2);
        intentM.putExtra("data", feed.getFeedContent().getUrl());
        intentM.putExtra("feed_from", 2);
        // show_menu_copy is true only for feeds that feedBusiness reports as supported.
        intentM.putExtra("show_menu_copy", feedBusiness.isSupportedFeed(feed));
        startIntent(intentM, true);
    }

    @Override
    public void onContactLoaded(ThreadModel room) {
        ActivityNavigator.openThread(this, room);
    }


    @Override
    public void onOpenAlbum(ArrayList<ImageProfile> list, String nameAlbum, String key) {
        ListImageFragment fragment = ListImageFragment.newInstance(list, nameAlbum, key);
        // Passes true for both flags, where the profile fragments pass false.
        replaceFragment(fragment, R.id.fragment_container, true, true);
    }

    @Override
    public void onDataLoaded() {
        if (handler == null) {
            return;
        }
        // Runs on the thread that created handler in onResume, the main thread, whatever thread
        // calls onDataLoaded.
        handler.post(new Runnable() {
            @Override
            public void run() {
                progressLoading.setVisibility(View.GONE);
                progressLoading.setEnabled(false);
                loadFragmentByType();
            }
        });
    }

    @Override
    public void onOpenMovie(FeedModelOnMedia feedModel) {
        // Unlike onPlayVideo and onOpenLink, this ignores a null feed or a feed with no content.
        if(feedModel!=null&&feedModel.getFeedContent()!=null){
            AppUtils.processOpenLink(application8,this,feedModel.getFeedContent().getLink());
        }
    }

    @Override
    public void onOpenContent(FeedModelOnMedia feed) {
        // Parks the feed in feedBusiness before opening its link.
        feedBusiness.setPendingMedia(feed);
        ActivityNavigator.openFeedLink(this, feed, false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both flags are cleared on every result, including cancelled ones; onEditContact sets
        // setActivityForResult(true) before launching the editor.
        setActivityForResult(false);
        setSomeOption(false);
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null) {
            LogHelper.logDebug(tag2, "DATA null: ");
            // A cancelled or empty result for 1002 or 1003 still resets the sync action to -1,
            // undoing the 1003 set in onEditContact.
            if (requestCode == 1002
                    || requestCode == 1003) {
                ContactSyncManager.getInstance(this).setAction(-1);
            }
            return;
        }
        switch (requestCode) {
            // Request codes 21, 31 and 39 all return a thread_id; the chat opens with it and this
            // screen closes. A missing extra gives -1.
            case 21:
            case 31:
            case 39:
                int threadId = data.getIntExtra("thread_id", -1);
                ActivityNavigator.openChatDetail(this, threadId, 1);
                finish();
                break;
            case 24:{
                String phoneId = data.getStringExtra("phone_id");
                // Looks up the returned phone_id, then stars that entry's contact id.
                contactBusiness.setContactStarred(contactBusiness.getPhoneNumberByName(phoneId).getContactId(),true);
                LogHelper.logDebug(tag2, "requestCode: " + requestCode + " phoneId: " + phoneId);
                break;
            }
            case 1003:{
                // Without a pending id from onEditContact, the result is ignored.
                if (pendingNumber == null) {
                    return;
                }
                // Merges the edited data into the group with the pending id, rebuilds the phone
                // number list, refreshes all threads, then clears the sync action.
                PhoneContact phone = contactBusiness.getGroupById(pendingNumber);
                contactBusiness.mergeGroupFromIntent(data, phone);
                contactBusiness.initPhoneNumberList();
                application8.getMessageManager().refreshAll();
                ContactSyncManager.getInstance(this).setAction(-1);
                break;
            }
            case 1002:{
                ContactSyncManager.getInstance(this).setAction(-1);
                break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogHelper.logVerbose(tag2, " onCreate ... ");
        setStatusBarMocha();
        setContentView(R.layout.activity_my_profile);
        // Must run before readIntentData, which uses application8 and progressLoading.
        bindViewsAndServices();
        readIntentData(savedInstanceState);
        onEmptyEvent(tag2);
        facebookHelper = new FacebookShareHelper(this);
    }

    @Override
    protected void onDestroy() {
        LogHelper.logDebug(tag2, "ondestroy");
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Paired with onResume. Unregistering here and nulling handler keeps onDataLoaded from
        // touching fragments while the activity is in the background.
        EventDispatcher.getInstance().removeLoadListener(this);
        handler = null;
        super.onPause();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        // The handler is created before registering, so a load event delivered right away finds
        // it.
        handler = new Handler();
        EventDispatcher.getInstance().addLoadListener(this);
        // Catches a load that finished while the activity was paused: the spinner is still visible
        // but the data is ready, so the fragment is built now.
        if (application8.isDataReady() && progressLoading.getVisibility() == View.VISIBLE) {
            onDataLoaded();
        }
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Writes the ten keys that readIntentData restores when the intent has no extras.
        outState.putString("number_id", numberId);
        outState.putString("name", name);
        outState.putString("lc_avatar", avatarUrl);
        outState.putString("number", number);
        outState.putString("status", statusText);
        outState.putString("birthday_string", birthdayText);
        outState.putInt("gender", gender);
        outState.putInt("CONTACT_DETAIL_TYPE", contactDetailType);
        outState.putString("STRANGER_PHONE_NUMBER", strangerPhoneNumber);
        outState.putString("contact_notification_number", secondaryId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onPlayVideo(FeedModelOnMedia feed) {
        AppUtils.processOpenLink(application8,this,feed.getFeedContent().getLink());
    }

    @Override
    public void onOpenChat(String number) {
        ThreadModel thread = threadBusiness.getThreadByNumber(number);
        ActivityNavigator.openThread(this, thread);
    }

    @Override
    public void onEditContact(String id) {
        // Without WRITE_CONTACTS, only the permission request (code 6) happens and the editor is
        // not opened.
        if (PermissionUtils.isPermissionMissing(this, Manifest.permission.WRITE_CONTACTS)) {
            PermissionUtils.requestPermissionWithSettings(this, Manifest.permission.WRITE_CONTACTS, 6);
        } else {
            // pendingNumber and the 1003 sync action are set before launch so that
            // onActivityResult can merge the edit.
            pendingNumber = id;
            ContactSyncManager.getInstance(this).setAction(1003);
            Intent i = new Intent(Intent.ACTION_EDIT);
            Uri uri = Uri.parse(ContactsContract.Contacts.CONTENT_URI +"/"+id);
            i.setData(uri);
            // Asks the system contact editor to return here after saving instead of staying open.
            i.putExtra("finishActivityOnSaveCompleted", true);
            setActivityForResult(true);
            startActivityIntentForResult(i, 1003, true);
        }
    }

    @Override
    public void onAddContact(String name, String phone) {
        application8.getContactManager().addContactToDevice(this, name, phone);
    }

    @Override
    public void onCallNumber(String number, String alias) {
        ActivityNavigator.openAliasName(this, number, alias);
    }
}
