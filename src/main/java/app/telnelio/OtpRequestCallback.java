/*
 * Handles the reply to a payment OTP request. It first clears the progress indicator. It then
 * either asks the user for the OTP or, when none is needed, shows the success dialog. Errors show
 * the server message.
 */
package app.telnelio;

import androidx.annotation.Nullable;

import com.obritec.sdk.StringIds;
import com.obritec.sdk.model.server.res.Otp;

import app.model.BankAccountEntry;
import app.net.BaseCallback;

class OtpRequestCallback extends BaseCallback<Otp> {
	final PaymentDialog paymentDialog;
	final BankAccountEntry entry;
	/**
	 * Entry and PIN are kept so that OtpInputCallback can pass them unchanged to payWithOtp.
	 */
	final String pin;

	OtpRequestCallback(PaymentDialog paymentDialog, Object disposer, BankAccountEntry entry, String pin) {
		super(disposer);
		this.paymentDialog = paymentDialog;
		this.entry = entry;
		this.pin = pin;
	}

	@Override
	public void onSuccess(Otp response, String message) {
		this.paymentDialog.hideProgress();
		if (response.isNeedOtp()) {
			OtpDialog.show(this.paymentDialog.getContext(), this.paymentDialog.getContext().getString(StringIds.bp_dialog_otp_title, paymentDialog.account.getPhoneHeadZero()), new OtpInputCallback(this, response));
		} else {
			this.paymentDialog.showSuccessDialog();
		}
	}

	@Override
	public void onError(String code, @Nullable String message, Otp data) {
		this.paymentDialog.hideProgress();
		this.paymentDialog.showMessage(message);
	}
}
