/*
 * Creates the four fragments of the main pager in a fixed order, index 0 to 3.
 * FragmentStatePagerAdapter may destroy off-screen pages and call getItem again, which builds a
 * fresh fragment each time.
 */
package app.adapters;

import android.util.Log;

import app.journey.ui.DiscoverFragment;
import app.journey.ui.MoreFragment;
import app.journey.ui.NotificationsFragment;
import app.journey.ui.TravelFeedFragment;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public class MainPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {

    public MainPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public Fragment getItem(int i) {
        Log.d("test","getitem");
        // Positions outside 0 to 3 return null; getCount keeps the pager from asking for them.
        switch (i) {
            case 0:
                    return new TravelFeedFragment();
            case 1:
                   return new DiscoverFragment();
            case 2:
                   return new NotificationsFragment();

            case 3:
                 return new MoreFragment();
            default:
                return null;
        }
    }

    /**
     * Must equal the number of cases in getItem; adding a page means changing both.
     */
    @Override
    public int getCount() {
        return 4;
    }

}
