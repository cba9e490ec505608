/*
 * Lists the user's saved addresses, reloading them each time the screen resumes, and lets the user
 * pick, add or delete one. Picking returns the chosen Address as the activity result. Leaving by
 * back returns the first address, when there is one. The list is shared with AddressAdapter and
 * changed in place, so each change is followed by notifyDataSetChanged. A deletion is confirmed in
 * a dialog, sent as a DELETE request, and applied to the list on success.
 */
package com.valrenia.www.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.valrenia.www.R;
import com.valrenia.www.adapter.AddressAdapter;
import com.valrenia.www.customerview.ConfirmDialog;
import com.valrenia.www.customerview.NetWorkTipView;
import com.valrenia.www.model.coupon.Address;
import com.valrenia.www.network.AuthAwareCallback;
import com.valrenia.www.network.NetworkRequest;
import com.valrenia.www.util.JumpRouter;
import com.valrenia.www.util.NetworkUtils;
import com.valrenia.www.util.StatusBarUtils;
import com.valrenia.www.util.AppUtils;
import com.valrenia.http.HttpClient;
import okhttp3.Call;

import java.util.ArrayList;
import java.util.List;

public class AddressActivity extends CheckLoginActivity implements AdapterView.OnItemClickListener, AddressAdapter.OnDelFootPrintsListener {
    /**
     * The result extra key; the toolbar back handler uses the same literal, "address".
     */
    public static final String ADDRESS = "address";
    private TextView tv_addAddress;
    /**
     * The adapter holds this same list, so it is always cleared and refilled, never replaced.
     */
    private List<Address> list=new ArrayList<>();
    private ListView listView;
    private AddressAdapter adapter;
    private NetWorkTipView noaddress;
    private ImageView back;
    /**
     * Empty by default; only while AppUtils.isEmpty reports it empty does tapping a row return
     * that address.
     */
    private String whereFrom ="";

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_address);
        // Only overwrites the default when the extra exists, so the field never becomes null.
        if(getIntent().getStringExtra("whereFrom")!=null){
            whereFrom = getIntent().getStringExtra("whereFrom");
        }


        View title = findViewById(R.id.container_title);
        TextView titleTextView = (TextView) title.findViewById(R.id.ttgwm_title);
        titleTextView.setText("我的地址");
        back = (ImageView) title.findViewById(R.id.back);

        listView = (ListView) findViewById(R.id.listView);
        tv_addAddress = (TextView) findViewById(R.id.addAddress);
        noaddress = (NetWorkTipView) findViewById(R.id.view_net_tip);
        tv_addAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoAddAddressActivity();
            }
        });
        adapter = new AddressAdapter(list, this);
        adapter.onDelFootPrintsListener(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns the first address as the result when the list has any; otherwise
                // finishes without setting a result.
                if (list.size()>0) {
                    Intent intent = new Intent();
                    intent.putExtra("address", list.get(0));
                    setResult(RESULT_OK, intent);

                }
                finish();
            }
        });

        StatusBarUtils.setStatusBarColor(this, R.color.my_header_desc);
        StatusBarUtils.StatusBarLightMode(this);

    }

    private void gotoAddAddressActivity() {
        JumpRouter.JumpPlatfrom(this, "https://url.shopapp.example/?jumpType=addressAdd");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list is cleared on every resume, so returning from the add screen shows fresh data
        // and the addAll in loadAddressInfo does not double the entries.
        list.clear();
        adapter.notifyDataSetChanged();
        if (NetworkUtils.isNetworkAvailable(this)) {
            loadAddressInfo();
        } else {
            noaddress.showEmpty();
            // Retry loads only once the network is back; otherwise the tip stays as it is.
            noaddress.setClickTry(new NetWorkTipView.OnClickTryListener() {
                @Override
                public void onClickTry() {
                    if (NetworkUtils.isNetworkAvailable(AddressActivity.this)) {
                        loadAddressInfo();
                        noaddress.hide();
                    }
                }
            });
        }

    }

    /**
     * Fetches the addresses with a GET request and parses the body with fastjson into Address
     * objects. An empty array shows the no-address tip, whose tap opens the add flow; otherwise
     * the tip is hidden and the results are appended to the shared list.
     */
    private void loadAddressInfo() {
        String url = "https://www.shopapp.example/lsj/v1/user/address";
        NetworkRequest.RequestBuilder builder = new NetworkRequest.RequestBuilder().configDefault(HttpClient.get().url(url));
        builder.build().execute(new AuthAwareCallback() {
            @Override
            public void onResponse(String result, int statusCode) {
                super.onResponse(result, statusCode);
                List<Address> addressInfos = JSONObject.parseArray(result, Address.class);
                if (addressInfos.size() == 0) {
                    noaddress.showEmpty(R.drawable.no_address);
                    noaddress.setClickTry(new NetWorkTipView.OnClickTryListener() {
                        @Override
                        public void onClickTry() {
                            gotoAddAddressActivity();
                        }
                    });
                } else {
                    noaddress.setVisibility(View.GONE);
                    list.addAll(addressInfos);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(Call call, Exception e, int statusCode) {
                super.onError(call, e, statusCode);

            }


        });


    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
       // The row id is used as the index into list, and the chosen address is returned under
       // ADDRESS.
       if(AppUtils.isEmpty(whereFrom)) {
           Intent intent = new Intent();
           intent.putExtra(ADDRESS, list.get((int) id));
           setResult(RESULT_OK, intent);
           finish();
       }

    }

    /**
     * Mirrors the toolbar back button; finish is called directly instead of the superclass
     * handler.
     */
    @Override
    public void onBackPressed() {
        if (list.size()>0) {
            Intent intent = new Intent();
            intent.putExtra(ADDRESS, list.get(0));
            setResult(RESULT_OK, intent);

        }
        finish();
    }

    @Override
    public void onDelFootPrints(final Address addressBean) {
        ConfirmDialog confirmDialog = new ConfirmDialog(this);
        confirmDialog.setOnConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                deleteAddress(addressBean);
            }
        });
        confirmDialog.show();
    }

    /**
     * The address id goes into the request path. On success the given object is removed from list
     * and the empty tip is toggled by the remaining count; on error handling is left to the base
     * callback.
     */
    public void deleteAddress(final Address addressBean) {
        int i = addressBean.getId();
        NetworkRequest.RequestBuilder builder = new NetworkRequest.RequestBuilder().configDefault(HttpClient.delete().url("https://www.shopapp.example/lsj/v1/user/address/" + i));
        builder.build().execute(new AuthAwareCallback() {
            @Override
            public void onResponse(String result, int statusCode) {
                super.onResponse(result, statusCode);

                list.remove(addressBean);
                adapter.notifyDataSetChanged();
                   if(list.size()==0){
                       noaddress.showEmpty(R.drawable.no_address);
                       noaddress.setClickTry(new NetWorkTipView.OnClickTryListener() {
                           @Override
                           public void onClickTry() {
                               gotoAddAddressActivity();
                           }
                       });
                   }else {
                       noaddress.setVisibility(View.GONE);
                       adapter.notifyDataSetChanged();
                   }



            }

            @Override
            public void onError(Call call, Exception e, int statusCode) {
                super.onError(call, e, statusCode);

            }


        });
    }


}
