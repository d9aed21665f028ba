/*
 * Handles the getDiscoverItems reply: it parses the featuredJourneys and suggestions arrays into
 * the fragment's lists and feed rows, then clears the fragment's loading flag.
 */
package app.journey.ui;

import com.parse.FunctionCallback;
import com.parse.ParseException;

import app.model2.User;
import app.model2.VideoPost;

import org.json.JSONArray;
import org.json.JSONObject;

class DiscoverItemsCallback implements FunctionCallback<Object> {
    final DiscoverFragment owner;

    DiscoverItemsCallback(DiscoverFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void done(Object data, ParseException e) {
        // The spinner is hidden before parsing, so it stops even when the reply is unreadable. The
        // ParseException argument is not checked.
        this.owner.swipeRefresh.setRefreshing(false);

        try {
            JSONObject response = new JSONObject((String) data);

            JSONArray featuredArray = response.getJSONArray("featuredJourneys");
            JSONArray suggestionsArray = response.getJSONArray("suggestions");

            this.owner.featuredJourneys = VideoPost.parseList(featuredArray);
            this.owner.suggestedUsers = User.parseUsers(suggestionsArray);

            // The list object itself is added as a single row, so journeys later appended to
            // featuredJourneys appear in that same row. For example, 5 journeys and 8 users give 9
            // rows.
            this.owner.items.add(this.owner.featuredJourneys);
            this.owner.items.addAll(this.owner.suggestedUsers);
            this.owner.feedAdapter.notifyDataSetChanged();

        } catch (Exception e2) {
            e2.printStackTrace();
        }
        // Runs after a success and after a caught failure alike.
        this.owner.loading = false;
    }
}
