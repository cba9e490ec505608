/*
 * Shows one order's details, identified by the sn intent extra, and lets the user pay for it, pay
 * a price difference, share a red bag to WeChat and open related screens. Every onResume fetches
 * the order into the shared order, disclosure and address fields, and the bind methods fill the
 * sections and choose which bottom buttons and difference rows to show. A payment starts from a
 * popup where the user picks Alipay or WeChat into payWayFlag; Alipay runs on a worker thread and
 * reports to mHandler, while WeChat hands a PayReq to the SDK and closes the screen. Confirmed
 * payments call pay_succeed, post EventBus events and rebind the order.
 */
package com.valrenia.www.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.facebook.drawee.view.SimpleDraweeView;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.valrenia.www.adapter.OrderListAdapter;
import com.valrenia.www.BaseApplication;
import com.valrenia.www.R;
import com.valrenia.www.cell.RecommendGoodsCell;
import com.valrenia.www.customerview.countdownview.CountdownView;
import com.valrenia.www.customerview.dialog.CoinDescDialog;
import com.valrenia.www.customerview.dialog.PayDiffSuccessDialog;
import com.valrenia.www.util.AppUtils;
import com.valrenia.www.util.JumpRouter;
import com.valrenia.www.util.QiYuSupport;
import com.valrenia.www.util.PrefsStore;
import com.valrenia.www.util.StatusBarUtils;
import com.valrenia.www.util.ToastUtil;
import com.valrenia.www.pay.PayResult;
import com.valrenia.www.goods.TopicDetailInfo;
import com.valrenia.www.model.ShareBean;
import com.valrenia.www.model.coupon.OrderDetailBean;
import com.valrenia.www.model.share.OrderRefreshEvent;
import com.valrenia.www.network.AuthAwareCallback;
import com.valrenia.www.network.NetworkRequest;
import com.valrenia.www.popup.DiffPaymentPopup;
import com.valrenia.www.popup.PaymentPopup;
import com.valrenia.http.HttpClient;

import okhttp3.Call;
import okhttp3.MediaType;

import org.greenrobot.eventbus.EventBus;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * Implements View.OnClickListener so one onClick switch handles taps on this screen's views and on
 * the two payment popups, which are built with this activity as an argument.
 */
public class OrderDetailAlphaActivity extends CheckLoginActivity implements View.OnClickListener {
    /**
     * Keys for the boolean intent extras that onCreate reads into isRedbig and isOneCent; both
     * default to false when absent.
     */
    public static String REDBIG = "redbig";
    public static String ONECENT = "onecent";

    //地址
    private TextView tv_name;
    private TextView tv_address;

    //商品
    private TextView tv_goods_name;
    private TextView tv_goods_note;
    private TextView tv_goods_price;
    private TextView tv_goods_num;
    private SimpleDraweeView iv_goods;

    private SimpleDraweeView iv_buyer;
    private TextView tv_buyer;
    private TextView tv_save;
    private TextView tv_needknow;
    private TextView tv_note;
    private TextView tv_guess;

    //订单详情
    private TextView tv_order_num;
    private TextView tv_copy;
    private TextView tv_paytime;
    private TextView tv_status;

    //商品详情
    private TextView tv_goods_total;
    private TextView tv_service_price;
    private TextView tv_redbag;
    private TextView tv_order_total;
    private ImageView back;
    LinearLayout ll_bottom;

    private CircularProgressView progress_view;
    private RelativeLayout rl_root;

    //按钮
    private TextView tv_bottom_left_btn;
    private TextView tv_bottom_right_btn;
    private TextView tv_bottom_extra_btn;

    //倒计时
    private CountdownView countdownView;
    private CountdownView diff_countdownTime;

    //容器
    private LinearLayout recommend_container;
    private LinearLayout goods_container;
    private LinearLayout diff_container;
    private RelativeLayout rl_goods_total, rl_service, rl_redbag, rl_order_total;
    private RelativeLayout rl_order_num;
    private RelativeLayout rl_paytime;
    private RelativeLayout rl_needknow;
    private RelativeLayout rl_buyer;
    private RelativeLayout rl_logistics;
    private RelativeLayout rl_redbag_anim;
    private RelativeLayout rl_diff_countdownTime;
    private RelativeLayout gold_refund_coin;

    private RelativeLayout rl_leave_note;
    private RelativeLayout rl_redbag_big;
    private RelativeLayout rl_screenshot;
    private RelativeLayout rl_buyerMessage;
    private RelativeLayout rl_refund_coin;

    //底部按钮
    TextView uploadID, traceorder, surereceive, paycancel, payfast, payremark;

    private TextView tv_concat;
    private TextView tv_refund_coin;
    private TextView tv_gold_refund_coin;
    private TextView tv_refund_coin_num;

    // 订单截图
    private ImageView iv_small;
    private TextView tv_screenshot;
    private TextView tv_screenshot_num;
    private TextView tv_redbag_save;
    private SimpleDraweeView iv_screen;

    private TextView tv_buyerMessage;

    private SimpleDraweeView iv_diff_desc_ways;
    private TextView tv_diff_desc_ways;
    private TextView tv_diff_screenshot;
    private TextView cancel_order;
    private TextView go_pay_diff;
    private TextView diff_ways;
    private TextView tv_diff_count_money_num;

    private SimpleDraweeView sdv_onecent;
    private RelativeLayout rl_oncent;
    // copy物流信息
    private TextView tv_logNum;

    private TextView tv_logCompany;

    private TextView tv_copy_log;

    private PaymentPopup payWindow;
    private DiffPaymentPopup diffPayWindow;
    /**
     * Chosen payment channel, shared by the order popup and the difference popup, so picking a
     * channel in either one changes what both confirm buttons in onClick use. It starts as Alipay.
     */
    private int payWayFlag = ConfirmOrderActivity.ALIPAY;

    private boolean isChecked;
    private TextView tv_diff_ways;

    /**
     * Marks Alipay as selected in the difference popup by swapping the two check images, then
     * records the choice in payWayFlag; gotoDiffWXPay is its mirror image.
     */
    private void gotoDiffAlipay() {
        diffPayWindow.alipay.setImageResource(R.mipmap.shopcartchecked2);
        diffPayWindow.weixin.setImageResource(R.mipmap.rb_img);
        payWayFlag = ConfirmOrderActivity.ALIPAY;
    }

    private void gotoDiffWXPay() {
        diffPayWindow.alipay.setImageResource(R.mipmap.rb_img);
        diffPayWindow.weixin.setImageResource(R.mipmap.shopcartchecked2);
        payWayFlag = ConfirmOrderActivity.WXPAY;
    }

    /**
     * Message codes the Alipay worker threads put in msg.what, so mHandler can tell an order
     * payment result (1) from a difference payment result (2).
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_DIFF_PAY_FLAG = 2;

    /**
     * Action codes stored in rightBtnFlag and leftBtnFlag by showBottomStatus and run by
     * rightBtnAction and leftBtnAction; PAY, UPLOADCARD and CONFIRM belong to the right button,
     * CANCEL, LOGISTICS and REMARK to the left.
     */
    public static final int PAY = 1;
    public static final int UPLOADCARD = 2;
    public static final int CONFIRM = 3;
    public static final int CANCEL = 4;
    public static final int LOGISTICS = 5;
    public static final int REMARK = 6;

    /**
     * -1 means no action is assigned; neither dispatcher has a case for it, so it does nothing.
     */
    private int rightBtnFlag = -1;
    private int leftBtnFlag = -1;
    /**
     * Set from the intent; loadOrderInfo resets isRedbig to false only for a non-activity order
     * paid after the cutoff whose status is 4, 5 or 8.
     */
    private boolean isRedbig = false;
    private boolean isOneCent = false;

    /**
     * Order number from the intent, used by every request about this order and passed to the
     * screens opened from here. The order fields below stay null until the first loadOrderInfo
     * answer, so click paths that read order expect that load to have finished.
     */
    private String sn;
    /**
     * Server sn of the difference trade, null until createDiffOrder gets an answer.
     */
    private String diffSn;
    /**
     * Parsed detail response and its three parts; each load replaces all four before any bind
     * method runs.
     */
    private OrderDetailBean orderDetailBean;
    private OrderDetailBean.Disclosure disclosure;
    private OrderDetailBean.Order order;
    private OrderDetailBean.AddressBean address;
    private ShareBean shareBean;
    /**
     * WeChat pay request, created once in onCreate and filled in place by genPayReq before each
     * sendPayReq.
     */
    PayReq req;
    /**
     * Extra bottom offset in pixels: the navigation bar height when the device has one, else 0. It
     * is the y offset each time a payment popup is shown at the bottom of rl_root, lifting the
     * popup above that bar.
     */
    private int height = 0;

