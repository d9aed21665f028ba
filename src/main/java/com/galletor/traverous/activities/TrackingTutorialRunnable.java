/*
 * Builds two tutorial overlays, one on the record button and one on the current-location button,
 * queues them on the activity's showcaseSequence in that order, sets a CompletionCallback and
 * starts showing them.
 */
package com.galletor.traverous.activities;

import com.traverous.R;

import lib.overlay.widget.ShowcaseQueue;
import lib.overlay.widget.ShowcaseView;

class TrackingTutorialRunnable implements Runnable {

    final TrackingActivity activity;

    TrackingTutorialRunnable(TrackingActivity activity){
        this.activity = activity;
    }

    @Override
    public void run() {

        ShowcaseView.Builder recordBuilder = new ShowcaseView.Builder(activity);
        recordBuilder.title("Start/Pause Recording.");
        recordBuilder.focusOn(activity.recordButton);
        // Each overlay has its own showOnce key, so the two are tracked separately.
        recordBuilder.showOnce("starttrack");
        ShowcaseView recordShowcase = recordBuilder.build();


        ShowcaseView.Builder locBuilder = new ShowcaseView.Builder(activity);
        locBuilder.title("Your Location.");
        locBuilder.showOnce("zoomloc");
        locBuilder.focusOn(activity.findViewById(R.id.get_current_location));
        ShowcaseView locShowcase = locBuilder.build();


        // A new queue replaces any earlier one on the activity, and the record overlay is added
        // before the location overlay.
        activity.showcaseSequence=new ShowcaseQueue();
        activity.showcaseSequence.add(recordShowcase);
        activity.showcaseSequence.add(locShowcase);

        activity.showcaseSequence.setCompleteListener(new CompletionCallback(this));

        activity.showcaseSequence.show();

    }
}
