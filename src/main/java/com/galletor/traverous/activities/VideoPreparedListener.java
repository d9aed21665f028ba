/*
 * Once the video is prepared, it dismisses the loading dialog and seeks to the activity's stored
 * position. Playback starts automatically only when that position is zero.
 */
package com.galletor.traverous.activities;

import android.media.MediaPlayer;

class VideoPreparedListener implements MediaPlayer.OnPreparedListener {

    final VideoViewActivity activity;

    VideoPreparedListener(VideoViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        activity.progressDialog.dismiss();
        activity.videoView.seekTo(activity.position);
        // A nonzero position leaves the video paused at that point instead of playing it.
        if (activity.position == 0) {
            activity.videoView.start();
        } else {
            activity.videoView.pause();
        }
    }
}
