/*
 * Collects a title and an optional description and saves them as a new "FeatureRequest" Parse
 * object owned by the current user. The send menu item checks the title, then submitFeatureRequest
 * shows the progress dialog built in onCreate and saves in the background. The save callback
 * closes the dialog and either finishes the screen or reports an error. Leaving through back or
 * the toolbar home item sets RESULT_CANCELED.
 */
package com.galletor.traverous.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputEditText;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.galletor.traverous.ui.DialogUtils;
import com.traverous.R;

import com.afollestad.materialdialogs.MaterialDialog;

public class RequestFeatureActivity extends BaseToolbarActivity {

    /**
     * Both fields are bound in onCreate, and the menu handlers read them, so they must be set
     * before the send item can be used.
     */
    private TextInputEditText editTitle, editDesc;

    private MaterialDialog progressDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_request_feature;
    }

    /**
     * Precondition: the title is non-empty, which onOptionsItemSelected checks. The dialog is
     * shown before the save starts, and the callback dismisses it on both outcomes.
     */
    private void submitFeatureRequest() {
        progressDialog.show();

        ParseObject requestBody = new ParseObject("FeatureRequest");
        requestBody.put("creator", ParseUser.getCurrentUser());
        // Every new request starts with zero upvotes.
        requestBody.put("upvoteCounter", 0);
        requestBody.put("title", editTitle.getText().toString());
        // When the field is empty the "description" key is left out entirely rather than stored as
        // an empty string.
        if(editDesc.length() > 0)
            requestBody.put("description", editDesc.getText().toString());

        requestBody.saveInBackground(e -> {
            progressDialog.dismiss();
            // Only success finishes the activity. On failure the screen stays open with the typed
            // text, so the user can send again.
            if(e == null) {
                Toast.makeText(this, "Feature request sent!", Toast.LENGTH_LONG).show();
                finish();
            } else {
                Toast.makeText(this, "Error Occurred!", Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onBackPressed()   {
        super.onBackPressed();
        Intent returnIntent = new Intent();
        setResult(RESULT_CANCELED, returnIntent);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showBackTitle("Add Feature");

        // Built once here and reused for every submission attempt.
        progressDialog = DialogUtils.createTextDialog(this, null, "Adding Feature...");
        editDesc = findViewById(R.id.edt_feature_desc);
        editTitle = findViewById(R.id.edt_feature_title);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_send, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent returnIntent = new Intent();
        if(item.getItemId() == android.R.id.home) {
            setResult(RESULT_CANCELED, returnIntent);
            finish();
        } else if(item.getItemId() == R.id.action_send) {
            // An empty title blocks the submission with a toast. A title of only spaces has a
            // length above zero and passes.
            if (editTitle.length() == 0) {
                Toast.makeText(this, "Title cannot be empty", Toast.LENGTH_SHORT).show();
            } else {
                submitFeatureRequest();
            }
        }
        return super.onOptionsItemSelected(item);
    }
}
