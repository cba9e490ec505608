/*
 * Shows the account's saved ID cards in a list and lets the user pick, delete or add one. onCreate
 * reads the order number and origin from the intent before initView, because the origin decides
 * whether the footer is added. Each onResume reloads the cards from the server, or shows a retry
 * tip when offline, into the list that the adapter renders. Tapping a row either attaches that
 * card to the order with a PUT or returns it to the caller. Deleting goes through a confirm dialog
 * and a DELETE request before the row is removed locally.
 */
package com.valrenia.www.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import okhttp3.RequestBody;

import com.alibaba.fastjson.JSONObject;
import com.valrenia.http.HttpClient;
import com.valrenia.www.R;
import com.valrenia.www.adapter.IdCardAdapter;
import com.valrenia.www.customerview.ConfirmDialog;
import com.valrenia.www.customerview.ConfirmDialog2;
import com.valrenia.www.customerview.NetWorkTipView;
import com.valrenia.www.home.PayResult;
import com.valrenia.www.share.IdCardListResponse;
import com.valrenia.www.network.AuthAwareCallback;
import com.valrenia.www.network.NetworkRequest;
import com.valrenia.www.util.JumpRouter;
import com.valrenia.www.util.NetworkUtils;
import com.valrenia.www.util.StatusBarUtils;
import com.valrenia.www.util.AppUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择身份证
 */
public class IDCardActivity extends CheckLoginActivity implements View.OnClickListener, AdapterView.OnItemClickListener, IdCardAdapter.OnDelIdCardListener {

    private TextView tv_title;
    private ImageView iv_back;
    private ListView lv_card;
    private TextView tv_addcard;
    /**
     * The same instance is handed to the adapter, so loadIDCardList and deleteItem change it in
     * place and then call notifyDataSetChanged instead of replacing it.
     */
    private List<IdCardListResponse.IdCardBean> list = new ArrayList<>();
    private NetWorkTipView empty;

