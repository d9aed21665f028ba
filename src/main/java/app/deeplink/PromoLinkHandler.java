/*
 * Acts on Branch deep-link parameters once a Branch session starts, handling referral and promo
 * links. A referral link opened by a new user who is not the referrer records the trigger action
 * and reloads reward credits. If the referrals bucket grew, it asks a Parse cloud function to
 * notify the referrer. A promo link for a non-premium user shows a progress dialog, records the
 * trigger and reloads credits. When the premium bucket holds credit, it sends the decoded promo
 * data to the availPromo cloud function. Success marks the user premium, redeems one credit, posts
 * an Empty event and shows a celebration dialog with confetti.
 */
package app.deeplink;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseUser;
import com.galletor.traverous.ui.DialogUtils;
import com.traverous.R;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import app.model.Empty;
import app.tracking.AppUtils;
import app.tracking.AppConstants;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import nl.dionsegijn.konfetti.KonfettiView;
import nl.dionsegijn.konfetti.ParticleSystem;
import nl.dionsegijn.konfetti.models.Shape;
import nl.dionsegijn.konfetti.models.Size;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class PromoLinkHandler implements Branch.BranchReferralInitListener, View.OnClickListener {

    private final Context context;
    private final RequestManager imageLoader;
    /**
     * Holds the celebration dialog so onClick and a later showPromoDialog can dismiss it; null
     * until the first promo succeeds.
     */
    private MaterialDialog promoDialog;

    public PromoLinkHandler(Context context){
        this.context = context;
        this.imageLoader = Glide.with(context);
    }

    @Override
    public void onInitFinished(JSONObject referringParams, BranchError error) {

        if(error == null){
            Log.d("test", "referring param:"+referringParams);

            // Missing or unknown link types match no case, and nothing happens.
            switch (referringParams.optString("link_type","")){

                case "referral":

                    // Both conditions must hold: the referrer opening their own link, or an
                    // existing account, earns no referral.
                    if(!referringParams.optString("username").equals(ParseUser.getCurrentUser().getUsername())
                            && ParseUser.getCurrentUser().isNew()){
                        // Captured before userCompletedAction so the reload callback can tell
                        // whether this action added credit; for example, 2 before and 3 after
                        // sends the notification.
                        final int refCount = Branch.getInstance().getCreditsForBucket("referrals");
                        Branch.getInstance().userCompletedAction(referringParams.optString("trigger"));
                        Branch.getInstance().loadRewards((Branch.BranchReferralStateChangedListener) (referringParams1, error1) -> {

                            //check if credits increased
                            if(Branch.getInstance().getCreditsForBucket("referrals") > refCount){
                                // notify the referring user
                                HashMap<String, Object> params = new HashMap<>();
                                params.put("toUsername", referringParams.optString("username"));
                                params.put("fromFullname", ParseUser.getCurrentUser().get("name"));

                                ParseCloud.callFunctionInBackground("sendReferralNotification", params);
                            }
                        });
                    }

                    break;

                case "promo":

                    // Already-premium users get a toast and no Branch calls.
                    if(!ParseUser.getCurrentUser().getBoolean("isPremium")){
                        final MaterialDialog dialog = DialogUtils.createTextDialog(context, null, "Verifying Promo Code..");
                        dialog.show();

                        Branch.getInstance().userCompletedAction(referringParams.optString("trigger"));
                        Branch.getInstance().loadRewards((Branch.BranchReferralStateChangedListener) (referringParams1, error1) -> {

                            //check if credit increased
                            if(error1 == null && !ParseUser.getCurrentUser().getBoolean("isPremium")
                                    && Branch.getInstance().getCreditsForBucket("premium") > 0){

                                HashMap<String, Object> params = new HashMap<>();

                                try {
                                    // promo_data arrives as a JSON string. A missing or malformed
                                    // value throws into the catch, which dismisses the dialog
                                    // without calling the cloud function.
                                    JSONObject promoData = new JSONObject(referringParams.optString("promo_data", ""));

                                    // Code, video count and days are required because getString
                                    // and getInt throw when they are absent; logo, name and
                                    // country default to empty strings.
                                    params.put("promoCode", promoData.getString(AppConstants.ExtraKeys.code));
                                    params.put("videoCount", promoData.getInt(AppConstants.ExtraKeys.vidCount));
                                    params.put("startDate", new Date().getTime());
                                    // The expiry comes from AppUtils.addDays applied to now and
                                    // the promo's day count, sent as epoch milliseconds like
                                    // startDate.
                                    params.put("expiryDate", AppUtils.addDays(new Date(), promoData.getInt(AppConstants.ExtraKeys.days)).getTime());
                                    params.put("partnerLogo", promoData.optString(AppConstants.ExtraKeys.partnerLogo));
                                    params.put("partnerName", promoData.optString(AppConstants.ExtraKeys.partnerName));
                                    params.put("country", promoData.optString(AppConstants.ExtraKeys.country));

                                    ParseCloud.callFunctionInBackground("availPromo", params, (FunctionCallback<Map>) (objects, e) -> {
                                        if(e == null){
                                            // Set on the current user so the isPremium checks
                                            // above and in hasPremiumAccess see premium at once.
                                            ParseUser.getCurrentUser().put("isPremium", true);
                                            // Spends one premium credit, so the next promo link's
                                            // bucket check starts from the remaining balance.
                                            Branch.getInstance().redeemRewards("premium", 1);
                                            EventBus.getDefault().post(new Empty());
                                            try {
                                                // A failure building the dialog is caught here so
                                                // the progress dialog below is still dismissed.
                                                showPromoDialog(promoData);
                                            }catch (Exception promoDialogError){promoDialogError.printStackTrace();}
                                        }

                                        // Runs whether the cloud call succeeded or failed.
                                        dialog.dismiss();
                                    });

                                }catch (Exception promoDataError){dialog.dismiss();promoDataError.printStackTrace();}
                            } else dialog.dismiss();

                            Log.d("branchtest", "credits: "+Branch.getInstance().getCredits());
                        });

                    }else Toast.makeText(context, "Already subscribed to premium!", Toast.LENGTH_LONG).show();

                    break;
            }

        }else Log.i("BRANCH SDK", error.getMessage());
    }

    @Override
    public void onClick(View view) {
        // Only the button wired in showPromoDialog reaches here, and it closes the celebration
        // dialog.
        if(view.getId() == R.id.btn_great)  promoDialog.dismiss();
    }

    private void showPromoDialog(JSONObject promoData) throws Exception {
        // Any earlier celebration dialog is dismissed first so they never stack.
        if (promoDialog != null) {
            promoDialog.dismiss();
            promoDialog = null;
        }

        final Resources resources = context.getResources();

        View v = View.inflate(context, R.layout.dialog_promo, null);
        // This handler is the button's listener, so the click comes back to onClick above.
        v.findViewById(R.id.btn_great).setOnClickListener(this);
        ((TextView)v.findViewById(R.id.txt_partner_name)).setText(promoData.optString(AppConstants.ExtraKeys.partnerName));
        ((TextView)v.findViewById(R.id.txt_promo_desc)).setText(promoData.optString(AppConstants.ExtraKeys.description));

        imageLoader.load(R.mipmap.ic_launcher)
                .into((ImageView) v.findViewById(R.id.img_traverous));

        imageLoader.load(promoData.optString(AppConstants.ExtraKeys.partnerLogo))
                .into((ImageView) v.findViewById(R.id.img_partner));

        KonfettiView viewKonfetti = (KonfettiView) v.findViewById(R.id.viewKonfetti);

        promoDialog = DialogUtils.showCustomViewDialog(v, context, false, -1, -1,
                (dialog, id) -> dialog.dismiss(),
                null, false);
        // The confetti is built on show because the emitter's span depends on the dialog view's
        // width.
        promoDialog.setOnShowListener(dialog -> {
            // Emitter
            ParticleSystem emitter = viewKonfetti.build();
            emitter.addColors(new int[]{resources.getColor(R.color.appColorAccent), resources.getColor(R.color.green_color), resources.getColor(R.color.yellow_color)});
            emitter.setDirection(0.0, 359.0);
            emitter.setSpeed(1f, 5f);
            emitter.setFadeOutEnabled(true);
            emitter.setTimeToLive(500L);
            emitter.addShapes(new Shape[]{Shape.RECT, Shape.CIRCLE});
            emitter.addSizes(new Size[]{
                    new Size(12, 6f),
                    new Size(16, 6f)
            });
            // Spans x from 50 left of the view to 50 past its right edge at y -50, so particles
            // enter from above across the full width.
            emitter.setPosition(-50, promoDialog.getView().getWidth() + 50f, -50f, -50f);
            // Streams 200 particles per second for one second; each particle lives 500 ms and
            // fades out.
            emitter.streamFor(200, 1000L);
        });

    }

}
