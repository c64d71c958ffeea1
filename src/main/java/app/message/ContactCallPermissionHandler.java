/*
 * Permission callback for calling a single contact: a grant starts the call through
 * CallManager.startCallToContact with the stored contact and video flag, and a denial shows a
 * PermissionDialogFragment handled by ContactPermissionSettingsListener, which reads these
 * package-private fields.
 */
package app.message;

import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.database.model.Contact;

import java.util.ArrayList;

import app.dialog.PermissionDialogFragment;
import app.helper.PermissionUtils;
import com.tbruyelle.rxpermissions2.Permission;

class ContactCallPermissionHandler implements PermissionUtils.PermissionResultCallback {
    final CallManager callManager;
    final BaseSlidingFragmentActivity activity;
    final Contact contact;
    final boolean isVideoCall;
    final ArrayList permissions;

    ContactCallPermissionHandler(CallManager callManager, BaseSlidingFragmentActivity activity, Contact contact, boolean isVideoCall, ArrayList permissions) {
        this.callManager = callManager;
        this.activity = activity;
        this.contact = contact;
        this.isVideoCall = isVideoCall;
        this.permissions = permissions;
    }

    @Override
    public void onRationaleNeeded(Permission permission) {}

    @Override
    public void onGranted(Permission permission) {
        callManager.startCallToContact(activity, contact, isVideoCall);
    }

    @Override
    public void onDenied(Permission permission) {
        // Skips when a dialog with the same tag is already showing, so repeated denials do not
        // stack dialogs.
        if (activity.isDialogFragmentShowing(PermissionDialogFragment.TAG)) return;
        PermissionDialogFragment.newInstance(101, true, new ContactPermissionSettingsListener(this)).show(activity.getSupportFragmentManager(), PermissionDialogFragment.TAG);
    }
}
