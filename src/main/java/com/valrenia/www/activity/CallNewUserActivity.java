/*
 * Shows an invite-a-friend page: a fixed header and footer around a list of disclosure items
 * loaded once from the server. A share button builds share contents for WeChat, QQ and Weibo that
 * carry a fresh share code, and opens the share sheet. The same code is saved to preferences
 * before sharing. The screen requests no more list pages and has no retry path.
 */
package com.valrenia.www.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.valrenia.http.HttpClient;
import com.valrenia.www.R;
import com.valrenia.www.adapter.GoodsTopicAdapter;
import com.valrenia.www.model.DisclosureItem;
import com.valrenia.www.share.ShareAccounts;
import com.valrenia.www.share.ShareParams;
import com.valrenia.www.share.ShareParamsAlt;
import com.valrenia.www.share.ShareParamsCopy;
import com.valrenia.www.network.AuthAwareCallback;
import com.valrenia.www.network.NetworkRequest;
import com.valrenia.www.util.PrefsStore;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import okhttp3.Call;

public class CallNewUserActivity extends CheckLoginActivity implements View.OnClickListener {

    /**
     * Bound by findViewById in initViews rather than by annotation, so every field is null until
     * onCreate has run initViews.
     */
    private ListView listView;
    private ImageView back;
    private ImageView share;
    private TextView title;
    private View headerView;
    private View footerView;
    private List<DisclosureItem> list;
    private GoodsTopicAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_topic);
        initViews();
    }

    private void initViews() {
        title = (TextView) findViewById(R.id.ttgwm_title);
        title.setText("邀请好友得现金");
        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);
        share = (ImageView) findViewById(R.id.share);
        share.setVisibility(View.VISIBLE);
        share.setOnClickListener(this);
        listView = (ListView) findViewById(R.id.listView);
        list = new ArrayList<>();
        adapter = new GoodsTopicAdapter(CallNewUserActivity.this, list);
        listView.setAdapter(adapter);
        // Passing a null parent inflates the header and footer without layout params from a
        // parent.
        headerView = LayoutInflater.from(CallNewUserActivity.this).inflate(R.layout.new_user_header, null);
        footerView = LayoutInflater.from(CallNewUserActivity.this).inflate(R.layout.new_user_footer, null);
        // Header and footer are added after setAdapter; they still appear around the adapter rows.
        listView.addHeaderView(headerView);
        listView.addFooterView(footerView);
        gteData();
    }

    /**
     * Fetches the disclosure items once when the screen opens.
     */
    private void gteData() {
        new NetworkRequest.RequestBuilder()
                .configDefault(HttpClient.get()
                        .url("https://www.shop.example/lsj/v3/gold_coin/disclosure_list?type=old_to_new")
                )
                .build()
                .execute(new AuthAwareCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        super.onResponse(response, id);
                        // Replaces the field with a newly parsed list and hands it to the adapter,
                        // so the list first given to the adapter is no longer used.
                        list = JSONObject.parseArray(response, DisclosureItem.class);
                        adapter.setDataList(list);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Failures get only the base class handling, so the list stays empty with
                        // just the header and footer shown.
                        super.onError(call, e, id);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // One listener serves both buttons and is dispatched on the clicked view's id.
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.share:
                shareTopic();
                break;
        }
    }

    private void shareTopic() {
        // A random UUID with its hyphens removed gives a 32-character hex code. Each tap makes a
        // new one and overwrites the saved share_code.
        String code = UUID.randomUUID().toString().replaceAll("-", "");
        PrefsStore.putString(this, "share_code", code);
        ShareAccounts shareAccounts = new ShareAccounts();
        // WeChat gets both a mini-program path and a web page, and each carries the same share
        // code.
        shareAccounts.wechatEntity = new ShareParamsCopy();
        shareAccounts.wechatEntity.shareTitle = "天天跟我买--老拉新活动";
        shareAccounts.wechatEntity.shareMineURL = "pages/coinActivity?activityType=old_to_new&source=earnCoin&share_code=" + code;
        shareAccounts.wechatEntity.shareDesc = "每邀请一位好友，就得10元现金";
        shareAccounts.wechatEntity.shareWebPage = "http://www.shop.example/activitys/coinActivity?share_code=" + code;
        shareAccounts.wechatEntity.sharePic = "https://img.shop.example/admin/153251517405110fe1399.jpg";
        shareAccounts.wechatEntity.shareType = "makingMoney";
        shareAccounts.qqEntity = new ShareParams();
        shareAccounts.qqEntity.shareTitle = shareAccounts.wechatEntity.shareTitle;
        shareAccounts.qqEntity.shareDesc = "每邀请一位好友，就得10元现金";
        // The QQ link differs from the WeChat and Weibo links only by the extra header=0
        // parameter.
        shareAccounts.qqEntity.shareWebPage = "http://www.shop.example/activitys/coinActivity?share_code=" + code + "&header=0";
        shareAccounts.qqEntity.sharePic = "https://img.shop.example/admin/153251517405110fe1399.jpg";
        shareAccounts.weiboEntity = new ShareParamsAlt();
        shareAccounts.weiboEntity.shareWebPage = "http://www.shop.example/activitys/coinActivity?share_code=" + code;
        // Weibo gets a single text that combines title, description and link, because its share
        // contents set no separate description here.
        shareAccounts.weiboEntity.shareTitle = "天天跟我买--老拉新活动 每邀请一位好友，就得10元现金 https://www.shop.example/activitys/coinActivity?share_code=" + code;
        shareAccounts.weiboEntity.sharePic = "https://img.shop.example/admin/153251517405110fe1399.jpg";
        // All three share contents are built before the sheet opens, so whichever target is chosen
        // uses the code saved above.
        openShareSheet(shareAccounts, true);
    }
}
