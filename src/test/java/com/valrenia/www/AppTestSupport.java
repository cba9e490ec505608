package com.valrenia.www;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valrenia.backend.BackendServer;
import com.valrenia.www.util.PrefsStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * What the tests and the start command share: the backend stand-in on loopback (started once,
 * before the app's HTTP wrapper reads its setting), a stored seed user, waiting for answers, and
 * following the screens the app starts.
 */
public final class AppTestSupport {

    private static BackendServer backend;

    private static final OkHttpClient HTTP = new OkHttpClient();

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

    /**
     * Like {@link #waitFor}, but checks the condition before idling the main looper, and names the
     * latest toast when the 10 s (wall clock) run out.
     */
    public static void waitForReportingToast(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("condition not met in time; last toast: " + ShadowToast.getTextOfLatestToast());
                }
                ShadowLooper.idleMainLooper();
                Thread.sleep(20);
            }
        } catch (AssertionError | RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Waits until the condition holds, letting the main looper run on (its clock too, via
     * {@link #settle}), at most 15 s of wall time.
     */
    public static void waitWhileSettling(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("condition not met in time");
                }
                settle(50);
            }
        } catch (AssertionError | RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A request to the backend stand-in over HttpURLConnection, as another client (or the test's
     * setup) makes it: a body starting with "{" goes as JSON, any other as a form. Fails on an
     * answer of 400 or more; returns the answer's body.
     */
    public static String callBackend(String method, String path, String token, String body) {
        String type = body == null ? null : body.startsWith("{") ? "application/json" : "application/x-www-form-urlencoded";
        return callBackend(method, path, token, body, type);
    }

    /** {@link #callBackend(String, String, String, String)} with the body's content type given. */
    public static String callBackend(String method, String path, String token, String body, String type) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(backend() + path).openConnection();
            connection.setRequestMethod(method);
            if (token != null) {
                connection.setRequestProperty("token", token);
            }
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", type);
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    bytes.write(buffer, 0, n);
                }
                in.close();
            }
            if (connection.getResponseCode() >= 400) {
                throw new AssertionError(method + " " + path + " -> " + connection.getResponseCode() + " " + bytes.toString("UTF-8"));
            }
            return bytes.toString("UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A backend call as the app makes it, over OkHttp (JSON body where given); asserts it
     * succeeded and returns the answer as JSON (empty when the answer is no object).
     */
    public static JSONObject callBackendForJson(String method, String path, String token, String json) throws Exception {
        Request.Builder request = new Request.Builder().url(backend() + path)
                .method(method, json == null ? null : RequestBody.create(MediaType.parse("application/json"), json));
        if (token != null) {
            request.header("token", token);
        }
        try (Response response = HTTP.newCall(request.build()).execute()) {
            String body = response.body().string();
            assertTrue(path + ": " + body, response.isSuccessful());
            return body.startsWith("{") ? JSON.parseObject(body) : new JSONObject();
        }
    }

    /** The first TextView under view (depth first) whose text is exactly text, or null. */
    public static View findViewWithText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findViewWithText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Whether a message the app logged (as Robolectric's ShadowLog keeps them) contains the text. */
    public static boolean logContains(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg != null && item.msg.contains(text)) {
                return true;
            }
        }
        return false;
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