    private IdCardAdapter adapter;
    private View footer;
    /**
     * When set, tapping a row submits that card for this order instead of returning it as a
     * result.
     */
    private String sn;//订单号
    /**
     * An empty value means picker mode: the footer is shown and taps return the chosen card. A
     * non-empty value hides the footer and shows an empty image when there are no cards.
     */
    private String whereFrom = "";
    private TextView tv_noupload;
    private ConfirmDialog2 dialog;
    public static final String IDCARD = "idcard";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_idcard);
        StatusBarUtils.setStatusBarColor(this, R.color.my_header_desc);
        StatusBarUtils.StatusBarLightMode(this);

        // The dialog is built once here with its message, and its confirm listener is attached
        // each time the footer button is clicked.
        dialog = new ConfirmDialog2(IDCardActivity.this);
        dialog.setMessage("下单成功后请尽快在‘我的订单’中上传身份证，在此之前买手将不能为您代买此单商品。");

        adapter = new IdCardAdapter(IDCardActivity.this, list);
        adapter.onDelFootPrintsListener(this);
        // Inflated before initView because initView looks up the noupload button inside it and may
        // add it as the list footer.
        footer = View.inflate(IDCardActivity.this, R.layout.order_idcard_footer, null);
        if (getIntent().getStringExtra("sn") != null) {
            sn = getIntent().getStringExtra("sn");
        }
        if (getIntent().getStringExtra("whereFrom") != null) {
            whereFrom = getIntent().getStringExtra("whereFrom");
        }
        initView();
    }

    private void initView() {
        tv_title = (TextView) findViewById(R.id.ttgwm_title);
        iv_back = (ImageView) findViewById(R.id.back);
        tv_addcard = (TextView) findViewById(R.id.addIDcard);
        lv_card = (ListView) findViewById(R.id.listview);
        tv_noupload = (TextView) footer.findViewById(R.id.noupload);

        tv_title.setText("身份证列表");
        lv_card.setAdapter(adapter);
        lv_card.setOnItemClickListener(IDCardActivity.this);
        if (AppUtils.isEmpty(whereFrom)) {
            lv_card.addFooterView(footer);
        }
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        empty = (NetWorkTipView) findViewById(R.id.view_net_tip);

        tv_addcard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JumpRouter.JumpPlatfrom(IDCardActivity.this, "https://url.mall.example/?jumpType=uploadIDCard");
            }
        });

        tv_noupload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming returns RESULT_OK with no intent data, so the caller continues
                // without a selected card.
                dialog.setOnConfirmListener(new ConfirmDialog2.TipConfirmListener() {
                    @Override
                    public void onConfirm() {
                        setResult(RESULT_OK);
                        finish();
                    }
                });
                dialog.show();
            }
        });
    }

    private void loadIDCardList() {
        new NetworkRequest.RequestBuilder().configDefault(HttpClient.get()
                .url("https://www.mall.example/lsj/v1/idcard/my"))
                .build().execute(new AuthAwareCallback() {
            @Override
            public void onResponse(String response, int errNo) {
                super.onResponse(response, errNo);
                // The list is cleared and refilled on every load, so repeated onResume calls do
                // not duplicate rows.
                list.clear();
                IdCardListResponse obj = JSONObject.parseObject(response, IdCardListResponse.class);
                list.addAll(obj.getData());
                // The empty image is only used outside picker mode. With an empty whereFrom and
                // zero cards, the else branch runs, so the tip is hidden and only the footer
                // shows.
                if (list.size() == 0 && !AppUtils.isEmpty(whereFrom)) {
                    empty.showEmpty(R.drawable.no_idcard);
                    empty.setClickTry(new NetWorkTipView.OnClickTryListener() {
                        @Override
                        public void onClickTry() {
                            JumpRouter.JumpPlatfrom(IDCardActivity.this, "https://url.mall.example/?jumpType=uploadIDCard");
                        }
                    });
                } else {
                    empty.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        // The list is reloaded on every resume, so a card added on the upload page appears when
        // the user comes back.
        super.onResume();
        if (NetworkUtils.isNetworkAvailable(IDCardActivity.this)) {
            loadIDCardList();
        } else {
            empty.setVisibility(View.VISIBLE);
            empty.showEmpty();
            empty.setClickTry(new NetWorkTipView.OnClickTryListener() {
                @Override
                public void onClickTry() {
                    // A retry does nothing while the network is still unavailable, and the tip
                    // stays visible.
                    if (NetworkUtils.isNetworkAvailable(IDCardActivity.this)) {
                        empty.hide();
                        loadIDCardList();
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Footer rows report a negative id through the header/footer wrapper adapter, so taps on
        // the "not now" footer are ignored here.
        if (id < 0) {
            return;
        }
        if (sn != null) {
            // The id is used directly as an index into list, and the card's numeric id is sent as
            // a string.
            submitIdCard(sn, list.get((int) id).getId() + "");
        } else if (AppUtils.isEmpty(whereFrom)) {
            Intent intent = new Intent();
            intent.putExtra("idcard", list.get((int) id));
            this.setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * 提交身份证
     */
    private void submitIdCard(String sn, String icid) {
        // Sent as a PUT with an empty body because the order number and card id travel in the
        // query string.
        new NetworkRequest.RequestBuilder().configDefault(HttpClient.put()
                .requestBody(RequestBody.create(null, ""))
                .url("https://www.mall.example/lsj/v1/order/fill_id_card?sn=" + sn + "&icid=" + icid)
        ).build()
                .execute(new AuthAwareCallback() {
                    @Override
                    public void onResponse(String response, int errNo) {
                        super.onResponse(response, errNo);
                        // Posts a PayResult event for other screens to react to, then closes this
                        // screen.
                        EventBus.getDefault().post(new PayResult(false, true));
                        IDCardActivity.this.finish();
                    }
                });
    }

    @Override
    public void onDelFootPrints(final IdCardListResponse.IdCardBean bean) {
        ConfirmDialog confirmDialog = new ConfirmDialog(this);
        confirmDialog.setOnConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                deleteItem(bean);
            }
        });
        confirmDialog.show();
    }

    private void deleteItem(final IdCardListResponse.IdCardBean dataBean) {
        int id = dataBean.getId();

        new NetworkRequest.RequestBuilder().configDefault(HttpClient.delete()
                .url("https://www.mall.example/lsj/v1/idcard/detail?ocr_id=" + id))
                .build()
                .execute(new AuthAwareCallback() {
                    @Override
                    public void onResponse(String response, int errNo) {
                        super.onResponse(response, errNo);
                        // Removes the exact bean the adapter passed in, so only the local copy
                        // changes after the server call returns.
                        list.remove(dataBean);
                        // Both branches refresh the adapter, and only the visibility of the tip
                        // depends on whether any cards remain.
                        if (list.size()==0){
                            empty.setVisibility(View.VISIBLE);
                            adapter.notifyDataSetChanged();
                        }else {
                            empty.setVisibility(View.GONE);
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
    }
}
