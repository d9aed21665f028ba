// Part of the ParseLiveQuery stand-in (the real library's subscription class is not public API):
// one subscribed query and the callbacks registered for its events.
package com.parse.livequery;

import android.os.Handler;
import android.os.Looper;

import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

class Subscription<T extends ParseObject> implements SubscriptionHandling<T> {

    final int requestId;
    final ParseQuery<T> query;
    final JSONObject where;
    private final Map<Event, List<HandleEventCallback<T>>> callbacks = new ConcurrentHashMap<>();

    Subscription(int requestId, ParseQuery<T> query, JSONObject where) {
        this.requestId = requestId;
        this.query = query;
        this.where = where;
    }

    @Override
    public SubscriptionHandling<T> handleEvent(Event event, HandleEventCallback<T> callback) {
        List<HandleEventCallback<T>> list = callbacks.get(event);
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
            callbacks.put(event, list);
        }
        list.add(callback);
        return this;
    }

    /**
     * Hands the event's object to the callbacks on the main thread. An object that is (still) in
     * the query is fetched through a copy of the query, so the query's includes are loaded; one
     * that left it or was deleted is passed with only its id.
     */
    @SuppressWarnings("unchecked")
    void deliver(final Event event, String className, String objectId) {
        final List<HandleEventCallback<T>> list = callbacks.get(event);
        if (list == null || list.isEmpty()) {
            return;
        }
        if (event == Event.LEAVE || event == Event.DELETE) {
            final T object = (T) ParseObject.createWithoutData(className, objectId);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    dispatch(list, object);
                }
            });
            return;
        }
        // The library builds the event's object from the message's JSON; this stub fetches it
        // again instead, so a fetch that fails or finds nothing delivers no event.
        new ParseQuery<>(query).getInBackground(objectId, new GetCallback<T>() {
            @Override
            public void done(T object, ParseException e) {
                if (e == null && object != null) {
                    dispatch(list, object);
                }
            }
        });
    }

    private void dispatch(List<HandleEventCallback<T>> list, T object) {
        for (HandleEventCallback<T> callback : list) {
            callback.onEvent(query, object);
        }
    }
}
