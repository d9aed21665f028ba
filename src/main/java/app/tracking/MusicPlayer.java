/*
 * Drives playback of a playlist of Contact records through one MediaPlayer and binds it to a
 * player view: cover image, title and artist text, play/pause, previous and next buttons, a
 * circular seek bar and an audio visualizer. The constructor builds a one-track playlist from
 * saved preferences or a built-in default but prepares no audio. loadTrack resets the player,
 * points it at the track's audio URL and prepares it asynchronously. The prepared flag gates the
 * user controls and pause, play and release, so they do nothing while it is false. resumePosition
 * carries the playback offset between pause, seek-bar drags and the next play.
 */
package app.tracking;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cleveroad.audiovisualization.AudioVisualization;
import com.cleveroad.audiovisualization.DbmHandler;
import com.cleveroad.audiovisualization.VisualizerDbmHandler;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.galletor.traverous.ui.CircularSeekBar;
import com.traverous.R;

import de.hdodenhof.circleimageview.CircleImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import app.model2.Contact;

import java.util.ArrayList;

public class MusicPlayer
        implements View.OnClickListener, MediaPlayer.OnErrorListener, CircularSeekBar.OnCircularSeekBarChangeListener {
    /**
     * loadTrack clears this before each asynchronous prepare; while it is false, clicks, seeks,
     * play, pause and release return at once.
     */
    boolean prepared = false;
    /**
     * Set by release to mark the player as freed; loadTrack clears it again.
     */
    boolean released = false;
    MediaPlayer mediaPlayer;
    /**
     * Bound to the Looper of the thread that constructs this player; pause, loadTrack and release
     * clear all of its pending callbacks and messages.
     */
    Handler handler = new Handler();
    /**
     * Created with a reference back to this player and started by play on the UI thread.
     */
    Runnable progressTask = new ProgressTicker(this);
    final Activity activity;
    final TextView songLengthView;
    final CircularSeekBar seekBar;
    private final CircleImageView coverImage;
    private final FloatingActionButton playPauseButton;
    private final ImageButton nextButton;
    private final ImageButton prevButton;
    private final TextView songNameView;
    private final TextView artistView;
    private final RequestManager imageLoader;
    private Context context;
    private ArrayList<Contact> tracks;
    private String playlistId;
    /**
     * Index into tracks of the loaded track; setPlaylist resets it to 0, and playNext and
     * playPrevious keep it within the list bounds.
     */
    private int trackIndex;
    /**
     * Millisecond offset that play() seeks to. pause() and a drag of the seek bar capture it;
     * setPlaylist and loadTrack reset it to 0.
     */
    private int resumePosition = 0;

    private AudioVisualization visualizerView;
    private View rootView;

    public MusicPlayer(Context activityContext, Activity activityComponent, View parrentView) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activityContext);
        ArrayList<Contact> contactList = new ArrayList<>();

        // A saved track is detected by its id key alone. Its preference values are packed into
        // Contact fields: name holds the id, email the title, avatar URL the artist, phone the
        // category (default "default"), website the audio URL, location the cover URL (default
        // null) and bio the credits URL.
        if (sp.getString("TRACK_MUSIC_ID", null) != null) {
            Contact c = new Contact();
            c.setName(sp.getString("TRACK_MUSIC_ID", ""));
            c.setEmail(sp.getString("TRACK_MUSIC_NAME", ""));
            c.setAvatarUrl(sp.getString("TRACK_MUSIC_ARTIST", ""));
            c.setPhone(sp.getString("TRACK_MUSIC_CATEGORY", "default"));
            c.setWebsite(sp.getString("TRACK_MUSIC_AUDIO_URL", ""));
            c.setLocation(sp.getString("TRACK_MUSIC_COVER_URL", null));
            c.setBio(sp.getString("TRACK_MUSIC_CREDITS_URL", ""));

            contactList.add(c);
        } else {
            // Without a saved id the playlist is a single built-in default track.
            Contact main = new Contact(
                    "QUbkp9Dn2n",
                    "Journey",
                    "The Last",
                    "https://media-files.example/f13f6648a17fe75351e808c1945946c6_thelast.jpg",
                    "action",
                    "https://www.youtube.com/watch?v=tgKyNFF3p7k",
                    "https://media-files.example/ff7e8acd147cc55b77f735ea91d581ca_journey.mp3");
            contactList.add(main);
        }

        // Runs before the view fields are bound; it only sets the list, index 0 and offset 0 and
        // prepares no audio, so loadTrack must be called before anything plays.
        this.setPlaylist("default", contactList);

        context = activityContext;
        activity = activityComponent;

        imageLoader = Glide.with(activityContext);

        mediaPlayer = new MediaPlayer();
        // With looping on, a finished track restarts itself rather than advancing to the next one.
        mediaPlayer.setLooping(true);
        mediaPlayer.setOnErrorListener(this);
        rootView = parrentView;

        visualizerView = parrentView.findViewById(R.id.visualizer_view);
        coverImage = parrentView.findViewById(R.id.img_music_cover);
        playPauseButton = parrentView.findViewById(R.id.play_pause_toggle);
        nextButton = parrentView.findViewById(R.id.imgbtn_next);
        prevButton = parrentView.findViewById(R.id.imgbtn_prev);
        songNameView = parrentView.findViewById(R.id.txt_songname);
        artistView = parrentView.findViewById(R.id.txt_artist);
        songLengthView = parrentView.findViewById(R.id.txt_song_length);

        seekBar = parrentView.findViewById(R.id.circular_seekbar);
        seekBar.setOnSeekBarChangeListener(this);

        playPauseButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        prevButton.setOnClickListener(this);
        // The artist text is registered too, but onClick has no case for it, so its clicks reach
        // the default branch.
        artistView.setOnClickListener(this);

        // Set while the player is still idle, before any data source is given.
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
    }

    @Override
    public void onClick(View view) {
        // Clicks are ignored until the current track is prepared, so a tap during loading is not
        // queued.
        if (!prepared) {
            return;
        }

        switch (view.getId()) {
            case R.id.imgbtn_prev:
                playPrevious();
                break;
            case R.id.imgbtn_next:
                playNext();
                break;
            case R.id.play_pause_toggle:
                // The toggle follows the player's real state, not the icon shown.
                if (mediaPlayer.isPlaying()) {
                    pause();
                } else {
                    play();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Only logs; for MEDIA_ERROR_UNKNOWN the extra code is compared against each known detail
        // code in turn.
        if (MediaPlayer.MEDIA_ERROR_UNKNOWN == what) {
            Log.d("MusicPlayer", "MEDIA_ERROR_UNKNOWN");

            if (MediaPlayer.MEDIA_ERROR_IO == extra) {
                Log.e("MusicPlayer", "MEDIA_ERROR_IO");
            }
            if (MediaPlayer.MEDIA_ERROR_MALFORMED == extra) {
                Log.e("MusicPlayer", "MEDIA_ERROR_MALFORMED");
            }
            if (MediaPlayer.MEDIA_ERROR_UNSUPPORTED == extra) {
                Log.e("MusicPlayer", "MEDIA_ERROR_UNSUPPORTED");
            }
            if (MediaPlayer.MEDIA_ERROR_TIMED_OUT == extra) {
                Log.e("MusicPlayer", "MEDIA_ERROR_TIMED_OUT");
            }
        } else if (MediaPlayer.MEDIA_ERROR_SERVER_DIED == what) {
            Log.e("MusicPlayer", "MEDIA_ERROR_SERVER_DIED");
        }

        // Returning true marks the error handled, so MediaPlayer does not go on to call an
        // OnCompletionListener.
        return true;
    }

    private void playNext() {
        if (!prepared) {
            return;
        } else if (trackIndex < tracks.size() - 1) {
            loadTrack(++trackIndex, false);
        }
    }

    private void playPrevious() {
        if (!prepared) {
            return;
        } else if (trackIndex > 0) {
            loadTrack(--trackIndex, false);
        }
    }

    public void attachVisualizer() {
        // Any failure while linking is printed and swallowed, which leaves the visualizer
        // unlinked.
        try {
            VisualizerDbmHandler visualizerHandler = DbmHandler.Factory.newVisualizerHandler(context, mediaPlayer);
            visualizerView.linkTo(visualizerHandler);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public Contact getCurrentTrack() {
        // Throws IndexOutOfBoundsException if the playlist is empty or trackIndex lies outside it.
        return tracks.get(trackIndex);
    }

    public void pause() {
        if (!prepared) {
            return;
        }

        // Pausing is skipped when the player is already stopped, yet the offset is still captured
        // below, so pressing pause twice keeps the same position.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }

        // A null token clears every pending callback and message on handler, not only one
        // runnable.
        handler.removeCallbacksAndMessages(null);
        visualizerView.onPause();
        // Read after pausing, so this is where play will seek to: paused at 75 s gives 75000.
        resumePosition = mediaPlayer.getCurrentPosition();
        setPlayIcon(R.drawable.aw_ic_play);
    }

    public void play() {
        if (!prepared) {
            return;
        }

        // Starts from the position saved by pause or a drag, or 0 after setPlaylist and loadTrack.
        mediaPlayer.seekTo(resumePosition);
        mediaPlayer.start();
        visualizerView.onResume();
        setPlayIcon(R.drawable.aw_ic_pause);
        // runOnUiThread runs the task immediately if the caller is already on the UI thread,
        // otherwise posts it there.
        activity.runOnUiThread(progressTask);
    }

    public void setPlaylist(String playlistId, ArrayList<Contact> tracks) {
        this.playlistId = playlistId;

        // The list is stored by reference and nothing is reloaded; the player keeps its old source
        // until loadTrack runs.
        this.tracks = tracks;
        this.trackIndex = 0;
        this.resumePosition = 0;
    }

    public void loadTrack(int trackIndex, boolean autoplay) {
        // Cleared first so controls stay inert until the new source is prepared, even if the load
        // fails below.
        prepared = false;
        released = false;
        resumePosition = 0;

        // -1 means reload the current track: with this.trackIndex at 2, loadTrack(-1, true)
        // reloads index 2. Any other value is stored without a bounds check.
        if (trackIndex != -1) {
            this.trackIndex = trackIndex;
        } else {
            trackIndex = this.trackIndex;
        }

        // Every failure in this block, such as an out-of-range index or a bad data source, is
        // caught and printed and leaves prepared false.
        try {
            handler.removeCallbacksAndMessages(null);
            artistView.setText(tracks.get(trackIndex).getAvatarUrl());
            songNameView.setText(tracks.get(trackIndex).getEmail());

            // Show track cover if it's present
            imageLoader.load(tracks.get(trackIndex).getLocation()).into(coverImage);
            // A null or empty cover URL shows the fixed placeholder image instead.
            if (tracks.get(trackIndex).getLocation() != null && tracks.get(trackIndex).getLocation().length() != 0) {
                imageLoader.load(tracks.get(trackIndex).getLocation()).into(coverImage);
            } else {
                imageLoader
                        .load("https://media-files.example/23396a90858f5780362f81ee876726df_icons8-music-150.png")
                        .into(coverImage);
            }

            // stop then reset return the player to the idle state, the only state where
            // setDataSource is allowed; a player that already holds a source would throw without
            // reset.
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.setDataSource(tracks.get(trackIndex).getWebsite());

            // prepareAsync returns at once; the listener receives the autoplay flag for when
            // preparation finishes.
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(new PreparedListener(this, autoplay));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void release() {
        if (!prepared) {
            return;
        }

        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }

        released = true;
        handler.removeCallbacksAndMessages(null);
        // After this the MediaPlayer cannot be used again; a later loadTrack fails inside its try
        // block and is only printed.
        mediaPlayer.release();
        visualizerView.release();
    }

    /**
     * Loads the drawable with the context theme on API 21 and up, and uses the older overload
     * without a theme below that.
     */
    void setPlayIcon(int drawable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            playPauseButton.setImageDrawable(context.getResources().getDrawable(drawable, context.getTheme()));
        } else {
            playPauseButton.setImageDrawable(context.getResources().getDrawable(drawable));
        }
    }

    @Override
    public void onProgressChanged(CircularSeekBar seekBar, int progress, boolean isTracking) {
        // Only changes flagged as tracking seek, and only once prepared. The progress value is
        // used as a millisecond offset: dragging to 30000 seeks to 30 s, and play resumes from
        // there.
        if (mediaPlayer != null && isTracking && prepared) {
            mediaPlayer.seekTo(progress);
            resumePosition = progress;
        }
    }

    @Override
    public void onStartTrackingTouch(CircularSeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(CircularSeekBar seekBar) {

    }
}
