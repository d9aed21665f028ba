/*
 * Builds the notification for Parse push messages. getNotification parses the JSON in the
 * "com.parse.Data" extra and, for the actions "follow_request" and "journey_rendered", has
 * NotificationHelper build a "channel_social" notification. Its tap target depends on whether the
 * current Parse user is anonymous. Any other action, or any exception while parsing or building,
 * falls through to the superclass notification tinted with the app's primary color. The dismiss
 * and open callbacks only defer to the superclass.
 */
package com.galletor.traverous.receivers;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import android.support.v4.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.parse.ParseAnonymousUtils;
import com.parse.ParsePushBroadcastReceiver;
import com.parse.ParseUser;
import com.galletor.traverous.activities.FollowRequestsActivity;
import com.galletor.traverous.activities.LaunchingActivity;
import com.galletor.traverous.activities.ViewJourneyActivity;
import com.traverous.R;

import app.tracking.NotificationHelper;

import org.json.JSONObject;

public class PushBroadcastReceiver extends ParsePushBroadcastReceiver {

    private NotificationHelper notificationHelper;

    @Override
    protected NotificationCompat.Builder getNotification(Context context, Intent intent) {
        super.getNotification(context, intent);

        notificationHelper = new NotificationHelper(context);

        try {
            // Missing extras or malformed JSON throw here and are handled by the catch below,
            // which leads to the default notification.
            JSONObject data = new JSONObject(intent.getExtras().getString("com.parse.Data"));
            // getString throws when "action" is absent, so such payloads also reach the default
            // path; unknown actions leave the switch and reach it as well.
            switch (data.getString("action")) {
                case "follow_request":
                    String from = data.getString("fromUserId");
                    Intent notificationIntent;
                    TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
                    // isLinked is true for an anonymous user, so this branch is for registered
                    // users; addParentStack adds the activity's declared parents so Back leads up
                    // from the follow requests screen.
                    if (!ParseAnonymousUtils.isLinked(ParseUser.getCurrentUser())) {
                        // registered user: open the follow requests screen
                        notificationIntent = new Intent(context, FollowRequestsActivity.class);
                        stackBuilder.addParentStack(FollowRequestsActivity.class);
                        stackBuilder.addNextIntent(notificationIntent);
                    } else {
                        // anonymous user: open the launcher screen
                        notificationIntent = new Intent(context, LaunchingActivity.class);
                        stackBuilder.addNextIntent(notificationIntent);
                    }
                    // Request code 0 with FLAG_UPDATE_CURRENT means a new notification whose
                    // intent matches an existing PendingIntent replaces its extras instead of
                    // creating a separate one.
                    PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(
                            0,
                            PendingIntent.FLAG_UPDATE_CURRENT
                    );

                    return notificationHelper.buildPushNotification(context, resultPendingIntent, "channel_social", data);
                case "journey_rendered":
                    String journey = data.getString("journeyId");

                    TaskStackBuilder journeyStackBuilder = TaskStackBuilder.create(context);
                    if (!ParseAnonymousUtils.isLinked(ParseUser.getCurrentUser())) {
                        // registered user: open the rendered journey
                        notificationIntent = new Intent(context, ViewJourneyActivity.class);
                        notificationIntent.putExtra("contentAttached", false);
                        notificationIntent.putExtra("journeyId", journey);
                        journeyStackBuilder.addNextIntent(notificationIntent);
                    } else {
                        // anonymous user: open the launcher screen
                        notificationIntent = new Intent(context, LaunchingActivity.class);
                        journeyStackBuilder.addNextIntent(notificationIntent);
                    }
                    // Two journey_rendered pushes for journeys A then B produce matching
                    // PendingIntents, because matching ignores extras, so FLAG_UPDATE_CURRENT
                    // makes both notifications open journey B.
                    PendingIntent journeyPendingIntent = journeyStackBuilder.getPendingIntent(
                            0,
                            PendingIntent.FLAG_UPDATE_CURRENT
                    );

                    return notificationHelper.buildPushNotification(context, journeyPendingIntent, "channel_social", data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached for unrecognized actions and after any exception; the superclass builder is
        // tinted with appColorPrimary.
        NotificationCompat.Builder builder = super.getNotification(context, intent);
        builder.setColor(context.getResources().getColor(R.color.appColorPrimary));
        return builder;
    }

    @Override
    protected void onPushDismiss(Context context, Intent intent) {
        super.onPushDismiss(context, intent);
    }

    @Override
    protected void onPushOpen(Context context, Intent intent) {
        super.onPushOpen(context, intent);
    }
}
