/*
 * Hosts five order-status tabs in a ViewPager with a custom tab strip above it, and shows badge
 * counts for orders waiting for payment, shipping and receipt from the my_total endpoint. onCreate
 * builds the pager, the tabs and the counts only when the network is available. Otherwise it hides
 * the content and shows a tip view whose retry runs the same setup once a connection exists. Tab
 * clicks and onPageSelected keep the red underline and the text colours in step with the pager.
 * Empty or failed count responses hide the whole content and show the no-order tip instead.
 */
package com.valrenia.www.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrenia.www.R;
import com.valrenia.www.model.share.OrderRefreshEvent;
import com.valrenia.www.adapter.FragmentsPagerAdapter;
import com.valrenia.www.fragment.OrderFragment;
import com.valrenia.www.fragment.ScreenshotFragment;
import com.valrenia.www.customerview.NetWorkTipView;
import com.valrenia.www.network.AuthAwareCallback;
import com.valrenia.www.network.NetworkRequest;
import com.valrenia.www.util.NetworkUtils;
import com.valrenia.www.util.StatusBarUtils;
import com.valrenia.http.HttpClient;
import okhttp3.Call;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderListNewActivity extends CheckLoginActivity implements ViewPager.OnPageChangeListener {
    /**
     * onPageSelected loops over this list's size and indexes the title arrays with it, so both tab
     * strips in the layout need at least five children.
     */
    private ArrayList<ScreenshotFragment> fragments = new ArrayList<>();
    private int currentPage = 0;
    private LinearLayout linearLayout;
    private LinearLayout titleLayout;
    private ViewPager viewPager;
    private TextView[] title_lines;
    private TextView[] titles;
    private TextView tv_waitpay;
    private TextView tv_waittrans;
    private TextView tv_waitreceipt;
    RelativeLayout orderRl;
    NetWorkTipView netWorkTipView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_list_new);
        // Registering here delivers a sticky OrderRefreshEvent at once, before initTitle has run;
        // the null check in onEvent turns that into a no-op.
        EventBus.getDefault().register(this);
        orderRl = (RelativeLayout) findViewById(R.id.order_rl);
        netWorkTipView = (NetWorkTipView) findViewById(R.id.view_net_tip);
        linearLayout = (LinearLayout) findViewById(R.id.ll_line);
        titleLayout = (LinearLayout) findViewById(R.id.ll_category);
        viewPager = (ViewPager) findViewById(R.id.vp_redbag);
        TextView title = (TextView) findViewById(R.id.ttgwm_title);
        title.setText("我的订单");
        tv_waitpay = (TextView) findViewById(R.id.num1);
        tv_waittrans = (TextView) findViewById(R.id.num2);
        tv_waitreceipt = (TextView) findViewById(R.id.num3);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrderListNewActivity.this.finish();
            }
        });

        // Connectivity is checked once here. If it is missing, setup is deferred to the retry
        // handler below.
        if (NetworkUtils.isNetworkAvailable(this)) {
            initViewPager();
            initTitle();
            StatusBarUtils.setStatusBarColor(this, R.color.my_header_desc);
            StatusBarUtils.StatusBarLightMode(this);
            loadOrderNum();
        } else {
            orderRl.setVisibility(View.GONE);
            netWorkTipView.showEmpty();
            netWorkTipView.setClickTry(new NetWorkTipView.OnClickTryListener() {
                @Override
                public void onClickTry() {
                    // A retry while still offline does nothing, and the tip view stays shown.
                    if (NetworkUtils.isNetworkAvailable(OrderListNewActivity.this)) {
                        orderRl.setVisibility(View.VISIBLE);
                        netWorkTipView.hide();
                        // Repeats the online setup in the same order: the pager first, then the
                        // tabs, then the counts.
                        initViewPager();
                        initTitle();
                        StatusBarUtils.setStatusBarColor(OrderListNewActivity.this, R.color.my_header_desc);
                        StatusBarUtils.StatusBarLightMode(OrderListNewActivity.this);
                        loadOrderNum();
                    }
                }
            });
        }
    }

    /**
     * Counts are fetched again on every OrderRefreshEvent once the tabs are built. Before that, the
     * setup itself loads them.
     */
    @Subscribe(priority = 1000, sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(OrderRefreshEvent event) {
        Log.d("Kai", "receive it");
        if (titles == null) {
            return;
        }
        loadOrderNum();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initViewPager() {
        fragments = new ArrayList<>();
        // Position i in this array is both the pager page and the tab tag, so the order must match
        // the tab strip in the layout.
        String code[] = new String[]{"全部", "待付款", "待发货", "待收货", "退款中"};
        for (int i = 0; i < 5; i++) {
            OrderFragment orderFragment = OrderFragment.newInstance(code[i]);
            fragments.add(orderFragment);
        }
        viewPager.setAdapter(new FragmentsPagerAdapter(getSupportFragmentManager(), fragments));
        viewPager.setOnPageChangeListener(this);
        viewPager.setCurrentItem(0);
        // Keeps up to two pages on each side of the current one alive instead of recreating their
        // fragments.
        viewPager.setOffscreenPageLimit(2);
    }

    private void initTitle() {
        // The length comes from the underline strip; titleLayout is indexed with the same i, so it
        // must have at least as many children.
        final int len = linearLayout.getChildCount();
        title_lines = new TextView[len];
        titles = new TextView[len];
        for (int i = 0; i < len; i++) {
            title_lines[i] = (TextView) ((LinearLayout) linearLayout.getChildAt(i)).getChildAt(0);
            // The index stored as the tag is what the click listener reads to choose the page.
            title_lines[i].setTag(i);
            title_lines[i].setBackgroundColor(getResources().getColor(R.color.white));
            titles[i] = (TextView) ((RelativeLayout) titleLayout.getChildAt(i)).getChildAt(0);
            titles[i].setTag(i);
            titles[i].setTextColor(getResources().getColor(R.color.unselected_name));
            titles[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Changing the page triggers onPageSelected, which does the recolouring, so
                    // the listener itself only moves the pager.
                    viewPager.setCurrentItem((int) v.getTag());
                    currentPage = (int) v.getTag();
                }
            });
        }
        // Marks tab 0 as selected to match setCurrentItem(0) in initViewPager.
        title_lines[0].setBackgroundColor(Color.RED);
        titles[0].setTextColor(getResources().getColor(R.color.selected_name));
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int i) {
        // Every tab is first reset to the unselected look, and then only page i is highlighted.
        for (int j = 0; j < fragments.size(); j++) {
            title_lines[j].setBackgroundColor(getResources().getColor(R.color.white));
            titles[j].setTextColor(getResources().getColor(R.color.unselected_name));
            currentPage = j;
        }
        title_lines[i].setBackgroundColor(Color.RED);
        titles[i].setTextColor(getResources().getColor(R.color.selected_name));
    }

    public void loadOrderNum() {
        new NetworkRequest.RequestBuilder().configDefault(HttpClient.get().url("https://www.shop.example/lsj/v1/order/my_total")).build()
                .execute(new AuthAwareCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        super.onResponse(response, id);
                        // An empty body is treated the same as having no orders.
                        if (!TextUtils.isEmpty(response)) {
                            // Shows the content and hides the tip, which also undoes an earlier
                            // failed load.
                            orderRl.setVisibility(View.VISIBLE);
                            netWorkTipView.hide();
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                JSONObject data = jsonObject.getJSONObject("data");
                                // getString throws JSONException for a missing key, so the badges
                                // set before that key keep their new values and the later ones
                                // stay unchanged.
                                dealNum(data.getString("waitpay"), tv_waitpay);
                                dealNum(data.getString("waittrans"), tv_waittrans);
                                dealNum(data.getString("waitreceipt"), tv_waitreceipt);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            orderRl.setVisibility(View.GONE);
                            netWorkTipView.showEmpty(R.drawable.no_order);
                        }

                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        super.onError(call, e, id);
                        // Any request failure hides the tabs and pages entirely, not just the
                        // badges.
                        orderRl.setVisibility(View.GONE);
                        netWorkTipView.showEmpty(R.drawable.no_order);
                    }
                });
    }

    private void dealNum(String num, TextView textView) {
        // Only the exact string "0" hides the badge, and INVISIBLE keeps its space in the layout.
        // Example: "0" hides it; "12" shows "12".
        if ("0".equals(num)) {
            textView.setVisibility(View.INVISIBLE);
        } else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(num);
        }
    }

}
