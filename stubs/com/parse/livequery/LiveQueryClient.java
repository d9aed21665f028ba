// Part of the ParseLiveQuery stand-in (the real library's client class is not public API): a
// ParseLiveQueryClient that speaks the LiveQuery JSON protocol over an OkHttp 3 WebSocket. It
// connects with the application id (and client key) and the current user's session token, sends a
// subscribe (className and where) for every subscription once the server answers "connected"
// (again after a reconnect), and turns the server's create/enter/update/leave/delete messages into
// callbacks on the matching subscription.
package com.parse.livequery;

import android.util.Log;

import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import org.json.JSONException;
import org.json.JSONObject;

class LiveQueryClient implements ParseLiveQueryClient {

    private static final String TAG = "ParseLiveQuery";
    private static OkHttpClient httpClient;

    private final String url;
    private final String applicationId;
    private final String clientKey;
    private final Map<Integer, Subscription<?>> subscriptions = new ConcurrentHashMap<>();
    private int nextRequestId = 1;
    private WebSocket webSocket;
    private boolean connected;

    LiveQueryClient(String url, String applicationId, String clientKey) {
        this.url = url;
        this.applicationId = applicationId;
        this.clientKey = clientKey;
    }

    private static synchronized OkHttpClient httpClient() {
        if (httpClient == null) {
            httpClient = new OkHttpClient();
        }
        return httpClient;
    }

    @Override
    public synchronized <T extends ParseObject> SubscriptionHandling<T> subscribe(ParseQuery<T> query) {
        JSONObject where;
        try {
            where = ParseSdkAccess.whereOf(query);
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read the query's where clause", e);
        }
        Subscription<T> subscription = new Subscription<>(nextRequestId++, query, where);
        subscriptions.put(subscription.requestId, subscription);
        if (connected) {
            sendSubscribe(subscription);
        } else if (webSocket == null) {
            connect();
        }
        return subscription;
    }

    @Override
    public synchronized void disconnect() {
        if (webSocket != null) {
            webSocket.close(1000, null);
            webSocket = null;
            connected = false;
        }
    }

    private void connect() {
        Request request = new Request.Builder().url(url).build();
        webSocket = httpClient().newWebSocket(request, new Listener());
    }

    private void sendSubscribe(Subscription<?> subscription) {
        try {
            JSONObject query = new JSONObject();
            query.put("className", subscription.query.getClassName());
            query.put("where", subscription.where);
            JSONObject message = new JSONObject();
            message.put("op", "subscribe");
            message.put("requestId", subscription.requestId);
            message.put("query", query);
            String sessionToken = sessionToken();
            if (sessionToken != null) {
                message.put("sessionToken", sessionToken);
            }
            webSocket.send(message.toString());
        } catch (JSONException e) {
            Log.e(TAG, "Cannot encode a subscription", e);
        }
    }

    private static String sessionToken() {
        ParseUser user = ParseUser.getCurrentUser();
        return user != null ? user.getSessionToken() : null;
    }

    private synchronized void onOpen(WebSocket socket) {
        if (socket != webSocket) {
            return;
        }
        try {
            JSONObject message = new JSONObject();
            message.put("op", "connect");
            message.put("applicationId", applicationId);
            if (clientKey != null) {
                message.put("clientKey", clientKey);
            }
            String sessionToken = sessionToken();
            if (sessionToken != null) {
                message.put("sessionToken", sessionToken);
            }
            socket.send(message.toString());
        } catch (JSONException e) {
            Log.e(TAG, "Cannot encode the connect message", e);
        }
    }

    private synchronized void onConnected(WebSocket socket) {
        if (socket != webSocket) {
            return;
        }
        connected = true;
        for (Subscription<?> subscription : subscriptions.values()) {
            sendSubscribe(subscription);
        }
    }

    private synchronized void onClosed(WebSocket socket) {
        if (socket == webSocket) {
            webSocket = null;
            connected = false;
        }
    }

    private void onMessage(WebSocket socket, String text) {
        JSONObject message;
        try {
            message = new JSONObject(text);
        } catch (JSONException e) {
            Log.w(TAG, "Not a LiveQuery message: " + text);
            return;
        }
        String op = message.optString("op");
        switch (op) {
            case "connected":
                onConnected(socket);
                break;
            // Acknowledgements are dropped here; the library passes them to the subscription's
            // handleSubscribe and handleUnsubscribe callbacks.
            case "subscribed":
            case "unsubscribed":
                break;
            // Server errors are only logged here; the library hands them to the subscription's
            // error callbacks.
            case "error":
                Log.w(TAG, "LiveQuery error " + message.optInt("code") + ": " + message.optString("error"));
                break;
            case "create":
            case "enter":
            case "update":
            case "leave":
            case "delete":
                Subscription<?> subscription = subscriptions.get(message.optInt("requestId", -1));
                JSONObject object = message.optJSONObject("object");
                if (subscription != null && object != null && socket == webSocket) {
                    subscription.deliver(SubscriptionHandling.Event.valueOf(op.toUpperCase()),
                            object.optString("className", subscription.query.getClassName()),
                            object.optString("objectId"));
                }
                break;
            default:
                Log.w(TAG, "Unknown LiveQuery message: " + text);
        }
    }

    private final class Listener extends WebSocketListener {

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            LiveQueryClient.this.onOpen(webSocket);
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            LiveQueryClient.this.onMessage(webSocket, text);
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            webSocket.close(code, reason);
            LiveQueryClient.this.onClosed(webSocket);
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            LiveQueryClient.this.onClosed(webSocket);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            Log.w(TAG, "LiveQuery connection to " + url + " failed", t);
            LiveQueryClient.this.onClosed(webSocket);
        }
    }
}
