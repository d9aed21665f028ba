/*
 * Wraps one shared ExoPlayer that plays one video at a time into a PlayerView. play builds a new
 * player, track selector and media source only when the URI changes or no player exists; otherwise
 * it reattaches the current player to the given view. Media is read through the cached
 * AnimatedVideoCacheFactory: progressive for type 1 and the default, DASH with a
 * TrackQualityDialog for type 2. As the player's listener, the class retries a source error once
 * with the fallback URI. release drops the player so the next play rebuilds it.
 */
package app.tracking;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.SurfaceView;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.video.VideoListener;

public class VideoPlayer implements Player.EventListener {
    private static VideoPlayer instance = null;

    /**
     * One meter is shared by every player built here and by the DASH HTTP source, so bandwidth
     * estimates carry over between videos.
     */
    private static final DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
    private AdaptiveTrackSelection.Factory trackSelectionFactory;
    /**
     * Replaced on every rebuild in play; showQualityDialog reads the current selector from here.
     */
    public DefaultTrackSelector trackSelector;
    /**
     * Assigned only when a type 2 player is built; other types leave the previous dialog in place.
     */
    public TrackQualityDialog qualityDialog;
    private SimpleExoPlayer player;
    /**
     * fallbackUri is kept for onPlayerError, and retried limits that fallback to one attempt per
     * play call.
     */
    private Uri videoUri, fallbackUri;
    private boolean playWhenReady, retried;
    private PlayerView playerView;
    private Context context;

    public static VideoPlayer getInstance(){
        if(instance == null){
            instance = new VideoPlayer();
        }

        return instance;
    }

    private DefaultTrackSelector createTrackSelector(){
        trackSelectionFactory = new AdaptiveTrackSelection.Factory();
        return new DefaultTrackSelector(trackSelectionFactory);
    }

    /**
     * Saves the current play-when-ready flag before pausing, so resume restores the earlier state
     * instead of always starting playback.
     */
    public void pause(){
        if(player != null){
            playWhenReady = player.getPlayWhenReady();
            player.setPlayWhenReady(false);
        }
    }

    /**
     * Does nothing once release has run or before play has built a player; the saved flag is false
     * until the first pause.
     */
    public void resume(){
        if(player != null){
            player.setPlayWhenReady(playWhenReady);
        }
    }

    /**
     * Setting player to null makes the next play rebuild even for the same URI, because play
     * checks player == null.
     */
    public void release(){
        if(player != null) {
            player.release();
        }
        player = null;
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

    }

    /**
     * Retries only once, only for source errors, only when a non-empty fallback URI exists, and
     * only below 100 ms of position. Example: a source error at 0 ms prepares the fallback as
     * progressive media, seeks to 1 ms and sets retried; a second source error is not retried.
     */
    @Override
    public void onPlayerError(ExoPlaybackException error) {
        if(fallbackUri != null && fallbackUri.toString().length() > 0 && !retried && error.type == ExoPlaybackException.TYPE_SOURCE) {
            if (player.getCurrentPosition() < 100) {
                MediaSource mediaSource = createMediaSource(1,
                        createDataSourceFactory(context, 1), fallbackUri);
                player.prepare(mediaSource);
                player.seekTo(player.getCurrentPosition() + 1);
                retried = true;
            }
        }
    }

