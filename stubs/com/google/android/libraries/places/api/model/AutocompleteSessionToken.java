// Stand-in for com.google.android.libraries.places.api.model.AutocompleteSessionToken (Google Places SDK, not served here).
package com.google.android.libraries.places.api.model;

import java.util.UUID;

/**
 * newInstance gives a random UUID string in this stub. The SDK's token is not documented as a
 * UUID.
 */
public final class AutocompleteSessionToken {

    private final String token;

    private AutocompleteSessionToken(String token) {
        this.token = token;
    }

    public static AutocompleteSessionToken newInstance() {
        return new AutocompleteSessionToken(UUID.randomUUID().toString());
    }

    @Override
    public String toString() {
        return token;
    }
}