    /**
     * Setup order matters: req and msgApi must exist before any payment, the layout must be set
     * before init looks up views, init must assign the fields that bindListener uses, and the
     * first order load happens in onResume, which runs after this method.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        req = new PayReq();
        // Registers the app id with the WeChat SDK object from the field initializer; sendPayReq
        // registers it again before each request.
        msgApi.registerApp("YOUR_WECHAT_APP_ID");
        setContentView(R.layout.activity_orderdetail_alpha);
        StatusBarUtils.setStatusBarColor(this, R.color.my_header_desc);
        StatusBarUtils.StatusBarLightMode(this);
        sn = getIntent().getStringExtra(OrderDetailActivity.SN);
        isRedbig = getIntent().getBooleanExtra(REDBIG, false);
        isOneCent = getIntent().getBooleanExtra(ONECENT, false);
        // Starts the red-bag share request before any views are looked up; its callback only
        // stores shareBean, so it never touches the layout.
        getRedbagInfo();
        init();
        bindListener();
    }


    /**
     * Looks up every view once and sets fixed labels. The price and info rows reuse one row
     * layout: its label view (ways or tv_goods_nums) gets a fixed title here, and its value view
     * (tv_ways or tv_goods_num) is kept in a field for binding.
     */
    private void init() {
        // The navigation bar height is added to height, which starts at 0, so init must run only
        // once per instance.
        if (AppUtils.checkDeviceHasNavigationBar(this)) {
            this.height += AppUtils.getBottomStatusHeight(this);
        }
        ((TextView) findViewById(R.id.ttgwm_title)).setText("订单详情");
        back = (ImageView) findViewById(R.id.back);

        rl_root = (RelativeLayout) findViewById(R.id.root);

        progress_view = (CircularProgressView) findViewById(R.id.progress_view);

        //买手信息
        iv_buyer = (SimpleDraweeView) findViewById(R.id.iv_avater);
        tv_buyer = (TextView) findViewById(R.id.tv_buyer_name);
        tv_save = (TextView) findViewById(R.id.tv_save_money);
        tv_status = (TextView) findViewById(R.id.tv_order_status);
        rl_buyer = (RelativeLayout) findViewById(R.id.order_buyer);
        rl_leave_note = (RelativeLayout) findViewById(R.id.rl_leave_note);
        tv_concat = (TextView) findViewById(R.id.concat);

        rl_redbag_big = (RelativeLayout) findViewById(R.id.redbag_big);
        rl_redbag_anim = (RelativeLayout) findViewById(R.id.rl_redbag_big);

        rl_logistics = (RelativeLayout) findViewById(R.id.order_alpha_logisics);
        tv_logCompany = (TextView) findViewById(R.id.logisics);
        tv_logNum = (TextView) findViewById(R.id.logNum);
        tv_copy_log = (TextView) findViewById(R.id.tv_copy_logistics);

        //设置地址
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_address = (TextView) findViewById(R.id.tv_address);
        // The address arrow is always hidden on this screen.
        findViewById(R.id.iv_address).setVisibility(View.GONE);

        //设置商品信息
        tv_goods_name = (TextView) findViewById(R.id.tv_goods_title);
        tv_goods_note = (TextView) findViewById(R.id.tv_goods_desc);
        tv_goods_price = (TextView) findViewById(R.id.tv_goods_price);
        tv_goods_num = (TextView) findViewById(R.id.tv_goods_num);
        iv_goods = (SimpleDraweeView) findViewById(R.id.iv_goods_album);
        goods_container = (LinearLayout) findViewById(R.id.order_goods);
        diff_container = (LinearLayout) findViewById(R.id.diff_price);

        //价格
        rl_goods_total = (RelativeLayout) findViewById(R.id.order_alpha_price_cell1);
        rl_service = (RelativeLayout) findViewById(R.id.order_alpha_price_cell2);
        rl_redbag = (RelativeLayout) findViewById(R.id.order_alpha_price_cell3);
        rl_order_total = (RelativeLayout) findViewById(R.id.order_alpha_price_cell4);
        tv_note = (TextView) findViewById(R.id.tv_notes);
        tv_guess = (TextView) findViewById(R.id.tv_guess);
        rl_oncent = (RelativeLayout) findViewById(R.id.rl_onecent);
        sdv_onecent = (SimpleDraweeView) findViewById(R.id.sdv_onecent);

        ((TextView) (rl_goods_total.findViewById(R.id.ways))).setText("商品总价");
        ((TextView) (rl_service.findViewById(R.id.ways))).setText("下单服务费");
        ((TextView) (rl_redbag.findViewById(R.id.ways))).setText("红包");
        ((TextView) (rl_order_total.findViewById(R.id.ways))).setText("订单总价");
        iv_small = (ImageView) findViewById(R.id.redbag_small);
        //订单详细信息
        rl_order_num = (RelativeLayout) findViewById(R.id.order_alpha_info1);
        rl_paytime = (RelativeLayout) findViewById(R.id.order_alpha_info2);
        rl_needknow = (RelativeLayout) findViewById(R.id.order_alpha_info4);
        rl_screenshot = (RelativeLayout) findViewById(R.id.order_alpha_info3);
        rl_buyerMessage = (RelativeLayout) findViewById(R.id.order_alpha_info5);
        recommend_container = (LinearLayout) findViewById(R.id.recommend_container);

        ((TextView) (rl_order_num.findViewById(R.id.tv_goods_nums))).setText("订单编号");
        // The order-number row also shows a copy action; onClick copies only when the loaded order
        // has an sn.
        tv_order_num = (TextView) (rl_order_num.findViewById(R.id.tv_goods_num));
        tv_copy = (TextView) (rl_order_num.findViewById(R.id.tv_copy));
        tv_copy.setVisibility(View.VISIBLE);
        tv_copy.setOnClickListener(this);

        ((TextView) (rl_paytime.findViewById(R.id.tv_goods_nums))).setText("付款时间");
        tv_paytime = (TextView) (rl_paytime.findViewById(R.id.tv_goods_num));


        ((TextView) (rl_needknow.findViewById(R.id.tv_goods_nums))).setText("下单须知");
        tv_needknow = (TextView) (rl_needknow.findViewById(R.id.tv_goods_num));

        countdownView = (CountdownView) findViewById(R.id.countdownTime);
        diff_countdownTime = (CountdownView) findViewById(R.id.diff_countdownTime);

        ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);
        //底部按钮
        uploadID = (TextView) findViewById(R.id.uploadID);
        traceorder = (TextView) findViewById(R.id.traceorder);
        surereceive = (TextView) findViewById(R.id.surereceive);
        paycancel = (TextView) findViewById(R.id.paycancel);
        payfast = (TextView) findViewById(R.id.payfast);
        payremark = (TextView) findViewById(R.id.payremark);

        tv_goods_total = (TextView) (rl_goods_total.findViewById(R.id.tv_ways));
        tv_service_price = (TextView) (rl_service.findViewById(R.id.tv_ways));
        tv_redbag = (TextView) (rl_redbag.findViewById(R.id.tv_ways));
        tv_order_total = (TextView) (rl_order_total.findViewById(R.id.tv_ways));
        tv_redbag_save = (TextView) findViewById(R.id.redbag_save);

        tv_diff_ways = (TextView) findViewById(R.id.tv_diff_ways);
        tv_diff_desc_ways = (TextView) findViewById(R.id.tv_diff_desc_ways);
        iv_diff_desc_ways = (SimpleDraweeView) findViewById(R.id.iv_diff_desc_ways);
        tv_diff_screenshot = (TextView) findViewById(R.id.tv_diff_screenshot);
        tv_diff_screenshot.setOnClickListener(this);
        rl_diff_countdownTime = (RelativeLayout) findViewById(R.id.rl_diff_countdownTime);
        tv_diff_count_money_num = (TextView) findViewById(R.id.tv_diff_count_money_num);
        cancel_order = (TextView) findViewById(R.id.cancel_order);
        cancel_order.setOnClickListener(this);
        go_pay_diff = (TextView) findViewById(R.id.go_pay_diff);
        go_pay_diff.setOnClickListener(this);
        diff_ways = (TextView) findViewById(R.id.diff_ways);
        tv_gold_refund_coin = (TextView) findViewById(R.id.tv_gold_refund_coin);
        gold_refund_coin = (RelativeLayout) findViewById(R.id.gold_refund_coin);
        rl_refund_coin = (RelativeLayout) findViewById(R.id.rl_refund_coin);
        tv_refund_coin_num = (TextView) findViewById(R.id.tv_refund_coin_num);

