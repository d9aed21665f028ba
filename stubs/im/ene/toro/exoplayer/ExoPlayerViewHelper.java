// Stand-in for Toro's im.ene.toro.exoplayer.ExoPlayerViewHelper (Toro's ExoPlayer extension is not
// served by any registry): binds a SimpleExoPlayer (ExoPlayer 2.14) playing one media Uri to the
// PlayerView of a ToroPlayer, and reports playback events to the registered EventListeners.
package im.ene.toro.exoplayer;

import android.net.Uri;
import android.view.View;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.util.MimeTypes;

import im.ene.toro.ToroPlayer;
import im.ene.toro.media.PlaybackInfo;
import im.ene.toro.widget.Container;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class ExoPlayerViewHelper {

    private final ToroPlayer player;
    private final Uri mediaUri;
    private final String fileExt;
    private final Set<ToroPlayer.EventListener> eventListeners = new CopyOnWriteArraySet<>();
    private final PlaybackInfo playbackInfo = new PlaybackInfo();
    private SimpleExoPlayer exoPlayer;

    private final Player.Listener playerListener = new Player.Listener() {
        @Override
        public void onPlaybackStateChanged(int state) {
            dispatchState();
        }

        @Override
        public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
            dispatchState();
        }

        @Override
        public void onRenderedFirstFrame() {
            for (ToroPlayer.EventListener listener : eventListeners) {
                listener.onFirstFrameRendered();
            }
        }
    };

    /**
     * @param player  the player whose getPlayerView() is a PlayerView.
     * @param uri     the media to play.
     * @param fileExt the media's type as a file extension ("mpd" for DASH, "m3u8" for HLS; other
     *                types are inferred from the Uri).
     */
    public ExoPlayerViewHelper(ToroPlayer player, Uri uri, String fileExt) {
        if (!(player.getPlayerView() instanceof PlayerView)) {
            throw new IllegalArgumentException("Player's view must be a PlayerView");
        }
        this.player = player;
        this.mediaUri = uri;
        this.fileExt = fileExt;
    }

    /** Creates the ExoPlayer (once), prepares the media and seeks to the given state. */
    public void initialize(Container container, PlaybackInfo playbackInfo) {
        if (playbackInfo != null) {
            this.playbackInfo.setResumeWindow(playbackInfo.getResumeWindow());
            this.playbackInfo.setResumePosition(playbackInfo.getResumePosition());
        }
        if (exoPlayer == null) {
            View view = player.getPlayerView();
            exoPlayer = new SimpleExoPlayer.Builder(view.getContext()).build();
            exoPlayer.addListener(playerListener);
            exoPlayer.setMediaItem(new MediaItem.Builder()
                    .setUri(mediaUri)
                    .setMimeType(mimeTypeOf(fileExt))
                    .build());
            exoPlayer.setPlayWhenReady(false);
            ((PlayerView) view).setPlayer(exoPlayer);
            exoPlayer.prepare();
        }
        if (this.playbackInfo.getResumeWindow() != C.INDEX_UNSET) {
            exoPlayer.seekTo(this.playbackInfo.getResumeWindow(),
                    Math.max(0, this.playbackInfo.getResumePosition()));
        }
    }

    public void addPlayerEventListener(ToroPlayer.EventListener listener) {
        if (listener != null) {
            eventListeners.add(listener);
        }
    }

    public void play() {
        if (exoPlayer != null) {
            exoPlayer.setPlayWhenReady(true);
        }
    }

    public void pause() {
        if (exoPlayer != null) {
            exoPlayer.setPlayWhenReady(false);
        }
    }

    /** @return whether the player is set to play (it may still be buffering). */
    public boolean isPlaying() {
        return exoPlayer != null && exoPlayer.getPlayWhenReady();
    }

    /** @return a copy of the current state (window and position) of the player. */
    public PlaybackInfo getLatestPlaybackInfo() {
        updatePlaybackInfo();
        return new PlaybackInfo(playbackInfo.getResumeWindow(), playbackInfo.getResumePosition());
    }

    /** Releases the ExoPlayer and unbinds it from the view; initialize() creates a new one. */
    public void release() {
        if (exoPlayer != null) {
            updatePlaybackInfo();
            View view = player.getPlayerView();
            if (view instanceof PlayerView && ((PlayerView) view).getPlayer() == exoPlayer) {
                ((PlayerView) view).setPlayer(null);
            }
            exoPlayer.removeListener(playerListener);
            exoPlayer.release();
            exoPlayer = null;
        }
        eventListeners.clear();
    }

    private void updatePlaybackInfo() {
        if (exoPlayer != null && exoPlayer.getPlaybackState() != Player.STATE_IDLE) {
            playbackInfo.setResumeWindow(exoPlayer.getCurrentWindowIndex());
            playbackInfo.setResumePosition(exoPlayer.isCurrentWindowSeekable()
                    ? Math.max(0, exoPlayer.getCurrentPosition()) : C.TIME_UNSET);
        }
    }

    private void dispatchState() {
        if (exoPlayer == null) {
            return;
        }
        int state = exoPlayer.getPlaybackState();
        for (ToroPlayer.EventListener listener : eventListeners) {
            if (state == Player.STATE_BUFFERING) {
                listener.onBuffering();
            } else if (state == Player.STATE_READY) {
                if (exoPlayer.getPlayWhenReady()) {
                    listener.onPlaying();
                } else {
                    listener.onPaused();
                }
            } else if (state == Player.STATE_ENDED) {
                listener.onCompleted();
            }
        }
    }

    private static String mimeTypeOf(String fileExt) {
        if (fileExt == null) {
            return null;
        }
        switch (fileExt.toLowerCase()) {
            case "mpd":
                return MimeTypes.APPLICATION_MPD;
            case "m3u8":
                return MimeTypes.APPLICATION_M3U8;
            default:
                return null;
        }
    }
}
