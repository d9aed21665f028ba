/*
 * A circular avatar that loads a user's picture or a gender-based default through Glide, and can
 * draw a premium badge over its bottom-right corner. setUser reads the premium flag from the user
 * record, while setUserWithPremium takes it from the caller. With a picture URL, both load the
 * badge bitmap scaled to 25 dp into a target built with that URL; without one, they load a default
 * avatar straight into the view. onDraw paints premiumBadge only when the premium flag is set and
 * a badge bitmap is present.
 */
package com.galletor.traverous.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.parse.ParseObject;
import com.traverous.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import app.tracking.AppUtils;

/**
 * Format an image view that have a circle filled user profile image
 * Depending on the situation of the user premium status, it draw the premium badge
 */
public class CircleUserImage extends de.hdodenhof.circleimageview.CircleImageView {

    private final Context context;
    private int imageSize = 0;
    /**
     * Stays null until assigned elsewhere; onDraw skips the badge while it is null.
     */
    Bitmap premiumBadge = null;
    final RequestManager requestManager;
    private boolean isPremium = false;
    /**
     * Scales how far left of the right edge the badge starts.
     */
    private float badgeWidthMultiplier = 1;

    public CircleUserImage(Context context) {
        super(context);
        this.context = context;
        this.requestManager = Glide.with(context);
        // The badge's edge length, 25 dp converted to pixels for this display.
        imageSize = AppUtils.dpToPx(25.0F, this.context);
    }

    public CircleUserImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.requestManager = Glide.with(context);
        imageSize = AppUtils.dpToPx(25.0F, this.context);
    }

    public CircleUserImage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        this.requestManager = Glide.with(context);
        imageSize = AppUtils.dpToPx(25.0F, this.context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isPremium && premiumBadge != null) {
            // The left edge is the view width minus the badge width times the multiplier; a 100px
            // view with a 25px badge and a multiplier of 1.5 gives 62.5. The badge's bottom edge
            // sits flush with the view.
            canvas.drawBitmap(premiumBadge, getWidth() - premiumBadge.getWidth() * badgeWidthMultiplier, getHeight() - premiumBadge.getHeight(), null);


        }
    }

    public void setUser(ParseObject user) {
        isPremium = user.getBoolean("isPremium");
        String gender = user.getString("gender");
        // A user without profilePic gives a null URL, which falls through to a default avatar.
        String url = user.has("profilePic") ? user.getParseFile("profilePic").getUrl() : null;

        if (url != null) {
            RequestBuilder<Bitmap> builder = requestManager.asBitmap();
            // This request loads the badge drawable, not the profile picture; the URL only reaches
            // the target.
            builder.load(R.drawable.ic_premium_foil);
            builder.apply(new RequestOptions().override(imageSize, imageSize));
            builder.into(new AvatarTarget(this, url));
        } else {
            // The gender comparison ignores case; null or any value other than female gives the
            // neutral avatar.
            if (gender != null && gender.toLowerCase().equals("female")) {
                requestManager.load(R.drawable.ic_avatar_female).into(this);
            } else {
                requestManager.load(R.drawable.ic_avatar).into(this);
            }
        }
    }

    public void setWidthOffsetMultiplier(float multiplier) {
        badgeWidthMultiplier = multiplier;
    }

    /**
     * Same loading as setUser, but the premium flag comes from the caller and the result goes to
     * PremiumAvatarTarget.
     */
    public void setUserWithPremium(ParseObject user, boolean isUserPremium) {
        isPremium = isUserPremium;
        String gender = user.getString("gender");
        String url = user.has("profilePic") ? user.getParseFile("profilePic").getUrl() : null;
        if (url != null) {
            RequestBuilder<Bitmap> builder = requestManager.asBitmap();
            builder.load(R.drawable.ic_premium_foil);
            builder.apply(new RequestOptions().override(this.imageSize, this.imageSize));
            builder.into(new PremiumAvatarTarget(this, url));
        } else if (gender != null && gender.toLowerCase().equals("female")) {
            requestManager.load(R.drawable.ic_avatar_female).into(this);
        } else {
            requestManager.load(R.drawable.ic_avatar).into(this);
        }

    }
}
