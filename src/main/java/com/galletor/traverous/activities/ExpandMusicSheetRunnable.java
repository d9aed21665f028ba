package com.galletor.traverous.activities;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * Opens the music sheet and then fetches the category's music into it.
 */
class ExpandMusicSheetRunnable implements Runnable {
    final MusicActivity activity;

    ExpandMusicSheetRunnable(MusicActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
        activity.loadMusic();
    }
}
