/*
 * Robolectric tests drive the app's screens for collecting goods, footprints, tag subscriptions
 * and follows, then check the result both on screen and by calling the backend's HTTP endpoints
 * directly through callBackend. setUp builds a bare host Activity and registers a fresh user,
 * whose uid and token every test then shares. open resolves a deep link through DeepLinkRouter and
 * launches the Intent it started. until polls the main looper while network answers arrive on
 * other threads. rows, row and textView read what the views render; serverDids and followed read
 * the server's lists.
 */
package com.valrenia.www.activity;

import static com.valrenia.www.AppTestSupport.callBackend;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valrenia.www.AppTestSupport;
import com.valrenia.www.R;
import com.valrenia.www.customerview.HorizontalListView;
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

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

/**
 * Collections, footprints, subscriptions and follows, each from the screen
 * or link where the user starts it, against the backend stand-in. Every test registers a user of
 * its own, so the server's state from other tests does not matter.
 */
@RunWith(RobolectricTestRunner.class)
public class CollectionJobsTest {

    /**
     * Plain Activity that is never shown; it is only the Context that deep links are routed from
     * and that Intents are built against.
     */
    private Activity host;
    /**
     * Identity of the user registered in setUp; the follow queries use it as the follower.
     */
    private String uid;
    /**
     * Token sent with every direct backend call, so those calls act as the same user the app is
     * logged in as.
     */
    private String token;

    @Before
    public void setUp() {
        // Runs before newUser, which makes the first request to the backend.
        AppTestSupport.backend();
        // setup() drives the activity through create, start and resume, so it can start other
        // activities from the router.
        host = Robolectric.buildActivity(Activity.class).setup().get();
        String[] user = newUser();
        uid = user[0];
        token = user[1];
    }

    // ------------------------------------------------------------------ collections

