/*
 * Loads one topic by id, turns its goods groups into the list shape the chosen adapter expects,
 * fills a list header with the topic's images and description, and builds share content from the
 * same response. onCreate creates both adapters over their backing lists, starts the request, then
 * sets up the views. The response handler parses into detailInfo, fills the lists through
 * dealTopicData, fills the header, and only then attaches one adapter. shareTopic reads
 * detailInfo, so sharing only proceeds once a response has been parsed.
 */
package com.valrenia.www.activity;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.facebook.drawee.view.SimpleDraweeView;
import com.valrenia.http.HttpClient;
import com.valrenia.www.R;
import com.valrenia.www.goods.TopicDetailInfo;
import com.valrenia.www.goods.TopicInfo;
import com.valrenia.www.share.ShareAccounts;
import com.valrenia.www.share.ShareParams;
import com.valrenia.www.share.ShareParamsCopy;
import com.valrenia.www.share.ShareParamsAlt;
import com.valrenia.www.adapter.TopicAdapter;
import com.valrenia.www.adapter.TopicAdapter2;
import com.valrenia.www.network.AuthAwareCallback;
import com.valrenia.www.network.NetworkRequest;
import com.valrenia.www.util.AppUtils;
import com.valrenia.www.util.PrefsStore;
import com.valrenia.www.util.StatusBarUtils;
import com.valrenia.www.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import okhttp3.Call;

/**
 * Shows one topic: header images, an optional description, then the topic's goods. view_style
 * picks the layout: one item per row when it is 1, two items per row otherwise.
 */
public class GoodsTopicActivity extends CheckLoginActivity implements View.OnClickListener {
    private ImageView back;
    private LinearLayout container;
    private ListView listView;
    private ArrayList<TopicDetailInfo.TopicGoodsList.TopicGoodsItem> list = new ArrayList<TopicDetailInfo.TopicGoodsList.TopicGoodsItem>();// 一列排列的item
    private ArrayList<TopicInfo> doubleLists = new ArrayList<TopicInfo>();//分成俩俩的item
    /**
     * Both adapters are built in onCreate, but only the one matching view_style is ever attached
     * to listView.
     */
    private TopicAdapter adapter;
    private TopicAdapter2 goodsTopicAdapter2;
    private TextView headerText;
    private String topicId;
    private View headerView;
    private TextView title;
    private ImageView share;

