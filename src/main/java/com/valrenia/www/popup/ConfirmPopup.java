/*
 * Shows a bottom panel that asks whether to stop following the user held in a FollowBean, and
 * reports the answer through a ConfirmListener. The constructor inflates pop_confirm, binds the
 * text and click handlers in initView, and sets a full-width, wrap-height window on a translucent
 * black background. It then plays the entry animation and makes the window focusable. Yes hands
 * the same FollowBean to yesConfirm, and no calls noConfirm. Nothing here calls dismiss, and
 * invokeStopAnim only plays the exit animation.
 */
package com.valrenia.www.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valrenia.www.R;
import com.valrenia.www.model.FollowBean;
import com.valrenia.www.util.AppUtils;

public class ConfirmPopup extends PopupWindow{
    private ImageView mBackgroudView;
    private LinearLayout mMenuView;
    private View mRootView;
    private Context context;
    private FollowBean followBean;
    private TextView yes;
    private TextView no;
    private TextView user_name;
    /**
     * Called from both click handlers without a null check, so the constructor must receive a
     * non-null listener.
     */
    private ConfirmListener listener;
    /**
     * Callbacks for the two buttons; yesConfirm gets back the bean passed to the constructor.
     */
    public interface ConfirmListener{
        void yesConfirm(FollowBean followBean);
        void noConfirm();
    }

    /**
     * context and followBean are stored before initView runs, because initView reads followBean's
     * nick and passes context to AppUtils.getContent.
     */
    public ConfirmPopup(Context context,FollowBean followBean,ConfirmListener confirmListener) {
        super(context);
        this.context=context;
        this.followBean=followBean;
        listener=confirmListener;
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mRootView=mInflater.inflate(R.layout.pop_confirm, null);
        initView(mRootView);
        this.setContentView(mRootView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(false);
        // ARGB colour with alpha 0xb0, which is 176 of 255, so the window backdrop is black at
        // about 69% opacity.
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        this.setBackgroundDrawable(dw);
        // Returning true consumes every touch that reaches the root view; this listener never
        // closes the window.
        mRootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int height = mRootView.findViewById(R.id.layout_pop_menu)
                        .getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                }
                return true;
            }

        });
        // Must follow initView, because the animation targets the menu and background views bound
        // there.
        invokeStartAnim();
        // A focusable PopupWindow takes focus, so it receives key input while shown.
        this.setFocusable(true);

    }

    private void initView(View mRootView){

        mBackgroudView = (ImageView) mRootView.findViewById(R.id.iv_pop_bg);
        mMenuView = (LinearLayout) mRootView.findViewById(R.id.layout_pop_menu);
        user_name = (TextView) mRootView.findViewById(R.id.user_name);
        // The nick is wrapped in # marks, and the whole question is passed to AppUtils.getContent,
        // which returns the SpannableString that is displayed.
        String result = "确定取消关注#"+followBean.getNick()+"#吗？";
        SpannableString spName = AppUtils.getContent(context, result);
        user_name.setText(spName);
        yes = (TextView) mRootView.findViewById(R.id.yes);
        no = (TextView) mRootView.findViewById(R.id.no);

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the bean given to the constructor, so the caller learns which entry the
                // confirmation was for.
                listener.yesConfirm(followBean);
            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.noConfirm();
            }
        });

    }

    /**
     * Over 300 ms, the menu slides up from one of its own heights below (Y delta 1 to 0, relative
     * to itself) while the background fades in from alpha 0 to 1.
     */
    private void invokeStartAnim() {
        mMenuView.setVisibility(View.VISIBLE);
        AnimationSet menuAnimationSet = new AnimationSet(true);
        TranslateAnimation menuAnimationInset = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 1f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f);
        menuAnimationInset.setDuration(300);
        menuAnimationSet.addAnimation(menuAnimationInset);
        mMenuView.startAnimation(menuAnimationSet);

        mBackgroudView.setVisibility(View.VISIBLE);
        AnimationSet BackgroundAnimationSet = new AnimationSet(true);
        AlphaAnimation backgroundAlphaAnimation = new AlphaAnimation(0f, 1.0f);
        backgroundAlphaAnimation.setDuration(300);
        BackgroundAnimationSet.addAnimation(backgroundAlphaAnimation);
        mBackgroudView.startAnimation(backgroundAlphaAnimation);
    }

    /**
     * Mirror of the entry animation: the menu slides down by its own height and the background
     * fades from 1 to 0 over 300 ms. It does not dismiss the window, so a caller that wants it
     * gone must do that itself.
     */
    public void invokeStopAnim() {
        AnimationSet menuAnimationSet = new AnimationSet(true);
        TranslateAnimation menuAnimationoutset = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 1.0f);
        menuAnimationoutset.setDuration(300);
        menuAnimationSet.addAnimation(menuAnimationoutset);

        mMenuView.startAnimation(menuAnimationSet);
        AnimationSet BackgroundAnimationSet = new AnimationSet(true);

        AlphaAnimation backgroundAlphaAnimation = new AlphaAnimation(1f, 0f);
        backgroundAlphaAnimation.setDuration(300);
        BackgroundAnimationSet.addAnimation(backgroundAlphaAnimation);
        mBackgroudView.startAnimation(backgroundAlphaAnimation);

    }
}
