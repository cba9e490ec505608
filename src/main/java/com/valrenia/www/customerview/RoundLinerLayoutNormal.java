/*
 * LinearLayout that always draws a white, round-cornered background with a shadow along its bottom
 * edge.
 */
package com.valrenia.www.customerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.valrenia.www.R;
import com.valrenia.www.util.ShadowDrawableFactory;

public class RoundLinerLayoutNormal extends LinearLayout {

    public RoundLinerLayoutNormal(Context context) {
        super(context);
        initBackground();
    }

    public RoundLinerLayoutNormal(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBackground();
    }

    public RoundLinerLayoutNormal(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initBackground();
    }

    private void initBackground() {

        // Runs after the super constructor has applied the XML attributes, so it replaces any
        // background set in XML; the colors, corner radius and elevation come from resources, and
        // the view is passed so they can be resolved.
        setBackground(ShadowDrawableFactory.generateBackgroundWithShadow(this, R.color.white,
                R.dimen.radius_corner, R.color.redbag, R.dimen.elevation, Gravity.BOTTOM));
    }
}