        // Both popups are created once and reused. Each gets this activity as its second argument,
        // and the ids of their buttons (btn__oderform_ok, ll_alipay_btn, ll_diff_wxpay_btn and the
        // rest) are handled in onClick.
        payWindow = new PaymentPopup(this, this);
        diffPayWindow = new DiffPaymentPopup(this, this);
    }


    /**
     * Wires the remaining views to onClick. tv_refund_coin is looked up here rather than in init,
     * and bindOrderInfo writes to it, so this has to run first, which onCreate ensures before
     * onResume starts the first load.
     */
    private void bindListener() {
        tv_copy.setOnClickListener(this);
        tv_copy_log.setOnClickListener(this);
        uploadID.setOnClickListener(this);
        traceorder.setOnClickListener(this);
        surereceive.setOnClickListener(this);
        paycancel.setOnClickListener(this);
        payfast.setOnClickListener(this);
        payremark.setOnClickListener(this);
        goods_container.setOnClickListener(this);
        rl_logistics.setOnClickListener(this);
        tv_concat.setOnClickListener(this);
        back.setOnClickListener(this);
        rl_redbag_big.setOnClickListener(this);
        findViewById(R.id.redbag_cancel).setOnClickListener(this);
        findViewById(R.id.redbag_send).setOnClickListener(this);

        tv_refund_coin = (TextView) findViewById(R.id.tv_refund_coin);
        tv_refund_coin.setOnClickListener(this);
        iv_small.setOnClickListener(this);
    }

    /**
     * Fetches the order by sn and rebinds the whole screen. It runs on each onResume, after a
     * confirmed order payment and when the difference-success dialog closes, so the bind code must
     * cope with running again over an already filled layout.
     */
    public void loadOrderInfo() {
        progress_view.setVisibility(View.VISIBLE);
        progress_view.startAnimation();
        new NetworkRequest.RequestBuilder().configDefault(HttpClient.get().url("https://www.shop.example/lsj/v2/order/detail?sn=" + sn)).build()
                .execute(new AuthAwareCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        progress_view.stopAnimation();
                        progress_view.setVisibility(View.GONE);
                        // Stops the spinner before the base callback and the parsing below run, so
                        // the spinner is gone whatever they do.
                        super.onResponse(response, id);
                        orderDetailBean = JSONObject.parseObject(response, OrderDetailBean.class);
                        order = orderDetailBean.getOrder();
                        address = orderDetailBean.getAddress();
                        disclosure = orderDetailBean.getDisclosure();
                        // Type 8 orders get no recommendation block; every other type shows it and
                        // requests recommended goods, whose answer fills recommend_container
                        // later.
                        if (order.getType() == 8) {
                            tv_guess.setVisibility(View.GONE);
                            recommend_container.setVisibility(View.GONE);
                        } else {
                            tv_guess.setVisibility(View.VISIBLE);
                            recommend_container.setVisibility(View.VISIBLE);
                            loadRecommendGoods();
                        }
                        // bindDisclosureInfo reads order and disclosure, and bindOrderInfo also
                        // sets the status line and bottom buttons, so both run only after the
                        // three fields above are set.
                        bindAddressInfo();
                        bindDisclosureInfo();
                        bindOrderInfo();

                        // Fixed cutoff in epoch milliseconds from the deprecated Date(String)
                        // constructor, parsed in the device's time zone. pay_time is parsed as a
                        // long and compared against it in the same unit.
                        long l = new Date("2017/12/27").getTime();
                        // Non-activity orders paid after the cutoff take this branch. In every
                        // branch of this block the big red bag and its small icon end up hidden;
                        // the only other effect is clearing isRedbig for status 4, 5 or 8.
                        if (!order.isIs_activity() && order.getPay_time() != null && Long.valueOf(order.getPay_time()) > l) {
                            if (order.getStatus() == 4 || order.getStatus() == 5 || order.getStatus() == 8) {
                                if (isRedbig) {
                                    rl_redbag_big.setVisibility(View.GONE);
                                    iv_small.setVisibility(View.GONE);
                                    isRedbig = false;
                                } else {
                                    rl_redbag_big.setVisibility(View.GONE);
                                    iv_small.setVisibility(View.GONE);
                                }
                            } else {
                                rl_redbag_big.setVisibility(View.GONE);
                                iv_small.setVisibility(View.GONE);
                            }
                        } else {
                            rl_redbag_big.setVisibility(View.GONE);
                            iv_small.setVisibility(View.GONE);
                            // Activity orders that have a pay time may show the one-cent tips
                            // image, but only when the screen was opened with the ONECENT extra.
                            if (order.isIs_activity() && order.getPay_time() != null) {
                                // isTipsIconShow is cleared on first display, so later reloads
                                // from onResume or after a payment do not show the overlay again
                                // in this activity instance.
                                if (isOneCent && isTipsIconShow) {
                                    isTipsIconShow = false;
                                    Uri uri = Uri.parse(order.getTips());
                                    sdv_onecent.setImageURI(uri);
                                    rl_oncent.setVisibility(View.VISIBLE);
                                    // Tapping the overlay hides it, and nothing else in this class
                                    // shows it again.
                                    rl_oncent.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            rl_oncent.setVisibility(View.GONE);
                                        }
                                    });
                                }
                            }
                        }  // 一分钱活动
                    }
                    // On failure only the spinner is cleared; whatever an earlier load bound stays
                    // on screen.
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        progress_view.stopAnimation();
                        progress_view.setVisibility(View.GONE);
                        super.onError(call, e, id);
                    }
                });
    }

    /**
     * Fills the two address lines only when the response has an address; with none the views keep
     * their previous state. Example: name N and tel T give 'N<TAB>T', and province P, city C,
     * country K and detail D give 'P<TAB>CK<TAB>D', with no separator between city and country.
     */
    private void bindAddressInfo() {
        if (address != null) {
            tv_name.setVisibility(View.VISIBLE);
            tv_address.setVisibility(View.VISIBLE);
            tv_name.setText(address.getUser_name() + "\t" + address.getTel_number());
            tv_address.setText(address.getProvince_name() + "\t" + address.getCity_name() + address.getCountry_name() + "\t" + address.getDetail_info());
        }
    }

    /**
     * Binds goods, prices, status, info rows, coin-refund rows and the difference block from
     * order. tv_status is written twice: first with the text from setStatus, then, at the end,
     * with a difference suffix that depends on that first text already being in the view.
     */
    private void bindOrderInfo() {

        tv_goods_num.setText("x" + order.getNum());
        tv_goods_price.setText("¥ " + order.getUnit_price());
        tv_goods_note.setText(order.getSpec());
        tv_goods_total.setText("¥ " + order.getTotal_price());
        // The note row is only ever made visible here, never hidden.
        if (!TextUtils.isEmpty(order.getRemark())) {
            rl_leave_note.setVisibility(View.VISIBLE);
            tv_note.setText(order.getRemark());
        }

        // A coupon of exactly '0' hides the red-bag price row; its text is still set, so '- ¥  0'
        // sits in the hidden row.
        if ("0".equals(order.getCoupon_used())) {
            rl_redbag.setVisibility(View.GONE);
        }
        tv_redbag.setText("- ¥  " + order.getCoupon_used());
        // The total joins the cash total with coins (coin_used, a string) and the difference
        // (diff_price divided by 100.0). Example: pay_total '88', coin_used '20', diff_price 0
        // gives '¥ 88+20积分'; coin_used '0' with diff_price 1250 gives '¥ 88+12.5差价'; both nonzero
        // gives '¥ 88+20积分+12.5差价'.
        if ("0".equals(order.getCoin_used()) && order.getDiff_price() == 0) {
            tv_order_total.setText("¥ " + order.getPay_total());
        } else if (!TextUtils.equals("0",order.getCoin_used()) && order.getDiff_price() == 0) {
            tv_order_total.setText("¥ " + order.getPay_total() +"+"+order.getCoin_used()+"积分");
        } else if (TextUtils.equals("0",order.getCoin_used()) && order.getDiff_price() != 0) {
            tv_order_total.setText("¥ " + order.getPay_total() +"+"+order.getDiff_price()/100.0+"差价");
        }else {
            tv_order_total.setText("¥ " + order.getPay_total() +"+"+order.getCoin_used()+"积分"+"+"+order.getDiff_price()/100.0+"差价");
        }
        // As a side effect of producing the text, setStatus may show and start countdownView or
        // mark the order as timed out.
        tv_status.setText(setStatus());
        tv_order_num.setText(order.getSn());
        // Without a pay time the row is hidden; otherwise the string is parsed as a long and
        // formatted by AppUtils.getDateComplete. This method only hides the row and never shows it
        // again.
        if (order.getPay_time() == null) {
            rl_paytime.setVisibility(View.GONE);
        } else {
            tv_paytime.setText(AppUtils.getDateComplete(Long.valueOf(order.getPay_time())));
        }

        tv_needknow.setText(order.getNotes());

        // A missing saving or one below 1 (for example '0.5') leaves the congratulation text
        // empty, while '12.3' gives '恭喜又节省12.3元！'. The same threshold decides the buyer row in
        // bindDisclosureInfo.
        if (order.getEconomy_price() == null || Double.valueOf(order.getEconomy_price()) < 1) {
            tv_redbag_save.setText("");
        } else {
            tv_redbag_save.setText("恭喜又节省" + order.getEconomy_price() + "元！");
        }

        //订单截图
        if (order.getAttachment() != null && order.getAttachment().size() > 0) {
            // With at least one attachment the screenshot row shows the first image as a thumbnail
            // and a link that opens them all; the count text is set, but its view is hidden.
            rl_screenshot.setVisibility(View.VISIBLE);
            ((TextView) (rl_screenshot.findViewById(R.id.tv_goods_nums))).setText("订单截图");
            // These views are looked up here rather than in init because the row is filled only
            // when attachments exist.
            iv_screen = (SimpleDraweeView) rl_screenshot.findViewById(R.id.iv_screenshot);
            tv_screenshot = (TextView) rl_screenshot.findViewById(R.id.tv_screenshot);
            tv_screenshot_num = (TextView) rl_screenshot.findViewById(R.id.tv_screenshot_num);
            tv_screenshot.setVisibility(View.VISIBLE);
            iv_screen.setVisibility(View.VISIBLE);
            tv_screenshot_num.setVisibility(View.GONE);
            tv_screenshot.setOnClickListener(this);
            Uri uri = Uri.parse(order.getAttachment().get(0));
            tv_screenshot_num.setText(order.getAttachment().size() + "");
            iv_screen.setImageURI(uri);
        }
//        买手留言
        if (!AppUtils.isEmpty(order.getBuyer_remark())) {
            // The buyer-message row reuses the info-row layout and, like the note row, is only
            // ever shown by this method.
            rl_buyerMessage.setVisibility(View.VISIBLE);
            ((TextView) (rl_buyerMessage.findViewById(R.id.tv_goods_nums))).setText("买手留言");
            tv_buyerMessage = (TextView) rl_buyerMessage.findViewById(R.id.tv_goods_num);
            tv_buyerMessage.setText(order.getBuyer_remark());
        }

        // The logistics row needs both the express number and the company; its copy button copies
        // the text of tv_logNum.
        if (order.getExpress_no() != null && order.getExpress_compony() != null) {
            rl_logistics.setVisibility(View.VISIBLE);
            tv_logNum.setText(order.getExpress_no());
            tv_logCompany.setText(order.getExpress_compony());
        }

        // Bottom buttons are chosen from status and buy_status first; the difference block below
        // may then show ll_bottom and hide uploadID again, so this call has to stay before it.
        showBottomStatusNew(order.getStatus(), order.getBuy_status());
        // A negative plate_form_diff_price is shown as a positive number of coins: -300 gives
        // '300金币'. Zero or a positive value hides both coin rows.
        if (order.getPlate_form_diff_price() < 0) {
            // With flag 1, status 3 or 4 shows the pending texts and status 0, 6 or 10 hides both
            // rows; any other status leaves the rows as they were.
            if (order.getPlate_form_diff_price_status() == 1) {
                if (order.getStatus() == 3 || order.getStatus() == 4) {
                    gold_refund_coin.setVisibility(View.VISIBLE);
                    rl_refund_coin.setVisibility(View.VISIBLE);
                    tv_refund_coin.setText("待退金币");
                    tv_gold_refund_coin.setText(-order.getPlate_form_diff_price() + "金币");
                    tv_refund_coin_num.setText("待退金币" + (-order.getPlate_form_diff_price()) + "金币");
                } else if (order.getStatus() == 0 || order.getStatus() == 6 || order.getStatus() == 10) {
                    gold_refund_coin.setVisibility(View.GONE);
                    rl_refund_coin.setVisibility(View.GONE);
                }
            } else {
                // Any other flag shows the refunded texts in the gold row only, with the smaller
                // row hidden.
                gold_refund_coin.setVisibility(View.VISIBLE);
                rl_refund_coin.setVisibility(View.GONE);
                tv_refund_coin.setText("已退金币");
                tv_gold_refund_coin.setText(-order.getPlate_form_diff_price() + "金币");
                tv_refund_coin_num.setText("已退金币" + (-order.getPlate_form_diff_price()) + "金币");
            }

        } else {
            gold_refund_coin.setVisibility(View.GONE);
            rl_refund_coin.setVisibility(View.GONE);
        }

        // Difference status 1 with order status 3 or 4 opens the full pay-difference block: the
        // bar, the pay and cancel buttons, and a countdown from user_diff_surplus_time. With
        // status 0, 6 or 10 only the details are shown, labeled as not paid.
        if (order.getDiff_status() == 1) {
            if (order.getStatus() == 3 || order.getStatus() == 4) {
                ll_bottom.setVisibility(View.VISIBLE);
                uploadID.setVisibility(View.GONE);
                go_pay_diff.setVisibility(View.VISIBLE);
                rl_diff_countdownTime.setVisibility(View.VISIBLE);
                diff_container.setVisibility(View.VISIBLE);
                // user_diff_price is divided by 100d for display: 1250 shows '¥12.5' and 1200
                // shows '¥12.0'.
                tv_diff_ways.setText("¥" + (order.getUser_diff_price() / 100d));
                tv_diff_count_money_num.setText("差价：¥" + (order.getUser_diff_price() / 100d));
                tv_diff_desc_ways.setText(order.getUser_diff_reason());
                iv_diff_desc_ways.setImageURI(order.getUser_diff_image());
                diff_countdownTime.start(order.getUser_diff_surplus_time());
                // When the countdown ends, the difference block and the whole bottom bar disappear
                // until the next bind.
                diff_countdownTime.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
                    @Override
                    public void onEnd(CountdownView cv) {
                        rl_diff_countdownTime.setVisibility(View.GONE);
                        diff_container.setVisibility(View.GONE);
                        ll_bottom.setVisibility(View.GONE);
                    }
                });
                cancel_order.setVisibility(View.VISIBLE);
            } else if (order.getStatus() == 0 || order.getStatus() == 6 || order.getStatus() == 10) {
                diff_container.setVisibility(View.VISIBLE);
                diff_ways.setText("未补差价");
                tv_diff_ways.setText("¥" + (order.getUser_diff_price() / 100d));
                tv_diff_count_money_num.setText("差价：¥" + (order.getUser_diff_price() / 100d));
                tv_diff_desc_ways.setText(order.getUser_diff_reason());
                iv_diff_desc_ways.setImageURI(order.getUser_diff_image());
            }
        } else if (order.getDiff_status() == 3) {
            // Difference status 3 shows the same details labeled as paid, with countdown, cancel
            // and pay buttons hidden; any value other than 1 and 3 leaves this block untouched.
            diff_container.setVisibility(View.VISIBLE);
            diff_ways.setText("已补差价");
            tv_diff_ways.setText("¥" + (order.getUser_diff_price() / 100d));
            tv_diff_count_money_num.setText("差价：¥" + (order.getUser_diff_price() / 100d));
            tv_diff_desc_ways.setText(order.getUser_diff_reason());
            iv_diff_desc_ways.setImageURI(order.getUser_diff_image());
            rl_diff_countdownTime.setVisibility(View.GONE);
            cancel_order.setVisibility(View.GONE);
            go_pay_diff.setVisibility(View.GONE);
        }

        // Only when setStatus produced exactly '买手已接单' is the difference state added to the text;
        // every other status text is left alone.
        if (TextUtils.equals("买手已接单", tv_status.getText().toString())) {
            if (order.getDiff_status() == 3) {
                tv_status.setText("买手已接单，已补差价");
            } else if (order.getDiff_status() == 1) {
                tv_status.setText("买手已接单，待补差价");
            } else {
                tv_status.setText("买手已接单");
            }
        }
    }

    /**
     * Binds the buyer and service-fee rows, the goods image and the title from disclosure. Type 8
     * hides the buyer and service rows outright; for other types both are shown first and then
     * narrowed by the checks below.
     */
    private void bindDisclosureInfo() {
        if (order.getType() == 8) {
            rl_buyer.setVisibility(View.GONE);
            rl_service.setVisibility(View.GONE);
        } else {
            rl_buyer.setVisibility(View.VISIBLE);
            rl_service.setVisibility(View.VISIBLE);
            // Without a user the buyer row stays visible with whatever texts it already had.
            if (disclosure.getUser() != null) {
                OrderDetailBean.Disclosure.UserBean user = disclosure.getUser();
                tv_buyer.setText(user.getNick());
                Uri uri = Uri.parse(user.getIcon());
                iv_buyer.setImageURI(uri);

                // The buyer row stays only when the saving is at least 1, the same rule as the
                // congratulation text; '3' shows '节省3元'.
                if (order.getEconomy_price() == null || Double.valueOf(order.getEconomy_price()) < 1) {
                    rl_buyer.setVisibility(View.GONE);
                } else {
                    rl_buyer.setVisibility(View.VISIBLE);
                    tv_save.setText("节省" + order.getEconomy_price() + "元");
                }
            }
            // A fee of 0 or less hides the service row. With is_free equal to 1 the fee is struck
            // through, for example '5元限时免费'.
            if (Double.valueOf(order.getService_fee()) > 0) {
                rl_service.setVisibility(View.VISIBLE);
                if (order.getIs_free() == 1) {
                    tv_service_price.setText(order.getService_fee() + "元限时免费");
                    tv_service_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                } else {
                    tv_service_price.setText(order.getService_fee() + "元");
                }
            } else {
                rl_service.setVisibility(View.GONE);
            }
        }
        // The goods image is left as it was when the disclosure has no image url.
        if (disclosure.getImage_url() != null) {
            Uri uri = Uri.parse(disclosure.getImage_url());
            iv_goods.setImageURI(uri);
        }

        tv_goods_name.setText(disclosure.getTitle());
    }

    /**
     * Single dispatcher for this screen and both popups. Most branches read order or disclosure,
     * so they expect the first load to have finished.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Confirm in the order popup starts the selected channel with the order sn and closes
            // the popup; the payment request answers later.
            case R.id.btn__oderform_ok:
                if (payWayFlag == ConfirmOrderActivity.ALIPAY) {
                    Alipay();
                } else {
                    WXPay();
                }
                payWindow.dismiss();
                break;
            // Confirm in the difference popup; the channel methods send diffSn, so this expects
            // createDiffOrder to have answered. DiffAlipay closes diffPayWindow itself when its
            // request returns.
            case R.id.btn__diff_oderform_ok:
                if (payWayFlag == ConfirmOrderActivity.ALIPAY) {
                    DiffAlipay();
                } else {
                    DiffWXPay();
                }
                payWindow.dismiss();
                break;

            // These branches only change the selection; payment starts on the confirm button.
            case R.id.ll_alipay_btn:
                gotoAlipay();
                break;
            case R.id.ll_wxpay_btn:
                // Without a WeChat client a toast is shown and the selection does not change, so
                // payWayFlag keeps its previous value.
                if (!BaseApplication.sIsWXAppInstalledAndSupported) {
                    ToastUtil.showAtCenter(this, "微信客户端未安装，请确认", Toast.LENGTH_SHORT);
                    return;
                }
                gotoWXPay();
                break;
            case R.id.ll_diff_alipay_btn:
                gotoDiffAlipay();
                break;
            case R.id.ll_diff_wxpay_btn:
                if (!BaseApplication.sIsWXAppInstalledAndSupported) {
                    ToastUtil.showAtCenter(this, "微信客户端未安装，请确认", Toast.LENGTH_SHORT);
                    return;
                }
                gotoDiffWXPay();
                break;
            // Pay now goes through the stock check, which may refuse before any popup opens.
            case R.id.payfast:
                isStock();
                break;
            case R.id.uploadID:
                gotoIdCardList(sn);
                break;
            case R.id.traceorder:
                gotoLogActivity();
                break;
            case R.id.surereceive:
                confirmReceive(sn);
                break;
            case R.id.paycancel:
                cancelOrder();
                break;
            case R.id.payremark:
                commentOrder();
                break;
            case R.id.cancel_order:
                cancelOrder();
                break;
            // Creates the difference trade first; the difference popup opens only once that
            // request answers.
            case R.id.go_pay_diff:
                createDiffOrder(order.getSn());
                break;
            case R.id.order_alpha_logisics:
                gotoLogActivity();
                break;
            case R.id.tv_screenshot:
                // The attachment list is cast to ArrayList because the intent extra needs that
                // type; the preview gets every attachment.
                gotoImagePreview((ArrayList<String>) order.getAttachment());
                break;
            case R.id.order_goods:
                // Opens the goods page through the app's jump router with did and source in the
                // query; any exception is ignored, so the tap then does nothing.
                try {
                    JumpRouter.JumpPlatfrom(this, "https://url.shop.example/?jumpType=disclosureDetail&did=" + order.getDid() + "&source=" + disclosure.getSource());
                } catch (Exception e) {
                }
                break;

            case R.id.back:
                finish();
                break;
            // Closing the big red bag leaves the small icon as the way to reopen it.
            case R.id.redbag_cancel:
                rl_redbag_big.setVisibility(View.GONE);
                iv_small.setVisibility(View.VISIBLE);
                break;
            case R.id.redbag_send: {
                // Records the share type and this order's sn before sharing; shareWechat returns
                // early with a toast while shareBean hasn't arrived.
                PrefsStore.putString(OrderDetailAlphaActivity.this, "share_type", "red_bag");
                PrefsStore.putString(OrderDetailAlphaActivity.this, "share_id", sn);
                shareWechat();
            }
            break;
            case R.id.redbag_small: {
                // Reopens the big red bag and plays redbag_in on rl_redbag_anim.
                rl_redbag_big.setVisibility(View.VISIBLE);
                iv_small.setVisibility(View.GONE);
                Animation anim = AnimationUtils.loadAnimation(OrderDetailAlphaActivity.this, R.anim.redbag_in);
                rl_redbag_anim.startAnimation(anim);
            }
            break;

            case R.id.tv_refund_coin:
                new CoinDescDialog(OrderDetailAlphaActivity.this).show();
                break;
            case R.id.tv_copy:
                // Copies the displayed text of tv_order_num, not the value of order.getSn().
                if (order.getSn() != null) {
                    AppUtils.onClickCopy(tv_order_num, this);
                }
                break;
            case R.id.tv_copy_logistics: {
                AppUtils.onClickCopy(tv_logNum, this);
            }
            break;
            case R.id.concat:
                initQiYuConfig();
                break;
            case R.id.tv_diff_screenshot:
                // The preview screen takes a list, so the single difference image is wrapped in a
                // one-item list.
                ArrayList<String> urls = new ArrayList<>();
                urls.add(order.getUser_diff_image());
                gotoImagePreview(urls);
                break;
            default:
                break;
        }
    }

    /**
     * Asks the server to create the difference trade by posting {"sn": sn} as JSON, then opens the
     * difference popup. Errors only reach the base callback, and the popup stays closed.
     */
    private void createDiffOrder(String sn) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("sn", sn);
        new NetworkRequest.RequestBuilder().configDefault(HttpClient.postString().mediaType(MediaType.parse("application/json")).content(jsonObject.toString()).url("https://www.shop.example/lsj/v3/order/diff_pay_trade")).build()
                .execute(new AuthAwareCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        super.onResponse(response, id);
                        JSONObject obj = JSONObject.parseObject(response);
                        // The sn returned for the difference trade; DiffAlipay and DiffWXPay send
                        // it, while the pay confirmations use order.getSn().
                        diffSn = obj.getString("result");
                        diffPayWindow.showAtLocation(rl_root, Gravity.BOTTOM, 0, height);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        super.onError(call, e, id);
                    }
                });
    }

    /**
     * Both the logistics row and the trace button lead here with the order sn.
     */
    private void gotoLogActivity() {
        Intent intent = new Intent(this, LogisticsActivity.class);
        intent.putExtra(OrderDetailActivity.SN, sn);
        startActivity(intent);
    }

    /**
     * Opens the full-screen preview with the given urls.
     */
    private void gotoImagePreview(ArrayList<String> list) {
        Intent intent = new Intent(this, ImagePreviewActivity.class);
        intent.putStringArrayListExtra(ImagePreviewActivity.ImagePreviewKey, list);
        startActivity(intent);
    }

    /**
     * Runs the right-button action for a flag; flags without a case, including -1, do nothing.
     */
    private void rightBtnAction(int flag) {
        switch (flag) {
            case UPLOADCARD:
                gotoIdCardList(sn);
                break;

            case PAY:
                isStock();
                break;

            case CONFIRM:
                confirmReceive(sn);
                break;
        }
    }

    /**
     * Runs the left-button action for a flag; as in rightBtnAction, unknown flags are ignored.
     */
    private void leftBtnAction(int flag) {
        switch (flag) {
            case CANCEL:
                cancelOrder();
                break;
            case LOGISTICS:
                gotoLogActivity();
                break;
            case REMARK:
                commentOrder();
                break;
        }
    }

    /**
     * When disclosure.getIs_seckill() is 1, stock is checked on the server before the pay popup
     * opens; other goods open it directly. A negative answer shows a sold-out toast, and an answer
     * that fails to parse only prints the stack trace, so no popup opens.
     */
    private void isStock() {
        if (disclosure.getIs_seckill() == 1) {
            StringBuilder stringBuilder = new StringBuilder();
            // Joins the sku ids with commas, leaving out the comma after any item whose id equals
            // the last item's id. Example: skus 11, 12 and 13 give '11,12,13'.
            for (OrderDetailBean.Order.OrderSpecBean orderSpecBean : order.getOrigin_spec()) {
                stringBuilder.append(orderSpecBean.getSkuId() + "");
                if (orderSpecBean.getSkuId() != order.getOrigin_spec().get(order.getOrigin_spec().size() - 1).getSkuId()) {
                    stringBuilder.append(",");
                }
            }
            // The check sends the disclosure id, the joined sku ids and the ordered quantity.
            String url = "https://www.shop.example/lsj/v3/disclosure/stock_validate?did=" + disclosure.getId() + "&entity_ids=" + stringBuilder.toString() + "&buy_count=" + order.getNum();
            new NetworkRequest.RequestBuilder().configDefault(HttpClient.get().url(url)).build()
                    .execute(new AuthAwareCallback() {
                        @Override
                        public void onResponse(String response, int id) {
                            super.onResponse(response, id);
                            try {
                                org.json.JSONObject jsonObject = new org.json.JSONObject(response);
                                String result = jsonObject.getString("result");
                                // The result is compared as the string 'true'; any other value
                                // counts as out of stock.
                                if ("true".equals(result)) {
                                    payWindow.showAtLocation(rl_root, Gravity.BOTTOM, 0, height);
                                } else {
                                    ToastUtil.showAtCenter(OrderDetailAlphaActivity.this, "商品抢光啦，下次早点来抢！");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    });
        } else {
            payWindow.showAtLocation(rl_root, Gravity.BOTTOM, 0, height);
        }
    }


    /**
     * Gets signed Alipay order info for sn from the server. An already-paid answer goes straight
     * to queryPay; otherwise the result string is passed to pay, which runs the SDK on a worker
     * thread.
     */
    private void Alipay() {
        new NetworkRequest.RequestBuilder().configDefault(HttpClient.get().url("https://www.shop.example/lsj/v2/pay/alipay?sn=" + sn)).build()
                .execute(new AuthAwareCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        super.onResponse(response, id);
                        try {
                            org.json.JSONObject jsonObject = new org.json.JSONObject(response);
                            if ("OK".equals(jsonObject.optString("already_paid"))) {
                                queryPay(order.getSn());
                            } else {
                                // A missing result field throws JSONException, which is only
                                // printed, so no payment starts.
                                String  orderinfo = (String) jsonObject.get("result");
                                pay(orderinfo);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        super.onError(call, e, id);
                    }
                });
    }

    /**
     * Same flow as Alipay, but for the difference trade in diffSn; it closes the difference popup
     * on any response before parsing.
     */
    private void DiffAlipay() {
        new NetworkRequest.RequestBuilder().configDefault(HttpClient.get().url("https://www.shop.example/lsj/v3/pay/ali_pay/pay_sn?sn=" + diffSn)).build()
                .execute(new AuthAwareCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        super.onResponse(response, id);
                        if (diffPayWindow != null) {
                            diffPayWindow.dismiss();
                        }
                        try {
                            org.json.JSONObject jsonObject = new org.json.JSONObject(response);
                            if ("OK".equals(jsonObject.optString("already_paid"))) {
                                // The already-paid shortcut confirms with order.getSn() through
                                // queryPay, which reloads the order, rather than through
                                // queryDiffPay.
                                queryPay(order.getSn());
                            } else {
                                String  orderinfo = (String) jsonObject.get("result");
                                diffPay(orderinfo);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        super.onError(call, e, id);
                    }
                });
    }

    /**
     * PayTask.pay blocks until the Alipay flow finishes, so it runs on a new thread. The raw
     * result string goes to mHandler with what set to SDK_PAY_FLAG and is handled on the thread
     * that created the handler.
     */
    private void pay(final String payInfo) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(OrderDetailAlphaActivity.this);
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
     * Same as pay except that the message carries SDK_DIFF_PAY_FLAG, which routes the result to
     * the difference branch of mHandler.
     */
    private void diffPay(final String payInfo) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(OrderDetailAlphaActivity.this);
                String result = alipay.pay(payInfo, false);

                Message msg = new Message();
                msg.what = SDK_DIFF_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Tells pay_succeed that the given sn is paid. On an answer it hides the red bag and its icon,
     * starts redbag_in on rl_redbag_anim and reloads the order; errors go only to the base
     * callback and nothing reloads.
     */
    private void queryPay(String sn) {
        new NetworkRequest.RequestBuilder().configDefault(HttpClient.post().url("https://www.shop.example/lsj/v1/order/pay_succeed?sn=" + sn)).build()
                .execute(new AuthAwareCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        super.onResponse(response, id);
                        // Tells other screens through EventBus that a payment went through, then
                        // loads this order again.
                        EventBus.getDefault().post(new com.valrenia.www.home.PayResult(false,true));
                        EventBus.getDefault().post(new OrderRefreshEvent());

                        rl_redbag_big.setVisibility(View.GONE);
                        iv_small.setVisibility(View.GONE);
                        Animation anim = AnimationUtils.loadAnimation(OrderDetailAlphaActivity.this, R.anim.redbag_in);
                        rl_redbag_anim.startAnimation(anim);
                        loadOrderInfo();
                    }
                });
    }

    /**
     * Same server call as queryPay, but instead of reloading it marks the in-memory order as
     * difference status 3 and rebinds from memory, so the difference block switches to its paid
     * labels without another request.
     */
    private void queryDiffPay(String sn) {
        new NetworkRequest.RequestBuilder().configDefault(HttpClient.post().url("https://www.shop.example/lsj/v1/order/pay_succeed?sn=" + sn)).build()
                .execute(new AuthAwareCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        super.onResponse(response, id);
                        EventBus.getDefault().post(new com.valrenia.www.home.PayResult(false,true));
                        EventBus.getDefault().post(new OrderRefreshEvent());

                        rl_redbag_big.setVisibility(View.GONE);
                        iv_small.setVisibility(View.GONE);
                        Animation anim = AnimationUtils.loadAnimation(OrderDetailAlphaActivity.this, R.anim.redbag_in);
                        rl_redbag_anim.startAnimation(anim);
                        // Setting the status before bindOrderInfo is what sends the rebind into
                        // the paid-difference branch.
                        order.setDiff_status(3);
                        bindOrderInfo();
                    }
                });
    }

    /**
     * Created in a field initializer, so it is bound to the looper of the thread that constructs
     * the activity, the main thread, and its handling may touch views.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // PayResult splits the raw SDK string. Only resultStatus decides the branch;
                    // resultInfo is not used.
                    PayResult payResult = new PayResult((String) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // On '9000' an analytics event with the sn and goods id is sent before the
                        // server confirmation.
                        Map<String, String> map = new HashMap<>();
                        map.put("sn", sn);
                        map.put("goods_id", order.getDid() + "");
                        BaseApplication.getInstance().sendAnalyticsMessage("OrderDetailAlpha", map, PrefsStore.getLastTwoPage());
                        queryPay(order.getSn());
                    } else {
                        // "8000"代表支付结果还在等待确认
                        if (TextUtils.equals(resultStatus, "8000")) {
                            // Only '8000' gets a toast; any other status other than '9000' ends
                            // here with nothing shown.
                            ToastUtil.showAtCenter(OrderDetailAlphaActivity.this, "支付结果确认中", Toast.LENGTH_SHORT);

                        }
                    }
                    break;
                }
                case SDK_DIFF_PAY_FLAG: {
                    PayResult payResult = new PayResult((String) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // Only a paid answer shows the dialog; dismissing it reloads the whole
                        // order.
                        final PayDiffSuccessDialog payDiffSuccessDialog=new PayDiffSuccessDialog(OrderDetailAlphaActivity.this);
                        payDiffSuccessDialog.show();
                        payDiffSuccessDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                loadOrderInfo();
                            }
                        });
                        Map<String, String> map = new HashMap<>();
                        map.put("sn", sn);
                        map.put("goods_id", order.getDid() + "");
                        BaseApplication.getInstance().sendAnalyticsMessage("OrderDetailAlpha", map, PrefsStore.getLastTwoPage());
                        // queryDiffPay also rebinds the screen with difference status 3 once the
                        // server answers, independently of when the dialog is closed.
                        queryDiffPay(order.getSn());
                    } else {
                        // "8000"代表支付结果还在等待确认
                        if (TextUtils.equals(resultStatus, "8000")) {
                            ToastUtil.showAtCenter(OrderDetailAlphaActivity.this, "支付结果确认中", Toast.LENGTH_SHORT);

                        }
                    }
                    break;
                }
                default:
                    break;
            }
        };
    };

    /**
     * WeChat SDK handle created with no app id; onCreate and sendPayReq register the id before it
     * is used.
     */
    final IWXAPI msgApi = WXAPIFactory.createWXAPI(BaseApplication.getInstance(), null);

    /**
     * Fetches WeChat prepay parameters for sn. An already-paid answer goes to queryPay; otherwise
     * the five fields fill req and sendPayReq hands it to WeChat. A missing field throws before
     * anything is sent, and the exception is only printed.
     */
    private void WXPay() {
        new NetworkRequest.RequestBuilder().configDefault(HttpClient.get().url("https://www.shop.example/lsj/v2/pay/wechat?sn=" + sn)).build()
                .execute(new AuthAwareCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            org.json.JSONObject jsonObject = new org.json.JSONObject(response);
                            if ("OK".equals(jsonObject.optString("already_paid"))) {
                                queryPay(order.getSn());
                            } else {
                                String sign = jsonObject.getString("sign");
                                String prepayid = jsonObject.getString("prepayid");
                                String noncestr = jsonObject.getString("noncestr");
                                String timestamp = jsonObject.getString("timestamp");
                                String partnerid = jsonObject.getString("partnerid");

                                // Stores the order sn under the prepay id as its key; nothing in
                                // this class reads it back.
                                PrefsStore.putString(OrderDetailAlphaActivity.this,prepayid,order.getSn());
                                genPayReq(sign, prepayid, noncestr, timestamp, partnerid);
                                sendPayReq();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The spinner is hidden after every response, parsed or not, and in
                        // onError below together with a failure toast.
                        progress_view.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        super.onError(call, e, id);
                        ToastUtil.showAtCenter(OrderDetailAlphaActivity.this, "支付失败", Toast.LENGTH_SHORT);
                        progress_view.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Difference version of WXPay: asks with diffSn, confirms an already-paid answer through
     * queryDiffPay, and tags the request with extData 'diff'.
     */
    private void DiffWXPay() {
        new NetworkRequest.RequestBuilder().configDefault(HttpClient.get().url("https://www.shop.example/lsj/v3/pay/wechat_pay/pay_sn?sn=" + diffSn)).build()
                .execute(new AuthAwareCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            org.json.JSONObject jsonObject = new org.json.JSONObject(response);
                            if ("OK".equals(jsonObject.optString("already_paid"))) {
                                queryDiffPay(order.getSn());
                            } else {
                                String sign = jsonObject.getString("sign");
                                String prepayid = jsonObject.getString("prepayid");
                                String noncestr = jsonObject.getString("noncestr");
                                String timestamp = jsonObject.getString("timestamp");
                                String partnerid = jsonObject.getString("partnerid");

                                PrefsStore.putString(OrderDetailAlphaActivity.this,prepayid,order.getSn());
                                genPayReq(sign, prepayid, noncestr, timestamp, partnerid,"diff");
                                sendPayReq();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        progress_view.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        super.onError(call, e, id);
                        ToastUtil.showAtCenter(OrderDetailAlphaActivity.this, "支付失败", Toast.LENGTH_SHORT);
                        progress_view.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Marks WeChat as selected in the order popup; gotoAlipay below is its mirror, and both write
     * the payWayFlag that the difference popup shares.
     */
    private void gotoWXPay() {
        payWindow.alipay.setImageResource(R.mipmap.rb_img);
        payWindow.weixin.setImageResource(R.mipmap.shopcartchecked2);
        payWayFlag = ConfirmOrderActivity.WXPAY;
    }

    private void gotoAlipay() {
        payWindow.alipay.setImageResource(R.mipmap.shopcartchecked2);
        payWindow.weixin.setImageResource(R.mipmap.rb_img);
        payWayFlag = ConfirmOrderActivity.ALIPAY;
    }

    /**
     * Fills the shared req in place with the server's prepay fields and a fixed packageValue.
     * extData is not touched here, so it keeps any value set earlier.
     */
    private void genPayReq(String sign, String prepayId, String nonceStr, String timeStamp, String partnerid) {
        req.appId = "YOUR_WECHAT_APP_ID";
        req.packageValue = "Sign=WXPay";
        req.partnerId = partnerid;
        req.prepayId = prepayId;
        req.nonceStr = nonceStr;
        req.timeStamp = timeStamp;
        req.sign = sign;
    }

    /**
     * Same fill as the five-argument form, plus extData.
     */
    private void genPayReq(String sign, String prepayId, String nonceStr, String timeStamp, String partnerid,String extData) {
        req.appId = "YOUR_WECHAT_APP_ID";
        req.packageValue = "Sign=WXPay";
        req.partnerId = partnerid;
        req.prepayId = prepayId;
        req.nonceStr = nonceStr;
        req.timeStamp = timeStamp;
        req.sign = sign;
        req.extData = extData;
    }


    /**
     * Registers again, sends req to WeChat and closes this activity at once, so nothing in this
     * class receives the WeChat payment result.
     */
    private void sendPayReq() {
        msgApi.registerApp("YOUR_WECHAT_APP_ID");
        msgApi.sendReq(req);
        finish();
    }


    /**
     * Requests recommended goods for this order and rebuilds recommend_container; an empty list
     * also hides the guess title.
     */
    private void loadRecommendGoods() {
        new NetworkRequest.RequestBuilder().configDefault(HttpClient.get().url("https://www.shop.example/lsj/v2/order/recommend?sn=" + sn)).build().execute(new AuthAwareCallback() {
            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                List<TopicDetailInfo.TopicGoodsList.TopicGoodsItem> topicGoodsItems = JSONObject.parseArray(response, TopicDetailInfo.TopicGoodsList.TopicGoodsItem.class);
                if(topicGoodsItems.size() == 0) {
                    tv_guess.setVisibility(View.GONE);
                }
                // Old cells are removed first so repeated loads from onResume don't stack
                // duplicates.
                recommend_container.removeAllViews();
                dealRecommendGoodsData(topicGoodsItems);
            }
        });
    }

    /**
     * Chooses left and right bottom-button actions from status and sub-status and stores each
     * choice for rightBtnAction or leftBtnAction. Statuses 0, 6, 8, 10 and 11 hide both buttons; 3
     * and 7 show pay; 4 depends on need_idcard and the sub-status; 5 shows only a review button on
     * the left. Any other status changes nothing.
     */
    private void showBottomStatus(int status, int sub_status) {
        switch (status) {
            case 0:
            case 6:
            case 8:
            case 10:
            case 11:
                tv_bottom_left_btn.setVisibility(View.GONE);
                tv_bottom_right_btn.setVisibility(View.GONE);
                break;

            case 3:
            case 7:
                rightBtnFlag = PAY;
                tv_bottom_right_btn.setVisibility(View.VISIBLE);
                tv_bottom_right_btn.setText("立即支付");
                break;

            case 4:
                if (order.getNeed_idcard() == 1) {
                    rightBtnFlag = UPLOADCARD;
                    tv_bottom_right_btn.setVisibility(View.VISIBLE);
                    tv_bottom_right_btn.setText("上传身份证");
                } else {
                    tv_bottom_right_btn.setVisibility(View.GONE);
                }

                // Under status 4, sub-status 1 or 6 adds cancel on the left, 7 or 9 turn the right
                // button into confirm receipt, and 3 shows logistics on the left and confirm on
                // the right. Confirm replaces the id-card upload set just above.
                switch (sub_status) {
                    case 1:
                    case 6:
                        leftBtnFlag = CANCEL;
                        tv_bottom_left_btn.setVisibility(View.VISIBLE);
                        tv_bottom_left_btn.setText("取消订单");
                        dealLeftBtn();
                        break;

                    case 7:
                    case 9:
                        rightBtnFlag = CONFIRM;
                        tv_bottom_right_btn.setVisibility(View.VISIBLE);
                        tv_bottom_right_btn.setText("确认收货");
                        break;

                    case 3:
                        rightBtnFlag = CONFIRM;
                        leftBtnFlag = LOGISTICS;
                        tv_bottom_right_btn.setVisibility(View.VISIBLE);
                        tv_bottom_left_btn.setVisibility(View.VISIBLE);
                        tv_bottom_left_btn.setText("查看物流");
                        tv_bottom_right_btn.setText("确认收货");
                        break;

                    default:
                        break;
                }
                break;

            case 5:
                leftBtnFlag = REMARK;
                tv_bottom_right_btn.setVisibility(View.GONE);
                tv_bottom_left_btn.setVisibility(View.VISIBLE);
                tv_bottom_left_btn.setText("去评价");
                dealLeftBtn();
                break;
        }

    }

    /**
     * Shows the bottom buttons this layout uses. Statuses 0, 6 and 12 hide the whole bar; 3 and 7
     * show only pay; 5 shows only review; 8, 10 and 11 hide every button but leave the bar; 4 goes
     * by sub-status. Other statuses leave every view as it was, and this method never makes
     * ll_bottom visible.
     */
    private void showBottomStatusNew(int status, int sub_status) {
        switch (status) {
            case 0:
            case 6:
            case 12:
                ll_bottom.setVisibility(View.GONE);
                break;
            case 3:
            case 7:
                payfast.setVisibility(View.VISIBLE);
                uploadID.setVisibility(View.GONE);
                traceorder.setVisibility(View.GONE);
                surereceive.setVisibility(View.GONE);
                paycancel.setVisibility(View.GONE);
                payremark.setVisibility(View.GONE);
                break;

            // Under status 4 the id-card button follows need_idcard == 1 in each listed
            // sub-status. 1 or 6 add cancel; 3 adds trace and confirm receipt; 7 or 9 add confirm
            // receipt; 2 or 4 show nothing else and hide the bar when no id card is needed; any
            // other sub-status hides the bar.
            case 4:
                switch (sub_status) {
                    case 1:
                    case 6:
                        if (order.getNeed_idcard() == 1) {
                            uploadID.setVisibility(View.VISIBLE);
                        } else {
                            uploadID.setVisibility(View.GONE);
                        }
                        payfast.setVisibility(View.GONE);
                        traceorder.setVisibility(View.GONE);
                        surereceive.setVisibility(View.GONE);
                        paycancel.setVisibility(View.VISIBLE);
                        payremark.setVisibility(View.GONE);
                        break;

                    case 2:
                    case 4:
                        if (order.getNeed_idcard() == 1) {
                            uploadID.setVisibility(View.VISIBLE);
                        } else {
                            uploadID.setVisibility(View.GONE);
                            ll_bottom.setVisibility(View.GONE);

                        }
                        payfast.setVisibility(View.GONE);
                        traceorder.setVisibility(View.GONE);
                        surereceive.setVisibility(View.GONE);
                        paycancel.setVisibility(View.GONE);
                        payremark.setVisibility(View.GONE);
                        break;


                    case 3:
                        if (order.getNeed_idcard() == 1) {
                            uploadID.setVisibility(View.VISIBLE);
                        } else {
                            uploadID.setVisibility(View.GONE);
                        }
                        payfast.setVisibility(View.GONE);
                        traceorder.setVisibility(View.VISIBLE);
                        surereceive.setVisibility(View.VISIBLE);
                        paycancel.setVisibility(View.GONE);
                        payremark.setVisibility(View.GONE);
                        break;

                    case 7:
                    case 9:
                        if (order.getNeed_idcard() == 1) {
                            uploadID.setVisibility(View.VISIBLE);
                        } else {
                            uploadID.setVisibility(View.GONE);
                        }
                        payfast.setVisibility(View.GONE);
                        traceorder.setVisibility(View.GONE);
                        surereceive.setVisibility(View.VISIBLE);
                        paycancel.setVisibility(View.GONE);
                        payremark.setVisibility(View.GONE);
                        break;

                    default:
                        ll_bottom.setVisibility(View.GONE);
                        break;
                }
                break;

            case 5:
                payfast.setVisibility(View.GONE);
                uploadID.setVisibility(View.GONE);
                traceorder.setVisibility(View.GONE);
                surereceive.setVisibility(View.GONE);
                paycancel.setVisibility(View.GONE);
                payremark.setVisibility(View.VISIBLE);
                break;
            case 8:
            case 10:
            case 11:
                payfast.setVisibility(View.GONE);
                uploadID.setVisibility(View.GONE);
                traceorder.setVisibility(View.GONE);
                surereceive.setVisibility(View.GONE);
                paycancel.setVisibility(View.GONE);
                payremark.setVisibility(View.GONE);
                break;
        }
    }


    /**
     * 订单状态文案
     *
     * @return
     */
    public String setStatus() {
        // The combined status number is turned into a string and mapped to a label by
        // OrderListAdapter.setStatus. Four labels are reworded for this screen and either hide or
        // drive the countdown; any other label is returned unchanged, with countdownView left as
        // it is.
        String status = OrderListAdapter.setStatus(order.getCombin_status() + "");
        String res = status;
        switch (status) {
            case "已支付":
                res = "付款成功，等待买手下单";
                countdownView.setVisibility(View.GONE);
                break;

            case "买手已下单":
                res = "买手已下单，等待商家发货";
                countdownView.setVisibility(View.GONE);
                break;

            case "正在退款":
                res = "正在退款中：预计1~3个工作日到账";
                countdownView.setVisibility(View.GONE);
                break;

            case "待支付":
                // Example: end_time 1,000,000 with now 1,000,500 gives '超时未支付', and now 999,000
                // gives '待支付，剩余' with the countdown started at 1,000. dealCountTime runs in both
                // cases.
                res = System.currentTimeMillis() > order.getEnd_time() ? "超时未支付" : "待支付，剩余";
                dealCountTime();
                break;
        }
        return res;
    }

    /**
     * Shows the timeout text and hides the countdown; called when the end time has already passed
     * and when the countdown finishes.
     */
    private void setEndTime() {
        tv_status.setText("超时未支付");
        countdownView.setVisibility(View.GONE);
    }

    /**
     * Shows the countdown and starts it from end_time minus the current time; when the end has
     * already passed, setEndTime runs first and hides it.
     */
    private void dealCountTime() {
        countdownView.setVisibility(View.VISIBLE);
        long nowTime = (System.currentTimeMillis());
        long endTime = (order.getEnd_time());
        if (nowTime > endTime) {
            setEndTime();
        }
        countdownView.start((endTime - nowTime));
        // When the countdown reaches zero the status changes to the timeout text without reloading
        // the order.
        countdownView.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
            @Override
            public void onEnd(CountdownView cv) {
                setEndTime();
            }
        });
    }

    /**
     * Posts the receipt confirmation for sn; on an answer it broadcasts an order refresh and opens
     * the review screen. Only onResponse is overridden, so a failed request goes to the base
     * callback and the review screen does not open.
     */
    private void confirmReceive(String sn) {
        new NetworkRequest.RequestBuilder().configDefault(HttpClient.post().addParams("sn", sn).url("https://www.shop.example/lsj/v1/order/receipt")).build()
                .execute(new AuthAwareCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        EventBus.getDefault().post(new OrderRefreshEvent());
                        commentOrder();
                    }
                });
    }

    /**
     * Passes order and disclosure as extras, so both must already be loaded.
     */
    private void commentOrder() {
        Intent intent = new Intent(this, OrderRemarkActivity.class);
        intent.putExtra("order", order);
        intent.putExtra("disclosure", disclosure);
        startActivity(intent);
    }

    /**
     * The bottom cancel button and the difference block's cancel button both open this screen with
     * the sn.
     */
    private void cancelOrder() {
        Intent intent = new Intent(this, OrderCancelActivity.class);
        intent.putExtra("sn", sn);
        startActivity(intent);
    }

    private void gotoIdCardList(String sn) {
        Intent intent = new Intent(this, IDCardActivity.class);
        intent.putExtra("sn", sn);
        startActivity(intent);
    }

    /**
     * Reloads on every return to this screen, including the first start, so changes made on the
     * cancel, id-card or review screens appear here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadOrderInfo();
    }

    /**
     * Puts goods two per RecommendGoodsCell in list order, leaving out an odd last item. Example:
     * 5 items give two cells, from items 0-1 and 2-3, and item 4 is not shown; 0 or 1 item adds
     * nothing.
     */
    private void dealRecommendGoodsData(List<TopicDetailInfo.TopicGoodsList.TopicGoodsItem> topicGoodsList) {
        for (int i = 0; i < topicGoodsList.size() / 2; i++) {
            List<TopicDetailInfo.TopicGoodsList.TopicGoodsItem> list = new ArrayList<>();
            RecommendGoodsCell recommendGoodsCell = new RecommendGoodsCell(this);
            list.add(topicGoodsList.get(i * 2));
            list.add(topicGoodsList.get(i * 2 + 1));
            recommendGoodsCell.bindValue(list);
            recommend_container.addView(recommendGoodsCell);
        }
    }

    /**
     * When the right button is not on screen, the left one moves to the parent's right edge,
     * centred vertically, at 95 by 30 dp with a 15 dp right margin, so a lone button sits where
     * the right one would be. isShown is also false when any ancestor is hidden.
     */
    private void dealLeftBtn() {
        if (tv_bottom_right_btn.isShown()) {
            return;
        }

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(AppUtils.dipToPX(this, 95), AppUtils.dipToPX(this, 30));
        params.rightMargin = AppUtils.dipToPX(this, 15);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        tv_bottom_left_btn.setGravity(Gravity.CENTER);
        tv_bottom_left_btn.setLayoutParams(params);
    }


    /**
     * Fetches the red-bag share data once, at creation. Until it answers, shareBean stays null and
     * shareWechat refuses to share; a failure leaves it null for the life of this activity.
     */
    private void getRedbagInfo() {
        new NetworkRequest.RequestBuilder().configDefault(HttpClient.post().url("https://www.shop.example/lsj/v2/coupon/share?sn=" + sn)).build()
                .execute(new AuthAwareCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        super.onResponse(response, id);
                        shareBean = JSONObject.parseObject(response, ShareBean.class);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        super.onError(call, e, id);
                    }
                });
    }

    /**
     * 打开七鱼客服
     */
    private void initQiYuConfig() {
        // Configures the customer-service helper before opening its chat screen with the shop's
        // title.
        QiYuSupport.initConfig(this);
        QiYuSupport.startQiYuActivity(this, "", "示例商城客服");
    }

    /**
     * Lets the one-cent tips overlay appear at most once per activity instance; loadOrderInfo
     * clears it on first display.
     */
    private boolean isTipsIconShow = true;

    /**
     * Overrides the inherited share hook to send a WeChat mini-program card for this order's red
     * bag, built from shareBean. The thumbnail is downloaded on the calling thread, and any
     * failure falls back to the bundled share_redbag image. The request goes out through the
     * inherited api with a transaction id from buildTransaction.
     */
    @Override
    public void shareWechat() {
        if (shareBean == null) {
            ToastUtil.showAtCenter(OrderDetailAlphaActivity.this, "正在获取数据中..");
            return;
        }
        WXMiniProgramObject miniProgramObject = new WXMiniProgramObject();
        miniProgramObject.webpageUrl = "https://www.shop.example/activitys/clickRed?sn="+sn; // 兼容低版本的网页链接
        miniProgramObject.userName = "YOUR_MINI_PROGRAM_ID";     // 小程序原始id
        // The mini-program path carries the sn and the luckiest mark from the share info.
        miniProgramObject.path = "/pages/redEnvelopes?sn="+sn + "&luckest=" + shareBean.getShare_info().getLuckiest_mark();            //小程序页面路径；
        WXMediaMessage msg = new WXMediaMessage(miniProgramObject);
        msg.title = shareBean.getShare_info().getTitle();                    // 小程序消息title
        msg.description = shareBean.getShare_info().getContent();         // 小程序消息desc
        byte[] imageByte = null;
        try {
            // Asks for the share image with a resize query for a 250 by 250 pixel version, with
            // 5-second connect and read timeouts.
            URL url = new URL(shareBean.getShare_info().getImg_url() + "?x-oss-process=image/resize,m_mfit,h_250,w_250");
            HttpURLConnection connection;
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setRequestMethod("GET");
            connection.setUseCaches(false);
            connection.connect();
            // Any exception here, a timeout included, leaves imageByte null and falls through to
            // the bundled image.
            imageByte = AppUtils.readStream(connection.getInputStream());
        } catch (Exception e) {

        }
        if (imageByte != null) {
            msg.thumbData = imageByte;
        } else {
            Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.share_redbag);
            msg.thumbData = AppUtils.comBitmapOption(bmp);                      // 小程序消息封面图片
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // share_type is written again even when redbag_send already set it, so every path into
        // shareWechat tags the share as a red bag.
        PrefsStore.putString(OrderDetailAlphaActivity.this, "share_type", "red_bag");
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;  // 分享到会话
        api.sendReq(req);
    }
}
