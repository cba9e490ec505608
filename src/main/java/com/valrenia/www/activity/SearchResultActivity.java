/*
 * Shows the goods that match a search word passed in the intent, as a pull-to-refresh list that
 * pages by a page mark the server returns. A refresh sets mAction to 0 and starts two independent
 * requests: one for the category match and one for the first page. A pull-up sets mAction to 1 and
 * requests the page after pageMark, appending it to mData, which the adapter shares. When no
 * category matches, a tag lookup runs instead, and the first match becomes a subscribe header.
 * After a login check, that header's button adds or deletes a favorite.
 */
package com.valrenia.www.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.facebook.drawee.view.SimpleDraweeView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valrenia.http.HttpClient;
import com.valrenia.www.R;
import com.valrenia.www.adapter.SearchResultAdapter;
import com.valrenia.www.customerview.ListScrollHandler;
import com.valrenia.www.event.EmptyMarkerOne;
import com.valrenia.www.home.GoodsDetail;
import com.valrenia.www.home.PageResult;
import com.valrenia.www.model.Goods;
import com.valrenia.www.network.AuthAwareCallback;
import com.valrenia.www.network.NetworkRequest;
import com.valrenia.www.util.AppUtils;
import com.valrenia.www.util.EventTracker;
import com.valrenia.www.util.NetworkUtils;
import com.valrenia.www.util.StatusBarUtils;
import com.valrenia.www.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.MediaType;

