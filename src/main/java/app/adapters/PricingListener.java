/*
 * A dialog button callback that opens PricingActivity with the host adapter's context. The dialog
 * and the pressed action are never read, so any button it is registered on opens that screen.
 */
package app.adapters;

import android.content.Intent;

import com.galletor.traverous.activities.PricingActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

class PricingListener implements MaterialDialog.SingleButtonCallback {
    final JourneyOverviewAdapter host;

    PricingListener(JourneyOverviewAdapter host) {
        this.host = host;
    }

    @Override
    public void onClick(MaterialDialog dialog, DialogAction action) {
        Intent i = new Intent(host.context, PricingActivity.class);
        host.context.startActivity(i);
    }
}
