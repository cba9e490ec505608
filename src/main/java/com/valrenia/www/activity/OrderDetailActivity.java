/*
 * Shows one order, fetched by the sn and type intent extras, and drives the actions on it: the
 * response fills the list header and adapter, then the order's status and buy_status choose both
 * the bottom-bar label (showBottomStatus) and what a tap on it does (showBottom), so the two
 * switches must stay in step. Payment for status 7 goes to WeChat or Alipay according to
 * payWayFlag, which is set by the pay-way rows. Alipay results come back through mHandler, and a
 * sticky EventBus PayResult with paySuccess reloads the order. The order, address, disclosure,
 * seller and scoreBean fields stay null until the first response arrives.
 */
package com.valrenia.www.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.facebook.drawee.view.SimpleDraweeView;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.valrenia.www.BaseApplication;
import com.valrenia.http.HttpClient;
import com.valrenia.www.R;
import com.valrenia.www.adapter.OrderDetailAdapter;
import com.valrenia.www.customerview.ConfirmDialog;
import com.valrenia.www.customerview.SingleMessageDialog;
import com.valrenia.www.customerview.dialog.SubmitOrderActivity;
import com.valrenia.www.share.Address2;
import com.valrenia.www.share.Disclosure;
import com.valrenia.www.share.Order;
import com.valrenia.www.share.Score;
import com.valrenia.www.model.coupon.OrderDetailBean;
import com.valrenia.www.pay.PayResult;
import com.valrenia.www.network.AuthAwareCallback;
import com.valrenia.www.network.NetworkRequest;
import com.valrenia.www.util.JumpRouter;
import com.valrenia.www.util.PrefsStore;
import com.valrenia.www.util.QiYuSupport;
import com.valrenia.www.util.StatusBarUtils;
import com.valrenia.www.util.ToastUtil;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;

public class OrderDetailActivity extends CheckLoginActivity implements View.OnClickListener {

    /**
     * Intent extra keys for the order number and type. onCreate copies both into the sn and type
     * fields, which are then sent as query parameters to the order service.
     */
    public static String SN = "sn";
    public static String TYPE = "type";
    private ListView listView;
    private Order order;
    private Address2 address;
    private Disclosure disclosure;
    /**
     * sn is reused after loading by the payment query, cancel, confirm-receipt and pay-result
     * screens.
     */
    private String sn, type;
    private TextView tv_title, tv_channel, tv_price, tv_submit;
    private SimpleDraweeView album;
    private ImageView iv_close, iv_concat, iv_aliPay, iv_wxPay;
    private OrderDetailAdapter adapter;
    private LinearLayout rl_header, paywayContainer;
    private RelativeLayout rl_bottom, rl_instro, aliPay, wxPay, google_progress;
    private ConfirmDialog confirmDialog;
    private Order.Seller seller;
    private ImageView back;
    private Score scoreBean;
    //微信支付相关属性
    PayReq req;
    /**
     * Built from the application context while the field is initialised, so it exists before
     * onCreate runs.
     */
    final IWXAPI msgApi = WXAPIFactory.createWXAPI(BaseApplication.getInstance(), null);
    /**
     * Until a pay-way row is tapped this stays 2. showBottom sends every value other than
     * SubmitOrderActivity.ALIPAY to WXpay.
     */
    private int payWayFlag = 2;


