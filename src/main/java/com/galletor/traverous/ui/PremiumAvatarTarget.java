/*
 * Glide target that, once the bitmap has loaded, stores it as the view's premiumBadge and then
 * loads url into that same CircleUserImage through the view's own request manager. The second load
 * starts only after the first one succeeds.
 */
package com.galletor.traverous.ui;

import android.graphics.Bitmap;

class PremiumAvatarTarget extends com.bumptech.glide.request.target.SimpleTarget<Bitmap> {
    final CircleUserImage userImage;
    final String url;

    PremiumAvatarTarget(CircleUserImage userImage, String url) {
        this.userImage = userImage;
        this.url = url;
    }

    @Override
    public void onResourceReady(Bitmap resource, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
        // The bitmap is stored on the view first, so it is already set when the request for url
        // targets that same view.
        userImage.premiumBadge = resource;
        userImage.requestManager.load(url)
                .into(userImage);
    }
}
