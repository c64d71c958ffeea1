// Stand-in for the BankPlus payment SDK (com.obritec.sdk): not the real SDK.
package com.obritec.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

/** A bank the SDK knows by its code. */
public class Bank {
    private static final Map<String, Bank> BANKS = new LinkedHashMap<>();

    static {
        put("VTT", "Viettel Pay");
        put("MB", "MB Bank");
        put("VCB", "Vietcombank");
        put("LPB", "LienVietPostBank");
        put("BIDV", "BIDV");
        put("CBS", "CBS");
    }

    private final String bankCode;
    private final String bankName;

    private Bank(String bankCode, String bankName) {
        this.bankCode = bankCode;
        this.bankName = bankName;
    }

    private static void put(String code, String name) {
        BANKS.put(code, new Bank(code, name));
    }

    public static Bank getBank(String code) {
        return BANKS.get(code);
    }

    public String getBankCode() {
        return bankCode;
    }

    public String getBankName() {
        return bankName;
    }
}
