/*
 * Converts dp to px with the density of the first context passed in, kept in a lazily built
 * singleton. The application context is used, and contexts passed in later are ignored.
 */
package com.valrenia.www.customerview.countdownview;

import android.content.Context;

/**
 * dp to px conversion with the display density of the given context.
 */
public class DensityUtils {

    private static DensityUtils instance;
    private final float density;

    private DensityUtils(Context context) {
        density = context.getResources().getDisplayMetrics().density;
    }

    public static synchronized DensityUtils getInstance(Context context) {
        if (instance == null) {
            instance = new DensityUtils(context.getApplicationContext());
        }
        return instance;
    }

    public int dip2px(float dpValue) {
        // Adding 0.5 before truncation rounds to nearest for positive values. For example, 10 dp
        // at density 2.75 is 27.5, which gives 28 px.
        return (int) (dpValue * density + 0.5f);
    }
}
