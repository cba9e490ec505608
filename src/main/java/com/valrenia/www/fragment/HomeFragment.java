/*
 * Hosts the Flutter home page and serves it native features over a method channel: header data for
 * its requests, deep-link routing, the search screen, a once-a-day popup and event tracking.
 * onCreateView builds the Flutter view first, binds the channel to it, then wires a floating ad
 * image whose link and track info come from initAd's server response. A non-empty new-user URL
 * from the arguments opens in a web activity about a second later. The static channel is rebound
 * by every new instance, and getFlutterHeader refills one shared map on each call.
 */
package com.valrenia.www.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.valrenia.http.HttpClient;
import com.valrenia.www.BaseApplication;
import com.valrenia.www.R;
import com.valrenia.www.activity.SearchActivity;
import com.valrenia.www.activity.x5webview.X5WebViewActivity;
import com.valrenia.www.customerview.dialog.HomeAdDialog;
import com.valrenia.www.network.AuthAwareCallback;
import com.valrenia.www.network.NetworkRequest;
import com.valrenia.www.util.AppUtils;
import com.valrenia.www.util.DeepLinkRouter;
import com.valrenia.www.util.EventTracker;
import com.valrenia.www.util.PrefsStore;
import com.ut.device.UTDevice;

import okhttp3.Call;

