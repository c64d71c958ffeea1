// Stand-in for the BankPlus payment SDK (com.obritec.sdk): not the real SDK.
package com.obritec.sdk.model.server.res;

import java.util.ArrayList;
import java.util.List;

public class FeeResponse {
    public List<Fee> lstFee = new ArrayList<>();
}
