/*
 * Shows a payment confirmation screen for the order whose sn arrives in the launching intent.
 * onCreate starts two independent requests. One fills the goods card with the order's title, mall,
 * price and image. The other fetches the user's free-count data and may show a PaySuccessDialog.
 * Tapping the goods card opens the order detail for the same sn, and both the home link and the
 * back key start MainActivity.
 */
package com.valrenia.www.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.facebook.drawee.view.SimpleDraweeView;
import com.valrenia.http.HttpClient;
import com.valrenia.www.R;
import com.valrenia.www.customerview.PaySuccessDialog;
import com.valrenia.www.share.FreeNumData;
import com.valrenia.www.share.Order;
import com.valrenia.www.network.AuthAwareCallback;
import com.valrenia.www.network.NetworkRequest;
import com.valrenia.www.util.StatusBarUtils;

public class PaySuccessActivity extends CheckLoginActivity implements View.OnClickListener {

    private SimpleDraweeView iv_album;
    private TextView tv_channel;
    private TextView tv_title;
    private TextView tv_price;
    private TextView tv_backtoHome;
    private RelativeLayout container_goods;
    private TextView ttgwm_title;
    private String sn;
    private PaySuccessDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_success);
        StatusBarUtils.setStatusBarColor(this, R.color.my_header_desc);
        StatusBarUtils.StatusBarLightMode(this);
        // Read before any request starts because both loadGoodsInfo and gotoOrderDetail build on
        // this value.
        sn = getIntent().getStringExtra("sn");
        // Created up front so that showDialog, which runs later from a network callback, only has
        // to fill it in and show it.
        dialog = new PaySuccessDialog(this);
        bindViews();
        bindListener();
        loadGoodsInfo();
        loadFreeNum();
    }

    private void bindViews() {
        iv_album = (SimpleDraweeView) findViewById(R.id.album);
        tv_channel = (TextView) findViewById(R.id.channel);
        tv_title = (TextView) findViewById(R.id.title);
        tv_price = (TextView) findViewById(R.id.price);
        tv_backtoHome = (TextView) findViewById(R.id.backtoHome);
        // The header's back arrow is hidden, which leaves the home link and the system back key as
        // the ways out, and both lead to MainActivity.
        findViewById(R.id.back).setVisibility(View.INVISIBLE);
        ttgwm_title = (TextView) findViewById(R.id.ttgwm_title);
        container_goods = (RelativeLayout) findViewById(R.id.container_goods);
        ttgwm_title.setText("支付成功");
    }

    private void bindListener() {
        tv_backtoHome.setOnClickListener(this);
        container_goods.setOnClickListener(this);
    }


    private void loadGoodsInfo() {
        NetworkRequest request = new NetworkRequest.RequestBuilder().
                configDefault(
                        HttpClient.get()
                                .url("https://api.example/lsj/v1/order/detail_info?sn=" + sn)
                ).build();
        request.execute(new AuthAwareCallback() {
            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                // The parsed object is a wrapper whose nested order field holds the data; loadView
                // unwraps it.
                Order orderData = JSONObject.parseObject(response, Order.class);
                loadView(orderData);
            }
        });
    }

    private void loadFreeNum() {
        NetworkRequest request = new NetworkRequest.RequestBuilder().
                configDefault(
                        HttpClient.get()
                                .url("https://api.example/lsj/v1/user/free_num")
                ).build();
        request.execute(new AuthAwareCallback() {
            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                // The callback returns early once the activity is finishing, so no dialog is
                // attached to a closing screen.
                if (isFinishing()) {
                    return;
                }
                FreeNumData freeNumData = JSONObject.parseObject(response, FreeNumData.class);
                showDialog(freeNumData);
            }
        });
    }

    /**
     * Joins the text of every detail entry, each followed by a newline, then uses free_num to pick
     * the note. Above 3 shows nothing, 1 to 3 uses the more-note, and 0 or below uses the
     * little-note. For example, free_num "2" with details "a" and "b" shows "a\nb\n" with the
     * more-note.
     */
    private void showDialog(FreeNumData freeNumData) {
        StringBuilder message = new StringBuilder("");
        for (int i = 0; i < freeNumData.getFreeNumInfo().getDetail().size(); i++) {
            message.append(freeNumData.getFreeNumInfo().getDetail().get(i).getText() + "\n");
        }
        if (Integer.valueOf(freeNumData.getFree_num()) > 3) {

        } else if (Integer.valueOf(freeNumData.getFree_num()) > 0) {
            dialog.setMessage(message.toString(), freeNumData.getFree_num(),freeNumData.getFreeNumInfo().getMoreNote());
           dialog.show();
        } else if (Integer.valueOf(freeNumData.getFree_num()) <= 0) {
            dialog.setMessage(message.toString(), freeNumData.getFree_num(),freeNumData.getFreeNumInfo().getLittleNote());
            dialog.show();
        }
    }

    private void loadView(Order orderData) {
        Order order = orderData.getOrder();
        tv_title.setText(order.getTitle());
        tv_channel.setText(order.getMall());
        // The total is divided by 100 as a float, so 1999 displays as "¥ 19.99" and 2000 displays
        // as "¥ 20.0".
        tv_price.setText("¥ " + order.getTotal() / 100F);
        Uri uri = Uri.parse(order.getImg_url());
        iv_album.setImageURI(uri);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backtoHome:
                gotoHome();
                break;
            case R.id.container_goods:
                gotoOrderDetail();
                break;
            default:
                break;
        }
    }

    private void gotoOrderDetail() {
        Intent intent = new Intent(this, OrderDetailActivity.class);
        // Forwards the same sn that the detail request used, so the detail page shows the order
        // that was just paid.
        intent.putExtra(OrderDetailActivity.SN, sn);
        startActivity(intent);
    }

    private void gotoHome() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // super finishes this screen by default, and gotoHome then opens MainActivity, so backing
        // out of the success page lands on home.
        super.onBackPressed();
        gotoHome();
    }
}
