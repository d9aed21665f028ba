/*
 * Tests of how Parse pushes become notifications and where tapping them leads. Each push goes to
 * Parse's PushRouter with a fresh id and the current time, and the helper returns the notification
 * it adds. A follow request with a sender gets the app's own notification on the social channel,
 * and a journey push opens the journey by id. An anonymous user is sent to the launching screen
 * instead. Any other action, or a follow request without its sender, falls back to Parse's default
 * notification.
 */
package com.galletor.traverous.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.galletor.traverous.AppTestCase;
import com.galletor.traverous.activities.FollowRequestsActivity;
import com.galletor.traverous.activities.LaunchingActivity;
import com.galletor.traverous.activities.ViewJourneyActivity;
import com.parse.ParseAnonymousUtils;
import com.parse.ParseUser;
import com.parse.PushRouter;
import com.traverous.R;

import java.util.List;
import java.util.UUID;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Parse pushes reach PushBroadcastReceiver (declared in the manifest) through Parse's PushRouter. */
public class PushBroadcastReceiverTest extends AppTestCase {

    /** Delivers a push as Parse's push service does, and returns the notification it leaves. */
    private Notification push(String json) throws Exception {
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Taken before the push so that notifications left by earlier pushes in the same test are
        // not taken for the new one.
        List<Notification> before = shadowOf(manager).getAllNotifications();
        PushRouter.getInstance().handlePush(UUID.randomUUID().toString(), String.valueOf(System.currentTimeMillis()),
                "", new JSONObject(json));
        // The push is handled asynchronously, so this waits until the manager holds more
        // notifications than before.
        await("the notification", () -> shadowOf(manager).size() > before.size());
        List<Notification> after = shadowOf(manager).getAllNotifications();
        after.removeAll(before);
        // Those already present are removed; if one push left several new notifications, only the
        // first of them is returned.
        return after.get(0);
    }

    @Test
    public void followRequestPushOpensTheRequestsScreen() throws Exception {
        // The push names a user who really sent a request, read from the request's from field.
        ParseUser sender = request(signUp("Bo Reis"), "Ana Lima").getParseUser("from");

        Notification notification = push("{\"action\":\"follow_request\",\"fromUserId\":\"" + sender.getObjectId()
                + "\",\"title\":\"Follow request\",\"alert\":\"Ana Lima wants to follow you\"}");
        assertEquals("Follow request", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Ana Lima wants to follow you", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("channel_social", notification.getChannelId());

        Intent opened = tap(notification);
        assertEquals(FollowRequestsActivity.class.getName(), opened.getComponent().getClassName());
        FollowRequestsActivity screen = Robolectric.buildActivity(FollowRequestsActivity.class, opened).setup().get();
        // The requests screen loads the request itself, so the test waits for its text, which ends
        // with a full stop, unlike the push's alert.
        await("the request", () -> textOf(screen.getWindow().getDecorView()).contains("Ana Lima wants to follow you."));
    }

    @Test
    public void journeyPushOpensTheJourneyAndAnonymousUsersGetTheLauncher() throws Exception {
        signUp("Cy Rota");
        Intent opened = tap(push("{\"action\":\"journey_rendered\",\"journeyId\":\"J1\","
                + "\"title\":\"Your journey\",\"alert\":\"Its video is ready\"}"));
        assertEquals(ViewJourneyActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("J1", opened.getStringExtra("journeyId"));
        // The journey is opened by id only, with contentAttached false, as the other id-only
        // openers do.
        assertFalse(opened.getBooleanExtra("contentAttached", true));

        ParseUser.logOut();
        // After logging out, an anonymous login leaves a user who has not signed up, and both
        // actions then lead to the launching screen.
        ParseAnonymousUtils.logInInBackground().waitForCompletion();
        // Each string closes the action value and adds its own id field, so the first builds
        // {"action":"follow_request","fromUserId":"u1","title":"t","alert":"a"}.
        for (String action : new String[]{"follow_request\",\"fromUserId\":\"u1", "journey_rendered\",\"journeyId\":\"J1"}) {
            opened = tap(push("{\"action\":\"" + action + "\",\"title\":\"t\",\"alert\":\"a\"}"));
            assertEquals(LaunchingActivity.class.getName(), opened.getComponent().getClassName());
        }
    }

    /** Another action, or a follow request without its sender, gets Parse's own notification, tinted. */
    @Test
    public void otherPushesGetTheDefaultNotification() throws Exception {
        signUp("Di Sol");
        for (String payload : new String[]{"{\"action\":\"liked\",\"alert\":\"Someone liked your journey\"}",
                "{\"action\":\"follow_request\",\"alert\":\"Someone wants to follow you\"}"}) {
            Notification notification = push(payload);
            // Fallback notifications are still tinted with the app's primary colour and are not
            // put on the social channel.
            assertEquals(app().getResources().getColor(R.color.appColorPrimary), notification.color);
            assertFalse("channel_social".equals(notification.getChannelId()));
            // Tapping the default notification goes through Parse's open intent rather than
            // straight to one of the app's screens.
            assertEquals("com.parse.push.intent.OPEN", shadowOf(notification.contentIntent).getSavedIntent().getAction());
        }
    }
}
