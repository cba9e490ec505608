/*
 * Drives the app's search features under Robolectric, end to end against the HTTP server that
 * AppTestSupport.backend() serves: the search input screen, the results screen with its in-app and
 * Taobao tabs, the title search reached from the cabbage area, clipboard recognition on a goods
 * detail, and the Flutter coupon page's host calls. Each test starts screens the way a user would,
 * mostly through DeepLinkRouter from a plain host activity. It then takes the intents those
 * screens start, in order, through AppTestSupport.nextStarted and launches them. Shared state
 * lives in the "goods_history" list store, PrefsStore values and the shadow's latest dialog.
 * Results are often checked a second time by reading the server directly with getAs.
 */
package com.valrenia.www.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valrenia.www.AppTestSupport;
import com.valrenia.www.R;
import com.valrenia.www.activity.flutter.MyFlutterActivity;
import com.valrenia.www.activity.x5webview.ThirdWebViewActivity;
import com.valrenia.www.customerview.dialog.CommonDialog;
import com.valrenia.www.customerview.dialog.TaoGoodsDialog;
import com.valrenia.www.customerview.dialog.TaoNoClipBoardGoodsDialog;
import com.valrenia.www.customerview.dialog.TaoNoGoodsDialog;
import com.valrenia.www.customerview.dialog.TitleGoodsDialog;
import com.valrenia.www.customerview.flowlayout.TagFlowLayout;
import com.valrenia.www.fragment.SearchResultFragment;
import com.valrenia.www.fragment.SearchResultFragment2;
import com.valrenia.www.home.GoodsDetail;
import com.valrenia.www.model.AssociateWord;
import com.valrenia.www.model.CouponResponse;
import com.valrenia.www.util.AppUtils;
import com.valrenia.www.util.DeepLinkRouter;
import com.valrenia.www.util.PrefsStore;
import com.valrenia.www.util.SerializedListStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import io.flutter.view.FlutterView;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** The search jobs, from the screens where the user starts them, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {

    /**
     * A bare activity rebuilt before every test. It serves only as the context for DeepLinkRouter
     * jumps and PrefsStore calls and is never the screen under test.
     */
    private Activity host;

    @Before
    public void setUp() {
        // Runs first so the server is up before login and before any screen asks it for data. Its
        // return value is also the base URL that getAs prefixes to every path.
        AppTestSupport.backend();
        // The no-argument login is the session whose token "token-1001" the Flutter header test
        // expects; tests that need another user call the three-argument login later.
        AppTestSupport.login();
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    // ---------------------------------------------------------------- helpers

    private SearchActivity openSearch() {
        // Goes through the same deep link a user tap would. The cast fails with ClassCastException
        // if the router starts any screen other than SearchActivity.
        DeepLinkRouter.JumpByUrl(host, "tt://shop.example/params?jumpType=search");
        return (SearchActivity) AppTestSupport.launch(AppTestSupport.nextStarted());
    }

    /**
     * Reads the tag texts in child order. Every child must be a TextView or the cast throws.
     */
    private static List<String> tags(TagFlowLayout layout) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < layout.getChildCount(); i++) {
            texts.add(((TextView) layout.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    /**
     * Fires the keyboard's send action on the search box, just as pressing send would. It does not
     * wait; callers wait for the effect themselves.
     */
    private static void submit(SearchActivity search, String word) {
        EditText box = search.findViewById(R.id.editTextWithDel_activity_search);
        box.setText(word);
        box.onEditorAction(EditorInfo.IME_ACTION_SEND);
    }

    private static List<String> history() {
        // Reads the same "goods_history" store that SearchActivity writes. After the bin is
        // pressed, read() returns null rather than an empty list, which is why the history test
        // checks it with assertNull.
        return new SerializedListStore(RuntimeEnvironment.getApplication(), "goods_history").read();
    }

    /** The next screen started, skipping intents without a component (e.g. the system settings). */
    private static Intent nextScreen() {
        Intent next = AppTestSupport.nextStarted();
        // Intents with no component, such as a settings action, are skipped. The loop ends on null
        // once nothing more was started, so assertNull(nextScreen()) proves that no screen was
        // opened.
        while (next != null && next.getComponent() == null) {
            next = AppTestSupport.nextStarted();
        }
        return next;
    }

    /** Starts the results screen as SearchActivity does and waits for the in-app tab's first answer. */
    private static NewSearchResultActivity openResults(String word) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewSearchResultActivity.class);
        // "search" is the same extra SearchActivity puts on the results intent, as the submit test
        // asserts.
        intent.putExtra("search", word);
        return (NewSearchResultActivity) AppTestSupport.launch(intent);
    }

    private static <T extends Fragment> T fragment(NewSearchResultActivity screen, Class<T> type) {
        // Returns the first attached fragment of the type. The AssertionError names the type when
        // the tab's fragment has not been created yet.
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static ListView appList(NewSearchResultActivity screen) {
        // The pull-to-refresh wrapper holds the real ListView whose adapter carries the in-app
        // goods rows.
        return ((PullToRefreshListView) fragment(screen, SearchResultFragment.class).getView()
                .findViewById(R.id.refreshListView)).getRefreshableView();
    }

    /** The rows of a list, without its header and footer views. */
    private static ListAdapter rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        // Once a header or footer is added, ListView wraps its adapter. Unwrapping makes positions
        // count goods only, so with one subscribe header, wrapped position 0 is still the first
        // goods row.
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    private static int appRow(ListView list, String did) {
        ListAdapter rows = rows(list);
        for (int i = 0; i < rows.getCount(); i++) {
            // Every item of the in-app adapter is taken to be a GoodsDetail; the position returned
            // indexes the unwrapped adapter, and the callers use it there too.
            if (did.equals(((GoodsDetail) rows.getItem(i)).did)) {
                return i;
            }
        }
        // -1 when the goods is absent, so the waitFor conditions test for >= 0 until the page has
        // arrived.
        return -1;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static JSONObject getAs(String token, String path) throws Exception {
        // Queries the server directly, bypassing the app, so tests can check the state the app
        // changed. Without a token, no header is sent, which is how hot sellers are read
        // anonymously.
        Request.Builder request = new Request.Builder().url(AppTestSupport.backend() + path);
        if (token != null) {
            request.header("token", token);
        }
        try (Response response = new OkHttpClient().newCall(request.build()).execute()) {
            String body = response.body().string();
            // A body that is a JSON array is wrapped under the key "array", so callers always get
            // a JSONObject; category() reads that key.
            return body.startsWith("[") ? new JSONObject().fluentPut("array", JSON.parseArray(body)) : JSON.parseObject(body);
        }
    }

    private static Dialog latestDialogShowing() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null both when no dialog was ever shown and when the latest one has been dismissed.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    // ---------------------------------------------------------------- search input

    @Test
    public void searchScreenHotWordsSuggestionsAndSubmit() {
        final SearchActivity search = openSearch();
        final TagFlowLayout hot = search.findViewById(R.id.hotsearch_flowlayout);
        // Hot words arrive from the server after the screen opens, so the test waits for tags to
        // appear before it reads them.
        AppTestSupport.waitFor(() -> hot.getChildCount() > 0);
        assertTrue(tags(hot).contains("耳机"));

        EditText box = search.findViewById(R.id.editTextWithDel_activity_search);
        box.setText("坚果");
        final ListView suggestions = search.findViewById(R.id.list_view);
        // Typing alone brings up the suggestion list; the wait covers both the list being shown
        // and its rows arriving. The suggestion list is shown in place of the ll_search panel,
        // which goes GONE.
        AppTestSupport.waitFor(() -> suggestions.getVisibility() == View.VISIBLE && rows(suggestions).getCount() > 0);
        assertEquals(View.GONE, search.findViewById(R.id.ll_search).getVisibility());
        assertTrue(box.isShown());
        List<String> words = new ArrayList<>();
        for (int i = 0; i < rows(suggestions).getCount(); i++) {
            words.add(((AssociateWord) rows(suggestions).getItem(i)).getWord());
        }
        assertTrue(words.toString(), words.contains("三只松鼠 坚果礼盒 1.5kg"));

        // Sends with the typed word still in the box, so the word submitted is the text, not the
        // chosen suggestion.
        box.onEditorAction(EditorInfo.IME_ACTION_SEND);
        // SearchActivity finishes itself after starting the results screen, so finishing is the
        // signal that the submit went through.
        AppTestSupport.waitFor(search::isFinishing);
        Intent next = nextScreen();
        assertEquals(NewSearchResultActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("坚果", next.getStringExtra("search"));
        // The submitted word is written to the front of the history.
        assertEquals("坚果", history().get(0));
    }

    @Test
    public void historyRulesGiftAndLoggedOutAnswers() {
        // History: a tag searches again and moves to the front without a repeat; the bin clears it.
        new SerializedListStore(RuntimeEnvironment.getApplication(), "goods_history").writeList1(new ArrayList<>(Arrays.asList("坚果", "iPad")));
        final SearchActivity search = openSearch();
        TagFlowLayout historyTags = search.findViewById(R.id.id_flowlayout);
        assertEquals(Arrays.asList("坚果", "iPad"), tags(historyTags));
        // Child 1 is "iPad". Clicking it searches again and moves it to the front: ["坚果","iPad"]
        // becomes ["iPad","坚果"], with no duplicate added.
        historyTags.getChildAt(1).performClick();
        AppTestSupport.waitFor(search::isFinishing);
        assertEquals("iPad", nextScreen().getStringExtra("search"));
        assertEquals(Arrays.asList("iPad", "坚果"), history());

        SearchActivity again = openSearch();
        assertEquals(Arrays.asList("iPad", "坚果"), tags((TagFlowLayout) again.findViewById(R.id.id_flowlayout)));
        // The bin is only shown while there is history to clear.
        assertTrue(again.findViewById(R.id.iv_delete).isShown());
        again.findViewById(R.id.iv_delete).performClick();
        assertNull(history());
        assertEquals(View.GONE, again.findViewById(R.id.clearHistory).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.id_flowlayout).getVisibility());

        // Code 1: a cipher word gives the red-packet popup, no results and no history.
        AppTestSupport.login("1002", "token-1002", "");
        final SearchActivity gift = openSearch();
        submit(gift, "好价红包");
        AppTestSupport.waitFor(() -> {
            // The red-packet popup is a PopupWindow, not a Dialog, so it is found through the
            // application shadow.
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return popup != null && popup.isShowing();
        });
        assertFalse(gift.isFinishing());
        // Nothing is started and nothing is written to history: with code 1 the screen stays open
        // and shows only the popup.
        assertNull(nextScreen());
        assertNull(history());

        // 401: a stale session is cleared and the login sheet asked for.
        AppTestSupport.login("1001", "token-expired", "13800000001");
        final SearchActivity stale = openSearch();
        submit(stale, "好价红包");
        AppTestSupport.waitFor(() -> PrefsStore.getmUser(stale) == null);
        assertEquals(LoginActivity.class.getName(), nextScreen().getComponent().getClassName());
        assertFalse(stale.isFinishing());
    }

    // ---------------------------------------------------------------- results tabs

    @Test
    public void resultsInAppAndTaobaoTabs() {
        final NewSearchResultActivity screen = openResults("耳机");
        // The results screen echoes the word it was started with in its search hint.
        assertEquals("耳机", text(screen.getWindow().getDecorView(), R.id.tvSearchHint));
        final ListView app = appList(screen);
        AppTestSupport.waitFor(() -> appRow(app, "5001") >= 0);
        // Builds the row view with no convertView at the position found in the unwrapped adapter,
        // then clicks it as a user would.
        View row = rows(app).getView(appRow(app, "5001"), null, app);
        assertEquals("小米蓝牙耳机 Air2 SE 真无线", text(row, R.id.title));
        row.performClick();
        Intent detail = nextScreen();
        assertEquals(GoodsDetail2Activity.class.getName(), detail.getComponent().getClassName());
        assertEquals("5001", detail.getStringExtra("did"));

        screen.findViewById(R.id.tv_tab_tmall).performClick();
        // The second tab's click moves the ViewPager to page 1 at once, before any of its data is
        // loaded.
        assertEquals(1, ((ViewPager) screen.findViewById(R.id.viewPager)).getCurrentItem());
        final ListView tao = fragment(screen, SearchResultFragment2.class).getView().findViewById(R.id.lv_title_search);
        // This list has no headers or footers, so its adapter is read directly, without rows().
        AppTestSupport.waitFor(() -> tao.getAdapter() != null && tao.getAdapter().getCount() > 0);
        CouponResponse.TitleSearchItem item = (CouponResponse.TitleSearchItem) tao.getAdapter().getItem(0);
        assertEquals("小米 蓝牙耳机 真无线 运动跑步", item.getTitle());
        // Passes the built row view, position 0 and id 0, which routes the click through the
        // list's item-click listener to the coupon web page.
        tao.performItemClick(tao.getAdapter().getView(0, null, tao), 0, 0);
        Intent coupon = nextScreen();
        assertEquals(ThirdWebViewActivity.class.getName(), coupon.getComponent().getClassName());
        assertEquals("https://uland.taobao.com/coupon/edetail?e=70003", coupon.getStringExtra("weburl"));
    }

    /** The "no more" footers under a result list. */
    private static int endFooters(ListView list) {
        int count = 0;
        // Scans only the footer positions at the end of the wrapped adapter. For example, with 12
        // positions and one footer, only i = 11 is checked. It counts those footers that contain
        // the end-of-list text.
        for (int i = list.getAdapter().getCount() - list.getFooterViewsCount(); i < list.getAdapter().getCount(); i++) {
            if (AppTestSupport.findViewWithText(list.getAdapter().getView(i, null, list), "没有更多了") != null) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void newSearchOnTheResultsScreenPagesAndSaysNothingFound() {
        Intent first = new Intent(RuntimeEnvironment.getApplication(), NewSearchResultActivity.class);
        first.putExtra("search", "耳机");
        // Keeps the ActivityController so that newIntent can later hand new searches to this same
        // instance, as happens when a new search returns to an open results screen.
        ActivityController<NewSearchResultActivity> controller = Robolectric.buildActivity(NewSearchResultActivity.class, first).setup();
        NewSearchResultActivity screen = controller.get();
        final ListView app = appList(screen);
        // The first search ends with exactly one end footer, because its only page is also its
        // last.
        AppTestSupport.waitFor(() -> appRow(app, "5001") >= 0 && endFooters(app) == 1);

        // A new search from the search screen comes back to this one: a full page of ten goods, then a pull up for more.
        Intent again = new Intent(RuntimeEnvironment.getApplication(), NewSearchResultActivity.class);
        again.putExtra("search", "。");
        controller.newIntent(again);
        AppTestSupport.waitFor(() -> rows(app).getCount() >= 10);
        // A full page of ten means more may follow, so no end footer is shown yet.
        assertEquals(0, endFooters(app));
        PullToRefreshListView pull = fragment(screen, SearchResultFragment.class).getView().findViewById(R.id.refreshListView);
        // The footer loading mode must be on, or a pull up would never load more.
        assertTrue(pull.getMode().showFooterLoadingLayout());
        // Calls the fragment's pull-up handler directly instead of simulating a drag gesture.
        fragment(screen, SearchResultFragment.class).onPullUpToRefresh(pull);
        AppTestSupport.waitFor(() -> endFooters(app) > 0);
        // Waits a little longer so that a second end footer added late would fail the next check.
        AppTestSupport.settle(300);
        assertEquals(1, endFooters(app));

        // Then words nothing matches: the rows go and the tab says so.
        Intent none = new Intent(RuntimeEnvironment.getApplication(), NewSearchResultActivity.class);
        none.putExtra("search", "无此商品");
        // The no-match search goes to the same instance; the earlier rows must be cleared, not
        // left behind the empty text.
        controller.newIntent(none);
        final TextView empty = fragment(screen, SearchResultFragment.class).getView().findViewById(R.id.emptyText);
        AppTestSupport.waitFor(() -> empty.getVisibility() == View.VISIBLE);
        AppTestSupport.settle(300);
        assertEquals("没有找到与\"无此商品\"相关的结果", empty.getText().toString());
        assertEquals(0, rows(app).getCount());
    }

    @Test
    public void subscribeFromResultsAndEmptyResults() throws Exception {
        // Notifications are off: the first subscribe asks to switch them on; "不再提示" stores the version.
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // With notifications off, the first subscribe brings up a prompt to switch them on.
        shadowOf(notifications).setNotificationsEnabled(false);

        // A result row (SearchResultAdapter in the results screen) subscribes to its goods.
        NewSearchResultActivity lamp = openResults("台灯");
        final ListView app = appList(lamp);
        AppTestSupport.waitFor(() -> appRow(app, "5010") >= 0);
        // The row view built from the adapter is kept; the subscribe click updates this view's
        // text, which the waits below poll.
        final TextView rowSubscribe = rows(app).getView(appRow(app, "5010"), null, app).findViewById(R.id.tv_subscribe);
        assertEquals("订阅", rowSubscribe.getText().toString());
        rowSubscribe.performClick();
        Dialog prompt = latestDialogShowing();
        assertTrue(prompt instanceof CommonDialog);
        assertEquals("开启通知，才能收到您订阅的好价哦！", text(prompt.getWindow().getDecorView(), R.id.dialog_exchange_tip_msg));
        // Cancelling stores the current version code as a string under this key, and that stored
        // value is what suppresses the prompt later.
        prompt.findViewById(R.id.dialog_cancel).performClick();
        assertEquals(String.valueOf(AppUtils.getVersionCode()), PrefsStore.getString(lamp, "localVersionCodeForSubScribeDialog", ""));
        AppTestSupport.waitFor(() -> "已订阅".equals(rowSubscribe.getText().toString()));
        // Reading the server as user 1001 confirms that the click reached the server; it reports
        // "subscribed" as the string "true".
        assertEquals("true", goodsRow("台灯", "5010").getString("subscribed"));
        // A second click on a subscribed row unsubscribes it, and the label flips back.
        rowSubscribe.performClick();
        AppTestSupport.waitFor(() -> "订阅".equals(rowSubscribe.getText().toString()));
        assertEquals("false", goodsRow("台灯", "5010").getString("subscribed"));

        // The header subscribes to the category the words name; no prompt once declined for this version.
        NewSearchResultActivity food = openResults("食品");
        final ListView foodList = appList(food);
        AppTestSupport.waitFor(() -> subscribeHeader(foodList) != null);
        View header = subscribeHeader(foodList);
        final TextView headerSubscribe = header.findViewById(R.id.tv_subscribe);
        assertEquals("订阅 食品 分类", text(header, R.id.title));
        assertEquals("订阅", headerSubscribe.getText().toString());
        // Records the latest dialog before the click. An unchanged latest dialog afterwards proves
        // that no prompt came, because this version was already declined.
        Dialog before = ShadowDialog.getLatestDialog();
        headerSubscribe.performClick();
        AppTestSupport.waitFor(() -> "已订阅".equals(headerSubscribe.getText().toString()));
        assertTrue(ShadowDialog.getLatestDialog() == before);
        // The category the header names is subscribed on the server, and the second click below
        // unsubscribes it.
        assertTrue(category("食品").getBooleanValue("isSubscribe"));
        headerSubscribe.performClick();
        AppTestSupport.waitFor(() -> "订阅".equals(headerSubscribe.getText().toString()));
        assertFalse(category("食品").getBooleanValue("isSubscribe"));

        // Words nothing matches: both tabs say so.
        final NewSearchResultActivity none = openResults("无此商品");
        final TextView empty = fragment(none, SearchResultFragment.class).getView().findViewById(R.id.emptyText);
        AppTestSupport.waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals("没有找到与\"无此商品\"相关的结果", empty.getText().toString());
        final View taoView = fragment(none, SearchResultFragment2.class).getView();
        // The Taobao tab shows its empty scroll view and hides the refresh layout, which is the
        // reverse of its state when goods are found.
        AppTestSupport.waitFor(() -> taoView.findViewById(R.id.scrollView).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, taoView.findViewById(R.id.refreshLayout).getVisibility());
        assertEquals("没有找到与\"无此商品\"相关的结果", text(taoView, R.id.tv_no_goods));
    }

    /** The subscribe header the in-app tab puts above its rows, or null. */
    private static View subscribeHeader(ListView list) {
        // Looks only at the header positions, 0 through headerCount - 1, of the wrapped adapter.
        // It returns the first that holds a subscribe button, and null until the header is added,
        // which is why it is used inside waitFor.
        for (int i = 0; i < list.getHeaderViewsCount(); i++) {
            View view = list.getAdapter().getView(i, null, list);
            if (view.findViewById(R.id.tv_subscribe) != null) {
                return view;
            }
        }
        return null;
    }

    private static JSONObject goodsRow(String word, String did) throws Exception {
        // Only page_mark=0 is read, so the goods must be on the first page. The word is
        // URL-encoded because it is Chinese text.
        JSONArray result = getAs("token-1001", "/lsj/v3/search/by_word?page_mark=0&word=" + java.net.URLEncoder.encode(word, "UTF-8")).getJSONArray("result");
        for (int i = 0; i < result.size(); i++) {
            if (did.equals(result.getJSONObject(i).getString("did"))) {
                return result.getJSONObject(i);
            }
        }
        throw new AssertionError("no " + did);
    }

    private static JSONObject category(String word) throws Exception {
        // This endpoint answers with a JSON array, so the result comes through getAs's "array"
        // wrapper; the first element is the category for the word.
        return getAs("token-1001", "/lsj/v3/favorite/search_category?word=" + java.net.URLEncoder.encode(word, "UTF-8")).getJSONArray("array").getJSONObject(0);
    }

    // ---------------------------------------------------------------- Taobao title search

    private TitleSearchResultActivity titleSearchFromCabbageArea(String words) {
        // The cabbage area is reached by its own deep link and has its own search box and button.
        DeepLinkRouter.JumpByUrl(host, "tt://shop.example/params?jumpType=cabbage");
        WonderPriceActivity cabbage = (WonderPriceActivity) AppTestSupport.launch(nextScreen());
        EditText box = cabbage.findViewById(R.id.editTextWithDel_activity_search);
        box.setText(words);
        cabbage.findViewById(R.id.textView_search).performClick();
        // The box is emptied once the search is sent.
        assertEquals("", box.getText().toString());
        Intent intent = nextScreen();
        // The title search intent carries is_search = 1; the test fails here if the flag is
        // missing or different.
        assertEquals(1, intent.getIntExtra("is_search", 0));
        return (TitleSearchResultActivity) AppTestSupport.launch(intent);
    }

    @Test
    public void titleSearchFromTheCabbageArea() {
        final TitleSearchResultActivity screen = titleSearchFromCabbageArea("坚果");
        final TextView tips = screen.findViewById(R.id.tv_tips);
        AppTestSupport.waitFor(() -> tips.getVisibility() == View.VISIBLE);
        // The tip reports how many Taobao goods were found, here one.
        assertEquals("已为您搜索到1个淘宝商品", tips.getText().toString());
        ListView list = screen.findViewById(R.id.lv_title_search);
        assertTrue(list.isShown());
        assertEquals("三只松鼠 每日坚果 750g 混合果仁", ((CouponResponse.TitleSearchItem) list.getAdapter().getItem(0)).getTitle());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent coupon = nextScreen();
        assertEquals(ThirdWebViewActivity.class.getName(), coupon.getComponent().getClassName());
        assertEquals("https://uland.taobao.com/coupon/edetail?e=70002", coupon.getStringExtra("weburl"));
    }

    @Test
    public void pullUpWhileTheFirstPageLoadsListsItOnce() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TitleSearchResultActivity.class);
        intent.putExtra(TitleSearchResultActivity.SEARCH, "坚果");
        intent.putExtra(TitleSearchResultActivity.IS_SEARCH, 1);
        // Only create() is run, so the touches below reach the refresh layout before start and
        // resume, while the first page is still loading.
        ActivityController<TitleSearchResultActivity> controller = Robolectric.buildActivity(TitleSearchResultActivity.class, intent).create();
        TitleSearchResultActivity screen = controller.get();
        View layout = screen.findViewById(R.id.refreshLayout);
        long t = SystemClock.uptimeMillis();
        // The drag goes upward, from y = 400 through 200 to 0, within 100 ms, which is a pull-up
        // gesture on the refresh layout.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 400, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 200, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 0, 0));
        controller.start().resume().visible();
        final TextView tips = screen.findViewById(R.id.tv_tips);
        AppTestSupport.waitFor(() -> tips.getVisibility() == View.VISIBLE);
        // Lets any second load finish, so that a page listed twice would show up as an extra row.
        AppTestSupport.settle(500);
        assertEquals("已为您搜索到1个淘宝商品", tips.getText().toString());
        // Exactly one item: the early pull-up must not add the first page a second time.
        assertEquals(1, ((ListView) screen.findViewById(R.id.lv_title_search)).getAdapter().getCount());
    }

    @Test
    public void nothingFoundFallsBackToHotSellers() throws Exception {
        final TitleSearchResultActivity screen = titleSearchFromCabbageArea("无此宝贝");
        final ListView hot = screen.findViewById(R.id.today_goods_lv);
        AppTestSupport.waitFor(() -> hot.getAdapter() != null && hot.getAdapter().getCount() > 0);
        // When nothing is found, the scroll view with hot sellers replaces the refresh layout.
        assertTrue(screen.findViewById(R.id.scrollView).isShown());
        assertEquals(View.GONE, screen.findViewById(R.id.refreshLayout).getVisibility());
        assertEquals("抱歉没有找到\"(无此宝贝)\"相关商品", text(screen.getWindow().getDecorView(), R.id.tv_no_goods));
        // The expected first hot seller and the page size are read from the server, so the test
        // does not depend on fixed data.
        String firstHot = getAs(null, "/lsj/v3/disclosure/hot_sell?page_mark=0").getJSONArray("result").getJSONObject(0).getString("id");
        assertEquals(getAs(null, "/lsj/v3/disclosure/hot_sell?page_mark=0").getJSONArray("result").size(), hot.getAdapter().getCount());
        hot.performItemClick(hot.getAdapter().getView(0, null, hot), 0, 0);
        Intent detail = nextScreen();
        assertEquals(GoodsDetail2Activity.class.getName(), detail.getComponent().getClassName());
        assertEquals(firstHot, detail.getStringExtra("did"));
    }

    // ---------------------------------------------------------------- clipboard recognition

    private static void copy(String text) {
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // Only the text matters to the app's clipboard check; the label is never read.
        clipboard.setPrimaryClip(ClipData.newPlainText("Label", text));
    }

    /** Opens a goods detail (its onResume reads the clipboard) and waits for a dialog of the given type. */
    private <T extends Dialog> T detailShows(final Class<T> type) {
        // Goods 5001 is opened only for its onResume clipboard check; the goods itself does not
        // matter.
        DeepLinkRouter.JumpByUrl(host, "tt://shop.example/params?jumpType=disclosureDetail&did=5001");
        AppTestSupport.launch(nextScreen());
        // Waits until the latest dialog is of the wanted type and is showing; other dialogs shown
        // before it do not satisfy the wait.
        AppTestSupport.waitFor(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return type.cast(ShadowDialog.getLatestDialog());
    }

    /** Opens a goods detail and lets it run a while: no clipboard dialog may come. */
    private void detailShowsNoClipboardDialog() {
        DeepLinkRouter.JumpByUrl(host, "tt://shop.example/params?jumpType=disclosureDetail&did=5001");
        Dialog before = ShadowDialog.getLatestDialog();
        AppTestSupport.launch(nextScreen());
        // Gives the clipboard lookup time to answer, so that a dialog it would bring up has shown
        // by now.
        AppTestSupport.settle(1500);
        Dialog latest = ShadowDialog.getLatestDialog();
        // Only the four clipboard dialog types count; any other new dialog is allowed. The failure
        // message is the offending dialog's string.
        assertFalse(String.valueOf(latest), latest != before && (latest instanceof TaoGoodsDialog || latest instanceof TitleGoodsDialog
                || latest instanceof TaoNoGoodsDialog || latest instanceof TaoNoClipBoardGoodsDialog));
    }

    @Test
    public void taobaoPasswordInTheClipboard() {
        // The text holds a Taobao password between ￥ marks, which the server resolves to a coupon.
        copy("【三只松鼠每日坚果】￥XyZ98765Qw￥ 复制这条信息，打开手机淘宝");
        TaoGoodsDialog dialog = detailShows(TaoGoodsDialog.class);
        dialog.findViewById(R.id.confirm).performClick();
        Intent coupon = nextScreen();
        assertEquals(ThirdWebViewActivity.class.getName(), coupon.getComponent().getClassName());
        assertEquals("https://uland.taobao.com/coupon/edetail?e=70002", coupon.getStringExtra("weburl"));
        // Confirming also dismisses the dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void titleUnknownPasswordHistoryAndSwitch() {
        // A goods title: the title search dialog, which opens the title search.
        copy("小米 蓝牙耳机");
        TitleGoodsDialog title = detailShows(TitleGoodsDialog.class);
        assertEquals("小米 蓝牙耳机", text(title.getWindow().getDecorView(), R.id.tv_content));
        // Confirming opens the title search with the clipboard text as its search word.
        title.findViewById(R.id.confirm).performClick();
        Intent search = nextScreen();
        assertEquals(TitleSearchResultActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("小米 蓝牙耳机", search.getStringExtra("search"));

        // The same text is not looked up again (it is in the dialog_title history).
        assertTrue(PrefsStore.isHistoryTitle(host, "dialog_title", "小米 蓝牙耳机"));
        detailShowsNoClipboardDialog();

        // A password the server does not know: the no-goods dialog.
        copy("￥Unknown0000￥");
        // A password the server cannot resolve still brings a dialog, echoing the text.
        TaoNoGoodsDialog unknown = detailShows(TaoNoGoodsDialog.class);
        assertEquals("￥Unknown0000￥", text(unknown.getWindow().getDecorView(), R.id.tv_content));

        // Switched off by the app config: no lookup.
        PrefsStore.putInt(host, "search_clip_board", 0);
        copy("三只松鼠 坚果");
        detailShowsNoClipboardDialog();
        // The new text never reaching the title history shows that no lookup was made at all.
        assertFalse(PrefsStore.isHistoryTitle(host, "dialog_title", "三只松鼠 坚果"));
    }

    // ---------------------------------------------------------------- coupon search (Flutter page)

    @Test
    public void couponSearchFlutterPageHostCalls() {
        DeepLinkRouter.jumpByClassName(host, MyFlutterActivity.class.getName());
        MyFlutterActivity page = (MyFlutterActivity) AppTestSupport.launch(nextScreen());
        // The HomeJobsTest helpers find the FlutterView and invoke host methods on the page's
        // channel; the first element of the returned array is the host's reply.
        FlutterView flutter = HomeJobsTest.findFlutter(page.getWindow().getDecorView());

        Object[] headers = HomeJobsTest.callHost(flutter, MyFlutterActivity.CHANNEL_GET, "fn_get_headers_data", null);
        // The headers the host gives the Flutter page carry the logged-in user's token and mark
        // the caller as "native".
        assertEquals("token-1001", ((Map) headers[0]).get("token"));
        assertEquals("native", ((Map) headers[0]).get("refer"));

        // native_router takes a deep link and opens it through the app's router, here goods 5002's
        // detail.
        HomeJobsTest.callHost(flutter, MyFlutterActivity.CHANNEL_GET, "native_router", "tt://shop.example/params?jumpType=disclosureDetail&did=5002");
        Intent detail = nextScreen();
        assertEquals(GoodsDetail2Activity.class.getName(), detail.getComponent().getClassName());
        assertEquals("5002", detail.getStringExtra("did"));

        HomeJobsTest.callHost(flutter, MyFlutterActivity.CHANNEL_GET, "fn_close_flutter", null);
        // fn_close_flutter finishes the page.
        assertTrue(page.isFinishing());
    }

    @Test
    public void taobaoTabWithNoMatchListsHotSellers() throws Exception {
        NewSearchResultActivity none = openResults("无此宝贝");
        // The Taobao tab, when nothing matches, falls back to the same hot-seller list as the
        // title search screen.
        final ListView hot = fragment(none, SearchResultFragment2.class).getView().findViewById(R.id.today_goods_lv);
        AppTestSupport.waitFor(() -> hot.getAdapter() != null && hot.getAdapter().getCount() > 0);
        String firstHot = getAs(null, "/lsj/v3/disclosure/hot_sell?page_mark=0").getJSONArray("result").getJSONObject(0).getString("id");
        hot.performItemClick(hot.getAdapter().getView(0, null, hot), 0, 0);
        // The first hot seller opens the detail of its server id, passed as "did".
        assertEquals(firstHot, nextScreen().getStringExtra("did"));
    }
}
