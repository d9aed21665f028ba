/*
 * Reports the app's battery-optimisation status and sends the user to a system screen to change
 * it. onCreate wires two buttons to onClick, onResume rereads the status through isExempt each
 * time the screen comes back, and openSettings tries a fixed list of settings intents in order,
 * starting the first one AppUtils.isIntentResolvable accepts.
 */
package com.galletor.traverous.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.traverous.R;

import app.tracking.AppUtils;

/**
 * Help for keeping the recording alive in the background: explains the battery optimisation that
 * AppUtils.showBatteryOptimizeDialog warns about, shows whether the app is already exempt, and
 * opens the system screen that exempts it (the direct request, else the optimisation list, else
 * the app's details).
 */
public class WhitelistActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Set in onCreate; onResume writes the exempt or optimised message into it.
     */
    private TextView statusText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_whitelist);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.optimization_dialog_title);
        }
        statusText = findViewById(R.id.txt_whitelist_status);
        findViewById(R.id.btn_whitelist_settings).setOnClickListener(this);
        findViewById(R.id.btn_whitelist_done).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked again on return from the settings screen.
        statusText.setText(isExempt() ? R.string.whitelist_status_exempt : R.string.whitelist_status_optimized);
    }

    private boolean isExempt() {
        // Below Android 6.0 (API 23) there is no battery-optimisation exemption to check, so the
        // app counts as exempt.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // A missing PowerManager counts as not exempt.
        return powerManager != null && powerManager.isIgnoringBatteryOptimizations(getPackageName());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_whitelist_settings) {
            openSettings();
        } else if (v.getId() == R.id.btn_whitelist_done) {
            finish();
        }
    }

    private void openSettings() {
        // The package: URI names this app to the direct request and to the app-details screen; the
        // optimisation list takes no data.
        Uri packageUri = Uri.parse("package:" + getPackageName());
        Intent[] candidates;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            candidates = new Intent[]{
                    new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, packageUri),
                    new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS),
                    new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageUri)};
        } else {
            candidates = new Intent[]{new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageUri)};
        }
        // Candidates are tried in array order and the first accepted one is started; the toast
        // below shows only when none is accepted.
        for (Intent candidate : candidates) {
            if (AppUtils.isIntentResolvable(this, candidate)) {
                startActivity(candidate);
                return;
            }
        }
        Toast.makeText(this, R.string.whitelist_no_settings, Toast.LENGTH_LONG).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up closes the screen, like the done button.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
