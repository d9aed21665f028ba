/*
 * Shows and edits one track's details: title, description, start and end addresses, hashtags,
 * activity types and feature image. newInstance packs the track into arguments, and onCreate
 * copies them into fields. onViewCreated binds the views, fills them from those fields and
 * registers the fragment on EventBus. Events then drive it: a CountHolder makes it gather the
 * current input into a Track and post it back as a CollectionPosition, reverse-geocode events show
 * or hide the progress dialog and fill an address field, and a completed upload shows the feature
 * image. Activity types come back from ActivitiesDialogActivity under request code 1111 and are
 * drawn as chips.
 */
package app.journey.ui;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.birbit.android.jobqueue.JobManager;
import com.bumptech.glide.Glide;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.galletor.traverous.activities.ActivitiesDialogActivity;
import com.galletor.traverous.activities.ScrollingActivity;
import com.galletor.traverous.activities.TraverousApplication;
import com.galletor.traverous.database.TrackContract;
import com.galletor.traverous.ui.DialogUtils;
import com.traverous.R;

import app.jobs.ReverseGeocodeJob;
import app.model.CollectionPosition;
import app.model.CountHolder;
import app.model.Label;
import app.model.TrackNameEvent;
import app.model.NamedAmount;
import app.model.NamedCount;
import app.model.UploadOutcome;
import app.model2.Track;
import com.afollestad.materialdialogs.MaterialDialog;
import hashtags.HashtagInputWatcher;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class JourneyDetailsFragment extends Fragment implements View.OnClickListener, View.OnFocusChangeListener {
    // UI objects
    private View rootView;
    private TextView addFeatureText;
    private ImageView featureImage;
    private FrameLayout removeFeatureLayout;
    private EditText startAddressInput, endAddressInput, titleInput, descriptionInput;
    private Button startSuggestButton, endSuggestButton, chooseActivitiesButton;
    private Animation scaleAnimation;
    private ChipGroup chipGroup;

    // other objects
    private String trackName = null, trackDescription = null, startAddress = null, endAddress = null;
    private LatLng startLatLng, endLatLng;
    private String trackFeature;
    private HashtagInputWatcher hashtagWatcher;
    private JobManager jobManager;
    /**
     * These two values are the address types passed to ReverseGeocodeJob.
     * onReverseGeocodeFinishEvent compares them with event.count to choose which field gets the
     * result.
     */
    private final int startAddressType = 0, endAddressType = 1;
    private MaterialDialog progressDialog;
    /**
     * Defaults to "" when the fragment has no arguments. onViewCreated calls length() on it, so it
     * must not be null there.
     */
    private String trackHashtags = "";
    /**
     * Ids sent to ActivitiesDialogActivity as EXTRA_CHIP_IDS, and replaced by the ids the dialog
     * returns.
     */
    private ArrayList<String> selectedActivities = new ArrayList<>();
    /**
     * Names drawn as chips and placed into the Track built by collectTrack. It stays an empty list
     * when the arguments carry none.
     */
    private ArrayList<String> activityTypes = new ArrayList<>();

    /**
     * Row id used to build the content URI when the feature image is removed.
     */
    private long trackId;

    /**
     * The keys written here must match those read in onCreate. The track's start and end points
     * are dereferenced, so both must be set.
     */
    public static JourneyDetailsFragment newInstance(Track track) {
        JourneyDetailsFragment fragment = new JourneyDetailsFragment();
        Bundle args = new Bundle();
        args.putLong("trackId", track.getTrackId());
        args.putString("trackName", track.getName());
        args.putString("trackDesc", track.getDescription());
        args.putString("trackStartAddress", track.getStartAddress());
        args.putString("trackEndAddress", track.getEndAddress());
        args.putString("trackEndAddress", track.getEndAddress());
        args.putDouble("startLat", track.getStartPoint().latitude);
        args.putDouble("startLng", track.getStartPoint().longitude);
        args.putDouble("endLat", track.getEndPoint().latitude);
        args.putDouble("endLng", track.getEndPoint().longitude);
        args.putString("trackHashtags", track.getHashtags());
        args.putString("trackFeature", track.getFeature());
        args.putSerializable("activityTypes", track.getActivityTypes());
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Falls back to "" for any input that is still null, as it is before onViewCreated binds the
     * views. The read values also overwrite the field copies. Coordinates, id and feature are not
     * carried into the returned Track.
     */
    public Track collectTrack() {
        trackName = titleInput == null ? "" : titleInput.getText().toString();
        trackDescription = descriptionInput == null ? "" : descriptionInput.getText().toString();
        startAddress = startAddressInput == null ? "" : startAddressInput.getText().toString();
        endAddress = endAddressInput == null ? "" : endAddressInput.getText().toString();
        String hashtagString;
        StringBuilder sb = new StringBuilder();

        if (hashtagWatcher != null) {
            List<String> hashtags = hashtagWatcher.getHashtags();
            // Joins the tags with "__,__", the same separator onViewCreated splits on. For
            // example, ["hike", "sea"] becomes "hike__,__sea", a single tag gets no separator, and
            // no tags gives "".
            for (int i = 0; i < hashtags.size(); i++) {
                if (i < (hashtags.size() - 1)) {
                    sb.append(hashtags.get(i));
                    sb.append("__,__");
                } else {
                    sb.append(hashtags.get(i));
                }
            }
        }

        hashtagString = sb.toString();

        return new Track(trackName, trackDescription, startAddress, endAddress, hashtagString, activityTypes);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request 1111, the code used when opening the activities
        // dialog, is handled here.
        if (resultCode == Activity.RESULT_OK && requestCode == 1111) {

            // Returns without touching the views when the fragment is no longer attached to an
            // activity.
            if (getActivity() == null) return;

            activityTypes = (ArrayList<String>) data.getSerializableExtra(ActivitiesDialogActivity.EXTRA_CHIP_NAMES);
            selectedActivities = (ArrayList<String>) data.getSerializableExtra(ActivitiesDialogActivity.EXTRA_CHIP_IDS);
            // Both lists are replaced by the returned extras before the chips are redrawn, so the
            // chips always show the latest names.
            showActivityChips(activityTypes);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_suggest_start_address:
                suggestAddress(startLatLng, startAddressType);
                break;
            case R.id.btn_suggest_end_address:
                suggestAddress(endLatLng, endAddressType);
                break;
            case R.id.layout_remove_feature:
                MaterialDialog.SingleButtonCallback deleteCallback = (dialog, which) -> {

                    // The confirmation callback stores the string "null" in the featureImage
                    // column of this track's row. It then clears the feature on the shared Track
                    // instance and hides the preview and its remove control.
                    Uri uri = ContentUris.withAppendedId(TrackContract.CONTENT_URI, trackId);
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("featureImage", "null");
                    getActivity().getContentResolver().update(uri, contentValues, null, null);
                    Track.getInstance().setFeature(null);
                    featureImage.setVisibility(View.GONE);
                    removeFeatureLayout.setVisibility(View.GONE);
                    featureImage.setImageDrawable(null);
                    Toast.makeText(getActivity(), "Removed!", Toast.LENGTH_SHORT).show();
                };

                DialogUtils.showOptionsDialog(getActivity(),
                        R.string.feature_delete_dialog_title,
                        R.string.feature_delete_dialog_info,
                        R.string.feature_delete_dialog_pos,
                        R.color.colorNegativeButton,
                        deleteCallback,
                        R.string.pin_delete_dialog_negative,
                        R.color.colorDefaultButton,
                        null);
                break;
            case R.id.txt_add_feature:
                Intent intent = new Intent(Intent.ACTION_PICK,
                        android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // The pick result goes to the activity under FEATURE_IMAGE_REQUEST. The preview here
                // only updates when a completed UploadOutcome event arrives.
                getActivity().startActivityForResult(intent, ScrollingActivity.FEATURE_IMAGE_REQUEST);
                break;
            case R.id.btn_choose_activities:
                Intent activityIntent = new Intent(getActivity(), ActivitiesDialogActivity.class);
                activityIntent.putExtra(ActivitiesDialogActivity.EXTRA_CHIP_IDS, selectedActivities);
                // Started on the hosting activity with code 1111, the same code that
                // onActivityResult checks.
                getActivity().startActivityForResult(activityIntent, 1111);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //get all track info from arguments.
        if (getArguments() != null) {
            // jobManager is assigned only inside this branch, so suggestAddress depends on the
            // fragment having arguments.
            Bundle extras = getArguments();
            trackName = extras.getString("trackName");
            trackDescription = extras.getString("trackDesc");
            startAddress = extras.getString("trackStartAddress");
            endAddress = extras.getString("trackEndAddress");
            startLatLng = new LatLng(extras.getDouble("startLat"), extras.getDouble("startLng"));
            endLatLng = new LatLng(extras.getDouble("endLat"), extras.getDouble("endLng"));
            trackHashtags = extras.getString("trackHashtags");
            trackFeature = extras.getString("trackFeature");
            trackId = extras.getLong("trackId");
            // Replaces the default empty list only when the argument exists, so activityTypes is
            // never set to null here.
            if (extras.getStringArrayList("activityTypes") != null) activityTypes = extras.getStringArrayList("activityTypes");
            jobManager = TraverousApplication.getInstance().getJobManager();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_journey_details, container, false);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Registration happens in onViewCreated and is removed only here, so the subscription
        // outlives a destroyed view. Any error from unregistering is ignored.
        try {
            EventBus.getDefault().unregister(this);
        } catch (Throwable e) {
            // do nothing
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Each suggest button is visible only while its own address field has focus.
        switch (v.getId()) {
            case R.id.edt_startaddress:
                if (hasFocus) {
                    startSuggestButton.setVisibility(View.VISIBLE);
                } else {
                    startSuggestButton.setVisibility(View.GONE);
                }
                break;
            case R.id.edt_endaddress:
                if (hasFocus) {
                    endSuggestButton.setVisibility(View.VISIBLE);
                } else {
                    endSuggestButton.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * This handler has no thread mode, so EventBus runs it on the posting thread. It replies with
     * the current input and echoes the same count back.
     */
    @Subscribe
    public void onJourneyDetailsUpdateEvent(CountHolder event) {
        Log.d("JourneyDetailsFragment", "update details");
        EventBus.getDefault().post(new CollectionPosition(collectTrack(), event.count));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPFileUploadEvent(UploadOutcome event) {
        if (event.status == UploadOutcome.UploadStatus.COMPLETED) {
            // Returns early if the fragment is detached, because Glide needs a live activity.
            if (getActivity() == null) return;
            Glide.with(getActivity())
                    .load("file://" + event.tag)
                    .into(featureImage);
            featureImage.setVisibility(View.VISIBLE);
            removeFeatureLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReverseGeocodeFailEvent(Label event) {
        Log.d("JourneyDetailsFragment", event.label);
        progressDialog.dismiss();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReverseGeocodeFinishEvent(NamedCount event) {
        Log.d("JourneyDetailsFragment", event.name + " id: " + event.count);
        progressDialog.dismiss();
        // A count that matches neither 0 nor 1 fills no field, though the dialog is still
        // dismissed.
        if (event.count == startAddressType) startAddressInput.setText(event.name);
        else if (event.count == endAddressType) endAddressInput.setText(event.name);

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReverseGeocodeStartEvent(NamedAmount event) {
        Log.d("JourneyDetailsFragment", event.name + " id: " + event.amount);
        progressDialog.show();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Posts the name from the arguments first, before any view is bound.
        EventBus.getDefault().post(new TrackNameEvent(trackName));
        progressDialog = DialogUtils.createTextDialog(getActivity(), null, "Fetching Address");
        scaleAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.scale_edittext);
        if (trackHashtags.length() > 0) {

            // Splits the stored hashtags on the separator that collectTrack joins with. For
            // example, "hike__,__sea" yields " #hike #sea" in newTags.
            String[] tempTrackHashTags = trackHashtags.split("__,__");
            String newTags = "";
            for (String newHashtag : tempTrackHashTags) {
                newTags = newTags.concat(" #" + newHashtag);
            }
        }


        chipGroup = rootView.findViewById(R.id.chip_group_activities);
        titleInput = rootView.findViewById(R.id.edt_title);
        descriptionInput = rootView.findViewById(R.id.edt_desc);
        startAddressInput = rootView.findViewById(R.id.edt_startaddress);
        endAddressInput = rootView.findViewById(R.id.edt_endaddress);
        addFeatureText = rootView.findViewById(R.id.txt_add_feature);
        featureImage = rootView.findViewById(R.id.img_feature);
        removeFeatureLayout = rootView.findViewById(R.id.layout_remove_feature);
        // collectTrack reads the hashtags from this watcher, which is attached to the description
        // field.
        hashtagWatcher = HashtagInputWatcher.HashtagInputWatcherBuilder.create(getResources().getColor(R.color.blue_color), null);
        hashtagWatcher.attachTo(descriptionInput);
        titleInput.setText(trackName);
        descriptionInput.setText(trackDescription);
        startAddressInput.setText(startAddress);
        endAddressInput.setText(endAddress);
        startSuggestButton = rootView.findViewById(R.id.btn_suggest_start_address);
        endSuggestButton = rootView.findViewById(R.id.btn_suggest_end_address);
        chooseActivitiesButton = rootView.findViewById(R.id.btn_choose_activities);
        TextView sizeHintText = rootView.findViewById(R.id.txt_size_hint);
        sizeHintText.setVisibility(View.VISIBLE);

        startSuggestButton.setOnClickListener(this);
        endSuggestButton.setOnClickListener(this);
        chooseActivitiesButton.setOnClickListener(this);
        removeFeatureLayout.setOnClickListener(this);
        endAddressInput.setOnFocusChangeListener(this);
        startAddressInput.setOnFocusChangeListener(this);
        addFeatureText.setOnClickListener(this);

        // lower-cases any input that contains an upper-case character
        InputFilter filter = (source, start, end, dest, dstart, dend) -> {
            for (int i = start; i < end; i++) {
                if (Character.isUpperCase(source.charAt(i))) {
                    // For example, typed input "Ab" is replaced by "ab". Returning null keeps the
                    // input exactly as typed.
                    return String.valueOf(source).toLowerCase();
                }
            }

            return null;
        };

        // Registered only after every view and progressDialog are assigned, so event handlers
        // never see them null. A recreated view finds the fragment still registered (it
        // unregisters in onDestroy).
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        titleInput.requestFocus();


        // The feature is a JSON string whose featureImageUri key holds a local path. If the JSON
        // cannot be parsed, the error is printed and no image is loaded.
        if (trackFeature != null) {
            try {
                JSONObject jObject = new JSONObject(trackFeature);
                Glide.with(getActivity())
                        .load("file://" + jObject.getString("featureImageUri"))
                        .into(featureImage);
                featureImage.setVisibility(View.VISIBLE);
                removeFeatureLayout.setVisibility(View.VISIBLE);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        // Chips are drawn from whatever onCreate or onActivityResult last stored.
        showActivityChips(activityTypes);

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Tests the fragment's current visibility, not the isVisibleToUser flag, before reporting
        // the screen name to analytics.
        if (isVisible()) {
            FirebaseAnalytics.getInstance(getActivity()).setCurrentScreen(getActivity(), JourneyDetailsFragment.class.getSimpleName(), JourneyDetailsFragment.class.getSimpleName());
        }
    }

    private void showActivityChips(ArrayList<String> activityTypes) {
        // Clearing first stops repeated calls from stacking chips. The chips are display-only, and
        // the group is hidden when the list is null or empty.
        chipGroup.removeAllViews();
        // add a chip for each activity type
        if (activityTypes != null && activityTypes.size() > 0) {
            for (String activityType : activityTypes) {
                Chip chip = (Chip) View.inflate(getActivity(), R.layout.chip, null);
                chip.setText(activityType);
                chip.setClickable(false);
                chip.setCheckable(false);
                chipGroup.addView(chip);
            }

            chipGroup.setVisibility(View.VISIBLE);
        } else {
            chipGroup.setVisibility(View.GONE);
        }
    }

    private void suggestAddress(LatLng latLng, int addressType) {
        // Queues a city-level reverse-geocode job in the background. addressType is 0 for the
        // start address and 1 for the end address.
        ReverseGeocodeJob job = new ReverseGeocodeJob(
                latLng,
                getActivity(),
                addressType,
                ReverseGeocodeJob.GeocodeDetail.CITY
        );
        jobManager.addJobInBackground(job);
    }
}
