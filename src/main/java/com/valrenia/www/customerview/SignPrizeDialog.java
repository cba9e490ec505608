/*
 * Offers a sign-in prize. The close icon only dismisses the dialog. The invite button dismisses it
 * and then posts a request that creates an order. When the reply arrives, its "result" field is
 * taken as the order number. That number is appended to a confirm-order jump link, which
 * JumpRouter opens with the stored Context.
 */
package com.valrenia.www.customerview;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valrenia.http.HttpClient;
import com.valrenia.www.R;
import com.valrenia.www.network.AuthAwareCallback;
import com.valrenia.www.network.NetworkRequest;
import com.valrenia.www.util.JumpRouter;

import okhttp3.Call;

public class SignPrizeDialog extends Dialog {
    public SignPrizeDialog(Context context) {
        super(context, R.style.MyDialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sign_prize_layout);
        initView();
    }

    private void initView() {
        imgClose = (ImageView) findViewById(R.id.img_close);
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        tvInvite = (TextView) findViewById(R.id.tv_invite);
        tvInvite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                createOrder();
            }
        });
    }

    ImageView imgClose;
    TextView tvInvite;
    /**
     * Held for the request callback, which runs after the dialog has been dismissed and still
     * needs a Context to route the jump.
     */
    private Context context;

    private void createOrder(){
        String url = "https://www.shop.example/lsj/v3/daily_sign/receive_sign_order";
        // Builds a POST with NetworkRequest's default configuration. AuthAwareCallback's base
        // handling runs first in both callbacks below.
        new NetworkRequest.RequestBuilder()
                .configDefault(HttpClient.post().url(url))
                .build()
                .execute(new AuthAwareCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        super.onResponse(response, id);
                        // An empty body, or a missing or empty "result", means no navigation
                        // happens.
                        if (!TextUtils.isEmpty(response)) {
                            JSONObject object = JSON.parseObject(response);
                            String data = object.getString("result");
                            if (!TextUtils.isEmpty(data)){
                                String jumpUrl = "https://url.shop.example/?jumpType=confirmOrder&sn=" + data;
                                JumpRouter.JumpPlatfrom(context, jumpUrl);
                            }
                        }
                    }

                    // Only the base class handling runs for a failed request.
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        super.onError(call, e, id);
                    }
                });
    }
}
