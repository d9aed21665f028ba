package app.adapters;

import android.content.Intent;

import com.galletor.traverous.activities.PricingActivity;

import e.a.a.c_2;
import e.a.a.l_2;

/**
 * Dialog action that opens PricingActivity using the overview adapter's context.
 */
class PricingListener implements l_2.j_2 {
    final JourneyOverviewAdapter host;

    PricingListener(JourneyOverviewAdapter host) {
        this.host = host;
    }

    @Override
    public void a(l_2 dialog, c_2 action) {
        Intent i = new Intent(host.context, PricingActivity.class);
        host.context.startActivity(i);
    }
}
