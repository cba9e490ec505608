/*
 * WebView used as a banner that loads a home page, intercepts navigation to an in-app scheme URL
 * and reads its query parameters, and serves script files found in the app's jquery assets folder
 * instead of fetching them. A private WebViewClient sends navigation to checkJumpType and resource
 * requests to checkJqueryResources, which matches file names against the asset list read once in
 * init. Touch handling keeps the parent from taking gestures while a finger is down.
 */
package com.valrenia.www.customerview;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.IOException;
import java.io.InputStream;
import java.util.Set;

/**
 * desc: WebView实现广告板
 * 重写WebView的触摸事件，避免与父控件的滑动冲突
 */
public class WebViewBanner extends WebView {

    private static final float BANNER_RATIO = (float) 222/640;  // 默认是高/宽的比例
    private String homeUrl; // 主页地址，不拦截该地址的请求
    /**
     * Names of files under assets/jquery, listed once in init; an empty array when listing fails,
     * so every lookup simply misses.
     */
    private String[] jqueryRes;
    private Context mContext;

    public WebViewBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public WebViewBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WebViewBanner(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        setWebViewClient(new BannerWebViewClient());   // 设置自定义的webviewclient
        setVerticalScrollBarEnabled(false);
        // JavaScript is on so the banner page's scripts run; LOAD_NO_CACHE skips the HTTP cache,
        // and wide viewport with overview mode fits the page width to the view.
        getSettings().setJavaScriptEnabled(true);
        getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        getSettings().setUseWideViewPort(true);
        getSettings().setLoadWithOverviewMode(true);

        try {
            jqueryRes = mContext.getAssets().list("jquery");
        } catch (Exception e) {
            jqueryRes = new String[0];
        }
    }

    /**
     * 解析应用内自定义scheme的跳转链接
     * 注意是以拦截的方式跳转
     * @param url
     * @return 是否拦截该链接
     */
    private boolean checkJumpType(String url) {

        // Returns true only for a URL with the in-app prefix and at least one query parameter, and
        // true tells WebView not to navigate. Each recognised key present is handled in the order
        // below, so one URL can trigger several handlers.
        if (url == null || url.isEmpty()) {
            return false;// 对空地址不进行跳转
        }

        if (!url.startsWith("xhc://xiaohongchun/params")) { // 不是应用内跳转链接则不拦截
            return false;
        }

        // 解析需要跳转的参数
        Uri uri = Uri.parse(url);
        Set<String> keySet = uri.getQueryParameterNames();
        if (keySet == null || keySet.size() == 0) {
            return false;
        }

        // 记录广告点击
        if (keySet.contains("bannerId")&&keySet.contains("sort")){
            String sort = uri.getQueryParameter("sort");
            String bannerId = uri.getQueryParameter("bannerId");
            recordBannerClick(sort, bannerId);
        }

        // 需要跳转至浏览器的
        if (keySet.contains("html")) {
            String html = uri.getQueryParameter("html");
            gotoHtml(html);
        }

        // 跳转至频道
        if (keySet.contains("channelId")) {
            String channelId = uri.getQueryParameter("channelId");
            gotoChannelDetail(channelId);
        }

        // 跳转到活动详情
        if (keySet.contains("activityId")) {
            String activityId = uri.getQueryParameter("activityId");
            gotoActivityDetail(activityId);
        }

        // 跳转到个人界面
        if(keySet.contains("userId")){
            String userId = uri.getQueryParameter("userId");
            gotoPersonalDetail(userId);
        }

        // Reached even when no known key matched, so any prefixed URL with parameters is consumed
        // rather than loaded.
        return true;
    }

    /**
     * 设置主页URL并加载
     * @param homeUrl
     */
    public void setHomeUrl(String homeUrl) {
        // homeUrl is stored before loading so the interceptor already recognises the home page
        // request.
        this.homeUrl = homeUrl;
        loadUrl(homeUrl);// 加载主页
    }


