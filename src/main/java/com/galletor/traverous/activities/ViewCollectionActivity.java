/*
 * Shows the journeys of one collection as a horizontal, snapping card list and lets the
 * collection's owner add journeys to it, edit it or delete it. The collection comes from the
 * static collection field, which must be set before the activity starts because onCreate reads it
 * at once to fill the header (name, location, tinted image) and set up shared-element transitions.
 * initViews builds the list and calls loadJourneys, which queries the collection's journeys
 * relation newest first, turns each row into an Announcement for TripsAdapter, and pages using
 * lastLoadedDate as a startDate cursor. Adding journeys comes back through onActivityResult with
 * request code 1000, which resets the paging state and reloads. Edits arrive as a
 * CollectionUpdateEvent through EventBus, which is registered in onStart and unregistered in
 * onDestroy.
 */
package com.galletor.traverous.activities;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.transition.Transition;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.LinearSnapHelper;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseRelation;
import com.parse.ParseUser;
import com.galletor.traverous.ui.DialogUtils;
import com.traverous.R;

import app.adapters.TripsAdapter;
import app.model.CollectionDeleteEvent;
import app.model.CollectionUpdateEvent;
import app.model2.Announcement;
import app.model2.Photo;
import app.tracking.AppUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import lib.overlay.widget.ShowcaseQueue;
import lib.overlay.widget.ShowcaseView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Class to view all Journeys in a Collection.
 */
public class ViewCollectionActivity extends AppCompatActivity implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {

  //Collection object static and accessible by others.
  public static Photo collection;
  //ArrayList for storing the Trips.
  private ArrayList<Announcement> trips = new ArrayList<>();
  //Variable for determining if the recyclerview is loading something.
  boolean loading = false;
  //Variable for determining if the end of the results has been reached.
  boolean endReached = false;
  //Variable for storing the pagesize of the results.
  private int pageSize = 10;
  //Variable for storing the LastLoaded Date.
  private Date lastLoadedDate = null;
  //RecyclerView to display the trips.
  private RecyclerView recyclerView;
  //Adapter to attach to the RecyclerView.
  private TripsAdapter adapter;

  /**
   * Hidden unless loadJourneys finds that the current user owns the collection; it is shown
   * together with settingsButton.
   */
  private ImageButton addButton;
  private ImageButton settingsButton;

  //Controls.
  private TextView nameText;
  private TextView locationText;
  private ImageView imageView;

  /**
   * Filled in initViews and used only to derive the card size in pixels.
   */
  private DisplayMetrics displayMetrics;
  //Variables for storing the Card Dimensions.
  private int cardWidth, cardHeight;

  //Shared Element Transition.
  Transition sharedTransition = null;

  /**
   * Created inside the delayed runnable in initViews, so it stays null until that runnable has
   * run.
   */
  private ShowcaseQueue showcase;

