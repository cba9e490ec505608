/*
 * Shows a drawable in a transparent, non-interactive popup just above an anchor view, then moves
 * it upward while it fades, and closes the popup when that animation ends. show measures the
 * image, sizes the window to the image height plus the travel distance, and places it with
 * showAsDropDown before it starts the animation set. The end listener posts the dismiss and first
 * checks that the finished animation is still the view's current one, so repeated shows on one
 * instance do not close each other.
 */
package com.valrenia.www.customerview.goodview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.PopupWindow;

/**
 * "+1" style feedback for a like: the image floats up from the anchor and fades out. One
 * instance can be shown again and again; each show restarts the animation.
 */
public class GoodView extends PopupWindow {

    private static final int DISTANCE_DP = 60;
    private static final int DURATION = 800;

    private final Context mContext;
    private final ImageView mImageView;

    public GoodView(Context context) {
        super(context);
        mContext = context;
        mImageView = new ImageView(context);
        setContentView(mImageView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // The popup is neither focusable nor touchable, so taps reach the screen underneath and
        // the popup never takes focus from it.
        setFocusable(false);
        setTouchable(false);
        setOutsideTouchable(false);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void setImage(Drawable drawable) {
        mImageView.setImageDrawable(drawable);
    }

    /**
     * Shows the image centred over the anchor and lets it rise by about 60dp while fading out.
     */
    public void show(View anchor) {
        // showAsDropDown does nothing on a window that is already showing, so the old window is
        // closed first and then placed again at the new anchor.
        if (isShowing()) {
            dismiss();
        }
        // Converts dip to pixels, rounded to the nearest pixel: at density 3 this is 180.5, which
        // truncates to 180.
        int distance = (int) (DISTANCE_DP * mContext.getResources().getDisplayMetrics().density + 0.5f);
        mImageView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int width = mImageView.getMeasuredWidth();
        int height = mImageView.getMeasuredHeight();
        setHeight(height + distance);
        int xOffset = (anchor.getWidth() - width) / 2;
        // showAsDropDown measures from the anchor's bottom edge, so lifting the window by the
        // anchor height plus the window height puts the window's bottom on the anchor's top. For
        // example, anchor 100, image 48 and distance 180 give -328.
        int yOffset = -(anchor.getHeight() + height + distance);
        showAsDropDown(anchor, xOffset, yOffset);

        AnimationSet animationSet = new AnimationSet(true);
        TranslateAnimation translate = new TranslateAnimation(0, 0, distance, 0);
        AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);
        animationSet.addAnimation(translate);
        animationSet.addAnimation(alpha);
        animationSet.setDuration(DURATION);
        // Holds the faded-out end state so the image does not reappear for a frame before the
        // dismiss runs.
        animationSet.setFillAfter(true);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mImageView.post(new Runnable() {
                    @Override
                    public void run() {
                        // If show ran again in the meantime, the view carries a newer animation,
                        // and this stale end must not close the new popup.
                        if (mImageView.getAnimation() == animation && isShowing()) {
                            dismiss();
                        }
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        mImageView.clearAnimation();
        mImageView.startAnimation(animationSet);
    }
}
