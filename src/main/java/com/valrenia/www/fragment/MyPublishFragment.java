/*
 * Shows the user's published items for one status as a pull-to-refresh list, twenty per page.
 * Pull-down sets mAction to 0 so the next response replaces the rows and resets page_mark; pull-up
 * sets 1 so the response is appended, sending page_mark, the cursor the last response returned,
 * for the next page. The first page is requested in onCreate, and its callback fills the list and
 * adapter that initView creates.
 */
package com.valrenia.www.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valrenia.www.R;
import com.valrenia.www.home.GoodsDetail;
import com.valrenia.www.adapter.PublishAdapter;
import com.valrenia.www.model.coupon.PagedList;
import com.valrenia.www.network.AuthAwareCallback;
import com.valrenia.www.network.NetworkRequest;
import com.valrenia.www.util.AppUtils;
import com.valrenia.http.HttpClient;
import okhttp3.Call;

import java.util.ArrayList;
import java.util.List;

public class MyPublishFragment extends ScreenshotFragment implements PullToRefreshBase.OnRefreshListener2<ListView> {
    private PullToRefreshListView listView;
    private View footerView;
    private List<GoodsDetail> mData = new ArrayList<>();
    private PublishAdapter adapter;
    /**
     * Argument key for the status value sent to the server.
     */
    private static final String TYPE = "position";
    private ImageView noPublishes;
    //0为下拉刷新,1为上拉加载
    private int mAction;
    /**
     * Status sent when no arguments are given.
     */
    private String type = "0";
    /**
     * Cursor returned by the last response and sent by the next pull-up.
     */
    int page_mark = 0;
    //首次加载,上拉后置为false
    private boolean isFirstIn = true;

    public static MyPublishFragment newInstance(String type) {
        MyPublishFragment fragment = new MyPublishFragment();
        Bundle bundle = new Bundle();
        bundle.putString(TYPE, type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (getArguments() != null) {
            type = arguments.getString(TYPE);
        }
        loadPublishData(0, type, isFirstIn);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mypublish, null);
        initView(view);
        return view;
    }

    private void initView(View view) {
        listView = view.findViewById(R.id.lv_publish);
        listView.setOnRefreshListener(this);
        AppUtils.setPullToRefreshMode(listView, getActivity());
        //加载底部
        footerView = LayoutInflater.from(getActivity()).inflate(R.layout.goods_footer, null);
        // The adapter is given mData, which the callback clears and extends before calling
        // notifyDataSetChanged.
        adapter = new PublishAdapter(mData, getActivity(), type);
        listView.setAdapter(adapter);
        //显示没有发布的页
        noPublishes = view.findViewById(R.id.iv_nopublish);
        // The list swaps to this image whenever the adapter has no rows.
        listView.setEmptyView(noPublishes);
    }

    private void loadPublishData(int pageMark, String type, final boolean isFirst) {
        // The page size of 20 here must match the full-page check in the callback.
        String url = "https://www.shop.example/lsj/v3/disclosure/my_publish" + "?page_mark=" + pageMark + "&page_size=20&status=" + type;
        new NetworkRequest.RequestBuilder()
            .configDefault(
                HttpClient.get().url(url)
            ).build()
            .execute(new AuthAwareCallback() {
                @Override
                public void onResponse(String resp, int retCode) {
                    super.onResponse(resp, retCode);
                    // Old rows are cleared only when the reply comes, so they stay shown while a
                    // refresh loads.
                    if (mAction == 0) {
                        page_mark = 0;
                        mData.clear();
                    }
                    PagedList data = JSONObject.parseObject(resp, PagedList.class);
                    mData.addAll(data.datas);
                    //如果第一次请求的数据即为空,则只允许下拉刷新
                    if (isFirst && data.datas.size() == 0) {
                        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        adapter.notifyDataSetChanged();
                        listView.onRefreshComplete();
                        return;
                    } else if (data.datas.size() < 20 && data.datas.size() > 0) {
                        // A short page ends the list: 20 rows keep both pull directions, 7 rows
                        // add the footer and turn pulling off, and an empty later page changes no
                        // mode.
                        listView.onRefreshComplete();
                        listView.getRefreshableView().addFooterView(footerView);
                        //不给你刷新了
                        listView.setMode(PullToRefreshBase.Mode.DISABLED);
                    }
                    adapter.notifyDataSetChanged();
                    page_mark = data.page_mark;
                    listView.onRefreshComplete();
                }

                @Override
                public void onError(Call request, Exception e, int retCode) {
                    super.onError(request, e, retCode);
                    // A failure only stops the spinner; rows and page_mark are kept.
                    listView.onRefreshComplete();
                }
            });
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        Log.d("Bing", "下拉刷新的时候调用的方法....请求第一页的数据,清空之前的数据,然后再添加设置适配器");
        mAction = 0;
        loadPublishData(0, type, isFirstIn);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        Log.d("Bing", "上拉刷新的时候调用的方法..page++,然后在请求数据");
        mAction = 1;
        // From the first pull-up on, isFirstIn stays false, so later empty refreshes no longer
        // switch to pull-down-only mode.
        isFirstIn = false;
        loadPublishData(page_mark, type, isFirstIn);
    }
}
