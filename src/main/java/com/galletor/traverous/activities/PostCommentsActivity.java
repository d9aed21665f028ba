/*
 * Shows and posts comments on one Post. onCreate calls readIntent, which reads the title and post
 * id, sets up the toolbar and list, and requests the newest page of CommentPost objects with their
 * users. Results go to CommentsFindCallback. Sending is throttled to one per second. postComment
 * appends a local Itinerary right away, queues the save with saveEventually, and hands both to
 * CommentSaveCallback before scrolling to the end.
 */
package com.galletor.traverous.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.format.DateUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.traverous.R;

import app.adapters.PostCommentAdapter;
import app.model2.Itinerary;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class PostCommentsActivity extends BaseToolbarActivity implements View.OnClickListener {

    private ActionBar actionBar;
    private int commentBelong;

    RecyclerView commentsRecycler;
    PostCommentAdapter commentsAdapter;
    /**
     * Shared by reference with PostCommentAdapter, so it is changed in place and the adapter is
     * notified.
     */
    List<Itinerary> comments = new ArrayList<>();

    private String postId;

    private FloatingActionButton sendButton;
    private EditText commentInput;
    private int pageSize = 10;
    /**
     * Loaded in readIntent; postComment picks one at random for each new comment.
     */
    int[] borderColors;
    /**
     * Paging cursor: once set, the next query returns only comments created strictly earlier.
     */
    Date lastCreatedAt;
    private long lastSendTime = 0;

    boolean loading = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_post_comments;
    }

    private void loadComments() {
        ParseQuery<ParseObject> commentsQuery = new ParseQuery<>("CommentPost");
        commentsQuery.whereEqualTo("post", ParseObject.createWithoutData("Post", postId));

        // The first load has no cursor, so it returns the newest pageSize comments.
        if (lastCreatedAt != null) {
            commentsQuery.whereLessThan("createdAt", lastCreatedAt);
        }

        commentsQuery.orderByDescending("createdAt");
        commentsQuery.setLimit(pageSize);

        // Fetches each comment's user object within the same query.
        commentsQuery.include("user");
        commentsQuery.findInBackground(new CommentsFindCallback(this));
    }

    private void readIntent() {
        Intent readIntent = getIntent();

        String toolbarTitle = readIntent.getStringExtra("title");
        postId = readIntent.getStringExtra("objectId");
        commentBelong = readIntent.getIntExtra("commentBelong", -1);

        // The toolbar and recycler are set up before loadComments, so the adapter exists when
        // results arrive.
        setupToolbar(toolbarTitle);

        setupRecycler();

        borderColors = getResources().getIntArray(R.array.picture_border_colors);
        loadComments();

        sendButton = findViewById(R.id.fabSend);
        commentInput = findViewById(R.id.edt_comment);

        sendButton.setOnClickListener(this);


    }

    private void setupRecycler() {
        commentsRecycler = findViewById(R.id.comments_recycler);

        commentsAdapter = new PostCommentAdapter(comments, this);

        LinearLayoutManager layout = new LinearLayoutManager(this);

        commentsRecycler.setLayoutManager(layout);
        commentsRecycler.setItemAnimator(new DefaultItemAnimator());
        commentsRecycler.setAdapter(commentsAdapter);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // finish plus overridePendingTransition swaps in the exit animation for the default one.
        finish();
        overridePendingTransition(R.anim.no_anim, R.anim.down_from_top);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.fabSend:
                // Taps within 1000 ms of the last accepted send are ignored; for example, taps at
                // 1500 ms and then 2200 ms differ by 700 ms, so the second tap is dropped.
                if (SystemClock.elapsedRealtime() - lastSendTime < 1000){
                    return;
                }

                // Update the timestamp
                lastSendTime = SystemClock.elapsedRealtime();

                String comment = commentInput.getText().toString();

                commentInput.setText("");
                postComment(comment, "plain_comment");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        readIntent();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                // Finishing does not return early; the item still falls through to super.
                finish();

        }

        return super.onOptionsItemSelected(item);
    }

    private void setupToolbar(String toolbarTitle) {
        setToolbarTitle(toolbarTitle);

        actionBar = getSupportActionBar();

        configureActionBar();
    }

    private void postComment(String comment, String type) {

        // Only the empty string is rejected; whitespace-only text is posted.
        if (comment.length() == 0)
            return;

        loading = true;

        ParseObject currentUser = ParseUser.getCurrentUser();

        // Relative time of the current moment, shown on the local copy until the list is reloaded.
        String timeLapsed = DateUtils.getRelativeDateTimeString(
                this,
                new Date().getTime(),
                DateUtils.SECOND_IN_MILLIS,
                DateUtils.DAY_IN_MILLIS,
                0).toString();

        String name = currentUser.getString("name");

        String pictureUrl = currentUser.has("profilePic") ?
                currentUser.getParseFile("profilePic").getUrl() :
                null;

        // Picks an index in [0, length); the colour array must not be empty.
        int borderColor = borderColors[new Random().nextInt(borderColors.length)];

        Itinerary commentDisplay =
                new Itinerary(
                        null,
                        type,
                        name,
                        timeLapsed,
                        pictureUrl,
                        comment,
                        currentUser);

        commentDisplay.setVersion(0);
        // The border colour is carried in the rating field of the display item.
        commentDisplay.setRating(borderColor);

        // Added locally before saving, so the comment shows even while the save is still pending.
        comments.add(commentDisplay);

        ParseObject commentObject = new ParseObject("CommentPost");

        commentObject.put("text", comment);
        commentObject.put("user", currentUser);
        commentObject.put("type", type);
        commentObject.put("post", ParseObject.createWithoutData("Post", postId));

        // saveEventually queues the save and retries it when the network returns; the callback
        // gets both the display item and the stored object.
        commentObject.saveEventually(new CommentSaveCallback(this, commentDisplay, commentObject));

        if (this.commentsRecycler == null || this.commentsAdapter == null) {
            return;
        }

        // The new comment is always last, so only that position is announced.
        this.commentsAdapter.notifyItemInserted(comments.size() - 1);

        // Posted so the scroll runs after the insert has been laid out.
        commentsRecycler.post(new ScrollToBottomRunnable(this));
    }
}
