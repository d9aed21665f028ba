/*
 * Intercepts OneSignal notifications before display. Payloads whose additional data has an
 * "action" key are shown through an extender that restyles the builder with NotificationHelper on
 * "channel_social" for four known actions and leaves it unchanged for any other action. Payloads
 * without additional data or without "action" return false, so OneSignal shows them with its
 * default handling.
 */
package com.galletor.traverous.services;

import android.util.Log;

import com.onesignal.NotificationExtenderService;
import com.onesignal.OSNotificationDisplayedResult;
import com.onesignal.OSNotificationPayload;
import com.onesignal.OSNotificationReceivedResult;

import app.tracking.NotificationHelper;

import org.json.JSONObject;

public class OnesignalNotificationService extends NotificationExtenderService {

    private NotificationHelper notificationHelper;

    @Override
    protected boolean onNotificationProcessing(OSNotificationReceivedResult notificationReceivedEvent) {

        notificationHelper = new NotificationHelper(this);

        NotificationExtenderService.OverrideSettings extender = new NotificationExtenderService.OverrideSettings();
        final OSNotificationPayload notification = notificationReceivedEvent.payload;
        JSONObject data = notification.additionalData;
        if (data != null && data.has("action")) {
            // The lambda runs when displayNotification builds the notification; exceptions inside
            // it are printed and the builder is returned as it stands.
            extender.extender = builder -> {
                try {
                    // All four known actions make the same call; unknown actions leave the builder
                    // untouched.
                    switch (data.getString("action")) {
                        case "follow_request":
                            builder = notificationHelper.buildOneSignalNotification(builder, "channel_social", notification);
                            break;
                        case "journey_rendered":
                            builder = notificationHelper.buildOneSignalNotification(builder, "channel_social", notification);
                            break;
                        case "launch_url":
                            builder = notificationHelper.buildOneSignalNotification(builder, "channel_social", notification);
                            break;
                        case "show_rewards":
                            builder = notificationHelper.buildOneSignalNotification(builder, "channel_social", notification);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return builder;
            };

        } else {
            return false;
        }

        // Shows the notification with the extender applied; returning true tells OneSignal not to
        // display its own copy.
        OSNotificationDisplayedResult displayedResult = displayNotification(extender);
        Log.d("OneSignalExample", "Notification displayed with id: " + displayedResult.androidNotificationId);
        return true;
    }

}
