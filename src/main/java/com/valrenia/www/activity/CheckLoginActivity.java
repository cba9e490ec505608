/*
 * Base activity that adds sharing to WeChat friends, the WeChat timeline, QQ, Qzone and Weibo,
 * plus a report popup that needs a logged-in user. onCreate registers the WeChat, QQ and Weibo SDK
 * handles that the share methods use later, and onResume/onPause report page views to the
 * analytics services. A caller stores a ShareAccounts through an openShareSheet variant or
 * shareWX, and a channel tap reaches onSnsClick, which runs the matching share method on that
 * stored entity. WeChat and Weibo sends run on worker threads that download a thumbnail first. QQ
 * results come back through onActivityResult into qqShareListener, and Weibo results through
 * onNewIntent into the WbShareCallback methods.
 */
package com.valrenia.www.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import okhttp3.Call;
import okhttp3.MediaType;

import cn.magicwindow.Session;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.sdk.android.man.MANService;
import com.alibaba.sdk.android.man.MANServiceProvider;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.tencent.connect.common.Constants;
import com.tencent.connect.share.QQShare;
import com.tencent.connect.share.QzoneShare;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.valrenia.http.HttpClient;
import com.valrenia.http.builder.PostStringBuilder;
import com.valrenia.www.BaseApplication;
import com.valrenia.www.R;
import com.valrenia.www.customerview.BitmapUtils2;
import com.valrenia.www.customerview.dialog.CommonDialog;
import com.valrenia.www.customerview.popup.InformPopup;
import com.valrenia.www.share.ShareAccounts;
import com.valrenia.www.model.InformItem;
import com.valrenia.www.model.ReportRequest;
import com.valrenia.www.adapter.InformAdapter;
import com.valrenia.www.network.AuthAwareCallback;
import com.valrenia.www.network.NetworkRequest.RequestBuilder;
import com.valrenia.www.popup.ShareSheet;
import com.valrenia.www.util.AppManager;
import com.valrenia.www.util.AppUtils;
import com.valrenia.www.util.PrefsStore;
import com.valrenia.www.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 用户操作的时候需要检查是否登录
 */

public class CheckLoginActivity extends AppCompatActivity implements ShareSheet.OnShareSnsClickListener, WbShareCallback {
    /**
     * WeChat handle created in onCreate; onSnsClick uses it for the install checks and the share
     * threads use it to send. WXLogin uses BaseApplication.iwxapi instead.
     */
    public IWXAPI api;
    /**
     * Static, so every instance shares these two values; onResume sends whatever was last assigned
     * as the page properties of each activity that resumes afterwards.
     */
    public static String track_info = "";
    public static String goods_id = "";
    public static final String TRACK_INFO = "track_info";
    public static final String GOODS_ID = "goods_id";
    /**
     * Channel codes that the share sheet passes to onSnsClick; they must equal that switch's case
     * labels.
     */
    public static final int WECHAT = 0;// 微信好友
    public static final int TIMELINE = 1;// 微信朋友圈
    public static final int QQ = 2;// QQ好友
    public static final int QZONE = 3;// QQ空间
    public static final int WEIBO = 4;// 微博
    public static final int INFORM = 5;// 举报
    public Activity activity;

    /**
     * Every openShareSheet variant and shareWX set this before onSnsClick reads it; the share
     * threads read it later, so replacing it while a thread runs changes what that thread sends.
     */
    private ShareAccounts shareEntity;
    /**
     * Only openShareSheet(ShareAccounts, String) assigns this; report sends it as the id of the
     * reported item, and the other variants leave any earlier value in place.
     */
    private String did;
    /**
     * Most recently opened sheet; the report popup's dismiss listener closes it.
     */
    ShareSheet sheet = null;
    private Tencent mTencent;

