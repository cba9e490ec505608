/*
 * Routes an incoming link string to an app screen, a web view, a WeChat mini program or the Kepler
 * SDK helper. JumpPlatfrom parses the URL and reads its jumpType query parameter, which is empty
 * when absent. It then walks one if/else chain in which jumpType equality tests are mixed with raw
 * substring tests on the whole URL, so the first match in source order wins. The context is kept
 * in a static field that the private goto helpers and the login callbacks read later, so
 * JumpPlatfrom must run before any of them, and a later call replaces the context that pending
 * callbacks will use. URLs that match no test fall through to one of two web view screens.
 */
package com.valrenia.www.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.valrenia.www.activity.AddAddressActivity;
import com.valrenia.www.activity.AddressActivity;
import com.valrenia.www.activity.CallNewUserActivity;
import com.valrenia.www.activity.CheckLoginActivity;
import com.valrenia.www.activity.CollectActivity;
import com.valrenia.www.activity.ConfirmOrderActivity;
import com.valrenia.www.activity.FootPrintActivity;
import com.valrenia.www.activity.GoodsDetail2Activity;
import com.valrenia.www.activity.GoodsDetailActivity;
import com.valrenia.www.activity.GoodsTopicActivity;
import com.valrenia.www.activity.IdCardADDActivity;
import com.valrenia.www.activity.LoginActivity;
import com.valrenia.www.activity.MySubscribeActivity;
import com.valrenia.www.activity.NotificationSettingActivity;
import com.valrenia.www.activity.OrderDetailActivity;
import com.valrenia.www.activity.OrderDetailAlphaActivity;
import com.valrenia.www.activity.OrderListNewActivity;
import com.valrenia.www.activity.PersonalCenterActivity;
import com.valrenia.www.activity.RedbagActivity;
import com.valrenia.www.activity.SharePurchaseActivity;
import com.valrenia.www.activity.materialpublish.SimplePublishActivity;
import com.valrenia.www.activity.x5webview.ThirdWebViewActivity;
import com.valrenia.www.activity.x5webview.X5WebViewActivity;

import java.net.URLEncoder;

public class JumpRouter {
    /**
     * Assigned only at the start of JumpPlatfrom and never cleared, so it holds the last caller's
     * context, possibly the new-task wrapper, until the next call.
     */
    private static Context context;
    /**
     * Prefix for building routable links: appending redbag gives a URL whose jumpType parameter is
     * redbag, and that URL passes every earlier substring test without matching, so JumpPlatfrom
     * sends it to gotoRedbag.
     */
    public static final String BaseUrl = "https://url.examplemall.example/?jumpType=";
    /**
     * Reassigned on every JumpPlatfrom call, so the chain never sees a type left over from an
     * earlier link.
     */
    private static String jumpType = "";

