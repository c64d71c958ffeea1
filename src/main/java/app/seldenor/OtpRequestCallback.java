/*
 * Receives the OTP request result for a tapped number. On success it builds a RegisterDialog with
 * the returned IdLabel and stores it as the fragment's current dialog. It then makes the dialog
 * non-cancelable, so back presses and outside taps do not close it. On failure it shows the server
 * message and dismisses any dialog already held.
 */
package app.seldenor;

import app.feed.model.AvnoNumberItem;
import app.feed.model.IdLabel;
import app.helper.AvnoManager;

class OtpRequestCallback implements AvnoManager.BuyPackageCallback {
    final NumberClickListener listener;
    final AvnoNumberItem item;
    OtpRequestCallback(NumberClickListener listener, AvnoNumberItem item) {
        this.listener = listener;
        this.item = item;
    }
    @Override
    public void fail(int code, String mess) {
        listener.fragment.showMessage(mess);
        if (listener.fragment.dialog != null) {
            listener.fragment.dialog.dismiss();
        }
    }
    @Override
    public void succeed(IdLabel idLabel) {
        listener.fragment.dialog = new RegisterDialog(this, listener.fragment.activity, idLabel);
        listener.fragment.dialog.setCanceledOnTouchOutside(false);
        listener.fragment.dialog.setCancelable(false);
        listener.fragment.dialog.show();
    }
}
