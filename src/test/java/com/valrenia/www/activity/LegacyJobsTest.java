/*
 * Robolectric tests that drive the app's older screens against a backend reached through
 * AppTestSupport's calls. Helpers create a signed-in user, addresses and orders over that backend,
 * then write order fields on the server's side through reflection to set the state the app would
 * otherwise wait for. WeChat is played by installing a package signed with a certificate taken
 * from the SDK and sending a response through the SDK's message channel. Alipay is played by
 * posting a result message to the screen's own handler. Every screen goes through launch so
 * tearDown can unregister it from the EventBus. Intents the app starts are read back in order, and
 * checks poll the texts of laid-out views until background work shows.
 */
package com.valrenia.www.activity;

import static com.valrenia.www.AppTestSupport.findViewWithText;
import static com.valrenia.www.AppTestSupport.callBackendForJson;
import static com.valrenia.www.AppTestSupport.waitWhileSettling;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.alibaba.fastjson.JSONObject;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.valrenia.www.AppTestSupport;
import com.valrenia.www.R;
import com.valrenia.www.activity.materialpublish.HandleImageActivity;
import com.valrenia.www.activity.materialpublish.SimplePublishActivity;
import com.valrenia.www.cell.OneCentSharePopup;
import com.valrenia.www.customerview.PaySuccessDialog;
import com.valrenia.www.customerview.dialog.SubmitOrderActivity;
import com.valrenia.www.share.Order;
import com.valrenia.www.util.PrefsStore;
import com.valrenia.www.wxapi.WXEntryActivity;

import org.greenrobot.eventbus.EventBus;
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

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;


/**
 * The legacy screens, each started the way the code can start it. Each
 * test signs in a user of its own and makes the orders it needs. Where the app hands over to
 * WeChat, Alipay or the buyer who buys for the user, the test plays their part.
 */
@RunWith(RobolectricTestRunner.class)
public class LegacyJobsTest {


    /**
     * Runs before each test; serverOrder later reads the static field named backend on
     * AppTestSupport by reflection, so that field has to be set up by the time any test helper
     * touches the server.
     */
    @Before
    public void setUp() {
        AppTestSupport.backend();
    }

    /** The screens this test started; after it, they hear no more events (the event bus outlives the test). */
    private static final List<Activity> LAUNCHED = new ArrayList<>();

    /**
     * Every screen a test opens goes through here, so that tearDown can find it; the one screen
     * built by hand in paySuccessLeftAtOnceShowsNoDialog is added to LAUNCHED directly for the
     * same reason.
     */
    private static Activity launch(Intent intent) {
        Activity activity = AppTestSupport.launch(intent);
        LAUNCHED.add(activity);
        return activity;
    }

    /**
     * The list is static and outlives each test, so it is emptied after the loop; otherwise a
     * later test would try to unregister screens from earlier tests again.
     */
    @After
    public void tearDown() {
        for (Activity activity : LAUNCHED) {
            // Not every launched screen registers with the bus, so only those still registered are
            // unregistered.
            if (EventBus.getDefault().isRegistered(activity)) {
                EventBus.getDefault().unregister(activity);
            }
        }
        LAUNCHED.clear();
    }

    // ------------------------------------------------------------------ the backend

    private static String get(String path, String token) throws Exception {
        // Only used by the like check, which parses this string back into a JSONObject to read
        // disclosure.is_collected.
        return callBackendForJson("GET", path, token, null).toJSONString();
    }

    /** A new user of the server, signed in through the WeChat login call and stored as logged in; its token. */
    private static String newUser() throws Exception {
        // The random UUID in the path makes each call a distinct WeChat login, so each test gets a
        // user of its own rather than sharing one with earlier tests.
        JSONObject login = callBackendForJson("POST", "/lsj/v1/weixin/native/" + UUID.randomUUID(), null, "");
        AppTestSupport.login(login.getString("uid"), login.getString("token"), "13900000000");
        return login.getString("token");
    }

    /**
     * Returns the new address's id; fastjson's getIntValue gives 0 when the answer has no id,
     * which later submits would send as address 0.
     */
    private static int addAddress(String token, String name) throws Exception {
        JSONObject address = new JSONObject();
        address.put("userName", name);
        address.put("telNumber", "13900000000");
        address.put("provinceName", "浙江省");
        address.put("cityName", "杭州市");
        address.put("countryName", "西湖区");
        address.put("detailInfo", "文三路1号");
        return callBackendForJson("POST", "/lsj/v1/user/address", token, address.toJSONString()).getIntValue("id");
    }

    /** "Buy for me" as the goods detail does it: a new unpaid order, its sn. */
    private static String newOrder(String token, int did) throws Exception {
        // The body is built by string concatenation; did is an int, so it needs no quoting, and
        // every order is for one item.
        return callBackendForJson("PUT", "/lsj/v1/order/add", token, "{\"did\":" + did + ",\"num\":1}").getString("sn");
    }

