/*
 * Robolectric tests of the battery-optimisation prompt and the whitelist screen it leads to.
 * AppUtils.showBatteryOptimizeDialog shows the prompt only for listed phone makers, which the
 * tests set through ShadowBuild. Its "don't show again" checkbox stops it for good through a
 * default shared preference. The positive button starts WhitelistActivity, which reports whether
 * the app is exempt and sends the user to the system's exemption request when some activity can
 * handle it. The manufacturer must be set before the code under test reads it.
 */
package com.galletor.traverous.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.galletor.traverous.AppTestCase;
import com.traverous.R;

import app.tracking.AppUtils;
import lib.overlay.widget.ShowcaseView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class WhitelistActivityTest extends AppTestCase {

    /** On a phone that kills background apps, the end of the recording tutorial asks to whitelist the app. */
    @Test
    public void asksToWhitelistAfterTheRecordingTutorial() throws Exception {
        // Set before the tracking screen is built, because the prompt appears only for a listed
        // manufacturer.
        ShadowBuild.setManufacturer("Xiaomi");
        signUp("Ana Lima");
        gpsService();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.fab_record).performClick();
        TrackingActivity tracking = Robolectric.buildActivity(TrackingActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Each tap dismisses the topmost showcase, which is the decor view's last child. Two taps
        // reach the end of the recording tutorial, which brings up the prompt.
        for (int step = 0; step < 2; step++) {
            ViewGroup decor = (ViewGroup) tracking.getWindow().getDecorView();
            ShowcaseView showcase = (ShowcaseView) decor.getChildAt(decor.getChildCount() - 1);
            showcase.performClick();
        }

        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Battery optimisation", dialog.getTitleView().getText().toString());
        // Ticking the checkbox before confirming turns the warning off for later, as the
        // preference read below checks.
        dialog.getView().findViewById(com.afollestad.materialdialogs.R.id.md_promptCheckbox).performClick();
        press(DialogAction.POSITIVE);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app()).getBoolean("shouldShowOptimizeWarning", true));
        // Confirming starts the whitelist screen from the tracking screen.
        Intent whitelist = started(tracking, WhitelistActivity.class);

        WhitelistActivity activity = Robolectric.buildActivity(WhitelistActivity.class, whitelist).setup().get();
        // Nothing here has exempted the app, so the status reports that optimisation is still on.
        assertEquals("Battery optimisation is still on for Traverous.", text(activity, R.id.txt_whitelist_status));
    }

    /** Only listed makers are asked (Huawei without its protected-apps screen gets the plain one), until "don't show again". */
    @Test
    public void asksOnlyOnListedPhonesUntilToldNotTo() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A maker that is not listed gets no dialog at all.
        ShadowBuild.setManufacturer("Google");
        AppUtils.showBatteryOptimizeDialog(activity);
        assertNull(ShadowDialog.getLatestDialog());

        // This listed maker is spelled in upper case. Without its protected-apps screen, the
        // dialog shows the plain info text.
        ShadowBuild.setManufacturer("HUAWEI");
        AppUtils.showBatteryOptimizeDialog(activity);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.optimization_dialog_info), dialog.getContentView().getText().toString());
        press(DialogAction.NEGATIVE);
        // Declining starts no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());

        AppUtils.showBatteryOptimizeDialog(activity);
        dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Checking "don't show again" and then declining is enough to stop the prompt, so only the
        // two dialogs for this maker were ever shown.
        dialog.setPromptCheckBoxChecked(true);
        press(DialogAction.NEGATIVE);
        AppUtils.showBatteryOptimizeDialog(activity);
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }

    /** The screen opens the system's exemption request; a phone without one is told so. */
    @Test
    public void opensTheSystemExemptionWhereThereIsOne() {
        // Built with no extras, and with no handler for the exemption request registered in the
        // package manager.
        ActivityController<WhitelistActivity> controller = Robolectric.buildActivity(WhitelistActivity.class).setup();
        WhitelistActivity activity = controller.get();
        activity.findViewById(R.id.btn_whitelist_settings).performClick();
        // Nothing resolves the request, so the button shows a toast and starts nothing.
        assertEquals(activity.getString(R.string.whitelist_no_settings), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A phone whose settings app takes the request.
        ComponentName settings = new ComponentName("com.android.settings", "com.android.settings.RequestIgnoreBatteryOptimizations");
        // The filter has to match the request's action, the default category that implicit starts
        // need, and the package scheme of the data URI.
        IntentFilter filter = new IntentFilter(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("package");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(settings);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(settings, filter);
        activity.findViewById(R.id.btn_whitelist_settings).performClick();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, shadowOf(activity).getNextStartedActivity().getAction());

        // The user allowed it and comes back.
        shadowOf(activity.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(activity.getPackageName(), true);
        // Pausing and resuming makes the screen read the exemption state again, as it would when
        // the user comes back from the system screen.
        controller.pause().resume();
        assertEquals("Traverous can record in the background.", text(activity, R.id.txt_whitelist_status));
        // performClick returns true only when a listener ran, and the done button's listener
        // finishes the screen.
        assertTrue(activity.findViewById(R.id.btn_whitelist_done).performClick() && activity.isFinishing());
    }
}
