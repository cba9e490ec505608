/*
 * Builds a rounded-rectangle background with a drop shadow for a view from resource ids for
 * colours and dimensions. The gravity sets which edge gets the wider padding and which way the
 * shadow is offset. The view is switched to a software layer because a paint shadow layer on a
 * shape is drawn only in software rendering.
 */
package com.valrenia.www.util;

import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;

/**
 * 画阴影布局
 */
public class ShadowDrawableFactory {

    public static Drawable generateBackgroundWithShadow(View view, int backgroundColor, int cornerRadius,
            int shadowColor, int shadowSize, int gravity) {
        // The int arguments are resource ids, so they are turned into pixel sizes and colours
        // here.
        final float cornerRadii = view.getContext().getResources().getDimension(cornerRadius);
        final int shadowsize = (int)view.getContext().getResources().getDimension(shadowSize);
        final int shadowcolor = ContextCompat.getColor(view.getContext(), shadowColor);
        final int backgroundcolor = ContextCompat.getColor(view.getContext(), backgroundColor);

        // The array holds eight values, an x and y radius for each of the four corners.
        float[] outerR = new float[] { cornerRadii, cornerRadii, cornerRadii, cornerRadii, cornerRadii, cornerRadii,
                cornerRadii, cornerRadii, };
        Paint backgroundPaint = new Paint();
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setShadowLayer(cornerRadii, 0, 0, 0);
        Rect r = new Rect();
        r.left = shadowsize;
        r.right = shadowsize;
        int shadowsizeY = 0;
        // For example, shadowsize 9 with TOP gives top padding 18, bottom 9 and dy -3. BOTTOM or
        // any other value gives top 9, bottom 18 and dy 3. Integer division rounds toward zero, so
        // 10 gives ±3.
        switch (gravity) {
        case Gravity.CENTER:
            r.top = shadowsize;
            r.bottom = shadowsize;
            shadowsizeY = 0;
            break;
        case Gravity.TOP:
            r.top = shadowsize * 2;
            r.bottom = shadowsize;
            shadowsizeY = shadowsize * (-1) / 3;
            break;
        case Gravity.BOTTOM:
        default:
            r.top = shadowsize;
            r.bottom = shadowsize * 2;
            shadowsizeY = shadowsize / 3;
            break;
        }

        ShapeDrawable bgDrawable = new ShapeDrawable();
        bgDrawable.setPadding(r);
        bgDrawable.getPaint().setColor(backgroundcolor);
        // The blur radius is a third of the corner radius, so a 12 px corner gives a 4 px blur.
        bgDrawable.getPaint().setShadowLayer(cornerRadii / 3, 0, shadowsizeY, shadowcolor);
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, bgDrawable.getPaint());
        bgDrawable.setShape(new RoundRectShape(outerR, null, null));

        LayerDrawable layer = new LayerDrawable(new Drawable[] { bgDrawable });
        // The inset ignores gravity. It leaves shadowsize at the left and right and twice that at
        // the top and bottom, so the shadow has room inside the bounds.
        layer.setLayerInset(0, shadowsize, shadowsize * 2, shadowsize, shadowsize * 2);
        return layer;
    }

}
