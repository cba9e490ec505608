/*
 * Covers my coupons, the coin campaign pages, the daily sign-in and the sign-in prize under
 * Robolectric, opening each screen through DeepLinkRouter from a plain host Activity. Each test
 * first picks a user with as or freshUser; that sets the token field, which the test's later
 * callBackend checks and notice use. The tests then compare the screens with what the backend
 * returns for the same user. setUp resets ButterKnife's debounce flag, and tearDown drains the
 * main looper so queued work does not cross into the next test. WeChat is replaced per screen by
 * wechatFor's proxy, which records what is sent.
 */
package com.valrenia.www.activity;

import static com.valrenia.www.AppTestSupport.callBackend;
import static com.valrenia.www.AppTestSupport.waitForReportingToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Switch;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.facebook.drawee.view.SimpleDraweeView;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.valrenia.www.AppTestSupport;
import com.valrenia.www.R;
import com.valrenia.www.activity.x5webview.ThirdWebViewActivity;
import com.valrenia.www.activity.x5webview.X5WebViewActivity;
import com.valrenia.www.adapter.FragmentsPagerAdapter;
import com.valrenia.www.util.DeepLinkRouter;
import com.valrenia.www.util.PrefsStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * My coupons, coin campaigns, the daily sign-in and the sign-in prize, from the
 * links the app opens them with, against the backend stand-in. Seed user 1005 (token-1005) has 65
 * sign-in days up to yesterday and one coupon; only the prize test signs it in. Other tests log in
 * a user of their own (a first WeChat login).
 */
@RunWith(RobolectricTestRunner.class)
public class CouponSignJobsTest {

    /**
     * Seed user 1005's token, shared by the coupon, exchange and prize tests.
     */
    private static final String PRIZE_TOKEN = "token-1005";

    private Activity host;
    /**
     * Set by as; it stays null until a test calls as or freshUser, so notice and the backend
     * checks need one of them first.
     */
    private String token;

    @Before
    public void setUp() throws ReflectiveOperationException {
        AppTestSupport.backend();
        host = Robolectric.buildActivity(Activity.class).setup().get();
        // ButterKnife's click debounce re-enables clicks by a runnable on the main looper; one
        // left queued when an earlier test ended went with that test's looper.
        java.lang.reflect.Field enabled = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.setBoolean(null, true);
    }

    @After
    public void tearDown() {
        // Runs queued main-looper tasks at the end of each test, such as the debounce re-enable
        // runnable.
        ShadowLooper.idleMainLooper();
    }

    // ------------------------------------------------------------------ coupons

