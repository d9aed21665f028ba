/*
 * Preference change listener holding a GPSService; its callback ignores every key, so registering
 * it changes nothing in the service.
 */
package com.galletor.traverous.services;

import android.content.SharedPreferences;

class GpsPreferencesListener implements SharedPreferences.OnSharedPreferenceChangeListener {

    final GPSService service;

    GpsPreferencesListener(GPSService service) {
        this.service = service;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // no preference changes are handled
    }
}
