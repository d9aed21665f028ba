/*
 * Follows a promo link end to end. The VIEW intent is resolved through the app's manifest to
 * LaunchingActivity, and MainActivity is then built from the intent the launcher started. Idling
 * the main looper runs the posted work before the checks. The test expects the verifying dialog to
 * have been dismissed, no toast, the upgrade entry still visible, and the server-side isPremium
 * flag false.
 */
package app.deeplink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.galletor.traverous.AppTestCase;
import com.galletor.traverous.activities.LaunchingActivity;
import com.galletor.traverous.activities.MainActivity;
import com.parse.ParseUser;
import com.traverous.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PromoLinkHandlerTest extends AppTestCase {

    /** A promo link opens the app; MainActivity's Branch session hands it here; with no premium credit nothing is redeemed. */
    @Test
    public void promoLinkIsCheckedAndTheUserStaysUnpaid() throws Exception {
        signIn("Paz Promo");
        // promo_data is URI-encoded JSON, so its quotes, commas and spaces stay together as one
        // query value.
        Uri link = Uri.parse("https://links.example/branch?link_type=promo&trigger=promo_open&promo_data="
                + Uri.encode("{\"code\":\"TRIP30\",\"vid_count\":10,\"days\":30,\"partner_name\":\"Trail Co\"}"));
        // setPackage limits resolution to this app, so the check proves the app's own manifest
        // routes the link to the launcher.
        Intent view = new Intent(Intent.ACTION_VIEW, link).setPackage(app().getPackageName());
        ResolveInfo target = app().getPackageManager().resolveActivity(view, 0);
        assertEquals(LaunchingActivity.class.getName(), target.activityInfo.name);
        Activity launcher = Robolectric.buildActivity(LaunchingActivity.class,
                view.setClassName(app(), target.activityInfo.name)).setup().get();
        // MainActivity receives exactly the intent LaunchingActivity started, so whatever the
        // launcher put into it reaches the promo check.
        Activity main = Robolectric.buildActivity(MainActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
        // Idling runs the callbacks queued on the main thread, so the dialog and views have
        // settled before the assertions.
        shadowOf(Looper.getMainLooper()).idle();

        Dialog verifying = null;
        // Dialogs are matched by their content text, and if several match, the last one found is
        // used.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof MaterialDialog
                    && "Verifying Promo Code..".equals(((MaterialDialog) dialog).getContentView().getText().toString())) {
                verifying = dialog;
            }
        }
        // The dialog was shown and is no longer showing, so it was dismissed once the check
        // finished.
        assertFalse(verifying.isShowing());
        assertNull(ShadowToast.getLatestToast());
        assertEquals(View.VISIBLE, main.findViewById(R.id.more_upgrade).getVisibility());
        // fetch reloads the user from the server, so the flag checked is the stored value, not a
        // locally cached one.
        assertFalse(ParseUser.getCurrentUser().fetch().getBoolean("isPremium"));
    }
}
