/*
 * Starts the media and check-in flows behind pin options: photo or video capture into a new public
 * file, picking images or one video from the gallery, and a check-in dialog with place search.
 * Each flow launches an activity for result on the context, which must be a BaseToolbarActivity
 * that implements CheckinListener. The results come back to that activity under codes 1, 2, 5 and
 * 7, and the public helpers here read them. Capture paths are kept in static fields shared by all
 * instances and are read through getImagePath and getVideoPath.
 */
package app.tracking;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.esafirm.imagepicker.features.ImagePicker;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.RectangularBounds;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
import com.galletor.traverous.activities.BaseToolbarActivity;
import com.galletor.traverous.ui.CustomChipGroup;
import com.galletor.traverous.ui.DialogUtils;
import com.traverous.R;

import com.esafirm.imagepicker.model.Image;
import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class PinMediaHandler implements MaterialDialog.ListCallback {
    private int mediaType = 0;
    private static String imagePath;
    private static String videoPath;
    private Uri videoUri = null;
    private Context context;
    /**
     * Null until a place is chosen. It then holds the place id and name joined by "__,__", and the
     * check-in button will not proceed without it.
     */
    private String placeInfo = null;
    private boolean enabled = true;
    private CheckinListener listener;
    /**
     * Button in the most recently shown check-in dialog; onPlaceResult writes the chosen place
     * name onto it.
     */
    private Button addLocationButton;
    public interface CheckinListener{
        void onCheckin(String placeInfo, String status, String activity);
    }

    public PinMediaHandler(Context context){
        this.context = context;
        listener = (CheckinListener) context;
    }

    /**
     * Option ids are 1 for photo, 2 for video, 3 for gallery images and 6 for check-in; any other
     * id is only logged. For 6, an earlier place choice is cleared, and the optional bundle
     * supplies currentLatlng to bias the place search.
     */
    public void onPinOption(int id, Bundle bundle){
        switch (id){
            case 1:
                capturePhoto();
                break;
            case 2:
                captureVideo();
                break;
            case 3:
                launchImagePicker();
                break;
            case 6:
                placeInfo = null;
                LatLng currentLatlng = null;
                if(bundle!=null) currentLatlng = bundle.getParcelable("currentLatlng");
                showCheckinDialog(currentLatlng);
                break;
            default:
                Log.d("RT.PinMedia","Wrong Option");
        }
    }

    private void launchImagePicker() {
        // Opens a gallery-only picker with no camera tile, in folder view, allowing up to three
        // images under the picker library's own result handling.
        ImagePicker imagePicker = ImagePicker.create((BaseToolbarActivity) context);
        imagePicker.showCamera(false);
        imagePicker.limit(3);
        imagePicker.folderTitle("Folders");
        imagePicker.folderMode(true);
        imagePicker.theme(R.style.CustomImagePickerTheme);
        imagePicker.start();
    }

    private void launchVideoPicker() {
        // Reached from the list dialog's second entry; the picked video comes back under request
        // code 5 and is read by getVideoPathFromIntent.
        Intent pickIntent = new Intent(Intent.ACTION_PICK,
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        ((BaseToolbarActivity) context).startActivityForResult(pickIntent,5);
    }

    private void capturePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Creating the URI also stores the target path in imagePath, because the camera app writes
        // to the EXTRA_OUTPUT URI.
        Uri imageUri = createMediaUri(1);
        if (imageUri == null) {
            Toast.makeText(context, "Not Enough Space", Toast.LENGTH_LONG).show();
            AppUtils.logException(new Exception("Not enough space while creating image path in tracking activity"));
            return;
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        // The capture is launched only when some app can handle it; otherwise the method returns
        // without starting anything.
        if (intent.resolveActivity(context.getPackageManager()) != null)
            ((BaseToolbarActivity) context).startActivityForResult(intent, 1);
    }

    private void captureVideo() {
        // Cleared first so that a URI from an earlier capture is not reused when file creation
        // fails.
        videoUri = null;
        videoUri = createMediaUri(2);
        if (videoUri == null) {
            Toast.makeText(context, "Not Enough Space", Toast.LENGTH_LONG).show();
            AppUtils.logException(new Exception("Not enough space while creating video path in tracking activity"));
        }
        if (videoUri != null) {
            Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, videoUri);
            // Recording is limited to 10 seconds, and the result comes back under request code 2.
            intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 10);
            ((BaseToolbarActivity) context).startActivityForResult(intent, 2);
        } else {
            // A null URI therefore shows two toasts: the space message and this one.
            Toast.makeText(context, "ERROR OCCURED", Toast.LENGTH_LONG).show();
        }
    }

    private Uri createMediaUri(int type) {
        File mediaFile = createMediaFile(type);
        if (mediaFile == null)
            return null;
        else {
            // Below Android M a plain file URI is returned. From M on, the file is exposed through
            // a FileProvider whose authority is the package name plus ".provider"; getUriForFile
            // throws unless such a provider is declared.
            if (AppConstants.sdkVersion < Build.VERSION_CODES.M)
                return Uri.fromFile(mediaFile);
            else {
                return FileProvider.getUriForFile(
                        context,
                        context.getApplicationContext().getPackageName() + ".provider", mediaFile);
            }
        }
    }

    private File createMediaFile(int type) {
        // Files go in a subfolder of the shared Pictures directory, which is created on first use;
        // the method returns null if the folder can't be made.
        File mediaFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Traverous");
        if (!mediaFolder.exists()) {
            if (!mediaFolder.mkdirs()) {
                Log.d("RT.PinMedia", "failed to create directory");
                return null;
            }
        }
        // creating file
        String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File mediaFile;
        // Only the File object is made here, not the file itself. Type 1 gives
        // IMG_<timestamp>.jpg, type 2 gives VID_<timestamp>.mp4, and any other type returns null.
        if (type == 1) {
            mediaFile = new File(mediaFolder.getPath() + File.separator + "IMG_" + timestamp + ".jpg");
            // Stored in a static field before the capture starts, so a later capture overwrites
            // the path of the previous one.
            imagePath = mediaFile.getAbsolutePath();
        } else if (type == 2) {
            mediaFile = new File(mediaFolder.getPath() + File.separator + "VID_" + timestamp + ".mp4");
            videoPath = mediaFile.getAbsolutePath();
        }
        else
            return null;
        return mediaFile;
    }

    public String getImagePathsFromIntent(Intent data){
        List<Image> images = ImagePicker.getImages(data);
        // An empty selection returns null rather than an empty string.
        if(images.size()==0) return null;
        String imagePaths = "";
        for(int i =0; i<images.size(); i++){
            // Paths are joined with "__,__": the picks a, b and c give "a__,__b__,__c", and a
            // single pick gives its path alone.
            imagePaths = imagePaths + images.get(i).getPath();
            if(i<images.size()-1) imagePaths = imagePaths + "__,__";
        }
        return imagePaths;
    }

    /**
     * Resolves a picked video URI to a file path through the media DATA column. Returns null when
     * the intent carries no URI, or its provider gives no row or no DATA column.
     */
    public String getVideoPathFromIntent(Intent data){
        if(data == null || data.getData()==null ) return null;
        Uri selectedVideo = data.getData();
        String[] filePathColumn = { MediaStore.Video.Media.DATA };
        Cursor cursor = context.getContentResolver().query(selectedVideo, filePathColumn,
                null, null, null);
        if (cursor == null) return null;
        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
        // This local variable hides the static videoPath, so a picked video never changes what
        // getVideoPath returns.
        String videoPath = cursor.moveToFirst() && columnIndex >= 0 ? cursor.getString(columnIndex) : null;
        Log.d("RT.PinMedia","Video Path: "+videoPath);
        cursor.close();
       return videoPath;
    }

    public static String getImagePath() {
        return imagePath;
    }

    public static String getVideoPath() {
        return videoPath;
    }

    @Override
    public void onSelection(MaterialDialog dialog, View view, int index, CharSequence text) {
        // Callback for a two-entry list dialog: index 0 opens the image picker, index 1 the video
        // picker, and other indexes do nothing.
        if(index ==0){
            launchImagePicker();
        }
        else if(index==1){
            launchVideoPicker();
        }
    }

    private void showCheckinDialog(LatLng currentLatlng){
        View checkinLayout = View.inflate(context, R.layout.checkin_layout, null);
        final TextView txtStatus = checkinLayout.findViewById(R.id.txt_status);
        final TextView txtLocationError = checkinLayout.findViewById(R.id.textlocationerror);
        final CustomChipGroup activityChipGroup = checkinLayout.findViewById(R.id.chip_group_activities);
        addLocationButton = checkinLayout.findViewById(R.id.btn_add_location);
        // The lambda captures currentLatlng, so every search from this dialog is biased around the
        // location passed when it opened.
        addLocationButton.setOnClickListener(view -> launchPlaceSearch(currentLatlng));
        // Without a chosen place, this shows the error text and leaves the dialog open. With a
        // place, it passes the place info, the status text and the first checked activity chip (or
        // null) to the listener, then dismisses.
        MaterialDialog.SingleButtonCallback onPositive = (dialog, which) -> {
            if(placeInfo ==null) {
                txtLocationError.setVisibility(View.VISIBLE);
            }
            else {
                txtLocationError.setVisibility(View.GONE);
                String activity = null;
                if(activityChipGroup.getCheckedChipNames().size()>0) activity = activityChipGroup.getCheckedChipNames().get(0);
                listener.onCheckin(placeInfo,txtStatus.getText().toString(),activity);
                dialog.dismiss();
            }
        };

        MaterialDialog.SingleButtonCallback onNegative = (dialog, which) -> {};

        // The negative button is given its own lambda that simply dismisses the dialog.
        DialogUtils.showCustomViewDialog(checkinLayout, context, true, R.string.checkin, R.string.cancel, onPositive, (dialog, which) -> dialog.dismiss(), false);
    }

    private void launchPlaceSearch(LatLng currentLatlng){

        // Set the fields to specify which types of place data to
        // return after the user has made a selection.
        List<Place.Field> fields = Arrays.asList(Place.Field.ID, Place.Field.NAME);
        Autocomplete.IntentBuilder builder = new Autocomplete.IntentBuilder(
                AutocompleteActivityMode.OVERLAY, fields);
        // With a known location, results are biased to the bounds from AppUtils.boundsAround with
        // 1000.0; without one, the search is unbiased.
        if(currentLatlng!=null) builder.setLocationBias(RectangularBounds.newInstance(AppUtils.boundsAround(currentLatlng,1000.0)));
        // The overlay search returns under request code 7.
        Intent placesIntent = builder.build(context);
        ((BaseToolbarActivity) context).startActivityForResult(placesIntent, 7);
    }

    public void onPlaceResult(int resultCode, Intent data){
        // On RESULT_OK the button shows the place name and placeInfo becomes id and name joined by
        // "__,__", for example id abc with name Cafe gives "abc__,__Cafe". Code 2 logs the error
        // status; any other code leaves placeInfo unchanged.
        if (resultCode == Activity.RESULT_OK) {
            Place place = Autocomplete.getPlaceFromIntent(data);
            if(addLocationButton !=null) addLocationButton.setText(place.getName());
            placeInfo = place.getId() + "__,__" + place.getName();
        } else if (resultCode == 2) {
            Status status = Autocomplete.getStatusFromIntent(data);
            Log.e("RT.PinMedia", "Error: Status = " + status.toString());
        }
    }

}
