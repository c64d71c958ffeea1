/*
 * Handles the button of the dialog raised by ContactCallPermissionHandler: a click closes it,
 * opens this app's system settings page, and shows the settings intro with the handler's
 * permissions and request code 101.
 */
package app.message;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import app.dialog.PermissionDialogFragment;
import app.helper.PermissionUtils;

class ContactPermissionSettingsListener implements PermissionDialogFragment.PermissionCallback {
    private final ContactCallPermissionHandler handler;

    ContactPermissionSettingsListener(ContactCallPermissionHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onResult(boolean isClicked, int requestCode) {
        // Without a click nothing happens.
        if (isClicked) {
            handler.activity.dismissDialogFragment(PermissionDialogFragment.TAG);
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", handler.activity.getPackageName(), null));
            handler.activity.startActivity(intent);
            PermissionUtils.showPermissionSettingIntro(handler.activity, handler.permissions, 101);
        }
    }
}
