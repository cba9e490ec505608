/*
 * Hosts an in-app X5 web page and bridges it to native features: cookies, sharing, WeChat payment,
 * Taobao pages and in-app navigation. onCreate reads the start URL and optional share data from
 * the Intent, registers for EventBus events, builds the web view and seeds cookies before the
 * first load. Every navigation goes through BrowserWebViewClient, which either lets the page load
 * or hands the URL to checkJumpType. checkJumpType decodes custom-scheme commands and updates the
 * shared state in cb_method, shareArticleBean, share_platform and shareScene. The login and
 * payment-success events later use cb_method to call back into the page's JavaScript.
 */
package com.valrenia.www.activity.x5webview;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import okhttp3.Call;
import okhttp3.MediaType;

import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.android.trade.AlibcTradeSDK;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeInitCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.OpenType;
import com.alibaba.baichuan.android.trade.model.TradeResult;
import com.alibaba.baichuan.android.trade.page.AlibcPage;
import com.alibaba.fastjson.JSONObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.valrenia.http.HttpClient;
import com.valrenia.www.BaseApplication;
import com.valrenia.www.R;
import com.valrenia.www.share.ShareAccounts;
import com.valrenia.www.share.ShareParams;
import com.valrenia.www.share.ShareParamsAlt;
import com.valrenia.www.share.ShareParamsCopy;
import com.valrenia.www.model.home.LoginSuccessEvent;
import com.valrenia.www.home.GoodsDetail;
import com.valrenia.www.activity.CheckLoginActivity;
import com.valrenia.www.activity.GoodsDetail2Activity;
import com.valrenia.www.activity.LoginActivity;
import com.valrenia.www.activity.MainActivity;
import com.valrenia.www.customerview.X5WebView;
import com.valrenia.www.bus.MemberPaySuccessEvent;
import com.valrenia.www.network.AuthAwareCallback;
import com.valrenia.www.network.NetworkRequest;
import com.valrenia.www.util.AppUtils;
import com.valrenia.www.util.KeplerHelper;
import com.valrenia.www.util.MD5Utils;
import com.valrenia.www.util.DeepLinkRouter;
import com.valrenia.www.util.PrefsStore;
import com.valrenia.www.util.ToastUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Extends CheckLoginActivity, whose static goods_id is set from the start URL and whose track_info
 * field is written by the goods-detail and article commands.
 */
public class X5WebViewActivity extends CheckLoginActivity {

