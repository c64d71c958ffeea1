// Stand-in for the BankPlus payment SDK (com.obritec.sdk): not the real SDK.
package com.obritec.sdk.model.server.res;

import java.util.ArrayList;
import java.util.List;

import app.model.BankAccountEntry;

/** A BankPlus account: phone, linked banks and the gift settings. */
public class Account {
    public String phone;
    public String vttCardNumber;
    public String notSupportPacks;
    public List<AccountInfo> banks = new ArrayList<>();
    public List<String> giftMoneySources = new ArrayList<>();
    public List<String> giftBanks = new ArrayList<>();
    public List<BankAccountEntry> vttAccount = new ArrayList<>();

    public String getPhone() {
        return phone;
    }

    /** The phone in national form: 84xxxxxxxxx becomes 0xxxxxxxxx. */
    public String getPhoneHeadZero() {
        if (phone == null) return "";
        if (phone.startsWith("84")) return "0" + phone.substring(2);
        if (phone.startsWith("+84")) return "0" + phone.substring(3);
        return phone.startsWith("0") ? phone : "0" + phone;
    }

    public String getVttCardNumber() {
        return vttCardNumber;
    }

    public String getNotSupportPacks() {
        return notSupportPacks;
    }

    public List<AccountInfo> getBanks() {
        return banks;
    }

    public List<String> getGiftMoneySources() {
        return giftMoneySources;
    }

    public List<String> getGiftBanks() {
        return giftBanks;
    }

    public List<BankAccountEntry> getVttAccount() {
        return vttAccount;
    }

    /** One bank linked to the account. */
    public static class AccountInfo {
        public String name;
        public String bankCode;
        public String activeStatus;
        public String pinStatus;
        public String pack;

        public String getName() {
            return name;
        }

        public String getBankCode() {
            return bankCode;
        }

        public String getActiveStatus() {
            return activeStatus;
        }

        public String getPinStatus() {
            return pinStatus;
        }

        public String getPack() {
            return pack;
        }
    }
}
