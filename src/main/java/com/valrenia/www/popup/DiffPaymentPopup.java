/*
 * A bottom-anchored payment chooser built from view_oderform_diff_payment. The constructor
 * inflates the layout, gives the caller's one click listener to the first two option rows and the
 * confirm button, and dims the second option when BaseApplication.sIsWXAppInstalledAndSupported is
 * false. showAtLocation shows the window, then slides the menu bar up while fading in bgImageView.
 * A press released above the bar starts the reverse animations and posts a DISMISS message, so the
 * window closes only after the 300 ms animations have had time to play.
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
public class DiffPaymentPopup extends PopupWindow {
    /**
     * Option rows. Only rows 1 and 2 receive the caller's listener; row 3 is touched only by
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
     * Root of the inflated layout. Every child is looked up from it, and it takes the touches that
     * close the popup.
     */
    private View mMenuView;
    /**
     * The check-mark images of the first two options are public, so callers can change them
     * directly.
     */
    public ImageView alipay;
    public ImageView weixin;
    public ImageView ivWechatPay;
    private TextView tvWechatPay;

    public DiffPaymentPopup(Context context,View.OnClickListener onClickListener) {
        super(context);
        this.context=context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView =  inflater.inflate(R.layout.view_oderform_diff_payment, null);
        ivOderchoose1 = (LinearLayout) mMenuView.findViewById(R.id.ll_diff_alipay_btn);
        ivOderchoose2 = (LinearLayout) mMenuView.findViewById(R.id.ll_diff_wxpay_btn);
        ivOderchoose3 = (LinearLayout) mMenuView.findViewById(R.id.ll_diff_weibopay_btn);
        menuContainer =  (LinearLayout) mMenuView.findViewById(R.id.ll_diff_payment_bar);
        btnOderformok = (TextView)mMenuView.findViewById(R.id.btn__diff_oderform_ok);
        bgImageView = (ImageView) mMenuView.findViewById(R.id.imageView_diff_oderform_bg);
        alipay = (ImageView) mMenuView.findViewById(R.id.iv_diff_oderform_choose1);
        weixin = (ImageView) mMenuView.findViewById(R.id.iv_diff_oderform_choose2);
        ivWechatPay = (ImageView) mMenuView.findViewById(R.id.iv_diff_wechatpay_title);
        tvWechatPay = (TextView) mMenuView.findViewById(R.id.tv_diff_wechatpay_title);

        //设置按钮监听
        ivOderchoose1.setOnClickListener(onClickListener);
        ivOderchoose2.setOnClickListener(onClickListener);
        btnOderformok.setOnClickListener(onClickListener);

        //判断是否支持微信支付
        if(!BaseApplication.sIsWXAppInstalledAndSupported){
            // Only the weixin image stops being clickable. The text colour and icon are swapped to
            // a dimmed look, and the listener already set on ivOderchoose2 stays in place.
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

        // A background drawable is set so the focusable window handles back presses and outside
        // touches. It is transparent, so the visible dimming comes from bgImageView in the layout.
        this.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.transparent)));
        mMenuView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {

                // getTop() is measured in mMenuView's frame, which is the frame event.getY() uses
                // for this listener. So y < height means the touch is above the bar: with a top of
                // 900, y 400 closes the popup and y 1000 does not.
                int height = mMenuView.findViewById(R.id.ll_diff_payment_bar).getTop();
                int y = (int) event.getY();
                // Only ACTION_UP is acted on, so the popup closes when a press is released above
                // the bar.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        invokeStopAnim();
                    }
                }
                // Returning true consumes ACTION_DOWN as well, which keeps the same gesture's
                // ACTION_UP coming to this listener.
                return true;
            }
        });

    }

    /**
     * 获取微信支付标识
     */
    public ImageView getWXImg(){
        // Returns the same view as the public ivWechatPay, whose background the constructor may
        // already have swapped.
        return ivWechatPay;
    }

    //隐藏layout
    public void hideLayout(){
        // Hides the second and third option rows, leaving the first row and the confirm button
        // visible.
        if(ivOderchoose2!=null){
            ivOderchoose2.setVisibility(View.GONE);
            ivOderchoose3.setVisibility(View.GONE);
        }
    }

    //启动动画
    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // super runs first so the window is attached before animations start on its views.
        super.showAtLocation(parent, gravity, x, y);
        invokeStartAnim();
    }

    /**
     * 启动动画
     */
    private void invokeStartAnim() {
        bgImageView.setVisibility(View.VISIBLE);
        AnimationSet set = new AnimationSet(true);
        // Y goes from 1.0 to 0.0 of the bar's own height. A 400 px bar starts 400 px below its
        // place and rises over 300 ms.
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
        AnimationSet set = new AnimationSet(true);
        // Mirror of the entry slide: Y goes from 0.0 to 1.0 of the bar's height, pushing it down
        // out of view.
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
        // Calling dismiss at once would remove the window before the animations play, so it is
        // posted with the same 300 ms delay.
        mHandler.sendEmptyMessageDelayed(DISMISS, 300);
    }

    /**
     * The what code of the delayed message; the handler ignores any other value.
     */
    protected final int DISMISS = 1212;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the popup, so dismiss
     * runs on that thread.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what==DISMISS){
                DiffPaymentPopup.this.dismiss();
            }
        }
    };
}
