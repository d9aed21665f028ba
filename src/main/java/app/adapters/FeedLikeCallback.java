/*
 * Finishes a like toggle started from a feed row. When the Parse cloud call returns, done either
 * logs the error or, on success, finds the Story in the adapter's items, updates its featured flag
 * and its author's likesCounter, and rebinds that row. All changes stay in the objects in the
 * list; done does not save them.
 */
package app.adapters;

import android.util.Log;

import com.parse.FunctionCallback;
import com.parse.ParseException;

import app.model2.Story;

import java.util.Map;

/**
 * Applies the server's like result to the local list. The Story is located again at response time,
 * and nothing happens if it is gone.
 */
class FeedLikeCallback implements FunctionCallback<Map<String, Object>> {

    /**
     * Found in adapter.items by indexOf, so equals decides which entry is updated. The update is
     * then made through that list entry, not through this reference.
     */
    final Story journey;
    final FeedRecyclerAdapter.JourneyViewHolder holder;
    final FeedRecyclerAdapter adapter;

    FeedLikeCallback(FeedRecyclerAdapter adapter, FeedRecyclerAdapter.JourneyViewHolder holder,
                     Story journey) {
        this.adapter = adapter;
        this.holder = holder;
        this.journey = journey;
    }


    @Override
    public void done(Map<String, Object> map, ParseException e) {

        // A failed call leaves the item and its row unchanged.
        if (e != null) {
            e.printStackTrace();
            Log.d("FeedRecyclerAdapter", "Exception: " + e.toString());
        } else {
            Log.d("FeedRecyclerAdapter", "Object: " + map);
            // Returns -1 when the Story was removed while the call was in flight.
            int index = adapter.items.indexOf(journey);

            if (index != -1) {
                // "liked" sets featured and adds one to the counter (4 becomes 5); "unliked"
                // reverses both. Any other message is ignored.
                if (map.get("message").toString().equals("liked")) {
                    adapter.items.get(index).setFeatured(true);
                    adapter.items.get(index).getAuthor().put("likesCounter", adapter.items.get(index).getAuthor().getNumber("likesCounter").intValue() + 1);
                    // Rebinds only this row so it shows the new flag and count.
                    adapter.notifyItemChanged(index);
                } else if (map.get("message").toString().equals("unliked")) {
                    adapter.items.get(index).setFeatured(false);
                    adapter.items.get(index).getAuthor().put("likesCounter", adapter.items.get(index).getAuthor().getNumber("likesCounter").intValue() - 1);
                    adapter.notifyItemChanged(index);
                }
            }
        }
    }
}
