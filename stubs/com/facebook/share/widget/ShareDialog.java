// Stand-in for com.facebook.share.widget.ShareDialog (Facebook SDK, not served here): Facebook's share dialog cannot
// be had, so show() hands the content's link on to a plain ACTION_SEND chooser.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.share.model.ShareContent;

public final class ShareDialog {

    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public void show(ShareContent content) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, content.getContentUrl() == null ? "" : content.getContentUrl().toString());
        activity.startActivity(Intent.createChooser(send, null));
    }
}
