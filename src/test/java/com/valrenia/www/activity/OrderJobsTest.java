/*
 * Drives the order screens end to end under Robolectric: each test seeds orders through the
 * CheckoutJobsTest helpers, opens a screen by a jump link, clicks its views and waits until the
 * list, the detail or the server's order record reaches the expected state. setUp gives every test
 * a fresh user token and address id, which every order helper passes on; paidOrder and
 * shippedOrder layer payment and then shipping fields onto a submitted order. Screens load
 * asynchronously, so the tab, row and badge helpers poll through waitFor, and each assertion on
 * loaded content follows such a wait.
 */
package com.valrenia.www.activity;

import static com.valrenia.www.activity.CheckoutJobsTest.addAddress;
import static com.valrenia.www.activity.CheckoutJobsTest.array;
import static com.valrenia.www.activity.CheckoutJobsTest.hostPays;
import static com.valrenia.www.activity.CheckoutJobsTest.newUser;
import static com.valrenia.www.activity.CheckoutJobsTest.openLink;
import static com.valrenia.www.activity.CheckoutJobsTest.serverOrder;
import static com.valrenia.www.activity.CheckoutJobsTest.serverPut;
import static com.valrenia.www.activity.CheckoutJobsTest.submittedOrder;
import static com.valrenia.www.AppTestSupport.waitFor;
import static com.valrenia.www.activity.CheckoutJobsTest.waitForStart;
import static com.valrenia.www.activity.CheckoutJobsTest.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valrenia.www.AppTestSupport;
import com.valrenia.www.BaseApplication;
import com.valrenia.www.R;
import com.valrenia.www.adapter.FragmentsPagerAdapter;
import com.valrenia.www.customerview.dialog.CoinDescDialog;
import com.valrenia.www.fragment.OrderFragment;
import com.valrenia.www.model.coupon.OrderPage;
import com.valrenia.www.model.share.OrderRefreshEvent;
import com.valrenia.www.util.JumpRouter;
import com.valrenia.www.util.PrefsStore;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * My orders, order detail, cancel and delete, tracking, receipt and rating. Each test signs in a new user of its own and makes its orders; what the buyer does
 * (ordering, shipping) and the payment host's notice are played on the backend stand-in. A tall
 * screen, so that a list shows all of a test's orders.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class OrderJobsTest {

    /**
     * Each test appends a jump type; the detail links further append "&sn=" and the order number.
     */
    private static final String LINK = "https://url.shop.example/?jumpType=";

    /**
     * Both are set anew before each test, so orders never carry over between tests; address is the
     * id addAddress returns and is passed with every submitted order.
     */
    private String token;
    private int address;

    @Before
    public void setUp() throws Exception {
        // Runs first, before the user and the address are created on the backend for this test.
        AppTestSupport.backend();
        token = newUser();
        // The name given here is the one the detail test expects back, joined by a tab to the
        // phone number.
        address = addAddress(token, "李雷", "浙江省");
    }

    // ------------------------------------------------------------------ the jobs

    /** My orders: the tabs with their counts, each tab's orders, a row opens the order. */
    @Test
    public void myOrdersListsEachTab() throws Exception {
        // One order in each of three states; the badges are then expected to read one each for to
        // pay, to ship and to receive, in the order waitForBadges takes them.
        String toPay = submittedOrder(token, 5009, address);
        String paid = paidOrder(5002);
        String shipped = shippedOrder(5001);
        OrderListNewActivity orders = (OrderListNewActivity) openLink(LINK + "myOrderList");
        waitForBadges(orders, "1", "1", "1");

        // Tab 0 lists every order whatever its state, so all three rows are read from it.
        View all = tab(orders, 0);
        // Only the unpaid row is waited for; the paid and shipped rows are read right after, so
        // they are expected to arrive in the same load.
        waitForRow(all, toPay);
        assertEquals("待支付", rowText(all, toPay, R.id.status));
        assertEquals("已支付", rowText(all, paid, R.id.status));
        assertEquals("商家已发货", rowText(all, shipped, R.id.status));
        // The quick pay button is checked on the unpaid row only.
        assertEquals(View.VISIBLE, row(all, toPay).findViewById(R.id.payfast).getVisibility());

        ((ViewGroup) orders.findViewById(R.id.ll_category)).getChildAt(3).findViewWithTag(3).performClick();
        // Tab 3 is the to-receive list selected by the click above, the category child whose tag
        // is 3.
        View toReceive = tab(orders, 3);
        waitForRow(toReceive, shipped);
        // row returns null when no laid-out row carries the number, so these assert that the tab
        // leaves out the paid and unpaid orders.
        assertNull(row(toReceive, paid));
        assertNull(row(toReceive, toPay));

        row(toReceive, shipped).findViewById(R.id.main).performClick();
        // A row click starts the alpha detail screen, carrying the order number under
        // OrderDetailActivity.SN.
        assertEquals(shipped, waitForStart(OrderDetailAlphaActivity.class).getStringExtra(OrderDetailActivity.SN));
    }

    /** The order detail: status, address, goods, buyer's note and screenshots, tracking number, recommendations; copy the number. */
    @Test
    public void orderDetailShowsTheOrder() throws Exception {
        String sn = shippedOrder(5001);
        // serverPut takes field name and value pairs; the note and the one screenshot are what the
        // detail is expected to show and preview.
        serverPut(sn, "buyer_remark", "已为您下单，顺丰发货", "attachment", array("https://img.shop.example/order/shot.jpg"));
        OrderDetailAlphaActivity detail = (OrderDetailAlphaActivity) openLink(LINK + "orderDetail&sn=" + sn);
        // Both texts are waited for before the visible texts are gathered, since the detail fills
        // in as its load answers.
        waitForText(detail, "商家已发货");
        waitForText(detail, "Apple iPad 第九代 64G WLAN");
        List<String> texts = AppTestSupport.visibleTexts(detail.getWindow().getDecorView());
        // The whole text list is the failure message, so a miss shows what the screen did hold.
        assertTrue(texts.toString(), texts.contains("李雷\t13900000000"));
        assertTrue(texts.contains("小米蓝牙耳机 Air2 SE 真无线"));
        assertTrue(texts.contains(sn));
        assertTrue(texts.contains("顺丰速运"));
        // The tracking number is "SF" plus the order number, as shippedOrder sets it.
        assertTrue(texts.contains("SF" + sn));
        assertTrue(texts.contains("已为您下单，顺丰发货"));
        // For a shipped order, tracking and confirm receipt are offered and cancel is not.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.traceorder).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.surereceive).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.paycancel).getVisibility());

        // The copy button in the first info block puts the order number on the clipboard, read
        // back by clipboard().
        detail.findViewById(R.id.order_alpha_info1).findViewById(R.id.tv_copy).performClick();
        assertEquals(sn, clipboard());
        detail.findViewById(R.id.order_alpha_info3).findViewById(R.id.tv_screenshot).performClick();
        // waitForStart only returns the started intent; the preview is checked through its extra,
        // the attachment list as given to serverPut.
        Intent preview = waitForStart(ImagePreviewActivity.class);
        assertEquals("[https://img.shop.example/order/shot.jpg]",
                preview.getStringArrayListExtra(ImagePreviewActivity.ImagePreviewKey).toString());
    }

    /** Cancel a paid order from its detail with a reason (refunded), then delete it from my orders. */
    @Test
    public void cancelThenDeleteAnOrder() throws Exception {
        // Paid but not yet shipped, so the detail offers cancel.
        String sn = paidOrder(5009);
        OrderDetailAlphaActivity detail = (OrderDetailAlphaActivity) openLink(LINK + "orderDetail&sn=" + sn);
        waitForText(detail, "付款成功，等待买手下单");
        detail.findViewById(R.id.paycancel).performClick();
        // The cancel screen receives the order number under the "sn" extra and must be launched
        // from the captured intent to run.
        Intent cancelIntent = waitForStart(OrderCancelActivity.class);
        assertEquals(sn, cancelIntent.getStringExtra("sn"));
        Activity cancel = AppTestSupport.launch(cancelIntent);
        ((EditText) cancel.findViewById(R.id.comment)).setText("不想要了");
        cancel.findViewById(R.id.submit).performClick();
        // The cancel screen finishing is the sign that the server took the cancel.
        waitForFinish(cancel);
        assertEquals("取消订单成功", ShadowToast.getTextOfLatestToast());
        JSONObject order = serverOrder(sn);
        // After a cancel of a paid order the server record holds status 10 and the typed reason;
        // the list then shows the order as refunded.
        assertEquals(10, order.getIntValue("status"));
        assertEquals("不想要了", order.getString("cancel_reason"));

        OrderListNewActivity orders = (OrderListNewActivity) openLink(LINK + "myOrderList");
        View all = tab(orders, 0);
        waitForRow(all, sn);
        assertEquals("已退款", rowText(all, sn, R.id.status));
        // Delete only asks first; the order stays until the dialog's confirm is clicked.
        row(all, sn).findViewById(R.id.paydelete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("确定删除该订单？", ((TextView) confirm.findViewById(R.id.dialog_exchange_tip_msg)).getText().toString());
        confirm.findViewById(R.id.dialog_confirm).performClick();
        // The row leaves the list only after the reload, hence the wait rather than a direct
        // check.
        waitForNoRow(all, sn);
        assertTrue(serverOrder(sn).getBooleanValue("deleted"));
    }

    /** From my orders: track the parcel (copy its number), confirm receipt, rate it, see the rating. */
    @Test
    public void trackReceiveAndRate() throws Exception {
        // Shipped with two tracking steps, ten minutes and two hours old.
        String sn = shippedOrder(5009);
        OrderListNewActivity orders = (OrderListNewActivity) openLink(LINK + "myOrderList");
        View all = tab(orders, 0);
        waitForRow(all, sn);

        row(all, sn).findViewById(R.id.traceorder).performClick();
        // The logistics screen is launched from the intent the row's track button started.
        Activity logistics = AppTestSupport.launch(waitForStart(LogisticsActivity.class));
        waitForText(logistics, "快件派送中");
        List<String> texts = AppTestSupport.visibleTexts(logistics.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("快递公司: 顺丰速运"));
        assertTrue(texts.contains("快递编号: SF" + sn));
        // The newer step (now minus 600000 ms) must be listed above the older one (now minus
        // 7200000 ms), so steps show newest first.
        assertTrue(texts.indexOf("快件派送中") < texts.indexOf("商家已发货"));
        logistics.findViewById(R.id.tv_copy_logistics).performClick();
        // This copy takes the label with the number, unlike the detail's copy of the bare order
        // number.
        assertEquals("快递编号: SF" + sn, clipboard());

        row(all, sn).findViewById(R.id.surereceive).performClick();
        // Receipt needs the confirm dialog's confirm; the row then turns to awaiting rating and
        // the server status to 5.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
        waitForRowText(all, sn, "待评价");
        assertEquals("确认收货了", ShadowToast.getTextOfLatestToast());
        assertEquals(5, serverOrder(sn).getIntValue("status"));

        row(all, sn).findViewById(R.id.payremark).performClick();
        Activity remark = AppTestSupport.launch(waitForStart(OrderRemarkActivity.class));
        ((ViewGroup) remark.findViewById(R.id.ratingbar)).getChildAt(3).performClick();
        ((EditText) remark.findViewById(R.id.comment)).setText("很快收到");
        // The click on the fourth star (child index 3) before submit is why the stored score is 4.
        remark.findViewById(R.id.submit).performClick();
        waitForFinish(remark);
        JSONObject order = serverOrder(sn);
        assertEquals(4, order.getIntValue("judge_score"));
        assertEquals("很快收到", order.getString("judge_comment"));

        // The row turns to rated only once the list reloads after the rating.
        waitForRowText(all, sn, "已评价");
        row(all, sn).findViewById(R.id.seeremark).performClick();
        Activity seeMark = AppTestSupport.launch(waitForStart(SeeMarkActivity.class));
        waitForText(seeMark, "很快收到");
        // The read-only rating shows the same four stars, counted by litStars.
        assertEquals(4, litStars((ViewGroup) seeMark.findViewById(R.id.ratingbar)));
    }

    // ------------------------------------------------------------------ rules and error paths

    /** No orders: the empty view and no counts; a new order takes the empty view's place in the open list; an order changed elsewhere (paid by WeChat, cancelled) reloads the open list and its counts. */
    @Test
    public void myOrdersFollowChanges() throws Exception {
        // No order exists yet for this new user, so the list must settle on its empty view.
        OrderListNewActivity orders = (OrderListNewActivity) openLink(LINK + "myOrderList");
        final View all = tab(orders, 0);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return all.findViewById(R.id.emptyView).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("还没有订单哦，快去剁手~", ((TextView) all.findViewById(R.id.emptyText)).getText().toString());
        // An invisible badge reads as "0" through badge(), which the later waits rely on.
        assertEquals(View.INVISIBLE, orders.findViewById(R.id.num1).getVisibility());

        String sn = submittedOrder(token, 5009, address);
        // The list was loaded before the order existed; the posted event is what makes the open
        // list reload.
        EventBus.getDefault().post(new OrderRefreshEvent());
        waitForBadges(orders, "1", "0", "0");
        waitForRow(all, sn);
        assertEquals(View.GONE, all.findViewById(R.id.emptyView).getVisibility());

        // Paid from the order's detail with WeChat; WeChat's bank tells the backend, and answers the app.
        BaseApplication.sIsWXAppInstalledAndSupported = true;
        // The row's pay button opens the detail; there the test pays with WeChat picked in the
        // payment popup and confirms.
        row(all, sn).findViewById(R.id.payfast).performClick();
        final Activity detail = AppTestSupport.launch(waitForStart(OrderDetailAlphaActivity.class));
        waitForText(detail, "待支付，剩余");
        detail.findViewById(R.id.payfast).performClick();
        PopupWindow payment = CheckoutJobsTest.latestPopup();
        payment.getContentView().findViewById(R.id.ll_wxpay_btn).performClick();
        payment.getContentView().findViewById(R.id.btn__oderform_ok).performClick();
        // The detail closes once the payment popup's confirm has gone through.
        waitForFinish(detail);
        hostPays(sn);
        // hostPays tells the backend, then the app gets WeChat's answer for the order's prepay id
        // with code 0; only then do the counts move from to pay to to ship.
        AppTestSupport.launch(CheckoutJobsTest.wechatAnswers(CheckoutJobsTest.prepayIdOf(sn), 0, null));
        waitForBadges(orders, "0", "1", "0");
        waitForRowText(all, sn, "已支付");

        row(all, sn).findViewById(R.id.paycancel).performClick();
        Activity cancel = AppTestSupport.launch(waitForStart(OrderCancelActivity.class));
        // Submitted with no reason typed; the cancel still succeeds, as the finish shows.
        cancel.findViewById(R.id.submit).performClick();
        waitForFinish(cancel);
        // Once refunded the order counts in no badge, and its row offers delete.
        waitForBadges(orders, "0", "0", "0");
        waitForRowText(all, sn, "已退款");
        assertEquals(View.VISIBLE, row(all, sn).findViewById(R.id.paydelete).getVisibility());
    }

    /** A tab shows ten orders a page; pulling up at its end loads the next page, from where the first one ended. */
    @Test
    public void myOrdersLoadTheNextPage() throws Exception {
        List<String> sns = new ArrayList<>();
        // Eleven orders, one more than a page of ten.
        for (int i = 0; i < 11; i++) {
            sns.add(submittedOrder(token, 5009, address));
        }
        OrderListNewActivity orders = (OrderListNewActivity) openLink(LINK + "myOrderList");
        final ListView toPay = CheckoutJobsTest.findList(tab(orders, 1));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The first page stops at ten rows.
                return orderRows(toPay).getCount() == 10;
            }
        });
        // Newest first: the last order made, index 10, tops the first page.
        assertEquals(sns.get(10), ((OrderPage.OrderItem) orderRows(toPay).getItem(0)).getSn());

        ViewPager pager = orders.findViewById(R.id.vp_redbag);
        ((OrderFragment) ((FragmentsPagerAdapter) pager.getAdapter()).getItem(1)).onPullUpToRefresh(null);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return orderRows(toPay).getCount() == 11;
            }
        });
        // The second page adds the one order left, the oldest (index 0), as row 10, after the
        // first page's last row.
        assertEquals(sns.get(0), ((OrderPage.OrderItem) orderRows(toPay).getItem(10)).getSn());
    }

    /** An unpaid order counts down and offers pay; past its time it shows 超时未支付, also when its time ends while the answer is on its way; an order needing an ID card offers the upload; a coin refund explains itself; signed out, the link opens nothing. */
    @Test
    public void orderDetailFollowsTheOrderState() throws Exception {
        String toPay = submittedOrder(token, 5009, address);
        OrderDetailAlphaActivity detail = (OrderDetailAlphaActivity) openLink(LINK + "orderDetail&sn=" + toPay);
        // A fresh unpaid order counts down and offers pay but not cancel.
        waitForText(detail, "待支付，剩余");
        assertEquals(View.VISIBLE, detail.findViewById(R.id.countdownTime).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.payfast).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.paycancel).getVisibility());

        // End time set one second in the past, then the detail is opened anew to read it.
        serverPut(toPay, "end_time", System.currentTimeMillis() - 1000);
        detail = (OrderDetailAlphaActivity) openLink(LINK + "orderDetail&sn=" + toPay);
        waitForText(detail, "超时未支付");
        assertEquals(View.GONE, detail.findViewById(R.id.payfast).getVisibility());

        // Back on the screen, the answer comes in before the pay window ends and is taken after it.
        String late = submittedOrder(token, 5009, address);
        // The link starts the detail; nextStarted hands over that intent, and keeping the
        // controller allows the pause and resume below.
        JumpRouter.JumpPlatfrom(RuntimeEnvironment.getApplication(), LINK + "orderDetail&sn=" + late);
        ActivityController<OrderDetailAlphaActivity> lateDetail = Robolectric.buildActivity(OrderDetailAlphaActivity.class, AppTestSupport.nextStarted()).setup();
        waitForText(lateDetail.get(), "待支付，剩余");
        // The end time is set one second ahead and the screen is paused and resumed so it asks
        // again before that time passes.
        long end = System.currentTimeMillis() + 1000;
        serverPut(late, "end_time", end);
        lateDetail.pause().resume();
        // Waits on the wall clock until the end time is behind, since the server's end_time is
        // compared with real time.
        while (System.currentTimeMillis() <= end) {
            Thread.sleep(20);
        }
        // waitWhileSettling keeps polling until the status reads timed out, which must happen with
        // no further reload.
        AppTestSupport.waitWhileSettling(() -> "超时未支付".equals(CheckoutJobsTest.text(lateDetail.get(), R.id.tv_order_status)));

        String needsCard = paidOrder(5004);
        // A difference of -300 with status 1 is shown as 300 coins to refund, in the text waited
        // for below.
        serverPut(needsCard, "plate_form_diff_price", -300, "plate_form_diff_price_status", 1);
        detail = (OrderDetailAlphaActivity) openLink(LINK + "orderDetail&sn=" + needsCard);
        waitForText(detail, "待退金币300金币");
        detail.findViewById(R.id.tv_refund_coin).performClick();
        // The refund line opens the coin description dialog, and it must be showing.
        assertTrue(ShadowDialog.getLatestDialog() instanceof CoinDescDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        detail.findViewById(R.id.uploadID).performClick();
        // The upload button starts the ID card screen with the order number under "sn".
        assertEquals(needsCard, waitForStart(IDCardActivity.class).getStringExtra("sn"));

        // Signing the user out by clearing the stored user; the same link then starts no screen at
        // all.
        PrefsStore.setmUser(RuntimeEnvironment.getApplication(), "");
        JumpRouter.JumpPlatfrom(RuntimeEnvironment.getApplication(), LINK + "orderDetail&sn=" + toPay);
        assertNull(AppTestSupport.nextStarted());
    }

    /** The server refuses to cancel a shipped order (the form stays); a delete asked off keeps the row; receipt from the detail goes to the rating (whose untouched stars give 5, also on a second submit after a refused one) and the open list's counts follow. */
    @Test
    public void cancelDeleteAndReceiptRules() throws Exception {
        final String shipped = shippedOrder(5009);
        // Launched straight from an intent, without going through a detail.
        Intent cancelIntent = new Intent(RuntimeEnvironment.getApplication(), OrderCancelActivity.class).putExtra("sn", shipped);
        Activity cancel = AppTestSupport.launch(cancelIntent);
        ((EditText) cancel.findViewById(R.id.comment)).setText("等太久了");
        cancel.findViewById(R.id.submit).performClick();
        // The server stores the reason even as it refuses, so the stored reason marks when the
        // answer has come.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return "等太久了".equals(serverOrder(shipped).getString("cancel_reason"));
            }
        });
        AppTestSupport.settle(300);
        // After the refusal the form stays open and the order keeps status 4.
        assertFalse(cancel.isFinishing());
        assertEquals(4, serverOrder(shipped).getIntValue("status"));

        String closed = paidOrder(5002);
        // Status 0 is set directly on the server record, giving a row that offers delete.
        serverPut(closed, "status", 0);
        OrderListNewActivity orders = (OrderListNewActivity) openLink(LINK + "myOrderList");
        View all = tab(orders, 0);
        waitForRow(all, closed);
        row(all, closed).findViewById(R.id.paydelete).performClick();
        // The dialog's cancel leaves both the row and the server record in place.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel).performClick();
        AppTestSupport.settle(300);
        assertTrue(row(all, closed) != null);
        assertFalse(serverOrder(closed).getBooleanValue("deleted"));

        // Only the shipped order counts, as to receive; the order with status 0 counts in no
        // badge.
        waitForBadges(orders, "0", "0", "1");
        OrderDetailAlphaActivity detail = (OrderDetailAlphaActivity) openLink(LINK + "orderDetail&sn=" + shipped);
        waitForText(detail, "商家已发货");
        // From the detail, receipt goes straight to the rating screen with no dialog click in
        // between.
        detail.findViewById(R.id.surereceive).performClick();
        Activity remark = AppTestSupport.launch(waitForStart(OrderRemarkActivity.class));
        assertEquals(5, serverOrder(shipped).getIntValue("status"));
        // The list opened earlier follows the receipt, its to-receive count dropping to 0.
        waitForBadges(orders, "0", "0", "0");
        // Signed out meanwhile: the server refuses the rating and the app goes home; signed in again, the user submits again.
        PrefsStore.setmUser(RuntimeEnvironment.getApplication(), "");
        // Signed out, the server refuses the rating and the app starts its main screen.
        remark.findViewById(R.id.submit).performClick();
        waitForStart(MainActivity.class);
        // Signs back in as the order's own user, with the test's token, so the second submit is
        // accepted.
        AppTestSupport.login(serverOrder(shipped).getString("uid"), token, "13900000000");
        remark.findViewById(R.id.submit).performClick();
        waitForFinish(remark);
        // No star was touched on either submit, so the stored score is 5.
        assertEquals(5, serverOrder(shipped).getIntValue("judge_score"));
    }

    // ------------------------------------------------------------------ helpers

    private String paidOrder(int did) throws Exception {
        // Submits and then has the host report payment for it.
        String sn = submittedOrder(token, did, address);
        hostPays(sn);
        return sn;
    }

    /** An order the buyer bought and the shop shipped, with its tracking steps. */
    private String shippedOrder(int did) throws Exception {
        // Pays the order first, then adds shipping status, carrier, tracking number and two steps
        // to the server record.
        String sn = paidOrder(did);
        long now = System.currentTimeMillis();
        JSONObject shippedStep = new JSONObject();
        shippedStep.put("time", now - 7200000L);
        shippedStep.put("context", "商家已发货");
        JSONObject deliveringStep = new JSONObject();
        deliveringStep.put("time", now - 600000L);
        deliveringStep.put("context", "快件派送中");
        // The number is "SF" plus the order number, which detail and logistics assertions rebuild
        // the same way.
        serverPut(sn, "buy_status", 3, "express_compony", "顺丰速运", "express_no", "SF" + sn,
                "flow", array(shippedStep, deliveringStep));
        return sn;
    }

    /** The view of the order list's tab (its OrderFragment). */
    private static View tab(OrderListNewActivity orders, int index) {
        // Tabs live in the vp_redbag pager; each page is an OrderFragment from
        // FragmentsPagerAdapter.
        ViewPager pager = orders.findViewById(R.id.vp_redbag);
        final FragmentsPagerAdapter adapter = (FragmentsPagerAdapter) pager.getAdapter();
        final int page = index;
        // A page's view exists only once its fragment is created, so the helper waits for it.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return adapter.getItem(page).getView() != null;
            }
        });
        return adapter.getItem(index).getView();
    }

    private static void waitForBadges(final OrderListNewActivity orders, final String toPay, final String toShip, final String toReceive) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Reads the three badges by id, num1 to num3, matching the argument order to pay,
                // to ship, to receive.
                return badge(orders, R.id.num1).equals(toPay) && badge(orders, R.id.num2).equals(toShip)
                        && badge(orders, R.id.num3).equals(toReceive);
            }
        });
    }

    /** What a count badge shows: its number, "0" while hidden. */
    private static String badge(Activity orders, int id) {
        TextView view = orders.findViewById(id);
        // A hidden badge means no orders, so it reads as "0" instead of its stale text.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "0";
    }

    /** The list row of the order, or null. */
    private static View row(View tab, String sn) {
        // Returns null when the tab has no list yet, so the waits can poll before the list
        // appears.
        ListView list = CheckoutJobsTest.findList(tab);
        if (list == null) {
            return null;
        }
        // Only rows laid out as children of the list are scanned.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView number = row.findViewById(R.id.orderNum);
            // The row's number label must equal "订单号 " plus the order number exactly.
            if (number != null && number.getText().toString().equals("订单号 " + sn)) {
                return row;
            }
        }
        return null;
    }

    private static String rowText(View tab, String sn, int id) {
        // Expects the row to exist; the tests wait for it before calling this.
        return ((TextView) row(tab, sn).findViewById(id)).getText().toString();
    }

    private static void waitForRow(final View tab, final String sn) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return row(tab, sn) != null;
            }
        });
    }

    private static void waitForNoRow(final View tab, final String sn) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return row(tab, sn) == null;
            }
        });
    }

    private static void waitForRowText(final View tab, final String sn, final String status) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Checks for the row first, since rowText needs it.
                return row(tab, sn) != null && rowText(tab, sn, R.id.status).equals(status);
            }
        });
    }

    private static void waitForFinish(final Activity screen) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A screen counts as done once it is finishing.
                return screen.isFinishing();
            }
        });
    }

    private static String clipboard() {
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // Reads the text of the primary clip's first item, which the copy actions set.
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    private static ListAdapter orderRows(ListView list) {
        // The list's adapter wraps header and footer views; the wrapped adapter counts only order
        // rows.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private static int litStars(ViewGroup ratingBar) {
        int lit = 0;
        for (int i = 0; i < ratingBar.getChildCount(); i++) {
            ImageView star = (ImageView) ratingBar.getChildAt(i);
            // A star counts as lit when its drawable was created from btn_star_big_on.
            if (shadowOf(star.getDrawable()).getCreatedFromResId() == android.R.drawable.btn_star_big_on) {
                lit++;
            }
        }
        return lit;
    }

    /** A refresh (an order changed elsewhere) after a short last page turns loading more back on. */
    @Test
    public void myOrdersLoadMoreAgainAfterARefresh() throws Exception {
        // A single order gives a short first page, after which loading more is turned off.
        submittedOrder(token, 5009, address);
        OrderListNewActivity orders = (OrderListNewActivity) openLink(LINK + "myOrderList");
        final ListView toPay = CheckoutJobsTest.findList(tab(orders, 1));
        waitFor(() -> orderRows(toPay).getCount() == 1);
        // The footer count on the short page is the reference for the check after the refresh.
        int footers = toPay.getFooterViewsCount();
        for (int i = 0; i < 10; i++) {
            submittedOrder(token, 5009, address);
        }
        EventBus.getDefault().post(new OrderRefreshEvent());
        // The refresh reloads the first page: ten of the eleven orders.
        waitFor(() -> orderRows(toPay).getCount() == 10);
        // After the refresh the list allows pulling both ways again and has one footer fewer than
        // on the short page.
        assertEquals(PullToRefreshBase.Mode.BOTH, ((PullToRefreshListView) tab(orders, 1).findViewById(R.id.refreshListView)).getMode());
        assertEquals(footers - 1, toPay.getFooterViewsCount());
    }

    /** Exactly ten orders: the pull-up's empty page ends the list as a short page does, and the orders stay. */
    @Test
    public void myOrdersEndOnAnEmptyNextPage() throws Exception {
        // Exactly one full page, so the pull-up gets an empty next page.
        for (int i = 0; i < 10; i++) {
            submittedOrder(token, 5009, address);
        }
        OrderListNewActivity orders = (OrderListNewActivity) openLink(LINK + "myOrderList");
        View tab = tab(orders, 1);
        final ListView toPay = CheckoutJobsTest.findList(tab);
        waitFor(() -> orderRows(toPay).getCount() == 10);
        // The footer count before the pull-up; the empty page adds one footer.
        int footers = toPay.getFooterViewsCount();
        ViewPager pager = orders.findViewById(R.id.vp_redbag);
        ((OrderFragment) ((FragmentsPagerAdapter) pager.getAdapter()).getItem(1)).onPullUpToRefresh(null);
        waitFor(() -> toPay.getFooterViewsCount() == footers + 1);
        // The list stays shown, the empty view stays hidden, pulling is turned off, and the ten
        // rows are kept.
        assertEquals(View.VISIBLE, tab.findViewById(R.id.refreshListView).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.emptyView).getVisibility());
        assertEquals(PullToRefreshBase.Mode.DISABLED, ((PullToRefreshListView) tab.findViewById(R.id.refreshListView)).getMode());
        assertEquals(10, orderRows(toPay).getCount());
    }
}
