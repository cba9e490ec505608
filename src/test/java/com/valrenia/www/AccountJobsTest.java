/*
 * Drives the app's account flows under Robolectric against the test backend: WeChat login through
 * the login gate, phone binding, the Mine tab rows, settings, feedback permissions and the update
 * dialog. Screens the app starts are drained from AppTestSupport into seen by record, and started
 * searches them by class and one string extra, so tests clear seen before the click they check.
 * Requests run asynchronously, so results are polled with AppTestSupport.waitFor rather than
 * asserted at once. Permission prompts and their answers travel through activity results, as the
 * platform returns them.
 */
package com.valrenia.www;

import static com.valrenia.www.AppTestSupport.logContains;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.valrenia.http.HttpClient;
import com.valrenia.http.builder.HttpRequestBuilder;
import com.valrenia.www.activity.AddressActivity;
import com.valrenia.www.activity.CollectActivity;
import com.valrenia.www.activity.FootPrintActivity;
import com.valrenia.www.activity.LoginActivity;
import com.valrenia.www.activity.MainActivity;
import com.valrenia.www.activity.MessageActivity;
import com.valrenia.www.activity.MyFocusActivity;
import com.valrenia.www.activity.MySubscribeActivity;
import com.valrenia.www.activity.NotificationSettingActivity;
import com.valrenia.www.activity.OrderListNewActivity;
import com.valrenia.www.activity.PublishListActivity;
import com.valrenia.www.activity.RedbagActivity;
import com.valrenia.www.activity.SettingActivity;
import com.valrenia.www.activity.SignActivity;
import com.valrenia.www.activity.SignDialogActivity;
import com.valrenia.www.activity.x5webview.X5WebViewActivity;
import com.valrenia.www.customerview.UpdateDialog;
import com.valrenia.www.customerview.X5WebView;
import com.valrenia.www.model.UserInfo;
import com.valrenia.www.network.AuthAwareCallback;
import com.valrenia.www.network.NetworkRequest;
import com.valrenia.www.util.AppUtils;
import com.valrenia.www.util.PrefsStore;
import com.valrenia.www.wxapi.WXEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

import okhttp3.Call;

