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
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.valrenia.www.activity.GoodsDetail2Activity;
import com.valrenia.www.activity.GuideActivity;
import com.valrenia.www.activity.MainActivity;
import com.valrenia.www.activity.SearchActivity;
import com.valrenia.www.activity.SignActivity;
import com.valrenia.www.activity.SplashActivity;
import com.valrenia.www.activity.x5webview.X5WebViewActivity;
import com.valrenia.www.fragment.HomeFragment;
import com.valrenia.www.util.PrefsStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.view.FlutterView;

/**
 * The start chain from the launcher: the first run's agreement and guide pages, a
 * later run's splash, a launch link, and the Home tab answering the Flutter side.
 */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    @Before
    public void setUp() {
        AppTestSupport.backend();
    }

    private static Intent launcher() {
        // ACTION_MAIN with the launcher category, aimed at GuideActivity, as the home screen would
        // start the app.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setClass(RuntimeEnvironment.getApplication(), GuideActivity.class);
        return intent;
    }

    /** A finger put down and lifted a little to the left, as at the end of a swipe. */
    private static void lift(View view) {
        // Both events share one down time; the finger goes down at x 300 and comes up 50 ms later
        // at x 200, a 100-pixel move to the left.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 200, 300, 0));
    }

    /** Every screen started so far, in order. */
    private static List<Intent> started() {
        // Each nextStarted call removes one intent from the queue, so this both collects and
        // clears it; calling it and dropping the result empties the queue before the next action.
        List<Intent> intents = new ArrayList<>();
        Intent next;
        while ((next = AppTestSupport.nextStarted()) != null) {
            intents.add(next);
        }
        return intents;
    }

    private static Intent startedOf(List<Intent> intents, Class<?> screen) {
        // Intents without a component are skipped; matching is by class name only and returns the
        // first hit, or null.
        for (Intent intent : intents) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(screen.getName())) {
                return intent;
            }
        }
        return null;
    }

    @Test
    public void firstRunShowsAgreementAndGuideThenMainOpensTheNewUserPage() {
        // Nothing is stored for "first_in" yet, so this is a first run and setup() leaves the
        // agreement dialog showing.
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, launcher()).setup().get();
        Dialog agreement = ShadowDialog.getLatestDialog();
        assertTrue(agreement.isShowing());
        agreement.findViewById(R.id.dialog_confirm).performClick();
        assertFalse(agreement.isShowing());
        // The default passed here is true, so reading false shows that confirming the agreement
        // wrote the flag.
        assertFalse(PrefsStore.getBoolean(guide, "first_in", true));

        ViewPager pager = guide.findViewById(R.id.view_pager);
        // Four pages, so the last one has index 3, which is the item set below.
        assertEquals(4, pager.getAdapter().getCount());
        // Lifting the finger before the last page stays in the guide.
        lift(pager);
        // The pager is still on page 0, so the lift opens nothing.
        assertNull(AppTestSupport.nextStarted());
        pager.setCurrentItem(3, false);
        lift(pager);
        Intent main = AppTestSupport.nextStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getStringExtra(MainActivity.NEW_USER).endsWith("/new_user_zone"));
        // The guide leaves the back stack; a second release before it is gone starts nothing.
        assertTrue(guide.isFinishing());
        lift(pager);
        assertNull(AppTestSupport.nextStarted());

        // MainActivity hands the page to the Home tab, which opens it a second later.
        AppTestSupport.launch(main);
        // Moves the main looper's clock on by 1000 ms so the Home tab's delayed open of the page
        // runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        Intent page = startedOf(started(), X5WebViewActivity.class);
        assertNotNull(page);
        assertEquals(main.getStringExtra(MainActivity.NEW_USER), page.getStringExtra(X5WebViewActivity.WEBURL));
    }

    @Test
    public void laterRunGoesThroughSplashToMainAndBindsThePushAccount() {
        // Seed user 1001 is stored so the push binding can log "mUser.uid:1001".
        AppTestSupport.login();
        PrefsStore.putBoolean(RuntimeEnvironment.getApplication(), "first_in", false);
        // Clearing the log leaves logContains seeing only the messages written by this run.
        ShadowLog.clear();
        Activity guide = Robolectric.buildActivity(GuideActivity.class, launcher()).setup().get();
        assertTrue(guide.isFinishing());
        Intent splash = AppTestSupport.nextStarted();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());

        // Follows splash and whatever it starts for up to 5 s of wall time, stopping once a
        // MainActivity is up.
        Activity main = AppTestSupport.follow(AppTestSupport.launch(splash), MainActivity.class, 5000);
        assertTrue(main instanceof MainActivity);
        assertTrue(logContains("mUser.uid:1001"));

        // The Home tab's floating ad comes from the server; a tap follows its link (the sign-in).
        final View floatAd = main.findViewById(R.id.float_sign_img);
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return floatAd.getVisibility() == View.VISIBLE;
            }
        });
        // Empties the queue so the drain after the tap holds only what the tap started.
        started();
        floatAd.performClick();
        assertNotNull(startedOf(started(), SignActivity.class));
    }

    @Test
    public void laterRunWithoutUserBindsNoPushAccount() {
        PrefsStore.putBoolean(RuntimeEnvironment.getApplication(), "first_in", false);
        ShadowLog.clear();
        Robolectric.buildActivity(GuideActivity.class, launcher()).setup();
        // With "first_in" false the guide's single start is the splash, as in the test above.
        Activity main = AppTestSupport.follow(AppTestSupport.launch(AppTestSupport.nextStarted()), MainActivity.class, 5000);
        assertTrue(main instanceof MainActivity);
        // No user is stored, so no uid message at all may appear.
        assertFalse(logContains("mUser.uid:"));
    }

    @Test
    public void aLaunchLinkOpensItsScreen() {
        PrefsStore.putBoolean(RuntimeEnvironment.getApplication(), "first_in", false);
        // The link's did of 5010 is expected to arrive as the detail screen's "did" extra.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("tt://shop.example/params?jumpType=disclosureDetail&did=5010"));
        link.setClass(RuntimeEnvironment.getApplication(), GuideActivity.class);
        Activity guide = Robolectric.buildActivity(GuideActivity.class, link).setup().get();
        assertTrue(guide.isFinishing());
        List<Intent> intents = started();
        Intent detail = startedOf(intents, GoodsDetail2Activity.class);
        assertNotNull(detail);
        // A later run: the splash (and MainActivity after it) does not land over the link's screen.
        assertNull(startedOf(intents, SplashActivity.class));
        assertEquals("5010", detail.getStringExtra("did"));
        // Routed with the application context: the screen starts in a new task.
        assertTrue((detail.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        final Activity screen = AppTestSupport.launch(detail);
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppTestSupport.visibleTexts(screen.getWindow().getDecorView()).contains("晒单：宜家台灯好用不贵");
            }
        });

        // MainActivity given the link (as WeChat hands it over) opens its screen once, not again when recreated.
        started();
        Intent withLink = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        withLink.putExtra(MainActivity.JUMP_URL, "tt://shop.example/params?jumpType=disclosureDetail&did=5010");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, withLink).setup();
        // The first setup opens the link's screen once; after recreate() the drain at the next
        // assertion finds no detail screen.
        assertEquals("5010", startedOf(started(), GoodsDetail2Activity.class).getStringExtra("did"));
        main.recreate();
        assertNull(startedOf(started(), GoodsDetail2Activity.class));
    }

    @Test
    public void anUpdateAnswerAfterMainIsGoneShowsNoDialog() {
        // create() and destroy() leave the main looper alone: the update check is answered after.
        Robolectric.buildActivity(MainActivity.class).create().destroy();
        // The "target_build" log line shows that the update answer has been handled; only then is
        // the absence of a dialog meaningful.
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return logContains("target_build");
            }
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A null dialog is accepted too, for the case where none was ever created.
        assertTrue(dialog == null || !dialog.isShowing());
    }

    @Test
    public void homeAnswersTheFlutterSide() {
        AppTestSupport.login();
        // Logging in first makes the header token "token-1001".
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentByTag("home");
        // The Flutter view is the first child of the container, and its handler is looked up by
        // the channel name HomeFragment.NATIVEGET.
        FlutterView flutterView = (FlutterView) ((ViewGroup) home.getView().findViewById(R.id.flutter_container)).getChildAt(0);
        MethodChannel.MethodCallHandler handler = flutterView.getMethodCallHandler(HomeFragment.NATIVEGET);

        // The feed's requests carry the app's headers, with the stored user's token.
        final Object[] answer = new Object[1];
        // The one-element array lets the anonymous Result keep the value; it is read straight
        // after the call, so success must be called before onMethodCall returns.
        handler.onMethodCall(new MethodCall("fn_get_headers_data", null), new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                answer[0] = result;
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
            }

            @Override
            public void notImplemented() {
            }
        });
        Map<?, ?> headers = (Map<?, ?>) answer[0];
        assertEquals("token-1001", headers.get("token"));
        assertEquals("native", headers.get("refer"));
        // requestid must equal the stored device id, or "" when none is stored.
        assertEquals(PrefsStore.getString(main, "ttgwm_deviceId", ""), headers.get("requestid"));

        // The search box and a link in the feed open their screens.
        started();
        // These calls only open screens, so no Result is passed and no answer is read.
        handler.onMethodCall(new MethodCall("fn_go_search", "降噪耳机"), null);
        Intent search = startedOf(started(), SearchActivity.class);
        assertEquals("降噪耳机", search.getStringExtra("search_hint"));
        handler.onMethodCall(new MethodCall("native_router", "tt://shop.example/params?jumpType=disclosureDetail&did=5001"), null);
        assertEquals("5001", startedOf(started(), GoodsDetail2Activity.class).getStringExtra("did"));
    }
}
