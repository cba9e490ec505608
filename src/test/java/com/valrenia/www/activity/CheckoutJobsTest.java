/*
 * Drives the checkout and payment screens end to end under Robolectric against the backend that
 * AppTestSupport holds, with a fresh signed-in user in every test. Each test builds its data
 * through backend calls and opens a screen by handing a shop link to JumpRouter, then launching
 * the intent it started. It then clicks views and polls with waitFor until texts, toasts, popups
 * or server records match. The payment hosts are played by helpers: Alipay answers are posted
 * straight to a screen's mHandler, and WeChat answers are sent as the intent that starts
 * WXPayEntryActivity. The backend's records are read and changed by reflection on its shared
 * state, under that object's lock. Started intents come from one queue that waitForStart and
 * startedOf consume, dropping those of other screens.
 */
package com.valrenia.www.activity;

import static com.valrenia.www.AppTestSupport.callBackendForJson;
import static com.valrenia.www.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.valrenia.www.AppTestSupport;
import com.valrenia.www.BaseApplication;
import com.valrenia.www.R;
import com.valrenia.www.util.JumpRouter;
import com.valrenia.www.util.PrefsStore;
import com.valrenia.www.wxapi.WXPayEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Checkout and payment. Each test signs in a new user of its own and
 * makes the orders it needs. WeChat and Alipay can't run here: the app runs up to their part (the
 * PayReq sent, the Alipay SDK called) and the test plays their answer as they deliver it; where
 * the payment host would tell the backend that money came in, the test does that too.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckoutJobsTest {

    /**
     * One shared client, used by uploadIdCard for its multipart form; every other backend call
     * goes through callBackendForJson.
     */
    private static final OkHttpClient HTTP = new OkHttpClient();
    /**
     * Prefix of the shop links the tests open: the jump type and sn are appended, as in ORDER_LINK
     * + "confirmOrder&sn=" + sn, and openLink hands the whole link to JumpRouter.
     */
    private static final String ORDER_LINK = "https://url.shop.example/?jumpType=";

    @Before
    public void setUp() {
        // Touches the backend before each test step; the URL it returns is only needed later in
        // uploadIdCard, so it is dropped here.
        AppTestSupport.backend();
    }

    // ------------------------------------------------------------------ the jobs

    /** The confirm-order link shows the order; with coins and a remark it is submitted (the server keeps address, coins, remark), then the payment starts. */
    @Test
    public void confirmOrderSubmitsTheOrder() throws Exception {
        String token = newUser();
        // The address id is kept to check at the end that the submitted order points at it.
        int address = addAddress(token, "李雷", "浙江省");
        // The balance is above the 3200 coins the order is asserted to use at the end.
        giveCoins(token, 5000);
        final String sn = newOrder(token, 5009, 1);
        // Opens the confirm screen through a shop link, so JumpRouter's routing of
        // jumpType=confirmOrder is part of what is tested.
        Activity confirm = openLink(ORDER_LINK + "confirmOrder&sn=" + sn);
        // Waits for the goods title, which shows once the order has loaded; the text checks below
        // read the same screen.
        waitForText(confirm, "金龙鱼 东北大米 5kg");
        List<String> texts = AppTestSupport.visibleTexts(confirm.getWindow().getDecorView());
        // Name and phone share one text view joined by a tab, so the exact string with \t is
        // matched.
        assertTrue(texts.toString(), texts.contains("李雷\t13900000000"));
        // ¥32.9 is the price before coins. After the switch it drops to ¥0.9, matching the 3200
        // coins asserted on the server record: 32.9 - 32.0 = 0.9.
        assertTrue(texts.toString(), texts.contains("¥32.9"));

        // Coins: the switch asks first, then the order is priced with them.
        confirm.findViewById(R.id.price_cell3).findViewById(R.id.switchButton).performClick();
        // The coin switch opens a confirm dialog first; the price only changes after its confirm
        // button is clicked.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
        waitForText(confirm, "¥0.9");

        ((EditText) confirm.findViewById(R.id.note)).setText("请用纸箱");
        // Submit shows the payment popup rather than paying at once; the popup's confirm button
        // starts the payment, and Alipay is used because the WeChat button is not clicked.
        confirm.findViewById(R.id.tv_submit).performClick();
        PopupWindow payment = latestPopup();
        assertTrue(payment.isShowing());
        payment.getContentView().findViewById(R.id.btn__oderform_ok).performClick();
        // Polls the server record until buy_status reaches 2, since the request made by the click
        // lands later than the click itself.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return serverOrder(sn).getIntValue("buy_status") == 2;
            }
        });
        // Read once after the wait, so every assertion below checks the same record state.
        JSONObject order = serverOrder(sn);
        assertEquals("请用纸箱", order.getString("remark"));
        assertEquals(address, order.getIntValue("address_id"));
        assertEquals(3200, order.getIntValue("coin_used"));
        // status 7 here, unlike the 4 that a free order gets in freeOrderNeedsNoPayment and that
        // hostPays sets.
        assertEquals(7, order.getIntValue("status"));
        assertFalse(payment.isShowing());
        // Waits until the checkout's pay thread has started before the real SDK call is let
        // finish.
        waitForAlipayCall((ConfirmOrderActivity) confirm);
        // Lets the SDK call that was really started end, and its answer be handled, before the
        // test returns.
        alipayFinishes();
    }

    /** Coins switched off stay off when the order is priced again (here after the address picker). */
    @Test
    public void coinsSwitchedOffStayOff() throws Exception {
        String token = newUser();
        addAddress(token, "李雷", "浙江省");
        giveCoins(token, 5000);
        String sn = newOrder(token, 5009, 1);
        final ConfirmOrderActivity confirm = (ConfirmOrderActivity) openLink(ORDER_LINK + "confirmOrder&sn=" + sn);
        waitForText(confirm, "金龙鱼 东北大米 5kg");
        // The same switch view is clicked twice: first on, confirmed through the dialog, then off,
        // where the test clicks no dialog.
        View coins = confirm.findViewById(R.id.price_cell3).findViewById(R.id.switchButton);
        coins.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
        // Waits for the total priced with coins; tv_total is compared after trim().
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "¥0.9".equals(text(confirm, R.id.tv_total).trim());
            }
        });
        // Switching off needs no confirm click: the total returns to ¥32.9.
        coins.performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "¥32.9".equals(text(confirm, R.id.tv_total).trim());
            }
        });

        // Picking an address makes the screen price the order again, which is the moment the coin
        // choice is checked to survive.
        confirm.findViewById(R.id.order_receiver).performClick();
        // pick checks that the intent started for a result targets AddressActivity before
        // launching it.
        Activity addresses = pick(confirm, AddressActivity.class);
        waitForText(addresses, "李雷 13900000000");
        // Address rows join name and phone with a space, unlike the tab on the confirm screen.
        clickRow(addresses, "李雷 13900000000");
        // Feeds the picker's result code and data back into the confirm screen.
        returnResult(confirm, addresses);
        // Waits for the loading layer to go, so the total read next comes from the new pricing and
        // not from the old text.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return confirm.findViewById(R.id.layout_loading).getVisibility() == View.GONE;
            }
        });
        // Still ¥32.9 and not ¥0.9: the coins stay off after the re-pricing.
        assertEquals("¥32.9", text(confirm, R.id.tv_total).trim());
    }

    /** The address and ID-card pickers fill the order; a recipient unlike the card's name is asked about. */
    @Test
    public void pickersFillTheOrder() throws Exception {
        String token = newUser();
        addAddress(token, "李雷", "浙江省");
        // The second address is the one to be picked; its id is checked on the server record at
        // the end.
        int second = addAddress(token, "韩梅梅", "上海市");
        // The card's full name differs from the picked recipient's name, which is what makes
        // submit ask first.
        final int card = uploadIdCard(token, "韩梅");
        // This item makes the confirm screen ask for an ID card ("请上传身份证"), unlike 5009 in the
        // coin tests.
        final String sn = newOrder(token, 5004, 1);
        ConfirmOrderActivity confirm = (ConfirmOrderActivity) openLink(ORDER_LINK + "confirmOrder&sn=" + sn);
        waitForText(confirm, "请上传身份证");
        // Before any pick the first address added is shown.
        assertEquals("李雷\t13900000000", text(confirm, R.id.tv_name));

        confirm.findViewById(R.id.order_receiver).performClick();
        Activity addresses = pick(confirm, AddressActivity.class);
        waitForText(addresses, "韩梅梅 13900000000");
        clickRow(addresses, "韩梅梅 13900000000");
        returnResult(confirm, addresses);
        // The new recipient on the confirm screen shows the address pick came back.
        waitForText(confirm, "韩梅梅\t13900000000");

        confirm.findViewById(R.id.container_idcard).performClick();
        Activity cards = pick(confirm, IDCardActivity.class);
        waitForText(cards, "韩梅");
        clickRow(cards, "韩梅");
        returnResult(confirm, cards);
        // The card row shows the name and the card number masked: of "330102199001011234" the
        // first 4 and last 4 digits stay and the 10 between become stars.
        waitForText(confirm, "韩梅\t3301**********1234");

        // Submit first shows the question about the mismatched name; the payment popup only
        // follows its confirm.
        confirm.findViewById(R.id.tv_submit).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertTrue(((TextView) ask.findViewById(R.id.dialog_exchange_tip_msg)).getText().toString().contains("「身份证姓名」"));
        ask.findViewById(R.id.dialog_confirm).performClick();
        PopupWindow payment = latestPopup();
        assertTrue(payment.isShowing());
        // Marks WeChat as installed so the WeChat button is accepted; while it is false the
        // not-installed toast shows instead, as unpaidAnswersTakeTheUnpaidPath checks.
        BaseApplication.sIsWXAppInstalledAndSupported = true;
        payment.getContentView().findViewById(R.id.ll_wxpay_btn).performClick();
        // Pays by WeChat here, but only the server record is checked, not any WeChat answer.
        payment.getContentView().findViewById(R.id.btn__oderform_ok).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return serverOrder(sn).getIntValue("buy_status") == 2;
            }
        });
        // Both ids must be the picked ones, not the first address or an empty card.
        assertEquals(second, serverOrder(sn).getIntValue("address_id"));
        assertEquals(card, serverOrder(sn).getIntValue("idcard_id"));
    }

    /** A red packet that covers the whole price makes the order free: submitted at once, no payment, the order opens. */
    @Test
    public void freeOrderNeedsNoPayment() throws Exception {
        String token = newUser();
        addAddress(token, "李雷", "浙江省");
        // A 40 yuan red packet with min_price 0, more than the ¥32.9 price of the same item, so
        // the total becomes ¥0.
        String code = giveCoupon(token, 40);
        final String sn = newOrder(token, 5009, 1);
        ConfirmOrderActivity confirm = (ConfirmOrderActivity) openLink(ORDER_LINK + "confirmOrder&sn=" + sn);
        // The red-packet row counts usable packets; one is expected, the one just added.
        waitForText(confirm, "有1红包可用");

        // price_cell2 is the row that starts the red-packet picker for a result.
        confirm.findViewById(R.id.price_cell2).performClick();
        Activity coupons = pick(confirm, CanuseRedbagActivity.class);
        waitForText(coupons, "40");
        clickRow(coupons, "40");
        returnResult(confirm, coupons);
        // The discount shows the packet's full 40 even though the price is lower, while the total
        // stops at ¥0.
        waitForText(confirm, "-¥ 40");
        assertEquals("¥0", text(confirm, R.id.tv_total).trim());

        // With nothing to pay, submit goes straight to the order detail with no payment popup.
        confirm.findViewById(R.id.tv_submit).performClick();
        Intent detail = waitForStart(OrderDetailAlphaActivity.class);
        assertEquals(sn, detail.getStringExtra(OrderDetailActivity.SN));
        // getLatestPopupWindow is null: no popup was shown at all in this test.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        JSONObject order = serverOrder(sn);
        // The free order gets status 4, the value hostPays also sets, and the packet's code is
        // stored on the order.
        assertEquals(4, order.getIntValue("status"));
        assertEquals(code, order.getString("coupon_code"));
    }

    /** Alipay says paid: the app tells the backend (pay_succeed) and opens the order. */
    @Test
    public void alipayPaidAnswerOpensTheOrder() throws Exception {
        String token = newUser();
        addAddress(token, "李雷", "浙江省");
        String sn = newOrder(token, 5009, 1);
        final ConfirmOrderActivity confirm = (ConfirmOrderActivity) openLink(ORDER_LINK + "confirmOrder&sn=" + sn);
        waitForText(confirm, "金龙鱼 东北大米 5kg");
        confirm.findViewById(R.id.tv_submit).performClick();
        // Alipay is the method whenever the WeChat button is not clicked.
        latestPopup().getContentView().findViewById(R.id.btn__oderform_ok).performClick();
        waitForAlipayCall(confirm);

        // Delivers a 9000 result as if the SDK had returned it to the pay thread; SDK_PAY_FLAG
        // names the screen's own message code.
        alipayAnswers(confirm, "SDK_PAY_FLAG", "9000");
        Intent detail = waitForStart(OrderDetailAlphaActivity.class);
        assertEquals(sn, detail.getStringExtra(OrderDetailActivity.SN));
        assertTrue(detail.getBooleanExtra(OrderDetailAlphaActivity.REDBIG, false));
        // paid_notice appears on the server record once the app has reported the payment.
        assertTrue(serverOrder(sn).containsKey("paid_notice"));
        alipayFinishes();
    }

    /** WeChat Pay from the order's "pay now": the PayReq goes out, WeChat's paid answer reaches WXPayEntryActivity, which reports it and opens the order. */
    @Test
    public void wechatPaidAnswerOpensTheOrder() throws Exception {
        String token = newUser();
        int address = addAddress(token, "李雷", "浙江省");
        // An order already submitted to the address, so the detail screen shows it awaiting
        // payment.
        String sn = submittedOrder(token, 5009, address);
        BaseApplication.sIsWXAppInstalledAndSupported = true;
        final OrderDetailAlphaActivity detail = (OrderDetailAlphaActivity) openLink(ORDER_LINK + "orderDetail&sn=" + sn);
        waitForText(detail, "待支付，剩余");
        // payfast is the detail's pay-now button; it opens the same payment popup as checkout.
        detail.findViewById(R.id.payfast).performClick();
        PopupWindow payment = latestPopup();
        payment.getContentView().findViewById(R.id.ll_wxpay_btn).performClick();
        payment.getContentView().findViewById(R.id.btn__oderform_ok).performClick();
        // Waits for the detail screen to finish after the PayReq goes out; only then is its prepay
        // id looked up.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return detail.isFinishing();
            }
        });
        // The app keeps the prepay id as a preference key whose value is the sn, which is how
        // prepayIdOf finds it.
        String prepayId = prepayIdOf(sn);
        assertNotNull(prepayId);

        // errCode 0 with no extData: an order payment that succeeded.
        AppTestSupport.launch(wechatAnswers(prepayId, 0, null));
        Intent opened = waitForStart(OrderDetailAlphaActivity.class);
        assertEquals(sn, opened.getStringExtra(OrderDetailActivity.SN));
        assertTrue(serverOrder(sn).containsKey("paid_notice"));
    }

    /** The price difference: a trade is made, Alipay says paid, the dialog shows and the order reloads with it paid. */
    @Test
    public void payThePriceDifference() throws Exception {
        String token = newUser();
        int address = addAddress(token, "李雷", "浙江省");
        final String sn = submittedOrder(token, 5009, address);
        // The steps other parties take on the server: the order marked paid, then a difference of
        // 1000 fen asked.
        hostPays(sn);
        buyerAsksDifference(sn, 1000);
        final OrderDetailAlphaActivity detail = (OrderDetailAlphaActivity) openLink(ORDER_LINK + "orderDetail&sn=" + sn);
        // The difference of 1000 fen shows as ¥10.0 here and later as +10.0 in the total line.
        waitForText(detail, "买手已接单，待补差价");
        assertTrue(AppTestSupport.visibleTexts(detail.getWindow().getDecorView()).contains("差价：¥10.0"));

        detail.findViewById(R.id.go_pay_diff).performClick();
        // The difference popup is waited for rather than read at once, since it shows after a
        // delay.
        final PopupWindow diffPayment = waitForPopup();
        diffPayment.getContentView().findViewById(R.id.btn__diff_oderform_ok).performClick();
        // The Alipay answer is only posted once the popup has closed.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !diffPayment.isShowing();
            }
        });
        // SDK_DIFF_PAY_FLAG is the detail screen's message code for the difference payment,
        // separate from SDK_PAY_FLAG.
        alipayAnswers(detail, "SDK_DIFF_PAY_FLAG", "9000");
        // The paid dialog can be read right away because alipayAnswers already idled the main
        // looper.
        Dialog paid = ShadowDialog.getLatestDialog();
        assertTrue(paid.isShowing());
        waitForText(detail, "已补差价");

        // Alipay tells the backend the difference came in; closing the dialog reloads the order.
        serverPut(sn, "diff_status", 3);
        paid.findViewById(R.id.confirm).performClick();
        // The total line now adds the 10.0 difference to the 32.9 price.
        waitForText(detail, "¥ 32.9+10.0差价");
        assertTrue(AppTestSupport.visibleTexts(detail.getWindow().getDecorView()).contains("买手已接单，已补差价"));
        alipayFinishes();
    }

    /** The difference paid by WeChat (extData "diff"): WXPayEntryActivity shows the dialog, reports the payment, then opens the order. */
    @Test
    public void wechatPaysTheDifference() throws Exception {
        String token = newUser();
        int address = addAddress(token, "李雷", "浙江省");
        final String sn = submittedOrder(token, 5009, address);
        hostPays(sn);
        // 500 fen this time; the amount is not checked on screen in this test.
        buyerAsksDifference(sn, 500);
        BaseApplication.sIsWXAppInstalledAndSupported = true;
        final OrderDetailAlphaActivity detail = (OrderDetailAlphaActivity) openLink(ORDER_LINK + "orderDetail&sn=" + sn);
        waitForText(detail, "买手已接单，待补差价");
        detail.findViewById(R.id.go_pay_diff).performClick();
        PopupWindow diffPayment = waitForPopup();
        diffPayment.getContentView().findViewById(R.id.ll_diff_wxpay_btn).performClick();
        diffPayment.getContentView().findViewById(R.id.btn__diff_oderform_ok).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return detail.isFinishing();
            }
        });

        // extData "diff" marks the answer as the difference payment, so WXPayEntryActivity shows
        // the dialog instead of opening the order at once.
        AppTestSupport.launch(wechatAnswers(prepayIdOf(sn), 0, "diff"));
        Dialog paid = ShadowDialog.getLatestDialog();
        assertTrue(paid.isShowing());
        // The difference report reaches the server later than the launch, so its key is polled.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return serverOrder(sn).containsKey("diff_paid_notice");
            }
        });
        // Closing the dialog is what opens the order detail.
        paid.findViewById(R.id.confirm).performClick();
        Intent opened = waitForStart(OrderDetailAlphaActivity.class);
        assertEquals(sn, opened.getStringExtra(OrderDetailActivity.SN));
    }

    // ------------------------------------------------------------------ rules and error paths

    /** The checks before paying, each stopping with its message: address, excluded area, ID card, agreement, seckill stock. */
    @Test
    public void checkoutChecks() throws Exception {
        String token = newUser();
        // A new user with no address: submit stops at the first check.
        assertEquals("请填写地址信息", submitAndToast(newOrder(token, 5009, 1), false));

        // With only this address, submitting item 5001 stops at the area check.
        addAddress(token, "李雷", "新疆维吾尔自治区");
        assertEquals("抱歉，您所选的地区无货!", submitAndToast(newOrder(token, 5001, 1), false));

        int home = addAddress(token, "李雷", "浙江省");
        // Makes the later address the primary one, so the next orders stop using the excluded-area
        // address.
        callBackendForJson("PUT", "/lsj/v1/user/address/" + home + "/set_primary", token, "");
        // Address and area now pass, so this item stops at the missing ID card.
        assertEquals("请上传身份证信息", submitAndToast(newOrder(token, 5004, 1), false));
        // untick clicks the agreement row, turning it off; the other tests submit without touching
        // it.
        assertEquals("请先同意代买服务协议", submitAndToast(newOrder(token, 5009, 1), true));
        // Quantity 6 of item 5005 is refused with the sold-out message.
        assertEquals("商品抢光啦，下次早点来抢！", submitAndToast(newOrder(token, 5005, 6), false));
    }

    /** Answers other than paid: the checkout's unpaid path (PayFailedActivity: pay again, my orders), WeChat cancelled or failed, Alipay still confirming, WeChat missing. */
    @Test
    public void unpaidAnswersTakeTheUnpaidPath() throws Exception {
        String token = newUser();
        int address = addAddress(token, "李雷", "浙江省");
        String sn = newOrder(token, 5009, 1);
        ConfirmOrderActivity confirm = (ConfirmOrderActivity) openLink(ORDER_LINK + "confirmOrder&sn=" + sn);
        waitForText(confirm, "金龙鱼 东北大米 5kg");
        confirm.findViewById(R.id.tv_submit).performClick();
        latestPopup().getContentView().findViewById(R.id.ll_wxpay_btn).performClick();
        // The install flag is false at this point, as the toast shows, so Alipay stays the method.
        assertEquals("微信客户端未安装，请确认", ShadowToast.getTextOfLatestToast());
        latestPopup().getContentView().findViewById(R.id.btn__oderform_ok).performClick();
        waitForAlipayCall(confirm);
        // A result other than paid ends at PayFailedActivity, carrying the sn.
        alipayAnswers(confirm, "SDK_PAY_FLAG", "6001");
        Intent failed = waitForStart(PayFailedActivity.class);
        assertEquals(sn, failed.getStringExtra(OrderDetailActivity.SN));
        // Lets the real SDK call end before checking that no order detail was started by it.
        alipayFinishes();
        // startedOf drains the started queue, so this also proves no detail screen came from the
        // failed answer or the ended SDK call.
        assertNull(startedOf(OrderDetailAlphaActivity.class));

        // The same intent is launched twice so each of the two buttons is tried on a fresh screen.
        Activity payFailed = AppTestSupport.launch(failed);
        payFailed.findViewById(R.id.payAgain).performClick();
        assertEquals(sn, waitForStart(OrderDetailAlphaActivity.class).getStringExtra(OrderDetailActivity.SN));
        payFailed = AppTestSupport.launch(failed);
        payFailed.findViewById(R.id.myorder).performClick();
        assertNotNull(waitForStart(OrderListNewActivity.class));

        // WeChat, from the order's "pay now": the user cancels in WeChat.
        String other = submittedOrder(token, 5009, address);
        BaseApplication.sIsWXAppInstalledAndSupported = true;
        final OrderDetailAlphaActivity detail = (OrderDetailAlphaActivity) openLink(ORDER_LINK + "orderDetail&sn=" + other);
        waitForText(detail, "待支付，剩余");
        detail.findViewById(R.id.payfast).performClick();
        latestPopup().getContentView().findViewById(R.id.ll_wxpay_btn).performClick();
        latestPopup().getContentView().findViewById(R.id.btn__oderform_ok).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return detail.isFinishing();
            }
        });
        // errCode -2: cancel toast, then the unpaid path, and no payment is reported to the
        // server.
        AppTestSupport.launch(wechatAnswers(prepayIdOf(other), -2, null));
        assertEquals("您已取消支付", ShadowToast.getTextOfLatestToast());
        assertEquals(other, waitForStart(PayFailedActivity.class).getStringExtra(OrderDetailActivity.SN));
        assertFalse(serverOrder(other).containsKey("paid_notice"));

        // An error answer (neither paid nor cancelled) takes the unpaid path too.
        Activity entry = AppTestSupport.launch(wechatAnswers(prepayIdOf(other), -1, null));
        assertEquals(other, waitForStart(PayFailedActivity.class).getStringExtra(OrderDetailActivity.SN));
        assertTrue(entry.isFinishing());
    }

    /** Alipay still confirming ("8000"), or the SDK's own unpaid answer: no "paid" dialog, the difference stays to pay. */
    @Test
    public void unpaidDifferenceShowsNoPaidDialog() throws Exception {
        String token = newUser();
        int address = addAddress(token, "李雷", "浙江省");
        String sn = submittedOrder(token, 5009, address);
        hostPays(sn);
        buyerAsksDifference(sn, 1000);
        OrderDetailAlphaActivity detail = (OrderDetailAlphaActivity) openLink(ORDER_LINK + "orderDetail&sn=" + sn);
        waitForText(detail, "买手已接单，待补差价");
        detail.findViewById(R.id.go_pay_diff).performClick();
        final PopupWindow diffPayment = waitForPopup();
        diffPayment.getContentView().findViewById(R.id.btn__diff_oderform_ok).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !diffPayment.isShowing();
            }
        });
        // 8000 gives the "confirming" toast and no paid dialog.
        alipayAnswers(detail, "SDK_DIFF_PAY_FLAG", "8000");
        assertEquals("支付结果确认中", ShadowToast.getTextOfLatestToast());
        alipayFinishes();
        // Either no dialog was shown in this test or the latest one is closed.
        assertTrue(ShadowDialog.getShownDialogs().isEmpty() || !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(AppTestSupport.visibleTexts(detail.getWindow().getDecorView()).contains("买手已接单，待补差价"));
        // No difference payment is reported to the server on this answer.
        assertFalse(serverOrder(sn).containsKey("diff_paid_notice"));
    }

    // ------------------------------------------------------------------ the screens

    static Activity openLink(String link) {
        // Routes the link as the app does, then takes the next started intent; the link is the
        // failure message when nothing was started.
        JumpRouter.JumpPlatfrom(RuntimeEnvironment.getApplication(), link);
        Intent next = AppTestSupport.nextStarted();
        assertNotNull(link, next);
        return AppTestSupport.launch(next);
    }

    static String text(Activity activity, int id) {
        // Casts the view to TextView, so the id must belong to one.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void waitForText(final Activity screen, final String text) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Matches one whole visible text exactly, not a substring of it.
                return AppTestSupport.visibleTexts(screen.getWindow().getDecorView()).contains(text);
            }
        });
    }

    /** The next screen of the given kind the app started (others started meanwhile are passed over), waiting for it. */
    static Intent waitForStart(final Class<? extends Activity> screen) {
        // A one-slot array lets the anonymous Callable hand its result out.
        final Intent[] found = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each poll drains started intents up to a match; the non-matching ones are
                // dropped and never seen again.
                found[0] = startedOf(screen);
                return found[0] != null;
            }
        });
        return found[0];
    }

    static Intent startedOf(Class<? extends Activity> screen) {
        Intent next;
        // Consumes started intents in order and returns the first whose component class matches;
        // intents with no component are skipped, and null comes back once the queue is empty, with
        // everything read dropped.
        while ((next = AppTestSupport.nextStarted()) != null) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) {
                return next;
            }
        }
        return null;
    }

    static PopupWindow latestPopup() {
        // Robolectric's record of the last popup shown in the application; it may be one that has
        // since closed.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    static PopupWindow waitForPopup() {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The popup must also be showing, so an earlier closed one does not end the wait.
                return latestPopup() != null && latestPopup().isShowing();
            }
        });
        return latestPopup();
    }

    /** The picker screen the caller started for a result. */
    private static Activity pick(Activity caller, Class<? extends Activity> screen) {
        // Takes the next intent the caller started for a result; a different target fails the test
        // before anything is launched.
        Intent intent = shadowOf(caller).getNextStartedActivityForResult().intent;
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return AppTestSupport.launch(intent);
    }

    /** Hands the picker's result back to the caller, as the system does when the picker finishes. */
    private static void returnResult(Activity caller, Activity picker) {
        // The picker must have finished itself after the row tap, or there is no result to hand
        // back.
        assertTrue(picker.isFinishing());
        // Passes the picker's result code and data to the caller's onActivityResult, with the
        // picker's own intent as the request.
        shadowOf(caller).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** Taps the row of the screen's list that shows the text. */
    static void clickRow(Activity screen, String text) {
        // Uses the first visible ListView in depth-first order.
        ListView list = findList(screen.getWindow().getDecorView());
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (AppTestSupport.visibleTexts(row).contains(text)) {
                // The child index counts from the first visible row, so it is shifted to an
                // adapter position: child 2 with first visible 5 is position 7.
                int position = list.getFirstVisiblePosition() + i;
                // A list with an item listener gets a real item click; otherwise the row's own
                // click listener is used.
                if (list.getOnItemClickListener() != null) {
                    list.performItemClick(row, position, list.getItemIdAtPosition(position));
                } else {
                    row.performClick();
                }
                return;
            }
        }
        // Only rows currently laid out are searched, so a row scrolled out of view fails here.
        throw new AssertionError("no row showing " + text);
    }

    static ListView findList(View view) {
        // A hidden ListView is not returned; its children are searched like those of any other
        // group.
        if (view instanceof ListView && view.getVisibility() == View.VISIBLE) {
            return (ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = findList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Opens the confirm screen of the order, optionally unticks the agreement, submits, and gives the toast. */
    private static String submitAndToast(String sn, boolean untick) {
        Activity confirm = openLink(ORDER_LINK + "confirmOrder&sn=" + sn);
        final TextView title = confirm.findViewById(R.id.tv_goods_title);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The goods title fills once the order has loaded, so the checks always run on a
                // loaded screen.
                return title.getText().length() > 0;
            }
        });
        if (untick) {
            confirm.findViewById(R.id.container_check).performClick();
        }
        // Clears earlier toasts so the wait below sees only the one from this submit.
        ShadowToast.reset();
        confirm.findViewById(R.id.tv_submit).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        // A failed check must not leave the payment popup showing.
        assertTrue(latestPopup() == null || !latestPopup().isShowing());
        return ShadowToast.getTextOfLatestToast();
    }

    // ------------------------------------------------------------------ the payment hosts' part

    /** Waits until the checkout handed the order string to the Alipay SDK (its pay thread runs). */
    private static void waitForAlipayCall(final ConfirmOrderActivity confirm) throws Exception {
        // Polls ConfirmOrderActivity's private boolean finish by reflection until it reads true.
        final Field started = ConfirmOrderActivity.class.getDeclaredField("finish");
        started.setAccessible(true);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return started.getBoolean(confirm);
            }
        });
    }

    /** Alipay's answer handed to the screen's handler, as the SDK's PayTask gives it back to the pay thread. */
    static void alipayAnswers(Activity screen, String flag, String resultStatus) throws Exception {
        // flag names a static int field of the screen class holding a message code, hence
        // getInt(null) below.
        Field what = screen.getClass().getDeclaredField(flag);
        what.setAccessible(true);
        Field handlerField = screen.getClass().getDeclaredField("mHandler");
        handlerField.setAccessible(true);
        // The screen's own Handler, so the message takes the path that the pay thread's answer
        // takes.
        Handler handler = (Handler) handlerField.get(screen);
        Message message = new Message();
        message.what = what.getInt(null);
        // Result text in key={value} form with only resultStatus filled.
        message.obj = "resultStatus={" + resultStatus + "};memo={};result={}";
        handler.sendMessage(message);
        // Runs the message now on the main looper, so the caller can check the outcome right
        // after.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Lets the real Alipay SDK calls of this test end (here they answer without paying) and their
     * answers arrive: waits for the screens' pay threads.
     */
    static void alipayFinishes() throws InterruptedException {
        // Scans every live thread's stack except this one; a thread is waited for when any frame
        // is in PayTask or in an inner class of either screen.
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            if (thread.getKey() == Thread.currentThread()) {
                continue;
            }
            for (StackTraceElement frame : thread.getValue()) {
                if (frame.getClassName().startsWith("com.alipay.sdk.app.PayTask")
                        || frame.getClassName().startsWith(ConfirmOrderActivity.class.getName() + "$")
                        || frame.getClassName().startsWith(OrderDetailAlphaActivity.class.getName() + "$")) {
                    // Waits at most 20 seconds per thread, then moves on without failing.
                    thread.getKey().join(20000);
                    // One matching frame is enough for a thread; the rest of its stack is not
                    // read.
                    break;
                }
            }
        }
        // Runs whatever the ended threads posted to the main looper.
        ShadowLooper.idleMainLooper();
    }

    /** The prepay id of the PayReq the app sent for the order (the app keeps it with the sn). */
    static String prepayIdOf(String sn) {
        // The app's prefs file, where the sn is stored as the value under the prepay id key.
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences(PrefsStore.spName, Context.MODE_PRIVATE);
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            // Only keys starting with "wx" count, so another pref holding the same sn is passed
            // over; null if none matches.
            if (sn.equals(entry.getValue()) && entry.getKey().startsWith("wx")) {
                return entry.getKey();
            }
        }
        return null;
    }

    /** WeChat's pay response to the app, sent the way WeChat sends it: the intent that starts WXPayEntryActivity. */
    static Intent wechatAnswers(String prepayId, int errCode, String extData) {
        // Fills a PayResp with the given code, prepay id and extData, then writes it into a
        // bundle.
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        resp.prepayId = prepayId;
        resp.extData = extData;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        // The Args name the app's package and WXPayEntryActivity as target, the way a reply from
        // WeChat does.
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = RuntimeEnvironment.getApplication().getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.bundle = bundle;
        args.content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID";
        // A context that reports WeChat's package name, so the message goes out as if sent by
        // WeChat.
        Context wechat = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }
        };
        // send must report success; the intent it started is then taken from the started queue for
        // the caller to launch.
        assertTrue(MMessageActV2.send(wechat, args));
        return waitForStart(WXPayEntryActivity.class);
    }

    /** The payment host tells the backend the order was paid. */
    static void hostPays(String sn) throws Exception {
        // Sets the fields a payment notice sets: status 4, buy_status 1 and the pay time in
        // milliseconds.
        serverPut(sn, "status", 4, "buy_status", 1, "pay_time", System.currentTimeMillis());
    }

    /** The buyer asks for a price difference (in fen) on the order. */
    static void buyerAsksDifference(String sn, int fen) throws Exception {
        // The difference request expires one hour on: 3600000 ms added to now.
        serverPut(sn, "buy_status", 4, "diff_status", 1, "user_diff_price", fen, "user_diff_reason", "商品涨价",
                "user_diff_image", "https://img.shop.example/order/diff.jpg", "diff_end", System.currentTimeMillis() + 3600000L);
    }

    // ------------------------------------------------------------------ the backend

    /** A new user, signed in through the WeChat login call and stored in the app as logged in; its token. */
    static String newUser() throws Exception {
        // The random UUID in the path makes each sign-in distinct, so tests never share a user.
        JSONObject login = callBackendForJson("POST", "/lsj/v1/weixin/native/" + UUID.randomUUID(), null, "");
        // Stores uid, token and phone in the app so its screens act as this user.
        AppTestSupport.login(login.getString("uid"), login.getString("token"), "13900000000");
        return login.getString("token");
    }

    static int addAddress(String token, String name, String province) throws Exception {
        JSONObject address = new JSONObject();
        address.put("userName", name);
        address.put("telNumber", "13900000000");
        address.put("provinceName", province);
        address.put("cityName", "城区");
        address.put("countryName", "中心区");
        address.put("detailInfo", "人民路1号");
        // Every address shares one phone number, so rows are told apart by name.
        return callBackendForJson("POST", "/lsj/v1/user/address", token, address.toJSONString()).getIntValue("id");
    }

    /** "Buy for me" as the goods detail does it: a new unpaid order, its sn. */
    static String newOrder(String token, int did, int num) throws Exception {
        // did and num go into the JSON body as plain numbers.
        return callBackendForJson("PUT", "/lsj/v1/order/add", token, "{\"did\":" + did + ",\"num\":" + num + "}").getString("sn");
    }

    /** An order confirmed to the address, awaiting payment. */
    static String submittedOrder(String token, int did, int address) throws Exception {
        String sn = newOrder(token, did, 1);
        // Submits with only address_id set: no coins, coupon or remark.
        callBackendForJson("POST", "/lsj/v2/order/submit?sn=" + sn, token, "{\"address_id\":" + address + "}");
        return sn;
    }

    private static int uploadIdCard(String token, String name) throws Exception {
        // Both image parts carry the same three bytes, sent as JPEG.
        RequestBody image = RequestBody.create(MediaType.parse("image/jpeg"), new byte[]{1, 2, 3});
        RequestBody form = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("full_name", name).addFormDataPart("card_id", "330102199001011234")
                .addFormDataPart("front_image", "front.jpg", image).addFormDataPart("back_image", "back.jpg", image).build();
        Request request = new Request.Builder().url(AppTestSupport.backend() + "/lsj/v1/idcard/upload").header("token", token)
                .post(form).build();
        // try-with-resources closes the response once its body has been read.
        try (Response response = HTTP.newCall(request).execute()) {
            assertTrue(response.isSuccessful());
            return JSON.parseObject(response.body().string()).getIntValue("id");
        }
    }

    /** Coins credited to the user (as sign-ins and campaigns do). */
    private static void giveCoins(String token, int coins) throws Exception {
        // The profile call supplies the uid, which is used to find the user row in the backend's
        // users table.
        JSONObject me = callBackendForJson("GET", "/lsj/v1/user/profile", token, null);
        Object state = serverState();
        Method find = state.getClass().getDeclaredMethod("find", String.class, String.class, Object.class);
        find.setAccessible(true);
        // Holds the state object's lock, the same one that serverOrder, serverPut and serverAdd
        // take.
        synchronized (state) {
            ((JSONObject) find.invoke(state, "users", "id", Integer.valueOf(me.getString("uid")))).put("coin", coins);
        }
    }

    /** A red packet without threshold handed to the user (as a campaign does); its code. */
    private static String giveCoupon(String token, int yuan) throws Exception {
        JSONObject me = callBackendForJson("GET", "/lsj/v1/user/profile", token, null);
        // A short code, "T" plus 8 UUID characters, fresh in every call.
        String code = "T" + UUID.randomUUID().toString().substring(0, 8);
        JSONObject coupon = new JSONObject();
        coupon.put("uid", Integer.valueOf(me.getString("uid")));
        coupon.put("coupon_code", code);
        coupon.put("title", "无门槛" + yuan + "元");
        coupon.put("amount", yuan);
        coupon.put("min_price", 0);
        coupon.put("des", "代买通用");
        coupon.put("info", "无门槛");
        coupon.put("type", 1);
        coupon.put("used", 0);
        // Valid for one day: 86400000 ms added to now.
        coupon.put("end_time", System.currentTimeMillis() + 86400000L);
        serverAdd("coupons", coupon);
        return code;
    }

    /**
     * The backend stand-in's state. Only for what parties other than the app do there (the
     * payment host's notice, the buyer's work, a campaign's red packet): test code only.
     */
    private static Object serverState() throws Exception {
        // Reads AppTestSupport's private static backend, then that object's private state field;
        // both names must match those classes.
        Field field = AppTestSupport.class.getDeclaredField("backend");
        field.setAccessible(true);
        Object server = field.get(null);
        Field state = server.getClass().getDeclaredField("state");
        state.setAccessible(true);
        return state.get(server);
    }

    /** A copy of the server's record of the order. */
    static JSONObject serverOrder(String sn) throws Exception {
        Object state = serverState();
        synchronized (state) {
            // Looks the record up while holding the state lock.
            return new JSONObject(liveOrder(state, sn));
        }
    }

    /** Sets fields of the server's record of the order. */
    static void serverPut(String sn, Object... keysAndValues) throws Exception {
        Object state = serverState();
        synchronized (state) {
            JSONObject order = liveOrder(state, sn);
            // Reads pairs: key at an even index, its value after it; hostPays passes 6 items, so
            // three fields are set.
            for (int i = 0; i < keysAndValues.length; i += 2) {
                order.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        }
    }

    private static JSONObject liveOrder(Object state, String sn) throws Exception {
        // Calls the state's private find(table, key, value) by reflection; a missing order fails
        // with the sn as message.
        Method find = state.getClass().getDeclaredMethod("find", String.class, String.class, Object.class);
        find.setAccessible(true);
        JSONObject order = (JSONObject) find.invoke(state, "orders", "sn", sn);
        assertNotNull(sn, order);
        return order;
    }

    @SuppressWarnings("unchecked")
    private static void serverAdd(String table, JSONObject row) throws Exception {
        Object state = serverState();
        // table(name) gives the backend's row list, and the row is appended to it under the lock.
        Method rows = state.getClass().getDeclaredMethod("table", String.class);
        rows.setAccessible(true);
        synchronized (state) {
            ((List<JSONObject>) rows.invoke(state, table)).add(row);
        }
    }

    /**
     * Collects the given items, in order, into a fastjson JSONArray.
     */
    static JSONArray array(Object... items) {
        JSONArray array = new JSONArray();
        for (Object item : items) {
            array.add(item);
        }
        return array;
    }

    /** Alipay says paid on the open order (its "pay now"): the screen shows the order paid. */
    @Test
    public void alipayPaidAnswerShowsTheOpenOrderPaid() throws Exception {
        String token = newUser();
        String sn = submittedOrder(token, 5009, addAddress(token, "李雷", "浙江省"));
        OrderDetailAlphaActivity detail = (OrderDetailAlphaActivity) openLink(ORDER_LINK + "orderDetail&sn=" + sn);
        waitForText(detail, "待支付，剩余");
        detail.findViewById(R.id.payfast).performClick();
        latestPopup().getContentView().findViewById(R.id.btn__oderform_ok).performClick();
        // Gives the pay-now click half a second to run before the server is marked paid.
        AppTestSupport.settle(500);
        // The server shows the order paid before the answer is posted, so the screen's response
        // finds a paid order.
        hostPays(sn);
        alipayAnswers(detail, "SDK_PAY_FLAG", "9000");
        waitForText(detail, "付款成功，等待买手下单");
        alipayFinishes();
    }
}
