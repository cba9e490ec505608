/*
 * Shows a subscription header and a paged list of articles split into two lists by buy status,
 * with controls to subscribe, unsubscribe and share. initView wires the views and listeners, then
 * starts two independent requests: initTopData fills the header and sets the shared fields
 * isSubscribe, subScribeId, eId and eType, while initListData loads the first page. Later pages
 * come from loadMoreListData, which sends back the pageMark returned by the previous response.
 * doSubscribe and cancelSubscribe read those shared fields and redraw both subscribe controls.
 * onScrollChanged shows the right-hand title control only after the header has scrolled out of
 * view.
 */
package com.valrenia.www.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import okhttp3.MediaType;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.facebook.drawee.view.SimpleDraweeView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.valrenia.http.HttpClient;
import com.valrenia.http.builder.PostStringBuilder;
import com.valrenia.www.R;
import com.valrenia.www.adapter.ArticleAdapter;
import com.valrenia.www.customerview.CustomeScrollView;
import com.valrenia.www.customerview.ListViewForScrollView;
import com.valrenia.www.model.HistoryPage;
import com.valrenia.www.model.WonderTopResponse;
import com.valrenia.www.share.ShareAccounts;
import com.valrenia.www.share.ShareParamsCopy;
import com.valrenia.www.network.AuthAwareCallback;
import com.valrenia.www.network.NetworkRequest;
import com.valrenia.www.util.AppUtils;
import com.valrenia.www.util.PrefsStore;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class TodayWonderMoreActivity extends CheckLoginActivity implements CustomeScrollView.ScrollViewListener {

    SimpleDraweeView todayWonderGoodsImg;
    TextView goodsTitle;
    TextView goodsDesc;
    ImageView tvSubscribe;
    ListViewForScrollView lvWonderGoods;
    SmartRefreshLayout refreshLayout;
    /**
     * Header response from initTopData; it stays null until that request succeeds, and until then
     * shareTopic does nothing.
     */
    WonderTopResponse todayWonderTopBean;
    /**
     * Holds only the most recently parsed page; each list response overwrites it.
     */
    HistoryPage todayWonderListModule;
    ArticleAdapter todayWonderSubscribeAdapter;
    ArticleAdapter todayOverWonderSubscribeAdapter;

    /**
     * Both lists are handed to the adapters in initView, and responses append to them in place
     * before notifying, so these instances must not be replaced.
     */
    List<HistoryPage.HistoryItem> resultBeanList = new ArrayList<>();
    List<HistoryPage.HistoryItem> overResultBeanList = new ArrayList<>();

    ImageView back;
    ImageView share;
    TextView ttgwmRight;
    /**
     * Set from the header or from a subscribe response; the click handlers cancel only when this
     * is true and subScribeId is non-empty, and otherwise they subscribe.
     */
    public boolean isSubscribe;
    /**
     * eId and eType are copied from the header response and posted by doSubscribe; they stay empty
     * strings until the header has loaded.
     */
    public String eId = "";
    public String eType = "";
    /**
     * Id passed to the delete request in cancelSubscribe, taken from the header id or from the id
     * in the subscribe response.
     */
    public String subScribeId = "";
    CustomeScrollView scrollView;
    RelativeLayout top_layout;
    LinearLayout llOverGoods;
    ListViewForScrollView lvWonderOverGoods;
    //分页标识
    public int pageMark = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_today_wonder_more);
        ButterKnife.bind(this);

        initView();
    }


    private void initView() {
        scrollView = (CustomeScrollView) findViewById(R.id.scroll_view);
        top_layout = (RelativeLayout) findViewById(R.id.top_layout);
        // Registers this activity so that onScrollChanged can toggle ttgwmRight as the page
        // scrolls.
        scrollView.setScrollViewListener(this);

        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        share = (ImageView) findViewById(R.id.share);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareTopic();
            }
        });
        ttgwmRight = (TextView) findViewById(R.id.ttgwm_right);
        ttgwmRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ttgwmRight and tvSubscribe run the same toggle, so both controls always trigger
                // the same request.
                if (isSubscribe && !TextUtils.isEmpty(subScribeId)) {
                    cancelSubscribe();
                } else {
                    doSubscribe();
                }
            }
        });

        todayWonderGoodsImg = (SimpleDraweeView) findViewById(R.id.today_wonder_goods_img);
        goodsTitle = (TextView) findViewById(R.id.goods_title);
        goodsDesc = (TextView) findViewById(R.id.goods_desc);
        tvSubscribe = (ImageView) findViewById(R.id.tv_subscribe);

        tvSubscribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSubscribe && !TextUtils.isEmpty(subScribeId)) {
                    cancelSubscribe();
                } else {
                    doSubscribe();
                }
            }
        });


        lvWonderGoods = (ListViewForScrollView) findViewById(R.id.lv_wonder_goods);

        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        // Pull-down refresh is off, so the layout is used only for load-more at the bottom.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                loadMoreListData();
            }
        });

        lvWonderOverGoods = (ListViewForScrollView) findViewById(R.id.lv_wonder_over_goods);
        llOverGoods = (LinearLayout) findViewById(R.id.ll_over_goods);

        // Each adapter wraps one backing list: items with buy_status 1 go to the upper list, all
        // others to the list in llOverGoods.
        todayWonderSubscribeAdapter = new ArticleAdapter(this, resultBeanList);
        todayOverWonderSubscribeAdapter = new ArticleAdapter(this, overResultBeanList);
        lvWonderGoods.setAdapter(todayWonderSubscribeAdapter);
        lvWonderOverGoods.setAdapter(todayOverWonderSubscribeAdapter);

        //初始化头部数据
        initTopData();
        //初始化集合数据
        initListData();
    }

    /**
     * Loads the first page using pageMark, which is 0 at startup. On success it never calls
     * finishLoadMore, and on error it disables further loading.
     */
    private void initListData() {

        new NetworkRequest.RequestBuilder()
                .configDefault(HttpClient.get()
                        .url("https://www.app.example/lsj/v3/cabbage_area/article_recommend?page_mark=" + pageMark))
                .build()
                .execute(new AuthAwareCallback() {
                    @Override
                    public void onError(okhttp3.Call call, Exception e, int id) {
                        super.onError(call, e, id);
                        if (refreshLayout != null) {
                            refreshLayout.finishLoadMoreWithNoMoreData();
                        }
                    }

                    @Override
                    public void onResponse(String response, int code) {
                        super.onResponse(response, code);
                        if (!TextUtils.isEmpty(response)) {
                            todayWonderListModule = JSON.parseObject(response, HistoryPage.class);
                            if (todayWonderListModule != null) {
                                pageMark = todayWonderListModule.getPage_mark();
                                if (!AppUtils.isEmpty(todayWonderListModule.getResult())) {
                                    // Routes each item by buy_status; for example, statuses [1, 2,
                                    // 1] put two items in resultBeanList and one in
                                    // overResultBeanList.
                                    for (int i = 0; i < todayWonderListModule.getResult().size(); i++) {
                                        //如果在售
                                        if (todayWonderListModule.getResult().get(i).getBuy_status() == 1) {
                                            resultBeanList.add(todayWonderListModule.getResult().get(i));
                                        } else {
                                            overResultBeanList.add(todayWonderListModule.getResult().get(i));
                                        }
                                    }

                                    // The section for the second list becomes visible only once it
                                    // holds at least one item; otherwise it keeps the visibility
                                    // it has in the layout.
                                    if (!AppUtils.isEmpty(overResultBeanList)) {
                                        llOverGoods.setVisibility(View.VISIBLE);
                                        todayOverWonderSubscribeAdapter.notifyDataSetChanged();
                                    }

                                    todayWonderSubscribeAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }

                });

    }

    //加载更多的订阅集合数据
    private void loadMoreListData() {
        // Requests the next page with the pageMark saved by the previous response. It differs from
        // initListData in how items are routed and in when loading stops.
        new NetworkRequest.RequestBuilder()
                .configDefault(HttpClient.get()
                        .url("https://www.app.example/lsj/v3/cabbage_area/article_recommend?page_mark=" + pageMark))
                .build()
                .execute(new AuthAwareCallback() {
                    @Override
                    public void onError(okhttp3.Call call, Exception e, int id) {
                        super.onError(call, e, id);
                        if (refreshLayout != null) {
                            refreshLayout.finishLoadMoreWithNoMoreData();
                        }
                    }

                    @Override
                    public void onResponse(String response, int code) {
                        super.onResponse(response, code);
                        if (!TextUtils.isEmpty(response)) {
                            // Ends the loading indicator before parsing; an empty body instead
                            // reaches the else branch below, which disables further loading.
                            refreshLayout.finishLoadMore();
                            todayWonderListModule = JSON.parseObject(response, HistoryPage.class);
                            if (todayWonderListModule != null) {
                                // Saved before the result check, so a page with an empty result
                                // still moves pageMark forward.
                                pageMark = todayWonderListModule.getPage_mark();
                                if (!AppUtils.isEmpty(todayWonderListModule.getResult())) {

                                    // isShown is true only if llOverGoods and all its ancestors
                                    // are visible. Once that section has appeared, every later
                                    // item goes to the second list whatever its buy_status, and
                                    // the upper list stays as it is.
                                    if (llOverGoods.isShown()) {
                                        //如果下架区域已显示，则统一加在下架集合最后面
                                        overResultBeanList.addAll(todayWonderListModule.getResult());
                                        todayOverWonderSubscribeAdapter.notifyDataSetChanged();
                                    } else {
                                        //如果下架区域未显示，则继续区分在售和下架
                                        for (int i = 0; i < todayWonderListModule.getResult().size(); i++) {
                                            //如果在售
                                            if (todayWonderListModule.getResult().get(i).getBuy_status() == 1) {
                                                resultBeanList.add(todayWonderListModule.getResult().get(i));
                                            } else {
                                                overResultBeanList.add(todayWonderListModule.getResult().get(i));
                                            }
                                        }

                                        if (!AppUtils.isEmpty(overResultBeanList)) {
                                            llOverGoods.setVisibility(View.VISIBLE);
                                            todayOverWonderSubscribeAdapter.notifyDataSetChanged();
                                        }

                                        todayWonderSubscribeAdapter.notifyDataSetChanged();
                                    }
                                }

                                // A short page ends paging: 12 items call
                                // finishLoadMoreWithNoMoreData, while 20 items leave load-more
                                // enabled. A page with an empty result skips this check, so after
                                // finishLoadMore the user can still load again.
                                if (!AppUtils.isEmpty(todayWonderListModule.getResult()) && todayWonderListModule.getResult().size() < 20) {
                                    if (refreshLayout != null) {
                                        refreshLayout.finishLoadMoreWithNoMoreData();
                                    }
                                }
                            }

                        } else {
                            if (refreshLayout != null) {
                                refreshLayout.finishLoadMoreWithNoMoreData();
                            }
                        }

                    }

                });
    }


    /**
     * 初始化头部数据
     */
    private void initTopData() {
        // Fetches the header data and sets the subscribe controls to match it. Errors are only
        // passed to the base callback, which leaves the header empty and eId and eType blank.
        new NetworkRequest.RequestBuilder()
                .configDefault(HttpClient.get()
                        .url("https://www.app.example/lsj/v3/cabbage_area/subscription_info"))
                .build()
                .execute(new AuthAwareCallback() {
                    @Override
                    public void onError(okhttp3.Call call, Exception e, int id) {
                        super.onError(call, e, id);
                    }

                    @Override
                    public void onResponse(String response, int code) {
                        super.onResponse(response, code);
                        if (!TextUtils.isEmpty(response)) {
                            todayWonderTopBean = JSON.parseObject(response, WonderTopResponse.class);
                            if (todayWonderTopBean != null) {
                                todayWonderGoodsImg.setImageURI(todayWonderTopBean.getTag_image());
                                goodsDesc.setText(todayWonderTopBean.getDesc());
                                goodsTitle.setText(todayWonderTopBean.getTag_name());
                                // A true result means the user is already subscribed, so the
                                // header id is kept as subScribeId for a later cancel.
                                if (todayWonderTopBean.isResult()) {
                                    ttgwmRight.setText("已订阅");
                                    ttgwmRight.setTextColor(Color.WHITE);
                                    tvSubscribe.setBackgroundResource(R.drawable.subscribed);
                                    ttgwmRight.setBackgroundResource(R.drawable.bg_wonder_cancel_subscribe);
                                    isSubscribe = true;
                                    // Concatenating with an empty string turns the returned id
                                    // into text; eId and eType below are converted the same way.
                                    subScribeId = todayWonderTopBean.getId() + "";
                                } else {
                                    ttgwmRight.setText("订阅");
                                    ttgwmRight.setTextColor(0xffff4650);
                                    tvSubscribe.setBackgroundResource(R.drawable.subscribe);
                                    ttgwmRight.setBackgroundResource(R.drawable.bg_wonder_subscribe);
                                    isSubscribe = false;
                                }
                                eId = todayWonderTopBean.getEid() + "";
                                eType = todayWonderTopBean.getE_type() + "";

                            }
                        }

                    }

                });
    }

    /**
     * 订阅关注
     */
    public void doSubscribe() {
        // Posts eid and e_type as a JSON body and, on a non-empty response, stores the id returned
        // in it as subScribeId before switching both controls to the subscribed look.
        showSimpleMessageDialogView(this);
        JSONObject obj = new JSONObject();
        obj.put("eid", eId);
        obj.put("e_type", eType);

        String jsonStr = obj.toString();
        PostStringBuilder builder = HttpClient.postString()
                .url("https://www.app.example/lsj/v3/favorite")
                .content(jsonStr);
        // Sets the body's media type so the server reads it as JSON and not as plain text.
        builder.mediaType(MediaType.parse("application/json"));

        new NetworkRequest.RequestBuilder()
                .configDefault(builder)
                .build()
                .execute(new AuthAwareCallback() {
                    @Override
                    public void onResponse(String response, int code) {
                        super.onResponse(response, code);
                        if (!TextUtils.isEmpty(response)) {
                            JSONObject object = JSON.parseObject(response);
                            subScribeId = object.getString("id");
                            ttgwmRight.setText("已订阅");
                            ttgwmRight.setTextColor(Color.WHITE);
                            tvSubscribe.setBackgroundResource(R.drawable.subscribed);
                            ttgwmRight.setBackgroundResource(R.drawable.bg_wonder_cancel_subscribe);
                            isSubscribe = true;
                        }
                    }

                    @Override
                    public void onError(okhttp3.Call call, Exception e, int id) {
                        super.onError(call, e, id);
                    }
                });
    }

    /**
     * 取消订阅关注
     */
    private void cancelSubscribe() {
        // Deletes the subscription by passing subScribeId as a query parameter. Any response, even
        // an empty one, switches the controls back; subScribeId keeps its old value, but
        // isSubscribe being false makes the next click subscribe.
        new NetworkRequest.RequestBuilder()
                .configDefault(HttpClient.delete()
                        .url("https://www.app.example/lsj/v3/favorite?id=" + subScribeId)
                )
                .build()
                .execute(new AuthAwareCallback() {
                    @Override
                    public void onError(okhttp3.Call call, Exception e, int id) {
                        super.onError(call, e, id);
                    }

                    @Override
                    public void onResponse(String response, int code) {
                        super.onResponse(response, code);
                        ttgwmRight.setText("订阅");
                        ttgwmRight.setTextColor(0xffff4650);
                        tvSubscribe.setBackgroundResource(R.drawable.subscribe);
                        ttgwmRight.setBackgroundResource(R.drawable.bg_wonder_subscribe);
                        isSubscribe = false;
                    }

                });
    }

    @Override
    public void onScrollChanged(CustomeScrollView scrollView, int x, int y, int oldx, int oldy) {
        // Compares the scroll offset with the header height; for example, with top_layout measured
        // at 600 px, y = 400 hides ttgwmRight and y = 601 shows it.
        if (y <= top_layout.getMeasuredHeight()) {
            ttgwmRight.setVisibility(View.GONE);
        } else {
            ttgwmRight.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Builds share parameters from the header response and passes them to shareWX.
     */
    private void shareTopic() {
        if (todayWonderTopBean == null) {
            return;
        }

        String shareTitle = todayWonderTopBean.getShare_title();//标题
        String shareDesc = todayWonderTopBean.getDesc();//描述
        // A fresh share code is made on every share: the random UUID without its dashes, 32 hex
        // characters. It is saved in prefs under share_code and placed in both the web link and
        // the page path.
        String uuid = UUID.randomUUID().toString().replaceAll("-", "");
        PrefsStore.putString(this, "share_code", uuid);
        String shareUrl = "http://www.app.example/activitys/coinActivity?share_code=" + uuid;

        ShareAccounts shareAccounts = new ShareAccounts();
        shareAccounts.wechatEntity = new ShareParamsCopy();
        shareAccounts.wechatEntity.shareTitle = shareTitle;
        shareAccounts.wechatEntity.shareMineURL = "/pages/cabbage_subscribe/main?share_code=" + uuid;
        shareAccounts.wechatEntity.shareDesc = shareDesc;
        shareAccounts.wechatEntity.shareWebPage = shareUrl;
        shareAccounts.wechatEntity.sharePic = todayWonderTopBean.getShare_image();
        shareAccounts.wechatEntity.shareType = "cabbageSet";
        // shareId is left empty; the share is identified by shareType and the share code instead.
        shareAccounts.wechatEntity.shareId = "";
        shareWX(shareAccounts);

    }


}
