/*
 * Builds the main settings screen. It looks up each settings row from the layout, hides rows based
 * on login state and the translate flag, and routes row clicks either to the host through
 * OnSettingFragmentListener or straight to another screen or dialog. The host is captured in
 * onAttach and cleared in onDetach, so callbacks that can arrive later check it for null first.
 * Contact sync runs on a worker thread that waits for contact data and then calls ContactApi,
 * whose callbacks reset the isSyncing flag and update the progress text on the UI thread. A
 * function id passed as an argument can open the deactivate confirmation as soon as the view is
 * set up.
 */
package com.jalrolix.mocha.fragment.setting;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;

import app.chat.room.ContactApi;
import app.helper.ActivityNavigator;
import app.helper.NetworkUtils;
import app.message.ContactBusiness;
import app.message.UserSession;
import app.dialog.DialogConfirm;
import app.util3.LogHelper;

import animation.TooltipHelper;

import com.jalrolix.mocha.activity.FeedbackActivity;
import com.jalrolix.mocha.activity.SettingActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.fragment.setting.dialog.ChangeLanguageDialog;
import com.jalrolix.mocha.ui.roundview.RoundTextView;
import com.jalrolix.mocha.v5.widget.MochaProgressBarV5;
import com.jalrolix.mocha35.R;

import app.display.DensityUtils;

import java.util.ArrayList;

public class MainSettingFragment extends BaseSettingFragment implements View.OnClickListener {
    private static final String TAG = "MainSettingFragment";
    private ViewGroup notificationGroup;
    private ViewGroup privateGroup;
    private ViewGroup callAndMessageGroup;
    private ViewGroup imageAndSoundGroup;
    private ViewGroup accountGroup;
    private ViewGroup noteMessageGroup;
    private ViewGroup syncContactGroup;
    private ViewGroup feedbackGroup;
    private ViewGroup appInfoGroup;
    private ViewGroup tabGroup;
    private View languageGroup;
    private OnSettingFragmentListener settingListener;
    private ContactBusiness contactSyncManager;
    private UserSession accountInfo;
    /**
     * Set to true when a sync starts and back to false only by one of the two ContactApi
     * callbacks; onClick reads it so a second tap on the sync button does not start another worker
     * thread.
     */
    private boolean isSyncing;
    private Resources resources2;
    /**
     * Stays -1 when the fragment has no argument bundle; setupView overwrites it from
     * "arg_func_id", which reads as 0 if a bundle exists without that key.
     */
    private int functionId = -1;

    private View translateGroup;

    /**
     * The host context must implement this, because onAttach casts the context to it and throws
     * otherwise. Rows that open a sub-screen pass a fixed int mode to openSettingFunction.
     */
    public interface OnSettingFragmentListener {
        void openSettingFunction(final int mode);

        void onSyncRequested();

        void onTranslateRequested();

        void onBackRequested();

        void onDeactivateRequested();

        void onLogoutRequested();
    }

    public static MainSettingFragment newInstance() {
        return new MainSettingFragment();
    }

    /**
     * The id goes into the argument bundle so setupView can read it after the fragment is created,
     * including when the framework recreates it from its arguments.
     */
    public static MainSettingFragment newInstance(int functionId) {
        MainSettingFragment fmSetting = new MainSettingFragment();
        Bundle args = new Bundle();
        args.putInt("arg_func_id", functionId);
        fmSetting.setArguments(args);
        LogHelper.logDebug(TAG, "functionId" + functionId);
        return fmSetting;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_main_setting_v5;
    }

