/*
 * Wraps an in-app billing processor to answer whether the user owns premium products or
 * subscriptions, fetch listing and transaction details, and start subscription purchases. The
 * constructor creates and initializes the processor only when the billing service exists. The
 * processor reports back through the handler callbacks below, and onBillingInitialized sets the
 * flag that every query checks through isReady. Until then, queries return false or null, and
 * purchase shows an error toast. Initialization and purchase results are broadcast as
 * PurchaseRecord events on the default EventBus.
 */
package app.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.parse.ParseUser;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;
import app.model.PurchaseRecord;
import app.tracking.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class BillingManager implements
        BillingProcessor.IBillingHandler {

    private static String LOG_TAG = "BillingProcessorHelper";

    private BillingProcessor processor;
    /**
     * Set only by onBillingInitialized, so it stays false when the billing service was unavailable
     * at construction.
     */
    private boolean initialized = false;

    private Context context = null;

    private ArrayList<String> skus = new ArrayList<>();

    /**
     * MERCHANT_ID is not used; if purchase will be called, context must be an Activity.
     */
    public BillingManager(Context context, String LICENSE_KEY, String MERCHANT_ID) {

        this.context = context;

        if(BillingProcessor.isIabServiceAvailable(context))
        {
            processor = BillingProcessor.newBillingProcessor(context, LICENSE_KEY, this);
            processor.initialize();
        }
    }

    private boolean isReady() {

        // The order matters: initialized is checked first because processor is null whenever the
        // service was unavailable, and the short-circuit keeps it from being touched.
        return initialized && processor.isInitialized();
    }

    public SkuDetails getSkuDetails(String sku, String type) {

        SkuDetails skuDetails = null;

        if(isReady())
        {
            // Any type other than these two literals, or a call before ready, yields null; a null
            // type throws.
            if (type.equals("product")) {
                skuDetails = processor.getPurchaseListingDetails(sku);
            } else if (type.equals("subscription")) {
                skuDetails = processor.getSubscriptionListingDetails(sku);
            }
        }

        return skuDetails;
    }

    public boolean isProductOwned(String productId) {

        if(isReady()){
            // True for either a one-time purchase or a subscription with this id, so one check
            // serves both kinds.
            return processor.isPurchased(productId) || processor.isSubscribed(productId);
        }

        return false;
    }

    public void purchase(String productId) {
        if(isReady()){
            // Always starts a subscription flow and casts context, so the manager must have been
            // built with an Activity.
            processor.subscribe((Activity) context, productId);
        }else {
            Toast.makeText(context, "Oops! Error occurred.", Toast.LENGTH_LONG).show();
        }
    }

    public boolean hasPremiumAccess() {

        // The Parse isPremium flag is only consulted once billing is ready; before that this
        // returns false even for a flagged user.
        return isReady() &&
                (isProductOwned("premium_video_1")
                        || isProductOwned("premium_subscription_monthly")
                        || isProductOwned("premium_subscription_yearly")
                        || ParseUser.getCurrentUser().getBoolean("isPremium"));
    }

    public boolean hasPremiumSubscription() {

        // The same product list as hasPremiumAccess, without the Parse flag.
        return isReady() &&
                (isProductOwned("premium_video_1")
                        || isProductOwned("premium_subscription_monthly")
                        || isProductOwned("premium_subscription_yearly"));

    }

    /**
     * Reloads the owned purchases from Google Play, so that the next hasPremiumAccess answers
     * from the current subscriptions. Does nothing before billing has initialised.
     */
    public void checkSubscription() {
        isBillingAvailable();
    }

    public boolean isBillingAvailable() {
        if(isReady()){
            // Returns whether the reload from Google Play succeeded, so "available" here means
            // both ready and refreshed.
            return processor.loadOwnedPurchasesFromGoogle();
        }
        return false;
    }

    public void release() {
        if (processor != null) {
            processor.release();
        }
    }

    @Override
    public void onBillingInitialized() {
        // Set before the reload and the INIT event, so that subscribers reacting to INIT pass
        // isReady and read the refreshed ownership.
        initialized = true;
        processor.loadOwnedPurchasesFromGoogle();
        EventBus.getDefault().post(new PurchaseRecord(PurchaseRecord.PurchaseStatus.INIT));
    }

    public List<SkuDetails> getSubscriptionDetails() {
        List<SkuDetails> subDetails = new ArrayList<>();

        // Returns null when not ready or when the reload fails, and an empty list when nothing is
        // subscribed; entries may be null where a listing lookup finds nothing.
        if(isBillingAvailable()){
            for (String sku : processor.listOwnedSubscriptions()) {
                subDetails.add(getSkuDetails(sku, "subscription"));
            }
        }else {
            return null;
        }

        return subDetails;
    }

    public TransactionDetails getPurchaseInfo(String sku) {

        if(isReady()){
            return processor.getSubscriptionTransactionDetails(sku);
        }

        return null;
    }

    @Override
    public void onProductPurchased(String product, TransactionDetails details) {
        // Subscribers receive the product id and transaction details; no state in this class
        // changes here.
        EventBus.getDefault().post(new PurchaseRecord(PurchaseRecord.PurchaseStatus.PURCHASED, details, product));
    }

    @Override
    public void onPurchaseHistoryRestored() {
        Log.d("test", "history restored!");
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        Log.d(LOG_TAG, "billing process error: "+errorCode);
        if(error != null){ AppUtils.logThrowable(error); }

        AppUtils.checkPlayServices(context, 99);
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Must be forwarded from the hosting Activity's onActivityResult so the processor can
        // finish a flow started by purchase.
        processor.handleActivityResult(requestCode, resultCode, data);
    }

}
