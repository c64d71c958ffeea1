// Stand-in for the BankPlus payment SDK (com.obritec.sdk): not the real SDK.
package com.obritec.sdk.model.server.req;

/** A gift (lixi) order: first asks an OTP, then submits with it. */
public class Gift {
    public String cmd;
    public String msisdn;
    public String bankCode;
    public String type;
    public String pin;
    public String orderId;
    public long amount;
    public String sourceCode;
    public String accountBenName;
    public String otp;
    public String otpId;
    public String originalRequestId;

    private Gift() {
    }

    public static Gift giftOtp(String msisdn, String bankCode, String type, String pin, String orderId,
                               long amount, String sourceCode) {
        Gift gift = new Gift();
        gift.cmd = "giftOtp";
        gift.msisdn = msisdn;
        gift.bankCode = bankCode;
        gift.type = type;
        gift.pin = pin;
        gift.orderId = orderId;
        gift.amount = amount;
        gift.sourceCode = sourceCode;
        return gift;
    }

    public static Gift gift(String msisdn, String bankCode, String type, String pin, String orderId,
                            long amount, String sourceCode, String accountBenName, String otp,
                            String otpId, String originalRequestId) {
        Gift gift = giftOtp(msisdn, bankCode, type, pin, orderId, amount, sourceCode);
        gift.cmd = "gift";
        gift.accountBenName = accountBenName;
        gift.otp = otp;
        gift.otpId = otpId;
        gift.originalRequestId = originalRequestId;
        return gift;
    }
}
