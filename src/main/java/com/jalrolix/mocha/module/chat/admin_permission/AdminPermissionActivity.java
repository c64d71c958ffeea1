/*
 * Lets a group admin switch seven member permissions on or off and send them to the backend as one
 * string. loadThread finds the group thread by the "DATA" extra, sets the toggles from its
 * settings and keeps those settings as the baseline. On Done, or on Back when the toggles no
 * longer match the baseline, collectPermissions rewrites the shared permissionBits buffer and
 * savePermissions sends it. A 200 reply stores the string on the thread, then either closes the
 * screen or first shows a one-time notice. While resumed, the activity listens for member events
 * and reapplies settings pushed for the same thread.
 */
package com.jalrolix.mocha.module.chat.admin_permission;

import databinding.ActivityAdminPermissionBinding;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha35.R;

import http.ResponseCallback;

import prefs.PrefManager;

import org.json.JSONObject;

import app.callbacks.MemberListener;

import app.dialog.Callback;
import app.dialog.Callback2;
import app.dialog.DialogConfirm;

import app.dialog2.ConfirmDialog;

import app.group.api.GroupBackendRequest;

import app.dialog.ActionDialog;

import app.common.imageutil.AppLogger;

public class AdminPermissionActivity extends BaseSlidingFragmentActivity implements View.OnClickListener, MemberListener {

