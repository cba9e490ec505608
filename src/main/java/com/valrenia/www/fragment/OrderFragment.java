/*
 * Lists the user's orders for one status tab with pull-to-refresh, ten orders making a full page.
 * A tab label from the arguments becomes the status value in the request; refresh fetches page 0
 * and replaces the rows, while loadMore sends the cursor from the last response and appends.
 * Reloads come from onResume, pull-down and each OrderRefreshEvent; a pull-down also posts that
 * event to every registered subscriber, so other instances reload too. The EventBus registration
 * made in onCreate is removed in onDestroy.
 */
package com.valrenia.www.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valrenia.www.R;
import com.valrenia.www.adapter.OrderListAdapter;
import com.valrenia.www.customerview.ListScrollHandler;
import com.valrenia.www.model.coupon.OrderPage;
import com.valrenia.www.model.share.OrderRefreshEvent;
import com.valrenia.www.network.AuthAwareCallback;
import com.valrenia.www.network.NetworkRequest;
import com.valrenia.www.util.AppUtils;
import com.valrenia.http.HttpClient;
import okhttp3.Call;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OrderFragment extends ScreenshotFragment implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {
    private static final String TYPE = "position";
    private PullToRefreshListView refreshListView;
    private View footerView;
    private List<OrderPage.OrderItem> list = new ArrayList<>();
    private OrderListAdapter adapter;
    private Context context;
    private RelativeLayout emptyView;
    private TextView emptyText;
    private ImageView iv_backtoTop;
    private String type = "";
    /**
     * page is the cursor from the last response; mAction 0 makes the next reply replace the rows,
     * 1 makes it append.
     */
    private int page = 0, mAction;


    public static OrderFragment newInstance(String type) {
        OrderFragment fragment = new OrderFragment();
        Bundle bundle = new Bundle();
        bundle.putString(TYPE, type);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Runs on the main thread for each OrderRefreshEvent while registered, reloading page 0.
     */
    @Subscribe(priority = 1000, sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(OrderRefreshEvent event) {
        refresh();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        if (getArguments() != null) {
            type = getArguments().getString(TYPE);
        }
        // Five known tab labels map to status values, the first to an empty status; any other
        // label is sent as it stands.
        if (type.equals("全部")) {
            type = "";
        } else if (type.equals("待付款")) {
            type = "1";
        } else if (type.equals("待发货")) {
            type = "5";
        } else if (type.equals("待收货")) {
            type = "6";
        } else if (type.equals("退款中")) {
            type = "14";
        }
        // The adapter is given list, which loadOrderInfo clears and extends.
        adapter = new OrderListAdapter(list, getActivity());
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragement_order, null);
        initView(view);
        // The adapter from onCreate is attached to the list that initView found.
        refreshListView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume, such as returning from another screen, reloads page 0.
        refresh();
    }

    private void initView(View view) {
        // Uses the activity context stored in onCreate.
        footerView = LayoutInflater.from(context).inflate(R.layout.goods_footer, null);
        emptyView = view.findViewById(R.id.emptyView);
        emptyText = view.findViewById(R.id.emptyText);
        emptyText.setText("还没有订单哦，快去剁手~");
        refreshListView = view.findViewById(R.id.refreshListView);
        iv_backtoTop = view.findViewById(R.id.iv_backtotop);
        AppUtils.setPullToRefreshMode(refreshListView, context);
        refreshListView.setOnRefreshListener(this);
        iv_backtoTop.setOnClickListener(this);
        refreshListView.setOnScrollListener(
            new ListScrollHandler(context, iv_backtoTop, refreshListView.getRefreshableView()));
    }

    /**
     * Both refresh and loadMore end here; the reply is handled by whichever of them set mAction
     * last.
     */
    private void loadOrderInfo(int page_mark) {
        Log.d("Bing", "type==" + type);
        // An empty type still sends status= with no value.
        new NetworkRequest.RequestBuilder()
            .configDefault(
                HttpClient.get().url("https://www.shop.example/lsj/v3/order/list?status=" + type + "&" + "page_mark=" + page_mark)
            ).build()
            .execute(new AuthAwareCallback() {
                @Override
                public void onResponse(String resp, int retCode) {
                    super.onResponse(resp, retCode);
                    // The spinner stops before any branch, so an empty result also ends it.
                    refreshListView.onRefreshComplete();
                    if (mAction == 0) {
                        page = 0;
                        list.clear();
                        // A refresh turns loading more back on.
                        refreshListView.getRefreshableView().removeFooterView(footerView);
                        refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                    }
                    OrderPage orderPage = JSONObject.parseObject(resp, OrderPage.class);
                    // The cursor is stored before the empty check, so it follows even an empty
                    // page.
                    page = orderPage.getPage_mark();
                    // An empty page swaps the list for the empty view and turns pulling off only when
                    // the tab holds no orders; after orders it ends the list as a short page does.
                    if (orderPage.getResult().size() == 0 && list.isEmpty()) {
                        emptyView.setVisibility(View.VISIBLE);
                        refreshListView.setVisibility(View.GONE);
                        refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
                        return;
                    } else if (orderPage.getResult().size() < 10) {
                        // Worked case: 4 orders add the footer and turn pulling off, while 10 keep
                        // both directions; removing the footer before adding it keeps a single
                        // copy across repeated short pages.
                        refreshListView.getRefreshableView().removeFooterView(footerView);
                        refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
                        refreshListView.getRefreshableView().addFooterView(footerView);
                    }
                    emptyView.setVisibility(View.GONE);
                    refreshListView.setVisibility(View.VISIBLE);
                    list.addAll(orderPage.getResult());
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onError(Call request, Exception e, int retCode) {
                    super.onError(request, e, retCode);
                    // A failure only stops the spinner; rows and cursor are kept.
                    refreshListView.onRefreshComplete();
                }
            });
    }

    private void refresh() {
        mAction = 0;
        loadOrderInfo(0);
    }

    private void loadMore() {
        mAction = 1;
        loadOrderInfo(page);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
        // post reaches every registered subscriber, including other OrderFragment instances.
        EventBus.getDefault().post(new OrderRefreshEvent());
        refresh();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
        loadMore();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The back id has no action here.
            case R.id.back:
                break;
            case R.id.iv_backtotop:
                // Jumps the list back to its first row.
                refreshListView.getRefreshableView().setSelection(0);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate, so events stop reaching the fragment once it is
        // destroyed.
        EventBus.getDefault().unregister(this);
    }
}
