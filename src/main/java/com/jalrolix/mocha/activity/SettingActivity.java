/*
 * Hosts the settings screens in one fragment container. It picks the first fragment from the
 * "fragment" intent extra, then swaps in other fragments as they call back through the listener
 * interfaces. Account deactivation runs in a background task that cleans up the chat connection
 * and clears the account; on success it cancels notifications, resets the chat, media and Facebook
 * sessions, and returns to the home screen as an anonymous user. Results from other activities
 * feed the block list fragment or reset pending flags. Back is intercepted for a pending login, a
 * hidden-thread PIN reset, or unsaved tab changes. The fields that onCreate sets are used by the
 * later callbacks, so onCreate must run before any of them.
 */
package com.jalrolix.mocha.activity;

import com.jalrolix.mocha.v5.home.HomeActivityV2;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import app.helper.ActivityNavigator;
import app.helper.KeyboardUtils;
import app.helper.NetworkUtils;
import app.dialog2.ConfirmDialog;
import app.fragments.EditStatusFragment;
import app.fragments.ImageSoundSettingFragment;
import app.fragments.PackDataDetailFragment;
import app.fragments.PrivacySettingFragment;
import app.fragments.TranslationSettingFragment;
import app.message.ContactSyncManager;
import app.message.MessageManager;
import app.message.UserSession;
import app.profile.StrangerProfileFragment;
import app.util3.LogHelper;
import app.xmpp.XmppManager;

import com.facebook.login.LoginManager;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.BlockedNumber;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.fragment.setting.AboutFragment;
import com.jalrolix.mocha.fragment.setting.AccountSettingFragment;
import com.jalrolix.mocha.fragment.setting.BaseSettingFragment;
import com.jalrolix.mocha.fragment.setting.BlockListFragment;
import com.jalrolix.mocha.fragment.setting.ConfigTabHomeFragment;
import com.jalrolix.mocha.fragment.setting.MainSettingFragment;
import com.jalrolix.mocha.fragment.setting.NoteMessageFragment;
import com.jalrolix.mocha.fragment.setting.SettingCallMessageFragment;
import com.jalrolix.mocha.fragment.setting.SettingNotificationFragment;
import com.jalrolix.mocha.fragment.setting.WebviewSettingFragment;
import com.jalrolix.mocha.fragment.setting.hidethread.HideThreadSettingFragment;
import com.jalrolix.mocha.fragment.setting.hidethread.PINSettingFragment;
import com.jalrolix.mocha.helper.facebook.FacebookShareHelper;
import com.jalrolix.mocha35.R;

import time.ServerTimeHelper;

import app.dialog.ActionDialog;

import java.util.ArrayList;
import java.util.HashSet;

import org.jivesoftware.smack.XMPPException;

/**
 * setting activity
 *
 */
