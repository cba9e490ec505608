/*
 * Profile page for the user whose uid arrives in the intent. The header holds the avatar, counts,
 * signature and a follow button, and below it is a list of that user's published items loaded page
 * by page. onCreate builds both headers into MyListView, then starts the first page and the
 * profile request side by side; only load-more is enabled. loadPublishData is guarded by
 * isLoading, advances with the page_mark from each response, and sets isEnd once a short page
 * arrives. The follow button depends on personInfo, which stays null until getInfo succeeds.
 */
package com.valrenia.www.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.valrenia.http.HttpClient;
import com.valrenia.www.BaseApplication;
import com.valrenia.www.R;
import com.valrenia.www.activity.materialpublish.SimplePublishActivity;
import com.valrenia.www.adapter.PersonalPublishAdapter;
import com.valrenia.www.customerview.MyListView;
import com.valrenia.www.model.UserInfo;
import com.valrenia.www.model.UserProfile;
import com.valrenia.www.model.coupon.PagedList;
import com.valrenia.www.home.GoodsDetail;
import com.valrenia.www.network.AuthAwareCallback;
import com.valrenia.www.network.NetworkRequest;
import com.valrenia.www.util.AppUtils;
import com.valrenia.www.util.PrefsStore;

import java.util.ArrayList;
import java.util.List;

public class PersonalPublishActivity extends CheckLoginActivity implements View.OnClickListener {

    private MyListView listView;
    private PersonalPublishAdapter adapter;
    private List<GoodsDetail> mData = new ArrayList<>();
    private ImageView headerImg;
    private TextView name;
    private TextView collectionCount;
    private TextView friend_num;
    private TextView sellCount;
    /**
     * Next page to request. 0 means the first page, which also clears mData, and every response
     * overwrites this value with the server's page_mark.
     */
    private int page_mark = 0;
    private int page_size = 10;
    /**
     * Set once a page returns fewer than page_size items or none. After that, load-more gestures
     * finish at once without sending a request.
     */
    private boolean isEnd = false;
    /**
     * Blocks overlapping page requests. It is reset in both onResponse and onError, so a failed
     * request does not stop later loads.
     */
    private boolean isLoading = false;
    private SmartRefreshLayout refreshLayout;
    private LinearLayout layoutNoPublish;
    private TextView noPublish;
    private TextView goPublish;
    private View header;
    private String uid;
    private TextView tv_focus;

