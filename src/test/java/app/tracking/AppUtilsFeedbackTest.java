/*
 * Drives the rating dialog shown on the main screen through its two outcomes. A low rating opens a
 * written-feedback form, and its text is saved with the rating as a Parse Feedback row owned by
 * the signed-up user. A high rating sends the user straight to the store page. Both tests use
 * sixthStart, which seeds the rating library's session count, builds MainActivity and returns the
 * rating dialog that is showing. Each test signs a user up first, because the saved row points at
 * that user.
 */
package app.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RatingBar;

import com.codemybrainsout.ratingdialog.RatingDialog;
import com.galletor.traverous.AppTestCase;
import com.galletor.traverous.activities.MainActivity;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.traverous.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class AppUtilsFeedbackTest extends AppTestCase {

    /**
     * Set by sixthStart so that the high-rating test can read the intent this activity started
     * from its shadow.
     */
    private Activity main;

    /** The sixth start of the main screen (five are counted already, in the rating library's own preferences). */
    private Dialog sixthStart() {
        // Mode 0 is Context.MODE_PRIVATE. The count is written before the activity is built
        // because the dialog decides whether to show while MainActivity starts.
        app().getSharedPreferences("RatingDialog", 0).edit().putInt("session_count", 6).commit();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Robolectric keeps every dialog shown so far, so the loop picks out the rating dialog and
        // skips any that have been dismissed.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof RatingDialog && dialog.isShowing()) {
                return dialog;
            }
        }
        throw new AssertionError("no rating dialog");
    }

    /** A low rating opens the form; the written feedback is saved with the rating as a Feedback row. */
    @Test
    public void lowRatingSavesWrittenFeedback() throws Exception {
        ParseUser me = signUp("Fen Feedback");
        Dialog rating = sixthStart();
        ((RatingBar) rating.findViewById(R.id.dialog_rating_rating_bar)).setRating(2);
        // With a rating of 2, the first press keeps the dialog open and shows the feedback form,
        // as the next assert checks. The second press, after text is typed, submits it.
        rating.findViewById(R.id.dialog_rating_button_feedback_submit).performClick();
        assertTrue(rating.isShowing());
        ((EditText) rating.findViewById(R.id.dialog_rating_feedback)).setText("Too slow to load");
        rating.findViewById(R.id.dialog_rating_button_feedback_submit).performClick();

        ParseQuery<ParseObject> mine = ParseQuery.getQuery("Feedback").whereEqualTo("creator", me);
        // The row is saved in the background, so the query is polled until the row exists before
        // it is read.
        await("the Feedback row", () -> count(mine) > 0);
        ParseObject feedback = mine.getFirst();
        assertEquals(2.0, feedback.getDouble("rating"), 0);
        assertEquals("Too slow to load", feedback.getString("message"));
    }

    /** A rating of 4 or more goes to the store page instead of the form. */
    @Test
    public void highRatingOpensTheStorePage() throws Exception {
        signUp("Hugo Happy");
        Dialog rating = sixthStart();
        ((RatingBar) rating.findViewById(R.id.dialog_rating_rating_bar)).setRating(4);

        // No button is pressed here: setting a rating of 4 is enough to start the view intent,
        // which the shadow records.
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.example.app", store.getDataString());
    }
}
