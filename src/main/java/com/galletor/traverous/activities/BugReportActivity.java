/*
 * Lets the user describe a problem, optionally attach a screenshot from the gallery, and saves the
 * report as a Parse "BugReport" object. Sending starts from the toolbar menu. Without a screenshot
 * the report is saved straight away; with one, an ImageUploadJob is queued and the report is saved
 * only when an UploadOutcome event arrives over EventBus carrying the uploaded file. The dialog
 * shown at submit is dismissed by the save callback or by a failed upload event, and
 * screenshotPath links the picker result, the remove button and submission.
 */
package com.galletor.traverous.activities;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.birbit.android.jobqueue.JobManager;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.galletor.traverous.ui.DialogUtils;
import com.traverous.R;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import app.model.UploadOutcome;
import app.jobs.ImageUploadJob;
import app.tracking.LocationSettingsHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BugReportActivity extends BaseToolbarActivity implements View.OnClickListener {

    private EditText problemInput;
    private ImageView previewImage;
    private FrameLayout removeFeatureLayout;
    private TextView addScreenshotText;

    private MaterialDialog sendingDialog;

    /**
     * File path of the picked screenshot; null means the report is sent without one.
     */
    private String screenshotPath = null;

    private JobManager jobManager;
    private LocationSettingsHelper permissionChecker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        showBackTitle("Report a problem");

        permissionChecker = new LocationSettingsHelper(this);
        sendingDialog = DialogUtils.createTextDialog(this, null, "Sending report...");
        jobManager = TraverousApplication.getInstance().getJobManager();

        addScreenshotText = findViewById(R.id.txt_add_feature);
        addScreenshotText.setText("Add Screenshot (Optional)");
        addScreenshotText.setOnClickListener(this);

        problemInput = findViewById(R.id.edt_problem);
        previewImage = findViewById(R.id.img_feature);
        removeFeatureLayout = findViewById(R.id.layout_remove_feature);
        removeFeatureLayout.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bug_report;
    }

    private void submitReport() {
        // An empty description blocks sending; whitespace-only text still counts as non-empty.
        if (problemInput.getText().toString().length() != 0) {
            sendingDialog.show();

            if (screenshotPath != null) {
                // The upload event handler saves the report only when the event's progress equals
                // 200, the same value given to the job here.
                jobManager.addJobInBackground(new ImageUploadJob(BugReportActivity.this, screenshotPath, 200));
            } else {
                sendReport(null);
            }

        } else {
            Toast.makeText(this, "Please describe the problem.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * attachment is null when no screenshot was chosen; otherwise it is the file from a completed
     * upload event.
     */
    private void sendReport(ParseFile attachment) {
        String problem = problemInput.getText().toString();
        ParseObject bugReport = new ParseObject("BugReport");

        bugReport.put("problem", problem);
        bugReport.put("creator", ParseUser.getCurrentUser());

        if (attachment != null) {
            bugReport.put("screenshot", attachment);
        }

        // If the version lookup fails, the error is logged and the report is still saved, just
        // without appVersion.
        try {
            PackageInfo pInfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);
            bugReport.put("appVersion", pInfo.versionName);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // On success the screen closes. On failure it stays open with the text and screenshot
        // intact, so the user can send again. The dialog is dismissed either way.
        bugReport.saveInBackground(e -> {
            if (e == null) {
                Toast.makeText(BugReportActivity.this, "Report Sent!", Toast.LENGTH_LONG).show();
                BugReportActivity.this.finish();

            } else {
                Toast.makeText(BugReportActivity.this, "Error Occurred!", Toast.LENGTH_LONG).show();
            }
            sendingDialog.dismiss();
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // 100 is the request code used when the gallery picker is started from the add-screenshot
        // click.
        if (requestCode == 100 && resultCode == RESULT_OK) {

            try {
                // The picked content URI is turned into a file path by reading its MediaStore DATA
                // column. Any failure here, such as a null intent or cursor, is logged and leaves
                // screenshotPath as it was.
                Uri imageUri = intent.getData();

                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                Cursor cursor = getContentResolver().query(imageUri, filePathColumn, null, null, null);
                cursor.moveToFirst();

                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                screenshotPath = cursor.getString(columnIndex);
                cursor.close();

                Glide.with(BugReportActivity.this).load("file://" + screenshotPath).into(previewImage);

                previewImage.setVisibility(View.VISIBLE);
                removeFeatureLayout.setVisibility(View.VISIBLE);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.layout_remove_feature:
                previewImage.setVisibility(View.GONE);
                removeFeatureLayout.setVisibility(View.GONE);
                previewImage.setImageDrawable(null);

                // Clearing the path makes the next submit send without a screenshot.
                screenshotPath = null;

                Toast.makeText(BugReportActivity.this, "Removed!", Toast.LENGTH_SHORT).show();
                break;

            case R.id.txt_add_feature:
                // The picker opens only when the storage permission is granted.
                if (permissionChecker.checkPermission(TrackingActivity.PERMISSION_STORAGE)) {
                    Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(photoPickerIntent, 100);
                }
                break;

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_send, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {

            case android.R.id.home:
                finish();
                break;

            case R.id.action_send:
                submitReport();
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onStart() {
        super.onStart();
        // The isRegistered checks stop the activity from being registered or unregistered twice.
        // Upload outcomes reach this activity only between onStart and onStop.
        if (!EventBus.getDefault().isRegistered(BugReportActivity.this)) {
            EventBus.getDefault().register(BugReportActivity.this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (EventBus.getDefault().isRegistered(BugReportActivity.this)) {
            EventBus.getDefault().unregister(BugReportActivity.this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPFileUploadEvent(UploadOutcome outcome) {

        // Any status other than COMPLETED counts as a failure: the dialog closes and no report is
        // saved. A COMPLETED event with any other progress value is ignored.
        if (outcome.status == UploadOutcome.UploadStatus.COMPLETED) {

            if (outcome.progress == 200) {
                sendReport(outcome.file);
            }

        } else {
            Toast.makeText(this, "Error Occurred!", Toast.LENGTH_SHORT).show();
            sendingDialog.dismiss();
        }
    }
}
