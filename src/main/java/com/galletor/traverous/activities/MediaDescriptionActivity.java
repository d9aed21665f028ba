/*
 * Edits a media caption. The screen is pre-filled from the EXTRA_DESCRIPTION extra, and Done
 * returns the text with the index it was launched with. Done rejects text longer than 80
 * characters, Cancel returns RESULT_CANCELED, and back or home close the screen with a slide-down
 * animation.
 */
package com.galletor.traverous.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputEditText;
import com.traverous.R;

/**
 * An Activity class for adding image descriptions.
 *
 */

public class MediaDescriptionActivity extends BaseToolbarActivity implements View.OnClickListener {

    /**
     * These keys are read from the launching intent and written back into the result.
     */
    public static String EXTRA_DESCRIPTION = "description";
    public static String EXTRA_DESCRIPTION_INDEX = "description_ind";

    private TextInputEditText descriptionInput;

    private void showCaption(String description) {
        setToolbarTitle(description);
        configureActionBar();
    }

    @Override
    public void onBackPressed() {
        // super already finishes the activity; overridePendingTransition applies the slide-down
        // exit animation.
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.no_anim, R.anim.down_from_top);
    }

    @Override
    public void onClick(View v)
    {
        Intent returnIntent = new Intent();
        int viewId = v.getId();

        switch (viewId) {
            case R.id.btn_desc_cancel:
                setResult(RESULT_CANCELED, returnIntent);
                finish();
                break;

            case R.id.btn_desc_done:
                // Text of 81 or more characters keeps the screen open with a toast; exactly 80 is
                // accepted.
                if (descriptionInput.getText().toString().length() > 80) {
                    Toast.makeText(MediaDescriptionActivity.this, "You can't use more than 80 characters.", Toast.LENGTH_LONG).show();
                    break;
                }
                returnIntent.putExtra(EXTRA_DESCRIPTION, descriptionInput.getText().toString());
                // The index is passed back unchanged from the launch intent, or -1 when absent, so
                // the caller can tell which item the caption belongs to.
                returnIntent.putExtra(EXTRA_DESCRIPTION_INDEX, getIntent().getIntExtra(EXTRA_DESCRIPTION_INDEX, -1));
                setResult(RESULT_OK, returnIntent);
                finish();
                break;
        }
    }

    @Override
    protected int getLayoutId() { return R.layout.activity_media_description; }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The toolbar title is fixed to "Caption" rather than the description text.
        showCaption("Caption");

        findViewById(R.id.btn_desc_cancel).setOnClickListener(this);
        findViewById(R.id.btn_desc_done).setOnClickListener(this);

        descriptionInput = findViewById(R.id.edt_media_desc);

        if (getIntent() != null) {
            if (getIntent().hasExtra(EXTRA_DESCRIPTION)) {
                // The input is pre-filled only when the extra is present and non-null.
                if (getIntent().getStringExtra(EXTRA_DESCRIPTION) != null) { descriptionInput.setText(getIntent().getStringExtra(EXTRA_DESCRIPTION)); }
            }
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id)
        {
            case android.R.id.home:
                // Home finishes without calling setResult, so the caller receives the activity's
                // default cancelled result.
                finish();
                overridePendingTransition(R.anim.no_anim, R.anim.down_from_top);
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
