package com.galletor.traverous.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.ui.PlayerView;
import com.galletor.traverous.activities.ProfileActivity;
import com.traverous.R;

import de.hdodenhof.circleimageview.CircleImageView;

import app.model2.VideoPost;
import app.tracking.AppUtils;

import im.ene.toro.ToroPlayer;
import im.ene.toro.ToroUtil;
import im.ene.toro.exoplayer.ExoPlayerViewHelper;
import im.ene.toro.media.PlaybackInfo;
import im.ene.toro.widget.Container;

/**
 * Carousel item playing one VideoPost. The overlay fades out while playing and back in on pause.
 */
public class ExoPlayerViewHolder extends RecyclerView.ViewHolder
        implements ToroPlayer,
        ToroPlayer.EventListener,
        View.OnClickListener {

    CardView card;
    PlayerView playerView;
    View overlay;
    CircleImageView userImage;
    GlossAndBlossomTextView title;
    TextView likesText;
    RobotoSlabLightTextView usernameText;
    ProgressBar bufferProgress;

    ExoPlayerViewHelper playbackHelper;
    Uri mediaUri;
    /**
     * Set by a click that pauses the item and cleared by a click on a fully opaque overlay or a new
     * bind. While true, play() does nothing, so a user-paused item stays paused.
     */
    boolean paused = false;
    private String mediaType = "mpd";
    ViewPropertyAnimator pauseAnimator, playAnimator;
    private final com.bumptech.glide.RequestManager imageLoader;
    int animationDuration = 300;

    private Context context;
    private VideoPost item;

    public ExoPlayerViewHolder(View itemView) {
        super(itemView);
        context = itemView.getContext();
        card = itemView.findViewById(R.id.card_carousal);
        imageLoader = com.bumptech.glide.Glide.with(itemView.getContext());
        playerView = itemView.findViewById(R.id.player);
        overlay = itemView.findViewById(R.id.overlay_featured_item);
        userImage = itemView.findViewById(R.id.img_featured_user);
        title = itemView.findViewById(R.id.featured_title);
        likesText = itemView.findViewById(R.id.txt_featured_likes);
        usernameText = itemView.findViewById(R.id.txt_featured_username);
        bufferProgress = itemView.findViewById(R.id.progress_buffer);
        overlay.setAlpha(1.0f);
        // the card height keeps a fixed ratio to its width
        int widthFactor = itemView.getContext().getResources().getDisplayMetrics().widthPixels - AppUtils.dpToPx(12.0f, itemView.getContext());
        // For example, a 1080 px screen with 12dp = 36 px gives 1044 × 0.56206… ≈ 586.8, truncated
        // to 586 px.
        double height = 0.56206088993 * widthFactor;
        int widthPx = itemView.getContext().getResources().getDisplayMetrics().widthPixels;
        int widthWithMargins = widthPx - AppUtils.dpToPx(12.0f, itemView.getContext());


        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(widthWithMargins, (int) height);
        // These margins are raw pixels, unlike the 12dp subtracted above.
        params.setMargins(6, 6, 6, 6);
        card.setLayoutParams(params);
        card.setCardElevation(6.0f);

        userImage.setOnClickListener(this);
        itemView.setOnClickListener(this);

    }


    @Override
    public void onBuffering() {
        bufferProgress.setVisibility(View.VISIBLE);

    }

    @Override
    public void onPlaying() {
        Log.d("test", "onplaying");
        bufferProgress.setVisibility(View.INVISIBLE);

    }

    @Override
    public void onCompleted() {
        if (pauseAnimator != null) {
            // The running fade is cancelled before a new one starts. The listener then ends it
            // instead of letting two fades compete.
            pauseAnimator.cancel();
        }
        pauseAnimator = overlay.animate().alpha(1.0f)
                .setListener(new FadeInAnimationListener(this))
                .setDuration(animationDuration);
        pauseAnimator.start();

    }

    @Override
    public void onFirstFrameRendered() {
    }

    @Override
    public void onPaused() {
    }

    /**
     * @return the {@link PlayerView} that shows the video.
     */
    @Override
    public View getPlayerView() {
        return playerView;
    }

    /**
     * @return {@code true} once at least 85% of the item is visible.
     */
    @Override
    public boolean wantsToPlay() {
        return ToroUtil.visibleAreaOffset(this, itemView.getParent()) >= 0.85;

    }

    /**
     * @return Adapter position.
     */
    @Override
    public int getPlayerOrder() {
        return getAdapterPosition();
    }

    /**
     * @return playback state of the helper, or an empty state when there is no helper.
     */
    @Override
    public PlaybackInfo getCurrentPlaybackInfo() {
        // With no helper yet, an empty state is returned instead of null.
        return playbackHelper != null ? playbackHelper.getLatestPlaybackInfo() : new PlaybackInfo();
    }

    /**
     * Creates the playback helper on first use and prepares it with the given state.
     *
     * @param container    parent container.
     * @param playbackInfo state to start from.
     */
    @Override
    public void initialize(Container container, PlaybackInfo playbackInfo) {
        if (playbackHelper == null) {
            // The helper takes mediaUri and mediaType as they are now. A later bind does not
            // replace it until release() nulls it.
            playbackHelper = new ExoPlayerViewHelper(this, mediaUri, mediaType);
        }

        playbackHelper.initialize(container, playbackInfo);
        playbackHelper.addPlayerEventListener(this);
    }

    /**
     * Fades the overlay in and pauses playback.
     */
    @Override
    public void pause() {
        if (pauseAnimator != null) {
            pauseAnimator.cancel();
        }
        pauseAnimator = overlay.animate().alpha(1.0f)
                .setListener(new PauseAnimationListener(this))
                .setDuration(200);
        pauseAnimator.start();

        if (playbackHelper != null) {
            playbackHelper.pause();
        }
    }

    /**
     * Fades the overlay out and starts playback, unless the item was paused.
     */
    @Override
    public void play() {

        // Container-driven play calls cannot override a user pause.
        if (paused) return;


        if (playAnimator != null) {
            playAnimator.cancel();
        }
        playAnimator = overlay.animate().alpha(0.0f)
                .setListener(new PlayAnimationListener(this))
                .setDuration(animationDuration);
        playAnimator.start();

        if (playbackHelper != null) {
            playbackHelper.play();
        }
    }

    /**
     * Releases the playback helper.
     */
    @Override
    public void release() {
        if (playbackHelper != null) {
            playbackHelper.release();
            // Nulled so the next initialize(...) builds a helper for the currently bound media.
            playbackHelper = null;
        }
    }

    /**
     * @return {@code true} if the playback helper is playing, {@code false} otherwise.
     */
    @Override
    public boolean isPlaying() {
        return playbackHelper != null && playbackHelper.isPlaying();
    }

    void bind(int position, Object object) {
        VideoPost post = (VideoPost) object;
        item = post;
        paused = false;
        // A non-empty DASH path wins. Otherwise the plain video path is used as mp4.
        if (post.getDashPath() != null && post.getDashPath().length() > 0) {
            mediaUri = Uri.parse(post.getDashPath());
            mediaType = "mpd";
        } else {
            mediaUri = Uri.parse(post.getVideoPath());
            mediaType = "mp4";
        }
        title.setText(post.getTitle());
        // The likes number is concatenated into text, because setText(int) would treat it as a
        // resource id.
        likesText.setText(post.getLikes() + "");
        usernameText.setText(post.getAuthorUsername());
        // A null picture url falls back to the ic_avatar drawable.
        if (post.getAuthorPicUrl() != null) {
            imageLoader.load(post.getAuthorPicUrl())
                    .into(userImage);
        } else {
            imageLoader.load(R.drawable.ic_avatar)
                    .into(userImage);
        }
    }


    /**
     * @return some info.
     */
    @Override
    public String toString() {
        return "ExoPlayer{" + hashCode() + " " + getAdapterPosition() + "}";
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_featured_user) {
            Intent i = new Intent(context, ProfileActivity.class);
            i.putExtra("parseUserId", item.getAuthorId());
            context.startActivity(i);
        } else {
            // Only a fully transparent or fully opaque overlay toggles playback, so clicks
            // mid-fade are ignored.
            if (overlay.getAlpha() <= 0) {
                paused = true;
                pause();
            } else if (overlay.getAlpha() >= 1.0f) {
                // paused must be cleared first, or play() returns at once.
                paused = false;
                play();
            }
        }
    }
}
