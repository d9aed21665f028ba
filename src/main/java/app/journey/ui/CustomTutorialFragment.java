/*
 * Shows a nine-page swipe tutorial on recording, editing and sharing a journey, built on the
 * library's TutorialFragment. provideTutorialOptions gives the library a page count, one colour
 * per page, a skip handler and the page provider. The provider builds one TutorialPageFragment per
 * position from an image address and a caption. In onCreate the fragment also registers itself as
 * a page-change listener, so every page switch is logged.
 */
package app.journey.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.cleveroad.slidingtutorial.OnTutorialPageChangeListener;
import com.cleveroad.slidingtutorial.TutorialFragment;
import com.cleveroad.slidingtutorial.TutorialOptions;
import com.cleveroad.slidingtutorial.TutorialPageProvider;
import com.traverous.R;

import app.more.tutorial.TutorialPageFragment;

public class CustomTutorialFragment extends TutorialFragment implements OnTutorialPageChangeListener {
    /**
     * The skip button closes the whole hosting activity, not just this fragment, so getActivity()
     * must still be attached when it is clicked.
     */
    private final View.OnClickListener backClickListener = view -> getActivity().finish();
    /**
     * The library calls this for each page position it needs, and every call builds a new page
     * fragment; nothing is cached here.
     */
    private final TutorialPageProvider<Fragment> pageProvider = position -> {
        // Folds any position into 0 to 8. A non-negative position always lands in a case, for
        // example 11 % 9 = 2 gives the add-photos page. A negative position keeps a negative
        // remainder (-1 % 9 = -1) and falls through to the default branch.
        position = position % 9;
        switch (position) {
            case 0:
                return TutorialPageFragment.newInstance("https://static-assets.example/2872fb7f1da931d4720ee44ee2b47fb2_1.Record%20journey.png", "Open recording screen by clicking the red button at the bottom.");
            case 1:
                return TutorialPageFragment.newInstance("https://static-assets.example/d46ab2476f20f4c2edfb34466075a6d7_2.start.png", "Press START to record your route. Recording works without internet; only requires GPS.");
            case 2:
                return TutorialPageFragment.newInstance("https://static-assets.example/febbcdb4926d92afb206e55b6b5053cb_3.Add%20photos.png", "Add photos/videos/check-ins on your way. Use the buttons at the bottom.");
            case 3:
                return TutorialPageFragment.newInstance("https://static-assets.example/56117bacca921f913d4ef0d1d2844b76_4.Details.png", "After clicking STOP, add details and select feature image for your animated video.");
            case 4:
                return TutorialPageFragment.newInstance("https://static-assets.example/9b103a02f9aed73bb5985363241d2a20_5.%20Edit%20media.png", "Edit your media. To add photos/videos click the button at top-right corner.");
            case 5:
                return TutorialPageFragment.newInstance("https://static-assets.example/11708888643cc337ddb12473bd533ed7_6.%20Add%20music.png", "Choose desired music for your animated video.");
            case 6:
                return TutorialPageFragment.newInstance("https://static-assets.example/d71879cbbec6977e1326292231da14e1_7.%20upload.png", "Set privacy of your travelogue and click upload. The app will upload your media in background.");
            case 7:
                return TutorialPageFragment.newInstance("https://static-assets.example/5268f47a892a702fca14afe94a2d6af1_video.png", "See detailed timeline of your journey with map. Your animated video will be ready within few hours.");
            case 8:
                return TutorialPageFragment.newInstance("https://static-assets.example/d865e38997996a22b287e6fc6f87e229_share.png", "Download animated video or share the link of your travelogue");
            default:
                throw new IllegalArgumentException("Unknown position: " + position);
        }
    };

    @Override
    protected TutorialOptions provideTutorialOptions() {
        // Builds the options from the attached activity, so this only works while the fragment has
        // an activity.
        TutorialOptions.Builder<Fragment> options = TutorialFragment.newTutorialOptionsBuilder(getActivity());
        // With auto-removal off, the tutorial stays in place after the last page, and the skip
        // listener is the way out.
        options.setUseAutoRemoveTutorialFragment(false);
        options.setUseInfiniteScroll(false);
        // Must match the nine cases in pageProvider and the nine entries in colorTerms. A larger
        // count would ask for position 9, which the modulo wraps back to page 0.
        options.setPagesCount(9);
        options.setOnSkipClickListener(backClickListener);
        // One background colour per page, in page order: index 0 colours the first page and index
        // 8 the last.
        int[] colorTerms = new int[]{
                ContextCompat.getColor(getActivity(),R.color.appColorPrimaryDark),
                ContextCompat.getColor(getActivity(),R.color.notification_share_color),
                ContextCompat.getColor(getActivity(),R.color.notification_comment_color),
                ContextCompat.getColor(getActivity(),R.color.appColorPrimary),
                ContextCompat.getColor(getActivity(),R.color.notification_comment_color),
                ContextCompat.getColor(getActivity(),R.color.appColorAccent),
                ContextCompat.getColor(getActivity(),R.color.notification_share_color),
                ContextCompat.getColor(getActivity(),R.color.appColorPrimary),
                ContextCompat.getColor(getActivity(),R.color.appColorPrimaryDark)
        };
        options.setPagesColors(colorTerms);
        options.setTutorialPageProvider(pageProvider);
        return options.build();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment itself is the listener, added once it is created so onPageChanged sees page
        // switches from the start.
        addOnTutorialPageChangeListener(this);
    }

    @Override
    public void onPageChanged(int position) {
        Log.i("CustomTutorialFragment", "onPageChanged: position = " + position);
        // The library reports this sentinel position when its extra empty page is shown; here it
        // is only logged.
        if (position == com.cleveroad.slidingtutorial.TutorialFragment.EMPTY_FRAGMENT_POSITION) {
            Log.i("CustomTutorialFragment", "onPageChanged: Empty fragment is visible");
        }
    }

    @Override
    protected int getLayoutResId() {
        // The base TutorialFragment inflates this layout for the pager and its controls.
        return R.layout.fragment_my_tutorial;
    }
}
