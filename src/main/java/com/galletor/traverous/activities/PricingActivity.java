/*
 * Shows a subscription pricing screen with a monthly and a yearly plan, and runs the purchase
 * through BillingManager. onCreate wires every click target to onClick and builds the billing
 * helper, and onResume registers the activity for EventBus PurchaseRecord events, which arrive on
 * the main thread. An INIT event loads and selects the monthly plan. A PURCHASED event for either
 * plan id saves the order id to the current Parse user, logs a Subscribe analytics event and sets
 * purchased so the next onResume closes the screen. Plan buttons go through selectPlan and
 * showProduct, which fill the shared selectedProduct, price and currency fields that the subscribe
 * button and the purchase tracking read.
 */
package com.galletor.traverous.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.parse.ParseConfig;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.galletor.traverous.ui.DialogUtils;
import com.traverous.R;

import app.billing.BillingManager;
import app.model.PurchaseRecord;
import app.tracking.AnalyticsTracker;
import app.tracking.AppUtils;

import com.anjlab.android.iab.v3.SkuDetails;

import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PricingActivity extends AppCompatActivity implements View.OnClickListener {
    //app billing
    private BillingManager billingHelper;

    /**
     * Holds the details last passed to showProduct. It stays null until the INIT event or a plan
     * tap loads them, and while it is null the subscribe button does nothing.
     */
    private SkuDetails selectedProduct = null;
    /**
     * Copied from the shown SkuDetails in showProduct and read only when a purchase is logged, so
     * they describe the plan shown most recently. They stay null until details with a price
     * arrive.
     */
    private Double price; //to track subscriptions
    private String currency;
    /**
     * Set after a successful purchase event and checked in onResume, so coming back from the
     * purchase flow closes the screen.
     */
    private boolean purchased = false;

    private Button subscribeButton, yearlyButton, monthlyButton;
    private ImageView closeButton;
    private TextView bigPriceText, smallPriceText, priceUnitText;
    private TextView pricingLimitText, musicLimitText, premBadgeText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pricing);

        //init views
        subscribeButton = findViewById(R.id.btn_subscribe);
        yearlyButton = findViewById(R.id.btn_yearly);
        monthlyButton = findViewById(R.id.btn_monthly);
        bigPriceText = findViewById(R.id.txt_price_big);
        smallPriceText = findViewById(R.id.txt_price_small);
        priceUnitText = findViewById(R.id.txt_price_unit);
        closeButton = findViewById(R.id.imgbtn_close_pricing);
        pricingLimitText = findViewById(R.id.txt_pricing_limit);
        musicLimitText = findViewById(R.id.txt_music_limit);
        premBadgeText = findViewById(R.id.txt_prem_badge);

        //listen to click event
        yearlyButton.setOnClickListener(this);
        monthlyButton.setOnClickListener(this);
        subscribeButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        pricingLimitText.setOnClickListener(this);
        musicLimitText.setOnClickListener(this);
        premBadgeText.setOnClickListener(this);
        findViewById(R.id.txt_journey_edit).setOnClickListener(this);
        findViewById(R.id.txt_fast_render).setOnClickListener(this);
        findViewById(R.id.txt_media_caption).setOnClickListener(this);

        //show or hide caption info
        boolean isPremium = ParseConfig.getCurrentConfig().getBoolean("IsCaptionPremium",true); //default premium
        // The default of true keeps the caption row visible when the config has no such key, so
        // the row is hidden only when the config explicitly holds false.
        if (!isPremium) {
            findViewById(R.id.txt_media_caption).setVisibility(View.GONE);
        }

        //init billing helper
        billingHelper = new BillingManager(
                this,
                "YOUR_GOOGLE_PLAY_LICENSE_KEY",
                null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        billingHelper.release();
        //unregister eventbus
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After a purchase the screen finishes instead of listening again.
        if (purchased) {
            finish();
        } else {
            // onResume runs on every return to the screen, and the check keeps the same subscriber
            // from being registered twice.
            if(!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The purchase flow started by billingHelper.purchase reports back through this callback,
        // so the helper must see each result to finish a purchase.
        super.onActivityResult(requestCode, resultCode, data);

        // Pass on the activity result to the helper for handling
        billingHelper.handleActivityResult(requestCode, resultCode, data);
    }

    /*
     * EventBus
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBillingRequestEvent(PurchaseRecord record) {
        // INIT means billing is ready, so product details can now be fetched, and monthly is shown
        // as the default plan.
        if (record.info == PurchaseRecord.PurchaseStatus.INIT) {
            showProduct(billingHelper.getSkuDetails("premium_subscription_monthly","subscription"));
            selectPlan("premium_subscription_monthly");
        } else if (record.info.equals(PurchaseRecord.PurchaseStatus.PURCHASED)) {
            // Only the two known subscription ids are handled; a purchase of any other id shows no
            // toast and leaves purchased false.
            if (record.productId.equals("premium_subscription_monthly") || record.productId.equals("premium_subscription_yearly")) {

                //save orderId to parse
                try {
                    // If any link of this receipt chain is null, the exception is caught below,
                    // which skips the save and the tracking, but the toast and purchased flag
                    // below still run.
                    String orderId = record.receipt.purchaseInfo.purchaseData.orderId;
                    ParseUser.getCurrentUser().put("orderId", orderId);
                    ParseUser.getCurrentUser().saveInBackground(new SaveCallback() {
                        @Override
                        public void done(ParseException e) {
                            // Runs whatever the result of the first save, since e is not checked.
                            ParseUser.getCurrentUser().saveEventually();
                        }
                    });

                    //track purchase
                    Bundle params = new Bundle();
                    params.putString("fb_content_id", record.productId);
                    params.putString("fb_order_id", orderId);
                    params.putString("fb_currency", currency);
                    // Price and currency come from showProduct for the last shown plan.
                    params.putDouble("_valueToSum", price);
                    AnalyticsTracker.getInstance(getApplicationContext()).logEvent(this, "Subscribe", params);
                } catch (Exception ie) {
                    ie.printStackTrace();
                }


                //show success toast
                Toast.makeText(this, "Successfully Upgraded!", Toast.LENGTH_LONG).show();
                // The activity is not finished here; onResume finishes it once the screen regains
                // focus.
                purchased = true;
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_subscribe:
                // An existing subscriber gets a toast instead of a second purchase flow.
                if (billingHelper.hasPremiumAccess()) {
                    Toast.makeText(this, "Already subscribed to premium!", Toast.LENGTH_LONG).show();

                } else if (selectedProduct != null) {
                    //start the subscription purchase
                    billingHelper.purchase(selectedProduct.productId); //item id
                }
                break;
            case R.id.btn_monthly:
                selectPlan("premium_subscription_monthly");
                break;
            case R.id.btn_yearly:
                selectPlan("premium_subscription_yearly");
                break;
            case R.id.imgbtn_close_pricing:
                finish();
                break;
            case R.id.txt_media_caption:
                DialogUtils.showOptionsDialog(this, -1,R.string.info_caption_limit_dialog,R.string.ok,R.color.colorDefaultButton,null,-1,-1,null);
                break;
            case R.id.txt_fast_render:
                DialogUtils.showOptionsDialog(this, -1,R.string.info_fast_render,R.string.ok,R.color.colorDefaultButton,null,-1,-1,null);
                break;
            case R.id.txt_journey_edit:
                DialogUtils.showOptionsDialog(this, -1,R.string.info_reedit_journey,R.string.ok,R.color.colorDefaultButton,null,-1,-1,null);
                break;
            case R.id.txt_pricing_limit:
                // The resource string's format placeholders take the image limit and then the
                // video limit, in that order.
                String message = String.format(getResources().getString(R.string.info_media_limit_dialog),AppUtils.getImageLimit(),AppUtils.getVideoLimit());
                DialogUtils.showTextOptionsDialog(this,-1,message,R.string.ok,R.color.colorDefaultButton,null,-1,-1,null);
                break;
            case R.id.txt_music_limit:
                DialogUtils.showOptionsDialog(this, -1,R.string.info_music_limit_dialog,R.string.ok,R.color.colorDefaultButton,null,-1,-1,null);
                break;
            case R.id.txt_prem_badge:
                // Inflated without a parent because the dialog hosts the view.
                View view1 = View.inflate(this,R.layout.dialog_premiumpin_info,null);
                DialogUtils.showCustomViewDialog(view1,this,false,R.string.ok,-1,null,null,true);
                break;
            default:
                break;
        }
    }

    private void selectPlan(String planName) {
        // Any other plan name leaves both buttons' selection unchanged but still looks up its
        // details.
        if (planName.equals("premium_subscription_monthly")) {
            monthlyButton.setSelected(true);
            yearlyButton.setSelected(false);
        } else if (planName.equals("premium_subscription_yearly")) {
            monthlyButton.setSelected(false);
            yearlyButton.setSelected(true);
        }
        // getSkuDetails may return null, and showProduct then clears selectedProduct, which stops
        // the subscribe button from purchasing.
        showProduct(billingHelper.getSkuDetails(planName,"subscription"));
    }

    private void showProduct(SkuDetails details) {
        // Assigned before the null check, so null details clear the selection while the old price
        // texts stay on screen.
        selectedProduct = details;
        if (details != null && details.priceValue != null) {
            // split takes a regex, so the dot is quoted to match literally. For a priceValue of
            // 4.99 the string "4.99" gives ["4","99"], so the big text is "4" and the small text
            // is ".99". For 5.0 it gives ["5","0"] and the small text becomes ".00". For 4.5 it
            // gives ".5", which is not padded.
            String[] values = String.valueOf(details.priceValue).split(Pattern.quote("."));
            bigPriceText.setText(values[0]);
            if (values.length > 1) {
                smallPriceText.setText(values[1].equals("0") ? ".00" : "." + values[1]);
            } else {
                smallPriceText.setText(".00");
            }

            priceUnitText.setText(details.currency);

            //set subscribe button text
            subscribeButton.setText("Complete Purchase (" + details.priceText + "/" + this.getPeriodName(details.productId) + ")");
            //save currency and price for later purchase tracking
            this.currency = details.currency;
            this.price = details.priceValue;
        }
    }

    /**
     * Maps the two plan ids to the label used in the subscribe button. Any other id gives an empty
     * string, which leaves the label ending in a slash.
     */
    private String getPeriodName(String skuId) {
        String name = "";
        if (skuId.equals("premium_subscription_monthly")) {
            name = "Month";
        } else if (skuId.equals("premium_subscription_yearly")) {
            name = "Year";
        }
        return name;
    }
}
