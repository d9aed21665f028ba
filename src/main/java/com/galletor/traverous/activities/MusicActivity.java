/*
 * Lists the tracks of one category from the Parse "Music" class inside a bottom sheet and, for the
 * "uploads" category, lets the user add a track from the device. onCreate reads the category and
 * track extras, then builds the views, the list and a hidden sheet. onResume registers with
 * EventBus and, unless loading is set, expands the sheet 200 ms later. Outside taps, the exit
 * button, Back and any ResultPage event all hide the sheet. Uploads run in UploadMusicTask, which
 * stores the audio and any embedded cover as Parse files, saves a Music object and then reloads
 * the list.
 */
package com.galletor.traverous.activities;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.galletor.traverous.ui.DialogUtils;
import com.traverous.R;

import app.adapters.MusicAdapter;
import app.model.ResultPage;
import app.model2.Contact;
import app.tracking.AppUtils;
import app.tracking.LocationSettingsHelper;
import app.tracking.NetworkMonitor;

import com.afollestad.materialdialogs.MaterialDialog;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MusicActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Taps here hide the sheet; its foreground drawable starts at alpha 0, so the layout must give
     * it a foreground.
     */
    FrameLayout touchOutside;
    BottomSheetBehavior<View> bottomSheet;

    /**
     * The same list instance is handed to MusicAdapter; loadMusic refills it in place, so it must
     * never be reassigned.
     */
    private ArrayList<Contact> musicItems = new ArrayList<>();

    private MusicAdapter adapter;

    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private TextView titleView;
    private ImageButton uploadButton;
    private ImageButton exitButton;

    /**
     * Intent extra keys. The category is required, because setupViews calls toUpperCase on it and
     * a missing extra throws there.
     */
    public static String categoryExtra = "musicCategory";
    public static String musicIdExtra = "musicId";
    private String category;

    private NetworkMonitor networkChecker;
    private LocationSettingsHelper permissionChecker;

    /**
     * Request code for the audio picker; onActivityResult acts only on results carrying this
     * value.
     */
    private int requestCode = 10;

    /**
     * Set true when loadMusic starts a query; onResume schedules expanding the sheet only while it
     * is false.
     */
    boolean loading = false;

    /**
     * Accepted audio types, passed as an array on API 19 and later and as the pipe-joined
     * mimeTypeList on older versions.
     */
    private String[] mimeTypes = {"audio/mp3", "audio/mp4"};
    private String mimeTypeList = "";
    private String musicId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music);

        permissionChecker = new LocationSettingsHelper(this);

        category = getIntent().getStringExtra(categoryExtra);
        musicId = getIntent().getStringExtra(musicIdExtra);

        // Produces "audio/mp3|audio/mp4|" with a trailing pipe, which onClick trims before use.
        for (String type : mimeTypes) {
            mimeTypeList += type + "|";
        }

        // setupViews must run first because it creates networkChecker and reads the category;
        // setupRecycler creates the adapter that loadMusic later notifies.
        setupViews();
        setupRecycler();
        setupBottomSheet();
    }

    /**
     * Fetches Music objects whose mood equals the lowercased category, sorted by title. For
     * "uploads" it also requires the current user as uploader. Cover and audio files become URL
     * strings, or null when absent.
     */
    void loadMusic() {
        // networkChecker exists only after setupViews, so this must not run before onCreate has
        // set up the views.
        if (networkChecker.isOnline()) {
            loading = true;
            ParseQuery<ParseObject> query = new ParseQuery<>("Music");

            query.orderByAscending("title");
            // Lowercasing makes "Uploads" or "UPLOADS" match the mood value "uploads" that
            // UploadMusicTask writes.
            query.whereEqualTo("mood", category.toLowerCase());

            if (category.toLowerCase().equals("uploads")) {
                query.whereEqualTo("uploader", ParseUser.getCurrentUser());
            }

            query.findInBackground((objects, e) -> {
                if (e == null) {
                    // Clearing happens only on success, so a failed query leaves the current list
                    // on screen.
                    musicItems.clear();

                    for (ParseObject object : objects) {
                        String cover = null;
                        String audio = null;

                        if (object.getParseFile("cover") != null) {
                            cover = object.getParseFile("cover").getUrl();
                        }

                        if (object.getParseFile("audio") != null) {
                            audio = object.getParseFile("audio").getUrl();
                        }

                        Contact music = new Contact(
                                object.getObjectId(),
                                object.getString("title"),
                                object.getString("artist"),
                                cover,
                                object.getString("mood"),
                                object.getString("creditsLink"),
                                audio
                        );

                        musicItems.add(music);
                    }

                    adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(
                            MusicActivity.this,
                            "Error fetching uploads!",
                            Toast.LENGTH_LONG
                    ).show();
                }
            });
        } else {
            Toast.makeText(
                    this,
                    getString(R.string.no_internet),
                    Toast.LENGTH_LONG
            ).show();
        }
    }

    private void setupRecycler() {

        recyclerView = findViewById(R.id.recycler_music);
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // The adapter shares musicItems by reference and receives the musicId extra, which is null
        // when the intent lacks it.
        adapter = new MusicAdapter(this, musicItems, musicId);
        recyclerView.setAdapter(adapter);
    }

    private void setupViews() {
        networkChecker = new NetworkMonitor(this);

        touchOutside = findViewById(R.id.touch_outside);
        titleView = findViewById(R.id.txt_cat_title);
        uploadButton = findViewById(R.id.btn_upload_music);
        exitButton = findViewById(R.id.btn_exit_music);

        touchOutside.getForeground().setAlpha(0);
        touchOutside.setOnClickListener(this);
        exitButton.setOnClickListener(this);

        titleView.setText(category.toUpperCase());

        // The upload button is shown and wired only in the uploads category; elsewhere it keeps
        // its layout visibility and has no listener.
        if (category.toLowerCase().equals("uploads")) {
            uploadButton.setVisibility(View.VISIBLE);
            uploadButton.setOnClickListener(this);
        }
    }

    private void setupBottomSheet() {
        bottomSheet =
                BottomSheetBehavior.from(findViewById(R.id.btm_sheet_music));
        // Starts hidden. onResume posts ExpandMusicSheetRunnable 200 ms later.
        bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);

        bottomSheet.setBottomSheetCallback(new MusicSheetCallback(this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only handle the result of our own picker request when it came back OK

        if (requestCode == this.requestCode && resultCode == RESULT_OK) {
            // Make sure we actually got data back before we try to do anything

            Uri uri = data.getData();

            if (uri != null) {
                // Decoding and uploading the picked file happen off the main thread in the task.
                new UploadMusicTask(requestCode).execute(uri);
            }
        }

        // we have to call super at the end here

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back only hides the sheet and does not finish the activity here.
        bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.touch_outside:
                bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
                return;

            case R.id.btn_exit_music:
                bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
                return;

            case R.id.btn_upload_music:
                // Without storage permission the tap ends here and no picker opens.
                if (!permissionChecker.checkPermission(TrackingActivity.PERMISSION_STORAGE)) {
                    return;
                }

                // Create an intent to pick an audio file
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);

                // Older versions get the accepted types as a single pipe-joined type
                if (Build.VERSION.SDK_INT >= 19) {
                    intent.setType("*/*");
                    intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
                } else {
                    // Drops the trailing pipe, so "audio/mp3|audio/mp4|" becomes
                    // "audio/mp3|audio/mp4".
                    intent.setType(mimeTypeList.substring(0, mimeTypeList.length() - 1));
                }

                // Launch the intent
                startActivityForResult(
                        intent,
                        requestCode
                );
        }
    }

    /**
     * Any ResultPage posted while this activity is registered hides the sheet, delivered on the
     * main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMusicItemClickedEvent(ResultPage resultPage) {
        bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    @Override
    protected void onPause() {
        // Pairs with the register call in onResume, so each resume starts unregistered.
        try {
            EventBus.getDefault().unregister(this);
        } catch (Throwable t) {
            // Failures while unregistering are ignored
        }

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // EventBus rejects a second registration of the same subscriber, which is why onPause must
        // unregister first.
        EventBus.getDefault().register(this);

        if (!loading) {
            new Handler().postDelayed(new ExpandMusicSheetRunnable(this), 200);
        }
    }

    /**
     * Shows a non-cancelable progress dialog, performs blocking Parse saves in the background,
     * then dismisses the dialog and reloads the list or reports failure.
     */
    private class UploadMusicTask extends AsyncTask<Uri, Void, ParseObject> {

        MaterialDialog progressDialog;
        int requestCode;

        UploadMusicTask(int requestCode) {

            this.requestCode = requestCode;
        }

        @Override
        protected ParseObject doInBackground(Uri... uri) {
            // Any exception in these steps returns null, which onPostExecute reports as an upload
            // error.
            try {
                // Open an input stream on the selected Uri
                InputStream iStream = getContentResolver().openInputStream(uri[0]);

                // Create a temporary file to store our music so as to get its path

                File temp = File.createTempFile("tra", null);
                // MediaMetadataRetriever is given a file path, so the content stream is
                // materialised as a temp file first.
                FileOutputStream tempOutStream = new FileOutputStream(temp);

                // Copy the stream into the temporary file

                IOUtils.copy(iStream, tempOutStream);

                MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
                metaRetriever.setDataSource(temp.getPath());

                String author = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
                String title = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
                String conMime = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
                String fileDisplayName = AppUtils.getDisplayName(MusicActivity.this, uri[0]);
                byte[] artBytes =  metaRetriever.getEmbeddedPicture();

                // Turns a type such as "audio/mp4" into ".mp4", used as the file extension unless
                // the display name supplies one.
                if (conMime != null) {
                    if (conMime.split("/").length > 1) {
                        conMime = "." + conMime.split("/")[1];
                    }
                }

                // With display name "track.mp3", a missing title becomes "track" and the extension
                // becomes ".mp3".
                if (fileDisplayName != null && fileDisplayName.length() > 0) {
                    if (title == null || title.length() == 0) {
                        title = fileDisplayName.split("\\.")[0];
                    }

                    if (fileDisplayName.split("\\.").length > 1) {
                        conMime = "." + fileDisplayName.split("\\.")[1];
                    }
                }

                // Titles and artists fall back to fixed placeholders; found values are passed
                // through stripUnsafeChars.
                if (title == null) {
                    title = "Unknown Music";
                } else {
                    title = AppUtils.stripUnsafeChars(title);
                }

                if (author == null) {
                    author = "Unknown Artist";
                } else {
                    author = AppUtils.stripUnsafeChars(author);
                }

                // Open up the file for the Parse file to read

                FileInputStream fileStream = FileUtils.openInputStream(temp);

                // Read the temporary file back into a byte array

                byte[] audioBytes = IOUtils.toByteArray(fileStream);

                // Create the file that we are going to store on parse

                ParseFile audioFile = new ParseFile(title + conMime, audioBytes);

                // save() blocks until the upload finishes, which is why this whole method runs in
                // doInBackground.
                audioFile.save();

                ParseFile cover = null;

                if (artBytes != null) {
                    cover = new ParseFile(artBytes);
                    cover.save();
                }

                ParseObject musicUpload = new ParseObject("Music");

                musicUpload.put("artist", author);
                musicUpload.put("title", title);
                // The mood "uploads" plus the uploader field is exactly what loadMusic filters on
                // in the uploads category.
                musicUpload.put("mood", "uploads");
                musicUpload.put("audio", audioFile);
                musicUpload.put("uploader", ParseUser.getCurrentUser());

                if (cover != null) {
                    musicUpload.put("cover", cover);
                }

                musicUpload.save();

                tempOutStream.close();
                iStream.close();
                fileStream.close();
                temp.delete();

                return musicUpload;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Display a progress dialog to indicate that the file is being uploaded

            progressDialog =
                    DialogUtils.createTextDialog(
                            MusicActivity.this,
                            null,
                            "Uploading Music..");

            // The dialog cannot be dismissed while the background saves are running.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(ParseObject uploadResult) {
            try {
                progressDialog.dismiss();

                if (uploadResult != null) {

                    // Reloading makes the new upload appear in the uploads list.
                    MusicActivity.this.loadMusic();

                    Toast.makeText(
                            MusicActivity.this,
                            "Success!",
                            Toast.LENGTH_LONG
                    ).show();
                } else {
                    Toast.makeText(
                            MusicActivity.this,
                            "Error uploading file!",
                            Toast.LENGTH_LONG
                    ).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
