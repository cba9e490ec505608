/*
 * Shows the logistics tracking for one order, whose sn arrives as an intent extra keyed by
 * OrderDetailActivity.SN. onCreate finds the views, starts a single GET request, then creates the
 * adapter over the shared dataEntity list. When the response arrives, its tracking nodes are
 * appended to that same list, the carrier and tracking number labels are filled, and the adapter
 * is notified. A copy button passes the tracking-number view to AppUtils.onClickCopy.
 */
package com.valrenia.www.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valrenia.www.R;
import com.valrenia.www.model.OrderFlowResponse;
import com.valrenia.www.network.AuthAwareCallback;
import com.valrenia.www.network.NetworkRequest;
import com.valrenia.www.util.AppUtils;
import com.valrenia.www.util.StatusBarUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class LogisticsActivity extends CheckLoginActivity{
    private PullToRefreshListView plListview;
    private TextView tvlogisticsNum;
    private TextView tvlogisticsName;
    private TextView no_logistics;
    private TextView tv_copy;
    private LogisticsAdapter lsAdapter;
    /**
     * Kept for building the adapter and cleared in onDestroy.
     */
    private Context context = this;
    String logisticSn;
    /**
     * The adapter wraps this list itself, so appending here and notifying is how new nodes reach
     * the screen.
     */
    private List<OrderFlowResponse.Data.Logistics.LogisticsNode> dataEntity = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logistics);
        StatusBarUtils.setStatusBarColor(this, R.color.my_header_desc);
        StatusBarUtils.StatusBarLightMode(this);
        // If the extra is absent, string concatenation puts the text "null" into the query.
        logisticSn= getIntent().getStringExtra(OrderDetailActivity.SN);
        initView();
        initData();
        bindData();
    }


    private void initView(){
        plListview = (PullToRefreshListView) findViewById(R.id.lv_logistics);
        // Pulling is disabled, so the list is filled once by initData and never refreshed.
        plListview.setMode(PullToRefreshBase.Mode.DISABLED);
        tvlogisticsNum = (TextView) findViewById(R.id.logisticsNum);
        tvlogisticsName = (TextView) findViewById(R.id.logisticsName);
        no_logistics= (TextView) findViewById(R.id.no_logistics);
        tv_copy=(TextView) findViewById(R.id.tv_copy_logistics);
    }

    private void initData() {
        new NetworkRequest.RequestBuilder()
                .configDefault(com.valrenia.http.HttpClient.get()
                        .url("https://www.app.example/lsj/v2/order/orderflow?sn="+logisticSn)
                )
                .build()
                .execute(new AuthAwareCallback() {
            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                OrderFlowResponse orderFlowResponse = JSONObject.parseObject(response,OrderFlowResponse.class);
                //物流信息
                dataEntity.addAll(orderFlowResponse.getData().getContent().getData());
                tvlogisticsName.setText("快递公司: "+orderFlowResponse.getData().getContent().getCom());
                tvlogisticsNum.setText("快递编号: "+orderFlowResponse.getData().getContent().getNu());
                // An empty node list shows the no-logistics label; nothing here hides it again.
                if (orderFlowResponse.getData().getContent().getData().size()==0){
                    no_logistics.setVisibility(View.VISIBLE);
                }
                // lsAdapter is assigned in bindData, which onCreate calls right after initData
                // starts the request.
                lsAdapter.notifyDataSetChanged();


            }
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
            }
        });
    }


    private void bindData() {
        TextView title = (TextView) findViewById(R.id.ttgwm_title);
        title.setText("物流信息");
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The view's text carries the "快递编号: " label set in onResponse, not just the
                // number.
                AppUtils.onClickCopy(tvlogisticsNum,LogisticsActivity.this);
            }
        });
        lsAdapter = new LogisticsAdapter(dataEntity,context);
        plListview.setAdapter(lsAdapter);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the activity reference held in the field once the activity is destroyed.
        if (context != null){
            context = null;
        }
    }


}
