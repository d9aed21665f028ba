// Stand-in for io.branch.referral.Branch (Branch SDK, not served here): no Branch service here. A session's referring
// parameters are read from the opening intent's data Uri (its query parameters, as the links that
// BranchUniversalObject.generateShortUrl makes carry them); there are no credits (every bucket holds 0), so
// redeeming fails; callbacks run on the main looper.
package io.branch.referral;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class Branch {

    private static final String TAG = "BranchSDK";
    private static Branch instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface BranchReferralInitListener {
        void onInitFinished(JSONObject referringParams, BranchError error);
    }

    public interface BranchReferralStateChangedListener {
        void onStateChanged(boolean changed, BranchError error);
    }

    public interface BranchLinkCreateListener {
        void onLinkCreate(String url, BranchError error);
    }

    private Branch() {
    }

    public static synchronized Branch getInstance() {
        if (instance == null) {
            instance = new Branch();
        }
        return instance;
    }

    /** Answers with the query parameters of data (none when data is null), plus "+clicked_branch_link". */
    public boolean initSession(BranchReferralInitListener callback, Uri data, Activity activity) {
        // The Branch SDK resolves referring parameters through its service; this stub only reads
        // them from the data Uri.
        JSONObject params = new JSONObject();
        try {
            params.put("+clicked_branch_link", data != null && data.isHierarchical() && !data.getQueryParameterNames().isEmpty());
            if (data != null && data.isHierarchical()) {
                params.put("~referring_link", data.toString());
                for (String name : data.getQueryParameterNames()) {
                    params.put(name, data.getQueryParameter(name));
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        if (callback != null) {
            mainHandler.post(() -> callback.onInitFinished(params, null));
        }
        return true;
    }

    public void loadRewards(BranchReferralStateChangedListener callback) {
        if (callback != null) {
            mainHandler.post(() -> callback.onStateChanged(false, null));
        }
    }

    public int getCredits() {
        // Always 0 here, whereas the Branch SDK returns the credit balance it last loaded.
        return 0;
    }

    public int getCreditsForBucket(String bucket) {
        return 0;
    }

    public void redeemRewards(String bucket, int count) {
        redeemRewards(bucket, count, null);
    }

    public void redeemRewards(String bucket, int count, BranchReferralStateChangedListener callback) {
        Log.i(TAG, "redeemRewards " + bucket + " " + count + ": no credits");
        if (callback != null) {
            mainHandler.post(() -> callback.onStateChanged(false,
                    new BranchError("Trouble redeeming rewards. No credits", BranchError.ERR_BRANCH_REDEEM_REWARD)));
        }
    }

    public void userCompletedAction(String action) {
        // The Branch SDK reports this event to its service; this stub only logs it.
        Log.i(TAG, "userCompletedAction " + action);
    }

    public void logout() {
        Log.i(TAG, "logout");
    }
}
