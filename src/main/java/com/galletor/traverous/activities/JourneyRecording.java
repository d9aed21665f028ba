/*
 * Minimal activity built on the shared toolbar base that adds nothing to creation and reports a
 * layout id of 0.
 */
package com.galletor.traverous.activities;

import android.os.Bundle;

public class JourneyRecording extends BaseToolbarActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    protected int getLayoutId() {
        return 0;
    }
}
