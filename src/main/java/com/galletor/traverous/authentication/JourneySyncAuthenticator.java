/*
 * Answers the account manager for the sync account with fixed results: requests that would need
 * properties, tokens or credential changes throw UnsupportedOperationException, add and confirm
 * requests return null, and feature queries report no features. No state is kept, so every call is
 * independent of the others.
 */
package com.galletor.traverous.authentication;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.os.Bundle;

/**
 * The authenticator of the sync account ("Traverous", type com.galletor.traverous.journeysync).
 * The account exists only so that the sync adapter can run: it has no password or auth tokens (the
 * sync talks to Parse with the signed-in user's session), and SyncHelper adds it with
 * AccountManager.addAccountExplicitly, so the account manager's add and credential calls have
 * nothing to do.
 */
public class JourneySyncAuthenticator extends AbstractAccountAuthenticator {

    public JourneySyncAuthenticator(Context context) {
        super(context);
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        // There are no account properties to edit; any caller gets UnsupportedOperationException.
        throw new UnsupportedOperationException();
    }

    /** Accounts are added by the app itself; returning null adds none here. */
    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
                             String[] requiredFeatures, Bundle options) throws NetworkErrorException {
        return null;
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options)
            throws NetworkErrorException {
        // Returns null like addAccount; there is no password to confirm.
        return null;
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType,
                               Bundle options) throws NetworkErrorException {
        // No auth tokens are issued; asking for one throws instead of returning an empty result.
        throw new UnsupportedOperationException();
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType,
                                    Bundle options) throws NetworkErrorException {
        throw new UnsupportedOperationException();
    }

    /** The account has no features. */
    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features)
            throws NetworkErrorException {
        Bundle result = new Bundle();
        // false answers every feature query, even one with an empty features array, since no
        // feature is ever checked.
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        return result;
    }
}
