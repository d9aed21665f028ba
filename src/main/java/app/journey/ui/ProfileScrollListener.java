/*
 * Connects the endless-scroll base class to ProfileJourneysFragment. It reports that fragment's
 * loading and reachedEnd flags, and when more rows are wanted it calls queryJourneys with the
 * fragment's restricted flag.
 */
package app.journey.ui;

import android.util.Log;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.deeplink.EndlessScrollListener;

class ProfileScrollListener extends EndlessScrollListener {

    final ProfileJourneysFragment owner;


    ProfileScrollListener(ProfileJourneysFragment owner, LinearLayoutManager mLayoutManager) {
        super(mLayoutManager);
        this.owner = owner;
    }

    @Override
    public boolean isLoading() {
        return owner.loading;
    }

    @Override
    public boolean isLastPage() {
        return owner.reachedEnd;
    }

    @Override
    public void loadMore() {
        Log.d("test", "load more");
        owner.queryJourneys(owner.restricted);
    }
}
