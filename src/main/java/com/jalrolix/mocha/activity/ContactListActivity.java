/*
 * Hosts a contact list screen whose fragment is picked from the data_frag extra, and handles the
 * fragments' callbacks for starring, editing and choosing contacts. onCreate reads the extras and
 * shows a fragment only on a fresh start, since a recreated activity gets its fragment back from
 * the fragment manager. Edits go to the system contact editor under request code 1003 after
 * editNumber and the sync action are set, and onActivityResult merges the result and resets the
 * action. Contact permission is requested at creation; once it is granted, from the permission
 * callback or from onResume, it triggers a contact reload.
 */
package com.jalrolix.mocha.activity;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.Menu;

import androidx.fragment.app.Fragment;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.PhoneContact;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.fragment.contact.ContactWithActionFragment;
import com.jalrolix.mocha35.R;

import app.message.ContactBusiness;
import app.message.ContactSyncManager;
import app.message.MessageManager;

import app.profile.ContactListFragment;
import app.profile.FriendFragment;
import app.profile.OfficialContactFragment;

import java.util.ArrayList;

import app.util3.LogHelper;

import app.callbacks.DialogListener;

import app.helper.ActivityNavigator;
import app.helper.PermissionUtils;

public class ContactListActivity extends BaseSlidingFragmentActivity implements DialogListener,
    OfficialContactFragment.OnThreadSelectedListener{

    private final String tag3 = ContactListActivity.class.getSimpleName();
    /**
     * Stays -1 when there are no extras. 3 shows the tabbed official contacts, 5 contacts with
     * actions, 6 friends, and any other value the plain list.
     */
    private int dataFragmentType = -1;
    private MessageManager threadBusiness;
    private ApplicationController application9;
    private ContactBusiness contactBusiness;
    /**
     * True once contacts permission is known to be granted; it keeps onResume from starting
     * another reload.
     */
    private boolean contactsPermissionGranted;
    /**
     * Contact id sent to the editor; a 1003 result is ignored while it is null.
     */
    private String editNumber;
    private int tabPosition = 0;
    private final boolean enabled = true;

    private void showContactListFragment() {
        ContactListFragment fragment = ContactListFragment.newInstance();
        replaceFragment(fragment, R.id.fragment_container, false, false);
    }

    private void showContactWithActionFragment() {
        ContactWithActionFragment fragment = ContactWithActionFragment.newInstance();
        replaceFragment(fragment, R.id.fragment_container, false, false);
    }

    private void showFragmentByType() {
        if (dataFragmentType == 3) {
            showTabbedContacts(false);
        } else if (dataFragmentType == 5) {
            showContactWithActionFragment();
        } else if (dataFragmentType == 6) {
            showSecondaryFragment();
        } else {
            showContactListFragment();
        }
    }

    private void showSecondaryFragment() {
        FriendFragment fragment = FriendFragment.newInstance();
        replaceFragment(fragment, R.id.fragment_container, false, false);
    }

    /**
     * justFollow is passed as both replaceFragment flags; showFragmentByType passes false.
     */
    private void showTabbedContacts(boolean justFollow) {
        OfficialContactFragment fragment = OfficialContactFragment.newInstance(1);
        replaceFragment(fragment, R.id.fragment_container, justFollow, justFollow);
    }

    private void initViews() {
    }

    /**
     * getInt gives 0 for a missing key, so a bundle without data_frag selects the plain list, the
     * same as having no extras.
     */
    private void readIntentExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            dataFragmentType = extras.getInt("data_frag");
            tabPosition = extras.getInt("tab_position");
        }
    }

    private void initToolbar() {
        setToolBar(findViewById(R.id.tool_bar));
    }

    /**
     * Opens ChooseContactActivity with action 24; the 24 case in onActivityResult stars the
     * contact that is picked.
     */
    @Override
    public void onDismiss() {
        Intent i = new Intent(getApplicationContext(), ChooseContactActivity.class);
        final Bundle bundle = new Bundle();
        bundle.putInt("action_type", 24);
        i.putExtras(bundle);
        startActivityIntentForResult(i, 24, true);
    }

    /**
     * Same edit flow as in the detail screen: it needs WRITE_CONTACTS, stores the id as
     * editNumber, sets sync action 1003 and opens the system editor for that contact id, also
     * setting setSomeOption(true).
     */
    @Override
    public void onTitleChanged(String number) {
        if (PermissionUtils.isPermissionMissing(this, Manifest.permission.WRITE_CONTACTS)) {
            PermissionUtils.requestPermissionWithSettings(this, Manifest.permission.WRITE_CONTACTS, 6);
        } else {
            editNumber = number;
            ContactSyncManager.getInstance(this).setAction(1003);
            Intent i = new Intent(Intent.ACTION_EDIT);
            Uri uri = Uri.parse(ContactsContract.Contacts.CONTENT_URI + "/" + number);
            i.setData(uri);
            i.putExtra("finishActivityOnSaveCompleted", true);
            setActivityForResult(true);
            setSomeOption(true);
            startActivityIntentForResult(i, 1003, true);
        }
    }

    @Override
    public void onConfirm() {
        application9.getContactManager().addContactToDevice(this, null, null);
    }

    @Override
    public void onItemSelect(ThreadModel thread) {
        ActivityNavigator.openThread(this, thread);
    }

    @Override
    public void onThreadSelected(ThreadModel threadModel) {
        // Routes to onItemSelect so both listener paths open a thread the same way.
        onItemSelect(threadModel);
    }

    @Override
    public void onInputText(String keyword) {
        // The keyword, if not null, becomes the single list_member entry sent to
        // ChooseContactActivity under action 25; a null keyword sends an empty list.
        ArrayList<String> msisdnList = new ArrayList<>();
        if (keyword != null) {
            msisdnList.add(keyword);
        }
        Intent i = new Intent(getApplicationContext(), ChooseContactActivity.class);
        final Bundle bundle = new Bundle();
        bundle.putStringArrayList("list_member", msisdnList);
        bundle.putInt("action_type", 25);
        i.putExtras(bundle);
        startActivityIntentForResult(i, 25, true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogHelper.logDebug(tag3, "requestCode: " + requestCode + " resultCode: " + resultCode);
        // Both flags are cleared on every result, matching the true values set before the editor
        // launch.
        setActivityForResult(false);
        setSomeOption(false);
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null) {
            LogHelper.logDebug(tag3, "DATA null: ");
            // A cancelled editor result still resets the sync action to -1.
            if (requestCode == 1002
                    || requestCode == 1003) {
                ContactSyncManager.getInstance(this).setAction(-1);
            }
            return;
        }
        switch (requestCode) {
            case 24:{
                String phoneId = data.getStringExtra("phone_id");
                // Stars the contact found for the returned phone_id.
                contactBusiness.setContactStarred(contactBusiness.getPhoneNumberByName(phoneId).getContactId(),true);
                LogHelper.logDebug(tag3, "requestCode: " + requestCode + " phoneId: " + phoneId);
                break;
            }
            case 1002:
                ContactSyncManager.getInstance(this).setAction(-1);
                break;
            case 1003:
                // Without an editNumber, the result is ignored.
                if (editNumber == null) {
                    return;
                }
                // Merges the edit into the group with editNumber, rebuilds the number list,
                // refreshes threads and clears the action.
                PhoneContact phone = contactBusiness.getGroupById(editNumber);
                contactBusiness.mergeGroupFromIntent(data, phone);
                contactBusiness.initPhoneNumberList();
                application9.getMessageManager().refreshAll();
                ContactSyncManager.getInstance(this).setAction(-1);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Only ContactListFragment gets to consume back first. A false result from its
        // handleBackPress, or any other fragment, falls through to the default back handling.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        boolean mActive = false;
        if (fragment != null && fragment instanceof ContactListFragment) {
            mActive = ((ContactListFragment) fragment).handleBackPress();
        }
        LogHelper.logDebug(tag3, "CloseSearch" + mActive);
        if (!mActive) {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogHelper.logVerbose(tag3, " onCreate ... ");
        super.onCreate(savedInstanceState);
        application9 = (ApplicationController) getApplicationContext();
        threadBusiness = application9.getMessageManager();
        contactBusiness = application9.getContactManager();
        setStatusBarWhite();
        setContentView(R.layout.activity_detail);
        initViews();
        initToolbar();
        readIntentExtras();
        // On recreation the fragment manager restores the previous fragment, so a new one is built
        // only on a fresh start.
        if (savedInstanceState == null) {
            showFragmentByType();
        }
        onEmptyEvent(tag3);
        // Stores whether contacts permission is already granted; onResume and
        // onRequestPermissionsResult use this flag to start the reload when access appears.
        contactsPermissionGranted = PermissionUtils.requestContactsPermission(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        LogHelper.logDebug(tag3, "onDestroy: ");
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 104 is handled here; a grant starts the contact reload.
        if (requestCode == 104) {
            if (PermissionUtils.hasContactsPermissions(getApplicationContext())) {
                // Permission is granted
                contactsPermissionGranted = true;
                application9.startContactReload();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Covers access that was granted while the flag is still false, without going through the
        // callback above.
        if (!contactsPermissionGranted && PermissionUtils.hasContactsPermissions(getApplicationContext())) {
            contactsPermissionGranted = true;
            application9.startContactReload();
        }
    }

    @Override
    protected void onStop() {
        LogHelper.logDebug(tag3, "onDestroy: ");
        super.onStop();
    }
}
