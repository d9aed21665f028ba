package richtext.click;

import android.widget.TextView;

/**
 * Listens to a click range of a {@link richtext.item.ClickItem}: to presses (while the finger is
 * down on the range) and to clicks on it.
 */
public interface ClickListener {

    /** The range was pressed (true) or let go or left (false). */
    void onPressedChanged(TextView widget, boolean pressed);

    /** The range was clicked. */
    void onClick(TextView widget);
}
