/*
 * Holds app-wide constants: Intent extra key names, marker image locations, billing SKU lists and
 * a two-state tab color list, plus a helper that reads the system status bar height.
 */
package app.tracking;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;

public class AppConstants {

    /**
     * Read once when the class loads; it equals the running device's API level.
     */
    public static final int sdkVersion = Build.VERSION.SDK_INT;

    public static class ExtraKeys{
        public static String code = "code";
        public static  String days = "days";
        public static String country = "country";
        public static String vidCount = "vid_count";
        public static String partnerLogo = "partner_logo";
        public static String partnerName = "partner_name";
        public static String description = "description";
    }

    public static String emptyText = "";

    //path to pin markers
    public static String markerStartUrl = "https://server-files.example/992af9c00b0e6f82babb4b4f54f850ba_markerstart.png";
    public static String markerFinishUrl = "https://server-files.example/4ff2c517becf1c29192e1455af5a467e_markerfinish.png";

    public static final String[] subscriptionSkus = {
            "premium_subscription_yearly", "premium_subscription_monthly"
    };

    public static final String[] videoSkus = {
            "premium_video_1"
    };

    /**
     * The unchecked state is written as the negated attribute, so the first color applies whenever
     * state_checked is absent and the second when it is present.
     */
    public static ColorStateList tabColors = new ColorStateList(new int[][]{
            new int[]{-android.R.attr.state_checked}, // unchecked
            new int[]{android.R.attr.state_checked}  // checked
    },new int[]{
            Color.parseColor("#E0E0E0"),
            Color.parseColor("#ff5252")
    });


    /**
     * Looks up the platform's own status_bar_height dimension by name. It returns 0 when the
     * identifier lookup gives 0 (not found); otherwise it returns the height in pixels for the
     * current density.
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }

        return result;
    }
}