public class SettingActivity extends BaseSlidingFragmentActivity implements
        MainSettingFragment.OnSettingFragmentListener,
        AboutFragment.AboutListener, PrivacySettingFragment.PrivacySettingListener,
        StrangerProfileFragment.ProfileHostListener {
    /**
     * Log tag for this class, also passed to onEmptyEvent and DeactivateTask.
     */
    private final String tag = SettingActivity.class
            .getSimpleName();
    private ApplicationController app;
    private MessageManager dataManager;
    private UserSession serverManager;
    private Handler handler;
    private FacebookShareHelper facebookHelper;
    /**
     * Stays -1 until readIntentExtras reads the "fragment" extra. If the bundle lacks that key,
     * getInt gives 0, which showFragmentForType treats like -1 and opens MainSettingFragment.
     */
    private int fragmentType = -1;
    private SharedPreferences preferences;

    /**
     * Set only in onBlockListClick. updateBlockNumbers calls it directly, so a block-number result
     * (request 30) needs this fragment to have been opened first.
     */
    private BlockListFragment blockListFragment;
    /**
     * Set only when the start type is 20; onBackPressed uses it to check for unsaved tab changes.
     */
    ConfigTabHomeFragment configTabHomeFragment;

    /**
     * Read from the "reset_pin" extra. Together with type 24, it makes Back finish through
     * onInfoSaved when no hidden-thread PIN is stored.
     */
    private boolean resetPin = false;
    /**
     * Read from the "thread" extra and handed to PINSettingFragment for types 21 to 23; it is null
     * when the extra is absent.
     */
    private ThreadModel thread;

    /**
     * Starts this activity with type 23, so showFragmentForType opens PINSettingFragment in mode 3
     * for the given thread. The caller's onActivityResult receives requestCode.
     */
    public static void openForThread(BaseSlidingFragmentActivity activity, ThreadModel thread, int requestCode) {
        Intent intent = new Intent(activity, SettingActivity.class);
        intent.putExtra("fragment", 23);
        intent.putExtra("thread", thread);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Server time and user data are reset before HomeActivityV2 starts, so it comes up with the
     * cleared state, as an anonymous user (as the splash leaves a device without an account), whose
     * pages ask to log in. CLEAR_TASK with CLEAR_TOP drops the whole back stack, so Back cannot
     * return to settings after the account is removed.
     */
    private void goToHome() {
        ServerTimeHelper.reset();
        app.clearUserData();
        app.getAccountManager().setAnonymousLogin(true);
        app.reloadData();
        Intent intent = new Intent(getApplicationContext(), HomeActivityV2.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        finish();
        startActivity(intent);
    }

    /**
     * Maps fragmentType to the first fragment shown. Any type not listed, including the default -1
     * and a missing extra's 0, falls to MainSettingFragment. Type 9 shows no fragment at all.
     */
    private void showFragmentForType() {
        if (fragmentType == 6) {
            replaceFragment(EditStatusFragment.newInstance(),
                    R.id.fragment_container, false, false);
        } else if (fragmentType == 8) {
            replaceFragment(MainSettingFragment.newInstance(8),
                    R.id.fragment_container, false, false);
        } else if (fragmentType == 2) {
            replaceFragment(TranslationSettingFragment.newInstance(),
                    R.id.fragment_container, false, false);
        } else if (fragmentType == 9) {
            // noOpAction has an empty body, so type 9 leaves the container as the layout defines
            // it.
            noOpAction();
        } else if (fragmentType == 12) {
            showAboutFragment();
        } else if (fragmentType == 13) {
            replaceFragment(PackDataDetailFragment.newInstance(),
                    R.id.fragment_container, false, false);
        } else if (fragmentType == 18) {
            replaceFragment(NoteMessageFragment.newInstance(),
                    R.id.fragment_container, false, false);
        } else if (fragmentType == 16) {
            replaceFragment(SettingCallMessageFragment.newInstance(),
                    R.id.fragment_container, false, false);
        } else if (fragmentType == 20) {
            // The reference is kept so that onBackPressed can ask this fragment whether the tabs
            // changed.
            configTabHomeFragment = ConfigTabHomeFragment.newInstance();
            replaceFragment(configTabHomeFragment,
                    R.id.fragment_container,
                    false, false);
        } else if (fragmentType == 21) {
            // Types 21, 22 and 23 open PINSettingFragment in modes 0, 2 and 3 respectively, each
            // with the thread taken from the intent.
            replaceFragment(PINSettingFragment.newInstance(0, thread),
                    R.id.fragment_container,
                    false, false);
        } else if (fragmentType == 22) {
            replaceFragment(PINSettingFragment.newInstance(2, thread),
                    R.id.fragment_container,
                    false, false);
        } else if (fragmentType == 23) {
            replaceFragment(PINSettingFragment.newInstance(3, thread),
                    R.id.fragment_container,
                    false, false);
        } else if (fragmentType == 24) {
            replaceFragment(HideThreadSettingFragment.newInstance(),
                    R.id.fragment_container,
                    false, false);
        } else {
            replaceFragment(MainSettingFragment.newInstance(),
                    R.id.fragment_container, false, false);
        }
    }

    /**
     * Reads extras only when a bundle exists; missing keys give 0, null and false. onCreate calls
     * this on every creation, so the values always come from the launching intent, including after
     * recreation.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            fragmentType = bundle.getInt("fragment");
            thread = (ThreadModel)bundle.getSerializable("thread");
            resetPin = bundle.getBoolean("reset_pin");

        }
    }

    /**
     * Runs 60 ms after onResume through the handler, hiding any open soft keyboard.
     */
    private void onDelayedResume() {
        KeyboardUtils.hideKeyboard(this);
    }

    /**
     * Deactivation starts only when the network is up and the chat client is authenticated;
     * otherwise an error toast is shown. THREAD_POOL_EXECUTOR lets the task run without waiting
     * behind other AsyncTasks on the default serial executor.
     */
    @Override
    public void onDeactivateRequested() {
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            XmppManager xmppManager = app.getChatClient();
            if (xmppManager.isAuthenticated()) {
                new DeactivateTask().executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                showToastOnUiThread(
                        getString(R.string.e604_error_connect_server), 0);
            }
        } else {
            showToastOnUiThread(getString(R.string.error_internet_disconnect), Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onLogoutRequested() {
        // Logout is handed to BackupActivity instead of clearing the account here.
        startIntent(new Intent(this, BackupActivity.class), true);
    }

    @Override
    public void openWebPage(String url, int type) {
        replaceFragmentAnimated(WebviewSettingFragment.newInstance(url, type),
                R.id.fragment_container, true);
    }

    @Override
    public void onContactLoaded(ThreadModel threadModel) {
        ActivityNavigator.openThread(this, threadModel);
    }

    @Override
    public void openSettingFunction(int fragmentTag) {
        BaseSettingFragment fm = null;
        switch (fragmentTag) {
            case 19:
                fm = AccountSettingFragment.newInstance();
                break;
            case 15:
                fm = PrivacySettingFragment.newInstance();
                break;
            case 18:
                fm = NoteMessageFragment.newInstance();
                break;
            case 16:
                fm = SettingCallMessageFragment.newInstance();
                break;
            case 14:
                fm = SettingNotificationFragment.newInstance();
                break;
            case 17:
                fm = ImageSoundSettingFragment.newInstance();
                break;
            case 12:
                fm = AboutFragment.newInstance();
                break;
        }
        if (fm != null) {
            replaceFragmentAnimated(fm, R.id.fragment_container, true);
        }
    }

    public void showAboutFragment() {
        replaceFragment(AboutFragment.newInstance(), R.id.fragment_container, false, false);
    }

    /**
     * Opens PINSettingFragment in mode 1 without a thread, unlike types 21 to 23.
     */
    public void showPinSettingFragment() {
        replaceFragment(PINSettingFragment.newInstance(1), R.id.fragment_container, true, false);
    }

    public void noOpAction() {

    }

    @Override
    public void onSyncRequested() {
        replaceFragmentAnimated(HideThreadSettingFragment.newInstance(),
                R.id.fragment_container, true);
    }

    @Override
    public void onBlockListClick() {
        blockListFragment = BlockListFragment.newInstance();
        replaceFragmentAnimated(blockListFragment, R.id.fragment_container, true);
    }

    @Override
    public void onBackRequested() {
        // Opens LockAppActivity on page 6 when the contact cache is enabled, otherwise on page 1.
        Intent mIntent = new Intent(getApplicationContext(), LockAppActivity.class);
        if (app.getContactCache().isEnabled()) {
            mIntent.putExtra("fragment", 6);
        } else {
            mIntent.putExtra("fragment", 1);
        }

        startIntent(mIntent, true);
    }

    @Override
    public void onViewClick(View v, Object entry, int menuId) {
        // Menu 129 deactivates the account after the same network and authentication checks as
        // onDeactivateRequested, but it uses the default executor; doInBackground does not read
        // the "deactive" argument. Menu 153 shares the app's link through the Facebook helper,
        // using this activity's callback manager.
        switch (menuId){
            case 129:
                if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                    XmppManager xmppManager = app.getChatClient();
                    if (xmppManager.isAuthenticated()) {
                        new DeactivateTask().execute("deactive");
                    } else {
                        showToastOnUiThread(getString(R.string.e604_error_connect_server), Toast.LENGTH_SHORT);
                    }
                } else {
                    showToastOnUiThread(getString(R.string.error_internet_disconnect), Toast.LENGTH_SHORT);
                }
                break;
            case 153:
                facebookHelper.shareLink(this, getCallbackManager(), app.getString(R.string.fb_share_url), null,
                        null, null, null);
                break;
        }
    }

    /**
     * onPreExecute takes the chat client and shows a progress dialog on the UI thread.
     * doInBackground cleans up the connection and clears the account off the UI thread.
     * onPostExecute dismisses the dialog and either resets the app or restores the connection.
     */
    private class DeactivateTask extends AsyncTask<String, String, Boolean> {
        private XmppManager xmppConnection;
        private ProgressDialog progressDialog;

        @Override
        protected Boolean doInBackground(String... params) {
            // If cleanup throws, clearAccount is skipped. An exception from either call is logged
            // and reported as false.
            try {
                xmppConnection.cleanup();
                serverManager.clearAccount(getApplicationContext());
                return true;
            } catch (Exception e) {
                LogHelper.logInfo(tag, "Exception", e);
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            if (result) {
                // Cancels three notifications by fixed id before the session is torn down.
                app.cancelNotification(2147483645);
                app.cancelNotification(2147483644);
                app.cancelNotification(2147483643);
                ApplicationController application = (ApplicationController) getApplication();
                application.getChatClient().disconnectAndReset();
                app.clearBadge();
                app.setSmsRegistered(false);
                LoginManager.getInstance().logOut();
                app.getMediaManager().resetSession();
                // Must come last, since goToHome clears user data, finishes this activity and
                // starts the home screen.
                goToHome();
            } else {
                showToastOnUiThread(getString(R.string.e604_error_connect_server), Toast.LENGTH_SHORT);
                // After a failed attempt, reattaches listeners to the same connection that cleanup
                // ran on; the user stays in settings.
                xmppConnection.attachListeners();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ApplicationController application = (ApplicationController) getApplication();
            xmppConnection = application.getChatClient();
            progressDialog = new ProgressDialog(SettingActivity.this);
            progressDialog.setTitle(getString(R.string.app_name));
            progressDialog.setMessage(getString(R.string.msg_waiting));
            progressDialog.setIndeterminate(false);
            // Not cancelable, so the user cannot dismiss the dialog while the account is being
            // cleared.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (preferences == null) {
            preferences = getSharedPreferences("com.jalrolix.reeng.app", MODE_PRIVATE);
        }
        LogHelper.logDebug(tag,
                "onActivityResult requestCode: " + requestCode
                        + " resultCode: " + resultCode
        );
        // On RESULT_OK, request 1009 clears the for-result flag and request 30 forwards the picked
        // numbers to the block list. Request 1002 also clears the option flag and resets the
        // contact sync action to -1. On any other result code, both flags are cleared for every
        // request, and 1002 also resets the sync action.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1009:
                    setActivityForResult(false);
                    break;
                case 30:
                    ArrayList<String> arrayNumber = data.getStringArrayListExtra("result");
                    LogHelper.logDebug(tag, "TYPE_BLOCK_NUMBER size: " + arrayNumber.size());
                    updateBlockNumbers(arrayNumber);
                    break;
                case 1002:
                    setActivityForResult(false);
                    setSomeOption(false);
                    ContactSyncManager.getInstance(this).setAction(-1);
                    break;
                default:
                    break;
            }
        } else {
            if (requestCode == 1002) {
                ContactSyncManager.getInstance(this).setAction(-1);
            }
            setActivityForResult(false);
            setSomeOption(false);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Compares the picked numbers with the fragment's current block list and builds BlockedNumber
     * entries, 1 for newly blocked and 0 for no longer picked, then sends them in one blockUsers
     * call. Example: old [A, B] and picked [B, C] give C with 1, skip B, and give A with 0,
     * producing [C(1), A(0)].
     */
    private void updateBlockNumbers(ArrayList<String> arrayNumber) {
        ArrayList<BlockedNumber> listResult = new ArrayList<>();
        ArrayList<String> oldBlockList = blockListFragment.getBlockedNumbers();
        // An empty pick marks every old number 0, unblocking all of them.
        if (arrayNumber.isEmpty()) {
            for (String number : oldBlockList) {
                listResult.add(new BlockedNumber(number, 0));
            }
        } else {
            if (oldBlockList == null || oldBlockList.isEmpty()) {
                for (String number : arrayNumber) {
                    listResult.add(new BlockedNumber(number, 1));
                }
            } else {
                // Numbers in both lists are skipped; new ones are marked 1, remaining old ones 0
                HashSet<String> setOldBlockList = new HashSet<>(oldBlockList);
                for (int i = 0; i < arrayNumber.size(); i++) {
                    String number = arrayNumber.get(i);
                    if (!setOldBlockList.contains(number)) {
                        listResult.add(new BlockedNumber(number, 1));
                    } else {
                        setOldBlockList.remove(number);
                        // Removes the match from the caller's list and steps i back, so the
                        // element that shifts into slot i is still checked.
                        arrayNumber.remove(i);
                        i--;
                    }
                }

                // These numbers come from a HashSet, so the 0 entries follow no fixed order.
                for (String number : setOldBlockList) {
                    listResult.add(new BlockedNumber(number, 0));
                }
            }
        }
        blockListFragment.blockUsers(listResult);
    }

    /**
     * Checks in priority order. A pending login is cleared and handled by onInfoSaved. Type 24
     * with resetPin calls onInfoSaved only if no PIN is stored. Type 20 with changed tabs asks
     * whether to save: "don't save" finishes the activity, while "save" only calls saveTabs. Every
     * other case uses the default Back.
     */
    @Override
    public void onBackPressed() {
        if (app.isLoginPending()) {
            app.setLoginPending(false);
            this.onInfoSaved();
        } else {
            if(fragmentType == 24 && resetPin){
                // The empty default means a missing preference counts as no PIN.
                String pin = app.getPreferences().getString("PREF_PIN_HIDE_THREAD_CHAT", "");
                if (TextUtils.isEmpty(pin)) {
                    onInfoSaved();
                } else {
                    super.onBackPressed();
                }

            }else {

                if (fragmentType == 20) {
                    if (configTabHomeFragment != null) {
                        if (configTabHomeFragment.isTabsChanged()) {
                            ConfirmDialog dialog = ConfirmDialog.newInstance(null, getString(R.string.want_to_save_your_change_tab), 0,
                                    R.string.dont_save, R.string.save);
                            dialog.setListener(new ActionDialog.ButtonListener() {
                                @Override
                                public void onCancel() {
                                    SettingActivity.this.finish();
                                }

                                @Override
                                public void onConfirm(int id_action) {
                                    configTabHomeFragment.saveTabs();
                                }
                            });
                            dialog.show(getSupportFragmentManager(), "");
                        } else {
                            super.onBackPressed();
                        }
                    } else {
                        super.onBackPressed();
                    }
                } else {
                    super.onBackPressed();
                }
            }

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarWhiteLight();
        setContentView(R.layout.activity_setting_v5);
        if (preferences == null) {
            preferences = getSharedPreferences("com.jalrolix.reeng.app", MODE_PRIVATE);
        }
        // app and both managers must be set before readIntentExtras and showFragmentForType run,
        // because later callbacks use them.
        app = (ApplicationController) getApplicationContext();
        dataManager = app.getMessageManager();
        serverManager = app.getAccountManager();
        facebookHelper = new FacebookShareHelper(this);

        readIntentExtras();
        // The first fragment is built only on a fresh start; after recreation the fragment manager
        // restores the existing one.
        if (savedInstanceState == null) {
            showFragmentForType();
        }
        onEmptyEvent(tag);
    }

    @Override
    protected void onPause() {
        // The handler is dropped on pause and stop, and onResume makes a new one.
        handler = null;
        super.onPause();
    }

    @Override
    public void onResume() {
        final SettingActivity activity = this;
        handler = new Handler();
        // Delays hiding the keyboard by 60 ms after resume.
        handler.postDelayed(new Runnable() {
            public void run() {
                activity.onDelayedResume();
            }
        }, 60);
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outstate) {
        // Stores the current type under the same key as the intent extra.
        outstate.putInt("fragment", fragmentType);
        super.onSaveInstanceState(outstate);
    }

    @Override
    protected void onStop() {
        LogHelper.logDebug(tag, "onStop");
        handler = null;
        super.onStop();
    }

    @Override
    public void onOpenChat(String phoneNumber) {
        // Looks up the thread for the phone number and opens it.
        ThreadModel thread = dataManager.getThreadByNumber(phoneNumber);
        ActivityNavigator.openThread(this, thread);
    }

    @Override
    public void onAddContact(String number, String name) {
    }

    @Override
    public void onTranslateRequested() {
        // Opens translation settings from inside settings, unlike the type-2 start, which shows it
        // as the first screen.
        replaceFragment(TranslationSettingFragment.newInstance(),
                R.id.fragment_container, true, true);
    }

}
