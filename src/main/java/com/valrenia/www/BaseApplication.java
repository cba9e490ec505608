package com.valrenia.www;

import android.app.Application;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.sdk.android.man.MANServiceProvider;
import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.kepler.jd.Listener.AsyncInitListener;
import com.kepler.jd.login.KeplerApiManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.qq.gdt.action.GDTAction;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.valrenia.http.HttpClient;
import com.valrenia.http.builder.PostStringBuilder;
import com.valrenia.www.network.AuthAwareCallback;
import com.valrenia.www.network.NetworkRequest;
import com.valrenia.www.util.AppUtils;
import com.valrenia.www.util.PrefsStore;
import com.valrenia.www.util.QiYuSupport;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import cn.magicwindow.MLinkAPIFactory;
import okhttp3.Call;
import okhttp3.MediaType;

/**
 * The application (android:name of the manifest's application). At start it sets up what the
 * screens use: the device id sent with every request, Fresco, Universal-Image-Loader, the WeChat
 * API, push, Alibaba MAN and GDT analytics, MagicWindow links, QiYu customer service and JD
 * Kepler.
 */
public class BaseApplication extends Application {

    private static final String TAG = "BaseApplication";
    public static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
    private static final String GDT_USER_ACTION_SET_ID = "YOUR_GDT_USER_ACTION_SET_ID";
    private static final String GDT_APP_SECRET_KEY = "YOUR_GDT_APP_SECRET_KEY";
    private static final String KEPLER_APP_KEY = "YOUR_KEPLER_APP_KEY";
    private static final String KEPLER_APP_SECRET = "YOUR_KEPLER_APP_SECRET";

    private static BaseApplication instance;

    /**
     * The app-wide WeChat API handle (login and pay requests), registered with the app id.
     */
    public static IWXAPI iwxapi;
    /**
     * Whether WeChat was installed when the process started; the pay screens check it first.
     */
    public static boolean sIsWXAppInstalledAndSupported = false;

    /**
     * Ids of the goods opened in this process (the detail screen adds them, publish lists mark
     * those rows as viewed). Kept in memory only.
     */
    public List<String> scanHis = new ArrayList<>();

    private DisplayImageOptions displayDefaultImageViewN;
    private DisplayImageOptions displayDefaultImageViewSmall;

    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Logger (used for responses and push binding) prints nothing until an adapter is added.
        Logger.addLogAdapter(new AndroidLogAdapter());
        initDeviceId();
        Fresco.initialize(this);
        initImageLoader();
        initWeChat();
        initPush();
        MANServiceProvider.getService().getMANAnalytics().init(this, getApplicationContext());
        GDTAction.init(this, GDT_USER_ACTION_SET_ID, GDT_APP_SECRET_KEY);
        MLinkAPIFactory.createAPI(this).registerWithAnnotation(this);
        // Returns early while nobody is logged in; login (WXEntryActivity) and the QiYu
        // notification (GuideActivity) configure it again.
        QiYuSupport.initConfig(this);
        initKepler();
    }

    /**
     * ttgwm_deviceId is a random id made once per install; requests send it as "requestid" and,
     * through AppUtils.crypto, as "request-id".
     */
    private void initDeviceId() {
        if (TextUtils.isEmpty(PrefsStore.getString(this, "ttgwm_deviceId", ""))) {
            PrefsStore.putString(this, "ttgwm_deviceId", UUID.randomUUID().toString());
        }
    }

    private void initImageLoader() {
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        displayDefaultImageViewN = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.ic_photo_loading)
                .showImageOnFail(R.mipmap.ic_photo_loading)
                .showImageForEmptyUri(R.mipmap.ic_photo_loading)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();
        displayDefaultImageViewSmall = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.ic_photo_loading)
                .showImageOnFail(R.mipmap.ic_photo_loading)
                .showImageForEmptyUri(R.mipmap.ic_photo_loading)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .build();
    }

    private void initWeChat() {
        iwxapi = WXAPIFactory.createWXAPI(this, WECHAT_APP_ID, true);
        iwxapi.registerApp(WECHAT_APP_ID);
        sIsWXAppInstalledAndSupported = iwxapi.isWXAppInstalled();
    }

    /**
     * Registers with the push service and stores its device id as "alipushdeviceid"; login
     * uploads it (POST /lsj/v3/device_num/add) and SplashActivity binds the user to it.
     */
    private void initPush() {
        PushServiceFactory.init(this);
        final CloudPushService pushService = PushServiceFactory.getCloudPushService();
        pushService.register(this, new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                PrefsStore.putString(BaseApplication.this, "alipushdeviceid", pushService.getDeviceId());
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                Log.e(TAG, "push register failed: " + errorCode + " " + errorMessage);
            }
        });
    }

    private void initKepler() {
        KeplerApiManager.asyncInitSdk(this, KEPLER_APP_KEY, KEPLER_APP_SECRET, new AsyncInitListener() {
            @Override
            public void onSuccess() {
                Log.d(TAG, "Kepler init success");
            }

            @Override
            public void onFailure() {
                Log.e(TAG, "Kepler init failed");
            }
        });
    }

    /**
     * Reports a page event to the app's own tracking endpoint (POST /lsj/v2/client/event_track):
     * the given properties plus page_type, pre_page_type, the phone id ("mich") and an empty "c",
     * the same body GoodsDetail2Activity sends for its buy button.
     */
    public void sendAnalyticsMessage(String page, Map<String, String> params, String prePage) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("c", "");
        jsonObject.put("mich", NetworkRequest.getUniqueID());
        jsonObject.put("pre_page_type", prePage);
        jsonObject.put("page_type", page);
        jsonObject.putAll(params);
        PostStringBuilder builder = HttpClient.postString()
                .url("https://www.deals.example/lsj/v2/client/event_track")
                .content(jsonObject.toString());
        builder.mediaType(MediaType.parse("application/json"));
        new NetworkRequest.RequestBuilder()
                .configDefault(builder)
                .build()
                .execute(new AuthAwareCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        super.onError(call, e, id);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        super.onResponse(response, id);
                    }
                });
    }

    /**
     * Height of the on-screen navigation bar, so bottom popups can sit above it.
     */
    public int getVirturalHeight() {
        return AppUtils.getVirturalHeight(this);
    }

    /**
     * Universal-Image-Loader options for full-size local photos (publish and preview screens).
     */
    public DisplayImageOptions getDisplayDefaultImageViewN() {
        return displayDefaultImageViewN;
    }

    /**
     * Universal-Image-Loader options for small images such as user icons.
     */
    public DisplayImageOptions getDisplayDefaultImageViewSmall() {
        return displayDefaultImageViewSmall;
    }
}
