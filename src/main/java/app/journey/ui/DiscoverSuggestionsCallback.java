/*
 * Handles a getDiscoverUsers reply by appending the newly parsed users both to the fragment's
 * suggestedUsers, whose size sets the next skip offset, and to the carousel adapter.
 */
package app.journey.ui;

import com.parse.FunctionCallback;
import com.parse.ParseException;

import app.model2.User;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class DiscoverSuggestionsCallback implements FunctionCallback<Object> {
    final DiscoverFragment owner;

    DiscoverSuggestionsCallback(DiscoverFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void done(Object data, ParseException e) {
        this.owner.swipeRefresh.setRefreshing(false);

        try {
            JSONObject response = new JSONObject((String) data);

            JSONArray suggestionsArray = response.getJSONArray("suggestions");
            List<User> newSuggestions = User.parseUsers(suggestionsArray);

            // An empty page marks the end, so isLastPage reports true and scrolling stops asking
            // for more. This path returns before loading is reset.
            if (newSuggestions.size() <= 0) {
                this.owner.endReached = true;
                return;
            } else if (this.owner.suggestedUsers.size() == 0) {
                this.owner.suggestedUsers.addAll(newSuggestions);

                // Users reach the adapter through appendItems, not through the fragment's items
                // list.
                this.owner.feedAdapter.appendItems(newSuggestions);
            } else {
                this.owner.suggestedUsers.addAll(newSuggestions);
                this.owner.feedAdapter.appendItems(newSuggestions);
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        this.owner.loading = false;
    }
}
