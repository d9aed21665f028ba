/*
 * Shows one sliding tutorial page: a screenshot that Glide loads from a URL, and a description
 * text, both passed in as arguments and shifted horizontally as pages slide.
 */
package app.more.tutorial;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cleveroad.slidingtutorial.Direction;
import com.cleveroad.slidingtutorial.TransformItem;
import com.cleveroad.slidingtutorial.PageFragment;
import com.traverous.R;

import com.bumptech.glide.Glide;

public class TutorialPageFragment extends PageFragment {

    private static String argScreenshotUrl = "arg_screenshot_url";
    private static String argScreenshotDesc = "arg_screenshot_desc";


    /**
     * onViewCreated reads both values from the arguments set here, so pages must be created
     * through this factory.
     */
    public static TutorialPageFragment newInstance(String screenshotUrl, String screenshotDesc) {
        TutorialPageFragment fragment = new TutorialPageFragment();
        Bundle args = new Bundle();
        args.putString(argScreenshotUrl, screenshotUrl);
        args.putString(argScreenshotDesc, screenshotDesc);
        fragment.setArguments(args);
        return fragment;
    }

    public TutorialPageFragment() {
        // Required empty public constructor
    }


    @Override
    protected TransformItem[] getTransformItems() {
        // Both views are registered for each slide direction with the same 0.07 factor, so the
        // text and the screenshot move alike whichever way the user swipes.
        return new TransformItem[]{
                TransformItem.create(R.id.txt_help, Direction.RIGHT_TO_LEFT, 0.07f),
                TransformItem.create(R.id.txt_help, Direction.LEFT_TO_RIGHT, 0.07f),
                TransformItem.create(R.id.img_help_screenshot, Direction.RIGHT_TO_LEFT, 0.07f),
                TransformItem.create(R.id.img_help_screenshot, Direction.LEFT_TO_RIGHT, 0.07f)
        };
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A missing argument falls back to an empty string rather than null.
        String screenshotUrl = getArguments().getString(argScreenshotUrl, "");
        String screenshotDesc = getArguments().getString(argScreenshotDesc, "");

        ImageView img = view.findViewById(R.id.img_help_screenshot);
        Glide.with(getActivity()).load(screenshotUrl).into(img);

        TextView descText = view.findViewById(R.id.txt_help);
        descText.setText(screenshotDesc);

    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_tutorial;
    }

}
