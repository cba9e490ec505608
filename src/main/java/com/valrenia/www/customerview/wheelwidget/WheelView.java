/*
 * Keeps a window of row views from the adapter in a detached vertical LinearLayout, rebuilds and
 * lays it out around currentItem on every draw, and draws it translated so the current row sits
 * between the centre lines, shifted by scrollingOffset during motion. Gestures feed pixel deltas
 * into doScroll, which moves currentItem whenever the offset passes half a row and clamps at the
 * first and last item. Fling and settle both run on one Scroller, whose positions computeScroll
 * turns into deltas. When a movement ends, settle animates the leftover offset back to zero so the
 * wheel rests exactly on a row.
 */
package com.valrenia.www.customerview.wheelwidget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.valrenia.www.customerview.wheelwidget.adapter.WheelViewAdapter;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Vertical picker wheel. The item views come from a WheelViewAdapter and are drawn in a column
 * with the current item in the middle between two lines; the rows above and below fade out.
 * Dragging and flinging move the wheel, which then settles on the nearest item; tapping a row
 * scrolls it to the middle. Every change of the current item is reported to the changing
 * listeners.
 */
public class WheelView extends View {

    private static final int DEFAULT_VISIBLE_ITEMS = 5;
    private static final int SETTLE_DURATION = 300;
    private static final int LINE_COLOR = 0xFFDDDDDD;
    /**
     * The edge colour comes first: the shades run from nearly opaque white at the top and bottom
     * edges to transparent at the centre lines.
     */
    private static final int[] SHADOW_COLORS = {0xEEFFFFFF, 0xAAFFFFFF, 0x00FFFFFF};

    private WheelViewAdapter viewAdapter;
    private int currentItem = 0;
    private int visibleItems = DEFAULT_VISIBLE_ITEMS;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();

    // The rows are laid out in this detached column and drawn onto the wheel's canvas.
    private final LinearLayout itemsLayout;
    /**
     * Adapter index of the topmost row in itemsLayout; it can be negative, and then the first rows
     * are empty items.
     */
    private int firstItem;
    private int itemHeight = 0;
    // Pixels the column is moved down from the resting position while scrolling.
    private int scrollingOffset = 0;

    private final Scroller scroller;
    private final GestureDetector gestureDetector;
    private int lastScrollY;
    private boolean flinging = false;

    private final Paint linePaint = new Paint();
    private final GradientDrawable topShadow;
    private final GradientDrawable bottomShadow;