    @Override
    public void onPositionDiscontinuity(int reason) {

    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    @Override
    public void onSeekProcessed() {

    }

    /**
     * The context is stored for the fallback path in onPlayerError, and retried is reset so each
     * play call allows one fallback attempt.
     */
    public void play(Context context, Uri videoUri, Uri fallbackUri, int type, PlayerView playerView, boolean fullscreen){
        this.context = context;
        retried = false;
        if(context != null && videoUri != null && playerView != null) {
            // For the same URI with a live player, the rebuild is skipped so the position and
            // buffer are kept, and the player is only moved to the new view below.
            if (!videoUri.equals(this.videoUri) || player == null) {
                this.playerView = playerView;
                this.videoUri = videoUri;
                this.fallbackUri = fallbackUri;

                // Each player gets a new selector; createTrackSelector also replaces
                // trackSelectionFactory, which createPlayer hands to the quality dialog for type
                // 2.
                trackSelector = createTrackSelector();
                // The player of an earlier URI is released before it is replaced.
                if (player != null) player.release();
                player = createPlayer(context, type, trackSelector, fullscreen);
                playerView.setPlayer(player);

                MediaSource mediaSource = createMediaSource(type, createDataSourceFactory(context, type), videoUri);
                player.prepare(mediaSource);
            }

            player.addListener(this);
            // Detaches any earlier surface before binding this view's surface; the cast requires
            // the PlayerView to use a SurfaceView.
            player.clearVideoSurface();


            player.setVideoSurfaceView((SurfaceView) playerView.getVideoSurfaceView());
            // Seeks 1 ms past the current position, and setPlayer runs again so that a reused
            // player is bound to this view as well.
            player.seekTo(player.getCurrentPosition() + 1);

            playerView.setPlayer(player);
        }
    }

    /**
     * Precondition: play must have built a player, since the field is null before that and after
     * release.
     */
    public void addVideoListener(VideoListener videoListener){
        player.addVideoListener(videoListener);
    }


    /**
     * Type 1 and the default build the same player; type 2 adds an explicit renderers factory and
     * load control and creates the quality dialog with the fullscreen flag.
     */
    private SimpleExoPlayer createPlayer(Context context, int type, DefaultTrackSelector trackSelector, boolean fullscreen){
        SimpleExoPlayer player;
        switch (type) {
            case 1:
                player = new SimpleExoPlayer.Builder(context).setTrackSelector(trackSelector).setBandwidthMeter(bandwidthMeter).build();
                break;
            case 2:
                player = new SimpleExoPlayer.Builder(context,
                new DefaultRenderersFactory(context)).setTrackSelector(trackSelector).setLoadControl(new DefaultLoadControl()).setBandwidthMeter(bandwidthMeter).build();

                qualityDialog = new TrackQualityDialog(trackSelector, trackSelectionFactory, fullscreen);
                break;
            default:
                player = new SimpleExoPlayer.Builder(context).setTrackSelector(trackSelector).setBandwidthMeter(bandwidthMeter).build();
        }

        return player;
    }

    /**
     * Every type returns the same singleton cache factory with a 104857600-byte (100 MiB) limit
     * and 5242880-byte (5 MiB) fragments; because the singleton keeps its first arguments, only
     * the first call's sizes take effect.
     */
    private DataSource.Factory createDataSourceFactory(Context context, int type) {
        DataSource.Factory factory;
        switch (type){
            case 2:
                factory = AnimatedVideoCacheFactory.getInstance(context,
                        104857600L, 5242880L);

                break;
            case 1:
                factory = AnimatedVideoCacheFactory.getInstance(context,
                        104857600L, 5242880L);
                break;
            default:
                factory = AnimatedVideoCacheFactory.getInstance(context,
                        104857600L, 5242880L);
                break;

        }

        return factory;
    }

    private MediaSource createMediaSource(int type, DataSource.Factory dataSourceFactory, Uri videoUri) {
        MediaSource mediaSource;
        switch (type){
            case 2:
                // For DASH, segment chunks come from a plain HTTP factory with user agent "ua" and
                // the shared meter, while the cached factory is passed as the manifest data
                // source.
                DefaultDashChunkSource.Factory dashChunkSourceFactory =
                        new DefaultDashChunkSource.Factory(new DefaultHttpDataSourceFactory("ua", bandwidthMeter));

                mediaSource =  new DashMediaSource.Factory(dashChunkSourceFactory, dataSourceFactory).createMediaSource(videoUri);
                break;
            case 1:
            default:
                mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(videoUri);
        }
        return mediaSource;
    }

    /**
     * Does nothing until the selector has mapped tracks; qualityDialog is set only by a type 2
     * player, and the dialog is opened for renderer index 0.
     */
    public void showQualityDialog(Activity activity){
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        if(mappedTrackInfo != null) {
            qualityDialog.showSelectionDialog(activity, "Video Quality", mappedTrackInfo, 0);
        }
    }
}
