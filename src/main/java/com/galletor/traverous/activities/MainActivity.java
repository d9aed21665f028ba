package com.galletor.traverous.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.parse.ParseUser;
import com.traverous.R;

import app.adapters.MainPagerAdapter;
import app.deeplink.PromoLinkHandler;
import app.model.TypedLabel;
import app.model.MainFabClickEvent;
import app.tracking.AppConstants;
import app.tracking.AppUtils;
import app.tracking.SyncHelper;

import io.branch.referral.Branch;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The main screen: MainPagerAdapter's four tabs (feed, discover, notifications, more) in a
 * ViewPager driven by the bottom navigation, the record button that opens TrackingActivity, and
 * toolbar entries into search and follow requests. NotificationsFragment's TypedLabel events put
 * a badge on its tab (kind 0: unread notifications) and take it off (kind 4: the tab was shown).
 */
public class MainActivity extends BaseToolbarActivity implements
        BottomNavigationView.OnNavigationItemSelectedListener, ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * Menu item ids of the bottom navigation, in MainPagerAdapter's page order.
     */
    private static final int[] TAB_ITEM_IDS = {R.id.nav_feed, R.id.nav_discover, R.id.nav_notifications, R.id.nav_more};

    private ViewPager viewPager;
    private BottomNavigationView bottomNavigation;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ParseUser.getCurrentUser() == null) {
            // Reached without a session (e.g. from an old download notification): route again.
            startActivity(new Intent(this, LaunchingActivity.class));
            finish();
            return;
        }

        viewPager = findViewById(R.id.viewpager);
        viewPager.setAdapter(new MainPagerAdapter(getSupportFragmentManager()));
        // All four tabs stay loaded, so the notifications tab can raise its badge from the start.
        viewPager.setOffscreenPageLimit(TAB_ITEM_IDS.length - 1);
        viewPager.addOnPageChangeListener(this);

        bottomNavigation = findViewById(R.id.btm_navigation);
        bottomNavigation.setItemIconTintList(AppConstants.tabColors);
        bottomNavigation.setItemTextColor(AppConstants.tabColors);
        bottomNavigation.setOnNavigationItemSelectedListener(this);

        findViewById(R.id.fab_record).setOnClickListener(this);

        SyncHelper.setupSyncAccount(this);
        AppUtils.refreshConfig(this);
        // The rating dialog counts sessions itself and only shows on every sixth one.
        AppUtils.showFeedbackDialog(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Referral and promo links arrive as the intent data that LaunchingActivity handed on.
        Branch.getInstance().initSession(new PromoLinkHandler(this), getIntent().getData(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    protected void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_search:
                startActivity(new Intent(this, SearchActivity.class));
                return true;
            case R.id.action_follow_requests:
                startActivity(new Intent(this, FollowRequestsActivity.class));
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.fab_record) {
            EventBus.getDefault().post(new MainFabClickEvent());
            startActivity(new Intent(this, TrackingActivity.class));
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        for (int i = 0; i < TAB_ITEM_IDS.length; i++) {
            if (TAB_ITEM_IDS[i] == item.getItemId()) {
                if (viewPager.getCurrentItem() != i) {
                    viewPager.setCurrentItem(i, false);
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public void onPageSelected(int position) {
        if (bottomNavigation.getSelectedItemId() != TAB_ITEM_IDS[position]) {
            bottomNavigation.setSelectedItemId(TAB_ITEM_IDS[position]);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotificationsLabelEvent(TypedLabel event) {
        if (bottomNavigation == null) {
            return;
        }
        if (event.kind == 0) {
            BadgeDrawable badge = bottomNavigation.getOrCreateBadge(R.id.nav_notifications);
            badge.setBackgroundColor(getResources().getColor(R.color.appColorAccent));
            badge.setVisible(true);
        } else if (event.kind == 4) {
            bottomNavigation.removeBadge(R.id.nav_notifications);
        }
    }
}
