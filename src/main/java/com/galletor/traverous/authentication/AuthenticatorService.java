package com.galletor.traverous.authentication;

import android.accounts.Account;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class AuthenticatorService extends Service {

    //Instance of the JourneySyncAuthenticator, which will be used to authenticate the user's identity.
    private JourneySyncAuthenticator authenticator;

    /**
     * Static method that returns the unique account of this service.
     *
     * @return Account
     */
    public static Account getJourneySyncAccount() {
        // A new Account is built on each call. Account equality compares name and type, so every
        // instance refers to the same account.
        return new Account("Traverous", "com.galletor.traverous.journeysync");
    }

    /**
     * Constructs the authenticator.
     */
    @Override
    public void onCreate() {
        // One authenticator is created per service instance, and onBind gives its binder to every
        // client.
        authenticator = new JourneySyncAuthenticator(this);
    }

    /**
     * @return the binder of the JourneySyncAuthenticator.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return authenticator.getIBinder();
    }
}
