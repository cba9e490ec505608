/*
 * Shows the user's coupons for one type in a list. The type comes from the fragment arguments.
 * onCreate builds the adapter over a shared list and starts the request before any view exists.
 * The response appends coupons to that same list and notifies the adapter, and an empty page
 * reveals the no-coupons text.
 */
package com.valrenia.www.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.valrenia.http.HttpClient;
import com.valrenia.www.R;
import com.valrenia.www.adapter.RedBagAdapter;
import com.valrenia.www.model.coupon.CouponListBean;
import com.valrenia.www.model.coupon.CouponListResponse;
import com.valrenia.www.network.AuthAwareCallback;
import com.valrenia.www.network.NetworkRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的优惠券
 */
public class RedbagFragment extends ScreenshotFragment {
    private static final String TYPE = "position";
    private RedBagAdapter adapter;
    private ListView lv_redbag;
    private TextView noCoupons;
    /**
     * Backing list shared with the adapter. The callback adds into it instead of replacing it, so
     * the adapter sees new items after notifyDataSetChanged.
     */
    private List<CouponListResponse.Coupon> list = new ArrayList<CouponListResponse.Coupon>();


    /**
     * Used unchanged when no arguments were supplied.
     */
    private String type = "1";
    public RedbagFragment() {
        // Required empty public constructor
    }

    /**
     * param1 is stored under the "position" key, which onCreate reads back as the coupon type.
     */
    public static RedbagFragment newInstance(String param1) {
        RedbagFragment fragment = new RedbagFragment();
        Bundle args = new Bundle();
        args.putString(TYPE, param1);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments()!=null){
            type = getArguments().getString(TYPE);
        }
        // Built before the view so the callback can notify it at any time; onCreateView attaches
        // it to the ListView.
        adapter = new RedBagAdapter(list,getActivity(),type);
        loadRedbagData(type);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
       View view = inflater.inflate(R.layout.fragment_redbag,null);
        initView(view);
        lv_redbag.setAdapter(adapter);
        return view;
    }

    private void initView(View view){
        lv_redbag = (ListView) view.findViewById(R.id.lv_redbag);
        noCoupons = (TextView) view.findViewById(R.id.iv_nocoupon);
    }

    /**
     * type is appended to the query string as given, without encoding.
     */
    private void loadRedbagData(String type){
        NetworkRequest networkRequest = new NetworkRequest.RequestBuilder()
                .configDefault(HttpClient.get().url("https://www.shop.example/lsj/v2/coupon/list?type=" + type))
                .build();
        networkRequest.execute(new AuthAwareCallback() {
            @Override
            public void onResponse(String s, int i) {
                CouponListBean response = JSONObject.parseObject(s, CouponListBean.class);
                List<CouponListResponse.Coupon> list_new = response.getCoupons();

                // A zero-size page only shows the no-coupons text; the empty list is still
                // appended and notified, which changes nothing.
                if (list_new.size()<=0){
                    noCoupons.setVisibility(View.VISIBLE);
                }
                list.addAll(list_new);
                adapter.notifyDataSetChanged();

            }
        });
    }

}
