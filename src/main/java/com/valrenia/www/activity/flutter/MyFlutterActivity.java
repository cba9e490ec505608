/*
 * Hosts a Flutter view opened at the route "/pageSearchCoupon" and bridges it to native code.
 * onCreate builds the view, wires both channels before the view is attached, and reveals the
 * container layout once Flutter draws its first frame. Over the method channel Flutter can close
 * its route, fetch request headers built by authHeader, or open a native screen by URL. Over the
 * event channel it receives one fixed string when it starts listening. Back presses go to the
 * Flutter route stack while a view exists.
 */
package com.valrenia.www.activity.flutter;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.valrenia.www.BaseApplication;
import com.valrenia.www.R;
import com.valrenia.www.network.NetworkRequest;
import com.valrenia.www.util.AppUtils;
import com.valrenia.www.util.DeepLinkRouter;
import com.valrenia.www.util.PrefsStore;

import io.flutter.facade.Flutter;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.view.FlutterView;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 *@功能:      flutter page
 **/
public class MyFlutterActivity extends AppCompatActivity {

    /**
     * Both channel names must match the names used on the Flutter side exactly, or calls and
     * events are never delivered.
     */
    public static final String CHANNEL_GET = "com.valrenia.www/native_get";
    public static final String CHANNEL_POST = "com.valrenia.www/native_post";

    FlutterView view;
    FrameLayout layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flutter);
        layout = (FrameLayout) findViewById(R.id.flutter_container);

        view = Flutter.createView(this, getLifecycle(), "/pageSearchCoupon");
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        );
        initMethodChannel(view);
        addContentView(view, layoutParams);

        // The container becomes visible only after Flutter's first frame has been drawn.
        FlutterView.FirstFrameListener listenerLayout = () -> layout.setVisibility(View.VISIBLE);
        view.addFirstFrameListener(listenerLayout);
    }

    private FlutterView initMethodChannel(FlutterView view) {
        //处理 flutter 调用的原生方法
         new MethodChannel(view, CHANNEL_GET).setMethodCallHandler(new MethodChannel.MethodCallHandler() {
            @Override
            public void onMethodCall(MethodCall call, MethodChannel.Result result) {
                switch (call.method) {
                    case "fn_close_flutter":
                        view.popRoute();
                        break;
                    case "fn_get_headers_data":
                        result.success(authHeader());
                        break;
                    case "native_router":
                        // The argument must be a String URL; any other type throws
                        // ClassCastException here.
                        String urlNative = (String) call.arguments;
                        DeepLinkRouter.JumpByUrl(MyFlutterActivity.this, urlNative);
                        break;
                }
            }
        });

        //原生向 flutter 发送事件
        new EventChannel(view, CHANNEL_POST)
                .setStreamHandler(new EventChannel.StreamHandler() {
                    @Override
                    public void onListen(Object arguments, EventChannel.EventSink events) {
                        events.success("原生传递参数");
                    }

                    @Override
                    public void onCancel(Object arguments) {

                    }
                });

        return view;
    }

    //传递部分所需参数
    public Map<String, String> authHeader() {
        // Example: with a stored user and device id but no unique ID, the map holds session-id,
        // refer, channel, app-build, token, request-id, requestid and User-Agent, and leaves out
        // mich.
        Map<String, String> header = new HashMap<>();
        UUID uuid = UUID.randomUUID();
        header.put("session-id", PrefsStore.getString(BaseApplication.getInstance(), "session_id", ""));
        header.put("refer", "native");
        header.put("channel", "");
        header.put("app-build", "124");
        if (!TextUtils.isEmpty(NetworkRequest.getUniqueID())) {
            header.put("mich", NetworkRequest.getUniqueID());//设备唯一 id
        }
        if (PrefsStore.getmUser(BaseApplication.getInstance()) != null) {
            header.put("token", PrefsStore.getmUser(BaseApplication.getInstance()).token);//账户的token
        }

        // request-id carries the stored device id passed through AppUtils.crypto, and requestid
        // carries it unchanged; both are skipped when none is stored.
        String requestid = PrefsStore.getString(BaseApplication.getInstance(), "ttgwm_deviceId", "");
        if (!TextUtils.isEmpty(requestid)) {
            header.put("request-id", AppUtils.crypto(requestid));
            header.put("requestid", requestid);
        }

        // Falls back to an empty string when no user agent has been saved.
        header.put("User-Agent", PrefsStore.getString(BaseApplication.getInstance(), "user_agent", ""));

        return header;
    }


    @Override
    public void onBackPressed() {
        //返回交给 flutter 页面处理
        if (view != null) {
            // While a view exists, back only pops the Flutter route and does not finish this
            // activity by itself.
            view.popRoute();
        } else {
            super.onBackPressed();
        }
    }

}
