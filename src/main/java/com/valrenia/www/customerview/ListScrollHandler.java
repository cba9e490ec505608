/*
 * Scroll listener that estimates how far a list has scrolled from cached item heights and uses
 * that offset to animate a back-to-top image in or out, toggle a search tag view, report the
 * offset to a listener, and show or hide a tag by where an optional layout sits on screen. The
 * list height, measured once on the first layout pass, is the threshold for the image and the
 * search tag.
 */
package com.valrenia.www.customerview;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valrenia.www.BaseApplication;
import com.valrenia.www.R;
import com.valrenia.www.util.AppUtils;

import java.util.Dictionary;
import java.util.Hashtable;

public class ListScrollHandler implements AbsListView.OnScrollListener {

    private AbsListView mListView;
    private final ImageView imageView;

    /**
     * Heights of items seen as the first visible child, keyed by adapter position; getScrollY
     * fills it and nothing clears it, so it grows as the list is scrolled.
     */
    private Dictionary<Integer, Integer> listViewItemHeights = new Hashtable<Integer, Integer>();
    private Context mContext;
    public SearchScrollListener searchScrollistener;//搜索结果页面滑动监听
    public boolean isHaveSearchTag = false;//搜索结果页面是否包含条码搜索

    private OwnScrollListener onOwnScrollLinster;
    private RelativeLayout rlSimpleInfo;//需要判断是否显示的View

    private boolean isShowTag = true;

    /**
     * Buffer reused by getLocationOnScreen on every scroll callback.
     */
    private int[] location = new int[2];

    public ListScrollHandler setOnOwnScrollLinster(OwnScrollListener onOwnScrollLinster) {
        this.onOwnScrollLinster = onOwnScrollLinster;
        return this;
    }

    public void setSearchScrollistener(SearchScrollListener searchScrollistener) {
        this.searchScrollistener = searchScrollistener;
    }

    public ListScrollHandler(Context context, ImageView imageView, AbsListView listView) {
        this.imageView = imageView;
        mContext = context;
        mListView = listView;
        // Height is only known after layout, so a one-shot layout listener reads it and removes
        // itself; a measured height of 0 falls back to the screen height.
        mListView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                //获取到列表高度后移除布局监听
                mListViewHeight = mListView.getHeight() == 0 ? AppUtils.getScreenHeight(BaseApplication.getInstance()) : mListView.getHeight();
                Log.e("bilang", "高度--" + mListViewHeight);
                mListView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    public ListScrollHandler(Context context, ImageView imageView, AbsListView listView, RelativeLayout rl) {
        this.imageView = imageView;
        mContext = context;
        rlSimpleInfo = rl;
        mListView = listView;
        mListView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                //获取到列表高度后移除布局监听
                mListViewHeight = mListView.getHeight() == 0 ? AppUtils.getScreenHeight(BaseApplication.getInstance()) : mListView.getHeight();
                mListView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    /**
     * Stays 0 until the layout callback runs, so until then any positive offset counts as past the
     * threshold.
     */
    private int mListViewHeight;

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        //控制返回顶部按钮的显示隐藏
        if (getScrollY() <= mListViewHeight) {
            if (imageView.getVisibility() == View.VISIBLE) {
                Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.anim_down);
                imageView.startAnimation(anim);
            }
            imageView.setVisibility(View.GONE);
        } else {
            if (imageView.getVisibility() != View.VISIBLE) {
                Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.anim_up);
                imageView.startAnimation(anim);
            }
            imageView.setVisibility(View.VISIBLE);
        }

        //控制搜索结果里面的条码搜索view的显示隐藏
        if (searchScrollistener != null) {
            if (isHaveSearchTag) {
                // The search tag view switches at a tenth of the list height, e.g. a 1200px list
                // hides it until 120px have been scrolled.
                if (getScrollY() <= mListViewHeight / 10) {
                    searchScrollistener.hideSearchTagView();
                } else {
                    searchScrollistener.showSearchTagView();
                }
            }
        }

        if (onOwnScrollLinster != null) {
            onOwnScrollLinster.onScrollY(getScrollY());
        }

        if (rlSimpleInfo != null) {
            rlSimpleInfo.getLocationOnScreen(location);
            // Tag is hidden once the layout's top edge is at or above the middle of the screen and
            // shown while it is lower; the listener is called on every scroll callback, whether or
            // not the state changed.
            if (location[1] <= AppUtils.getScreenHeight(BaseApplication.getInstance()) / 2) {
                isShowTag = false;
            } else {
                isShowTag = true;
            }
            if (!isShowTag) {
                onOwnScrollLinster.hideTag();
            } else {
                onOwnScrollLinster.showTag();
            }
        }
    }

    public void setScroll() {

    }

    /**
     * 返回listview滑动的Y轴的值
     *
     * @return
     */
    private int getScrollY() {
        // Offset is how far the first visible child is pushed above the top plus the cached
        // heights of all positions before it; positions never seen add nothing, so the value can
        // be below the true scroll. Example: items 0 and 1 cached at 100px, first visible position
        // 2 with top -30 gives 30 + 100 + 100 = 230.
        View c = mListView.getChildAt(0);
        if (c == null) {
            return 0;
        }

        int scrollY = -c.getTop();
        listViewItemHeights.put(mListView.getFirstVisiblePosition(),
                c.getHeight());
        for (int i = 0; i < mListView.getFirstVisiblePosition(); ++i) {
            if (listViewItemHeights.get(i) != null) {
                scrollY += listViewItemHeights.get(i);
            }
        }
        return scrollY;
    }

    public interface OwnScrollListener {
        void onScrollY(int scrollY);

        void showTag();

        void hideTag();
    }

    public interface SearchScrollListener {
        void hideSearchTagView();

        void showSearchTagView();
    }
}
