/*
 * Routes a link string either to an in-app screen or to an outside action. JumpByUrl hands any
 * string that does not start with BaseUrl to JumpRouter.JumpPlatfrom. Otherwise it parses the
 * string as a Uri, reads jumpType and walks one long if/else chain. That chain mixes exact
 * jumpType tests with substring tests on the whole link, and the first match wins. Many branches
 * call small private helpers that read the static context stored at the start of JumpByUrl, so
 * those helpers only work after that call has set it. Some targets wait for
 * LoginActivity.checkLogin, and the two launchMiniProgram overloads send a mini-program launch
 * request through the WeChat open SDK.
 */
package com.valrenia.www.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.valrenia.www.activity.AddAddressActivity;
import com.valrenia.www.activity.AddressActivity;
import com.valrenia.www.activity.AllCommentNewActivity;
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
import com.valrenia.www.activity.MainActivity;
import com.valrenia.www.activity.MessageActivity;
import com.valrenia.www.activity.MySubscribeActivity;
import com.valrenia.www.activity.OrderDetailActivity;
import com.valrenia.www.activity.OrderDetailAlphaActivity;
import com.valrenia.www.activity.OrderListNewActivity;
import com.valrenia.www.activity.PersonalCenterActivity;
import com.valrenia.www.activity.RedbagActivity;
import com.valrenia.www.activity.SearchActivity;
import com.valrenia.www.activity.SharePurchaseActivity;
import com.valrenia.www.activity.SignActivity;
import com.valrenia.www.activity.WonderPriceActivity;
import com.valrenia.www.activity.materialpublish.SimplePublishActivity;
import com.valrenia.www.activity.x5webview.X5WebViewActivity;


import java.net.URLEncoder;

public class DeepLinkRouter {

