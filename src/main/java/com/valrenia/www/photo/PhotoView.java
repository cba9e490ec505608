/*
 * Each new image must reset the zoom, so PhotoView routes every image change through its
 * PhotoViewAttacher and blocks later scale-type changes that would stop the view from drawing
 * through the attacher's matrix.
 */
package com.valrenia.www.photo;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that can be pinched, double-tapped and dragged to zoom and pan its image (through a
 * PhotoViewAttacher). It always uses ScaleType.MATRIX; other scale types are ignored.
 */
public class PhotoView extends ImageView {

    private PhotoViewAttacher mAttacher;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    /**
     * All constructors end here, so every instance gets MATRIX scale type and an attacher.
     */
    public PhotoView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        // Calls the super method directly, because the override below ignores changes once
        // mAttacher is set.
        super.setScaleType(ScaleType.MATRIX);
        mAttacher = new PhotoViewAttacher(this);
    }

    public void setOnPhotoTapListener(PhotoViewAttacher.PhotoTapListener listener) {
        mAttacher.setOnPhotoTapListener(listener);
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // ImageView's own constructor may set a scale type from XML attributes before mAttacher
        // exists; only that early call gets through.
        if (mAttacher == null) {
            super.setScaleType(scaleType);
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The null check is needed because ImageView's constructor can set a drawable before
        // mAttacher is assigned; after that, update refits the new image and drops any zoom.
        if (mAttacher != null) {
            mAttacher.update();
        }
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        if (mAttacher != null) {
            mAttacher.update();
        }
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        if (mAttacher != null) {
            mAttacher.update();
        }
    }
}
