package com.valrenia.www.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import okhttp3.Call;
import okhttp3.MediaType;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.valrenia.http.HttpClient;
import com.valrenia.http.builder.PostStringBuilder;
import com.valrenia.http.callback.BaseCallback;
import com.valrenia.www.R;
import com.valrenia.www.model.MessageResponse;
import com.valrenia.www.adapter.NewMessageAdapter;
import com.valrenia.www.customerview.NetWorkTipView;
import com.valrenia.www.network.AuthAwareCallback;
import com.valrenia.www.network.NetworkRequest;
import com.valrenia.www.util.AppUtils;
import com.valrenia.www.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @desc 我的消息
 */
public class MessageActivity extends CheckLoginActivity {

    @BindView(R.id.back)
    ImageView back;
    @BindView(R.id.webview_back)
    ImageView webviewBack;
    @BindView(R.id.ttgwm_title)
    TextView ttgwmTitle;
    @BindView(R.id.share)
    ImageView share;
    @BindView(R.id.ttgwm_right)
    TextView ttgwmRight;
    @BindView(R.id.lv_message)
    ListView lvMessage;
    @BindView(R.id.smarterFreshLayout)
    SmartRefreshLayout smarterFreshLayout;
    @BindView(R.id.view_net_tip)
    NetWorkTipView emptyLayout;


    NewMessageAdapter messageAdapter;


    List<MessageResponse.MessageItem> messageNewBeanList = new ArrayList<>();
    /**
     * Id of the last message loaded so far, sent as page_mark to fetch the page after it. It
     * starts empty and is set from the first page.
     */
    private String page_mark = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        ButterKnife.bind(this);
        initView();
    }

    private void initView() {
        ttgwmTitle.setText("我的消息");
        // Pull-to-refresh is off. The list only grows by loading more at the bottom, which starts
        // automatically.
        smarterFreshLayout.setEnableRefresh(false);
        smarterFreshLayout.setEnableAutoLoadMore(true);
        smarterFreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                loadMore();
            }
        });


        // When offline, the list is hidden and the tip view offers a retry. A retry does nothing
        // until the network is back.
        if (NetworkUtils.isNetworkAvailable(this)) {
            initMessageData();
            // The unread count is reset whenever the first page is requested, not only when it
            // arrives.
            resetMessageStatues();
        } else {
            smarterFreshLayout.setVisibility(View.GONE);
            emptyLayout.showEmpty();
            emptyLayout.setClickTry(new NetWorkTipView.OnClickTryListener() {
                @Override
                public void onClickTry() {
                    if (NetworkUtils.isNetworkAvailable(MessageActivity.this)) {
                        smarterFreshLayout.setVisibility(View.VISIBLE);
                        emptyLayout.hide();
                        initMessageData();
                        resetMessageStatues();
                    }
                }
            });
        }

    }

    private void initMessageData() {

        // The first page asks for 5 messages starting at page_mark=0. message_type_list is
        // repeated once per type, 0 to 3.
        String url = "https://www.app.example/lsj/v3/message/get_user_message_new?page_size=5&page_mark=0&message_type_list=0&" +
                "message_type_list=1&message_type_list=2&message_type_list=3";


        new NetworkRequest.RequestBuilder().configDefault(HttpClient.get().url(url)).build().execute(new BaseCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // A failed request, an empty body and an empty result all end the same way: the
                // no-message image is shown and the list is hidden.
                emptyLayout.showEmpty(R.drawable.no_message);
                smarterFreshLayout.setVisibility(View.GONE);
            }

            @Override
            public void onResponse(String response, int id) {
                if (!TextUtils.isEmpty(response)) {
                    emptyLayout.setVisibility(View.GONE);
                    smarterFreshLayout.setVisibility(View.VISIBLE);
                    MessageResponse result = JSON.parseObject(response, MessageResponse.class);

                    if ((result != null) && (!AppUtils.isEmpty(result.getResult()))) {

                        messageNewBeanList.addAll(result.getResult());
                        // On the first load the list was empty before addAll, so size - 1 is the
                        // last item of this page. With 5 items it is index 4.
                        page_mark = result.getResult().get(messageNewBeanList.size() - 1).getId() + "";
                        // The adapter is created only here. loadMore reuses it, and loadMore
                        // cannot run while the first page has failed, because the refresh layout
                        // is then GONE.
                        messageAdapter = new NewMessageAdapter(messageNewBeanList, MessageActivity.this);
                        lvMessage.setAdapter(messageAdapter);

                    } else {
                        emptyLayout.showEmpty(R.drawable.no_message);
                        smarterFreshLayout.setVisibility(View.GONE);
                    }

                } else {

                    emptyLayout.showEmpty(R.drawable.no_message);
                    smarterFreshLayout.setVisibility(View.GONE);
                }
            }
        });

    }

    public void loadMore() {
        String url = "https://www.app.example/lsj/v3/message/get_user_message_new?page_size=5&page_mark=" + page_mark + "&" + "message_type_list=0&" +
                "message_type_list=1&message_type_list=2&message_type_list=3";

        new NetworkRequest.RequestBuilder().configDefault(HttpClient.get().url(url)).build().execute(new BaseCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                smarterFreshLayout.finishLoadMore();
            }

            @Override
            public void onResponse(String response,  int id) {
                if (!TextUtils.isEmpty(response)) {
                    MessageResponse result = JSON.parseObject(response, MessageResponse.class);

                    // An empty page ends paging, so no further load-more is triggered.
                    if (AppUtils.isEmpty(result.getResult())) {
                        smarterFreshLayout.finishLoadMoreWithNoMoreData();
                    } else {
                        // The cursor is taken from this page's last item before the items are
                        // appended.
                        page_mark = result.getResult().get(result.getResult().size() - 1).getId() + "";
                        messageNewBeanList.addAll(result.getResult());
                        messageAdapter.notifyDataSetChanged();
                        smarterFreshLayout.finishLoadMore();
                    }

                }
            }
        });
    }


    /**
     * 返回上一页
     */
    @OnClick(R.id.back)
    void goBack() {
        finish();
    }

    /**
     * 将消息数重置为 0
     */

    private void resetMessageStatues() {
        // The body is {"type":"message_num","value":0,"status":1}. The response goes only to the
        // base callback.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("type", "message_num");
        jsonObject.put("value", 0);
        jsonObject.put("status", 1);
        String json = jsonObject.toString();
        PostStringBuilder builder = HttpClient.postString().url("https://www.app.example/lsj/v3/user/add_expand")
                .content(json);

        // The body is a JSON string, so the content type is set to match.
        builder.mediaType(MediaType.parse("application/json"));
        new NetworkRequest.RequestBuilder().configDefault(builder).build().execute(new AuthAwareCallback() {
            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
            }
        });

    }
}
