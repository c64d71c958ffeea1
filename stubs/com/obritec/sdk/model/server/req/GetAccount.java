// Stand-in for the BankPlus payment SDK (com.obritec.sdk): not the real SDK.
package com.obritec.sdk.model.server.req;

public class GetAccount {
    public String cmd = "getAccount";
    public String msisdn;

    public GetAccount(String msisdn) {
        this.msisdn = msisdn;
    }
}
