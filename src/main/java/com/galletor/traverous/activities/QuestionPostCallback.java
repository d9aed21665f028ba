/*
 * Completes a question post. It clears the progress indicator and shows the submit button again,
 * then either reports an error or confirms the post and closes the screen.
 */
package com.galletor.traverous.activities;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.parse.ParseException;
import com.parse.SaveCallback;

class QuestionPostCallback implements SaveCallback {

    final CreateSuggestionActivity activity;
    final ProgressBar progressBar;

    QuestionPostCallback(CreateSuggestionActivity activity, ProgressBar progressBar) {
        this.activity = activity;
        this.progressBar = progressBar;
    }

    @Override
    public void done(ParseException e) {
        // Restored on both outcomes, so after an error the user can press submit again.
        progressBar.setVisibility(View.GONE);
        activity.submitButton.setVisibility(View.VISIBLE);
        if (e != null) {
            Toast.makeText(activity, "Error Occured!", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(activity, "Question posted!", Toast.LENGTH_LONG).show();
            // The screen closes only on success.
            activity.finish();
        }
    }
}
