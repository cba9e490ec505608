/*
 * Shows the results of a goods title search passed in through the launching Intent, paging more
 * results into a list inside a load-more layout. initView reads the query, wires the views and
 * calls getData for the first page. Later pages come from loadMore, driven by the layout's
 * load-more gesture, and both share titleSearchList and the pageMark cursor. When the first
 * request fails or finds nothing, getNoGoodsData swaps to a scroll view that shows a hot-selling
 * list instead.
 */
package com.valrenia.www.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.valrenia.http.HttpClient;
import com.valrenia.www.R;
import com.valrenia.www.model.CouponResponse;
import com.valrenia.www.model.TimedGoodsPage;
import com.valrenia.www.activity.x5webview.ThirdWebViewActivity;
import com.valrenia.www.adapter.CouponAdapter;
import com.valrenia.www.adapter.ProductAdapter;
import com.valrenia.www.customerview.ListViewForScrollView;
import com.valrenia.www.network.AuthAwareCallback;
import com.valrenia.www.network.NetworkRequest;
import com.valrenia.www.util.AppUtils;
import com.valrenia.www.util.JumpRouter;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * Extends CheckLoginActivity, and every request goes through AuthAwareCallback, whose base
 * onResponse and onError are always called first.
 */
public class TitleSearchResultActivity extends CheckLoginActivity {
    private static final int FADE_OUT = 0X001 ;
    ImageView back;
    ListViewForScrollView lvTitleSearch;
    SmartRefreshLayout refreshLayout;
    /**
     * Query text taken from the SEARCH extra and sent URL-encoded as the title parameter.
     */
    private String search;
    CouponResponse titleSearchResultModule;
    TextView tvTips;
    /**
     * Forwarded unchanged as the is_search parameter; 0 when the launching Intent does not set it.
     */
    private int is_search = 0;
    ListViewForScrollView today_goods_lv;
    /**
     * Hot-selling page used by the fallback list; its click handler reads results by position from
     * this field.
     */
    TimedGoodsPage signTodayGoodsBean;
    /**
     * Accumulates every page of results; the adapter is built over this same list, so appending
     * and notifying is enough to show more rows.
     */
    List<CouponResponse.TitleSearchItem> titleSearchList = new ArrayList<>();
    CouponAdapter titleSearchGoodsAdapter;
    ScrollView scrollView;
    TextView ttgwmTitle;
    TextView tv_no_goods;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_title_search_result);
        initView();

    }
    /**
     * Paging cursor sent as page_mark; each non-empty response replaces it with the server's
     * returned value rather than incrementing it.
     */
    private int pageMark = 1;
    /**
     * Intent extra keys read in initView; callers must use SEARCH and IS_SEARCH to pass the query.
     */
    public static final String IS_SEARCH = "is_search";
    private void initView() {
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        tv_no_goods = (TextView) findViewById(R.id.tv_no_goods);
        search = getIntent().getStringExtra(SEARCH);
        is_search = getIntent().getIntExtra(IS_SEARCH,0);
        today_goods_lv = findViewById(R.id.today_goods_lv);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        // Both gestures stay off until getData sees at least one result, so an empty search can
        // never trigger loadMore.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(false);
        back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ttgwmTitle = findViewById(R.id.ttgwm_title);
        ttgwmTitle.setText("搜索内容");
        tvTips = findViewById(R.id.tv_tips);
        lvTitleSearch = (ListViewForScrollView) findViewById(R.id.lv_title_search);
        // getData runs before the listeners are attached, which still works because its callback
        // arrives asynchronously.
        getData();
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                loadMore();
            }
        });
        lvTitleSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(TitleSearchResultActivity.this, ThirdWebViewActivity.class);
                // The coupon share URL is preferred; the plain item URL is used only when the
                // share URL is null or empty.
                if (!TextUtils.isEmpty(titleSearchList.get(position).getCoupon_share_url())) {
                    intent.putExtra("weburl",titleSearchList.get(position).getCoupon_share_url());
                } else {
                    intent.putExtra("weburl",titleSearchList.get(position).getUrl());
                }
                startActivity(intent);
            }
        });
        today_goods_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Builds a deep link with the hot-selling item's id and lets JumpRouter decide
                // where it opens.
                String url = "https://url.goods.example/?jumpType=disclosureDetail&did=" + signTodayGoodsBean.getResult().get(position).getId();
                JumpRouter.JumpPlatfrom(TitleSearchResultActivity.this,url);
            }
        });
    }

    /**
     * Loads the first result page and picks which view to show: the result layout on success, or
     * the fallback scroll view with hot-selling goods.
     */
    private void getData() {
        new NetworkRequest.RequestBuilder()
                .configDefault(HttpClient.get()
                        .url("https://www.goods.example/lsj/v3/tao_goods/by_title?title=" + Uri.encode(search) + "&is_search=" + is_search + "&page_mark=" + pageMark))
                .build()
                .execute(new AuthAwareCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        super.onResponse(response, id);
                        // An empty body is handled like a failure, through the same fallback
                        // branch as an empty result list.
                        if (!TextUtils.isEmpty(response)) {
                            refreshLayout.setVisibility(View.VISIBLE);
                            scrollView.setVisibility(View.GONE);
                            titleSearchResultModule = JSON.parseObject(response,CouponResponse.class);
                            if (titleSearchResultModule != null && !(AppUtils.isEmpty(titleSearchResultModule.getResult()))) {
                                refreshLayout.setEnableLoadMore(true);
                                // Fewer than 20 rows is read as the last page. For example, 12
                                // rows turns load-more back off and marks it as having no more
                                // data, while exactly 20 leaves it enabled.
                                if (titleSearchResultModule.getResult().size() < 20) {
                                    refreshLayout.setEnableLoadMore(false);
                                    refreshLayout.finishLoadMoreWithNoMoreData();
                                }
                                // The cursor from this response is the one loadMore sends next.
                                pageMark = titleSearchResultModule.getPage_mark();
                                tvTips.setVisibility(View.VISIBLE);
                                tvTips.setText("已为您搜索到" + titleSearchResultModule.getTotal() + "个淘宝商品");
                                titleSearchList.addAll(titleSearchResultModule.getResult());
                                // The adapter is created here once, over the shared list, and
                                // loadMore reuses it.
                                titleSearchGoodsAdapter = new CouponAdapter(TitleSearchResultActivity.this,titleSearchList,R.layout.title_search_goods_item);
                                lvTitleSearch.setAdapter(titleSearchGoodsAdapter);
                            } else {
                                // Shows the no-results message and fetches the hot-selling list;
                                // the list appears in the scroll view made visible next.
                                getNoGoodsData();
                                refreshLayout.setVisibility(View.GONE);
                                scrollView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            getNoGoodsData();
                            refreshLayout.setVisibility(View.GONE);
                            scrollView.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        super.onError(call, e, id);
                        // A network error gives the same fallback screen as an empty result.
                        getNoGoodsData();
                        refreshLayout.setVisibility(View.GONE);
                        scrollView.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * Fetches the next page with the current pageMark and appends it. It depends on getData having
     * created titleSearchGoodsAdapter, since load-more is only enabled after that happens.
     */
    private void loadMore() {
        new NetworkRequest.RequestBuilder()
                .configDefault(HttpClient.get()
                        .url("https://www.goods.example/lsj/v3/tao_goods/by_title?title=" + Uri.encode(search) + "&is_search=" + is_search + "&page_mark=" + pageMark))
                .build()
                .execute(new AuthAwareCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        super.onResponse(response, id);
                        // Ends the loading indicator before parsing, so it stops on every
                        // response, empty or not.
                        refreshLayout.finishLoadMore();
                        if (!TextUtils.isEmpty(response)) {
                            titleSearchResultModule = JSON.parseObject(response,CouponResponse.class);
                            if (titleSearchResultModule != null && !(AppUtils.isEmpty(titleSearchResultModule.getResult()))) {
                                pageMark = titleSearchResultModule.getPage_mark();
                                titleSearchList.addAll(titleSearchResultModule.getResult());
                                titleSearchGoodsAdapter.notifyDataSetChanged();
                                // Uses the same under-20 rule as getData to stop further paging
                                // after a short page.
                                if (titleSearchResultModule.getResult().size() < 20 ) {
                                    refreshLayout.finishLoadMoreWithNoMoreData();
                                }
                            } else {
                                // An empty page or an empty body ends paging, so the footer does
                                // not keep asking for more.
                                refreshLayout.finishLoadMoreWithNoMoreData();
                            }
                        } else {
                            refreshLayout.finishLoadMoreWithNoMoreData();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        super.onError(call, e, id);
                        // Errors also end paging, so one failed request stops load-more for the
                        // rest of this screen.
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }
                });
    }

    /**
     * Fills the fallback screen. It puts the query into the no-goods message and loads the first
     * hot-selling page, always with page_mark 0.
     */
    private void getNoGoodsData() {
        tv_no_goods.setText("抱歉没有找到\"(" + search + ")\"相关商品");
        // Failure here is silent: onError only calls the base class, and the hot-selling list
        // stays empty.
        new NetworkRequest.RequestBuilder()
                .configDefault(HttpClient.get().
                        url("https://www.goods.example/lsj/v3/disclosure/hot_sell?page_mark=0"))
                .build()
                .execute(new AuthAwareCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        super.onError(call, e, id);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        super.onResponse(response, id);

                        if (!TextUtils.isEmpty(response)) {
                            signTodayGoodsBean = JSON.parseObject(response,TimedGoodsPage.class);
                            // The adapter is set only for a non-null, non-empty result, so the
                            // list stays blank otherwise.
                            if (signTodayGoodsBean != null && !(AppUtils.isEmpty(signTodayGoodsBean.getResult()))) {
                                today_goods_lv.setAdapter(new ProductAdapter(TitleSearchResultActivity.this,signTodayGoodsBean.getResult(),R.layout.today_goods_item));
                            }
                        }
                    }
                });
    }

    public static final String SEARCH = "search";


}
