/*
 * Robolectric tests of RewardsActivity for a newly signed-up user with no referrals. They cover
 * the invite link and counters it shows, how that link is shared and copied, and what the server
 * does when redeeming is forced.
 */
package com.galletor.traverous.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.galletor.traverous.AppTestCase;
import com.parse.ParseUser;
import com.traverous.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class RewardsActivityTest extends AppTestCase {

    private RewardsActivity openRewards() {
        RewardsActivity activity = Robolectric.buildActivity(RewardsActivity.class,
                new Intent(app(), RewardsActivity.class)).setup().get();
        // Idling lets posted work that fills the link and counters run before the tests read them.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The rewards entry shows my referral link, no referrals yet, and redeeming stays off. */
    @Test
    public void showsMyReferralLinkAndNoCredits() throws Exception {
        ParseUser me = signUp("Rui Ramos");
        RewardsActivity activity = openRewards();

        Uri link = Uri.parse(text(activity, R.id.txt_invite_link));
        // The link carries the user's username and a referral link type as query parameters.
        assertEquals(me.getUsername(), link.getQueryParameter("username"));
        assertEquals("referral", link.getQueryParameter("link_type"));
        assertEquals("0", text(activity, R.id.txt_points_count));
        assertEquals("Invite 3 more friends to avail 1 month of premium membership.", text(activity, R.id.txt_reward_desc));
        // With 0 points the proceed button is disabled.
        assertFalse(activity.findViewById(R.id.imgbtn_proceed).isEnabled());
    }

    /** Invite shares the link in a chooser, copy puts it on the clipboard. */
    @Test
    public void inviteAndCopyHandOnTheLink() throws Exception {
        signUp("Ines Invite");
        RewardsActivity activity = openRewards();
        String link = text(activity, R.id.txt_invite_link);
        activity.findViewById(R.id.btn_invite).performClick();
        activity.findViewById(R.id.imgbtn_copy).performClick();

        // The invite click starts a chooser whose EXTRA_INTENT holds the actual ACTION_SEND
        // intent.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text ends with the same link that is shown on screen.
        assertEquals(true, share.getStringExtra(Intent.EXTRA_TEXT).endsWith("Link: " + link));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(link, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied!", ShadowToast.getTextOfLatestToast());
    }

    /** Redeeming (the button is off without credits; pressed anyway) is refused by availPromo: the user stays unpaid. */
    @Test
    public void redeemIsRefusedByTheServer() throws Exception {
        signUp("Rita Resgate");
        RewardsActivity activity = openRewards();
        // performClick runs the click listener even on a disabled button, so the redeem request is
        // still sent.
        activity.findViewById(R.id.imgbtn_proceed).performClick();
        Dialog upgrading = ShadowDialog.getLatestDialog();
        // The progress dialog closes when availPromo answers, which marks the end of the request.
        await("availPromo's answer", () -> !upgrading.isShowing());

        // Both the cached user and the refetched server copy stay non-premium, and no toast
        // reports the refusal.
        assertFalse(ParseUser.getCurrentUser().getBoolean("isPremium"));
        assertNull(ShadowToast.getLatestToast());
        assertFalse(ParseUser.getCurrentUser().fetch().getBoolean("isPremium"));
    }
}
