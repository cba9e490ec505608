/*
 * Subscription management screen with four tabs (all, category, goods, tag) paged by a ViewPager
 * of SubscribeFragments, whose labels also show per-tab counts loaded from the server. onCreate
 * order matters: initViews looks up every view, and setListener, initViewPager, initTitle and
 * loadOrderNum all use those references. initTitle builds the title and indicator arrays from two
 * layouts' children, and onPageSelected indexes them by fragment position, so each layout needs at
 * least as many children as there are fragments. A sticky EmptyMarkerThree event reloads the
 * counts; because it is sticky, an earlier posted event is delivered during register, which can
 * request the counts twice.
 */
package com.valrenia.www.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrenia.http.HttpClient;
import com.valrenia.www.R;
import com.valrenia.www.adapter.FragmentsPagerAdapter;
import com.valrenia.www.event.EmptyMarkerThree;
import com.valrenia.www.fragment.ScreenshotFragment;
import com.valrenia.www.fragment.SubscribeFragment;
import com.valrenia.www.network.AuthAwareCallback;
import com.valrenia.www.network.NetworkRequest;
import okhttp3.Call;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Descriptioin 订阅管理
 **/
public class SubscribeListActivity extends CheckLoginActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private LinearLayout linearLayout;
    private LinearLayout titleLayout;//布局
    private TextView[] titles;//标题
    private TextView[] title_lines;//指示线
    private ViewPager viewPager;//分页容器
    /**
     * Filled by initViewPager; its size, not the arrays' length, bounds the recolouring loop in
     * onPageSelected.
     */
    private ArrayList<ScreenshotFragment> fragments = new ArrayList<ScreenshotFragment>();
    /**
     * Selected tab index, updated both by title clicks and by onPageSelected.
     */
    private int currentPage = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscribe_list);
        EventBus.getDefault().register(this);
        initViews();
        setListener();
        initViewPager();
        initTitle();
        loadOrderNum();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(priority = 1000, sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(EmptyMarkerThree event) {
        loadOrderNum();
    }

    private void initViewPager() {
        fragments = new ArrayList<ScreenshotFragment>();
        // Label i is passed to fragment i, so page order matches title order; the loop bound 4
        // must match this array's length.
        String titles[] = {"全部", "分类", "商品", "标签"};
        for (int i = 0; i < 4; i++) {
            SubscribeFragment fragment = SubscribeFragment.newInstance(titles[i]);
            fragments.add(fragment);
        }
        viewPager.setAdapter(new FragmentsPagerAdapter(getSupportFragmentManager(), fragments));
        viewPager.setOnPageChangeListener(this);
        viewPager.setCurrentItem(0);
        // Keeps up to two pages on each side of the current one alive, so from page 0 pages 1 and
        // 2 stay loaded.
        viewPager.setOffscreenPageLimit(2);
    }

    private void initTitle() {
        // Each ll_line child is a LinearLayout whose first child is the indicator, and each
        // ll_category child is a RelativeLayout whose first child is the title; both casts are
        // direct, so a different layout structure throws ClassCastException. The position is
        // stored as the tag for the click handler.
        int len = linearLayout.getChildCount();
        title_lines = new TextView[len];
        titles = new TextView[len];
        for (int i = 0; i < len; i++) {
            title_lines[i] = (TextView) ((LinearLayout) linearLayout.getChildAt(i)).getChildAt(0);
            title_lines[i].setTag(i);
            title_lines[i].setBackgroundColor(getResources().getColor(R.color.white));
            titles[i] = (TextView) ((RelativeLayout) titleLayout.getChildAt(i)).getChildAt(0);
            titles[i].setTag(i);
            titles[i].setTextColor(getResources().getColor(R.color.name));
            titles[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Selecting the page fires onPageSelected when the page actually changes, and
                    // that callback does the recolouring.
                    viewPager.setCurrentItem((int) v.getTag());
                    currentPage = (int) v.getTag();
                }
            });
        }
        // Initial highlight matches page 0, the item set in initViewPager before these arrays
        // existed.
        title_lines[0].setBackgroundColor(getResources().getColor(R.color.tabbar_color_selected));
        titles[0].setTextColor(getResources().getColor(R.color.tabbar_color_selected));
    }

    /**
     * The callback writes each count after its label, e.g. all_count "12" gives "全部 12". Fields
     * are written in order, so if the third field is missing a JSONException is caught after the
     * first two labels were already updated.
     */
    private void loadOrderNum() {
        new NetworkRequest.RequestBuilder().configDefault(HttpClient.get()
                .url("https://www.deals-app.example/lsj/v3/favorite/favorite_count")).build()
                .execute(new AuthAwareCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        super.onResponse(response, id);
                        try {
                            JSONObject json = new JSONObject(response);
                            tv_all.setText("全部 " + json.getString("all_count"));
                            tv_cate.setText("分类 " + json.getString("category_count"));
                            tv_goods.setText("商品 " + json.getString("diclosure_count"));
                            tv_flag.setText("标签 " + json.getString("price_count"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        super.onError(call, e, id);
                    }
                });
    }

    private ImageView back;

    private TextView tv_all;
    private TextView tv_cate;
    private TextView tv_goods;
    private TextView tv_flag;

    private void initViews() {
        View titleView = findViewById(R.id.container_title);
        TextView ttgwmTitle = (TextView) titleView.findViewById(R.id.ttgwm_title);
        ttgwmTitle.setText("订阅管理");
        back = (ImageView) titleView.findViewById(R.id.back);
        linearLayout = (LinearLayout) findViewById(R.id.ll_line);
        titleLayout = (LinearLayout) findViewById(R.id.ll_category);
        tv_all = (TextView) findViewById(R.id.tv_all);
        tv_cate = (TextView) findViewById(R.id.tv_cate);
        tv_goods = (TextView) findViewById(R.id.tv_goods);
        tv_flag = (TextView) findViewById(R.id.tv_flag);
        viewPager = (ViewPager) findViewById(R.id.vp_subscribe);
    }

    private void setListener() {
        back.setOnClickListener(this);
    }

    /**
     * Only the back arrow is registered with this listener, so the single case closes the screen.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {
        // Resets every tab to the unselected colours before highlighting page i, so exactly one
        // tab shows as selected.
        for (int m = 0; m < fragments.size(); m++) {
            title_lines[m].setBackgroundColor(getResources().getColor(R.color.white));
            titles[m].setTextColor(getResources().getColor(R.color.name));
        }
        currentPage = i;
        title_lines[i].setBackgroundColor(getResources().getColor(R.color.tabbar_color_selected));
        titles[i].setTextColor(getResources().getColor(R.color.tabbar_color_selected));
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }
}
