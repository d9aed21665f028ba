/*
 * Bottom-sheet screen for composing a Suggestion: a question, a type from the spinner, an optional
 * list of choices and an optional place on a map. The sheet starts hidden and is opened by an
 * ExpandSheetRunnable posted 200 ms after onCreate; SuggestionSheetCallback and
 * SuggestionItemSelectedListener receive sheet and type changes. The choice helpers are
 * non-private and work on the shared choices list and its SuggestionAdapter. On submit,
 * submitSuggestion checks the rules for the chosen type and saveSuggestion writes the object,
 * handing the result to QuestionPostCallback. The embedded MapView gets its lifecycle calls
 * forwarded from the activity.
 */
package com.galletor.traverous.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.galletor.traverous.ui.MapViewFocusable;
import com.traverous.R;

import de.hdodenhof.circleimageview.CircleImageView;

import com.bumptech.glide.Glide;
import app.adapters.SuggestionAdapter;
import app.model2.Label;

import java.util.ArrayList;
import java.util.Collections;

public class CreateSuggestionActivity extends AppCompatActivity implements View.OnClickListener, OnMapReadyCallback {

    /**
     * Request code that onActivityResult matches place results against.
     */
    private static final int REQUEST_PLACE_PICKER = 7;
    private MapViewFocusable mapView;
    /**
     * Null until onMapReady has run.
     */
    private GoogleMap googleMap;

    FrameLayout touchOutside;
    BottomSheetBehavior<View> bottomSheet;


