/*
 * A payment chooser that slides up from the bottom, built from view_oderform_payment. The
 * constructor inflates it and routes clicks on the first two option rows and the confirm button to
 * a single caller-supplied listener. It dims the second option when
 * BaseApplication.sIsWXAppInstalledAndSupported is false. showAtLocation adds entry animations
 * after showing. A press released above ll_payment_bar plays the exit animations and queues a
 * DISMISS message 300 ms later to close the window.
 */
package com.valrenia.www.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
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

import com.valrenia.www.BaseApplication;
import com.valrenia.www.R;

/**
 * 订单下单时弹出的，选择支付条目
 */
public class PaymentPopup extends PopupWindow {
    /**
     * Option rows. Rows 1 and 2 get the caller's listener, while row 3 is only ever hidden by
     * hideLayout.
     */
    private LinearLayout ivOderchoose1;//选择支付宝
    private LinearLayout ivOderchoose2;//选择微信支付
    private LinearLayout ivOderchoose3;//选择微博支付
    private Context context;
    private TextView btnOderformok;
    private LinearLayout menuContainer; //PopuWindow整体布局
    private ImageView bgImageView; //PopuWindow整体背景
    /**
     * The inflated root. It is searched for every child view and carries the touch listener that
     * closes the popup.
     */
    private View mMenuView;
    /**
     * The selection-mark images for the first two options are public, so callers can change them
     * without a getter.
     */
    public ImageView alipay;
    public ImageView weixin;
    public ImageView ivWechatPay;
    private TextView tvWechatPay;

    public PaymentPopup(Context context,View.OnClickListener onClickListener) {
        super(context);
        this.context=context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView =  inflater.inflate(R.layout.view_oderform_payment, null);
        ivOderchoose1 = (LinearLayout) mMenuView.findViewById(R.id.ll_alipay_btn);
        ivOderchoose2 = (LinearLayout) mMenuView.findViewById(R.id.ll_wxpay_btn);
        ivOderchoose3 = (LinearLayout) mMenuView.findViewById(R.id.ll_weibopay_btn);
        menuContainer =  (LinearLayout) mMenuView.findViewById(R.id.ll_payment_bar);
        btnOderformok = (TextView)mMenuView.findViewById(R.id.btn__oderform_ok);
        bgImageView = (ImageView) mMenuView.findViewById(R.id.imageView_oderform_bg);
        alipay = (ImageView) mMenuView.findViewById(R.id.iv_oderform_choose1);
        weixin = (ImageView) mMenuView.findViewById(R.id.iv_oderform_choose2);
        ivWechatPay = (ImageView) mMenuView.findViewById(R.id.iv_wechatpay_title);
        tvWechatPay = (TextView) mMenuView.findViewById(R.id.tv_wechatpay_title);

        //设置按钮监听
        ivOderchoose1.setOnClickListener(onClickListener);
        ivOderchoose2.setOnClickListener(onClickListener);
        btnOderformok.setOnClickListener(onClickListener);

        //判断是否支持微信支付
        if(!BaseApplication.sIsWXAppInstalledAndSupported){
            // Only the weixin image is made non-clickable, with a dimmed text colour and icon. The
            // ivOderchoose2 row keeps the listener set above.
            weixin.setClickable(false);
            tvWechatPay.setTextColor(context.getResources().getColor(R.color.my_header_desc));
            ivWechatPay.setBackgroundResource(R.mipmap.wechat_black);
        }

        //设置PopuWindow显示内容
        this.setContentView(mMenuView);
        //设置PopuWindow的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        //设置PopuWindow的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置可获取焦点
        this.setFocusable(true);

        // Gives the focusable window a background so it takes back presses and outside touches.
        // Because it is transparent, bgImageView supplies the visible dim layer.
        this.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.transparent)));
        mMenuView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {

                // The bar's top and event.getY() share mMenuView's coordinates. With a top of 900,
                // a release at y 300 closes the popup and one at y 950 does not.
                int height = mMenuView.findViewById(R.id.ll_payment_bar).getTop();
                int y = (int) event.getY();
                // Only releases count; a press that ends above the bar triggers the exit.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        invokeStopAnim();
                    }
                }
                // Consuming ACTION_DOWN keeps the ACTION_UP of the same gesture coming here.
                return true;
            }
        });

    }

    /**
     * 获取微信支付标识
     */
    public ImageView getWXImg(){
        // Gives callers the same icon view as the public ivWechatPay field.
        return ivWechatPay;
    }

    //隐藏layout
    public void hideLayout(){
        // Removes the second and third option rows from layout, leaving the first row and the
        // confirm button.
        if(ivOderchoose2!=null){
            ivOderchoose2.setVisibility(View.GONE);
            ivOderchoose3.setVisibility(View.GONE);
        }
    }

    //启动动画
    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // The window is shown first so its views are attached when the animations begin.
        super.showAtLocation(parent, gravity, x, y);
        invokeStartAnim();
    }

    /**
     * 启动动画
     */
    private void invokeStartAnim() {
        bgImageView.setVisibility(View.VISIBLE);
        AnimationSet set = new AnimationSet(true);
        // Y runs from 1.0 to 0.0 of the bar's height. A 500 px bar begins 500 px lower and slides
        // up in 300 ms.
        TranslateAnimation animation = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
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
        // Reverse of the entry slide: Y runs from 0.0 to 1.0, moving the bar down by its full
        // height.
        AnimationSet set = new AnimationSet(true);
        TranslateAnimation animation = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 1.0f);
        animation.setDuration(300);

        set.addAnimation(animation);
        menuContainer.startAnimation(set);

        AnimationSet setA = new AnimationSet(true);
        AlphaAnimation ablation = new AlphaAnimation(1, 0);
        ablation.setDuration(300);
        setA.addAnimation(ablation);
        bgImageView.startAnimation(ablation);
        // Dismissing at once would drop the window before the 300 ms animations show, so the
        // dismiss is delayed by the same 300 ms.
        mHandler.sendEmptyMessageDelayed(DISMISS, 300);
    }

    /**
     * The message code this popup's handler reacts to; other codes are ignored.
     */
    protected final int DISMISS = 1212;
    /**
     * Built in a field initializer, so the Handler uses the looper of the constructing thread, and
     * dismiss runs there.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what==DISMISS){
                PaymentPopup.this.dismiss();
            }
        }
    };
}