    private X5WebView x5WebView;
    private ImageView backImageView;
    ProgressBar progressBar;
    PayReq req;
    /**
     * Name of a page-supplied JavaScript function. The h5vippay and login-complete commands set
     * it, and the login-success and payment-success events call it; an empty string means there is
     * no callback to run.
     */
    String cb_method = "";
    // IWXAPI是第三方app和微信通信的openapi接口
    final IWXAPI msgApi = WXAPIFactory.createWXAPI(BaseApplication.getInstance(), null);
    /**
     * Start URL from the WEBURL extra. onResume reads it on every resume.
     */
    private String urlStart;
    public static final String WEBURL = "weburl";
    public static final String ARTICLE_SHARE_INFO = "ARTICLE_SHARE_INFO";
    private ImageView share;
    /**
     * Share data taken either from the ARTICLE_SHARE_INFO extra or from a registerShareBtn
     * command; whether it is null decides if the share button shows.
     */
    private GoodsDetail shareArticleBean;
    /**
     * Set only by registerShareBtn, with "h5" as the default. shareArticle adds a mini-program
     * path only when the value is "miniprogram".
     */
    private String share_platform; // 分享平台
    /**
     * Scene passed to openShareSheetByScene. It stays 0 unless registerShareBtn supplies a
     * share_scene value.
     */
    private int shareScene = 0; //分享场景


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_x5webview);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Both subscribers are sticky, so an event posted before this call is delivered here. At
        // that point cb_method is still empty, so neither callback runs.
        EventBus.getDefault().register(this);
        initBcSDk();
        urlStart = getIntent().getStringExtra(WEBURL);
        CheckLoginActivity.goods_id = urlStart;
        if (!TextUtils.isEmpty(urlStart)) {
            Serializable object = getIntent().getSerializableExtra(ARTICLE_SHARE_INFO);
            if (object instanceof GoodsDetail) {
                shareArticleBean = (GoodsDetail) object;
            }

            // The web view, cookies and PayReq are set up only when a start URL was passed.
            // getPayInfo's later use of req depends on this branch having run.
            initWebView();
            synchronousWebCookies(this, urlStart);
            req = new PayReq();
            msgApi.registerApp("YOUR_WECHAT_APP_ID");
        }

    }

    /**
     * After login, calls the page callback with the token as its argument, but only while the
     * current page is on the app's own host. Example: cb_method "app.done" evaluates
     * app.done("token=<token>").
     */
    @Subscribe(priority = 1000, sticky = true, threadMode = ThreadMode.MAIN)
    public void onLoginSuccessEvent(LoginSuccessEvent bean) {
        if (bean != null && x5WebView != null && !TextUtils.isEmpty(cb_method) && isAppHost(x5WebView.getUrl())) {
            x5WebView.evaluateJavascript(cb_method + "(\"token=" + PrefsStore.getmUser(this).token + "\")", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {

                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-fetches the page on every resume, except for URLs containing the mobile-binding,
        // article or member path markers, which keep their current state.
        if (!urlStart.contains("add_mobile_number") && !urlStart.contains("/article") && !urlStart.contains("/member")) {
            x5WebView.reload();
        }
        //分享
        if (shareArticleBean != null) {
            share.setVisibility(View.VISIBLE);
        } else {
            share.setVisibility(View.GONE);
        }
    }

    private void initWebView() {
        backImageView = (ImageView) findViewById(R.id.back);
        // The back arrow walks back through the web history first and closes the activity only
        // when there is no history left.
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
        webview_back = (ImageView) findViewById(R.id.webview_back);
        webview_back.setVisibility(View.VISIBLE);
        // Unlike the back arrow, this button closes the activity straight away, whatever the
        // history holds.
        webview_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (x5WebView != null) {
                    X5WebViewActivity.this.finish();
                }
            }
        });

        share = (ImageView) findViewById(R.id.share); // 分享
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareArticle();
            }
        });

        x5WebView = (X5WebView) findViewById(R.id.x5WebView);
        CookieManager.getInstance().setAcceptCookie(true);

        x5WebView.setWebViewClient(new BrowserWebViewClient());
        x5WebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The bar shows and tracks progress below 100 and hides once loading reaches 100.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);//加载完网页进度条消失
                } else {
                    progressBar.setVisibility(View.VISIBLE);//开始加载网页时显示进度条
                    progressBar.setProgress(newProgress);//设置进度值
                }
            }
        });
        x5WebView.setVerticalScrollBarEnabled(false);
        if (Build.VERSION.SDK_INT > 21) {
            // 0：允许混合内容
            x5WebView.getSettings().setMixedContentMode(0);
        }
        // Extends the default user agent with the app version, an app type of 1, an in-app flag
        // and an MD5 hash of the device's unique ID, so pages can recognise that they are running
        // inside the app.
        x5WebView.getSettings().setUserAgent(x5WebView.getSettings().getUserAgentString() + " tt_appVersion/" + AppUtils.getAppVersionName(this) + " tt_appType/1 tt_inApp/1 tt_deviceImei/" + MD5Utils.md5(NetworkRequest.getUniqueID()));
        x5WebView.loadUrl(urlStart);
    }

    private void shareArticle() {
        // Builds one set of share parameters per platform: WeChat, QQ and Weibo. Each web link
        // carries a fresh share_code.
        if (shareArticleBean == null) return;

        // A random UUID with its dashes removed (32 hex characters) is saved under "share_code"
        // and appended to every platform's link.
        String uuid = UUID.randomUUID().toString().replaceAll("-", "");
        PrefsStore.putString(this, "share_code", uuid);

        ShareAccounts shareEntity = new ShareAccounts();
        shareEntity.wechatEntity = new ShareParamsCopy();
        shareEntity.wechatEntity.shareTitle = shareArticleBean.title;
        // Uses the page's own mini-program path when one exists. Otherwise it wraps the share link
        // in the web_view page path.
        if ("miniprogram".equals(share_platform)) {
            if (shareArticleBean.miniproject_url == null || "".equals(shareArticleBean.miniproject_url)) {
                // The inner link is encoded so its own "?" and "&" stay inside the url parameter.
                // Example: ".../a?x=1" becomes url=Uri.encode(".../a?x=1&share_code=<uuid>").
                shareEntity.wechatEntity.shareMineURL = "/pages/web_view?url=" + Uri.encode(shareArticleBean.url_string + (shareArticleBean.url_string.contains("?") ? "&" : "?") + "share_code=" + uuid) + "&shareTitle=" + shareArticleBean.title + "&shareImg=" + shareArticleBean.image_url;
            } else {
                shareEntity.wechatEntity.shareMineURL = shareArticleBean.miniproject_url + "?share_code=" + uuid;
            }
        }
        shareEntity.wechatEntity.shareDesc = shareArticleBean.v_detail;
        // Picks the joining character from the existing query. "…/p?id=3" becomes
        // "…/p?id=3&share_code=<uuid>", while "…/p" becomes "…/p?share_code=<uuid>".
        if (shareArticleBean.url_string.contains("?")) {
            shareEntity.wechatEntity.shareWebPage = shareArticleBean.url_string + "&share_code=" + uuid;
        } else {
            shareEntity.wechatEntity.shareWebPage = shareArticleBean.url_string + "?share_code=" + uuid;
        }
        shareEntity.wechatEntity.sharePic = shareArticleBean.image_url;
        shareEntity.wechatEntity.shareH5Pic = shareArticleBean.h5_image_url;
        shareEntity.wechatEntity.shareType = shareArticleBean.shareType;
        shareEntity.wechatEntity.shareId = shareArticleBean.shareId;

        shareEntity.qqEntity = new ShareParams();
        shareEntity.qqEntity.shareTitle = shareArticleBean.title;
        shareEntity.qqEntity.shareDesc = shareArticleBean.v_detail;
        if (shareArticleBean.url_string.contains("?")) {
            shareEntity.qqEntity.shareWebPage = shareArticleBean.url_string + "&share_code=" + uuid;
        } else {
            shareEntity.qqEntity.shareWebPage = shareArticleBean.url_string + "?share_code=" + uuid;
        }
        shareEntity.qqEntity.sharePic = shareArticleBean.image_url;
        shareEntity.qqEntity.shareH5Pic = shareArticleBean.h5_image_url;

        shareEntity.weiboEntity = new ShareParamsAlt();
        if (shareArticleBean.url_string.contains("?")) {
            shareEntity.weiboEntity.shareWebPage = shareArticleBean.url_string + "&share_code=" + uuid;
        } else {
            shareEntity.weiboEntity.shareWebPage = shareArticleBean.url_string + "?share_code=" + uuid;
        }
        // The Weibo text puts the title, the description and the full link into one string,
        // because the link is part of the posted text.
        shareEntity.weiboEntity.shareTitle = shareArticleBean.title + " " + shareArticleBean.v_detail + " 链接:" + shareEntity.weiboEntity.shareWebPage;
        shareEntity.weiboEntity.shareDesc = shareArticleBean.v_detail;
        shareEntity.weiboEntity.sharePic = shareArticleBean.image_url;
        shareEntity.weiboEntity.shareH5Pic = shareArticleBean.h5_image_url;
        openShareSheetByScene(shareEntity, shareScene);
    }

    /**
     * 同步一下cookie
     */
    public static void synchronousWebCookies(Context context, String url) {
        // The app-version cookie is needed in both branches, so it is built once here.
        String tv = "tt_appVersion=" + AppUtils.getAppVersionName(context) + "; domain=.exampleshop.example; path=/;";
        // Logged in: adds a token cookie, plus the in-app, version and app-type cookies. Logged
        // out: wipes every stored cookie and then sets only the non-token ones. This runs again on
        // every page start and every intercepted request.
        if (PrefsStore.getmUser(context) != null) {
            String cookieValueString = "token=" + PrefsStore.getmUser(context).token + "; domain=.exampleshop.example; path=/;";
            CookieSyncManager.createInstance(context);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true); //允许使用cookie
            // The token cookie is written only for URLs whose host passes isAppHost; the flag
            // cookies are written for any URL.
            if (isAppHost(url)) {
                cookieManager.setCookie(url, cookieValueString);
            }
            cookieManager.setCookie(url, "tt_inApp=1; domain=.exampleshop.example; path=/;");
            cookieManager.setCookie(url, tv);
            cookieManager.setCookie(url, "tt_apptype=2; domain=.exampleshop.example; path=/;");
            if ("https://dev.exampleshop.example".equals("https://www.exampleshop.example")) {
                cookieManager.setCookie(url, "tt_urlTest=1; domain=.exampleshop.example; path=/;");
            }
            CookieSyncManager.getInstance().sync();//同步cookie
        } else {// 未登录时需要同步cookie
            CookieSyncManager.createInstance(context);
            CookieManager cookieManager = CookieManager.getInstance();
            // Removing all cookies also drops any token left from an earlier session, so a
            // logged-out page never receives one.
            cookieManager.removeAllCookie();
            CookieSyncManager.getInstance().sync();

            CookieSyncManager.createInstance(context);
            cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true); //允许使用cookie
            cookieManager.setCookie(url, "");
            cookieManager.setCookie(url, "tt_inApp=1; domain=.exampleshop.example; path=/;");
            cookieManager.setCookie(url, tv);
            cookieManager.setCookie(url, "tt_apptype=2; domain=.exampleshop.example; path=/;");
            if ("https://dev.exampleshop.example".equals("https://www.exampleshop.example")) {
                cookieManager.setCookie(url, "tt_urlTest=1; domain=.exampleshop.example; path=/;");
            }
            CookieSyncManager.getInstance().sync();
        }
    }

    /**
     * Returns true for the app's bare domain or any subdomain, compared case-insensitively. A null
     * URL or a URL without a host gives false. A host that only ends with the domain text, with no
     * dot before it, is rejected.
     */
    private static boolean isAppHost(String url) {
        if (url == null) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        host = host.toLowerCase(Locale.ROOT);
        return host.equals("exampleshop.example") || host.endsWith(".exampleshop.example");
    }

    /**
     * Copies the APK link to the clipboard and tells the user to download it in a browser, instead
     * of downloading it inside the web view.
     */
    private void showTips(String url) {
        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        clipboardManager.setText(url);
        ToastUtil.showAtCenter(X5WebViewActivity.this, "apk下载链接已经复制到粘贴板了，请打开浏览器下载app");
    }

    /**
     * Routes navigations, keeps cookies current for each request, and holds back network images
     * until a page finishes.
     */
    private class BrowserWebViewClient extends WebViewClient {
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler sslHandler, SslError error) {
            super.onReceivedSslError(view, sslHandler, error);
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // 给请求的url同步cookie
            String url = request.getUrl().toString();
            // Re-applies the cookies for each resource URL before the default handling loads it.
            synchronousWebCookies(X5WebViewActivity.this, url);
            return super.shouldInterceptRequest(view, request);
        }

        /**
         * Returning true means the URL was handled natively and the web view must not load it.
         * Returning false lets the web view load it.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Any navigation other than an alertShareEvent command hides the share button. A later
            // registerShareBtn command can show it again.
            if (!url.contains("alertShareEvent")) {
                share.setVisibility(View.GONE);
            }
            // Non-http schemes: URLs with the app's params prefix go to checkJumpType. Any other
            // scheme is opened with an ACTION_VIEW intent and this activity finishes. If nothing
            // can handle it, the exception is swallowed and the URL is still reported as handled.
            if (url != null && !url.isEmpty() && !url.startsWith("http://") && !url.startsWith("https://")) {
                //非http链接
                if (url.startsWith("tt://exampleshop/params")) {
                    return checkJumpType(url);
                } else {
                    try {
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        Uri content_url = Uri.parse(url);
                        intent.setData(content_url);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        finish();
                    } catch (Exception e) {
                        return true;
                    }
                    return true;
                }
            } else {
                //淘宝或天猫
                if (url.contains("m.tb") || url.contains("taobao") || url.contains("tmall")) {
                    // Taobao and Tmall links are opened natively through the Alibc trade SDK. If
                    // the SDK call throws, false lets the web view load the page itself.
                    try {
                        AlibcShowParams alibcShowParams = new AlibcShowParams(OpenType.Native, false);
                        alibcShowParams.setClientType("taobao_scheme");
                        Map<String, String> exParams = new HashMap<>();
                        exParams.put("isv_code", "appisvcode");

                        AlibcPage alibcPage = new AlibcPage(url);

                        AlibcTrade.show(X5WebViewActivity.this, alibcPage, alibcShowParams, null, exParams, new AlibcTradeCallback() {
                            @Override
                            public void onTradeSuccess(TradeResult tradeResult) {
                                Log.d("Dev", "打开页面成功===" + tradeResult.resultType);

                            }

                            @Override
                            public void onFailure(int code, String msg) {
                                Log.d("Dev", "打开页面失败===i==" + code + "  错误信息是==" + msg);
                            }
                        });
                        return true;
                    } catch (Exception e) {
                        return false;
                    }
                }

                // URLs ending in ".apk" are never loaded. They are copied to the clipboard
                // instead.
                if (url.endsWith(".apk")) {
                    showTips(url);
                    return true;
                } else
                    return checkJumpType(url);
            }
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
            synchronousWebCookies(X5WebViewActivity.this, url);
            super.onPageStarted(webView, url, bitmap);
            // Network images are blocked while the page loads, so the rest of the page can render
            // first; onPageFinished lifts the block.
            x5WebView.getSettings().setBlockNetworkImage(true);
        }

        @Override
        public void onPageFinished(WebView webView, String s) {
            // The title bar takes the loaded page's title. Images are unblocked only after super
            // has run.
            if (Integer.parseInt(Build.VERSION.SDK) >= 16)
                ((TextView) findViewById(R.id.ttgwm_title)).setText(x5WebView.getTitle());
            super.onPageFinished(webView, s);
            x5WebView.getSettings().setBlockNetworkImage(false);

        }

    }

    /**
     * Shows the share button when a message with arg1 1000 arrives. registerShareBtn posts that
     * message once it has filled shareArticleBean.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.arg1 == 1000) {
                share.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Returns true when it handles a URL natively and false when the web view should load it.
     * Ordinary URLs are checked by domain. Params-prefix URLs are commands that are matched in a
     * fixed order: query-parameter names first, then substrings of the whole URL, and the first
     * match wins.
     */
    private boolean checkJumpType(String url) {
        Log.d("Dev", "url==" + url);
        if (null != url && !url.isEmpty()) {
            if (!url.startsWith("tt://exampleshop/params")) {
                // Product links carrying refer= are opened through KeplerHelper instead of the web
                // view.
                if (url.contains("jd.com") && url.contains("refer=")) {
                    KeplerHelper.openGoodsByUrlNative(url);
                    return true;
                }

                // URLs without the app's domain text open in ThirdWebViewActivity. The remaining
                // URLs (false) load here.
                if (!url.contains("exampleshop")) {
                    Intent intent = new Intent(X5WebViewActivity.this, ThirdWebViewActivity.class);
                    intent.putExtra("weburl", url);
                    startActivity(intent);
                    return true;
                }
                return false;
            } else {
                // Rewrites each "%%" so that it begins with an encoded percent sign ("%25%")
                // before Uri decodes the query.
                if(url.contains("alertShareEvent")){
                    url=url.replaceAll("%%", "%25%");
                }
                Uri url_ori = Uri.parse(url);
                Set<String> str = url_ori.getQueryParameterNames();
                // A command with no query parameters is left for the web view to load.
                if (null == str || 0 == str.size()) {
                    return false;
                }
                // Opens the home screen and closes this page.
                if (str.contains("home")) {
                    gotoHome();
                    finish();
                } else if (str.contains("disclosure")) {
                    // The disclosure value is the goods ID passed to GoodsDetail2Activity;
                    // track_info is recorded first when it is present.
                    String goods_id = url_ori.getQueryParameter("disclosure");
                    if (str.contains("track_info")) {
                        track_info = url_ori.getQueryParameter("track_info");
                    }
                    gotoGoodsDetails(X5WebViewActivity.this, goods_id);
                } else if (str.contains("h5vippay")) {
                    // Payment starts only when both the path and the card ID are non-empty.
                    // cb_method is stored in any case, so the payment-success event can call it
                    // later.
                    String pay_path = url_ori.getQueryParameter("url");
                    String card_id = url_ori.getQueryParameter("card_id");
                    cb_method = url_ori.getQueryParameter("cb_method");
                    if (!AppUtils.isEmpty(pay_path) && !AppUtils.isEmpty(card_id)) {
                        getPayInfo(pay_path, card_id);
                    }
                } else if (str.contains("article")) {
                    if (str.contains("track_info")) {
                        track_info = url_ori.getQueryParameter("track_info");
                    }
                    String shareContent = url_ori.getQueryParameter("article");
                    // Loads the decoded url parameter in this same web view instead of opening a
                    // new screen.
                    String uri = Uri.decode(url_ori.getQueryParameter("url"));
                    x5WebView.loadUrl(uri);
                } else if (url.contains("__login__complete")) {
                    String cb = url_ori.getQueryParameter("cb");
                    // The callback name is accepted only if it looks like a dotted JavaScript
                    // identifier and the current page is on the app host. For example
                    // "app.onLogin" is kept, while "foo();" becomes "". This guards the later
                    // evaluateJavascript call that inserts the name into code.
                    cb_method = cb != null && cb.matches("[A-Za-z_$][\\w$.]*") && isAppHost(x5WebView.getUrl()) ? cb : "";
                    // When the user is already logged in, nothing is called here. Otherwise login
                    // is prompted only if there is a callback to run afterwards.
                    if (PrefsStore.getmUser(X5WebViewActivity.this) == null) {//没登陆
                        if (!TextUtils.isEmpty(cb_method)) {//有传cb,登陆之后要反馈
                            LoginActivity.checkLogin(X5WebViewActivity.this, new LoginActivity.LoginCallback() {
                                @Override
                                public void onLogin() {
                                }
                            });//登陆成功后由LoginSuccessEvent事件执行回调函数
                        }
                    }
                } else if (url.contains("registerShareBtn")) {
                    // Builds shareArticleBean from the command's query parameters. icon_url and
                    // h5_icon_url fill the image fields, and entity_id fills shareId.
                    String url_string = Uri.decode(url_ori.getQueryParameter("url_string"));
                    String title = url_ori.getQueryParameter("title");
                    String content = url_ori.getQueryParameter("content");
                    String shareType = url_ori.getQueryParameter("share_type");
                    String shareId = url_ori.getQueryParameter("entity_id");
                    String miniproject_url = url_ori.getQueryParameter("miniproject_url");
                    String image_url = url_ori.getQueryParameter("icon_url");
                    String h5_image_url = url_ori.getQueryParameter("h5_icon_url");
                    String share_platform1 = url_ori.getQueryParameter("share_platform");
                    String share_scene1 = url_ori.getQueryParameter("share_scene");
                    if (share_platform1 == null || "".equals(share_platform1)) {
                        share_platform = "h5";
                    } else {
                        share_platform = share_platform1;
                    }
                    if (share_scene1 == null || "".equals(share_scene1)) {
                        shareScene = 0;
                    } else {
                        // A missing or empty share_scene keeps scene 0.
                        shareScene = Integer.parseInt(share_scene1);
                    }


                    shareArticleBean = new GoodsDetail();
                    shareArticleBean.title = title;
                    shareArticleBean.v_detail = content;
                    shareArticleBean.image_url = image_url;
                    shareArticleBean.h5_image_url = h5_image_url;
                    shareArticleBean.url_string = url_string;
                    shareArticleBean.shareType = shareType;
                    shareArticleBean.shareId = shareId;
                    shareArticleBean.miniproject_url = miniproject_url;

                    // The share button is shown through the handler message instead of directly.
                    Message message = Message.obtain();
                    message.arg1 = 1000;
                    handler.sendMessage(message);
                } else if (url.contains("alertShareEvent")) {
                    // Shares only when share data with a non-empty link has been registered.
                    if (shareArticleBean != null && !TextUtils.isEmpty(shareArticleBean.url_string)) {
                        shareArticle();
                    }
                } else if (url.contains("closeWebView")) {
                    // Stores the page's phoneNum under "phone" before closing.
                    String phoneNumber = url_ori.getQueryParameter("phoneNum");
                    PrefsStore.putString(this, "phone", phoneNumber);
                    finish();
                } else if (url.contains("comment")) {
                    // The router knows the same link under its own prefix (DeepLinkRouter.BaseUrl).
                    DeepLinkRouter.JumpByUrl(this, url.replace("tt://exampleshop/params", DeepLinkRouter.BaseUrl));
                } else if (url.contains("bindPhone")) {
                    // Opens a new instance of this activity on the mobile-number binding page.
                    // onResume does not reload that page.
                    Intent intent = new Intent(this, X5WebViewActivity.class);
                    intent.putExtra(WEBURL, "https://www.exampleshop.example/add_mobile_number");
                    startActivity(intent);
                } else {
                    return false;
                }
                // Every matched command is reported as handled.
                return true;
            }
        } else
            return false;
    }

    /**
     * Posts {"card_id": card_id} as JSON to pay_path on the app's base URL. It fills req from the
     * response's sign, prepayid, noncestr, timestamp and partnerid fields and sends it to WeChat.
     * The h5_member flag is set before sending. The final outcome arrives later as a
     * MemberPaySuccessEvent.
     */
    private void getPayInfo(String pay_path, String card_id) {
        String url = "https://www.exampleshop.example" + pay_path;
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("card_id", card_id);

        new NetworkRequest.RequestBuilder().configDefault(HttpClient.postString().mediaType(MediaType.parse("application/json")).content(jsonObject.toString()).url(url)).build().execute(new AuthAwareCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                Log.d("Dev", "e.getMessage()==" + e.getMessage());
            }

            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                Log.d("Dev", "拿到支付信息了");
                JSONObject jsonObject1 = JSONObject.parseObject(response);
                String sign = jsonObject1.getString("sign");
                String prepayid = jsonObject1.getString("prepayid");
                String noncestr = jsonObject1.getString("noncestr");
                String timestamp = jsonObject1.getString("timestamp");
                String partnerid = jsonObject1.getString("partnerid");
                String appid = jsonObject1.getString("appid");
                String packageStr = jsonObject1.getString("package");
                PrefsStore.putBoolean(X5WebViewActivity.this, "h5_member", true);
                genPayReq(sign, prepayid, noncestr, timestamp, partnerid);
                sendPayReq();

            }
        });
    }

    /**
     * Overwrites every field of the shared req created in onCreate. The package value is the fixed
     * "Sign=WXPay".
     */
    private void genPayReq(String sign, String prepayid, String noncestr, String timestamp, String partnerid) {
        req.appId = "YOUR_WECHAT_APP_ID";
        req.packageValue = "Sign=WXPay";
        req.partnerId = partnerid;
        req.prepayId = prepayid;
        req.nonceStr = noncestr;
        req.timeStamp = timestamp;
        req.sign = sign;
    }

    /**
     * Registers the app again right before sending, then hands req to the WeChat client.
     */
    private void sendPayReq() {
        msgApi.registerApp("YOUR_WECHAT_APP_ID");
        msgApi.sendReq(req);
    }

    /**
     * After a successful payment, calls the stored page callback with no arguments, if one was
     * set.
     */
    @Subscribe(priority = 1000, sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(MemberPaySuccessEvent bean) {
        Log.d("Dev", "receive it");
        if (!AppUtils.isEmpty(cb_method)) {
            x5WebView.evaluateJavascript(cb_method + "()", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {

                }
            });
        }
    }

    /**
     * Opens the goods detail screen with the ID passed in the "did" extra.
     */
    private static void gotoGoodsDetails(Context context, String did) {
        Intent intent = new Intent();
        intent.setClass(context, GoodsDetail2Activity.class);
        intent.putExtra("did", did);
        context.startActivity(intent);
    }

    /**
     * Starts MainActivity in a new task. The caller finishes this activity itself.
     */
    private void gotoHome() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Close button found in initWebView. It finishes the activity without walking back through the
     * history.
     */
    private ImageView webview_back;

    /**
     * Destroys the web view and shuts down the Alibc SDK started in onCreate. Unregistering from
     * EventBus stops the sticky events from reaching a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        if (x5WebView != null)
            x5WebView.destroy();
        AlibcTradeSDK.destory();
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onBackPressed() {
        // System back behaves like the back arrow: web history first, then the default close.
        if (x5WebView != null && x5WebView.canGoBack()) {
            x5WebView.goBack();
            return;
        }
        super.onBackPressed();
    }

    /**
     * Starts the Alibc trade SDK asynchronously and only logs the result. A Taobao link opened
     * before it is ready still goes to AlibcTrade.show.
     */
    private void initBcSDk() {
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
}