    public final static String BaseUrl = "tt://shop.example/params";
    public final static String BaseJumpUrl = "tt://shop.example/params?jumpType=";
    /**
     * Holds the jumpType of the latest JumpByUrl call; it is overwritten on every deep link so no
     * value carries over from one call to the next.
     */
    private static String jump = "";
    /**
     * Set at the start of every JumpByUrl call and read by the private helpers and the login
     * callbacks, so a callback that runs later uses whichever context the most recent call stored.
     */
    private static Context context;
    public static void JumpByUrl(Context mContext, String rawUrl) {
        context = mContext;
        // rawUrl must be non-null, since trim is called on it directly; trimming first lets
        // surrounding whitespace still match the prefix.
        String jumpUrl = rawUrl.trim();
        if (!jumpUrl.startsWith(BaseUrl)) {//不是deeplink就走原流程
            JumpRouter.JumpPlatfrom(context, jumpUrl);
            return;
        }

        Uri uri = Uri.parse(jumpUrl);
        // A missing jumpType becomes the empty string, so the equals tests below can run without a
        // null check and simply match nothing.
        if (uri.getQueryParameter("jumpType") != null) {
            jump = uri.getQueryParameter("jumpType");
        } else {
            jump = "";
        }
        uri.getQueryParameterNames();

        // The test is on the raw text, so track_info anywhere in the link, even inside another
        // value, triggers the store; getQueryParameter then returns null when no parameter has
        // that name.
        if (jumpUrl.contains("track_info")) {
            CheckLoginActivity.track_info = uri.getQueryParameter("track_info");
        }

        if (jump.equals("disclosureDetail")){//爆款详情
            gotoGoodsDetail2(uri.getQueryParameter("did"), uri.getQueryParameter("track_info"));
        } else if (jumpUrl.contains("jd.com")) {//爆款详情
            KeplerHelper.openGoodsByUrlNative(jumpUrl);
        } else if (jump.equals("by_id")) {
            goToPublish(uri.getQueryParameter("id"));
        }else if (jump.equals("orderDetail")) {//订单详情

            // The order screen opens only with a non-empty serial number and a user stored in
            // PrefsStore; otherwise the link is dropped without any message.
            String sn = uri.getQueryParameter(OrderDetailActivity.SN);
            if(TextUtils.isEmpty(sn)){
                return;
            }
            if(PrefsStore.getmUser(context) == null){
                return;
            }
            gotoOrderDetail(sn);

        } else if (jump.equals("orderEvaluation") || jump.equals("mine")) {//评价

        }else if (jump.equals("disclosureList")) {//个人中心
            gotoPersonalCenterActivity();
        }else if (jump.equals("myOrderList")) {//我的订单
            gotoOrderListActivity();
        }else if (jump.equals("footprintList")) {//浏览记录
            gotoFootPrintActivity();
        }else if (jump.equals("collectionList")) {//我的收藏
            gotoCollectListActivity();
        }else if (jump.equals("addressList")) {//收货地址
            gotoAddressActivity();
        } else if (jump.equals("addressEdit")) {//编辑地址
            gotoEditAddressActivity();
        }else if (jump.equals("addressAdd")) {//新建地址
            gotoAddAddressActivity();
        }else if (jump.equals("uploadIDCard")) {//实名认证
            gotoIdCardAddActivity();
        }else if (jump.equals("idcardList")) {//身份证列表
            gotoCardListActivity();
        }


        else if (jumpUrl.contains("qiyu")) {

            gotoService(context);

        } else if (jumpUrl.contains("html") && !TextUtils.isEmpty(uri.getQueryParameter("url"))) {

            // This branch needs both "html" somewhere in the link and a non-empty url parameter;
            // for example "...?jumpType=activityDetail&id=5&url=a.html" opens the web view here,
            // since this test precedes the activityDetail one.
            gotoHtml(context, uri.getQueryParameter("url"));

        } else if (jumpUrl.contains("wechat")) {
            // Copies the wechat parameter to the clipboard before opening the app; context must be
            // an Activity in this branch, or the cast throws ClassCastException.
            String wechat = uri.getQueryParameter("wechat");
            AppUtils.copyText(context,wechat);
            AppUtils.openWechat((Activity) context);
        } else if (jump.equals("activityDetail")) {//活动详情
            gotoTopic(uri.getQueryParameter("id"));
        }
        else if (jump.equals("redbag")) {
            gotoRedbag();
        }
        else if (jump.equals("confirmOrder")) {
            gotoConfirmOrder(uri.getQueryParameter(OrderDetailActivity.SN));
        }
        else if (jumpUrl.contains("makingMoney")) {
            gotoCallNewUser();
        }
        else if (jump.equals("shareOthersBuy")) {
            gotoSharePurChase();
            return;
        }
        else if (jump.equals("articleDetail")) {//文章

            // The web address comes from url_string, not from url as in the html branch above.
            String url = uri.getQueryParameter("url_string");
            Intent intent = new Intent(context, X5WebViewActivity.class);
            intent.putExtra("weburl",url);
            context.startActivity(intent);
        }

        else if (jump.equals("subscribe")) {//我的关注
            // Opening is deferred to the onLogin callback, so the screen starts only once
            // checkLogin reports a logged-in user.
            LoginActivity.checkLogin(context, new LoginActivity.LoginCallback() {
                @Override
                public void onLogin() {
                    Intent intent = new Intent(context,MySubscribeActivity.class);
                    context.startActivity(intent);
                }
            });
        }

        else if (jump.equals("member")) {
            LoginActivity.checkLogin(context, new LoginActivity.LoginCallback() {
                @Override
                public void onLogin() {
                    Intent intent2 = new Intent(context, X5WebViewActivity.class);
                    // Passes the whole deep link itself, not a parameter, as the page address;
                    // jumpUrl is never reassigned, so the anonymous class can capture it.
                    intent2.putExtra("weburl",jumpUrl);
                    context.startActivity(intent2);
                }
            });
        }

        else if (jumpUrl.contains("mp.weixin.qq.com")) {
            // Encodes the entire link so it fits as one url value in the mini-program path; for
            // example ":" becomes "%3A", "/" "%2F", "?" "%3F" and "&" "%26".
            launchMiniProgram(context, "/pages/web_view?url=" + URLEncoder.encode(jumpUrl));
        }
        else if (jump.equals("contact")) {//联系客服
            // Configures QiYuSupport before starting it, unlike the qiyu branch above, which calls
            // gotoService without this step.
            QiYuSupport.initConfig(context);
            QiYuSupport.startQiYuActivity(context, "", "示例商城客服");
        }
        else if (jump.equals("activityVenue")) {//活动专场
            Intent intent2 = new Intent(context, X5WebViewActivity.class);
            intent2.putExtra("weburl",jumpUrl);
            context.startActivity(intent2);
        }
        else if (jump.equals("signin")) {//签到
            goToSign();
        }
        else if (jump.equals("search")) {//搜索
            Intent intent2 = new Intent();
            intent2.setClass(context, SearchActivity.class);
            context.startActivity(intent2);
        }
        else if (jump.equals("home")) {//首页
            Intent intent2 = new Intent(context, MainActivity.class);
            // Starts the main screen with FLAG_ACTIVITY_NEW_TASK and then finishes the current
            // screen, which again requires context to be an Activity.
            intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent2);
            ((Activity) context).finish();
        }
        else if (jump.equals("cabbage")) {//大白菜
            Intent intent2 = new Intent(context, WonderPriceActivity.class);
            context.startActivity(intent2);
         }
        else if (jump.equals("discounts_detail")) {//优惠券详情

            String url = uri.getQueryParameter("url_string");
            Intent intent = new Intent(context, X5WebViewActivity.class);
            intent.putExtra("weburl",url);
            context.startActivity(intent);
        }
        else if (jumpUrl.contains("closeWebView")) {//关闭当前页面
            ((Activity) context).finish();
        }
        else if (jump.equals("message")) {//消息
            Intent intent2 = new Intent(context, MessageActivity.class);
            context.startActivity(intent2);
        }
        else if (jump.equals("comment")) {//所有评论
            // Both values pass through unchecked, so a missing id or type arrives as a null extra.
            String id = uri.getQueryParameter("id");
            String type = uri.getQueryParameter("type");
            Intent intent2 = new Intent(context, AllCommentNewActivity.class);
            intent2.putExtra("e_id",id);
            intent2.putExtra("e_type",type);
            context.startActivity(intent2);
        }
        else if (jumpUrl.contains("bindPhone")) {//绑定手机号码
            Intent intent2 = new Intent(context, X5WebViewActivity.class);
            // Always opens the same fixed page; no parameter of the link is used here.
            intent2.putExtra("weburl", "https://www.shop.example/add_mobile_number");
            context.startActivity(intent2);

        }


    }

    private static void goToSign(){
        Intent intent = new Intent();
        intent.setClass(context, SignActivity.class);
        context.startActivity(intent);
    }

    /**
     * Uses its own context argument, not the static field, and needs a fully qualified class name;
     * if the class is not found, it prints the stack trace and opens nothing.
     */
    public static void jumpByClassName(Context context,String className) {
        Intent intent = new Intent();
        try {
            intent.setClass(context, Class.forName(className));
            context.startActivity(intent);
        }catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

    }

    private static void gotoSharePurChase() {
        Intent intent = new Intent();
        intent.setClass(context, SharePurchaseActivity.class);
        intent.putExtra("", "");
        context.startActivity(intent);
    }

    /**
     * The id query parameter is passed under the key "did", the key the publish screen receives.
     */
    private static void goToPublish(String id) {
        Intent intent = new Intent();
        intent.setClass(context, SimplePublishActivity.class);
        intent.putExtra("did", id);
        context.startActivity(intent);
    }

    private static void gotoConfirmOrder(String sn) {
        Intent intent = new Intent();
        intent.setClass(context, ConfirmOrderActivity.class);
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

    private static void gotoCollectListActivity() {

        // The collect, footprint and order-list helpers all start their screens inside the
        // checkLogin callback, and the other helpers start theirs at once.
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

    /**
     * Opens OrderDetailAlphaActivity but reuses the SN key constant from OrderDetailActivity, and
     * gotoConfirmOrder does the same.
     */
    private static void gotoOrderDetail(String sn) {
        Intent intent = new Intent();
        intent.setClass(context, OrderDetailAlphaActivity.class);
        intent.putExtra(OrderDetailActivity.SN, sn);
        context.startActivity(intent);
    }

    private static void gotoService(Context context) {
        // The context argument shadows the static field, so this uses whatever the caller passes.
        QiYuSupport.startQiYuActivity(context,"","示例商城客服");
    }
    private static void gotoGoodsDetail(String did) {
        Intent intent = new Intent();
        intent.setClass(context, GoodsDetailActivity.class);
        intent.putExtra("did", did);
        context.startActivity(intent);
    }
    private static void gotoGoodsDetail2(String did,String track_info) {
        Intent intent = new Intent();
        intent.setClass(context, GoodsDetail2Activity.class);
        intent.putExtra("did", did);
        intent.putExtra("track_info", track_info);
        context.startActivity(intent);
    }

    private static void gotoHtml(Context context, String url) {
        Intent intent = new Intent(context, X5WebViewActivity.class);
        intent.putExtra("weburl",url);
        context.startActivity(intent);
    }

    private static void gotoTopic(String did) {
        Intent intent = new Intent();
        intent.setClass(context, GoodsTopicActivity.class);
        intent.putExtra(GoodsTopicActivity.TOPICID, did);
        context.startActivity(intent);
    }

    private static void gotoCallNewUser() {
        Intent intent = new Intent();
        intent.setClass(context, CallNewUserActivity.class);
        context.startActivity(intent);

    }

    /**
     * Builds the path from two raw values; for example gdid "12" and burst_num "3" give
     * "pages/disclosure/main?gdid=12&burst_num=3". The values are not encoded, and a null one is
     * written as "null".
     */
    public static void launchMiniProgram(Context context, String gdid, String burst_num) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = "YOUR_MINI_PROGRAM_ID";
        req.path = String.format("pages/disclosure/main?gdid=%s&burst_num=%s",gdid,burst_num);
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
        api.sendReq(req);
    }
    /**
     * Sends the given path unchanged, so the caller must have encoded any query values already, as
     * the mp.weixin.qq.com branch does.
     */
    public static void launchMiniProgram(Context context, String path) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = "YOUR_MINI_PROGRAM_ID";
        req.path = path;
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
        api.sendReq(req);
    }

}
