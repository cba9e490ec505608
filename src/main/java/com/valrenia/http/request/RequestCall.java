/*
 * Runs a built request asynchronously on the shared OkHttp client and hands the outcome to a
 * BaseCallback on the main thread: connection or body-read failures and non-2xx statuses go to
 * onError, a 2xx body goes to onResponse.
 */
package com.valrenia.http.request;

import android.os.Handler;
import android.os.Looper;

import com.valrenia.http.HttpClient;
import com.valrenia.http.callback.BaseCallback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/** A built request; execute runs it in the background and answers on the main thread. */
public class RequestCall {
    /** No caller gives a request id, so every answer carries 0. */
    private static final int ID = 0;

    private final Request request;

    public RequestCall(Request request) {
        this.request = request;
    }

    public void execute(final BaseCallback callback) {
        // OkHttp calls back on its own background threads, so each result is posted through this
        // main-looper handler before the callback sees it.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        HttpClient.getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(call, e, ID);
                    }
                });
            }

            @Override
            public void onResponse(final Call call, Response response) {
                final String body;
                // The body is read fully here, off the main thread; a read failure is routed
                // through onFailure so it reaches onError too, and the finally closes the response
                // on both paths.
                try {
                    body = response.body().string();
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                } finally {
                    response.close();
                }
                // The status stays readable after the body is closed; for example a 404 ends in
                // onError with "request failed, HTTP code 404" and the body is dropped.
                final int code = response.code();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (code >= 200 && code < 300) {
                            callback.onResponse(body, ID);
                        } else {
                            callback.onError(call, new IOException("request failed, HTTP code " + code), ID);
                        }
                    }
                });
            }
        });
    }
}
