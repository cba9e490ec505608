// Stand-in for the hedgehog RatingBar, com.hedgehog.ratingbar.RatingBar (com.hedgehog.ratingbar:app
// is not served by any registry). A small working replacement: a row of five stars showing the
// rating set with setStar; while the view is enabled, tapping the n-th star sets the rating to n and
// tells the change listener.
package com.hedgehog.ratingbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class RatingBar extends LinearLayout {

    private static final int STAR_COUNT = 5;

    private float mStar;
    private OnRatingChangeListener mOnRatingChangeListener;

    public interface OnRatingChangeListener {
        void onRatingChange(float RatingCount);
    }

    public RatingBar(Context context) {
        this(context, null);
    }

    public RatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < STAR_COUNT; i++) {
            final int rating = i + 1;
            ImageView star = new ImageView(context);
            star.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isEnabled()) {
                        return;
                    }
                    setStar(rating);
                    if (mOnRatingChangeListener != null) {
                        mOnRatingChangeListener.onRatingChange(mStar);
                    }
                }
            });
            addView(star, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        setStar(0);
    }

    /** Shows the rating: the first round(star) stars are filled. */
    public void setStar(float star) {
        mStar = star;
        int filled = Math.round(star);
        for (int i = 0; i < getChildCount(); i++) {
            ((ImageView) getChildAt(i)).setImageResource(i < filled
                    ? android.R.drawable.btn_star_big_on : android.R.drawable.btn_star_big_off);
        }
    }

    public void setOnRatingChangeListener(OnRatingChangeListener listener) {
        mOnRatingChangeListener = listener;
    }
}
