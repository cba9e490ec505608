/*
 * Builds HTTP requests that carry a common set of default headers. A caller creates a
 * RequestBuilder and calls configDefault first, because addHeaders throws and build fails without
 * it. The caller may then add extra headers, build, and execute with a BaseCallback. configDefault
 * reads the session, channel, device identifiers, user token and user agent afresh each time. It
 * also copies them into the static flutterMap, which all requests share and which only adds or
 * overwrites keys.
 */
package com.valrenia.www.network;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.meituan.android.walle.WalleChannelReader;
import com.valrenia.http.builder.HttpRequestBuilder;
import com.valrenia.http.callback.BaseCallback;
import com.valrenia.http.request.RequestCall;
import com.valrenia.www.BaseApplication;
import com.valrenia.www.util.AppUtils;
import com.valrenia.www.util.PrefsStore;
import com.ut.device.UTDevice;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class NetworkRequest {
    /**
     * Keys that a later configDefault call omits, such as token once no user is stored, keep the
     * value from an earlier call.
     */
    public static Map<String,String> flutterMap=new HashMap<>();
    private final RequestCall requestCall;

    private NetworkRequest(HttpRequestBuilder builder) {
        // The call is built once here, and execute reuses this same RequestCall.
        requestCall = builder.build();
    }



    public void execute(BaseCallback callback) {
        requestCall.execute(callback);
    }

    /**
     * Returns an empty string when READ_PHONE_STATE is not granted. Otherwise it returns the
     * telephony device id, or the Settings.Secure ANDROID_ID when that id is null.
     */
    @SuppressWarnings({"MissingPermission", "ConstantConditions"})
    public static String getUniqueID() {
        final TelephonyManager tm = (TelephonyManager) BaseApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        String imsi = "";
        if (ActivityCompat.checkSelfPermission(BaseApplication.getInstance(), "android.permission.READ_PHONE_STATE")
                != PackageManager.PERMISSION_GRANTED) {
            return imsi;
        }
        imsi = tm.getDeviceId();
        if (imsi == null) {
            imsi = Settings.Secure.getString(BaseApplication.getInstance().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        }
        return imsi;
    }

    public static class RequestBuilder {
        public HttpRequestBuilder innerOkHttpRequestBuilder;

        /**
         * Builds a fresh header map on each call. Channel, mich, utdid and the request id pair are
         * added only when their source value is non-empty, and token only when a stored user
         * exists.
         */
        public RequestBuilder configDefault(HttpRequestBuilder requestBuilder) {
            Map<String, String> headers = new HashMap<>();
            //设置默认Headers
            UUID.randomUUID();
            headers.put("session-id", PrefsStore.getString(BaseApplication.getInstance(), "session_id", ""));
            headers.put("refer", "native");
            if(!TextUtils.isEmpty(WalleChannelReader.getChannel(BaseApplication.getInstance()))){
                headers.put("channel", WalleChannelReader.getChannel(BaseApplication.getInstance()));
            }
            headers.put("app-build", "124");
            // Empty when the phone-state permission is missing, so the mich header is then left
            // out.
            if(!TextUtils.isEmpty(NetworkRequest.getUniqueID())){
                headers.put("mich", NetworkRequest.getUniqueID());
            }
            if(!TextUtils.isEmpty(UTDevice.getUtdid(BaseApplication.getInstance()))){
                headers.put("utdid", UTDevice.getUtdid(BaseApplication.getInstance()));
            }
            if (PrefsStore.getmUser(BaseApplication.getInstance()) != null) {
                headers.put("token", PrefsStore.getmUser(BaseApplication.getInstance()).token);
            }
            String rid = PrefsStore.getString(BaseApplication.getInstance(), "ttgwm_deviceId", "");
            if (!TextUtils.isEmpty(rid)) {
                // The same stored id is sent twice: passed through AppUtils.crypto under
                // request-id, and unchanged under requestid.
                headers.put("request-id", AppUtils.crypto(rid));
                headers.put("requestid", rid);
            }
            headers.put("User-Agent", PrefsStore.getString(BaseApplication.getInstance(), "user_agent", ""));

            //这里呢，把公共参数设置进去
            //header参数
            this.innerOkHttpRequestBuilder = requestBuilder.headers(headers);
            flutterMap.putAll(headers);

            return this;
        }

        public RequestBuilder addHeaders(Map<String, String> headers) {
            // Each entry is added on top of the defaults already set by configDefault.
            if (innerOkHttpRequestBuilder == null)
                throw new RuntimeException("需要configdefault初始化");
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                this.innerOkHttpRequestBuilder.addHeader(entry.getKey(), entry.getValue());
            }
            return this;
        }

        public NetworkRequest build() {
            // If configDefault never ran, this passes null, and the constructor's builder.build()
            // call throws NullPointerException.
            return new NetworkRequest(innerOkHttpRequestBuilder);
        }
    }
}
