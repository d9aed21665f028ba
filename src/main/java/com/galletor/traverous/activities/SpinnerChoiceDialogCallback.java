/*
 * Reads the spinner's selected position when the button is pressed and uses it as an index into
 * privacyOptions. The array must therefore list the choices in the spinner's order. The chosen
 * string and the stored Track go to uploadJourney.
 */
package com.galletor.traverous.activities;

import android.widget.Spinner;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import app.model2.Track;

/**
 * The privacy dialog's positive button uploads the journey with the privacy mode picked in the
 * spinner ("Public" or "Private", from R.array.privacy).
 */
class SpinnerChoiceDialogCallback implements MaterialDialog.SingleButtonCallback {
    final ScrollingActivity activity;
    final String[] privacyOptions;
    final Spinner spinner;
    final Track journey;

    SpinnerChoiceDialogCallback(ScrollingActivity activity, String[] privacyOptions, Spinner spinner, Track journey) {
        this.activity = activity;
        this.privacyOptions = privacyOptions;
        this.spinner = spinner;
        this.journey = journey;
    }

    @Override
    public void onClick(MaterialDialog dialog, DialogAction which) {
        activity.uploadJourney(journey, privacyOptions[spinner.getSelectedItemPosition()]);
    }
}
