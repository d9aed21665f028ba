/*
 * Once the overlay reports completion, opens the battery optimisation dialog on the tracking
 * activity held by the owning tutorial runnable.
 */
package com.galletor.traverous.activities;

import app.tracking.AppUtils;

import lib.overlay.widget.CompletionListener;

class CompletionCallback implements CompletionListener {

    final TrackingTutorialRunnable owner;

    CompletionCallback(TrackingTutorialRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void onComplete() {
        AppUtils.showBatteryOptimizeDialog(owner.activity);
    }
}
