/*
 * Shows the user's red packets in three swipeable tabs of RedbagFragment, with header colours and
 * underlines kept in step with the pager. Setup runs only when the network is available; otherwise
 * the content area is hidden and a retry tip repeats the same setup once the network returns.
 * After setup the coupon list is requested. A non-empty list reveals the tabs and pager. An empty
 * list shows a placeholder and fetches two "get coupons" banners, whose clicks route to the links
 * that banner request returned.
 */
package com.valrenia.www.activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.facebook.drawee.view.SimpleDraweeView;
import com.valrenia.http.HttpClient;
import com.valrenia.www.R;
import com.valrenia.www.adapter.FragmentsPagerAdapter;
import com.valrenia.www.customerview.NetWorkTipView;
import com.valrenia.www.fragment.RedbagFragment;
import com.valrenia.www.fragment.ScreenshotFragment;
import com.valrenia.www.home.EarnDetail;
import com.valrenia.www.model.coupon.CouponListBean;
import com.valrenia.www.network.AuthAwareCallback;
import com.valrenia.www.network.NetworkRequest;
import com.valrenia.www.util.JumpRouter;
import com.valrenia.www.util.NetworkUtils;
import com.valrenia.www.util.StatusBarUtils;

import java.util.ArrayList;

import okhttp3.Call;

