/*
 * Tests the suggestion sheet under Robolectric. open() builds the activity from an explicit intent
 * and moves the main looper's clock on 300 ms. Each test then fills the question, picks a type in
 * the spinner and fills choice rows before tapping submit. Choice rows live in a RecyclerView, so
 * every lookup first measures and lays out the whole window. One test reads the saved Suggestion
 * back from the Parse server. The other checks the refusal messages for incomplete input and that
 * the sheet stays open.
 */
package com.galletor.traverous.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.galletor.traverous.AppTestCase;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.traverous.R;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class CreateSuggestionActivityTest extends AppTestCase {

    /**
     * Set only by open(); every other helper reads it, so open() must run first in each test.
     */
    private CreateSuggestionActivity activity;

    /** Opens the sheet by its intent (nothing in the app starts it) and waits for it to expand. */
    private void open() {
        activity = Robolectric.buildActivity(CreateSuggestionActivity.class,
                new Intent(app(), CreateSuggestionActivity.class)).setup().get();
        // The main looper is paused under Robolectric, so work posted with a delay, such as the
        // expansion, runs only when its clock is moved on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private void layout() {
        View root = activity.getWindow().getDecorView();
        // Exact 1080 by 1920 specs give the window a size, so the RecyclerView lays out and binds
        // its rows.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        // Runs whatever the layout pass posted before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void chooseType(int position) {
        ((Spinner) activity.findViewById(R.id.spinner_suggestion_type)).setSelection(position);
        // Changing the type can change which fields are shown, so the window is laid out again
        // before anything is looked up.
        layout();
    }

    /** The choice field at this position; the keyboard's "next" on a filled one adds the next choice. */
    private EditText choice(int position) {
        // Without this layout, a row added since the last pass has no view holder, and the
        // dereference below would throw. The item view itself is cast, so each row is the text
        // field.
        layout();
        return (EditText) ((RecyclerView) activity.findViewById(R.id.recycler_choice))
                .findViewHolderForAdapterPosition(position).itemView;
    }

    private void submit() {
        activity.findViewById(R.id.imgbtn_submit_suggestion).performClick();
    }

    /** A multiple-choice question with two choices is posted as a Suggestion. */
    @Test
    public void postsAMultipleChoiceQuestion() throws Exception {
        ParseUser me = signUp("Quim Questao");
        open();
        type(activity, R.id.edt_question, "Beach or mountains?");
        // Spinner position 1 is the type that is saved as "Multiple choice", as the assertion on
        // suggestionType shows.
        chooseType(1);
        choice(0).setText("Beach");
        // The "next" action on a filled first choice appends a second row; otherwise choice(1)
        // finds no holder.
        choice(0).onEditorAction(EditorInfo.IME_ACTION_NEXT);
        choice(1).setText("Mountains");
        submit();

        // The activity finishing is taken as the sign that the save completed, so the server is
        // queried only after it.
        await("the question posted", activity::isFinishing);
        // The query is filtered by askedBy on the user just signed up, so getFirst returns this
        // test's question.
        ParseObject question = ParseQuery.getQuery("Suggestion").whereEqualTo("askedBy", me).getFirst();
        assertEquals("Beach or mountains?", question.getString("question"));
        assertEquals(Arrays.asList("Beach", "Mountains"), question.getList("choices"));
        // There is one zero counter per choice, so two choices give [0, 0].
        assertEquals(Arrays.asList(0, 0), question.getList("choicesCount"));
        assertEquals("Multiple choice", question.getString("suggestionType"));
        assertEquals("Question posted!", ShadowToast.getTextOfLatestToast());
    }

    /** An empty question, a multiple choice with one choice and a location question without a place are not posted. */
    @Test
    public void refusesIncompleteQuestions() throws Exception {
        signUp("Ines Incompleta");
        open();
        // An empty question is refused with a field error rather than a toast.
        submit();
        assertEquals("Required", ((EditText) activity.findViewById(R.id.edt_question)).getError().toString());

        type(activity, R.id.edt_question, "Where to eat?");
        chooseType(1);
        choice(0).setText("Tascas");
        // Only one choice row exists here, so the two-choice rule refuses the submit.
        submit();
        assertEquals("Please add at least 2 choices.", ShadowToast.getTextOfLatestToast());

        // Position 2 is the location type; no place has been picked, so the location message
        // follows.
        chooseType(2);
        submit();
        assertEquals("Please add location.", ShadowToast.getTextOfLatestToast());
        // After all three refusals, the submit button is still shown and the activity has not
        // finished.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imgbtn_submit_suggestion).getVisibility());
        assertFalse(activity.isFinishing());
    }
}
