/*
 * Opens a web address passed in the Intent inside an X5 web view, and first hands certain links to
 * an installed app instead. onCreate starts the trade SDK asynchronously. It then either rewrites
 * a matching http or https URL to an app scheme and launches it, or sets up the page in
 * initWebView. ThirdWebViewClient decides on each navigation: non-http schemes go to an external
 * activity, addresses with the listed shop host fragments go to AlibcTrade, .apk links are copied
 * to the clipboard, and the rest pass through checkJumpType. The static synchronousWebCookies
 * writes app cookies for a URL depending on whether PrefsStore holds a user, and onDestroy
 * releases the SDK and the web view.
 */
package com.valrenia.www.activity.x5webview;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.android.trade.AlibcTradeSDK;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeInitCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.OpenType;
import com.alibaba.baichuan.android.trade.model.TradeResult;
import com.alibaba.baichuan.android.trade.page.AlibcPage;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.valrenia.www.BaseApplication;
import com.valrenia.www.R;
import com.valrenia.www.activity.CheckLoginActivity;
import com.valrenia.www.customerview.X5WebView;
import com.valrenia.www.util.AppUtils;
import com.valrenia.www.util.KeplerHelper;
import com.valrenia.www.util.PrefsStore;
import com.valrenia.www.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 第三方和跨界面合作的界面
 */
public class ThirdWebViewActivity extends CheckLoginActivity {


    //头部
    @BindView(R.id.back)
    ImageView backImageView;
    @BindView(R.id.ttgwm_title)
    TextView ttgwmTitle;
    @BindView(R.id.share)
    ImageView share;
    @BindView(R.id.ttgwm_right)
    TextView ttgwmRight;
    @BindView(R.id.webview_back)
    ImageView webview_back;
    @BindView(R.id.x5WebView)
    X5WebView x5WebView;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;

    /**
     * Address read from the Intent in onCreate; it is tested against the app-scheme markers and
     * then loaded by initWebView.
     */
    private String urlStart;

