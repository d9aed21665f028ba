/*
 * Handles the reply of the "likeJourney" cloud call that JourneyMediaGridAdapter makes. A "liked"
 * message sets the journey's featured flag and adds one to the count held in startTime; "unliked"
 * clears the flag and subtracts one. Either one then rebinds the stored row.
 */
package app.adapters;

import android.util.Log;

import com.parse.FunctionCallback;
import com.parse.ParseException;

import java.util.Map;

class JourneyLikeCallback implements FunctionCallback<Map<String,Object>> {
    final JourneyMediaGridAdapter adapter;
    final int position;

    JourneyLikeCallback(JourneyMediaGridAdapter context, int position) {
        this.adapter = context;
        this.position = position;
    }

    @Override
    public void done(Map<String, Object> object, ParseException e) {
        if (e != null) {
            e.printStackTrace();
            Log.d("JourneyMediaGridAdapter", "Exception: " + e.toString());
        } else {
            Log.d("JourneyMediaGridAdapter", "Object: " + object);
            // Position -1 skips any update, and any message other than the two known ones changes
            // nothing.
            if (position != -1) {
                if (object.get("message").toString().equals("liked")) {
                    adapter.journey.setFeatured(true);
                    // For example, a startTime of 4 becomes 5, and the header then shows 5 as its
                    // like count.
                    adapter.journey.setStartTime(adapter.journey.getStartTime() + 1);
                    adapter.notifyItemChanged(position);
                } else if (object.get("message").toString().equals("unliked")) {
                    adapter.journey.setFeatured(false);
                    adapter.journey.setStartTime(adapter.journey.getStartTime() - 1);
                    adapter.notifyItemChanged(position);
                }
            }
        }
    }
}
