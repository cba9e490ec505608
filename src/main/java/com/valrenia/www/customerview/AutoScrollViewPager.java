package com.valrenia.www.customerview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Banner ViewPager that moves to the next page every DEFAULT_INTERVAL ms once startAutoScroll is
 * called, wrapping from the last page back to the first. A finger on the pager pauses it.
 */
public class AutoScrollViewPager extends ViewPager {

    /**
     * Read each time the next step is scheduled, so a new value applies to every pager.
     */
    public static int DEFAULT_INTERVAL = 1500;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean isAutoScroll = false;
    private boolean stopByTouch = false;

    private final Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            scrollOnce();
            sendScrollMessage();
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startAutoScroll() {
        isAutoScroll = true;
        sendScrollMessage();
    }

    public void stopAutoScroll() {
        isAutoScroll = false;
        handler.removeCallbacks(scrollTask);
    }

    private void sendScrollMessage() {
        handler.removeCallbacks(scrollTask);
        if (isAutoScroll) {
            handler.postDelayed(scrollTask, DEFAULT_INTERVAL);
        }
    }

    private void scrollOnce() {
        PagerAdapter adapter = getAdapter();
        // The pager may start before its adapter is set; it simply waits for the next step.
        if (adapter == null || adapter.getCount() <= 1) {
            return;
        }
        int next = getCurrentItem() + 1;
        if (next >= adapter.getCount()) {
            setCurrentItem(0, false);
        } else {
            setCurrentItem(next, true);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN && isAutoScroll) {
            stopByTouch = true;
            stopAutoScroll();
        } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && stopByTouch) {
            stopByTouch = false;
            startAutoScroll();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(scrollTask);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        sendScrollMessage();
    }
}
