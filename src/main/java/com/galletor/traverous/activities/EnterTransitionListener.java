package com.galletor.traverous.activities;

import android.transition.Transition;

/**
 * Sets up the collection's views once the shared-element enter transition has ended.
 * ImageLoadListener does the same when there is no transition.
 */
class EnterTransitionListener implements Transition.TransitionListener {
    final ViewCollectionActivity activity;

    EnterTransitionListener(ViewCollectionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTransitionStart(Transition transition) {
    }

    @Override
    public void onTransitionEnd(Transition transition) {
        // Removed first so a later transition on the same window does not set the views up again.
        transition.removeListener(this);
        activity.initViews();
    }

    @Override
    public void onTransitionCancel(Transition transition) {
    }

    @Override
    public void onTransitionPause(Transition transition) {
    }

    @Override
    public void onTransitionResume(Transition transition) {
    }
}
