package com.galletor.traverous.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.parse.ParseAnonymousUtils;
import com.parse.ParseUser;
import com.traverous.R;

import app.tracking.GpxImporter;

/**
 * The launcher. It shows nothing: a signed-in user goes to MainActivity, anyone else (no user, an
 * anonymous user, or IS_LOGGED_IN false after AppUtils.logOut) to LoginActivity. A .gpx file
 * opened with the app is imported as a recording and opened for review; any other link (a Branch
 * referral or promo link) is handed on to MainActivity, which starts the Branch session.
 */
public class LaunchingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (!isSignedIn()) {
            // GpxImporter stores the track under the current user's id, so a file opened while
            // signed out is not imported; the user signs in first.
            startActivity(new Intent(this, LoginActivity.class));
        } else if (isGpxFile(intent)) {
            importGpx(intent);
        } else {
            Intent mainIntent = new Intent(this, MainActivity.class);
            if (Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getData() != null) {
                mainIntent.setData(intent.getData());
            }
            startActivity(mainIntent);
        }
        finish();
    }

    private boolean isSignedIn() {
        ParseUser user = ParseUser.getCurrentUser();
        return user != null
                && !ParseAnonymousUtils.isLinked(user)
                && PreferenceManager.getDefaultSharedPreferences(this).getBoolean("IS_LOGGED_IN", false);
    }

    private static boolean isGpxFile(Intent intent) {
        if (!Intent.ACTION_VIEW.equals(intent.getAction()) || intent.getData() == null) {
            return false;
        }
        Uri data = intent.getData();
        String path = data.getPath();
        return "application/gpx+xml".equals(intent.getType())
                || (path != null && path.toLowerCase().endsWith(".gpx"));
    }

    /**
     * The imported track opens in the review screen, above the main screen.
     */
    private void importGpx(Intent intent) {
        long trackId = new GpxImporter(this).importFromIntent(intent);
        Intent mainIntent = new Intent(this, MainActivity.class);
        if (trackId == -1) {
            Toast.makeText(this, R.string.gpx_import_failed, Toast.LENGTH_LONG).show();
            startActivity(mainIntent);
            return;
        }
        Intent reviewIntent = new Intent(this, ScrollingActivity.class);
        reviewIntent.putExtra("trackId", trackId);
        startActivities(new Intent[]{mainIntent, reviewIntent});
    }
}
