// Stand-in for youth Banner 1.x's com.youth.banner.loader.ImageLoader (com.youth.banner:banner is
// not served by any registry): the app supplies one to draw each banner image.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {

    /** Draws the image given by path (whatever the app put in setImages) into imageView. */
    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