    private FloatingActionButton addLocationFab;
    private EditText questionInput;
    private AppCompatSpinner typeSpinner;
    private RecyclerView choicesRecycler;
    /**
     * Shared with SuggestionAdapter; each Label is one choice row, and rows may hold empty text
     * while the user edits.
     */
    private ArrayList<Label> choices = new ArrayList<>();
    private SuggestionAdapter choicesAdapter;
    private LinearLayoutManager choicesLayoutManager;
    private TextView creatorName;
    private CircleImageView creatorImage;
    private Place place;
    private String[] suggestionTypes;
    ImageButton submitButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.btm_sheet_create_suggestion);

        setupBottomSheet();
        initViews(savedInstanceState);

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.touch_outside:

                // Tapping outside hides the sheet; SuggestionSheetCallback is told of the new
                // state.
                bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);

                break;

            case R.id.fab_add_loc:

                place = null;
                // The map is null until onMapReady has run, and then there is nothing to clear.
                if (googleMap != null) googleMap.clear();
                resetLocation();
                break;

            case R.id.imgbtn_submit_suggestion:
                // The spinner position is used as the type index checked in submitSuggestion.
                submitSuggestion(typeSpinner.getSelectedItemPosition());
                break;
        }

    }

    private void submitSuggestion(int typeIndex) {

        // An empty question marks the field with an error and stops before any type check.
        if (questionInput.getText().toString().length() <= 0) {

            questionInput.setError("Required");
            return;
        }

        boolean validated = false;

        // 0: basic question, 1: multiple choice, 2: location
        switch (typeIndex) {
            case 0:
                validated = true;
                break;
            case 1:

                // For example, rows "Rome", "" and "Paris" give two filled choices, which passes.
                if (getFilledChoices().size() >= 2)
                    validated = true;
                else
                    Toast.makeText(this, "Please add at least 2 choices.",
                            Toast.LENGTH_LONG).show();
                break;

            case 2:

                if (place != null)
                    validated = true;
                else
                    Toast.makeText(this, "Please add location.",
                            Toast.LENGTH_LONG).show();
                break;

        }

        // An index outside 0 to 2 leaves validated false, so nothing is saved and no message is
        // shown.
        if (validated)
            saveSuggestion();
    }

    /**
     * Order is kept and empty rows are skipped; a row of only spaces has a nonzero length and
     * counts as filled.
     */
    private ArrayList<String> getFilledChoices() {

        ArrayList<String> filledChoices = new ArrayList<>();

        for (int i = 0; i < choices.size(); i++) {

            if (choices.get(i).getText().length() != 0)
                filledChoices.add(choices.get(i).getText());
        }
        return filledChoices;
    }

    final void clearChoices(){

        // The adapter exists only after setupChoicesList, and before that there is nothing to
        // clear.
        if(choicesAdapter!=null) {
            choices.clear();
            choicesAdapter.notifyDataSetChanged();
            choicesRecycler.setVisibility(View.GONE);
        }
    }

    private void saveSuggestion() {

        ProgressBar progressBar = findViewById(R.id.progress_suggestion);
        // The submit button is hidden while saving, so it cannot be tapped a second time;
        // QuestionPostCallback gets the progress bar.
        progressBar.setVisibility(View.VISIBLE);
        submitButton.setVisibility(View.GONE);



        // Indexed by the spinner position below, so its order must match the spinner's items.
        suggestionTypes = getResources().getStringArray(R.array.suggestion_types);



        ParseObject question = new ParseObject("Suggestion");
        question.put("question", questionInput.getText().toString());

        // The location is stored only when a place is set.
        if (place != null)
            question.put("location", new ParseGeoPoint(place.getLatLng().latitude,
                    place.getLatLng().longitude));

        question.put("askedBy", ParseUser.getCurrentUser());
        // Answer count and rating start at zero.
        question.put("answerCount", 0);
        question.put("rating", 0);

        // choices and choicesCount line up by index, since both come from the same filtered list;
        // three choices give counts [0, 0, 0].
        question.put("choices", getFilledChoices());
        // One zero count for each choice.
        question.put("choicesCount", Collections.nCopies(getFilledChoices().size(), 0));

        question.put("suggestionType", suggestionTypes[typeSpinner.getSelectedItemPosition()]);


        question.saveInBackground(new QuestionPostCallback(this, progressBar));

    }

    final void setupChoicesList() {

        choicesRecycler = findViewById(R.id.recycler_choice);
        // Fixed size lets the list skip relayout of its own bounds when rows change.
        choicesRecycler.setHasFixedSize(true);

        choicesLayoutManager = new LinearLayoutManager(this);
        choicesRecycler.setLayoutManager(choicesLayoutManager);

        choicesAdapter = new SuggestionAdapter(this, choices);
        choicesRecycler.setAdapter(choicesAdapter);


    }

    private void setupBottomSheet() {

        View sheet=findViewById(R.id.btm_sheet_suggestion);

        bottomSheet = BottomSheetBehavior.from(sheet);

        // The Handler created below uses the main looper, since onCreate runs on the main thread.
        bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);

        bottomSheet.setBottomSheetCallback(new SuggestionSheetCallback(this));


        new Handler().postDelayed(new ExpandSheetRunnable(this), 200);
    }


    final void showChoices(){
        choicesRecycler.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_PLACE_PICKER:

                // Only successful results are forwarded; cancellations are ignored.
                if (resultCode == RESULT_OK) {
                    onLocationPicked(resultCode, data);
                }

                break;

            default:
                // Any other request code is only logged.
                Log.d("CreateSuggestion", "WRONG OPTION");
                break;
        }


    }

    @Override
    public void onBackPressed() {
        // super is not called, so back hides the sheet instead of finishing the activity here.
        bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // MapView needs each lifecycle call forwarded from its host activity, here and in the
        // methods below.
        mapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        this.googleMap = googleMap;
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onResume() {
        // The map view resumes before the activity's own resume.
        mapView.onResume();
        super.onResume();
    }

    private void resetLocation() {
    }

    private void initViews(Bundle savedInstanceState) {

        touchOutside=findViewById(R.id.touch_outside);
        mapView = findViewById(R.id.mapChooseLoc);
        questionInput = findViewById(R.id.edt_question);
        addLocationFab = findViewById(R.id.fab_add_loc);
        typeSpinner = findViewById(R.id.spinner_suggestion_type);
        creatorImage = findViewById(R.id.img_suggestion_creator);
        creatorName = findViewById(R.id.txt_name_suggestion_creator);
        submitButton=findViewById(R.id.imgbtn_submit_suggestion);

        ParseObject me = ParseUser.getCurrentUser();

        creatorName.setText(me.getString("name"));

        if (me.has("profilePic")) {
            String profilePicUrl = me.getParseFile("profilePic")
                    .getUrl();
            Glide.with(this)
                    .load(profilePicUrl)
                    .into(creatorImage);
        }


        // The outside area's foreground starts fully transparent.
        touchOutside.getForeground().setAlpha(0);

        // The saved state lets the map view restore itself; getMapAsync calls onMapReady once the
        // map is ready.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);

        touchOutside.setOnClickListener(this);
        addLocationFab.setOnClickListener(this);
        typeSpinner.setOnItemSelectedListener(new SuggestionItemSelectedListener(this));




        addLocationFab.setOnClickListener(this);
        submitButton.setOnClickListener(this);



    }

    public void addChoice(int positionInChoices) {
        // Inserting shifts later rows down; addChoice(2) on three rows puts a blank row at index 2
        // and moves the old third row to index 3.
        choices.add(positionInChoices, new Label(""));
        choicesAdapter.notifyItemInserted(positionInChoices);
        // focusPosition tells the adapter which row should take focus.
        choicesAdapter.focusPosition = positionInChoices;
        choicesRecycler.smoothScrollToPosition(positionInChoices);
    }

    public void removeChoice(int layoutPosition) {
        choices.remove(layoutPosition);
        choicesAdapter.notifyItemRemoved(layoutPosition);
        // Focus moves to the row above; removing row 0 sets it to -1.
        choicesAdapter.focusPosition = layoutPosition - 1;
    }

    public void onLocationPicked(int result, Intent data) {


    }
}
