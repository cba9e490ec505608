/*
 * Pages a list of image URLs in a ViewPager, with one zoomable PhotoView per page. instantiateItem
 * inflates a page and loads the URL with Glide, or shows the launcher icon when the URL is empty.
 * It adds the page to the container and returns the view itself as the page key. isViewFromObject
 * then compares by identity, and destroyItem removes that same view. The adapter registers itself
 * as each photo's tap listener.
 */
package com.valrenia.www.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.valrenia.www.R;
import com.valrenia.www.photo.PhotoView;
import com.valrenia.www.photo.PhotoViewAttacher.PhotoTapListener;

import java.util.List;

public class PhotoPagerAdapter extends PagerAdapter implements PhotoTapListener {
    private Context mContext;
    private List<String> mPicData;

    public PhotoPagerAdapter(Context mContext, List<String> data) {
        this.mPicData = data;
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        // A null list gives zero pages instead of failing.
        return mPicData == null ? 0 : mPicData.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key returned by instantiateItem is the page view itself, so identity is enough here.
        return view == object;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View photoItemView = LayoutInflater.from(mContext).inflate(R.layout.local_item_photoview, container, false);
        PhotoView imageView = (PhotoView) photoItemView.findViewById(R.id.pv);
        imageView.setOnPhotoTapListener(this);
        String url = mPicData.get(position);
        // Null or empty entries show the launcher icon instead of starting a load.
        if (!TextUtils.isEmpty(url)) {
            Glide.with(mContext).load(url).into(imageView);
        } else {
            imageView.setImageResource(R.mipmap.ic_launcher);
        }
        // The page must be added to the container here, because ViewPager does not add it for the
        // adapter.
        container.addView(photoItemView);
        return photoItemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // object is the view returned from instantiateItem, so the cast always holds for pages
        // this adapter made.
        container.removeView((View) object);
    }

    @Override
    public void onPhotoTap(View view, float x, float y) {

    }
}