    ActivityAdminPermissionBinding binding;
    private ApplicationController app;
    private ThreadModel thread;
    /**
     * Shared buffer written by collectPermissions and read by savePermissions, its success
     * callback and onBackPressed, so it must be collected before any of them reads it.
     */
    private StringBuilder permissionBits = new StringBuilder();
    private String originalPermissions = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityAdminPermissionBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        loadThread();
        bindListeners();
    }

    private void loadThread() {
        int threadId = getIntent().getIntExtra("DATA", 0);
        app = ApplicationController.getInstance();
        // The id defaults to 0 when the extra is missing. If no thread matches, the toggles keep
        // their layout state and the baseline stays empty, so Back always finds a difference.
        thread = app.getMessageManager().findThreadById(threadId);
        if (thread != null) {
            applyPermissions(thread);
            originalPermissions = thread.getSettings();
        }
    }

    // Builds the permission flags as "1"/"0" values separated by "|"
    private void collectPermissions() {
        // Cleared first so repeated calls replace the buffer rather than append to it. The order
        // matches settings 0 to 6 in applyPermissions: toggles on, off, on, off, off, on, on give
        // "1|0|1|0|0|1|1", seven values with six separators.
        permissionBits.setLength(0);
        if (binding.toggleChangeNamePicture.isChecked())
            permissionBits.append(1).append("|");
        else
            permissionBits.append(0).append("|");

        if (binding.toggleAddMember.isChecked())
            permissionBits.append(1).append("|");
        else
            permissionBits.append(0).append("|");

        if (binding.togglePinUnpin.isChecked())
            permissionBits.append(1).append("|");
        else
            permissionBits.append(0).append("|");

        if (binding.toggleCreateVote.isChecked())
            permissionBits.append(1).append("|");
        else
            permissionBits.append(0).append("|");

        if (binding.toggleSendMessage.isChecked())
            permissionBits.append(1).append("|");
        else
            permissionBits.append(0).append("|");

        if (binding.toggleForwardMessage.isChecked())
            permissionBits.append(1).append("|");
        else
            permissionBits.append(0).append("|");

        // The last value has no trailing separator.
        if (binding.toggleScreenShoot.isChecked())
            permissionBits.append(1);
        else
            permissionBits.append(0);
    }

    /**
     * Each row and its toggle both route to onClick. A row click flips its toggle there, while a
     * tapped toggle changes itself and matches no case.
     */
    private void bindListeners() {
        binding.btnBack.setOnClickListener(this);
        binding.layoutChangeNamePicture.setOnClickListener(this);
        binding.layoutAddMember.setOnClickListener(this);
        binding.layoutPinUnpin.setOnClickListener(this);
        binding.layoutCreateVote.setOnClickListener(this);
        binding.layoutSendMessage.setOnClickListener(this);
        binding.layoutForwardMessage.setOnClickListener(this);
        binding.layoutScreenShoot.setOnClickListener(this);
        binding.toggleChangeNamePicture.setOnClickListener(this);
        binding.toggleAddMember.setOnClickListener(this);
        binding.togglePinUnpin.setOnClickListener(this);
        binding.toggleCreateVote.setOnClickListener(this);
        binding.toggleSendMessage.setOnClickListener(this);
        binding.toggleForwardMessage.setOnClickListener(this);
        binding.toggleScreenShoot.setOnClickListener(this);
        binding.tvDone.setOnClickListener(this);

    }

    /**
     * Setting index n drives the nth toggle, in the same order collectPermissions writes, so a
     * round trip keeps each permission in its place.
     */
    private void applyPermissions(ThreadModel model) {
        binding.toggleChangeNamePicture.setChecked(model.isSetting0Enabled());
        binding.toggleAddMember.setChecked(model.isSetting1Enabled());
        binding.togglePinUnpin.setChecked(model.isSetting2Enabled());
        binding.toggleCreateVote.setChecked(model.isSetting3Enabled());
        binding.toggleSendMessage.setChecked(model.isSetting4Enabled());
        binding.toggleForwardMessage.setChecked(model.isSetting5Enabled());
        binding.toggleScreenShoot.setChecked(model.isSetting6Enabled());
    }

    private void savePermissions() {
        showMessageDialog(null, getString(R.string.waiting));
        // Sends the buffer as it stands, so collectPermissions must run first. Both callers do
        // this: the Done button, and the Save choice reached from onBackPressed. The progress
        // dialog is dismissed in both callbacks.
        new GroupBackendRequest(ApplicationController.getInstance()).setGroupPermission(permissionBits.toString(), thread.getThreadCode(), new ResponseCallback() {
            @Override
            public void onError(String s) {
                super.onError(s);
                dismissProgress();
                showToastOnUiThread(getString(R.string.e500_internal_server_error), 0);
            }

            @Override
            public void onSuccess(String response) throws Exception {
                AppLogger.logDebug("AdminPermission", "response: " + response);
                JSONObject obj = new JSONObject(response);
                int code = obj.optInt("code");
                int isNotify = obj.optInt("exists_old_user");
                dismissProgress();
                // Only code 200 commits the change: the local thread gets the same string that was
                // sent, is saved, and observers are notified. Any other code shows an error and
                // leaves the screen open for another try.
                if (code == 200) {
                    thread.setSettings(permissionBits.toString());
                    app.getMessageManager().updateThread(thread);
                    app.getMessageManager().notifyThreadChanged(thread);
                    boolean isKnowUnderstand = PrefManager.getInstance().get("key_understand_permission", Boolean.class);
                    // The notice appears only when the server reports exists_old_user as 1 and the
                    // "do not show again" preference is not set. Otherwise the screen closes at
                    // once.
                    if (isNotify == 1 && !isKnowUnderstand) {
                        showUnderstandDialog();
                    } else {
                        finish();
                    }
                } else {
                    showToastOnUiThread(getString(R.string.e500_internal_server_error), 0);
                }
            }
        });
    }

    /**
     * Reached only from onBackPressed when the toggles differ from the baseline. "Don't save"
     * closes without sending, while "save" sends the bits already collected there.
     */
    private void confirmDiscard() {
        new DialogConfirm(this, true).setTitleText(getString(R.string.confirm)).setMessageText(getString(R.string.title_confirm_save_permission_group))
                .setNegativeText(getString(R.string.dont_save))
                .setPositiveText(getString(R.string.save))
                .setNegativeCallback(new Callback() {
                    @Override
                    public void onResult(Object result) {
                        finish();
                    }
                })
                .setPositiveCallback(new Callback2<Object>() {
                    @Override
                    public void onResult(Object result) {
                        savePermissions();
                    }
                })
                .show();
    }


    private void showUnderstandDialog() {
        ConfirmDialog dialog = new ConfirmDialog.ConfirmDialogBuilder(1)
                .setTitle(getString(R.string.title_notify_member_update))
                .setMessage(getString(R.string.content_notify_member_update))
                .setRightButton(R.string.btn_understood)
                .setCheckboxText("check_box")
                .setCheckboxContent(getString(R.string.do_not_show_again))
                .build();
        dialog.setDialogListener(new ActionDialog.DialogListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onConfirm(int requestCode) {
                // Confirming closes the screen; cancelling leaves it open.
                finish();
            }

            @Override
            public void onCheckedChange(boolean checked) {
                // The preference is written on every checkbox change, so ticking and then
                // unticking leaves false stored.
                PrefManager.getInstance().put("key_understand_permission", checked);
            }
        });
        dialog.show(getSupportFragmentManager(), "");
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Paired with onResume, so member events are handled only while the screen is in front.
        app.getMessageManager().removeMemberListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is added only when application data is ready; otherwise no member events
        // reach this screen until a later resume.
        if (app.isDataReady()) {
            app.getMessageManager().addMemberListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                onBackPressed();
                break;

            case R.id.tv_done:
                // Collects first because savePermissions reads the buffer.
                collectPermissions();
                savePermissions();
                break;

            case R.id.layout_change_name_picture:
                binding.toggleChangeNamePicture.setChecked(!binding.toggleChangeNamePicture.isChecked());
                break;
            case R.id.layout_pin_unpin:
                binding.togglePinUnpin.setChecked(!binding.togglePinUnpin.isChecked());
                break;
            case R.id.layout_add_member:
                binding.toggleAddMember.setChecked(!binding.toggleAddMember.isChecked());
                break;
            case R.id.layout_create_vote:
                binding.toggleCreateVote.setChecked(!binding.toggleCreateVote.isChecked());
                break;
            case R.id.layout_send_message:
                binding.toggleSendMessage.setChecked(!binding.toggleSendMessage.isChecked());
                break;
            case R.id.layout_forward_message:
                binding.toggleForwardMessage.setChecked(!binding.toggleForwardMessage.isChecked());
                break;
            case R.id.layout_screen_shoot:
                binding.toggleScreenShoot.setChecked(!binding.toggleScreenShoot.isChecked());
                break;
        }
    }

    @Override
    public void onGroupChanged(String content, boolean isTimeLine) {

    }

    @Override
    public void onSelectMember(ThreadModel newThread, int eventType) {
        if (newThread.getThreadId() != thread.getThreadId()) return;
        // Posted through a Handler on the calling thread's Looper, and applied only for event 204
        // with non-empty settings. It replaces the toggle states, including unsaved changes, but
        // not the baseline.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (eventType == 204) {
                    if (!TextUtils.isEmpty(newThread.getSettings()))
                        applyPermissions(newThread);
                }
            }
        });

    }

    @Override
    public void onBackPressed() {
        // Reads the current toggles into the buffer and compares them with the loaded settings.
        // For example, a baseline of "1|0|1|0|0|1|1" with one toggle flipped no longer matches, so
        // the save prompt appears instead of leaving.
        collectPermissions();
        if (originalPermissions.equals(permissionBits.toString())) {
            super.onBackPressed();
            return;
        } else {
            confirmDiscard();
        }
    }
}