    @Override
    protected void setupView(View view) {
        // Arguments are read before anything else because the deactivate check below depends on
        // functionId.
        if (getArguments() != null) {
            functionId = getArguments().getInt("arg_func_id");
        }
        initViews(view);
        updateGroupVisibility();
        setClickListeners();
        LogHelper.logDebug(TAG, "functionId" + functionId);
        // When id 8 was passed, the deactivate confirmation opens at once; confirming it reaches
        // onDeactivateConfirmed, which forwards to the listener.
        if (functionId == 8) {
            showDeactivateDialog(activity);
        }

        setTitle(R.string.setting);
        app.getSettingsManager().setSettingsSeen();

        // When a new version is available, the app-info icon is resized to 23 dp square and
        // swapped for the update drawable, and its title gets a 5 dp left margin; otherwise the
        // layout defaults stay.
        if (app.getSettingsManager().hasNewVersion()) {
            AppCompatImageView imageView = view.findViewById(R.id.icAppInformation);
            ViewGroup.LayoutParams params = imageView.getLayoutParams();
            params.width = DensityUtils.dpToPx(app, 23);
            params.height = DensityUtils.dpToPx(app, 23);
            imageView.invalidate();
            imageView.setImageResource(R.drawable.ic_infor_has_update);

            AppCompatTextView textView = view.findViewById(R.id.tvTitleInformation);
            // This cast needs the title's parent to be a LinearLayoutCompat, or it throws
            // ClassCastException.
            LinearLayoutCompat.LayoutParams textViewLayoutParams = (LinearLayoutCompat.LayoutParams) textView.getLayoutParams();
            textViewLayoutParams.leftMargin = DensityUtils.dpToPx(app, 5);
            textView.invalidate();
        }
    }

    /**
     * Runs at setup and on every resume, so a change to login state or to the translate flag made
     * on another screen shows when the user returns. The language row is hidden in every case, and
     * an anonymous login hides every account-related row, which leaves only the notification, app
     * info and tab rows.
     */
    private void updateGroupVisibility() {
        languageGroup.setVisibility(View.GONE);
        if (app.getAccountManager().isAnonymousLogin()) {
            privateGroup.setVisibility(View.GONE);
            accountGroup.setVisibility(View.GONE);
            syncContactGroup.setVisibility(View.GONE);
            noteMessageGroup.setVisibility(View.GONE);
            callAndMessageGroup.setVisibility(View.GONE);
            imageAndSoundGroup.setVisibility(View.GONE);
            translateGroup.setVisibility(View.GONE);
            feedbackGroup.setVisibility(View.GONE);
        } else {
            if (accountInfo.isTranslateEnabled()) {
                translateGroup.setVisibility(View.VISIBLE);
            } else {
                translateGroup.setVisibility(View.GONE);
            }
        }
    }

    private RoundTextView btnSyncContact;

    /**
     * Each id must exist in fragment_main_setting_v5; a missing one leaves its field null, and the
     * visibility or listener calls that follow then throw NullPointerException.
     */
    private void initViews(View view) {
        btnSyncContact = view.findViewById(R.id.btnSyncContact);
        notificationGroup = view.findViewById(R.id.setting_notification);
        privateGroup = view.findViewById(R.id.setting_private);
        tvSyncContactInfo = view.findViewById(R.id.tvInforSyncContact);
        callAndMessageGroup = view.findViewById(R.id.setting_call_and_message);
        imageAndSoundGroup = view.findViewById(R.id.setting_image_and_sound);
        accountGroup = view.findViewById(R.id.rl_setting_account);
        noteMessageGroup = view.findViewById(R.id.setting_note_message);
        syncContactGroup = view.findViewById(R.id.setting_sync_contact);
        feedbackGroup = view.findViewById(R.id.setting_feedback);
        appInfoGroup = view.findViewById(R.id.setting_app_info);
        tabGroup = view.findViewById(R.id.setting_tab);
        languageGroup = view.findViewById(R.id.setting_language);
        translateGroup = view.findViewById(R.id.setting_translate);
        progressBarSyncContact = view.findViewById(R.id.progressBarSyncContact);
        tvNoConnection = view.findViewById(R.id.tvNoConnection);

    }

