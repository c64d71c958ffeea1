/*
 * Account authenticator that adds accounts without any sign-in screen and answers token requests
 * with the account's own name and type. Creating the account is handed to ContactAccountManager,
 * which the constructor fetches from the given context. Every method except getAuthToken returns
 * null.
 */
package com.jalrolix.mocha.util.contactintergation;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;

import contactsync.ContactAccountManager;

public class AccountAuthenticator extends AbstractAccountAuthenticator {
    private final ContactAccountManager accountManager;

    /**
     * Package-private, so only code in this package can create it. The manager is fetched once
     * here and kept for every later addAccount call.
     */
    AccountAuthenticator(Context context) {
        super(context);
        accountManager = ContactAccountManager.getInstance(context);
    }

    /**
     * The account type, token type, required features and options are not read, so every call adds
     * an account the same way, whatever the caller asked for.
     */
    @Override
    public Bundle addAccount(
            AccountAuthenticatorResponse response,
            String accountType,
            String authTokenType,
            String[] requiredFeatures,
            Bundle options) {
        // UI not required. Simply add the account
        accountManager.addAccount();
        return null;
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
        return null;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        return null;
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
        // The bundle holds only the account's name and type under the standard AccountManager
        // keys; no token entry is put in.
        final Bundle result = new Bundle();
        // Read the related account field
        result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
        result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
        return result;
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        return null;
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
        return null;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
        return null;
    }
}
