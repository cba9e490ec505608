/*
 * Gold-coin sharing page that lists disclosure items below an inflated header and offers a share
 * button in the title bar. onCreate calls initViews, which sets up the list, adapter and header
 * and then starts gteData. The response of gteData replaces the adapter's data. shareTopic creates
 * a fresh share code, stores it under "share_code" (the key SharePicActivity's shareSuc reads),
 * and hands a WeChat share entity to the inherited shareWX.
 */
package com.valrenia.www.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import okhttp3.Call;

import com.alibaba.fastjson.JSONObject;
import com.valrenia.http.HttpClient;
import com.valrenia.www.R;
import com.valrenia.www.adapter.GoodsTopicAdapter;
import com.valrenia.www.model.DisclosureItem;
import com.valrenia.www.share.ShareAccounts;
import com.valrenia.www.share.ShareParamsCopy;
import com.valrenia.www.network.AuthAwareCallback;
import com.valrenia.www.network.NetworkRequest;
import com.valrenia.www.util.PrefsStore;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class SharePurchaseActivity extends CheckLoginActivity implements View.OnClickListener {

    private TextView title;
    private ImageView back, share;
    private ListView listView;
    private List<DisclosureItem> list;
    private GoodsTopicAdapter adapter;
    private View headerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_purchase);
        initViews();
    }

    private void initViews() {
        title = (TextView) findViewById(R.id.ttgwm_title);
        title.setText("分享下单赚金币");
        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);
        share = (ImageView) findViewById(R.id.share);
        share.setVisibility(View.VISIBLE);
        share.setOnClickListener(this);
        listView = (ListView) findViewById(R.id.listView);
        list = new ArrayList<>();
        // The adapter starts on an empty list so the header can show before the request returns.
        adapter = new GoodsTopicAdapter(SharePurchaseActivity.this, list);
        listView.setAdapter(adapter);
        // Inflated with a null parent and added as a ListView header, so it scrolls together with
        // the items.
        headerView = LayoutInflater.from(this).inflate(R.layout.new_share_purchase, null);
        listView.addHeaderView(headerView);
        gteData();
    }

    private void gteData() {
        NetworkRequest networkRequest = new NetworkRequest.RequestBuilder()
                .configDefault(HttpClient.get().url("https://www.app.example/lsj/v3/gold_coin/disclosure_list?type=old_to_old"))
                .build();

        networkRequest
                .execute(new AuthAwareCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        super.onResponse(response, id);
                        // The whole response is parsed as a JSON array of DisclosureItem. The list
                        // field is replaced and the new list is given to the adapter. Errors go
                        // only to the base callback, leaving the list empty.
                        list = JSONObject.parseArray(response, DisclosureItem.class);
                        adapter.setDataList(list);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        super.onError(call, e, id);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.share:
                shareTopic();
                break;
        }
    }

    //分享活动
    private void shareTopic() {
        // A random UUID with its dashes removed gives 32 hex characters. Each tap makes and stores
        // a new code, replacing the previous one.
        String shareCode = UUID.randomUUID().toString().replaceAll("-", "");
        PrefsStore.putString(this, "share_code", shareCode);
        ShareAccounts shareEntity = new ShareAccounts();
        shareEntity.wechatEntity = new ShareParamsCopy();
        String wechat_shareTitle = "这些惊天好价只告诉真闺蜜，她得实惠你抵现金!";
        String wechat_shareDesc = "这些惊天好价只告诉真闺蜜，她得实惠你抵现金!";
        // The same code is embedded in both the mini-program path and the web page link, so a
        // visit through either one carries the code that was stored above.
        String wechat_shareMineURL = "pages/coinActivity?activityType=old_to_old&source=earnCoin&share_code=" + shareCode;
        String wechat_shareWebPage = "http://www.app.example/activitys/coinActivity?share_code=" + shareCode;
        String wechat_sharePic = "https://img.app.example/admin/15313918782482f50da9e.png";
        shareEntity.wechatEntity.shareTitle = wechat_shareTitle;
        shareEntity.wechatEntity.shareMineURL = wechat_shareMineURL;
        shareEntity.wechatEntity.shareDesc = wechat_shareDesc;
        shareEntity.wechatEntity.shareWebPage = wechat_shareWebPage;
        shareEntity.wechatEntity.sharePic = wechat_sharePic;
        // "shareOthersBuy" labels the entity's share type before shareWX sends it.
        shareEntity.wechatEntity.shareType = "shareOthersBuy";
        shareWX(shareEntity);
    }
}
