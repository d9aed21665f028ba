/*
 * Runs ShowcaseViews one at a time in the order they were added, handing each the queue's own show
 * as its dismiss listener. When the queue is empty, show calls the complete listener.
 */
package lib.overlay.widget;

import java.util.LinkedList;

/**
 * Shows showcase views one after another: each next one when the one before is dismissed (or
 * skipped, having been shown before). After the last, the complete listener is called.
 */
public class ShowcaseQueue {

    private final LinkedList<ShowcaseView> queue = new LinkedList<>();
    private CompletionListener completeListener;

    public ShowcaseQueue add(ShowcaseView showcaseView) {
        queue.add(showcaseView);
        return this;
    }

    public void setCompleteListener(CompletionListener listener) {
        this.completeListener = listener;
    }

    /** Shows the next view in the queue, or calls the complete listener when none is left. */
    public void show() {
        // poll removes the head, so each view is shown once per queue. On an empty queue it
        // returns null.
        ShowcaseView current = queue.poll();
        if (current == null) {
            if (completeListener != null) {
                completeListener.onComplete();
            }
            return;
        }
        // Set before show because a view that is skipped calls its listener from inside its own
        // show; either way, dismissal or skip moves on to the next view.
        current.setDismissListener(this::show);
        current.show();
    }
}
