/*
 * WebView that configures itself identically from every constructor: cookies accepted, JavaScript
 * on, no caching, wide viewport scaled to fit, UTF-8 text. Its client routes links: one fixed URL
 * pattern goes to JumpRouter, non-web schemes go to the system as a view intent, and .apk links
 * are passed to the ConfirmListener instead of loading. Pages with SSL errors are cancelled.
 */
package com.valrenia.www.customerview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valrenia.www.util.JumpRouter;

public class CustomerWebView extends WebView {

    private Context mContext;

    /**
     * The non-web and .apk branches call this listener, so it needs to be set before pages can
     * follow such links.
     */
    public void setOnConfirmListener(ConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    private ConfirmListener confirmListener;

    public CustomerWebView(Context context) {
        super(context);
        init(context);
    }

    public CustomerWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomerWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        CookieManager.getInstance().setAcceptCookie(true);

        setWebViewClient(new CustomWebViewClient());
        setWebChromeClient(new WebChromeClient());
        setVerticalScrollBarEnabled(false);//取消滚动条
        getSettings().setJavaScriptEnabled(true); //是否支持JS
        getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE); //设置缓存
        getSettings().setUseWideViewPort(true); //将图片调整到适合webView的大小s
        getSettings().setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        getSettings().setDefaultTextEncodingName("UTF-8");//设置默认为utf-8
        getSettings().setJavaScriptCanOpenWindowsAutomatically(true);//支持通过JS打开新窗口

    }

    private class CustomWebViewClient extends WebViewClient {
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                       SslError error) {
            // Cancelling means a page with any certificate error is not shown at all.
            handler.cancel();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Log.d("Bing", "页面加载完的url===" + url);
            // Empty URLs return early, and non-http(s) URLs skip the base call, so only web pages
            // reach WebViewClient's own finish handling.
            if (TextUtils.isEmpty(url)) {
                return;
            }
            if (url.startsWith("http://") || url.startsWith("https://")) {
                super.onPageFinished(view, url);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d("Bing", "当前的url===" + url);
            // Checked first, so a matching https URL goes to JumpRouter rather than loading.
            if (url.contains("https://url.app.example/params?wechat")) {
                JumpRouter.JumpPlatfrom(mContext, url);
                return true;
            }
            if (url != null && !url.isEmpty() && url.startsWith("http://") && url.startsWith("https://")) {
                return true;
            }
            // Any URL without an http or https prefix, such as tel:, is opened with ACTION_VIEW
            // and then onConfirm fires; if either step throws, for example when no app handles the
            // scheme, the URL goes to JumpRouter instead. Both paths report the load as handled.
            if (url != null && !url.isEmpty() && !url.startsWith("http://") && !url.startsWith("https://")) {
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    mContext.startActivity(intent);
                    confirmListener.onConfirm();
                    return true;
                } catch (Exception e) {
                    JumpRouter.JumpPlatfrom(mContext, url);
                    return true;
                }
            }
            if (url.endsWith(".apk")) {
                confirmListener.onTips(url);
                return true;
            }
            return false;

        }
    }

    public interface ConfirmListener {
        void onTips(String url);

        void onConfirm();
    }

}
