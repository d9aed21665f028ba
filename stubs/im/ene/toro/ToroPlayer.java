// Stand-in for Toro's im.ene.toro.ToroPlayer (Toro is not served by any registry): the contract of a
// view holder that a Container can initialize, play, pause and release.
package im.ene.toro;

import android.view.View;

import im.ene.toro.media.PlaybackInfo;
import im.ene.toro.widget.Container;

public interface ToroPlayer {

    /** The view that shows the playback (a PlayerView, or a nested Container). */
    View getPlayerView();

    /** The current playback state, to be saved by the Container. */
    PlaybackInfo getCurrentPlaybackInfo();

    /** Prepares the player, starting from the given state. Called once before the first play(). */
    void initialize(Container container, PlaybackInfo playbackInfo);

    void play();

    void pause();

    boolean isPlaying();

    void release();

    /** Whether this player may be picked now (usually: enough of it is visible). */
    boolean wantsToPlay();

    /** The position of this player in its Container's adapter. */
    int getPlayerOrder();

    /** Playback events a helper reports to its player. */
    interface EventListener {

        void onFirstFrameRendered();

        void onBuffering();

        void onPlaying();

        void onPaused();

        void onCompleted();
    }
}
