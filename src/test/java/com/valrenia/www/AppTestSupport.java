package com.valrenia.www;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valrenia.backend.BackendServer;
import com.valrenia.www.util.PrefsStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * What the tests and the start command share: the backend stand-in on loopback (started once,
 * before the app's HTTP wrapper reads its setting), a stored seed user, waiting for answers, and
 * following the screens the app starts.
 */
public final class AppTestSupport {

    private static BackendServer backend;

    private AppTestSupport() {
    }

    /** Starts the backend stand-in once and points the app's backend setting at it. */
    public static synchronized String backend() {
        if (backend == null) {
            try {
                backend = BackendServer.start();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return backend.baseUrl();
    }

    /** Stores seed user 1001 (token-1001) as the logged-in user, as the login does. */
    public static void login() {
        login("1001", "token-1001", "13800000001");
    }

    public static void login(String uid, String token, String phone) {
        PrefsStore.setmUser(RuntimeEnvironment.getApplication(),
                "{\"uid\":\"" + uid + "\",\"token\":\"" + token + "\",\"phone\":\"" + phone + "\",\"name\":\"user" + uid + "\"}");
    }

    /** Runs the main looper until the condition holds (answers arrive on OkHttp's threads), at most 10 s. */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                ShadowLooper.idleMainLooper();
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("condition not met in time");
                }
                Thread.sleep(20);
            }
        } catch (AssertionError | RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lets the app's pending requests and timers run for the given time. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** The next screen the app asked to start, or null. */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Starts the screen the intent names, as the system would. */
    @SuppressWarnings("unchecked")
    public static Activity launch(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Follows the screens the app starts, from the given one, until it starts none or one of the given type is up. */
    public static Activity follow(Activity from, Class<? extends Activity> until, long millis) {
        Activity current = from;
        long end = System.currentTimeMillis() + millis;
        while (!until.isInstance(current) && System.currentTimeMillis() < end) {
            settle(100);
            Intent next = nextStarted();
            while (next != null && next.getComponent() == null) {
                next = nextStarted();
            }
            if (next != null) {
                current = launch(next);
            }
        }
        return current;
    }

    /** The texts a person sees on the screen, in order. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
