/*
 * Shows the user's collected goods in a pull-to-refresh list paged by a server page mark, and
 * deletes single entries after confirmation. refresh and loadMore set mAction and call
 * loadSubhomeData. Its response either replaces or extends mData, then decides from the page size
 * whether more pages can be pulled. A CollectListRefreshEvent on the EventBus reloads from the
 * first page; the bus is registered in onCreate and unregistered in onDestroy. Without network at
 * start, the list is hidden behind a retry view.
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
import com.valrenia.www.customerview.ConfirmDialog;
import com.valrenia.www.customerview.ListScrollHandler;
import com.valrenia.www.customerview.NetWorkTipView;
import com.valrenia.www.util.AppUtils;
import com.valrenia.www.util.NetworkUtils;
import com.valrenia.www.util.StatusBarUtils;
import com.valrenia.www.home.GoodsDetail;
import com.valrenia.www.model.PageResult;
import com.valrenia.www.model.home.CollectListRefreshEvent;
import com.valrenia.www.network.AuthAwareCallback;
import com.valrenia.www.network.NetworkRequest;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 我的收藏
 */
public class CollectActivity extends CheckLoginActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView>, FavoriteListAdapter.ItemRemoveListener {

    private PullToRefreshListView refreshListView;

    private FavoriteListAdapter adapter;
    /**
     * Backing list of the adapter; responses and deletions change it and then notify the adapter.
     */
    private List<GoodsDetail> mData = new ArrayList<>();
    private TextView ttgwm_title;

    private ImageView ttgwm_back;
    private NetWorkTipView emptyView;
    private TextView emptyText;
    private ImageView iv_backtoTop;
    /**
     * 0 means refresh (replace the list) and 1 means load more (append). Each request keeps the
     * value it was sent with.
     */
    private int mAction;
    /**
     * Cursor for the next page, where "0" asks for the first page; each successful response
     * overwrites it with the returned page_mark.
     */
    private String pageMark = "0";
    /**
     * Shown under the list once a short page marks the end.
     */
    private View footerView;
    /**
     * True until the first load-more; only while it is true does an empty response show the
     * no_collect image.
     */
    private boolean isFirstIn = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect_footprint);
        initView();
        EventBus.getDefault().register(this);
        if (NetworkUtils.isNetworkAvailable(this)) {
            refresh();
        } else {
            //网络错误时调用这个方法
            refreshListView.setVisibility(View.GONE);
            emptyView.showEmpty();
            // Retry reloads only if a network is now available; otherwise the tip stays on screen.
            emptyView.setClickTry(new NetWorkTipView.OnClickTryListener() {
                @Override
                public void onClickTry() {
                    if (NetworkUtils.isNetworkAvailable(CollectActivity.this)) {
                        refresh();
                        refreshListView.setVisibility(View.VISIBLE);
                        emptyView.hide();
                    }
                }
            });
        }
        ttgwm_title.setText("我的收藏");
        StatusBarUtils.setStatusBarColor(this, R.color.my_header_desc);
        StatusBarUtils.StatusBarLightMode(this);

    }


    private void initView() {
        refreshListView = (PullToRefreshListView) findViewById(R.id.refreshListView);
        refreshListView.setOnRefreshListener(this);
        AppUtils.setPullToRefreshMode(refreshListView, this);
        adapter = new FavoriteListAdapter(mData, this, this);
        refreshListView.setAdapter(adapter);
        ttgwm_title = (TextView) findViewById(R.id.ttgwm_title);
        ttgwm_back = (ImageView) findViewById(R.id.back);
        emptyView = (NetWorkTipView) findViewById(R.id.view_net_tip);
        emptyText = (TextView) findViewById(R.id.emptyText);
        iv_backtoTop = (ImageView) findViewById(R.id.iv_backtotop);
        footerView=LayoutInflater.from(this).inflate(R.layout.goods_footer,null);
        iv_backtoTop.setOnClickListener(this);
        ttgwm_back.setOnClickListener(this);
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

    /**
     * Fetches one page by page_mark; isFirstIn is the value passed at call time.
     */
    private void loadSubhomeData(String page_mark, final boolean isFirstIn) {
        // Snapshot taken at send time. If a load-more is in flight and a refresh starts, the
        // load-more response still appends while the refresh response clears first.
        final int action = mAction;
        new NetworkRequest.RequestBuilder()
                .configDefault(HttpClient.get().url("https://api.shop.example/lsj/v1/user/collections?page_mark=" + page_mark))
                .build().execute(new AuthAwareCallback() {
            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                // A refresh response resets the cursor and drops old rows before adding the new
                // page.
                if (action == 0) {
                    CollectActivity.this.pageMark = "0";
                    mData.clear();
                }
                PageResult result = JSONObject.parseObject(response, PageResult.class);
                mData.addAll(result.getData());
                // An empty first page shows the no_collect image and disables pulling. It returns
                // after notifying the adapter and completing the refresh.
                if (isFirstIn && result.getData().size() == 0) {
                    emptyView.showEmpty(R.drawable.no_collect);
                    refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
                    adapter.notifyDataSetChanged();
                    refreshListView.onRefreshComplete();
                    return;
                } else if (result.getData().size() < 10) {
                    refreshListView.onRefreshComplete();
                    refreshListView.getRefreshableView().removeFooterView(footerView);
                    refreshListView.getRefreshableView().addFooterView(footerView);
                    refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
                } else {
                    refreshListView.getRefreshableView().removeFooterView(footerView);
                    // A full page hides the footer and enables pulling both ways again.
                    refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                }
                adapter.notifyDataSetChanged();
                // The cursor changes only after a successful response; on error the previous
                // page_mark is kept for the next pull-up.
                CollectActivity.this.pageMark = result.getPage_mark();
                refreshListView.onRefreshComplete();
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                // An error only stops the refresh indicator; data and cursor stay as they were.
                refreshListView.onRefreshComplete();
            }
        });
    }

    private void refresh() {
        mAction = 0;
        loadSubhomeData("0", isFirstIn);
    }

    /**
     * A row's star removed a goods from the collections (FavoriteListAdapter): the list reloads
     * from its first page.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CollectListRefreshEvent event) {
        refresh();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void loadMore() {
        mAction = 1;
        // isFirstIn never returns to true, so after one load-more, a later refresh that comes back
        // empty takes the footer branch instead of the empty image.
        isFirstIn = false;
        loadSubhomeData(pageMark, isFirstIn);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_backtotop:
                // Jumps to the top and hides the button.
                refreshListView.getRefreshableView().setSelection(0);
                iv_backtoTop.setVisibility(View.GONE);
                break;
            case R.id.back:
                finish();
                break;
        }
    }

    @Override
    public void clearOneItem(final GoodsDetail mainBean) {
        // Deletion waits for the user's confirmation in ConfirmDialog.
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setOnConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                deleteItem(mainBean);
            }
        });
        dialog.show();
    }

    private void deleteItem(final GoodsDetail mainBean) {
        // The body is the goods' did as text, sent with a DELETE to the all=true collections
        // endpoint.
        String did = mainBean.did + "";
        new NetworkRequest.RequestBuilder().configDefault(HttpClient.delete().requestBody(did).url("https://api.shop.example/lsj/v1/user/collections?all=true"))
                .build().execute(new AuthAwareCallback() {
            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                // On success the row is removed locally without reloading, and pageMark stays
                // unchanged; errors get only AuthAwareCallback's default handling.
                mData.remove(mainBean);
                adapter.notifyDataSetChanged();
            }
        });
    }
}
