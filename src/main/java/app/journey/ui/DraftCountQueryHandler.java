/*
 * Keeps a single SNACKBAR story at index 0 of the travel feed in step with whether the local
 * content provider holds draft rows. It runs when the asynchronous draft query started by
 * TravelFeedFragment.queryDrafts completes. It inserts the row when drafts exist and none is
 * shown, removes it when drafts are gone, and notifies the adapter of that one-row change.
 */
package app.journey.ui;

import android.content.ContentResolver;
import android.database.Cursor;

import app.model2.Story;
import app.tracking.ContentQueryHandler;

class DraftCountQueryHandler extends ContentQueryHandler {
    final TravelFeedFragment fragment;

    DraftCountQueryHandler(TravelFeedFragment fragment, ContentResolver contentResolver) {
        super(contentResolver);
        this.fragment = fragment;
    }

    @Override
    protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
        if(cursor != null) {
            try {
                // Only index 0 is checked, so the snackbar must always be the first item.
                boolean containsSnackbar = (fragment.items.size() > 0 && fragment.items.get(0).getKind() == Story.Kind.SNACKBAR);
                if (cursor.getCount() > 0 && !containsSnackbar) {
                    fragment.items.add(0, new Story(Story.Kind.SNACKBAR));
                    // The list is updated even when no adapter exists yet, so a later adapter sees
                    // the same rows.
                    if(fragment.adapter != null) {
                        fragment.adapter.notifyItemInserted(0);
                    }
                } else if (containsSnackbar && cursor.getCount() <= 0) {
                    fragment.items.remove(0);
                    if(fragment.adapter != null) {
                        fragment.adapter.notifyItemRemoved(0);
                    }
                }
                cursor.close();
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
