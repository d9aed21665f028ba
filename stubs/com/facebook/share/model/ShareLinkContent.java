// Stand-in for com.facebook.share.model.ShareLinkContent (Facebook SDK, not served here).
package com.facebook.share.model;

import android.net.Uri;

public final class ShareLinkContent extends ShareContent {

    private ShareLinkContent(Builder builder) {
        super(builder.contentUrl);
    }

    public static final class Builder {
        private Uri contentUrl;

        public Builder() {
        }

        /**
         * Only the URL can be set in this stub; the SDK's builder also takes a quote and a
         * hashtag.
         */
        public Builder setContentUrl(Uri contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(this);
        }
    }
}
