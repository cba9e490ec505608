/*
 * Shows a paged list of goods fetched from the footprints endpoint in a pull-to-refresh list, and
 * lets the user delete entries. Pulling down sets mAction to 0 and requests the cursor "0"; the
 * response then clears the list before adding the new page. Pulling up sets mAction to 1 and
 * requests the stored pageMark, so the response appends. Each successful response saves the
 * returned page_mark as the next cursor. A page of fewer than 10 items adds the footer and
 * disables pulling. A successful delete removes the item locally.
 */
package com.valrenia.www.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valrenia.http.HttpClient;
import com.valrenia.www.R;
import com.valrenia.www.adapter.FavoriteListAdapter;
import com.valrenia.www.customerview.ListScrollHandler;
import com.valrenia.www.customerview.NetWorkTipView;
import com.valrenia.www.model.PageResult;
import com.valrenia.www.home.GoodsDetail;
import com.valrenia.www.network.AuthAwareCallback;
import com.valrenia.www.network.NetworkRequest;
import com.valrenia.www.util.AppUtils;
import com.valrenia.www.util.NetworkUtils;
import com.valrenia.www.util.StatusBarUtils;

import okhttp3.Call;

import java.util.ArrayList;
import java.util.List;

public class FootPrintActivity extends CheckLoginActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView>, FavoriteListAdapter.ItemRemoveListener {


    private List<GoodsDetail> mData = new ArrayList<>();
    private FavoriteListAdapter adapter;
    private PullToRefreshListView refreshListView;
    private TextView ttgwm_title;
    private ImageView ttgwm_back;
    /**
     * Paging cursor sent as page_mark; "0" requests the first page.
     */
    private String pageMark = "0";
    /**
     * 0 means the next response replaces the list, 1 means it appends; it is read inside the
     * asynchronous callback.
     */
    private int mAction;
    /**
     * True until the first load-more, and only while it is true does an empty page show the
     * no-footprint placeholder.
     */
    private boolean isFirstIn = true;
    private View footerView;
    private ImageView iv_backtoTop;
    private NetWorkTipView emptyView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect_footprint);
        initView();
        // Offline, the placeholder replaces the list; tapping retry reloads only if the network
        // has become available by then.
        if (NetworkUtils.isNetworkAvailable(this)) {
            loadSubhomeData(pageMark, isFirstIn);
        } else {
            emptyView.showEmpty();
            refreshListView.setVisibility(View.GONE);
            emptyView.setClickTry(new NetWorkTipView.OnClickTryListener() {
                @Override
                public void onClickTry() {
                    if (NetworkUtils.isNetworkAvailable(FootPrintActivity.this)) {
                        loadSubhomeData(pageMark, isFirstIn);
                        emptyView.hide();
                        refreshListView.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
        ttgwm_title.setText("我的足迹");
        StatusBarUtils.setStatusBarColor(this, R.color.my_header_desc);
        StatusBarUtils.StatusBarLightMode(this);
    }

    private void initView() {
        refreshListView = findViewById(R.id.refreshListView);
        refreshListView.setOnRefreshListener(this);
        AppUtils.setPullToRefreshMode(refreshListView, this);
        adapter = new FavoriteListAdapter(mData, this, this);
        refreshListView.setAdapter(adapter);

        ttgwm_title = findViewById(R.id.ttgwm_title);
        ttgwm_back = findViewById(R.id.back);
        iv_backtoTop = findViewById(R.id.iv_backtotop);
        // Inflated once and attached only when a short page shows there is nothing more to load.
        footerView = LayoutInflater.from(this).inflate(R.layout.goods_footer, null);

        ttgwm_back.setOnClickListener(this);
        iv_backtoTop.setOnClickListener(this);

        emptyView = findViewById(R.id.view_net_tip);
        refreshListView.setOnScrollListener(new ListScrollHandler(this, iv_backtoTop, refreshListView.getRefreshableView()));

    }


    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        refresh();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        loadMore();
    }

    private void loadSubhomeData(String pageMark, final boolean isFirstIn) {
        String url = "https://www.shop.example/lsj/v1/user/footprints?page_mark=" + pageMark;
        NetworkRequest request = new NetworkRequest.RequestBuilder().configDefault(HttpClient.get().url(url)).build();
        request.execute(new AuthAwareCallback() {

            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                // Clearing happens inside the response rather than when the pull starts, so the
                // old items stay visible until the new page arrives.
                if (mAction == 0) {
                    FootPrintActivity.this.pageMark = "0";
                    mData.clear();
                }
                PageResult pageResult = JSONObject.parseObject(response, PageResult.class);
                mData.addAll(pageResult.getData());
                // An empty first page shows the placeholder, disables pulling, notifies the adapter,
                // stops the refresh and returns early. The cursor is left unchanged.
                if (isFirstIn) {
                    if (pageResult.getData().size() == 0) {
                        emptyView.showEmpty(R.drawable.no_footprint);
                        refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
                        adapter.notifyDataSetChanged();
                        refreshListView.onRefreshComplete();
                        return;
                    }
                }

                // For example, a page of 7 items adds the footer and disables pulling, while a
                // page of exactly 10 keeps load-more enabled.
                if (pageResult.getData().size() < 10) {
                    refreshListView.onRefreshComplete();
                    refreshListView.getRefreshableView().addFooterView(footerView);
                    refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
                }

                adapter.notifyDataSetChanged();
                FootPrintActivity.this.pageMark = pageResult.getPage_mark();
                refreshListView.onRefreshComplete();
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                // On error only the spinner stops; the list, cursor and mode stay as they were.
                refreshListView.onRefreshComplete();


            }
        });

    }

    private void refresh() {

        mAction = 0;
        // Always requests "0", whatever pageMark holds; isFirstIn is passed unchanged.
        loadSubhomeData("0", isFirstIn);

    }

    private void loadMore() {
        mAction = 1;
        // Never set back to true in this activity, so after one load-more an empty refresh no
        // longer shows the placeholder.
        isFirstIn = false;
        loadSubhomeData(pageMark, isFirstIn);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.iv_backtotop:
                refreshListView.getRefreshableView().setSelection(0);
                break;
        }
    }

    @Override
    public void clearOneItem(GoodsDetail mainBean) {
        deleteItem(mainBean);

    }

    private void deleteItem(final GoodsDetail mainBean) {
        String url = "https://www.shop.example/lsj/v1/user/footprints?all=true";
        // The item's did, converted to a string, is the whole request body.
        String body = mainBean.did + "";
        NetworkRequest request = new NetworkRequest.RequestBuilder().configDefault(HttpClient.delete().requestBody(body).url(url)).build();
        request.execute(new AuthAwareCallback() {

            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                // The list entry is removed only after the server call succeeds.
                mData.remove(mainBean);
                adapter.notifyDataSetChanged();
            }
        });
    }
}
