/*
 * Handles the tracking reminder alarm: it clears the "pref_tracking_alarm" flag, then either
 * dismisses or posts the reminder notification with id 6000.
 */
package com.galletor.traverous.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.util.Log;

import app.tracking.NotificationHelper;

public class TrackingAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("test", "tracking alarm triggered");
        // The flag is reset on every firing, before either branch below runs.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_tracking_alarm", false).apply();
        NotificationHelper notificationHelper = new NotificationHelper(context);

        // Intents marked "is_launched_from_notif" remove the posted reminder; all others post it,
        // replacing any earlier notification with id 6000.
        if (intent.getBooleanExtra("is_launched_from_notif", false)) {
            notificationHelper.getNotificationManager().cancel(6000);
        } else {
            notificationHelper.showNotification(6000, notificationHelper.buildReminderNotification());
        }
    }
}
