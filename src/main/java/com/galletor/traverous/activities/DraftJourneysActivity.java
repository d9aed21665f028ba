/*
 * Shows a screen with a toolbar and three tabs: draft journeys, pending uploads and uploaded
 * journeys. onCreate inflates the layout, sets up the toolbar with an up button, fills the pager
 * adapter with three fragments and then binds the tab layout to the pager, so the tab labels come
 * from the adapter's page titles. Pressing up finishes the activity.
 */
package com.galletor.traverous.activities;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.google.android.material.tabs.TabLayout;
import com.traverous.R;

import app.journey.ui.DraftJourneyFragment;
import app.journey.ui.PendingJourneyFragment;

import java.util.ArrayList;
import java.util.List;

public class DraftJourneysActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private ViewPager journeysPager;
    private TabLayout tabLayout;

    /**
     * The title is set on both the toolbar and the support action bar. The home-as-up and
     * show-home flags make the navigation icon deliver android.R.id.home to onOptionsItemSelected.
     */
    private void setupToolbar(String title) {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        toolbar.setTitle(title);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_journeys_draft);
        setupToolbar(getResources().getString(R.string.recordings));

        journeysPager = findViewById(R.id.viewpager);
        setupViewPager(journeysPager);

        tabLayout = findViewById(R.id.tabs);
        // This must run after setupViewPager, because setupWithViewPager builds one tab per
        // adapter page and labels each tab with getPageTitle.
        tabLayout.setupWithViewPager(journeysPager);
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.white));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up finishes the screen, and the item is still passed on to the superclass below.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Pages appear in insertion order. The two pending fragments differ only by the status string
     * passed to newInstance.
     */
    private void setupViewPager(ViewPager viewPager) {
        DraftPagerAdapter adapter = new DraftPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new DraftJourneyFragment(), "Drafts");
        adapter.addFragment(PendingJourneyFragment.newInstance("syncing"), "Pending Uploads");
        adapter.addFragment(PendingJourneyFragment.newInstance("synced"), "Uploaded");
        viewPager.setAdapter(adapter);
    }

    /**
     * Keeps fragments and titles in two parallel lists that addFragment always grows together, so
     * index i in both lists describes page i.
     */
    class DraftPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> pageTitles = new ArrayList<>();

        public DraftPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        // page count
        @Override
        public int getCount() {
            return fragments.size();
        }

        // page at the given position
        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            pageTitles.add(title);
        }

        // page title at the given position
        @Override
        public CharSequence getPageTitle(int position) {
            return pageTitles.get(position);
        }
    }
}
