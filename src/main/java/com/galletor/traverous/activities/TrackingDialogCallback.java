package com.galletor.traverous.activities;

import e.a.a.c_2;
import e.a.a.l_2;

class TrackingDialogCallback implements l_2.j_2 {

    final TrackingActivity activity;

    TrackingDialogCallback(TrackingActivity activity) {
        this.activity = activity;
    }

    /**
     * Any click reaching this callback confirms. The which argument is ignored.
     */
    @Override
    public void a(l_2 dialog, c_2 which) {
        activity.onDialogConfirmed();
    }
}
