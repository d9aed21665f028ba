/*
 * Robolectric tests of the web view screen, where the intent's extras decide which page loads and
 * what the title bar shows. With no extras it loads a default page under its own title, and with
 * the URL and title extras it loads those. The intent that the discover tab's More button starts
 * opens a form with the title bar hidden. The loaded address is read from the shadow WebView, so
 * no network is involved.
 */
package com.galletor.traverous.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.galletor.traverous.AppTestCase;
import com.traverous.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class WebviewActivityTest extends AppTestCase {

    /**
     * setup runs the screen through create, start and resume, so the page load has already been
     * requested when this returns.
     */
    private static WebviewActivity open(Intent intent) {
        return Robolectric.buildActivity(WebviewActivity.class, intent).setup().get();
    }

    private static String page(WebviewActivity activity) {
        // Robolectric records the last URL handed to the WebView, which is the page the screen
        // asked for.
        return shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    /** The More tab's entries: privacy (no extras, the default page) and FAQs (its address and title). */
    @Test
    public void showsThePrivacyPolicyAndTheFaqs() {
        WebviewActivity privacy = open(new Intent(app(), WebviewActivity.class));
        assertEquals("https://app.example/privacy", page(privacy));
        assertEquals("Privacy Policy", privacy.getSupportActionBar().getTitle());

        WebviewActivity faqs = open(new Intent(app(), WebviewActivity.class)
                .putExtra(WebviewActivity.EXTRA_URL, "https://app.example/faqs").putExtra(WebviewActivity.EXTRA_TITLE, "FAQs"));
        assertEquals("https://app.example/faqs", page(faqs));
        assertEquals("FAQs", faqs.getSupportActionBar().getTitle());
    }

    /** The Discover tab's "More" button opens the feedback form, without a title bar. */
    @Test
    public void opensTheFeedbackFormFromDiscover() throws Exception {
        signUp("Ana Lima");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.nav_discover).performClick();
        // The discover tabs are built after the navigation click, so the More button exists only
        // once this wait succeeds.
        await("the discover tabs", () -> main.findViewById(R.id.btn_discover_more) != null);
        main.findViewById(R.id.btn_discover_more).performClick();
        // Idling the main looper runs the work queued by the click, so the started intent has been
        // recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();

        // The screen is built from the exact intent the main screen started, so that intent's
        // extras decide what loads and whether the bar shows.
        WebviewActivity form = open(shadowOf(main).getNextStartedActivity());
        assertEquals("https://feedback.example/to/form", page(form));
        assertFalse(form.getSupportActionBar().isShowing());
    }
}
