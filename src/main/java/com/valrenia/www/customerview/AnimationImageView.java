/*
 * Image view that can play a fixed animation when given a selected image. Each instance loads the
 * animation once in its constructor and reuses it; setChooseType always swaps in the new image,
 * and only the selected case also starts the animation.
 */
package com.valrenia.www.customerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.valrenia.www.R;

public class AnimationImageView extends ImageView {

    private Animation mAnimation;
    private Context context;

    public AnimationImageView(Context context) {
        super(context);

        mAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.zan_item);

        setVisibility(View.VISIBLE);
    }

    public AnimationImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mAnimation = AnimationUtils.loadAnimation(getContext(),R.anim.zan_item);

        setVisibility(View.VISIBLE);
    }

    public void setChooseType(boolean isSelected,int resId) {
        if (isSelected) {
            setImageResource(resId);
            startAnimation(mAnimation);
        }else{
            setImageResource(resId);
        }

    }


}
