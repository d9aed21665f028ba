/*
 * Handles a pick from a comment's options list: the first entry deletes the holder's comment and
 * any other entry is ignored.
 */
package app.adapters;

import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

class CommentOptionsCallback implements MaterialDialog.ListCallback {
    final CommentsAdapter.CommentHolder holder;

    CommentOptionsCallback(CommentsAdapter.CommentHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onSelection(MaterialDialog dialog, View view, int position, CharSequence text) {

        switch (position) {
            case 0:
                holder.deleteComment();
                break;
        }
    }
}
