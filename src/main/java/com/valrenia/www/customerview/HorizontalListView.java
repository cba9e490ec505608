/*
 * Lays adapter items out left to right in one row and scrolls them by a pixel offset. Touches go
 * through a GestureDetector: drags and flings change scrollOffset, each change requests a layout,
 * and onLayout runs fillItems, which attaches and positions only the items overlapping the visible
 * window and sends the rest to per-type scrap lists. Item widths are measured once and cached in
 * itemWidths, which also gives the scroll limit; an adapter change clears that cache and lays the
 * row out again.
 */
package com.valrenia.www.customerview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * A list that lays its items out in one row and scrolls sideways (drag and fling). Only the items
 * in view are attached; item views are recycled by view type. A tap on an item reaches the
 * OnItemClickListener, while clickable views inside an item keep their own clicks.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter adapter;
    /**
     * Measured width of each item, indexed by adapter position and grown in order from 0; their
     * sum is the row's full width.
     */
    private final List<Integer> itemWidths = new ArrayList<>();
    /**
     * Detached views keyed by adapter view type, offered as convertView when an item of that type
     * is attached.
     */
    private final SparseArray<LinkedList<View>> recycled = new SparseArray<>();
    /**
     * Adapter position of child 0; children are attached in position order, so child i shows
     * position firstPosition + i.
     */
    private int firstPosition = 0;
    /**
     * Pixels of the row scrolled past the left padding, kept between 0 and getMaxOffset by
     * scrollToOffset and fillItems.
     */
    private int scrollOffset = 0;
    private final Scroller scroller;
    private final GestureDetector gestureDetector;
    private final int touchSlop;
    private float downX;
    private boolean dragging = false;

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            resetItems();
        }

        @Override
        public void onInvalidated() {
            resetItems();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is the previous x minus the current x, so dragging left gives a
                // positive value and shows later items.
                scrollToOffset(scrollOffset + (int) distanceX);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Velocity is negated because a leftward fling (negative velocity) must increase
                // the offset; the fling is bounded to 0..getMaxOffset.
                scroller.fling(scrollOffset, 0, (int) -velocityX, 0, 0, getMaxOffset(), 0, 0);
                invalidate();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                Rect rect = new Rect();
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    child.getHitRect(rect);
                    if (rect.contains((int) e.getX(), (int) e.getY())) {
                        int position = firstPosition + i;
                        performItemClick(child, position, adapter.getItemId(position));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataObserver);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
        }
        removeAllViewsInLayout();
        recycled.clear();
        scrollOffset = 0;
        resetItems();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    private void resetItems() {
        itemWidths.clear();
        // Children go to scrap before widths and positions are cleared; scrollOffset is kept, and
        // fillItems clamps it if the row got shorter.
        for (int i = 0; i < getChildCount(); i++) {
            recycle(firstPosition + i, getChildAt(i));
        }
        removeAllViewsInLayout();
        firstPosition = 0;
        requestLayout();
        invalidate();
    }

    private void recycle(int position, View view) {
        // A position past the end (the data shrank) or a negative view type leaves the view out of
        // scrap.
        if (adapter == null || position >= adapter.getCount()) {
            return;
        }
        int type = adapter.getItemViewType(position);
        if (type < 0) {
            return;
        }
        LinkedList<View> list = recycled.get(type);
        if (list == null) {
            list = new LinkedList<>();
            recycled.put(type, list);
        }
        list.add(view);
    }

    private View obtainView(int position) {
        int type = adapter.getItemViewType(position);
        LinkedList<View> list = type >= 0 ? recycled.get(type) : null;
        View convertView = list == null ? null : list.poll();
        View child = adapter.getView(position, convertView, this);
        LayoutParams params = child.getLayoutParams();
        if (params == null) {
            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        }
        addViewInLayout(child, -1, params, true);
        return child;
    }

    private void measureChild(View child, int heightMeasureSpec) {
        LayoutParams params = child.getLayoutParams();
        // A fixed width in the params is honoured; WRAP_CONTENT and MATCH_PARENT are negative and
        // fall to UNSPECIFIED, so the item takes its own width.
        int widthSpec = params.width > 0 ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int heightSpec = getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(), params.height);
        child.measure(widthSpec, heightSpec);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // Without an exact height the row wraps to item 0, built from a fresh view that is never
        // attached, with padding added and capped by an AT_MOST limit; the result is passed on as
        // EXACTLY.
        if (heightMode != MeasureSpec.EXACTLY && adapter != null && adapter.getCount() > 0) {
            // Wraps to the height of the first item.
            View child = adapter.getView(0, null, this);
            if (child.getLayoutParams() == null) {
                child.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            }
            measureChild(child, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int height = child.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
            if (heightMode == MeasureSpec.AT_MOST) {
                height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
            }
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        fillItems();
    }

    /**
     * Re-attaches the items that intersect the visible window [scrollOffset, scrollOffset + width).
     */
    private void fillItems() {
        for (int i = 0; i < getChildCount(); i++) {
            recycle(firstPosition + i, getChildAt(i));
        }
        removeAllViewsInLayout();
        if (adapter == null) {
            return;
        }
        int count = adapter.getCount();
        int heightSpec = MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY);
        int x = 0;
        int position = 0;
        // right is the window's right edge in row coordinates; x is the left edge of the current
        // item in the same coordinates.
        int right = scrollOffset + getWidth() - getPaddingLeft() - getPaddingRight();
        firstPosition = -1;
        while (position < count && x < right) {
            int width;
            View child = null;
            // An item whose width is known and which ends at or before scrollOffset is skipped
            // without building a view.
            if (position < itemWidths.size() && x + itemWidths.get(position) <= scrollOffset) {
                width = itemWidths.get(position);
            } else {
                child = obtainView(position);
                measureChild(child, heightSpec);
                width = child.getMeasuredWidth();
                if (position < itemWidths.size()) {
                    itemWidths.set(position, width);
                } else {
                    itemWidths.add(width);
                }
            }
            if (child != null) {
                // Measured for the first time and found left of the window, so it goes straight
                // back to scrap.
                if (x + width <= scrollOffset) {
                    removeViewInLayout(child);
                    recycle(position, child);
                } else {
                    if (firstPosition < 0) {
                        firstPosition = position;
                    }
                    // Example: widths of 100, scrollOffset 150 and a 300-pixel content area give
                    // right 450; position 0 is skipped, 1 to 4 are placed at -50, 50, 150 and 250
                    // past the left padding, and the loop stops at x = 500 with firstPosition 1.
                    int childLeft = getPaddingLeft() + x - scrollOffset;
                    int childTop = getPaddingTop();
                    child.layout(childLeft, childTop, childLeft + width, childTop + child.getMeasuredHeight());
                }
            }
            x += width;
            position++;
        }
        if (firstPosition < 0) {
            firstPosition = 0;
        }
        // Measures the rest once, so the end of the row is known for clamping.
        while (position < count && itemWidths.size() <= position) {
            View child = adapter.getView(position, null, this);
            if (child.getLayoutParams() == null) {
                child.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            }
            measureChild(child, heightSpec);
            itemWidths.add(child.getMeasuredWidth());
            recycle(position, child);
            position++;
        }
        // After a shrink the old offset can lie past the end; it is clamped and the row filled
        // again from the new offset.
        if (scrollOffset > getMaxOffset()) {
            scrollOffset = getMaxOffset();
            fillItems();
        }
    }

    private int getMaxOffset() {
        int total = 0;
        for (int width : itemWidths) {
            total += width;
        }
        // Total width minus the content width, not below 0: five items of 100 in a 300-pixel area
        // give 200, and a row narrower than the view cannot scroll.
        return Math.max(0, total - (getWidth() - getPaddingLeft() - getPaddingRight()));
    }

    private void scrollToOffset(int offset) {
        int clamped = Math.max(0, Math.min(offset, getMaxOffset()));
        if (clamped != scrollOffset) {
            scrollOffset = clamped;
            requestLayout();
        }
    }

    @Override
    public void computeScroll() {
        // Called while drawing; each frame of a fling moves the offset and asks for another frame
        // until the scroller is done.
        if (scroller.computeScrollOffset()) {
            scrollToOffset(scroller.getCurrX());
            postInvalidate();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                dragging = false;
                // The detector must see the down event to track the later drag and fling; its
                // onDown also stops a running fling.
                gestureDetector.onTouchEvent(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                // Only horizontal travel beyond the touch slop makes this view take the gesture,
                // so taps and short moves still reach clickable views inside an item; the parent
                // is then kept from taking it.
                if (Math.abs(ev.getX() - downX) > touchSlop) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE && Math.abs(event.getX() - downX) > touchSlop) {
            getParent().requestDisallowInterceptTouchEvent(true);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            dragging = false;
        }
        return handled || super.onTouchEvent(event);
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
    }
}
