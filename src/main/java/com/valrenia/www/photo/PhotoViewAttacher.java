/*
 * Keeps three matrices: a fit matrix built from the drawable and view sizes, a user matrix that
 * collects every pinch, drag and double-tap zoom, and their product, which the ImageView draws.
 * Touch events go to a ScaleGestureDetector and a GestureDetector, and each handler changes only
 * the user matrix and then calls checkAndDisplayMatrix. That method corrects the position and
 * pushes the product to the view. Scale is read from the user matrix alone, so 1 means fitted.
 * Layout changes rebuild the fit matrix, while update also clears the user matrix and stops any
 * running zoom animation.
 */
package com.valrenia.www.photo;

import android.animation.ValueAnimator;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * Zoom and pan for an ImageView. The image is first fitted to the view (centred); pinching scales
 * it between 1x and 3x around the fingers, a double tap switches between 1x and 2x around the
 * tap, and dragging pans a zoomed image. The image never leaves the view: it stays centred along
 * an axis where it is smaller than the view. When a drag reaches a horizontal edge, the parent
 * (e.g. a ViewPager) may take over the gesture. A single tap on the image is reported to the
 * PhotoTapListener.
 */
public class PhotoViewAttacher implements View.OnTouchListener, View.OnLayoutChangeListener {

    /**
     * Scales are relative to the fitted image: 1 is the fitted size, 3 is three times that.
     */
    private static final float MIN_SCALE = 1.0f;
    private static final float MID_SCALE = 2.0f;
    private static final float MAX_SCALE = 3.0f;
    /**
     * Milliseconds, as ValueAnimator.setDuration expects.
     */
    private static final int ZOOM_DURATION = 200;

    private final ImageView mImageView;
    /**
     * Fit-to-view transform; rebuilt from scratch by updateBaseMatrix.
     */
    private final Matrix mBaseMatrix = new Matrix();
    /**
     * User zoom and pan, applied after the fit; its X scale is what getScale reports.
     */
    private final Matrix mSuppMatrix = new Matrix();
    /**
     * Reused to return base times user, so callers must not keep it across calls.
     */
    private final Matrix mDrawMatrix = new Matrix();
    /**
     * Reused by every getDisplayRect call; a held reference is overwritten by the next call.
     */
    private final RectF mDisplayRect = new RectF();
    private final float[] mMatrixValues = new float[9];
    private final GestureDetector mGestureDetector;
    private final ScaleGestureDetector mScaleDetector;
    private PhotoTapListener mPhotoTapListener;
    private ValueAnimator mZoomAnimator;

