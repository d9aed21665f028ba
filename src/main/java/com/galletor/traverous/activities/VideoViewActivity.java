/*
 * Opens the intent's video and keeps track of where playback stopped: onCreate builds the view,
 * controls and listeners and starts loading, onPause records the position and pauses,
 * onSaveInstanceState hands that position to the next onCreate, and onDestroy closes a dialog
 * still on screen. The loading dialog is closed either by the prepared listener or by the error
 * listener below.
 */
package com.galletor.traverous.activities;

import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.galletor.traverous.ui.DialogUtils;
import com.traverous.R;

/**
 * Plays one video (EXTRA_VIDEO_URL, a URL or a file path) in a VideoView with the platform media
 * controls. A progress dialog shows until VideoPreparedListener finds the video ready; the
 * position survives a restart, and a restored video waits paused there.
 */
public class VideoViewActivity extends AppCompatActivity {

    /**
     * Intent extra key read in onCreate; without it the activity finishes at once.
     */
    public static final String EXTRA_VIDEO_URL = "videoUrl";
    private static final String STATE_POSITION = "position";

    MaterialDialog progressDialog;
    VideoView videoView;
    /**
     * Playback position in milliseconds; 0 starts playing at once.
     */
    int position = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_view);
        if (savedInstanceState != null) {
            // Restored from the value onSaveInstanceState stored; 0 when nothing was saved.
            position = savedInstanceState.getInt(STATE_POSITION, 0);
        }

        String videoUrl = getIntent().getStringExtra(EXTRA_VIDEO_URL);
        if (videoUrl == null) {
            // Leaves progressDialog and videoView null, which is why onPause and onDestroy check
            // for null.
            finish();
            return;
        }

        progressDialog = DialogUtils.createTextDialog(this, null, getString(R.string.video_loading));
        progressDialog.show();

        videoView = findViewById(R.id.video_view);
        MediaController controller = new MediaController(this);
        controller.setAnchorView(videoView);
        videoView.setMediaController(controller);
        videoView.setOnPreparedListener(new VideoPreparedListener(this));
        videoView.setOnErrorListener((mp, what, extra) -> {
            progressDialog.dismiss();
            Toast.makeText(this, R.string.video_play_failed, Toast.LENGTH_LONG).show();
            // True marks the error as handled, so VideoView shows no error dialog of its own and
            // the toast takes its place.
            return true;
        });
        videoView.setVideoURI(Uri.parse(videoUrl));
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoView != null) {
            position = videoView.getCurrentPosition();
            videoView.pause();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_POSITION, position);
    }

    @Override
    protected void onDestroy() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }
}
