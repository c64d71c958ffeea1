// Stand-in for the BankPlus payment SDK (com.obritec.sdk): not the real SDK.
package com.obritec.sdk.model.server.req;

/** Sets an account as the default source. */
public class DefaultBank {
    public String cmd = "setDefaultBank";
    public String msisdn;
    public String accountNumber;
    public String pin;
    public String type;

    public DefaultBank(String msisdn, String accountNumber, String pin, String type) {
        this.msisdn = msisdn;
        this.accountNumber = accountNumber;
        this.pin = pin;
        this.type = type;
    }
}
