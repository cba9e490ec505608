/*
 * Shows the links and coupon entries of a ProductDetail in a list over a semi-transparent dark
 * background. initView builds the rows from the bean's disclosure and hands them to LinkAdapter
 * with the context and bean. The constructor starts the entry animation itself, so no show
 * override is involved. A press above layout_pop_menu, or a direct call from a caller, runs
 * invokeStopAnim, which starts the exit animations and then calls dismiss.
 */
package com.valrenia.www.popup;

import android.content.Context;
import android.content.Intent;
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
import android.widget.ListView;
import android.widget.PopupWindow;

import com.valrenia.www.R;
import com.valrenia.www.activity.x5webview.X5WebViewActivity;
import com.valrenia.www.adapter.LinkAdapter;
import com.valrenia.www.share.GoodsDetailBean;
import com.valrenia.www.share.ProductDetail;
import com.valrenia.www.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class MallLinkPopup extends PopupWindow  {
    private View mRootView ;
    private LinearLayout mMenuView; //PopuWindow整体布局
    private ImageView mBackgroudView; //PopuWindow整体背景
    private ListView list_link;
    private LinkAdapter adapter;
    /**
     * Must be non-null and must have a non-null disclosure, because initView reads it during
     * construction.
     */
    private ProductDetail bean;

    private Context context;
    public MallLinkPopup(Context context , ProductDetail bean) {
        super(context);
        this.context = context ;
        this.bean = bean ;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mRootView = inflater.inflate(R.layout.pop_malllink, null);
        initView(mRootView);

        this.setContentView(mRootView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Outside touches are not handed to the window; closing goes through the root touch
        // listener below.
        this.setOutsideTouchable(false);
        // 0xB0000000 is black with alpha 0xB0, which is 176 of 255, or about 69% opaque.
        ColorDrawable dw = new ColorDrawable(0xB0000000);
        this.setBackgroundDrawable(dw);
        mRootView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {

                // The menu's top is in mRootView's frame, the same one event.getY() uses, so only
                // presses above the menu count.
                int height = mRootView.findViewById(R.id.layout_pop_menu).getTop();
                int y = (int) event.getY();
                // Reacts on ACTION_DOWN, so closing starts as soon as the finger touches down.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (y < height) {
                        invokeStopAnim();
                    }
                }
                // Consumes every event, so touches on the root never reach views behind it.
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
        this.list_link =(ListView) rootView.findViewById(R.id.list_link);
        // Rows are ordered as follows: an optional product-link row, then all coupon_info entries,
        // then all piece_info entries.
        List<GoodsDetailBean.DetailDisclosure.CouponItem> coupons = new ArrayList<>();


        // The link row is added only when AppUtils.isEmpty rejects fanli_url. That single URL
        // fills both fanli_url and url on the new item.
        if(!AppUtils.isEmpty( bean.getDisclosure().getFanli_url())){
            GoodsDetailBean.DetailDisclosure.CouponItem dis = new GoodsDetailBean.DetailDisclosure.CouponItem();
            dis.setName("商品链接");
            dis.setFanli_url(bean.getDisclosure().getFanli_url());
            dis.setUrl(bean.getDisclosure().getFanli_url());
            coupons.add(dis);
        }
        // Both lists must be non-null, since addAll throws on null. Empty lists just add no rows.
        coupons.addAll(bean.getDisclosure().getCoupon_info());
        coupons.addAll(bean.getDisclosure().getPiece_info());
        adapter = new LinkAdapter(coupons,context,bean);
        list_link.setAdapter(adapter);

    }


    /**
     * Starts X5WebViewActivity with the URL in the "weburl" extra, using the context passed to the
     * constructor.
     */
    private void goToHtml(String url){
        Intent intent = new Intent(context, X5WebViewActivity.class);
        intent.putExtra("weburl",url);
        context.startActivity(intent);
    }


    /**
     * 启动动画
     */
    private void invokeStartAnim() {
        // Y goes from 1.0 to 0.0 of the menu's height, sliding it up into place over 300 ms while
        // the background fades in.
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
    public void invokeStopAnim() {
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
        this.dismiss();
    }
}
