// Stand-in for com.google.android.libraries.places.widget.model.AutocompleteActivityMode (Google Places SDK, not served here).
package com.google.android.libraries.places.widget.model;

/**
 * No FULLSCREEN here.
 */
public enum AutocompleteActivityMode {
    OVERLAY
}
