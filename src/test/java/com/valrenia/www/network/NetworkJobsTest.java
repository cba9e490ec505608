package com.valrenia.www.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valrenia.http.HttpClient;
import com.valrenia.http.builder.HttpRequestBuilder;
import com.valrenia.www.AppTestSupport;
import com.valrenia.www.activity.MainActivity;
import com.valrenia.www.model.UserInfo;
import com.valrenia.www.util.AppManager;
import com.valrenia.www.util.PrefsStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;
import java.util.UUID;
import java.util.concurrent.Callable;

import okhttp3.Call;
import okhttp3.RequestBody;

/**
 * The HTTP wrapper as the app uses it: requests built by NetworkRequest (with configDefault's
 * headers) for the many *.example hosts reach the backend stand-in, and answers come back to the
 * caller's AuthAwareCallback on the main thread.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkJobsTest {

    @Before
    public void setUp() {
        AppTestSupport.backend();
    }

    /** What one request answered: the body of a 2xx answer, or the error. */
    private static class Answer extends AuthAwareCallback {
        String body;
        Exception error;

        @Override
        public void onResponse(String response, int id) {
            super.onResponse(response, id);
            body = response;
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            super.onError(call, e, id);
            error = e;
        }
    }

    private static Answer send(HttpRequestBuilder builder) {
        final Answer answer = new Answer();
        new NetworkRequest.RequestBuilder().configDefault(builder).build().execute(answer);
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return answer.body != null || answer.error != null;
            }
        });
        return answer;
    }

    @Test
    public void requestsOnEveryBackendHostReachTheServerAndTheBeanReadsTheAnswer() throws Exception {
        // A WeChat code never seen registers a new user (form POST, as WXEntryActivity sends it).
        Answer login = send(HttpClient.post().url("https://www.shop.example/lsj/v1/weixin/native/net-" + UUID.randomUUID()));
        JSONObject session = JSON.parseObject(login.body);
        assertEquals(1, session.getIntValue("isNew"));
        String uid = session.getString("uid");
        AppTestSupport.login(uid, session.getString("token"), "");

        // Another host, a PUT with the signature in the query, as SignDialogActivity sends it;
        // configDefault adds the stored user's token.
        Answer edit = send(HttpClient.put().requestBody(RequestBody.create(null, ""))
                .url("https://www.signapp.example/lsj/v3/user/edit_autograph?autograph=" + URLEncoder.encode("好价 & 好物", "UTF-8")));
        assertNull(edit.error);

        // A third host reads the same server's state into the app's bean.
        UserInfo user = JSON.parseObject(send(HttpClient.get().url("https://www.app.example/lsj/v1/user/profile")).body, UserInfo.class);
        assertEquals(uid, user.uid);
        assertEquals("好价 & 好物", user.autograph);
        assertEquals("微信用户" + uid, user.name);
        assertEquals("0", user.o_count);
    }

    @Test
    public void errorAnswersReachOnErrorWithTheirCodeAndA401LogsOut() {
        AppTestSupport.login("1001", "token-1001", "13800000001");
        // Not found: onError with the code, the user stays logged in.
        Answer missing = send(HttpClient.get().url("https://www.shop.example/lsj/v3/no_such_endpoint"));
        assertNull(missing.body);
        assertTrue(missing.error.getMessage(), missing.error.getMessage().contains("404"));
        assertNotNull(PrefsStore.getmUser(RuntimeEnvironment.getApplication()));
        assertNull(AppTestSupport.nextStarted());

        // A token the server doesn't know: 401, the stored user is cleared and MainActivity opens
        // (unless it is on top: screens left open by earlier tests in this JVM are closed first).
        AppManager.getAppManager().finishActivity(MainActivity.class);
        AppTestSupport.login("1001", "token-unknown", "13800000001");
        Answer unauthorized = send(HttpClient.get().url("https://www.shop.example/lsj/v1/user/profile"));
        assertTrue(unauthorized.error.getMessage(), unauthorized.error.getMessage().contains("401"));
        assertNull(PrefsStore.getmUser(RuntimeEnvironment.getApplication()));
        Intent main = AppTestSupport.nextStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
