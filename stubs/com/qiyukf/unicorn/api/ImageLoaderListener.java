// Stand-in for NetEase QiYu's com.qiyukf.unicorn.api.ImageLoaderListener (com.qiyukf.unicorn:unicorn is not
// served by any registry): the outcome of UnicornImageLoader.loadImage.
package com.qiyukf.unicorn.api;

import android.graphics.Bitmap;

public interface ImageLoaderListener {

    void onLoadComplete(Bitmap bitmap);

    void onLoadFailed(Throwable e);
}
