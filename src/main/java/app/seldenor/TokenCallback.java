package app.seldenor;

import app.feed.model.IdLabel;
import app.helper.AvnoManager;

/**
 * Stores the token from a resent OTP. tokenFetched makes the next confirm use it instead of the
 * original label.
 */
class TokenCallback implements AvnoManager.BuyPackageCallback {
    final RegisterDialog dialog;

    TokenCallback(RegisterDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void fail(int code, String mess) {
        // On failure the stored token is left unchanged, so confirm keeps using whichever token it
        // had before.
        dialog.callback.listener.fragment.showMessage(mess);
    }

    @Override
    public void succeed(IdLabel idLabel) {
        dialog.callback.listener.fragment.token = idLabel.getLabel();
        dialog.callback.listener.fragment.tokenFetched = true;
    }
}
