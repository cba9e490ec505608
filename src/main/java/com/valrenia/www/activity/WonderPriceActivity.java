/*
 * Shows a screen of low-priced goods: a featured item for today, a two-column grid of current
 * picks, a grid of expired picks, a search box, a help page and sharing through WeChat. onCreate
 * binds views, then initView wires the click handlers and adapters and fires the today request and
 * the first-page list request, while generatePoster asks the server for a poster url and preloads
 * its bitmap. Both list requests share pageNum: each response replaces it with the server's
 * page_mark, and the next load-more call sends that value back. Sharing goes through a dialog
 * whose two actions each store a fresh share code in preferences, send either a mini program card
 * or the poster image, and then report the share to the server.
 */
package com.valrenia.www.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import okhttp3.Call;
import okhttp3.MediaType;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.facebook.drawee.view.SimpleDraweeView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.valrenia.http.HttpClient;
import com.valrenia.http.builder.PostStringBuilder;
import com.valrenia.www.BaseApplication;
import com.valrenia.www.BuildConfig;
import com.valrenia.www.R;
import com.valrenia.www.model.CabbageResult;
import com.valrenia.www.model.ShareInfo;
import com.valrenia.www.home.GoodsDetail;
import com.valrenia.www.model.home.LoginSuccessEvent;
import com.valrenia.www.goods.GoodsItem;
import com.valrenia.www.activity.x5webview.X5WebViewActivity;
import com.valrenia.www.adapter.WonderRvChosenAdapter;
import com.valrenia.www.adapter.WonderRvHistoryAdapter;
import com.valrenia.www.customerview.BitmapUtils2;
import com.valrenia.www.customerview.RecycleViewForScrollView;
import com.valrenia.www.customerview.SpaceItemDecoration;
import com.valrenia.www.customerview.dialog.ShareDialog2;
import com.valrenia.www.network.AuthAwareCallback;
import com.valrenia.www.network.NetworkRequest;
import com.valrenia.www.util.AppUtils;
import com.valrenia.www.util.JumpRouter;
import com.valrenia.www.util.PrefsStore;
import com.valrenia.www.util.ToastUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The api object and buildTransaction used by the share methods are not declared here, so they are
 * inherited through CheckLoginActivity.
 */
public class WonderPriceActivity extends CheckLoginActivity {


    /**
     * Intent extra key; when the extra is non-empty, its text is kept in clipBoardContent and put
     * into the search box at the end of initView.
     */
    public static final String CLIPBOARD = "clip_board";

    ImageView back;

    RecycleViewForScrollView rv_chosen;

    RecycleViewForScrollView rvHistory;

    LinearLayout historyWonderLayout;

    TextView todayWonderGoodsDate;

    TextView todayWonderGoodsDesc;

    TextView todayWonderDesc;

    SimpleDraweeView todayWonderGoodsImg;

    TextView todayWonderGoodsTitle;

    RelativeLayout todayWonderLayout;

    ImageView ruqun_img;

    SmartRefreshLayout refreshLayout;

    TextView title;

    TextView tvMore;

    TextView tv_search;

    EditText et_editText;

    ImageView rightTitle;

    TextView tv_help;

    /**
     * Backing list for the current-picks grid, handed to wonderRvChosenAdapter at construction;
     * responses change it in place and then call notifyDataSetChanged.
     */
    List<CabbageResult.CabbageSelection.EffectiveCabbageItem> effectiveSelectedCabbageBeanList = new ArrayList<>();
    /**
     * Backing list for the expired-picks grid, updated the same way through
     * wonderRvHistoryAdapter.
     */
    List<CabbageResult.CabbageSelection.OverdueCabbageItem> overdueSelectedCabbageBeanList = new ArrayList<>();

    /**
     * Set by the today response and null until it arrives, which is why the today card's click
     * handler checks it first.
     */
    ShareInfo todayWonderBean;
    /**
     * Last parsed list page, overwritten by both the first-page response and every load-more
     * response.
     */
    CabbageResult todayWonderListBean;


