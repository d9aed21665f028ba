/*
 * Builds the app's notifications and posts them through a NotificationManager that is fetched on
 * first use and cached. On Android 8.0 and later the constructor registers four high-importance
 * channels (tracking status, tracking control, sync and social), and the builder methods refer to
 * them by id. Tracking alerts open the tracking screen for one track row. The reminder and the
 * live tracking-status notification carry action buttons. The general and sync builders open the
 * launching or login screen, and the two push builders fill a builder from a payload and may
 * return null.
 */
package app.tracking;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import app.model2.Track;

import com.galletor.traverous.activities.LaunchingActivity;
import com.galletor.traverous.activities.LoginActivity;
import com.galletor.traverous.activities.TrackingActivity;
import com.galletor.traverous.database.TrackContract;
import com.galletor.traverous.receivers.TrackingAlarmReceiver;
import com.galletor.traverous.services.GPSService;
import com.traverous.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class NotificationHelper extends ContextWrapper {
    /**
     * The wrapped base context; buildTrackingStatusNotification takes its own context parameter,
     * which hides this field inside that method.
     */
    private final Context context;
    /**
     * An android.resource URI that names the raw sound by package and resource id; the sync
     * channel and buildSyncNotification use it.
     */
    private final Uri soundUri;

    /**
     * Cached on first use by getNotificationManager.
     */
    private NotificationManager notificationManager;
    /**
     * Filled only on API 26 and later; stays empty otherwise.
     */
    private List<NotificationChannel> channels = new ArrayList<>();

    public NotificationHelper(Context base) {
        super(base);

        this.context = base;

        this.soundUri = Uri
                .parse(ContentResolver.SCHEME_ANDROID_RESOURCE +
                        "://" + this.context.getPackageName() + "/" + R.raw.quite_impressed);

        // Channels exist only from API 26; on older versions NotificationCompat ignores the
        // channel ids given to its builders.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Shared by the channels that are given the custom sound.
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build();

            NotificationChannel trackingStatusChannel = new NotificationChannel(
                    "channel_tracking_status",
                    "Tracking Status",
                    NotificationManager.IMPORTANCE_HIGH
            );
            trackingStatusChannel.enableLights(true);
            trackingStatusChannel.setLightColor(Color.RED);
            trackingStatusChannel.enableVibration(true);
            trackingStatusChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            // The first value is the delay before vibrating: wait 500 ms, vibrate 200 ms, then
            // pause 500 ms.
            trackingStatusChannel.setVibrationPattern(new long[]{500, 200, 500});

            NotificationChannel trackingControlChannel = new NotificationChannel(
                    "channel_tracking_control",
                    "Tracking Control",
                    NotificationManager.IMPORTANCE_HIGH
            );
            // Carries the reminder and the ongoing tracking-status notification; it gets no custom
            // sound, lights or vibration.
            trackingControlChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

            NotificationChannel syncChannel = new NotificationChannel(
                    "channel_sync",
                    "Journey Sync",
                    NotificationManager.IMPORTANCE_HIGH
            );
            syncChannel.setSound(soundUri, audioAttributes);

            NotificationChannel socialChannel = new NotificationChannel(
                    "channel_social",
                    "Social",
                    NotificationManager.IMPORTANCE_HIGH
            );
            syncChannel.setSound(soundUri, audioAttributes);
            syncChannel.enableLights(true);
            syncChannel.setLightColor(Color.RED);
            syncChannel.enableVibration(true);
            syncChannel.setVibrationPattern(new long[]{500, 200, 500});

            channels.add(trackingStatusChannel);
            channels.add(trackingControlChannel);
            channels.add(syncChannel);
            channels.add(socialChannel);

            // Creating a channel id that already exists only updates its name and description, so
            // sound, light and vibration changes here do not reach a device that created the
            // channel earlier.
            for (NotificationChannel channel : channels) {
                getNotificationManager().createNotificationChannel(channel);
            }
        }
    }

    public Notification buildTrackingNotification(long rowId, int title, int body) {
        // title and body are string resource ids, resolved here.
        String notificationTitle = getResources().getString(title);
        String notificationText = getResources().getString(body);

        Intent notificationIntent = new Intent(this, TrackingActivity.class);
        // The intent data carries the track row: rowId 42 becomes CONTENT_URI/42. Data takes part
        // in PendingIntent matching, so each row gets its own PendingIntent even though every call
        // uses request code 0.
        notificationIntent.setData(ContentUris.withAppendedId(TrackContract.CONTENT_URI, rowId));

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "channel_tracking_status");
        builder.setContentTitle(notificationTitle);
        builder.setContentText(notificationText);
        builder.setSmallIcon(R.drawable.ic_tracking_error);
        builder.setColor(context.getResources().getColor(R.color.appColorPrimary));

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(notificationText);
        builder.setStyle(bigTextStyle);

        builder.setVibrate(new long[]{500, 200, 500});

        // Priority matters only before API 26, where no channel importance applies.
        builder.setPriority(Notification.PRIORITY_HIGH);
        PendingIntent contentIntent = PendingIntent.getActivity(
                this,
                0,
                notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT
        );
        builder.setContentIntent(contentIntent);

        Notification notification = builder.build();
        // Auto-cancel removes the notification when the user taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        return notification;
    }

    public Notification buildReminderNotification() {
        Intent startTrackingIntent = new Intent(this, TrackingActivity.class);
        // With request code 0 and FLAG_UPDATE_CURRENT, a matching PendingIntent from an earlier
        // reminder is reused and its extras are replaced.
        PendingIntent startTrackingPendingIntent = PendingIntent.
                getActivity(context, 0, startTrackingIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent cancelRemindersIntent = new Intent(this, TrackingAlarmReceiver.class);
        // The receiver gets this boolean extra set to true when the broadcast comes from the
        // CANCEL action.
        cancelRemindersIntent.putExtra("is_launched_from_notif", true);
        PendingIntent cancelRemindersPendingIntent = PendingIntent.
                getBroadcast(
                        context,
                        0,
                        cancelRemindersIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);

        String title = "Yooohooo!";
        String body = "Don't forget to record your trip.";

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "channel_tracking_control");
        builder.setContentTitle(title);
        builder.setContentText(body);
        builder.setSmallIcon(R.drawable.ic_notification_logo);
        builder.setColor(context.getResources().getColor(R.color.appColorPrimary));

        builder.addAction(-1, "START", startTrackingPendingIntent);
        builder.addAction(-1, "CANCEL", cancelRemindersPendingIntent);

        // A tap on the body starts tracking, just like the START action.
        builder.setContentIntent(startTrackingPendingIntent);

        // Apply Big Text Style if the length of the text is more than 38 chars
        if (body.length() > 38) {
            // The fixed body is 33 characters, so this branch does not run and the plain text is
            // shown.
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.bigText(body);
            builder.setStyle(bigTextStyle);
        }

        Notification notification = builder.build();
        // The ongoing flag keeps the reminder from being swiped away, so it has to be cancelled by
        // its id.
        notification.flags |= Notification.FLAG_ONGOING_EVENT;

        return notification;
    }

    // region Tracking Status Notification Builder

    public Notification buildTrackingStatusNotification(Context context, long trackId, int trackingResultCode, int uiMode,
                                                        String networkProviderStatus, String gpsProviderStatus,
                                                        boolean hasNoSignalAlertTitle,
                                                        int noSignalAlertDescription
    ) {
        String title = getResources().getString(R.string.service_tracking_notification_title);
        int iconDrawable = R.drawable.ic_notification_record;
        String text;

        // Result code 1 with a no-signal alert shows that alert's description and the error icon.
        // Any other code except 4 shows the GPS status. Code 4 shows GPS and network status
        // together: with GPS "off" and network "on", service_networkstatus is formatted with
        // ("off", "on").
        if (hasNoSignalAlertTitle && trackingResultCode == 1) {
            text = getResources().getString(noSignalAlertDescription);
            iconDrawable = R.drawable.ic_tracking_error;
        } else if (trackingResultCode != 4) {
            text = getResources().getString(R.string.service_gpsnostatus, gpsProviderStatus);
        } else {
            text = getResources().getString(R.string.service_networkstatus, gpsProviderStatus, networkProviderStatus);
        }

        int controlIcon = R.drawable.empty_drawable;
        String controlText;

        // 1: tracking, 2: paused
        switch (uiMode) {
            // LOGGING and PAUSED choose the action label; any other mode gives an empty label and
            // icon -1.
            case GPSService.LOGGING:
                controlText = "PAUSE";
                break;
            case GPSService.PAUSED:
                controlText = "RESUME";
                break;
            default:
                controlText = "";
                controlIcon = -1;
                break;
        }

        Intent controlIntent = new Intent(this, GPSService.class);
        // The control action sends this extra to GPSService. Request code 0 with
        // FLAG_UPDATE_CURRENT makes every status update reuse one service PendingIntent.
        controlIntent.putExtra(GPSService.SERVICEEXTRA_CONTROL, true);
        PendingIntent controlPendingIntent = PendingIntent.getService(
                this,
                0,
                controlIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Intent resultIntent = new Intent(context, TrackingActivity.class);
        // Built from the context parameter, not the field, and points at the track row the same
        // way buildTrackingNotification does.
        resultIntent.setData(ContentUris.withAppendedId(TrackContract.CONTENT_URI, trackId));

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "channel_tracking_control");
        builder.setContentTitle(title);
        builder.setContentText(text);
        builder.setSmallIcon(iconDrawable);

        // With only-alert-once, reposting under the same id updates the text silently; setOngoing
        // keeps the notification from being dismissed.
        builder.setOnlyAlertOnce(true);
        builder.setColor(context.getResources().getColor(R.color.appColorPrimary));
        builder.setOngoing(true);

        // Apply Big Text Style
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(text);
        builder.setStyle(bigTextStyle);

        builder.addAction(controlIcon, controlText, controlPendingIntent);

        PendingIntent resultPendingIntent = PendingIntent.getActivity(
                this,
                0,
                resultIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(resultPendingIntent);

        return builder.build();
    }

    // endregion
    public Notification buildNotification(
            int notificationTitle,
            int notificationBody,
            int notificationColor,
            int notificationIcon,
            String channelId,
            boolean shouldOpenLoginUponNotificationPressed) {

        // notificationTitle and notificationBody are string resource ids.
        String title = getResources().getString(notificationTitle);
        String body = getResources().getString(notificationBody);

        Intent resultIntent = new Intent(context, LaunchingActivity.class);

        // The login route replaces the launching screen and asks it to log out; NEW_TASK with
        // CLEAR_TASK starts it in a fresh task with nothing behind it.
        if (shouldOpenLoginUponNotificationPressed) {
            resultIntent = new Intent(context, LoginActivity.class);
            resultIntent.putExtra(LoginActivity.shouldLogoutKey, true);
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }

        // -1 selects the defaults: the logo icon here and the primary color below. Any other color
        // value is treated as a color resource id, not a color.
        if (notificationIcon == -1) {
            notificationIcon = R.drawable.ic_notification_logo;
        }

        if (notificationColor == -1) {
            notificationColor = context.getResources().getColor(R.color.appColorPrimary);
        } else {
            notificationColor = context.getResources().getColor(notificationColor);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId);
        builder.setContentTitle(title);
        builder.setContentText(body);
        builder.setSmallIcon(notificationIcon);
        builder.setColor(notificationColor);

        builder.setPriority(Notification.PRIORITY_HIGH);
        PendingIntent resultPendingIntent = PendingIntent.getActivity(
                this,
                0,
                resultIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(resultPendingIntent);

        Notification notification = builder.build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // Only-alert-once means that reposting under the same id does not sound or vibrate again.
        notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;

        return notification;
    }

    public Notification buildSyncNotification(Track track) {
        // The track name becomes the title, and a fixed string becomes the body.
        String title = track.getName();
        String content = context.getString(R.string.notification_sync);

        Intent resultIntent = new Intent(context, LaunchingActivity.class);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "channel_sync");
        builder.setContentTitle(title);
        builder.setContentText(content);
        builder.setSmallIcon(R.drawable.ic_notification_logo);
        builder.setColor(context.getResources().getColor(R.color.appColorPrimary));
        // A sound set on the builder applies before API 26; later versions use the sync channel's
        // sound.
        builder.setSound(this.soundUri);

        // Creates the PendingIntent
        PendingIntent resultPendingIntent = PendingIntent.getActivity(
                context,
                0,
                resultIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        builder.setContentIntent(resultPendingIntent);

        // Apply Big Text Style if the length of the text is more than 38 chars
        if (content != null && content.length() > 38) {
            // Only a body over 38 characters, for example 39, gets the expandable style.
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.bigText(content);

            builder.setStyle(bigTextStyle);
        }

        Notification notification = builder.build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        return notification;
    }

    public android.support.v4.app.NotificationCompat.Builder buildPushNotification(Context context, PendingIntent resultPendingIntent,
                                         String channelId, JSONObject pushPayload) {
        // Returns null for a missing payload or one with neither an alert nor a title key; a
        // payload with only one of the two gets the default for the other.
        if (pushPayload == null || !(pushPayload.has("alert") || pushPayload.has("title")))
            return null;

        // Example: {"alert":"Trip saved"} gives the app name as title, that alert as body, and the
        // ticker "<app name>: Trip saved".
        String title = pushPayload.optString("title", context.getString(R.string.app_name));
        String body = pushPayload.optString("alert", "Notification received.");
        String text = String.format(Locale.getDefault(), "%s: %s", title, body);

        // The builder uses the context parameter, while the color below is read from the wrapped
        // context field.
        android.support.v4.app.NotificationCompat.Builder builder = new android.support.v4.app.NotificationCompat.Builder(context, channelId);
        builder.setSmallIcon(R.drawable.ic_notification_logo);
        builder.setContentTitle(title);
        builder.setContentText(body);
        builder.setTicker(text);
        builder.setAutoCancel(true);
        builder.setColor(this.context.getResources().getColor(R.color.appColorPrimary));
        // DEFAULT_ALL adds the default sound, vibration and lights before API 26.
        builder.setDefaults(Notification.DEFAULT_ALL);
        builder.setContentIntent(resultPendingIntent);

        // Apply Big Text Style if the length of the text is more than 38 chars
        if (body != null && body.length() > 38) {
            android.support.v4.app.NotificationCompat.BigTextStyle bigTextStyle = new android.support.v4.app.NotificationCompat.BigTextStyle();
            bigTextStyle.bigText(body);

            builder.setStyle(bigTextStyle);
        }

        return builder;
    }

    /**
     * Fills the passed builder in place and returns the same instance, or null for a null payload. A
     * null title or body appears as the word "null" in the combined text.
     */
    public NotificationCompat.Builder buildOneSignalNotification(NotificationCompat.Builder builder,
                                              String channelId,
                                              com.onesignal.OSNotificationPayload payload) {
        if (payload == null)
            return null;

        String title = payload.title;
        String body = payload.body;
        String text = String.format(Locale.getDefault(), "%s: %s", title, body);

        // No content intent is set here, so the builder keeps any intent the caller already gave
        // it.
        builder.setSmallIcon(R.drawable.ic_notification_logo);
        builder.setContentTitle(title);
        builder.setContentText(body);
        builder.setTicker(text);
        builder.setAutoCancel(true);
        builder.setColor(context.getResources().getColor(R.color.appColorPrimary));
        builder.setDefaults(Notification.DEFAULT_ALL);

        // Apply Big Text Style if the length of the text is more than 38 chars
        if (body != null && body.length() > 38) {
            // A 38-character body stays on one line; 39 or more gets the expanded style.
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.bigText(body);

            builder.setStyle(bigTextStyle);
        }

        return builder;
    }

    public void showNotification(int id, Notification notification) {
        // Posting again with the same id replaces the earlier notification rather than adding a
        // second one.
        getNotificationManager().notify(id, notification);
    }

    public NotificationManager getNotificationManager() {
        // Fetched once and cached; on API 26 and up the constructor already calls this.
        if (notificationManager == null) {
            notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }
}
