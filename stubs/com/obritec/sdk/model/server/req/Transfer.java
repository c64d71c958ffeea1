// Stand-in for the BankPlus payment SDK (com.obritec.sdk): not the real SDK.
package com.obritec.sdk.model.server.req;

/** A money transfer to another phone or account. */
public class Transfer {
    public String cmd = "transfer";
    public String msisdn;
    public String bankCode;
    public String toMsisdn;
    public long amount;
    public String content;
    public String pin;
    public String otp;
    public String otpId;

    public Transfer(String msisdn, String bankCode, String toMsisdn, long amount, String content, String pin) {
        this.msisdn = msisdn;
        this.bankCode = bankCode;
        this.toMsisdn = toMsisdn;
        this.amount = amount;
        this.content = content;
        this.pin = pin;
    }
}