    /** The order as the server holds it (its state object: test code only). */
    private static JSONObject serverOrder(String sn) throws Exception {
        // Reflection chain: the static backend field of AppTestSupport (hence get(null)), then
        // that object's state field, then its find(table, key, value) method, called here for
        // table "orders" where "sn" equals the given sn. The tests expect writes to the returned
        // object to be seen by the app, as serverPut relies on.
        Field field = AppTestSupport.class.getDeclaredField("backend");
        field.setAccessible(true);
        Object server = field.get(null);
        Field stateField = server.getClass().getDeclaredField("state");
        stateField.setAccessible(true);
        Object state = stateField.get(server);
        Method find = state.getClass().getDeclaredMethod("find", String.class, String.class, Object.class);
        find.setAccessible(true);
        return (JSONObject) find.invoke(state, "orders", "sn", sn);
    }

    /** What the buyer (or the payment host) does to the order on the server's side. */
    private static void serverPut(String sn, Object... keyValues) throws Exception {
        JSONObject order = serverOrder(sn);
        // Takes the arguments as key-value pairs; i + 1 < length ignores a trailing key without a
        // value, and a non-String key throws ClassCastException. For example ("status", 4,
        // "buy_status", 1) makes two puts.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            order.put((String) keyValues[i], keyValues[i + 1]);
        }
    }

    /** A paid order the buyer has bought and sent off. */
    private static String shippedOrder(String token, int did) throws Exception {
        // Builds a shipped order the way the app's own flow would reach it: an address, a new
        // order, a submit with that address, then the payment, buyer note and express fields
        // written on the server's side.
        int address = addAddress(token, "王小二");
        String sn = newOrder(token, did);
        callBackendForJson("POST", "/lsj/v1/order/submit?sn=" + sn, token, "{\"address_id\":" + address + "}");
        serverPut(sn, "status", 4, "buy_status", 3, "pay_time", System.currentTimeMillis(), "pay_total", 99,
                "buyer_remark", "已下单", "express_compony", "顺丰速运", "express_no", "SF0001");
        return sn;
    }

    // ------------------------------------------------------------------ the hosts' part

    /** WeChat on the phone: its package, signed with the certificate the WeChat SDK checks for. */
    private static void wechatInstalled() throws Exception {
        // The certificate is read out of the SDK's own compiled class, so the WeChat package
        // installed below carries exactly the signature the SDK compares against; a missing
        // resource makes in null and fails at the first read.
        InputStream in = IWXAPI.class.getClassLoader().getResourceAsStream("com/tencent/mm/opensdk/openapi/WXApiImplComm.class");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        // InputStream.read returns -1 at the end of the stream, which ends the copy.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        in.close();
        // ISO-8859-1 maps each byte to one char, so hex text stored inside the class file comes
        // through unchanged for the regex; the pattern takes the first run of lowercase hex that
        // starts with the fixed prefix.
        Matcher certificate = Pattern.compile("308202eb[0-9a-f]+").matcher(new String(out.toByteArray(), "ISO-8859-1"));
        // Fails here, with a clear cause, if the SDK class no longer holds such a run, instead of
        // failing later on a rejected login.
        assertTrue(certificate.find());
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.signatures = new Signature[]{new Signature(certificate.group())};
        wechat.applicationInfo = new ApplicationInfo();
        wechat.applicationInfo.packageName = "com.tencent.mm";
        // Installs the package into Robolectric's shadow package manager, so the app and the SDK
        // see WeChat as installed with that signature.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
    }

    /** WeChat's login answer to the app, sent through the SDK's message channel from WeChat's package. */
    private static Activity wechatLoginAnswer(String code) {
        // An OK login answer carrying the given code; the tests pass a fresh UUID so every answer
        // logs in a new user.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = code;
        resp.state = "wechat_sdk_demo_test";
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        // The token key and value go into the bundle alongside the response's own fields, as the
        // SDK's message channel expects of a message.
        bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = RuntimeEnvironment.getApplication().getPackageName();
        args.content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID";
        args.bundle = bundle;
        // The wrapper reports WeChat's package name, so MMessageActV2 sends the message as coming
        // from WeChat while still using the test application for everything else.
        Context wechat = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }
        };
        // send returns whether it started the target; the started WXEntryActivity intent is then
        // launched so the app's entry screen handles the answer.
        assertTrue(MMessageActV2.send(wechat, args));
        return launch(started(WXEntryActivity.class));
    }

    /** Alipay's answer handed to the screen's handler, as the SDK's PayTask gives it back to the pay thread. */
    private static void alipayAnswers(Activity screen, String resultStatus) throws Exception {
        // getDeclaredField looks only at the screen's own class, so mHandler must be declared on
        // that exact class, not on a superclass.
        Field handlerField = screen.getClass().getDeclaredField("mHandler");
        handlerField.setAccessible(true);
        Message message = new Message();
        message.what = 1;
        // The result string uses the resultStatus={...};memo={};result={} form the handler parses;
        // for example "9000" gives resultStatus={9000};memo={};result={}.
        message.obj = "resultStatus={" + resultStatus + "};memo={};result={}";
        ((Handler) handlerField.get(screen)).sendMessage(message);
        // sendMessage only queues the message; idling the main looper runs the handler before this
        // returns, so assertions right after see its toast or started screen.
        ShadowLooper.idleMainLooper();
    }

    // ------------------------------------------------------------------ the screens

    private static List<String> texts(View root) {
        // Measures at exactly 1080 pixels wide and at most 8000 high, then lays out at the
        // measured height, so views that were never drawn have sizes before visibleTexts reads
        // them.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, 1080, root.getMeasuredHeight());
        return AppTestSupport.visibleTexts(root);
    }

    private static List<String> texts(Activity screen) {
        return texts(screen.getWindow().getDecorView());
    }

    /** The texts of every row of the list, as the user sees them scrolling through it. */
    private static List<String> rowTexts(ListView list) {
        // Each row is made fresh through the adapter with no view to reuse, so rows scrolled off
        // screen count too.
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts.addAll(texts(list.getAdapter().getView(i, null, list)));
        }
        return texts;
    }

    private static void waitForRow(final ListView list, final String text) {
        waitWhileSettling(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Re-inflates every row on each poll, so rows added by a later server answer are
                // seen.
                return rowTexts(list).contains(text);
            }
        });
    }

    private static void waitForText(final Activity screen, final String text) {
        waitWhileSettling(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Re-measures and re-reads the whole window on each poll.
                return texts(screen).contains(text);
            }
        });
    }

    private static String text(Activity screen, int id) {
        // Throws ClassCastException or NullPointerException if the id is missing or not a
        // TextView.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The next screen of the kind the app started, those started before it passed over. */
    private static Intent started(Class<? extends Activity> screen) {
        // Consumes the queue of started intents: non-matching ones, and those with no component,
        // are thrown away and cannot be found by a later call.
        Intent next;
        while ((next = AppTestSupport.nextStarted()) != null) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) {
                return next;
            }
        }
        // Reached once the queue is empty without a match.
        throw new AssertionError("no " + screen.getSimpleName() + " started");
    }

    private static Intent waitForStart(final Class<? extends Activity> screen) {
        // The one-element array lets the anonymous Callable hand the matching intent back;
        // found[0] stays null if waitWhileSettling returns without a match.
        final Intent[] found = new Intent[1];
        waitWhileSettling(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent next;
                // Like started, it drops non-matching intents while searching; returning false
                // lets the next poll see intents started meanwhile.
                while ((next = AppTestSupport.nextStarted()) != null) {
                    if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) {
                        found[0] = next;
                        return true;
                    }
                }
                return false;
            }
        });
        return found[0];
    }

    private static void clearStarted() {
        // Drains every started intent so a later started or waitForStart sees only screens started
        // after this point.
        while (AppTestSupport.nextStarted() != null) {
            // screens started before
        }
    }

    private static Activity open(Class<? extends Activity> screen, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        // Extras are taken as string key-value pairs; a trailing key without a value is ignored.
        for (int i = 0; i + 1 < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return launch(intent);
    }

    private static Activity orderDetail(String sn) {
        final Activity detail = open(OrderDetailActivity.class, OrderDetailActivity.SN, sn);
        // The title is empty until the order detail answer has been shown, so a non-empty title
        // means the screen has loaded the order.
        waitWhileSettling(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(detail, R.id.title).length() > 0;
            }
        });
        return detail;
    }

    /** The old goods detail, once the goods' title shows. */
    private static Activity oldGoodsDetail(String did, String title) {
        // The goods id goes in as a string extra under GoodsDetailActivity.DID.
        Activity detail = open(GoodsDetailActivity.class, GoodsDetailActivity.DID, did);
        waitForText(detail, title);
        return detail;
    }

    /** The row of a list on screen that shows the text. */
    private static View row(View root, String text) {
        // Called for its measure and layout effect only; the returned texts are not used.
        texts(root);
        View view = findViewWithText(root, text);
        assertNotNull(text, view);
        // Climbs from the matching view to the child whose parent is the list, which is the row; a
        // view with no AbsListView ancestor ends in a ClassCastException once the parent is not a
        // View.
        while (!(view.getParent() instanceof AbsListView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    // ------------------------------------------------------------------ the old launcher

    @Test
    public void firstPageBrowsesOrLogsInWithWechat() throws Exception {
        // An empty stored user makes the launcher start logged out.
        PrefsStore.setmUser(RuntimeEnvironment.getApplication(), "");
        Intent launcher = new Intent(Intent.ACTION_MAIN);
        launcher.setClass(RuntimeEnvironment.getApplication(), FirstPageActivity.class);
        Activity first = launch(launcher);
        // Browsing without login goes straight on to MainActivity.
        first.findViewById(R.id.hangout).performClick();
        assertNotNull(started(MainActivity.class));

        // WeChat must be installed before the WeChat button is pressed, since the login request
        // goes through the SDK.
        wechatInstalled();
        first.findViewById(R.id.wechat).performClick();
        // The button's label switches to the logging-in text while the app waits for WeChat's
        // answer.
        assertEquals("登录中...", text(first, R.id.wechat));
        // WeChat asks the user, then answers with a code; the app logs in and goes on to the main screen
        Activity entry = wechatLoginAnswer(UUID.randomUUID().toString());
        // A stored user appears only once the app has traded the code for a login with the
        // backend.
        waitWhileSettling(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return PrefsStore.getmUser(RuntimeEnvironment.getApplication()) != null;
            }
        });
        // The entry screen finishes after handing the answer on, and the app then starts
        // MainActivity.
        assertTrue(entry.isFinishing());
        waitForStart(MainActivity.class);
        assertTrue(PrefsStore.getmUser(RuntimeEnvironment.getApplication()).token.length() > 0);
    }

    // ------------------------------------------------------------------ the old goods detail

    @Test
    public void oldGoodsDetailFollowsLikesAndComments() throws Exception {
        // The token is kept so the checks below can read the follow and like state back from the
        // server.
        final String token = newUser();
        final Activity detail = open(GoodsDetailActivity.class, GoodsDetailActivity.DID, "5001");
        waitForText(detail, "小米蓝牙耳机 Air2 SE 真无线");
        // The comments live in the pull-to-refresh list's inner ListView, so rows are read from
        // getRefreshableView.
        final ListView comments = ((PullToRefreshListView) detail.findViewById(R.id.listview)).getRefreshableView();
        waitForRow(comments, "音质不错，这个价格很值！");
        assertTrue(texts(detail).contains("值友小编"));
        assertEquals("关注", text(detail, R.id.focus));

        detail.findViewById(R.id.focus).performClick();
        waitForText(detail, "已关注");
        // The follow button's label alone does not prove the server stored it, so the user's
        // follow flag is read back from the backend.
        assertTrue(callBackendForJson("GET", "/lsj/v3/user/1003", token, null).getBooleanValue("has_followed"));

        detail.findViewById(R.id.like).performClick();
        // The like has no visible answer to wait for, so the poll reads the disclosure's
        // is_collected flag from the server until it becomes 1.
        waitWhileSettling(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return JSON.parseObject(get("/lsj/v3/disclosure/5001", token)).getJSONObject("disclosure").getIntValue("is_collected") == 1;
            }
        });

        detail.findViewById(R.id.remark).performClick();
        // Runs the queued work from the click so the comment dialog exists before getLatestDialog
        // is asked for it.
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etCommentContent)).setText("旧版详情页的评论");
        dialog.findViewById(R.id.tvCommentRemark).performClick();
        // The new comment appears as a list row once the app has posted it and reloaded.
        waitForRow(comments, "旧版详情页的评论");
    }

    // ------------------------------------------------------------------ the old order and pay loop

    @Test
    public void oldOrderDetailPaysAndShowsThePayment() throws Exception {
        // A submitted order with an address is unpaid, so its detail shows the pay button and the
        // choice of payment.
        String token = newUser();
        int address = addAddress(token, "王小二");
        final String sn = newOrder(token, 5009);
        callBackendForJson("POST", "/lsj/v1/order/submit?sn=" + sn, token, "{\"address_id\":" + address + "}");
        final Activity detail = orderDetail(sn);
        assertEquals("金龙鱼 东北大米 5kg", text(detail, R.id.title));
        assertEquals("立即支付", text(detail, R.id.submit));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.container_payway).getVisibility());

        detail.findViewById(R.id.alipay).performClick();
        detail.findViewById(R.id.submit).performClick();
        // The progress view goes away once the pay request has come back and the Alipay call is
        // under way.
        waitWhileSettling(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return detail.findViewById(R.id.google_progress).getVisibility() == View.GONE;
            }
        });
        // Alipay: the user pays; Alipay tells the backend and answers the app
        serverPut(sn, "status", 4, "buy_status", 1, "pay_time", System.currentTimeMillis());
        // The order is marked paid on the server first, then the handler gets "9000", after which
        // the app starts PaySuccessActivity; the intent is launched here because Robolectric does
        // not open it on its own.
        alipayAnswers(detail, "9000");
        final Activity paid = launch(waitForStart(PaySuccessActivity.class));
        // The payment screen shows the order's paid total and goods name once it has loaded the
        // order.
        waitForText(paid, "¥ 32.9");
        assertTrue(texts(paid).contains("金龙鱼 东北大米 5kg"));
        // the app told the backend
        assertTrue(serverOrder(sn).containsKey("paid_notice"));
        // no free orders left this month for a user without membership: the notice says so
        waitWhileSettling(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof PaySuccessDialog && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        // The notice's count line must read as zero free buys left for this user.
        assertEquals("仅剩0次免费代买", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.num)).getText().toString());

        // Tapping the goods block on the payment screen opens the order detail again, which now
        // offers cancelling.
        paid.findViewById(R.id.container_goods).performClick();
        Activity again = launch(started(OrderDetailActivity.class));
        waitForText(again, "取消订单");
        // Waits for the Alipay SDK threads the pay click started, so they do not run on into the
        // next test.
        alipayFinishes();
    }

    /** The payment screen left with back before its answers are in: the free orders' answer then shows no dialog. */
    @Test
    public void paySuccessLeftAtOnceShowsNoDialog() throws Exception {
        // Submits an order and marks it paid on the server, so the payment screen has a paid order
        // to load.
        String token = newUser();
        String sn = newOrder(token, 5009);
        callBackendForJson("POST", "/lsj/v1/order/submit?sn=" + sn, token, "{\"address_id\":" + addAddress(token, "王小二") + "}");
        serverPut(sn, "status", 4, "buy_status", 1, "pay_time", System.currentTimeMillis());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaySuccessActivity.class).putExtra("sn", sn);
        // Built through Robolectric's lifecycle calls instead of launch, so the screen is resumed
        // and back can be pressed before any of its answers are handled.
        Activity paid = Robolectric.buildActivity(PaySuccessActivity.class, intent).create().start().postCreate(null).resume().get();
        LAUNCHED.add(paid);
        paid.onBackPressed();
        // Back leaves the payment screen for MainActivity.
        assertNotNull(started(MainActivity.class));
        // The log entry shows that the free-orders answer has arrived, so any dialog it would open
        // would exist by now.
        waitWhileSettling(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppTestSupport.logContains("freeNumInfo");
            }
        });
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void oldSubmitOrderSubmitsAndAsksWechatToPay() throws Exception {
        String token = newUser();
        int address = addAddress(token, "王小二");
        String sn = newOrder(token, 5009);
        // Installed before the sheet opens, since submitting pays through WeChat.
        wechatInstalled();
        final Activity submit = paySheet(token, sn);
        // The sheet's receiver and total lines come from the order detail answer paySheet passes
        // in.
        assertEquals("收货人:王小二\t13900000000", text(submit, R.id.name));
        assertEquals("¥ 32.9", text(submit, R.id.totalMoney));

        ((EditText) submit.findViewById(R.id.note)).setText("周末送");
        submit.findViewById(R.id.submit).performClick();
        // The sheet finishes once the submit has gone through and the WeChat pay request has gone
        // out.
        waitWhileSettling(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return submit.isFinishing();
            }
        });
        // The server order must now carry the note as remark and the address id, with buy_status
        // 2.
        JSONObject order = serverOrder(sn);
        assertEquals(2, order.getIntValue("buy_status"));
        assertEquals("周末送", order.getString("remark"));
        assertEquals(address, order.getIntValue("address_id"));
        // the WeChat pay request went out for this order (the app keeps its prepay id with the sn)
        boolean prepaid = false;
        // Scans every stored preference value for the order's sn, since the app stores the prepay
        // id keyed in a way the test does not rely on.
        for (Object value : RuntimeEnvironment.getApplication().getSharedPreferences(PrefsStore.spName, Context.MODE_PRIVATE).getAll().values()) {
            prepaid |= sn.equals(value);
        }
        assertTrue(prepaid);
    }

    @Test
    public void oldOrderDetailReceivesAndRates() throws Exception {
        String token = newUser();
        // A shipped order from shippedOrder, so the detail shows the express and buyer fields and
        // offers confirming receipt.
        final String sn = shippedOrder(token, 5001);
        Activity detail = orderDetail(sn);
        List<String> shown = texts(detail);
        assertTrue(shown.toString(), shown.contains("顺丰速运") && shown.contains("SF0001") && shown.contains("买手已下单"));
        assertEquals("确认收货", text(detail, R.id.submit));
        detail.findViewById(R.id.submit).performClick();
        // The receipt click opens a confirm dialog; pressing confirm sends the receipt and opens
        // the rating screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();

        final Activity remark = launch(waitForStart(OrderRemarkActivity.class));
        // Receipt moves the order's status to 5 on the server.
        assertEquals(5, serverOrder(sn).getIntValue("status"));
        assertEquals("小米蓝牙耳机 Air2 SE 真无线", text(remark, R.id.title));
        assertEquals("天猫", text(remark, R.id.channel));
        ((EditText) remark.findViewById(R.id.comment)).setText("买手靠谱");
        // Submitting the rating finishes the screen, shows a toast, moves status to 8 and stores
        // the comment as judge_comment.
        remark.findViewById(R.id.submit).performClick();
        waitWhileSettling(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return remark.isFinishing();
            }
        });
        assertEquals("为本单评价成功", ShadowToast.getTextOfLatestToast());
        assertEquals(8, serverOrder(sn).getIntValue("status"));
        assertEquals("买手靠谱", serverOrder(sn).getString("judge_comment"));
    }

    @Test
    public void oldOrderListShowsTheOrders() throws Exception {
        String token = newUser();
        // One unpaid order, so the list has exactly one row to wait for.
        newOrder(token, 5009);
        Activity list = open(OrderListActivity.class);
        assertEquals("我的订单", text(list, R.id.ttgwm_title));
        // The row appears once the list answer has arrived; the title check above needs no wait.
        waitForRow(((PullToRefreshListView) list.findViewById(R.id.refreshListView)).getRefreshableView(), "金龙鱼 东北大米 5kg");
    }

    // ------------------------------------------------------------------ - R7

    @Test
    public void oldSearchResultsListTheGoods() throws Exception {
        // A signed-in user, as the search screen's calls need one.
        newUser();
        Activity results = open(SearchResultActivity.class, SearchResultActivity.SEARCH, "耳机");
        ListView list = ((PullToRefreshListView) results.findViewById(R.id.refreshListView)).getRefreshableView();
        waitForRow(list, "小米蓝牙耳机 Air2 SE 真无线");
        // Goods that do not match the search are not among the rows.
        assertTrue(!rowTexts(list).contains("维达 抽纸 3层120抽×24包"));
    }

    @Test
    public void oldSearchSubscribesToTheCategory() throws Exception {
        // The search term matches a category, so the screen offers to subscribe to it.
        String token = newUser();
        Activity results = open(SearchResultActivity.class, SearchResultActivity.SEARCH, "数码");
        waitForText(results, "订阅 数码 分类");
        final TextView subscribe = results.findViewById(R.id.tv_subscribe);
        subscribe.performClick();
        waitWhileSettling(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "已订阅".equals(subscribe.getText().toString());
            }
        });
        // The server's category count must then be 1 for this new user.
        assertEquals(1, callBackendForJson("GET", "/lsj/v3/favorite/favorite_count", token, null).getIntValue("category_count"));
    }

    @Test
    public void handleImageGoesOnToPublish() throws Exception {
        // The screen is given two image URLs to edit.
        newUser();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HandleImageActivity.class);
        intent.putStringArrayListExtra(HandleImageActivity.HANDLE_IMAGE_URLS,
                new ArrayList<>(Arrays.asList("https://img.shop.example/post/a.jpg", "https://img.shop.example/post/b.jpg")));
        Activity handle = launch(intent);
        assertEquals("编辑图片", text(handle, R.id.ttgwm_title));
        // The title bar's right button goes on to SimplePublishActivity with the images.
        handle.findViewById(R.id.ttgwm_right).performClick();
        Activity publish = launch(started(SimplePublishActivity.class));
        // the two images and the add tile
        assertEquals(3, ((RecyclerView) publish.findViewById(R.id.dynamicGridView)).getAdapter().getItemCount());
    }

    @Test
    public void goldCoinDetailShowsItsTitle() {
        // Opened without a signed-in user; only the title and the back button are checked.
        Activity gold = open(GoldIconsDetailActivity.class);
        assertEquals("金币明细", text(gold, R.id.ttgwm_title));
        gold.findViewById(R.id.back).performClick();
        // Back finishes the screen.
        assertTrue(gold.isFinishing());
    }

    @Test
    public void testScreensWork() throws Exception {
        Activity shot = open(TestActivity.class);
        // Tapping the tips view puts a bitmap into the image view.
        shot.findViewById(R.id.tips).performClick();
        ImageView image = shot.findViewById(R.id.imageView);
        assertTrue(image.getDrawable() instanceof BitmapDrawable);
        assertNotNull(((BitmapDrawable) image.getDrawable()).getBitmap());

        final Activity modules = open(TestActivity2.class);
        final ListView menu = modules.findViewById(R.id.lv_menu);
        // The menu is filled later, so the poll waits for its five entries.
        waitWhileSettling(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return menu.getAdapter().getCount() == 5;
            }
        });
        assertEquals("数码", text(modules, R.id.tv_titile));
        // Picking the item at position 2 changes the title; the click passes no view.
        menu.performItemClick(null, 2, 2);
        assertEquals("家居", text(modules, R.id.tv_titile));
    }

    // ------------------------------------------------------------------ rules

    /** The old order detail's bottom action follows the order's state; each action opens its screen. */
    @Test
    public void oldOrderActionsFollowTheState() throws Exception {
        String token = newUser();
        int address = addAddress(token, "王小二");
        // Five orders, each submitted with the same address, then given a different state on the
        // server below.
        String[] sn = new String[5];
        for (int i = 0; i < sn.length; i++) {
            sn[i] = newOrder(token, 5009);
            callBackendForJson("POST", "/lsj/v1/order/submit?sn=" + sn[i], token, "{\"address_id\":" + address + "}");
        }
        // One pay time shared by every paid order, so the states differ only in status and
        // buy_status.
        long paid = System.currentTimeMillis();
        serverPut(sn[0], "status", 4, "buy_status", 1, "pay_time", paid);
        serverPut(sn[1], "status", 4, "buy_status", 4, "pay_time", paid);
        serverPut(sn[2], "status", 5, "buy_status", 7, "pay_time", paid);
        serverPut(sn[3], "status", 8, "buy_status", 7, "pay_time", paid, "judge_comment", "好");
        serverPut(sn[4], "status", 11, "buy_status", 1);

        // The first order's state shows a cancel button, which starts OrderCancelActivity with the
        // sn.
        Activity waiting = orderDetail(sn[0]);
        assertEquals("取消订单", text(waiting, R.id.submit));
        waiting.findViewById(R.id.submit).performClick();
        assertEquals(sn[0], started(OrderCancelActivity.class).getStringExtra("sn"));

        // The second order's state shows no bottom actions.
        assertEquals(View.GONE, orderDetail(sn[1]).findViewById(R.id.container_bottom).getVisibility());

        // The third order's state offers rating, which opens OrderRemarkActivity for the order's
        // goods.
        Activity received = orderDetail(sn[2]);
        assertEquals("去评价", text(received, R.id.submit));
        received.findViewById(R.id.submit).performClick();
        Activity remark = launch(started(OrderRemarkActivity.class));
        assertEquals("金龙鱼 东北大米 5kg", text(remark, R.id.title));

        // A rated order shows no bottom actions.
        assertEquals(View.GONE, orderDetail(sn[3]).findViewById(R.id.container_bottom).getVisibility());
        Activity late = orderDetail(sn[4]);
        // The fifth order, never paid, shows no actions and the timed-out-unpaid text.
        assertEquals(View.GONE, late.findViewById(R.id.container_bottom).getVisibility());
        assertTrue(texts(late).contains("超时未支付"));
    }

    /** The old pay sheet's checks: WeChat on the phone, the agreement (unticked above 300 yuan), an address. */
    @Test
    public void oldSubmitOrderChecks() throws Exception {
        // An order with no address yet; the checks run in the order the sheet applies them: WeChat
        // first, then the address, then the agreement.
        String token = newUser();
        String sn = newOrder(token, 5009);
        Activity submit = paySheet(token, sn);
        submit.findViewById(R.id.submit).performClick();
        // Without WeChat installed, the first press stops at the WeChat check.
        assertEquals("微信客户端未安装，请确认", ShadowToast.getTextOfLatestToast());

        wechatInstalled();
        submit.findViewById(R.id.submit).performClick();
        // WeChat now passes, so the same sheet stops at the missing address.
        assertEquals("请填写地址信息", ShadowToast.getTextOfLatestToast());

        addAddress(token, "王小二");
        // The sheet gets its address from the bundle paySheet fills at launch, so after adding an
        // address a new sheet must be opened.
        submit = paySheet(token, sn);
        // Tapping the tips area unticks the agreement, so the press stops on the agreement.
        submit.findViewById(R.id.container_tips).performClick();
        submit.findViewById(R.id.submit).performClick();
        assertEquals("请先同意代买服务协议", ShadowToast.getTextOfLatestToast());
        // A second order of other goods: per this test's own note, the agreement starts unticked
        // above 300 yuan, so the first press already stops on it.
        Activity dear = paySheet(token, newOrder(token, 5004));
        dear.findViewById(R.id.submit).performClick();
        assertEquals("请先同意代买服务协议", ShadowToast.getTextOfLatestToast());

        // After the settle call, the first order must still be unsubmitted on the server:
        // buy_status 1 and no address_id.
        AppTestSupport.settle(300);
        assertEquals(1, serverOrder(sn).getIntValue("buy_status"));
        assertNull(serverOrder(sn).get("address_id"));
    }

    /** Alipay answers other than paid: still confirming leaves the order; failed opens the unpaid page; nothing is reported paid. */
    @Test
    public void oldOrderDetailUnpaidAnswers() throws Exception {
        String token = newUser();
        int address = addAddress(token, "王小二");
        String sn = newOrder(token, 5009);
        callBackendForJson("POST", "/lsj/v1/order/submit?sn=" + sn, token, "{\"address_id\":" + address + "}");
        final Activity detail = orderDetail(sn);
        detail.findViewById(R.id.alipay).performClick();
        detail.findViewById(R.id.submit).performClick();
        waitWhileSettling(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return detail.findViewById(R.id.google_progress).getVisibility() == View.GONE;
            }
        });
        // "8000" only shows the still-confirming toast and leaves the order as it is.
        alipayAnswers(detail, "8000");
        assertEquals("支付结果确认中", ShadowToast.getTextOfLatestToast());
        // "6001" starts PayFailedActivity for the same sn.
        alipayAnswers(detail, "6001");
        assertEquals(sn, waitForStart(PayFailedActivity.class).getStringExtra("sn"));
        alipayFinishes();
        // No paid notice was sent, and the order's status reads 7.
        assertTrue(!serverOrder(sn).containsKey("paid_notice"));
        assertEquals(7, serverOrder(sn).getIntValue("status"));
    }

    /** Empty answers: no orders, no search results. */
    @Test
    public void oldListsWhenEmpty() throws Exception {
        newUser();
        // A new user has no orders, so the list shows its empty view and text.
        final Activity orders = open(OrderListActivity.class);
        waitWhileSettling(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return orders.findViewById(R.id.emptyView).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("还没有订单哦，快去剁手~", text(orders, R.id.emptyText));
        // A search with no results shows the empty view, and its text repeats the search term.
        final Activity search = open(SearchResultActivity.class, SearchResultActivity.SEARCH, "没有这种东西");
        waitWhileSettling(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return search.findViewById(R.id.emptyView).getVisibility() == View.VISIBLE;
            }
        });
        assertTrue(text(search, R.id.emptyText).contains("没有这种东西"));
    }

    /** The old pay sheet, opened as the old order detail opens it: the order's parts from its detail answer. */
    private static Activity paySheet(String token, String sn) throws Exception {
        // Fetches the order detail as the old order detail does, with type=null, and parses it
        // with fastjson into Order.
        Order detail = JSON.parseObject(callBackendForJson("GET", "/lsj/v1/order/detail_info?sn=" + sn + "&type=null", token, null).toJSONString(), Order.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubmitOrderActivity.class);
        // The four parts go into a Bundle under SubmitOrderActivity.INFO, the way the sheet reads
        // them; the address is taken at this moment, so later address changes need a new sheet.
        Bundle bundle = new Bundle();
        bundle.putSerializable(SubmitOrderActivity.ADDRESSINFO, detail.getAddress_primary());
        bundle.putSerializable(SubmitOrderActivity.ORDERINFO, detail.getOrder());
        bundle.putSerializable(SubmitOrderActivity.DISCLOURSEINFO, detail.getDisclosure());
        bundle.putSerializable(SubmitOrderActivity.SCOREINFO, detail.getScore());
        intent.putExtra(SubmitOrderActivity.INFO, bundle);
        return launch(intent);
    }

    /** Lets the real Alipay SDK calls of this test end (here they answer without paying). */
    private static void alipayFinishes() throws InterruptedException {
        // Thread.getAllStackTraces lists only live threads, so a PayTask thread that already ended
        // is skipped; for each thread still inside PayTask, this waits up to 20 seconds.
        for (java.util.Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : thread.getValue()) {
                if (frame.getClassName().equals("com.alipay.sdk.app.PayTask")) {
                    thread.getKey().join(20000);
                    // One PayTask frame is enough to wait on a thread, so the rest of its stack is
                    // skipped.
                    break;
                }
            }
        }
        // Runs the results the finished SDK calls posted to the main looper.
        ShadowLooper.idleMainLooper();
    }


    /** The old detail's buy: the spec sheet, filled from the goods, checks the stock and orders the chosen spec. */
    @Test
    public void oldGoodsDetailBuysTheChosenSpec() throws Exception {
        newUser();
        Activity detail = oldGoodsDetail("5001", "小米蓝牙耳机 Air2 SE 真无线");
        // The buy button opens the spec sheet as a popup window, read from the shadow application.
        detail.findViewById(R.id.buy).performClick();
        View sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((ViewGroup) sheet.findViewById(R.id.category)).getChildAt(0).performClick();
        sheet.findViewById(R.id.tv_going_buy).performClick();
        // Buying starts ConfirmOrderActivity with the new order's sn, read from the SN extra.
        String sn = waitForStart(ConfirmOrderActivity.class).getStringExtra(OrderDetailActivity.SN);
        // The server order must carry the chosen spec.
        assertEquals("白色", serverOrder(sn).getString("spec"));
    }

    /** A login started on the old detail reaches it: the comment box opens afterwards. */
    @Test
    public void oldGoodsDetailCommentsAfterALoginThere() throws Exception {
        // Logged out, so the comment button first leads to login.
        PrefsStore.setmUser(RuntimeEnvironment.getApplication(), "");
        Activity detail = oldGoodsDetail("5001", "小米蓝牙耳机 Air2 SE 真无线");
        detail.findViewById(R.id.remark).performClick();
        // WeChat's answer completes that login.
        wechatLoginAnswer(UUID.randomUUID().toString());
        waitWhileSettling(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The poll ends once LoginActivity.loginCallback has been cleared after the login.
                return LoginActivity.loginCallback == null;
            }
        });
        // Signed in now, the same button opens the comment dialog.
        detail.findViewById(R.id.remark).performClick();
        ShadowLooper.idleMainLooper();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.etCommentContent));
    }

    /** Goods that need shares open the one-cent share on the old detail. */
    @Test
    public void oldGoodsDetailOpensTheOneCentShare() throws Exception {
        newUser();
        // These goods need shares, so the share button opens the one-cent share popup.
        Activity detail = oldGoodsDetail("5002", "三只松鼠 坚果礼盒 1.5kg");
        detail.findViewById(R.id.share).performClick();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() instanceof OneCentSharePopup);
    }

    /** A new order's old detail offers the order sheet. */
    @Test
    public void oldOrderDetailOpensTheOrderSheetForANewOrder() throws Exception {
        String token = newUser();
        // A new order that has not been submitted offers buying now, which opens the order sheet.
        Activity detail = orderDetail(newOrder(token, 5009));
        assertEquals("立即购买", text(detail, R.id.submit));
        detail.findViewById(R.id.submit).performClick();
        assertNotNull(started(SubmitOrderActivity.class));
    }

    /** The order sheet's agreement line, the agreement's name highlighted. */
    @Test
    public void oldSubmitOrderShowsTheAgreement() throws Exception {
        String token = newUser();
        // The tip text is a Spanned once the sheet has set it.
        Spanned tip = (Spanned) ((TextView) paySheet(token, newOrder(token, 5009)).findViewById(R.id.tip1)).getText();
        // Takes the first foreground colour span; [0] throws if the line has none.
        ForegroundColorSpan name = tip.getSpans(0, tip.length(), ForegroundColorSpan.class)[0];
        // The highlighted range must be exactly the agreement's name.
        assertEquals("《代买服务协议书》", tip.subSequence(tip.getSpanStart(name), tip.getSpanEnd(name)).toString());
    }
}
