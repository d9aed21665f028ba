package com.galletor.traverous.activities;

import android.content.pm.ActivityInfo;

import com.google.android.exoplayer2.video.VideoListener;

/**
 * Turns the screen to match the video once its size is known: landscape for wide videos,
 * portrait otherwise.
 */
class OrientationVideoListener implements VideoListener {
    final FullscreenExoVideoActivity activity;

    OrientationVideoListener(FullscreenExoVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        // A rotation of 90 or 270 degrees that the renderer has not applied swaps the sides.
        boolean rotated = unappliedRotationDegrees == 90 || unappliedRotationDegrees == 270;
        float shownWidth = (rotated ? height : width) * pixelWidthHeightRatio;
        float shownHeight = rotated ? width : height;
        boolean wide = shownWidth > shownHeight;
        if (wide != activity.landscape || activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
            activity.landscape = wide;
            activity.setRequestedOrientation(wide ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }
}