public class RedbagActivity extends CheckLoginActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private LinearLayout linearLayout;
    private LinearLayout titleLayout;
    private ViewPager viewPager;

    private RelativeLayout rl_nocoupon;
    private SimpleDraweeView iv_getCoupons;
    private SimpleDraweeView iv_getCoupons2;

    /**
     * Null until the banner request succeeds; the banner click handler ignores clicks until then.
     */
    private EarnDetail redbagBean;

    /**
     * Built by initTitle, indexed by page position; onPageSelected reads them by fragments.size(),
     * so each must hold at least three entries.
     */
    private TextView[] title_lines;
    private TextView[] titles;

    private ArrayList<ScreenshotFragment> fragments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redbag);
        redbagRl = (RelativeLayout) findViewById(R.id.redbag_rl);
        netWorkTipView = (NetWorkTipView) findViewById(R.id.view_net_tip);
        linearLayout = (LinearLayout) findViewById(R.id.ll_line);
        titleLayout = (LinearLayout) findViewById(R.id.ll_category);
        rl_nocoupon = (RelativeLayout) findViewById(R.id.rl_nocoupon);
        iv_getCoupons = (SimpleDraweeView) findViewById(R.id.getCoupons);
        iv_getCoupons2 = (SimpleDraweeView) findViewById(R.id.getCoupons2);
        viewPager = (ViewPager) findViewById(R.id.vp_redbag);

        TextView title = (TextView) findViewById(R.id.ttgwm_title);
        title.setText("我的红包");
        View view = findViewById(R.id.back);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Both branches run the same steps. The retry path also reveals the content area and hides
        // the tip, since the offline branch hid them.
        if (NetworkUtils.isNetworkAvailable(this)) {
            initViewPager();
            initTitle();
            loadRedbagData();
            iv_getCoupons.setOnClickListener(this);
            iv_getCoupons2.setOnClickListener(this);
            StatusBarUtils.setStatusBarColor(this, R.color.my_header_desc);
            StatusBarUtils.StatusBarLightMode(this);
        } else {
            redbagRl.setVisibility(View.GONE);
            netWorkTipView.showEmpty();
            // A retry while still offline does nothing, leaving the tip shown for another attempt.
            netWorkTipView.setClickTry(new NetWorkTipView.OnClickTryListener() {
                @Override
                public void onClickTry() {
                    if (NetworkUtils.isNetworkAvailable(RedbagActivity.this)) {
                        initViewPager();
                        initTitle();
                        loadRedbagData();
                        iv_getCoupons.setOnClickListener(RedbagActivity.this);
                        iv_getCoupons2.setOnClickListener(RedbagActivity.this);
                        StatusBarUtils.setStatusBarColor(RedbagActivity.this, R.color.my_header_desc);
                        StatusBarUtils.StatusBarLightMode(RedbagActivity.this);
                        redbagRl.setVisibility(View.VISIBLE);
                        netWorkTipView.hide();
                    }
                }
            });
        }
    }

    NetWorkTipView netWorkTipView;
    RelativeLayout redbagRl;//需要隐藏的控件

    /**
     * Pages are added in the order "1", "3", "2", so page index 1 shows the fragment created with
     * "3" and index 2 the one created with "2".
     */
    private void initViewPager() {
        fragments = new ArrayList<>();
        RedbagFragment fragment1 = RedbagFragment.newInstance("1");
        RedbagFragment fragment2 = RedbagFragment.newInstance("2");
        RedbagFragment fragment3 = RedbagFragment.newInstance("3");
        fragments.add(fragment1);
        fragments.add(fragment3);
        fragments.add(fragment2);
        viewPager.setAdapter(new FragmentsPagerAdapter(getSupportFragmentManager(), fragments));
        viewPager.setOnPageChangeListener(this);
        viewPager.setCurrentItem(0);
        // With three pages, a limit of two keeps all fragments alive while any page is shown.
        viewPager.setOffscreenPageLimit(2);
    }

    /**
     * Pairs each header by position. Child i of ll_line is a LinearLayout whose first child is the
     * underline, and child i of ll_category is the title. It needs at least one child in ll_line
     * and as many children in ll_category. Tab 0 starts highlighted.
     */
    private void initTitle() {
        int count = linearLayout.getChildCount();
        title_lines = new TextView[count];
        titles = new TextView[count];
        for (int i = 0; i < count; i++) {
            LinearLayout linearLayout_temp = (LinearLayout) linearLayout.getChildAt(i);
            title_lines[i] = (TextView) linearLayout_temp.getChildAt(0);
            // The stored index lets the shared click listener page to the tapped header without a
            // per-tab field.
            title_lines[i].setTag(i);
            titles[i] = (TextView) titleLayout.getChildAt(i);
            titles[i].setTag(i);
            title_lines[i].setBackgroundColor(getResources().getColor(R.color.white));
            titles[i].setTextColor(getResources().getColor(R.color.name));
            titles[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (int) v.getTag();
                    viewPager.setCurrentItem(position);
                }
            });
        }
        // 0xffff0000 is an ARGB int with full alpha.
        title_lines[0].setBackgroundColor(0xffff0000);
        titles[0].setTextColor(getResources().getColor(R.color.tabbar_color_selected));
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Every header is reset first so only the newly selected one stays highlighted; position
        // comes from the adapter and is 0 to 2.
        for (int j = 0; j < fragments.size(); j++) {
            title_lines[j].setBackgroundColor(getResources().getColor(R.color.white));
            titles[j].setTextColor(getResources().getColor(R.color.name));
        }
        title_lines[position].setBackgroundColor(0xffff0000);//设置当前的“line”颜色为“红色”
        titles[position].setTextColor(getResources().getColor(R.color.black));//设置当前的title字体颜色为黑色
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private void loadRedbagData() {//有红包时展示
        new NetworkRequest
                .RequestBuilder().configDefault(HttpClient.get().url("https://www.shop-api.example/lsj/v2/coupon/list?type=0"))
                .build()
                .execute(new AuthAwareCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        CouponListBean couponListBean = JSONObject.parseObject(response, CouponListBean.class);
                        // The tab bar and pager are revealed only when the list request returns at
                        // least one coupon. An empty list shows the empty image with the "get
                        // coupons" banners; a request error only the empty image.
                        if (couponListBean.getCoupons().size() > 0) {
                            linearLayout.setVisibility(View.VISIBLE);
                            titleLayout.setVisibility(View.VISIBLE);
                            viewPager.setVisibility(View.VISIBLE);
                        } else {
                            // The no_redbag image goes on the tip view, and the banner container
                            // is shown before its images arrive.
                            netWorkTipView.showEmpty(R.drawable.no_redbag);
                            rl_nocoupon.setVisibility(View.VISIBLE);
                            loadnoRedbag();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // The superclass handling runs first; after it the tab bar and pager stay
                        // hidden.
                        super.onError(call, e, id);
                        netWorkTipView.showEmpty(R.drawable.no_redbag);
                    }
                });
    }

    /**
     * Fetches earn details for the two banners. It needs at least two earn_detail entries, since
     * entries 0 and 1 feed the first and second banner.
     */
    private void loadnoRedbag() {
        new NetworkRequest
                .RequestBuilder().configDefault(HttpClient.get().url("https://www.shop-api.example/lsj/v2/coupon/earn"))
                .build()
                .execute(new AuthAwareCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        redbagBean = JSONObject.parseObject(response, EarnDetail.class);
                        // Fresco's aspect ratio is width over height, so a 290 px wide banner is
                        // drawn about 225 px tall (290 / 1.29 ≈ 224.8).
                        iv_getCoupons.setAspectRatio(1.29f);
                        iv_getCoupons2.setAspectRatio(1.29f);
                        Uri imgDefUrl = Uri.parse(redbagBean.getEarn_detail().get(0).getIcon());
                        iv_getCoupons.setImageURI(imgDefUrl);
                        Uri imgDefUrl2 = Uri.parse(redbagBean.getEarn_detail().get(1).getIcon());
                        iv_getCoupons2.setImageURI(imgDefUrl2);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.getCoupons:
                // A click before the earn-details response arrives is ignored rather than routed.
                if (redbagBean == null) return;
                JumpRouter.JumpPlatfrom(this, redbagBean.getEarn_detail().get(0).getUrl_native());
                break;
            case R.id.getCoupons2:
                if (redbagBean == null) return;
                JumpRouter.JumpPlatfrom(this, redbagBean.getEarn_detail().get(1).getUrl_native());
                break;
        }
    }
}
