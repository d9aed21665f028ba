/*
 * Single-method callback receiving a View, implementable with a lambda or method reference.
 */
package lib.overlay.widget;

import android.view.View;

public interface ViewClickListener {

    void onClick(View view);
}