    /**
     * All rows share this fragment as their listener, and onClick tells them apart by view id.
     */
    private void setClickListeners() {
        accountGroup.setOnClickListener(this);
        notificationGroup.setOnClickListener(this);
        privateGroup.setOnClickListener(this);
        callAndMessageGroup.setOnClickListener(this);
        imageAndSoundGroup.setOnClickListener(this);
        syncContactGroup.setOnClickListener(this);
        noteMessageGroup.setOnClickListener(this);
        feedbackGroup.setOnClickListener(this);
        appInfoGroup.setOnClickListener(this);
        tabGroup.setOnClickListener(this);
        btnSyncContact.setOnClickListener(this);
        languageGroup.setOnClickListener(this);
        translateGroup.setOnClickListener(this);
    }

    private AppCompatTextView tvSyncContactInfo, tvNoConnection;
    private MochaProgressBarV5 progressBarSyncContact;

    /**
     * The progress bar and text jump to 50% right away on the UI thread. The worker thread then
     * polls isDataLoaded every 200 ms, builds the phone number list, and calls syncContacts from
     * that same worker thread.
     */
    private void startSyncContact() {
        LogHelper.logDebug(TAG, "init info ");
        isSyncing = true;
        progressBarSyncContact.setVisibility(View.VISIBLE);
        progressBarSyncContact.setSmoothProgress(50);
        tvSyncContactInfo.setText(app.getString(R.string.sync_contact_progress, "50%"));
        new Thread() {
            public void run() {
                // Wait until the contact data is loaded before syncing
                while (!contactSyncManager.isDataLoaded()) {
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        LogHelper.logInfo(TAG, "InterruptedException", e);
                    }
                }

                contactSyncManager.initPhoneNumberList();
                syncContacts();
            }
        }.start();
    }

    /**
     * This is posted with a 2000 ms delay from onClick, so it can run after the view is gone; the
     * null checks skip the hide in that case.
     */
    private void hideNoConnectionView() {
        if (tvNoConnection != null && getView() != null) {
            ViewGroup root = getView().findViewById(R.id.rootView);
            TooltipHelper.hide(tvNoConnection, root);
        }
    }

    /**
     * Positive callback of the deactivate dialog. The result argument is not read, and nothing
     * happens once onDetach has cleared the listener.
     */
    private void onDeactivateConfirmed(Object result) {
        if (settingListener != null) {
            settingListener.onDeactivateRequested();
        }
    }

    @Override
    public String getScreenName() {
        return "Setting Fragment";
    }

    /**
     * The callbacks do not assume the main thread, so toasts go through showToastOnUiThread and
     * view changes through runOnUiThread. Each one checks activity because onDetach may already
     * have cleared it.
     */
    public void syncContacts() {
        ContactApi.getInstance(app).updateAllContacts(new ContactApi.SyncContactsCallback() {
            @Override
            public void onError(int code) {
                // The flag is cleared before any view work, so the next tap can start a new sync
                // even if the activity is gone.
                isSyncing = false;
                if (activity != null) activity.showToastOnUiThread(activity.getString(R.string.msg_sync_contact_fail), Toast.LENGTH_LONG);
                if (tvSyncContactInfo != null && activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tvSyncContactInfo.setText(R.string.setting_sync_contact_suggest);
                        }
                    });
                }
            }

            @Override
            public void onContactsLoaded(ArrayList<Contact> contacts) {
                isSyncing = false;
                if (activity != null) activity.showToastOnUiThread(activity.getString(R.string.msg_sync_contact_success), Toast.LENGTH_LONG);
                if (progressBarSyncContact != null && activity != null) activity.runOnUiThread(() -> progressBarSyncContact.setVisibility(View.GONE));

                if (tvSyncContactInfo != null && activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tvSyncContactInfo.setText(R.string.setting_sync_contact_suggest);
                        }
                    });
                }
                // The loaded contacts reach the contact manager only after the UI updates have
                // been queued.
                if (contactSyncManager != null) contactSyncManager.updateRegisteredNumbers(contacts);
            }
        });
    }

    /**
     * Takes the activity as a parameter; setupView passes the fragment's own activity field. Only
     * the positive button has a callback, so Cancel just closes the dialog.
     */
    public void showDeactivateDialog(SettingActivity activity) {
        Resources res = activity.getResources();
        new DialogConfirm(activity, true)
                .setTitleText(res.getString(R.string.warning))
                .setMessageText(res.getString(R.string.msg_deactive_account))
                .setNegativeText(res.getString(R.string.cancel))
                .setPositiveText(res.getString(R.string.ok))
                .setPositiveCallback(this::onDeactivateConfirmed)
                .show();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both managers must be set before updateGroupVisibility reads accountInfo, and onAttach
        // comes before view creation in the fragment lifecycle.
        contactSyncManager = app.getContactManager();
        accountInfo = app.getAccountManager();

        resources2 = activity.getResources();
        // A host that does not implement OnSettingFragmentListener fails here with a
        // ClassCastException that names the context, rather than later on a click.
        try {
            settingListener = (OnSettingFragmentListener) context;
        } catch (ClassCastException e) {
            LogHelper.logInfo(TAG, "ClassCastException", e);
            throw new ClassCastException(context.toString() + " must implement OnFragmentSettingListener");
        }
    }

    @Override
    public void onClick(View v) {
        // Rows with a fixed mode go through openSettingFunction; translate uses its own listener
        // method, while the language, feedback, tab and sync rows are handled here without the
        // listener.
        switch (v.getId()) {
            case R.id.setting_language:
                // The dialog needs a live window, so it is shown only while the activity is not
                // finishing.
                if (activity != null && !activity.isFinishing()) {
                    ChangeLanguageDialog dialog = new ChangeLanguageDialog(activity);
                    dialog.show();
                }
                break;
            case R.id.ab_back_btn:
                activity.onBackPressed();
                break;
            case R.id.setting_notification:
                settingListener.openSettingFunction(14);
                break;
            case R.id.setting_private:
                settingListener.openSettingFunction(15);
                break;
            case R.id.setting_call_and_message:
                settingListener.openSettingFunction(16);
                break;
            case R.id.setting_image_and_sound:
                settingListener.openSettingFunction(17);
                break;
            case R.id.rl_setting_account:
                settingListener.openSettingFunction(19);
                break;
            case R.id.setting_note_message:
                settingListener.openSettingFunction(18);
                break;
            case R.id.setting_feedback:
                // Anonymous users get the login dialog instead of the feedback screen.
                if (ApplicationController.getInstance().getAccountManager().isAnonymousLogin()) {
                    activity.showLoginDialog();
                } else {
                    FeedbackActivity.start(activity);
                }
                break;
            case R.id.setting_app_info:
                settingListener.openSettingFunction(12);
                break;
            case R.id.setting_tab:
                ActivityNavigator.openSettings(activity, 20);
                break;
            case R.id.setting_translate:
                if (settingListener != null) {
                    settingListener.onTranslateRequested();
                }
                break;
            case R.id.btnSyncContact:
                // With a network, a tap while isSyncing is true is ignored. Without one, the
                // no-connection tooltip is shown at most once at a time and hidden 2000 ms later,
                // and the early return leaves if the fragment view is gone.
                if (NetworkUtils.isNetworkAvailable(activity)) {
                    if (!isSyncing) {
                        startSyncContact();
                    }
                } else {
                    if (tvNoConnection.getVisibility() != View.VISIBLE) {
                        if(getView() == null) {
                            return;
                        }
                        ViewGroup root = getView().findViewById(R.id.rootView);
                        TooltipHelper.show(tvNoConnection, root);
                        tvNoConnection.postDelayed(this::hideNoConnectionView, 2000);
                    }
                }
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Clearing both references makes late sync callbacks and the deactivate callback see null and
     * skip their work.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        settingListener = null;
        activity = null;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Row visibility is re-applied each time the screen comes back to the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateGroupVisibility();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
