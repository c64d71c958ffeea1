/*
 * Bridges the OTP dialog back into the payment: a typed code is sent on with the bank entry and
 * PIN kept by the OTP request callback, while cancelling does nothing.
 */
package app.telnelio;

import com.obritec.sdk.model.server.res.Otp;

class OtpInputCallback implements OtpDialog.OtpListener {
	final OtpRequestCallback callback;
	final Otp otp;

	OtpInputCallback(OtpRequestCallback callback, Otp otp) {
		this.callback = callback;
		this.otp = otp;
	}

	@Override
	public void onOtpEntered(String otpRequest) {
		this.callback.paymentDialog.payWithOtp(this.callback.entry, this.callback.pin, otpRequest, otp);
	}

	@Override
	public void onCancel() {

	}
}
