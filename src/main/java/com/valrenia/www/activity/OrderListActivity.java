/*
 * Shows the user's orders in a pull-to-refresh list, fetching pages from the order endpoint with a
 * page_mark cursor. Pull-down calls refresh and pull-up calls loadMore, and both go through
 * loadOrderInfo. Its callback clears or appends to the list that backs the adapter, then stores
 * the page_mark the server returns as the next cursor. An empty first response shows the empty
 * view, and a page shorter than ten items stops further pulling. A sticky PayResult with
 * paySuccess set triggers a refresh; the EventBus registration made in onCreate is undone in
 * onDestroy.
 */
package com.valrenia.www.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valrenia.www.R;
import com.valrenia.www.customerview.ListScrollHandler;
import com.valrenia.www.adapter.OrderListAdapter;
import com.valrenia.www.model.coupon.OrderPage;
import com.valrenia.www.home.PayResult;
import com.valrenia.www.network.AuthAwareCallback;
import com.valrenia.www.network.NetworkRequest;
import com.valrenia.www.util.AppUtils;
import com.valrenia.www.util.StatusBarUtils;
import com.valrenia.http.HttpClient;
import okhttp3.Call;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OrderListActivity extends CheckLoginActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {

    /**
     * 0 means refresh, so the list is cleared before the new page is added. 1 means load more, so
     * the page is appended. The value is captured when the request is sent, so each response
     * applies the action that issued it.
     */
    private int  mAction;
    private PullToRefreshListView refreshListView;
    /**
     * The adapter holds this same list, so it is changed in place and then notifyDataSetChanged is
     * called; assigning a new list here would leave the adapter showing the old one.
     */
    private List<OrderPage.OrderItem> list = new ArrayList<>();
    private OrderListAdapter adapter;
    private ImageView back;
    private ImageView iv_backtoTop;
    private TextView emptyText;
    private RelativeLayout emptyView;
    /**
     * Holds the page_mark from the last response, and loadMore sends it as the cursor. If the
     * server returns page_mark N, the next pull-up requests page_mark=N, while refresh always
     * sends 0.
     */
    private int page = 0;
    /**
     * Stays true until the first loadMore and is never set back, so only responses before any
     * pull-up can show the empty view.
     */
    private boolean isFirstIn = true;
    private View footerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_order_list);
        StatusBarUtils.setStatusBarColor(this, R.color.my_header_desc);
        StatusBarUtils.StatusBarLightMode(this);
        // Registering delivers any sticky PayResult already posted, so a paySuccess event can
        // start a refresh here in addition to the one at the end of onCreate.
        EventBus.getDefault().register(this);
        initView();
        // Created after initView because the list view it is attached to is only found there.
        adapter = new OrderListAdapter(list, this);
        refreshListView.setAdapter(adapter);
        refresh();
    }

    public void initView() {
        View view = findViewById(R.id.container_title);
        footerView= LayoutInflater.from(this).inflate(R.layout.goods_footer,null);
        emptyView = (RelativeLayout) findViewById(R.id.emptyView);
        emptyText = (TextView) findViewById(R.id.emptyText);
        emptyText.setText("还没有订单哦，快去剁手~");
        TextView title = (TextView) view.findViewById(R.id.ttgwm_title);
        title.setText("我的订单");
        back = (ImageView) view.findViewById(R.id.back);
        refreshListView = (PullToRefreshListView) findViewById(R.id.refreshListView);
        iv_backtoTop = (ImageView) findViewById(R.id.iv_backtotop);
        AppUtils.setPullToRefreshMode(refreshListView,this);
        refreshListView.setOnRefreshListener(this);
        back.setOnClickListener(this);
        iv_backtoTop.setOnClickListener(this);
        refreshListView.setOnScrollListener(new ListScrollHandler(this, iv_backtoTop, refreshListView.getRefreshableView()));


    }

    private void loadOrderInfo(int page, final boolean isFirstIn) {
        final int action = mAction;
        final StringBuilder url = new StringBuilder();
        url.append("https://www.shop.example/lsj/v1/order/my");
        url.append("?");
        url.append("page_mark=" + page);
        // Sends a GET with the cursor in the query string; all list and mode changes happen in the
        // callback below.
        new NetworkRequest.RequestBuilder().configDefault(HttpClient.get().url(url.toString())).build().execute(new AuthAwareCallback() {
            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                // Called first so the pull indicator stops even when the empty-result branch
                // returns early.
                refreshListView.onRefreshComplete();
                if (action == 0) {
                    list.clear();
                    // This reset is immediately overwritten by the page_mark parsed below.
                    OrderListActivity.this.page=0;
                } else if (action == 1) {
                }
                OrderPage orderPage = JSONObject.parseObject(response, OrderPage.class);
                OrderListActivity.this.page=orderPage.getPage_mark();
                // After a pull-up has happened, an empty refresh skips this branch: the cleared
                // list stays empty, the footer is added and pulling is disabled, with no empty
                // view.
                if (isFirstIn && orderPage.getResult().size()==0){
                    emptyView.setVisibility(View.VISIBLE);
                    // DISABLED blocks both pull directions, so only a refresh from a PayResult
                    // event can bring a new response and restore pulling.
                    refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
                    return;
                }
                emptyView.setVisibility(View.GONE);
                // Less than a full page: no more data, stop loading and show the footer once
                if (orderPage.getResult().size()<10){
                    ((ListView) refreshListView.getRefreshableView()).removeFooterView(footerView);
                    refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
                    ((ListView) refreshListView.getRefreshableView()).addFooterView(footerView);
                } else {
                    ((ListView) refreshListView.getRefreshableView()).removeFooterView(footerView);
                    // Ten or more items count as a full page, so both pull directions are enabled
                    // again and the footer is dropped.
                    refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                }
                // Example: a refresh returning 10 items leaves 10 rows with pulling on; a loadMore
                // returning 4 more leaves 14 rows, shows the footer and disables pulling.
                list.addAll(orderPage.getResult());
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                // On failure the list, cursor and mode are left as they were.
                refreshListView.onRefreshComplete();
            }
        });
    }

    private void refresh() {
        mAction = 0;
        loadOrderInfo(0, isFirstIn);
    }

    private void loadMore() {
        mAction = 1;
        isFirstIn=false;
        loadOrderInfo(page, isFirstIn);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        refresh();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        loadMore();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.iv_backtotop:
                // Jumps the inner ListView straight to its first row.
                refreshListView.getRefreshableView().setSelection(0);
                break;
            default:
                break;
        }
    }


    @Subscribe(priority = 1000, sticky = true, threadMode = ThreadMode.MAIN)
    public void onRemarkSuccess(PayResult PayResult) {
        if (PayResult.paySuccess) {
            refresh();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