  /**
   * Fetches one page of journeys and appends it to trips. Rows are ordered by descending
   * startDate, and after the first page only rows older than lastLoadedDate are asked for. loading
   * is set to true for the whole request and cleared only in the success branch.
   */
  private void loadJourneys() {
    loading = true;
    // getCaption() is used here as the objectId of the Collection row. createWithoutData builds a
    // pointer to it, so its relation can be queried without fetching the collection itself.
    ParseObject collectionObject = ParseObject.createWithoutData("Collection", collection.getCaption());
    ParseRelation journeyRelation = collectionObject.getRelation("journeys");
    ParseQuery<ParseObject> journeyQuery = journeyRelation.getQuery();
    // Only the fields the card needs are fetched, which keeps each row small. buildStaticMapUrl
    // receives the whole row, so any field it reads must be in this list.
    journeyQuery.selectKeys(Arrays.asList(new String[]{"name", "distance", "startDate", "endDate", "simplifiedPolyline",
      "startLocation", "endLocation", "activityTypes"}));
    journeyQuery.orderByDescending("startDate");

    if (lastLoadedDate != null)
      journeyQuery.whereLessThan("startDate", lastLoadedDate);

    journeyQuery.findInBackground((list, e) -> {
      if (e != null) {
        e.printStackTrace();
        Toast.makeText(this, "Oops! Failed to load collections.", Toast.LENGTH_LONG).show();
      } else {
        // The size before this page is kept so that only the newly added range is reported to the
        // adapter.
        int previousSize = trips.size();
        boolean isFirstPage = (lastLoadedDate == null);

        for (ParseObject pObj : list) {
          Announcement announcement = new Announcement();

          announcement.setAudience(pObj.getObjectId()); //objectId of Journey.

          //Distance Text, converted to KM.
          double distance = pObj.getNumber("distance").doubleValue() / 1000;
          // The rounding to two decimals is followed by an int cast, so the label shows whole
          // kilometres. For example, 12345 m becomes 12.345, then 12.35, then the label "12 Km".
          distance = Math.round(distance * 100) / 100F;
          announcement.setFooter((int) distance + " Km");

          //Duration Text.
          long timeStart = pObj.getDate("startDate").getTime();
          long timeEnd = pObj.getDate("endDate").getTime();
          // The duration is in whole seconds. The branches below choose the unit from it: 45 s
          // takes the seconds branch (element 2), 1800 s takes the minutes branch (element 1), and
          // 3725 s takes the hours-and-minutes branch (elements 0 and 1).
          long duration = (timeEnd - timeStart) / 1000;

          String timeStamp;
          int[] timeArr = AppUtils.splitDuration(duration);

          //In seconds, if less than a minute.
          if (duration < 60)
            timeStamp = String.format("%d Sec", timeArr[2]);
          else if (duration < (60 * 60))
            //In minutes.
            timeStamp = String.format("%d Mins", timeArr[1]);
          else
            //%H:%M Hours.
            timeStamp = String.format("%dh %dm", timeArr[0], timeArr[1]);

          announcement.setBody(timeStamp);

          //Transportation Types.
          if (pObj.has("activityTypes"))
            announcement.setItems(new ArrayList<String>(pObj.getList("activityTypes")));

          //Date
          String startDate = new SimpleDateFormat("MMM d, yyyy").format(pObj.getDate("startDate"));
          announcement.setHeader(startDate);

          //Static map image URL.
          String url = AppUtils.buildStaticMapUrl(pObj, cardWidth, cardHeight);
          // The map image is requested at the card's pixel size, so cardWidth and cardHeight must
          // already be set by initViews.
          announcement.setSubject(url);

          //Place Name.
          announcement.setLink(pObj.getString("name"));

          trips.add(announcement);

          //Paging cursor, matches the startDate ordering of the query.
          lastLoadedDate = pObj.getDate("startDate");
        }//end for.

        // A page shorter than pageSize marks the last page. endReached is only ever set to true
        // here and is reset only in onActivityResult.
        if (list.size() < pageSize) {
          endReached = true;
          if (list.size() == 0) {
            if (isFirstPage)
              Log.d("test", "end results.. add footer");
          }
        }

        // Only the range appended by this page is inserted. For an empty page the count is zero.
        adapter.notifyItemRangeInserted(previousSize, trips.size() - previousSize);

        //Show the add button, if current logged in user is the collection owner.
        if (collection.getTitle().equals(ParseUser.getCurrentUser().getObjectId())) {
          // This runs after every successful page, so the owner's listeners are attached again
          // after a reload, including the one onActivityResult cleared.
          addButton.setVisibility(View.VISIBLE);
          settingsButton.setVisibility(View.VISIBLE);
          addButton.setOnClickListener(this);
          settingsButton.setOnClickListener(this);
        }

        loading = false;
      }
    });//end findInBackground.
  }

  /**
   * Method to initialize and attach views with its layout counterparts.
   */
  final void initViews() {
    //Display Metrics for Card Image.
    displayMetrics = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
    // The card is the screen width minus 100dp, and its height is 60% of that width. For example,
    // a card 1000 px wide is 600 px tall.
    cardWidth = displayMetrics.widthPixels - AppUtils.dpToPx(100F, this);
    cardHeight = (int) (cardWidth * 0.6);

    recyclerView = findViewById(R.id.rec_colletion_trips);
    addButton = findViewById(R.id.imgbtn_add_trips);
    settingsButton = findViewById(R.id.imgbtn_collection_settings);
    findViewById(R.id.imgbtn_back).setOnClickListener(this);

    LinearLayoutManager llm = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);

    adapter = new TripsAdapter(trips, this, cardWidth, cardHeight);
    recyclerView.setLayoutManager(llm);
    recyclerView.setItemAnimator(new DefaultItemAnimator());
    recyclerView.setAdapter(adapter);
    // CollectionScrollListener is given the layout manager, which it can use to read the scroll
    // position of this horizontal list.
    recyclerView.addOnScrollListener(new CollectionScrollListener(this, llm));

    //Snap for List Views.
    LinearSnapHelper helper = new LinearSnapHelper();
    // The snap helper brings one card to rest at the centre after a fling, instead of leaving the
    // list between cards.
    helper.attachToRecyclerView(recyclerView);

    //Load Journeys.
    loadJourneys();

