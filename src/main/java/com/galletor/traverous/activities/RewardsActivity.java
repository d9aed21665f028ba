/*
 * Shows the user's Branch referral credits, converts them into whole months of premium, and lets
 * the user share or copy a generated referral link and claim the earned months. onCreate builds
 * the link and calls refreshReferralStatus, which loads the "referrals" credit bucket, stores
 * premiumMonths and updates the texts and the proceed button. Tapping proceed calls the
 * "availPromo" Parse Cloud function with values derived from premiumMonths. On success it redeems
 * the matching credits from Branch and refreshes again. premiumMonths is the state shared between
 * refresh and claim, so a claim always uses whatever the last completed refresh computed.
 */
package com.galletor.traverous.activities;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ShareCompat;

import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseUser;
import com.galletor.traverous.ui.DialogUtils;
import com.traverous.R;

import app.model.Empty;
import app.tracking.AppUtils;
import com.afollestad.materialdialogs.MaterialDialog;
import io.branch.indexing.BranchUniversalObject;

import io.branch.referral.util.ContentMetadata;
import io.branch.referral.util.LinkProperties;
import io.branch.referral.Branch;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class RewardsActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Sent as the "trigger" custom metadata on the generated referral link.
     */
    private String triggerName = "referral_signup";

    private ImageButton proceedButton;
    private TextView inviteLinkText, pointsCountText, rewardDescText;
    private Toolbar toolbar;
    private BranchUniversalObject branchObject;
    private LinkProperties linkProperties;

    /**
     * Each claimed premium month grants this many videos in the promo request.
     */
    private int videosPerMonth = 10;
    /**
     * Credits needed per premium month. As a float it makes the division in refreshReferralStatus
     * floating-point, and it is cast to int wherever it is shown or redeemed.
     */
    private float referralsRequired = 15;
    /**
     * Written only by refreshReferralStatus, so it stays 0 until the first Branch load completes.
     */
    private int premiumMonths;

    /**
     * Worked example: 32 credits gives 32/15 = 2.1333334, and the text before the dot gives 2
     * months. Below 15 credits the invite count is (15 - credits) / 5 truncated, so 9 credits
     * gives 6/5 = 1.2, which becomes 1.
     */
    private void refreshReferralStatus() {
        Branch.getInstance().loadRewards((Branch.BranchReferralStateChangedListener) (changed, error) -> {
            int referralsCount = Branch.getInstance().getCreditsForBucket("referrals");
            // whole months earned: integer part of referrals / referralsRequired
            premiumMonths = Integer.valueOf(String.valueOf((float) referralsCount/referralsRequired).split("\\.")[0]);
            String rewardText;
            if(premiumMonths < 1) {
                rewardText = "Invite " + (int) ((referralsRequired - referralsCount) / (referralsRequired/3)) + " more friends to avail 1 month of premium membership.";
            } else {
                rewardText = "You are eligible for " + premiumMonths + " months of premium membership.";
                // This is the only place that enables the button, and only once at least one whole
                // month is earned.
                proceedButton.setEnabled(true);
            }
            pointsCountText.setText(String.valueOf(referralsCount));
            rewardDescText.setText(rewardText);
        });
    }

    private void setupToolbar() {
        toolbar = findViewById(R.id.toolbar_search);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Rewards");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_invite:
                // The shared text uses whatever the link view shows at tap time, so it has the
                // generated URL only once generateShortUrl has succeeded.
                ShareCompat.IntentBuilder shareIntent = ShareCompat.IntentBuilder.from(this);
                shareIntent.setType("text/plain");
                shareIntent.setChooserTitle("Share Link");
                shareIntent.setText("Hey! I am using ROUTEBOOK to create and explore amazing travel stories. I think you might like it too. Link: " + inviteLinkText.getText());
                shareIntent.startChooser();
                break;
            case R.id.imgbtn_copy:
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("refferal_link", inviteLinkText.getText());
                clipboard.setPrimaryClip(clip);
                Toast.makeText(this, "Copied!", Toast.LENGTH_LONG).show();
                break;
            case R.id.imgbtn_proceed:
                // Only non-premium users can claim. Premium users get a toast and no request is
                // sent.
                if(!ParseUser.getCurrentUser().getBoolean("isPremium")) {
                    // The button is disabled at once so that further taps cannot start another
                    // claim while the cloud call is running.
                    proceedButton.setEnabled(false);
                    MaterialDialog progressDialog = DialogUtils.createTextDialog(this, null, "Upgrading...");
                    progressDialog.show();

                    FunctionCallback<Map> promoCallback = (object, e) -> {
                        if(e == null) {
                            ParseUser.getCurrentUser().put("isPremium", true);
                            // Redeems exactly the credits behind the claimed months, for example 2
                            // months removes 30 credits and leaves any remainder. The reload goes
                            // through runOnUiThread because refreshReferralStatus updates views.
                            Branch.getInstance().redeemRewards("referrals", premiumMonths * ((int) referralsRequired), (changed, error) -> {
                                runOnUiThread(this::refreshReferralStatus);
                            });
                            // Notifies EventBus subscribers with an Empty event after a successful
                            // upgrade.
                            EventBus.getDefault().post(new Empty());
                            Toast.makeText(this, "Upgraded!", Toast.LENGTH_LONG).show();
                        }
                        // Runs on both success and failure, so the dialog never stays open after
                        // the call returns.
                        progressDialog.dismiss();
                    };

                    Map<String, Object> request = new HashMap<>();
                    try {
                        // For 2 months the request carries videoCount 20, startDate as the current
                        // epoch milliseconds, and expiryDate from AppUtils.addDays with 60 days
                        // from now.
                        request.put("videoCount", premiumMonths * videosPerMonth);
                        request.put("startDate", new Date().getTime());
                        request.put("expiryDate", AppUtils.addDays(new Date(), premiumMonths * 30));

                        ParseCloud.callFunctionInBackground("availPromo", request, promoCallback);
                    } catch (Exception err) {
                        Toast.makeText(this, "Error occurred!", Toast.LENGTH_LONG).show();
                        err.printStackTrace();
                        runOnUiThread(this::refreshReferralStatus);
                        progressDialog.dismiss();
                    }
                } else {
                    Toast.makeText(this, "Already subscribed to premium!", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rewards);

        setupToolbar();

        inviteLinkText = findViewById(R.id.txt_invite_link);
        pointsCountText = findViewById(R.id.txt_points_count);
        rewardDescText = findViewById(R.id.txt_reward_desc);
        TextView helpText = findViewById(R.id.txt_invite_desc);
        // Fills the invite_help format string with the whole number of referrals needed per month.
        helpText.setText(String.format(getResources().getString(R.string.invite_help), ((int) referralsRequired)));

        proceedButton = findViewById(R.id.imgbtn_proceed);
        ImageButton copyBtn = findViewById(R.id.imgbtn_copy);
        Button inviteBtn = findViewById(R.id.btn_invite);

        copyBtn.setOnClickListener(this);
        inviteBtn.setOnClickListener(this);
        proceedButton.setOnClickListener(this);
        // Starts disabled, and refreshReferralStatus enables it only once it finds at least one
        // earned month.
        proceedButton.setEnabled(false);

        branchObject = new BranchUniversalObject();
        ContentMetadata metaData = new ContentMetadata();
        metaData.addCustomMetadata("trigger", triggerName);
        metaData.addCustomMetadata("link_type", "referral");
        // The current user's username travels with the link as custom metadata.
        metaData.addCustomMetadata("username", ParseUser.getCurrentUser().getUsername());
        branchObject.setContentMetadata(metaData);

        linkProperties = new LinkProperties();
        linkProperties.setFeature("sharing");
        linkProperties.setCampaign("friend-referral");
        linkProperties.setStage("new-user");

        // The link text changes only when the URL is generated without error. Otherwise it keeps
        // the layout's value.
        branchObject.generateShortUrl(this, linkProperties, (url, error) -> {
            if (error == null) {
                inviteLinkText.setText(url);
            }
        });

        // Asynchronous: credits, texts and button state update later in the Branch callback.
        refreshReferralStatus();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
