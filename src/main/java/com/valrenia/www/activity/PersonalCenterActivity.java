/*
 * Shows the current user's profile header above a paged list of that user's disclosures, with
 * pull-down refresh and pull-up load-more. Both gestures go through loadUserDisclosure, which
 * records mAction at send time so its callback knows whether to replace the list or append to it.
 * The page field holds the server's page_mark for the next load-more, and a load-more response
 * whose page no longer matches it is dropped. isFirstIn limits the empty-state image to refreshes
 * made before any load-more.
 */
package com.valrenia.www.activity;

import android.net.Uri;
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
import com.valrenia.www.adapter.PersonalCenterAdapter;
import com.valrenia.www.model.UserInfo;
import com.valrenia.www.model.coupon.DisclosureData;
import com.valrenia.www.network.AuthAwareCallback;
import com.valrenia.www.network.NetworkRequest;
import com.valrenia.www.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class PersonalCenterActivity extends CheckLoginActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {


    private PullToRefreshListView refreshListView;
    /**
     * The adapter reads this same list instance, so it is changed in place and followed by
     * notifyDataSetChanged rather than being replaced.
     */
    private List<DisclosureData.DisclosureItem> list = new ArrayList<>();
    private int page;
    private View headerView;
    private View footView;
    private ImageView iv_icon;
    private TextView tv_name;
    private TextView tv_focus;
    private PersonalCenterAdapter adapter;
    private ImageView emptyView;
    /**
     * Cleared by the first load-more and never set back, so after that an empty page never shows
     * the empty view.
     */
    private boolean isFirstIn = true;
    // 0: refresh, 1: load more
    private int mAction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_center);
        adapter = new PersonalCenterAdapter(list, this);
        initView();
        loadUserInfo();
        refresh();
    }


    private void initView() {
        // Inflated without a parent because addHeaderView attaches it to the list.
        headerView = LayoutInflater.from(this).inflate(R.layout.personal_center_header, null);
        emptyView = (ImageView) findViewById(R.id.emptyView);
        footView = LayoutInflater.from(this).inflate(R.layout.goods_footer, null);
        iv_icon = (ImageView) headerView.findViewById(R.id.userIcon);
        tv_name = (TextView) headerView.findViewById(R.id.userName);
        tv_focus = (TextView) headerView.findViewById(R.id.focus);
        refreshListView = (PullToRefreshListView) findViewById(R.id.refreshListView);
        AppUtils.setPullToRefreshMode(refreshListView, this);
        // The header is added before setAdapter, an order older ListView versions require.
        refreshListView.getRefreshableView().addHeaderView(headerView);
        refreshListView.setAdapter(adapter);
        refreshListView.setOnRefreshListener(this);
    }

    private void loadUserInfo() {
        NetworkRequest request = new NetworkRequest.RequestBuilder().
                configDefault(HttpClient.get()
                        .url("https://api.example/lsj/v1/user/detail/0")
                ).build();
        request.execute(new AuthAwareCallback() {
            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                UserInfo userInfo = JSONObject.parseObject(response, UserInfo.class);
                initHeader(userInfo);
            }
        });
    }

    private void loadUserDisclosure(int page, final boolean isFirstIn) {
        // Captured now because mAction can change before the response arrives if the user pulls
        // again.
        final int action = mAction;
        final int requestPage = page;
        NetworkRequest request = new NetworkRequest.RequestBuilder().
                configDefault(HttpClient.get()
                        .url("https://api.example/lsj/v1/user/0/disclosures?page_mark=" + page)
                ).build();
        request.execute(new AuthAwareCallback() {
            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                // The spinner is stopped first so it also ends for a response that is then
                // dropped.
                refreshListView.onRefreshComplete();
                // A load-more whose requested page no longer equals the current page mark is
                // stale, for example because a refresh finished in the meantime and moved page, so
                // its rows are discarded.
                if (action == 1 && requestPage != PersonalCenterActivity.this.page) {
                    return;
                }
                // The action is captured when the request is sent. A
                // refresh resets page to 0 before the server's page_mark replaces it below.
                if (action == 0) {
                    PersonalCenterActivity.this.page = 0;
                } else if (action == 1) {
                }
                DisclosureData disclosureData = JSONObject.parseObject(response, DisclosureData.class);
                // Only a refresh made before any load-more that returns zero items shows the empty
                // image, and it also disables pulling in both directions.
                if (isFirstIn && disclosureData.getData().size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
                } else {
                    // The footer is removed before it may be added again, so it is never attached
                    // twice.
                    refreshListView.getRefreshableView().removeFooterView(footView);
                    // Fewer than 10 rows is treated as the end and marked with the footer. For
                    // example, 7 rows add it and 10 rows leave it off.
                    if (disclosureData.getData().size() < 10) {
                        refreshListView.getRefreshableView().addFooterView(footView);
                    }
                    if (action == 0) {
                        list.clear();
                    }
                    list.addAll(disclosureData.getData());
                    PersonalCenterActivity.this.page = disclosureData.getPage_mark();
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(okhttp3.Call call, Exception e, int id) {
                super.onError(call, e, id);
                refreshListView.onRefreshComplete();
            }
        });
    }


    private void initHeader(UserInfo userInfo) {
        Uri uri = Uri.parse(userInfo.avatar);
        iv_icon.setImageURI(uri);
        tv_name.setText(userInfo.name);
        // The tab characters space the follow count and the fan count apart on one line.
        tv_focus.setText("关注：" + userInfo.follow_count + "\t\t\t\t粉丝：" + userInfo.fans_count);
    }


    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        refresh();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        loadMore();
    }


    private void refresh() {
        mAction = 0;
        loadUserDisclosure(0, isFirstIn);
    }

    private void loadMore() {
        mAction = 1;
        isFirstIn = false;
        // Sends the page_mark saved from the last accepted response.
        loadUserDisclosure(page, isFirstIn);
    }
}
