/*
 * Permission callback for calls started through CallManager.startCallWithPermission: a grant calls
 * it with the stored activity, thread and video flag, and a denial shows a
 * PermissionDialogFragment handled by SmsPermissionSettingsListener, which reads these
 * package-private fields.
 */
package app.message;

import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.database.model.ThreadModel;

import java.util.ArrayList;

import app.dialog.PermissionDialogFragment;
import app.helper.PermissionUtils;
import com.tbruyelle.rxpermissions2.Permission;

class SmsCallPermissionHandler implements PermissionUtils.PermissionResultCallback {
    final CallManager callManager;
    final BaseSlidingFragmentActivity activity;
    final ThreadModel thread;
    final boolean isVideoCall;
    final ArrayList permissions;

    SmsCallPermissionHandler(CallManager callManager, BaseSlidingFragmentActivity activity, ThreadModel thread, boolean isVideoCall, ArrayList permissions) {
        this.callManager = callManager;
        this.activity = activity;
        this.thread = thread;
        this.isVideoCall = isVideoCall;
        this.permissions = permissions;
    }

    @Override
    public void onRationaleNeeded(Permission permission) {}

    @Override
    public void onGranted(Permission permission) {
        callManager.startCallWithPermission(activity, thread, isVideoCall);
    }

    @Override
    public void onDenied(Permission permission) {
        // Skips when a dialog with the same tag is already showing, so repeated denials do not
        // stack dialogs.
        if (activity.isDialogFragmentShowing(PermissionDialogFragment.TAG)) return;
        PermissionDialogFragment.newInstance(101, true, new SmsPermissionSettingsListener(this)).show(activity.getSupportFragmentManager(), PermissionDialogFragment.TAG);
    }
}
