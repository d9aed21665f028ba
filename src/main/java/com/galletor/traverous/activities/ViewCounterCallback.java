/*
 * Handles a Parse cloud function reply and, on success, stores its viewCounter in
 * ViewJourneyActivity's static journey object.
 */
package com.galletor.traverous.activities;

import com.parse.FunctionCallback;
import com.parse.ParseException;

import java.util.Map;

// Parse Cloud Functions -  Callback class
class ViewCounterCallback implements FunctionCallback<Map<String, Object>> {
    final ViewJourneyActivity journeyActivity;

    ViewCounterCallback(ViewJourneyActivity activity){
        this.journeyActivity = activity;
    }

    @Override
    public void done(Map<String,Object> result, ParseException e) {
        if (e == null) {
            // On error nothing is updated; on success the value is cast to Integer.
            Integer viewCount = (Integer) result.get("viewCounter");
            ViewJourneyActivity.journey.put("viewCounter", viewCount);
        }
    }
}
