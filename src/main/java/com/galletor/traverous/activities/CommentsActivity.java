/*
 * Shows the comments of one journey, pages in older ones as the user scrolls up, and sends new
 * ones. initViews reads the journey id from the intent, builds the list, loads the colours and
 * starts loadComments. loadComments fetches pages of ten, newest first, and prepends them; its
 * first successful page starts the live subscription, whose CommentCreatedHandler appends comments
 * from other users. postComment adds the user's own comment at the end at once, then saves it in
 * the background and updates its row from the result. The comments list, adapter and borderColors
 * are shared with the handler, and the live client is disconnected in onDestroy.
 */
package com.galletor.traverous.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.format.DateUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.parse.livequery.ParseLiveQueryClient;
import com.parse.livequery.SubscriptionHandling;
import com.traverous.R;

import app.adapters.CommentsAdapter;
import app.model2.Itinerary;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class CommentsActivity extends BaseToolbarActivity implements View.OnClickListener {

    /**
     * Kept oldest first and shown directly by the adapter, so every change to it must be followed
     * by an adapter notify.
     */
    List<Itinerary> comments=new ArrayList<>();
    RecyclerView commentsRecycler;
    CommentsAdapter adapter;
    LinearLayoutManager layoutManager;
    /**
     * Each row picks one of these at random, so it must be loaded before any row is built and must
     * not be empty, since Random.nextInt(0) throws.
     */
    int[] borderColors;
    /**
     * A page that returns fewer rows than this marks the end of the history.
     */
    int pageSize=10;
    /**
     * createdAt of the oldest loaded comment; the next page asks only for comments strictly older
     * than it, and null means start from the newest.
     */
    Date lastCommentDate;
    /**
     * True while a page request is in flight, so the scroll listener does not start a second one.
     */
    boolean loading=false;
    /**
     * Once set, the scroll listener stops requesting pages.
     */
    boolean finished=false;
    private FloatingActionButton sendFab;
    private EditText commentInput;
    private String journeyId;
    private ActionBar actionBar;
    /**
     * elapsedRealtime of the last accepted send tap, used by the one-second guard in onClick.
     */
    private long lastSendTime = 0;
    boolean sending=false;
    private int commentBelong;
    private ParseLiveQueryClient liveQueryClient;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_comments;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fetched before initViews because loadComments, started there, subscribes through this
        // client after its first page.
        liveQueryClient=ParseLiveQueryClient.Factory.getClient();
        initViews();
    }

    void scrollToBottom(){
        if (commentsRecycler!=null && adapter!=null)
            commentsRecycler.post(new Runnable(){
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();

                    // The guard avoids scrolling to position -1 on an empty list; with 12 rows it
                    // scrolls to index 11.
                    if (adapter.getItemCount() > 0) commentsRecycler.smoothScrollToPosition(adapter.getItemCount()-1);
                }});
    }

    void subscribeToNewComments(){
        ParseQuery<ParseObject> query=ParseQuery.getQuery("CommentJourney");
        // The user is asked for because CommentCreatedHandler reads its objectId, name and
        // profilePic.
        query.include("user");
        // Same journey filter as loadComments, so the live rows belong to the page history shown.
        query.whereEqualTo("journey", ParseObject.createWithoutData("Journeys", journeyId));



        SubscriptionHandling<ParseObject> subscriptionHandling=liveQueryClient.subscribe(query);

        // Only creations are handled; edits or deletions of existing comments do not change the
        // list.
        subscriptionHandling.handleEvent(SubscriptionHandling.Event.CREATE,new CommentCreatedHandler(this));
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // Run after finish so it applies to this close: no_anim for the screen below,
        // down_from_top for this one.
        overridePendingTransition(R.anim.no_anim, R.anim.down_from_top);
    }
    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.fabSend) {

            {

                // Ignore taps that come within a second of the last send
                if (SystemClock.elapsedRealtime() - lastSendTime < 1000) {
                    return;
                }
                // Stored before postComment checks for empty text, so an empty tap also starts the
                // one-second wait.
                lastSendTime = SystemClock.elapsedRealtime();
                String commentText=commentInput.getText().toString();

                // Cleared before posting, since the text has already been read into commentText.
                commentInput.setText("");
                postComment(commentText, "plain_comment");
            }
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()){

            case android.R.id.home:
                // The Up button closes the screen with the same animation as the back button.
                finish();
                overridePendingTransition(R.anim.no_anim, R.anim.down_from_top);

                break;
        }

        return super.onOptionsItemSelected(item);
    }

    void loadComments(){
        loading=true;
        ParseQuery<ParseObject> query = new ParseQuery<>("CommentJourney");
        query.whereEqualTo("journey", ParseObject.createWithoutData("Journeys", journeyId));

        // Newest first with a limit, so each page is the newest ten not yet loaded.
        query.orderByDescending("createdAt");

        if(lastCommentDate!=null){
            // Strictly older than the oldest loaded comment, so the next page continues below the
            // last one.
            query.whereLessThan("createdAt", lastCommentDate);
        }

        query.setLimit(pageSize);
        query.include("user");
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objects, ParseException exception) {

                // Cleared on success and on failure; after a failure lastCommentDate is unchanged,
                // so scrolling to the top again retries the same page.
                loading=false;

                if(exception==null){
                    // Only the first page subscribes, so each new comment arrives once.
                    boolean firstPage=lastCommentDate==null;
                    // Results are descending, so the last element is the oldest of the page; an
                    // empty page sets this back to null.
                    lastCommentDate= objects.isEmpty()? null:objects.get(objects.size()-1).getCreatedAt();
                    // For example, 7 rows is fewer than 10, so loading stops; exactly 10 rows
                    // allows one more request, which may come back empty.
                    finished=objects.size()<pageSize;
                    for (ParseObject oneComment : objects) {
                        Itinerary comment=new Itinerary();



                        if(oneComment.has("user")){
                            CharSequence time = DateUtils.getRelativeDateTimeString(CommentsActivity.this, oneComment.getCreatedAt().getTime(),
                                    DateUtils.SECOND_IN_MILLIS, DateUtils.DAY_IN_MILLIS, 0);

                            comment.setTitle(oneComment.getObjectId());
                            comment.setJourney(oneComment.getParseObject("user"));
                            comment.setSubtitle(oneComment.getString("type"));
                            comment.setRegion(time.toString());
                            comment.setImageUrl(comment.getJourney().getString("name"));
                            comment.setNote(oneComment.getString("text"));
                            comment.setDate(oneComment.getCreatedAt());

                            if(comment.getJourney().has("profilePic"))
                                comment.setCountry(comment.getJourney().getParseFile("profilePic").getUrl());
                            comment.setRating(borderColors[new Random().nextInt(borderColors.length)]);
                        }



                        // Inserting each row at 0 reverses the page: [c10 … c1] newest first
                        // becomes c1 … c10 with the oldest on top, and an older page lands above
                        // it.
                        comments.add(0,comment);
                    }

                    // initViews builds the adapter before the first load, so the usual path is a
                    // plain refresh.
                    if(adapter==null) {
                        setupRecycler();
                    }else {
                        adapter.notifyDataSetChanged();
                    }
                    if(firstPage){
                        subscribeToNewComments();
                    }
                    if(lastCommentDate==null){
                        scrollToBottom();
                    }
                }else{
                    exception.printStackTrace();
                    Toast.makeText(CommentsActivity.this,R.string.err_load_comment,Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    private void initViews() {

        Intent i=getIntent();

        String title=i.getStringExtra("title");
        journeyId =i.getStringExtra("objectId");

        commentBelong=i.getIntExtra("commentBelong",-1);


        setupToolbar(title);
        setupRecycler();

        // Loaded before loadComments, whose callback picks colours from this array.
        borderColors=getResources().getIntArray(R.array.picture_border_colors);

        loadComments();

        sendFab=findViewById(R.id.fabSend);
        commentInput=findViewById(R.id.edt_comment);

        sendFab.setOnClickListener(this);
    }

    private void setupRecycler() {

        commentsRecycler=findViewById(R.id.comments_recycler);
        // The adapter wraps the comments list itself, not a copy.
        adapter=new CommentsAdapter(comments,this);

        layoutManager=new LinearLayoutManager(this);
        // Rows fill from the bottom, so the newest comment, last in the list, starts in view.
        layoutManager.setStackFromEnd(true);

        commentsRecycler.setLayoutManager(layoutManager);
        commentsRecycler.setItemAnimator(new DefaultItemAnimator());
        commentsRecycler.setAdapter(adapter);



        commentsRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Older comments sit at the top, so the next page loads when the first row shows.
                boolean oldestItemVisible=layoutManager.findFirstCompletelyVisibleItemPosition()==0;
                // onScrolled fires many times per gesture; these flags keep it to one request at a
                // time and none after the end.
                boolean hasMoreComments=!loading && !finished;

                if(oldestItemVisible && hasMoreComments){
                    loadComments();
                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the live subscription, which would otherwise keep this screen and receive events.
        liveQueryClient.disconnect();
    }

    private void setupToolbar(String title) {
        setToolbarTitle(title);
        actionBar =getSupportActionBar();

        configureActionBar();

    }

    /**
     * Empty text posts nothing. The comment is shown at once with version 0, and it is only marked
     * saved, with the server objectId and createdAt, if the save succeeds. On failure it stays in
     * the list, marked failed, and a toast is shown.
     */
    private void postComment(String commentText,String type) {
        if(commentText.length()==0)
            return;

        sending=true;
        final ParseObject currentUser= ParseUser.getCurrentUser();

        // Used only for the time text; the stored date is set separately and replaced by the
        // server createdAt on success.
        final long timestamp=new Date().getTime();
        CharSequence time = DateUtils.getRelativeDateTimeString(this, timestamp, DateUtils.SECOND_IN_MILLIS, DateUtils.DAY_IN_MILLIS, 0);

        String username=currentUser.getString("name");


        // Null when the user has no profile picture.
        String profileImageUrl= currentUser.has("profilePic")?currentUser.getParseFile("profilePic").getUrl():null;



        // Random border colour for the comment's picture
        int borderColor=borderColors[new Random().nextInt(borderColors.length)];
        final Itinerary comment=new Itinerary(null, type,username,time.toString(), profileImageUrl,commentText, currentUser);
        comment.setVersion(0);
        comment.setRating(borderColor);
        comment.setDate(new Date());


        // Appended as the newest row before the save finishes; the live create event that follows
        // for it is skipped by CommentCreatedHandler because the user matches, so it appears once.
        comments.add(comment);

        final ParseObject parseComment=new ParseObject("CommentJourney");
        parseComment.put("text",commentText);
        parseComment.put("user", currentUser);
        parseComment.put("type",type);
        // Points at the journey, so it matches the filters used by loadComments and the
        // subscription.
        parseComment.put("journey",ParseObject.createWithoutData("Journeys", journeyId));

        parseComment.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException exception) {

                if(exception==null){
                    comment.setVersion(CommentStatus.SAVED);
                    // The title holds the server objectId, as it does for rows from loadComments
                    // and the live handler.
                    comment.setTitle(parseComment.getObjectId());
                    comment.setDate(parseComment.getCreatedAt());

                }else{
                    comment.setVersion(2);
                    Toast.makeText(CommentsActivity.this,R.string.err_send_comment,Toast.LENGTH_LONG).show();
                }
                // The row shows the outcome, and the next comment may be sent.
                adapter.notifyDataSetChanged();
                sending=false;
            }
        });

        if(commentsRecycler!=null && adapter!=null){
            // The new row is the last index; scrollToBottom then refreshes the list and brings
            // that row into view.
            adapter.notifyItemInserted(comments.size() - 1);
            scrollToBottom();
        }
    }




}
