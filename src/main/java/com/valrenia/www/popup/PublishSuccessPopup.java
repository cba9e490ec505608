/*
 * A post-publish confirmation popup that reports clicks through a PublishSuccessListener. The
 * constructor inflates pop_publishsuccess, sets the message via AppUtils.getContent, and starts
 * the entry animation right away. The cancle text reports okConfirm, and the message text reports
 * jumpToPublish. The popup never dismisses itself: invokeStopAnim only plays the exit animations,
 * so closing the window is left to whoever holds the popup.
 */
package com.valrenia.www.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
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
import com.valrenia.www.util.AppUtils;

public class PublishSuccessPopup extends PopupWindow  {
    private View mRootView ;
    private LinearLayout mMenuView; //PopuWindow整体布局
    private ImageView mBackgroudView; //PopuWindow整体背景
    private ImageView okImageview;
    private TextView cancle;
    private TextView tv_msg;//消息
    private Context mcontext;
    /**
     * Must be non-null, because both click handlers call it without a check.
     */
    private PublishSuccessListener listener;
    public PublishSuccessPopup(Context context, PublishSuccessListener listener) {
        super(context);
        this.listener=listener;
        this.mcontext=context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mRootView = inflater.inflate(R.layout.pop_publishsuccess, null);
        initView(mRootView);
        this.setContentView(mRootView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setOutsideTouchable(false);
        // 0xB0000000 is black at alpha 176 of 255, which dims the screen behind the popup to about
        // 69% opacity.
        ColorDrawable dw = new ColorDrawable(0xB0000000);
        this.setBackgroundDrawable(dw);
        // Returns true for every event, so touches on the root never pass through and never close
        // the window.
        mRootView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {

                int height = mRootView.findViewById(R.id.layout_pop_menu).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (y < height) {
                    }
                }
                return true;
            }
        });

        //动画
        invokeStartAnim();
        this.setFocusable(true);
    }

    private void initView(View rootView) {
        mBackgroudView = (ImageView) rootView.findViewById(R.id.iv_pop_bg);
        mMenuView = (LinearLayout) rootView.findViewById(R.id.layout_pop_menu);
        cancle = (TextView) rootView.findViewById(R.id.cancle);
        // A click on cancle reports okConfirm to the listener and leaves the popup open.
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.okConfirm();
            }
        });
        okImageview=(ImageView)rootView.findViewById(R.id.okclick);
        tv_msg=(TextView)rootView.findViewById(R.id.tv_msg);
        // The text shown is whatever AppUtils.getContent returns for this fixed message. The whole
        // text view is clickable and leads to jumpToPublish.
        tv_msg.setText(AppUtils.getContent(mcontext,"我们会在24小时内完成审核，你可以在底部工具栏右下角 #我的-发布# 中查看爆料状态。"));
        tv_msg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.jumpToPublish();
            }
        });

    }


    /**
     * 启动动画
     */
    private void invokeStartAnim() {
        // The menu slides up by its full height over 300 ms while the background fades from 0 to 1
        // opacity.
        mMenuView.setVisibility(View.VISIBLE);
        AnimationSet set = new AnimationSet(true);
        TranslateAnimation animation = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
        animation.setDuration(300);

        set.addAnimation(animation);
        mMenuView.startAnimation(set);

        mBackgroudView.setVisibility(View.VISIBLE);
        AnimationSet setA = new AnimationSet(true);
        AlphaAnimation ablation = new AlphaAnimation(0, 1);
        ablation.setDuration(300);
        setA.addAnimation(ablation);
        mBackgroudView.startAnimation(ablation);
    }
    /**
     * 退出动画
     */
    public void invokeStopAnim(boolean isOk) {

        AnimationSet set = new AnimationSet(true);
        TranslateAnimation animation = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 1.0f);
        animation.setDuration(300);

        set.addAnimation(animation);
        mMenuView.startAnimation(set);

        AnimationSet setA = new AnimationSet(true);
        AlphaAnimation ablation = new AlphaAnimation(1, 0);
        ablation.setDuration(300);
        setA.addAnimation(ablation);
        mBackgroudView.startAnimation(ablation);

    }

    /**
     * okConfirm fires from the cancle text and jumpToPublish from the message text. Neither
     * callback is preceded by any dismissal.
     */
    public   interface PublishSuccessListener{
        void okConfirm();
        void jumpToPublish();
    }

}
