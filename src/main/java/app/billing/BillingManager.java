package app.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.parse.ParseUser;

import e.c.a.a.a.d_2;
import e.c.a.a.a.l_2;
import e.c.a.a.a.n_2;
import app.model.PurchaseRecord;
import app.tracking.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class BillingManager implements
        d_2.b_2 {

    private static String LOG_TAG = "BillingProcessorHelper";

    private d_2 processor;
    private boolean initialized = false;

    private Context context = null;

    private ArrayList<String> skus = new ArrayList<>();

    public BillingManager(Context context, String LICENSE_KEY, String MERCHANT_ID) {

        this.context = context;

        if(d_2.a(context))
        {
            processor = d_2.a(context, LICENSE_KEY, this);
            processor.c();
        }
    }

    private boolean isReady() {

        return initialized && processor.e();
    }

    public l_2 getSkuDetails(String sku, String type) {

        l_2 skuDetails = null;

        if(isReady())
        {
            if (type.equals("product")) {
                skuDetails = processor.a(sku);
            } else if (type.equals("subscription")) {
                skuDetails = processor.c(sku);
            }
        }

        return skuDetails;
    }

    public boolean isProductOwned(String productId) {

        if(isReady()){
            return processor.e(productId) || processor.f(productId);
        }

        return false;
    }

    public void purchase(String productId) {
        if(isReady()){
            processor.a((Activity) context, productId);
        }else {
            Toast.makeText(context, "Oops! Error occurred.", Toast.LENGTH_LONG).show();
        }
    }

    public boolean hasPremiumAccess() {

        return isReady() &&
                (isProductOwned("premium_video_1")
                        || isProductOwned("premium_subscription_monthly")
                        || isProductOwned("premium_subscription_yearly")
                        || ParseUser.getCurrentUser().getBoolean("isPremium"));
    }

    public boolean hasPremiumSubscription() {

        return isReady() &&
                (isProductOwned("premium_video_1")
                        || isProductOwned("premium_subscription_monthly")
                        || isProductOwned("premium_subscription_yearly"));

    }

    public boolean isBillingAvailable() {
        if(isReady()){
            return processor.g();
        }
        return false;
    }

    public void release() {
        if (processor != null) {
            processor.h();
        }
    }

    @Override
    public void b() {
        initialized = true;
        processor.g();
        EventBus.getDefault().b(new PurchaseRecord(PurchaseRecord.PurchaseStatus.INIT));
    }

    public List<l_2> getSubscriptionDetails() {
        List<l_2> subDetails = new ArrayList<>();

        if(isBillingAvailable()){
            for (String sku : processor.f()) {
                subDetails.add(getSkuDetails(sku, "subscription"));
            }
        }else {
            return null;
        }

        return subDetails;
    }

    public n_2 getPurchaseInfo(String sku) {

        if(isReady()){
            return processor.d(sku);
        }

        return null;
    }

    @Override
    public void a(String product, n_2 details) {
        EventBus.getDefault().b(new PurchaseRecord(PurchaseRecord.PurchaseStatus.PURCHASED, details, product));
    }

    @Override
    public void a() {
        Log.d("test", "history restored!");
    }

    @Override
    public void a(int errorCode, Throwable error) {
        Log.d(LOG_TAG, "billing process error: "+errorCode);
        if(error != null){ AppUtils.logThrowable(error); }

        AppUtils.checkPlayServices(context, 99);
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        processor.a(requestCode, resultCode, data);
    }

}
