/*
 * Horizontal row that slides left under the finger to reveal the children after its first one,
 * then settles fully open or closed. The open width is the summed width of those visible children,
 * recomputed on each measure. Two static fields are shared by all instances: isTouch lets only one
 * row track a gesture at a time, and lastView holds the open row so touching another closes it.
 * dispatchTouchEvent drags and settles the row, onInterceptTouchEvent keeps swipes and taps on an
 * open row from reaching children, and clicks are blocked while it is open.
 */
package com.valrenia.www.customerview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.OvershootInterpolator;
import android.widget.LinearLayout;

public class EditFlowHorizontalView extends LinearLayout {
    private float firstX;
    private float lastX;

    /**
     * Static, so a touch down on any row is refused while another row's gesture runs; reset on up,
     * cancel or detach.
     */
    private static boolean isTouch = false;
    private static EditFlowHorizontalView lastView;

    ValueAnimator expandValueAnim, closeAnimator;

    private int maxEditWidth;
    private int mScaleTouchSlop;
    private boolean isUserSwiped;
    private Context context;

    boolean isUnMoved;

    public EditFlowHorizontalView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public EditFlowHorizontalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public static EditFlowHorizontalView getViewCache() {
        return lastView;
    }

    private void initView() {
        mScaleTouchSlop = ViewConfiguration.get(context.getApplicationContext()).getScaledTouchSlop();
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        maxEditWidth = 0;
        // Starts at index 1 so child 0 never counts toward the revealed width; visible children of
        // 120 and 80 px give 200.
        for (int i = 1; i < getChildCount(); i++) {
            if (getChildAt(i).getVisibility() == View.VISIBLE) {
                maxEditWidth += getChildAt(i).getMeasuredWidth();
            }
        }

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isUnMoved = true;
                isUserSwiped = false;
                // The per-gesture flags are reset before this check; returning false declines the
                // whole gesture while another row holds it.
                if (isTouch) return false;
                isTouch = true;
                firstX = ev.getRawX();
                lastX = firstX;
                if (lastView != null) {
                    if (lastView != this) {
                        lastView.closeAnimate();
                    }
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (Math.abs(ev.getRawX() - firstX) > mScaleTouchSlop) {
                    isUserSwiped = true;
                }
                // With maxEditWidth 200 the threshold is 200*4/10 = 80, so a row released at 90
                // opens fully and one at 70 closes.
                if (Math.abs(getScrollX()) >= maxEditWidth * 4 / 10) {
                    expandAnimate();
                } else {
                    closeAnimate();
                }
                isTouch = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // A finger moving left gives a positive dx, scrolling the row to reveal more of
                // the hidden children; the offset is then clamped to 0..maxEditWidth.
                float dx = lastX - ev.getRawX();

                if (Math.abs(getScrollX()) > 10 || Math.abs(dx) > 10) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                scrollBy((int) dx, 0);
                if (getScrollX() > maxEditWidth) {
                    scrollTo(maxEditWidth, 0);
                } else if (getScrollX() < 0) {
                    scrollTo(0, 0);
                }
                if (Math.abs(dx) > mScaleTouchSlop) {
                    isUnMoved = false;
                }
                lastX = ev.getRawX();
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // When the row is open and the release lands left of the revealed area, the event
                // is taken from the child below; a release with no movement beyond the slop also
                // closes the row.
                if (Math.abs(getScrollX()) > mScaleTouchSlop && ev.getX() < getWidth() - getScrollX()) {
                    if (isUnMoved) {
                        closeAnimate();
                    }
                    return true;
                } else if (isUserSwiped) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Once the finger has moved beyond the touch slop since down, children are cut off
                // so a drag never becomes their click.
                if (Math.abs(ev.getRawX() - firstX) > mScaleTouchSlop) {
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean performLongClick() {
        if (Math.abs(getScrollX()) > mScaleTouchSlop) {
            return false;
        } else {
            return super.performLongClick();
        }
    }

    @Override
    public boolean performClick() {
        if (Math.abs(getScrollX()) > mScaleTouchSlop) {
            return false;
        } else {
            return super.performClick();
        }
    }

    public void closeAnimate() {
        if (expandValueAnim != null) {
            if (expandValueAnim.isRunning()) {
                expandValueAnim.cancel();
            }
        }
        lastView = null;
        closeAnimator = ValueAnimator.ofInt(getScrollX(), 0);
        closeAnimator.setDuration(300);
        closeAnimator.start();
        closeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo((int) animation.getAnimatedValue(), 0);
            }
        });
    }

    private void expandAnimate() {
        lastView = this;
        if (closeAnimator != null) {
            if (closeAnimator.isRunning()) {
                closeAnimator.cancel();
            }
        }
        // The overshoot interpolator briefly carries the offset past maxEditWidth before it
        // settles there.
        expandValueAnim = ValueAnimator.ofInt(getScrollX(), maxEditWidth);
        expandValueAnim.setInterpolator(new OvershootInterpolator());
        expandValueAnim.setDuration(300);
        expandValueAnim.start();
        expandValueAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo((int) animation.getAnimatedValue(), 0);
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        // Closing and resetting isTouch here keep the static fields from pointing at a detached
        // row or blocking every other row's touches.
        if (this == lastView) {
            lastView.closeAnimate();
            lastView = null;
        }
        isTouch = false;
        super.onDetachedFromWindow();
    }
}
