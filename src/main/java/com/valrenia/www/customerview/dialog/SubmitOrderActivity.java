/*
 * Runs a bottom-anchored checkout screen that reads an order, address, disclosure and score from
 * its launching intent. It lets the user pick an address, an ID card, point redemption and a
 * payment method, then submits the order and pays. Submission runs as a chain: onClick checks for
 * WeChat and login, verifyOrder validates local state, isStock may ask the server for stock,
 * submitOrder posts the order, and Alipay or WXPay starts payment. The submit button's clickable
 * state doubles as a busy flag that finish and back handling read, while the finish field lets
 * payment code close the screen anyway. Alipay results come back through mHandler and, like
 * already-paid orders, end in queryPay.
 */
package com.valrenia.www.customerview.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import okhttp3.RequestBody;
import okhttp3.Call;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.valrenia.www.BaseApplication;
import com.valrenia.http.HttpClient;
import com.valrenia.http.builder.PostRequestBuilder;
import com.valrenia.www.R;
import com.valrenia.www.activity.AddressActivity;
import com.valrenia.www.activity.IDCardActivity;
import com.valrenia.www.activity.LoginActivity;
import com.valrenia.www.activity.PayFailedActivity;
import com.valrenia.www.activity.PaySuccessActivity;
import com.valrenia.www.customerview.ConfirmCancelDialog;
import com.valrenia.www.customerview.ConfirmDialog2;
import com.valrenia.www.share.IdCardListResponse.IdCardBean;
import com.valrenia.www.share.Address2;
import com.valrenia.www.share.Disclosure;
import com.valrenia.www.share.Order;
import com.valrenia.www.share.Score;
import com.valrenia.www.model.coupon.Address;
import com.valrenia.www.network.AuthAwareCallback;
import com.valrenia.www.network.NetworkRequest.RequestBuilder;
import com.valrenia.www.pay.PayResult;
import com.valrenia.www.util.AppUtils;
import com.valrenia.www.util.PrefsStore;
import com.valrenia.www.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener itself, so every row registered in initView is handled by one
 * switch in onClick.
 */
public class SubmitOrderActivity extends Activity implements View.OnClickListener {
    /**
     * Request code for the address picker; onClick and onActivityResult use the literal 0, which
     * equals this value.
     */
    private static final int REQUEST_CODE_ADDRESS = 0;
    /**
     * Request code for the ID card picker; onActivityResult does not compare against it and treats
     * any non-zero code with RESULT_OK as an ID card result.
     */
    public static final int REQUEST_CODE_IDCARD = 1;

    private LinearLayout ll_score;
    private RelativeLayout progressBar, rl_tip, rl_address, rl_id, wxPay, aliPay;
    private TextView tv_sumbit, tv_name, tv_address, tv_tip, tv_idcard, tv_num, tv_total, tv_integerTip;
    private ToggleButton toggleButton;
    private ImageView iv_checkbox, iv_aliPay, iv_wxPay;
    private ConfirmCancelDialog confirmDialog;
    private ConfirmDialog2 tipDialog;

    private EditText et_note;
    /**
     * Filled from the launching bundle in onCreate; address is changed in place by
     * onActivityResult and read again by verifyOrder and submitOrder.
     */
    Order order;
    Address2 address;
    Disclosure disclosureBean;
    Score score;
    /**
     * Shared WeChat payment request, filled by genPayReq just before sendPayReq sends it.
     */
    PayReq req;

    /**
     * Keys under which the caller puts each serializable inside the bundle stored at INFO.
     */
    public final static String SCOREINFO = "score";
    public final static String ORDERINFO = "orderinfo";
    public final static String ADDRESSINFO = "addressinfo";
    public final static String DISCLOURSEINFO = "disclourseinfo";
    public final static String INFO = "info";
    /**
     * Message what value the Alipay worker thread uses to hand its result to mHandler.
     */
    private static final int SDK_PAY_FLAG = 1;
    /**
     * Payment method codes kept in payWayFlag; WeChat stays selected until the user taps the
     * Alipay row.
     */
    public static int ALIPAY = 1;
    public static int WXPAY = 2;
    private int payWayFlag = WXPAY;