public class SearchResultActivity extends CheckLoginActivity implements View.OnClickListener ,PullToRefreshBase.OnRefreshListener2<ListView>{
    /**
     * Intent extra key under which callers pass the search word.
     */
    public static final String SEARCH = "search";
    /**
     * Backing list shared with the adapter; the page callback clears it on a refresh, appends each
     * page, may insert one divider item, then calls notifyDataSetChanged.
     */
    private List<GoodsDetail> mData = new ArrayList<>();
    private SearchResultAdapter adapter;
    private View footerView;
    private TextView tv_cancel;
    private TextView editText;
    private PullToRefreshListView refreshListView;
    /**
     * Page mark sent with a pull-up request; set back to "0" by a refresh response and then
     * replaced with the page mark from each response that is not an empty first load.
     */
    private String pageMark = "0";
    private String search;
    private RelativeLayout emptyView;
    private ImageView emptyImageView;
    private TextView emptyText;
    /**
     * Becomes false on the first pull-up and is never set back to true, so the empty layout can
     * only appear for loads started before any pull-up.
     */
    private boolean isFirstIn = true;//首次进入
    private ImageView iv_backtoTop;
    private View headerView;
    /**
     * Category matches for the word, or tag matches when there are no categories; only the first
     * entry is shown, as the list header.
     */
    private List<Goods> listCategoryOrTag = new ArrayList<>();
    /**
     * 0 for a refresh, 1 for a pull-up; read when a page response arrives to decide whether mData
     * is cleared first.
     */
    private int mAction;
    /**
     * True until a divider has been inserted before the first ended item; each refresh sets it
     * again so a new result set gets one divider.
     */
    private boolean isFirst=true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect);
        // The word must be read before initView, which puts it in the hint and empty message, and
        // before refresh, which sends it in the requests.
        search = getIntent().getStringExtra(SEARCH);
        StatusBarUtils.setStatusBarColor(this, R.color.my_header_desc);
        StatusBarUtils.StatusBarLightMode(this);
        initView();
        refresh();
    }

    private void initView() {
        editText = (TextView) findViewById(R.id.tvSearchHint);
        editText.setText(search);
        tv_cancel = (TextView) findViewById(R.id.textView_cancle);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posts EmptyMarkerOne on the default EventBus before closing; the cancel button
                // uses its own listener rather than this class's onClick.
                EventBus.getDefault().post(new EmptyMarkerOne());
                finish();
            }
        });
        // Tapping the search text goes through onClick, which only finishes the activity.
        editText.setOnClickListener(this);

        refreshListView = (PullToRefreshListView) findViewById(R.id.refreshListView);
        refreshListView.setOnRefreshListener(this);
        AppUtils.setPullToRefreshMode(refreshListView, this);
        adapter = new SearchResultAdapter(mData, this);
        refreshListView.setAdapter(adapter);

        emptyView = (RelativeLayout) findViewById(R.id.emptyView);
        emptyImageView = (ImageView) findViewById(R.id.emptyImage);
        emptyImageView.setVisibility(View.INVISIBLE);   //隐藏图片
        emptyText = (TextView) findViewById(R.id.emptyText);
        // Message built around the search word; for the word shoes it reads 没有找到与#"shoes"#相关的商品,
        // and AppUtils.getContent receives it with the # marks in place.
        String s = "没有找到与#\"" + search + "\"#相关的商品";

        emptyText.setText(AppUtils.getContent(this,s));

        iv_backtoTop = (ImageView) findViewById(R.id.iv_backtotop);
        refreshListView.setOnScrollListener(new ListScrollHandler(this,iv_backtoTop, refreshListView.getRefreshableView()));
        // Inflated once and added below the list when a page returns fewer than ten items.
        footerView = LayoutInflater.from(this).inflate(R.layout.goods_footer, null);
        iv_backtoTop.setOnClickListener(this);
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
     * Requests one page of results for the URL-encoded word at page_mark; isFirstIn is captured
     * when the request starts, so a later pull-up does not change it for this response.
     */
    private void loadSubhomeData(final String page_mark, String search, final boolean isFirstIn) {
        NetworkRequest request = new NetworkRequest.
                RequestBuilder().configDefault(HttpClient.get().url("https://api.shop.example/lsj/v3/search/by_word?word=" + Uri.encode(search) + "&page_mark=" + page_mark)).build();
        request.execute(new AuthAwareCallback() {
            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                // mAction is read when the response arrives, not when the request was made, so it
                // reflects the most recent refresh or pull-up call.
                if (mAction == 0) {
                    pageMark = "0";
                    mData.clear();
                } else if (mAction == 1) {

                }
                // The response maps to PageResult; its result list is appended here and its page
                // mark becomes the next pageMark further down.
                PageResult result = JSONObject.parseObject(response, PageResult.class);
                mData.addAll(result.getResult());
                //在第一个已结束的商品前插入分隔项
                if (isFirst&&mData.size() > 0) {
                    // Scans the whole list, earlier pages included, for the first item with
                    // buy_status 0 and status -1 and inserts a blank GoodsDetail with isAorB 1
                    // before it; for example [live, live, ended] becomes [live, live, divider,
                    // ended]. isFirst then stays false until the next refresh.
                    for (int i = 0; i < mData.size(); i++) {
                        if (mData.get(i).buy_status == 0 && mData.get(i).status == -1) {
                            isFirst = false;
                            GoodsDetail result2 = new GoodsDetail();
                            result2.isAorB=1;
                            mData.add(i, result2);
                            break;
                        }
                    }
                }

                // The check uses this page's size, not mData, and applies only when isFirstIn was
                // true at request time; disabling the mode stops any further pulls.
                if (isFirstIn && result.getResult().size() == 0) {
                    //进入空布局
                    emptyView.setVisibility(View.VISIBLE);
                    adapter.notifyDataSetChanged();
                    refreshListView.onRefreshComplete();
                    refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
                } else {
                    // A page of fewer than ten items is treated as the last: the footer is added
                    // and pulling is disabled. A page of 7 ends paging, while a page of 10 keeps
                    // pull-up open with the new page mark.
                    if (result.getResult().size() < 10) {
                        refreshListView.onRefreshComplete();
                        ((ListView) refreshListView.getRefreshableView()).addFooterView(footerView);
                        refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
                    }
                    adapter.notifyDataSetChanged();
                    pageMark = result.getPage_mark();
                    refreshListView.onRefreshComplete();
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                // The refresh indicator is stopped on any failure, but the toast appears only when
                // no network is available; other errors show nothing and the current list is kept.
                refreshListView.onRefreshComplete();
                if (!NetworkUtils.isNetworkAvailable(SearchResultActivity.this)) {
                    ToastUtil.showAtCenter(SearchResultActivity.this, "请求数据失败，请检查网络");
                }

            }
        });
    }

    /**
     * mAction and isFirst are set before the requests start, so the page response clears the list
     * and the divider search runs again; the page always starts at "0", whatever pageMark holds.
     */
    private void refresh(){
        mAction = 0;
        isFirst=true;
        loadCategoryData(search);
        loadSubhomeData("0",search,isFirstIn);
    }

    private void loadMore(){
        mAction = 1;
        // Clearing isFirstIn here makes an empty later page take the normal branch instead of
        // showing the empty layout.
        isFirstIn = false;
        loadSubhomeData(pageMark, search,isFirstIn);
    }


    @Override
    public void onClick(View v) {
        // Back-to-top jumps to the first row and hides its own button; the search text closes the
        // screen.
        switch (v.getId()) {
            case R.id.iv_backtotop:
                refreshListView.getRefreshableView().setSelection(0);
                iv_backtoTop.setVisibility(View.GONE);
                break;
            case R.id.tvSearchHint:
                finish();
                break;
            default:
                break;
        }

    }

    /**
     * Looks up categories for the word. The old header is removed and the list cleared first, so a
     * refresh does not keep a stale header. An empty response falls through to the tag lookup.
     */
    private void loadCategoryData(final String search) {
        listCategoryOrTag.clear();
        refreshListView.getRefreshableView().removeHeaderView(headerView);
        NetworkRequest request = new NetworkRequest.
                RequestBuilder().configDefault(HttpClient.get().url("https://api.shop.example/lsj/v3/favorite/search_category?word=" + Uri.encode(search))).build();
        request.execute(new AuthAwareCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
            }

            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                listCategoryOrTag = JSONObject.parseArray(response, Goods.class);
                if (listCategoryOrTag.size() < 1) {
                    loadTagData(search);
                } else {
                    // Type 2 marks the entry as a category; the subscribe request sends e_type 2
                    // for it and 3 for any other entry, such as a tag.
                    listCategoryOrTag.get(0).type = 2;
                    addHeader(listCategoryOrTag);
                }
            }
        });
    }

    /**
     * Fallback when no category matches: shows the first tag as the header if there is one, and
     * adds nothing otherwise.
     */
    private void loadTagData(String search) {
        NetworkRequest request = new NetworkRequest.
                RequestBuilder().configDefault(HttpClient.get().url("https://api.shop.example/lsj/v3/favorite/search_goods_tag?word=" + Uri.encode(search))).build();
        request.execute(new AuthAwareCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
            }

            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                listCategoryOrTag = JSONObject.parseArray(response, Goods.class);
                if (listCategoryOrTag.size() > 0) {
                    addHeader(listCategoryOrTag);
                }
            }
        });
    }

    //添加头部
    private void addHeader(List<Goods> listCategoryOrTag) {
        // Only the first entry is used; both callers pass a list they have checked is non-empty.
        final Goods bean = listCategoryOrTag.get(0);
        // A new view is inflated on each call and kept in headerView so the next loadCategoryData
        // can remove it.
        headerView = LayoutInflater.from(this).inflate(R.layout.cell_search_subscribe_cate, null);
        SimpleDraweeView album = (SimpleDraweeView) headerView.findViewById(R.id.album);
        TextView tv_title = (TextView) headerView.findViewById(R.id.title);
        TextView tv_desc = (TextView) headerView.findViewById(R.id.desc);
        TextView tv_price = (TextView) headerView.findViewById(R.id.price);
        TextView tv_mall = (TextView) headerView.findViewById(R.id.tv_mall);
        TextView tv_time = (TextView) headerView.findViewById(R.id.tv_time);
        final TextView tv_subscribe = (TextView) headerView.findViewById(R.id.tv_subscribe);
        ImageView mask = (ImageView) headerView.findViewById(R.id.mask);
        headerView.findViewById(R.id.linearRightContent);

        // A non-empty icon is handled as a category and shows the icon and name; otherwise the tag
        // image, tag name and description are used.
        if (!AppUtils.isEmpty(bean.icon)) {
            album.setImageURI(Uri.parse(bean.icon));
            tv_title.setText("订阅 " + bean.name + " 分类");
            tv_price.setText(bean.name + "推荐");
            tv_price.setTextSize(12);
            tv_price.setTextColor(getResources().getColor(R.color.color_item_desc_sec));
        } else {
            album.setImageURI(Uri.parse(bean.tag_image));
            tv_title.setText("订阅【" + bean.tag_name + "】,有好价时通知我");
            tv_price.setText(bean.description);
            tv_price.setTextSize(12);
            tv_price.setTextColor(getResources().getColor(R.color.color_item_desc_sec));
        }

        // The initial button state follows isSubscribe as parsed from the server response.
        if (bean.isSubscribe) {
            tv_subscribe.setText("已订阅");
            tv_subscribe.setBackgroundResource(R.drawable.bg_search_subscribe_already);
            tv_subscribe.setTextColor(getResources().getColor(R.color.my_header_desc));
        } else {
            tv_subscribe.setText("订阅");
            tv_subscribe.setBackgroundResource(R.drawable.bg_subscribe);
            tv_subscribe.setTextColor(getResources().getColor(R.color.color_item_EB4F47));
        }

        tv_subscribe.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // The toggle runs only once checkLogin calls onLogin, and bean.isSubscribe is read
                // at that moment rather than at the tap.
                LoginActivity.checkLogin(SearchResultActivity.this, new LoginActivity.LoginCallback() {
                    @Override
                    public void onLogin() {
                        // Unsubscribing deletes by the fav_id on the bean, which a subscribe
                        // response sets; the button changes only after the server answers.
                        if (bean.isSubscribe) {
                            NetworkRequest request = new NetworkRequest.
                                    RequestBuilder().configDefault(HttpClient.delete().url("https://api.shop.example/lsj/v3/favorite?id=" + bean.fav_id)).build();
                            request.execute(new AuthAwareCallback() {
                                @Override
                                public void onResponse(String response, int id) {
                                    super.onResponse(response, id);
                                    bean.isSubscribe = false;
                                    tv_subscribe.setText("订阅");
                                    tv_subscribe.setBackgroundResource(R.drawable.bg_subscribe);
                                    tv_subscribe.setTextColor(getResources().getColor(R.color.color_item_EB4F47));
                                }
                            });
                        } else {
                            // Subscribing records a tracking event and shows a dialog before the
                            // request is sent; then eid and e_type are posted as JSON.
                            EventTracker.traceSearchResultSubscribeEvent(SearchResultActivity.this, bean);
                            showSimpleMessageDialogView(SearchResultActivity.this);
                            JSONObject temp = new JSONObject();
                            if (bean.type == 2) {
                                temp.put("eid", bean.id);
                                temp.put("e_type", "2");
                            } else {
                                temp.put("eid", bean.id);
                                temp.put("e_type", "3");
                            }
                            NetworkRequest request = new NetworkRequest.RequestBuilder()
                                    .configDefault(HttpClient.postString().mediaType(MediaType.parse("application/json"))
                                            .content(temp.toString()).url("https://api.shop.example/lsj/v3/favorite")).build();
                            request.execute(new AuthAwareCallback() {
                                @Override
                                public void onResponse(String response, int id) {
                                    super.onResponse(response, id);
                                    // The returned id is stored as fav_id so a later tap can
                                    // delete this favorite.
                                    JSONObject object = JSONObject.parseObject(response);
                                    bean.fav_id = object.getString("id");

                                    bean.isSubscribe = true;
                                    tv_subscribe.setText("已订阅");
                                    tv_subscribe.setBackgroundResource(R.drawable.bg_search_subscribe_already);
                                    tv_subscribe.setTextColor(getResources().getColor(R.color.my_header_desc));
                                }
                            });
                        }
                    }
                });
            }
        });
        refreshListView.getRefreshableView().addHeaderView(headerView);
    }
}
