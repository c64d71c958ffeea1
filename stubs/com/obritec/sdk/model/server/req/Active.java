// Stand-in for the BankPlus payment SDK (com.obritec.sdk): not the real SDK.
package com.obritec.sdk.model.server.req;

/** Activates a bank account (or sets up its PIN) with the old pass and the new PIN. */
public class Active {
    public String cmd = "activeAccount";
    public String msisdn;
    public String pass;
    public String newPin;
    public String bankCode;
    public String isSetupPin;

    public Active(String msisdn, String pass, String newPin, String bankCode) {
        this(msisdn, pass, newPin, bankCode, false);
    }

    public Active(String msisdn, String pass, String newPin, String bankCode, boolean setupPin) {
        this.msisdn = msisdn;
        this.pass = pass;
        this.newPin = newPin;
        this.bankCode = bankCode;
        this.isSetupPin = setupPin ? "1" : null;
        if (setupPin) this.cmd = "setupPin";
    }
}
