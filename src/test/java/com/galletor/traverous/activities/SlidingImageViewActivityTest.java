/*
 * Opens the image slider with two image URLs and a place name, as a journey's image pin does, and
 * checks the title, the page count, and that a swipe to the second page leaves it current.
 */
package com.galletor.traverous.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.viewpager.widget.ViewPager;

import com.galletor.traverous.AppTestCase;
import com.traverous.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SlidingImageViewActivityTest extends AppTestCase {

    @Test
    public void swipesThroughThePinsImages() {
        // As a journey's image pin opens it (JourneyFeedAdapter, JourneyMapMarkerListener).
        Intent intent = new Intent(app(), SlidingImageViewActivity.class)
                .putExtra("mediaUrls", new String[]{"http://127.0.0.1:9/a.jpg", "http://127.0.0.1:9/b.jpg"})
                .putExtra("mediaLocation", "Sintra");
        SlidingImageViewActivity activity = Robolectric.buildActivity(SlidingImageViewActivity.class, intent).setup().get();
        assertEquals("Sintra", activity.getSupportActionBar().getTitle().toString());
        ViewPager pager = activity.findViewById(R.id.pager_sliding_images);
        assertEquals(2, pager.getAdapter().getCount());
        pager.setCurrentItem(1);
        // Idling lets the pager finish the page change and its layout.
        shadowOf(Looper.getMainLooper()).idle();
        // Both pages stay as children, since the default offscreen limit keeps the neighbour of
        // the current page.
        assertEquals(2, pager.getChildCount());
        assertEquals(1, pager.getCurrentItem());
    }
}
