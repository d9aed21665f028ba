// Stand-in for com.onesignal.NotificationExtenderService (OneSignal SDK 3.x, not served here): a JobIntentService that
// reads a OneSignal payload from the work intent (extra "json_payload": the raw push JSON with "title", "alert" and
// "custom" = {"a": additional data, "u": launch URL}; extra "restoring"), hands it to onNotificationProcessing,
// and shows it as a local notification, as OneSignal does, unless the subclass handled it. Tapping the notification
// goes to NotificationOpenedReceiver. No JobScheduler runs work here: a started intent is handled at once, as
// JobIntentService does through startService before Android O.
package com.onesignal;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Random;

public abstract class NotificationExtenderService extends JobIntentService {

    /** OneSignal's channel for notifications that name none. */
    static final String DEFAULT_CHANNEL_ID = "fcm_fallback_notification_channel";

    public static class OverrideSettings {
        public NotificationCompat.Extender extender;
    }

    private OSNotificationReceivedResult current;
    private OSNotificationDisplayedResult displayed;

    protected abstract boolean onNotificationProcessing(OSNotificationReceivedResult notification);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            onHandleWork(intent);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    protected final void onHandleWork(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras == null || extras.getString("json_payload") == null) {
            return;
        }
        try {
            OSNotificationReceivedResult received = new OSNotificationReceivedResult();
            received.payload = payloadFrom(new JSONObject(extras.getString("json_payload")));
            received.restoring = extras.getBoolean("restoring", false);
            current = received;
            displayed = null;
            boolean handled = onNotificationProcessing(received);
            if (!handled && displayed == null && !received.restoring) {
                displayNotification(null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            current = null;
        }
    }

    /** Shows the notification being processed, built from its payload and then passed through the extender. */
    protected final OSNotificationDisplayedResult displayNotification(OverrideSettings overrideSettings) {
        if (displayed != null || current == null) {
            return displayed;
        }
        OSNotificationPayload payload = current.payload;
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.getNotificationChannel(DEFAULT_CHANNEL_ID) == null) {
            manager.createNotificationChannel(new NotificationChannel(DEFAULT_CHANNEL_ID, "Miscellaneous",
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        int icon = getApplicationInfo().icon != 0 ? getApplicationInfo().icon : android.R.drawable.ic_dialog_info;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, DEFAULT_CHANNEL_ID)
                .setSmallIcon(icon)
                .setContentTitle(payload.title != null ? payload.title : getApplicationInfo().loadLabel(getPackageManager()))
                .setContentText(payload.body)
                .setAutoCancel(true);
        int id = new Random().nextInt();
        Intent open = new Intent(this, NotificationOpenedReceiver.class)
                .putExtra(NotificationOpenedReceiver.EXTRA_DATA, payload.rawPayload);
        builder.setContentIntent(PendingIntent.getBroadcast(this, id, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        if (overrideSettings != null && overrideSettings.extender != null) {
            builder = overrideSettings.extender.extend(builder);
        }
        manager.notify(id, builder.build());
        displayed = new OSNotificationDisplayedResult();
        displayed.androidNotificationId = id;
        return displayed;
    }

    /**
     * Only title, body, additional data and launch URL are filled. OneSignal's own parser also
     * fills fields such as notificationID, sound and actionButtons from the same JSON.
     */
    static OSNotificationPayload payloadFrom(JSONObject raw) throws JSONException {
        OSNotificationPayload payload = new OSNotificationPayload();
        payload.rawPayload = raw.toString();
        payload.title = raw.has("title") ? raw.getString("title") : null;
        payload.body = raw.has("alert") ? raw.getString("alert") : null;
        if (raw.has("custom")) {
            JSONObject custom = new JSONObject(raw.getString("custom"));
            payload.additionalData = custom.optJSONObject("a");
            payload.launchURL = custom.has("u") ? custom.getString("u") : null;
        }
        return payload;
    }
}
