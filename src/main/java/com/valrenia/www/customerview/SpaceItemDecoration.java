/*
 * Adds spacing around the items of a two-column RecyclerView. The spacing is given in dp and
 * converted to pixels on every offset request.
 */
package com.valrenia.www.customerview;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private int interval;
    private Context context;

    public SpaceItemDecoration(Context context, int interval){
        this.context = context;
        this.interval = interval;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Even positions take the left column. A removed item can report -1, and since -1 % 2 is
        // -1 in Java, it takes the odd branch.
        int pos = parent.getChildAdapterPosition(view);
        // With interval 10 at density 2, space is 20: each item gets 20 on its outer side and 10
        // on its inner side. That gives 20 between the columns and 20 below each item.
        int space = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, interval, context.getResources().getDisplayMetrics());
        // two columns: outer edges get the full spacing, the inner edge half of it on each side
        if (pos % 2 == 0) {
            outRect.left = space;
            outRect.right = space / 2;
        }else {
            outRect.left = space / 2;
            outRect.right = space;
        }
        outRect.bottom = space;
    }
}
