package com.jalrolix.mocha.util.contactintergation;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;

/**
 * Exposes the account authenticator to the system account framework through its binder.
 */
public class AccountAuthenticatorService extends Service {
    // Instance field that stores the authenticator object
    private AccountAuthenticator authenticator;

    /**
     * Instantiate the authenticator of this class when the service is created.
     */
    @Override
    public void onCreate() {
        // Create a new authenticator object
        authenticator = new AccountAuthenticator(this);
    }

    /*
     * When the system binds to this Service to make the RPC call
     * return the authenticator's IBinder.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Relies on onCreate having set the authenticator, since the system creates the service
        // before it binds.
        return authenticator.getIBinder();
    }
}
