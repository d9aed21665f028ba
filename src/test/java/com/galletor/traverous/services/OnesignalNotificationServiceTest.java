package com.galletor.traverous.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.galletor.traverous.AppTestCase;
import com.traverous.R;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** J66: OneSignal hands each push to OnesignalNotificationService (its NotificationExtenderService) to display. */
public class OnesignalNotificationServiceTest extends AppTestCase {

    private Notification deliver(JSONObject additionalData, String body) throws Exception {
        JSONObject custom = new JSONObject().put("i", "n1");
        if (additionalData != null) {
            custom.put("a", additionalData);
        }
        JSONObject raw = new JSONObject().put("title", "Traverous").put("alert", body).put("custom", custom.toString());
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> before = shadowOf(manager).getAllNotifications();
        Robolectric.buildService(OnesignalNotificationService.class,
                new Intent().putExtra("json_payload", raw.toString())).create().startCommand(0, 1);
        List<Notification> all = shadowOf(manager).getAllNotifications();
        all.removeAll(before);
        return all.get(0);
    }

    @Test
    public void journeyRenderedPushIsShownInTheAppsStyle() throws Exception {
        String body = "The animated video of Alps Trip is ready to watch";
        Notification shown = deliver(new JSONObject().put("action", "journey_rendered").put("journeyId", "J1"), body);
        assertEquals("Traverous", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(body, shown.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertEquals(R.drawable.ic_notification_logo, shown.getSmallIcon().getResId());
        assertEquals(app().getResources().getColor(R.color.appColorPrimary), shown.color);
    }

    /** Without an action, or with one the app does not know, OneSignal's own look stays. */
    @Test
    public void otherPushesKeepOneSignalsLook() throws Exception {
        for (JSONObject data : new JSONObject[]{null, new JSONObject().put("action", "promo")}) {
            Notification shown = deliver(data, "Hello");
            assertEquals("Hello", shown.extras.getString(Notification.EXTRA_TEXT));
            assertNotEquals(R.drawable.ic_notification_logo, shown.getSmallIcon().getResId());
            assertNull(shown.extras.getCharSequence(Notification.EXTRA_BIG_TEXT));
        }
    }
}
