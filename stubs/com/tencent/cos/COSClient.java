// Stand-in for the Tencent COS Android SDK v4's com.tencent.cos.COSClient (the v4 upload SDK is not
// served by any registry). Uploads go to the backend stand-in instead of Tencent's servers: the
// bytes are POSTed to {valrenia.backend}/cos/upload?path=bucket/cosPath (the request's signature in
// the Authorization header), and the JSON answer's access_url is reported to the request's
// listener. The backend is the one the app's HTTP wrapper uses (valrenia.backend as it read it at
// start); with that setting unset the listener is told of a failure.
package com.tencent.cos;

import android.content.Context;

import com.tencent.cos.model.PutObjectRequest;
import com.tencent.cos.model.PutObjectResult;
import com.tencent.cos.task.listener.IUploadTaskListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class COSClient {

    private static final String BACKEND_PROPERTY = "valrenia.backend";
    private static final MediaType OCTET_STREAM = MediaType.parse("application/octet-stream");
    private static final OkHttpClient HTTP = new OkHttpClient();

    private final String appid;

    public COSClient(Context context, String appid, COSConfig config, String persistenceId) {
        this.appid = appid;
    }

    /** Starts the upload and returns at once; the outcome reaches the request's listener. */
    public void putObjectAsyn(final PutObjectRequest request) {
        final IUploadTaskListener listener = request.getListener();
        HttpUrl wrapped = com.valrenia.http.HttpClient.backendUrl("https://cos.example/");
        String backend = wrapped.host().endsWith(".example") ? null : wrapped.scheme() + "://" + wrapped.host() + ":" + wrapped.port();
        if (backend == null) {
            fail(request, listener, -1, "no upload server: system property " + BACKEND_PROPERTY + " is not set");
            return;
        }
        String cosPath = request.getCosPath() == null ? "" : request.getCosPath().replaceFirst("^/+", "");
        final String storedPath = request.getBucket() + "/" + cosPath;
        final byte[] data = request.getDataByte() == null ? new byte[0] : request.getDataByte();
        String url;
        try {
            url = backend + "/cos/upload?path=" + URLEncoder.encode(storedPath, "UTF-8");
            if (request.getInsertOnly() != null) {
                url += "&insertOnly=" + URLEncoder.encode(request.getInsertOnly(), "UTF-8");
            }
        } catch (UnsupportedEncodingException e) {
            fail(request, listener, -1, e.toString());
            return;
        }
        Request.Builder builder = new Request.Builder().url(url).post(RequestBody.create(OCTET_STREAM, data));
        if (request.getSign() != null) {
            builder.header("Authorization", request.getSign());
        }
        HTTP.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(request, listener, -1, e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body() == null ? "" : response.body().string();
                if (!response.isSuccessful()) {
                    fail(request, listener, response.code(), body);
                    return;
                }
                PutObjectResult result = new PutObjectResult();
                try {
                    JSONObject json = new JSONObject(body);
                    result.access_url = json.getString("access_url");
                    result.resource_path = json.optString("resource_path", "/" + appid + "/" + storedPath);
                    result.url = json.optString("url", result.access_url);
                } catch (JSONException e) {
                    fail(request, listener, -1, "bad upload answer: " + body);
                    return;
                }
                result.code = 0;
                result.msg = "SUCCESS";
                if (listener != null) {
                    listener.onProgress(request, data.length, data.length);
                    listener.onSuccess(request, result);
                }
            }
        });
    }

    private static void fail(PutObjectRequest request, IUploadTaskListener listener, int code, String msg) {
        if (listener == null) {
            return;
        }
        PutObjectResult result = new PutObjectResult();
        result.code = code;
        result.msg = msg;
        listener.onFailed(request, result);
    }
}
