/*
 * Supplies a ViewPager with one zoomable photo page for each item in the list. instantiateItem
 * inflates a page for the requested position, loads the item's local file through Universal Image
 * Loader, and adds the page to the container. destroyItem later removes that page. The page view
 * itself is returned as the page key, which is why isViewFromObject only has to compare the two
 * references. Each photo's taps are routed back to this adapter through
 * PhotoViewAttacher.PhotoTapListener.
 */
package com.valrenia.www.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valrenia.www.BaseApplication;
import com.valrenia.www.R;
import com.valrenia.www.photo.PhotoItem;
import com.valrenia.www.photo.PhotoView;
import com.valrenia.www.photo.PhotoViewAttacher;

import java.util.List;

/**
 * 图集的PagerAdapter
 */
public class PhotoPagerAdapter2 extends PagerAdapter implements PhotoViewAttacher.PhotoTapListener {

    private List<PhotoItem> mPicData;//图片数据
    private com.nostra13.universalimageloader.core.ImageLoader mImageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();

    private Context mContext;

    public PhotoPagerAdapter2(Context context, List<PhotoItem> PicData) {
        mPicData = PicData;
        mContext = context;
    }

    @Override
    public int getCount() {
        // A null list yields zero pages, so the pager shows nothing instead of throwing.
        return mPicData == null ? 0 : mPicData.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void setPrimaryItem(View container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.local_item_photoviews, container, false);
        PhotoView imageView = (PhotoView) itemView.findViewById(R.id.pv);
        imageView.setOnPhotoTapListener(this);
        final PhotoItem item = mPicData.get(position);


        if (!TextUtils.isEmpty(item.getPath())) {
            mImageLoader.displayImage("file://"+item.getPath(), imageView, BaseApplication.getInstance().getDisplayDefaultImageViewN());
        }
        else {
            imageView.setImageResource(R.mipmap.ic_launcher);
        }

        // The page was inflated with attachToRoot false, so it must be added here. destroyItem
        // removes this same view when the pager drops the position.
        container.addView(itemView);
        return itemView;

    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }


    @Override
    public void onPhotoTap(View view, float x, float y) {

    }


}
