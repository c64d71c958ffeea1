package app.seldenor;

import app.feed.model.IdLabel;
import app.helper.AvnoManager;

/**
 * Stores the session id from a resent OTP as the token. tokenFetched makes the confirms that
 * follow use it instead of the original session id.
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
        dialog.callback.listener.fragment.token = idLabel.getExtra();
        dialog.callback.listener.fragment.tokenFetched = true;
    }
}
