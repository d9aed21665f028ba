// Stand-in for ParseLiveQuery-Android's com.parse.livequery.SubscriptionHandling (the LiveQuery
// client is not served by any registry): where callers register callbacks for the events of one
// subscription.
package com.parse.livequery;

import com.parse.ParseObject;
import com.parse.ParseQuery;

/**
 * Only handleEvent here; the library's interface also has handleEvents, handleError,
 * handleSubscribe and handleUnsubscribe.
 */
public interface SubscriptionHandling<T extends ParseObject> {

    /** Registers a callback for one kind of event; callbacks run on the main thread. */
    SubscriptionHandling<T> handleEvent(Event event, HandleEventCallback<T> callback);

    /** The LiveQuery events: an object was created, entered the query, changed, left it, or deleted. */
    enum Event {
        CREATE, ENTER, UPDATE, LEAVE, DELETE
    }

    interface HandleEventCallback<T extends ParseObject> {

        /**
         * @param query  the subscribed query.
         * @param object the object of the event, fetched with the query (so its includes are
         *               loaded); for LEAVE and DELETE an object with only its id.
         */
        void onEvent(ParseQuery<T> query, T object);
    }
}
