/*
 * ListView whose constructors add a FrameLayout header holding an ImageView, exposed by the
 * getters. onTouchEvent stretches that header while the list is at its top and the finger pulls
 * down, growing it by half the finger's travel, and on release animates it back to its resting
 * height; headerHeight, lastY and zooming carry that state between events.
 */
package com.valrenia.www.customerview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

/**
 * ListView whose first header is a FrameLayout holding a background image. Pulling the list down
 * while it is at the top stretches that header (the image grows with it); on release it springs
 * back to its normal height.
 */
public class MyListView extends ListView {

    /**
     * Header growth per pixel of finger travel: a 40-pixel pull adds 20 pixels.
     */
    private static final float DRAG_RATE = 0.5f;

    private FrameLayout headerContainer;
    private ImageView headerView;
    /**
     * Resting header height; 0 until read from the laid-out header on the first move, since the
     * header has no height at construction.
     */
    private int headerHeight = 0;
    /**
     * -1 means no tracked finger; a move without a prior down starts tracking there.
     */
    private float lastY = -1;
    private boolean zooming = false;

    public MyListView(Context context) {
        super(context);
        init(context);
    }

    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MyListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        headerContainer = new FrameLayout(context);
        headerContainer.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        headerView = new ImageView(context);
        headerContainer.addView(headerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        addHeaderView(headerContainer);
    }

    public ImageView getHeaderView() {
        return headerView;
    }

    public ViewGroup getHeaderContainer() {
        return headerContainer;
    }

    private boolean isAtTop() {
        return getFirstVisiblePosition() == 0 && getChildCount() > 0 && getChildAt(0).getTop() >= 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (lastY < 0) {
                    lastY = ev.getRawY();
                }
                // Raw screen y is used so that the list content shifting as the header grows does
                // not feed back into the delta.
                float dy = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                if (headerHeight <= 0) {
                    headerHeight = headerContainer.getHeight();
                }
                if (isAtTop() && headerHeight > 0
                        && (dy > 0 || headerContainer.getHeight() > headerHeight)) {
                    zooming = true;
                    setHeaderHeight((int) (headerContainer.getHeight() + dy * DRAG_RATE));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastY = -1;
                if (zooming) {
                    zooming = false;
                    resetHeader();
                    // The release reaches the list as a cancel, so it ends its own touch handling
                    // without acting on the release as a tap or fling.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    boolean handled = super.onTouchEvent(cancel);
                    cancel.recycle();
                    return handled;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams params = headerContainer.getLayoutParams();
        // Never below the resting height, so pushing up past it stops at the resting size.
        params.height = Math.max(height, headerHeight);
        headerContainer.setLayoutParams(params);
    }

    private void resetHeader() {
        // Animates from the current height back to the resting one over 200 ms.
        ValueAnimator animator = ValueAnimator.ofInt(headerContainer.getHeight(), headerHeight);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setHeaderHeight((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }
}
