/*
 * Plays a video full screen and keeps the screen on. When the intent marks the video as maximized,
 * playback goes through the shared VideoPlayer instance and the screen is locked to landscape.
 * Otherwise the activity creates its own VideoPlayer in onResume and releases it in onDestroy. A
 * URL containing .mpd gets type 2 and a visible quality button that opens the quality dialog.
 * onPause pauses whichever player is in use.
 */
package com.galletor.traverous.activities;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.google.android.exoplayer2.ui.PlayerView;
import com.traverous.R;

import app.tracking.VideoPlayer;

public class FullscreenExoVideoActivity extends Activity{

    public static String EXTRA_FALLBACK_URL = "fallbackUrl";
    public static String EXTRA_VIDEO_URL = "videoUrl";
    public static String EXTRA_WAS_MAXIMIZED = "wasMaximized";
    public static String EXTRA_IS_LANDSCAPE = "isLandscape";
    public static String EXTRA_AUTO_PLAY = "autoPlay";

    private String videoUrl;
    private String fallbackUrl;
    private boolean wasMaximized;
    private int videoType;
    private VideoPlayer player;
    private boolean paused = false;
    boolean landscape = false;
    private boolean autoPlay;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fullscreen_exo_video);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        videoUrl = getIntent().getStringExtra(EXTRA_VIDEO_URL);
        fallbackUrl = getIntent().getStringExtra(EXTRA_FALLBACK_URL);
        wasMaximized = getIntent().getBooleanExtra(EXTRA_WAS_MAXIMIZED,false);
        autoPlay = getIntent().getBooleanExtra(EXTRA_AUTO_PLAY, false);

        // The type is 2 for URLs containing .mpd and 1 for all others; for example, a path ending
        // in clip.mpd gives 2 and one ending in clip.mp4 gives 1. videoUrl must be present in the
        // intent, since contains is called on it.
        videoType = videoUrl.contains(".mpd")?2:1;

        // An empty fallback keeps Uri.parse in onResume from being given null.
        if(fallbackUrl == null)
            fallbackUrl = "";

        if(videoType == 2){

            ImageView qualityButton = findViewById(R.id.imgbtn_video_quality);
            qualityButton.setVisibility(View.VISIBLE);
            qualityButton.setOnClickListener(view -> {
                // player is only set for non-maximized playback, so the shared instance answers in
                // the maximized case.
                if(player!=null) {
                    player.showQualityDialog(FullscreenExoVideoActivity.this);
                }else{
                    VideoPlayer.getInstance().showQualityDialog(FullscreenExoVideoActivity.this);
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Only the player this activity created is released; the shared instance is left
        // unreleased.
        if(!this.wasMaximized)
            player.release();

        // Undoes the fullscreen flag that onResume set on the shared quality dialog.
        if(wasMaximized&&videoType==2)
            VideoPlayer.getInstance().qualityDialog.fullscreen = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(wasMaximized) {
            VideoPlayer.getInstance().pause();
        }else{
            // player is created in onResume, which runs before onPause, so it is non-null here.
            player.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        PlayerView exoPlayerView = findViewById(R.id.fullscreen_player_view);
        if(wasMaximized) {
            VideoPlayer.getInstance().play(getApplicationContext(), Uri.parse(videoUrl),Uri.parse(fallbackUrl),videoType,exoPlayerView,true);
            VideoPlayer.getInstance().resume();

            if(videoType==2){
                VideoPlayer.getInstance().qualityDialog.fullscreen = true;
            }
            // Landscape is forced only in the maximized case.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        }else{
            // The own VideoPlayer is created on the first resume; later resumes play on in it.
            if (player == null) player = new VideoPlayer();
            player.play(getApplicationContext(), Uri.parse(videoUrl),Uri.parse(fallbackUrl),videoType,exoPlayerView,true);
            player.resume();
            player.addVideoListener(new OrientationVideoListener(this));
        }
        // EXTRA_AUTO_PLAY starts playback on the first resume only; later resumes restore the state
        // that onPause saved.
        if (autoPlay && exoPlayerView.getPlayer() != null) {
            exoPlayerView.getPlayer().setPlayWhenReady(true);
            autoPlay = false;
        }
    }
}
