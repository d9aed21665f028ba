/*
 * Binds an AsyncQueryHandler to the given ContentResolver and exposes a shared, mutable default
 * token that starts at 1.
 */
package app.tracking;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;

public class ContentQueryHandler extends AsyncQueryHandler {
    public static int defaultToken = 1;

    public ContentQueryHandler(ContentResolver resolver) {
        super(resolver);
    }
}
