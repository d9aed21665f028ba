/*
 * Completes a like toggle started from a search result row. The row position is found from item,
 * while the changes go to story and the journey it returns; the position only picks the row to
 * rebind. Errors are logged and leave every object as it was.
 */
package app.adapters;

import android.util.Log;

import com.parse.FunctionCallback;
import com.parse.ParseException;

import app.model2.Story;
import app.model2.TypedItem;

import java.util.Map;

/**
 * Applies the server's answer to a like toggle on a search result row, updating the liked flag and
 * the local like counter.
 */
class SearchLikeCallback implements FunctionCallback<Map<String, Object>> {
    /**
     * Its adapter provides both the items list and the notify call.
     */
    final SearchResultsAdapter.JourneyViewHolder holder;
    /**
     * Used only to find the row's current position in the adapter's items.
     */
    final TypedItem item;
    /**
     * Receives the featured flag; its journey holds the likesCounter that is changed.
     */
    final Story story;

    SearchLikeCallback(SearchResultsAdapter.JourneyViewHolder holder, TypedItem item, Story story) {
        this.holder = holder;
        this.item = item;
        this.story = story;
    }

    @Override
    public void done(Map<String, Object> response, ParseException e) {
        if (e == null) {
            Log.d("SearchViewAdapter","Object: " + response);
            // The item may have left the list while the call ran. indexOf then gives -1 and
            // nothing is updated.
            int position = holder.adapter.items.indexOf(item);
            if(position != -1) {
                // "liked" adds one and "unliked" subtracts one. Any other message changes nothing,
                // and a missing message throws NullPointerException on toString.
                if (response.get("message").toString().equals("liked")) {
                    story.setFeatured(true);
                    // The counter of the liked story's journey changes only locally here (the
                    // holder may show another row by now). notifyItemChanged then rebinds the
                    // row to show it.
                    story.getJourney().put("likesCounter", story.getJourney().getNumber("likesCounter").intValue() + 1);
                    holder.adapter.notifyItemChanged(position);
                } else if (response.get("message").toString().equals("unliked")) {
                    story.setFeatured(false);
                    // The reverse of the liked branch: a counter of 3 becomes 2.
                    story.getJourney().put("likesCounter", story.getJourney().getNumber("likesCounter").intValue() - 1);
                    holder.adapter.notifyItemChanged(position);
                }
            }
        } else {
            // Nothing local changes, so the row keeps its earlier liked state.
            e.printStackTrace();
            Log.d("SearchViewAdapter","Exception: " + e.toString() );
        }
    }
}