    /**
     * Size of the app-wide scanHis at creation time; onResume compares against it to see whether
     * entries were added while the page was in the background.
     */
    private int scanCount;
    private TextView tv_sign;
    /**
     * Null until getInfo's response is parsed, and the follow handler returns early while it is
     * null.
     */
    private UserProfile personInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_publish);
        this.uid = getIntent().getStringExtra("uid");
        initView();
        // Pull-down refresh is turned off, so new pages only come through load-more.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                if (isEnd) {
                    // finishLoadMore with noMoreData true puts the layout into its all-loaded
                    // state instead of requesting again.
                    refreshLayout.finishLoadMore(200, true, true);
                } else {
                    loadPublishData();
                }
            }
        });
        int px = AppUtils.getScreenWidth(this);
        // The header height is 250/375 of the screen width. For example, a 1080 px wide screen
        // gives 1080*250/375 = 720 px.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(px, px * 250 / 375);
        params.gravity = Gravity.BOTTOM;
        header.setLayoutParams(params);
        listView.getHeaderView().setImageResource(R.drawable.bg_header_personal_publish);
        listView.getHeaderView().setScaleType(ImageView.ScaleType.CENTER_CROP);
        listView.getHeaderContainer().addView(header);
        View itemHeader = LayoutInflater.from(this).inflate(R.layout.item_publish_title, null);
        layoutNoPublish = (LinearLayout) itemHeader.findViewById(R.id.layout_no_publish);
        noPublish = (TextView) itemHeader.findViewById(R.id.no_publish);
        goPublish = (TextView) itemHeader.findViewById(R.id.go_publish);
        goPublish.setOnClickListener(this);
        // A second header holds the section title and the empty-state views that loadPublishData
        // shows or hides.
        listView.addHeaderView(itemHeader);
        adapter = new PersonalPublishAdapter(mData, this, "");
        listView.setAdapter(adapter);
        loadPublishData();
        getInfo();
        // Snapshot taken once the list is set up, so onResume has a baseline for the comparison.
        scanCount = BaseApplication.getInstance().scanHis.size();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rows are only rebound when the scan history size has changed; an unchanged size skips
        // the redraw.
        if (scanCount != BaseApplication.getInstance().scanHis.size()) {
            adapter.notifyDataSetChanged();
        }
    }

    private void initView() {
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        listView = (MyListView) findViewById(R.id.list_view);
        header = LayoutInflater.from(this).inflate(R.layout.header_personal_publish, null);
        headerImg = (ImageView) header.findViewById(R.id.user_icon);
        name = (TextView) header.findViewById(R.id.name);
        collectionCount = (TextView) header.findViewById(R.id.collection_count);
        friend_num = (TextView) header.findViewById(R.id.friend_num);
        sellCount = (TextView) header.findViewById(R.id.sell_count);
        header.findViewById(R.id.btnBack).setOnClickListener(this);
        tv_focus = (TextView) header.findViewById(R.id.tv_focus);
        tv_focus.setOnClickListener(this);
        tv_sign = (TextView) header.findViewById(R.id.tv_sign);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.go_publish:
                // The actual action sits in the onLogin callback given to
                // LoginActivity.checkLogin, and following uses the same pattern.
                LoginActivity.checkLogin(this, new LoginActivity.LoginCallback() {
                    @Override
                    public void onLogin() {
                        Intent intent = new Intent();
                        intent.setClass(PersonalPublishActivity.this, SimplePublishActivity.class);
                        startActivity(intent);
                    }
                });
                break;
            case R.id.btnBack:
                finish();
                break;
            case R.id.tv_focus:
                LoginActivity.checkLogin(this, new LoginActivity.LoginCallback() {
                    @Override
                    public void onLogin() {
                        // The profile may not have loaded yet, and the tap is ignored in that
                        // case.
                        if (personInfo == null) {
                            return;
                        }
                        // The current follow state picks the request: a user already followed gets
                        // follow=0, any other user gets follow=1.
                        if (personInfo.has_followed) {
                            cancleFocus(personInfo.id);
                        } else {
                            confirmFocus(personInfo.id);
                        }
                    }
                });
                break;
        }


    }

    private void cancleFocus(String uid) {
        // follower is the logged-in user's uid read from PrefsStore, uid is the viewed profile's
        // id, and follow=0 removes the follow.
        String urlString = "https://api.example/lsj/v3/user_follow?uid=" + uid + "&follower=" + PrefsStore.getmUser(this).uid + "&follow=0";
        NetworkRequest request = new NetworkRequest.RequestBuilder().
                configDefault(HttpClient.post()
                        .url(urlString)
                ).build();
        request.execute(new AuthAwareCallback() {
            @Override
            public void onError(okhttp3.Call call, Exception e, int id) {
                super.onError(call, e, id);
            }

            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                // The button and has_followed change only after the server answers, so an error
                // leaves both unchanged.
                tv_focus.setText("关注");
                tv_focus.setTextColor(getResources().getColor(R.color.bg_line));
                tv_focus.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_focus_no));
                personInfo.has_followed = false;
            }
        });
    }

    private void confirmFocus(String uid) {
        // Same request as cancleFocus except for follow=1, which adds the follow.
        String urlString = "https://api.example/lsj/v3/user_follow?uid=" + uid + "&follower=" + PrefsStore.getmUser(this).uid + "&follow=1";
        NetworkRequest request = new NetworkRequest.RequestBuilder().
                configDefault(HttpClient.post()
                        .url(urlString)
                ).build();
        request.execute(new AuthAwareCallback() {
            @Override
            public void onError(okhttp3.Call call, Exception e, int id) {
                super.onError(call, e, id);
            }

            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                tv_focus.setText("已关注");
                tv_focus.setTextColor(getResources().getColor(R.color.color_item_title));
                tv_focus.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_focus_yes));
                personInfo.has_followed = true;
            }
        });
    }

    private void loadPublishData() {
        // Ignores a load triggered while another page is still in flight.
        if (isLoading) return;
        isLoading = true;
        String urlString = "https://api.example/lsj/v3/disclosure/user_publish?uid=" + uid + "&page_mark=" + page_mark + "&page_size=" + page_size;
        NetworkRequest request = new NetworkRequest.RequestBuilder().configDefault(HttpClient.get().url(urlString)).build();
        request.execute(new AuthAwareCallback() {
            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                Log.e("123", "response: " + response);
                // The first page replaces any rows shown earlier.
                if (page_mark == 0) {
                    mData.clear();
                }
                PagedList list = JSONObject.parseObject(response, PagedList.class);
                if (list.datas != null && list.datas.size() > 0) {
                    mData.addAll(list.datas);
                    adapter.notifyDataSetChanged();
                } else if (page_mark == 0) {
                    layoutNoPublish.setVisibility(View.VISIBLE);
                    refreshLayout.setEnableLoadMore(false);
                    UserInfo userInfo = PrefsStore.getmUser(PersonalPublishActivity.this);
                    // If the viewed uid matches the stored user's uid, this is the user's own
                    // page, so it shows the publish prompt; otherwise it shows a third-person
                    // message and hides the button.
                    if (userInfo != null && userInfo.uid != null && PersonalPublishActivity.this.uid.equals(userInfo.uid)) {
                        noPublish.setText("您还没发布爆料");
                        goPublish.setVisibility(View.VISIBLE);
                    } else {
                        noPublish.setText("他还没发布爆料");
                        goPublish.setVisibility(View.GONE);
                    }
                }
                // A short or missing page ends paging. With page_size 10, a page of 6 items sets
                // isEnd and a page of 10 does not.
                if (list.datas == null || list.datas.size() < page_size) {
                    isEnd = true;
                }
                page_mark = list.page_mark;
                isLoading = false;
                // Ends the load-more animation after 200 ms as a success. The all-loaded state is
                // shown on the next gesture through the isEnd branch in onCreate.
                refreshLayout.finishLoadMore(200, true, false);
            }

            @Override
            public void onError(okhttp3.Call call, Exception e, int id) {
                super.onError(call, e, id);
                isLoading = false;
                // The failure is reported to the layout, and page_mark is unchanged, so the next
                // gesture asks for the same page again.
                refreshLayout.finishLoadMore(200, false, false);
            }
        });
    }

    /**
     * Runs only after getInfo has set personInfo. The avatar is loaded only for a non-empty icon,
     * an empty signature gets placeholder text, and the follow button takes the same text, colour
     * and background that the follow requests apply.
     */
    private void initInfo() {
        if (!TextUtils.isEmpty(personInfo.icon)) {
            Uri uri = Uri.parse(personInfo.icon);
            headerImg.setImageURI(uri);
        }
        name.setText(personInfo.nick);
        collectionCount.setText(personInfo.collection_count);
        friend_num.setText(personInfo.fans_count);
        sellCount.setText(personInfo.sell_count);
        if (AppUtils.isEmpty(personInfo.autograph)) {
            tv_sign.setText("Ta还没有签名信息哦～");
        } else {
            tv_sign.setText(personInfo.autograph);
        }
        if (personInfo.has_followed) {
            tv_focus.setText("已关注");
            tv_focus.setTextColor(getResources().getColor(R.color.color_item_title));
            tv_focus.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_focus_yes));
        } else {
            tv_focus.setText("关注");
            tv_focus.setTextColor(getResources().getColor(R.color.bg_line));
            tv_focus.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_focus_no));
        }
    }

    private void getInfo() {
        // Fetches the profile for uid. On success it stores personInfo and fills the header;
        // errors are only logged.
        NetworkRequest request = new NetworkRequest.RequestBuilder().configDefault(HttpClient.get().url("https://api.example/lsj/v3/user/" + uid)).build();
        request.execute(new AuthAwareCallback() {
            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                Log.d("123", "res : " + response.toString());
                personInfo = JSONObject.parseObject(response, UserProfile.class);
                initInfo();
            }

            @Override
            public void onError(okhttp3.Call call, Exception e, int id) {
                super.onError(call, e, id);
                Log.d("123", "error : " + e.toString());
            }
        });
    }
}
