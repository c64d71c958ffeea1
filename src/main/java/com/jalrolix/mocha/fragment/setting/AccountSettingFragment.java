/*
 * Account settings screen: three rows and a lock-app row send their taps to the host activity's
 * OnSettingFragmentListener through onViewClicked. The deactivate row instead opens a confirm
 * dialog. Cancelling that dialog opens the backup deep link, and confirming asks the host to
 * deactivate. The listener comes from onAttach, and every call on it is guarded against null.
 */
package com.jalrolix.mocha.fragment.setting;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalrolix.mocha.activity.SettingActivity;
import com.jalrolix.mocha35.R;

import app.util3.LogHelper;

import app.helper.DeepLinkHandler;

import app.dialog2.ConfirmDialog;

import app.dialog.ActionDialog;

public class AccountSettingFragment extends BaseSettingFragment {

    private static final String TAG = AccountSettingFragment.class.getSimpleName();

    @BindView(R.id.setting_hide_thread_chat)
    LinearLayoutCompat settingHideThreadChat;

    @BindView(R.id.setting_backup)
    LinearLayoutCompat settingBackup;

    @BindView(R.id.setting_deactive_account)
    LinearLayoutCompat settingDeactiveAccount;

    private MainSettingFragment.OnSettingFragmentListener listener;

    public static AccountSettingFragment newInstance() {
        return new AccountSettingFragment();
    }

    public void showLogoutDialog(SettingActivity activity) {
        // The third argument is passed as 0, and the last two are the string resources for the
        // dialog's two buttons.
        ConfirmDialog dialog = ConfirmDialog.newInstance(getString(R.string.logout), getString(R.string.logout_body), 0, R.string.bk_backup, R.string.logout);
        dialog.setCallback(new ActionDialog.ButtonListener() {
            @Override
            public void onCancel() {
                // Qualified with the outer class because this runs inside the anonymous callback,
                // and it uses the fragment's activity field.
                DeepLinkHandler.getInstance().tryOpenLink(AccountSettingFragment.this.activity, "mocha35://backup");
            }

            @Override
            public void onConfirm(int index) {
                if(listener != null) {
                    listener.onDeactivateRequested();
                }
            }
        });
        // Shown through the child fragment manager, so the dialog belongs to this fragment, with
        // an empty tag.
        dialog.show(getChildFragmentManager(), "");
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_account_setting_v5;
    }

    @Override
    protected void setupView(View view) {
        // Both rows are forced visible regardless of their visibility in the layout.
        settingBackup.setVisibility(View.VISIBLE);
        settingHideThreadChat.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The title is set once the activity exists rather than in setupView.
        setTitle(R.string.title_account);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Requires the host activity to implement OnSettingFragmentListener; if the cast
            // fails, the error is logged and rethrown.
            listener = (MainSettingFragment.OnSettingFragmentListener) context;
        } catch (ClassCastException e) {
            LogHelper.logInfo(TAG, "ClassCastException", e);
            throw new ClassCastException(context.toString()
                    + " must implement OnFragmentSettingListener");
        }
    }

    @Override
    public String getScreenName() {
        return AccountSettingFragment.class.getSimpleName();
    }

    @OnClick({R.id.settingLockApp,
            R.id.setting_hide_thread_chat,
            R.id.setting_backup,
            R.id.setting_deactive_account})
    public void onViewClicked(View view) {
        // Each listener row maps to exactly one listener call, and the deactivate row goes to the
        // dialog instead. An id that is not listed falls through with no action.
        switch (view.getId()) {
            case R.id.settingLockApp:
                if (listener != null) {
                    listener.onBackRequested();
                }
                break;
            case R.id.setting_hide_thread_chat:
                if (listener != null) {
                    listener.onSyncRequested();
                }
                break;
            case R.id.setting_backup:
                if (listener != null) {
                    listener.onLogoutRequested();
                }
                break;
            case R.id.setting_deactive_account:
                showLogoutDialog(activity);
                break;

        }
    }
}
