/*
 * Drives the goods detail screen under Robolectric against a local HTTP backend, opening each
 * goods through its deep link and checking what the screen shows and what its buttons do. Before
 * each test, setUp makes sure the backend is up and logs in a default user, and a plain Activity
 * serves as the host that links start from. The static helpers poll with waitFor until a text, a
 * dialog, a toast or a started intent appears. They also read the backend, either over HTTP with a
 * given user's token or by reflecting into its in-memory tables for data it has no endpoint for.
 * Each test acts on the screen and then compares the UI with what the server recorded.
 */
package com.valrenia.www.activity;

import static com.valrenia.www.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valrenia.www.AppTestSupport;
import com.valrenia.www.R;
import com.valrenia.www.activity.x5webview.ThirdWebViewActivity;
import com.valrenia.www.customerview.dialog.CancelNoticeDialog;
import com.valrenia.www.customerview.dialog.ConvertCoinFailDialog;
import com.valrenia.www.customerview.dialog.ConvertErrorDialog;
import com.valrenia.www.customerview.dialog.SecondKillNoticeDialog;
import com.valrenia.www.util.DeepLinkRouter;
import com.valrenia.www.util.PrefsStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The goods detail jobs and sharing, from the detail link against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GoodsDetailJobsTest {

    /**
     * A bare Activity built fresh for each test; deep links and explicit intents start from it, so
     * no app screen runs before the one under test.
     */
    private Activity host;

    @Before
    public void setUp() {
        // Called before anything else so the backend exists before the login or any request; its
        // result is the prefix that call() puts in front of every path.
        AppTestSupport.backend();
        // The default login is user 1001, which the token-1001 queries and the share test's uid
        // check below depend on.
        AppTestSupport.login();
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    // ---------------------------------------------------------------- shared with CommentJobsTest

    /** Opens a goods detail through its link, as every list does, and waits for its header. */
    static GoodsDetail2Activity openDetail(Activity host, String did) {
        // The router starts the detail screen from this link; nextStarted takes that intent and
        // launch builds the activity. If the router started any other screen, the cast would throw
        // ClassCastException.
        DeepLinkRouter.JumpByUrl(host, "tt://shop.example/params?jumpType=disclosureDetail&did=" + did);
        final GoodsDetail2Activity detail = (GoodsDetail2Activity) AppTestSupport.launch(AppTestSupport.nextStarted());
        // The detail loads over HTTP after launch, so the header title stays empty until the reply
        // is shown; returning earlier would let callers assert on blank views.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(detail, R.id.header_title).length() > 0;
            }
        });
        return detail;
    }

    /**
     * Reads a TextView's current text from the activity's window; an id that is missing or not a
     * TextView fails the test with an exception rather than a failed assertion.
     */
    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Same lookup within a view subtree, for popups, dialogs, list rows and the decor view, where
     * the activity lookup does not reach.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Polls for an exact match rather than asserting once, because counts and labels change only
     * after a network reply reaches the main thread.
     */
    static void waitForText(final View root, final int id, final String expected) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return expected.equals(text(root, id));
            }
        });
    }

    /** The next screen the app started (skipping intents without a component), or null. */
    static Intent nextScreen() {
        Intent next = AppTestSupport.nextStarted();
        // Skips only intents with neither a component nor an action. Intents that carry just an
        // action, such as the notification settings or a browser VIEW, are kept because tests
        // assert on them. Returns null once the queue is empty.
        while (next != null && next.getComponent() == null && next.getAction() == null) {
            next = AppTestSupport.nextStarted();
        }
        return next;
    }

    static Intent waitForScreen() {
        // A one-element array lets the anonymous Callable hand its result back, since it can only
        // capture effectively final locals. Each poll consumes the queue, so any intents skipped
        // while waiting are gone.
        final Intent[] found = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                found[0] = nextScreen();
                return found[0] != null;
            }
        });
        return found[0];
    }

    /**
     * The latest dialog must be both of the requested type and still showing, so an earlier
     * dismissed dialog of the same type does not end the wait.
     */
    static Dialog waitForDialog(final Class<? extends Dialog> type) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                return type.isInstance(d) && d.isShowing();
            }
        });
        return ShadowDialog.getLatestDialog();
    }

    static void waitForToast(final String text) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** GET on the backend stand-in as the given user, as the app's wrapper sends it. */
    static JSONObject server(String token, String pathAndQuery) {
        // Parses the body whatever the status, so error replies come back as JSON objects too.
        return JSON.parseObject(call("GET", token, pathAndQuery, null));
    }

    /**
     * Sends one request and returns the body as a UTF-8 string. The token header is set only when
     * a token is given, and a JSON body only when json is non-null. Every exception is wrapped in
     * IllegalStateException, so a broken request fails the test at this call.
     */
    static String call(String method, String token, String pathAndQuery, String json) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(AppTestSupport.backend() + pathAndQuery).openConnection();
            c.setRequestMethod(method);
            if (token != null) {
                c.setRequestProperty("token", token);
            }
            if (json != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json");
                OutputStream out = c.getOutputStream();
                out.write(json.getBytes("UTF-8"));
                out.close();
            }
            // For status 400 and above, getInputStream would throw; reading the error stream
            // instead returns failure bodies to the caller as ordinary text.
            InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // read returns -1 at the end of the stream, and with a non-empty buffer it blocks
            // until at least one byte arrives, so the loop ends only at the end of the body.
            while ((n = in.read(buffer)) > 0) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toString("UTF-8");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Rows of a table the backend stand-in keeps but serves no read for (shares, tracked events). */
    @SuppressWarnings("unchecked")
    static List<JSONObject> rows(String table) {
        try {
            // Reaches the table by reflection in three steps: the static field backend of
            // AppTestSupport, then that object's field state, then its table(String) method. A
            // renamed member throws here and is rethrown as IllegalStateException.
            Field backend = AppTestSupport.class.getDeclaredField("backend");
            backend.setAccessible(true);
            Object server = backend.get(null);
            Field state = server.getClass().getDeclaredField("state");
            state.setAccessible(true);
            Object s = state.get(server);
            Method rows = s.getClass().getDeclaredMethod("table", String.class);
            rows.setAccessible(true);
            // The list is copied into a new ArrayList while holding the state object's monitor, so
            // later appends by the server do not change the list the test holds.
            synchronized (s) {
                return new ArrayList<>((List<JSONObject>) rows.invoke(s, table));
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static List<String> texts(View root) {
        return AppTestSupport.visibleTexts(root);
    }


    @Test
    public void linkShowsTheGoodsAndItsImages() {
        GoodsDetail2Activity detail = openDetail(host, "5001");
        View screen = detail.getWindow().getDecorView();
        assertEquals("小米蓝牙耳机 Air2 SE 真无线", text(detail, R.id.header_title));
        assertEquals("99", text(detail, R.id.price));
        assertEquals("天猫", text(detail, R.id.channel));
        assertEquals("值友小编", text(screen, R.id.userName));
        List<String> shown = texts(screen);
        assertTrue(shown.toString(), shown.contains("小米蓝牙耳机 Air2 SE，天猫旗舰店领券后99元，历史低价。"));
        assertTrue(shown.toString(), shown.contains("10元店铺券"));
        assertTrue(shown.toString(), shown.contains("以下地区暂时无法购买：新疆、西藏"));
        // the recommendations: the other running goods of its category
        ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) detail.findViewById(R.id.listview)).getRefreshableView();
        // Waits until the adapter holds more rows than its headers and footers, meaning at least
        // one recommendation has arrived; the visibility check after it depends on this.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount();
            }
        });
        assertEquals(View.VISIBLE, detail.findViewById(R.id.relRecommendContainer).getVisibility());

        // the merchant images open the preview
        detail.findViewById(R.id.container_screenshot).performClick();
        // The preview intent is taken from the queue and then launched by hand; its pager label
        // 1/1 means one image, shown at position one.
        Intent preview = nextScreen();
        assertEquals(ImagePreviewActivity.class.getName(), preview.getComponent().getClassName());
        Activity gallery = AppTestSupport.launch(preview);
        assertEquals("1/1", text(gallery, R.id.tv_pager));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real text measures, so a tap can hit a word
    public void descriptionLinksOpenTheirPage() {
        // a user's post whose description links another goods
        JSONObject post = new JSONObject();
        post.put("title", "台灯配的坚果也不错");
        post.put("mall", "国内");
        post.put("price", 59.9);
        post.put("images", java.util.Collections.singletonList("https://img.shop.example/goods/5002.jpg"));
        post.put("rec_desc", "一起买了<a href=\"tt://shop.example/params?jumpType=disclosureDetail&did=5002\">这款坚果</a>，很香");
        JSONObject body = new JSONObject();
        // The post goes in as a JSON string under data rather than as a nested object. The reply's
        // id becomes the did of the new goods, which is then opened like a seeded one.
        body.put("data", post.toJSONString());
        String did = JSON.parseObject(call("POST", "token-1004", "/lsj/v3/disclosure/add_by_user", body.toJSONString())).getString("id");

        GoodsDetail2Activity detail = openDetail(host, did);
        TextView desc = detail.findViewById(R.id.userDesc);
        // The anchor tags are gone from the shown text, so only the link word marks where the link
        // sits.
        assertEquals("一起买了这款坚果，很香", desc.getText().toString());
        android.text.Layout layout = desc.getLayout();
        // The tap point is computed from the laid-out text. x is the horizontal position of the
        // link word's first character plus the left padding, and y is the top of its line plus the
        // top padding. Each gets one more pixel so the point lands inside the glyph.
        int offset = desc.getText().toString().indexOf("坚果");
        float x = layout.getPrimaryHorizontal(offset) + desc.getTotalPaddingLeft() + 1;
        float y = layout.getLineTop(layout.getLineForOffset(offset)) + desc.getTotalPaddingTop() + 1;
        // A single ACTION_UP at that point is dispatched, and the assertions show that it alone
        // opens the linked goods.
        desc.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, x, y, 0));
        Intent linked = nextScreen();
        assertEquals(GoodsDetail2Activity.class.getName(), linked.getComponent().getClassName());
        assertEquals("5002", linked.getStringExtra(GoodsDetail2Activity.DID));
    }

    @Test
    public void expiredGoodsGreyAndOfflineShowsTheTip() {
        GoodsDetail2Activity detail = openDetail(host, "5003");
        // An expired goods shows its price behind a prefix and in the colour checked on the next
        // line.
        assertEquals("已过期  39.9", text(detail, R.id.price));
        assertEquals(0xff808080, ((TextView) detail.findViewById(R.id.price)).getCurrentTextColor());

        // offline: the next resume shows the tip instead of the buy bar
        ConnectivityManager cm = (ConnectivityManager) detail.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline; onResume is then called directly,
        // so the screen checks connectivity again without a full lifecycle pass.
        shadowOf(cm).setActiveNetworkInfo(null);
        detail.onResume();
        assertEquals(View.GONE, detail.findViewById(R.id.goods_detail_bottom).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.view_net_tip).getVisibility());
    }

    @Test
    public void reloadsOnResume() {
        GoodsDetail2Activity detail = openDetail(host, "5002");
        final View bar = detail.findViewById(R.id.goods_detail_bottom);
        String before = text(bar, R.id.comment);
        // User 1004 adds a comment to goods 5002 straight on the server. The screen knows nothing
        // of it until the resume reloads, so the count must read one higher, for example 3
        // becoming 4.
        call("PUT", "token-1004", "/lsj/v3/comment/add", "{\"e_id\":5002,\"e_type\":1,\"parent_id\":0,\"main_id\":0,\"content\":\"刚下单，等收货\"}");
        // The comment label has to hold a plain integer, or parseInt throws before the reload is
        // tested.
        int expected = Integer.parseInt(before) + 1;
        detail.onResume();
        waitForText(bar, R.id.comment, String.valueOf(expected));
    }


    @Test
    public void voteWorthThenNotWorthThenWithdraw() {
        GoodsDetail2Activity detail = openDetail(host, "5009");
        View screen = detail.getWindow().getDecorView();
        // Baseline counts from the screen; each step below expects them to move by exactly one or
        // return.
        int worth = Integer.parseInt(text(screen, R.id.tv_value_user));
        int notWorth = Integer.parseInt(text(screen, R.id.tv_unvalue_user));

        detail.findViewById(R.id.lv_value).performClick();
        waitForText(screen, R.id.tv_value_user, String.valueOf(worth + 1));
        // Votes are stored per user, so the server is read with user 1001's token. In these
        // replies value_of_not reads 0 after a worth vote and 1 after a not-worth vote.
        assertEquals("0", server("token-1001", "/lsj/v3/disclosure/5009").getJSONObject("value_of_not").getString("value_of_not"));

        // switching sides moves the vote
        detail.findViewById(R.id.lv_unvalue).performClick();
        waitForText(screen, R.id.tv_unvalue_user, String.valueOf(notWorth + 1));
        // Switching sides takes the earlier worth vote back, so the worth count returns to its
        // baseline.
        assertEquals(String.valueOf(worth), text(screen, R.id.tv_value_user));
        assertEquals("1", server("token-1001", "/lsj/v3/disclosure/5009").getJSONObject("value_of_not").getString("value_of_not"));

        // a second tap on the chosen side withdraws it
        detail.findViewById(R.id.lv_unvalue).performClick();
        waitForText(screen, R.id.tv_unvalue_user, String.valueOf(notWorth));
        // After the withdrawal the server reports no vote for this user, so result is false.
        assertFalse(server("token-1001", "/lsj/v3/disclosure/5009").getJSONObject("value_of_not").getBooleanValue("result"));
    }

    @Test
    public void voteWithAnExpiredLoginLogsOut() {
        // Replaces the default login with an expired token for the same user, so the vote request
        // is the first call to be rejected.
        AppTestSupport.login("1001", "token-expired", "13800000001");
        GoodsDetail2Activity detail = openDetail(host, "5009");
        String worth = text(detail.getWindow().getDecorView(), R.id.tv_value_user);
        detail.findViewById(R.id.lv_value).performClick();
        // The rejected vote sends the app to MainActivity and clears the stored user, while the
        // count on the detail screen stays as it was.
        Intent home = waitForScreen();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertNull(PrefsStore.getmUser(RuntimeEnvironment.getApplication()));
        assertEquals(worth, text(detail.getWindow().getDecorView(), R.id.tv_value_user));
    }


    @Test
    public void seckillCountdownAndStartReminder() {
        GoodsDetail2Activity detail = openDetail(host, "5005");
        View screen = detail.getWindow().getDecorView();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.rl_count_time).getVisibility());
        assertEquals("距离活动开始还有", text(screen, R.id.count_down_desc));
        // the seed starts the sale an hour after the server started
        long remain = ((com.valrenia.www.customerview.countdownview.CountdownView) detail.findViewById(R.id.activity_count_down)).getRemainTime();
        // The remaining time must lie in the range (0, 3600000] milliseconds, the hour the seed
        // leaves before the sale starts.
        assertTrue(String.valueOf(remain), remain > 0 && remain <= 3600 * 1000L);
        // before the start the buy button does not answer
        assertFalse(detail.findViewById(R.id.buy).isClickable());

        detail.findViewById(R.id.tv_second_kill).performClick();
        waitForDialog(SecondKillNoticeDialog.class);
        // The first tap sets the reminder: a notice dialog opens, the label switches, and the
        // server records remind as true.
        assertEquals("取消提醒", text(screen, R.id.tv_second_kill));
        assertTrue(server("token-1001", "/lsj/v3/disclosure/5005").getJSONObject("user").getBooleanValue("remind"));
        // Dismissed before the next tap, so the cancel dialog becomes the latest dialog that
        // waitForDialog looks at.
        ShadowDialog.getLatestDialog().dismiss();

        detail.findViewById(R.id.tv_second_kill).performClick();
        Dialog cancel = waitForDialog(CancelNoticeDialog.class);
        cancel.findViewById(R.id.cancel_notice).performClick();
        // The label changes as soon as the cancel is confirmed, but the server update arrives
        // later, so only the server state is polled.
        assertEquals("开抢提醒", text(screen, R.id.tv_second_kill));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !server("token-1001", "/lsj/v3/disclosure/5005").getJSONObject("user").getBooleanValue("remind");
            }
        });
    }

    @Test
    public void reminderWithNotificationsOffOpensTheSettings() {
        GoodsDetail2Activity detail = openDetail(host, "5005");
        NotificationManager nm = (NotificationManager) detail.getSystemService(Context.NOTIFICATION_SERVICE);
        // With notifications turned off, the tap opens the app's notification settings and sets no
        // reminder.
        shadowOf(nm).setNotificationsEnabled(false);
        detail.findViewById(R.id.tv_second_kill).performClick();
        Intent settings = nextScreen();
        assertEquals(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals("开抢提醒", text(detail, R.id.tv_second_kill));
        // settle gives any stray request time to reach the server, so the check that follows
        // proves no reminder was stored rather than one not yet sent.
        AppTestSupport.settle(300);
        assertFalse(server("token-1001", "/lsj/v3/disclosure/5005").getJSONObject("user").getBooleanValue("remind"));
    }


    @Test
    public void goBuyTracksAndOpensTheCouponLink() {
        GoodsDetail2Activity detail = openDetail(host, "5001");
        // Baseline size of the events table, so the wait below ends only when this tap's event has
        // been recorded.
        int tracked = rows("events").size();
        assertEquals("去电商购买", text(detail, R.id.buy_help));
        detail.findViewById(R.id.buy_help).performClick();
        PopupWindow links = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(links.isShowing());
        ListView list = links.getContentView().findViewById(R.id.list_link);
        // The popup lists exactly two links. getView builds row 1, the coupon, directly, without a
        // laid-out list.
        assertEquals(2, list.getAdapter().getCount());
        View coupon = list.getAdapter().getView(1, null, list);
        assertEquals("10元店铺券", text(coupon, R.id.tv_name));
        coupon.findViewById(R.id.tv_link).performClick();
        Intent page = nextScreen();
        assertEquals(ThirdWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://uland.taobao.com/coupon/5001", page.getStringExtra("weburl"));

        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows("events").size() > tracked;
            }
        });
        // The last row is taken to be this tap's event; it must carry the button name and the
        // goods id.
        JSONObject event = rows("events").get(rows("events").size() - 1);
        assertEquals("self_buy", event.getString("btn"));
        assertEquals("5001", event.getString("gdid"));
    }

    @Test
    public void goBuyRoutesByMall() {
        // a foreign mall opens in the browser
        PrefsStore.putString(RuntimeEnvironment.getApplication(), "foreign_malls", "考拉海购，亚马逊海外购");
        GoodsDetail2Activity kaola = openDetail(host, "5004");
        kaola.findViewById(R.id.buy_help).performClick();
        Intent browser = nextScreen();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://goods.kaola.com/product/5004.html", browser.getDataString());

        // jd.com goes to Kepler, no page of the app
        GoodsDetail2Activity jd = openDetail(host, "5002");
        jd.findViewById(R.id.buy_help).performClick();
        // settle leaves time for any start to be recorded, so the null that follows means no
        // screen was started at all.
        AppTestSupport.settle(200);
        assertNull(nextScreen());

        // any other mall without coupons opens in the app's third-party page
        GoodsDetail2Activity tmall = openDetail(host, "5006");
        tmall.findViewById(R.id.buy_help).performClick();
        Intent page = nextScreen();
        assertEquals(ThirdWebViewActivity.class.getName(), page.getComponent().getClassName());
    }


    @Test
    public void buyForMeOrdersTheChosenSpecAndOpensCheckout() {
        GoodsDetail2Activity detail = openDetail(host, "5001");
        detail.findViewById(R.id.buy).performClick();
        PopupWindow spec = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View sheet = spec.getContentView();
        // Before a spec is chosen, the sheet shows the price range; choosing the first sku narrows
        // it to that sku's single price.
        assertEquals("￥99-109", text(sheet, R.id.redlips_cost));
        ViewGroup skus = sheet.findViewById(R.id.category);
        assertEquals("白色", ((TextView) skus.getChildAt(0)).getText().toString());
        skus.getChildAt(0).performClick();
        assertEquals("￥99", text(sheet, R.id.redlips_cost));
        sheet.findViewById(R.id.tv_going_buy).performClick();

        Intent checkout = waitForScreen();
        assertEquals(ConfirmOrderActivity.class.getName(), checkout.getComponent().getClassName());
        String sn = checkout.getStringExtra(OrderDetailActivity.SN);
        assertNotNull(sn);
        // The order is read back from the server by the sn in the checkout intent, proving it was
        // created for this goods and spec.
        JSONObject order = server("token-1001", "/lsj/v2/order/confirm?sn=" + sn).getJSONObject("order");
        assertEquals("5001", order.getString("did"));
        assertEquals("白色", order.getString("spec"));
    }

    @Test
    public void buyForMeRules() {
        // the spec has to be chosen
        GoodsDetail2Activity detail = openDetail(host, "5001");
        detail.findViewById(R.id.buy).performClick();
        View sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Ordering without a chosen spec stops at a toast and starts no screen.
        sheet.findViewById(R.id.tv_going_buy).performClick();
        assertEquals("规格没有选全哦", ShadowToast.getTextOfLatestToast());
        assertNull(nextScreen());

        // sold out: no buy button
        GoodsDetail2Activity soldOut = openDetail(host, "5008");
        assertEquals(View.GONE, soldOut.findViewById(R.id.buy).getVisibility());

        // a member who reached the goods' limit is stopped before the spec sheet
        GoodsDetail2Activity limited = openDetail(host, "5004");
        limited.findViewById(R.id.buy).performClick();
        assertEquals("由于已经达到限购数量，本单您已不能再购买", ShadowToast.getTextOfLatestToast());

        // member-only goods offer the membership to a non-member
        AppTestSupport.login("1002", "token-1002", "");
        GoodsDetail2Activity member = openDetail(host, "5004");
        member.findViewById(R.id.buy).performClick();
        Dialog upsell = ShadowDialog.getLatestDialog();
        assertTrue(upsell instanceof com.valrenia.www.customerview.SimpleImageDialog);
        assertTrue(upsell.isShowing());

        // not logged in: the login comes first
        PrefsStore.setmUser(RuntimeEnvironment.getApplication(), "");
        GoodsDetail2Activity anonymous = openDetail(host, "5001");
        anonymous.findViewById(R.id.buy).performClick();
        assertEquals(LoginActivity.class.getName(), nextScreen().getComponent().getClassName());
    }


    @Test
    public void coinExchangeOpensTheRedPacketAndShowsInTheRecords() {
        GoodsDetail2Activity detail = openDetail(host, "5006");
        assertEquals(View.VISIBLE, detail.findViewById(R.id.convert_rl).getVisibility());
        assertEquals("金币兑换此商品专属红包可再省5元", text(detail, R.id.convert_num));
        // Score before the exchange; after it the score must be exactly 500 lower.
        int coins = server("token-1001", "/lsj/v1/user/profile").getIntValue("score");
        detail.findViewById(R.id.convert_btn).performClick();
        // The first tap asks for confirmation; the confirm button in that dialog sends the
        // exchange.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        Intent page = waitForScreen();
        assertEquals(ThirdWebViewActivity.class.getName(), page.getComponent().getClassName());
        String url = page.getStringExtra("weburl");
        assertTrue(url, url.startsWith("https://detail.tmall.com/item.htm?id=70001"));
        assertEquals(coins - 500, server("token-1001", "/lsj/v1/user/profile").getIntValue("score"));

        // The records screen is built directly rather than reached through the app, and is polled
        // until this goods' red packet row shows.
        final Activity records = Robolectric.buildActivity(ConvertDetailActivity.class).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(records.getWindow().getDecorView()).contains("好奇 铂金装纸尿裤 L76片专属红包");
            }
        });
        // newest first: the row of this exchange opens its red packet again
        records.findViewById(R.id.convert_item).performClick();
        assertEquals(url, nextScreen().getStringExtra("weburl"));
    }

    @Test
    public void coinExchangeFailuresExplain() {
        // not enough coins (HTTP 400)
        AppTestSupport.login("1002", "token-1002", "");
        GoodsDetail2Activity detail = openDetail(host, "5006");
        detail.findViewById(R.id.convert_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        waitForDialog(ConvertErrorDialog.class);
        assertNull(nextScreen());

        // any other failure offers the customer service
        AppTestSupport.login("1001", "token-expired", "13800000001");
        detail.findViewById(R.id.convert_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        waitForDialog(ConvertCoinFailDialog.class);
    }

    // ---------------------------------------------------------------- share

    @Test
    public void shareIsCountedAndThePosterOpens() {
        GoodsDetail2Activity detail = openDetail(host, "5001");
        // Baseline size of the shares table, so each wait below ends only on the share just made.
        final int shares = rows("shares").size();
        detail.findViewById(R.id.share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.wechat).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows("shares").size() > shares;
            }
        });
        JSONObject share = rows("shares").get(rows("shares").size() - 1);
        // A share from the detail is stored with type disclosure and the current user's id.
        assertEquals("disclosure", share.getString("type"));
        assertEquals("1001", share.getString("uid"));

        detail.findViewById(R.id.sharePic).performClick();
        Intent poster = nextScreen();
        assertEquals(SharePicActivity.class.getName(), poster.getComponent().getClassName());
        final Activity pic = AppTestSupport.launch(poster);
        // A second baseline, because the poster page's share adds a row of its own, typed
        // disclosure_picture and carrying the goods id.
        final int before = rows("shares").size();
        pic.findViewById(R.id.wechat).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows("shares").size() > before;
            }
        });
        JSONObject picture = rows("shares").get(rows("shares").size() - 1);
        assertEquals("disclosure_picture", picture.getString("type"));
        assertEquals("5001", picture.getString("entity_id"));
    }

    @Test
    public void posterPageClosesWhenNoPosterCame() {
        // a goods the server no longer has: no poster comes back
        com.valrenia.www.goods.DisclosureItem poster = new com.valrenia.www.goods.DisclosureItem();
        // A goods id the server does not have, so no poster comes back for it.
        poster.id = "5999";
        poster.cache = "0";
        poster.size = "750 x 1106";
        poster.share_code = "";
        // The hand-made item is passed as the POSTER extra, and settle lets the poster request
        // finish before the cancel tap.
        Activity pic = AppTestSupport.launch(new Intent(host, SharePicActivity.class).putExtra(SharePicActivity.POSTER, poster));
        AppTestSupport.settle(300);
        pic.findViewById(R.id.iv_poster_cancle).performClick();
        assertTrue(pic.isFinishing());
    }
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the gallery decodes the saved file
    public void savePosterAfterTheStoragePermission() {
        GoodsDetail2Activity detail = openDetail(host, "5001");
        final int posters = rows("posters").size();
        detail.findViewById(R.id.share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.pic_share).performClick();
        // the system asks; the user allows
        assertEquals(0, shadowOf(detail).getLastRequestedPermission().requestCode);
        detail.onRequestPermissionsResult(0, shadowOf(detail).getLastRequestedPermission().requestedPermissions,
                new int[]{android.content.pm.PackageManager.PERMISSION_GRANTED, android.content.pm.PackageManager.PERMISSION_GRANTED});
        assertEquals("正在下载海报，请稍后...", ShadowToast.getTextOfLatestToast());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows("posters").size() > posters;
            }
        });
        // The poster request is recorded with the goods id and the kind disclosure before any
        // image is loaded.
        JSONObject poster = rows("posters").get(rows("posters").size() - 1);
        assertEquals("5001", poster.getString("id"));
        assertEquals("disclosure", poster.getString("kind"));
        // the image host can't be reached here: hand over the poster as the image loader would
        detail.saveImageToGallery(android.graphics.Bitmap.createBitmap(75, 110, android.graphics.Bitmap.Config.ARGB_8888));
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // Saved posters go to a folder named after the package, inside images under external
        // storage; at least one file must exist there.
        java.io.File[] saved = new java.io.File(new java.io.File(android.os.Environment.getExternalStorageDirectory(), detail.getPackageName()), "images").listFiles();
        assertTrue(saved != null && saved.length > 0);
    }


    @Test
    public void pullLeavesTheDetailAsItIs() {
        GoodsDetail2Activity detail = openDetail(host, "5001");
        com.handmark.pulltorefresh.library.PullToRefreshListView list = detail.findViewById(R.id.listview);
        // Each row is an action and a y position at x 100: a press at 10, moves to 60, 70 and 600,
        // and a release at 600, which is a long downward drag.
        int[][] pull = {{android.view.MotionEvent.ACTION_DOWN, 10}, {android.view.MotionEvent.ACTION_MOVE, 60},
                {android.view.MotionEvent.ACTION_MOVE, 70}, {android.view.MotionEvent.ACTION_MOVE, 600}, {android.view.MotionEvent.ACTION_UP, 600}};
        for (int[] e : pull) {
            list.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, e[0], 100, e[1], 0));
        }
        assertFalse(list.isRefreshing());
    }

    @Test
    public void voteBeforeTheLoginEndsOnTheServersCount() {
        // Logs the user out, so the vote tap opens LoginActivity instead of voting.
        PrefsStore.setmUser(RuntimeEnvironment.getApplication(), "");
        final GoodsDetail2Activity detail = openDetail(host, "5009");
        detail.findViewById(R.id.lv_value).performClick();
        assertEquals(LoginActivity.class.getName(), nextScreen().getComponent().getClassName());
        com.tencent.mm.opensdk.modelmsg.SendAuth.Resp auth = new com.tencent.mm.opensdk.modelmsg.SendAuth.Resp();
        // A fresh code for each run, so the login is never answered with a code the server has
        // already seen.
        auth.code = "vote-" + System.nanoTime();
        MessageShareWebJobsTest.wechatAnswers(com.valrenia.www.wxapi.WXEntryActivity.class, auth);
        // the vote's answer and the reload the login starts race; wait until every answer is shown
        final okhttp3.Dispatcher calls = com.valrenia.http.HttpClient.getOkHttpClient().dispatcher();
        // Waits for three things: the pending login callback to be cleared, no HTTP calls still
        // running on the app's client, and the main looper to be idle. Only then has every reply
        // been shown.
        waitFor(() -> LoginActivity.loginCallback == null && calls.runningCallsCount() == 0
                && shadowOf(android.os.Looper.getMainLooper()).isIdle());
        // The new login's token is read from prefs, so the server reports the vote of the user who
        // just logged in.
        JSONObject votes = server(PrefsStore.getmUser(detail).token, "/lsj/v3/disclosure/5009").getJSONObject("value_of_not");
        assertTrue(votes.getBooleanValue("result"));
        assertEquals(votes.getString("value"), text(detail.getWindow().getDecorView(), R.id.tv_value_user));
    }

    @Test
    public void specSheetKeepsThePriceOfGoodsWithoutSpecs() {
        GoodsDetail2Activity detail = openDetail(host, "5009");
        detail.findViewById(R.id.buy).performClick();
        View sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // For goods without specs, the sheet shows the unit price and keeps it after the quantity
        // is raised.
        assertEquals("￥29.9", text(sheet, R.id.redlips_cost));
        sheet.findViewById(R.id.add_one).performClick();
        assertEquals("￥29.9", text(sheet, R.id.redlips_cost));
    }

    @Test
    public void foreignMallsFromTheAppConfigOpenInTheBrowser() {
        // Starting MainActivity fetches the app config, which fills the foreign-mall list in
        // prefs; the test waits until that value is non-empty before routing.
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return PrefsStore.getString(RuntimeEnvironment.getApplication(), PrefsStore.FOREIGN_MALLS, "").length() > 0;
            }
        });
        openDetail(host, "5004").findViewById(R.id.buy_help).performClick();
        Intent browser = nextScreen();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://goods.kaola.com/product/5004.html", browser.getDataString());
    }
}
