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
import androidx.core.app.o_2;

import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseUser;
import com.galletor.traverous.ui.DialogUtils;
import com.traverous.R;

import app.model.Empty;
import app.base.core.util.DateUtils;
import e.a.a.l_2;
import h.a.a.b_2;

import io.branch.referral.b.c_2;
import io.branch.referral.b.f_2;
import io.branch.referral.d_2;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.e_2;

public class RewardsActivity extends AppCompatActivity implements View.OnClickListener {

    private String triggerName = "referral_signup";

    private ImageButton proceedButton;
    private TextView inviteLinkText, pointsCountText, rewardDescText;
    private Toolbar toolbar;
    private b_2 branchObject;
    private f_2 linkProperties;

    private int videosPerMonth = 10;
    private float referralsRequired = 15;
    private int premiumMonths;

    private void refreshReferralStatus() {
        d_2.h().a((d_2.f_2) (changed, error) -> {
            int referralsCount = d_2.h().a("referrals");
            // whole months earned: integer part of referrals / referralsRequired
            premiumMonths = Integer.valueOf(String.valueOf((float) referralsCount/referralsRequired).split("\\.")[0]);
            String rewardText;
            if(premiumMonths < 1) {
                rewardText = "Invite " + (int) ((referralsRequired - referralsCount) / (referralsRequired/3)) + " more friends to avail 1 month of premium membership.";
            } else {
                rewardText = "You are eligible for " + premiumMonths + " months of premium membership.";
                proceedButton.setEnabled(true);
            }
            pointsCountText.setText(String.valueOf(referralsCount));
            rewardDescText.setText(rewardText);
        });
    }

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar_search);
        setSupportActionBar(toolbar);
        getSupportActionBar().d(true);
        getSupportActionBar().e(true);
        getSupportActionBar().a("Rewards");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_invite:
                o_2 shareIntent = o_2.a(this);
                shareIntent.a("text/plain");
                shareIntent.a((CharSequence) "Share Link");
                shareIntent.b("Hey! I am using ROUTEBOOK to create and explore amazing travel stories. I think you might like it too. Link: " + inviteLinkText.getText());
                shareIntent.c();
                break;
            case R.id.imgbtn_copy:
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("refferal_link", inviteLinkText.getText());
                clipboard.setPrimaryClip(clip);
                Toast.makeText(this, "Copied!", Toast.LENGTH_LONG).show();
                break;
            case R.id.imgbtn_proceed:
                if(!ParseUser.getCurrentUser().getBoolean("isPremium")) {
                    proceedButton.setEnabled(false);
                    l_2 progressDialog = DialogUtils.createTextDialog(this, null, "Upgrading...");
                    progressDialog.show();

                    FunctionCallback<Map> promoCallback = (object, e) -> {
                        if(e == null) {
                            ParseUser.getCurrentUser().put("isPremium", true);
                            d_2.h().a("referrals", premiumMonths * ((int) referralsRequired), (changed, error) -> {
                                runOnUiThread(this::refreshReferralStatus);
                            });
                            e_2.a().b(new Empty());
                            Toast.makeText(this, "Upgraded!", Toast.LENGTH_LONG).show();
                        }
                        progressDialog.dismiss();
                    };

                    Map<String, Object> request = new HashMap<>();
                    try {
                        request.put("videoCount", premiumMonths * videosPerMonth);
                        request.put("startDate", new Date().getTime());
                        request.put("expiryDate", DateUtils.addDays(new Date(), premiumMonths * 30));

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

        inviteLinkText = (TextView) findViewById(R.id.txt_invite_link);
        pointsCountText = (TextView) findViewById(R.id.txt_points_count);
        rewardDescText = (TextView) findViewById(R.id.txt_reward_desc);
        TextView helpText = (TextView) findViewById(R.id.txt_invite_desc);
        helpText.setText(String.format(getResources().getString(R.string.invite_help), ((int) referralsRequired)));

        proceedButton = (ImageButton) findViewById(R.id.imgbtn_proceed);
        ImageButton copyBtn = (ImageButton) findViewById(R.id.imgbtn_copy);
        Button inviteBtn = (Button) findViewById(R.id.btn_invite);

        copyBtn.setOnClickListener(this);
        inviteBtn.setOnClickListener(this);
        proceedButton.setOnClickListener(this);
        proceedButton.setEnabled(false);

        branchObject = new b_2();
        c_2 metaData = new c_2();
        metaData.a("trigger", triggerName);
        metaData.a("link_type", "referral");
        metaData.a("username", ParseUser.getCurrentUser().getUsername());
        branchObject.a(metaData);

        linkProperties = new f_2();
        linkProperties.b("sharing");
        linkProperties.a("friend-referral");
        linkProperties.c("new-user");

        branchObject.a(this, linkProperties, (url, error) -> {
            if (error == null) {
                inviteLinkText.setText(url);
            }
        });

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
