/*
 * Lets the user paste a purchase link, look up product details for it on the server and go on to
 * the publish screen. Tapping tv_get_link locks the other controls and sends the URL-encoded link
 * as a query parameter. Either callback unlocks the controls and shows tv_next, and a successful
 * response stores the parsed bean and goes straight to publishing. jumpToPublish always sends the
 * field's current text and adds title, brand and price only when a bean is present. rl_other_mall
 * opens BuyLinkIntroduceActivity.
 */
package com.valrenia.www.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.valrenia.http.HttpClient;
import com.valrenia.www.R;
import com.valrenia.www.model.ProductInfoResponse;
import com.valrenia.www.activity.materialpublish.SimplePublishActivity;
import com.valrenia.www.network.AuthAwareCallback;
import com.valrenia.www.network.NetworkRequest;
import com.valrenia.www.util.AppUtils;
import com.valrenia.www.util.ToastUtil;

import java.net.URLEncoder;

public class WriteLinkActivity extends CheckLoginActivity implements View.OnClickListener {
    private View container;
    private ImageView back;
    private EditText etLink;
    private ImageView ic_close;
    private RelativeLayout rl_other_mall;
    private String etLinkStr;
    private TextView tv_next;
    private TextView tv_get_link;
    /**
     * Parsed product details; it stays null if the lookup failed or was never made, and then
     * jumpToPublish sends only the url.
     */
    private ProductInfoResponse bean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_write_link);
        initView();
    }

    private void initView() {
        container = findViewById(R.id.container_title);
        TextView ttgwmTitle = (TextView) container.findViewById(R.id.ttgwm_title);
        ttgwmTitle.setText("爆料发布");
        back = (ImageView) container.findViewById(R.id.back);
        back.setOnClickListener(this);

        etLink = findViewById(R.id.etLink);
        ic_close = findViewById(R.id.ic_close);
        ic_close.setOnClickListener(this);

        tv_get_link = findViewById(R.id.tv_get_link);
        tv_get_link.setOnClickListener(this);

        tv_next = findViewById(R.id.tv_next);
        tv_next.setOnClickListener(this);
        rl_other_mall = findViewById(R.id.rl_other_mall);
        rl_other_mall.setOnClickListener(this);

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.ic_close:
                // The field is cleared and its hint reset only when it holds non-blank text.
                String trim = etLink.getText().toString().trim();
                if (!TextUtils.isEmpty(trim)) {
                    etLink.setText("");
                    etLink.setHint("购买链接");
                }
                break;
            case R.id.tv_get_link:
                etLinkStr = etLink.getText().toString().trim();
                if (AppUtils.isEmpty(etLinkStr)) {
                    ToastUtil.showAtCenter(this, "请填写购买链接!");
                } else {
                    // Locks the field and the other controls while the lookup runs, so the link
                    // cannot change and no other tapped control acts before a callback restores
                    // them.
                    tv_get_link.setClickable(false);
                    tv_get_link.setText("请等待...");
                    etLink.setFocusable(false);
                    etLink.setFocusableInTouchMode(false);
                    back.setClickable(false);
                    tv_next.setClickable(false);
                    rl_other_mall.setClickable(false);
                    getPythonData(etLinkStr);
                }
                break;
            case R.id.tv_next:
                jumpToPublish();
                break;

            case R.id.rl_other_mall:
                jumpToDetail();
                break;
            default:
                break;
        }
    }

    private void getPythonData(String url) {
        //转义网址
        try {
            // Encoding keeps characters such as & and ? inside the link from breaking the query
            // string; if encoding throws, the raw text is sent.
            url = URLEncoder.encode(url, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        new NetworkRequest.RequestBuilder()
                .configDefault(HttpClient.get()
                        .url("https://www.app.example/lsj/v2/disclosure/sync/goods_url?url=" + url))
                .build()
                .execute(new AuthAwareCallback() {
                    @Override
                    public void onError(okhttp3.Call call, Exception e, int id) {
                        super.onError(call, e, id);
                        tv_get_link.setClickable(true);
                        tv_get_link.setText("再次尝试");
                        etLink.setFocusable(true);
                        etLink.setFocusableInTouchMode(true);
                        back.setClickable(true);
                        tv_next.setVisibility(View.VISIBLE);
                        tv_next.setClickable(true);
                        rl_other_mall.setClickable(true);
                        Log.d("Alex", "error==" + e.getMessage());

                    }

                    @Override
                    public void onResponse(String response, int code) {

                        // Both callbacks restore the same unlocked state, so after the first
                        // lookup the button offers a retry whatever the outcome.
                        super.onResponse(response, code);
                        tv_get_link.setClickable(true);
                        tv_get_link.setText("再次尝试");
                        etLink.setFocusable(true);
                        etLink.setFocusableInTouchMode(true);
                        back.setClickable(true);
                        tv_next.setVisibility(View.VISIBLE);
                        tv_next.setClickable(true);
                        rl_other_mall.setClickable(true);
                        bean = JSONObject.parseObject(response, ProductInfoResponse.class);
                        // Skips navigation if the activity is already closing.
                        if (!WriteLinkActivity.this.isFinishing()) {
                            jumpToPublish();
                        }

                    }
                });

    }

    private void jumpToPublish() {
        // Reads the field again rather than etLinkStr, because tv_next can be tapped without a
        // lookup.
        if (AppUtils.isEmpty(etLink.getText().toString().trim())) {
            ToastUtil.showAtCenter(this, "请填写购买链接!");
        } else {
            Intent intent = new Intent();
            intent.setClass(this, SimplePublishActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("url", etLink.getText().toString().trim());
            if (bean != null) {
                bundle.putString("title", bean.getTitle());
                bundle.putString("chinese_brand_name", bean.getBrand());
                // The price is truncated to a whole number: "129.9" becomes 129. A value that
                // passes isNumeric but still fails to parse is logged and the price is left out.
                if (bean.getPrice()!=null&& AppUtils.isNumeric(bean.getPrice())) {
                    try {
                        bundle.putInt("price", (int) (Double.parseDouble(bean.getPrice())));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
            // The extras sit inside one nested Bundle stored under the key "bundle".
            intent.putExtra("bundle", bundle);
            startActivity(intent);
            // This screen is closed, so going back from the publish screen skips it.
            finish();
        }
    }

    private void jumpToDetail() {
        Intent intent = new Intent();
        intent.setClass(this, BuyLinkIntroduceActivity.class);
        startActivity(intent);
    }

}
