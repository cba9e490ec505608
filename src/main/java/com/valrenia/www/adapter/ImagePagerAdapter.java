/*
 * Pages through a fixed list of prebuilt ImageViews. The view for a position is added when the
 * pager requests that page and removed when the page is destroyed. Because instantiateItem returns
 * the view itself as the page key, isViewFromObject is a plain identity check.
 */
package com.valrenia.www.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

public class ImagePagerAdapter extends PagerAdapter {

    private List<ImageView> imageViews = null;

    public ImagePagerAdapter(List<ImageView> imageViews) {
        this.imageViews = imageViews;
    }

    @Override
    public int getCount() {
        return imageViews.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A view can have only one parent, so destroyItem must remove it before the same position
        // is instantiated again.
        container.addView(imageViews.get(position));
        return imageViews.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(imageViews.get(position));
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
