// Stand-in for com.google.android.gms.common.api.Api (Google Play services base, not served here): names an API.
package com.google.android.gms.common.api;

public final class Api<O extends Api.ApiOptions> {

    public interface ApiOptions {
        interface NotRequiredOptions extends ApiOptions {
        }

        final class NoOptions implements NotRequiredOptions {
            private NoOptions() {
            }
        }
    }

    private final String name;

    /**
     * Takes only a name in this stub, unlike the library's Api, which also takes a client builder
     * and a key.
     */
    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
