package com.galletor.traverous.activities;

import com.traverous.R;

import lib.overlay.widget.ShowcaseQueue;
import lib.overlay.widget.ShowcaseView;

/**
 * Builds two showcase steps, for recordButton and then the current-location button, adds them in
 * that order to a new showcaseSequence on the activity, and starts the sequence.
 */
class TrackingTutorialRunnable implements Runnable {

    final TrackingActivity activity;

    TrackingTutorialRunnable(TrackingActivity activity){
        this.activity = activity;
    }

    @Override
    public void run() {

        ShowcaseView.Builder stopBuilder = new ShowcaseView.Builder(activity);
        stopBuilder.title("Start/Pause Recording.");
        stopBuilder.focusOn(activity.recordButton);
        stopBuilder.showOnce("starttrack");
        ShowcaseView stopShowcase = stopBuilder.build();


        ShowcaseView.Builder locBuilder = new ShowcaseView.Builder(activity);
        locBuilder.title("Your Location.");
        locBuilder.showOnce("zoomloc");
        locBuilder.focusOn(activity.findViewById(R.id.get_current_location));
        ShowcaseView locShowcase = locBuilder.build();


        activity.showcaseSequence=new ShowcaseQueue();
        activity.showcaseSequence.add(stopShowcase);
        activity.showcaseSequence.add(locShowcase);

        activity.showcaseSequence.setCompleteListener(new CompletionCallback(this));

        activity.showcaseSequence.show();

    }
}
