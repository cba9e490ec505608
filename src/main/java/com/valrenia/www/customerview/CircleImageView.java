/*
 * Draws its drawable as a circle: onDraw gets a bitmap for the current drawable, builds a shader
 * whose matrix scales the bitmap to cover the padded content area and centres it, then fills the
 * largest circle that fits that area. Bitmap drawables are used directly; any other drawable is
 * rendered once into a bitmap by getBitmap and kept in the cache fields until a different drawable
 * is set.
 */
package com.valrenia.www.customerview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Round avatar: the drawable is scaled to cover the view (centre crop) and drawn inside the
 * largest circle that fits the content area.
 */
public class CircleImageView extends ImageView {

    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix shaderMatrix = new Matrix();
    // Non-bitmap drawables are rendered once into this bitmap and reused while the drawable stays.
    private Drawable cachedDrawable;
    private Bitmap cachedBitmap;

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Bitmap bitmap = getBitmap(getDrawable());
        if (bitmap == null) {
            return;
        }
        int left = getPaddingLeft();
        int top = getPaddingTop();
        // Content size without padding; a view with no room left draws nothing.
        float width = getWidth() - left - getPaddingRight();
        float height = getHeight() - top - getPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        // The larger of the two ratios makes the bitmap cover both sides and cuts off the excess.
        // Example: a 100x100 area and a 200x100 bitmap give scale max(0.5, 1) = 1 and dx = (100 -
        // 200) / 2 = -50, so the middle 100 pixels show.
        float scale = Math.max(width / bitmap.getWidth(), height / bitmap.getHeight());
        float dx = left + (width - bitmap.getWidth() * scale) / 2f;
        float dy = top + (height - bitmap.getHeight() * scale) / 2f;
        shaderMatrix.setScale(scale, scale);
        shaderMatrix.postTranslate(dx, dy);
        shader.setLocalMatrix(shaderMatrix);
        bitmapPaint.setShader(shader);
        // Radius is half the shorter side, so a wide view gets a circle in its middle, not an
        // oval.
        canvas.drawCircle(left + width / 2f, top + height / 2f, Math.min(width, height) / 2f, bitmapPaint);
    }

    private Bitmap getBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // The cache matches by drawable reference, so a new drawable object is rendered again even
        // if it looks the same.
        if (drawable == cachedDrawable && cachedBitmap != null) {
            return cachedBitmap;
        }
        // Drawables without an intrinsic size, such as a ColorDrawable, are rendered at the view's
        // size, at least 1 pixel, so createBitmap gets a valid size.
        int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : Math.max(getWidth(), 1);
        int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : Math.max(getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        cachedDrawable = drawable;
        cachedBitmap = bitmap;
        return bitmap;
    }
}
