/*
 * Builds HelpActivity through Robolectric and walks its tutorial from the first page to page index
 * 8, then taps skip. The decor view's text is checked after each idle of the main looper, because
 * page content is laid out by queued main-thread work. The skip button must finish the activity.
 */
package com.galletor.traverous.activities;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.galletor.traverous.AppTestCase;
import com.traverous.R;

import app.journey.ui.CustomTutorialFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HelpActivityTest extends AppTestCase {

    /** Opened from the More tab's "How to use": the tutorial pages swipe by, and skip closes it. */
    @Test
    public void showsTheTutorialUntilSkipped() {
        HelpActivity activity = Robolectric.buildActivity(HelpActivity.class, new Intent(app(), HelpActivity.class))
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(textOf(activity.getWindow().getDecorView())
                .contains("Open recording screen by clicking the red button at the bottom."));

        CustomTutorialFragment tutorial = (CustomTutorialFragment) activity.getFragmentManager().findFragmentById(R.id.container);
        // Index 8 is the page whose text is checked next. Without the idle that follows, the pager
        // would not yet have laid out that page.
        tutorial.getViewPager().setCurrentItem(8);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(textOf(activity.getWindow().getDecorView())
                .contains("Download animated video or share the link of your travelogue"));

        tutorial.getSkipButton().performClick();
        assertTrue(activity.isFinishing());
    }
}