    /**
     * Adapter data changes only trigger a new measure and draw, and those rebuild the rows from
     * the adapter.
     */
    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            requestLayout();
            invalidate();
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        itemsLayout = new LinearLayout(context);
        itemsLayout.setOrientation(LinearLayout.VERTICAL);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A new touch stops a running fling or settle so the finger takes over the wheel.
                scroller.forceFinished(true);
                flinging = false;
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceY is the old position minus the new one, positive when the finger moves
                // up, so it is negated into the downward delta that doScroll expects.
                doScroll((int) -distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                lastScrollY = 0;
                flinging = true;
                // The fling starts at 0 with a practically unbounded range; the ends of the item
                // list are enforced by doScroll, not by these limits.
                scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
                invalidate();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (itemHeight > 0) {
                    int distance = (int) e.getY() - getHeight() / 2;
                    // Counts the rows from the middle to the tapped one. With 40-pixel rows, a tap
                    // 45 pixels below the centre rounds to 1, so settle moves the column by -40
                    // minus the current offset and brings the next item into the middle.
                    int items = Math.round((float) distance / itemHeight);
                    if (items != 0) {
                        settle(-items * itemHeight - scrollingOffset);
                        return true;
                    }
                }
                return false;
            }
        });
        linePaint.setColor(LINE_COLOR);
        // At least one pixel wide, otherwise one dp.
        linePaint.setStrokeWidth(Math.max(1f, context.getResources().getDisplayMetrics().density));
        topShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, SHADOW_COLORS);
        bottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, SHADOW_COLORS);
    }

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        if (this.viewAdapter != null) {
            // The old adapter must stop calling this wheel's observer.
            this.viewAdapter.unregisterDataSetObserver(dataObserver);
        }
        this.viewAdapter = viewAdapter;
        if (viewAdapter != null) {
            viewAdapter.registerDataSetObserver(dataObserver);
        }
        // Dropping the rows keeps views from the previous adapter from being handed to the new one
        // as convert views.
        itemsLayout.removeAllViews();
        scrollingOffset = 0;
        requestLayout();
        invalidate();
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Makes index the current item; an index outside the adapter's items is ignored.
     */
    public void setCurrentItem(int index) {
        if (viewAdapter == null || index < 0 || index >= viewAdapter.getItemsCount()) {
            return;
        }
        scroller.forceFinished(true);
        flinging = false;
        scrollingOffset = 0;
        changeCurrentItem(index);
        invalidate();
    }

    private void changeCurrentItem(int index) {
        if (index == currentItem) {
            return;
        }
        int old = currentItem;
        currentItem = index;
        // Iterates over a copy so a listener may add listeners during the callback.
        for (OnWheelChangedListener listener : new ArrayList<>(changingListeners)) {
            listener.onChanged(this, old, index);
        }
    }

    private int getItemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    /**
     * Fills the column with the rows around the current item, reusing the previous row views.
     */
    private void buildItems() {
        LinkedList<View> cache = new LinkedList<>();
        for (int i = 0; i < itemsLayout.getChildCount(); i++) {
            cache.add(itemsLayout.getChildAt(i));
        }
        itemsLayout.removeAllViews();
        if (viewAdapter == null) {
            return;
        }
        // One extra row on each side of the visible half keeps rows present at the edges while the
        // column is shifted by up to half a row. With 5 visible items, half is 3 and the column
        // holds 7 rows, from currentItem-3 to currentItem+3.
        int half = visibleItems / 2 + 1;
        firstItem = currentItem - half;
        int count = getItemsCount();
        for (int index = firstItem; index <= currentItem + half; index++) {
            // Old row views are handed back in order as convert views, and poll gives null once
            // the cache is empty.
            View convertView = cache.poll();
            View view = index >= 0 && index < count
                    ? viewAdapter.getItem(index, convertView, itemsLayout)
                    : viewAdapter.getEmptyItem(convertView, itemsLayout);
            if (view != null) {
                itemsLayout.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }
    }

    private void layoutItems(int width) {
        // An exact width makes every row span the content width; the height is left free so rows
        // keep their natural height.
        itemsLayout.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // The column is never attached to a parent, so it must be measured and laid out here by
        // hand before it is drawn.
        itemsLayout.layout(0, 0, itemsLayout.getMeasuredWidth(), itemsLayout.getMeasuredHeight());
        if (itemsLayout.getChildCount() > 0) {
            itemHeight = itemsLayout.getChildAt(0).getMeasuredHeight();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        buildItems();
        itemsLayout.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // Every row is taken to be as tall as the first one; doScroll and the drawing depend on
        // this single height.
        if (itemsLayout.getChildCount() > 0) {
            itemHeight = itemsLayout.getChildAt(0).getMeasuredHeight();
        }
        int width = itemsLayout.getMeasuredWidth() + getPaddingLeft() + getPaddingRight();
        // The wheel is exactly visibleItems rows tall and as wide as the widest row.
        int height = itemHeight * visibleItems + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        if (viewAdapter != null && getItemsCount() > 0 && contentWidth > 0) {
            // Rows are rebuilt on every frame because currentItem changes while scrolling, and the
            // column must stay centred on it.
            buildItems();
            layoutItems(contentWidth);
            canvas.save();
            // Puts the current row's centre at the view's centre. With height 200, rows of 40 and
            // 3 rows above it, this gives 100 - 20 - 120 = -40, so the current row spans 80 to 120
            // before scrollingOffset shifts it.
            float top = getHeight() / 2f - itemHeight / 2f - (currentItem - firstItem) * itemHeight + scrollingOffset;
            canvas.translate(getPaddingLeft(), top);
            itemsLayout.draw(canvas);
            canvas.restore();
        }
        if (itemHeight > 0) {
            float center = getHeight() / 2f;
            float lineTop = center - itemHeight / 2f;
            float lineBottom = center + itemHeight / 2f;
            topShadow.setBounds(0, 0, getWidth(), (int) lineTop);
            topShadow.draw(canvas);
            bottomShadow.setBounds(0, (int) lineBottom, getWidth(), getHeight());
            bottomShadow.draw(canvas);
            canvas.drawLine(0, lineTop, getWidth(), lineTop, linePaint);
            canvas.drawLine(0, lineBottom, getWidth(), lineBottom, linePaint);
        }
    }

    /**
     * Moves the column by delta pixels (positive = down, towards earlier items). The current item
     * follows once a row passes the middle; at either end the wheel stops half a row past the last
     * item.
     *
     * @return true when an end stopped the movement
     */
    private boolean doScroll(int delta) {
        int count = getItemsCount();
        if (itemHeight <= 0 || count == 0) {
            return true;
        }
        scrollingOffset += delta;
        int newItem = currentItem;
        // Each time the offset passes half a row, the next item in the moving direction becomes
        // current and the offset drops by one row. For example, rows of 40, offset 0 and delta 25
        // give offset 25, so the item before becomes current and the offset becomes -15.
        while (scrollingOffset > itemHeight / 2 && newItem > 0) {
            newItem--;
            scrollingOffset -= itemHeight;
        }
        while (scrollingOffset < -itemHeight / 2 && newItem < count - 1) {
            newItem++;
            scrollingOffset += itemHeight;
        }
        boolean stopped = false;
        // An offset still beyond half a row after the loops means the first or last item was
        // reached, so the offset is clamped there.
        if (scrollingOffset > itemHeight / 2) {
            scrollingOffset = itemHeight / 2;
            stopped = true;
        } else if (scrollingOffset < -itemHeight / 2) {
            scrollingOffset = -itemHeight / 2;
            stopped = true;
        }
        changeCurrentItem(newItem);
        invalidate();
        return stopped;
    }

    /**
     * Smoothly moves the column by distance pixels.
     */
    private void settle(int distance) {
        scroller.forceFinished(true);
        flinging = false;
        // With no distance the wheel already rests on a row, so no scroll is started.
        if (distance == 0) {
            return;
        }
        // Both fling and startScroll begin at y = 0, so lastScrollY restarts there for the deltas
        // in computeScroll.
        lastScrollY = 0;
        scroller.startScroll(0, 0, 0, distance, SETTLE_DURATION);
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            int y = scroller.getCurrY();
            int delta = y - lastScrollY;
            lastScrollY = y;
            // An end of the list stopped the motion: the fling is cancelled and the wheel springs
            // back from the clamped half row to the end item.
            if (delta != 0 && doScroll(delta)) {
                settle(-scrollingOffset);
                return;
            }
            if (!scroller.isFinished()) {
                invalidate();
                return;
            }
        }
        // A fling that ran out without hitting an end still leaves a partial offset, which is
        // settled to the nearest row.
        if (flinging && scroller.isFinished()) {
            flinging = false;
            settle(-scrollingOffset);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || viewAdapter == null) {
            // Touches are consumed but ignored while the wheel is disabled or has no adapter.
            return true;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && getParent() != null) {
            // Keeps a scrolling parent from taking over the vertical drag.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        boolean handled = gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        // A drag that ended without a fling or a tap-started settle is snapped to the nearest row.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
                && scroller.isFinished() && !flinging) {
            settle(-scrollingOffset);
        }
        return handled || super.onTouchEvent(event);
    }
}
