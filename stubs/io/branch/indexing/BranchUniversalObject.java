// Stand-in for io.branch.indexing.BranchUniversalObject (Branch SDK, not served here): links are made locally, on a
// placeholder host, with the link properties ("~feature", "~campaign", "~stage") and the custom metadata as query
// parameters, so that Branch.initSession reads them back when such a link opens the app.
package io.branch.indexing;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import io.branch.referral.Branch;
import io.branch.referral.util.ContentMetadata;
import io.branch.referral.util.LinkProperties;

import java.util.Map;
import java.util.TreeMap;

public class BranchUniversalObject {

    static final String LINK_BASE = "https://links.example/branch";

    private ContentMetadata metadata = new ContentMetadata();

    public BranchUniversalObject() {
    }

    public BranchUniversalObject setContentMetadata(ContentMetadata metadata) {
        this.metadata = metadata;
        return this;
    }

    /**
     * Unlike the Branch SDK, which asks the Branch service for a short link, this stub builds a
     * long link locally and never reports an error.
     */
    public void generateShortUrl(Context context, LinkProperties linkProperties, Branch.BranchLinkCreateListener callback) {
        Uri.Builder link = Uri.parse(LINK_BASE).buildUpon();
        if (linkProperties.getFeature() != null) {
            link.appendQueryParameter("~feature", linkProperties.getFeature());
        }
        if (linkProperties.getCampaign() != null) {
            link.appendQueryParameter("~campaign", linkProperties.getCampaign());
        }
        if (linkProperties.getStage() != null) {
            link.appendQueryParameter("~stage", linkProperties.getStage());
        }
        for (Map.Entry<String, String> entry : new TreeMap<>(metadata.getCustomMetadata()).entrySet()) {
            link.appendQueryParameter(entry.getKey(), entry.getValue());
        }
        String url = link.build().toString();
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(() -> callback.onLinkCreate(url, null));
        }
    }
}
