/*
 * Shows search results for a keyword in a pull-to-refresh list, pages through them with a page
 * mark that the server returns, and may add a subscription header from a category or tag lookup.
 * The keyword travels from newInstance through the arguments to onCreate. onCreateView builds the
 * list and calls refresh, which resets the paging state and starts both the header lookup and the
 * first page request. A pull-up calls loadMore. mAction, isFirst and pageMark are shared between
 * these calls and the response callback. The header's button subscribes or unsubscribes after a
 * login check.
 */
package com.valrenia.www.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import okhttp3.Call;
import okhttp3.MediaType;

import com.alibaba.fastjson.JSONObject;
import com.facebook.drawee.view.SimpleDraweeView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valrenia.http.HttpClient;
import com.valrenia.www.R;
import com.valrenia.www.activity.LoginActivity;
import com.valrenia.www.adapter.SearchResultAdapter;
import com.valrenia.www.home.GoodsDetail;
import com.valrenia.www.home.PageResult;
import com.valrenia.www.model.Goods;
import com.valrenia.www.network.AuthAwareCallback;
import com.valrenia.www.network.NetworkRequest;
import com.valrenia.www.customerview.dialog.CommonDialog;
import com.valrenia.www.util.AppUtils;
import com.valrenia.www.util.EventTracker;
import com.valrenia.www.util.NetworkUtils;
import com.valrenia.www.util.PrefsStore;
import com.valrenia.www.util.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class SearchResultFragment extends Fragment implements PullToRefreshBase.OnRefreshListener2<ListView> {

    public static final String SEARCH = "search";
    PullToRefreshListView refreshListView;
    private SearchResultAdapter adapter;
    private List<GoodsDetail> mData = new ArrayList<>();
    private String search;
    TextView emptyText;
    /**
     * Cursor for the next page, taken from the last response; "0" asks for the first page.
     */
    private String pageMark = "0";
    private boolean isFirstIn = true;
    /**
     * 0 means refresh and 1 means load more. The callback reads it when the response arrives, so
     * it reflects the most recent call, not the one that sent the request.
     */
    private int mAction;
    /**
     * Allows at most one placeholder row per refresh; refresh sets it to true again.
     */
    private boolean isFirst = true;
    /**
     * Inflated once and reused as the end-of-results footer when a page returns fewer than 10
     * items.
     */
    private View footerView;
    ImageView ivBacktotop;
    private List<Goods> listCategoryOrTag = new ArrayList<>();
    /**
     * Null until addHeader runs; each addHeader call replaces it with a new view.
     */
    private View headerView;
    public SearchResultFragment() {
    }

    /**
     * The keyword goes into the arguments bundle, so onCreate can read it back when the fragment
     * is recreated.
     */
    public static SearchResultFragment newInstance(String param1) {
        SearchResultFragment fragment = new SearchResultFragment();
        Bundle args = new Bundle();
        args.putString(SEARCH, param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            search = getArguments().getString(SEARCH);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_app_search_result, container, false);
        initView(view);
        refreshListView.setOnRefreshListener(this);
        // The setMode call below runs after this helper, so only pulling from the end triggers a
        // load.
        AppUtils.setPullToRefreshMode(refreshListView, getContext());

        adapter = new SearchResultAdapter(mData,getContext());
        refreshListView.setAdapter(adapter);
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        // Null parent because it is attached as a list footer later, not to a container.
        footerView = LayoutInflater.from(getContext()).inflate(R.layout.goods_footer, null);
        // Called last because refresh needs the list, the adapter and the footer already set up.
        refresh(search);
        return view;
    }

    private void initView(View view) {
        refreshListView = (PullToRefreshListView) view.findViewById(R.id.refreshListView);
        emptyText = (TextView) view.findViewById(R.id.emptyText);
        ivBacktotop = (ImageView) view.findViewById(R.id.iv_backtotop);
    }

    /**
     * Public so a host can rerun the search with a new keyword. Any exception here is printed and
     * swallowed.
     */
    public void refresh(String search) {
        try {
            mAction = 0;
            isFirst = true;
            isFirstIn = true;
            // Undoes the DISABLED mode and the footer left by a previous short last page or empty
            // result.
            refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            refreshListView.getRefreshableView().removeFooterView(footerView);
            this.search = search;
            loadCategoryData(search);
            // Always sends "0" rather than the stored pageMark, so the server starts from the
            // first page.
            loadSubhomeData("0", search, isFirstIn);
            refreshListView.scrollBy(0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Continues from the pageMark stored by the last successful response.
     */
    private void loadMore() {
        mAction = 1;
        isFirstIn = false;
        loadSubhomeData(pageMark, search, isFirstIn);
    }

    // 对搜索词进行URL编码，避免特殊字符破坏查询参数
    private static String encodeQuery(String value) {
        try {
            // String.valueOf turns a null keyword into the text "null" instead of throwing. UTF-8
            // is a charset every JVM supports, so the fallback below is not expected to run.
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(value);
        }
    }

    private void loadSubhomeData(String page, final String search, final boolean isFirstIn) {
        new NetworkRequest.RequestBuilder().configDefault(HttpClient.get().url("https://api.shop.example/lsj/v3/search/by_word?word="
                + encodeQuery(search) + "&page_mark=" + page)).build()
                .execute(new AuthAwareCallback() {
                @Override
                public void onResponse(String response, int id) {
                    super.onResponse(response, id);
                    emptyText.setVisibility(View.GONE);
                    // The list is cleared here, when the response arrives, so the old results stay
                    // visible while a refresh is in flight.
                    if (mAction == 0) {
                        pageMark = "0";
                        mData.clear();
                    } else if (mAction == 1) {

                    }
                    PageResult pageResult = JSONObject.parseObject(response, PageResult.class);
                    mData.addAll(pageResult.getResult());
                    // Scans the merged list for the first item with buy_status 0 and status -1 and
                    // inserts an empty GoodsDetail with isAorB set to 1 in front of it. For
                    // example, [A, B, C] with only B matching becomes [A, marker, B, C]. isFirst
                    // then stops later pages from inserting another one.
                    if (isFirst && mData.size() > 0) {
                        for (int i = 0; i < mData.size(); i++) {
                            if (mData.get(i).buy_status == 0 && mData.get(i).status == -1) {
                                isFirst = false;
                                GoodsDetail goodsDetail = new GoodsDetail();
                                goodsDetail.isAorB = 1;
                                mData.add(i, goodsDetail);
                                break;
                            }
                        }
                    }

                    // isFirstIn is the value captured when the request was sent. loadMore() sets
                    // the field to false and refresh() sets it back, so this empty-result
                    // branch only fires for refresh requests.
                    if (isFirstIn && pageResult.getResult().size() == 0) {
                        emptyText.setVisibility(View.VISIBLE);
                        emptyText.setText("没有找到与\"" + search + "\"相关的结果");
                        refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
                        adapter.notifyDataSetChanged();
                        // The early return skips the pageMark update and onRefreshComplete.
                        return;
                    } else {
                        // A page shorter than 10 items counts as the last one. For example, 7
                        // items ends the refresh, shows the footer once (remove first avoids a
                        // duplicate) and disables pulling, so onPullUpToRefresh stops firing. A
                        // load-more that returns 0 items also lands here.
                        if (pageResult.getResult().size() < 10) {
                            emptyText.setVisibility(View.GONE);
                            refreshListView.onRefreshComplete();
                            refreshListView.getRefreshableView().removeFooterView(footerView);
                            refreshListView.getRefreshableView().addFooterView(footerView);
                            refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
                        }
                    }

                    adapter.notifyDataSetChanged();
                    // Stored only after a successful parse, so a failed request leaves the cursor
                    // unchanged for the next pull-up.
                    pageMark = pageResult.getPage_mark();
                    refreshListView.onRefreshComplete();
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    super.onError(call, e, id);
                    refreshListView.onRefreshComplete();
                    // A toast appears only when the device reports no network; other errors just
                    // stop the refresh indicator.
                    if (!NetworkUtils.isNetworkAvailable(getContext())){
                        ToastUtil.showAtCenter(getContext(),"请求数据失败，请检查网络");
                    }
                }
            });
    }

    /**
     * Clears the previous list and header before requesting, so a new keyword does not keep the
     * old subscription header.
     */
    private void loadCategoryData(final String search) {
        listCategoryOrTag.clear();
        refreshListView.getRefreshableView().removeHeaderView(headerView);
        new NetworkRequest.RequestBuilder().configDefault(HttpClient.get().url("https://api.shop.example/lsj/v3/favorite/search_category?word="
                + encodeQuery(search)))
                .build().execute(new AuthAwareCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            super.onError(call, e, id);

                        }

                        @Override
                        public void onResponse(String response, int id) {
                            super.onResponse(response, id);
                            // An empty category result falls back to the tag lookup. Otherwise
                            // only the first category is used for the header.
                            listCategoryOrTag = JSONObject.parseArray(response,Goods.class);
                            if (listCategoryOrTag.size() < 1){
                                 loadTagData(search);
                            }else {
                                // Type 2 makes the subscribe request send e_type "2". Tag results
                                // go to the other branch unless their parsed type is already 2.
                                listCategoryOrTag.get(0).type = 2;
                                addHeader(listCategoryOrTag);
                            }
                        }
                    });
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        refresh(search);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        loadMore();
    }

    private void loadTagData(final String search) {
        new NetworkRequest.RequestBuilder().configDefault(HttpClient.get().url("https://api.shop.example/lsj/v3/favorite/search_goods_tag?word="
                + encodeQuery(search))).build()
                .execute(new AuthAwareCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        super.onError(call, e, id);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        super.onResponse(response, id);
                        listCategoryOrTag = JSONObject.parseArray(response,Goods.class);
                        if (listCategoryOrTag.size() > 0){
                            addHeader(listCategoryOrTag);
                        }
                    }
                });

    }
    /**
     * Builds the header from the first element only. A non-empty icon selects the category layout
     * (name-based texts); otherwise the tag fields fill the same views.
     */
    private void addHeader(List<Goods> list){
        final Goods bean = list.get(0);
        headerView =  LayoutInflater.from(getContext()).inflate(R.layout.cell_search_subscribe_cate,null);
        SimpleDraweeView album = (SimpleDraweeView)headerView.findViewById(R.id.album);

        TextView title = (TextView) headerView.findViewById(R.id.title);
        final TextView desc = (TextView) headerView.findViewById(R.id.desc);
        TextView price = (TextView) headerView.findViewById(R.id.price);
        TextView tv_mall = (TextView) headerView.findViewById(R.id.tv_mall);
        TextView tv_time = (TextView) headerView.findViewById(R.id.tv_time);
        final TextView tv_subscribe = (TextView) headerView.findViewById(R.id.tv_subscribe);
        ImageView mask = (ImageView) headerView.findViewById(R.id.mask);
        View linearRightContent = headerView.findViewById(R.id.linearRightContent);
        if (!AppUtils.isEmpty(bean.icon)){
            album.setImageURI(Uri.parse(bean.icon));
            title.setText("订阅 " + bean.name +" 分类");
            price.setText(bean.name+"推荐");
            price.setTextSize(12);
            price.setTextColor(getResources().getColor(R.color.color_item_desc_sec));
        }else {
            album.setImageURI(Uri.parse(bean.tag_image));
            title.setText("订阅【" + bean.tag_name + "】,有好价时通知我");
            price.setText(bean.description);
            price.setTextSize(12);
            price.setTextColor(getResources().getColor(R.color.color_item_desc_sec));
        }

        // The button's initial look comes from the isSubscribe flag in the server response.
        if (bean.isSubscribe){
            tv_subscribe.setText("已订阅");
            tv_subscribe.setBackgroundResource(R.drawable.bg_search_subscribe_already);
            tv_subscribe.setTextColor(getResources().getColor(R.color.my_header_desc));
        }else {
            tv_subscribe.setText("订阅");
            tv_subscribe.setBackgroundResource(R.drawable.bg_subscribe);
            tv_subscribe.setTextColor(getResources().getColor(R.color.color_item_EB4F47));
        }

        tv_subscribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The subscribe or unsubscribe work runs inside LoginActivity.checkLogin's
                // callback.
                LoginActivity.checkLogin(getContext(), new LoginActivity.LoginCallback() {
                    @Override
                    public void onLogin() {
                        // bean.isSubscribe decides the direction: true deletes the favorite by
                        // fav_id, false creates one. The flag and the button change only in the
                        // success callbacks, so a failed request leaves both unchanged.
                        if (bean.isSubscribe){
                            new NetworkRequest.RequestBuilder().configDefault(HttpClient.delete().url("https://api.shop.example/lsj/v3/favorite?id="+bean.fav_id))
                                    .build().execute(new AuthAwareCallback() {
                                @Override
                                public void onResponse(String response, int id) {
                                    super.onResponse(response, id);
                                    bean.isSubscribe = false;
                                    tv_subscribe.setText("订阅");
                                    tv_subscribe.setBackgroundResource(R.drawable.bg_subscribe);
                                    tv_subscribe.setTextColor(getResources().getColor(R.color.color_item_EB4F47));
                                }
                            });

                        }else {
                            EventTracker.traceSearchResultSubscribeEvent(getContext(), bean);
                            // The notification prompt is checked before the subscribe request is
                            // sent.
                            showSimpleMessageDialogView(getContext());
                            JSONObject beanJson = new JSONObject();
                            // Both branches send the same eid; only e_type differs.
                            if (bean.type == 2) {
                                beanJson.put("eid", bean.id);
                                beanJson.put("e_type","2");
                            }else{
                                beanJson.put("eid", bean.id);
                                beanJson.put("e_type","3");
                            }
                            new NetworkRequest.RequestBuilder().configDefault(HttpClient.postString().mediaType(MediaType.parse("application/json"))
                                    .content(beanJson.toString())
                                    .url("https://api.shop.example/lsj/v3/favorite"))
                                    .build().execute(new AuthAwareCallback() {
                                @Override
                                public void onResponse(String response, int id) {
                                    super.onResponse(response, id);
                                    JSONObject result = JSONObject.parseObject(response);
                                    // Keeps the id that the server returns as fav_id, so a later
                                    // tap can delete this favorite.
                                    bean.fav_id = result.getString("id");
                                    bean.isSubscribe= true;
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
        // Added after the texts and listener are set; loadCategoryData removes it before the next
        // search.
        refreshListView.getRefreshableView().addHeaderView(headerView);
    }

    /**
     * Only acts when notifications are disabled. The stored preference holds the app version code
     * saved when the user tapped the left button. An empty value shows the dialog. A stored code
     * equal to the current one suppresses it, and a different code shows it again.
     */
    public void showSimpleMessageDialogView(final Context context) {
        // 通知被关闭时有两种情况：1. 用户没有设置不再提示 2. 用户设置不再提示后，有了被覆盖安装就应该进行二次弹出操作
        if (!AppUtils.isNotificationEnabled(context)) {
            //用户没有设置不再提示
            if (TextUtils.isEmpty(PrefsStore.getString(context,
                    "localVersionCodeForSubScribeDialog", ""))) {
                // Confirm opens the system notification settings; cancel records the current
                // version code.
                CommonDialog subScribeNotifyDailog = new CommonDialog(getContext());
                subScribeNotifyDailog.setOnConfirmListener(new CommonDialog.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        AppUtils.toNotificationSetting(context);
                    }
                });
                // Saving the current version code hides this dialog until the version code
                // changes.
                subScribeNotifyDailog.setOnCancelListener(new CommonDialog.OnCancelListener() {
                    @Override
                    public void onCancel() {
                        //点击不再提示
                        PrefsStore.putString(context, "localVersionCodeForSubScribeDialog",
                                AppUtils.getVersionCode() + "");
                    }
                });
                subScribeNotifyDailog.setLeftBtn("不再提示");
                subScribeNotifyDailog.setRightBtn("去开启");
                subScribeNotifyDailog.setMessage("开启通知，才能收到您订阅的好价哦！");
                // Touching outside does not dismiss the dialog, so the user must choose one of the
                // two buttons.
                subScribeNotifyDailog.setCanceledOnTouchOutside(false);
                subScribeNotifyDailog.show();
            } else {
                //用户已经设置不再提示
                if (!TextUtils.equals(AppUtils.getVersionCode() + "",
                        PrefsStore.getString(context, "localVersionCodeForSubScribeDialog", ""))) {
                    //用户设置不再提示后，有了被覆盖安装就应该进行二次弹出操作
                    CommonDialog subScribeNotifyDailog = new CommonDialog(getContext());
                    subScribeNotifyDailog.setOnConfirmListener(new CommonDialog.OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            AppUtils.toNotificationSetting(context);
                        }
                    });
                    // Overwrites the stored code with the current version, which suppresses the
                    // dialog again until the version code changes.
                    subScribeNotifyDailog.setOnCancelListener(new CommonDialog.OnCancelListener() {
                        @Override
                        public void onCancel() {
                            //点击不再提示
                            PrefsStore.putString(context, "localVersionCodeForSubScribeDialog",
                                    AppUtils.getVersionCode() + "");
                        }
                    });
                    subScribeNotifyDailog.setLeftBtn("不再提示");
                    subScribeNotifyDailog.setRightBtn("去开启");
                    subScribeNotifyDailog.setMessage("开启通知，才能收到您订阅的好价哦！");
                    subScribeNotifyDailog.setCanceledOnTouchOutside(false);
                    // Neither button reads whether notifications were actually turned on; the next
                    // subscribe tap checks the setting again.
                    subScribeNotifyDailog.show();
                }
            }
        }
    }
}
