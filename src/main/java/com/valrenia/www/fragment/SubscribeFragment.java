/*
 * Loads the user's subscription list filtered by a category label and shows it in a
 * pull-to-refresh list, or an empty-state picture when nothing comes back. onCreate registers with
 * EventBus, reads the label and builds the adapter. onCreateView binds the views and starts
 * loadData, whose callback replaces the list, flags every item as subscribed and hands it to the
 * adapter. onDestroy unregisters from EventBus, matching the registration in onCreate.
 */
package com.valrenia.www.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valrenia.http.HttpClient;
import com.valrenia.www.R;
import com.valrenia.www.adapter.SubscribeListAdapter;
import com.valrenia.www.customerview.NetWorkTipView;
import com.valrenia.www.event.EmptyMarkerThree;
import com.valrenia.www.model.Goods;
import com.valrenia.www.network.AuthAwareCallback;
import com.valrenia.www.network.NetworkRequest;
import com.valrenia.www.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SubscribeFragment extends ScreenshotFragment implements View.OnClickListener{

    private PullToRefreshListView refreshListView;
    private NetWorkTipView emptyView;
    private TextView emptyText;
    /**
     * Taken from getActivity in onCreate; initView later uses it to set the pull-to-refresh mode.
     */
    private Context context;
    private static final String TYPE = "position";
    private String type = "1";
    private SubscribeListAdapter adapter;
    private List<Goods> list = new ArrayList<>();

    public static SubscribeFragment newInstance(String param1) {
        SubscribeFragment fragment = new SubscribeFragment();
        Bundle args = new Bundle();
        args.putString(TYPE, param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        if (getArguments()!=null){
            type = getArguments().getString(TYPE);
        }
        adapter = new SubscribeListAdapter(getActivity(), list);
        context = getActivity();
    }

    /**
     * A sticky, priority-1000 subscriber run on the main thread. It still receives an event posted
     * before registration, and it only logs that receipt.
     */
    @Subscribe(threadMode = ThreadMode.MAIN,priority = 1000, sticky = true)
    public void onEvent(EmptyMarkerThree five) {
        Log.d("Robin","subscribelistfragment receive it");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragement_subscribe,null);
        initView(view);
        refreshListView.setAdapter(adapter);
        loadData(type);
        return view;
    }

    /**
     * Maps the label to a numeric filter: "全部" gives 0 and no query, "分类" gives 2, "商品" gives 1,
     * and any other label, including the default "1", gives 3. For example, "商品" requests
     * settings?type=1.
     */
    private void loadData(String typeStr){
        int type = 0;
        if (typeStr.equals("全部")){
            type = 0;
        }else if(typeStr.equals("分类")){
            type = 2;
        }else if (typeStr.equals("商品")){
            type = 1;
        }else {
            type = 3 ;
        }
        String url = "https://www.shop.example/lsj/v3/favorite/settings"+ (type==0?"":"?type="+type);
        NetworkRequest networkRequest = new NetworkRequest.RequestBuilder()
                .configDefault(HttpClient.get().url(url))
                .build();
        networkRequest.execute(new AuthAwareCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);

            }

            @Override
            public void onResponse(String s, int i) {
                super.onResponse(s, i);
                // The field is replaced with a newly parsed list. The adapter receives it through
                // setList rather than keeping the list it was built with.
                list = JSONObject.parseArray(s, Goods.class);


                // An empty array hides the list and shows the no-subscription picture in the tip
                // view.
                if (list.size()<1){
                    refreshListView.setVisibility(View.GONE);
                    emptyView.showEmpty(R.drawable.no_subscribe);
                }else{
                    for (Goods item:list) {
                        // Every returned item is marked as subscribed before the adapter displays
                        // it.
                        item.isSubscribe = true;
                    }
                    refreshListView.setVisibility(View.VISIBLE);
                    emptyView.hide();
                    adapter.setList(list);
                }
            }
        });
    }

    private void initView(View view){
        emptyView = (NetWorkTipView) view.findViewById(R.id.view_net_tip);
        refreshListView = (PullToRefreshListView) view.findViewById(R.id.refreshListView);
        AppUtils.setPullToRefreshMode(refreshListView, context);
    }

    @Override
    public void onClick(View v) {
        // The switch has no cases, so clicks do nothing.
        switch (v.getId()){

        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
