/*
 * Robolectric tests that drive the app's screens and check the results in two places: the views,
 * and the records held by the test backend. The screens covered are the message list, the
 * notification switches, the share sheets and reports, the in-app and mall web pages, and
 * membership payment. Each test gets a new user from setUp and starts screens from a bare host
 * activity. Web links are fed straight to the page's WebViewClient. WeChat's replies are built as
 * the intents its SDK delivers to the app's entry activities, and backend tables that no endpoint
 * exposes are read by reflection through serverRows.
 */
package com.valrenia.www.activity;

import static com.valrenia.www.AppTestSupport.callBackend;
import static com.valrenia.www.activity.CollectionJobsTest.newUser;
import static com.valrenia.www.activity.CollectionJobsTest.rows;
import static com.valrenia.www.activity.CollectionJobsTest.textView;
import static com.valrenia.www.activity.CollectionJobsTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.valrenia.www.AppTestSupport;
import com.valrenia.www.R;
import com.valrenia.www.activity.x5webview.ThirdWebViewActivity;
import com.valrenia.www.activity.x5webview.X5WebViewActivity;
import com.valrenia.www.customerview.X5WebView;
import com.valrenia.www.util.DeepLinkRouter;
import com.valrenia.www.util.JumpRouter;
import com.valrenia.www.util.PrefsStore;
import com.valrenia.www.wxapi.WXEntryActivity;
import com.valrenia.www.wxapi.WXPayEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Messages, notification settings, sharing and the web pages, each
 * from where the user starts it, against the backend stand-in. Where WeChat answers (a share, a
 * login, a payment), the test delivers WeChat's response to the app's entry activity as WeChat
 * does; QQ and Weibo answer through their stand-ins as not installed.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageShareWebJobsTest {

    /**
     * Bare activity built for each test and never shown itself; it is the Context passed to the
     * routers and to every Intent the tests build.
     */
    private Activity host;
    /**
     * Id of the user from newUser(), kept as a String; it is turned back into an Integer wherever
     * backend rows are matched on uid.
     */
    private String uid;
    /**
     * Token of that user, sent as the caller on the test's own callBackend requests.
     */
    private String token;

    @Before
    public void setUp() {
        AppTestSupport.backend();
        // setup() takes the activity through create, start and resume, so it can start other
        // activities at once.
        host = Robolectric.buildActivity(Activity.class).setup().get();
        // Element 0 of the returned array is read as the uid and element 1 as the token.
        String[] user = newUser();
        uid = user[0];
        token = user[1];
    }

    // ------------------------------------------------------------------ messages

    @Test
    public void messagesOpenTheirTargetsAndResetUnread() {
        // A top-level comment on goods 5002 (parent_id and main_id are 0). Its returned id becomes
        // both parent and main of the reply below, and the target of the like.
        int comment = JSON.parseObject(callBackend("PUT", "/lsj/v3/comment/add", token,
                "{\"e_id\":5002,\"e_type\":1,\"parent_id\":0,\"main_id\":0,\"content\":\"坚果很香，推荐购买\"}")).getIntValue("id");
        // The reply and the like come from the other account "token-1004". That makes two actions
        // on this user's comment, hence the unread count of "2".
        callBackend("PUT", "/lsj/v3/comment/add", "token-1004",
                "{\"e_id\":5002,\"e_type\":1,\"parent_id\":" + comment + ",\"main_id\":" + comment + ",\"content\":\"是什么口味的？\"}");
        callBackend("POST", "/lsj/v3/comment/like", "token-1004", "{\"cid\":" + comment + ",\"status\":\"1\"}");
        // unread() returns message_num as a String, so the count is compared as text.
        assertEquals("2", unread());

        // The deep link's jumpType=message must land on MessageActivity; any other screen fails at
        // this cast.
        final MessageActivity screen = (MessageActivity) open("tt://shop.example/params?jumpType=message");
        final ListView list = screen.findViewById(R.id.lv_message);
        // Both rows must be in the adapter and laid out as children, because getChildAt(0) and
        // getChildAt(1) are clicked below.
        until(() -> rows(list) == 2 && list.getChildCount() == 2);
        // Merely opening the screen should bring the server's count back to "0".
        until(() -> "0".equals(unread()));
        List<String> texts = AppTestSupport.visibleTexts(list);
        // The visible texts are passed as the failure message, so a mismatch shows everything that
        // was on screen.
        assertTrue(texts.toString(), texts.contains("赞了我的评论") && texts.contains("是什么口味的？")
                && texts.contains("我的评论：坚果很香，推荐购买") && texts.contains("三只松鼠 坚果礼盒 1.5kg"));

        // the goods opens its detail, the comment its thread
        list.getChildAt(0).findViewById(R.id.goods_layout).performClick();
        // The goods area of row 0 passes the goods id as a String extra named did.
        Intent detail = AppTestSupport.nextStarted();
        assertEquals(GoodsDetail2Activity.class.getName(), detail.getComponent().getClassName());
        assertEquals("5002", detail.getStringExtra("did"));
        // The comment area of row 1 opens the thread.
        list.getChildAt(1).findViewById(R.id.user_comment_layout).performClick();
        Intent thread = AppTestSupport.nextStarted();
        assertEquals(AllCommentNewActivity.class.getName(), thread.getComponent().getClassName());
        assertEquals("5002", thread.getStringExtra("e_id"));
        // main_id is an int extra read with default 0, so a missing extra fails here unless the
        // comment id itself were 0.
        assertEquals(comment, thread.getIntExtra("main_id", 0));
    }

    /**
     * Checks the empty inbox, then paging: six replies against a page size of five.
     */
    @Test
    public void messagePagesAndEmptyInbox() {
        // no messages: the no-message image instead of the list
        MessageActivity empty = (MessageActivity) open("tt://shop.example/params?jumpType=message");
        // An inbox with no messages shows view_net_tip and hides the refresh layout that holds the
        // list.
        until(() -> empty.findViewById(R.id.view_net_tip).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, empty.findViewById(R.id.smarterFreshLayout).getVisibility());

        // six messages: five on the first page, the sixth when the list is pulled up, then no more
        int comment = JSON.parseObject(callBackend("PUT", "/lsj/v3/comment/add", token,
                "{\"e_id\":5001,\"e_type\":1,\"parent_id\":0,\"main_id\":0,\"content\":\"耳机续航很好\"}")).getIntValue("id");
        // Six replies to the same top-level comment, numbered 1 to 6 in their text, give this user
        // six messages.
        for (int i = 1; i <= 6; i++) {
            callBackend("PUT", "/lsj/v3/comment/add", "token-1004", "{\"e_id\":5001,\"e_type\":1,\"parent_id\":" + comment
                    + ",\"main_id\":" + comment + ",\"content\":\"第" + i + "条回复\"}");
        }
        // The screen is opened again so that it loads the replies; the empty screen above stays as
        // it was.
        final MessageActivity screen = (MessageActivity) open("tt://shop.example/params?jumpType=message");
        final ListView list = screen.findViewById(R.id.lv_message);
        // The first load stops at five rows.
        until(() -> rows(list) == 5);
        final SmartRefreshLayout more = screen.findViewById(R.id.smarterFreshLayout);
        // Pulling up loads the sixth row from page two.
        assertTrue(more.autoLoadMore());
        until(() -> rows(list) == 6);
        // A second pull still returns true, but after the settle the row count stays at 6, and a
        // third pull returns false. That is how the test sees that loading stops once a page comes
        // back short.
        assertTrue(more.autoLoadMore());
        AppTestSupport.settle(500);
        assertEquals(6, rows(list));
        assertFalse(more.autoLoadMore());
    }

    // ------------------------------------------------------------------ notification settings

    @Test
    public void notificationSwitchesFromSettings() {
        // The notification screen is reached from the settings screen, as a user would reach it.
        Activity settings = AppTestSupport.launch(new Intent(host, SettingActivity.class));
        settings.findViewById(R.id.rl_notification).performClick();
        // The started intent is built with a controller rather than launch(), so pause().resume()
        // can be driven below. The test expects the switches to be read again on each resume.
        ActivityController<NotificationSettingActivity> controller = Robolectric.buildActivity(
                NotificationSettingActivity.class, AppTestSupport.nextStarted()).setup();
        final NotificationSettingActivity screen = controller.get();
        final ToggleButton sign = screen.findViewById(R.id.notification_sign);
        final ToggleButton tags = screen.findViewById(R.id.notification_tags);
        // A new user starts with both switches on. The status text assumes the system's
        // notifications are enabled, which is Robolectric's default.
        until(() -> sign.isChecked() && tags.isChecked());
        assertEquals("已开启", ((TextView) screen.findViewById(R.id.tv_status_notification)).getText().toString());

        // With system notifications on, a click saves 0 straight away, with no dialog.
        sign.performClick();
        until(() -> notice("app_sign_notify") == 0);
        assertFalse(sign.isChecked());

        // with the system's notifications off (and a switch changed on another device meanwhile),
        // switching one on first leads to the system settings
        notifications(false);
        // Turns god_prices_notice off on the server behind the screen's back. After the resume,
        // the tags switch turning off shows that the screen reloaded from the server.
        callBackend("POST", "/lsj/v3/user/add_expand", token, "{\"type\":\"god_prices_notice\",\"value\":\"0\"}");
        controller.pause().resume();
        until(() -> !tags.isChecked());
        assertEquals("已关闭", ((TextView) screen.findViewById(R.id.tv_status_notification)).getText().toString());
        // With system notifications off, the click asks first. The dialog's confirm opens the
        // system's app notification settings, and nothing is saved yet (value still 0).
        sign.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.dialog_confirm).performClick();
        Intent system = AppTestSupport.nextStarted();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, system.getAction());
        assertEquals(0, notice("app_sign_notify"));
        // back with notifications on, the switch the user chose is saved
        notifications(true);
        // Coming back with notifications on saves the choice made before leaving (1) and leaves
        // the switch on.
        controller.pause().resume();
        until(() -> notice("app_sign_notify") == 1);
        assertTrue(sign.isChecked());
    }

    /**
     * Checks the subscribe switch's cancel path, then the one-time prompt shown when subscribing
     * from a goods page.
     */
    @Test
    public void notificationSwitchRulesAndSubscribePrompt() {
        ActivityController<NotificationSettingActivity> controller = Robolectric.buildActivity(
                NotificationSettingActivity.class, new Intent(host, NotificationSettingActivity.class)).setup();
        final ToggleButton subscribe = controller.get().findViewById(R.id.notification_subscribe);
        until(() -> subscribe.isChecked());
        // cancelling the dialog puts the switch back and saves nothing
        callBackend("POST", "/lsj/v3/user/add_expand", token, "{\"type\":\"my_subscription_notice\",\"value\":\"0\"}");
        // Notifications stay off for the rest of this test. The goods page below relies on that to
        // show its prompt.
        notifications(false);
        controller.pause().resume();
        until(() -> !subscribe.isChecked());
        // The switch flips on at once and the dialog opens; cancelling must undo the flip.
        subscribe.performClick();
        assertTrue(subscribe.isChecked());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel).performClick();
        assertFalse(subscribe.isChecked());
        assertEquals(0, notice("my_subscription_notice"));

        // subscribing with notifications off prompts to turn them on, until "不再提示" for this version
        Activity detail = AppTestSupport.launch(new Intent(host, GoodsDetail2Activity.class).putExtra("did", "5001"));
        // Waits for the goods page to show the "数码" tag, which is clicked to subscribe to it.
        until(() -> textView(detail.getWindow().getDecorView(), "数码") != null);
        // The dialog count before the click lets the test prove that exactly one prompt appears
        // here, and none later.
        int before = ShadowDialog.getShownDialogs().size();
        textView(detail.getWindow().getDecorView(), "数码").performClick();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals(before + 1, ShadowDialog.getShownDialogs().size());
        assertEquals("开启通知，才能收到您订阅的好价哦！", ((TextView) prompt.findViewById(R.id.dialog_exchange_tip_msg)).getText().toString());
        assertEquals("不再提示", ((TextView) prompt.findViewById(R.id.dialog_cancel)).getText().toString());
        // "不再提示" closes the prompt, but the subscription is still saved under type=2.
        prompt.findViewById(R.id.dialog_cancel).performClick();
        until(() -> callBackend("GET", "/lsj/v3/favorite/settings?type=2", token, null).contains("数码"));
        // A second subscription, under type=3, is saved without any new dialog. The count stays at
        // before + 1 because the prompt was suppressed.
        textView(detail.getWindow().getDecorView(), "历史低价").performClick();
        until(() -> callBackend("GET", "/lsj/v3/favorite/settings?type=3", token, null).contains("历史低价"));
        assertEquals(before + 1, ShadowDialog.getShownDialogs().size());
    }

    // ------------------------------------------------------------------ share goods

    @Test
    public void shareGoodsFromDetailIsCounted() {
        // Counts poster rows for goods 5001 first. Loading the detail page adds one, and the wait
        // below requires it before sharing.
        final int posters = serverRows("posters", "id", "5001").size();
        final Activity detail = AppTestSupport.launch(new Intent(host, GoodsDetail2Activity.class).putExtra("did", "5001"));
        until(() -> AppTestSupport.visibleTexts(detail.getWindow().getDecorView()).contains("小米蓝牙耳机 Air2 SE 真无线")
                && serverRows("posters", "id", "5001").size() > posters);
        // Lets the page's remaining work finish before the share button is clicked.
        AppTestSupport.settle(200);
        detail.findViewById(R.id.share).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.wechat).performClick();
        // The share code is read from prefs after the WeChat click. The first disclosure share row
        // on the server must carry the same code, and the sheet must have closed.
        final String shareCode = PrefsStore.getString(detail, "share_code", "");
        until(() -> !myShares("disclosure").isEmpty());
        assertEquals(shareCode, myShares("disclosure").get(0).getString("share_code"));
        assertFalse(sheet.isShowing());

        // WeChat reports the share as sent: the app says so and counts it
        wechatAnswers(WXEntryActivity.class, sendMessageResp(BaseResp.ErrCode.ERR_OK));
        // A successful answer from WeChat shows the toast and writes a second disclosure row for
        // this user.
        assertTrue(ShadowToast.showedToast("分享成功"));
        until(() -> myShares("disclosure").size() == 2);

        // the poster page shares the picture
        detail.findViewById(R.id.sharePic).performClick();
        // sharePic only starts SharePicActivity, so the test launches that intent itself to click
        // its WeChat button.
        Intent next = AppTestSupport.nextStarted();
        assertEquals(SharePicActivity.class.getName(), next.getComponent().getClassName());
        Activity poster = AppTestSupport.launch(next);
        poster.findViewById(R.id.wechat).performClick();
        until(() -> !myShares("disclosure_picture").isEmpty());
        // The picture share is recorded under its own type, disclosure_picture, with the goods id
        // as entity_id.
        assertEquals("5001", myShares("disclosure_picture").get(0).getString("entity_id"));

        // saving the poster (with the storage permission) asks for it again
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        // With both storage permissions granted, saving from the share sheet shows the download
        // toast and adds exactly one poster row.
        final int postersBefore = serverRows("posters", "id", "5001").size();
        detail.findViewById(R.id.share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.pic_share).performClick();
        assertTrue(ShadowToast.showedToast("正在下载海报，请稍后..."));
        until(() -> serverRows("posters", "id", "5001").size() == postersBefore + 1);

        // WeChat cancelled: nothing more is counted
        wechatAnswers(WXEntryActivity.class, sendMessageResp(BaseResp.ErrCode.ERR_USER_CANCEL));
        // A cancelled answer shows its toast. After a short settle, there is still only the one
        // picture share from before.
        assertTrue(ShadowToast.showedToast("取消分享"));
        AppTestSupport.settle(300);
        assertEquals(1, myShares("disclosure_picture").size());
    }

    // ------------------------------------------------------------------ share sheet and report

    @Test
    public void pageShareSheetChannelsAndReport() {
        // The share button stays hidden until the page registers its share data.
        X5WebViewActivity page = openPage("https://www.exampleshop.example/activitys/detail/7");
        assertEquals(View.GONE, page.findViewById(R.id.share).getVisibility());
        // registerShareBtn carries URL-encoded url_string, title and icon_url. A true result means
        // the app handled the link and the WebView will not load it.
        assertTrue(link(page, "tt://exampleshop/params?registerShareBtn&url_string=https%3A%2F%2Fwww.exampleshop.example%2Factivitys%2Fdetail%2F7"
                + "&title=%E5%A5%BD%E4%BB%B7%E6%B4%BB%E5%8A%A8&content=C&share_type=activity&entity_id=7&icon_url=https%3A%2F%2Fimg.shop.example%2Fa.png"));
        AppTestSupport.settle(100);
        assertEquals(View.VISIBLE, page.findViewById(R.id.share).getVisibility());

        // QQ answers through its stand-in as not installed
        page.findViewById(R.id.share).performClick();
        // sheet() reads the newest popup, so each channel is tried on a freshly opened sheet.
        sheet().findViewById(R.id.share_qq).performClick();
        assertTrue(ShadowToast.showedToast("分享失败"));
        // WeChat is not installed either; the share is counted all the same
        page.findViewById(R.id.share).performClick();
        // WeChat is absent here too, yet a shares row with the code just stored in prefs still
        // reaches the server.
        sheet().findViewById(R.id.share_wechat).performClick();
        assertTrue(ShadowToast.showedToast("请先安装微信客户端"));
        final String shareCode = PrefsStore.getString(page, "share_code", "");
        until(() -> !serverRows("shares", "share_code", shareCode).isEmpty());

        // 举报: "其他" with a reason
        page.findViewById(R.id.share).performClick();
        // The first popup is the share sheet, and share_inform opens a second one. assertNotEquals
        // proves that a new popup was shown, not the same one again.
        PopupWindow shareSheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        shareSheet.getContentView().findViewById(R.id.share_inform).performClick();
        PopupWindow inform = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotEquals(shareSheet, inform);
        ListView reasons = inform.getContentView().findViewById(R.id.list_view);
        // Item position 3 (the fourth reason) is stored as report_type "4" below, and it is the
        // one that reveals a text field.
        reasons.performItemClick(reasons.getChildAt(3), 3, 3);
        AppTestSupport.settle(100);
        // Keeps the last row whose edit field is visible. If none were, reason stays null and
        // setText throws.
        EditText reason = null;
        for (int i = 0; i < reasons.getChildCount(); i++) {
            View edit = reasons.getChildAt(i).findViewById(R.id.edit);
            if (edit.getVisibility() == View.VISIBLE) {
                reason = (EditText) edit;
            }
        }
        reason.setText("活动已结束");
        // Confirming closes the report popup, stores one report for this user with the chosen type
        // and text, and also closes the share sheet.
        inform.getContentView().findViewById(R.id.confirm).performClick();
        until(() -> !inform.isShowing());
        List<JSONObject> reports = serverRows("reports", "uid", Integer.valueOf(uid));
        assertEquals(1, reports.size());
        assertEquals("4", reports.get(0).getString("report_type"));
        assertEquals("活动已结束", reports.get(0).getString("report_reason"));
        assertFalse(shareSheet.isShowing());
    }

    /**
     * With share_scene=1, only the two WeChat channels remain on the sheet, and the report entry
     * is gone too.
     */
    @Test
    public void wechatOnlyShareSceneHidesOtherChannels() {
        X5WebViewActivity page = openPage("https://www.exampleshop.example/activitys/coinActivity");
        link(page, "tt://exampleshop/params?registerShareBtn&url_string=https%3A%2F%2Fwww.exampleshop.example%2Fa&title=T&content=C"
                + "&share_type=makingMoney&share_scene=1");
        AppTestSupport.settle(100);
        // the page itself asks for the share
        link(page, "tt://exampleshop/params?alertShareEvent");
        // The sheet opened by alertShareEvent alone, without the share button being clicked.
        View sheet = sheet();
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.share_wechat).getVisibility());
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.share_timeline).getVisibility());
        assertEquals(View.GONE, sheet.findViewById(R.id.share_qq).getVisibility());
        assertEquals(View.GONE, sheet.findViewById(R.id.share_inform).getVisibility());
    }

    // ------------------------------------------------------------------ red packet after payment

    @Test
    public void redPacketOfAPaidOrderIsShared() {
        // Counts the share rows of order LSJ1002 first, since only the increase is checked.
        AppTestSupport.login();
        final int before = serverRows("shares", "entity_id", "LSJ1002").size();
        Intent paid = new Intent(host, OrderDetailAlphaActivity.class);
        // SN names the order, and REDBIG asks the screen to show the red packet after payment.
        paid.putExtra(OrderDetailActivity.SN, "LSJ1002");
        paid.putExtra(OrderDetailAlphaActivity.REDBIG, true);
        Activity order = AppTestSupport.launch(paid);
        // the share info is loaded for the order (POST /lsj/v2/coupon/share)
        until(() -> serverRows("shares", "entity_id", "LSJ1002").size() == before + 1);
        // Waits after loading so the share info is in place before the send button is clicked.
        AppTestSupport.settle(300);
        // The click stores share_type and share_id in prefs before WeChat is reached.
        order.findViewById(R.id.redbag_send).performClick();
        assertEquals("red_bag", PrefsStore.getString(order, "share_type", ""));
        assertEquals("LSJ1002", PrefsStore.getString(order, "share_id", ""));

        // After WeChat's OK, a second row appears for the order, and its type matches the
        // share_type stored at the click.
        wechatAnswers(WXEntryActivity.class, sendMessageResp(BaseResp.ErrCode.ERR_OK));
        until(() -> serverRows("shares", "entity_id", "LSJ1002").size() == before + 2);
        List<JSONObject> shares = serverRows("shares", "entity_id", "LSJ1002");
        // The last row is taken as the newest, which depends on the table keeping rows in
        // insertion order.
        assertEquals("red_bag", shares.get(shares.size() - 1).getString("type"));
    }

    // ------------------------------------------------------------------ in-app pages

    @Test
    public void inAppPageCookiesAgentProgressBackAndClose() {
        String url = "https://www.exampleshop.example/new_user_zone";
        X5WebViewActivity page = openPage(url);
        // system() exposes the plain WebView so that Robolectric's shadow can report the loaded
        // URL and the scripts run.
        android.webkit.WebView web = system(page);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        String cookies = com.tencent.smtt.sdk.CookieManager.getInstance().getCookie(url);
        // The page's cookies carry the login token plus the in-app and version markers, checked
        // together with the cookie string as the failure message.
        assertTrue(cookies, cookies.contains("token=" + token) && cookies.contains("tt_inApp=1") && cookies.contains("tt_appVersion="));
        String agent = web.getSettings().getUserAgentString();
        // The user agent gets the same markers, each with a leading space, appended to the
        // existing string.
        assertTrue(agent, agent.contains(" tt_appVersion/") && agent.contains(" tt_inApp/1 tt_deviceImei/"));

        ProgressBar progress = page.findViewById(R.id.progressBar);
        // Progress events go straight to the page's WebChromeClient. At 40 the bar is shown and
        // set to 40; at 100 it is hidden.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 40);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(40, progress.getProgress());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.GONE, progress.getVisibility());

        // back walks the page's history first, then closes; the close button closes at once
        shadowOf(web).setCanGoBack(true);
        // While the page has history, back calls goBack() once and keeps the activity open.
        page.findViewById(R.id.back).performClick();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(page.isFinishing());
        shadowOf(web).setCanGoBack(false);
        // With no history left, the same back button finishes the activity.
        page.findViewById(R.id.back).performClick();
        assertTrue(page.isFinishing());
        X5WebViewActivity other = openPage(url);
        // webview_back finishes a fresh page at once, whatever its history.
        other.findViewById(R.id.webview_back).performClick();
        assertTrue(other.isFinishing());

        // logged out, the token cookie is gone
        PrefsStore.setmUser(RuntimeEnvironment.getApplication(), "");
        // After the user is cleared, a newly opened page sets no token cookie. String.valueOf
        // turns a null cookie into "null", so the check holds even when no cookies are set.
        openPage(url);
        assertFalse(String.valueOf(com.tencent.smtt.sdk.CookieManager.getInstance().getCookie(url)).contains("token="));
    }

    @Test
    public void pageBridgeLinks() {
        // disclosure=5001 opens that goods page and copies track_info into CheckLoginActivity's
        // static field.
        X5WebViewActivity page = openPage("https://www.exampleshop.example/index");
        assertTrue(link(page, "tt://exampleshop/params?disclosure=5001&track_info=h5_banner"));
        Intent detail = AppTestSupport.nextStarted();
        assertEquals(GoodsDetail2Activity.class.getName(), detail.getComponent().getClassName());
        assertEquals("5001", detail.getStringExtra("did"));
        assertEquals("h5_banner", CheckLoginActivity.track_info);

        // An article link loads its decoded url in the same page instead of starting a screen.
        assertTrue(link(page, "tt://exampleshop/params?article&url=https%3A%2F%2Fwww.exampleshop.example%2Farticle%2F5007"));
        assertEquals("https://www.exampleshop.example/article/5007", shadowOf(system(page)).getLastLoadedUrl());

        // bindPhone opens the add_mobile_number page through a started intent.
        assertTrue(link(page, "tt://exampleshop/params?bindPhone"));
        assertEquals("https://www.exampleshop.example/add_mobile_number", AppTestSupport.nextStarted().getStringExtra("weburl"));

        // the app's own pages load in place; a foreign site goes to the third-party page
        assertFalse(link(page, "https://www.exampleshop.example/member"));
        assertTrue(link(page, "https://www.partner-mall.test/item/1"));
        Intent third = AppTestSupport.nextStarted();
        assertEquals(ThirdWebViewActivity.class.getName(), third.getComponent().getClassName());
        assertEquals("https://www.partner-mall.test/item/1", third.getStringExtra("weburl"));

        // an .apk link is copied instead of downloaded
        assertTrue(link(page, "https://www.exampleshop.example/download/app.apk"));
        // The .apk link is handled by putting the URL on the clipboard.
        ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://www.exampleshop.example/download/app.apk", clipboard.getText().toString());

        // a comment link goes through the app's router to the comment thread
        assertTrue(link(page, "tt://exampleshop/params?comment&jumpType=comment&id=5001&type=1"));
        // The comment link's id and type arrive as String extras e_id and e_type.
        Intent comments = AppTestSupport.nextStarted();
        assertEquals(AllCommentNewActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals("5001", comments.getStringExtra("e_id"));
        assertEquals("1", comments.getStringExtra("e_type"));

        // closeWebView (the bind-phone page's end) stores the phone number and closes
        assertTrue(link(page, "tt://exampleshop/params?closeWebView&phoneNum=13911112222"));
        // closeWebView saves phoneNum under "phone" in prefs and finishes the page, which is why a
        // second page is opened for the next link.
        assertEquals("13911112222", PrefsStore.getString(page, "phone", ""));
        assertTrue(page.isFinishing());

        X5WebViewActivity other = openPage("https://www.exampleshop.example/index");
        // home starts MainActivity and finishes the web page.
        assertTrue(link(other, "tt://exampleshop/params?home"));
        assertEquals(MainActivity.class.getName(), AppTestSupport.nextStarted().getComponent().getClassName());
        assertTrue(other.isFinishing());
    }

    @Test
    public void articleLinkToAnHtmlPageOpensThatPage() {
        // An articleDetail link whose url_string ends in .html opens the in-app web page with the
        // decoded URL as weburl.
        DeepLinkRouter.JumpByUrl(host, "tt://shop.example/params?jumpType=articleDetail&url_string=https%3A%2F%2Fwww.shop.example%2Farticle%2F5007.html");
        Intent article = AppTestSupport.nextStarted();
        assertEquals(X5WebViewActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("https://www.shop.example/article/5007.html", article.getStringExtra("weburl"));
    }

    @Test
    public void pageAsksForLoginAndGetsTheToken() {
        // Clearing the user makes the page's login request start LoginActivity.
        PrefsStore.setmUser(RuntimeEnvironment.getApplication(), "");
        X5WebViewActivity page = openPage("https://www.exampleshop.example/activitys/coinActivity");
        assertTrue(link(page, "tt://exampleshop/params?__login__complete&cb=onLogin"));
        assertEquals(LoginActivity.class.getName(), AppTestSupport.nextStarted().getComponent().getClassName());

        // WeChat authorises; the app logs in and answers the page's callback with the token
        SendAuth.Resp auth = new SendAuth.Resp();
        // The code is made unique with nanoTime, so each run sends the backend a code it has not
        // seen.
        auth.errCode = BaseResp.ErrCode.ERR_OK;
        auth.code = "test-" + System.nanoTime();
        wechatAnswers(WXEntryActivity.class, auth);
        // The login finishes asynchronously, so the test waits for the first script the page runs.
        // That script must be the callback named by cb, passed "token=" plus the token now stored
        // for the user.
        until(() -> shadowOf(system(page)).getLastEvaluatedJavascript() != null);
        String newToken = PrefsStore.getmUser(page).token;
        assertEquals("onLogin(\"token=" + newToken + "\")", shadowOf(system(page)).getLastEvaluatedJavascript());
    }

    @Test
    public void agreementPageLoads() {
        // This page uses the platform WebView directly, so no system() unwrapping is needed.
        Activity page = AppTestSupport.launch(new Intent(host, MyWebviewActivity.class)
                .putExtra(MyWebviewActivity.WEBURL, "https://www.app.example/protocol/user"));
        assertEquals("https://www.app.example/protocol/user", shadowOf((android.webkit.WebView) page.findViewById(R.id.myWebView)).getLastLoadedUrl());
        page.findViewById(R.id.back).performClick();
        assertTrue(page.isFinishing());
    }

    // ------------------------------------------------------------------ membership purchase

    @Test
    public void memberPageWechatPayCallsThePageBack() {
        X5WebViewActivity page = openPage("https://www.exampleshop.example/member");
        // The request path in url is URL-encoded. card_id picks the membership card, and cb_method
        // names the page function to call once paid.
        assertTrue(link(page, "tt://exampleshop/params?h5vippay&url=%2Flsj%2Fv3%2Fmember%2Fwechat_pay&card_id=1&cb_method=onPaid"));
        // h5_member in prefs marks a payment started from a web page. One member order row is
        // created for the user.
        until(() -> PrefsStore.getBoolean(page, "h5_member", false));
        assertEquals(1, serverRows("member_orders", "uid", Integer.valueOf(uid)).size());

        // WeChat Pay answers paid: the page's callback runs
        PayResp paid = new PayResp();
        // An OK pay answer calls onPaid() on the page and clears the flag.
        paid.errCode = BaseResp.ErrCode.ERR_OK;
        paid.prepayId = "wx-member";
        wechatAnswers(WXPayEntryActivity.class, paid);
        until(() -> "onPaid()".equals(shadowOf(system(page)).getLastEvaluatedJavascript()));
        // Reading with default true means this passes only if the flag is stored as false, not
        // merely missing.
        assertFalse(PrefsStore.getBoolean(page, "h5_member", true));
    }

    @Test
    public void memberPayCancelledOrUnpaidCallsNothing() {
        X5WebViewActivity page = openPage("https://www.exampleshop.example/member");
        // Card 2 is ordered here. Only its failure paths are checked.
        link(page, "tt://exampleshop/params?h5vippay&url=%2Flsj%2Fv3%2Fmember%2Fwechat_pay&card_id=2&cb_method=onPaid");
        until(() -> PrefsStore.getBoolean(page, "h5_member", false));
        PayResp cancelled = new PayResp();
        cancelled.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        cancelled.prepayId = "wx-member";
        // The cancelled answer shows a toast, closes the pay entry activity and clears the flag.
        Activity entry = wechatAnswers(WXPayEntryActivity.class, cancelled);
        assertTrue(ShadowToast.showedToast("您已取消支付"));
        assertTrue(entry.isFinishing());
        assertFalse(PrefsStore.getBoolean(page, "h5_member", true));
        AppTestSupport.settle(200);
        // No script ran on the page, so the callback was not called for a cancelled payment.
        assertNull(shadowOf(system(page)).getLastEvaluatedJavascript());

        // without a card the page's request is not sent
        link(page, "tt://exampleshop/params?h5vippay&url=%2Flsj%2Fv3%2Fmember%2Fwechat_pay&cb_method=onPaid");
        // Without card_id, the flag stays unset and no second member order is created.
        AppTestSupport.settle(300);
        assertFalse(PrefsStore.getBoolean(page, "h5_member", false));
        assertEquals(1, serverRows("member_orders", "uid", Integer.valueOf(uid)).size());
    }

    // ------------------------------------------------------------------ mall pages

    @Test
    public void mallPageHandsAppLinksOn() {
        // An external URL given to the platform router opens ThirdWebViewActivity with that URL.
        JumpRouter.JumpPlatfrom(host, "https://m.partner-mall.test/coupon?id=1");
        Intent start = AppTestSupport.nextStarted();
        assertEquals(ThirdWebViewActivity.class.getName(), start.getComponent().getClassName());
        ThirdWebViewActivity page = (ThirdWebViewActivity) AppTestSupport.launch(start);
        assertEquals("https://m.partner-mall.test/coupon?id=1", shadowOf(system(page)).getLastLoadedUrl());

        // A link on the same mall loads in place (false). An .apk link is handled with a toast and
        // leaves the page open until back is pressed.
        assertFalse(link(page, "https://m.partner-mall.test/coupon?id=2"));
        assertTrue(link(page, "https://m.partner-mall.test/app.apk"));
        assertTrue(ShadowToast.showedToast("apk下载链接已经复制到粘贴板了，请打开浏览器下载app"));
        assertFalse(page.isFinishing());
        page.onBackPressed();
        assertTrue(page.isFinishing());

        // Tmall goes to Baichuan (its stand-in), jd.com to Kepler, another app's scheme to that app
        ThirdWebViewActivity tmall = (ThirdWebViewActivity) AppTestSupport.launch(start);
        // Each special link is tried on a freshly launched page, because handling it finishes the
        // page. The first one starts no intent that the test can see.
        assertTrue(link(tmall, "https://detail.tmall.com/item.htm?id=70001"));
        assertTrue(tmall.isFinishing());
        assertNull(AppTestSupport.nextStarted());
        ThirdWebViewActivity jd = (ThirdWebViewActivity) AppTestSupport.launch(start);
        // This item link is also handled and closes the page.
        assertTrue(link(jd, "https://item.jd.com/5002.html"));
        assertTrue(jd.isFinishing());
        ThirdWebViewActivity scheme = (ThirdWebViewActivity) AppTestSupport.launch(start);
        // A custom scheme is handed to the system as ACTION_VIEW with the link as data, and the
        // page closes.
        assertTrue(link(scheme, "openapp.partner://virtual?id=1"));
        Intent view = AppTestSupport.nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("openapp.partner://virtual?id=1", view.getDataString());
        assertTrue(scheme.isFinishing());
    }

    // ------------------------------------------------------------------ helpers

    private Activity open(String link) {
        // Routes the deep link from host, then launches whatever intent the routing started.
        DeepLinkRouter.JumpByUrl(host, link);
        return AppTestSupport.launch(AppTestSupport.nextStarted());
    }

    /**
     * Opens the in-app web page with the URL in its weburl extra.
     */
    private X5WebViewActivity openPage(String url) {
        return (X5WebViewActivity) AppTestSupport.launch(new Intent(host, X5WebViewActivity.class).putExtra("weburl", url));
    }

    /** The system WebView the X5 view runs on here (X5's own core is not loaded). */
    private static android.webkit.WebView system(Activity page) {
        // The cast fails if the X5 view runs on anything other than the platform WebView.
        return (android.webkit.WebView) ((X5WebView) page.findViewById(R.id.x5WebView)).getView();
    }

    /** The page follows a link, as its JavaScript or a tap does: the app's WebViewClient decides. */
    private static boolean link(Activity page, String url) {
        X5WebView web = page.findViewById(R.id.x5WebView);
        // Calls the app's client directly. True means the app took over the link; false means the
        // WebView should load it itself.
        return web.getWebViewClient().shouldOverrideUrlLoading(web, url);
    }

    private static View sheet() {
        // Takes the newest popup shown anywhere in the application; this throws if no popup has
        // been shown yet.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private static void notifications(boolean enabled) {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Switches the system-wide notification setting through the NotificationManager shadow,
        // which is where the screens under test read it.
        shadowOf(manager).setNotificationsEnabled(enabled);
    }

    private int notice(String key) {
        // getIntValue yields 0 for a missing key, so a check for 0 also passes if the backend
        // omits that key.
        return JSON.parseObject(callBackend("GET", "/lsj/v3/user/notice_list", token, null)).getIntValue(key);
    }

    private String unread() {
        // Kept as a String; a missing message_num gives null, which never equals "0".
        return JSON.parseObject(callBackend("GET", "/lsj/v3/misc/app_config", token, null)).getString("message_num");
    }

    /**
     * Returns this user's share rows of the given type, in the order serverRows returns them.
     */
    private List<JSONObject> myShares(String type) {
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject share : serverRows("shares", "uid", Integer.valueOf(uid))) {
            if (type.equals(share.getString("type"))) {
                mine.add(share);
            }
        }
        return mine;
    }

    private static SendMessageToWX.Resp sendMessageResp(int errCode) {
        // Only errCode is set; the share screens tested here react to that field.
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = errCode;
        return resp;
    }

    /**
     * WeChat answering the app: its response as the intent WeChat starts the app's entry activity
     * with (the same extras the SDK's handleIntent checks).
     */
    static Activity wechatAnswers(Class<? extends Activity> entry, BaseResp resp) {
        Bundle extras = new Bundle();
        // toBundle writes the response's fields into the extras that the SDK's handleIntent reads
        // back.
        resp.toBundle(extras);
        // An explicit component, so the chosen entry activity receives the intent and not another.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), entry);
        intent.putExtras(extras);
        // These extras reproduce what the SDK checks on an incoming intent: content, SDK version,
        // sending package and token key.
        String content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID";
        int sdkVersion = 0x27000D00;
        intent.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        intent.putExtra("_mmessage_content", content);
        intent.putExtra("_mmessage_sdkVersion", sdkVersion);
        intent.putExtra("_mmessage_appPackage", "com.tencent.mm");
        // The checksum extra is computed from the same content, sdkVersion and package as the
        // extras above, so any change to them must go through this call too.
        intent.putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, sdkVersion, "com.tencent.mm"));
        // setup() runs the entry activity's onCreate with the intent. The short settle lets any
        // request it starts finish before callers assert.
        Activity activity = Robolectric.buildActivity(entry, intent).setup().get();
        AppTestSupport.settle(100);
        return activity;
    }

    /**
     * Rows of a table of the backend stand-in whose field equals the value (all rows for a null
     * field), read from the running server, for what no endpoint shows (shares, reports).
     */
    @SuppressWarnings("unchecked")
    static List<JSONObject> serverRows(String table, String field, Object value) {
        try {
            // AppTestSupport's private static field backend holds the running server. Its private
            // state field and state's private table(String) method are reached the same way.
            Field server = AppTestSupport.class.getDeclaredField("backend");
            server.setAccessible(true);
            Object backend = server.get(null);
            Field stateField = backend.getClass().getDeclaredField("state");
            stateField.setAccessible(true);
            Object state = stateField.get(backend);
            Method tableOf = state.getClass().getDeclaredMethod("table", String.class);
            tableOf.setAccessible(true);
            List<JSONObject> rows = new ArrayList<>();
            // Locks on the state object while reading, so the table is not walked during a write
            // that locks the same object.
            synchronized (state) {
                for (JSONObject row : (List<JSONObject>) tableOf.invoke(state, table)) {
                    // A null field keeps every row. Otherwise both sides are compared as strings,
                    // so Integer 1001 matches a stored 1001 or "1001".
                    if (field == null || String.valueOf(value).equals(String.valueOf(row.get(field)))) {
                        rows.add(row);
                    }
                }
            }
            // The list is new, but its JSONObjects are the server's own rows, not copies.
            return rows;
        } catch (ReflectiveOperationException e) {
            // Reflection failures become unchecked, so the helper can be called inside until(...)
            // lambdas without a try block.
            throw new IllegalStateException(e);
        }
    }
}
