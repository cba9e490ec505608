/*
 * ScrollView that reports every scroll position change to one optional listener, passing itself
 * along with the new and old offsets.
 */
package com.valrenia.www.customerview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class CustomeScrollView extends ScrollView {

    /**
     * Only one listener is held; setting another replaces it, and null turns reporting off.
     */
    private ScrollViewListener scrollViewListener = null;
    public CustomeScrollView(Context context) {
        super(context);
    }

    public CustomeScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomeScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        // The base class runs first, so the listener is told of the change only after the view has
        // handled it.
        super.onScrollChanged(x, y, oldx, oldy);
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
        }
    }
    /**
     * 滚动的回调接口
     */
    public interface ScrollViewListener {
        /**
         * 滚动位置变化时回调
         *
         * @param scrollView 发生滚动的视图
         * @param x 当前水平滚动位置
         * @param y 当前垂直滚动位置
         * @param oldx 之前的水平滚动位置
         * @param oldy 之前的垂直滚动位置
         */
        void onScrollChanged(CustomeScrollView scrollView, int x, int y, int oldx, int oldy);
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

}