    /**
     * 自定义的WebViewClient
     *
     * 1、shouldOverrideUrlLoading:
     * 拦截应用内跳转链接
     *
     * 2、shouldInterceptRequest:
     * 拦截页面的资源请求，主页地址返回null，其他请求尝试使用本地资源
     */
    private class BannerWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
           return checkJumpType(url);
        }


        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // Null lets WebView load the home page from the network; every other request first
            // tries the local assets. Before setHomeUrl, homeUrl is null and equals returns false
            // for every URL.
            if (url.equals(homeUrl)) return null;

            return checkJqueryResources(url);
        }
    }

    /**
     * 检查是否有本地的jquery资源可以补充
     * @param url jquery工具包的URL
     * @return jquery的本地资源
     */
    private WebResourceResponse checkJqueryResources(String url) {
        String res = getFileNameFromUrl(url);
        if (res == null) return null;

        InputStream inputStream = getLocalJqueryResources(res); // 先从本地拉取静态资源
        if (inputStream == null) {

            inputStream = checkImageCache(url);     // 如果没有，从图片缓存中找找
            if (inputStream == null) return null;
        }
        WebResourceResponse response = new WebResourceResponse("", "", inputStream);
        return response;
    }

    /**
     * 拿到选定url中的文件名
     * @param url
     * @return 文件名
     */
    private String getFileNameFromUrl(String url) {
        if (url == null) return null;

        String[] res = url.split("/");
        if (res == null || res.length == 0) return null;

        return res[res.length - 1];
    }

    /**
     * 从本地的assets下获取jquery的js库
     * @argument: 静态文件的名字
     * @return:  文件输入流
     */
    private InputStream getLocalJqueryResources(String argument) {
        //例如getLocalJqueryResources("jquery.min.js")

        if (argument == null || argument.isEmpty()) return null;

        // Linear scan of the asset list from init; the asset is only opened on an exact name
        // match.
        boolean isTarget = false; // 检测本地是否有res文件
        for (int i = 0; i < jqueryRes.length; i++) {
            if (jqueryRes[i].equals(argument)) {
                isTarget = true;
                break;
            }
        }
        if (isTarget) {  // 如果有，则读取选定的本地res文件
            try {
                return mContext.getAssets().open("jquery/" + argument);
            } catch (IOException e) {
                // A failed open returns null like a missed lookup, so the request goes to the
                // network.
                return null;
            }

        } else {    // 没有配置本地资源，使用网络资源文件
            return null;
        }
    }

    /**
     * 检查一下是否有图片的可缓存
     * @param url
     * @return
     */
    private InputStream checkImageCache(String url) {
        // TODO: 检测图片的缓存
        return null;
    }

    /**
     * 重写WebView的触摸事件，避免父控件拦截滑动
     * @param event
     * @return
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any action other than ACTION_UP asks the parent to stop intercepting, so it can't take
        // over the gesture mid-touch; ACTION_UP hands interception back.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            getParent().requestDisallowInterceptTouchEvent(false);  // 结束触摸操作，使ViewPager可以正常响应左右滑动事件
        } else {
            getParent().requestDisallowInterceptTouchEvent(true);  // 触摸过程中，使ViewPager不干扰子WebView对应的上下左右滑动事件
        }
        return super.onTouchEvent(event);
    }

    /**
     * 前往指定的外部链接
     * @param html
     */
    private void gotoHtml(String html) {
        // TODO: 调转至指定的网页链接
    }

    /**
     * 跳转至指定频道
     * @param channelId
     */
    private void gotoChannelDetail(String channelId) {
        // TODO: 跳转至指定的频道id的频道
    }

    /**
     * 跳转至指定活动
     * @param activityId
     */
    private void gotoActivityDetail(String activityId) {
        // TODO: 跳转至指定的活动id的活动
    }

    /**
     * 跳至指定用户个人界面
     * @param userId
     */
    private void gotoPersonalDetail(String userId) {
        // TODO: 跳转至指定用户的个人界面
    }

    private void gotoTaHome(String userId) {
        //TODO: 跳转到他的个人界面
    }
    private void recordBannerClick(String sort, String bannerId) {
        //TODO: 向服务器将当前点击上传
    }

    private void gotoMyHome() {
        //TODO: 跳转到我的个人界面
    }


}