    @Test
    public void myCouponsInThreeTabs() {
        as("1005", PRIZE_TOKEN);
        RedbagActivity screen = (RedbagActivity) open("tt://shop.example/params?jumpType=redbag");
        ViewPager pager = screen.findViewById(R.id.vp_redbag);
        // The pager only shows once the coupon data has arrived; settle then lets the tab
        // fragments build their lists.
        waitForReportingToast(() -> pager.getVisibility() == View.VISIBLE);
        AppTestSupport.settle(300);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_category).getVisibility());
        // the tabs 未使用, 已使用, 已过期 page the coupon types 1, 3 and 2
        for (int page = 0; page < 3; page++) {
            // Maps the tab index to the coupon type: page 0 to 1, page 1 to 3, page 2 to 2.
            int type = new int[]{1, 3, 2}[page];
            JSONArray coupons = JSON.parseObject(callBackend("GET", "/lsj/v2/coupon/list?type=" + type, PRIZE_TOKEN, null)).getJSONArray("coupons");
            View tab = ((FragmentsPagerAdapter) pager.getAdapter()).getItem(page).getView();
            ListView rows = tab.findViewById(R.id.lv_redbag);
            // Each tab has to show one row per coupon the backend returns for its type, and its
            // no-coupon image has to be visible exactly when that list is empty.
            waitForReportingToast(() -> rows.getAdapter().getCount() == coupons.size()
                    && (coupons.isEmpty() == (tab.findViewById(R.id.iv_nocoupon).getVisibility() == View.VISIBLE)));
            for (int i = 0; i < coupons.size(); i++) {
                assertTrue(AppTestSupport.visibleTexts(rows).contains(coupons.getJSONObject(i).getString("title")));
            }
        }
        // The seed coupon's title has to appear in the first tab; tapping the third category entry
        // then turns the pager to index 2.
        assertTrue(AppTestSupport.visibleTexts(((FragmentsPagerAdapter) pager.getAdapter()).getItem(0).getView()).contains("满20减2"));
        ((android.view.ViewGroup) screen.findViewById(R.id.ll_category)).getChildAt(2).performClick();
        assertEquals(2, pager.getCurrentItem());
    }

    @Test
    public void withoutCouponsTheEarnBannersLeadToTheCampaigns() {
        freshUser();
        RedbagActivity screen = (RedbagActivity) open("tt://shop.example/params?jumpType=redbag");
        SimpleDraweeView invite = screen.findViewById(R.id.getCoupons);
        // A set image controller shows the first banner has been filled from the server; a new
        // user has no coupons, so the category bar and pager stay hidden.
        waitForReportingToast(() -> invite.getController() != null);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.view_net_tip).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.ll_category).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.vp_redbag).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rl_nocoupon).getVisibility());
        // The two banners lead to CallNewUserActivity and SharePurchaseActivity.
        invite.performClick();
        assertEquals(CallNewUserActivity.class.getName(), AppTestSupport.nextStarted().getComponent().getClassName());
        screen.findViewById(R.id.getCoupons2).performClick();
        assertEquals(SharePurchaseActivity.class.getName(), AppTestSupport.nextStarted().getComponent().getClassName());
    }

    // ------------------------------------------------------------------ coin campaigns

    @Test
    public void campaignGoodsOpenTheirDetail_andTheInvitePageIsShared() {
        freshUser();
        CallNewUserActivity invite = (CallNewUserActivity) open("tt://shop.example/params?jumpType=makingMoney");
        JSONArray goods = JSON.parseArray(callBackend("GET", "/lsj/v3/gold_coin/disclosure_list?type=old_to_new", token, null));
        ListView rows = invite.findViewById(R.id.listView);
        // The list holds two rows more than the goods the backend returns, and the first goods row
        // is at position 1; for 3 goods the adapter counts 5.
        waitForReportingToast(() -> rows.getAdapter().getCount() == goods.size() + 2);
        View first = row(rows, 1);
        assertTrue(AppTestSupport.visibleTexts(first).contains(goods.getJSONObject(0).getString("title")));
        first.performClick();
        Intent detail = AppTestSupport.nextStarted();
        assertEquals(GoodsDetail2Activity.class.getName(), detail.getComponent().getClassName());
        // Tapping a goods row opens its detail, with the goods id in the did extra.
        assertEquals(goods.getJSONObject(0).getString("id"), detail.getStringExtra("did"));

        // share: the sheet, then WeChat (played by the test) gets the invite page with a new share code
        List<SendMessageToWX.Req> sent = wechatFor(invite);
        invite.findViewById(R.id.share).performClick();
        latestPopup().getContentView().findViewById(R.id.share_wechat).performClick();
        waitForReportingToast(() -> sent.size() == 1);
        String code = PrefsStore.getString(invite, "share_code", "");
        // A new share code is stored under share_code, and both the card path and the webpage URL
        // of the sent mini-program card end with it.
        assertEquals(32, code.length());
        WXMiniProgramObject card = (WXMiniProgramObject) sent.get(0).message.mediaObject;
        assertTrue(card.path.contains("activityType=old_to_new") && card.path.endsWith("share_code=" + code));
        assertTrue(card.webpageUrl.endsWith("/activitys/coinActivity?share_code=" + code));

        // share-to-buy: its goods, and its share goes straight to WeChat
        SharePurchaseActivity buy = (SharePurchaseActivity) open("tt://shop.example/params?jumpType=shareOthersBuy");
        JSONArray buyGoods = JSON.parseArray(callBackend("GET", "/lsj/v3/gold_coin/disclosure_list?type=old_to_old", token, null));
        ListView buyRows = buy.findViewById(R.id.listView);
        // Here there is one extra row, so the first goods row is again at position 1.
        waitForReportingToast(() -> buyRows.getAdapter().getCount() == buyGoods.size() + 1);
        assertTrue(AppTestSupport.visibleTexts(row(buyRows, 1)).contains(buyGoods.getJSONObject(0).getString("title")));
        List<SendMessageToWX.Req> sentToBuy = wechatFor(buy);
        // No sheet is opened on this screen: a single tap has to produce exactly one request.
        buy.findViewById(R.id.share).performClick();
        waitForReportingToast(() -> sentToBuy.size() == 1);
        assertTrue(((WXMiniProgramObject) sentToBuy.get(0).message.mediaObject).path.contains("activityType=old_to_old"));
    }

    @Test
    public void withoutWeChatTheShareOnlyTellsSo() {
        freshUser();
        SharePurchaseActivity buy = (SharePurchaseActivity) open("tt://shop.example/params?jumpType=shareOthersBuy");
        // wechatFor is not used, so the screen keeps its own api, and with no WeChat app present
        // the tap only shows the toast.
        buy.findViewById(R.id.share).performClick();
        assertEquals("请先安装微信客户端", ShadowToast.getTextOfLatestToast());
    }

    // ------------------------------------------------------------------ daily sign-in

    @Test
    public void signInForTheDay_andSeeItInTheRecords() {
        freshUser();
        SignActivity sign = (SignActivity) open("tt://shop.example/params?jumpType=signin");
        // contentEquals is used because getText returns a CharSequence; the page is ready once the
        // button offers signing and the seven-day grid has its adapter.
        waitForReportingToast(() -> "签到".contentEquals(sign.imgSignIcon.getText()) && sign.signGv.getAdapter() != null);
        assertEquals("0", sign.tvSignDayNum.getText().toString());
        assertEquals("0", sign.tvCoinNum.getText().toString());
        assertEquals(7, ((GridView) sign.signGv).getAdapter().getCount());

        // Signing a new user gives day count 1 and 10 coins, and the reward dialog names the 10
        // coins.
        sign.imgSignIcon.performClick();
        waitForReportingToast(() -> "已签到".contentEquals(sign.imgSignIcon.getText()));
        assertEquals("1", sign.tvSignDayNum.getText().toString());
        assertEquals("10", sign.tvCoinNum.getText().toString());
        Dialog reward = ShadowDialog.getLatestDialog();
        assertEquals("恭喜获得10金币", ((TextView) reward.findViewById(R.id.tv_sign_desc)).getText().toString());
        // its invite button shares the sign-in page
        reward.findViewById(R.id.tv_invite).performClick();
        assertTrue(latestPopup().isShowing());
        // The backend has to agree that one day was signed.
        JSONObject record = JSON.parseObject(callBackend("GET", "/lsj/v3/daily_sign/get_sign_record", token, null));
        assertEquals(1, record.getIntValue("total_sign_days"));

        // 签到记录: the month's calendar and the coin log
        sign.tvAttendanceRecord.performClick();
        AttendanceRecordActivity records = (AttendanceRecordActivity) AppTestSupport.launch(AppTestSupport.nextStarted());
        // The records screen shows exactly one coin-log row, the +10 from the daily sign-in.
        waitForReportingToast(() -> records.svIconDetail.getAdapter().getCount() == 1);
        assertEquals("1", records.tvSignDayNum.getText().toString());
        assertEquals("10", records.tvCoinNum.getText().toString());
        List<String> texts = AppTestSupport.visibleTexts(records.svIconDetail);
        assertTrue(texts.contains("+10") && texts.contains("每日签到"));
    }

    @Test
    public void signPageRules_onceADay_reminder_login() {
        freshUser();
        SignActivity sign = (SignActivity) open("tt://shop.example/params?jumpType=signin");
        waitForReportingToast(() -> sign.signInData != null);
        sign.imgSignIcon.performClick();
        waitForReportingToast(() -> "已签到".contentEquals(sign.imgSignIcon.getText()));
        // a second sign the same day sends nothing
        sign.imgSignIcon.performClick();
        assertEquals("今天已经签到过了，明天再来吧～", ShadowToast.getTextOfLatestToast());
        AppTestSupport.settle(200);
        assertEquals(1, JSON.parseObject(callBackend("GET", "/lsj/v3/daily_sign/get_sign_record", token, null)).getIntValue("total_sign_days"));
        assertEquals(10, JSON.parseObject(callBackend("GET", "/lsj/v3/daily_sign/get_sign_record", token, null)).getIntValue("coin"));

        // the reminder switch is the server's app_sign_notify
        Switch reminder = sign.signSwitch;
        // The starting state is read from the switch, so each tap is checked against the opposite
        // value on the server, then back.
        boolean was = reminder.isChecked();
        reminder.performClick();
        waitForReportingToast(() -> notice() == (was ? 0 : 1));
        reminder.performClick();
        waitForReportingToast(() -> notice() == (was ? 1 : 0));

        // rules, exchange records
        sign.tvRule.performClick();
        assertEquals(X5WebViewActivity.class.getName(), AppTestSupport.nextStarted().getComponent().getClassName());
        // Draining the looper runs ButterKnife's re-enable runnable, so the next debounced click
        // is not ignored.
        ShadowLooper.idleMainLooper();
        sign.convertDetail.performClick();
        assertEquals(ConvertDetailActivity.class.getName(), AppTestSupport.nextStarted().getComponent().getClassName());
        // today's goods open their detail
        String firstToday = JSON.parseObject(callBackend("GET", "/lsj/v3/disclosure/hot_sell?page_mark=0", token, null))
                .getJSONArray("result").getJSONObject(0).getString("id");
        ListView today = sign.todayGoodsLv;
        waitForReportingToast(() -> today.getAdapter() != null && today.getAdapter().getCount() > 0);
        today.performItemClick(row(today, 0), 0, 0);
        Intent detail = AppTestSupport.nextStarted();
        assertEquals(GoodsDetail2Activity.class.getName(), detail.getComponent().getClassName());
        assertEquals(firstToday, detail.getStringExtra("did"));

        // logged out, the page asks for a login instead of signing
        PrefsStore.setmUser(RuntimeEnvironment.getApplication(), "");
        // Logged out, opening the page starts LoginActivity right away; the sign button then
        // starts it again and leaves the button unsigned.
        SignActivity loggedOut = (SignActivity) open("tt://shop.example/params?jumpType=signin");
        assertEquals(LoginActivity.class.getName(), AppTestSupport.nextStarted().getComponent().getClassName());
        ShadowLooper.idleMainLooper();
        loggedOut.imgSignIcon.performClick();
        assertEquals(LoginActivity.class.getName(), AppTestSupport.nextStarted().getComponent().getClassName());
        AppTestSupport.settle(200);
        assertEquals("签到", loggedOut.imgSignIcon.getText().toString());
    }

    @Test
    public void exchangeCoinsFromTheSignPage_andTooFewCoins() {
        as("1005", PRIZE_TOKEN);
        // The coin balance before the exchange, so the deduction can be checked exactly.
        int coins = JSON.parseObject(callBackend("GET", "/lsj/v3/daily_sign/get_sign_record", PRIZE_TOKEN, null)).getIntValue("coin");
        SignActivity sign = (SignActivity) open("tt://shop.example/params?jumpType=signin");
        waitForReportingToast(() -> sign.taoGoodsLv.getAdapter() != null && sign.taoGoodsLv.getAdapter().getCount() > 0);
        View goods = row(sign.taoGoodsLv, 0);
        String title = ((TextView) goods.findViewById(R.id.title)).getText().toString().trim();
        // 预计兑换N元: N yuan of red packet, 100 coins a yuan
        String offer = ((TextView) goods.findViewById(R.id.pre_convert)).getText().toString();
        // All non-digits are stripped and the rest is read as yuan; for example "预计兑换5元" becomes
        // 5, so the cost is 500 coins.
        int cost = Integer.parseInt(offer.replaceAll("[^0-9]", "")) * 100;
        goods.findViewById(R.id.go_convert).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        Intent[] opened = new Intent[1];
        // The assignment inside the condition keeps the first started intent, so the poll ends as
        // soon as the screen starts something.
        waitForReportingToast(() -> (opened[0] = AppTestSupport.nextStarted()) != null);
        assertEquals(ThirdWebViewActivity.class.getName(), opened[0].getComponent().getClassName());
        assertTrue(opened[0].getStringExtra("weburl").contains("tlj="));
        // The balance has to drop by exactly the computed cost.
        assertEquals(coins - cost, JSON.parseObject(callBackend("GET", "/lsj/v3/daily_sign/get_sign_record", PRIZE_TOKEN, null)).getIntValue("coin"));
        // 兑换明细 lists it
        sign.convertDetail.performClick();
        ConvertDetailActivity exchanges = (ConvertDetailActivity) AppTestSupport.launch(AppTestSupport.nextStarted());
        waitForReportingToast(() -> AppTestSupport.visibleTexts(exchanges.getWindow().getDecorView()).contains(title));
        // and the coin log names the spending
        ShadowLooper.idleMainLooper();
        sign.tvAttendanceRecord.performClick();
        AttendanceRecordActivity records = (AttendanceRecordActivity) AppTestSupport.launch(AppTestSupport.nextStarted());
        waitForReportingToast(() -> records.svIconDetail.getAdapter().getCount() > 0);
        View newest = row(records.svIconDetail, 0);
        // The newest coin-log row has to show the spent cost with a minus sign and the exchange
        // label.
        assertEquals("-" + cost, ((TextView) newest.findViewById(R.id.tv_icon_num)).getText().toString());
        assertEquals("积分兑换优惠券", ((TextView) newest.findViewById(R.id.tv_icon_from)).getText().toString());

        // a user without the coins gets the "not enough coins" dialog
        freshUser();
        SignActivity poor = (SignActivity) open("tt://shop.example/params?jumpType=signin");
        waitForReportingToast(() -> poor.taoGoodsLv.getAdapter() != null && poor.taoGoodsLv.getAdapter().getCount() > 0);
        row(poor.taoGoodsLv, 0).findViewById(R.id.go_convert).performClick();
        // A new user has no coins: after confirming, a different dialog has to replace the confirm
        // dialog, with the not-enough-coins text.
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.confirm).performClick();
        waitForReportingToast(() -> ShadowDialog.getLatestDialog() != confirm);
        assertEquals("金币不足，暂时无法兑换哦～",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content)).getText().toString());
    }

    // ------------------------------------------------------------------ sign-in prize

    @Test
    public void the66thDayOffersThePrize_whichBecomesAnOrder() {
        as("1005", PRIZE_TOKEN);
        SignActivity sign = (SignActivity) open("tt://shop.example/params?jumpType=signin");
        waitForReportingToast(() -> sign.signInData != null);
        // Seed user 1005 starts at 65 days, so this sign-in reaches 66 and the reward dialog's
        // button leads to an order.
        assertEquals("65", sign.tvSignDayNum.getText().toString());
        sign.imgSignIcon.performClick();
        waitForReportingToast(() -> "66".contentEquals(sign.tvSignDayNum.getText()));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_invite).performClick();
        Intent[] next = new Intent[1];
        waitForReportingToast(() -> (next[0] = AppTestSupport.nextStarted()) != null);
        assertEquals(ConfirmOrderActivity.class.getName(), next[0].getComponent().getClassName());
        String sn = next[0].getStringExtra(OrderDetailActivity.SN);
        JSONObject order = JSON.parseObject(callBackend("GET", "/lsj/v2/order/confirm?sn=" + sn, PRIZE_TOKEN, null)).getJSONObject("order");
        // The order created for the prize has type 8, and its sn travels in the
        // OrderDetailActivity.SN extra.
        assertEquals(8, order.getIntValue("type"));

        // 我的奖品: the prize is claimable and its order waits for confirmation
        sign.ttgwmRight.performClick();
        SignPrizeActivity prize = (SignPrizeActivity) AppTestSupport.launch(AppTestSupport.nextStarted());
        waitForReportingToast(() -> prize.myPrizeBean != null);
        // The prize page has to refer to the same order sn, and its button opens the confirmation
        // for it.
        assertEquals(sn, prize.myPrizeBean.getSign_order_sn());
        prize.btnGetPrize.performClick();
        Intent confirm = AppTestSupport.nextStarted();
        assertEquals(ConfirmOrderActivity.class.getName(), confirm.getComponent().getClassName());
        assertEquals(sn, confirm.getStringExtra(OrderDetailActivity.SN));
    }

    @Test
    public void beforeTheDaysThePrizeOnlyTellsWhatIsMissing() {
        freshUser();
        SignPrizeActivity prize = (SignPrizeActivity) AppTestSupport.launch(
                new Intent(RuntimeEnvironment.getApplication(), SignPrizeActivity.class));
        waitForReportingToast(() -> prize.myPrizeBean != null);
        // A new user's prize status is 0, and tapping only toasts what is missing.
        assertEquals(0, prize.myPrizeBean.getStatus());
        prize.btnGetPrize.performClick();
        assertEquals("活动期间连续签到66天才能领奖哦,快去签到吧～", ShadowToast.getTextOfLatestToast());
        // settle gives any request started by the tap time to land before the receive status is
        // read and checked not to contain "LSJ".
        AppTestSupport.settle(200);
        assertFalse(callBackend("GET", "/lsj/v3/daily_sign/get_receive_status", token, null).contains("LSJ"));
    }

    // ------------------------------------------------------------------ helpers

    private void as(String uid, String userToken) {
        // The token is set before the login so every later backend call in the test acts as this
        // user.
        token = userToken;
        AppTestSupport.login(uid, userToken, "");
    }

    /** Logs in a new user, as a first WeChat login makes one. */
    private void freshUser() {
        // A random path segment makes each call a first WeChat login, and the response supplies
        // the new user's uid and token.
        JSONObject login = JSON.parseObject(callBackend("POST", "/lsj/v1/weixin/native/" + UUID.randomUUID(), null, null));
        as(login.getString("uid"), login.getString("token"));
    }

    private Activity open(String link) {
        // Routes the link from the host and launches whatever it started, so the returned screen
        // is live.
        DeepLinkRouter.JumpByUrl(host, link);
        return AppTestSupport.launch(AppTestSupport.nextStarted());
    }

    private int notice() {
        // Reads the user's app_sign_notify flag from the notice list.
        return JSON.parseObject(callBackend("GET", "/lsj/v3/user/notice_list", token, null)).getIntValue("app_sign_notify");
    }

    /** WeChat, played by the test: installed, and keeping what the screen sends it. */
    private static List<SendMessageToWX.Req> wechatFor(CheckLoginActivity screen) {
        // The list is synchronized; the tests read it in waitForReportingToast conditions while
        // the screen adds to it.
        final List<SendMessageToWX.Req> sent = java.util.Collections.synchronizedList(new ArrayList<SendMessageToWX.Req>());
        // Every IWXAPI method answers true when it returns boolean, 0 when it returns int and null
        // otherwise, so the screen sees an installed WeChat; sendReq also records its request.
        screen.api = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class[]{IWXAPI.class}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) {
                if (method.getName().equals("sendReq")) {
                    sent.add((SendMessageToWX.Req) args[0]);
                }
                return method.getReturnType() == boolean.class ? Boolean.TRUE : method.getReturnType() == int.class ? 0 : null;
            }
        });
        return sent;
    }

    private static PopupWindow latestPopup() {
        // Fails the test at once if no popup has been shown yet.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(popup);
        return popup;
    }

    /** The row view of the given adapter position, laid out as on screen. */
    private static View row(ListView rows, int position) {
        // Measuring and laying out the list at 1080 by 4000 pixels makes it create its visible
        // rows; a position past that height or before the first visible one gets null.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 4000);
        return rows.getChildAt(position - rows.getFirstVisiblePosition());
    }

    /** The sign records scroll: the last coin-log row, below the calendar, comes on screen. */
    @Test
    public void signRecordsScrollToTheLastRow() {
        as("1001", "token-1001");
        AttendanceRecordActivity records = (AttendanceRecordActivity) AppTestSupport.launch(
                new Intent(RuntimeEnvironment.getApplication(), AttendanceRecordActivity.class));
        // User 1001's record has four coin-log rows, below the calendar.
        waitForReportingToast(() -> records.svIconDetail.getAdapter().getCount() == 4);
        ShadowLooper.idleMainLooper();
        View last = records.svIconDetail.getChildAt(3);
        // Before scrolling, the last row has no visible rectangle; scrolling the refresh layout's
        // first child far down brings it on screen.
        assertFalse(last.getGlobalVisibleRect(new Rect()));
        records.refreshLayout.getChildAt(0).scrollBy(0, 100000);
        assertTrue(last.getGlobalVisibleRect(new Rect()));
    }
}
