// Stand-in for the BankPlus payment SDK (com.obritec.sdk): not the real SDK.
package com.obritec.sdk.model.server.req;

import java.util.List;

import com.obritec.sdk.model.server.res.Fee;

/** Asks the fee of each listed source for an amount. */
public class FeeRequest {
    public String cmd = "getFee";
    public List<Fee> lstFee;
    public long amount;
    public String msisdn;

    public FeeRequest(List<Fee> lstFee, long amount, String msisdn) {
        this.lstFee = lstFee;
        this.amount = amount;
        this.msisdn = msisdn;
    }
}
