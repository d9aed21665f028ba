/*
 * Finishes setting up a MusicPlayer once its MediaPlayer is ready: it records the prepared state,
 * starts or pauses playback with the matching icon, shows the track length and starts the progress
 * updates.
 */
package app.tracking;

import android.media.MediaPlayer;

import com.traverous.R;

import java.util.concurrent.TimeUnit;

class PreparedListener implements MediaPlayer.OnPreparedListener {
    final MusicPlayer owner;
    final boolean autoPlay;

    PreparedListener(MusicPlayer owner, boolean autoPlay) {
        this.owner = owner;
        this.autoPlay = autoPlay;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // A player released before preparation finished is left untouched.
        if (owner.released) return;
        owner.prepared = true;
        // Playback always starts first. Without autoPlay it is paused at once and shows the play
        // icon.
        mp.start();
        if (!autoPlay) {
            owner.pause();
            owner.setPlayIcon(R.drawable.aw_ic_play);
        } else {
            owner.setPlayIcon(R.drawable.aw_ic_pause);
        }
        // Example: 125000 ms gives 2 minutes, and 125 - 120 = 5 seconds, shown as 02:05.
        String time = String.format(
                "%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(owner.mediaPlayer.getDuration()),
                TimeUnit.MILLISECONDS.toSeconds(owner.mediaPlayer.getDuration()) -
                        TimeUnit.MINUTES.toSeconds(
                                TimeUnit.MILLISECONDS.toMinutes(
                                        owner.mediaPlayer.getDuration())
                        )
        );
        owner.songLengthView.setText(time);
        // The seek bar range is the duration in milliseconds.
        owner.seekBar.setMax(mp.getDuration());
        owner.activity.runOnUiThread(owner.progressTask);
    }
}
