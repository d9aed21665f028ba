/*
 * Shows a bottom sheet of selectable chips, pre-checked from the ids in the launching intent, and
 * returns the checked chip names and ids as the result when Done is pressed. The sheet starts
 * hidden, collapses once the view is laid out and expands 200 ms after each resume. Done, the exit
 * button and taps on the surrounding area hide it after a 200 ms delay, while Back hides it at
 * once.
 */
package com.galletor.traverous.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.galletor.traverous.ui.CustomChipGroup;
import com.traverous.R;

import java.util.ArrayList;

public class ActivitiesDialogActivity extends AppCompatActivity implements View.OnClickListener {

    private BottomSheetBehavior<View> bottomSheet;
    FrameLayout touchOutside;

    public static String EXTRA_CHIP_NAMES = "chip_names";
    /**
     * The ids key is read from the launching intent and also written into the result, so a caller
     * can pass back what it got to restore the same selection.
     */
    public static String EXTRA_CHIP_IDS = "chip_ids";

    private CustomChipGroup chipGroup;

    private ArrayList<Integer> checkedIds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog_activities);

        if (getIntent() != null) {
            checkedIds = (ArrayList<Integer>) getIntent().getSerializableExtra(EXTRA_CHIP_IDS);
        }

        chipGroup = findViewById(R.id.chip_group_activities);
        // Clearing first leaves only the passed ids checked.
        chipGroup.clearCheck();
        chipGroup.setCheckedIds(checkedIds);

        touchOutside = findViewById(R.id.touch_outside);
        touchOutside.getForeground().setAlpha(0);

        findViewById(R.id.touch_outside).setOnClickListener(this);
        findViewById(R.id.btn_exit_activities).setOnClickListener(this);
        findViewById(R.id.btn_done).setOnClickListener(this);

        View bottomSheetView = findViewById(R.id.btm_sheet_activities);
        bottomSheet = BottomSheetBehavior.from(bottomSheetView);
        bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN); //initially hidden

        bottomSheet.setBottomSheetCallback(new ActivitiesSheetCallback(this));

        // Posting defers the collapse until after the sheet view's layout pass, so the sheet has a
        // size before it moves from hidden to collapsed.
        bottomSheetView.post(() -> bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED));
    }


    @Override
    protected void onResume() {
        super.onResume();
        new Handler().postDelayed(() -> bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED), 200);
    }

    private void hideSheet() {
        new Handler().postDelayed(() -> bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN), 200);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back hides the sheet instead of finishing the activity directly
        // here.
        bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.touch_outside:
                hideSheet();
                break;

            case R.id.btn_exit_activities:
                hideSheet();
                break;

            case R.id.btn_done:
                Intent resultIntent = new Intent();
                resultIntent.putExtra(EXTRA_CHIP_NAMES, chipGroup.getCheckedChipNames());
                resultIntent.putExtra(EXTRA_CHIP_IDS, chipGroup.getCheckedChipIds());
                // setResult runs before hideSheet, so the result is already in place whenever the
                // activity later finishes.
                setResult(RESULT_OK, resultIntent);
                hideSheet();
                break;
        }
    }
}
