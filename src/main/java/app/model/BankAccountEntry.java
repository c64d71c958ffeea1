package app.model;

import android.content.Context;

import com.obritec.sdk.Bank;
import com.obritec.sdk.model.server.res.Account;

import app.util2.AppUtils;

/**
 * One source a payment or gift can be paid from: a linked bank account, or one of the VTT wallet
 * sources (airtime, gift money...). Fee and support are filled in after the fee request.
 */
public class BankAccountEntry {
    public String bankCode;
    public String type;
    public String sourceCode;
    public String accountNumber;
    public String accountName;
    public String pack;
    public boolean usesGiftMoney;
    public boolean selected;
    public boolean supported = true;
    public Long transFee;
    public Account.AccountInfo accountInfo;
    public Account.AccountInfo outAccount;

    /** Bank name with the shortened account number, e.g. "MB Bank (123...789)". */
    public String getLabel(Context context) {
        Bank bank = Bank.getBank(bankCode);
        String name = bank != null ? bank.getBankName() : bankCode;
        if (accountInfo != null && !AppUtils.isBlank(accountInfo.getName())) {
            name = accountInfo.getName();
        }
        if (AppUtils.isBlank(accountNumber)) {
            return name;
        }
        return name + " (" + AppUtils.ellipsizeMiddle(accountNumber) + ")";
    }
}
