package app.adapters;

import android.content.Intent;

import com.galletor.traverous.activities.PricingActivity;

import e.a.a.c_2;
import e.a.a.l_2;

/**
 * Used as the upgrade button's listener in the locked category dialog.
 */
class PricingUpgradeListener implements l_2.j_2 {
    final MusicCategoryAdapter adapter;

    PricingUpgradeListener(final MusicCategoryAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Ignores both arguments and always opens the pricing screen from the adapter's context.
     */
    @Override
    public void a(l_2 dialog, c_2 action) {
        Intent intent = new Intent(adapter.context, PricingActivity.class);
        adapter.context.startActivity(intent);
    }
}
