// Stand-in for the BankPlus payment SDK (com.obritec.sdk): not the real SDK.
package com.obritec.sdk.model.server.res;

import java.util.ArrayList;
import java.util.List;

/** A merchant, the banks it accepts and its service code. */
public class Merchant {
    public String name;
    public String imageUrl;
    public String serviceCode;
    public List<String> supportedBanks = new ArrayList<>();

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
