/*
 * Shows a server-fed list of ShareListPage items inside a SmartRefreshLayout that supports both
 * pull-to-refresh and load-more. onCreate binds the views and calls initView, which puts the
 * adapter over resultBeanList, requests the first page and registers both listeners. getData
 * always asks for page mark 0 and replaces the list, while loadMore asks from the stored pageMark
 * and appends. Both take the next cursor from each response that has items, and each outcome,
 * including an empty body or an error, ends the matching refresh or load-more state.
 */
package com.valrenia.www.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.valrenia.http.HttpClient;
import com.valrenia.www.R;
import com.valrenia.www.adapter.ConvertDetailAdapter;
import com.valrenia.www.customerview.ListViewForScrollView;
import com.valrenia.www.customerview.NetWorkTipView;
import com.valrenia.www.model.ShareListPage;
import com.valrenia.www.network.AuthAwareCallback;
import com.valrenia.www.network.NetworkRequest;
import com.valrenia.www.util.AppUtils;
import okhttp3.Call;

import java.util.ArrayList;
import java.util.List;

public class ConvertDetailActivity extends CheckLoginActivity {

    @BindView(R.id.back)
    ImageView back;
    @BindView(R.id.webview_back)
    ImageView webviewBack;
    @BindView(R.id.ttgwm_title)
    TextView ttgwmTitle;
    @BindView(R.id.share)
    ImageView share;
    @BindView(R.id.ttgwm_right)
    TextView ttgwmRight;
    @BindView(R.id.convert_detail)
    ListViewForScrollView convertDetail;
    @BindView(R.id.view_net_tip)
    NetWorkTipView viewNetTip;
    @BindView(R.id.refreshLayout)
        SmartRefreshLayout refreshLayout;
    /**
     * Cursor that loadMore sends as page_mark. It starts at 0 and is replaced by the page_mark of
     * each response that carried items; for example, a first page that answers 20 makes the next
     * load-more request ask for 20.
     */
    private int pageMark = 0;
    ShareListPage convertDetailBean;
    ConvertDetailAdapter convertDetailAdapter;
    /**
     * Rows the adapter is built over. Every change to this list is followed by
     * notifyDataSetChanged so the list view redraws.
     */
    List<ShareListPage.ShareItem> resultBeanList = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_convert_detail);
        // Fills the BindView fields, so it must run before initView touches any of them.
        ButterKnife.bind(this);
        initView();
    }

    private void initView() {
        ttgwmTitle.setText("兑换淘礼金明细");
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(true);
        convertDetailAdapter =new ConvertDetailAdapter(this,resultBeanList);
        convertDetail.setAdapter(convertDetailAdapter);
        // The first page is requested at once, without waiting for a pull gesture.
        getData();
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                loadMore();
            }
        });
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // getData always asks for the first page. The cursor is only replaced once that
                // page arrives, so a failed or empty refresh leaves load-more where it was.
                getData();
            }
        });
    }
    /**
     * Requests the first page and, only if it holds items, swaps it in for the current rows.
     */
    private void getData(){
        new NetworkRequest.RequestBuilder().configDefault(HttpClient.get().url("https://www.shop.example/lsj/v3/goods_tlj/list?page_mark=0")).build()
                .execute(new AuthAwareCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        super.onResponse(response, id);
                        if (!TextUtils.isEmpty(response)) {
                            convertDetailBean = JSON.parseObject(response, ShareListPage.class);
                            if (!AppUtils.isEmpty(convertDetailBean.getResult())) {
                                // Clearing only after a non-empty page has arrived keeps the old
                                // rows on screen when a refresh returns nothing.
                                if (resultBeanList.size() > 0) {
                                    resultBeanList.clear();
                                }
                                resultBeanList.addAll(convertDetailBean.getResult());
                                convertDetailAdapter.notifyDataSetChanged();
                                // Resets the load-more cursor to what follows the first page.
                                pageMark = convertDetailBean.getPage_mark();
                                // Null-checked because the binding's unbind sets this field to
                                // null, and a callback can still arrive after that.
                                if (refreshLayout!=null) {
                                    refreshLayout.finishRefresh();
                                }
                            } else {
                                if (refreshLayout!=null) {
                                    refreshLayout.finishRefresh();
                                }
                            }
                        } else {
                            if (refreshLayout!=null) {
                                refreshLayout.finishRefresh();
                            }
                        }

                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        super.onError(call, e, id);
                        if (refreshLayout!=null) {
                            refreshLayout.finishRefresh();
                        }
                    }
                });
    }
    /**
     * Requests the page after pageMark and appends it. An empty page leaves both the list and the
     * cursor unchanged, so the next load-more asks for the same page again.
     */
    public void loadMore(){
        new NetworkRequest.RequestBuilder().configDefault(HttpClient.get().url("https://www.shop.example/lsj/v3/goods_tlj/list?page_mark=" + pageMark)).build()
                .execute(new AuthAwareCallback() {

                    @Override
                    public void onResponse(String response, int id) {
                        super.onResponse(response, id);
                        if (!TextUtils.isEmpty(response)) {
                            convertDetailBean = JSON.parseObject(response, ShareListPage.class);
                            if (!AppUtils.isEmpty(convertDetailBean.getResult())) {
                                // Appends without clearing, so rows already loaded stay above the
                                // new ones.
                                resultBeanList.addAll(convertDetailBean.getResult());
                                convertDetailAdapter.notifyDataSetChanged();
                                pageMark = convertDetailBean.getPage_mark();
                                if (refreshLayout!=null) {
                                    refreshLayout.finishLoadMore();
                                }
                            } else {
                                if (refreshLayout!=null) {
                                    refreshLayout.finishLoadMore();
                                }
                            }
                        } else {
                            if (refreshLayout!=null) {
                                refreshLayout.finishLoadMore();
                            }
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        super.onError(call, e, id);
                        if (refreshLayout!=null) {
                            refreshLayout.finishLoadMore();
                        }
                    }
                });
    }
    /**
     * Wired by the generated binding through a debouncing click listener, not by the annotation at
     * runtime.
     */
    @OnClick(R.id.back)
    void goBack() {
        finish();
    }
}
