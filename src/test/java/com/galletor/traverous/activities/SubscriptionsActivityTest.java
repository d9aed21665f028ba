/*
 * Opens the subscription screen for a newly signed-up user with no paid plan and checks the
 * free-plan texts, the hidden manage button, and that the upgrade button starts the pricing
 * screen.
 */
package com.galletor.traverous.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.galletor.traverous.AppTestCase;
import com.traverous.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SubscriptionsActivityTest extends AppTestCase {

    /** An unpaid user's subscription screen shows the free plan and leads to the pricing screen. */
    @Test
    public void showsTheFreePlanAndTheWayToPricing() throws Exception {
        signUp("Sam Abo");
        SubscriptionsActivity activity = Robolectric.buildActivity(SubscriptionsActivity.class,
                new Intent(app(), SubscriptionsActivity.class)).setup().get();
        // Idling the main looper runs any work the screen posted while starting, before the texts
        // are read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        activity.findViewById(R.id.btn_subscription_upgrade).performClick();

        assertEquals("Free plan", text(activity, R.id.txt_subscription_status));
        assertEquals("You are on the free plan.", text(activity, R.id.txt_subscription_details));
        assertEquals(View.GONE, activity.findViewById(R.id.btn_manage_subscription).getVisibility());
        started(activity, PricingActivity.class);
    }
}
