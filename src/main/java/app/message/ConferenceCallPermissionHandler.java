/*
 * Permission callback for a conference call: a grant calls CallManager.checkPermissionsAndCall
 * again with the stored thread, activity and flags, and a denial shows a PermissionDialogFragment
 * whose button is handled by ConferencePermissionSettingsListener. The fields are package-private
 * so that listener can reach the activity and permission list.
 */
package app.message;

import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.database.model.ThreadModel;

import java.util.ArrayList;

import app.dialog.PermissionDialogFragment;
import app.helper.PermissionUtils;
import com.tbruyelle.rxpermissions2.Permission;

class ConferenceCallPermissionHandler implements PermissionUtils.PermissionResultCallback {
    final CallManager callManager;
    final ThreadModel thread;
    final BaseSlidingFragmentActivity activity;
    final boolean isVideoCall;
    final boolean isHiddenCall;
    final boolean isMochaCall;
    final ArrayList permissions;

    ConferenceCallPermissionHandler(CallManager callManager, ThreadModel thread, BaseSlidingFragmentActivity activity, boolean isVideoCall, boolean isHiddenCall, boolean isMochaCall, ArrayList permissions) {
        this.callManager = callManager;
        this.thread = thread;
        this.activity = activity;
        this.isVideoCall = isVideoCall;
        this.isHiddenCall = isHiddenCall;
        this.isMochaCall = isMochaCall;
        this.permissions = permissions;
    }

    @Override
    public void onRationaleNeeded(Permission permission) { }

    @Override
    public void onGranted(Permission permission) {
        callManager.checkPermissionsAndCall(thread, activity, isVideoCall, isHiddenCall, isMochaCall);
    }

    @Override
    public void onDenied(Permission permission) {
        // Only one permission dialog at a time, found by its tag, so repeated denials do not stack
        // dialogs.
        if (activity.isDialogFragmentShowing(PermissionDialogFragment.TAG)) return;
        PermissionDialogFragment.newInstance(101, true, new ConferencePermissionSettingsListener(this)).show(activity.getSupportFragmentManager(), PermissionDialogFragment.TAG);
    }
}