import io.flutter.Log;
import io.flutter.facade.Flutter;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.view.FlutterView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class HomeFragment extends ScreenshotFragment {
  /**
   * Argument key for the new-user link; newInstance stores no value under it, so getString returns
   * null there, TextUtils.isEmpty treats that as absent and nothing opens.
   */
  public static final String NEW_USER_URL = "new_user_url";
  public static final String NATIVEGET = "com.valrenia.www/native_get";
  public static final String NATIVEPOST = "com.valrenia.www/native_post";
  private int moveDistance;
  private boolean isShowFloatImage = true;
  private String new_user_url = "";
  private ImageView floatSignImg;

  FlutterView flutterView;
  /**
   * Static, so each initMethodChannel call replaces it and the most recently created fragment owns
   * it.
   */
  public static MethodChannel channel;
  public static EventChannel channelPost;
  /**
   * Cleared and refilled by each getFlutterHeader call, so a header without a value now (such as
   * the token after a logout) is gone. Every caller receives this same map instance.
   */
  Map<String, String> defaultHeaders = new HashMap<>();

  public HomeFragment() {
    // Required empty public constructor
  }

  public static HomeFragment newInstance() {
    HomeFragment fragment = new HomeFragment();
    Bundle args = new Bundle();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    Bundle arguments = getArguments();
    if (arguments != null) {
      new_user_url = arguments.getString(NEW_USER_URL);
    }
    View view = inflater.inflate(R.layout.fragment_flutter, container, false);
    // The view runs the "/pageHome" route and follows this fragment's lifecycle; initMethodChannel
    // needs it to exist first.
    flutterView = Flutter.createView(getActivity(),
        getLifecycle(),
        "/pageHome");
    initMethodChannel();

    final FrameLayout layout = (FrameLayout) view.findViewById(R.id.flutter_container);
    layout.addView(flutterView);
    // The floating ad sits over the feed; initAd fills it and a tap follows its link.
    floatSignImg = (ImageView) view.findViewById(R.id.float_sign_img);
    floatSignImg.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Both values come from the last initAd response and stay empty until one arrives.
        EventTracker.traceHomeFloatEvent(getContext(), jumpAdUrl, floatTrackInfo);
        DeepLinkRouter.JumpByUrl(getContext(), jumpAdUrl);
      }
    });
    initAd();

    // The container is made visible only once Flutter has drawn its first frame, and only if the
    // fragment is not hidden at that moment.
    final FlutterView.FirstFrameListener listener = new FlutterView.FirstFrameListener() {
      @Override
      public void onFirstFrame() {
        if (!isHidden()) {
          layout.setVisibility(View.VISIBLE);
        }
      }
    };
    flutterView.addFirstFrameListener(listener);
    //地址存在时 跳转, 跳转成功后清除
    if (!TextUtils.isEmpty(new_user_url)) {
      // This Handler is bound to the looper of the thread running onCreateView. The page opens
      // about 1000 ms later if this fragment is still attached, and the URL is then cleared so
      // this instance does not open it again.
      new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
          if (!isAdded()) {
            return false;
          }
          Intent intent = new Intent(getContext(), X5WebViewActivity.class);
          intent.putExtra("weburl", new_user_url);
          startActivity(intent);
          new_user_url = "";
          return false;
        }
      }).sendEmptyMessageDelayed(0, 1000);
    }
    return view;
  }

  public FlutterView initMethodChannel() {
    channel = new MethodChannel(flutterView, NATIVEGET);
    // Sends nf_event_type to Flutter with the same string as its argument; every reply is ignored.
    channel.invokeMethod("nf_event_type", "nf_event_type", new MethodChannel.Result() {
      @Override
      public void success(Object o) {

      }

      @Override
      public void error(String s, String s1, Object o) {

      }

      @Override
      public void notImplemented() {

      }
    });
    channel.setMethodCallHandler(new MethodChannel.MethodCallHandler() {
      @Override
      public void onMethodCall(MethodCall methodCall, MethodChannel.Result result) {
        switch (methodCall.method) {
          case "fn_get_headers_data":
            result.success(getFlutterHeader());
            Log.i("flutter", "header.原生执行invokeNativeMethod：" + NetworkRequest.flutterMap);
            break;
          case "native_router":
            // The argument is cast to String; a null or empty URL is not routed.
            String url = (String) methodCall.arguments;
            Log.i("flutter", "4.原生执行invokeNativeMethod：" + url);
            if (url != null &&!TextUtils.isEmpty(url)) {
              DeepLinkRouter.JumpByUrl(getContext(), url);
            }
            break;
          case "fn_go_search":
            String searchHint = (String) methodCall.arguments;
            Intent intent = new Intent(getContext(), SearchActivity.class);
            intent.putExtra("search_hint",searchHint);
            startActivity(intent);
            break;
          case "fn_show_home_alert":
            // Flutter sends a list here. showHomeAdDialog reads entries 0 and 1, so only lists
            // of at least two entries are passed on.
            ArrayList<String> alertArray = (ArrayList) methodCall.arguments;
            if (alertArray.size() > 1) {
              showHomeAdDialog(alertArray);
            }
            break;
          case "custom_event":
            // The event map from Flutter goes to EventTracker unchanged.
            Map map = (Map) methodCall.arguments;
            EventTracker.traceFlutterEvent(getContext(), map);
            break;
          // Any other method name gets no reply on result.
          default:
            break;
        }
      }
    });
    return flutterView;
  }

  /**
   * Values kept in prefs or on the device become headers on each call: session-id, refer, channel,
   * app-build and User-Agent are always set, with empty strings where nothing is stored, while
   * mich, token, utdid and the two request ids appear only when there is a value.
   */
  public Map<String, String> getFlutterHeader() {
    defaultHeaders.clear();
    UUID uuid = UUID.randomUUID();
    //session-id
    defaultHeaders.put("session-id", PrefsStore.getString(BaseApplication.getInstance(), "session_id", ""));
    //refer
    defaultHeaders.put("refer", "native");
    //渠道号 require
    defaultHeaders.put("channel", com.meituan.android.walle.WalleChannelReader.getChannel(getContext()));
    defaultHeaders.put("app-build", "124");
    if (!TextUtils.isEmpty(NetworkRequest.getUniqueID())) {
      defaultHeaders.put("mich", NetworkRequest.getUniqueID());
    }
    if (PrefsStore.getmUser(BaseApplication.getInstance()) != null) {
      defaultHeaders.put("token", PrefsStore.getmUser(BaseApplication.getInstance()).token);
      android.util.Log.d("tester", "token header set");
    }
    if (!TextUtils.isEmpty(UTDevice.getUtdid(BaseApplication.getInstance()))) {
      defaultHeaders.put("utdid", UTDevice.getUtdid(BaseApplication.getInstance()));
    }
    String udid = PrefsStore.getString(BaseApplication.getInstance(), "ttgwm_deviceId", "");
    if (!TextUtils.isEmpty(udid)) {
      // request-id carries AppUtils.crypto of the stored device id and requestid the raw id; both
      // are left out when no id is stored.
      defaultHeaders.put("request-id", AppUtils.crypto(udid));
      defaultHeaders.put("requestid", udid);
    }
    //useragent
    defaultHeaders.put("User-Agent", PrefsStore.getString(BaseApplication.getInstance(), "user_agent", ""));
    return defaultHeaders;
  }

  /**
   * Written by initAd from native_url and track_info, and read when the floating image is tapped.
   */
  String jumpAdUrl = "";
  String floatTrackInfo = "";

  /**
   * 显示广告弹窗
   */
  public void showHomeAdDialog(final ArrayList<String> alertArray) {
    // Entry 1 is the popup's link; an empty link shows nothing and leaves the stored date alone,
    // so a later call that day can still show a popup.
    if (TextUtils.isEmpty(alertArray.get(1))) {
      return;
    }
    String backTime = PrefsStore.getString(getContext(), "current_date", "");
    // Shows at most once a day: today's date is saved before the dialog is built, so when the
    // stored date is yesterday's the dialog shows and today is saved, and a second call the same
    // day finds equal dates and returns.
    if (!TextUtils.equals(backTime, AppUtils.getTodayDate(System.currentTimeMillis()))) {
      PrefsStore.putString(getContext(), "current_date", AppUtils.getTodayDate(System.currentTimeMillis()));
      final HomeAdDialog dialog = new HomeAdDialog(getContext(), alertArray.get(0), alertArray.get(1));
      dialog.setCanceledOnTouchOutside(false);
      dialog.setOnImageClickListener(new HomeAdDialog.ImageClickListener() {
        @Override
        public void onImageClick() {
          // The tap is reported as home_popup_click, with the link's track_info when it has a query.
          EventTracker.traceHomePopupEvent(getContext(), alertArray.get(1),
              alertArray.get(1).contains("?") ? Uri.parse(alertArray.get(1)).getQueryParameter("track_info") : "");
        }
      });
      if (!TextUtils.isEmpty(alertArray.get(1))) {
        dialog.show();
      }
    }
  }

  /**
   * 浮窗广告
   */
  public void initAd() {
    // Asks the server for the floating-window ad; the body is parsed as a JSON array and only its
    // first object is used.
    new NetworkRequest.RequestBuilder().configDefault(
        HttpClient.get().url("https://www.shop.example/lsj/v3/misc/float_window")
    ).build().execute(new AuthAwareCallback() {
      @Override
      public void onResponse(String resp, int retCode) {
        super.onResponse(resp, retCode);
        // The reply can arrive after the fragment is detached; such replies are dropped before any
        // view or context is touched.
        if (!isAdded()) {
          return;
        }
        if (!TextUtils.isEmpty(resp)) {
          JSONArray jsonArray = JSON.parseArray(resp);
          if (jsonArray.size() > 0) {
            JSONObject entity = jsonArray.getJSONObject(0);
            if (entity != null) {
              // An object without img hides the image, but native_url and track_info are still
              // stored below.
              if (!TextUtils.isEmpty(entity.getString("img"))) {
                floatSignImg.setVisibility(View.VISIBLE);
                Glide.with(getContext()).load(entity.getString("img")).into(new SimpleTarget<Drawable>() {
                  @Override
                  public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                    floatSignImg.setImageDrawable(resource);
                    // Worked example: screen width 1080, image right edge 1000 and width 100 give
                    // 1080 - 1000 + 100 / 5 * 4 = 80 + 80 = 160; integer division makes a width of
                    // 99 add 76 rather than 79.
                    moveDistance = AppUtils.getScreenWidth(getContext()) - floatSignImg.getRight() + floatSignImg.getWidth() / 5 * 4;
                  }
                });
              } else {
                floatSignImg.setVisibility(View.GONE);
              }
              jumpAdUrl = entity.getString("native_url");
              floatTrackInfo = entity.getString("track_info");
            }
          }
        }
      }

      @Override
      public void onError(Call request, Exception e, int retCode) {
        // Failures are left to AuthAwareCallback; the image keeps its current visibility and the
        // stored ad link stays as it was.
        super.onError(request, e, retCode);
      }
    });
  }
}
