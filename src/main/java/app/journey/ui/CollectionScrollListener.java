/*
 * Connects the endless-scroll base class to ProfileCollectionsFragment. It reports the fragment's
 * loading and endReached flags, and when more rows are wanted it asks for the next page with the
 * fragment's limitedView filter.
 */
package app.journey.ui;

import android.util.Log;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.deeplink.EndlessScrollListener;

class CollectionScrollListener extends EndlessScrollListener {

    final ProfileCollectionsFragment owner;

    CollectionScrollListener(ProfileCollectionsFragment owner, LinearLayoutManager mLayoutManager) {
        super(mLayoutManager);
        this.owner = owner;
    }

    @Override
    public boolean isLoading() {
        return owner.loading;
    }

    @Override
    public boolean isLastPage() {
        return owner.endReached;
    }

    @Override
    public void loadMore() {
        Log.d("test", "load more");
        // Passing limitedView keeps later pages under the same public-only filter as the first
        // page.
        owner.loadCollections(owner.limitedView);
    }
}
