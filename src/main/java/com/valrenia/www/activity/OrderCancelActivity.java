/*
 * Lets the user type a reason and cancel the order whose sn came in the launching intent.
 * Submitting sends a DELETE request with the reason as JSON; on success it shows a toast, posts
 * two EventBus events and closes the screen.
 */
package com.valrenia.www.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import com.alibaba.fastjson.JSONObject;
import com.orhanobut.logger.Logger;
import com.valrenia.www.R;
import com.valrenia.www.home.PayResult;
import com.valrenia.www.model.share.OrderRefreshEvent;
import com.valrenia.www.network.AuthAwareCallback;
import com.valrenia.www.network.NetworkRequest;
import com.valrenia.www.util.StatusBarUtils;
import com.valrenia.www.util.ToastUtil;
import com.valrenia.http.HttpClient;

import org.greenrobot.eventbus.EventBus;

/**
 * 取消订单界面
 */
public class OrderCancelActivity extends CheckLoginActivity {

    private EditText et_reason;//原因
    private TextView tv_cancel;//提交
    private ImageView back;
    /**
     * Order number from the "sn" intent extra; if the extra is absent it is null, and string
     * concatenation then puts the text "null" into the URL.
     */
    private String sn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_cancel);
        et_reason = (EditText) findViewById(R.id.comment);
        tv_cancel = (TextView) findViewById(R.id.submit);
        back = (ImageView) findViewById(R.id.back);
        TextView tv_title = (TextView) findViewById(R.id.ttgwm_title);
        tv_title.setText("取消订单");
        sn = getIntent().getStringExtra("sn");

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrderCancelActivity.this.finish();

            }
        });

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The trimmed text is sent even when empty; no check is made here.
                String reason = et_reason.getEditableText().toString().trim();
                uploadReason(reason);
            }
        });
        StatusBarUtils.setStatusBarColor(this, R.color.my_header_desc);
        StatusBarUtils.StatusBarLightMode(this);
    }

    /**
     * 上传原因
     */
    private void uploadReason(String ssp) {

        // fastjson escapes the reason as a JSON string, e.g. {"cancel_reason":"too slow"}.
        final JSONObject json = new JSONObject();
        json.put("cancel_reason", ssp);
        String string = json.toString();
        Logger.d("zhangsan---->"+sn);
        // The DELETE carries the JSON body while sn goes in the query string without URL encoding.
        NetworkRequest request = new NetworkRequest.RequestBuilder()
                .configDefault(HttpClient.delete().requestBody(RequestBody.create(MediaType.parse("application/json"), string)).url("https://www.app.example/lsj/v2/order?sn="+sn))
                .build();
        request.execute(new AuthAwareCallback() {

            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                ToastUtil.showAtCenter(OrderCancelActivity.this, "取消订单成功");
                // PayResult is built with false then true; both events go to whatever subscribers
                // are registered on the default bus before the screen finishes.
                EventBus.getDefault().post(new PayResult(false, true));
                EventBus.getDefault().post(new OrderRefreshEvent());
                OrderCancelActivity.this.finish();
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // Failure only runs the shared callback handling; the screen stays open so the
                // user can submit again.
                super.onError(call, e, id);
            }
        });
    }

}
