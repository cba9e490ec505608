/*
 * RecyclerView meant to sit inside a ScrollView, where it grows to the full height of its items
 * instead of scrolling by itself.
 */
package com.valrenia.www.customerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * 可以在scrollView中使用的 recycleview
 */
public class RecycleViewForScrollView extends RecyclerView {

    public RecycleViewForScrollView(Context context) {
        super(context);
    }

    public RecycleViewForScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecycleViewForScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // Integer.MAX_VALUE >> 2 is the largest size that fits the spec's size bits, so AT_MOST
        // with this bound lets the list measure every item at full height.
        int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                View.MeasureSpec.AT_MOST);
        super.onMeasure(widthSpec, expandSpec);
    }
}
