package com.galletor.traverous.ui;

import android.graphics.Bitmap;

class CoverImageTarget extends e.d.a.f.a.f_2<Bitmap> {
    final CircleUserImage userImage;
    final String url;

    CoverImageTarget(CircleUserImage userImage, String url) {
        this.userImage = userImage;
        this.url = url;
    }

    @Override
    public void a(Bitmap resource, e.d.a.f.b.d_2<? super Bitmap> transition) {
        // The bitmap is stored on the view first, so it is already set when the request for url
        // targets that same view.
        userImage.premiumBadge = resource;
        userImage.requestManager.a(url)
                .a(userImage);
    }
}