    /**
     * Tags the messages that pay's worker thread posts to mHandler.
     */
    private static final int SDK_PAY_FLAG = 1;
    /**
     * The field initialiser runs while the activity is constructed on the main thread. The
     * no-argument Handler therefore binds to the main looper, so handleMessage may touch views.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // Splits the raw string returned by PayTask.pay into a status and a result.
                    PayResult payResult = new PayResult((String) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        //支付成功，向服务器确认一次
                        queryPay(sn);

                    } else {
                        // 判断resultStatus 为非"9000"则代表可能支付失败
                        // "8000"代表支付结果还在等待确认
                        if (TextUtils.equals(resultStatus, "8000")) {
                            // The screen stays as it is and the order is not reloaded, so the
                            // label still shows the payment as in progress.
                            ToastUtil.showAtCenter(OrderDetailActivity.this, "支付结果确认中", Toast.LENGTH_SHORT);

                        } else {
                            // Every status other than 9000 and 8000 goes to the failure screen
                            // with the current sn.
                            gotoPayFailedActivity();
                        }
                    }
                    break;
                }
            }
        }
    };



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        StatusBarUtils.setStatusBarColor(this, R.color.my_header_desc);
        StatusBarUtils.StatusBarLightMode(this);
        //微信支付初始化
        req = new PayReq();

        // Built once. The confirm listener is attached later, in showBottom, each time the button
        // is tapped.
        confirmDialog = new ConfirmDialog(this);
        confirmDialog.setMessage("确定该订单已经收货？");

        listView = (ListView) findViewById(R.id.orderListView);
        // The page title is set here, before initHeaderView rebinds tv_title to the header's title
        // view. Later setText calls in setHeadInfo therefore reach the header, and the page title
        // keeps this text.
        tv_title = (TextView) findViewById(R.id.ttgwm_title);
        tv_title.setText("订单详情");
        tv_submit = (TextView) findViewById(R.id.submit);
        iv_concat = (ImageView) findViewById(R.id.concat);
        rl_bottom = (RelativeLayout) findViewById(R.id.container_bottom);

        iv_aliPay = (ImageView)findViewById(R.id.cb_ali);
        iv_wxPay = (ImageView)findViewById(R.id.cb_wx);
        aliPay = (RelativeLayout)findViewById(R.id.alipay);
        wxPay = (RelativeLayout)findViewById(R.id.wechatpay);
        paywayContainer = (LinearLayout)findViewById(R.id.container_payway);
        google_progress = (RelativeLayout)findViewById(R.id.google_progress);

        View header = LinearLayout.inflate(this, R.layout.order_header, null);
        View footer = LinearLayout.inflate(this, R.layout.order_footer, null);

        // The header and footer are added before loadOrderInfo calls setAdapter, an order that
        // older ListView versions require.
        listView.addHeaderView(header);
        listView.addFooterView(footer);
        // Must run after iv_concat, aliPay and wxPay are bound, because it registers click
        // listeners on them.
        initHeaderView(header);


        back = (ImageView)findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrderDetailActivity.this.finish();
            }
        });

        // sn is read before registering with EventBus, because a sticky event delivered on
        // registration can call loadOrderInfo, which needs sn.
        sn = getIntent().getStringExtra(SN);
        type = getIntent().getStringExtra(TYPE);
        // Registering delivers any sticky PayResult at once. With paySuccess set, that starts a
        // second loadOrderInfo next to the one below. With remarkSuccess set, it hides rl_bottom,
        // and a later response can show the bar again through showBottomStatus.
        EventBus.getDefault().register(this);
        loadOrderInfo();

    }

    /**
     * Binds the header views and routes the header, close, contact and pay-way clicks to this
     * activity's onClick.
     */
    private void initHeaderView(View header) {
        rl_header = (LinearLayout) header.findViewById(R.id.container_header);
        rl_instro = (RelativeLayout) header.findViewById(R.id.container_instro);
        iv_close = (ImageView) header.findViewById(R.id.close);

        tv_title = (TextView) header.findViewById(R.id.title);
        tv_channel = (TextView) header.findViewById(R.id.channel);
        tv_price = (TextView) header.findViewById(R.id.price);
        album = (SimpleDraweeView) header.findViewById(R.id.album);

        iv_close.setOnClickListener(this);
        rl_header.setOnClickListener(this);
        iv_concat.setOnClickListener(this);
        aliPay.setOnClickListener(this);
        wxPay.setOnClickListener(this);
    }