    @Test
    public void collectOnDetailThenManageMyCollections() {
        // openDetail returns only once the title is on screen, so the like below is clicked on a
        // loaded page.
        final Activity detail = openDetail("5009", "金龙鱼 东北大米 5kg");
        detail.findViewById(R.id.like).performClick();
        // The like is saved asynchronously, so the server is polled rather than read once.
        until(() -> serverDids("/lsj/v1/user/collections?page_mark=0").contains("5009"));
        // A second collection is added through the API alone, which is why the list must reach two
        // rows.
        callBackend("POST", "/lsj/v3/collection?did=5002&d_type=0", token, null);

        CollectActivity screen = (CollectActivity) open("tt://shop.example/params?jumpType=collectionList");
        final ListView list = listOf(screen, R.id.refreshListView);
        until(() -> rows(list) == 2);
        // the star of a row takes the goods out of the collections, and the list reloads
        row(list, "金龙鱼 东北大米 5kg").findViewById(R.id.collect_icon).performClick();
        // Both checks are needed: the count alone could match before the reload replaces the
        // clicked row.
        until(() -> rows(list) == 1 && row(list, "金龙鱼 东北大米 5kg") == null);
        assertEquals(listOf("5002"), serverDids("/lsj/v1/user/collections?page_mark=0"));

        // a tap opens the detail
        row(list, "三只松鼠 坚果礼盒 1.5kg").findViewById(R.id.rl_content).performClick();
        // The detail is not launched; only the Intent the tap started is inspected.
        Intent next = AppTestSupport.nextStarted();
        assertEquals(GoodsDetail2Activity.class.getName(), next.getComponent().getClassName());
        assertEquals("5002", next.getStringExtra("did"));

        // the delete behind a swiped row asks first, then removes the row here and on the server
        row(list, "三只松鼠 坚果礼盒 1.5kg").findViewById(R.id.item_del).performClick();
        // The delete shows a confirmation dialog, and getLatestDialog returns the newest one.
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.dialog_confirm).performClick();
        until(() -> rows(list) == 0);
        assertTrue(serverDids("/lsj/v1/user/collections?page_mark=0").isEmpty());
    }

    @Test
    public void collectionListRules() {
        // an empty first page shows the no-collection image and stops pulling
        CollectActivity screen = (CollectActivity) open("tt://shop.example/params?jumpType=collectionList");
        // Kept as the pull-to-refresh wrapper so its mode can be read; rows live in its
        // refreshable ListView.
        final PullToRefreshListView pull = screen.findViewById(R.id.refreshListView);
        // view_net_tip is the view an empty first page makes visible.
        until(() -> screen.findViewById(R.id.view_net_tip).getVisibility() == View.VISIBLE);
        assertEquals(PullToRefreshBase.Mode.DISABLED, pull.getMode());

        // the swipe delete's dialog can be cancelled: nothing is deleted
        callBackend("POST", "/lsj/v3/collection?did=5001&d_type=0", token, null);
        CollectActivity again = (CollectActivity) open("tt://shop.example/params?jumpType=collectionList");
        final ListView list = listOf(again, R.id.refreshListView);
        until(() -> rows(list) == 1);
        row(list, "小米蓝牙耳机 Air2 SE 真无线").findViewById(R.id.item_del).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel).performClick();
        // Nothing should change after a cancel, so there is no condition to poll for; a fixed
        // settle lets any queued work run first.
        AppTestSupport.settle(300);
        assertEquals(1, rows(list));
        assertEquals(listOf("5001"), serverDids("/lsj/v1/user/collections?page_mark=0"));

        // ten to a page: a pull-up loads the rest, and a short page ends the list
        for (String did : new String[]{"5002", "5003", "5004", "5005", "5006", "5007", "5008", "5009", "5010", "5013"}) {
            callBackend("POST", "/lsj/v3/collection?did=" + did + "&d_type=0", token, null);
        }
        final CollectActivity paged = (CollectActivity) open("tt://shop.example/params?jumpType=collectionList");
        final PullToRefreshListView pulled = paged.findViewById(R.id.refreshListView);
        until(() -> rows(pulled.getRefreshableView()) == 10);
        // A full first page leaves both pull directions enabled.
        assertEquals(PullToRefreshBase.Mode.BOTH, pulled.getMode());
        // The pull-up handler is called directly instead of simulating a gesture.
        paged.onPullUpToRefresh(pulled);
        until(() -> rows(pulled.getRefreshableView()) == 11);
        // The second page holds one row, fewer than ten, so pulling is switched off.
        assertEquals(PullToRefreshBase.Mode.DISABLED, pulled.getMode());

        // logged out, the link asks for the login first
        PrefsStore.setmUser(RuntimeEnvironment.getApplication(), "");
        DeepLinkRouter.JumpByUrl(host, "tt://shop.example/params?jumpType=collectionList");
        assertEquals(LoginActivity.class.getName(), AppTestSupport.nextStarted().getComponent().getClassName());

        // a token the server no longer knows (401) logs the user out and goes to the main screen
        AppTestSupport.login(uid, "token-gone", "13900000000");
        // Launched directly rather than through the router, which would stop at the login check.
        launch(new Intent(host, CollectActivity.class));
        // The 401 handling clears the stored user; until waits for getmUser to return null.
        until(() -> PrefsStore.getmUser(RuntimeEnvironment.getApplication()) == null);
        // Started Intents without a component are skipped before the screen that was opened is
        // checked.
        assertEquals(MainActivity.class.getName(), nextStartedSkippingNone().getComponent().getClassName());
    }

    @Test
    public void collectionListPullsAgainAfterAFullPage() {
        // Eleven collections again, so the first page is full and one row waits on the second
        // page.
        for (String did : new String[]{"5001", "5002", "5003", "5004", "5005", "5006", "5007", "5008", "5009", "5010", "5013"}) {
            callBackend("POST", "/lsj/v3/collection?did=" + did + "&d_type=0", token, null);
        }
        final CollectActivity screen = (CollectActivity) open("tt://shop.example/params?jumpType=collectionList");
        final PullToRefreshListView pull = screen.findViewById(R.id.refreshListView);
        final ListView list = pull.getRefreshableView();
        until(() -> rows(list) == 10);
        screen.onPullUpToRefresh(pull);
        until(() -> rows(list) == 11);
        assertEquals(PullToRefreshBase.Mode.DISABLED, pull.getMode());

        // a row's star takes one out: the list reloads a full first page and can be pulled again
        list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.collect_icon).performClick();
        // Removing one of eleven leaves ten on the server, so the reloaded first page is full
        // again.
        until(() -> rows(list) == 10 && serverDids("/lsj/v1/user/collections?page_mark=0").size() == 10);
        // A full reloaded page turns pulling back on, which the earlier short page had switched
        // off.
        assertEquals(PullToRefreshBase.Mode.BOTH, pull.getMode());
    }

    // ------------------------------------------------------------------ footprints

    @Test
    public void detailVisitsShowInFootprints() {
        // Opening a detail records a footprint; 5001 is visited last.
        openDetail("5005", "Apple iPad 第九代 64G WLAN");
        openDetail("5001", "小米蓝牙耳机 Air2 SE 真无线");

        FootPrintActivity screen = (FootPrintActivity) open("tt://shop.example/params?jumpType=footprintList");
        final ListView list = listOf(screen, R.id.refreshListView);
        until(() -> rows(list) == 2);
        // latest visit first
        assertEquals("小米蓝牙耳机 Air2 SE 真无线", ((TextView) list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.title)).getText().toString());

        row(list, "Apple iPad 第九代 64G WLAN").findViewById(R.id.rl_content).performClick();
        assertEquals("5005", AppTestSupport.nextStarted().getStringExtra("did"));

        // Unlike a collection, a footprint is deleted without a confirmation dialog.
        row(list, "Apple iPad 第九代 64G WLAN").findViewById(R.id.item_del).performClick();
        until(() -> rows(list) == 1);
        assertEquals(listOf("5001"), serverDids("/lsj/v1/user/footprints?page_mark=0"));
    }

    @Test
    public void footprintsPulledDownAfterAllWereDeleted() {
        // ten visited details: a full first page, so the list can be pulled
        String[] dids = {"5001", "5002", "5003", "5004", "5005", "5006", "5007", "5008", "5009", "5010"};
        for (String did : dids) {
            // Fetching a detail with the user's token records a footprint just as opening the
            // screen does; the list reaching ten rows shows this.
            callBackend("GET", "/lsj/v3/disclosure/" + did, token, null);
        }
        final FootPrintActivity screen = (FootPrintActivity) open("tt://shop.example/params?jumpType=footprintList");
        final PullToRefreshListView pull = screen.findViewById(R.id.refreshListView);
        final ListView list = pull.getRefreshableView();
        until(() -> rows(list) == 10);
        assertEquals(PullToRefreshBase.Mode.BOTH, pull.getMode());

        // all of them are deleted elsewhere; a pull down empties the list and stops refreshing
        callBackend("DELETE", "/lsj/v1/user/footprints?all=true", token, String.join(",", dids));
        // In this pull-to-refresh library setRefreshing(false) puts the view into refreshing state
        // without scrolling, as a real pull would, before the handler is called.
        pull.setRefreshing(false);
        screen.onPullDownToRefresh(pull);
        until(() -> screen.findViewById(R.id.view_net_tip).getVisibility() == View.VISIBLE);
        AppTestSupport.settle(300);
        // A row from the old page must not stay on screen.
        assertNull(row(list, "金龙鱼 东北大米 5kg"));
        // ListView.getCount only catches up with the adapter after the list sees the change, so
        // equal counts mean the emptied adapter was picked up.
        assertEquals(list.getAdapter().getCount(), list.getCount());
        // The empty answer must also end the refreshing state that was set above.
        assertFalse(pull.isRefreshing());
    }

    // ------------------------------------------------------------------ subscribe to a tag

    @Test
    public void subscribeToCategoryTagOnDetail() {
        // The tag is found by its exact text anywhere in the visible window.
        Activity detail = openDetail("5001", "小米蓝牙耳机 Air2 SE 真无线");
        final TextView category = textView(detail.getWindow().getDecorView(), "数码");
        category.performClick();
        // Subscribing is shown only by the tag's text color, so the test polls for that exact
        // color value.
        until(() -> category.getCurrentTextColor() == Color.parseColor("#FFDC3538"));
        // The server's list is filtered with type=2, and exactly one entry named after the tag
        // must exist.
        JSONArray subscriptions = JSON.parseArray(callBackend("GET", "/lsj/v3/favorite/settings?type=2", token, null));
        assertEquals(1, subscriptions.size());
        assertEquals("数码", subscriptions.getJSONObject(0).getString("name"));

        // a second tap unsubscribes (the server answers {"result":"OK"})
        category.performClick();
        until(() -> category.getCurrentTextColor() == Color.parseColor("#FF4C4C4C"));
        // The unfiltered list is empty, so the second tap removed the subscription.
        assertEquals("[]", callBackend("GET", "/lsj/v3/favorite/settings", token, null));
    }

    // ------------------------------------------------------------------ my subscriptions

    @Test
    public void mySubscriptionsFromHotCategoriesToManagement() {
        // no subscriptions yet: the tip, the hot categories and recommended goods
        final MySubscribeActivity empty = (MySubscribeActivity) open("tt://shop.example/params?jumpType=subscribe");
        final HorizontalListView hot = empty.findViewById(R.id.hl_hot_category);
        // Both the adapter and the laid-out children are waited for, because the loop below reads
        // the children.
        until(() -> hot.getAdapter().getCount() > 0 && hot.getChildCount() > 0);
        // With no subscriptions the card container stays hidden.
        until(() -> empty.findViewById(R.id.ll_container).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, empty.findViewById(R.id.tv_unsubsceibe_tip).getVisibility());
        final ListView recommended = listOf(empty, R.id.list_view);
        until(() -> rows(recommended) > 0);

        // Keeps the last hot-category child that shows the tag text; if none does, digital stays
        // null and the lookup below fails.
        View digital = null;
        for (int i = 0; i < hot.getChildCount(); i++) {
            if (AppTestSupport.visibleTexts(hot.getChildAt(i)).contains("数码")) {
                digital = hot.getChildAt(i);
            }
        }
        final TextView subscribe = digital.findViewById(R.id.tv_subscribe);
        subscribe.performClick();
        // The button's label changes once the server has accepted the subscription.
        until(() -> "已订阅".contentEquals(subscribe.getText()));

        // reopened, the page is the feed of the category's goods: the first three as cards
        final MySubscribeActivity feed = (MySubscribeActivity) open("tt://shop.example/params?jumpType=subscribe");
        final ViewGroup cards = feed.findViewById(R.id.ll_container);
        // Three card views are expected in the container.
        until(() -> cards.getChildCount() == 3);
        assertTrue(cards.isShown());
        assertEquals(View.GONE, feed.findViewById(R.id.tv_unsubsceibe_tip).getVisibility());
        List<String> texts = AppTestSupport.visibleTexts(cards);
        // The message prints every visible text on failure, to show what the cards held.
        assertTrue(texts.toString(), texts.contains("Apple iPad 第九代 64G WLAN") && texts.contains("小米蓝牙耳机 Air2 SE 真无线"));
        cards.getChildAt(0).performClick();
        assertEquals("5005", AppTestSupport.nextStarted().getStringExtra("did"));

        // 订阅管理: counts per type, and the switch of a row unsubscribes
        feed.findViewById(R.id.ttgwm_right).performClick();
        final SubscribeListActivity manage = (SubscribeListActivity) AppTestSupport.launch(AppTestSupport.nextStarted());
        final TextView all = manage.findViewById(R.id.tv_all);
        // Each tab label carries its count after a space, so the text is compared whole.
        until(() -> "全部 1".contentEquals(all.getText()));
        assertEquals("分类 1", ((TextView) manage.findViewById(R.id.tv_cate)).getText().toString());
        assertEquals("商品 0", ((TextView) manage.findViewById(R.id.tv_goods)).getText().toString());
        // The row's switch is found by its subscribed label, which appears only after the list
        // loads.
        until(() -> textView(manage.getWindow().getDecorView(), "已订阅") != null);
        textView(manage.getWindow().getDecorView(), "已订阅").performClick();
        until(() -> "全部 0".contentEquals(all.getText()));
        assertEquals("[]", callBackend("GET", "/lsj/v3/favorite/settings", token, null));
    }

    // ------------------------------------------------------------------ my follows

    @Test
    public void myFollowsUnfollowAfterConfirmAndFollowAgain() {
        // Follows are created through the API so the screen opens with two of them.
        callBackend("POST", "/lsj/v3/user_follow?uid=1002&follower=" + uid + "&follow=1", token, null);
        callBackend("POST", "/lsj/v3/user_follow?uid=1004&follower=" + uid + "&follow=1", token, null);
        final MyFocusActivity screen = (MyFocusActivity) launch(new Intent(host, MyFocusActivity.class));
        final ListView list = screen.findViewById(R.id.list_focus);
        // getChildCount counts the row views laid out, two here.
        until(() -> list.getChildCount() == 2);
        final View orange = row(list, "阿橙");
        final TextView button = orange.findViewById(R.id.btn_focus);
        assertEquals("已关注", button.getText().toString());

        // unfollowing asks first
        button.performClick();
        // The confirmation is a PopupWindow, not a Dialog, so it is taken from the shadow
        // application's latest popup.
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        popup.findViewById(R.id.yes).performClick();
        // The row is looked up again rather than reused, because the list can rebuild its views
        // after the change.
        until(() -> "关注".contentEquals(((TextView) row(list, "阿橙").findViewById(R.id.btn_focus)).getText()));
        // Only the other follow is left on the server.
        assertEquals(listOf("1004"), followed());

        // following needs no confirmation
        ((TextView) row(list, "阿橙").findViewById(R.id.btn_focus)).performClick();
        // Following again goes straight to the server, so the count returns to two.
        until(() -> followed().size() == 2);

        // the avatar opens that user's page
        row(list, "大熊").findViewById(R.id.user_icon).performClick();
        Intent next = AppTestSupport.nextStarted();
        assertEquals(PersonalPublishActivity.class.getName(), next.getComponent().getClassName());
        // The avatar passes the followed user's id as the uid extra.
        assertEquals("1004", next.getStringExtra("uid"));
    }

    // ------------------------------------------------------------------ another user's page

    @Test
    public void anotherUsersPageFollowAndCollect() {
        final PersonalPublishActivity page = (PersonalPublishActivity) launch(
                new Intent(host, PersonalPublishActivity.class).putExtra("uid", "1003"));
        final TextView focus = (TextView) page.getWindow().getDecorView().findViewById(R.id.tv_focus);
        // Waits for both the profile text and the follow label before the button is clicked.
        until(() -> AppTestSupport.visibleTexts(page.getWindow().getDecorView()).contains("值友小编")
                && "关注".contentEquals(focus.getText()));
        assertTrue(AppTestSupport.visibleTexts(page.getWindow().getDecorView()).contains("每天为你挑选好价"));

        focus.performClick();
        until(() -> "已关注".contentEquals(focus.getText()));
        // Following from the page adds this user id to the followed list.
        assertEquals(listOf("1003"), followed());

        // that user's posts, each with the collect star
        final ListView posts = page.findViewById(R.id.list_view);
        until(() -> row(posts, "Apple iPad 第九代 64G WLAN") != null);
        row(posts, "Apple iPad 第九代 64G WLAN").findViewById(R.id.collect_icon).performClick();
        // The star on another user's post collects it for the logged-in user.
        until(() -> serverDids("/lsj/v1/user/collections?page_mark=0").contains("5005"));

        // and the follow switch turns back
        focus.performClick();
        until(() -> "关注".contentEquals(focus.getText()));
        // A second tap removes the follow, leaving the list empty.
        assertTrue(followed().isEmpty());
    }

    @Test
    public void userPageWithoutPosts() {
        // one's own page invites to publish; another user's only says there is nothing
        PersonalPublishActivity mine = (PersonalPublishActivity) launch(
                new Intent(host, PersonalPublishActivity.class).putExtra("uid", uid));
        // The user's own uid makes the page treat itself as the owner's.
        until(() -> mine.getWindow().getDecorView().findViewById(R.id.layout_no_publish).getVisibility() == View.VISIBLE);
        assertEquals("您还没发布爆料", ((TextView) mine.getWindow().getDecorView().findViewById(R.id.no_publish)).getText().toString());
        View goPublish = mine.getWindow().getDecorView().findViewById(R.id.go_publish);
        assertEquals(View.VISIBLE, goPublish.getVisibility());
        goPublish.performClick();
        // The publish button starts the simple publish screen.
        assertEquals(com.valrenia.www.activity.materialpublish.SimplePublishActivity.class.getName(),
                AppTestSupport.nextStarted().getComponent().getClassName());

        PersonalPublishActivity other = (PersonalPublishActivity) launch(
                new Intent(host, PersonalPublishActivity.class).putExtra("uid", "1002"));
        until(() -> other.getWindow().getDecorView().findViewById(R.id.layout_no_publish).getVisibility() == View.VISIBLE);
        // For another user the empty text changes and the publish button is hidden.
        assertEquals("他还没发布爆料", ((TextView) other.getWindow().getDecorView().findViewById(R.id.no_publish)).getText().toString());
        assertEquals(View.GONE, other.getWindow().getDecorView().findViewById(R.id.go_publish).getVisibility());
    }

    // ------------------------------------------------------------------ helpers

    /**
     * Runs the main looper (and lets its clock go on) until the condition holds, at most 10 s of
     * wall time; answers arrive on OkHttp's threads.
     */
    static void until(Callable<Boolean> condition) {
        // The deadline is wall-clock time, separate from the Robolectric clock that idleFor moves.
        long end = System.currentTimeMillis() + 10000;
        try {
            // A condition that returns null fails on unboxing with a NullPointerException, which
            // is rethrown as it is.
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("condition not met in time");
                }
                // idleFor runs due main-looper tasks and moves the scheduler clock forward, so
                // delayed posts fire as well.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                // Real sleep gives network threads time to answer and post their results to the
                // main looper.
                Thread.sleep(20);
            }
        } catch (AssertionError | RuntimeException e) {
            // Assertion errors and runtime exceptions from the condition pass through unchanged,
            // so failures keep their own message.
            throw e;
        } catch (Exception e) {
            // Checked exceptions from Callable.call are wrapped, since until declares none.
            throw new IllegalStateException(e);
        }
    }

    private Activity open(String link) {
        // The router starts the target on host; nextStarted then returns that Intent.
        DeepLinkRouter.JumpByUrl(host, link);
        // The returned Activity's type depends on the link, so callers cast it.
        return AppTestSupport.launch(AppTestSupport.nextStarted());
    }

    private static Activity launch(Intent intent) {
        return AppTestSupport.launch(intent);
    }

    private Activity openDetail(String did, final String title) {
        final Activity detail = launch(new Intent(host, GoodsDetail2Activity.class).putExtra("did", did));
        // The page counts as loaded once its title text is visible anywhere in the window.
        until(() -> AppTestSupport.visibleTexts(detail.getWindow().getDecorView()).contains(title));
        return detail;
    }

    private static Intent nextStartedSkippingNone() {
        Intent next = AppTestSupport.nextStarted();
        // Intents without a component are passed over; the result is null if the queue runs out.
        while (next != null && next.getComponent() == null) {
            next = AppTestSupport.nextStarted();
        }
        return next;
    }

    private List<String> serverDids(String path) {
        List<String> dids = new ArrayList<>();
        // The response is an object whose data array holds one entry per item; each entry's did is
        // kept in server order.
        for (Object row : JSON.parseObject(callBackend("GET", path, token, null)).getJSONArray("data")) {
            dids.add(((JSONObject) row).getString("did"));
        }
        return dids;
    }

    private List<String> followed() {
        List<String> ids = new ArrayList<>();
        // This endpoint answers with a bare array, and each element's id is a followed user.
        for (Object row : JSON.parseArray(callBackend("GET", "/lsj/v3/user_follow/followed?uid=" + uid, token, null))) {
            ids.add(((JSONObject) row).getString("id"));
        }
        return ids;
    }

    /**
     * Builds an ordered List so it compares equal to the Lists built from server answers.
     */
    private static List<String> listOf(String... values) {
        List<String> list = new ArrayList<>();
        for (String v : values) {
            list.add(v);
        }
        return list;
    }

    static ListView listOf(Activity screen, int id) {
        View view = screen.findViewById(id);
        // Pull-to-refresh wrappers are unwrapped to their inner ListView; any other id must
        // already be a ListView.
        return view instanceof PullToRefreshListView ? ((PullToRefreshListView) view).getRefreshableView() : (ListView) view;
    }

    /** Rows of the list's own adapter (without the pull-to-refresh and footer views). */
    static int rows(ListView list) {
        // A ListView with header or footer views returns its adapter wrapped, and the unwrapped
        // count leaves those views out.
        Adapter adapter = list.getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        // A list with no adapter yet counts as zero rows.
        return adapter == null ? 0 : adapter.getCount();
    }

    /** The row on screen that shows the text, or null. */
    static View row(ListView list, String text) {
        // Only row views that are laid out are searched, so a row scrolled out of view is not
        // found.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppTestSupport.visibleTexts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The visible TextView under root showing exactly the text, or null. */
    static TextView textView(View root, String text) {
        // A view that is not VISIBLE hides its whole subtree, which is then never searched.
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        // contentEquals needs the exact whole text, not a substring.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                // Depth-first in child order; the first match wins.
                TextView found = textView(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Registers a new user the way a first WeChat login does, and stores it as the app's user. */
    static String[] newUser() {
        // A random suffix makes each registration a new user, so tests never share server state.
        JSONObject login = JSON.parseObject(callBackend("POST", "/lsj/v1/weixin/native/test-" + UUID.randomUUID(), null, null));
        String[] user = {login.getString("uid"), login.getString("token")};
        // Stores the new uid and token as the app's logged-in user; every user gets the same phone
        // number.
        AppTestSupport.login(user[0], user[1], "13900000000");
        return user;
    }

    /** Back on my subscriptions after one was removed (as in 订阅管理), the feed is the server's again. */
    @Test
    public void mySubscriptionsReloadOnReturn() {
        // A type-2 favorite for eid 1 is created first, followed by a type-1 favorite for goods
        // 5002.
        callBackend("POST", "/lsj/v3/favorite", token, "{\"e_type\":2,\"eid\":1}");
        // The id of the goods favorite is kept so it can be deleted later.
        String rice = JSON.parseObject(callBackend("POST", "/lsj/v3/favorite", token, "{\"e_type\":1,\"did\":5002}")).getString("id");
        // Built with a controller instead of through the router, so the test can pause and resume
        // it.
        ActivityController<MySubscribeActivity> feed = Robolectric.buildActivity(MySubscribeActivity.class).setup();
        final ListView list = listOf(feed.get(), R.id.list_view);
        until(() -> rows(list) == 1);
        // The favorite is removed on the server behind the screen's back, and the list still shows
        // it.
        callBackend("DELETE", "/lsj/v3/favorite?id=" + rice, token, null);
        // Pausing and resuming is the screen's return path; the test expects it to reload from the
        // server.
        feed.pause().resume();
        until(() -> rows(list) == 0);
        // The card container still holds three children after the reload.
        assertEquals(3, ((ViewGroup) feed.get().findViewById(R.id.ll_container)).getChildCount());
    }
}