/**
 * Login, the Mine tab, settings and the app update. WeChat is not on this
 * machine: where the app hands over to it, the test answers as WeChat does, through the WeChat
 * SDK's own channel to WXEntryActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * The page the member tab opens once the user is logged in, matched against the WEBURL extra.
     */
    private static final String MEMBER_PAGE = "https://www.shop.example/member";

    /**
     * AppTestSupport.nextStarted hands out each started intent once, so they are kept here to let
     * started search them again; clearing it limits a search to later starts.
     */
    private final List<Intent> seen = new ArrayList<>();

    @Before
    public void setUp() {
        AppTestSupport.backend();
    }

    @After
    public void tearDown() {
        // The login gate keeps the waiting action in a static field; none is left for later tests.
        LoginActivity.loginCallback = null;
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    // ------------------------------------------------------------------ the host's part (WeChat)

    private static SendAuth.Resp auth(int errCode, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        resp.state = "wechat_sdk_demo_test";
        return resp;
    }

    /**
     * WeChat answers the app: the response goes to the app's WXEntryActivity through the SDK's
     * message channel, sent from WeChat's package; the screen it starts is returned.
     */
    private Activity wechatAnswers(BaseResp resp) {
        // Draining the queue first makes the next started intent the one the SDK's send produces.
        record();
        seen.clear();
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        // The SDK's message channel carries this token pair in the bundle alongside the response
        // fields.
        bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app().getPackageName();
        args.content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID";
        args.bundle = bundle;
        // Overriding the package name makes the message appear to come from WeChat's package, as
        // on a phone.
        Context wechat = new ContextWrapper(app()) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }
        };
        // send reports true once it has started the activity; the intent is then taken from the
        // queue and run.
        assertTrue(MMessageActV2.send(wechat, args));
        Intent intent = AppTestSupport.nextStarted();
        assertEquals(WXEntryActivity.class.getName(), intent.getComponent().getClassName());
        return AppTestSupport.launch(intent);
    }

    // ------------------------------------------------------------------ screens the app started

    /** Moves the screens started so far into seen. */
    private List<Intent> record() {
        // Loops until the queue is empty, so every intent started so far is kept in order.
        Intent next;
        while ((next = AppTestSupport.nextStarted()) != null) {
            seen.add(next);
        }
        return seen;
    }

    /**
     * A null extra matches any intent of the screen's class; otherwise value must be non-null and
     * equal the string extra. The first match in start order is returned, or null.
     */
    private Intent started(Class<?> screen, String extra, String value) {
        for (Intent intent : record()) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(screen.getName())
                    && (extra == null || value.equals(intent.getStringExtra(extra)))) {
                return intent;
            }
        }
        return null;
    }

    private Intent waitForStarted(final Class<?> screen, final String extra, final String value) {
        // Each poll calls record through started, so intents keep moving into seen while waiting;
        // the final search then finds the match.
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return started(screen, extra, value) != null;
            }
        });
        return started(screen, extra, value);
    }

    private static void waitFor(final TextView view, final String text) {
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(view.getText().toString());
            }
        });
    }

    // ------------------------------------------------------------------ the backend

    /** One request as the app sends it; the body of its answer. */
    private static String send(HttpRequestBuilder builder) {
        // A one-element array lets the anonymous callback hand back the body; an error is turned
        // into a string too, so the wait ends either way.
        final String[] answer = new String[1];
        new NetworkRequest.RequestBuilder().configDefault(builder).build().execute(new AuthAwareCallback() {
            @Override
            public void onResponse(String response, int id) {
                answer[0] = response;
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                answer[0] = "error: " + e.getMessage();
            }
        });
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return answer[0] != null;
            }
        });
        return answer[0];
    }

    /** A new user of the server (a WeChat code never seen), stored as logged in; its uid. */
    private static String newUser() {
        // A login code the server has not seen creates a fresh account; its uid and token are
        // stored as the logged-in session.
        JSONObject session = JSON.parseObject(send(HttpClient.post().url("https://www.shop.example/lsj/v1/weixin/native/acc-" + UUID.randomUUID())));
        AppTestSupport.login(session.getString("uid"), session.getString("token"), "");
        return session.getString("uid");
    }

    private static UserInfo profile() {
        return JSON.parseObject(send(HttpClient.get().url("https://www.shop.example/lsj/v1/user/profile")), UserInfo.class);
    }

    private static View mineView(MainActivity main) {
        // The tab click adds the fragment under the tag "mine"; settling lets that transaction run
        // before it is looked up.
        main.findViewById(R.id.tab_mine).performClick();
        AppTestSupport.settle(100);
        Fragment mine = main.getSupportFragmentManager().findFragmentByTag("mine");
        return mine.getView();
    }

    private static TextView rowNum(View parent, int row) {
        // Each row layout holds its own R.id.num, so the lookup goes through the row first.
        return (TextView) parent.findViewById(row).findViewById(R.id.num);
    }

    // ------------------------------------------------------------------ WeChat login

    @Test
    public void wechatLoginFromTheGateStoresTheUserOpensThePhonePageAndGoesOn() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Draining the intents from MainActivity's start makes the gate the next started intent
        // after the click.
        record();
        main.findViewById(R.id.tab_member).performClick();
        Intent gate = AppTestSupport.nextStarted();
        assertEquals(LoginActivity.class.getName(), gate.getComponent().getClassName());
        Activity sheet = AppTestSupport.launch(gate);
        sheet.findViewById(R.id.container_wechat).performClick();
        assertTrue(sheet.isFinishing());
        // Here the SDK finds no WeChat; on a phone WeChat asks the user and answers with a code.
        assertEquals("还没有安装微信客户端", ShadowToast.getTextOfLatestToast());

        // Cleared so the log check at the end sees only lines from this login.
        ShadowLog.clear();
        Activity entry = wechatAnswers(auth(BaseResp.ErrCode.ERR_OK, "acc-" + UUID.randomUUID()));
        assertTrue(entry.isFinishing());
        // The membership page the user asked for opens once the login is complete.
        waitForStarted(X5WebViewActivity.class, X5WebViewActivity.WEBURL, MEMBER_PAGE);
        // A new account gets the fixed name prefix followed by its uid, and an order count of "0".
        UserInfo user = PrefsStore.getmUser(app());
        assertEquals("微信用户" + user.uid, user.name);
        assertEquals("0", user.o_count);
        // The stored uid equals the one the server returns for the stored session, so the stored
        // session is the server's own.
        assertEquals(user.uid, profile().uid);
        // A new user has no phone: the bind-phone page opened too.
        assertEquals("", PrefsStore.getString(app(), "phone", null));
        assertNotNull(started(X5WebViewActivity.class, X5WebViewActivity.WEBURL, "https://www.shop.example/add_mobile_number"));
        // The push account was bound to the user: the push service's answer (here: not available)
        // is logged by WXEntryActivity's bind callback.
        assertTrue(logContains("wxapi.WXEntryActivity$"));
    }

    @Test
    public void loginGateCancelAndAUserWithAPhone() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The user cancels in WeChat: nobody is stored and the action waits.
        main.findViewById(R.id.tab_member).performClick();
        // Cancelling stores no user and starts no web page, so the member action is still waiting.
        wechatAnswers(auth(BaseResp.ErrCode.ERR_USER_CANCEL, null));
        assertEquals("用户取消授权", ShadowToast.getTextOfLatestToast());
        assertNull(PrefsStore.getmUser(app()));
        assertNull(started(X5WebViewActivity.class, null, null));

        // Seed user 1004 has a phone: stored, no bind-phone page.
        main.findViewById(R.id.tab_member).performClick();
        // This code belongs to a seeded account that already has a phone, unlike the fresh codes
        // above.
        wechatAnswers(auth(BaseResp.ErrCode.ERR_OK, "wx-code-1004"));
        waitForStarted(X5WebViewActivity.class, X5WebViewActivity.WEBURL, MEMBER_PAGE);
        assertEquals("1004", PrefsStore.getmUser(app()).uid);
        assertEquals("13800000004", PrefsStore.getString(app(), "phone", ""));
        assertNull(started(X5WebViewActivity.class, X5WebViewActivity.WEBURL, "https://www.shop.example/add_mobile_number"));

        // Logged in, the gate lets the action through at once.
        seen.clear();
        main.findViewById(R.id.tab_member).performClick();
        assertNull(started(LoginActivity.class, null, null));
        assertNotNull(started(X5WebViewActivity.class, X5WebViewActivity.WEBURL, MEMBER_PAGE));
    }

    // ------------------------------------------------------------------ bind phone

    @Test
    public void bindPhonePageStoresThePhoneAndCloses() {
        AppTestSupport.login();
        ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class,
                new Intent(app(), SettingActivity.class)).setup();
        View phoneRow = settings.get().findViewById(R.id.phone);
        // With no phone stored the row shows the bind prompt text instead of a number.
        assertEquals("去绑定", rowNum(settings.get().findViewById(android.R.id.content), R.id.phone).getText().toString());
        record();
        phoneRow.performClick();
        assertTrue(settings.get().isFinishing());
        // From settings the bind page is on the app host, not the shop host used after login.
        Intent bind = started(X5WebViewActivity.class, X5WebViewActivity.WEBURL, "https://www.app.example/add_mobile_number");
        assertNotNull(bind);
        settings.destroy();

        // The page ends with the app's closeWebView link, carrying the number the user bound.
        ActivityController<X5WebViewActivity> page = Robolectric.buildActivity(X5WebViewActivity.class, bind).setup();
        // The X5WebView wraps a platform WebView; its shadow holds the client the screen
        // installed.
        android.webkit.WebView web = (android.webkit.WebView) ((X5WebView) page.get().findViewById(R.id.x5WebView)).getView();
        // Calling the client directly stands for the page navigating to this link; true means the
        // app handled it, storing the phone and finishing the screen.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tt://exampleshop/params?closeWebView&phoneNum=13912345678"));
        assertEquals("13912345678", PrefsStore.getString(app(), "phone", ""));
        assertTrue(page.get().isFinishing());
        page.destroy();
    }

    // ------------------------------------------------------------------ Mine tab

    @Test
    public void mineTabShowsTheUserFromTheServerAndEditsTheSignature() {
        // The user is created before MainActivity starts so the tab loads that account from the
        // server.
        String uid = newUser();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View mine = mineView(main);
        // The name arrives from an asynchronous profile request, so it is polled for.
        waitFor((TextView) mine.findViewById(R.id.mine_user_name), "微信用户" + uid);
        assertEquals("0", rowNum(mine, R.id.mine_orders).getText().toString());
        TextView autograph = (TextView) mine.findViewById(R.id.mine_autograph);
        assertEquals("编辑个性签名", autograph.getText().toString());

        autograph.performClick();
        // The signature editor is opened for a result, so the result is handed back to main by
        // hand below.
        ShadowActivity.IntentForResult forResult = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SignDialogActivity.class.getName(), forResult.intent.getComponent().getClassName());
        final Activity dialog = AppTestSupport.launch(forResult.intent);
        ((EditText) dialog.findViewById(R.id.evPublishSign)).setText("只收藏好价");
        dialog.findViewById(R.id.yes).performClick();
        // The dialog finishes only after its save completes, so the test waits for it.
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return dialog.isFinishing();
            }
        });
        // Delivers the dialog's result code and intent to main as the system would on return.
        shadowOf(main).receiveResult(forResult.intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        assertEquals("只收藏好价", autograph.getText().toString());
        assertEquals("只收藏好价", profile().autograph);
    }

    @Test
    public void mineRowsOpenTheUsersScreensAfterTheLoginGate() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View mine = mineView(main);
        assertEquals("点击登录", ((TextView) mine.findViewById(R.id.mine_user_name)).getText().toString());
        record();
        seen.clear();
        mine.findViewById(R.id.mine_orders).performClick();
        assertNotNull(started(LoginActivity.class, null, null));
        assertNull(started(OrderListNewActivity.class, null, null));
        // Drops the action waiting behind the gate so the later login does not open the orders
        // screen.
        LoginActivity.loginCallback = null;

        AppTestSupport.login();
        int[] rows = {R.id.mine_orders, R.id.mine_coupons, R.id.mine_collections, R.id.mine_footprints,
                R.id.mine_subscriptions, R.id.mine_follows, R.id.mine_publishes, R.id.mine_messages, R.id.mine_sign,
                R.id.mine_addresses, R.id.mine_settings};
        // Paired with rows by index, so both arrays must keep the same length and order.
        Class<?>[] screens = {OrderListNewActivity.class, RedbagActivity.class, CollectActivity.class,
                FootPrintActivity.class, MySubscribeActivity.class, MyFocusActivity.class, PublishListActivity.class,
                MessageActivity.class, SignActivity.class, AddressActivity.class, SettingActivity.class};
        for (int i = 0; i < rows.length; i++) {
            record();
            seen.clear();
            mine.findViewById(rows[i]).performClick();
            // The simple name labels a failing row in the assertion message.
            assertNotNull(screens[i].getSimpleName(), started(screens[i], null, null));
        }
    }

    @Test
    public void feedbackRowOpensTheFeedbackSdkAfterCameraAndMicrophone() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The permission request MainActivity makes on start must be answered before the feedback
        // row's own request can be singled out.
        answerPermissions(main, true); // the start's own request comes first
        View mine = mineView(main);
        ShadowLog.clear();
        mine.findViewById(R.id.mine_feedback).performClick();
        answerPermissions(main, true);
        // the SDK's stand-in answers as when its service can't be reached
        assertTrue(logContains("feedback service is not available"));
    }

    // ------------------------------------------------------------------ settings

    @Test
    public void settingsFromMineShowPhoneAndCacheAndLogOut() {
        AppTestSupport.login();
        // Stored before MainActivity starts so the settings intent carries it in the PHONE extra.
        PrefsStore.putString(app(), "phone", "13800000001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View mine = mineView(main);
        record();
        seen.clear();
        mine.findViewById(R.id.mine_settings).performClick();
        Intent intent = started(SettingActivity.class, SettingActivity.PHONE, "13800000001");
        assertNotNull(intent);
        ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class, intent).setup();
        View content = settings.get().findViewById(android.R.id.content);
        assertEquals("13800000001", rowNum(content, R.id.phone).getText().toString());
        // The image cache's size (Fresco reports -1 until it has measured it), cleared on a tap.
        TextView cache = (TextView) content.findViewById(R.id.clear).findViewById(R.id.tv_single_right);
        // The size text may be negative before measuring, in bytes, KB, MB or GB; the text itself
        // is the failure message.
        assertTrue(cache.getText().toString(), cache.getText().toString().matches("-?[0-9.]+(Byte|KB|MB|GB)"));
        content.findViewById(R.id.clear).performClick();
        // After a clear the row shows this exact text.
        assertEquals("0.00MB", cache.getText().toString());

        seen.clear();
        // Logging out clears the stored user, restarts MainActivity and closes settings.
        content.findViewById(R.id.logout).performClick();
        assertNull(PrefsStore.getmUser(app()));
        assertNotNull(started(MainActivity.class, null, null));
        assertTrue(settings.get().isFinishing());
        settings.destroy();
    }

    @Test
    public void notificationSettingsAskForALoginThenOpen() {
        ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class,
                new Intent(app(), SettingActivity.class)).setup();
        // With no user stored the logout row is hidden.
        assertEquals(View.GONE, settings.get().findViewById(R.id.logout).getVisibility());
        record();
        seen.clear();
        settings.get().findViewById(R.id.rl_notification).performClick();
        assertNotNull(started(LoginActivity.class, null, null));
        assertNull(started(NotificationSettingActivity.class, null, null));
        // Settings waits for the login event.
        wechatAnswers(auth(BaseResp.ErrCode.ERR_OK, "acc-" + UUID.randomUUID()));
        // Settings opens the screen only after the login event arrives asynchronously, so the test
        // polls for it.
        waitForStarted(NotificationSettingActivity.class, null, null);
        settings.destroy();
    }

    // ------------------------------------------------------------------ app update

    private static UpdateDialog waitForUpdateDialog() {
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Polls until the newest dialog is an UpdateDialog that is showing, since the
                // version check answers asynchronously.
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog instanceof UpdateDialog && dialog.isShowing();
            }
        });
        return (UpdateDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * The system's permission dialog: the user answers the screen's last request, and the system
     * hands the answer back as it does, through the screen's activity result.
     */
    private static void answerPermissions(Activity activity, boolean grant) {
        ShadowActivity.IntentForResult asked = null;
        ShadowActivity.IntentForResult next;
        // Every result-started intent is drained and only the last permission request is kept, so
        // a request must be pending or asked stays null.
        while ((next = shadowOf(activity).getNextStartedActivityForResult()) != null) {
            if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(next.intent.getAction())) {
                asked = next;
            }
        }
        String[] permissions = asked.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        int[] results = new int[permissions.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        if (grant) {
            // Granting also records the permissions in the shadow application, so later permission
            // checks by the screen pass.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        }
        Intent answer = new Intent();
        answer.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", permissions);
        answer.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        // The answer goes to the screen's activity result with RESULT_OK, carrying names and
        // per-permission results as the platform's request does.
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, answer);
    }

    /** The downloads the screen handed to the system's DownloadManager. */
    private static List<String> downloads(Activity screen) {
        ShadowDownloadManager manager = shadowOf((DownloadManager) screen.getSystemService(Context.DOWNLOAD_SERVICE));
        List<String> urls = new ArrayList<>();
        // Request ids are tried from 0 up to 99 until as many requests as the manager reports are
        // found.
        for (long id = 0; urls.size() < manager.getRequestCount() && id < 100; id++) {
            DownloadManager.Request request = manager.getRequest(id);
            if (request != null) {
                urls.add(shadowOf(request).getUri().toString());
            }
        }
        return urls;
    }

    @Test
    public void updateOfferedAtStartDownloadsAfterTheStoragePermission() {
        // A device that has put off no version yet.
        PrefsStore.putString(app(), "session_id", "update-" + UUID.randomUUID());
        // External storage is reported mounted before the screen starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The user refuses the permissions the app asks for at start.
        answerPermissions(main, false);
        UpdateDialog dialog = waitForUpdateDialog();
        List<String> texts = AppTestSupport.visibleTexts(dialog.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("发现新版本 3.2.0"));
        assertTrue(texts.toString(), texts.contains("3.2.0"));

        dialog.findViewById(R.id.dialog_confirm).performClick();
        // Confirming only asks for the storage permission; nothing is downloaded until it is
        // granted.
        assertTrue(downloads(main).isEmpty());
        answerPermissions(main, true);
        assertEquals(1, downloads(main).size());
        assertEquals("https://www.app.example/download/valrenia-3.2.0.apk", downloads(main).get(0));
        // Once the download is queued the dialog is dismissed.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void laterPutsTheVersionOffForAutomaticChecksOnlyAndSettingsDownloadsOnceAllowed() {
        String session = "later-" + UUID.randomUUID();
        PrefsStore.putString(app(), "session_id", session);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.buildActivity(MainActivity.class).setup();
        UpdateDialog dialog = waitForUpdateDialog();
        // Cancel is the later choice: the dialog closes and the server is told to stop offering
        // this version.
        dialog.findViewById(R.id.dialog_cancel).performClick();
        assertFalse(dialog.isShowing());
        // The server now offers this device nothing on the automatic check.
        final String automatic = "https://www.app.example/lsj/v3/misc/check_version?version="
                + AppUtils.getVersionCode() + "&platform=android&is_auto=1";
        // The server may record the choice after the dialog closes, so the automatic check is
        // polled until is_pop is 0.
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return JSON.parseObject(send(HttpClient.get().url(automatic))).getIntValue("is_pop") == 0;
            }
        });

        // Settings' check still offers it; the download waits for the storage permission.
        ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class,
                new Intent(app(), SettingActivity.class)).setup();
        settings.get().findViewById(R.id.check_version).performClick();
        UpdateDialog offered = waitForUpdateDialog();
        // A new dialog proves settings' manual check still offers the version put off for
        // automatic checks.
        assertTrue(offered != dialog);
        offered.findViewById(R.id.dialog_confirm).performClick();
        // A denied permission queues no download, and a second confirm asks again.
        answerPermissions(settings.get(), false);
        assertTrue(downloads(settings.get()).isEmpty());
        offered.findViewById(R.id.dialog_confirm).performClick();
        answerPermissions(settings.get(), true);
        assertEquals(1, downloads(settings.get()).size());
        settings.destroy();
    }
}