    /**
     * State of the purchase-agreement checkbox; verifyOrder stops while it is false, and initData
     * sets it from the order total.
     */
    private boolean isChecked = true;
    /**
     * Created with the application instance, so the same API object serves the install check,
     * registration and sendPayReq.
     */
    final IWXAPI msgApi = WXAPIFactory.createWXAPI(BaseApplication.getInstance(), null);
    /**
     * Cache of the last install check; only isWXAppInstalledAndSupported writes it.
     */
    private static boolean sIsWXAppInstalledAndSupported = false;

    /**
     * Both hold values already divided by 100 in initData.
     */
    private float totalPrice, discountPrice;
    /**
     * When true, the overridden finish closes the screen even while the submit button is disabled;
     * payment code sets it before leaving.
     */
    private boolean finish = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        req = new PayReq();
        // Registers the app with the WeChat API; sendPayReq registers again right before sending.
        msgApi.registerApp("YOUR_WECHAT_APP_ID");

        Window window = this.getWindow();//获取窗口
        // Gravity is set on the window's own attribute object before the content view is
        // installed.
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.gravity = Gravity.BOTTOM;//设置重力
        setContentView(R.layout.activity_submit_order);
        confirmDialog = new ConfirmCancelDialog(this);
        tipDialog = new ConfirmDialog2(this);
        // The caller must supply the INFO bundle with order, disclosure and score, since initData
        // dereferences them without null checks; address may be null or lack a user name.
        Bundle bundle = getIntent().getBundleExtra(INFO);
        order = (Order) bundle.getSerializable(ORDERINFO);
        address = (Address2) bundle.getSerializable(ADDRESSINFO);
        disclosureBean = (Disclosure) bundle.getSerializable(DISCLOURSEINFO);
        score = (Score) bundle.getSerializable(SCOREINFO);
        initView();
        initData();
    }

    private void initView() {
        iv_checkbox = (ImageView) findViewById(R.id.checkbox);
        tv_tip = (TextView) findViewById(R.id.tip1);
        tv_name = (TextView) findViewById(R.id.name);
        tv_address = (TextView) findViewById(R.id.address);
        rl_tip = (RelativeLayout) findViewById(R.id.container_tips);
        rl_address = (RelativeLayout) findViewById(R.id.container_address);
        rl_id = (RelativeLayout) findViewById(R.id.container_id);
        ll_score = (LinearLayout) findViewById(R.id.container_integer);
        tv_sumbit = (TextView) findViewById(R.id.submit);
        tv_idcard = (TextView) findViewById(R.id.cardId);
        tv_num = (TextView) findViewById(R.id.number);
        tv_total = (TextView) findViewById(R.id.totalMoney);
        toggleButton = (ToggleButton) findViewById(R.id.switchButton);
        tv_integerTip = (TextView) findViewById(R.id.integerTip);
        et_note = (EditText) findViewById(R.id.note);
        progressBar = (RelativeLayout) findViewById(R.id.google_progress);
        iv_aliPay = (ImageView) findViewById(R.id.cb_ali);
        iv_wxPay = (ImageView) findViewById(R.id.cb_wx);
        aliPay = (RelativeLayout) findViewById(R.id.alipay);
        wxPay = (RelativeLayout) findViewById(R.id.wechatpay);

        tv_sumbit.setOnClickListener(this);
        rl_tip.setOnClickListener(this);
        rl_address.setOnClickListener(this);
        rl_id.setOnClickListener(this);
        aliPay.setOnClickListener(this);
        wxPay.setOnClickListener(this);
    }


    /**
     * Fills the views from the bundled objects once, during onCreate.
     */
    private void initData() {
        // Divides by 100 for display, e.g. a total of 35000 gives 350.0, which exceeds 300 and
        // starts with the agreement unchecked; 20000 gives 200.0 and starts checked.
        totalPrice = Float.valueOf(order.getTotal()) / 100;
        if (totalPrice > 300) {
            isChecked = false;
            iv_checkbox.setImageResource(R.mipmap.order_haitao);
        } else {
            isChecked = true;
            iv_checkbox.setImageResource(R.mipmap.order_haidao_selected);
        }
        // The points value is converted the same way, e.g. "500" gives a discount of 5.0.
        discountPrice = Float.valueOf(score.getUseableScoreToMoney()) / 100;

        if (address == null || address.getUserName() == null) {
            tv_name.setText("请填写收货人信息");
            tv_address.setText("请填写地址信息");
        } else {
            tv_name.setText(("收货人:" + address.getUserName() + "\t" + address.getTelNumber()));
            tv_address.setText("收货地址:" + address.getProvinceName() + address.getCityName() + address.getCountryName() + address.getDetailInfo());
        }

        //判断是否需要身份证
        if (disclosureBean.isNeedIdCard()) {
            // An address without a card id prompts for upload; otherwise the stored name and id
            // are shown.
            if (address == null || TextUtils.isEmpty(address.getCard_id())) {
                tv_idcard.setText("请上传身份证");
            } else {
                tv_idcard.setText(address.getFull_name() + "\t" + address.getCard_id());
            }
        } else {
            rl_id.setVisibility(View.GONE);
        }

        // The quantity line includes the SKU description only when one is present, e.g. "Red\tx2"
        // versus "x2".
        if (!TextUtils.isEmpty(order.getSkuDesc()))
            tv_num.setText(order.getSkuDesc() + "\tx" + order.getNumber());
        else
            tv_num.setText("x" + order.getNumber());

        tv_total.setText("¥ " + totalPrice);
        try {
            // Reformats the tip text through AppUtils.dealString with the arguments 16 and 25; any
            // failure is printed and the plain text stays.
            tv_tip.setText(AppUtils.dealString(this, tv_tip.getText().toString(), 16, 25));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A points value of exactly "0" hides the whole points row, so the toggle listener is
        // never attached.
        if ("0".equals(score.getUseableScoreToMoney())) {
            ll_score.setVisibility(View.GONE);
        } else {
            tv_integerTip.setText("本单可用" + score.getUseableScoreToMoney() + "积分抵扣" + discountPrice + "元");
            // The listener's isChecked parameter shadows the agreement field; turning on opens the
            // confirmation in verifyInteger, turning off restores the full total.
            toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        verifyInteger();
                    } else {
                        tv_total.setText("¥ " + totalPrice);
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Each tap updates local state or starts a picker; only the submit case leads into the
        // network chain.
        switch (v.getId()) {
            case R.id.submit:
                // The WeChat install check runs before login on every submission, whichever
                // payment row is selected; a missing client only shows a toast.
                if (isWXAppInstalledAndSupported(this, msgApi)) {
                    // verifyOrder runs only from the login callback, after
                    // LoginActivity.checkLogin reports a login.
                    LoginActivity.checkLogin(this, new LoginActivity.LoginCallback() {
                        @Override
                        public void onLogin() {
                            verifyOrder();
                        }
                    });
                }
                break;
            case R.id.container_address:
                Intent intent = new Intent(this, AddressActivity.class);
                // The picked address returns in onActivityResult under request code 0.
                startActivityForResult(intent, 0);
                break;
            case R.id.container_id:
                Intent intent1 = new Intent(this, IDCardActivity.class);
                startActivityForResult(intent1, REQUEST_CODE_IDCARD);
                break;
            case R.id.container_tips:
                // Flips the agreement flag and its icon; order_haidao_selected and order_haitao
                // mark the on and off states here and in the payment rows.
                isChecked = !isChecked;
                if (isChecked) {
                    iv_checkbox.setImageResource(R.mipmap.order_haidao_selected);
                } else {
                    iv_checkbox.setImageResource(R.mipmap.order_haitao);
                }
                break;
            case R.id.wechatpay:
                // Selecting a payment row sets payWayFlag and swaps both icons so only the chosen
                // row looks selected.
                payWayFlag = WXPAY;
                iv_wxPay.setImageResource(R.mipmap.order_haidao_selected);
                iv_aliPay.setImageResource(R.mipmap.order_haitao);
                break;
            case R.id.alipay:
                payWayFlag = ALIPAY;
                iv_aliPay.setImageResource(R.mipmap.order_haidao_selected);
                iv_wxPay.setImageResource(R.mipmap.order_haitao);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent inData) {
        super.onActivityResult(requestCode, resultCode, inData);
        if (resultCode == RESULT_OK) {
            // Copies only the id and user name of the picked address into the bundled address,
            // while the labels show the whole picked address; verifyOrder later reads that id and
            // user name.
            if (requestCode == 0) {//地址
                Address addr = (Address) inData.getSerializableExtra("address");
                address.setId(addr.getId());
                address.setUserName(addr.getUserName());
                updateAddressInfo(addr);
            } else if (inData != null) {//上传身份证
                IdCardBean idcardBean = (IdCardBean) inData.getSerializableExtra("idcard");
                address.setDefault_id_card(idcardBean.getId());
                address.setFull_name(idcardBean.getName());
                tv_idcard.setText(idcardBean.getName() + "\t" + idcardBean.getCard_id());
            } else {
                address.setDefault_id_card(-1);
                tv_idcard.setText("暂不上传");
            }
        }
    }

    /**
     * Shows the picked address in the same label format as initData.
     */
    private void updateAddressInfo(Address inData) {
        tv_name.setText(("收货人:" + inData.getUserName() + "\t" + inData.getTelNumber()));
        tv_address.setText("收货地址:" + inData.getProvinceName() + inData.getCityName() + inData.getCountryName() + inData.getDetailInfo());
    }

    /**
     * Sends a PUT with an empty body to mark the address as primary; the response only reaches the
     * base callback and nothing waits for it.
     */
    public void modeifyPrimary(int addressId) {
        RequestBody body = RequestBody.create(null, "");
        new RequestBuilder()
                .configDefault(
                        HttpClient.put()
                                .requestBody(body)
                                .url("https://www.shop.example/lsj/v1/user/address/" + addressId + "/set_primary")
                ).build()
                .execute(new AuthAwareCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        super.onResponse(response, id);
                    }
                });
    }

    /**
     * Checks run in order and stop at the first failure with a toast: agreement, address id, then
     * ID card. An address id of 0 means none chosen; a card of 0 means none chosen, while -1 means
     * upload was skipped.
     */
    private void verifyOrder() {
        if (!isChecked){
            ToastUtil.showAtCenter(this, "请先同意代买服务协议");
            return;
        }

        if (address.getId() == 0) {
            ToastUtil.showAtCenter(this, "请填写地址信息");
            return;
        }

        if (disclosureBean.isNeedIdCard() && address.getDefault_id_card() == 0) {
            ToastUtil.showAtCenter(this, "请上传身份证信息");
            return;
        }

        //收货人与身份证姓名不一致时提示以身份证姓名为准
        if (disclosureBean.isNeedIdCard() && address.getDefault_id_card() != -1 && (address.getFull_name() == null || !address.getFull_name().equals(address.getUserName()))) {
            tipDialog.setMessage("您的「收货人」与「身份证姓名」不一致，我们将以「身份证姓名」为您下单，你也可以取消更换身份证。");
            tipDialog.setOnConfirmListener(new ConfirmDialog2.TipConfirmListener() {
                @Override
                public void onConfirm() {
                    isStock();
                }
            });
            tipDialog.show();
        } else {
            isStock();
        }
    }

    /**
     * Reached only when the toggle turns on, so scoreToUse is normally the full usable points
     * value; the "0" branch covers an unchecked toggle.
     */
    private void verifyInteger() {
        final String scoreToUse;
        if (toggleButton.isChecked()) {
            scoreToUse = score.getUseableScoreToMoney();
        } else {
            scoreToUse = "0";
        }

        // Exact float comparison: when points cover the whole total, e.g. 50.0 and 50.0, the
        // message asks to use all points instead of naming an amount.
        if (totalPrice != discountPrice) {
            // The amount is recomputed from the string, e.g. "500" shows as 5.0.
            confirmDialog.setMessage("确认花费" + scoreToUse + "积分抵扣" + Float.valueOf(scoreToUse) / 100 + "元吗");
        } else {
            confirmDialog.setMessage("确认全部使用积分吗？");
        }
        confirmDialog.setOnConfirmListener(new ConfirmCancelDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                // Confirming shows the reduced total, e.g. 50.0 minus 5.0, formatted by
                // AppUtils.keep2Bit; the server later receives only useScore, not this figure.
                tv_total.setText("¥ " + AppUtils.keep2Bit(totalPrice - discountPrice));
            }
        });

        confirmDialog.setOnCancelListener(new ConfirmCancelDialog.CancelListener() {
            @Override
            public void onCancel() {
                // Unchecking fires the toggle listener again, which puts back the full total.
                toggleButton.setChecked(false);
            }
        });
        // Outside taps cannot dismiss the dialog.
        confirmDialog.setCanceledOnTouchOutside(false);
        confirmDialog.show();
    }

    /**
     * Disabling the button also blocks finish and back until a callback re-enables it or sets the
     * finish flag.
     */
    private void submitOrder() {
        tv_sumbit.setClickable(false);
        progressBar.setVisibility(View.VISIBLE);
        tv_sumbit.setText("正在支付...");

        // Sent first and not awaited, so the primary-address update and the order submission run
        // side by side.
        modeifyPrimary(address.getId());
        final String scoreToUse;
        // Points are sent only if the toggle is still on; the discounted total on screen is not
        // sent.
        if (toggleButton.isChecked()) {
            scoreToUse = score.getUseableScoreToMoney();
        } else {
            scoreToUse = "0";
        }
        int idcard = address.getDefault_id_card();
        PostRequestBuilder builder = HttpClient.post();
        // A skipped card (-1) sends no id_card parameter; 0 cannot reach here when a card is
        // required, because verifyOrder rejects it.
        if (idcard != -1)
            builder.addParams("id_card", idcard + "");

        builder.addParams("address_id", address.getId() + "")
                .addParams("num", "" + order.getNumber())
                .addParams("remark", et_note.getText().toString().trim())
                .addParams("useScore", scoreToUse);
        // The order serial number goes in the query string and the form fields in the body.
        new RequestBuilder()
                .configDefault(
                        builder
                                .url("https://www.shop.example/lsj/v1/order/submit?sn=" + order.getSn()))
                .build()
                .execute(new AuthAwareCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        if (payWayFlag == ALIPAY) {//支付宝
                            Alipay();
                        } else {//微信支付
                            WXPay();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        super.onError(call, e, id);
                        tv_sumbit.setClickable(true);
                        progressBar.setVisibility(View.GONE);
                    }
                });

    }

    /**
     * Only disclosures whose stock flag equals 1 are checked on the server, with the disclosure id
     * and requested count; others go straight to submitOrder.
     */
    private void isStock() {
        if (disclosureBean.getStock() == 1) {
            new RequestBuilder()
                    .configDefault(
                            HttpClient.get()
                                    .url("https://www.shop.example/lsj/v1/disclosure/get/stock?did=" + disclosureBean.getId()
                                            + "&buyCount=" + order.getNumber())
                    )
                    .build()
                    .execute(new AuthAwareCallback() {
                        @Override
                        public void onResponse(String response, int id) {
                            super.onResponse(response, id);
                            try {
                                JSONObject o = new JSONObject(response);
                                String isStock = o.getString("stock");
                                // The stock field is read as a string and must be exactly "true";
                                // anything else shows a sold-out toast, and a parse error is only
                                // printed, so nothing is submitted in either case.
                                if ("true".equals(isStock)) {
                                    submitOrder();
                                } else {
                                    ToastUtil.showAtCenter(SubmitOrderActivity.this, "商品抢光啦，下次早点来抢！");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        } else {
            submitOrder();
        }
    }

    /**
     * Asks for WeChat prepay data for the order; an already_paid value of "OK" skips WeChat and
     * confirms through queryPay.
     */
    private void WXPay() {
        new RequestBuilder()
                .configDefault(
                        HttpClient.get()
                                .url("https://www.shop.example/lsj/v1/pay/native?sn=" + order.getSn())
                )
                .build()
                .execute(new AuthAwareCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject o = new JSONObject(response);
                            if ("OK".equals(o.optString("already_paid"))) {
                                queryPay(order.getSn());
                            } else {
                                String paySign = o.getString("sign");
                                String prepayId = o.getString("prepayid");
                                String nonceStr = o.getString("noncestr");
                                String timeStamp = o.getString("timestamp");
                                String partnerId = o.getString("partnerid");
                                // Stores the order serial number in preferences with the prepay id
                                // as key.
                                PrefsStore.putString(SubmitOrderActivity.this, prepayId, order.getSn());
                                genPayReq(paySign, prepayId, nonceStr, timeStamp, partnerId);
                                // sendPayReq also sets the finish flag and closes this activity.
                                sendPayReq();
                            }
                            // Set after either branch, so a later finish always closes the screen;
                            // a JSON error skips it and leaves the screen open with the button
                            // re-enabled.
                            finish = true;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        tv_sumbit.setClickable(true);
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        super.onError(call, e, id);
                        ToastUtil.showAtCenter(SubmitOrderActivity.this, "支付失败", Toast.LENGTH_SHORT);
                        tv_sumbit.setClickable(true);
                        progressBar.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Copies the server's signed fields into the shared req; packageValue is the fixed value
     * WeChat expects for app payment.
     */
    private void genPayReq(String paySign, String prepayId, String nonceStr, String timeStamp, String partnerId) {
        req.appId = "YOUR_WECHAT_APP_ID";
        req.packageValue = "Sign=WXPay";
        req.partnerId = partnerId;
        req.prepayId = prepayId;
        req.nonceStr = nonceStr;
        req.timeStamp = timeStamp;
        req.sign = paySign;
    }

    /**
     * Registers again before sending, then sets the finish flag so the overridden finish closes
     * the screen while the button is still disabled.
     */
    private void sendPayReq() {
        msgApi.registerApp("YOUR_WECHAT_APP_ID");
        msgApi.sendReq(req);
        finish = true;
        finish();
    }

    /**
     * Only isWXAppInstalled is queried; the result is cached in the static field and a toast
     * appears when it is false.
     */
    private static boolean isWXAppInstalledAndSupported(Context ctx, IWXAPI mWXApi) {
        sIsWXAppInstalledAndSupported = mWXApi.isWXAppInstalled();
        if (!sIsWXAppInstalledAndSupported) {
            ToastUtil.showAtCenter(ctx, "微信客户端未安装，请确认", Toast.LENGTH_SHORT);
        }
        return sIsWXAppInstalledAndSupported;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Outside touches are consumed rather than passed to Activity.onTouchEvent, whose default
        // handling can close the activity on such a touch.
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void finish() {
        if (finish) {
            super.finish();
        } else {
            if (tv_sumbit.isClickable()) {
                super.finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while a submission is in flight; otherwise it calls super.finish
        // directly, bypassing the override.
        if (tv_sumbit.isClickable()) {
            super.finish();
        }
    }

    private void gotoPaySuccessActivity(String sn) {
        Intent intent = new Intent(this, PaySuccessActivity.class);
        intent.putExtra("sn", sn);
        startActivity(intent);
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((String) msg.obj);
                    // The return value of getResult is unused; only the status decides the
                    // outcome.
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // resultStatus 为“9000”代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        queryPay(order.getSn());
                    } else {
                        if (TextUtils.equals(resultStatus, "8000")) {
                            ToastUtil.showAtCenter(SubmitOrderActivity.this, "支付结果确认中", Toast.LENGTH_SHORT);
                        } else {
                            //失败
                            gotoPayFailedActivity();
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Reports payment to the server; on success it opens the success page with the serial number
     * and posts a PayResult event on EventBus, while errors go only to the base callback.
     */
    private void queryPay(final String sn) {
        new RequestBuilder()
                .configDefault(
                        HttpClient.post()
                                .url("https://www.shop.example/lsj/v1/order/pay_succeed?sn=" + sn)
                )
                .build()
                .execute(new AuthAwareCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        super.onResponse(response, id);
                        gotoPaySuccessActivity(sn);
                        EventBus.getDefault().post(new com.valrenia.www.home.PayResult(false, true));
                    }
                });
    }

    /**
     * Fetches the order string for the Alipay SDK; an already_paid value of "OK" goes straight to
     * queryPay.
     */
    private void Alipay() {
        new RequestBuilder()
                .configDefault(
                        HttpClient.get()
                                .url("https://www.shop.example/lsj/v1/alipay/gen?sn=" + order.getSn())
                )
                .build()
                .execute(new AuthAwareCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        super.onResponse(response, id);
                        try {
                            JSONObject o = new JSONObject(response);
                            if ("OK".equals(o.optString("already_paid"))) {
                                queryPay(order.getSn());
                            } else {
                                // A missing result field throws JSONException, which re-enables
                                // the button and hides the progress overlay.
                                String payInfo = (String) o.get("result");
                                pay(payInfo);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            tv_sumbit.setClickable(true);
                            progressBar.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        super.onError(call, e, id);
                        tv_sumbit.setClickable(true);
                        progressBar.setVisibility(View.GONE);
                    }
                });

    }


    /**
     * Sets the finish flag and closes the screen before starting the SDK, then runs PayTask.pay on
     * a new thread because it blocks until Alipay returns; the result string reaches mHandler as
     * SDK_PAY_FLAG.
     */
    private void pay(final String payInfo) {
        finish = true;
        finish();
        final Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(SubmitOrderActivity.this);
                String result = alipay.pay(payInfo, false);

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Opens the failure page without extras.
     */
    private void gotoPayFailedActivity() {
        Intent intent = new Intent(this, PayFailedActivity.class);
        startActivity(intent);
    }
}
