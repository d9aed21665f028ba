/*
 * Drives PricingActivity through a full Robolectric lifecycle as a newly signed-up user. It clicks
 * the yearly plan and then subscribe, and checks both the screen and the server record afterwards.
 */
package com.galletor.traverous.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.galletor.traverous.AppTestCase;
import com.parse.ParseUser;
import com.traverous.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class PricingActivityTest extends AppTestCase {

    /** The upgrade entry opens the plans; with no Play billing here no price loads and subscribing buys nothing. */
    @Test
    public void showsThePlansButSubscribingBuysNothing() throws Exception {
        signUp("Pia Preis");
        PricingActivity activity = Robolectric.buildActivity(PricingActivity.class,
                new Intent(app(), PricingActivity.class)).setup().get();
        activity.findViewById(R.id.btn_yearly).performClick();
        activity.findViewById(R.id.btn_subscribe).performClick();
        // Runs what the clicks posted to the main looper, so that a late toast or started activity
        // is caught by the null checks below.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.findViewById(R.id.btn_yearly).isSelected());
        assertEquals("", text(activity, R.id.txt_price_big));
        assertEquals("Subscribe", text(activity, R.id.btn_subscribe));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(ShadowToast.getLatestToast());
        // fetch() reloads the user from the server, so the flag checked is the stored one and not
        // only the cached current user.
        assertFalse(ParseUser.getCurrentUser().fetch().getBoolean("isPremium"));
    }
}
