/*
 * Handles a getDiscoverJourneys reply by appending the parsed featured journeys to the fragment's
 * featuredJourneys list and passing them to the adapter's postSizeChange.
 */
package app.journey.ui;

import com.parse.FunctionCallback;
import com.parse.ParseException;

import app.model2.VideoPost;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class DiscoverJourneysCallback implements FunctionCallback<Object> {
    final DiscoverFragment owner;

    DiscoverJourneysCallback(DiscoverFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void done(Object data, ParseException e) {
        // Any failure, including a null or non-string reply, is printed and ignored. This callback
        // never touches the loading flag.
        this.owner.swipeRefresh.setRefreshing(false);
        try {
            JSONObject response = new JSONObject((String) data);

            JSONArray featuredArray = response.getJSONArray("featuredJourneys");
            List<VideoPost> postsToAdd = VideoPost.parseList(featuredArray);
            // Both branches append to the same list object that sits in row 0 of the feed items.
            if (this.owner.featuredJourneys.size() == 0) {
                this.owner.featuredJourneys.addAll(postsToAdd);
                this.owner.feedAdapter.postSizeChange(postsToAdd);
                return;
            }
            this.owner.featuredJourneys.addAll(postsToAdd);
            this.owner.feedAdapter.postSizeChange(postsToAdd);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }
}
