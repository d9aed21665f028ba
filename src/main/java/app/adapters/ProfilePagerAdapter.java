package app.adapters;

import b.l.a.C;
import b.l.a.h_2;
import b.l.a.o_2;

import app.journey.ui.ProfileCollectionsFragment;
import app.journey.ui.ProfileJourneysFragment;
import app.model2.Journey;

/**
 * Two fixed pages for the given user. Position 0 is the journeys fragment titled TRAVELOGUES, and
 * 1 is the collections fragment titled COLLECTIONS.
 */
public class ProfilePagerAdapter extends C {
    private Journey user;
    public ProfilePagerAdapter(o_2 fm,  Journey user) {
        super(fm);
        this.user = user;
    }

    @Override
    public h_2 c(int position) {
        switch (position){
            case 0:
                return ProfileJourneysFragment.newInstance(user);
            case 1:
                return ProfileCollectionsFragment.newInstance(user);
        }
        return null;
    }

    @Override
    public int a() {
        // Must stay in step with the positions handled in c and a(int).
        return 2;
    }

    @Override
    public CharSequence a(int position) {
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
