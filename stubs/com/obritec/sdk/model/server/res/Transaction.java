// Stand-in for the BankPlus payment SDK (com.obritec.sdk): not the real SDK.
package com.obritec.sdk.model.server.res;

/** Reply to a submitted payment, gift or transfer. */
public class Transaction {
    public String originalRequestId;
    public Integer status;
}
