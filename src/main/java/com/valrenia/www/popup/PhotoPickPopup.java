/*
 * A bottom sheet with take-photo, choose-photo and cancel texts, all wired to one listener
 * supplied by the calling Activity. showAtLocation shows the window, then slides container_photo
 * up and fades in the background image. A press released above the container plays the reverse
 * animations and dismisses after a 300 ms delayed message. Tapping cancel only calls the caller's
 * listener; the popup does not close itself on that click.
 */
package com.valrenia.www.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valrenia.www.R;

/**
 * 底部弹出的拍照/选择照片界面
 */
public class PhotoPickPopup extends PopupWindow {
    private TextView takeTextView;
    private TextView choiceTextView;
    private TextView cancelTextView;

    private Context context;
    private View popupwindView;
    private LinearLayout menuContainer; //PopuWindow整体布局
    private ImageView bgImageView; //PopuWindow整体背景

    public PhotoPickPopup(Activity context, View.OnClickListener onClickListener) {
        super(context);
        this.context=context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        popupwindView = inflater.inflate(R.layout.view_popupwindow_photo, null);
        takeTextView = (TextView) popupwindView.findViewById(R.id.textView_take_photo);
        choiceTextView = (TextView) popupwindView.findViewById(R.id.textView_choice_photo);
        cancelTextView = (TextView) popupwindView.findViewById(R.id.textView_cancel_photo);
        // The container is what slides; bgImageView behind it is what fades.
        menuContainer =  (LinearLayout) popupwindView.findViewById(R.id.container_photo);
        bgImageView = (ImageView) popupwindView.findViewById(R.id.imageView_back_photo);

        //设置按钮监听
        takeTextView.setOnClickListener(onClickListener);
        choiceTextView.setOnClickListener(onClickListener);
        cancelTextView.setOnClickListener(onClickListener);

        //设置PopuWindow显示内容
        this.setContentView(popupwindView);
        //设置PopuWindow的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        //设置PopuWindow的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置可获取焦点
        this.setFocusable(true);
        //实例化一个ColorDrawable颜色为透明
        ColorDrawable dw = new ColorDrawable(Color.argb(0,0,0,0));
        //设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        popupwindView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {

                // getTop() and event.getY() are both in popupwindView's frame. With a top of 800,
                // a release at y 200 closes the popup and one at y 850 does not.
                int height = popupwindView.findViewById(R.id.container_photo).getTop();
                int y = (int) event.getY();
                // The popup closes only on release, not on the initial press.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        invokeStopAnim();
                    }
                }
                // Consumes every event, which keeps the matching ACTION_UP flowing to this
                // listener.
                return true;
            }
        });

    }

    //启动动画
    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // Showing comes first so the views are attached when their animations start.
        super.showAtLocation(parent, gravity, x, y);
        invokeStartAnim();
    }
    /**
     * 启动动画
     */
    private void invokeStartAnim() {
        menuContainer.setVisibility(View.VISIBLE);
        AnimationSet set = new AnimationSet(true);
        // Y moves from 1.0 to 0.0 of the container's height: a 600 px sheet starts 600 px below
        // and rises over 300 ms.
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        animation.setDuration(300);

        set.addAnimation(animation);
        menuContainer.startAnimation(set);

        bgImageView.setVisibility(View.VISIBLE);
        AnimationSet setA = new AnimationSet(true);
        AlphaAnimation ablation = new AlphaAnimation(0, 1);
        ablation.setDuration(300);
        setA.addAnimation(ablation);
        bgImageView.startAnimation(ablation);
    }
    /**
     * 退出动画
     */
    private void invokeStopAnim() {
        AnimationSet set = new AnimationSet(true);
        // Reverse slide: Y moves from 0.0 to 1.0, sending the container down by its own height.
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f);
        animation.setDuration(300);

        set.addAnimation(animation);
        menuContainer.startAnimation(set);

        AnimationSet setA = new AnimationSet(true);
        AlphaAnimation ablation = new AlphaAnimation(1, 0);
        ablation.setDuration(300);
        setA.addAnimation(ablation);
        bgImageView.startAnimation(ablation);
        // The dismiss is delayed by the animation length so both exit animations can play before
        // the window goes.
        mHandler.sendEmptyMessageDelayed(DISMISS, 300);
    }

    /**
     * Message code that triggers dismissal; the handler ignores any other code.
     */
    protected final int DISMISS = 1212;
    /**
     * The no-argument Handler binds to the constructing thread's looper, so the delayed dismiss
     * runs on that thread.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what==DISMISS){
                PhotoPickPopup.this.dismiss();
            }
        }
    };

}
