/*
 * Feeds a ViewPager with two profile tabs, both built from the same Journey: position 0 a
 * ProfileJourneysFragment titled TRAVELOGUES and position 1 a ProfileCollectionsFragment titled
 * COLLECTIONS. FragmentStatePagerAdapter calls getItem whenever it needs a page again, so each
 * call makes a new fragment instance.
 */
package app.adapters;

import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.journey.ui.ProfileCollectionsFragment;
import app.journey.ui.ProfileJourneysFragment;
import app.model2.Journey;

public class ProfilePagerAdapter extends FragmentStatePagerAdapter {
    private Journey user;
    public ProfilePagerAdapter(FragmentManager fm,  Journey user) {
        super(fm);
        this.user = user;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position){
            case 0:
                return ProfileJourneysFragment.newInstance(user);
            case 1:
                return ProfileCollectionsFragment.newInstance(user);
        }
        // Positions other than 0 and 1 return null; getCount keeps the pager from asking for them.
        return null;
    }

    @Override
    public int getCount() {
        // Must stay in step with the positions handled in getItem and getPageTitle.
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position){
            case 0: {
                return "TRAVELOGUES";
            }
            case 1: {
                return "COLLECTIONS";
            }
        }
        return "";
    }
}
