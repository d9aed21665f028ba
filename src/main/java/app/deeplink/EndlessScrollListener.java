/*
 * Asks a subclass to load the next page when a RecyclerView with a linear layout reaches its
 * bottom edge, or its top edge in triggerMode 0. The subclass supplies loadMore, isLastPage and
 * isLoading. The loading check keeps repeated scroll events from firing loadMore again while a
 * page is still in flight.
 */
package app.deeplink;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

    public int previousTotal = -1;
    LinearLayoutManager layoutManager;
    /**
     * Any value other than 1 or 0 means onScrolled never triggers.
     */
    private int triggerMode = 1; // 1. trigger on scroll down, 0. trigger on scroll up

    public EndlessScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public EndlessScrollListener(LinearLayoutManager layoutManager, int triggerMode) {
        this.layoutManager = layoutManager;
        this.triggerMode = triggerMode;
    }

    public abstract void loadMore();

    public abstract boolean isLastPage();

    public abstract boolean isLoading();

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

        int visibleItemCount = layoutManager.getChildCount();
        int totalItemCount = layoutManager.getItemCount();
        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

        if(triggerMode == 1){

            // Example: 5 visible items from position 15 out of 20 gives 20 >= 20, so it loads. The
            // firstVisibleItem guard skips the -1 returned when nothing is laid out.
            if (!isLastPage() && !isLoading() && (visibleItemCount + firstVisibleItem) >= totalItemCount
                    && firstVisibleItem >= 0) {
                loadMore();
            }

        }else if(triggerMode == 0){

            if(!isLastPage() && !isLoading()){

                // true when the first child is flush with the top edge
                boolean topRowVerticalPosition =
                        (layoutManager.getChildAt(0) == null? false: (layoutManager.getChildAt(0).getTop() == 0));

                // Fires only when item 0 is shown and its top sits exactly at 0, so a partly
                // scrolled first row does not trigger.
                if((firstVisibleItem == 0) && topRowVerticalPosition) {

                    loadMore();
                }
            }

        }
    }

}
