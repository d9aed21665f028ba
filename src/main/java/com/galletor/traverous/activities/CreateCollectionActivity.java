/*
 * Creates a new Collection or, when started with a collectionId extra, updates that one, with a
 * title, privacy mode, optional place and feature image. A feature image is picked from the
 * gallery and uploaded by an ImageUploadJob; onPFileUploadEvent receives UploadOutcome events on
 * EventBus, which the screen is registered to only between onStart and onStop. On a completed
 * upload it calls saveCollection with the file. saveCollection writes the Parse object and, on
 * success, posts a create or update event and closes the screen.
 */
package com.galletor.traverous.activities;

import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.birbit.android.jobqueue.JobManager;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.RectangularBounds;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
import com.parse.ParseFile;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.galletor.traverous.ui.DialogUtils;
import com.traverous.R;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import app.model.CollectionCreateEvent;
import app.model.CollectionUpdateEvent;
import app.model.UploadOutcome;
import app.jobs.ImageUploadJob;
import app.tracking.LocationSettingsHelper;
import app.tracking.AppUtils;
import app.tracking.UriUtils;

import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CreateCollectionActivity extends BaseToolbarActivity implements View.OnClickListener{

    /**
     * Request codes that tell the two onActivityResult results apart.
     */
    private static final int INTENT_REQUEST_GET_IMAGES = 100;
    private static final int PLACE_PICKER_REQUEST = 300;



    private EditText nameInput;

    private JobManager jobManager;

    private Switch privacySwitch;

    private MaterialDialog progressDialog;
    /**
     * Non-null only in update mode, which changes the dialog text, the button text, the submit
     * rules and the object saveCollection writes.
     */
    private String collectionId;
    private Button locationButton,createButton;
    private String collectionName,collectionLocation;
    private TextView sizeHintText,addFeatureText;
    private ImageView featureImageView;
    private FrameLayout removeFeatureLayout;
    /**
     * File path of the picked image; null means no image, and submit then only proceeds in update
     * mode.
     */
    private String featureImagePath=null;
    private boolean isPrivate=false;
    private LocationSettingsHelper permissionChecker;

    /**
     * Only ID, NAME and LAT_LNG are requested from the picker, so saveCollection checks each for
     * null.
     */
    private Place place;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_create_collection;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // The name and location extras are optional even in update mode and only prefill the
        // inputs.
        if(getIntent().getStringExtra("collectionId") != null){

            collectionId=getIntent().getStringExtra("collectionId");

            if(getIntent().getStringExtra("collectionName")!=null){
                collectionName=getIntent().getStringExtra("collectionName");
            }

            if(getIntent().getStringExtra("collectionLocation")!=null){
                collectionLocation=getIntent().getStringExtra("collectionLocation");
            }

            // Missing extra means public.
            isPrivate= getIntent().getBooleanExtra("collectionIsPriv",false);

            progressDialog=DialogUtils.createTextDialog(this,null,"Updating Collection..");
        }else {

            progressDialog=DialogUtils.createTextDialog(this,null,"Creating Collection..");
        }

        permissionChecker=new LocationSettingsHelper(this);
        jobManager=TraverousApplication.getInstance().getJobManager();



        nameInput=findViewById(R.id.edt_collection_name);
        privacySwitch=findViewById(R.id.swt_privacy);
        addFeatureText=findViewById(R.id.txt_add_feature);
        locationButton=findViewById(R.id.btn_add_location);
        createButton=findViewById(R.id.btn_create_collection);
        sizeHintText=findViewById(R.id.txt_size_hint);
        sizeHintText.setText("Recommended Orientation: Portrait");
        sizeHintText.setVisibility(View.VISIBLE);
        featureImageView=findViewById(R.id.img_feature);
        removeFeatureLayout=findViewById(R.id.layout_remove_feature);

        if(collectionId==null){
            showBackTitle("Create Collection");
        }else {
            showBackTitle("Update Collection");
            if(collectionName!=null){
                nameInput.setText(collectionName);
            }

            if(collectionLocation!=null){
                locationButton.setText(collectionLocation);
            }

            privacySwitch.setChecked(isPrivate);

            createButton.setText("UPDATE");
        }

        addFeatureText.setText("Add Feature Image");
        locationButton.setOnClickListener(this);

        removeFeatureLayout.setOnClickListener(this);
        addFeatureText.setOnClickListener(this);
        createButton.setOnClickListener(this);



        nameInput.requestFocus();

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPFileUploadEvent(UploadOutcome event){
        // ThreadMode.MAIN delivers on the main thread, so the dialog and toasts can be used
        // directly.
        if(event.status == UploadOutcome.UploadStatus.COMPLETED){


            // 200 is the same number submit passes to ImageUploadJob; a completed event with any
            // other progress is ignored and the dialog stays open.
            if(event.progress==200){
                saveCollection(event.file);
            }

        }else {
            // Any status other than COMPLETED counts as a failure; the dialog closes so the user
            // can submit again.
            Toast.makeText(this,"Error Occurred!",Toast.LENGTH_SHORT).show();
            progressDialog.dismiss();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick leaves the earlier image and path unchanged.
        if(requestCode==INTENT_REQUEST_GET_IMAGES && resultCode==RESULT_OK){
            // Any failure here, such as null data or an unresolvable URI, is only printed, and the
            // earlier selection stays.
            try{


                Uri imgUri=data.getData();


                // This path is what both the preview and the upload job read.
                featureImagePath= UriUtils.getPath(this,imgUri);



                Glide.with(this).load("file://" + featureImagePath)
                        .into(featureImageView);

                featureImageView.setVisibility(View.VISIBLE);
                removeFeatureLayout.setVisibility(View.VISIBLE);

            }catch (Exception e){
                e.printStackTrace();
            }
        }
        if(requestCode==PLACE_PICKER_REQUEST && resultCode==RESULT_OK){


            // Replaces any earlier place; saveCollection reads it at save time.
            place= Autocomplete.getPlaceFromIntent(data);

            locationButton.setText(place.getName());
        }

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){

            case R.id.txt_add_feature:

                // The picker opens only when checkPermission returns true; otherwise this tap does
                // nothing further here.
                if (permissionChecker.checkPermission(TrackingActivity.PERMISSION_STORAGE)){
                    Intent intent=new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent,INTENT_REQUEST_GET_IMAGES);
                }

                break;

            case R.id.layout_remove_feature:


                featureImageView.setVisibility(View.GONE);
                removeFeatureLayout.setVisibility(View.GONE);
                // Release the shown bitmap
                featureImageView.setImageDrawable(null);

                // With the path gone, submit treats the form as having no image; in update mode
                // that saves without touching the stored feature image.
                featureImagePath=null;
                Toast.makeText(this,"Removed!",Toast.LENGTH_SHORT).show();
                break;
            case R.id.btn_create_collection:

                //Submit button
                submit();
                break;

            case R.id.btn_add_location:
                // The last known location can be null, for example before any fix; the picker then
                // opens without a bias.
                Location loc = AppUtils.getLastKnownLocation(this);

                LatLng last;

                if(loc !=null)
                    last=new LatLng(loc.getLatitude(), loc.getLongitude());
                else
                    last=null;

                launchPlacePicker(last);
                break;
        }

    }
    private void launchPlacePicker(LatLng last) {

        List<Place.Field> fields= Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG);

        // Start the autocomplete intent.
        Autocomplete.IntentBuilder intentBuilder = new Autocomplete.IntentBuilder(
                AutocompleteActivityMode.OVERLAY, fields);

        if(last!=null){
            // A location bias favours results inside the bounds without excluding others.
            intentBuilder.setLocationBias(RectangularBounds.newInstance(AppUtils.boundsAround(last,
                    1000.0)));
        }

        // The chosen place comes back to onActivityResult under PLACE_PICKER_REQUEST.
        startActivityForResult(intentBuilder.build(this), PLACE_PICKER_REQUEST);
    }

    private void submit() {

        // Traces: name "Alps", no image and a collectionId saves at once without an image; the
        // same with no collectionId shows the toast; an empty name shows the toast in both modes.
        if(nameInput.getText().toString().length()==0 || featureImagePath==null){

            // An existing collection may be saved without a new feature image
            if (nameInput.getText().toString().length() != 0 && collectionId != null) {

                saveCollection(null);
            } else {

                Toast.makeText(this,
                        "Please add title and feature image.", Toast.LENGTH_SHORT)
                        .show();

            }

        }else {


            // The dialog is closed later by onPFileUploadEvent on failure or by the save callback.
            progressDialog.show();
            jobManager.addJobInBackground(new ImageUploadJob(this, featureImagePath, 200));


        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    private void saveCollection(ParseFile featureImage){
        //start saving
        String collectionTitle=nameInput.getText().toString().trim();

        // In update mode a pointer to the existing row is used, so the save writes only the fields
        // put below.
        ParseObject collection=collectionId==null? new ParseObject("Collection"):
                ParseObject.createWithoutData("Collection",collectionId);

        collection.put("title",collectionTitle);
        // The owner is set to the current user on every save, updates included.
        collection.put("belongsTo", ParseUser.getCurrentUser());

        String privacyMode=privacySwitch.isChecked() ?
                        "Private" : "Public";

        collection.put("privacyMode", privacyMode);

        // Location fields are written only when a place was picked on this screen, so an update
        // without picking leaves the stored location as it was.
        if (place != null) {

            if (place.getLatLng() != null)
                collection.put("location", new ParseGeoPoint(place.getLatLng().latitude,
                        place.getLatLng().longitude));

            if (place.getName() != null)
                collection.put("locationName", place.getName());

            if (place.getId() != null)
                collection.put("googlePlaceId", place.getId());
        }

        // Written only for a new upload, so an update without a new image keeps the old one.
        if(featureImage!=null)
            collection.put("featureImage",featureImage);


        // On error the screen stays open with its inputs, so the user can retry.
        collection.saveInBackground(e -> {

            if (e == null) {

                if (collectionId != null) {
                    Toast.makeText(CreateCollectionActivity.this, "Collection Updated!",
                            Toast.LENGTH_LONG).show();

                    // The event carries the values now shown in the inputs, and featureImage is
                    // null when no new image was uploaded.
                    EventBus.getDefault().post(new CollectionUpdateEvent(collectionId,nameInput.getText().toString(), locationButton.getText().toString(),featureImage,
                            privacySwitch.isChecked()));

                } else {
                    Toast.makeText(CreateCollectionActivity.this, "Collection Created!",
                            Toast.LENGTH_LONG).show();

                    EventBus.getDefault().post(new CollectionCreateEvent(collection));
                }

                finish();
            } else {
                Toast.makeText(CreateCollectionActivity.this, "Error Occurred!",
                        Toast.LENGTH_LONG).show();
            }

            // Runs after both outcomes, so the dialog never stays open once the save has answered.
            progressDialog.dismiss();

        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // EventBus throws when a subscriber registers twice, hence the check.
        if(!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

    }

    @Override
    protected void onStop() {
        super.onStop();
        // While stopped the screen is unregistered, so upload events posted in that time do not
        // reach onPFileUploadEvent.
        if(EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }
}
