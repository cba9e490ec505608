/*
 * Searches goods by title through a paged endpoint and lists them, falling back to a "no results"
 * line over a hot-goods list. getData loads the first page once the view is bound and appends it
 * to titleSearchList. refreshData reruns a search from page mark 0 and replaces the list. loadMore
 * is driven by the refresh layout's load-more gesture and fetches the next page with the pageMark
 * returned by the previous response. All three share pageMark, search and titleSearchList, and
 * treat a page of fewer than 20 items as the last. An empty, unparsable or failed first-page
 * response hides the result layout, shows scrollView and calls getNoGoodsData.
 */
package com.valrenia.www.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.valrenia.http.HttpClient;
import com.valrenia.www.R;
import com.valrenia.www.activity.x5webview.ThirdWebViewActivity;
import com.valrenia.www.adapter.NewTmallSearchAdapter;
import com.valrenia.www.adapter.ProductAdapter;
import com.valrenia.www.customerview.ListViewForScrollView;
import com.valrenia.www.model.CouponResponse;
import com.valrenia.www.model.TimedGoodsPage;
import com.valrenia.www.network.AuthAwareCallback;
import com.valrenia.www.network.NetworkRequest;
import com.valrenia.www.util.AppUtils;
import com.valrenia.www.util.JumpRouter;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class SearchResultFragment2 extends Fragment {
    private static final int FADE_OUT = 1;
    ListViewForScrollView lvTitleSearch;
    SmartRefreshLayout refreshLayout;

    /**
     * Starts at 1 and is replaced by the server's page_mark after each non-empty page. It is sent
     * back on the next getData or loadMore request.
     */
    private int pageMark = 1;
    public static final String SEARCH = "search";
    public static final String IS_SEARCH = "is_search";
    /**
     * Passed unchanged in every search request's query string; 0 unless the arguments set it.
     */
    private int is_search = 0;

    private String search;

    /**
     * Kept so the today-goods click handler can map a list position to the item's id.
     */
    TimedGoodsPage signTodayGoodsBean;
    ListViewForScrollView today_goods_lv;
    ScrollView topScrollView;
    NewTmallSearchAdapter titleSearchGoodsAdapter;
    CouponResponse titleSearchResultModule;
    /**
     * The one list the result adapters are built over. Appends, clears and notifications all act
     * on this instance.
     */
    List<CouponResponse.TitleSearchItem> titleSearchList = new ArrayList<>();

    ScrollView scrollView;
    TextView tv_no_goods;


    /**
     * Packs the search term and the is_search flag into arguments that onCreate reads back.
     */
    public static SearchResultFragment2 newInstance(String search,int is_search) {
        SearchResultFragment2 fragment = new SearchResultFragment2();
        Bundle args = new Bundle();
        args.putString(SEARCH, search);
        args.putInt(IS_SEARCH, is_search);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments()!=null){
            search = getArguments().getString(SEARCH);
            is_search = getArguments().getInt(IS_SEARCH,0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tmall_search_result,container,false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        scrollView = (ScrollView) view.findViewById(R.id.scrollView);
        topScrollView = (ScrollView) view.findViewById(R.id.scroll_view);
        tv_no_goods = (TextView) view.findViewById(R.id.tv_no_goods);
        //今日优券
        today_goods_lv = (ListViewForScrollView) view.findViewById(R.id.today_goods_lv);
        //淘宝商品
        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refreshLayout);
        // Refresh stays off. Load-more starts off and is switched on only when getData or
        // refreshData receives a full page.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(false);
        lvTitleSearch = (ListViewForScrollView) view.findViewById(R.id.lv_title_search);
        // Requests the first page as soon as the views are found, using the search term from the
        // arguments.
        getData(search);



        refreshLayout.setOnLoadMoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore(com.scwang.smartrefresh.layout.api.RefreshLayout refreshlayout) {
                loadMore();
            }
        });

        lvTitleSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getContext(), ThirdWebViewActivity.class);
                // Prefers the coupon share URL and uses the plain item URL only when the share URL
                // is null or empty.
                if (!TextUtils.isEmpty(titleSearchList.get(position).getCoupon_share_url())){
                    intent.putExtra("weburl", titleSearchList.get(position).getCoupon_share_url());
                }else {
                    intent.putExtra("weburl", titleSearchList.get(position).getUrl());
                }

                startActivity(intent);
            }
        });

        today_goods_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Builds an internal link from the clicked hot item's id and lets JumpRouter open
                // it. This needs signTodayGoodsBean, which only getNoGoodsData fills.
                String url = "https://url.shop.example/?jumpType=disclosureDetail&did=" + signTodayGoodsBean.getResult().get(position).getId();
                JumpRouter.JumpPlatfrom(getContext(),url);
            }
        });
    }

    /**
     * Updates search so that loadMore and the no-results message use this term. The current
     * pageMark is sent and results are appended, so a second call adds a page instead of replacing
     * the list.
     */
    public void getData(String search){
        this.search = search;
        NetworkRequest networkRequest = new NetworkRequest.RequestBuilder()
                .configDefault(HttpClient.get().url("https://www.shop.example/lsj/v3/tao_goods/by_title?title=" + Uri.encode(search) + "&is_search=" +is_search+ "&page_mark=" + pageMark))
                .build();
        networkRequest.execute(new AuthAwareCallback() {
            @Override
            public void onResponse(String s, int i) {
                super.onResponse(s, i);

                // A non-empty body shows the result layout before parsing. A JSONException becomes
                // null and falls into the empty branch below.
                if (!TextUtils.isEmpty(s)){
                    refreshLayout.setVisibility(View.VISIBLE);
                    scrollView.setVisibility(View.GONE);

                    //淘宝商品信息
                    try {
                        titleSearchResultModule = JSON.parseObject(s, CouponResponse.class);
                    } catch (JSONException e) {
                        titleSearchResultModule = null;
                    }
                    if (titleSearchResultModule == null || AppUtils.isEmpty(titleSearchResultModule.getResult())){
                        getNoGoodsData();
                        refreshLayout.setVisibility(View.GONE);
                        scrollView.setVisibility(View.VISIBLE);
                    }else{
                        // Enabled first and then disabled for a short page. For example, 12 items
                        // ends paging, while 20 items leaves load-more on.
                        refreshLayout.setEnableLoadMore(true);
                        if (titleSearchResultModule.getResult().size() < 20){
                            refreshLayout.setEnableLoadMore(false);
                            refreshLayout.finishLoadMoreWithNoMoreData();
                        }
                        pageMark = titleSearchResultModule.getPage_mark();
                        titleSearchList.addAll(titleSearchResultModule.getResult());
                        // A new adapter is created over the same list on every first-page load.
                        titleSearchGoodsAdapter = new NewTmallSearchAdapter(titleSearchList,getContext());
                        lvTitleSearch.setAdapter(titleSearchGoodsAdapter);
                    }

                }else{
                    getNoGoodsData();
                    refreshLayout.setVisibility(View.GONE);
                    scrollView.setVisibility(View.VISIBLE);
                }


            }

            @Override
            public void onError(Call call, Exception e, int i) {
                super.onError(call, e, i);
                getNoGoodsData();
                refreshLayout.setVisibility(View.GONE);
                scrollView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Starts a fresh search. Scrolling the top view up is posted so that it runs after pending
     * layout. page_mark is always 0, and the list is cleared before the new results are added.
     */
    public void refreshData(String search){
        topScrollView.post(new Runnable() {
            @Override
            public void run() {
                topScrollView.fullScroll(ScrollView.FOCUS_UP);
            }
        });
        this.search = search;
        NetworkRequest networkRequest = new NetworkRequest.RequestBuilder()
                .configDefault(HttpClient.get().url("https://www.shop.example/lsj/v3/tao_goods/by_title?title=" + Uri.encode(search) + "&is_search=" +is_search+ "&page_mark=" + 0))
                .build();
        networkRequest.execute(new AuthAwareCallback() {
            @Override
            public void onResponse(String s, int i) {
                super.onResponse(s, i);

                if (!TextUtils.isEmpty(s)){
                    refreshLayout.setVisibility(View.VISIBLE);
                    scrollView.setVisibility(View.GONE);

                    //淘宝商品信息
                    try {
                        titleSearchResultModule = JSON.parseObject(s, CouponResponse.class);
                    } catch (JSONException e) {
                        titleSearchResultModule = null;
                    }
                    if (titleSearchResultModule == null || AppUtils.isEmpty(titleSearchResultModule.getResult())){
                        getNoGoodsData();
                        refreshLayout.setVisibility(View.GONE);
                        scrollView.setVisibility(View.VISIBLE);
                    }else{
                        if (titleSearchResultModule.getResult().size() < 20){
                            refreshLayout.setEnableLoadMore(false);
                            refreshLayout.finishLoadMoreWithNoMoreData();
                        }else{
                            refreshLayout.setEnableLoadMore(true);
                            refreshLayout.setNoMoreData(false);
                        }
                        pageMark = titleSearchResultModule.getPage_mark();
                        titleSearchList.clear();
                        titleSearchList.addAll(titleSearchResultModule.getResult());
                        titleSearchGoodsAdapter = new NewTmallSearchAdapter(titleSearchList,getContext());
                        lvTitleSearch.setAdapter(titleSearchGoodsAdapter);
                    }

                }else{
                    getNoGoodsData();
                    refreshLayout.setVisibility(View.GONE);
                    scrollView.setVisibility(View.VISIBLE);
                }


            }

            @Override
            public void onError(Call call, Exception e, int i) {
                super.onError(call, e, i);
                getNoGoodsData();
                refreshLayout.setVisibility(View.GONE);
                scrollView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Continues the last search using the pageMark and search term stored by getData or
     * refreshData.
     */
    private void loadMore(){
        NetworkRequest networkRequest = new NetworkRequest.RequestBuilder()
                .configDefault(HttpClient.get().url("https://www.shop.example/lsj/v3/tao_goods/by_title?title=" + Uri.encode(search) + "&is_search=" +is_search+ "&page_mark=" + pageMark))
                .build();
        networkRequest.execute(new AuthAwareCallback() {

            @Override
            public void onResponse(String s, int i) {
                super.onResponse(s, i);
                //淘宝商品信息
                refreshLayout.finishLoadMore();

                if (!TextUtils.isEmpty(s)){
                    try {
                        titleSearchResultModule = JSON.parseObject(s, CouponResponse.class);
                    } catch (JSONException e) {
                        titleSearchResultModule = null;
                    }
                    if (titleSearchResultModule == null || AppUtils.isEmpty(titleSearchResultModule.getResult())){
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }else{
                        pageMark = titleSearchResultModule.getPage_mark();
                        titleSearchList.addAll(titleSearchResultModule.getResult());
                        // Notifies the existing adapter instead of rebuilding it, so getData or
                        // refreshData must have created it first.
                        titleSearchGoodsAdapter.notifyDataSetChanged();
                        if (titleSearchResultModule.getResult().size() < 20){
                            refreshLayout.finishLoadMoreWithNoMoreData();
                        }
                    }
                }else{
                    refreshLayout.finishLoadMoreWithNoMoreData();
                }

            }

            @Override
            public void onError(Call call, Exception e, int i) {
                super.onError(call, e, i);
                // A failed page is shown as the end of the data. refreshData can re-enable paging
                // later.
                refreshLayout.finishLoadMoreWithNoMoreData();

            }
        });
    }

    /**
     * Shows the no-results message quoting the current term, then requests page 0 of the hot-sell
     * list from a separate host. The hot list is filled only for a non-empty result, and with no
     * onError override a failure leaves it as it was.
     */
    private void getNoGoodsData(){
        tv_no_goods.setText("没有找到与\"" + search + "\"相关的结果");
        // Under it, the hot goods, as the title search screen shows them.
        new NetworkRequest.RequestBuilder()
                .configDefault(HttpClient.get().url("https://www.goods.example/lsj/v3/disclosure/hot_sell?page_mark=0"))
                .build()
                .execute(new AuthAwareCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        super.onResponse(response, id);
                        signTodayGoodsBean = JSON.parseObject(response, TimedGoodsPage.class);
                        if (signTodayGoodsBean != null && !AppUtils.isEmpty(signTodayGoodsBean.getResult())) {
                            today_goods_lv.setAdapter(new ProductAdapter(getContext(), signTodayGoodsBean.getResult(), R.layout.today_goods_item));
                        }
                    }
                });
    }
}
