/*
 * Drives the order confirmation screen: it loads a priced preview of the order named by the
 * launching intent's order number, lets the buyer pick an address, ID card, coupon and coin
 * deduction, then submits the order and pays through Alipay or WeChat. Each choice is kept in a
 * string field (usedCoin, redbagId, addressId, cardId), and each change calls loadOrderInfo again;
 * its response refills orderDetailBean and runs the three bind methods in turn. The submit button
 * runs verifyOrder, then isStock, then either submitOrder directly for a zero price or the
 * PaymentPopup, whose buttons set payWayFlag. After the submit call succeeds, Alipay or WXPay
 * fetch payment parameters, and a paid result leads to queryPay and the order detail screen.
 */
package com.valrenia.www.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import okhttp3.Call;
import okhttp3.RequestBody;

import com.alipay.sdk.app.PayTask;
import com.facebook.drawee.view.SimpleDraweeView;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.valrenia.http.HttpClient;
import com.valrenia.http.builder.PostRequestBuilder;
import com.valrenia.www.BaseApplication;
import com.valrenia.www.R;
import com.valrenia.www.activity.x5webview.X5WebViewActivity;
import com.valrenia.www.customerview.ConfirmCancelDialog;
import com.valrenia.www.customerview.ConfirmDialog2;
import com.valrenia.www.customerview.MarqueeTextView;
import com.valrenia.www.customerview.NetWorkTipView;
import com.valrenia.www.customerview.TipsDialog;
import com.valrenia.www.pay.PayResult;
import com.valrenia.www.model.coupon.Address;
import com.valrenia.www.model.coupon.OrderDetailBean;
import com.valrenia.www.model.share.OrderRefreshEvent;
import com.valrenia.www.network.AuthAwareCallback;
import com.valrenia.www.network.NetworkRequest;
import com.valrenia.www.popup.PaymentPopup;
import com.valrenia.www.share.IdCardListResponse;
import com.valrenia.www.util.AppUtils;
import com.valrenia.www.util.DeepLinkRouter;
import com.valrenia.www.util.EventTracker;
import com.valrenia.www.util.NetworkUtils;
import com.valrenia.www.util.PrefsStore;
import com.valrenia.www.util.QiYuSupport;
import com.valrenia.www.util.StatusBarUtils;
import com.valrenia.www.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 确认订单页
 */