    protected static final int API_REFRESH = 0;
    protected static final int API_LOADMORE = 1;
    private String[] name, id;
    private InformAdapter adapter;
    /**
     * Index of the checked reason in the report list; it starts at 0 to match the first item,
     * which is created selected. report maps it to report_type, and it keeps its value between
     * shows because the popup is reused.
     */
    private int selectedPos = 0;
    private String reportReason;
    /**
     * Built on the first inform call and reused afterwards, so the list, adapter and checked
     * reason carry over to the next show.
     */
    private InformPopup informPop;

    /**
     * Weibo share handler; shareSina sends through it and onNewIntent passes result intents back
     * to it.
     */
    private WbShareHandler shareHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_login);
        // The app must be registered with the WeChat handle before the share threads call sendReq
        // on it.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        api.registerApp("YOUR_WECHAT_APP_ID");
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
        // Pairs with the removeActivity call in finish, so AppManager tracks this activity while
        // it is open.
        AppManager.getAppManager().addActivity(this);
        // WbSdk.install runs before the WbShareHandler is created and registered just below, which
        // keeps the SDK set up before the handler is used.
        WbSdk.install(this, new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "http://sns.whalecloud.com/sina2/callback",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write"));
        shareHandler = new WbShareHandler(this);
        shareHandler.registerApp();
        // The progress colour is given as an ARGB int.
        shareHandler.setProgressColor(0xff33b5e5);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each analytics start here has a matching stop in onPause.
        Session.onResume(this);

        Map<String, String> properties = new HashMap<String, String>();
        properties.put(TRACK_INFO, track_info);
        properties.put(GOODS_ID, goods_id);

        MANService manService = MANServiceProvider.getService();
        manService.getMANPageHitHelper().pageAppear(this);
        manService.getMANPageHitHelper().updatePageProperties(properties);

        MobclickAgent.onResume(this);

        // Records the short class name. Everything after the last dot is kept, so
        // "activity.GoodsActivity" becomes "GoodsActivity"; with no dot, lastIndexOf gives -1, the
        // substring starts at 0 and the whole name is kept.
        PrefsStore.addActivityToStatck(getLocalClassName().substring(getLocalClassName().lastIndexOf(".") + 1));
    }

    @Override
    protected void onPause() {
        super.onPause();
        Session.onPause(this);
        MANServiceProvider.getService().getMANPageHitHelper().pageDisAppear(this);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Weibo returns its share result as a new intent to this activity; doResultIntent turns it
        // into the onWbShare callbacks below.
        shareHandler.doResultIntent(intent, this);
    }

    @Override
    public void finish() {
        super.finish();
        AppManager.getAppManager().removeActivity(this);
    }

    /**
     * 微信登录
     */
    public void WXLogin() {
        // Login checks the application-wide WeChat handle rather than the api field. The scope
        // asks for user info, and WeChat sends the state back with its reply.
        if (isWXAppInstalledAndSupported()) {
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk_demo_test";
            BaseApplication.iwxapi.sendReq(req);
        } else {
            ToastUtil.showAtCenter(this, "还没有安装微信客户端", 0);
        }
    }

    /**
     * 判断微信是否安装
     */
    private boolean isWXAppInstalledAndSupported() {
        return BaseApplication.iwxapi.isWXAppInstalled();
    }

    /**
     * 显示分享面板
     */
    public void openShareSheet(ShareAccounts shareEntity) {
        this.shareEntity = shareEntity;
        // The sheet is raised by the navigation bar height when the device has one, so it sits
        // above the bar; otherwise the offset stays 0.
        int height = 0;
        if (AppUtils.checkDeviceHasNavigationBar(this)) {
            height = AppUtils.getBottomStatusHeight(this);
        }
        View rootview = getWindow().getDecorView();
        sheet = new ShareSheet(this);
        sheet.setOnShareSnsClickListener(this);
        sheet.showAtLocation(rootview, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,  height);
    }

    /**
     * 按场景显示分享面板，scene为1时只显示微信渠道
     */
    public void openShareSheetByScene(ShareAccounts shareEntity,int scene){
        this.shareEntity = shareEntity;
        int height = 0;
        if (AppUtils.checkDeviceHasNavigationBar(this)) {
            height = AppUtils.getBottomStatusHeight(this);
        }
        View rootview = getWindow().getDecorView();
        sheet = new ShareSheet(this);
        // Scene 1 reduces the sheet to the WeChat channels; any other value shows the full sheet.
        if (scene == 1) {
            sheet.wxEcology();
        }
        sheet.setOnShareSnsClickListener(this);
        sheet.showAtLocation(rootview, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,  height);
    }
    /**
     * 显示分享面板
     */
    public void openShareSheet(ShareAccounts shareEntity,boolean flag) {
        this.shareEntity = shareEntity;
        int height = 0;
        if (AppUtils.checkDeviceHasNavigationBar(this)) {
            height = AppUtils.getBottomStatusHeight(this);
        }
        View rootview = getWindow().getDecorView();
        sheet = new ShareSheet(this);
        // The flag is passed to hideReport, which controls whether the sheet offers the report
        // entry.
        sheet.hideReport(flag);
        sheet.setOnShareSnsClickListener(this);
        sheet.showAtLocation(rootview, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,  height);
    }

    /**
     * 分享微信
     * @param shareEntity
     */
    public void shareWX(ShareAccounts shareEntity){
        this.shareEntity = shareEntity;
        // Skips the sheet and runs the WeChat friend path directly, with the same install check
        // and server call.
        onSnsClick(WECHAT);
    }

    /**
     * 显示分享面板
     */
    public void openShareSheet(ShareAccounts shareEntity, String did) {
        this.shareEntity = shareEntity;
        this.did = did;
        int height = 0;
        if (AppUtils.checkDeviceHasNavigationBar(this)) {
            height = AppUtils.getBottomStatusHeight(this);
        }
        View rootview = getWindow().getDecorView();
        sheet = new ShareSheet(this);
        sheet.setOnShareSnsClickListener(this);
        sheet.showAtLocation(rootview, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,  height);
    }
    /**
     * 分享渠道
     *
     * @param which
     */
    @Override
    public void onSnsClick(int which) {
        // Called from the sheet through OnShareSnsClickListener, and directly by shareWX.
        switch (which) {
            case WECHAT:
                if (api.isWXAppInstalled()) {
                    // The type and id are saved to preferences, and shareSuc reads them back just
                    // below; they also stay stored after this call.
                    PrefsStore.putString(this, "share_type", shareEntity.wechatEntity.shareType);
                    PrefsStore.putString(this, "share_id", shareEntity.wechatEntity.shareId);
                    shareWechat();
                } else {
                    ToastUtil.showAtCenter(this, "请先安装微信客户端");
                }
                // The server is told about the share only when a user is stored, and the call is
                // made right after the share is dispatched, without waiting for WeChat's result.
                if (PrefsStore.getmUser(this)!=null) {
                    shareSuc(PrefsStore.getString(this, "share_type", ""), PrefsStore.getString(this, "share_id", ""));
                }
                break;
            case TIMELINE:
                if (api.isWXAppInstalled()) {
                    PrefsStore.putString(this, "share_type", shareEntity.wechatEntity.shareType);
                    PrefsStore.putString(this, "share_id", shareEntity.wechatEntity.shareId);
                    shareTimeLine();
                } else {
                    ToastUtil.showAtCenter(this, "请先安装微信客户端");
                }
                if (PrefsStore.getmUser(this)!=null) {
                    shareSuc(PrefsStore.getString(this, "share_type", ""), PrefsStore.getString(this, "share_id", ""));
                }
                break;
            case QQ:
                // QQ and Qzone share one method, which branches on the channel code.
                shareQQ(QQ);
                break;
            case QZONE:
                shareQQ(QZONE);
                break;
            case WEIBO:
                shareSina();
                break;
            case INFORM:
                // Reporting needs login; inform runs from the callback passed to
                // LoginActivity.checkLogin.
                LoginActivity.checkLogin(this, new LoginActivity.LoginCallback() {
                    @Override
                    public void onLogin() {

                        inform();
                    }
                });
                break;
        }
    }

    /**
     * Builds a JSON body from the share type, the id and the share_code saved in preferences, and
     * posts it to the share_inc endpoint. entity_id is added only when the id is non-empty: type
     * "goods" with id "" sends only type and share_code. The response gets only the base
     * AuthAwareCallback handling.
     */
    private void shareSuc(String shareType, String id) {

        String share_code = PrefsStore.getString(this, "share_code", "");
        JSONObject jsonObject = new JSONObject();
        PostStringBuilder builder;
        if (!"".equals(id)) {
            jsonObject.put("type", shareType);
            jsonObject.put("entity_id", id);
            jsonObject.put("share_code", share_code);
            builder =  HttpClient.postString()
                    .content(jsonObject.toString())
                    .mediaType(MediaType.parse("application/json; charset=utf-8"));

        } else {
            jsonObject.put("type", shareType);
            jsonObject.put("share_code", share_code);
            builder =  HttpClient.postString()
                    .content(jsonObject.toString())
                    .mediaType(MediaType.parse("application/json; charset=utf-8"));
        }

        new RequestBuilder()
                .configDefault(builder.url("https://www.shop.example/lsj/v1/union/share_inc"))
                .build()
                .execute(new AuthAwareCallback() {
                    @Override
                    public void onResponse(String s, int i) {
                        super.onResponse(s, i);

                    }
                });
    }

    /**
     * 举报弹框
     */
    public void inform() {
        // The popup view, its list and its listeners are built only on the first call; later calls
        // only show it again.
        if (informPop == null) {
            //创建PopupWindow所要显示的布局
            final View view = LayoutInflater.from(this).inflate(R.layout.pop_inform, null);
            View cancle = view.findViewById(R.id.cancle);
            cancle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    informPop.dismiss();
                }
            });
            View confirm = view.findViewById(R.id.confirm);
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Confirm sends the report but leaves the popup open; report closes it only
                    // when a response arrives.
                    report();

                }
            });

            // The four reasons are in the order that report maps to codes 1 to 4; the first starts
            // checked to match selectedPos 0.
            ArrayList<InformItem> datas = new ArrayList<>();

            InformItem informItem = new InformItem(true, "虚假信息");
            InformItem informItem1 = new InformItem(false, "已经涨价");
            InformItem informItem2 = new InformItem(false, "已售罄");
            InformItem informItem3 = new InformItem(false, "其他");

            datas.add(informItem);
            datas.add(informItem1);
            datas.add(informItem2);
            datas.add(informItem3);

            final ListView listView = (ListView) view.findViewById(R.id.list_view);
            adapter = new InformAdapter(this, datas);

            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Tapping the row that is already checked does nothing. Otherwise the check
                    // moves: with row 0 checked, tapping row 2 sets item 2, clears item 0, stores
                    // 2 and redraws the list.
                    if (selectedPos == position) return;
                    datas.get(position).setSelected(true);
                    datas.get(selectedPos).setSelected(false);
                    selectedPos = position;
                    adapter.notifyDataSetChanged();
                }
            });

            //创建并显示popWindow
            int width = AppUtils.getScreenWidth(this);
            // The popup is 80% as tall as the screen is wide, e.g. 1080 px wide gives 864 px.
            int height = (int) (width * 0.8);

            informPop = new InformPopup(this, view, width, height);
            informPop.setAnimationStyle(R.style.pop_bottom_anim_style);
            // Closing the report popup also closes the share sheet, so that ending the report ends
            // the whole share flow.
            informPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    sheet.dismiss();

                }
            });

        }
        informPop.showAtLocation(CheckLoginActivity.this.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    public void report() {
        ReportRequest reportRequest = new ReportRequest();
        reportRequest.did = did;
        // Positions 0 to 3 map to report_type "1" to "4". Only "其他" also sends free text, read
        // from the EditText in the adapter's view for that row.
        if (selectedPos == 0) {
            reportRequest.report_type = "1";//虚假信息
        } else if (selectedPos == 1) {
            reportRequest.report_type = "2";//已经涨价
        } else if (selectedPos == 2) {
            reportRequest.report_type = "3";//已售罄
        } else if (selectedPos == 3) {
            reportRequest.report_type = "4";//其他
            EditText editText = (EditText) adapter.getOtherItemView().findViewById(R.id.edit);
            reportRequest.report_reason = editText.getText().toString();
        }

        // The body is ReportRequest.toString(), posted with a JSON media type to the report
        // endpoint.
        new RequestBuilder()
                .configDefault(HttpClient.postString()
                        .mediaType(MediaType.parse("application/json"))
                        .content(reportRequest.toString())
                        .url("https://www.shop.example/lsj/v3/disclosure/report"))
                .build()
                .execute(new AuthAwareCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        super.onResponse(response, id);
                        // The popup closes only on a response; onError just logs and leaves it
                        // open.
                        informPop.dismiss();
                        Log.d("123", "response" + response.toString());
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        super.onError(call, e, id);
                        Log.d("123", "e.msg==" + e.getMessage());


                    }
                });
    }

    /**
     * 分享到微信好友
     */
    public void shareWechat() {
        // A worker thread is needed because the thumbnail is downloaded over the network, which
        // Android does not allow on the main thread; the WeChat request is sent from this same
        // thread.
        new Thread() {
            @Override
            public void run() {
                super.run();
                WXMediaMessage msg = null;

                // An empty shareMineURL gives a plain webpage card; otherwise a mini-program card
                // is built, with the webpage URL kept as the link for clients that cannot open
                // mini programs.
                if (TextUtils.isEmpty(shareEntity.wechatEntity.shareMineURL)) {
                    //web页面分享消息
                    WXWebpageObject webpage = new WXWebpageObject();
                    webpage.webpageUrl = shareEntity.wechatEntity.shareWebPage;//分享跳转的url地址
                    msg = new WXMediaMessage(webpage);
                    msg.title = shareEntity.wechatEntity.shareTitle;//分享的标题
                    msg.description = shareEntity.wechatEntity.shareDesc;//分享描述
                } else {//小程序分享
                    //小程序分享消息
                    WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
                    miniProgramObj.webpageUrl = shareEntity.wechatEntity.shareWebPage; // 兼容低版本的网页链接
                    miniProgramObj.userName = "YOUR_MINI_PROGRAM_ID"; // 小程序原始id
                    miniProgramObj.path = shareEntity.wechatEntity.shareMineURL;//小程序显示页面路径
                    if ("release".equals("debug")){
                        miniProgramObj.miniprogramType = WXMiniProgramObject.MINIPROGRAM_TYPE_TEST;
                    }
                    msg = new WXMediaMessage(miniProgramObj);
                    msg.title = shareEntity.wechatEntity.shareTitle;//分享的标题
                    msg.description = shareEntity.wechatEntity.shareDesc;//分享描述
                }

                Bitmap bitmap = null;
                byte[] thumbData = null;
                // Connect and read each time out after 5 seconds. Any failure is swallowed and
                // leaves thumbData null, which selects the launcher-icon thumbnail below.
                try {
                    URL imgUrl = new URL(shareEntity.wechatEntity.sharePic);
                    HttpURLConnection conn = (HttpURLConnection) imgUrl
                            .openConnection();
                    conn.setConnectTimeout(5 * 1000);
                    conn.setReadTimeout(5 * 1000);
                    conn.setRequestMethod("GET");
                    conn.setUseCaches(false);
                    conn.connect();
                    InputStream is = conn.getInputStream();
                    thumbData = AppUtils.readStream(is);
                } catch (Exception e) {

                }
                if (thumbData != null) {// 如果没有从服务器获取到图片，则使用默认的app icon
                    bitmap = BitmapFactory.decodeByteArray(thumbData, 0,
                            thumbData.length);
                    // The downloaded image is compressed with a larger limit argument for
                    // mini-program cards (131072) than for webpage cards (32768).
                    if (TextUtils.isEmpty(shareEntity.wechatEntity.shareMineURL)) {
                        msg.thumbData = BitmapUtils2.getImageData(bitmap, 32768);
                    } else {
                        msg.thumbData = BitmapUtils2.getImageData(bitmap, 131072);
                    }
                } else {
                    bitmap = BitmapFactory.decodeResource(getResources(),
                            R.mipmap.ic_launcher);
                    msg.thumbData = AppUtils.comBitmapOption(bitmap);
                }

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                //transaction字段用于唯一标识一个请求
                if (TextUtils.isEmpty(shareEntity.wechatEntity.shareMineURL)) {
                    // The transaction is the card type followed by the current milliseconds, e.g.
                    // "webpage" plus the millis, so each request gets its own id.
                    req.transaction = buildTransaction("webpage");
                } else {
                    req.transaction = buildTransaction("miniProgram");
                }
                req.message = msg;
                req.scene = SendMessageToWX.Req.WXSceneSession;//目标场景，表示发送消息到微信好友会话
                api.sendReq(req);
            }
        }.start();
    }

    /**
     * 分享到微信朋友圈
     */
    public void shareTimeLine() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                //1.获取跳转链接
                WXWebpageObject webpage = new WXWebpageObject();

                // Timeline shares are always webpage cards; shareMineURL is not read here.
                webpage.webpageUrl = shareEntity.wechatEntity.shareWebPage;

                //2.构造消息
                WXMediaMessage msg = new WXMediaMessage(webpage);
                msg.title = shareEntity.wechatEntity.shareTitle;
                msg.description = shareEntity.wechatEntity.shareDesc;
                Bitmap bitmap = null;
                byte[] thumbData = null;
                try {
                    URL imgUrl;
                    // Uses the H5 picture when set, else the normal picture, with an
                    // image-processing query asking for a resize to fit 100 by 100.
                    if (!TextUtils.isEmpty(shareEntity.wechatEntity.shareH5Pic)) {
                        imgUrl = new URL(shareEntity.wechatEntity.shareH5Pic + "?x-oss-process=image/resize,m_mfit,h_100,w_100");
                    } else {
                        imgUrl = new URL(shareEntity.wechatEntity.sharePic + "?x-oss-process=image/resize,m_mfit,h_100,w_100");
                    }
                    HttpURLConnection conn = (HttpURLConnection) imgUrl
                            .openConnection();
                    conn.setConnectTimeout(5 * 1000);
                    conn.setReadTimeout(5 * 1000);
                    conn.setRequestMethod("GET");
                    conn.setUseCaches(false);
                    conn.connect();
                    InputStream is = conn.getInputStream();
                    thumbData = AppUtils.readStream(is);
                } catch (Exception e) {

                }
                if (thumbData != null) {// 如果没有从服务器获取到图片，则使用默认的app icon
                    bitmap = BitmapFactory.decodeByteArray(thumbData, 0,
                            thumbData.length);
                    // Unlike the friend share, both the downloaded image and the icon are
                    // compressed with comBitmapOption.
                    msg.thumbData = AppUtils.comBitmapOption(bitmap);
                } else {
                    bitmap = BitmapFactory.decodeResource(getResources(),
                            R.mipmap.ic_launcher);
                    msg.thumbData = AppUtils.comBitmapOption(bitmap);
                }

                //3.构造请求
                SendMessageToWX.Req req = new SendMessageToWX.Req();

                //transaction字段用于唯一标识一个请求
                req.transaction = buildTransaction("webpage");
                req.message = msg;

                //目标场景，表示发送消息到微信朋友圈
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                //发送请求
                api.sendReq(req);
            }
        }.start();
    }

    /**
     * 分享QQ
     *
     * @param which
     */
    public void shareQQ(int which) {
        Bundle params = new Bundle();
        ArrayList<String> imgList = new ArrayList<>();
        String title = shareEntity.qqEntity.shareTitle;
        String summary = shareEntity.qqEntity.shareDesc;
        String sharePageUrl = shareEntity.qqEntity.shareWebPage;
        // This fixed text is sent as the app name for both QQ and Qzone.
        String shareDes = "天天跟我买";

        // QQ friend shares take one image URL and the default type; Qzone shares take an image
        // list and the image-text type.
        if (which == QQ) {
            params.putString(QQShare.SHARE_TO_QQ_TITLE, title);
            params.putString(QQShare.SHARE_TO_QQ_SUMMARY, summary);
            params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, sharePageUrl);
            params.putString(QQShare.SHARE_TO_QQ_APP_NAME, shareDes);
            params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, shareEntity.qqEntity.sharePic + "?x-oss-process=image/resize,m_mfit,h_100,w_100");
            params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
            mTencent.shareToQQ(this, params, qqShareListener);
        } else {
            // The Qzone list has two entries: the H5 picture, or the normal one when the H5
            // picture is empty, followed by the normal picture again. With no H5 picture, the same
            // URL appears twice.
            if (!TextUtils.isEmpty(shareEntity.qqEntity.shareH5Pic)) {
                imgList.add(shareEntity.qqEntity.shareH5Pic + "?x-oss-process=image/resize,m_mfit,h_100,w_100");
            } else {
                imgList.add(shareEntity.qqEntity.sharePic + "?x-oss-process=image/resize,m_mfit,h_100,w_100");
            }
            imgList.add(shareEntity.qqEntity.sharePic + "?x-oss-process=image/resize,m_mfit,h_100,w_100");
            params.putString(QQShare.SHARE_TO_QQ_TITLE, title);
            params.putString(QQShare.SHARE_TO_QQ_SUMMARY, summary);
            params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, sharePageUrl);
            params.putString(QQShare.SHARE_TO_QQ_APP_NAME, shareDes);
            params.putStringArrayList(QzoneShare.SHARE_TO_QQ_IMAGE_URL, imgList);
            params.putInt(QzoneShare.SHARE_TO_QQ_KEY_TYPE, QzoneShare.SHARE_TO_QZONE_TYPE_IMAGE_TEXT);
            params.putInt("cflag", 1);
            mTencent.shareToQzone(this, params, qqShareListener);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // QQ share results go to qqShareListener; every result is then also passed to the Tencent
        // instance.
        if (requestCode == Constants.REQUEST_QQ_SHARE) {
            Tencent.onActivityResultData(requestCode, resultCode, data, qqShareListener);
        }
        if (mTencent != null) {
            mTencent.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Shared by both the QQ and Qzone shares; it only shows a toast for each outcome.
     */
    IUiListener qqShareListener = new IUiListener() {
        @Override
        public void onCancel() {
            ToastUtil.showAtCenter(CheckLoginActivity.this, "取消分享");
        }

        @Override
        public void onComplete(Object response) {
            ToastUtil.showAtCenter(CheckLoginActivity.this, "分享成功");
        }

        @Override
        public void onError(UiError e) {
            ToastUtil.showAtCenter(CheckLoginActivity.this, "分享失败");
        }
    };

    /**
     * 构造一个transaction字段唯一标识一个请求
     */
    public String buildTransaction(final String type) {
        // A null type gives just the millisecond string; otherwise the type is prefixed to it.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * 分享新浪
     */
    public void shareSina() {
        // Runs on a worker thread for the same network reason as the WeChat shares.
        new Thread() {
            @Override
            public void run() {
                super.run();
                HttpURLConnection conn = null;
                InputStream is = null;
                try {
                    WeiboMultiMessage message = new WeiboMultiMessage();

                    TextObject textObject = new TextObject();
                    ImageObject imageObject = new ImageObject();

                    URL imgUrl;
                    // Weibo downloads the picture at full size, with no resize query; the H5
                    // picture is preferred when set.
                    if (!TextUtils.isEmpty(shareEntity.weiboEntity.shareH5Pic)) {
                        imgUrl = new URL(shareEntity.weiboEntity.shareH5Pic);
                    } else {
                        imgUrl = new URL(shareEntity.weiboEntity.sharePic);
                    }

                    conn = (HttpURLConnection) imgUrl
                            .openConnection();
                    conn.setConnectTimeout(5 * 1000);
                    conn.setReadTimeout(5 * 1000);
                    conn.setRequestMethod("GET");
                    conn.setUseCaches(false);
                    conn.connect();
                    is = conn.getInputStream();

                    Bitmap bitmap = BitmapFactory.decodeStream(is);
                    // The downloaded stream is decoded into a bitmap, and that bitmap is converted
                    // to the bytes that the Weibo image object carries.
                    imageObject.imageData = AppUtils.bmpToByteArray(bitmap, true);

                    textObject.title = shareEntity.weiboEntity.shareTitle;
                    // The share title fills both the title and the text; the description is not
                    // sent to Weibo.
                    textObject.text = shareEntity.weiboEntity.shareTitle;
                    textObject.actionUrl = shareEntity.weiboEntity.shareWebPage;

                    message.textObject = textObject;
                    message.imageObject = imageObject;

                    shareHandler.shareMessage(message, false);

                } catch (Exception e) {
                    // Any failure, including a failed download, ends the share silently; there is
                    // no toast and no callback.
                    e.printStackTrace();
                } finally {
                    // Closes the stream before disconnecting, and runs whether or not the share
                    // went through.
                    try {
                        if (is != null) {
                            is.close();
                        }
                        if (conn != null) {
                            conn.disconnect();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    @Override
    public void onWbShareSuccess() {
        // Weibo share results arrive here through doResultIntent in onNewIntent.
        ToastUtil.showAtCenter(this, "分享成功");
    }

    @Override
    public void onWbShareCancel() {
        ToastUtil.showAtCenter(this, "取消分享");
    }

    @Override
    public void onWbShareFail() {
        ToastUtil.showAtCenter(this, "分享失败");
    }

    /**
     * Shows the enable-notifications prompt only when notifications are off and the stored version
     * code is empty or differs from the current one. "不再提示" stores the current code, which hides
     * the prompt until the version changes: stored "120" with current 121 shows it again. "去开启"
     * stores nothing, so the prompt can return on the next call.
     */
    public void showSimpleMessageDialogView(final Context context) {
        if (!AppUtils.isNotificationEnabled(context) && ( TextUtils.isEmpty(PrefsStore.getString(context, "localVersionCodeForSubScribeDialog", ""))
                || !TextUtils.equals(AppUtils.getVersionCode() + "", PrefsStore.getString(context, "localVersionCodeForSubScribeDialog", "")) )) {
            CommonDialog dialog = new CommonDialog(this);
            dialog.setOnConfirmListener(new CommonDialog.OnConfirmListener() {
                @Override
                public void onConfirm() {
                    AppUtils.toNotificationSetting(context);
                }
            });
            dialog.setOnCancelListener(new CommonDialog.OnCancelListener() {
                @Override
                public void onCancel() {
                    PrefsStore.putString(context, "localVersionCodeForSubScribeDialog", AppUtils.getVersionCode() + "");
                }
            });
            dialog.setLeftBtn("不再提示");
            dialog.setRightBtn("去开启");
            dialog.setMessage("开启通知，才能收到您订阅的好价哦！");
            // A tap outside the dialog does not close it, so the user has to choose one of the two
            // buttons.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }
}
