/*
 * Shows the user's own review of an order. The disclosure and order passed as serializable intent
 * extras fill the image, title, mall and unit price. A request by the order's sn then fills the
 * star rating and comment. onCreate finds the views before filling them, and both loadView and
 * getData read the extras, so callers must supply both.
 */
package com.valrenia.www.activity;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.hedgehog.ratingbar.RatingBar;
import com.valrenia.http.HttpClient;
import com.valrenia.www.R;
import com.valrenia.www.model.coupon.OrderDetailBean;
import com.valrenia.www.network.AuthAwareCallback;
import com.valrenia.www.network.NetworkRequest;
import com.valrenia.www.util.StatusBarUtils;
import com.valrenia.www.util.AppUtils;

import okhttp3.Call;

public class SeeMarkActivity extends CheckLoginActivity {


    /**
     * Intent extra keys: callers put an OrderDetailBean.Disclosure under DISCLOSURE and an
     * OrderDetailBean.Order under ORDER.
     */
    public static final String DISCLOSURE = "disclosure";
    public static final String ORDER = "order";
    private RatingBar ratingBar;
    private SimpleDraweeView album;
    private ImageView back;
    private TextView ttgwm_title;
    private TextView tv_title;
    private TextView tv_channel;
    private TextView et_comment;
    private TextView tv_price;
    OrderDetailBean.Disclosure disclosure;
    OrderDetailBean.Order order;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seemark);
        StatusBarUtils.setStatusBarColor(this, R.color.my_header_desc);
        StatusBarUtils.StatusBarLightMode(this);
        disclosure = (OrderDetailBean.Disclosure) getIntent().getSerializableExtra(DISCLOSURE);
        order = (OrderDetailBean.Order) getIntent().getSerializableExtra(ORDER);
        initView();
        loadView();
        getData();
    }

    private void getData() {
        // Fetches the stored review for the order identified by its sn.
        NetworkRequest request=new NetworkRequest.RequestBuilder().configDefault(HttpClient.get().url("https://api.shop.example/lsj/v3/order/get_order_judge?sn="+order.getSn())).build();
        request.execute(new AuthAwareCallback() {
            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                JSONObject object= JSONObject.parseObject(response);
                String comment=object.getString("comment");
                // The score is read as a boxed Float and passed to setStar when present.
                Float score=object.getFloat("score");
                // Without a score in the response the bar keeps whatever star value the layout
                // gives it.
                if(score!=null){
                    ratingBar.setStar(score);
                }
                // When AppUtils.isEmpty reports the comment empty, a fixed placeholder sentence is
                // shown instead.
                if(AppUtils.isEmpty(comment)){
                    et_comment.setText("此用户没有填写评价。");
                }else{
                    et_comment.setText(comment);
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                // Errors are only logged; the rating and comment views keep their layout defaults.
                Log.d("SeeMark","=====error"+e.getMessage());
            }
        });
    }

    private void initView() {
        album = (SimpleDraweeView) findViewById(R.id.album);
        // All four image corners are rounded by 8 through a new hierarchy built with default
        // settings.
        RoundingParams roundingParams = new RoundingParams();
        roundingParams.setCornersRadii(8, 8, 8, 8);
        GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(getResources()).build();
        hierarchy.setRoundingParams(roundingParams);
        album.setHierarchy(hierarchy);
        tv_title = (TextView) findViewById(R.id.title);
        tv_channel = (TextView) findViewById(R.id.channel);
        tv_price = (TextView) findViewById(R.id.price);
        ttgwm_title=(TextView)findViewById(R.id.ttgwm_title);
        back=(ImageView)findViewById(R.id.back);
        ratingBar=(RatingBar)findViewById(R.id.ratingbar);
        et_comment=(TextView)findViewById(R.id.comment);
    }

    private void loadView(){
        ttgwm_title.setText("我的评价");
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Image, title and mall come from the disclosure and the price from the order; a unit
        // price of 12.5 shows as 12.5元.
        Uri uri = Uri.parse(disclosure.getImage_url());
        album.setImageURI(uri);
        tv_title.setText(disclosure.getTitle());
        tv_channel.setText(disclosure.getMall());
        tv_price.setText(order.getUnit_price() + "元");
    }
}
