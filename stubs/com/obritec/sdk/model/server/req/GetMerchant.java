// Stand-in for the BankPlus payment SDK (com.obritec.sdk): not the real SDK.
package com.obritec.sdk.model.server.req;

public class GetMerchant {
    public String cmd = "getMerchant";
    public String merchantCode;

    public GetMerchant(String merchantCode) {
        this.merchantCode = merchantCode;
    }
}
