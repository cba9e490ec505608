/*
 * Robolectric tests of the Home tab's native side, the cabbage-price area and the topic page, each
 * run against the test backend after a login. For the Home feed, the tests find the FlutterView in
 * a fresh MainActivity and call its registered channel handler directly with a Result that records
 * one reply. Screens opened by clicks or deep links are read back from AppTestSupport's queue of
 * started intents, and then launched or checked by class and extras. Dialogs, popups, toasts,
 * PrefsStore values and the backend's answers fetched over HTTP with the user's token confirm what
 * each action changed. Some tests drain the intent queue before acting, so later reads see only
 * the screens that action started.
 */
package com.valrenia.www.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valrenia.www.AppTestSupport;
import com.valrenia.www.R;
import com.valrenia.www.activity.x5webview.X5WebViewActivity;
import com.valrenia.www.adapter.TopicAdapter;
import com.valrenia.www.adapter.TopicAdapter2;
import com.valrenia.www.customerview.dialog.HomeAdDialog;
import com.valrenia.www.fragment.HomeFragment;
import com.valrenia.www.home.GoodsDetail;
import com.valrenia.www.util.AppUtils;
import com.valrenia.www.util.DeepLinkRouter;
import com.valrenia.www.util.PrefsStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.view.FlutterView;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The home jobs: the Home tab's host calls (played as the Dart side would make
 * them), the cabbage-price area and the topic page, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    /**
     * A plain Activity rebuilt for every test; it serves only as the Context for PrefsStore reads
     * and writes and as the starting point for deep links.
     */
    private Activity host;

    @Before
    public void setUp() {
        // The backend comes up before the login and before any activity is built, so every screen
        // a test opens sees both; get() calls backend() again only for its base URL.
        AppTestSupport.backend();
        AppTestSupport.login();
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    // ---------------------------------------------------------------- helpers

    static FlutterView findFlutter(View view) {
        // Depth-first search in child index order that returns the first FlutterView found, or
        // null when the tree holds none.
        if (view instanceof FlutterView) {
            return (FlutterView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                FlutterView found = findFlutter(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Plays the Dart side: one call on the host's channel. Returns the answer holder; a second
     * answer to the same call fails, as the Flutter engine refuses it.
     */
    static Object[] callHost(FlutterView view, String channel, String method, Object arguments) {
        // A one-slot array lets the anonymous Result write the reply; it stays null until a reply
        // arrives, so a handler that answers later leaves it empty when callHost returns.
        final Object[] answer = new Object[1];
        // Calling the handler directly skips the message codec, so arguments go in as plain Java
        // objects, the ArrayList and HashMap forms a decoded Dart list or map would take.
        view.getMethodCallHandler(channel).onMethodCall(new MethodCall(method, arguments), new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                reply(result);
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                // Only the error code is kept, so a test sees an error as its code string.
                reply(errorCode);
            }

            @Override
            public void notImplemented() {
                // A notImplemented reply is stored as the string "notImplemented", which a success
                // carrying that same string would look identical to.
                reply("notImplemented");
            }

            private void reply(Object value) {
                // A success(null) leaves the slot null, so a null reply does not count toward this
                // check.
                if (answer[0] != null) {
                    throw new IllegalStateException("Reply already submitted");
                }
                answer[0] = value;
            }
        });
        return answer;
    }

    private static FlutterView homeFeed() {
        // setup() runs the full create, start, resume and visible sequence, and each call builds a
        // new MainActivity whose decor view is then searched for the feed.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        return findFlutter(main.getWindow().getDecorView());
    }

    /** The next screen started, skipping intents without a component. */
    private static Intent nextScreen() {
        Intent next = AppTestSupport.nextStarted();
        // Intents without a component, such as implicit ones, are skipped; a null from the queue
        // ends the loop and is returned as "nothing started".
        while (next != null && next.getComponent() == null) {
            next = AppTestSupport.nextStarted();
        }
        return next;
    }

    /** Drains the screens started so far and returns the last one of the given type, or null. */
    private static Intent startedOf(Class<? extends Activity> type) {
        Intent found = null;
        Intent next;
        // The loop reads until the queue is empty even after a match, so a later match replaces an
        // earlier one and nothing stale is left behind for the next read.
        while ((next = AppTestSupport.nextStarted()) != null) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
                found = next;
            }
        }
        return found;
    }

    private static String text(View root, int id) {
        // Throws if the id is missing or is not a TextView, which fails the test at the lookup
        // that broke.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static Dialog showingDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog may already be dismissed; returning null then keeps a closed dialog
        // from passing as a newly shown one.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private static JSONObject get(String token, String path) throws Exception {
        // The path is appended to the backend's base URL and the user is chosen only by the
        // "token" header; try-with-resources closes the response after its body is parsed as a
        // JSON object.
        Request request = new Request.Builder().url(AppTestSupport.backend() + path).header("token", token).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return JSON.parseObject(response.body().string());
        }
    }

    /** Binds one row of a grid as the grid would and returns its view. */
    private static View gridRow(RecyclerView grid, int position) {
        // The cast is unchecked because getAdapter() returns a wildcard adapter type.
        @SuppressWarnings("unchecked")
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = grid.getAdapter();
        // A fresh holder is created and bound outside layout, so the row exists and carries any
        // listeners set while binding even when the grid has never been measured.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(grid, adapter.getItemViewType(position));
        adapter.onBindViewHolder(holder, position);
        return holder.itemView;
    }

    // ---------------------------------------------------------------- home feed (Flutter host)

    @Test
    public void homeSearchBarSearchesItsHint() {
        FlutterView feed = homeFeed();
        // Drains the intents started while the home screen was set up, so the read after the call
        // sees only what the call itself started.
        startedOf(SearchActivity.class);
        callHost(feed, HomeFragment.NATIVEGET, "fn_go_search", "蓝牙耳机");
        final SearchActivity search = (SearchActivity) AppTestSupport.launch(startedOf(SearchActivity.class));
        EditText box = search.findViewById(R.id.editTextWithDel_activity_search);
        assertEquals("蓝牙耳机", box.getHint().toString());
        assertEquals("", box.getText().toString());

        // Submitting the empty box searches the hint.
        box.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEND);
        // Waits until the search screen is finishing, so the results intent it starts is queued
        // before nextScreen reads it.
        AppTestSupport.waitFor(search::isFinishing);
        Intent results = nextScreen();
        assertEquals(NewSearchResultActivity.class.getName(), results.getComponent().getClassName());
        assertEquals("蓝牙耳机", results.getStringExtra("search"));
    }

    @Test
    public void homeAlertAtMostOnceADayAndCustomEvents() {
        FlutterView feed = homeFeed();
        String today = AppUtils.getTodayDate(System.currentTimeMillis());
        String link = "tt://shop.example/params?jumpType=cabbage&track_info=popup_7";

        // An alert without a link, or with its image alone, shows nothing and uses up nothing.
        Dialog before = ShadowDialog.getLatestDialog();
        // A two-item list whose link is empty; the next call passes the image alone as a one-item
        // list.
        callHost(feed, HomeFragment.NATIVEGET, "fn_show_home_alert", new ArrayList<>(Arrays.asList("https://img.shop.example/ad/home.png", "")));
        assertSame(before, ShadowDialog.getLatestDialog());
        callHost(feed, HomeFragment.NATIVEGET, "fn_show_home_alert", new ArrayList<>(Arrays.asList("https://img.shop.example/ad/home.png")));
        assertSame(before, ShadowDialog.getLatestDialog());
        // "current_date" holds the day an alert last showed; still empty here, so neither rejected
        // call used up the day.
        assertEquals("", PrefsStore.getString(host, "current_date", ""));

        callHost(feed, HomeFragment.NATIVEGET, "fn_show_home_alert", new ArrayList<>(Arrays.asList("https://img.shop.example/ad/home.png", link)));
        Dialog ad = showingDialog();
        assertTrue(String.valueOf(ad), ad instanceof HomeAdDialog);
        assertEquals(today, PrefsStore.getString(host, "current_date", ""));
        // Clears the queue so the check after the click counts only the cabbage screen that the
        // ad's link opens.
        startedOf(WonderPriceActivity.class);
        ad.findViewById(R.id.iv_ad).performClick();
        assertFalse(ad.isShowing());
        assertTrue(startedOf(WonderPriceActivity.class) != null);
        // The link's track_info parameter is kept on CheckLoginActivity when the ad is clicked.
        assertEquals("popup_7", CheckLoginActivity.track_info);

        // The same day: no second alert. Another day: it shows again.
        callHost(feed, HomeFragment.NATIVEGET, "fn_show_home_alert", new ArrayList<>(Arrays.asList("https://img.shop.example/ad/home.png", link)));
        // The latest dialog is still the first ad, so the same-day call created no new dialog.
        assertSame(ad, ShadowDialog.getLatestDialog());
        // 86400000 ms is 24 × 60 × 60 × 1000, one day, so the stored date becomes yesterday's and
        // the next call counts as a new day.
        PrefsStore.putString(host, "current_date", AppUtils.getTodayDate(System.currentTimeMillis() - 86400000L));
        callHost(feed, HomeFragment.NATIVEGET, "fn_show_home_alert", new ArrayList<>(Arrays.asList("https://img.shop.example/ad/home.png", link)));
        Dialog again = showingDialog();
        assertTrue(again instanceof HomeAdDialog && again != ad);
        again.findViewById(R.id.iv_close).performClick();
        assertFalse(again.isShowing());

        // A custom event from the feed keeps its track_info for the detail and buy events that follow.
        Map<String, Object> event = new HashMap<>();
        event.put("custom_event", "home_feed_click");
        event.put("track_info", "feed_3");
        // The event map goes in the shape a decoded Dart map would take.
        callHost(feed, HomeFragment.NATIVEGET, "custom_event", event);
        assertEquals("feed_3", CheckLoginActivity.track_info);
    }

    @Test
    public void homeHeadersLoseTheTokenAfterLogout() {
        FlutterView feed = homeFeed();
        // Reads the reply slot at once, which assumes the handler answers synchronously;
        // "token-1001" is the token of the default login from setUp.
        Map<?, ?> headers = (Map<?, ?>) callHost(feed, HomeFragment.NATIVEGET, "fn_get_headers_data", null)[0];
        assertEquals("token-1001", headers.get("token"));

        // The settings screen's logout, then the feed asks for its headers again.
        Activity settings = AppTestSupport.launch(new Intent(host, SettingActivity.class));
        settings.findViewById(R.id.logout).performClick();
        assertNull(PrefsStore.getmUser(host));
        headers = (Map<?, ?>) callHost(feed, HomeFragment.NATIVEGET, "fn_get_headers_data", null)[0];
        assertEquals("native", headers.get("refer"));
        // After logout the key is absent rather than present with an empty value, while the
        // "refer" entry stays.
        assertFalse(headers.toString(), headers.containsKey("token"));
    }

    @Test
    public void floatAdAnswerAfterTheHomeScreenClosed() {
        // Opened and left at once: the main looper has not run, so the float ad's answer waits.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).create().start().resume();
        main.pause().stop().destroy();
        // The answer (with its image) is handled once its body is logged.
        AppTestSupport.waitFor(() -> AppTestSupport.logContains("float_sign"));
    }

    @Test
    public void newUserPageNotOpenedAfterTheHomeScreenClosed() {
        // The guide's way in: the new-user page is due a second after the home screen is up.
        Intent intent = new Intent(host, MainActivity.class).putExtra(MainActivity.NEW_USER, "https://www.shopapp.example/new_user_zone");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        main.pause().stop().destroy();
        // Advancing the main looper's clock by two seconds runs the task due one second after
        // setup, now that the screen is destroyed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(startedOf(X5WebViewActivity.class));
    }

    // ---------------------------------------------------------------- cabbage-price area

    private WonderPriceActivity openCabbageArea() {
        // The deep link with jumpType=cabbage starts WonderPriceActivity, which is then launched
        // from the queued intent.
        DeepLinkRouter.JumpByUrl(host, "tt://shop.example/params?jumpType=cabbage");
        final WonderPriceActivity screen = (WonderPriceActivity) AppTestSupport.launch(nextScreen());
        final RecyclerView chosen = screen.findViewById(R.id.rv_chosen);
        // Waits on both the chosen grid and today's title, so any test can read either without
        // further waiting.
        AppTestSupport.waitFor(() -> chosen.getAdapter().getItemCount() > 0
                && text(screen.getWindow().getDecorView(), R.id.today_wonder_goods_title).length() > 0);
        return screen;
    }

    @Test
    public void cabbageAreaTodaysPickListsAndMore() throws Exception {
        WonderPriceActivity screen = openCabbageArea();
        List<String> texts = AppTestSupport.visibleTexts(screen.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("白菜专区", "今日白菜：三只松鼠坚果礼盒59.9元",
                "坚果礼盒1.5kg只要59.9元，手慢无！", "三只松鼠 坚果礼盒 1.5kg", "10元券", "往期", "维达 抽纸 3层120抽×24包")));

        // Today's pick opens its article with the share info; a chosen or expired row its goods.
        screen.findViewById(R.id.today_wonder_layout).performClick();
        Intent article = nextScreen();
        assertEquals(X5WebViewActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("https://www.shop.example/article/cabbage/1", article.getStringExtra("weburl"));
        assertEquals("今日白菜：三只松鼠坚果礼盒59.9元", ((GoodsDetail) article.getSerializableExtra("ARTICLE_SHARE_INFO")).title);
        RecyclerView chosen = screen.findViewById(R.id.rv_chosen);
        // Binds every row and clicks each whose title matches, so duplicate titles would start
        // more than one screen.
        for (int i = 0; i < chosen.getAdapter().getItemCount(); i++) {
            View row = gridRow(chosen, i);
            if ("三只松鼠 坚果礼盒 1.5kg".equals(text(row, R.id.goods_title))) {
                row.findViewById(R.id.wonder_item_layout).performClick();
            }
        }
        // "5002" and "5003" are the goods ids of the matching chosen row and the first past row in
        // the seed data.
        assertEquals("5002", nextScreen().getStringExtra("did"));
        gridRow((RecyclerView) screen.findViewById(R.id.rv_history), 0).findViewById(R.id.wonder_item_layout).performClick();
        assertEquals("5003", nextScreen().getStringExtra("did"));

        // More (logged in): the cabbage tag, its articles on sale and past, and the subscription.
        AppTestSupport.login("1004", "token-1004", "13800000004");
        screen.findViewById(R.id.tv_more).performClick();
        final TodayWonderMoreActivity more = (TodayWonderMoreActivity) AppTestSupport.launch(nextScreen());
        final ListView onSale = more.findViewById(R.id.lv_wonder_goods);
        // eId is filled once the cabbage tag has loaded; waiting on it with the list makes the
        // subscribe button usable.
        AppTestSupport.waitFor(() -> onSale.getAdapter().getCount() > 0 && more.eId.length() > 0);
        assertEquals("白菜价", text(more.getWindow().getDecorView(), R.id.goods_title));
        assertEquals("订阅", text(more.getWindow().getDecorView(), R.id.ttgwm_right));
        assertEquals(2, onSale.getAdapter().getCount());
        assertTrue(more.findViewById(R.id.ll_over_goods).isShown());
        ListAdapter past = ((ListView) more.findViewById(R.id.lv_wonder_over_goods)).getAdapter();
        assertEquals(1, past.getCount());

        // Each click toggles the subscription; isSubscribe flips only after the backend answers,
        // and the GET confirms the stored state each time.
        more.findViewById(R.id.tv_subscribe).performClick();
        AppTestSupport.waitFor(() -> more.isSubscribe);
        assertEquals("已订阅", text(more.getWindow().getDecorView(), R.id.ttgwm_right));
        assertTrue(get("token-1004", "/lsj/v3/cabbage_area/subscription_info").getBooleanValue("result"));
        more.findViewById(R.id.tv_subscribe).performClick();
        AppTestSupport.waitFor(() -> !more.isSubscribe);
        assertFalse(get("token-1004", "/lsj/v3/cabbage_area/subscription_info").getBooleanValue("result"));

        // A null convertView makes the adapter build a new row, whose click opens the article in
        // the web view.
        onSale.getAdapter().getView(0, null, onSale).performClick();
        Intent read = nextScreen();
        assertEquals(X5WebViewActivity.class.getName(), read.getComponent().getClassName());
        assertEquals("https://www.shop.example/article/cabbage/1", read.getStringExtra("weburl"));
    }

    @Test
    public void cabbageAreaDiscountRowsOpenTheirPage() {
        WonderPriceActivity screen = openCabbageArea();
        // The seed has no discount rows (type 2): the first row of each list, as loaded, becomes one.
        screen.effectiveSelectedCabbageBeanList.get(0).setType(2);
        screen.overdueSelectedCabbageBeanList.get(0).setType(2);
        gridRow((RecyclerView) screen.findViewById(R.id.rv_chosen), 0).findViewById(R.id.wonder_item_layout).performClick();
        Intent chosen = nextScreen();
        assertEquals(X5WebViewActivity.class.getName(), chosen.getComponent().getClassName());
        assertEquals(screen.effectiveSelectedCabbageBeanList.get(0).getUrl_string(), chosen.getStringExtra("weburl"));
        gridRow((RecyclerView) screen.findViewById(R.id.rv_history), 0).findViewById(R.id.wonder_item_layout).performClick();
        Intent history = nextScreen();
        assertEquals(X5WebViewActivity.class.getName(), history.getComponent().getClassName());
        assertEquals(screen.overdueSelectedCabbageBeanList.get(0).getUrl_string(), history.getStringExtra("weburl"));
    }

    @Test
    public void shareHelpEmptySearchAndMoreNeedsLogin() {
        WonderPriceActivity screen = openCabbageArea();
        // Share to the timeline: the poster goes to WeChat with a new share code kept for the report.
        screen.findViewById(R.id.share).performClick();
        Dialog share = showingDialog();
        share.findViewById(R.id.timeline).performClick();
        assertFalse(share.isShowing());
        assertEquals("cabbage_home", PrefsStore.getString(screen, "share_type", ""));
        // Each share stores a new 32-character share code along with its share type.
        assertEquals(32, PrefsStore.getString(screen, "share_code", "").length());

        screen.findViewById(R.id.textView_search).performClick();
        assertEquals("请输入搜索内容～", ShadowToast.getTextOfLatestToast());
        // An empty search box only shows the toast; no screen is started.
        assertNull(nextScreen());

        screen.findViewById(R.id.tv_help).performClick();
        assertEquals("https://www.shop.example/cabbage_help", nextScreen().getStringExtra("weburl"));

        // An empty user string counts as logged out for the "more" button.
        PrefsStore.setmUser(screen, "");
        screen.findViewById(R.id.tv_more).performClick();
        assertEquals(LoginActivity.class.getName(), nextScreen().getComponent().getClassName());
        // The login screen is the only start, so the "more" screen was not opened behind it.
        assertNull(nextScreen());
    }

    // ---------------------------------------------------------------- topic page

    private GoodsTopicActivity openTopic(String id) {
        // jumpType=activityDetail with an id starts GoodsTopicActivity; the seed data gives id 1
        // one column and id 2 two.
        DeepLinkRouter.JumpByUrl(host, "tt://shop.example/params?jumpType=activityDetail&id=" + id);
        return (GoodsTopicActivity) AppTestSupport.launch(nextScreen());
    }

    @Test
    public void topicPageOneColumnOpensGoodsAndShares() {
        final GoodsTopicActivity topic = openTopic("1");
        final ListView list = topic.findViewById(R.id.listView);
        // The list's count includes its header views, so it must exceed the header count before
        // any goods rows have loaded.
        AppTestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount());
        List<String> texts = AppTestSupport.visibleTexts(topic.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("数码好物节", "精选数码好价，耳机、平板、鼠标一站购齐")));
        // The ListView wraps its adapter to add the headers; unwrapping gives row positions that
        // do not count them.
        ListAdapter rows = ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        assertTrue(rows instanceof TopicAdapter);
        assertEquals(4, rows.getCount());
        View first = rows.getView(1, null, list);
        assertEquals("小米蓝牙耳机 Air2 SE 真无线", text(first, R.id.desc));
        assertEquals("¥ 99", text(first, R.id.price));
        first.performClick();
        Intent detail = nextScreen();
        assertEquals(GoodsDetail2Activity.class.getName(), detail.getComponent().getClassName());
        assertEquals("5001", detail.getStringExtra("did"));

        topic.findViewById(R.id.share).performClick();
        // On this screen the share sheet is a PopupWindow rather than a dialog, so it is found
        // through the application's shadow.
        PopupWindow sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(sheet != null && sheet.isShowing());
        assertEquals(32, PrefsStore.getString(topic, "share_code", "").length());
    }

    @Test
    public void topicPageTwoColumns() {
        final GoodsTopicActivity topic = openTopic("2");
        final ListView list = topic.findViewById(R.id.listView);
        AppTestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount());
        ListAdapter rows = ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        assertTrue(rows instanceof TopicAdapter2);
        // Group 1: its title, then 5002 and 5009 side by side; group 2: its title, then 5003 alone.
        assertEquals(4, rows.getCount());
        View pair = rows.getView(1, null, list);
        // goods2 is the right-hand slot of the paired row and goods1 the left-hand one, so these
        // clicks open 5009 and 5003.
        pair.findViewById(R.id.goods2).performClick();
        assertEquals("5009", nextScreen().getStringExtra("did"));
        View single = rows.getView(3, null, list);
        single.findViewById(R.id.goods1).performClick();
        assertEquals("5003", nextScreen().getStringExtra("did"));
    }
}
