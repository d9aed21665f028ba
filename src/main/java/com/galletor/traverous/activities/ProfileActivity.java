/*
 * Builds a traveller's profile on a Bolts background task, packs it into a Journey used as a
 * header, and hands it on the UI thread to a new ProfilePagerAdapter. Picture changes start an
 * ImageUploadJob, whose result comes back as an UploadOutcome event on the EventBus.
 * pendingUploadCode ties that outcome to the request that started it. Once the user row is saved,
 * the whole profile is built again. The activity joins the bus in onStart and leaves it only in
 * onDestroy, so outcomes still reach it while it is stopped.
 */
package com.galletor.traverous.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.tabs.TabLayout;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.galletor.traverous.ui.DialogUtils;
import com.traverous.R;

import app.adapters.ProfilePagerAdapter;
import app.jobs.ImageUploadJob;
import app.model.CardInfo;
import app.model.UploadOutcome;
import app.model2.Journey;
import app.tracking.UriUtils;

import java.util.Arrays;
import java.util.List;

import bolts.Task;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A traveller's profile (extra "parseUserId"; the signed-in user without it). The profile header
 * is built from the _User row and from how the viewer relates to that user: SELF (own profile),
 * FRIENDS (a Connection from the viewer to the user), PENDING (the viewer's pending Request) or
 * NOTFRIEND. The header goes to ProfilePagerAdapter's travelogue and collection tabs. The header's
 * edit menu picks a profile picture (request code 0) or a cover picture (1); the picked image is
 * uploaded as a ParseFile into "profilePic" or "coverPic" and the profile is loaded again.
 */
public class ProfileActivity extends AppCompatActivity {

    /**
     * The request codes also identify the upload: each is passed to ImageUploadJob and compared
     * later with UploadOutcome.progress.
     */
    private static final int PROFILE_PIC_REQUEST = 0;
    private static final int COVER_PIC_REQUEST = 1;

    private String userId;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private ProgressBar progressBar;
    private MaterialDialog progressDialog;
    /**
     * The request code whose picture is being uploaded, or -1 when no upload is running.
     */
    private int pendingUploadCode = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("");
        }

        // Without the extra the signed-in user's id is used, so a user must be signed in when this
        // screen opens.
        userId = getIntent().getStringExtra("parseUserId");
        if (userId == null) {
            userId = ParseUser.getCurrentUser().getObjectId();
        }

        viewPager = findViewById(R.id.viewpager_profile);
        tabLayout = findViewById(R.id.tabs_profile);
        progressBar = findViewById(R.id.progress_profile);
        // The tabs are bound once; each later setAdapter in showProfile refreshes them from the
        // new adapter.
        tabLayout.setupWithViewPager(viewPager);
        // One dialog is built here and reused for every upload; onDestroy dismisses it if it is
        // still showing.
        progressDialog = DialogUtils.createTextDialog(this, null, getString(R.string.profile_uploading_picture));

        loadProfile();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The check keeps a second onStart, after an onStop, from registering twice, which
        // EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the header off the main thread and shows the tabs for it.
     */
    private void loadProfile() {
        progressBar.setVisibility(View.VISIBLE);
        // Copied into a final local so the background lambda uses the id as it was when this load
        // started.
        final String profileUserId = userId;
        Task.callInBackground(() -> buildHeader(profileUserId)).continueWith(task -> {
            // The continuation can run after the screen has closed; its result is then dropped
            // rather than applied to dead views.
            if (isFinishing() || isDestroyed()) {
                return null;
            }
            progressBar.setVisibility(View.GONE);
            // A user that cannot be fetched or a failed count ends up here; the pager keeps
            // whatever adapter it already had.
            if (task.isFaulted()) {
                task.getError().printStackTrace();
                Toast.makeText(this, R.string.profile_load_failed, Toast.LENGTH_LONG).show();
            } else {
                showProfile(task.getResult());
            }
            return null;
        }, Task.UI_THREAD_EXECUTOR);
    }

    private void showProfile(Journey profileHeader) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(profileHeader.getTitle());
        }
        // The selected tab is saved before the adapter is swapped, so a reload after an upload
        // stays on the same tab instead of going back to the first. false skips the scroll
        // animation.
        int currentTab = viewPager.getCurrentItem();
        viewPager.setAdapter(new ProfilePagerAdapter(getSupportFragmentManager(), profileHeader));
        viewPager.setCurrentItem(currentTab, false);
    }

    /**
     * Runs off the main thread: reads the user, the viewer's relation to them and the counts.
     */
    private static Journey buildHeader(String profileUserId) throws ParseException {
        // Every query below is a blocking Parse call, which is why this runs only inside
        // Task.callInBackground.
        ParseUser viewer = ParseUser.getCurrentUser();
        ParseUser user = ParseQuery.getQuery(ParseUser.class).get(profileUserId);

        // A missing name or username becomes an empty string, so the title and description are
        // never null.
        String name = user.getString("name") == null ? "" : user.getString("name");
        String username = user.getUsername() == null ? "" : user.getUsername();

        Journey header = new Journey();
        // As a profile header the journey id holds the user id, the title the full name and the
        // description the username: ProfileJourneysFragment, ProfileCollectionsFragment and
        // ProfileAdapter read them there, and the name and username edit callbacks write them.
        header.setJourneyId(user.getObjectId());
        header.setTitle(name);
        header.setDescription(username);
        header.setBio(user.getString("bio"));
        header.setGender(user.getString("gender"));
        // has() guards getParseFile; a user without a picture gets a null URL.
        header.setProfilePicUrl(user.has("profilePic") ? user.getParseFile("profilePic").getUrl() : null);
        header.setCoverUrl(user.has("coverPic") ? user.getParseFile("coverPic").getUrl() : null);
        header.setPremium(user.getBoolean("isPremium"));

        Journey.Visibility visibility;
        // Compared by object id, so opening one's own profile through the extra still counts as
        // SELF.
        if (viewer.getObjectId().equals(user.getObjectId())) {
            visibility = Journey.Visibility.SELF;
        } else {
            ParseQuery<ParseObject> connectionQuery = ParseQuery.getQuery("Connection");
            connectionQuery.whereEqualTo("from", viewer);
            connectionQuery.whereEqualTo("to", user);
            // Only whether a connection exists matters; the first one's id is kept on the header.
            connectionQuery.setLimit(1);
            List<ParseObject> connections = connectionQuery.find();
            if (!connections.isEmpty()) {
                visibility = Journey.Visibility.FRIENDS;
                header.setConnectionId(connections.get(0).getObjectId());
            } else {
                ParseQuery<ParseObject> requestQuery = ParseQuery.getQuery("Request");
                requestQuery.whereEqualTo("from", viewer);
                requestQuery.whereEqualTo("to", user);
                // Only a request still in the pending state counts; any other request leaves the
                // viewer as NOTFRIEND.
                requestQuery.whereEqualTo("state", "pending");
                visibility = requestQuery.count() > 0 ? Journey.Visibility.PENDING : Journey.Visibility.NOTFRIEND;
            }
        }
        header.setVisibility(visibility);

        // Followers are connections pointing to this user and following are those starting from
        // them; both are counted on the server without fetching any rows.
        ParseQuery<ParseObject> followerQuery = ParseQuery.getQuery("Connection");
        followerQuery.whereEqualTo("to", user);
        header.setFollowerCount(followerQuery.count());

        ParseQuery<ParseObject> followingQuery = ParseQuery.getQuery("Connection");
        followingQuery.whereEqualTo("from", user);
        header.setFollowingCount(followingQuery.count());

        // Counted as the travelogue tab lists them: public ones only for viewers who do not follow.
        ParseQuery<ParseObject> journeyQuery = ParseQuery.getQuery("Journeys");
        journeyQuery.whereEqualTo("createdBy", user);
        journeyQuery.whereContainedIn("state", Arrays.asList("completed", "synced"));
        // Example: a FRIENDS or SELF viewer counts every completed and synced journey, while a
        // PENDING viewer counts only those whose privacyMode is Public.
        if (visibility == Journey.Visibility.NOTFRIEND || visibility == Journey.Visibility.PENDING) {
            journeyQuery.whereEqualTo("privacyMode", "Public");
        }
        header.setJourneyCount(journeyQuery.count());

        return header;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request, a cancelled pick, or a result without a URI is ignored.
        if ((requestCode != PROFILE_PIC_REQUEST && requestCode != COVER_PIC_REQUEST)
                || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        // The content URI is turned into a file path for the job; a URI that cannot be resolved
        // stops here, before any upload state is set.
        String picked = UriUtils.getPath(this, data.getData());
        if (picked == null) {
            Toast.makeText(this, R.string.profile_picture_unreadable, Toast.LENGTH_SHORT).show();
            return;
        }
        // Set before the job starts, so the outcome event, which can arrive at any later time,
        // finds the code to match.
        pendingUploadCode = requestCode;
        progressDialog.show();
        // The job compresses the image, saves it as a ParseFile and posts an UploadOutcome whose
        // progress is the request code.
        TraverousApplication.getInstance().getJobManager()
                .addJobInBackground(new ImageUploadJob(this, picked, requestCode));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPictureUploadEvent(UploadOutcome result) {
        // Outcomes that arrive while this screen has no upload running are dropped.
        if (pendingUploadCode == -1) {
            return;
        }
        // A failure is not matched against the code: any FAILED outcome ends the pending upload.
        if (result.status == UploadOutcome.UploadStatus.FAILED) {
            pendingUploadCode = -1;
            dismissProgress();
            Toast.makeText(this, R.string.profile_upload_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        // Success for another code is ignored and the dialog stays up; for example progress 1
        // arrives while a profile picture (0) is pending.
        if (result.progress != pendingUploadCode) {
            return;
        }
        final boolean profilePicture = pendingUploadCode == PROFILE_PIC_REQUEST;
        // Cleared before the save, so a repeated outcome cannot store the file a second time.
        pendingUploadCode = -1;
        ParseUser user = ParseUser.getCurrentUser();
        user.put(profilePicture ? "profilePic" : "coverPic", result.file);
        user.saveInBackground(e -> {
            dismissProgress();
            if (e == null) {
                Toast.makeText(this, R.string.profile_upload_done, Toast.LENGTH_SHORT).show();
                if (profilePicture) {
                    // MoreFragment shows the new picture from the fourth argument.
                    EventBus.getDefault().post(new CardInfo(null, null, null, result.file.getUrl()));
                }
                // Reloading builds the header again, so the new picture URL reaches the tabs.
                loadProfile();
            } else {
                Toast.makeText(this, R.string.profile_upload_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void dismissProgress() {
        // isDestroyed covers a save that finishes after the screen closed, when onDestroy has
        // already dismissed the dialog.
        if (!isDestroyed() && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