    WonderRvChosenAdapter wonderRvChosenAdapter;
    WonderRvHistoryAdapter wonderRvHistoryAdapter;

    /**
     * Paging cursor sent as page_mark; for example, the first request sends 0, and if its response
     * carries page_mark 20, the next load-more request sends 20.
     */
    int pageNum = 0;
    
    public String clipBoardContent = "";

    ShareDialog2 wonderPriceShareDialog;

    /**
     * Query parameters for the poster request, built in generatePoster.
     */
    GoodsItem poster;
    /**
     * Poster bitmap loaded by Glide after the poster response; it stays null until that load
     * finishes, and sharePic checks it first.
     */
    Bitmap posterDrawable;
    /**
     * Poster url from the response's data.poster_url; while it is empty, sharePic shows a failure
     * toast instead of sharing.
     */
    String posterImg = "";
    JSONObject postJsonObject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wonder_price);
        ButterKnife.bind(this);
        // Paired with the unregister call in onDestroy; registering also triggers delivery of any
        // sticky LoginSuccessEvent to the subscriber below.
        EventBus.getDefault().register(this);

        // An empty or absent extra leaves clipBoardContent as the empty string, so the search box
        // is not pre-filled.
        if (!TextUtils.isEmpty(getIntent().getStringExtra(CLIPBOARD))) {
            clipBoardContent = getIntent().getStringExtra(CLIPBOARD);
        }

        // initView starts the today request and list requests; generatePoster runs independently,
        // and its result is needed only when the user shares the poster.
        initView();
        generatePoster();

    }

    private void initView() {

        ruqun_img = findViewById(R.id.ruqun_img);
        ruqun_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the mini program's home page with inapp=1 in the query.
                JumpRouter.launchMiniProgram(WonderPriceActivity.this, "pages/cabbage_home/main?" + "inapp=1");
            }
        });


        // The share icon is hidden by default and shown here; a tap opens the share dialog through
        // gotoSharePic.
        rightTitle = findViewById(R.id.share);
        rightTitle.setVisibility(View.VISIBLE);

        tv_search = findViewById(R.id.textView_search);
        et_editText = findViewById(R.id.editTextWithDel_activity_search);
        tv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty box only shows a toast; otherwise the text goes to
                // TitleSearchResultActivity with is_search set to 1, and the box is cleared
                // afterwards so it is empty when the user returns.
                if (TextUtils.isEmpty(et_editText.getText())) {
                    ToastUtil.showAtCenter(WonderPriceActivity.this, "请输入搜索内容～");
                } else {
                    Intent intent = new Intent(WonderPriceActivity.this, TitleSearchResultActivity.class);
                    intent.putExtra("search", et_editText.getText().toString());
                    intent.putExtra("is_search", 1);
                    startActivity(intent);
                    et_editText.setText("");
                }
            }
        });

        rightTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoSharePic();
            }
        });

        tv_help = findViewById(R.id.tv_help);
        tv_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(WonderPriceActivity.this, X5WebViewActivity.class);
                // The help page opens in the web view activity, which reads the weburl extra.
                intent.putExtra("weburl", "https://www.shop.example/cabbage_help");
                startActivity(intent);
            }
        });

        todayWonderLayout = findViewById(R.id.today_wonder_layout);
        todayWonderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps are ignored until the today response has arrived with a non-empty url.
                if (todayWonderBean != null && !TextUtils.isEmpty(todayWonderBean.getUrl_string())) {

                    // Uri.decode undoes percent-encoding in the stored url; the decoded string
                    // becomes the web view's weburl.
                    String title = Uri.decode(todayWonderBean.getUrl_string());
                    String shareTitle = todayWonderBean.getTitle();
                    String shareSubTitle = todayWonderBean.getV_detail();
                    String shareImage = todayWonderBean.getShare_image();

                    Intent intent = new Intent(WonderPriceActivity.this, X5WebViewActivity.class);
                    intent.putExtra("weburl", title);

                    // Carries the today item's title, v_detail and share image to the web view
                    // under the ARTICLE_SHARE_INFO extra.
                    GoodsDetail articleGoodsInfo = new GoodsDetail();
                    articleGoodsInfo.title = shareTitle;
                    articleGoodsInfo.v_detail = shareSubTitle;
                    articleGoodsInfo.image_url = shareImage;

                    intent.putExtra("ARTICLE_SHARE_INFO", articleGoodsInfo);
                    startActivity(intent);
                }

            }
        });

        todayWonderDesc = findViewById(R.id.today_wonder_desc);
        tvMore = findViewById(R.id.tv_more);
        rv_chosen = findViewById(R.id.rv_chosen);
        rvHistory = findViewById(R.id.rv_history);
        historyWonderLayout = findViewById(R.id.history_wonder_layout);
        title = findViewById(R.id.ttgwm_title);
        back = findViewById(R.id.back);
        todayWonderGoodsImg = findViewById(R.id.today_wonder_goods_img);
        todayWonderGoodsTitle = findViewById(R.id.today_wonder_goods_title);
        todayWonderGoodsDesc = findViewById(R.id.today_wonder_goods_desc);
        todayWonderGoodsDate = findViewById(R.id.today_wonder_goods_date);
        refreshLayout = findViewById(R.id.refreshLayout);

        // Pull-down refresh is off, so only the load-more gesture wired below fetches further
        // pages.
        refreshLayout.setEnableRefresh(false);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        tvMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes through LoginActivity.checkLogin, whose onLogin callback opens
                // TodayWonderMoreActivity.
                LoginActivity.checkLogin(WonderPriceActivity.this, new LoginActivity.LoginCallback() {
                    @Override
                    public void onLogin() {
                        Intent intent = new Intent(WonderPriceActivity.this, TodayWonderMoreActivity.class);
                        startActivity(intent);
                    }
                });
            }
        });


        title.setText("白菜专区");
        // Each grid needs its own GridLayoutManager because RecyclerView does not allow one layout
        // manager to be attached to two views; both use 2 columns.
        GridLayoutManager gridlayoutManager = new GridLayoutManager(this, 2);
        GridLayoutManager gridlayoutManagerForHistory = new GridLayoutManager(this, 2);
        rv_chosen.setLayoutManager(gridlayoutManager);
        rv_chosen.addItemDecoration(new SpaceItemDecoration(this, 10));
        rvHistory.setLayoutManager(gridlayoutManagerForHistory);
        rvHistory.addItemDecoration(new SpaceItemDecoration(this, 10));
        wonderRvChosenAdapter = new WonderRvChosenAdapter(this, effectiveSelectedCabbageBeanList);
        rv_chosen.setAdapter(wonderRvChosenAdapter);
        wonderRvHistoryAdapter = new WonderRvHistoryAdapter(this, overdueSelectedCabbageBeanList);
        rvHistory.setAdapter(wonderRvHistoryAdapter);
        // Nested scrolling is turned off so the grids do not scroll on their own and the enclosing
        // layout scrolls the page as one.
        rv_chosen.setHasFixedSize(true);
        rv_chosen.setNestedScrollingEnabled(false);

        rvHistory.setHasFixedSize(true);
        rvHistory.setNestedScrollingEnabled(false);

        // Both requests run at the same time and may finish in either order; each one updates only
        // its own views and fields.
        initTodayData();
        initWonderList();

        // Each load-more gesture appends the page at the current pageNum through loadMoreData.
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                loadMoreData();
            }
        });

        // Runs after all listeners are set, so the pre-filled text only sits in the box until the
        // user taps search.
        if (!TextUtils.isEmpty(clipBoardContent)) {
            et_editText.setText(clipBoardContent);
        }

    }


    /**
     * Fetches the page at pageNum and replaces both lists with its items, unlike loadMoreData,
     * which appends.
     */
    private void initWonderList() {
        NetworkRequest getCabbageListRequest = new NetworkRequest.RequestBuilder()
                .configDefault(HttpClient
                        .get()
                        .url("https://www.shop.example/lsj/v3/cabbage_area/cabbage_list?page_mark=" + pageNum))
                .build();

        getCabbageListRequest.execute(new AuthAwareCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                // The null check guards the callback in case it runs after the view field was
                // cleared; finishRefresh ends any refresh animation.
                if (refreshLayout != null) {
                    refreshLayout.finishRefresh();
                }
            }

            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                // An empty response changes nothing.
                if (!TextUtils.isEmpty(response)) {
                    if (refreshLayout != null) {
                        refreshLayout.finishRefresh();
                    }

                    // fastjson maps the body onto CabbageResult; a null object or null result
                    // leaves the lists and cursor unchanged.
                    todayWonderListBean = JSON.parseObject(response, CabbageResult.class);
                    if (todayWonderListBean != null) {
                        if (todayWonderListBean.getResult() != null) {

                            // Stores the server's cursor so the first load-more request continues
                            // after this page.
                            pageNum = todayWonderListBean.getPage_mark();

                            // Current picks are replaced only when the new page has some; an empty
                            // section leaves the previous items on screen.
                            if (!AppUtils.isEmpty(todayWonderListBean.getResult().getEffective_selected_cabbage())) {
                                if (effectiveSelectedCabbageBeanList.size() > 0) {
                                    effectiveSelectedCabbageBeanList.clear();
                                }
                                effectiveSelectedCabbageBeanList.addAll(todayWonderListBean.getResult().getEffective_selected_cabbage());
                                wonderRvChosenAdapter.notifyDataSetChanged();
                            }

                            // Expired picks are replaced and their section is shown when the page
                            // has some; otherwise the whole section is hidden and its old list
                            // contents are kept.
                            if (!AppUtils.isEmpty(todayWonderListBean.getResult().getOverdue_selected_cabbage())) {
                                if (overdueSelectedCabbageBeanList.size() > 0) {
                                    overdueSelectedCabbageBeanList.clear();
                                }
                                historyWonderLayout.setVisibility(View.VISIBLE);
                                overdueSelectedCabbageBeanList.addAll(todayWonderListBean.getResult().getOverdue_selected_cabbage());
                                wonderRvHistoryAdapter.notifyDataSetChanged();
                            } else {
                                historyWonderLayout.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Loads the featured item into todayWonderBean and fills the today card from it.
     */
    private void initTodayData() {
        NetworkRequest getcabbageTodayRequest = new NetworkRequest.RequestBuilder()
                .configDefault(HttpClient
                        .get()
                        .url("https://www.shop.example/lsj/v3/cabbage_area/cabbage_today"))
                .build();
        getcabbageTodayRequest.execute(new AuthAwareCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                if (refreshLayout != null) {
                    refreshLayout.finishRefresh();
                }
            }

            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                if (!TextUtils.isEmpty(response)) {
                    if (refreshLayout != null) {
                        refreshLayout.finishRefresh();
                    }
                    // Parses the body into ShareInfo, then fills the date, editor recommendation,
                    // title, image uri and copywriting from it.
                    todayWonderBean = JSON.parseObject(response, ShareInfo.class);

                    if (todayWonderBean != null) {
                        todayWonderGoodsDate.setText(todayWonderBean.getTime_string());
                        todayWonderGoodsDesc.setText(todayWonderBean.getEditor_rec());
                        todayWonderGoodsTitle.setText(todayWonderBean.getTitle());
                        todayWonderGoodsImg.setImageURI(todayWonderBean.getImage());
                        todayWonderDesc.setText(todayWonderBean.getCopywriting());

                    }
                }
            }
        });
    }

    /**
     * Requests the page at the current pageNum and appends its items to both grids, then decides
     * whether the footer should report that no more data is available.
     */
    private void loadMoreData() {
        NetworkRequest getCabbageListRequest = new NetworkRequest.RequestBuilder()
                .configDefault(HttpClient
                        .get()
                        .url("https://www.shop.example/lsj/v3/cabbage_area/cabbage_list?page_mark=" + pageNum))
                .build();

        getCabbageListRequest.execute(new AuthAwareCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                if (refreshLayout != null) {
                    // A failed request marks the footer as having no more data, which ends paging
                    // for this screen.
                    refreshLayout.finishLoadMoreWithNoMoreData();
                }
            }

            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);

                if (!TextUtils.isEmpty(response)) {
                    // Closes the loading footer before the items are merged.
                    refreshLayout.finishLoadMore();

                    todayWonderListBean = JSON.parseObject(response, CabbageResult.class);
                    if (todayWonderListBean != null) {
                        if (todayWonderListBean.getResult() != null) {

                            // Advances the cursor for the next load-more request.
                            pageNum = todayWonderListBean.getPage_mark();

                            // Appends without clearing, so earlier pages stay in the grid below
                            // the new items.
                            if (!AppUtils.isEmpty(todayWonderListBean.getResult().getEffective_selected_cabbage())) {
                                effectiveSelectedCabbageBeanList.addAll(todayWonderListBean.getResult().getEffective_selected_cabbage());
                                wonderRvChosenAdapter.notifyDataSetChanged();
                            }

                            // Shows the history section when expired items arrive but never hides
                            // it here, so a section that is already visible stays visible.
                            if (!AppUtils.isEmpty(todayWonderListBean.getResult().getOverdue_selected_cabbage())) {
                                historyWonderLayout.setVisibility(View.VISIBLE);
                                overdueSelectedCabbageBeanList.addAll(todayWonderListBean.getResult().getOverdue_selected_cabbage());
                                wonderRvHistoryAdapter.notifyDataSetChanged();
                            }

                            // Paging ends only when both sections come back empty; for example, a
                            // page with 0 current and 3 expired items keeps load-more enabled,
                            // while 0 and 0 ends it.
                            if (AppUtils.isEmpty(todayWonderListBean.getResult().getEffective_selected_cabbage())
                                    && AppUtils.isEmpty(todayWonderListBean.getResult().getOverdue_selected_cabbage())) {
                                if (refreshLayout != null) {
                                    refreshLayout.finishLoadMoreWithNoMoreData();
                                }
                            }

                        }
                    }
                } else {
                    // An empty body also ends paging.
                    if (refreshLayout != null) {
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the register call in onCreate so EventBus drops its reference to this finished
        // activity.
        EventBus.getDefault().unregister(this);
    }


    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true, priority = 1000)
    public void onLoginSuccessEvent(LoginSuccessEvent event) {
    }


    /**
     * The dialog is created once and reused; its listener is set again on every call, replacing
     * the previous one.
     */
    private void gotoSharePic() {
        if (wonderPriceShareDialog == null) {
            wonderPriceShareDialog = new ShareDialog2(this);
        }
        if (wonderPriceShareDialog != null) {
            wonderPriceShareDialog.show();
        }
        // The listener is set after show but before the user can tap an action, so each tap uses
        // this screen's handlers.
        wonderPriceShareDialog.setOnShareClickListener(new ShareDialog2.ShareListener() {
            @Override
            public void shareWonderPic() {
                // A random UUID without its dashes gives a 32-character hex code (36 characters
                // minus 4 dashes).
                String share_code = UUID.randomUUID().toString().replaceAll("-", "");
                // Stored in preferences so shareSuc can read the code back, together with the
                // share type cabbage_home.
                PrefsStore.putString(WonderPriceActivity.this, "share_code", share_code);
                PrefsStore.putString(WonderPriceActivity.this, "share_type", "cabbage_home");
                // The code travels inside the mini program path, so the shared card and the report
                // carry the same value.
                shareWeChat(share_code);
                // A report is sent only when a user is stored; share_id is read from preferences
                // and defaults to the empty string.
                if (PrefsStore.getmUser(WonderPriceActivity.this) != null)
                    shareSuc(PrefsStore.getString(WonderPriceActivity.this, "share_type", ""),
                            PrefsStore.getString(WonderPriceActivity.this, "share_id", ""));
                if (wonderPriceShareDialog != null) {
                    wonderPriceShareDialog.dismiss();
                }
            }

            // Same steps as above, but it sends the poster image instead; the new code is stored
            // and reported but not placed in the image.
            @Override
            public void shareNormal() {
                String share_code = UUID.randomUUID().toString().replaceAll("-", "");
                PrefsStore.putString(WonderPriceActivity.this, "share_code", share_code);
                PrefsStore.putString(WonderPriceActivity.this, "share_type", "cabbage_home");

                sharePic();
                if (PrefsStore.getmUser(WonderPriceActivity.this) != null)
                    shareSuc(PrefsStore.getString(WonderPriceActivity.this, "share_type", ""),
                            PrefsStore.getString(WonderPriceActivity.this, "share_id", ""));
                if (wonderPriceShareDialog != null) {
                    wonderPriceShareDialog.dismiss();
                }
            }
        });
    }

    /**
     * Builds the poster query from a GoodsItem with id "0", cache "0", size "750 x 1106", type
     * cabbage_home and a new share code; the query string is whatever GoodsItem.toString returns,
     * appended after the question mark.
     */
    private void generatePoster() {
        // This code is separate from the one each share action creates and stores.
        String share_code = UUID.randomUUID().toString().replaceAll("-", "");
        poster = new GoodsItem();
        poster.id = "0";
        poster.cache = "0";
        poster.size = "750 x 1106";
        poster.share_code = share_code;
        poster.type = "cabbage_home";
        String params = poster.toString();
        NetworkRequest generatePosterRequest = new NetworkRequest.RequestBuilder()
                .configDefault(HttpClient
                        .get()
                        .url("https://www.shop.example/poster/get_poster/cabbage_home?" + params))
                .build();
        generatePosterRequest.execute(new AuthAwareCallback() {
            @Override
            public void onResponse(String response, int id) {
                try {
                    // A body without data.poster_url, or one that is not JSON, throws
                    // JSONException; the exception is printed and posterImg stays empty.
                    postJsonObject = new JSONObject(response);
                    posterImg = postJsonObject.getJSONObject("data").getString("poster_url");
                    // Loading through the application context keeps this load separate from the
                    // activity's lifecycle; the finished bitmap is only stored for sharePic.
                    Glide.with(BaseApplication.getInstance())
                            .asBitmap()
                            .load(posterImg)
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                    posterDrawable = resource;
                                }
                            });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
            }
        });
    }

    // 分享图片至朋友圈
    public void sharePic() {
        // Uses the poster cached by generatePoster when it has arrived. Otherwise, when a poster
        // url was received, it downloads posterImg again and sends once the bitmap is ready.
        if (posterDrawable != null) {
            // Wraps the cached bitmap as an image message and posts it to the WeChat timeline
            // scene.
            WXImageObject imgObj = new WXImageObject(posterDrawable);
            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = imgObj;
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("img");

            req.message = msg;
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
            api.sendReq(req);
        } else if (TextUtils.isEmpty(posterImg)) {
            ToastUtil.showAtCenter(this, "海报生成失败，请稍后重试～");
        } else {
            // Downloads the poster and sends it in the callback; the downloaded bitmap is not
            // stored in posterDrawable, so a later share checks and loads again.
            Glide.with(BaseApplication.getInstance())
                    .asBitmap()
                    .load(posterImg)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            WXImageObject imgObj = new WXImageObject(resource);
                            WXMediaMessage msg = new WXMediaMessage();
                            msg.mediaObject = imgObj;
                            SendMessageToWX.Req req = new SendMessageToWX.Req();
                            req.transaction = buildTransaction("img");

                            req.message = msg;
                            req.scene = SendMessageToWX.Req.WXSceneTimeline;
                            api.sendReq(req);
                        }
                    });

        }
    }


    /**
     * Runs on a new thread because the thumbnail is fetched with a blocking HttpURLConnection,
     * which Android does not allow on the main thread.
     */
    public void shareWeChat(String share_code) {

        Thread shareThread = new Thread() {
            @Override
            public void run() {
                super.run();
                WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
                miniProgramObj.webpageUrl = "https://www.shop.example/index"; // 兼容低版本的网页链接
                miniProgramObj.userName = "YOUR_MINI_PROGRAM_ID";     // 小程序原始id

                miniProgramObj.path = "pages/cabbage_home/main?share_code=" + share_code;   //小程序页面路径；
                WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
                // Debug builds set miniprogramType to 1; other builds keep the object's default.
                if (BuildConfig.BUILD_TYPE.equals("debug")) {
                    miniProgramObj.miniprogramType = 1;
                }
                msg.title = "好商品白菜价，千款好物通通不到20元！";    // 小程序消息title
                msg.description = "";                   // 小程序消息desc

                byte[] thumbBmp = null;
                URL openUrl = null;

                try {
                    openUrl = new URL("https://img.shop.example/admin/15705917595401cdf2f2e.png");

                    HttpURLConnection conn = (HttpURLConnection) openUrl.openConnection();
                    // Connect and read each time out after 5 * 1000 = 5000 ms; any exception is
                    // caught and thumbBmp stays null, which selects the fallback thumbnail below.
                    conn.setConnectTimeout(5 * 1000);
                    conn.setReadTimeout(5 * 1000);
                    conn.setRequestMethod("GET");
                    conn.setUseCaches(false);
                    conn.connect();

                    InputStream urlStream = conn.getInputStream();
                    thumbBmp = AppUtils.readStream(urlStream);
                } catch (Exception e) {
                }
                // The downloaded bytes are decoded and passed to BitmapUtils2.getImageData with a
                // limit of 128 * 1024 = 131072 bytes.
                if (thumbBmp != null) {
                    Bitmap thumb = BitmapFactory.decodeByteArray(thumbBmp, 0, thumbBmp.length);
                    msg.thumbData = BitmapUtils2.getImageData(thumb, 128 * 1024);
                } else {
                    // Falls back to the app launcher icon, compressed by AppUtils.comBitmapOption.
                    byte[] thumbData = AppUtils.comBitmapOption(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
                    msg.thumbData = thumbData;
                }

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = buildTransaction("miniProgram");  // transaction字段用于唯一标识一个请求（必须！）
                req.message = msg;
                // Sends the card to a chat session, whereas sharePic posts to the timeline.
                req.scene = SendMessageToWX.Req.WXSceneSession;
                api.sendReq(req);

            }
        };
        shareThread.start();
    }


    /**
     * Posts a JSON body with type and share_code, and adds entity_id only when shareId is
     * non-empty; for example, an empty shareId gives
     * {"type":"cabbage_home","share_code":"<code>"}.
     */
    private void shareSuc(String shareType, String shareId) {
        String sharecode = PrefsStore.getString(this, "share_code", "");
        com.alibaba.fastjson.JSONObject shareJson = new com.alibaba.fastjson.JSONObject();
        PostStringBuilder postStringBuilder;
        if (!"".equals(shareId)) {
            shareJson.put("type", shareType);
            shareJson.put("entity_id", shareId);
            shareJson.put("share_code", sharecode);

            postStringBuilder = HttpClient
                    .postString()
                    .content(shareJson.toString())
                    .mediaType(MediaType.parse("application/json; charset=utf-8"));
        } else {
            shareJson.put("type", shareType);
            shareJson.put("share_code", sharecode);

            postStringBuilder = HttpClient
                    .postString()
                    .content(shareJson.toString())
                    .mediaType(MediaType.parse("application/json; charset=utf-8"));
        }
        // Both branches build the same kind of JSON post, and here it is sent to the share_inc
        // endpoint.
        NetworkRequest shareSucRequest = new NetworkRequest.RequestBuilder()
                .configDefault(postStringBuilder.url("https://www.shop.example/lsj/v1/union/share_inc"))
                .build();

        // The response is only passed to the base callback; the screen does not change.
        shareSucRequest.execute(new AuthAwareCallback() {
            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
            }
        });

    }

}
