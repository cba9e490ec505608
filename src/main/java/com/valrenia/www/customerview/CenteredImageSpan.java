/*
 * Draws an image span centred on the midpoint of its text line rather than on the baseline, by
 * shifting the canvas before the drawable paints itself.
 */
package com.valrenia.www.customerview;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class CenteredImageSpan extends ImageSpan {

    public CenteredImageSpan(Drawable b) {
        super(b);
    }

    /**
     * 绘制图片，使其与所在行的文字竖直居中
     */
    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable b = getDrawable();
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // Midpoint of ascent and descent around baseline y, minus half the drawable height: with
        // y=100, ascent -30 and descent 10 the midpoint is 90, so a 40px-high drawable starts at
        // 70.
        int transY = ((fm.descent + y + y + fm.ascent) / 2) - b.getBounds().bottom / 2;   // 以文字的中线为基准对图片进行竖直居中处理
        canvas.save();
        canvas.translate(x, transY);
        b.draw(canvas);
        canvas.restore();
    }

}