    /**
     * Intent extra key for the address to open.
     */
    public static final String WEBURL = "weburl";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_third_web_view);
        // Fills the @BindView fields; initWebView later looks the same views up again by id.
        ButterKnife.bind(this);

        //初始化百川SDK
        initBcSDk();

        urlStart = getIntent().getStringExtra(WEBURL);

        //2.0判断考拉是否安装
        if (urlStart.contains("kaola") && AppUtils.iskolaInstalled(this)) {
            //为HTTPS的连接
            if (urlStart.startsWith("https")) {
                String kaolaUrl = urlStart.replaceFirst("https", "kaola");
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse(kaolaUrl);
                intent.setData(content_url);
                intent.addCategory("android.intent.category.DEFAULT");
                // NEW_TASK lets the target app start in its own task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                // Closing and returning here means initWebView never runs for a handed-off link.
                finish();
                return;
            } else if (urlStart.startsWith("http")) {
                //为HTTP的链接
                String kaolaUrl = urlStart.replaceFirst("http", "kaola");
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse(kaolaUrl);
                intent.setData(content_url);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addCategory("android.intent.category.DEFAULT");
                startActivity(intent);
                finish();
                return;
            }
        }
        // With an empty address the screen stays open without loading a page.
        if (!TextUtils.isEmpty(urlStart)) {
            initWebView();
        }
    }


    /**
     * 初始化显示WabView
     */
    private void initWebView() {
        backImageView = (ImageView) findViewById(R.id.back);
        // The header back arrow steps back through web history while there is any, and closes the
        // screen once there is none.
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (x5WebView != null && x5WebView.canGoBack()) {
                    x5WebView.goBack();
                } else {
                    finish();
                }
            }
        });

        //头部关闭按钮
        webview_back = (ImageView) findViewById(R.id.webview_back);
        webview_back.setVisibility(View.VISIBLE);
        // The close button ends the screen whatever history the page has.
        webview_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (x5WebView != null) {
                    finish();
                }
            }
        });

        x5WebView = (X5WebView) findViewById(R.id.x5WebView);

        // Every in-page navigation is routed through ThirdWebViewClient.
        x5WebView.setWebViewClient(new ThirdWebViewClient());

        x5WebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
                super.onProgressChanged(webView, newProgress);
                // Progress 100 hides the bar; any lower value shows the bar at that percentage.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
            }
        });
        x5WebView.setVerticalScrollBarEnabled(false);
        x5WebView.loadUrl(urlStart);
    }

    /**
     * 同步一下cookie
     */
    public static void synchronousWebCookies(Context context, String url) {
        // Each cookie is scoped to the .app.example domain with path /, so it is sent for every
        // path on that domain and its subdomains; tt_apptype is always 2.
        String tt_apptypeValue = "tt_apptype=" + 2 + "; domain=.app.example; path=/;";
        String tt_appVersionValue = "tt_appVersion=" + AppUtils.getAppVersionName(context)
                + "; domain=.app.example; path=/;";

        //用户已登录时同步token
        if (PrefsStore.getmUser(context) != null) {
            // A stored user adds its token cookie alongside the in-app, version and type cookies.
            String tokenValue = "token=" + PrefsStore.getmUser(context).token
                    + "; domain=.app.example; path=/;";

            // createInstance runs before getInstance, so the later sync() call has an instance to
            // use.
            CookieSyncManager.createInstance(context);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.setCookie(url, tokenValue);
            cookieManager.setCookie(url, "tt_inApp=1; domain=.app.example; path=/;");
            cookieManager.setCookie(url, tt_appVersionValue);
            cookieManager.setCookie(url, tt_apptypeValue);
            if ("https://dev.app.example".equals("https://www.app.example")) {
                String isTestUrlStr = "tt_urlTest=1; domain=.app.example; path=/;";
                cookieManager.setCookie(url, isTestUrlStr);
            }
            CookieSyncManager.getInstance().sync();
        } else {

            CookieSyncManager.createInstance(context);
            CookieManager cookieManager = CookieManager.getInstance();
            // Without a user, all cookies are removed first, which drops any token from an earlier
            // session; the non-token cookies are then written again.
            cookieManager.removeAllCookie();

            CookieSyncManager.getInstance().sync();

            CookieSyncManager.createInstance(context);
            CookieManager cookieManager1 = CookieManager.getInstance();
            cookieManager1.setAcceptCookie(true);
            cookieManager1.setCookie(url, "");
            cookieManager1.setCookie(url, "tt_inApp=1; domain=.app.example; path=/;");
            cookieManager1.setCookie(url, tt_appVersionValue);
            cookieManager.setCookie(url, tt_apptypeValue);


            if ("https://dev.app.example".equals("https://www.app.example")) {
                String isTestUrlStr = "tt_urlTest=1; domain=.app.example; path=/;";
                cookieManager.setCookie(url, isTestUrlStr);
            }

            CookieSyncManager.getInstance().sync();
        }
    }


    /**
     * 按照链接跳转到其它类型的APP
     */
    private boolean checkJumpType(String str) {
        // Returns true only for addresses containing the fixed host fragment. Those are handed to
        // KeplerHelper.openGoodsByUrlNative and the screen closes. Null, empty and all other
        // addresses return false, so the web view loads them itself.
        if (str != null && !str.isEmpty()) {
            if (str.contains("jd.com")) {
                KeplerHelper.openGoodsByUrlNative(str);//开普勒跳转
                finish();
                return true;
            }
            return false;
        }
        return false;
    }

    private void showTips(String url) {
        //复制下载链接
        ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        cmb.setText(url);
        ToastUtil.showAtCenter(this, "apk下载链接已经复制到粘贴板了，请打开浏览器下载app");
    }

    /**
     * Return values follow the WebViewClient contract: true means the web view does not load the
     * URL, and false lets it load normally.
     */
    private class ThirdWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            //1.0用户点击了其他APP的跳转链接
            if (url != null && !url.isEmpty() && !url.startsWith("http://") && !url.startsWith("https://")) {
                try {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse(url);
                    intent.setData(content_url);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    // Clearing the component and the selector leaves resolution to the data URI
                    // and the browsable category alone.
                    intent.setComponent(null);
                    intent.setSelector(null);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    //跳转或者直接结束当前的网页
                    startActivity(intent);
                    finish();
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                    // If no activity can take the intent, the exception is swallowed and true is
                    // still returned, so the web view neither loads the unknown scheme nor closes.
                    return true;
                }
            }

            //2.0用户点击了其他APP的网页跳转
            if (url.contains("m.tb") || url.contains("taobao") || url.contains("tmall") || url.contains("tb.ele.me")) {
                //2.1	判断是否安装淘宝客户端
                if (url.contains("tb.ele.me") && !AppUtils.isPkgInstalled(ThirdWebViewActivity.this, "com.taobao.taobao")) {
                    return false;
                }
                try {
                    // OpenType.Native asks the trade SDK to open the page in the client app; both
                    // callbacks below only log the outcome.
                    AlibcShowParams showParams = new AlibcShowParams(OpenType.Native, false);
                    showParams.setClientType("taobao_scheme");
                    Map<String, String> extraParams = new HashMap<>();
                    extraParams.put("isv_code", "appisvcode");
                    AlibcPage alibcPage = new AlibcPage(url);
                    //进行网页跳转
                    AlibcTrade.show(ThirdWebViewActivity.this, alibcPage, showParams, null, extraParams, new AlibcTradeCallback() {

                        @Override
                        public void onTradeSuccess(TradeResult tradeResult) {
                            Log.d("ThirdWeb", "打开页面成功===" + tradeResult.resultType);
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            Log.d("ThirdWeb", "打开页面失败===i==" + code + "  错误信息是==" + msg);
                        }
                    });
                    // The screen closes right after the hand-off, without waiting for either
                    // callback.
                    finish();
                    return true;
                } catch (Exception e) {
                    // If the SDK throws, returning false lets the web view load the page itself.
                    return false;
                }

            } else if (url.endsWith(".apk")) {
                // .apk links are never loaded; true stops the navigation after the link is copied.
                showTips(url);
                return true;
            } else {
                //web网址的解析
                return checkJumpType(url);
            }
        }

        @Override
        public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
            super.onPageStarted(webView, s, bitmap);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Build.VERSION.SDK is the API level as a string and is parsed here; from level 16 up,
            // the header title shows the page's title.
            if (Integer.parseInt(Build.VERSION.SDK) >= 16) {
                TextView title = (TextView) findViewById(R.id.ttgwm_title);
                title.setText(x5WebView.getTitle());
            }
            super.onPageFinished(view, url);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest) {
            return super.shouldInterceptRequest(webView, webResourceRequest);
        }

        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
            super.onReceivedSslError(webView, sslErrorHandler, sslError);
            // The progress bar is hidden once an SSL error is reported.
            progressBar.setVisibility(View.GONE);
        }
    }


    @Override
    protected void onDestroy() {
        // The trade SDK and the web view are released before super.onDestroy runs.
        AlibcTradeSDK.destory();
        if (x5WebView != null) {
            x5WebView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The back key closes the screen instead of stepping through web history as the header
        // arrow does; super is not called, so the finish() here is the only way back closes
        // anything.
        if (x5WebView != null) {
            finish();
        }
    }

    /**
     * 初始化百川SDK
     */
    private void initBcSDk() {
        // Initialisation is asynchronous and uses the application object; success and failure are
        // only logged.
        AlibcTradeSDK.asyncInit(BaseApplication.getInstance(), new AlibcTradeInitCallback() {
            @Override
            public void onSuccess() {
                Log.d("MyMessageReceiver", "阿里百川初始化成功");
            }

            @Override
            public void onFailure(int code, String msg) {
                Log.d("MyMessageReceiver", "初始化失败,错误码=" + code + "  错误消息=" + msg);
            }
        });
    }


    /**
     * 获取唯一ID
     */
    public String getUniqueID() {
        // Without READ_PHONE_STATE the result is an empty string. Otherwise the telephony device
        // ID is returned, falling back to Settings.Secure.ANDROID_ID when that ID is null.
        TelephonyManager TelephonyMgr = (TelephonyManager) BaseApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        if (ActivityCompat.checkSelfPermission(BaseApplication.getInstance(), Manifest.permission.READ_PHONE_STATE) != PackageManager
                .PERMISSION_GRANTED) {
            return "";
        }
        String m_szImei = "";
        if (TelephonyMgr.getDeviceId() != null) {
            m_szImei = TelephonyMgr.getDeviceId();
        } else {
            m_szImei = Settings.Secure.getString(BaseApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return m_szImei;
    }
}
