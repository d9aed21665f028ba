/*
 * Copies the playback position in milliseconds to the owner's seek bar, then reposts itself
 * through the owner's handler every second.
 */
package app.tracking;

class ProgressTicker implements Runnable {
    final MusicPlayer owner;

    ProgressTicker(MusicPlayer owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        int progress = owner.mediaPlayer.getCurrentPosition();
        owner.seekBar.setProgress(progress);
        owner.handler.postDelayed(this, 1000);
    }
}