    /**
     * Intent extra key under which callers pass the topic id; it is read once in onCreate.
     */
    public static  String TOPICID = "topicId";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_topic);
        // The id is read before the request is built because getTopicData puts it straight into
        // the query string.
        topicId = getIntent().getStringExtra(TOPICID);
        adapter = new TopicAdapter(list, this);
        goodsTopicAdapter2 = new TopicAdapter2(doubleLists, this);
        // The request starts before initView, but its handler writes to title, container,
        // headerText and listView, so it depends on initView having finished before the response
        // is delivered.
        getTopicData();
        initView();
        StatusBarUtils.setStatusBarColor(this,R.color.my_header_desc);
        StatusBarUtils.StatusBarLightMode(this);
    }

    private void initView() {
        listView = (ListView) findViewById(R.id.listView);
        title = (TextView) findViewById(R.id.ttgwm_title);

        back = (ImageView) findViewById(R.id.back);
        share = (ImageView) findViewById(R.id.share);
        share.setVisibility(View.VISIBLE);
        back.setOnClickListener(this);
        share.setOnClickListener(this);

        // The header is added once here; the response handler later fills its container and
        // description, so those views are looked up from headerView rather than from the activity
        // layout.
        headerView = LayoutInflater.from(this).inflate(R.layout.goods_topic_header, null);
        container = (LinearLayout) headerView.findViewById(R.id.topicContainer);
        headerText = (TextView) headerView.findViewById(R.id.topicDesc);
        // The header is added before any setAdapter call, which older ListView versions require.
        listView.addHeaderView(headerView);
    }

    /**
     * Stays null until a response parses; shareTopic tests it to tell whether data has arrived,
     * and onError leaves it null.
     */
    TopicDetailInfo detailInfo;

    private void getTopicData() {
        new NetworkRequest.RequestBuilder()
                .configDefault(HttpClient.get().url("https://www.shopapp.example/lsj/v3/store/topic_multi_goods_list?tid=" + topicId))
                .build()
                .execute(new AuthAwareCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        super.onResponse(response, id);
                        // The parsed object is kept in the field so shareTopic can build share
                        // content from it later.
                        detailInfo = JSONObject.parseObject(response, TopicDetailInfo.class);
                        // The backing lists are filled before setAdapter below, so the adapter
                        // already holds the full data when it is attached.
                        dealTopicData(detailInfo);
                        title.setText(detailInfo.getTitle());

                        // Images go into the header container in response order, one new view per
                        // URL; an empty list leaves the container empty.
                        for (int i = 0; i < detailInfo.getImages_url().size(); i++) {
                            SimpleDraweeView simpleDraweeView = new SimpleDraweeView(GoodsTopicActivity.this);

                            Uri uri = Uri.parse(detailInfo.getImages_url().get(i));
                            // Each image's aspect ratio comes from its "size" query parameter,
                            // e.g. size=1.5 gives width 1.5 times the height. A missing or
                            // non-numeric value sets no ratio.
                            simpleDraweeView.setAspectRatio(AppUtils.parseFloat(uri.getQueryParameter("size")));
                            simpleDraweeView.setImageURI(uri);
                            container.addView(simpleDraweeView);
                        }
                        // The description view is only ever made visible here; a null or empty
                        // description keeps its inflated visibility.
                        if (!TextUtils.isEmpty(detailInfo.getDescription())){
                            headerText.setVisibility(View.VISIBLE);
                            headerText.setText(detailInfo.getDescription());
                        }

                        // This test must match the one in dealTopicData, which fills only list
                        // when view_style is 1 and only doubleLists otherwise, so attaching the
                        // other adapter would show no goods.
                        if (detailInfo.getView_style() == 1) {
                            listView.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                        } else {
                            listView.setAdapter(goodsTopicAdapter2);
                            goodsTopicAdapter2.notifyDataSetChanged();
                        }

                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Only the base handling runs; detailInfo stays null, and the header and
                        // list stay empty.
                        super.onError(call, e, id);
                    }
                });

    }

    /**
     * Turns topic_groups into the backing list of the current layout, appending without clearing
     * it first, so each call adds to what is already there.
     */
    private void dealTopicData(TopicDetailInfo detailInfo) {
        List<TopicDetailInfo.TopicGoodsList> topic_groups = detailInfo.getTopic_groups();
        if (detailInfo.getView_style() == 1) {
            for (int i = 0; i < topic_groups.size(); i++) {
                TopicDetailInfo.TopicGoodsList.TopicGoodsItem goodsItem = new TopicDetailInfo.TopicGoodsList.TopicGoodsItem();

                // A group title becomes its own item that carries only title_url; a group with an
                // empty title adds no such item, and its goods follow directly.
                if (!TextUtils.isEmpty(topic_groups.get(i).getTitle_url())) {
                    goodsItem.setTitle_url(topic_groups.get(i).getTitle_url());
                    list.add(goodsItem);
                }
                list.addAll(topic_groups.get(i).getGoods_store_detail());
            }
        } else {
            // Two-per-row mode: each group adds an optional title-only TopicInfo, then its goods
            // packed two per TopicInfo, with a lone last item when the count is odd.
            for (int i = 0; i < topic_groups.size(); i++) {
                TopicDetailInfo.TopicGoodsList topicGoodsList = topic_groups.get(i);
                if (!TextUtils.isEmpty(topicGoodsList.getTitle_url())) {
                    TopicInfo topicInfoTite = new TopicInfo();
                    topicInfoTite.title_url = topic_groups.get(i).getTitle_url();
                    doubleLists.add(topicInfoTite);
                }

                // A group with no goods adds nothing beyond its title entry.
                if (topicGoodsList.getGoods_store_detail().size() > 0) {
                    // An even count n gives n/2 pairs; for example, 4 goods give the pairs (0,1)
                    // and (2,3).
                    if (topicGoodsList.getGoods_store_detail().size() % 2 == 0) {
                        for (int j = 0; j < topicGoodsList.getGoods_store_detail().size() / 2; j++) {
                            TopicInfo topicInfo = new TopicInfo();
                            topicInfo.TopicDisclosuresBeans = new ArrayList<TopicDetailInfo.TopicGoodsList.TopicGoodsItem>();
                            topicInfo.TopicDisclosuresBeans.add(topicGoodsList.getGoods_store_detail().get(2 * j));
                            topicInfo.TopicDisclosuresBeans.add(topicGoodsList.getGoods_store_detail().get(2 * j + 1));
                            doubleLists.add(topicInfo);
                        }
                    } else {
                        // An odd count n runs n/2+1 passes: the first n/2 add pairs, and the last
                        // adds only index n-1. For 5 goods that is (0,1), (2,3), then (4) alone.
                        for (int j = 0; j < topicGoodsList.getGoods_store_detail().size() / 2 + 1; j++) {
                            if (j < topicGoodsList.getGoods_store_detail().size() / 2) {
                                TopicInfo topicInfo = new TopicInfo();
                                topicInfo.TopicDisclosuresBeans = new ArrayList<TopicDetailInfo.TopicGoodsList.TopicGoodsItem>();
                                topicInfo.TopicDisclosuresBeans.add(topicGoodsList.getGoods_store_detail().get(2 * j));
                                topicInfo.TopicDisclosuresBeans.add(topicGoodsList.getGoods_store_detail().get(2 * j + 1));
                                doubleLists.add(topicInfo);
                            } else {
                                TopicInfo topicInfo = new TopicInfo();
                                topicInfo.TopicDisclosuresBeans = new ArrayList<TopicDetailInfo.TopicGoodsList.TopicGoodsItem>();
                                topicInfo.TopicDisclosuresBeans.add(topicGoodsList.getGoods_store_detail().get(2 * j));
                                doubleLists.add(topicInfo);
                            }

                        }
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks from any other view are ignored.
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
        // Stops sharing before the topic has loaded or after a failed load.
        if (detailInfo==null) {
            ToastUtil.showAtCenter(this,"请稍后，正在请求数据");
            return;
        }
        // A fresh 32-hex-character code is made on every share press and stored under share_code,
        // replacing the previous one; the same code goes into every share URL below.
        String shareCode = UUID.randomUUID().toString().replaceAll("-", "");
        PrefsStore.putString(GoodsTopicActivity.this, "share_code", shareCode);
        final ShareAccounts shareAccounts = new ShareAccounts();
        shareAccounts.wechatEntity = new ShareParamsCopy();
        shareAccounts.wechatEntity.shareTitle = detailInfo.getInvite_title();
        // The WeChat entry gets both an in-app page path and the web page URL, plus a type and id;
        // the QQ and Weibo entries below get only the web page.
        shareAccounts.wechatEntity.shareMineURL = "pages/activityDetail?id=" + detailInfo.getId() + "&share_code=" + shareCode;

        shareAccounts.wechatEntity.shareDesc = detailInfo.getInvite_description();
        shareAccounts.wechatEntity.shareWebPage = "https://www.shopapp.example/activitys/detail/" + detailInfo.getId() + "?" + "share_code=" + shareCode;
        shareAccounts.wechatEntity.sharePic = detailInfo.getInvite_image();
        shareAccounts.wechatEntity.shareType = "topic";
        shareAccounts.wechatEntity.shareId = detailInfo.getId() + "";

        shareAccounts.qqEntity = new ShareParams();
        shareAccounts.qqEntity.shareTitle = detailInfo.getInvite_title();
        shareAccounts.qqEntity.shareDesc = detailInfo.getInvite_description();
        shareAccounts.qqEntity.shareWebPage = "https://www.shopapp.example/activitys/detail/" + detailInfo.getId() + "?" + "share_code=" + shareCode;
        shareAccounts.qqEntity.sharePic = detailInfo.getInvite_image();

        shareAccounts.weiboEntity = new ShareParamsAlt();
        shareAccounts.weiboEntity.shareWebPage = "https://www.shopapp.example/activitys/detail/" + detailInfo.getId() + "?" + "share_code=" + shareCode;
        // The Weibo title is the topic description with the link appended directly, with no
        // separator.
        shareAccounts.weiboEntity.shareTitle = detailInfo.getDescription() + shareAccounts.weiboEntity.shareWebPage;
        shareAccounts.weiboEntity.sharePic = detailInfo.getInvite_image();
        openShareSheet(shareAccounts);
    }
}
