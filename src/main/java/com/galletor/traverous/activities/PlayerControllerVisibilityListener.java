/*
 * Passes each visibility value the controller reports straight to ViewJourneyActivity's
 * buttonsHeader through its package-private field. The header therefore needs to be inflated
 * before the controller first changes visibility.
 */
package com.galletor.traverous.activities;

import com.google.android.exoplayer2.ui.PlayerControlView;

/**
 * The overlay buttons (back, map toggle, fullscreen) appear and disappear with the player's
 * controller.
 */
class PlayerControllerVisibilityListener implements PlayerControlView.VisibilityListener {
    final ViewJourneyActivity activity;

    PlayerControllerVisibilityListener(ViewJourneyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onVisibilityChange(int visibility) {
        activity.buttonsHeader.setVisibility(visibility);
    }
}
