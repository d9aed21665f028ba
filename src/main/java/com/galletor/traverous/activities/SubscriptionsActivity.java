/*
 * Shows the premium state twice: once from the locally cached ParseUser in onCreate, and again
 * when fetchInBackground returns, as long as the screen is still open. showState sets the status
 * text, the details and both buttons' visibility from isPremium and orderId alone. The manage
 * button opens a Play Store web URL built with this package name, and the upgrade button starts
 * PricingActivity.
 */
package com.galletor.traverous.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.parse.ParseUser;
import com.traverous.R;

/**
 * Manage subscription: shows whether the signed-in user is premium ("isPremium" on the user, read
 * fresh from the server) and, for a Google Play subscription (an "orderId" on the user), opens
 * Google Play's subscription page for this app. A free user is offered the pricing screen.
 */
public class SubscriptionsActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView statusText;
    private TextView detailsText;
    private Button manageButton;
    private Button upgradeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscriptions);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.subscription_title);
        }
        statusText = findViewById(R.id.txt_subscription_status);
        detailsText = findViewById(R.id.txt_subscription_details);
        manageButton = findViewById(R.id.btn_manage_subscription);
        upgradeButton = findViewById(R.id.btn_subscription_upgrade);
        manageButton.setOnClickListener(this);
        upgradeButton.setOnClickListener(this);

        showState();
        // The cached user is shown at once and again once the server's copy has arrived.
        ParseUser.getCurrentUser().fetchInBackground((object, e) -> {
            if (!isFinishing() && !isDestroyed()) {
                showState();
            }
        });
    }

    private void showState() {
        ParseUser user = ParseUser.getCurrentUser();
        // getBoolean gives false when the key is missing, so a user never marked premium counts as
        // free.
        boolean premium = user.getBoolean("isPremium");
        String orderId = user.getString("orderId");
        statusText.setText(premium ? R.string.subscription_status_premium : R.string.subscription_status_free);
        // There are three cases: a free user; a premium user with a non-empty orderId, whose id
        // appears in the text; and a premium user without one, shown with the reward text.
        if (!premium) {
            detailsText.setText(R.string.subscription_details_free);
        } else if (orderId != null && orderId.length() > 0) {
            detailsText.setText(getString(R.string.subscription_details_play, orderId));
        } else {
            detailsText.setText(R.string.subscription_details_reward);
        }
        // Manage shows only for a premium user with an orderId, and upgrade only for a free user,
        // so a premium user without an orderId sees neither button.
        manageButton.setVisibility(premium && orderId != null && orderId.length() > 0 ? View.VISIBLE : View.GONE);
        upgradeButton.setVisibility(premium ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_manage_subscription) {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/account/subscriptions?package=" + getPackageName()));
            // When no app can handle the URL, startActivity throws ActivityNotFoundException and a
            // toast is shown instead.
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, R.string.subscription_no_store, Toast.LENGTH_LONG).show();
            }
        } else if (v.getId() == R.id.btn_subscription_upgrade) {
            startActivity(new Intent(this, PricingActivity.class));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up simply finishes this screen, returning to whatever screen opened it.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