    // Uses the same owner check as loadJourneys: getTitle() is compared with the current user's
    // objectId.
    if (collection.getTitle().equals(ParseUser.getCurrentUser().getObjectId())) {
      //Show the add travelogues hint only to the collection owner.
      Runnable showcaseRunnable = () -> {
        ShowcaseView.Builder showcaseBuilder = new ShowcaseView.Builder(this);
        showcaseBuilder.title("Add Travelogues");
        showcaseBuilder.focusOn(addButton);
        showcaseBuilder.showOnce("addtravelogues");
        ShowcaseView showcaseView = showcaseBuilder.build();

        showcase = new ShowcaseQueue();
        showcase.add(showcaseView);
        showcase.show();
      };
      //Show the hint after a short delay.
      new Handler().postDelayed(showcaseRunnable, 1000);
    }
  }

  /**
   * Asks for confirmation before deleting. Only the positive button has a handler; the negative
   * button gets null.
   */
  private void confirmDeleteCollection() {
    DialogUtils.showOptionsDialog(this, R.string.pin_delete_dialog_title,
      R.string.collection_delete_dialog_info, R.string.pin_delete_dialog_positive,
      R.color.colorNegativeButton, (dialog, which) -> {
        ParseObject collectionObject = ParseObject.createWithoutData("Collection",
          collection.getCaption());

        collectionObject.deleteInBackground(e -> {
          if (e == null) {
            Toast.makeText(this, "Collection Deleted!", Toast.LENGTH_SHORT).show();
            // The screen is closed first, then a CollectionDeleteEvent with the deleted id is
            // posted for any subscriber that still lists this collection.
            supportFinishAfterTransition();
            EventBus.getDefault().post(new CollectionDeleteEvent(collection.getCaption()));
          } else
            Toast.makeText(this, "Error Occurred!", Toast.LENGTH_SHORT).show();
        });
      },
      R.string.pin_delete_dialog_negative, R.color.colorDefaultButton, null);
  }

  //OnActivityResult
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    //Reload the trips after travelogues were added.
    if (resultCode == RESULT_OK) {
      // 1000 matches the request code used to start ChooseTravelogueActivity in onClick.
      if (requestCode == 1000) {
        //Clear the recyclerView.
        addButton.setOnClickListener(null);
        trips.clear();
        // The list is emptied and the adapter told before the reload, so the new first page is
        // inserted from position 0.
        adapter.notifyDataSetChanged();
        loading = false; //Reset the paging state before reloading.
        endReached = false; //Reset the value if list size changes
        // A null cursor makes the next query unfiltered and marks it as the first page again.
        lastLoadedDate = null;
        loadJourneys();
      }
    }
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.imgbtn_back:
        supportFinishAfterTransition();
        break;

      case R.id.imgbtn_add_trips:
        /* Select Travelogue button.
         * Opens ChooseTravelogueActivity with the collection id
         * and the trips already in this collection.
         */
        Bundle bundle = new Bundle();
        bundle.putString("collectionId", collection.getCaption());
        // The current list is passed with the collection id as the comment above says. It is sent
        // as a Serializable, so every element must be serializable when the bundle is written.
        bundle.putSerializable("collectionTrips", trips);

        Intent intent = new Intent(this, ChooseTravelogueActivity.class);
        intent.putExtras(bundle); //To pass the bundle to start the intent.
        startActivityForResult(intent, 1000);
        break;

      case R.id.imgbtn_collection_settings:
        // The menu is anchored to the settings button. This class handles its items in
        // onMenuItemClick.
        PopupMenu popupMenu = new PopupMenu(ViewCollectionActivity.this, view);
        popupMenu.setOnMenuItemClickListener(this);
        popupMenu.getMenuInflater()
          .inflate(R.menu.popup_collection_settings, popupMenu.getMenu());
        popupMenu.show();
        break;
    }
  }

  /**
   * ThreadMode.MAIN makes EventBus deliver the event on the UI thread, so the views below can be
   * updated directly.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onCollectionUpdatedEvent(CollectionUpdateEvent event) {
    //Update the Collection Object.
    collection.setThumbnailUrl(event.isPrivate ? "Private" : "Public");
    collection.setMediaType(event.title);

    //Words Wrap for Collection title.
    if (collection.getMediaType().split("\\s+").length == 2) {
      // A title with exactly two words is split across two lines. For example, "Summer Trips"
      // becomes "Summer" and "Trips"; titles with one word or three or more words stay on one
      // line.
      nameText.setText(collection.getMediaType().replaceAll(" ", "\n"));
    } else
      nameText.setText(collection.getMediaType());

    //Change the image if selected.
    if (event.image != null) {
      collection.setFile(event.image);
      com.bumptech.glide.RequestBuilder<Drawable> requestBuilder = com.bumptech.glide.Glide
        .with(ViewCollectionActivity.this)
        .load(collection.getFile().getUrl());
      // dontTransition makes the new image replace the old one without a cross-fade.
      com.bumptech.glide.TransitionOptions animator = new com.bumptech.glide.GenericTransitionOptions();
      animator.dontTransition();
      requestBuilder.transition(animator);
      // CenterCrop runs first, then the color filter tints the cropped image.
      // DiskCacheStrategy.DATA caches the original downloaded data rather than the transformed
      // result.
      requestBuilder.apply(new com.bumptech.glide.request.RequestOptions()
        .transform(new com.bumptech.glide.load.Transformation[]{new com.bumptech.glide.load.resource.bitmap.CenterCrop(),
          new jp.wasabeef.glide.transformations.ColorFilterTransformation(getResources().getColor(R.color.appColorPrimary40))}).diskCacheStrategy(DiskCacheStrategy.DATA));
      requestBuilder.into(imageView);
    }

    if (collection.getUrl() != null && collection.getUrl().length() > 0) {
      collection.setUrl(event.placeName);
      locationText.setText(collection.getUrl());
      locationText.setVisibility(View.VISIBLE);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_view_collection);

    // Holds back the shared-element enter animation until it is explicitly started again.
    supportPostponeEnterTransition();

    // The extras must not be null on Lollipop and later, where the three transition names are read
    // from them.
    Bundle bundle = getIntent().getExtras();

    //Image View for Collection
    imageView = findViewById(R.id.img_vcollection);
    //TextView for Collection Name.
    nameText = findViewById(R.id.txt_vcollection_name);
    locationText = findViewById(R.id.txt_vcollection_location);

    //Words Wrap for Collection title.
    if (collection.getMediaType().split("\\s+").length == 2) {
      nameText.setText(collection.getMediaType().replaceAll(" ", "\n"));
    } else
      nameText.setText(collection.getMediaType());

    //Collection location, hidden if empty.
    if (collection.getUrl() == null || collection.getUrl().length() == 0) {
      // INVISIBLE, not GONE, keeps the location's space in the layout, so the header does not
      // shift when it is empty.
      locationText.setVisibility(View.INVISIBLE);
    } else {
      locationText.setText(collection.getUrl());
    }

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      //Shared Element Transitions.
      sharedTransition = getWindow().getSharedElementEnterTransition();
      // EnterTransitionListener receives the start and end of the shared-element enter animation.
      sharedTransition.addListener(new EnterTransitionListener(this));

      //Lay out the content behind the status bar.
      findViewById(R.id.root_view_collection).setSystemUiVisibility(
        View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

      //Make the status bar transparent.
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
      getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.transparent));

      imageView.setTransitionName(bundle.getString("IMAGE_TRANSITION"));
      nameText.setTransitionName(bundle.getString("NAME_TRANSITION"));

      // The location only gets a transition name when it has text. That matches the empty-location
      // case above, where the view is hidden.
      if (collection.getUrl() != null && collection.getUrl().length() != 0)
        locationText.setTransitionName(bundle.getString("LOCATION_TRANSITION"));
    }
    com.bumptech.glide.RequestBuilder<Drawable> requestBuilder = com.bumptech.glide.Glide
      .with(ViewCollectionActivity.this)
      .load(collection.getFile().getUrl());
    com.bumptech.glide.TransitionOptions animator = new com.bumptech.glide.GenericTransitionOptions();
    animator.dontTransition();
    requestBuilder.transition(animator);
    requestBuilder.apply(new com.bumptech.glide.request.RequestOptions()
      .transform(new com.bumptech.glide.load.Transformation[]{new com.bumptech.glide.load.resource.bitmap.CenterCrop(),
        new jp.wasabeef.glide.transformations.ColorFilterTransformation(getResources().getColor(R.color.appColorPrimary40))}).diskCacheStrategy(DiskCacheStrategy.DATA));
    // This listener is attached only to the image request made in onCreate; the image reload in
    // onCollectionUpdatedEvent has no listener.
    requestBuilder.listener(new ImageLoadListener(this));
    requestBuilder.into(imageView);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // The isRegistered check keeps unregister from being called for a subscriber that was never
    // registered.
    if (EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().unregister(this);
    }
  }

  @Override
  public boolean onMenuItemClick(MenuItem menuItem) {
    switch (menuItem.getItemId()) {
      case R.id.action_delete:
        //Delete the collection.
        confirmDeleteCollection();
        return true;

      case R.id.action_edit:
        //Edit
        Intent intent = new Intent(ViewCollectionActivity.this, CreateCollectionActivity.class);
        intent.putExtra("collectionId", collection.getCaption());
        intent.putExtra("collectionName", collection.getMediaType());
        intent.putExtra("collectionLocation", collection.getUrl());
        // The privacy flag is rebuilt from the "Private" string that onCollectionUpdatedEvent
        // stores.
        intent.putExtra("collectionIsPriv", collection.getThumbnailUrl().equals("Private"));
        startActivity(intent);
        return true;
    }
    // Returning false for any other item leaves it unhandled.
    return false;
  }

  @Override
  public void onStart() {
    super.onStart();
    // onStart runs every time the screen becomes visible, so the check stops the same subscriber
    // from being registered twice.
    if (!EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().register(this);
    }
  }
}