public class ConfirmOrderActivity extends CheckLoginActivity implements View.OnClickListener {
    /**
     * Filled from each loadOrderInfo response; the bind and submit methods read these, so they are
     * null until the first response arrives.
     */
    private OrderDetailBean.Order order;
    private OrderDetailBean.AddressBean address;
    private OrderDetailBean.IdCardInfo idcardBean;
    private OrderDetailBean.Disclosure disclosure;
    /**
     * Values of payWayFlag; they are compared with == in submitOrder to choose the payment
     * request.
     */
    public static int ALIPAY = 1;
    public static int WXPAY = 2;
    private static final int SDK_PAY_FLAG = 1;
    private static final int REQUEST_CODE_ADDRESS = 0;
    public static final int REQUEST_CODE_IDCARD = 1;
    public static final int REQUEST_CODE_REDBAG = 2;
    private TextView tv_name, tv_address, tv_goods_name, tv_goods_note, tv_goods_price, tv_goods_num, tv_idcard, tv_noaddress, tv_total;
    private TextView tv_ways, ways, tv_save, tv_servicemoney, tv_mailfee, tv_needknow;
    private RelativeLayout rl_idcard, rl_address, rl_loading, rl_bottom;
    private RelativeLayout rl_buyer;
    private RelativeLayout rl_redbag, rl_root, rl_service, rl_member;
    private RelativeLayout sign_order_mailfee, rl_order_leavewords, rl_integer;
    private TextView tv_submit, tv_redbag, tv_integer, tv_buyer, tv_member_tips;
    private ToggleButton toggleButton;
    private EditText et_note;
    /**
     * "-1" means no coin choice has been made, and loadOrderInfo then leaves coin_nu out of the
     * query; verifyInteger replaces it with the useful coin amount.
     */
    private String usedCoin = "-1";
    /**
     * "-1" means no coupon has been chosen and "0" means the buyer chose not to use one; both keep
     * coupon_code out of the submit parameters.
     */
    private String redbagId = "-1";
    /**
     * Starts as Alipay, so submitting without touching either popup button pays through Alipay.
     */
    private int payWayFlag = ALIPAY;
    private String addressId, cardId;
    private String sn;
    /**
     * Static, so it is shared by every instance of this screen; it is overwritten with the
     * disclosure's track info on each successful order load.
     */
    private static String track_info = "";
    /**
     * Built once per activity from the application context; onCreate and sendPayReq register the
     * app id on it before use.
     */
    final IWXAPI msgApi = WXAPIFactory.createWXAPI(BaseApplication.getInstance(), null);
    PayReq req;
    private OrderDetailBean orderDetailBean;
    private ScrollView scroll_view;
    private RelativeLayout rl_activity;
    private ConfirmCancelDialog confirmDialog;
    private ConfirmDialog2 tipDialog;
    private CircularProgressView progress_view;
    private NetWorkTipView netWorkTipView;
    private TextView tip1;
    private ImageView iv_checkbox, ways_img, ways_img_alert, order_member, iv_concat;
    private SimpleDraweeView iv_buyer, iv_goods;
    /**
     * State of the agreement checkbox; bindOrderInfo presets it from the price, the checkbox row
     * toggles it, and verifyOrder refuses to continue while it is false.
     */
    private boolean isChecked;
    private LinearLayout order_price;
    private RelativeLayout rl_needknow;
    private TipsDialog memberTipsDialog;
    private MarqueeTextView tv_marquee;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The payment request object is reused; genPayReq overwrites all of its fields before each
        // WeChat payment.
        req = new PayReq();
        msgApi.registerApp("YOUR_WECHAT_APP_ID");
        setContentView(R.layout.activity_confirm_order);
        StatusBarUtils.setStatusBarColor(this, R.color.my_header_desc);
        StatusBarUtils.StatusBarLightMode(this);
        confirmDialog = new ConfirmCancelDialog(this);
        tipDialog = new ConfirmDialog2(this);
        // The order number from the launching intent; loadOrderInfo uses it as the first query
        // value, and the coupon screen and the screens opened after payment receive it too.
        sn = getIntent().getStringExtra(OrderDetailActivity.SN);
        init();
        bindListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after onCreate and each return from a
        // picker screen, so the preview is reloaded with whatever selection fields are current.
        if (NetworkUtils.isNetworkAvailable(this)) {
            scroll_view.setVisibility(View.VISIBLE);
            rl_bottom.setVisibility(View.VISIBLE);
            rl_activity.setVisibility(View.VISIBLE);
            // On the first resume all four selection values are at their defaults, so only the
            // order number is sent.
            loadOrderInfo(usedCoin, redbagId, addressId, cardId);
            showIfShow618Entry();
        } else {
            scroll_view.setVisibility(View.GONE);
            rl_bottom.setVisibility(View.GONE);
            rl_activity.setVisibility(View.GONE);
            netWorkTipView.showEmpty();
        }
    }

    /**
     * Shows the campaign entry only when the time-check endpoint answers with a true "result"; an
     * unparsable reply leaves the entry in the visible state that onResume set.
     */
    private void showIfShow618Entry() {
        new NetworkRequest.RequestBuilder().configDefault(HttpClient.get().url("https://www.shop.example/lsj/v3/activity/rank/get_time?type=1"))
                .build().execute(new AuthAwareCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
            }

            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                try {
                    JSONObject obj = new JSONObject(response);
                    if (obj.getBoolean("result")) {
                        rl_activity.setVisibility(View.VISIBLE);
                    } else {
                        rl_activity.setVisibility(View.GONE);
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        });
    }

    /**
     * Vertical offset used when the payment popup is shown at the bottom of the root layout; it is
     * raised by the navigation bar height once in init.
     */
    private int height = 0;

    private void init() {
        // On devices with an on-screen navigation bar the popup is lifted by that bar's height so
        // it is not drawn underneath it.
        boolean result = AppUtils.checkDeviceHasNavigationBar(this);
        if (result) {
            height = height + AppUtils.getBottomStatusHeight(this);
        }
        ((TextView) findViewById(R.id.ttgwm_title)).setText("确认订单");
        findViewById(R.id.back).setOnClickListener(this);
        rl_root = (RelativeLayout) findViewById(R.id.rooter);
        rl_buyer = (RelativeLayout) findViewById(R.id.order_buyer);
        tv_marquee = (MarqueeTextView) findViewById(R.id.tv_marquee);
        rl_loading = (RelativeLayout) findViewById(R.id.layout_loading);
        progress_view = (CircularProgressView) findViewById(R.id.progress_view);
        iv_buyer = (SimpleDraweeView) findViewById(R.id.iv_avater);
        tv_buyer = (TextView) findViewById(R.id.tv_buyer_name);
        tv_save = (TextView) findViewById(R.id.tv_save_money);
        tv_submit = (TextView) findViewById(R.id.tv_submit);
        et_note = (EditText) findViewById(R.id.note);
        tv_total = (TextView) findViewById(R.id.tv_total);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_idcard = (TextView) findViewById(R.id.idcard);
        iv_concat = (ImageView) findViewById(R.id.concat);
        tv_noaddress = (TextView) findViewById(R.id.noaddress);
        tv_goods_name = (TextView) findViewById(R.id.tv_goods_title);
        tv_goods_note = (TextView) findViewById(R.id.tv_goods_desc);
        tv_goods_price = (TextView) findViewById(R.id.tv_goods_price);
        tv_goods_num = (TextView) findViewById(R.id.tv_goods_num);
        iv_goods = (SimpleDraweeView) findViewById(R.id.iv_goods_album);
        rl_idcard = (RelativeLayout) findViewById(R.id.container_idcard);
        rl_address = (RelativeLayout) findViewById(R.id.order_receiver);
        rl_member = (RelativeLayout) findViewById(R.id.rl_member);
        order_member = (ImageView) findViewById(R.id.order_member);
        tv_member_tips = (TextView) findViewById(R.id.tv_member_tips);
        order_price = (LinearLayout) findViewById(R.id.order_price);
        rl_service = (RelativeLayout) order_price.findViewById(R.id.price_cell1);
        rl_redbag = (RelativeLayout) order_price.findViewById(R.id.price_cell2);
        rl_integer = (RelativeLayout) order_price.findViewById(R.id.price_cell3);
        rl_needknow = (RelativeLayout) findViewById(R.id.container_check);
        rl_order_leavewords = (RelativeLayout) findViewById(R.id.rl_order_leavewords);
        sign_order_mailfee = (RelativeLayout) findViewById(R.id.sign_order_mailfee);
        tv_mailfee = (TextView) findViewById(R.id.tv_mailfee);
        tv_servicemoney = (TextView) rl_service.findViewById(R.id.tv_price_desc);
        ways_img = (ImageView) rl_service.findViewById(R.id.ways_img);
        ways_img_alert = (ImageView) rl_service.findViewById(R.id.ways_img_alert);
        tv_redbag = (TextView) rl_redbag.findViewById(R.id.tv_redbag);
        rl_redbag.findViewById(R.id.rl_coupon).setVisibility(View.VISIBLE);
        tv_integer = (TextView) rl_integer.findViewById(R.id.tv_price_intro);
        toggleButton = (ToggleButton) rl_integer.findViewById(R.id.switchButton);
        toggleButton.setVisibility(View.VISIBLE);
        tv_ways = (TextView) findViewById(R.id.tv_ways);
        ways = (TextView) findViewById(R.id.ways);
        tv_needknow = (TextView) findViewById(R.id.tv_needknow);
        iv_checkbox = (ImageView) findViewById(R.id.checkbox);
        tip1 = (TextView) findViewById(R.id.tip1);

        //末尾文字
        SpannableString tip = new SpannableString("我知晓由于代买服务特殊性，付款后不能取消和修改订单《一键代下单交易规则》");
        // Indices 25 to 36 cover the last eleven characters of the notice, the bracketed rule
        // title, which is coloured red.
        tip.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0000")), 25, 36, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        // The clickable span keeps the same red, removes the default link underline, and lets
        // LinkMovementMethod treat that range as a link.
        tip.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#ff0000"));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
            }
        }, 25, 36, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // For order type 8, bindDisclosureInfo later replaces this text with a plain string.
        tip1.setText(tip);
        tip1.setMovementMethod(LinkMovementMethod.getInstance());

        //配置项
        ((TextView) rl_service.findViewById(R.id.tv_price_intro)).setText("下单服务费");
        ((TextView) rl_redbag.findViewById(R.id.tv_price_intro)).setText("红包");
        //618活动入口
        rl_activity = (RelativeLayout) findViewById(R.id.rl_activity);
        scroll_view = (ScrollView) findViewById(R.id.scroll_view);
        rl_bottom = (RelativeLayout) findViewById(R.id.rl_bottom);
        netWorkTipView = (NetWorkTipView) findViewById(R.id.view_net_tip);
        // Retrying hides the tip and calls onResume directly, so the network check and the loads
        // run again without a lifecycle change.
        netWorkTipView.setClickTry(new NetWorkTipView.OnClickTryListener() {
            @Override
            public void onClickTry() {
                netWorkTipView.hide();
                onResume();
            }
        });
        // The activity is passed both as context and as click listener; the popup's button ids are
        // handled in onClick.
        payWindow = new PaymentPopup(this, this);
    }

    private void bindListener() {
        rl_address.setOnClickListener(this);
        rl_needknow.setOnClickListener(this);
        rl_idcard.setOnClickListener(this);
        tv_submit.setOnClickListener(this);
        rl_redbag.setOnClickListener(this);
        iv_concat.setOnClickListener(this);
        ways_img_alert.setOnClickListener(this);
        rl_member.setOnClickListener(this);
        tip1.setOnClickListener(this);
        rl_activity.setOnClickListener(this);
    }

    /**
     * 更新订单信息
     *
     * @param coin
     * @param coupon
     */
    private void loadOrderInfo(String coin, String coupon, String address_id, String idcard_id) {
        // The loading overlay stays up until the response or error callback hides it.
        rl_loading.setVisibility(View.VISIBLE);
        progress_view.startAnimation();
        // Builds the query after "sn=": for example sn "A1", coin "-1", coupon "C9", no address
        // and card "7" give "sn=A1&coupon_code=C9&idcard_id=7"; "-1" and null values are left out.
        String params = sn;
        if (!"-1".equals(coin))
            params += "&" + "coin_nu=" + coin;
        if (!"-1".equals(coupon))
            params += "&" + "coupon_code=" + coupon;
        if (address_id != null)
            params += "&" + "address_id=" + address_id;
        if (idcard_id != null)
            params += "&" + "idcard_id=" + idcard_id;
        new NetworkRequest.RequestBuilder().configDefault(HttpClient.get().url("https://www.shop.example/lsj/v2/order/confirm?sn=" + params))
                .build().execute(new AuthAwareCallback() {
            @Override
            public void onResponse(String response, int id) {
                progress_view.stopAnimation();
                rl_loading.setVisibility(View.GONE);
                super.onResponse(response, id);
                // The whole response is parsed into OrderDetailBean with fastjson, and the four
                // cached parts are taken from it before anything is bound.
                orderDetailBean = com.alibaba.fastjson.JSONObject.parseObject(response, OrderDetailBean.class);
                order = orderDetailBean.getOrder();
                address = orderDetailBean.getAddress();
                disclosure = orderDetailBean.getDisclosure();
                idcardBean = orderDetailBean.getIdcard();
                // Track info is optional; if the disclosure has none, the exception is logged and
                // track_info keeps its earlier value.
                try {
                    track_info = disclosure.getTrackInfoBean().getTrack_info();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Order matters only in that all three read the fields set just above;
                // bindDisclosureInfo runs before bindOrderInfo.
                bindAddressInfo();
                bindDisclosureInfo();
                bindOrderInfo();
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                progress_view.stopAnimation();
                rl_loading.setVisibility(View.GONE);
                super.onError(call, e, id);
            }
        });
    }


    /**
     * Shows the shipping address or a placeholder, and resolves the ID card row for orders that
     * need one.
     */
    private void bindAddressInfo() {
        // An address without a user name is treated as no address at all.
        if (address == null || address.getUser_name() == null) {
            tv_noaddress.setVisibility(View.VISIBLE);
            tv_name.setVisibility(View.GONE);
            tv_address.setVisibility(View.GONE);
        } else {
            tv_noaddress.setVisibility(View.GONE);
            tv_name.setVisibility(View.VISIBLE);
            tv_address.setVisibility(View.VISIBLE);
            tv_name.setText(address.getUser_name() + "\t" + address.getTel_number());
            tv_address.setText(address.getProvince_name() + "\t" + address.getCity_name() + "\t" + address.getCountry_name() + "\t" + address.getDetail_info());
        }

        // need_idcard 1 means an ID card is required; any other value hides the whole ID card row.
        if (order.getNeed_idcard() == 1) {
            // cardId "0" is set in onActivityResult when the ID card screen returns OK with no
            // data, and means the buyer chose not to upload now.
            if (cardId == "0") {
                tv_idcard.setText("暂不上传");
            } else {
                if (idcardBean != null && !TextUtils.isEmpty(idcardBean.getCard_id())) {
                    tv_idcard.setText(idcardBean.getFull_name() + "\t" + idcardBean.getCard_id());
                    // Adopting the server's card id here means verifyOrder finds a card and
                    // submitOrder sends it even if the buyer never opened the ID card screen.
                    cardId = "" + idcardBean.getId();
                } else {
                    tv_idcard.setText("请上传身份证");
                }
            }
        } else {
            rl_idcard.setVisibility(View.GONE);
        }
    }

    /**
     * 显示订单信息
     */
    private void bindOrderInfo() {
        // Fills the goods, fee, member, notes, coupon and total rows from the latest order
        // preview.
        tv_goods_num.setText("x" + order.getNum());
        tv_goods_price.setText("¥" + order.getUnit_price());
        tv_goods_note.setText(order.getSpec());

        //代买服务费
        if (order.getService_charge() != null) {
            // is_free 1 shows the fee with a strike-through to mark it as waived; the
            // strike-through flag is never cleared in the other branch.
            if (order.getService_charge().isIs_free() == 1) {
                tv_servicemoney.setText(order.getService_charge().getPrice() + "元限时免费");
                tv_servicemoney.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                tv_servicemoney.setText(order.getService_charge().getPrice() + "元");
            }
        }

        //服务费说明
        ways_img_alert.setVisibility(View.VISIBLE);
        // Member 0 means not a member: the promotion row is shown unless goods_type is 2.
        if (orderDetailBean.getMember() == 0) {
            ways_img.setVisibility(View.GONE);
            if (disclosure.getGoods_type() == 2) {
                rl_member.setVisibility(View.GONE);
            } else {
                rl_member.setVisibility(View.VISIBLE);
                SpannableString tip = null;
                try {
                    // The prefix before the price is 12 characters long, so the range 12 to 12
                    // plus the price length covers exactly the price; for price "5" that is 12 to
                    // 13.
                    tip = AppUtils.dealString(this, "开通会员，本单可省代买费" + order.getService_charge().getPrice() + "元，点我立即省钱!", 12, order.getService_charge().getPrice().length() + 12);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                tv_member_tips.setText(tip);
                order_member.setImageResource(R.mipmap.member_order);
            }
        } else if (orderDetailBean.getMember_endtime() <= System.currentTimeMillis()) {
            // Member with an end time at or before the current time in milliseconds counts as
            // expired and gets the renewal prompt instead.
            ways_img.setVisibility(View.GONE);
            if (disclosure.getGoods_type() == 2) {
                rl_member.setVisibility(View.GONE);
            } else {
                rl_member.setVisibility(View.VISIBLE);
                tv_member_tips.setText("您的会员已到期，续费会员享受代买服务费全免");
                order_member.setImageResource(R.mipmap.member_order);
            }
        } else {
            // Active member: the fee badge is shown and the promotion row is hidden.
            ways_img.setVisibility(View.VISIBLE);
            rl_member.setVisibility(View.GONE);
        }

        tv_needknow.setText(order.getNotes());

        // The coupon label is overwritten in order: count of usable coupons, then the applied
        // coupon's amount, then "not using" when redbagId is "0", so the last matching case wins.
        if (order.getCanuse_coupons() == 0) {
            tv_redbag.setText("暂无可用");
        } else {
            tv_redbag.setTextColor(getResources().getColor(R.color.title));
            tv_redbag.setText("有" + order.getCanuse_coupons() + "红包可用");
        }
        if (orderDetailBean.getCoupon() != null) {
            tv_redbag.setTextColor(getResources().getColor(R.color.title));
            tv_redbag.setText("-¥ " + AppUtils.doubleTrans1("" + orderDetailBean.getCoupon().getAmount()));
        }

        if ("0".equals(redbagId)) {
            tv_redbag.setTextColor(getResources().getColor(R.color.title));
            tv_redbag.setText("暂不使用");
        }

        // The real price string is divided by 100 for the check below; for example "35000" gives
        // 350, which is over 300, so the agreement box starts unchecked, while "20000" gives 200
        // and starts checked.
        float real_price = Float.valueOf(order.getReal_price()) / 100;
        // The total label shows the raw real price string, not the divided value.
        tv_total.setText(" ¥" + order.getReal_price());
        if (real_price > 300) {
            isChecked = false;
            iv_checkbox.setImageResource(R.mipmap.order_haitao);
        } else {
            isChecked = true;
            iv_checkbox.setImageResource(R.mipmap.order_haidao_selected);
        }
    }

    /**
     * 绑定购买人信息
     */
    private void bindDisclosureInfo() {
        OrderDetailBean.Disclosure.UserBean userBean = disclosure.getUser();
        // Type 8 orders get a reduced layout: no buyer row, a marquee, a fixed mail fee label, no
        // remarks and no price breakdown.
        if (orderDetailBean.getOrder().getType() == 8) {
            rl_buyer.setVisibility(View.GONE);
            tv_marquee.setVisibility(View.VISIBLE);
            tv_marquee.setClickable(true);
            tip1.setText("我知晓领取的活动奖品，付款后不支持取消和修改订单。");
            sign_order_mailfee.setVisibility(View.VISIBLE);
            tv_mailfee.setText("10元");
            rl_order_leavewords.setVisibility(View.GONE);
            order_price.setVisibility(View.GONE);
        } else {
            rl_buyer.setVisibility(View.VISIBLE);
            tv_buyer.setText(userBean.getNick());
            Uri imgUrl = Uri.parse(userBean.getIcon());
            iv_buyer.setImageURI(imgUrl);
            // The buyer row is hidden when the economy price is below 1.
            if (Double.valueOf(disclosure.getEconomy_price()) < 1) {
                rl_buyer.setVisibility(View.GONE);
            } else {
                tv_save.setText("节省" + disclosure.getEconomy_price() + "元");
            }
            tv_marquee.setVisibility(View.GONE);
            sign_order_mailfee.setVisibility(View.GONE);
            rl_order_leavewords.setVisibility(View.VISIBLE);
            order_price.setVisibility(View.VISIBLE);
            String usefulCoin = orderDetailBean.getUseful_coin() + "";
            String totalCoin = orderDetailBean.getTotal_coin();
            // Coins are offered only when the total is at least 1000 and the usable amount is
            // positive; otherwise the toggle is hidden and a hint shows the total, e.g. total
            // "800" shows the hint.
            if (Long.parseLong(totalCoin) < 1000 || Long.parseLong(usefulCoin) <= 0) {
                tv_integer.setText("满1000金币可抵现，您当前拥有" + orderDetailBean.getTotal_coin() + "金币");
                long usefulCount = Long.parseLong(usefulCoin);
                Log.d("Dev", "当前可用金币书:" + usefulCount);
                toggleButton.setVisibility(View.GONE);
            } else {
                toggleButton.setVisibility(View.VISIBLE);
                tv_integer.setText("本单可用" + usefulCoin + "金币抵扣" + AppUtils.doubleTrans1("" + usefulCoin) + "元");
            }
            // The listener is set again on each bind; checking opens the confirm dialog in
            // verifyInteger, and unchecking resets usedCoin to "-1" and reloads without coins.
            toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        verifyInteger();
                    } else {
                        usedCoin = "-1";
                        loadOrderInfo(usedCoin, redbagId, addressId, cardId);
                    }
                }
            });
        }
        // Goods image, title and seller lines are filled for every order type.
        Uri imgUrl = Uri.parse(disclosure.getImage_url());
        iv_goods.setImageURI(imgUrl);
        tv_goods_name.setText(disclosure.getTitle());
        tv_ways.setText("由" + disclosure.getMall() + "发货");
        ways.setText("配送方式");
    }

    @Override
    public void onClick(View v) {
        // Dispatches clicks from the views registered in bindListener and from the payment popup's
        // buttons.
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.rl_activity:
                DeepLinkRouter.JumpByUrl(this, "https://www.shop.example/activitys/save_money/list");
                break;
            // Confirming in the popup submits the order with the currently selected payment way
            // and closes the popup.
            case R.id.btn__oderform_ok:
                submitOrder();
                payWindow.dismiss();
                break;
            case R.id.order_receiver:
                gotoAddressActivity();
                break;
            // The agreement checkbox flips isChecked and swaps the image to match it.
            case R.id.container_check:
                isChecked = !isChecked;
                if (isChecked) {
                    iv_checkbox.setImageResource(R.mipmap.order_haidao_selected);
                } else {
                    iv_checkbox.setImageResource(R.mipmap.order_haitao);
                }
                break;
            case R.id.container_idcard:
                gotoIdcardActivity();
                break;
            case R.id.concat:
                initQiYuConfig();
                break;
            case R.id.order_alpha_price_cell3:
            case R.id.price_cell2:
                gotoRedbagActivity();
                break;
            case R.id.tv_submit:
                verifyOrder();
                break;
            case R.id.ways_img_alert:
                if (memberTipsDialog != null) {
                    memberTipsDialog.dismiss();
                    memberTipsDialog = null;
                }
                memberTipsDialog = new TipsDialog(this);
                memberTipsDialog.setTitle("代买服务费规则");
                memberTipsDialog.setMessage(order.getService_desc());
                memberTipsDialog.show();
                break;
            case R.id.rl_member:
                goToMemebrH5();
                break;
            case R.id.tip1:
                Intent intent = new Intent(ConfirmOrderActivity.this, MyWebviewActivity.class);
                intent.putExtra("weburl", "https://www.shop.example/protocol/buyer_buy");
                startActivity(intent);
                break;
            // WeChat can be chosen only when the application reports that the WeChat client is
            // installed and supported; otherwise a toast is shown and payWayFlag stays as it was.
            case R.id.ll_wxpay_btn:
                if (!BaseApplication.sIsWXAppInstalledAndSupported) {
                    ToastUtil.showAtCenter(this, "微信客户端未安装，请确认", Toast.LENGTH_SHORT);
                } else {
                    gotoWXPay();
                }
                break;
            case R.id.ll_alipay_btn:
                gotoAlipay();
                break;
        }
    }

    private void goToMemebrH5() {
        Intent intent = new Intent(this, X5WebViewActivity.class);
        intent.putExtra("weburl", "https://www.shop.example/member");
        startActivity(intent);
    }

    private void initQiYuConfig() {
        QiYuSupport.initConfig(this);
        QiYuSupport.startQiYuActivity(this, "", "示例商城客服");
    }

    private void gotoIdcardActivity() {
        startActivityForResult(new Intent(this, IDCardActivity.class), REQUEST_CODE_IDCARD);
    }

    private void gotoAddressActivity() {
        startActivityForResult(new Intent(this, AddressActivity.class), REQUEST_CODE_ADDRESS);
    }

    private void gotoRedbagActivity() {
        Intent intent = new Intent(this, CanuseRedbagActivity.class);
        intent.putExtra(OrderDetailActivity.SN, sn);
        intent.putExtra("red", redbagId);
        startActivityForResult(intent, REQUEST_CODE_REDBAG);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than OK are ignored, so cancelling any picker keeps the current selection.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_ADDRESS) {
                // The address picker must return an Address extra; its id becomes addressId and
                // the preview is reloaded with it.
                Address address = (Address) data.getSerializableExtra("address");
                addressId = "" + address.getId();
                loadOrderInfo(usedCoin, redbagId, addressId, cardId);
            } else if (requestCode == REQUEST_CODE_IDCARD) {
                // The ID card picker may return OK without data, which is recorded as cardId "0",
                // meaning not uploading now.
                if (data != null) {
                    IdCardListResponse.IdCardBean cardBean = (IdCardListResponse.IdCardBean) data.getSerializableExtra("idcard");
                    cardId = "" + cardBean.getId();
                    loadOrderInfo(usedCoin, redbagId, addressId, cardId);
                } else {
                    cardId = "0";
                    loadOrderInfo(usedCoin, redbagId, addressId, cardId);
                }
            } else {
                // Any other request code is treated as the coupon picker; its "redbag" extra
                // becomes redbagId, which can be "0" for not using one.
                redbagId = data.getStringExtra("redbag");
                loadOrderInfo(usedCoin, redbagId, addressId, cardId);
            }
        }
    }

    /**
     * Asks the buyer to confirm the coin deduction before reloading the preview with it.
     */
    private void verifyInteger() {
        // The toggle listener calls this only after the box was checked, so the first branch is
        // the usual path.
        if (toggleButton.isChecked()) {
            usedCoin = orderDetailBean.getUseful_coin();
            String showMoney = AppUtils.doubleTrans1(usedCoin + "");
            confirmDialog.setMessage("确认花费" + usedCoin + "金币抵扣" + showMoney + "元吗");
        } else {
            usedCoin = "0";
            String showMoney = AppUtils.doubleTrans1(usedCoin);
            confirmDialog.setMessage("确认花费" + usedCoin + "金币抵扣" + showMoney + "元吗");
        }
        // Confirming reloads the preview with the coins applied.
        confirmDialog.setOnConfirmListener(new ConfirmCancelDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                loadOrderInfo(usedCoin, redbagId, addressId, cardId);
            }
        });
        // Cancelling unchecks the toggle, which fires its listener with false and reloads with
        // usedCoin "-1".
        confirmDialog.setOnCancelListener(new ConfirmCancelDialog.CancelListener() {
            @Override
            public void onCancel() {
                toggleButton.setChecked(false);
            }
        });
        // Touches outside the dialog are ignored, so the toggle cannot stay checked without a
        // confirm or cancel.
        confirmDialog.setCanceledOnTouchOutside(false);
        confirmDialog.show();
    }

    /**
     * 购买逻辑
     */
    private void verifyOrder() {
        // Checks run in this order and each failure shows a toast and stops: address, ID card,
        // agreement, excluded regions, then the name mismatch dialog.
        if (address == null || address.getId() == 0) {
            ToastUtil.showAtCenter(this, "请填写地址信息");
            return;
        }
        // cardId "0" passes this check, so choosing not to upload still allows submission.
        if (order.getNeed_idcard() == 1 && cardId == null) {
            ToastUtil.showAtCenter(this, "请上传身份证信息");
            return;
        }
        if (!isChecked) {
            ToastUtil.showAtCenter(this, "请先同意代买服务协议");
            return;
        }
        //检查不配送的地区
        if (orderDetailBean.getDisclosure().getExclude_area().size() > 0) {
            // A region is excluded when the address's province name contains any listed string,
            // for example an entry matching part of the province name blocks it.
            List<String> areaList = orderDetailBean.getDisclosure().getExclude_area();
            for (String area : areaList) {
                if (address.getProvince_name().contains(area)) {
                    ToastUtil.showAtCenter(this, "抱歉，您所选的地区无货!");
                    return;
                }
            }
        }

        //购买信息弹窗
        if (order.getNeed_idcard() == 1 && idcardBean != null) {
            // A receiver name differing from the ID card name opens a notice; confirming it goes
            // straight to isStock, and the confirm event is traced only on the direct path below.
            if (!address.getUser_name().equals(idcardBean.getFull_name())) {
                tipDialog.setMessage("您的「收货人」与「身份证姓名」不一致，我们将以「身份证姓名」为您下单，你也可以取消更换身份证。");
                tipDialog.setOnConfirmListener(new ConfirmDialog2.TipConfirmListener() {
                    @Override
                    public void onConfirm() {
                        isStock();
                    }
                });
                tipDialog.show();
                return;
            }
        }
        EventTracker.traceOrderConfirmEvent(this, orderDetailBean);
        isStock();
    }

    /**
     * 秒杀商品先校验库存，再下单或弹出支付方式
     */
    private void isStock() {
        // Flash sale orders check stock on the server first; other orders go straight to the price
        // check below.
        if (disclosure.getIs_seckill() == 1) {
            // Builds a comma-joined sku id list, e.g. skus 11, 12 and 13 give "11,12,13"; a comma
            // is left out after any entry whose sku id equals the last one's.
            StringBuilder entity_ids = new StringBuilder();
            for (OrderDetailBean.Order.OrderSpecBean value : order.getOrigin_spec()) {
                entity_ids.append(value.getSkuId() + "".trim());
                if (value.getSkuId() != order.getOrigin_spec().get(order.getOrigin_spec().size() - 1).getSkuId())
                    entity_ids.append(",");
            }
            String url = "https://www.shop.example/lsj/v3/disclosure/stock_validate?did=" + disclosure.getId()
                    + "&entity_ids=" + entity_ids.toString() + "&buy_count=" + order.getNum();
            new NetworkRequest.RequestBuilder().configDefault(HttpClient.get().url(url)).build().execute(new AuthAwareCallback() {
                @Override
                public void onResponse(String response, int id) {
                    super.onResponse(response, id);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // The result field is compared as the string "true"; anything else shows
                        // the sold-out toast.
                        if ("true".equals(jsonObject.getString("result"))) {
                            // A real price of "0" needs no payment method, so the order is
                            // submitted directly instead of opening the popup.
                            if ("0".equals(order.getReal_price())) {
                                submitOrder();
                            } else {
                                payWindow.showAtLocation(rl_root, Gravity.BOTTOM, 0, height);
                            }
                        } else {
                            ToastUtil.showAtCenter(ConfirmOrderActivity.this, "商品抢光啦，下次早点来抢！");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            if ("0".equals(order.getReal_price())) {
                submitOrder();
            } else {
                payWindow.showAtLocation(rl_root, Gravity.BOTTOM, 0, height);
            }
        }
    }


    /**
     * 下单逻辑
     */
    private void submitOrder() {
        // Disables the submit button and shows the overlay; onBackPressed ignores back presses
        // while the button is not clickable.
        EventTracker.traceOrderPayEvent(this, disclosure);
        tv_submit.setClickable(false);
        rl_loading.setVisibility(View.VISIBLE);
        progress_view.startAnimation();
        tv_submit.setText("正在支付...");
        //修改默认地址
        modeifyPrimary(address.getId());
        //使用金币
        String coin = toggleButton.isChecked() ? orderDetailBean.getUseful_coin() : "0";
        // Coins are sent only when the toggle is checked, using the useful coin amount from the
        // latest preview; otherwise "0".
        PostRequestBuilder postBuilder = HttpClient.post();
        Map<String, String> params = new HashMap<>();
        params.put("address_id", "" + address.getId());
        params.put("useScore", coin);
        params.put("remark", et_note.getText().toString().trim());
        params.put("economy_price", "" + disclosure.getEconomy_price2());
        if (order.getService_charge() != null) {
            params.put("service_fee", "" + order.getService_charge().getPrice2());
            params.put("is_free", "" + order.getService_charge().isIs_free());
        }
        // coupon_code is added only for a real coupon id, skipping both "-1" and "0".
        params.put("num", "" + order.getNum());
        if (!"-1".equals(redbagId) && !"0".equals(redbagId))
            params.put("coupon_code", redbagId);
        postBuilder.params(params);
        // The ID card id is sent whenever one is set, including "0".
        if (null != cardId) {
            postBuilder.addParams("id_card", cardId);
        }
        // On success the handler does not call the base callback and goes straight to the payment
        // request for payWayFlag; on error the overlay is hidden and submit is enabled again.
        new NetworkRequest.RequestBuilder().configDefault(postBuilder.url("https://www.shop.example/lsj/v2/order/submit?sn=" + order.getSn()))
                .build().execute(new AuthAwareCallback() {
            @Override
            public void onResponse(String response, int id) {
                if (payWayFlag == ALIPAY) {
                    Alipay();
                } else {
                    WXPay();
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                progress_view.stopAnimation();
                tv_submit.setClickable(true);
                rl_loading.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 更改默认地址
     *
     * @param did
     */
    public void modeifyPrimary(int did) {
        // Marks the submitted address as the user's primary address with an empty PUT body; the
        // response is not used, and submitOrder does not wait for it.
        new NetworkRequest.RequestBuilder().configDefault(HttpClient.put().requestBody(RequestBody.create(null, ""))
                .url("https://www.shop.example/lsj/v1/user/address/" + did + "/set_primary")).build().execute(new AuthAwareCallback() {
            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
            }
        });
    }

    /**
     * 支付宝
     */
    private void Alipay() {
        // Asks the server for Alipay order info; "already_paid" equal to "OK" skips the SDK and
        // reports success through queryPay.
        new NetworkRequest.RequestBuilder().configDefault(HttpClient.get().url("https://www.shop.example/lsj/v2/pay/alipay?sn=" + order.getSn()))
                .build().execute(new AuthAwareCallback() {
            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if ("OK".equals(jsonObject.optString("already_paid"))) {
                        queryPay(order.getSn());
                    } else {
                        // The "result" string is the order info handed to the Alipay SDK.
                        String result = (String) jsonObject.get("result");
                        pay(result);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progress_view.stopAnimation();
                    tv_submit.setClickable(true);
                    rl_loading.setVisibility(View.GONE);
                }

            }

            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                progress_view.stopAnimation();
                tv_submit.setClickable(true);
                rl_loading.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 支付宝支付
     */
    private void pay(final String payInfo) {
        // PayTask.pay blocks until the Alipay flow ends, so it runs on a new thread and posts its
        // result string to mHandler with SDK_PAY_FLAG.
        finish = true;
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(ConfirmOrderActivity.this);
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
     * 通知后台支付成功
     *
     * @param sn
     */
    private void queryPay(String sn) {
        // Tells the server payment succeeded, then on response posts OrderRefreshEvent so
        // subscribers reload orders and moves to the order detail screen.
        new NetworkRequest.RequestBuilder().configDefault(HttpClient.post().url("https://www.shop.example/lsj/v1/order/pay_succeed?sn=" + sn))
                .build().execute(new AuthAwareCallback() {
            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                EventBus.getDefault().post(new OrderRefreshEvent());
                gotoOrderDetailActivity();
            }
        });
    }

    /**
     * 内部支付方式弹窗
     */
    private PaymentPopup payWindow;

    /**
     * 支付宝
     */
    private void gotoAlipay() {
        Map<String, String> map = new HashMap<>();
        map.put("goods_id", sn);
        String eventID = "order_pay";
        MobclickAgent.onEvent(this, eventID, map);
        // Marks Alipay as selected in the popup and records an "order_pay" analytics event with
        // the order number.
        payWindow.alipay.setImageResource(R.mipmap.shopcartchecked2);
        payWindow.weixin.setImageResource(R.mipmap.rb_img);
        payWayFlag = ALIPAY;
    }

    /***
     * 微信支付
     */
    private void gotoWXPay() {
        Map<String, String> map = new HashMap<>();
        map.put("goods_id", sn);
        String eventID = "order_pay";
        MobclickAgent.onEvent(this, eventID, map);
        // Marks WeChat as selected in the popup and records the same analytics event as the Alipay
        // choice.
        payWindow.alipay.setImageResource(R.mipmap.rb_img);
        payWindow.weixin.setImageResource(R.mipmap.shopcartchecked2);
        payWayFlag = WXPAY;
    }


    private void WXPay() {
        // Fetches WeChat prepay parameters; as with Alipay, "already_paid" equal to "OK" goes to
        // queryPay instead of the SDK.
        new NetworkRequest.RequestBuilder().configDefault(HttpClient.get().url("https://www.shop.example/lsj/v2/pay/wechat?sn=" + order.getSn()))
                .build().execute(new AuthAwareCallback() {
            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if ("OK".equals(jsonObject.optString("already_paid"))) {
                        queryPay(order.getSn());
                    } else {
                        String sign = jsonObject.getString("sign");
                        String prepayid = jsonObject.getString("prepayid");
                        String noncestr = jsonObject.getString("noncestr");
                        String timestamp = jsonObject.getString("timestamp");
                        String partnerid = jsonObject.getString("partnerid");
                        // Stores the order number under the prepay id, so it can be found again
                        // from the prepay id.
                        PrefsStore.putString(ConfirmOrderActivity.this, prepayid, order.getSn());
                        genPayReq(sign, prepayid, noncestr, timestamp, partnerid);
                        sendPayReq();
                    }
                    finish = true;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after both the paid and the SDK branches, and after a parse failure, so the
                // overlay is hidden and submit is enabled again in each case.
                tv_submit.setClickable(true);
                rl_loading.setVisibility(View.GONE);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                ToastUtil.showAtCenter(ConfirmOrderActivity.this, "支付失败", Toast.LENGTH_SHORT);
                tv_submit.setClickable(true);
                rl_loading.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Copies the server's signed values into the reused PayReq; "Sign=WXPay" is the fixed package
     * value the WeChat SDK expects for app payments.
     */
    private void genPayReq(String sign, String prepayId, String nonceStr, String timeStamp, String partnerId) {

        req.appId = "YOUR_WECHAT_APP_ID";
        req.packageValue = "Sign=WXPay";

        req.partnerId = partnerId;  //商户号
        req.prepayId = prepayId; //预支付交易会话ID
        req.nonceStr = nonceStr;
        req.timeStamp = timeStamp;  //时间戳
        req.sign = sign;
    }

    /**
     * Registers the app id again before sending, then hands the request to the WeChat client.
     */
    private void sendPayReq() {
        msgApi.registerApp("YOUR_WECHAT_APP_ID");
        msgApi.sendReq(req);
        finish = true;
    }

    /**
     * Created on the thread that builds the activity, so handleMessage runs there and can update
     * views after the background Alipay thread finishes.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // Alipay status "9000" is treated as paid, "8000" as still being confirmed,
                    // and every other status as failed.
                    PayResult payResult = new PayResult((String) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    if (TextUtils.equals(resultStatus, "9000")) {
                        EventTracker.traceOrderPaySuccessEvent(ConfirmOrderActivity.this, disclosure);
                        queryPay(order.getSn());
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        ToastUtil.showAtCenter(ConfirmOrderActivity.this, "支付结果确认中", Toast.LENGTH_SHORT);
                        progress_view.stopAnimation();
                        tv_submit.setClickable(true);
                        rl_loading.setVisibility(View.GONE);
                    } else {
                        // Any other status opens the pay-failed screen and closes this one.
                        gotoPayFailedActivity();
                        EventTracker.traceOrderPayFailEvent(ConfirmOrderActivity.this, disclosure);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };
    private boolean finish = false;


    @Override
    public void onBackPressed() {
        // Back is ignored while submit is disabled, i.e. from submitOrder until a callback
        // re-enables it.
        if (tv_submit.isClickable()) {
            super.finish();
        }
    }

    /**
     * Sends an analytics message, then replaces this screen with the order detail screen for the
     * same order number.
     */
    private void gotoOrderDetailActivity() {
        Map map = new HashMap();
        map.put("sn", sn);
        map.put("goods_id", "" + order.getDid());
        BaseApplication.getInstance().sendAnalyticsMessage("ConfirmOrder", map, PrefsStore.getLastTwoPage());
        Intent intent = new Intent(this, OrderDetailAlphaActivity.class);
        intent.putExtra(OrderDetailAlphaActivity.REDBIG, true);
        intent.putExtra(OrderDetailAlphaActivity.ONECENT, true);
        intent.putExtra(OrderDetailActivity.SN, sn);
        finish();
        startActivity(intent);
    }

    /**
     * Opens the pay-failed screen for this order number and closes this screen.
     */
    private void gotoPayFailedActivity() {
        Intent intent = new Intent(this, PayFailedActivity.class);
        intent.putExtra(OrderDetailActivity.SN, sn);
        startActivity(intent);
        finish();
    }
}
