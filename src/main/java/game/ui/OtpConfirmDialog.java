/*
 * Collects an OTP and resubmits the conversion held by its ExchangeResultCallback, sending the
 * stored extra value as the phone argument.
 */
package game.ui;

import android.content.Context;

import com.jalrolix.mocha35.R;

import app.dialog.BaseDialog;

class OtpConfirmDialog extends BaseDialog {
    final ExchangeResultCallback callback;
    final String extraInfo;

    OtpConfirmDialog(final ExchangeResultCallback callback, Context context, boolean hasInput, final String mExtraInfo) {
        super(context, hasInput);
        this.callback = callback;
        this.extraInfo = mExtraInfo;
    }

    @Override
    public void onCancel() {
        dismiss();
    }

    @Override
    public void onResend() {

    }

    @Override
    public void onSubmit(String otp) {
        callback.fragment.hostActivity.showProgress("", R.string.loading);
        // Repeats the same item and amount with the entered OTP, then closes the dialog.
        callback.fragment.exchangeWithOtp(callback.item, callback.amount, otp, extraInfo);
        dismiss();
    }
}
