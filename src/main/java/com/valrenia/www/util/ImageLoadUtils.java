package com.valrenia.www.util;

import android.app.Activity;

public class ImageLoadUtils {

    /**
     * Glide refuses loads for a destroyed activity, so callers check this first. False while the
     * activity is finishing or once it is destroyed.
     */
    public static boolean canLoadImage(Activity activity) {
        return !activity.isFinishing() && !activity.isDestroyed();
    }
}
