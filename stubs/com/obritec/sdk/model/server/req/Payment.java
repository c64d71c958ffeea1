// Stand-in for the BankPlus payment SDK (com.obritec.sdk): not the real SDK.
package com.obritec.sdk.model.server.req;

/** A payment to a merchant service; with an OTP it confirms the first request. */
public class Payment {
    public String cmd;
    public String msisdn;
    public String bankCode;
    public String serviceCode;
    public long amount;
    public String accountNumber;
    public String pin;
    public String orderId;
    public String otp;
    public String otpId;

    public Payment(String msisdn, String bankCode, String serviceCode, long amount, String accountNumber,
                   String pin, String orderId) {
        this.cmd = "requestPayment";
        this.msisdn = msisdn;
        this.bankCode = bankCode;
        this.serviceCode = serviceCode;
        this.amount = amount;
        this.accountNumber = accountNumber;
        this.pin = pin;
        this.orderId = orderId;
    }

    public Payment(String msisdn, String bankCode, String serviceCode, long amount, String accountNumber,
                   String pin, String orderId, String otp, String otpId) {
        this(msisdn, bankCode, serviceCode, amount, accountNumber, pin, orderId);
        this.cmd = "confirmPayment";
        this.otp = otp;
        this.otpId = otpId;
    }
}
