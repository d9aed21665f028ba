/*
 * Shows a bottom-sheet share menu for one journey, built from intent extras: the video url, name,
 * id, and own and featured flags. Download is offered only for the user's own journeys and starts
 * a download service. Facebook shares a link once the Parse user is linked, and starts linking
 * first otherwise. The other choices send a text intent to a single messaging package or copy the
 * link to the clipboard. The sheet starts hidden, collapses after layout, and expands 200 ms after
 * each resume. Tapping outside or pressing back hides it, and most share paths log an analytics
 * event.
 */
package com.galletor.traverous.activities;

import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.parse.ParseUser;
import com.parse.facebook.ParseFacebookUtils;
import com.galletor.traverous.services.DownloadService;
import com.traverous.R;

import com.bumptech.glide.RequestManager;
import app.tracking.AnalyticsTracker;
import app.tracking.AppUtils;
import app.tracking.LocationSettingsHelper;

import java.util.Arrays;
import java.util.List;

public class ShareDialogActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Journey id placed in the path and utm_medium of every shared link.
     */
    String journeyId;
    FrameLayout outsideTouchLayout;
    BottomSheetBehavior<View> bottomSheet;
    private LocationSettingsHelper permissionChecker;
    private String journeyUrl, journeyName;
    private boolean ownJourney, featured;
    ShareDialog facebookShareDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_share_journey);

        Intent mIntent = getIntent();
        journeyUrl = mIntent.getStringExtra("journeyUrl");
        journeyName = mIntent.getStringExtra("journeyName");
        journeyId = mIntent.getStringExtra("journeyId");
        ownJourney = mIntent.getBooleanExtra("ownJourney", false);
        // ownJourney and featured both feed the analytics bundle; ownJourney also decides whether
        // download is offered.
        featured = mIntent.getBooleanExtra("isFeatured", false);

        permissionChecker = new LocationSettingsHelper(this);
        facebookShareDialog = new ShareDialog(this);

            // Outside touch area and share options
        outsideTouchLayout = findViewById(R.id.touch_outside);
        // The outside area's foreground drawable starts fully transparent, with alpha 0.
        outsideTouchLayout.getForeground().setAlpha(0);
        findViewById(R.id.touch_outside).setOnClickListener(this);
        findViewById(R.id.view_share_download).setOnClickListener(this);
        findViewById(R.id.view_share_facebook).setOnClickListener(this);
        findViewById(R.id.view_share_whatsapp).setOnClickListener(this);
        findViewById(R.id.view_share_copylink).setOnClickListener(this);

        // Load the share icons
        RequestManager mGlide = com.bumptech.glide.Glide.with(this);

        mGlide.load(ContextCompat.getDrawable(this, R.drawable.ic_share_fb))
                .into((ImageView) findViewById(R.id.img_share_fb));
        mGlide.load(ContextCompat.getDrawable(this, R.drawable.ic_share_dwnld))
                .into((ImageView) findViewById(R.id.img_share_download));
        mGlide.load(ContextCompat.getDrawable(this, R.drawable.ic_share_whatsapp))
                .into((ImageView) findViewById(R.id.img_share_whatsapp));
        mGlide.load(ContextCompat.getDrawable(this, R.drawable.ic_share_copy))
                .into((ImageView) findViewById(R.id.img_share_copy));

        // Download is hidden for journeys the user doesn't own.
        if(!ownJourney){
            findViewById(R.id.view_share_download).setVisibility(View.GONE);
        }

        // Setup Bottom sheet
        View bottomSheetView = findViewById(R.id.btm_sheet_share);
        bottomSheet = BottomSheetBehavior.from(bottomSheetView);
        // The sheet starts hidden and is collapsed only in the posted runnable, which runs after
        // the view is laid out and measured.
        bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        bottomSheet.setBottomSheetCallback(new ShareSheetCallback(this));

        // Post a runnable to show the bottomsheet after its drawn
        bottomSheetView.post(() -> {
            bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
        });

    }

    /* View click listeners*/

    @Override
    public void onClick(View v) {

        switch(v.getId()){

            case R.id.touch_outside:
                bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
                break;

            case R.id.view_share_download:
                // The download and its share event happen only when the permission check returns
                // true.
                if(permissionChecker.checkPermission(TrackingActivity.PERMISSION_STORAGE)){
                    downloadJourney();
                    logShareEvent("download");
                }
                break;

            case R.id.view_share_facebook:
                // A linked user shares at once. dismissLater is queued first, so the sheet hides
                // 200 ms after the share dialog is shown.
                if(ParseFacebookUtils.isLinked(ParseUser.getCurrentUser()))
                {
                    dismissLater();
                    ShareLinkContent.Builder builder = new ShareLinkContent.Builder();
                    Uri link = Uri.parse("https://travelogues.example/travelogues/"+journeyId+"?utm_source=facebook&utm_medium="+journeyId);
                    builder.setContentUrl(link);
                    ShareLinkContent linkContent = builder.build();
                    facebookShareDialog.show(linkContent);
                    logShareEvent("fb");
                }
                else{
                    // Associate the device with a user
                    List<String> permissions = Arrays.asList("public_profile", "email", "user_gender");
                    // An unlinked user starts the link flow with three read permissions. Nothing
                    // is shared in this branch, and the outcome goes to ShareSaveCallback.
                    ParseFacebookUtils.linkWithReadPermissionsInBackground(ParseUser.getCurrentUser(), this, permissions, new ShareSaveCallback(this));
                }
                break;

            case R.id.view_share_whatsapp:
                try {
                    Intent whatsappIntent = new Intent(android.content.Intent.ACTION_SEND);
                    whatsappIntent.putExtra(Intent.EXTRA_SUBJECT, journeyName);
                    whatsappIntent.putExtra(Intent.EXTRA_TEXT, journeyName +": https://travelogues.example/travelogues/"+journeyId+"?utm_source=whatsapp&utm_medium="+journeyId);
                    // Limiting the intent to one package makes startActivity throw
                    // ActivityNotFoundException when that app is missing; this is caught below and
                    // shown as a toast.
                    whatsappIntent.setPackage("com.whatsapp");
                    whatsappIntent.setType("text/plain");
                    startActivity(whatsappIntent);
                } catch(android.content.ActivityNotFoundException ex) {
                    Toast.makeText(this,"Couldn't open whatsapp!", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.view_share_copylink:
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                // The copied link uses "web" as its utm_source; the other fields match the shared
                // links.
                android.content.ClipData clip = android.content.ClipData.newPlainText("travelogue", "https://travelogues.example/travelogues/"+journeyId+"?utm_source=web&utm_medium="+journeyId);
                clipboard.setPrimaryClip(clip);

                Toast.makeText(this, "Copied!", Toast.LENGTH_LONG).show();
                break;
        }
    }
    /**
     * Initiate download serive to download the video file
     */
    public void downloadJourney(){

        // Rejects a null url, an empty one, and the literal text "null", showing a toast instead.
        if( journeyUrl != null && journeyUrl.length() > 0  && !journeyUrl.equals("null")) {

            Intent mIntent = new Intent(ShareDialogActivity.this, DownloadService.class);
            mIntent.putExtra("journeyUrl", journeyUrl);
            mIntent.putExtra("journeyName", journeyName);
            mIntent.putExtra("journeyId", journeyId);
            // From Android O on, the service is started as a foreground service because the
            // platform restricts background service starts there.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                ContextCompat.startForegroundService(this, mIntent);
            } else {
                startService(mIntent);
            }

            // Dismiss the dialog with some delay
            dismissLater();
        }
        else{
            Toast.makeText(ShareDialogActivity.this, "Video is not ready yet!", Toast.LENGTH_SHORT).show();
        }

    }

    // Handle the callback for the permission request made before downloading
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Only request code 1000 is handled. An empty result array means the request was
            // cancelled, and a grant at index 0 retries the download.
            case 1000: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Proceed with the download
                    downloadJourney();

                }
                return;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result to ParseFacebookUtils so the link flow started from the Facebook
        // option can complete.
        ParseFacebookUtils.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Dismiss(collapse) the bottom sheet with some delay
     */
    final void dismissLater(){

        // Dismiss the dialog with some delay
        new Handler().postDelayed(
                new HideSheetRunnable(this), 200);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // On every resume, including a return from another app after sharing, the sheet expands
        // fully after 200 ms.
        new Handler().postDelayed(
                () -> bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED), 200);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back hides the sheet instead of closing the activity directly.
        bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    /**
     * Logs a share event for analytics
     *
     * @param destination The destination of share
     */
    final void logShareEvent(String destination) {

        // Booleans are sent as "yes" or "no" strings, together with the device country code and
        // the destination.
        String featuredParam = (featured) ? "yes" : "no";
        String ownJourneyParam = (!ownJourney) ? "no" : "yes";
        Bundle bundle = new Bundle();
        bundle.putString("param_track_share_featured", featuredParam);
        bundle.putString("param_track_share_own", ownJourneyParam);
        bundle.putString("param_track_share_region", AppUtils.getCountryCode(this));
        bundle.putString("param_track_share_dest", destination);
        AnalyticsTracker.getInstance(getApplicationContext()).logEvent(this, "share", bundle);
    }
}
