package app.tracking;

import android.location.Location;

import com.traverous.R;

/**
 * Contains the logic for displaying the right icon based on what the GPS signal is
 */
public class SignalStrength {

    public enum SignalQuality {GOOD, OK, WEAK, BAD, NONE}

    /**
     * For the location, returns which icon to display based on
     * signal quality
     *
     * @param location the location object
     * @return the int used to display the appropriate icon in an Imageview
     */
    public static int iconFor(Location location) {
        // A location without an accuracy value gets the same icon as one worse than 100 metres.
        if (!location.hasAccuracy()) return iconFor(SignalQuality.NONE);
        // Accuracy is in metres, so smaller is better. Each bound is inclusive: exactly 20 is
        // GOOD, while 20.5 is OK.
        if (location.getAccuracy() <= 20) {
            return iconFor(SignalQuality.GOOD);
        } else if (location.getAccuracy() <= 40) {
            return iconFor(SignalQuality.OK);
        } else if (location.getAccuracy() <= 60) {
            return iconFor(SignalQuality.WEAK);
        } else if (location.getAccuracy() <= 100) {
            return iconFor(SignalQuality.BAD);
        } else return iconFor(SignalQuality.NONE);
    }

    /**
     * Any quality not listed below, NONE included, falls through to the no-signal icon.
     */
    private static int iconFor(SignalQuality signal) {
        switch (signal) {
            case GOOD:
                return R.drawable.ic_signal_good;
            case OK:
                return R.drawable.ic_signal_ok;
            case WEAK:
                return R.drawable.ic_signal_weak;
            case BAD:
                return R.drawable.ic_signal_bad;
            default:
                return R.drawable.ic_signal_none;
        }
    }
}
