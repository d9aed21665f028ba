package com.galletor.traverous.activities;

import com.traverous.R;

import lib.overlay.widget.e_2;
import lib.overlay.widget.p_2;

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

        p_2.a_2 stopBuilder = new p_2.a_2(activity);
        stopBuilder.b("Start/Pause Recording.");
        stopBuilder.a(activity.recordButton);
        stopBuilder.a("starttrack");
        p_2 stopShowcase=stopBuilder.a();


        p_2.a_2 locBuilder=new p_2.a_2(activity);
        locBuilder.b("Your Location.");
        locBuilder.a("zoomloc");
        locBuilder.a(activity.findViewById(R.id.get_current_location));
        p_2 locShowcase=locBuilder.a();


        activity.showcaseSequence=new e_2();
        activity.showcaseSequence.a(stopShowcase);
        activity.showcaseSequence.a(locShowcase);

        activity.showcaseSequence.a(new CompletionCallback(this));

        activity.showcaseSequence.a();

    }
}
