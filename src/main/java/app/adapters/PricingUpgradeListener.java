/*
 * Dialog button callback that opens PricingActivity from the context of the MusicCategoryAdapter
 * that created it.
 */
package app.adapters;

import android.content.Intent;

import com.galletor.traverous.activities.PricingActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

class PricingUpgradeListener implements MaterialDialog.SingleButtonCallback {
    final MusicCategoryAdapter adapter;

    PricingUpgradeListener(final MusicCategoryAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(MaterialDialog dialog, DialogAction action) {
        // The dialog and action arguments are ignored; in the shown code this callback is attached
        // only to the upgrade button.
        Intent intent = new Intent(adapter.context, PricingActivity.class);
        adapter.context.startActivity(intent);
    }
}