    /**
     * Each call sends a GET with sn and type appended to the URL as they are, parses the reply
     * with fastjson, and builds a new adapter that replaces the previous one.
     */
    private void loadOrderInfo() {

        new NetworkRequest.RequestBuilder().configDefault(HttpClient.get().url("https://www.mall.example/lsj/v1/order/detail_info?sn=" + sn + "&type=" + type))
                .build().execute(new AuthAwareCallback() {
            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                Order bean = JSONObject.parseObject(response, Order.class);
                // The parsed wrapper holds the inner order. That inner order, not bean, is what
                // the status switches read.
                order = bean.getOrder();

                address = bean.getAddress_primary();
                disclosure = bean.getDisclosure();
                // Takes the last entry of the seller list and casts it to Order.Seller.
                seller = (Order.Seller) bean.getSellerNative().get(bean.getSellerNative().size()-1);
                scoreBean = bean.getScore();
                adapter = new OrderDetailAdapter(bean, OrderDetailActivity.this);
                listView.setAdapter(adapter);

                OrderDetailActivity.this.setHeadInfo(bean);
                adapter.notifyDataSetChanged();

                // Sets only the label. The click listener below reads the order field when tapped,
                // so a reload also changes what the button does.
                showBottomStatus(order.getStatus(), order.getBuy_status());


                // Attached only after a response arrives, so taps on submit before the first load
                // do nothing.
                tv_submit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        showBottom(order.getStatus(), order.getBuy_status());

                    }
                });
            }
        });
    }

    /**
     * Fills the header. Example: score_used 500 and total 12990 give "¥ 129.9 + 500积分". With no
     * score used, getPrice is shown as it is.
     */
    private void setHeadInfo(Order bean) {
        Order order = bean.getOrder();
        tv_title.setText(order.getTitle());
        tv_channel.setText(order.getMall());

        if (order.getScore_used() > 0) {
            String next = " + " + order.getScore_used() + "积分";
            // The float cast comes before the division, so 12990 / 100 keeps its fraction and
            // gives 129.9. Integer division would give 129.
            tv_price.setText("¥ " + (float) order.getTotal() / 100 + next);
        } else {
            tv_price.setText("¥ " + order.getPrice());
        }

        Uri uri = Uri.parse(order.getImg_url());
        album.setImageURI(uri);

    }

    /**
     * Handles the five views registered in initHeaderView. The back arrow and submit button have
     * their own listeners.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.container_header:
                gotoGoodsDetail();
                break;
            case R.id.close:
                rl_instro.setVisibility(View.GONE);
                break;
            case R.id.concat:

                initQiYuConfig();

                break;
            case R.id.alipay:
                // Choosing a way only changes the flag and swaps the two check icons. Payment
                // starts later, from submit with status 7.
                payWayFlag=SubmitOrderActivity.ALIPAY;
                iv_aliPay.setImageResource(R.drawable.order_haibao_selected);
                iv_wxPay.setImageResource(R.mipmap.order_haitao);
                break;
            case R.id.wechatpay:
                payWayFlag=SubmitOrderActivity.WXPAY;
                iv_wxPay.setImageResource(R.drawable.order_haibao_selected);
                iv_aliPay.setImageResource(R.mipmap.order_haitao);
                break;
            default:
                break;

        }

    }

    /**
     * Runs the action for the label that showBottomStatus chose. Statuses 10 and 11 fall to
     * default and do nothing, matching their hidden bar.
     */
    private void showBottom(int status, int buy_status) {
        switch (status) {
            case 1:
            case 2:
                payOrder();
                break;
            case 3:
            case 4:
                switch (buy_status) {
                    case 1:
                    case 6:
                        cancelOrder();
                        break;
                    case 2:
                    case 4:
                        dismissBottom();
                        break;
                    default:
                        // The listener is replaced on each tap, so confirming calls confirmReceive
                        // once with the current sn.
                        confirmDialog.setOnConfirmListener(new ConfirmDialog.ConfirmListener() {
                            @Override
                            public void onConfirm() {
                                confirmReceive(sn);

                            }
                        });
                        confirmDialog.show();
                        break;
                }
                break;
            case 5:
                commentOrder();
                break;
            case 7:
                // Shown before the request starts. The callbacks in Alipay and WXpay hide it
                // again.
                google_progress.setVisibility(View.VISIBLE);
                if(payWayFlag==SubmitOrderActivity.ALIPAY){
                    Alipay();

                }else {
                    WXpay();

                }
                break;
            case 0:
            case 6:
            case 8:
                dismissBottom();
                break;
            default:
                break;
        }
    }

    /**
     * Picks the bar's visibility and label from status, then from buy_status for statuses 3 and 4.
     * Statuses without a case leave the bar as it was.
     */
    private void showBottomStatus(int status, int buy_status) {
        switch (status) {
            case 1:
            case 2:
                rl_bottom.setVisibility(View.VISIBLE);
                tv_submit.setText("立即购买");
                break;
            case 3:
            case 4:
                switch (buy_status) {
                    case 1:
                    case 6:
                        rl_bottom.setVisibility(View.VISIBLE);
                        tv_submit.setText("取消订单");
                        break;
                    case 2:
                    case 4:
                        rl_bottom.setVisibility(View.GONE);
                        break;
                    default:
                        rl_bottom.setVisibility(View.VISIBLE);
                        tv_submit.setText("确认收货");
                        break;
                }
                break;
            case 5:
                rl_bottom.setVisibility(View.VISIBLE);
                tv_submit.setText("去评价");
                break;
            case 7:
                rl_bottom.setVisibility(View.VISIBLE);
                tv_submit.setText("立即支付");
                // Only status 7 reveals the pay-way rows.
                paywayContainer.setVisibility(View.VISIBLE);
                break;
            case 0:
            case 6:
            case 8:
                rl_bottom.setVisibility(View.GONE);
                break;
            // These hide the bar like 0, 6 and 8, but showBottom has no case for them.
            case 10:
            case 11:
                rl_bottom.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * showBottom calls this for the statuses whose bar showBottomStatus hides. Its body is empty,
     * so those paths have no effect.
     */
    private void dismissBottom() {

    }

    /**
     * Opens the remark screen. The extras are added only when both seller and order are loaded;
     * otherwise the screen starts with none.
     */
    private void commentOrder() {
        Intent intent = new Intent(OrderDetailActivity.this, OrderRemarkActivity.class);
        if (seller != null && order != null) {
            intent.putExtra("seller", seller);
            // The remark screen reads the order and its goods as OrderDetailBean's beans.
            OrderDetailBean.Order remarkOrder = new OrderDetailBean.Order();
            remarkOrder.setSn(order.getSn());
            // The remark order's total_price takes the order's display price, not its total.
            remarkOrder.setTotal_price(order.getPrice());
            OrderDetailBean.Disclosure remarkGoods = new OrderDetailBean.Disclosure();
            remarkGoods.setTitle(order.getTitle());
            remarkGoods.setMall(order.getMall());
            remarkGoods.setImage_url(order.getImg_url());
            intent.putExtra(OrderRemarkActivity.ORDER, remarkOrder);
            intent.putExtra(OrderRemarkActivity.DISCLOSURE, remarkGoods);
        }

        startActivity(intent);

    }

    private void cancelOrder() {
        Intent intent = new Intent(this, OrderCancelActivity.class);
        // The cancel screen receives only the order number.
        intent.putExtra("sn", sn);
        startActivity(intent);
    }

    /**
     * 订单支付
     */
    private void payOrder() {
        // All four are assigned in the same response. If any stays null, for example because the
        // reply lacked it, every tap shows this toast instead of opening checkout.
        if (address == null || order == null || disclosure == null || scoreBean == null) {
            ToastUtil.showAtCenter(this, "正在获取信息，请稍候", Toast.LENGTH_SHORT);
        } else {
            Intent intent = new Intent(this, SubmitOrderActivity.class);
            Bundle bundle = new Bundle();
            // Everything travels in one Bundle under the "info" extra. The key names, including
            // "disclourseinfo", are what the checkout screen looks up.
            bundle.putSerializable("addressinfo", address);
            bundle.putSerializable("orderinfo", order);
            bundle.putSerializable("disclourseinfo", disclosure);
            bundle.putSerializable("score", scoreBean);
            intent.putExtra("info", bundle);
            startActivity(intent);
        }
    }

    /**
     * 发送给服务器  确认收货
     */
    private void confirmReceive(String sn) {

        // Sends sn as a POST parameter. Only the success callback is overridden here.
        new NetworkRequest.RequestBuilder().configDefault(
                HttpClient.post().addParams("sn", sn).url("https://www.mall.example/lsj/v1/order/receipt")).build()
                .execute(new AuthAwareCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        // Any response moves on to the remark screen; the body is not inspected.
                        commentOrder();
                    }
                });
    }

    private void gotoGoodsDetail() {
        // Reads order and disclosure, which are set by the first load. Type "store" shows a
        // dialog; every other type jumps to the goods page by disclosure id and source.
        if (!"store".equals(order.getType())) {
            JumpRouter.JumpPlatfrom(this, "https://url.mall.example/?jumpType=disclosureDetail&did=" + disclosure.getId() + "&source=" + disclosure.getSource());

        } else {
            SingleMessageDialog singleMessageDialog = new SingleMessageDialog(this);
            singleMessageDialog.setMessage("该商品详情，请移步“优选好物”公众号查询");
            singleMessageDialog.show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate.
        EventBus.getDefault().unregister(this);

    }

    /**
     * Sticky, so the last posted PayResult event is also delivered when this activity registers.
     * paySuccess reloads the order so the bottom bar follows the new status.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true, priority = 1000)
    public void onRemarkSuccess(com.valrenia.www.home.PayResult event) {
        // The two flags are checked independently, so one event can both hide the bar and start a
        // reload.
        if (event.remarkSuccess) {
            rl_bottom.setVisibility(View.GONE);
        }
        if(event.paySuccess){
            loadOrderInfo();
        }
    }

    //WXpay
    private void WXpay() {
        // The label stays like this until the order is reloaded or the reply cannot be read.
        tv_submit.setText("正在支付...");


        // Fetches WeChat payment parameters for this order's sn. All five fields must be present;
        // a missing one throws JSONException and resets the label.
        new NetworkRequest.RequestBuilder().configDefault(HttpClient.get().url("https://www.mall.example/lsj/v1/pay/native"+"?"+"sn="+order.getSn())).build().execute(new AuthAwareCallback() {

            @Override
            public void onResponse(String response, int id) {
                //解析微信请求的值，微信请求时必填的参数想在这里获取到
                try {
                    org.json.JSONObject jsonObject = new org.json.JSONObject(response);
                    String sign = jsonObject.getString("sign");
                    String prepayid = jsonObject.getString("prepayid");
                    String noncestr = jsonObject.getString("noncestr");
                    String timestamp = jsonObject.getString("timestamp");
                    String partnerid = jsonObject.getString("partnerid");
                    // Stores the order sn under the prepay id, so code that knows only the prepay
                    // id can find the order.
                    PrefsStore.putString(OrderDetailActivity.this, prepayid, order.getSn());

                    genPayReq(sign, prepayid, noncestr, timestamp, partnerid);
                    // genPayReq must run first, because sendPayReq sends the shared req field that
                    // genPayReq fills.
                    sendPayReq();

                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showAtCenter(OrderDetailActivity.this, "支付失败", Toast.LENGTH_SHORT);
                    tv_submit.setText("立即支付");
                }
                // Reached after both a sent request and a parse failure.
                google_progress.setVisibility(View.GONE);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                ToastUtil.showAtCenter(OrderDetailActivity.this, "支付失败", Toast.LENGTH_SHORT);
                google_progress.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Overwrites the single req created in onCreate, so each call replaces the previous request's
     * fields.
     */
    private void genPayReq(String sign, String prepayId, String noncestr, String timestamp, String partnerId) {
        req.appId = "YOUR_WX_APP_ID";
        req.packageValue = "Sign=WXPay";  //固定值
        req.partnerId = partnerId;
        req.prepayId = prepayId;  //先从服务器获取  prepayid
        req.nonceStr = noncestr; // 先从服务器获取  noncestr
        req.timeStamp = timestamp; //先从服务器获取  timestamp
        req.sign = sign; //先从服务器获取   sign
    }

    private void sendPayReq() {
        // Registers the app id again before every send.
        msgApi.registerApp("YOUR_WX_APP_ID");
        msgApi.sendReq(req);
    }

    /**
     * The configuration call comes first, then the support screen opens with an empty group id and
     * a fixed title.
     */
    private void initQiYuConfig() {
        QiYuSupport.initConfig(this);
        String title = "优选好物客服";
        String groupId = "";
        QiYuSupport.startQiYuActivity(this, groupId, title);
    }

    /**
     * 处理支付宝 支付功能
     */
    private void Alipay(){
        // Fetches a signed Alipay order string for this sn. The "result" field is cast to String
        // and handed to pay.
        new NetworkRequest.RequestBuilder().configDefault(HttpClient.get().url("https://www.mall.example/lsj/v1/alipay/gen" +"?"+"sn="+order.getSn())).build().execute(new AuthAwareCallback() {
            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                try {
                    org.json.JSONObject jsonObject = new org.json.JSONObject(response);
                    String orderInfo = (String) jsonObject.get("result");
                    pay(orderInfo);

                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showAtCenter(OrderDetailActivity.this, "支付失败", Toast.LENGTH_SHORT);
                }
                // Hidden once the server reply is handled. pay only starts a thread, so the Alipay
                // SDK may still be running.
                google_progress.setVisibility(View.GONE);

            }

            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                google_progress.setVisibility(View.GONE);

            }
        });
    }

    /**
     * call alipay sdk pay. 调用支付宝支付
     *
     */
    private void pay(final String payInfo) {

        // PayTask.pay blocks until the user finishes, so it runs on a new thread. The second
        // argument, false, turns off the SDK's own loading indicator.
        final Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(OrderDetailActivity.this);
                String result = alipay.pay(payInfo, false);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                // Posts the raw result to mHandler, which handles it on the main thread.
                mHandler.sendMessage(msg);
            }
        };

        // 在子线程中发起支付
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }
    /**
     * Opens the success screen for the given sn.
     */
    private void gotoPaySuccessActivity(String sn){
        Intent intent = new Intent(this, PaySuccessActivity.class);
        intent.putExtra("sn", sn);
        startActivity(intent);
        // Zero resources turn off the transition animation.
        overridePendingTransition(0,0);
    }
    /**
     * Uses the sn field, not a parameter.
     */
    private void gotoPayFailedActivity(){
        Intent intent = new Intent(this, PayFailedActivity.class);
        intent.putExtra("sn", sn);
        startActivity(intent);
    }

    //确认一次是否支付成功
    private void queryPay(final String sn){
        // Sends sn in the query string of a POST. Any response opens the success screen without
        // reading the body, and a failed request opens no screen.
        new NetworkRequest.RequestBuilder().configDefault(HttpClient.post().url("https://www.mall.example/lsj/v1/order/pay_succeed" +"?"+"sn="+sn)).build().execute(new AuthAwareCallback() {
            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                gotoPaySuccessActivity(sn);

            }
        });
    }
}
