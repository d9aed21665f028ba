/*
 * Builds the account screen: once the layout is inflated, it finds its rows, sends every click to
 * one handler, badges rows not yet opened as new using flags in the default shared preferences,
 * and fills the name, username and avatar from the current Parse user. The upgrade and
 * subscription rows are switched as a pair from the user's isPremium flag. That switch runs on
 * start, after a background user fetch each time the page becomes visible, and on EventBus
 * promotion and purchase events. Profile edits arrive as another event and update the avatar and
 * names in place.
 */
package app.journey.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.galletor.traverous.activities.BugReportActivity;
import com.galletor.traverous.activities.FeatureRequestActivity;
import com.galletor.traverous.activities.HelpActivity;
import com.galletor.traverous.activities.LoginActivity;
import com.galletor.traverous.activities.PricingActivity;
import com.galletor.traverous.activities.ProfileActivity;
import com.galletor.traverous.activities.RewardsActivity;
import com.galletor.traverous.activities.SubscriptionsActivity;
import com.galletor.traverous.activities.WebviewActivity;
import com.galletor.traverous.ui.CircleUserImage;
import com.galletor.traverous.ui.DialogUtils;
import com.traverous.R;

import com.bumptech.glide.Glide;

import app.model.CardInfo;
import app.model.Empty;
import app.model.PurchaseRecord;
import app.tracking.AppUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MoreFragment extends Fragment implements View.OnClickListener {


    // Prevents a new user fetch while a previous one is still running
    private boolean fetchAllowed = true;

    private SharedPreferences preferences;
    /**
     * Keys for the new badges; a missing key reads as true, so each badge shows until its row is
     * clicked once and false is stored.
     */
    private static String rewardsNewKey = "isRewardsNew";
    private static String feedbackNewKey = "isFeedbackNew";
    private static String profileNewKey = "isProfileNew";


    private View rootView;

    private TextView subscriptionView;
    private TextView upgradeView;
    private TextView logoutView;
    private TextView profileView;
    private TextView privacyView;
    private TextView helpView;
    private TextView faqsView;
    private TextView emailView;
    private TextView followerCountView, followingCountView;
    private TextView journeyCountView;
    private TextView fullNameView, usernameView;
    private TextView feedbackView;
    private TextView rewardView;


    private CircleUserImage profileImageView;


    /**
     * Needs preferences from onCreate and the inflated rootView, so it runs from onViewCreated; it
     * also needs a logged-in current user, because both the premium check and the name lookup
     * dereference it.
     */
    private void initViews() {
        Glide.with(this.getActivity());
        subscriptionView = rootView.findViewById(R.id.more_subscription);
        upgradeView = rootView.findViewById(R.id.more_upgrade);
        logoutView = rootView.findViewById(R.id.more_logout);
        profileView = rootView.findViewById(R.id.more_profile);
        privacyView = rootView.findViewById(R.id.more_privacy);
        helpView = rootView.findViewById(R.id.more_help);
        faqsView = rootView.findViewById(R.id.more_faqs);
        emailView = rootView.findViewById(R.id.more_email);
        followerCountView = rootView.findViewById(R.id.more_follower_count);
        followingCountView = rootView.findViewById(R.id.more_following_count);
        journeyCountView = rootView.findViewById(R.id.more_journey_count);
        fullNameView = rootView.findViewById(R.id.more_fullname);
        usernameView = rootView.findViewById(R.id.more_username);
        feedbackView = rootView.findViewById(R.id.more_feedback);
        rewardView = rootView.findViewById(R.id.more_reward);
        profileImageView = rootView.findViewById(R.id.more_user_profile_img);

        // Runs here because the two rows it toggles are assigned only by the lookups above.
        refreshPremiumState();

        upgradeView.setOnClickListener(this);
        logoutView.setOnClickListener(this);
        profileView.setOnClickListener(this);
        privacyView.setOnClickListener(this);
        helpView.setOnClickListener(this);
        faqsView.setOnClickListener(this);
        emailView.setOnClickListener(this);
        rewardView.setOnClickListener(this);
        feedbackView.setOnClickListener(this);

        // The badge is drawn as a right-hand compound drawable beside the row's own icon; onClick
        // redraws the icon alone and stores false so the badge stays gone.
        if (preferences.getBoolean(rewardsNewKey, true)) {
            rewardView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_more_rewards, 0, R.drawable.ic_new, 0);
        }

        if (preferences.getBoolean(feedbackNewKey, true)) {
            feedbackView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_more_feedback, 0, R.drawable.ic_new, 0);
        }

        if (preferences.getBoolean(profileNewKey, true)) {
            profileView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_more_profile, 0, R.drawable.ic_new, 0);
        }

        subscriptionView.setOnClickListener(this);

        ParseUser user = ParseUser.getCurrentUser();

        Log.d("test", "user: " + user.getNumber("follower"));


        // Concatenating an empty string turns a missing name into the text null rather than
        // passing null to setText.
        fullNameView.setText(user.getString("name") + "");
        usernameView.setText("@" + user.getUsername());


        profileImageView.setWidthOffsetMultiplier(1.3f);
        profileImageView.setUser(user);


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews and onClick both read this, so it must be set before the view is created.
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
    }

    /**
     * Returns early when detached, because both the intent and finish need the host activity; the
     * login screen is started before the current activity finishes.
     */
    private void logout() {
        if (getActivity() == null) return;
        AppUtils.logOut(getActivity());
        startActivity(new Intent(getActivity(), LoginActivity.class));
        getActivity().finish();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_more, container, false);
        return rootView;
    }

    /**
     * Shows exactly one of the upgrade and subscription rows from the cached isPremium flag; a
     * user without the flag reads as false and sees upgrade.
     */
    private void refreshPremiumState() {

        if (ParseUser.getCurrentUser().getBoolean("isPremium")) {
            upgradeView.setVisibility(View.GONE);
            subscriptionView.setVisibility(View.VISIBLE);
        } else {
            upgradeView.setVisibility(View.VISIBLE);
            subscriptionView.setVisibility(View.GONE);
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        refreshPremiumState();
        // The check avoids registering twice when onStart runs again, since the only unregister is
        // in onDestroy.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * When the page becomes visible with an attached activity, it records the screen in analytics
     * and refetches the user, so the two rows follow the server's isPremium value.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser && getActivity() != null) {
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
            mFirebaseAnalytics.setCurrentScreen(getActivity(), MoreFragment.class.getSimpleName(), MoreFragment.class.getSimpleName());

            if (fetchAllowed) {
                fetchAllowed = false;
                ParseUser.getCurrentUser().fetchInBackground(new GetCallback<ParseObject>() {
                    @Override
                    public void done(ParseObject object, ParseException e) {
                        refreshPremiumState();
                        fetchAllowed = true;
                    }
                });
            }

        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id; a row that carries a new badge clears it and persists that before
        // opening its screen.
        switch (v.getId()) {
            case R.id.more_upgrade:
                startActivity(new Intent(getActivity(), PricingActivity.class));
                break;
            case R.id.more_logout:
                logout();
                break;
            case R.id.more_profile:
                profileView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_more_profile, 0, 0, 0);
                preferences.edit().putBoolean(profileNewKey, false).apply();
                Intent intent = new Intent(getActivity(), ProfileActivity.class);
                // ProfileActivity receives the current user's object id under the parseUserId
                // extra.
                intent.putExtra("parseUserId", ParseUser.getCurrentUser().getObjectId());
                startActivity(intent);
                break;
            case R.id.more_privacy:
                startActivity(new Intent(getActivity(), WebviewActivity.class));
                break;
            case R.id.more_help:
                startActivity(new Intent(getActivity(), HelpActivity.class));
                break;
            case R.id.more_faqs:
                // Opens the same web view screen as privacy, but passes a URL and a title through
                // its extras.
                Intent i = new Intent(getActivity(), WebviewActivity.class);
                i.putExtra(WebviewActivity.EXTRA_URL, "https://app.example/faqs");
                i.putExtra(WebviewActivity.EXTRA_TITLE, "FAQs");
                startActivity(i);
                break;
            case R.id.more_email:
                AppUtils.sendSupportEmail(getActivity());
                break;
            case R.id.more_reward:
                rewardView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_more_rewards, 0, 0, 0);
                preferences.edit().putBoolean(rewardsNewKey, false).apply();
                startActivity(new Intent(getActivity(), RewardsActivity.class));
                break;
            case R.id.more_subscription:
                startActivity(new Intent(getActivity(), SubscriptionsActivity.class));
                break;
            case R.id.more_feedback:
                feedbackView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_more_feedback, 0, 0, 0);
                preferences.edit().putBoolean(feedbackNewKey, false).apply();
                // Choice 0 opens the bug report screen and choice 1 the feature request screen;
                // any other index does nothing.
                DialogUtils.showResultDialogWithTitle(R.string.feedback, R.array.feedback_options, (dialog, itemView, which, text) -> {
                    if (which == 0)
                        startActivity(new Intent(getActivity(), BugReportActivity.class));
                    else if (which == 1)
                        startActivity(new Intent(getActivity(), FeatureRequestActivity.class));
                }, getActivity());

                break;

        }

    }


    /**
     * Delivered on the main thread for any Empty posted to the default bus; it shows the
     * subscription row without checking isPremium.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPromotionAvailedEvent(Empty signOutEvent) {
        upgradeView.setVisibility(View.GONE);
        subscriptionView.setVisibility(View.VISIBLE);

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBillingRequestEvent(PurchaseRecord billingEvent) {

        // Only a PURCHASED status for the monthly or yearly premium product switches the rows and
        // rebinds the avatar; any other product or status leaves the screen unchanged.
        if (billingEvent.info.equals(PurchaseRecord.PurchaseStatus.PURCHASED) &&
                (billingEvent.productId.equals("premium_subscription_monthly")
                        || billingEvent.productId.equals("premium_subscription_yearly"))) {
            upgradeView.setVisibility(View.GONE);
            subscriptionView.setVisibility(View.VISIBLE);

            profileImageView.setUser(ParseUser.getCurrentUser());

        }

    }

    /**
     * Applies only the non-null fields: a new image URL first clears Glide's load on the avatar
     * and then loads the new one, subtitle becomes the @-prefixed username, and title replaces the
     * full name.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProfileDetailsChangeEvent(CardInfo cardInfo) {
        if (cardInfo.imageUrl != null) {
            Glide.with(getActivity()).clear(profileImageView);
            Glide.with(getActivity()).load(cardInfo.imageUrl).into(profileImageView);
        }
        if (cardInfo.subtitle != null) {
            usernameView.setText("@" + cardInfo.subtitle);
        }
        String fullname = cardInfo.title;
        if (fullname != null) {
            fullNameView.setText(fullname);
        }
    }
}
