/*
 * Stores each star rating picked in the dialog in the shared static AppUtils.rating, so a later
 * pick overwrites an earlier one.
 */
package app.tracking;

import com.codemybrainsout.ratingdialog.RatingDialog;

/**
 * Keeps the last rating picked in the feedback dialog, which AppUtils.showFeedbackDialog saves
 * with the written feedback.
 */
class RatingListener implements RatingDialog.Builder.RatingDialogListener {
    @Override
    public void onRatingSelected(float rating, boolean thresholdCleared) {
        AppUtils.rating = rating;
    }
}
