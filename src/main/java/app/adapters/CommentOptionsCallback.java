package app.adapters;

import android.view.View;

import e.a.a.l_2;

/**
 * Handles the choice from the comment options dialog.
 */
class CommentOptionsCallback implements l_2.e_2 {
    final CommentsAdapter.CommentHolder holder;

    CommentOptionsCallback(CommentsAdapter.CommentHolder holder) {
        this.holder = holder;
    }

    @Override
    public void a(l_2 dialog, View view, int position, CharSequence text) {

        // Only the first option, delete, is handled; others do nothing.
        switch (position) {
            case 0:
                holder.deleteComment();
                break;
        }
    }
}
