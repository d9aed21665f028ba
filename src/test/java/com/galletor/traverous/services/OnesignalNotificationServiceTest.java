/*
 * Feeds push payloads through oneSignalPush and inspects the Notification that is built. A
 * journey_rendered action gets the app's title, big text, logo and colour, while no data or an
 * unknown action leaves the default look.
 */
package com.galletor.traverous.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.app.Notification;

import com.galletor.traverous.AppTestCase;
import com.traverous.R;

import org.junit.Test;

/** OneSignal hands each push to OnesignalNotificationService (its NotificationExtenderService) to display. */
public class OnesignalNotificationServiceTest extends AppTestCase {

    @Test
    public void journeyRenderedPushIsShownInTheAppsStyle() throws Exception {
        String body = "The animated video of Alps Trip is ready to watch";
        // The data is a JSON object whose action field decides the styling; the third argument is
        // null in every case here.
        Notification shown = oneSignalPush("{\"action\":\"journey_rendered\",\"journeyId\":\"J1\"}", body, null);
        assertEquals("Traverous", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(body, shown.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertEquals(R.drawable.ic_notification_logo, shown.getSmallIcon().getResId());
        // The colour is compared with the resource value itself, so any change to appColorPrimary
        // is followed automatically.
        assertEquals(app().getResources().getColor(R.color.appColorPrimary), shown.color);
    }

    /** Without an action, or with one the app does not know, OneSignal's own look stays. */
    @Test
    public void otherPushesKeepOneSignalsLook() throws Exception {
        // null stands for a push with no data at all, and "promo" for an action that the app does
        // not handle.
        for (String data : new String[]{null, "{\"action\":\"promo\"}"}) {
            Notification shown = oneSignalPush(data, "Hello", null);
            assertEquals("Hello", shown.extras.getString(Notification.EXTRA_TEXT));
            assertNotEquals(R.drawable.ic_notification_logo, shown.getSmallIcon().getResId());
            // No big-text style is applied, so the BIG_TEXT extra stays absent.
            assertNull(shown.extras.getCharSequence(Notification.EXTRA_BIG_TEXT));
        }
    }
}
