/*
 * Shows the user's sign-in calendar, total sign-in days, coin balance and a paged coin log list.
 * Two requests start independently in onCreate: the sign-record request fills the header and
 * calendar, and the coin-log request fills the list. Both write only on their callbacks, so the
 * order in which they return does not matter. Later coin-log pages come only from the refresh
 * layout's load-more gesture. Each page request sends the page mark returned by the previous
 * response.
 */
package com.valrenia.www.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.valrenia.http.HttpClient;
import com.valrenia.www.R;
import com.valrenia.www.adapter.CoinRecordAdapter;
import com.valrenia.www.customerview.ListViewForScrollView;
import com.valrenia.www.customerview.NetWorkTipView;
import com.valrenia.www.customerview.newsignview.SignDate;
import com.valrenia.www.model.CoinLogsBean;
import com.valrenia.www.model.SignRecordsBean;
import com.valrenia.www.network.AuthAwareCallback;
import com.valrenia.www.network.NetworkRequest;
import com.valrenia.www.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class AttendanceRecordActivity extends CheckLoginActivity {

    @BindView(R.id.ttgwm_title)
    TextView ttgwmTitle;
    @BindView(R.id.back)
    ImageView back;
    @BindView(R.id.share)
    ImageView share;
    @BindView(R.id.ttgwm_right)
    TextView ttgwmRight;
    @BindView(R.id.sign_day_rl)
    RelativeLayout signDayRl;
    @BindView(R.id.tv_coin_num)
    TextView tvCoinNum;//我的活动金币
    @BindView(R.id.sv_icon_detail)
    ListViewForScrollView svIconDetail;
    /**
     * Backing list handed to the adapter, so appending here and then notifying the adapter is how
     * new rows appear. Pages only accumulate; nothing clears it.
     */
    List<CoinLogsBean.CoinLog> goldIconsList;
    CoinRecordAdapter iconDetailsAdapter;
    CoinLogsBean goldIconsDetailsBean;
    /**
     * Page cursor sent as pageMark; starts at 0 and is overwritten with the server's page_mark
     * after each non-empty page.
     */
    int pageNum = 0;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;
    @BindView(R.id.tv_sign_day_num)
    TextView tvSignDayNum;
    @BindView(R.id.view_net_tip)
    NetWorkTipView viewNetTip;
    @BindView(R.id.signDate)
    SignDate signDate;
    /**
     * Last parsed sign-record response, kept as a field but only read inside the callback that
     * sets it.
     */
    SignRecordsBean signRecordsBean;

    /**
     * ButterKnife.bind must run before initView, because initView uses the bound views; the two
     * requests then run concurrently.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance_record);
        ButterKnife.bind(this);
        initView();
        signCalendar();
        getGoldIconDetails();
    }

    private void initView() {
        ttgwmTitle.setText("签到记录");
        // The retry tip only reissues the sign-record request; the coin list is not reloaded from
        // here.
        viewNetTip.setClickTry(new NetWorkTipView.OnClickTryListener() {
            @Override
            public void onClickTry() {
                signCalendar();
            }
        });

        // Pull-down refresh is off, so pages are only ever appended through load-more and the list
        // is never reloaded from page 0.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                getGoldIconDetails();
            }
        });
        // The list is created before the adapter so the adapter and getGoldIconDetails share the
        // same instance.
        goldIconsList = new ArrayList<>();
        iconDetailsAdapter = new CoinRecordAdapter(AttendanceRecordActivity.this, goldIconsList, R.layout.icon_details_item_layout);
        svIconDetail.setAdapter(iconDetailsAdapter);

    }

    /**
     * 签到日历接口
     */
    @SuppressLint("ClickableViewAccessibility")
    private void signCalendar() {
        // Loads the sign-record summary. An empty body, a null parse result or a network error
        // hides the content and shows the empty state instead.
        new NetworkRequest.RequestBuilder()
                .configDefault(HttpClient.get()
                        .url("https://www.shop.example/lsj/v3/daily_sign/get_sign_record")
                )
                .build()
                .execute(new AuthAwareCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        super.onResponse(response, id);
                        if (!TextUtils.isEmpty(response)) {
                            refreshLayout.setVisibility(View.VISIBLE);
                            viewNetTip.hide();
                            signRecordsBean = JSON.parseObject(response, SignRecordsBean.class);
                            if (signRecordsBean != null) {
                                tvSignDayNum.setText(signRecordsBean.getTotal_sign_days() + "");
                                tvCoinNum.setText(signRecordsBean.getCoin() + "");
                                int year = signRecordsBean.getYear();
                                // Collects one day-of-month number per signed date for the
                                // calendar.
                                List<Integer> dataList = new ArrayList<>();
                                int month = signRecordsBean.getMonth();
                                if (!AppUtils.isEmpty(signRecordsBean.getSign_records())) {
                                    for (int i = 0; i < signRecordsBean.getSign_records().size(); i++) {
                                        String str = signRecordsBean.getSign_records().get(i);
                                        // Takes the two characters at indices 8 and 9 and parses
                                        // them; for a ten-character yyyy-MM-dd string that is the
                                        // day, so a string ending "-07" gives 7. A shorter string
                                        // throws StringIndexOutOfBoundsException, and non-digits
                                        // throw NumberFormatException.
                                        dataList.add(Integer.parseInt((String) str.subSequence(8, 10)));
                                    }
                                }
                                // Runs even when there are no sign records, so the calendar still
                                // gets its month and year with an empty day list.
                                signDate.setData(dataList, month, year);
                            } else {
                                refreshLayout.setVisibility(View.GONE);
                                viewNetTip.showEmpty();
                            }
                        } else {
                            refreshLayout.setVisibility(View.GONE);
                            viewNetTip.showEmpty();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        super.onError(call, e, id);
                        // A failed request is shown the same way as an empty one, through the tip
                        // view's empty state.
                        refreshLayout.setVisibility(View.GONE);
                        viewNetTip.showEmpty();
                    }
                });
    }

    /**
     * 返回
     */
    @OnClick(R.id.back)
    void goBack() {
        finish();
    }

    //我的活动金币
    public void getGoldIconDetails() {
        // Fetches one coin-log page for the current pageNum and appends it. Every branch ends the
        // load-more spinner.
        new NetworkRequest.RequestBuilder()
                .configDefault(HttpClient.get()
                        .url("https://www.shop.example/lsj/v1/user/my/coinLogs?pageMark=" + pageNum)
                )
                .build()
                .execute(new AuthAwareCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        super.onResponse(response, id);
                        if (!TextUtils.isEmpty(response)) {
                            goldIconsDetailsBean = JSON.parseObject(response, CoinLogsBean.class);
                            // A page with no logs is treated as the end of the data: pageNum is
                            // left as is and further load-more is switched off.
                            if (goldIconsDetailsBean != null && !AppUtils.isEmpty(goldIconsDetailsBean.getCoin_logs())) {
                                // The cursor advances before the rows are added, so the next
                                // load-more asks for the page after this one.
                                pageNum = goldIconsDetailsBean.getPage_mark();
                                //添加新的历史记录
                                goldIconsList.addAll(goldIconsDetailsBean.getCoin_logs());
                                iconDetailsAdapter.notifyDataSetChanged();
                                refreshLayout.finishLoadMore();
                            } else {
                                refreshLayout.finishLoadMoreWithNoMoreData();
                            }
                        } else {
                            // An empty body ends the spinner without marking the end, so the user
                            // can pull again with the same pageNum.
                            refreshLayout.finishLoadMore();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        super.onError(call, e, id);
                        // On error pageNum is unchanged, so the next load-more retries the same
                        // page.
                        refreshLayout.finishLoadMore();
                    }
                });

    }
}
