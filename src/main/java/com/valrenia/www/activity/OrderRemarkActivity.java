/*
 * Lets the user rate and comment on an order. onCreate reads the Disclosure and Order passed as
 * serializable extras, initView binds the views and keeps the star rating in starNum, and loadView
 * fills the product card and wires the back and submit buttons. submitOrder posts sn, score and
 * comment to the judge endpoint. On success it shows a toast, posts an OrderRefreshEvent so
 * subscribers reload, and closes the screen.
 */
package com.valrenia.www.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.hedgehog.ratingbar.RatingBar;
import com.valrenia.www.R;
import com.valrenia.www.model.coupon.OrderDetailBean;
import com.valrenia.www.model.share.OrderRefreshEvent;
import com.valrenia.www.network.AuthAwareCallback;
import com.valrenia.www.network.NetworkRequest;
import com.valrenia.www.util.StatusBarUtils;
import com.valrenia.www.util.ToastUtil;
import com.valrenia.http.HttpClient;
import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

public class OrderRemarkActivity extends CheckLoginActivity{
    /**
     * Intent extra keys. Both extras must be present, because loadView reads fields from each
     * object without a null check.
     */
    public static final String DISCLOSURE = "disclosure";
    public static final String ORDER = "order";
    private SimpleDraweeView album;
    private TextView tv_title;
    private TextView tv_channel;
    private TextView tv_price;
    private TextView ttgwm_title;
    private TextView tv_submit;
    private ImageView back;
    private EditText et_comment;
    OrderDetailBean.Disclosure disclosure;
    OrderDetailBean.Order order;
    /**
     * Defaults to five stars to match the initial rating bar state.
     */
    private int starNum=5;
    private RatingBar ratingBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_remark);
        StatusBarUtils.setStatusBarColor(this, R.color.my_header_desc);
        StatusBarUtils.StatusBarLightMode(this);
        disclosure= (OrderDetailBean.Disclosure) getIntent().getSerializableExtra(DISCLOSURE);
        order= (OrderDetailBean.Order) getIntent().getSerializableExtra(ORDER);
        initView();
        loadView();
    }

    private void initView() {
        album = (SimpleDraweeView) findViewById(R.id.album);
        RoundingParams rp = new RoundingParams();
        // Rounds each corner of the product image by 8 pixels.
        rp.setCornersRadii(8,8,8,8);
        GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(getResources()).build();
        hierarchy.setRoundingParams(rp);
        album.setHierarchy(hierarchy);
        tv_title = (TextView) findViewById(R.id.title);
        tv_channel = (TextView) findViewById(R.id.channel);
        tv_price = (TextView) findViewById(R.id.price);
        ttgwm_title = (TextView) findViewById(R.id.ttgwm_title);
        back = (ImageView) findViewById(R.id.back);
        tv_submit= (TextView) findViewById(R.id.submit);
        ratingBar= (RatingBar) findViewById(R.id.ratingbar);
        ratingBar.setStar(starNum);
        et_comment= (EditText) findViewById(R.id.comment);
        ratingBar.setOnRatingChangeListener(new RatingBar.OnRatingChangeListener() {
            @Override
            public void onRatingChange(float RatingCount) {
                // The cast truncates fractions, so a rating of 3.5 is sent as 3.
                starNum= (int) RatingCount;
            }
        });
    }

    private void loadView() {
        ttgwm_title.setText("评价订单");
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               finish();
            }
        });
        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitOrder();
            }
        });
        Uri uri = Uri.parse(disclosure.getImage_url());
        album.setImageURI(uri);
        tv_title.setText(disclosure.getTitle());
        tv_channel.setText(disclosure.getMall());
        // The total price is shown with the yuan character appended.
        tv_price.setText(order.getTotal_price()+"元");
    }

    private void submitOrder() {
        // The comment is sent as typed, even when it is empty.
        String comment=et_comment.getText().toString();
        String sn=order.getSn();
        new NetworkRequest.RequestBuilder().configDefault(HttpClient.post().addParams("sn", sn).addParams("score",starNum + "").addParams("comment", comment)
                .url("https://www.shop.example/lsj/v1/order/judge")).build().execute(new AuthAwareCallback() {
            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                ToastUtil.showAtCenter(OrderRemarkActivity.this,"为本单评价成功");
                // A plain post rather than postSticky, so only subscribers registered at this
                // moment receive it.
                EventBus.getDefault().post(new OrderRefreshEvent());
                finish();
            }
            @Override
            public void onError(Call call, Exception e, int id) {
                // On failure the screen stays open, so the user can submit again.
                super.onError(call, e, id);
            }
        });
    }

}
