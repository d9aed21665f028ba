/*
 * Lets the user pick a slice of a video and writes that slice to a new file. onCreate reads the
 * duration and sets up the two seek bars, whose listener keeps startMs and endMs in range and
 * moves the preview. The preview button plays from startMs while previewStopper watches for endMs.
 * The done button hands the range to trim, which runs copyRange on a worker thread and posts the
 * outcome back through the main-thread handler, where the result is set and the screen closes.
 */
package com.galletor.traverous.activities;

import android.content.Intent;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.galletor.traverous.ui.DialogUtils;
import com.traverous.R;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Trims a video to at most MAX_LENGTH_MS: the "videoPath" extra is the source file, two seek bars
 * choose the start and the end, and the chosen part is copied, without re-encoding, into a new
 * MP4 file whose path comes back as the "videoPath" result extra (RESULT_OK).
 */
public class VideoTrimActivity extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * The longest video JourneyOverviewFragment adds without trimming.
     */
    static final int MAX_LENGTH_MS = 10 * 1000;

    private String videoPath;
    /**
     * Length of the source in milliseconds and the max of both seek bars; it is always positive
     * once onCreate gets past its check.
     */
    private int durationMs;
    /**
     * Together with endMs, the chosen range in ms; onProgressChanged keeps 0 <= startMs < endMs <=
     * durationMs.
     */
    private int startMs;
    private int endMs;

    private VideoView videoView;
    private SeekBar startSeek;
    private SeekBar endSeek;
    private TextView rangeText;
    private MaterialDialog progressDialog;
    /**
     * Main-thread handler shared by the previewStopper polling and by the worker thread in trim to
     * get back onto the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Stops the preview once it reaches the chosen end.
     */
    private final Runnable previewStopper = new Runnable() {
        @Override
        public void run() {
            // Polls every 100 ms while playing; if playback has already stopped for another
            // reason, it stops posting itself.
            if (videoView.isPlaying() && videoView.getCurrentPosition() >= endMs) {
                videoView.pause();
            } else if (videoView.isPlaying()) {
                handler.postDelayed(this, 100);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_trim);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.trim_title);
        }

        videoPath = getIntent().getStringExtra("videoPath");
        // readDuration returns 0 for any unreadable file, so a missing extra and a bad file both
        // end up in the branch below.
        durationMs = videoPath == null ? 0 : readDuration(videoPath);
        if (durationMs <= 0) {
            Toast.makeText(this, R.string.trim_unreadable, Toast.LENGTH_LONG).show();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        startMs = 0;
        // The initial range is the first MAX_LENGTH_MS, or the whole video if it is shorter; e.g.
        // 25000 ms gives 0 to 10000.
        endMs = Math.min(durationMs, MAX_LENGTH_MS);

        videoView = findViewById(R.id.video_trim_preview);
        startSeek = findViewById(R.id.seek_trim_start);
        endSeek = findViewById(R.id.seek_trim_end);
        rangeText = findViewById(R.id.txt_trim_range);
        // Seek bar progress is in milliseconds, so a bar's position maps straight onto startMs or
        // endMs.
        startSeek.setMax(durationMs);
        endSeek.setMax(durationMs);
        startSeek.setProgress(startMs);
        endSeek.setProgress(endMs);
        startSeek.setOnSeekBarChangeListener(this);
        endSeek.setOnSeekBarChangeListener(this);
        findViewById(R.id.btn_trim_preview).setOnClickListener(this);
        findViewById(R.id.btn_trim_done).setOnClickListener(this);
        showRange();

        videoView.setVideoPath(videoPath);
        // Once loaded, the preview shows the frame at the start of the range.
        videoView.setOnPreparedListener(mp -> videoView.seekTo(startMs));

        progressDialog = DialogUtils.createTextDialog(this, null, getString(R.string.trim_progress));
    }

    private static int readDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // A malformed value throws NumberFormatException, which is a RuntimeException, so it
            // also yields 0.
            return duration == null ? 0 : Integer.parseInt(duration);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    private void showRange() {
        rangeText.setText(getString(R.string.trim_range, formatTime(startMs), formatTime(endMs),
                (endMs - startMs) / 1000f));
    }

    private static String formatTime(int ms) {
        int seconds = ms / 1000;
        // Minutes, two-digit seconds and tenths; e.g. 65432 ms gives 1:05.4.
        return String.format(Locale.US, "%d:%02d.%d", seconds / 60, seconds % 60, (ms % 1000) / 100);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The setProgress calls below come back here with fromUser false, so returning early
        // avoids clamping the values that were just set a second time.
        if (!fromUser) {
            return;
        }
        // The chosen part is kept between 1 s (or the whole video, if shorter) and MAX_LENGTH_MS,
        // by moving the other end along.
        int minLength = Math.min(1000, durationMs);
        // Example with durationMs 25000: dragging start to 24800 caps startMs at 24000 and pushes
        // endMs to 25000; dragging end to 15000 with startMs 0 pulls startMs up to 5000.
        if (seekBar == startSeek) {
            startMs = Math.min(progress, durationMs - minLength);
            if (endMs - startMs > MAX_LENGTH_MS) endMs = startMs + MAX_LENGTH_MS;
            if (endMs - startMs < minLength) endMs = startMs + minLength;
        } else {
            endMs = Math.max(progress, minLength);
            if (endMs - startMs > MAX_LENGTH_MS) startMs = endMs - MAX_LENGTH_MS;
            if (endMs - startMs < minLength) startMs = endMs - minLength;
        }
        startSeek.setProgress(startMs);
        endSeek.setProgress(endMs);
        showRange();
        // The preview jumps to whichever end was dragged.
        videoView.seekTo(seekBar == startSeek ? startMs : endMs);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Pausing while dragging keeps playback from running on past the frame being chosen.
        videoView.pause();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_trim_preview) {
            videoView.seekTo(startMs);
            videoView.start();
            // Removing any pending poller first means pressing the button repeatedly still leaves
            // only one poller running.
            handler.removeCallbacks(previewStopper);
            handler.postDelayed(previewStopper, 100);
        } else if (v.getId() == R.id.btn_trim_done) {
            videoView.pause();
            trim();
        }
    }

    /**
     * Copies the chosen part off the main thread and returns its path to the caller.
     */
    private void trim() {
        // Falls back to internal storage when no external files folder is available.
        File folder = getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        if (folder == null) {
            folder = getFilesDir();
        }
        final File output = new File(folder, "VID_TRIM_" + System.currentTimeMillis() + ".mp4");
        // The long multiplier keeps the microsecond values from overflowing int; in int
        // arithmetic, any time above 2147483 ms would overflow.
        final long startUs = startMs * 1000L;
        final long endUs = endMs * 1000L;
        progressDialog.show();
        new Thread(() -> {
            boolean done;
            try {
                copyRange(videoPath, output.getPath(), startUs, endUs);
                done = true;
            } catch (Exception e) {
                e.printStackTrace();
                // A partly written file is removed so a failure leaves nothing behind; the user
                // stays on the screen and can try again.
                output.delete();
                done = false;
            }
            final boolean success = done;
            handler.post(() -> {
                // The activity may be gone by the time the copy finishes; in that case the outcome
                // is dropped.
                if (isDestroyed()) {
                    return;
                }
                progressDialog.dismiss();
                if (success) {
                    setResult(RESULT_OK, new Intent().putExtra("videoPath", output.getPath()));
                    finish();
                } else {
                    Toast.makeText(this, R.string.trim_failed, Toast.LENGTH_LONG).show();
                }
            });
        }).start();
    }

    /**
     * Copies the audio and video samples between startUs and endUs from source into a new MP4 at
     * target. The copy starts at the key frame at or before startUs, and its times start at 0.
     */
    static void copyRange(String source, String target, long startUs, long endUs) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        try {
            extractor.setDataSource(source);
            muxer = new MediaMuxer(target, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);

            Map<Integer, Integer> trackMap = new HashMap<>();
            // The sample buffer starts at 1 MiB and grows to the largest max input size any kept
            // track declares, so readSampleData has room for one whole sample.
            int bufferSize = 1024 * 1024;
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime != null && (mime.startsWith("video/") || mime.startsWith("audio/"))) {
                    extractor.selectTrack(i);
                    // Maps each extractor track index to its muxer track index; every track has to
                    // be added before muxer.start().
                    trackMap.put(i, muxer.addTrack(format));
                    if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                        bufferSize = Math.max(bufferSize, format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
                    }
                }
            }
            if (trackMap.isEmpty()) {
                throw new IOException("No audio or video track in " + source);
            }

            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(source);
                String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                if (rotation != null) {
                    // The source rotation is carried over as a hint, which also has to be set
                    // before start().
                    muxer.setOrientationHint(Integer.parseInt(rotation));
                }
            } finally {
                retriever.release();
            }

            extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            // baseUs is the key frame time the copy really starts from, which may be earlier than
            // startUs; getSampleTime gives -1 when there is no sample, hence the max.
            long baseUs = Math.max(0, extractor.getSampleTime());

            ByteBuffer buffer = ByteBuffer.allocate(bufferSize);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            muxer.start();
            while (true) {
                int size = extractor.readSampleData(buffer, 0);
                if (size < 0) {
                    break;
                }
                long sampleTime = extractor.getSampleTime();
                // Tracks are read interleaved, so the first sample of any track past endUs ends
                // the copy for all tracks.
                if (sampleTime > endUs) {
                    break;
                }
                Integer targetTrack = trackMap.get(extractor.getSampleTrackIndex());
                // Samples of another track from before the key frame are left out.
                if (targetTrack != null && sampleTime >= baseUs) {
                    info.offset = 0;
                    info.size = size;
                    // Times are shifted so the output starts at 0: with startUs 3200000 and a key
                    // frame at 2000000, a sample at 2500000 is written at 500000.
                    info.presentationTimeUs = sampleTime - baseUs;
                    info.flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0
                            ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
                    muxer.writeSampleData(targetTrack, buffer, info);
                }
                extractor.advance();
            }
            // stop() runs only when the whole loop has finished; after an exception, only the
            // releases below run.
            muxer.stop();
        } finally {
            extractor.release();
            if (muxer != null) {
                try {
                    // A failing release is swallowed so it does not replace an exception that is
                    // already on its way out.
                    muxer.release();
                } catch (IllegalStateException ignored) {
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up navigation counts as cancelling, so the caller gets no path.
            setResult(RESULT_CANCELED);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Keeps the preview poller from touching the view after destruction, and dismisses an open
        // dialog so its window does not outlive the activity.
        handler.removeCallbacks(previewStopper);
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }
}
