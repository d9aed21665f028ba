// Stand-in for ParseLiveQuery-Android's com.parse.livequery.ParseLiveQueryClient (the LiveQuery
// client is not served by any registry): subscribes ParseQueries to the Parse Server's LiveQuery
// over an OkHttp WebSocket (see LiveQueryClient).
package com.parse.livequery;

import com.parse.ParseObject;
import com.parse.ParseQuery;

/**
 * Only subscribe and disconnect here; the library's client also has unsubscribe, reconnect,
 * connectIfNeeded and listener registration.
 */
public interface ParseLiveQueryClient {

    /**
     * Subscribes the query (its class name and where clause, as they are now); events of objects
     * that match it go to the callbacks registered on the returned handling. Connects if needed.
     */
    <T extends ParseObject> SubscriptionHandling<T> subscribe(ParseQuery<T> query);

    /** Closes the connection; no further events are delivered until a later subscribe connects again. */
    void disconnect();

    class Factory {

        private Factory() {
        }

        /**
         * @return a new client for the LiveQuery server at the configured Parse server's address
         * (http(s)://host:port/path becomes ws(s)://host:port/path), or ws://localhost:1337/parse
         * when no Parse server address is known.
         */
        public static ParseLiveQueryClient getClient() {
            return new LiveQueryClient(ParseSdkAccess.liveQueryUrl(), ParseSdkAccess.applicationId(),
                    ParseSdkAccess.clientKey());
        }
    }
}
