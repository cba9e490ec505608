// Stand-in for NetEase QiYu's com.qiyukf.unicorn.api.UnicornImageLoader (com.qiyukf.unicorn:unicorn is not
// served by any registry): the app's image loader for the service screens.
package com.qiyukf.unicorn.api;

import android.graphics.Bitmap;

public interface UnicornImageLoader {

    /** The image if it can be had at once, else null. */
    Bitmap loadImageSync(String uri, int width, int height);

    void loadImage(String uri, int width, int height, ImageLoaderListener listener);
}
