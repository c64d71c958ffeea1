// Stand-in for the BankPlus payment SDK (com.obritec.sdk): not the real SDK.
package com.obritec.sdk.model.server.req;

/** Registration of a BankPlus account; with an OTP it confirms the first request. */
public class Register {
    public String cmd;
    public String msisdn;
    public String bankCode;
    public String name;
    public String accountNumber;
    public String idNumber;
    public String pin;
    public String otp;
    public String otpId;

    public Register(String msisdn, String bankCode, String name, String accountNumber, String idNumber, String pin) {
        this.cmd = "register";
        this.msisdn = msisdn;
        this.bankCode = bankCode;
        this.name = name;
        this.accountNumber = accountNumber;
        this.idNumber = idNumber;
        this.pin = pin;
    }

    public Register(String msisdn, String bankCode, String name, String accountNumber, String idNumber,
                    String otp, String otpId, String pin) {
        this(msisdn, bankCode, name, accountNumber, idNumber, pin);
        this.cmd = "confirmRegister";
        this.otp = otp;
        this.otpId = otpId;
    }
}
