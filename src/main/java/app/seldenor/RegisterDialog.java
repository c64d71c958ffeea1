package app.seldenor;

import android.content.Context;

import app.dialog.BaseDialog;
import app.feed.model.IdLabel;
import app.helper.AvnoManager;

import com.jalrolix.mocha35.R;

/**
 * The OTP entry dialog. The session id from the OTP response serves as the default token when
 * confirming.
 */
class RegisterDialog extends BaseDialog {
    final OtpRequestCallback callback;
    final IdLabel label;
    RegisterDialog(OtpRequestCallback callback, Context context, IdLabel label) {
        super(context);
        this.callback = callback;
        this.label = label;
        // A new dialog starts from its own OTP session, not a token that an earlier dialog's resend
        // fetched.
        callback.listener.fragment.tokenFetched = false;
    }
    @Override
    public void onCancel() {
        dismiss();
    }
    @Override
    public void onResend() {
        if (callback.listener.fragment.dialog != null) {
            // Restarts the 180 countdown and disables resend until the new OTP is requested,
            // preventing repeated resends.
            callback.listener.fragment.dialog.setCountdownSeconds(180);
            callback.listener.fragment.dialog.startCountdown();
        }
        // As the first request, this sends the number with +84 rewritten to a leading 0.
        AvnoManager.getInstance(callback.listener.fragment.application).createOtp(callback.item.getNumber().replace("+84","0"),new TokenCallback(this));
    }
    @Override
    public void onSubmit(String body) {
        callback.listener.fragment.activity.showProgress("", R.string.loading);
        // A token from a resend takes priority, also for a retry after a wrong code. Otherwise the
        // session id from the original OTP response is used.
        if(!callback.listener.fragment.tokenFetched)  callback.listener.fragment.token = label.getExtra();
            AvnoManager.getInstance(callback.listener.fragment.application).registerAvnoNumber(callback.listener.fragment.activity, callback.item, body, callback.listener.fragment.token, new RegisterResultCallback(this));

    }
}