    public PhotoViewAttacher(ImageView imageView) {
        mImageView = imageView;
        // Replaces any touch listener the view already had.
        imageView.setOnTouchListener(this);
        imageView.addOnLayoutChangeListener(this);
        mScaleDetector = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                if (Float.isNaN(factor) || Float.isInfinite(factor)) {
                    return false;
                }
                // Clamps the resulting scale, then applies only the ratio needed to reach it. For
                // example, at scale 2.8 with factor 1.2 the target 3.36 is clamped to 3, so
                // applied is 3 / 2.8, about 1.071.
                float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, getScale() * factor));
                float applied = target / getScale();
                mSuppMatrix.postScale(applied, applied, detector.getFocusX(), detector.getFocusY());
                checkAndDisplayMatrix();
                return true;
            }
        });
        mGestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Two-finger movement belongs to the pinch; panning it as well would double the
                // motion.
                if (mScaleDetector.isInProgress()) {
                    return false;
                }
                // rect is the shared mDisplayRect, so after checkAndDisplayMatrix it holds the
                // position after this drag step but before the edge correction.
                RectF rect = getDisplayRect();
                int viewWidth = getImageViewWidth();
                // Scroll distances are old minus new position, so the image moves by their
                // negation.
                mSuppMatrix.postTranslate(-distanceX, -distanceY);
                checkAndDisplayMatrix();
                // At the edge in the direction of the drag, the pager may turn the page.
                boolean atLeft = rect != null && rect.left >= -0.5f;
                // Half a pixel of slack is allowed. For example, with the image's left edge at 0,
                // a drag right by 10 gives distanceX -10 and left 10, so atLeft holds.
                boolean atRight = rect != null && rect.right <= viewWidth + 0.5f;
                ViewParent parent = mImageView.getParent();
                // Only a one-finger drag toward an exposed edge hands control back; distanceX < 0
                // is a finger moving right.
                if (parent != null && e2.getPointerCount() == 1
                        && ((distanceX < 0 && atLeft) || (distanceX > 0 && atRight))) {
                    // Undoes the disallow set on ACTION_DOWN, so the parent can claim the rest of
                    // the gesture.
                    parent.requestDisallowInterceptTouchEvent(false);
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Below 2x zooms to 2x; at 2x or above, including 3x after a pinch, it returns to
                // fitted size.
                if (getScale() < MID_SCALE) {
                    zoomTo(MID_SCALE, e.getX(), e.getY());
                } else {
                    zoomTo(MIN_SCALE, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                RectF rect = getDisplayRect();
                // Taps on the empty margin around a fitted image are not reported and return
                // false.
                if (mPhotoTapListener != null && rect != null && rect.contains(e.getX(), e.getY())) {
                    // Fraction of the shown image. For example, left 0, width 1000 and a tap at x
                    // 250 gives 0.25.
                    float x = (e.getX() - rect.left) / rect.width();
                    float y = (e.getY() - rect.top) / rect.height();
                    mPhotoTapListener.onPhotoTap(mImageView, x, y);
                    return true;
                }
                return false;
            }
        });
        // Fits a drawable that was already set before the attacher existed.
        update();
    }

    public void setOnPhotoTapListener(PhotoTapListener listener) {
        mPhotoTapListener = listener;
    }

    /**
     * Refits a new drawable and forgets any zoom.
     */
    public void update() {
        // Stops a running zoom so it does not keep scaling the matrix that is reset next.
        if (mZoomAnimator != null) {
            mZoomAnimator.cancel();
        }
        mSuppMatrix.reset();
        updateBaseMatrix();
    }

    public float getScale() {
        // Reads only the X scale; every postScale here is uniform and translations leave it
        // unchanged, so it equals the zoom factor.
        mSuppMatrix.getValues(mMatrixValues);
        return mMatrixValues[Matrix.MSCALE_X];
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Without a drawable the touch is not consumed, so it reaches other handlers.
        if (mImageView.getDrawable() == null) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            ViewParent parent = v.getParent();
            if (parent != null) {
                // Keeps the parent, such as a pager, from stealing the gesture until onScroll
                // decides it may.
                parent.requestDisallowInterceptTouchEvent(true);
            }
            if (mZoomAnimator != null) {
                mZoomAnimator.cancel();
            }
        }
        // Both detectors see every event, so a pinch and a tap or drag can be told apart;
        // returning true consumes the whole stream.
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Refits only when the bounds really change; the user matrix is kept, and
        // checkAndDisplayMatrix then pulls it back into range.
        if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
            updateBaseMatrix();
        }
    }

    private void zoomTo(final float scale, final float focalX, final float focalY) {
        if (mZoomAnimator != null) {
            mZoomAnimator.cancel();
        }
        // Animates the absolute scale from its current value to the target; there is no clamping,
        // since callers pass only 1 or 2.
        mZoomAnimator = ValueAnimator.ofFloat(getScale(), scale);
        mZoomAnimator.setDuration(ZOOM_DURATION);
        mZoomAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame applies the ratio between the animated and the current scale. For
                // example, from 1 to 2, a frame at 1.5 scales by 1.5, and the next at 2 scales by
                // 2 / 1.5.
                float delta = (Float) animation.getAnimatedValue() / getScale();
                mSuppMatrix.postScale(delta, delta, focalX, focalY);
                checkAndDisplayMatrix();
            }
        });
        mZoomAnimator.start();
    }

    private int getImageViewWidth() {
        // Content width inside the padding, the area the image is fitted to.
        return mImageView.getWidth() - mImageView.getPaddingLeft() - mImageView.getPaddingRight();
    }

    private int getImageViewHeight() {
        return mImageView.getHeight() - mImageView.getPaddingTop() - mImageView.getPaddingBottom();
    }

    private void updateBaseMatrix() {
        Drawable drawable = mImageView.getDrawable();
        mBaseMatrix.reset();
        float viewWidth = getImageViewWidth();
        float viewHeight = getImageViewHeight();
        // Unknown sizes, such as before layout or a drawable with no intrinsic size, leave the
        // base matrix at identity.
        if (drawable != null && viewWidth > 0 && viewHeight > 0
                && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            RectF src = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            RectF dst = new RectF(0, 0, viewWidth, viewHeight);
            // CENTER keeps the aspect ratio. For example, 2000x1000 in a 1000x1000 view scales by
            // 0.5 to 1000x500, placed 250 from the top.
            mBaseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        }
        checkAndDisplayMatrix();
    }

    private Matrix getDrawMatrix() {
        mDrawMatrix.set(mBaseMatrix);
        // The base is applied first and the user matrix after it, so zoom and pan work in view
        // coordinates.
        mDrawMatrix.postConcat(mSuppMatrix);
        return mDrawMatrix;
    }

    private RectF getDisplayRect() {
        Drawable drawable = mImageView.getDrawable();
        if (drawable == null) {
            return null;
        }
        mDisplayRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        // Maps the drawable's full bounds, giving where the image now sits in the view.
        getDrawMatrix().mapRect(mDisplayRect);
        return mDisplayRect;
    }

    /**
     * Pulls the image back so it covers the view where it is larger, or centres it where it is
     * smaller, then applies the matrix.
     */
    private void checkAndDisplayMatrix() {
        RectF rect = getDisplayRect();
        if (rect != null) {
            float viewWidth = getImageViewWidth();
            float viewHeight = getImageViewHeight();
            float deltaX = 0;
            float deltaY = 0;
            if (rect.width() <= viewWidth) {
                // A narrower image is centred. For example, view 1000, width 600 and left 100
                // gives deltaX 200 - 100 = 100.
                deltaX = (viewWidth - rect.width()) / 2 - rect.left;
            } else if (rect.left > 0) {
                // A wider image may not leave a gap: a left edge at 50 is moved back by -50.
                deltaX = -rect.left;
            } else if (rect.right < viewWidth) {
                deltaX = viewWidth - rect.right;
            }
            if (rect.height() <= viewHeight) {
                deltaY = (viewHeight - rect.height()) / 2 - rect.top;
            } else if (rect.top > 0) {
                deltaY = -rect.top;
            } else if (rect.bottom < viewHeight) {
                deltaY = viewHeight - rect.bottom;
            }
            // The correction goes into the user matrix, so it stays for later gestures.
            mSuppMatrix.postTranslate(deltaX, deltaY);
        }
        // Set even with no drawable; it only takes effect because PhotoView fixes the scale type
        // to MATRIX.
        mImageView.setImageMatrix(getDrawMatrix());
    }

    /**
     * A single tap on the image; x and y are the tap position as fractions (0..1) of the shown
     * image's width and height.
     */
    public interface PhotoTapListener {
        void onPhotoTap(View view, float x, float y);
    }
}
