// Stand-in for the BankPlus payment SDK (com.obritec.sdk): not the real SDK.
package com.obritec.sdk.model.server.res;

import app.model.BankAccountEntry;

/** Fee of one source account, asked for in a FeeRequest and returned in FeeResponse. */
public class Fee {
    public String bankCode;
    public String source;
    public Long transFee;
    public String support;

    public Fee() {
    }

    public Fee(BankAccountEntry entry) {
        this.bankCode = entry.bankCode;
        this.source = entry.type;
    }

    public boolean isSupport() {
        return "1".equals(support) || "true".equalsIgnoreCase(support);
    }
}
