/*
 * Sets per-item offsets for a grid in which the first adapter item gets no offsets set. The
 * remaining items are placed in columns counted from the second item. Top spacing separates every
 * row after the first, and left and right offsets depend on each item's column.
 */
package com.galletor.traverous.ui;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration{

    private final int spacing;
    private final int spanCount;


    public GridSpacingItemDecoration(int spacing, int spanCount) {
        this.spacing = spacing;
        this.spanCount = spanCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // actualSpace is the cell width left after spanCount - 1 gaps, and imageWidth is its
        // difference from an even split. Width 1000, spacing 20 and three spans give (1000 - 40) /
        // 3 = 320 and 333 - 320 = 13.
        int actualSpace = (int)(((float)parent.getWidth() - (float)spacing * (spanCount-1)) /
                spanCount);
        int imageWidth = parent.getWidth()/spanCount - actualSpace;

        int position = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewAdapterPosition();

        // No offsets for the first item.
        if(position == 0)
            return;

        // Count positions from the second item on.
        position = position - 1;
        // At most three items: top spacing only.
        if(parent.getAdapter().getItemCount() <= 3) {
            outRect.top = spacing;
            return;
        }
        else if(position < spanCount){
            outRect.top = 0;
        }
        else
            outRect.top = spacing;

        //Now horizontal decoration of layout

        if(position % spanCount == 0){
            outRect.left = 0;
            outRect.right = imageWidth;
        }
        else if((position + 1) % spanCount == 0){
            outRect.right = 0;
            outRect.left = imageWidth;
        }
        else if(position % spanCount == 1){
            // With three spans, the middle column (shifted positions 1, 4, ...) lands here. Both
            // of its sides get spacing - imageWidth, which is 7 px in the example above.
            outRect.left = spacing - imageWidth;
            if((position+2) % spanCount == 0)
                outRect.right = spacing - imageWidth;
            else
                outRect.right = spacing/2;
        }else{
            if((position+2) % spanCount == 0){
                outRect.left = spacing/2;
                outRect.right = spacing - imageWidth;
            }
            else{
                outRect.left = spacing/2;
                outRect.right = spacing/2;
            }
        }
        outRect.bottom = 0;
    }
}
