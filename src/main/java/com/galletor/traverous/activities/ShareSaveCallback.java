/*
 * Checks whether the screen is closing before touching it. It then either replays the click on the
 * Facebook share view through the activity's own onClick, or shows a long toast saying it failed.
 */
package com.galletor.traverous.activities;

import android.widget.Toast;

import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.parse.facebook.ParseFacebookUtils;
import com.traverous.R;

/**
 * Runs when linking the user with Facebook ends. Once linked, the Facebook share that asked for
 * the link is started again; otherwise the user is told it failed.
 */
class ShareSaveCallback implements SaveCallback {
    final ShareDialogActivity activity;

    ShareSaveCallback(ShareDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void done(ParseException e) {
        // Once the activity is finishing, nothing is shown.
        if (activity.isFinishing()) {
            return;
        }
        // The link is checked as well, so a save that did not link cannot start the link again.
        if (e == null && ParseFacebookUtils.isLinked(ParseUser.getCurrentUser())) {
            // Sending the Facebook view back into onClick follows the same path as the user's tap,
            // now with a linked account.
            activity.onClick(activity.findViewById(R.id.view_share_facebook));
        } else {
            Toast.makeText(activity, R.string.share_facebook_failed, Toast.LENGTH_LONG).show();
        }
    }
}