    public static void JumpPlatfrom(Context context, String url) {
        if (!(context instanceof Activity)) {
            // The launch link comes with the application context, which can start a screen only
            // in a new task.
            context = new ContextWrapper(context) {
                @Override
                public void startActivity(Intent intent) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    super.startActivity(intent);
                }
            };
        }
        // The helpers below read this static field rather than a parameter, so it must be set
        // before any branch runs.
        JumpRouter.context = context;
        Uri uri = Uri.parse(url);
        // Only when both checks hold does jumpType take the decoded value; otherwise it is the
        // empty string, which no equals test below matches.
        if(url.contains("jumpType") && uri.getQueryParameter("jumpType") != null){
            jumpType = uri.getQueryParameter("jumpType");
        }else{
            jumpType = "";
        }
        uri.getQueryParameterNames();
        // Runs for any link that contains track_info anywhere in its text, storing the query value
        // in a static field of CheckLoginActivity before routing; the value is null when the text
        // appears only outside the query.
        if(url.contains("track_info")){
            CheckLoginActivity.track_info =  uri.getQueryParameter("track_info");
        }
        // Saving the share code does not end the method: the chain below still runs, and since no
        // branch tests share_code, the link goes to whichever substring or fallback test it
        // matches.
        if (jumpType.equals("share_code")) {
            PrefsStore.putString(context, "mini_program", uri.getQueryParameter("share_code"));
        }
        // Order matters: disclosureDetail is tested before the jd.com substring, and substring
        // tests such as mine, qiyu, wechat and notificationSetting sit between the jumpType tests,
        // so a link whose text contains one of them stops at that branch before any later jumpType
        // value is compared.
        if (jumpType.equals("disclosureDetail")) {
            gotoGoodsDetail2(uri.getQueryParameter("did"), uri.getQueryParameter("track_info"));
        } else if (url.contains("jd.com")) {
            KeplerHelper.openGoodsByUrlNative(url);
        } else if (jumpType.equals("by_id")) {
            goToPublish(uri.getQueryParameter("id"));
        } else if (jumpType.equals("orderDetail")) {//跳转订单详情
            String order_sn = uri.getQueryParameter(OrderDetailActivity.SN);//订单详情传参
            // With no order number, or no stored user, the link is dropped and nothing opens.
            if (TextUtils.isEmpty(order_sn) || PrefsStore.getmUser(JumpRouter.context) == null) {
                return;
            }
            gotoOrderDetail(order_sn);
        } else if (jumpType.equals("orderEvaluation")) {//跳转订单评价

        } else if (url.contains("mine")) {
            // 个人中心
        } else if (jumpType.equals("disclosureList")) {
            gotoPersonalCenterActivity();
        } else if (jumpType.equals("myOrderList")) {
            gotoOrderListActivity();
        } else if (jumpType.equals("footprintList")) {
            gotoFootPrintActivity();
        } else if (jumpType.equals("collectionList")) {
            gotoCollectListActivity();
        } else if (jumpType.equals("addressList")) {
            gotoAddressActivity();
        } else if(jumpType.equals("addressEdit")){
            gotoEditAddressActivity();
        } else if(jumpType.equals("addressAdd")){
            gotoAddAddressActivity();
        } else if(jumpType.equals("uploadIDCard")){
            gotoIdCardAddActivity();
        } else if(jumpType.equals("idcardList")){
            gotoCardListActivity();
        }
        else if (url.contains("qiyu")) {
            gotoService(context);
        } else if (jumpType.equals("html")) {
            gotoHtml(context, uri.getQueryParameter("url"));
        } else if (url.contains("wechat")) {
            // Copies the wechat parameter value to the clipboard and then opens WeChat so the user
            // can paste it; a missing parameter passes null to copyText.
            String num = uri.getQueryParameter("wechat");
            AppUtils.copyText(JumpRouter.context, num);
            AppUtils.openWechat(JumpRouter.context);
        } else if (jumpType.equals("activityDetail")) {//专题
            gotoTopic(uri.getQueryParameter("id"));
        } else if (jumpType.equals("redbag")) {//领取红包
            gotoRedbag();
        } else if (jumpType.equals("confirmOrder")) {//购买
            gotoConfirmOrder(uri.getQueryParameter(OrderDetailActivity.SN));
        } else if (jumpType.equals("makingMoney")) {//赚钱
            gotoCallNewUser();
        }else if (jumpType.equals("shareOthersBuy")) {//分享购买
            gotoSharePurChase();
        }else if (jumpType.equals("articleDetail")) {//文章详情
            String weburl = uri.getQueryParameter("url_string");
            Intent intent = new Intent(context, X5WebViewActivity.class);
            intent.putExtra("weburl", weburl);
            context.startActivity(intent);
        }else if (jumpType.equals("subscribe")) {//我的关注
            // The screen opens only from the login callback, and that callback reads
            // JumpRouter.context when it fires, not the context passed here.
            LoginActivity.checkLogin(context, new LoginActivity.LoginCallback() {
                @Override
                public void onLogin() {
                    Intent intent = new Intent(JumpRouter.context, MySubscribeActivity.class);
                    JumpRouter.context.startActivity(intent);
                }
            });
        } else if (jumpType.equals("member")) {//会员
            LoginActivity.checkLogin(JumpRouter.context, new LoginActivity.LoginCallback() {
                @Override
                public void onLogin() {
                    Intent intent = new Intent(JumpRouter.context, X5WebViewActivity.class);
                    // The whole original link, not a url parameter, is loaded in the web view.
                    intent.putExtra("weburl", url);
                    JumpRouter.context.startActivity(intent);
                }
            });
        }else if (url.contains("mp.weixin.qq.com")) { //微信小程序链接处理
            String weburl = "/pages/web_view?url="+ URLEncoder.encode(url);
            launchMiniProgram(context,weburl);
        }else if (url.contains("notificationSetting")) { //通知设置
            gotoNotificationSetting();
        }else if (jumpType.equals("tao_detail")) {//淘寶商品详情
            // Uri.decode turns every percent escape in the whole link back into characters, e.g.
            // %3D becomes =, before the link is handed to the web view.
            String weburl = Uri.decode(url);
            Intent intent = new Intent(context, X5WebViewActivity.class);
            intent.putExtra("weburl", weburl);
            context.startActivity(intent);
        }else if (url.matches("https?://[^/?#@]*\\.example(:\\d*)?([/?#].*)?")) {
            // The app's own pages (its hosts are all named *.example) open in the in-app browser.
            Intent intent = new Intent(context, X5WebViewActivity.class);
            intent.putExtra("weburl", url);
            context.startActivity(intent);
        }else {
            // Anything that matched no earlier test, including links with an empty jumpType, opens
            // in the third-party web view with the raw URL.
            Intent intent = new Intent(context, ThirdWebViewActivity.class);
            intent.putExtra("weburl", url);
            context.startActivity(intent);
        }
    }

    private static void gotoNotificationSetting() {
        Intent intent = new Intent();
        intent.setClass(context, NotificationSettingActivity.class);
        context.startActivity(intent);
    }

    private static void gotoSharePurChase() {
        Intent intent = new Intent();
        intent.setClass(context, SharePurchaseActivity.class);
        intent.putExtra("","");
        context.startActivity(intent);
    }

    private static void goToPublish(String id) {
        Intent intent = new Intent();
        intent.setClass(context, SimplePublishActivity.class);
        intent.putExtra("did", id);
        context.startActivity(intent);
    }

    private static void gotoConfirmOrder(String sn) {
        Intent intent = new Intent();
        intent.setClass(context, ConfirmOrderActivity.class);
        // The order number goes under OrderDetailActivity.SN, the same name JumpPlatfrom read it
        // from in the query.
        intent.putExtra(OrderDetailActivity.SN, sn);
        context.startActivity(intent);
    }

    private static void gotoRedbag() {
        Intent intent = new Intent(context, RedbagActivity.class);
        context.startActivity(intent);
    }
    private static void gotoCardListActivity() {
    }
    private static void gotoIdCardAddActivity() {
        Intent intent = new Intent(context, IdCardADDActivity.class);
        context.startActivity(intent);
    }

    private static void gotoAddAddressActivity() {
        Intent intent = new Intent(context, AddAddressActivity.class);
        context.startActivity(intent);
    }

    private static void gotoEditAddressActivity() {
    }

    private static void gotoAddressActivity() {
        Intent intent = new Intent(context, AddressActivity.class);
        context.startActivity(intent);
    }

    /**
     * This helper and the next two open their screens only from the login callback, using the
     * static context current at that moment.
     */
    private static void gotoCollectListActivity() {
        LoginActivity.checkLogin(context, new LoginActivity.LoginCallback() {
            @Override
            public void onLogin() {
                Intent intent = new Intent();
                intent.setClass(context, CollectActivity.class);
                context.startActivity(intent);
            }
        });
    }

    private static void gotoFootPrintActivity() {
        LoginActivity.checkLogin(context, new LoginActivity.LoginCallback() {
            @Override
            public void onLogin() {
                Intent intent = new Intent();
                intent.setClass(context, FootPrintActivity.class);
                context.startActivity(intent);
            }
        });
    }

    private static void gotoOrderListActivity() {
        LoginActivity.checkLogin(context, new LoginActivity.LoginCallback() {
            @Override
            public void onLogin() {
                Intent intent = new Intent(context, OrderListNewActivity.class);
                context.startActivity(intent);
            }
        });
    }

    private static void gotoPersonalCenterActivity() {
        Intent intent = new Intent(context, PersonalCenterActivity.class);
        context.startActivity(intent);
    }

    private static void gotoOrderDetail(String sn) {
        Intent intent = new Intent();
        intent.setClass(context, OrderDetailAlphaActivity.class);
        // The order detail screen gets the number under the same SN key that the link used.
        intent.putExtra(OrderDetailActivity.SN, sn);
        context.startActivity(intent);
    }

    /**
     * Uses the passed context, which for a non-activity caller is the wrapper that adds
     * FLAG_ACTIVITY_NEW_TASK.
     */
    private static void gotoService(Context context) {
        QiYuSupport.startQiYuActivity(context, "", "示例商城客服");
    }

    private static void gotoGoodsDetail(String did) {
        Intent intent = new Intent();
        intent.setClass(context, GoodsDetailActivity.class);
        intent.putExtra("did", did);
        context.startActivity(intent);
    }

    /**
     * Forwards both the id and the track_info from the link; either is null when its parameter is
     * absent.
     */
    private static void gotoGoodsDetail2(String did, String track_info) {
        Intent intent = new Intent();
        intent.setClass(context, GoodsDetail2Activity.class);
        intent.putExtra("did", did);
        intent.putExtra("track_info", track_info);
        context.startActivity(intent);
    }

    private static void gotoHtml(Context context, String url) {
        // The url argument is the link's url query value, so it is null when that parameter is
        // missing.
        Intent intent = new Intent(context, X5WebViewActivity.class);
        intent.putExtra("weburl", url);
        context.startActivity(intent);
    }
    private static void gotoTopic(String topic) {
        Intent intent = new Intent();
        intent.setClass(context, GoodsTopicActivity.class);
        // The topic id is passed under GoodsTopicActivity.TOPICID.
        intent.putExtra(GoodsTopicActivity.TOPICID, topic);
        context.startActivity(intent);
    }
    private static void gotoCallNewUser() {
        Intent intent = new Intent();
        intent.setClass(context, CallNewUserActivity.class);
        context.startActivity(intent);
    }

    //详情页面启动 小程序
    public static void launchMiniProgram(Context context, String gdid, String burst_num){
        // A new API object is created on each call, and sendReq hands the launch request, set to
        // the released build, to WeChat.
        IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = "YOUR_MINI_PROGRAM_ID"; // 填小程序原始id
        // String.format inserts the arguments without encoding, e.g. gdid 12 and burst_num 3 give
        // pages/disclosure/main?gdid=12&burst_num=3; a null argument becomes the text null.
        req.path = String.format("pages/disclosure/main?gdid=%s&burst_num=%s", gdid, burst_num);                  ////拉起小程序页面的可带参路径，不填默认拉起小程序首页
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
        api.sendReq(req);
    }

    //启动小程序
    public static void launchMiniProgram(Context context, String path) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = "YOUR_MINI_PROGRAM_ID"; // 填小程序原始id
        // Unlike the other overload, the path is used as given, so JumpPlatfrom's
        // /pages/web_view?url=... path reaches the mini program unchanged.
        req.path = path;                  ////拉起小程序页面的可带参路径，不填默认拉起小程序首页
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
        api.sendReq(req);
    }
}
