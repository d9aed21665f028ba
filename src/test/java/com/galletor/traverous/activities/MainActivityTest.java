/*
 * Checks MainActivity's tabs and its hiding bottom bar. The first test finds the pager's tab
 * fragments by container id. It then checks that the bottom navigation and the pager stay in step
 * in both directions, and that the record button starts TrackingActivity. The second test replays
 * on the CoordinatorLayout the nested-scroll calls a fling produces. It then reads the bar's
 * translationY, which must equal the bar's height when hidden and zero when shown.
 */
package com.galletor.traverous.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.galletor.traverous.AppTestCase;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.traverous.R;

import app.journey.ui.DiscoverFragment;
import app.journey.ui.MoreFragment;
import app.journey.ui.NotificationsFragment;
import app.journey.ui.TravelFeedFragment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends AppTestCase {

    @Test
    public void showsFourTabsAndOpensTheRecorder() throws Exception {
        signUp("Ana Lima");
        // As LoginActivity opens it after a sign-in.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent(app(), MainActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)).setup().get();
        ViewPager pager = activity.findViewById(R.id.viewpager);
        BottomNavigationView navigation = activity.findViewById(R.id.btm_navigation);
        assertEquals("Traverous", text(activity, R.id.toolbar_title));
        assertEquals(0, pager.getCurrentItem());
        List<Class<?>> tabs = new ArrayList<>();
        // Only fragments whose id is the pager's are tab pages. Their order in the fragment
        // manager is the order asserted below.
        for (Fragment tab : activity.getSupportFragmentManager().getFragments()) {
            if (tab.getId() == R.id.viewpager) tabs.add(tab.getClass());
        }
        assertEquals(Arrays.asList(TravelFeedFragment.class, DiscoverFragment.class, NotificationsFragment.class,
                MoreFragment.class), tabs);

        activity.findViewById(R.id.nav_more).performClick();
        // The tab change runs through queued main-thread work, so the looper is idled before the
        // page index is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, pager.getCurrentItem());
        assertEquals("@" + com.parse.ParseUser.getCurrentUser().getUsername(), text(activity, R.id.more_username));
        // Moving the pager directly must also move the selection: page 1 maps to nav_discover.
        pager.setCurrentItem(1);
        assertEquals(R.id.nav_discover, navigation.getSelectedItemId());

        activity.findViewById(R.id.fab_record).performClick();
        started(activity, TrackingActivity.class);
    }

    /** BottomNavigationBehavior: a fling down the tab's list hides the bar below the screen, a fling up brings it back. */
    @Test
    public void bottomBarHidesWhileFlingingDown() throws Exception {
        signUp("Ana Lima");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The pager's parent is used as the CoordinatorLayout that passes nested scrolls on to the
        // bar's behaviour.
        CoordinatorLayout coordinator = (CoordinatorLayout) activity.findViewById(R.id.viewpager).getParent();
        View bar = activity.findViewById(R.id.btm_navigation);
        View list = activity.findViewById(R.id.viewpager);

        // A zero height would make the hidden and shown translations equal, so the checks below
        // would prove nothing.
        assertTrue(bar.getHeight() > 0);
        fling(coordinator, list, 4000);
        // A tolerance of 0.5 absorbs float rounding in the translation.
        assertEquals(bar.getHeight(), bar.getTranslationY(), 0.5);
        fling(coordinator, list, -4000);
        assertEquals(0, bar.getTranslationY(), 0.5);
    }

    /**
     * Delivers the nested-scroll calls in the order a touch fling produces them: start, accept,
     * fling, stop. CoordinatorLayout sends the fling only to behaviours that accepted the start,
     * so neither earlier step can be dropped. A positive velocityY is a fling down. The 300 ms
     * idle lets the bar's movement finish before translationY is read.
     */
    private static void fling(CoordinatorLayout coordinator, View target, float velocityY) {
        coordinator.onStartNestedScroll(target, target, ViewCompat.SCROLL_AXIS_VERTICAL, ViewCompat.TYPE_TOUCH);
        coordinator.onNestedScrollAccepted(target, target, ViewCompat.SCROLL_AXIS_VERTICAL, ViewCompat.TYPE_TOUCH);
        coordinator.onNestedFling(target, 0, velocityY, true);
        coordinator.onStopNestedScroll(target, ViewCompat.TYPE_TOUCH);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }
}
