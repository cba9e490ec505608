/*
 * Lists the coupons usable for one order and returns the user's choice to the caller as an
 * activity result. The order sn and the currently chosen coupon code arrive as extras. loadCoupon
 * fetches the pay list, dealData tags each coupon with a row type and fills the adapter's list,
 * and tapping a coupon or the header finishes with RESULT_OK and the chosen id under REDBAG.
 */
package com.valrenia.www.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.valrenia.http.HttpClient;
import com.valrenia.www.R;
import com.valrenia.www.adapter.RedBagAdapter2;
import com.valrenia.www.util.StatusBarUtils;
import com.valrenia.www.model.coupon.CouponListResponse;
import com.valrenia.www.network.AuthAwareCallback;
import com.valrenia.www.network.NetworkRequest;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class CanuseRedbagActivity extends CheckLoginActivity {


    private ListView listView;
    /**
     * Shared with RedBagAdapter2: dealData appends into it and then notifies the adapter.
     */
    private List<CouponListResponse.Coupon> list=new ArrayList<>();
    private ImageView emptyView;
    private String sn;
    private String redbagId;
    /**
     * Row types set on each entry for the adapter: COUPON usable, UN_COUPON not usable, OTHER a
     * placeholder row between the two groups.
     */
    public static  int COUPON=1,UN_COUPON=2,OTHER=3;
    /**
     * REDBAG keys the returned coupon id; RED keys the incoming chosen coupon code.
     */
    public static final String REDBAG="redbag",RED="red";
    private View headerView;
    private RedBagAdapter2 adapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_canuse_redbag);
        sn=getIntent().getStringExtra(OrderDetailActivity.SN);
        redbagId=getIntent().getStringExtra(RED);
        initView();
        StatusBarUtils.setStatusBarColor(this,R.color.my_header_desc);
        StatusBarUtils.StatusBarLightMode(this);
        adapter=new RedBagAdapter2(list,this);
        // Tapping a coupon row returns its id at once.
        adapter.setOnRedBagClickListener(new RedBagAdapter2.RedBagClickListener() {
            @Override
            public void onRedbagClick(String couponId) {
                gobackToConfirm(couponId);
            }
        });
        listView.setAdapter(adapter);
        loadCoupon();
    }

    private void initView() {
        TextView tv_title=(TextView) findViewById(R.id.ttgwm_title);
        tv_title.setText("我的红包");
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listView=(ListView)findViewById(R.id.listView);
        // The header is added to the list only when usable coupons exist; tapping it returns "0"
        // in place of a coupon id.
        headerView=LayoutInflater.from(this).inflate(R.layout.redbag_header,null);
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gobackToConfirm("0");
            }
        });
        emptyView=(ImageView)findViewById(R.id.iv_nocoupon);
    }

    /**
     * Puts the id under REDBAG, sets RESULT_OK and finishes, so the caller receives it as the
     * result Intent.
     */
    private void gobackToConfirm(String couponId) {

        Intent intent=new Intent();
        intent.putExtra(REDBAG,couponId);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void loadCoupon(){
        new NetworkRequest.RequestBuilder()
                .configDefault(HttpClient.get().url("https://api.shop.example/lsj/v2/coupon/pay_list?sn="+sn))
                .build().execute(new AuthAwareCallback() {
            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                CouponListResponse result= JSONObject.parseObject(response,CouponListResponse.class);
                dealData(result);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
            }
        });
    }
    private void dealData(CouponListResponse result) {
        // The empty image shows only when both groups are empty; the adapter is not notified in
        // that case.
        if(result.getCoupons().size()<=0&&result.getUn_coupons().size()<=0){
            emptyView.setVisibility(View.VISIBLE);
        }else{
            if(result.getCoupons().size()>0) {
                //红包
                for(int i=0;i<result.getCoupons().size();i++){
                    result.getCoupons().get(i).setType(COUPON);
                    // The coupon whose code equals the incoming RED extra starts checked; for
                    // example, RED "A1" checks the coupon with code "A1".
                    if(redbagId.equals(result.getCoupons().get(i).getCoupon_code())){
                        result.getCoupons().get(i).setChecked(true);
                    }
                }
                list.addAll(result.getCoupons());
                // Added only together with usable coupons, so it sits above them.
                listView.addHeaderView(headerView);
            }
            if(result.getUn_coupons().size()>0) {
                //不可使用
                CouponListResponse.Coupon coupon=new CouponListResponse.Coupon();
                coupon.setType(OTHER);
                list.add(coupon);
                for(int i=0;i<result.getUn_coupons().size();i++){
                    result.getUn_coupons().get(i).setType(UN_COUPON);
                }
                list.addAll(result.getUn_coupons());
            }
            adapter.notifyDataSetChanged();
        }
    }
}
