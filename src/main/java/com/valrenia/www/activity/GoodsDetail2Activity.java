/*
 * Shows one deal post whose id arrives in the "did" intent extra, along with its images, price,
 * vote counts, coupons, subscription tags, buy buttons, comments and a list of recommended posts.
 * onCreate keeps the id, wires the header and the bottom bar, and asks for a share poster. Each
 * onResume with a network connection calls loadGoodsInfo, which parses the detail into
 * goodsDetailBean and passes it to reloadBanners, reloadHeader and initCommentData, then fetches
 * the recommended feed into the list adapter. Click handlers read goodsDetailBean and valueOfNot,
 * which stay null until the first answer, so many handlers check for null first. Votes, collects,
 * reminder changes and comments update the visible counters, then call loadGoodsInfo again so the
 * screen ends on the server's data. Buying runs insteadBuy, then showChooseTagPop, an optional
 * stock check, getOrderSN, matchLSJ polling and the confirm page; the secondary button opens the
 * mall link through gotoHtml.
 */
package com.valrenia.www.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.ImageViewState;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.orhanobut.logger.Logger;
import com.qq.gdt.action.GDTAction;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.valrenia.http.HttpClient;
import com.valrenia.http.builder.PostStringBuilder;
import com.valrenia.www.BaseApplication;
import com.valrenia.www.R;
import com.valrenia.www.model.UserInfo;
import com.valrenia.www.home.AlertData;
import com.valrenia.www.home.FeedItem;
import com.valrenia.www.goods.DisclosureItem;
import com.valrenia.www.share.GoodsDetailBean;
import com.valrenia.www.share.ProductDetail;
import com.valrenia.www.activity.x5webview.ThirdWebViewActivity;
import com.valrenia.www.activity.x5webview.X5WebViewActivity;
import com.valrenia.www.adapter.RecommendAdapter;
import com.valrenia.www.adapter.ImagePagerAdapter;
import com.valrenia.www.adapter.GoodsCommentAdapter;
import com.valrenia.www.customerview.AutoScrollViewPager;
import com.valrenia.www.customerview.ExpandableListViewForScrollView;
import com.valrenia.www.customerview.NetWorkTipView;
import com.valrenia.www.customerview.BitmapUtils2;
import com.valrenia.www.customerview.ChooseDialog;
import com.valrenia.www.customerview.OptionChooser;
import com.valrenia.www.customerview.SimpleDismissDialog;
import com.valrenia.www.customerview.SimpleImageDialog;
import com.valrenia.www.customerview.countdownview.CountdownView;
import com.valrenia.www.customerview.dialog.CancelNoticeDialog;
import com.valrenia.www.customerview.dialog.CommentInputDialog;
import com.valrenia.www.customerview.dialog.ConvertCoinDialog;
import com.valrenia.www.customerview.dialog.SecondKillNoticeDialog;
import com.valrenia.www.customerview.dialog.ShareDialog;
import com.valrenia.www.cell.OneCentSharePopup;
import com.valrenia.www.popup.MallLinkPopup;
import com.valrenia.www.popup.SpecPopup;
import com.valrenia.www.html.HtmlParser;
import com.valrenia.www.network.AuthAwareCallback;
import com.valrenia.www.network.NetworkRequest;
import com.valrenia.www.util.AppUtils;
import com.valrenia.www.util.DeepLinkRouter;
import com.valrenia.www.util.EventTracker;
import com.valrenia.www.util.ImageLoadUtils;
import com.valrenia.www.util.ImageScaleUtil;
import com.valrenia.www.util.JumpRouter;
import com.valrenia.www.util.KeplerHelper;
import com.valrenia.www.util.NetworkUtils;
import com.valrenia.www.util.PrefsStore;
import com.valrenia.www.util.StatusBarUtils;
import com.valrenia.www.util.SubscribeApi;
import com.valrenia.www.util.ToastUtil;
import com.valrenia.www.util.TaoGoodsDialogManager;
import com.umeng.analytics.MobclickAgent;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerClickListener;
import com.youth.banner.loader.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the one click listener for the ids registered in bindListener and as the
 * pull-to-refresh listener for the list. onConfirm and onCancel answer a ChooseDialog: confirm
 * opens the spec popup, cancel opens the mall link.
 */
public class GoodsDetail2Activity extends CheckLoginActivity implements View.OnClickListener,
        PullToRefreshBase.OnRefreshListener2<ListView>, ChooseDialog.CancelListener, ChooseDialog.ConfirmListener {
    private TextView comment, alone, tv_value, tv_unvalue;
    private LinearLayout bottom_normal, alone_lv, lv_value, lv_unvalue;
    private RelativeLayout subscribeLayout;
    private ImageView back, share, member_gif;
    private PullToRefreshListView refreshListView;
    private View headerView, footerView;
    /**
     * Intent extra key under which callers pass the deal id. The same id is later passed on as
     * "e_id" when the comment screens are opened.
     */
    public static final String DID = "did";
    /**
     * The deal id placed into every request URL and body here. It is read once in onCreate and not
     * changed afterwards.
     */
    private String did;
    private TextView tv_channel, tv_time, tv_name, tv_price, tv_like, tv_buy, buy_help;
    private LinearLayout subscribeLinearLayout;
    private LinearLayout rl_action;
    private RelativeLayout rl_match_lsj;
    private RelativeLayout rl_activity;
    private TextView tv_desc, tv_desc_title;
    private LinearLayout ll_screenshot, ll_dot, ll_yhq;
    private TextView tv_linkurl;
    private SimpleDraweeView userIcon, current_user_icon;
    /**
     * Backing list of the RecommendAdapter. getRecommendList clears and refills this same object,
     * so the adapter created in initView keeps seeing the current items.
     */
    private List<FeedItem> subhomeMainBeans = new ArrayList<>();
    private RecommendAdapter subHomeNewAdapter;
    /**
     * Local copy of the collect count. dealLike sets it from the server, and addLikeCount and
     * cancleLike adjust it by one so the label updates before the follow-up reload replaces it.
     */
    private int likeCount = 0;
    /**
     * Prints at most two decimals and drops trailing zeros: 3.456 becomes "3.46", 2.0 becomes "2"
     * and 0.5 becomes "0.5", because the digit just before the point is required.
     */
    private DecimalFormat decimalFormat = new DecimalFormat("######0.##");
    private AutoScrollViewPager autoScrollViewPager;
    private ImagePagerAdapter bannerPageAdapter;
    private ImageView[] iv_dot;
    private TextView tv_cancelMatch;
    private SimpleDraweeView waitting;
    private String tempStr, tempEarnstr;
    private RelativeLayout relGroupContainer, relRecommendContainer, topicsLayout;
    private ImageView relGroupImage;
    private SimpleDismissDialog simpleDismissDialog;
    private ImageView close_tip;
    private RelativeLayout out_time_rl;
    private TextView outTimeTip;
    private RelativeLayout rlCountTime;
    /**
     * Created each time a reminder is switched on, after changeNotice gets its answer. It shows
     * how long remains on the countdown.
     */
    SecondKillNoticeDialog secondKillNoticeDialog;
    private SimpleImageDialog simpleImageDialog;
    private LinearLayout ll_topics_container;
    private RelativeLayout activitieLayout, convertRl;
    private LinearLayout ll_activitie_container;
    private TextView convert_btn, convert_num;
    private View line;
    View rootView;
    //分享dialog
    ShareDialog goodsDetailShareDialog;
    /**
     * First goods image of the current detail, set by shareGoods. It is downloaded as the
     * chat-card thumbnail and serves as the fallback image in shareGoodsPic. It is empty until
     * shareGoods runs.
     */
    String imageUrl = "";
    /**
     * Poster URL read from the generatePoster answer. It is then loaded into posterDrawable.
     */
    String posterImg = "";
    private RelativeLayout goods_details_layout;
    private TextView tv_check_image, tv_send, order_image, goods_image_des;
    private ImageView goods_detail_image_statues;
    private LinearLayout order_screenshot;
    private TextView tv_earn_desc;
    private ExpandableListViewForScrollView remark_listview;
    private GoodsCommentAdapter commentAdapter;
    private RelativeLayout no_comment_rl, edit_comment_rl, relUserContainer;
    private TextView tv_go_all_comment, header_title;
    private EditText et_current_input, et_no_comment_current_input;
    private TextView tv_all_comment, tv_userDesc;
    private CommentInputDialog editTextBottomDialog;
    private ChooseDialog chooseDialog;
    private UserInfo mUser;
    private View goodsFeature, activity_view, goodsEarn;
    private View lineRemindView;
    private NetWorkTipView netWorkTipView;
    private TextView tv_sharePic;
    private boolean loginStatus;
    private OneCentSharePopup oneCentPopwindow;
    private MallLinkPopup mallLinkPopWindow;
    TaoGoodsDialogManager clipboardTypeDialogUtils;
    //点击代购未登陆跳转后登陆回调
    private boolean clickBuyButton;
    private SpecPopup popwindow;
    /**
     * Last status string from the order match endpoint. It starts at "-1", and matchLSJ moves to
     * the confirm page only when it reads "2".
     */
    String status = "-1";
    /**
     * Server now minus sale start time, as set by initSecondKillView. A negative value means the
     * sale has not begun: now 1000 and start 4000 give -3000.
     */
    long beforeActivity;
    /**
     * The current user's worth/not-worth state from the last detail answer. The vote handlers
     * change it in place: result, value_of_not ("0" worth, "1" not worth) and id.
     */
    ProductDetail.ValueOption valueOfNot;
    TextView tv_second_kill;
    CountdownView countdownView;
    TextView count_down_desc, tv_no_comment;
    private ImageView img_value, img_unvalue;

    /**
     * Poster bitmap loaded in the background by generatePoster. While it is null, shareGoodsPic
     * downloads the first goods image instead.
     */
    Bitmap posterDrawable;
    /**
     * Goods image URLs handed to the image preview when a banner is tapped. Each detail answer
     * clears the list before it is checked, so an answer without images leaves it empty while the
     * banner keeps the older images.
     */
    private ArrayList<String> bannerUrls = new ArrayList<>();
    ProductDetail goodsDetailBean = null;
    /**
     * Query parameters for the poster endpoint, turned into a string by its toString.
     * generatePoster creates it in onCreate, and saveSharePic and gotoSharePic reuse it.
     */
    DisclosureItem poster;
    /**
     * The whole poster answer. gotoSharePic passes it to SharePicActivity as the "img" string
     * extra once it has arrived.
     */
    JSONObject postJsonObject;
    /**
     * Match offsets collected by getIndex. Each ClickableSpan looks up its offset's position here
     * to pick the URL at the same position in mList.
     */
    List<Integer> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers for the sticky login event. It must stay paired with the unregister in
        // onDestroy, or the bus keeps a reference to a finished activity.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_goods_detail);
        PrefsStore.putInt(this, "activity_type", 2);
        did = getIntent().getStringExtra(DID);
        mUser = PrefsStore.getmUser(this);
        // Static field shared through CheckLoginActivity. The coin-convert dialog opened from the
        // header reads the deal id from here.
        CheckLoginActivity.goods_id = did;
        // Must run after did is read and before anything else uses views, because initView finds
        // every view and binds the listeners.
        initView();
        StatusBarUtils.setStatusBarColor(this,
                R.color.my_header_desc);
        StatusBarUtils.StatusBarLightMode(this);
        // Starts the poster request at once, so the poster bitmap may be ready by the time the
        // user shares.
        generatePoster();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initView() {
        // A second, detached inflation of the screen layout. It is used only as the anchor view
        // for the popups' showAtLocation calls.
        rootView = LayoutInflater.from(this).inflate(R.layout.activity_goods_detail, null);
        headerView = LayoutInflater.from(this).inflate(R.layout.goods_detail_headers, null);
        netWorkTipView = findViewById(R.id.view_net_tip);
        // The retry button hides the tip and calls onResume directly, which checks the network
        // again and reloads the detail.
        netWorkTipView.setClickTry(new NetWorkTipView.OnClickTryListener() {
            @Override
            public void onClickTry() {
                netWorkTipView.hide();
                onResume();
            }
        });
        footerView = LayoutInflater.from(this).inflate(R.layout.goods_footer, null);
        refreshListView = findViewById(R.id.listview);
        bottom_normal = findViewById(R.id.goods_detail_bottom);
        rl_action = findViewById(R.id.rl_action);
        rl_activity = findViewById(R.id.rl_activity);
        ttgwm_title = findViewById(R.id.ttgwm_title);
        ttgwm_title.setText("爆料详情");
        back = findViewById(R.id.back);
        share = findViewById(R.id.share);
        share.setVisibility(View.VISIBLE);
        tv_sharePic = findViewById(R.id.sharePic);
        comment = findViewById(R.id.comment);
        tv_like = findViewById(R.id.like);
        outTimeTip = findViewById(R.id.out_time_tip);
        close_tip = findViewById(R.id.close_tip);
        out_time_rl = findViewById(R.id.out_time_rl);
        close_tip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (out_time_rl.isShown()) {
                    out_time_rl.setVisibility(View.GONE);
                }
            }
        });
        tv_buy = findViewById(R.id.buy);
        buy_help = findViewById(R.id.buy_help);
        waitting = findViewById(R.id.goods_waitting);
        rl_match_lsj = findViewById(R.id.container_matchLSJ);
        tv_cancelMatch = findViewById(R.id.cancel);
        // Fresco plays the bundled wait animation from the assets folder. setAutoPlayAnimations
        // starts it without any further call.
        PipelineDraweeControllerBuilder controller = Fresco.newDraweeControllerBuilder().
                setAutoPlayAnimations(true)
                .setUri(Uri.parse("asset://com.valrenia.www/wait.gif"));//设置uri
        waitting.setController(controller.build());
        // The header views must be found before bindListener runs, because bindListener attaches
        // listeners to header views such as tv_linkurl, ll_screenshot, tv_send and order_image.
        initHeaderView(headerView);
        refreshListView.getRefreshableView().addHeaderView(headerView);
        refreshListView.setOnRefreshListener(this);
        refreshListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        AppUtils.setPullToRefreshMode(refreshListView, this);
        // The adapter holds subhomeMainBeans by reference, so getRecommendList only has to refill
        // that list and notify.
        subHomeNewAdapter = new RecommendAdapter(subhomeMainBeans, this);
        refreshListView.setAdapter(subHomeNewAdapter);
        bindListener();
    }

    private void bindListener() {
        // Each view registered with this is handled by id in onClick. Views that need their own
        // behaviour get anonymous listeners further down.
        tv_like.setOnClickListener(this);
        tv_sharePic.setOnClickListener(this);
        comment.setOnClickListener(this);
        tv_buy.setOnClickListener(this);
        buy_help.setOnClickListener(this);
        back.setOnClickListener(this);
        share.setOnClickListener(this);
        tv_linkurl.setOnClickListener(this);
        tv_cancelMatch.setOnClickListener(this);
        ll_screenshot.setOnClickListener(this);
        tv_send.setOnClickListener(this);
        rl_activity.setOnClickListener(this);
        order_image.setOnClickListener(this);
        goods_details_layout.setOnClickListener(this);
        tv_go_all_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.traceAllCommentClickEvent(GoodsDetail2Activity.this, goodsDetailBean);
                Intent intent = new Intent(GoodsDetail2Activity.this, AllCommentNewActivity.class);
                intent.putExtra("e_id", did);
                startActivity(intent);
            }
        });
        // A tap on a top-level comment opens the full comment screen with that comment's id as
        // main_id. The listener only has rows after initCommentData, which runs once
        // goodsDetailBean is set.
        remark_listview.setOnGroupClickListener(
                new ExpandableListView.OnGroupClickListener() {
                    @Override
                    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                        Intent intent = new Intent(GoodsDetail2Activity.this, AllCommentNewActivity.class);
                        intent.putExtra("e_id", did);
                        intent.putExtra("main_id", goodsDetailBean.getComment_show().getResult().get(groupPosition).getId());
                        startActivity(intent);
                        return true;
                    }
                });
        // A tap on a reply passes the reply's main_id rather than its own id, so the comment
        // screen opens on the thread the reply belongs to.
        remark_listview.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                Intent intent = new Intent(GoodsDetail2Activity.this, AllCommentNewActivity.class);
                intent.putExtra("e_id", did);
                intent.putExtra("main_id", goodsDetailBean.getComment_show().getResult()
                        .get(groupPosition).getChildren().get(childPosition).getMain_id());
                startActivity(intent);
                return true;
            }
        });
        //默认禁止输入
        et_current_input.setFocusable(false);
        et_no_comment_current_input.setFocusable(false);
        et_current_input.setKeyListener(null);
        et_no_comment_current_input.setKeyListener(null);

        // The fields stay enabled while they are unfocusable and have no key listener. A tap then
        // reaches the click listener, which opens the comment dialog instead of the keyboard.
        et_current_input.setEnabled(true);
        et_no_comment_current_input.setEnabled(true);
        // Both comment fields behave the same way. After the login check, writeMessage opens the
        // input dialog with the default hint.
        et_current_input.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginActivity.checkLogin(GoodsDetail2Activity.this, new LoginActivity.LoginCallback() {
                    @Override
                    public void onLogin() {
                        writeMessage("写评论...");
                    }
                });
            }
        });
        et_no_comment_current_input.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginActivity.checkLogin(GoodsDetail2Activity.this, new LoginActivity.LoginCallback() {
                    @Override
                    public void onLogin() {
                        writeMessage("写评论...");
                    }
                });
            }
        });
    }

    private void initHeaderView(View root) {
        convert_btn = root.findViewById(R.id.convert_btn);
        // Asks for login first. The dialog takes the static goods_id that onCreate set, not the
        // did field.
        convert_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginActivity.checkLogin(GoodsDetail2Activity.this, new LoginActivity.LoginCallback() {
                    @Override
                    public void onLogin() {
                        new ConvertCoinDialog(GoodsDetail2Activity.this, CheckLoginActivity.goods_id).show();
                    }
                });
            }
        });
        convert_num = root.findViewById(R.id.convert_num);
        convertRl = root.findViewById(R.id.convert_rl);
        alone_lv = (LinearLayout) root.findViewById(R.id.alone_lv);
        alone = (TextView) root.findViewById(R.id.alone);
        banner = root.findViewById(R.id.banner);
        activity_view = root.findViewById(R.id.activity_view);
        order_image = root.findViewById(R.id.order_image);
        tv_all_comment = root.findViewById(R.id.tv_all_comment);
        et_current_input = root.findViewById(R.id.et_current_input);
        et_no_comment_current_input = root.findViewById(R.id.et_no_comment_current_input);
        order_screenshot = root.findViewById(R.id.order_screenshot);
        goods_details_layout = root.findViewById(R.id.goods_details_layout);
        tv_check_image = root.findViewById(R.id.tv_check_image);
        goods_detail_image_statues = root.findViewById(R.id.goods_detail_image_statues);
        goods_image_des = root.findViewById(R.id.goods_image_des);
        edit_comment_rl = root.findViewById(R.id.edit_comment_rl);
        no_comment_rl = root.findViewById(R.id.no_comment_rl);
        tv_no_comment = root.findViewById(R.id.tv_no_comment);
        tv_go_all_comment = root.findViewById(R.id.tv_go_all_comment);
        current_user_icon = root.findViewById(R.id.current_user_icon);
        remark_listview = root.findViewById(R.id.remark_listview);
        countdownView = root.findViewById(R.id.activity_count_down);
        rlCountTime = root.findViewById(R.id.rl_count_time);
        tv_second_kill = (TextView) root.findViewById(R.id.tv_second_kill);//开抢提醒
        count_down_desc = (TextView) root.findViewById(R.id.count_down_desc);
        relUserContainer = (RelativeLayout) root.findViewById(R.id.relUserContainer);
        lineRemindView = root.findViewById(R.id.lineRemindView);
        userIcon = (SimpleDraweeView) root.findViewById(R.id.userIcon);
        tv_channel = (TextView) root.findViewById(R.id.channel);
        tv_time = (TextView) root.findViewById(R.id.time);
        tv_name = (TextView) root.findViewById(R.id.userName);
        header_title = (TextView) root.findViewById(R.id.header_title);
        member_gif = (ImageView) root.findViewById(R.id.member_gif);
        tv_price = (TextView) root.findViewById(R.id.price);
        tv_send = root.findViewById(R.id.goods_detail_send);
        goodsFeature = root.findViewById(R.id.goodsDesc);
        goodsEarn = root.findViewById(R.id.goodsEarnDesc);
        tv_desc = (TextView) goodsFeature.findViewById(R.id.desc);
        tv_desc_title = (TextView) goodsFeature.findViewById(R.id.descTitle);
        tv_userDesc = (TextView) root.findViewById(R.id.userDesc);
        // goodsEarn is a second copy of the same description block. Its own title view is hidden
        // and its heading is set to "how to buy", so it shows the purchase steps.
        tv_earn_desc = (TextView) goodsEarn.findViewById(R.id.desc);
        View goodsEarnDesc = goodsEarn.findViewById(R.id.descTitle);
        goodsEarnDesc.setVisibility(View.GONE);
        TextView goodsTitle = goodsEarn.findViewById(R.id.goodsFeature);
        goodsTitle.setText("如何购买");
        ll_screenshot = root.findViewById(R.id.container_screenshot);
        subscribeLayout = root.findViewById(R.id.subscribeLayout);
        subscribeLinearLayout = root.findViewById(R.id.subscribeLinearLayout);
        relGroupContainer = root.findViewById(R.id.relGroupContainer);
        relGroupImage = root.findViewById(R.id.relGroupImage);
        relRecommendContainer = root.findViewById(R.id.relRecommendContainer);
        ll_dot = root.findViewById(R.id.container_dot);
        tv_linkurl = (TextView) root.findViewById(R.id.linkUrl);
        ll_yhq = root.findViewById(R.id.ll_yhq);
        tv_zone = root.findViewById(R.id.tv_zone);
        tv_value = root.findViewById(R.id.tv_value_user);
        tv_unvalue = root.findViewById(R.id.tv_unvalue_user);
        img_value = root.findViewById(R.id.img_value);
        img_unvalue = root.findViewById(R.id.img_unvalue);
        lv_value = root.findViewById(R.id.lv_value);
        lv_unvalue = root.findViewById(R.id.lv_unvalue);
        /**
         * 值不值得和不值
         */
        lv_value.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Vote codes are "0" for worth and "1" for not worth. Tapping the side already
                // chosen deletes the vote; any other tap adds one. The answer moves the counters,
                // then the detail reloads, so the screen ends on the server's counts even when the
                // reload a login starts answers first.
                EventTracker.traceWorthClickEvent(GoodsDetail2Activity.this, goodsDetailBean);
                LoginActivity.checkLogin(GoodsDetail2Activity.this, new LoginActivity.LoginCallback() {
                    @Override
                    public void onLogin() {
                        //before click is 0, then click will cancel the choose
                        if (valueOfNot == null) {
                            // The tap is dropped until a detail has loaded, because the vote state
                            // and its id come from reloadHeader.
                            return;
                        }
                        // valueOfNot is the same object that goodsDetailBean.getValue_of_not()
                        // returns, so the id stored after an add is the one this delete request
                        // sends.
                        if (valueOfNot.getResult() && valueOfNot.getValue_of_not().equals("0")) {
                            new NetworkRequest.RequestBuilder()
                                    .configDefault(HttpClient.delete().url("https://www.deals.example/lsj/v3/disclosure/del_value_of_not?id=" + goodsDetailBean.getValue_of_not().getId()))
                                    .build()
                                    .execute(new AuthAwareCallback() {
                                        @Override
                                        public void onError(Call call, Exception e, int id) {
                                            super.onError(call, e, id);
                                        }

                                        @Override
                                        public void onResponse(String response, int id) {
                                            super.onResponse(response, id);
                                            com.alibaba.fastjson.JSONObject object = JSON.parseObject(response);
                                            if (null == object) {
                                                return;
                                            }
                                            // The vote is rolled back locally only when the answer
                                            // carries result "OK". Either way the detail is
                                            // reloaded at the end.
                                            if (object.getString("result").equals("OK")) {
                                                valueOfNot.setResult(false);
                                                valueOfNot.setValue_of_not("");
                                                //恢复text的颜色
                                                tv_value.setTextColor(0xff808080);
                                                // Decrements the displayed count and stops at zero:
                                                // "5" becomes "4" and "0" stays "0". The text must
                                                // parse as an int, which holds because reloadHeader
                                                // writes the server counts into it.
                                                int value = Integer.parseInt(tv_value.getText().toString());
                                                if (value > 0) {
                                                    value--;
                                                    tv_value.setText(value + "");
                                                } else {
                                                    tv_value.setText("0");
                                                }
                                                img_value.setBackgroundResource(R.drawable.value_unclick);
                                            }
                                            loadGoodsInfo(did);
                                        }
                                    });
                        } else {
                            // Request body: {"eid": did, "value_of_not": "0", "e_type": 0}. This
                            // marks the post as worth buying.
                            com.alibaba.fastjson.JSONObject jj = new com.alibaba.fastjson.JSONObject();
                            jj.put("eid", did);
                            jj.put("value_of_not", "0");
                            jj.put("e_type", 0);
                            new NetworkRequest.RequestBuilder()
                                    .configDefault(HttpClient.postString()
                                            .mediaType(MediaType.parse("application/json"))
                                            .content(jj.toString())
                                            .url("https://www.deals.example/lsj/v3/disclosure/add_value_of_not"))
                                    .build()
                                    .execute(new AuthAwareCallback() {
                                        @Override
                                        public void onResponse(String response, int id) {
                                            super.onResponse(response, id);
                                            // Switching from not worth to worth first takes one
                                            // off the not-worth count and greys it. With counts 10
                                            // worth and 3 not worth and "1" chosen, a tap on worth
                                            // leaves 11 and 2.
                                            if (valueOfNot != null && !TextUtils.isEmpty(valueOfNot.getValue_of_not()) && valueOfNot.getValue_of_not().equals("1")) {
                                                int number = Integer.parseInt(tv_unvalue.getText().toString()) - 1;
                                                tv_unvalue.setText(number + "");
                                                //不值的背景置灰
                                                tv_unvalue.setTextColor(0xff808080);
                                                img_unvalue.setBackgroundResource(R.drawable.unvalue_clicked);
                                            }
                                            com.alibaba.fastjson.JSONObject object = JSON.parseObject(response);
                                            if (null != object) {
                                                // Stores the new vote id so a second tap on this
                                                // side can delete it before the reload answers.
                                                valueOfNot.setId(object.getInteger("id"));
                                            }
                                            // 1是不值 0是值
                                            valueOfNot.setValue_of_not("0");
                                            //值的背景置红
                                            img_value.setBackgroundResource(R.drawable.value_clicked);
                                            valueOfNot.setResult(true);
                                            tv_value.setTextColor(0xffDC3538);
                                            // Counts the new vote on the worth side before the
                                            // reload returns the server's numbers.
                                            int value = Integer.parseInt(tv_value.getText().toString()) + 1;
                                            tv_value.setText(value + "");
                                            loadGoodsInfo(did);
                                        }

                                        @Override
                                        public void onError(Call call, Exception e, int id) {
                                            super.onError(call, e, id);
                                        }
                                    });
                        }
                    }
                });
            }
        });
        lv_unvalue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.traceNoWorthClickEvent(GoodsDetail2Activity.this, goodsDetailBean);
                LoginActivity.checkLogin(GoodsDetail2Activity.this, new LoginActivity.LoginCallback() {
                    @Override
                    public void onLogin() {
                        // Mirror of the worth handler with "1".
                        if (valueOfNot == null) {
                            return;
                        }
                        // The delete path runs only when the stored vote is already "1". Any other
                        // state, including no vote, posts a new not-worth vote.
                        if (valueOfNot != null && valueOfNot.getResult() && valueOfNot.getValue_of_not().equals("1")) {
                            new NetworkRequest.RequestBuilder()
                                    .configDefault(HttpClient.delete().url("https://www.deals.example/lsj/v3/disclosure/del_value_of_not?id=" + goodsDetailBean.getValue_of_not().getId()))
                                    .build()
                                    .execute(new AuthAwareCallback() {
                                        @Override
                                        public void onError(Call call, Exception e, int id) {
                                            super.onError(call, e, id);
                                        }

                                        @Override
                                        public void onResponse(String response, int id) {
                                            super.onResponse(response, id);
                                            com.alibaba.fastjson.JSONObject object = JSON.parseObject(response);
                                            if (null == object) {
                                                return;
                                            }
                                            if (object.getString("result").equals("OK")) {
                                                valueOfNot.setResult(false);
                                                valueOfNot.setValue_of_not("");
                                                tv_unvalue.setTextColor(0xff808080);
                                                int value = Integer.parseInt(tv_unvalue.getText()
                                                        .toString());
                                                if (value > 0) {
                                                    value--;
                                                    tv_unvalue.setText(value + "");
                                                } else {
                                                    tv_unvalue.setText("0");
                                                }
                                                img_unvalue.setBackgroundResource(R.drawable.unvalue_clicked);
                                            }
                                            loadGoodsInfo(did);
                                        }
                                    });
                        } else {
                            // Request body: {"eid": did, "value_of_not": "1", "e_type": 0}.
                            com.alibaba.fastjson.JSONObject jj = new com.alibaba.fastjson.JSONObject();
                            jj.put("eid", did);
                            jj.put("value_of_not", "1");
                            jj.put("e_type", 0);
                            new NetworkRequest.RequestBuilder()
                                    .configDefault(HttpClient.postString()
                                            .mediaType(MediaType.parse("application/json"))
                                            .content(jj.toString())
                                            .url("https://www.deals.example/lsj/v3/disclosure/add_value_of_not"))
                                    .build()
                                    .execute(new AuthAwareCallback() {
                                        @Override
                                        public void onResponse(String response, int id) {
                                            super.onResponse(response, id);
                                            com.alibaba.fastjson.JSONObject object = JSON.parseObject(response);
                                            if (null != object) {
                                                valueOfNot.setId(object.getInteger("id"));
                                            }
                                            // Switching from worth to not worth first takes one
                                            // off the worth count and restores its grey style and
                                            // icon.
                                            if (valueOfNot != null && !TextUtils.isEmpty(valueOfNot.getValue_of_not()) && valueOfNot.getValue_of_not().equals("0")) {
                                                int number = Integer.parseInt(tv_value.getText().toString()) - 1;
                                                tv_value.setText(number + "");
                                                //值的背景置灰
                                                tv_value.setTextColor(0xff808080);
                                                img_value.setBackgroundResource(R.drawable.value_unclick);
                                            }
                                            valueOfNot.setValue_of_not("1");
                                            //不值的背景置红
                                            img_unvalue.setBackgroundResource(R.drawable.un_value);
                                            tv_unvalue.setTextColor(0xFFF4434D);
                                            valueOfNot.setResult(true);
                                            // Counts the new not-worth vote locally. The reload
                                            // that follows puts the server's numbers back.
                                            int value = Integer.parseInt(tv_unvalue.getText().toString()) + 1;
                                            tv_unvalue.setText(value + "");
                                            loadGoodsInfo(did);
                                        }

                                        @Override
                                        public void onError(Call call, Exception e, int id) {
                                            super.onError(call, e, id);
                                            Log.d("GoodsDetail", "e.getMessage()==" + e.getMessage());
                                        }
                                    });
                        }
                    }
                });
            }
        });
        // The button's current label decides the action. The "set reminder" label turns the
        // reminder on, and any other label asks through CancelNoticeDialog before turning it off.
        // The label changes at once, then the reload in changeNotice restyles it from the server's
        // isRemind flag.
        tv_second_kill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginActivity.checkLogin(GoodsDetail2Activity.this, new LoginActivity.LoginCallback() {
                    @Override
                    public void onLogin() {
                        if (TextUtils.equals("开抢提醒", tv_second_kill.getText())) {
                            // When app notifications are off, the notification settings open and
                            // no request is sent. The user has to tap again after enabling them.
                            if (!AppUtils.isNotificationEnabled(GoodsDetail2Activity.this)) {
                                AppUtils.toNotificationSetting(GoodsDetail2Activity.this);
                                return;
                            } else {
                                changeNotice("1");
                                tv_second_kill.setText("取消提醒");
                                tv_second_kill.setTextColor(0xFFFF3D3D);
                                tv_second_kill.setBackgroundResource(R.drawable.bg_count_down_close_notice);
                            }
                        } else {
                            final CancelNoticeDialog cancelSecondKillNoticeDialog = new CancelNoticeDialog(GoodsDetail2Activity.this);
                            cancelSecondKillNoticeDialog.show();
                            cancelSecondKillNoticeDialog.setOnCancelNoticeListener(new CancelNoticeDialog.CancelNoticeListener() {
                                @Override
                                public void onCancel() {
                                    cancelSecondKillNoticeDialog.dismiss();
                                    changeNotice("0");
                                    tv_second_kill.setText("开抢提醒");
                                    tv_second_kill.setTextColor(0xFFFFFFFF);
                                    tv_second_kill.setBackgroundResource(R.drawable.bg_count_down_notice);
                                }
                            });
                        }
                    }
                });
            }
        });
        // These four are looked up on headerView, the same view this method was passed as root.
        // They are the article and topic sections that reloadHeader fills.
        activitieLayout = (RelativeLayout) headerView.findViewById(R.id.activitieLayout);
        ll_activitie_container = (LinearLayout) headerView.findViewById(R.id.ll_activitie_container);
        topicsLayout = (RelativeLayout) headerView.findViewById(R.id.topicsLayout);
        ll_topics_container = (LinearLayout) headerView.findViewById(R.id.ll_topics_container);
    }

    private void getRecommendList() {
        // The deal id fills the last path segment, so a did of "88" asks for
        // /disclosure/recommend/88.
        String url = String.format("https://www.deals.example/lsj/v3/disclosure/recommend/%s", did);
        new NetworkRequest.RequestBuilder()
                .configDefault(HttpClient.get().url(url))
                .build()
                .execute(new AuthAwareCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        super.onResponse(response, id);
                        // A null or empty array hides the section and leaves the previous items in
                        // the list. A non-empty array replaces the list contents in place.
                        List<FeedItem> feeds = JSON.parseArray(response, FeedItem.class);
                        if (AppUtils.isEmpty(feeds)) {
                            relRecommendContainer.setVisibility(View.GONE);
                        } else {
                            relRecommendContainer.setVisibility(View.VISIBLE);
                            subhomeMainBeans.clear();
                            subhomeMainBeans.addAll(feeds);
                            subHomeNewAdapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    /**
     * Each call starts a fresh detail request and a fresh recommend request. Callers include
     * onResume, pull-to-refresh, login, countdown end, collect changes, votes, the reminder switch
     * and comment posts.
     */
    private void loadGoodsInfo(String did) {
        new NetworkRequest.RequestBuilder()
                .configDefault(HttpClient.get()
                        .url("https://www.deals.example/lsj/v3/disclosure/" + did))
                .build()
                .execute(new AuthAwareCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        super.onResponse(response, id);
                        // goodsDetailBean is replaced by whatever parses, before it is checked, so
                        // handlers that run next see this answer even when the checks below end
                        // early.
                        goodsDetailBean = com.alibaba.fastjson.JSONObject.parseObject(response, ProductDetail.class);
                        if (bannerUrls != null) {
                            bannerUrls.clear();
                        }
                        // An answer without a disclosure or without goods images stops here. The
                        // banner, header and comments keep their previous content.
                        if (goodsDetailBean == null || goodsDetailBean.getDisclosure() == null ||
                                AppUtils.isEmpty(goodsDetailBean.getDisclosure().getGoods_imgs())) {//没有数据就不加载
                            return;
                        }
                        // bannerUrls is a separate copy of the images, used for the preview that
                        // opens on a banner tap.
                        bannerUrls.addAll(goodsDetailBean.getDisclosure().getGoods_imgs());
                        reloadBanners(goodsDetailBean.getDisclosure().getGoods_imgs());
                        reloadHeader(goodsDetailBean);
                        initCommentData(goodsDetailBean.getComment_show());
                    }
                });
        // The recommend request starts right after the detail request is sent, not after it
        // answers, so the two run side by side.
        getRecommendList();
    }

    /**
     * Sticky, so an AlertData posted before registration is delivered when onCreate registers.
     * Priority 1000 puts this subscriber ahead of lower-priority ones on the main thread. The
     * stored user is read again, then the detail reloads so it reflects the logged-in state.
     */
    @Subscribe(priority = 1000, sticky = true, threadMode = ThreadMode.MAIN)
    public void onLoginSuccessEvent(AlertData alertData) {
        loginStatus = true;
        mUser = PrefsStore.getmUser(this);
        loadGoodsInfo(did);
    }

    private void reloadBanners(List<String> imgs) {
        // The banner is set up again on every detail answer with the new image list. Glide loads
        // into the application context, so a load can finish after this screen is gone.
        banner.isAutoPlay(true);
        banner.setImages(imgs);
        banner.setImageLoader(new ImageLoader() {
            @Override
            public void displayImage(Context context, Object path, final ImageView imageView) {
                // Nothing is loaded when the loader gets a null context. Otherwise Glide shows the
                // default banner image while loading and if loading fails.
                if (context == null) {//component's lifecycle is over, it's dangerous to use context! so return
                    return;
                }
                RequestBuilder<Drawable> builder = Glide.with(BaseApplication.getInstance())
                        .load(path)
                        .error(getResources().getDrawable(R.mipmap.common_banner_default))
                        .placeholder(getResources().getDrawable(R.mipmap.common_banner_default));
                builder.into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        // The image is placed with FIT_CENTER, so it is scaled to fit inside the
                        // view without cropping.
                        if (resource != null) {
                            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            imageView.setImageDrawable(resource);
                        }
                    }
                });
            }
        });

        //设置轮播时间
        banner.setDelayTime(5000);
        //设置点击监听
        banner.setOnBannerClickListener(new OnBannerClickListener() {
            @Override
            public void OnBannerClick(int position) {
                // Any banner tap opens the preview with the whole image list, whichever position
                // was tapped.
                gotoImagePreviewActivity(bannerUrls);
            }
        });
        banner.setIndicatorGravity(2);
        banner.start();
    }

    private void reloadHeader(final ProductDetail goodsDetailBean) {
        // The coin-convert row is shown only when both flags equal 1.
        if (goodsDetailBean.getDisclosure().getTao_switch() == 1 && goodsDetailBean.getDisclosure().getIs_tao_goods() == 1) {
            convertRl.setVisibility(View.VISIBLE);
        } else {
            convertRl.setVisibility(View.GONE);
        }
        final ProductDetail.ProductInfo disclosureInfo = goodsDetailBean.getDisclosure();
        // decimalFormat drops trailing zeros from the exchange value before AppUtils.doubleTrans1
        // formats it again, so 3.50 enters as "3.5".
        convert_num.setText("金币兑换此商品专属红包可再省" + AppUtils.doubleTrans1(decimalFormat.format(disclosureInfo.getExchange())) + "元");
        // Copies the server's now_time into the disclosure so initSecondKillView measures the sale
        // window by the server clock rather than the device clock.
        disclosureInfo.setNow_time(goodsDetailBean.getNow_time());
        final ProductDetail.ProductInfo disclosure = goodsDetailBean.getDisclosure();
        final ProductDetail.SellerInfo creator = goodsDetailBean.getCreator();
        if (disclosureInfo != null && !TextUtils.isEmpty(disclosureInfo.getTimeout_tips())) {
            out_time_rl.setVisibility(View.VISIBLE);
            outTimeTip.setText(disclosureInfo.getTimeout_tips());
        } else {
            out_time_rl.setVisibility(View.GONE);
        }
        // The alone_lv block is shown only when alone equals 2.
        if (disclosureInfo.getAlone() == 2) {
            alone_lv.setVisibility(View.VISIBLE);
        } else {
            alone_lv.setVisibility(View.GONE);
        }
        //值不值得
        valueOfNot = goodsDetailBean.getValue_of_not();
        if (null != valueOfNot) {
            tv_unvalue.setText(goodsDetailBean.getValue_of_not().getNo_value() + "");
            tv_value.setText(goodsDetailBean.getValue_of_not().getValue() + "");
        }
        if (valueOfNot != null && valueOfNot.getResult()) {
            if (TextUtils.equals("1", valueOfNot.getValue_of_not())) {
                img_unvalue.setBackgroundResource(R.drawable.un_value);
                tv_unvalue.setTextColor(0xFFF4434D);
            } else if (TextUtils.equals("0", valueOfNot.getValue_of_not())) {
                img_value.setBackgroundResource(R.drawable.value_clicked);
                tv_value.setTextColor(0xFFF4434D);
            }
        }
        //开抢提醒
        if (goodsDetailBean.getUser().isRemind()) {
            tv_second_kill.setText("取消提醒");
            tv_second_kill.setTextColor(0xFFFF3D3D);
            tv_second_kill.setBackgroundResource(R.drawable.bg_count_down_close_notice);
        } else {
            tv_second_kill.setText("开抢提醒");
            tv_second_kill.setTextColor(0xFFFFFFFF);
            tv_second_kill.setBackgroundResource(R.drawable.bg_count_down_notice);
        }
        // buy_status 0 greys the title and price and adds an "expired" prefix to the price. Any
        // other value uses the normal colours.
        if (disclosureInfo.getBuy_status() == 0) {
            header_title.setTextColor(Color.parseColor("#808080"));
            tv_price.setTextColor(Color.parseColor("#808080"));
            tv_price.setText("已过期  " + disclosureInfo.getDeal_price());
        } else {
            header_title.setTextColor(Color.parseColor("#222222"));
            tv_price.setTextColor(getResources().getColor(R.color.goods_price));
            tv_price.setText(disclosureInfo.getDeal_price());
        }
        final Uri uri = Uri.parse(creator.getAvatar());
        userIcon.setImageURI(uri);
        // With a title icon set, GIF URLs are loaded with asGif so they animate. The title is
        // padded with leading spaces so its text starts clear of member_gif.
        if (!TextUtils.isEmpty(disclosureInfo.getTitle_icon())) {
            member_gif.setVisibility(View.VISIBLE);
            if (disclosureInfo.getTitle_icon().endsWith(".gif")) {
                Glide.with(BaseApplication.getInstance()).asGif()
                        .load(disclosureInfo.getTitle_icon())
                        .into(member_gif);
            } else {
                Glide.with(BaseApplication.getInstance())
                        .load(disclosureInfo.getTitle_icon())
                        .into(member_gif);
            }
            header_title.setText("               " + disclosureInfo.getTitle());
        } else {
            header_title.setText(disclosureInfo.getTitle());
            member_gif.setVisibility(View.GONE);
        }
        dealLike(goodsDetailBean);
        // The channel label is the first line of mall: "A\nB" shows "A", and an empty mall leaves
        // it empty.
        String mall = disclosure.getMall();
        String channel = "";
        if (!TextUtils.isEmpty(mall)) {
            channel = mall.contains("\n") ? mall.substring(0, mall.indexOf("\n")) : mall;
        }
        // Sets the "is_first_from_tb_back" pref only when mall equals exactly one of the two names
        // tested here.
        if (TextUtils.equals("天猫", mall) || TextUtils.equals("淘宝", mall)) {
            PrefsStore.putBoolean(this, "is_first_from_tb_back", true);
        }
        tv_channel.setText(channel);
        tv_time.setText(" | " + disclosure.getRelease_time());
        tv_name.setText(creator.getName());
        if (!TextUtils.isEmpty(disclosureInfo.getRec_desc_new())) {
            // The recommendation HTML is parsed into spans. The touch listener below opens its
            // links through DeepLinkRouter.
            SpannedString sstr = new SpannedString(HtmlParser.fromHtml(disclosureInfo.getRec_desc_new()));
            tv_userDesc.setText(sstr);
            tv_userDesc.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int action = event.getAction();
                    TextView widget = (TextView) v;
                    Object text = widget.getText();
                    if (text instanceof SpannedString) {
                        if (action == MotionEvent.ACTION_UP) {
                            // Turns the touch point into a text offset: subtract the padding, add
                            // the scroll, then ask the layout for the line and the character at
                            // that x. A touch at x 120 with 20 px left padding and no scroll is
                            // measured at 100.
                            int x = (int) event.getX();
                            int y = (int) event.getY();
                            x -= widget.getTotalPaddingLeft();
                            y -= widget.getTotalPaddingTop();
                            x += widget.getScrollX();
                            y += widget.getScrollY();
                            Layout layout = widget.getLayout();
                            int line = layout.getLineForVertical(y);
                            int off = layout.getOffsetForHorizontal(line, x);
                            // Only ACTION_UP on a ClickableSpan routes a link. The listener
                            // returns true for every event, so this text view consumes all of its
                            // touches.
                            ClickableSpan[] link = ((SpannedString) text).getSpans(off, off, ClickableSpan.class);
                            if (link.length != 0) {
                                DeepLinkRouter.JumpByUrl(GoodsDetail2Activity.this, link[0].toString());
                            }
                        }
                    }
                    return true;
                }
            });
            relUserContainer.setVisibility(View.VISIBLE);
            lineRemindView.setVisibility(View.GONE);
        } else {
            relUserContainer.setVisibility(View.GONE);
            lineRemindView.setVisibility(View.VISIBLE);
        }
        // The reminder text is shown below a "tip:" prefix. AppUtils.getCorrectString processes it
        // first.
        if (!TextUtils.isEmpty(disclosureInfo.getReminder())) {
            tv_desc_title.setVisibility(View.VISIBLE);
            tv_desc_title.setText("温馨提示：" + AppUtils.getCorrectString(disclosureInfo.getReminder()));
        } else {
            tv_desc_title.setVisibility(View.GONE);
        }
        tempStr = disclosureInfo.getRec_desc();
        if (tempStr == null || "".equals(tempStr)) {
            goodsFeature.setVisibility(View.GONE);
        } else {
            goodsFeature.setVisibility(View.GONE);
            tv_desc.setText(tempStr);
        }
        tempEarnstr = disclosureInfo.getPurchase_way_new();
        if (tempEarnstr == null || "".equals(tempEarnstr)) {
            goodsEarn.setVisibility(View.GONE);
        } else {
            goodsEarn.setVisibility(View.VISIBLE);
            // Unlike the view above, this listener consumes DOWN and UP only over a URLSpan and
            // jumps on UP. Touches elsewhere return false, so the list can still scroll from this
            // text.
            SpannedString sstr = new SpannedString(HtmlParser.fromHtml(tempEarnstr));
            tv_earn_desc.setText(sstr);
            tv_earn_desc.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    TextView widget = (TextView) v;
                    CharSequence text = widget.getText();
                    Spannable buffer = Spannable.Factory.getInstance().newSpannable(text);
                    int action = event.getAction();
                    if (action == MotionEvent.ACTION_UP ||
                            action == MotionEvent.ACTION_DOWN) {
                        int x = (int) event.getX();
                        int y = (int) event.getY();
                        x -= widget.getTotalPaddingLeft();
                        y -= widget.getTotalPaddingTop();
                        x += widget.getScrollX();
                        y += widget.getScrollY();
                        Layout layout = widget.getLayout();
                        int line = layout.getLineForVertical(y);
                        int off = layout.getOffsetForHorizontal(line, x);
                        URLSpan[] link =
                                buffer.getSpans(off, off, URLSpan.class);//  type为URLSpan
                        if (link.length != 0) {
                            if (action == MotionEvent.ACTION_UP) {
                                DeepLinkRouter.JumpByUrl(GoodsDetail2Activity.this, link[0].getURL());
                            }
                            return true;
                        }
                    }
                    return false;
                }
            });
        }
        // 优惠券 商品多个
        if (disclosureInfo == null || disclosureInfo.getCoupon_info() == null
                || disclosureInfo.getPiece_info() == null) {
            ll_yhq.setVisibility(View.GONE);
        } else {
            // Any exception while building the rows is caught and logged. ll_yhq stays visible
            // with whatever rows were added before the exception.
            try {
                ll_yhq.setVisibility(View.VISIBLE);
                // Old rows are removed first, because reloadHeader runs again on every detail
                // answer.
                ll_yhq.removeAllViews();
                List<GoodsDetailBean.DetailDisclosure.CouponItem> coupons = new ArrayList<>();
                coupons.addAll(disclosureInfo.getCoupon_info());
                coupons.addAll(disclosureInfo.getPiece_info());
                // One row per coupon, labelled "coupon:" with a "claim" button that opens the
                // coupon's fanli_url through gotoHtml.
                if (disclosureInfo.getCoupon_info().size() > 0) {
                    for (int i = 0; i < disclosureInfo.getCoupon_info().size(); i++) {
                        View yhq = LayoutInflater.from(this).inflate(
                                R.layout.link_item_second, null);
                        TextView tv_title = (TextView) yhq.findViewById(R.id.tv_title);
                        tv_title.setText("优惠券：");
                        tv_title.setVisibility(View.VISIBLE);
                        TextView tv_name = (TextView) yhq.findViewById(R.id.tv_name);
                        tv_name.setText(disclosureInfo.getCoupon_info().get(i).getName());
                        TextView tv_btn = (TextView) yhq.findViewById(R.id.tv_link_button);
                        tv_btn.setText("领取");
                        final String urlLinks = disclosureInfo.getCoupon_info().get(i)
                                .getFanli_url();
                        tv_btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                gotoHtml(urlLinks);
                            }
                        });
                        ll_yhq.addView(yhq);
                    }
                }
                // The add-on items follow the coupons in the same container. Each has a
                // direct-link button to its own fanli_url.
                if (disclosureInfo.getPiece_info().size() > 0) {
                    for (int i = 0; i < disclosureInfo.getPiece_info().size(); i++) {
                        View piece = LayoutInflater.from(this).inflate(
                                R.layout.link_item_second, null);
                        TextView tv_title = (TextView) piece.findViewById(R.id.tv_title);
                        tv_title.setText("凑单品: ");
                        tv_title.setVisibility(View.VISIBLE);
                        TextView tv_name = (TextView) piece.findViewById(R.id.tv_name);
                        tv_name.setText(disclosureInfo.getPiece_info().get(i).getName());
                        TextView tv_btn = (TextView) piece.findViewById(R.id.tv_link_button);
                        tv_btn.setText("直达链接");
                        final String urlLinks = disclosureInfo.getPiece_info().get(i)
                                .getFanli_url();
                        tv_btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                gotoHtml(urlLinks);
                            }
                        });
                        ll_yhq.addView(piece);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // 地区列表
        areaList = goodsDetailBean.getDisclosure().getExclude_area();
        // Excluded areas are joined with "、" after a fixed prefix: ["A","B"] gives the prefix plus
        // "A、B". An empty list leaves tv_zone as it was.
        if (null != areaList && areaList.size() > 0) {
            tv_zone.setVisibility(View.VISIBLE);
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < areaList.size(); i++) {
                sb.append(areaList.get(i));
                if (i != areaList.size() - 1) {
                    sb.append("、");
                }
            }
            SpannableString ss = new SpannableString("以下地区暂时无法购买：" + sb.toString());
            // The spans cover offsets 0 to 10, the start of the fixed prefix, which they set in
            // 13dp bold black. The area names keep the view's own style.
            ss.setSpan(new AbsoluteSizeSpan(13, true), 0, 10, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, 10, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new ForegroundColorSpan(Color.BLACK), 0, 10,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv_zone.setText(ss);
            tv_zone.setMovementMethod(LinkMovementMethod.getInstance());
        }
        // 感兴趣的商品列表
        ProductDetail.TagGroup subscribe_list = goodsDetailBean.getSubscribe_list();
        // Rows are rebuilt from all three tag lists. The section is hidden when the list object is
        // missing or all three lists are empty.
        if (subscribe_list != null) {
            subscribeLinearLayout.removeAllViews();
            List<ProductDetail.TagGroup.Tag> disclosureTags = subscribe_list.getDisclosure();
            List<ProductDetail.TagGroup.Tag> category = subscribe_list.getCategory();
            List<ProductDetail.TagGroup.Tag> priceTagBeanList = subscribe_list.getPrice_tag();
            if (!AppUtils.isEmpty(disclosureTags)) {
                for (final ProductDetail.TagGroup.Tag tagBean : disclosureTags) {
                    // Only disclosure tags with a non-zero eid and e_type 1 make a "this item"
                    // chip. Category and price tags need a non-empty name.
                    if (tagBean.getEid() != 0 && tagBean.getE_type() == 1) {
                        View childTagView = LayoutInflater.from(this).inflate(R.layout.layout_tag_view, null);
                        TextView tvTagView = (TextView) childTagView.findViewById(R.id.tvTagView);
                        tvTagView.setText("此商品");
                        resetSubscribeStatus(tagBean.isResult(), tvTagView);
                        // The Tag object is stored as the view's tag. actSubscribe later finds the
                        // chip with findViewWithTag and updates both the chip and the Tag.
                        tvTagView.setTag(tagBean);
                        tvTagView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(final View tempView) {
                                LoginActivity.checkLogin(tempView.getContext(), new LoginActivity.LoginCallback() {
                                    @Override
                                    public void onLogin() {
                                        Object tag = tempView.getTag();
                                        if (tag instanceof ProductDetail.TagGroup.Tag) {
                                            ProductDetail.TagGroup.Tag tempSubscribeBean = (ProductDetail.TagGroup.Tag) tag;
                                            actSubscribe(tempSubscribeBean);
                                        }
                                    }
                                });
                            }
                        });
                        subscribeLinearLayout.addView(childTagView);
                    }
                }
            }
            if (!AppUtils.isEmpty(category)) {
                for (ProductDetail.TagGroup.Tag tagBean : category) {
                    if (!TextUtils.isEmpty(tagBean.getName())) {
                        View childTagView = getTagView(tagBean);
                        subscribeLinearLayout.addView(childTagView);
                    }
                }
            }
            if (!AppUtils.isEmpty(priceTagBeanList)) {
                for (ProductDetail.TagGroup.Tag tagBean : priceTagBeanList) {
                    if (!TextUtils.isEmpty(tagBean.getName())) {
                        View childTagView = getTagView(tagBean);
                        subscribeLinearLayout.addView(childTagView);
                    }
                }
            }
            if (AppUtils.isEmpty(disclosureTags) &&
                    AppUtils.isEmpty(category) &&
                    AppUtils.isEmpty(priceTagBeanList)) {
                subscribeLayout.setVisibility(View.GONE);
            } else {
                subscribeLayout.setVisibility(View.VISIBLE);
            }
        } else {
            subscribeLayout.setVisibility(View.GONE);
        }
        final int burst_num = disclosureInfo.getBurst_num();
        // A burst_num above 1 shows one group image and anything else shows the other. A tap
        // launches the mini program with the deal id and burst_num.
        if (burst_num > 1) {
            relGroupImage.setBackgroundResource(R.drawable.group_pingdan);
        } else {
            relGroupImage.setBackgroundResource(R.drawable.group_haojia);
        }
        relGroupImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JumpRouter.launchMiniProgram(v.getContext(), did, String.valueOf(burst_num));
            }
        });//拼单 or 好价
        ProductDetail.BuyInfo fragment = null;
        if (goodsDetailBean != null && goodsDetailBean.getFragment() != null) {
            fragment = goodsDetailBean.getFragment();
        }
        //Button 的逻辑
        if (fragment != null && fragment.isShow_self_buy() && fragment.getBuy_btn_name().equals("buy") && !fragment.getBuy_btn_class().equals("disabled")) {
            tv_buy.setVisibility(View.VISIBLE);
            tv_buy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LoginActivity.checkLogin(GoodsDetail2Activity.this, new LoginActivity.LoginCallback() {
                        @Override
                        public void onLogin() {
                            insteadBuy(disclosureInfo);
                        }
                    });
                }
            });
            tv_buy.setText(fragment.getBuy_btn_text());
            if (fragment.isUrl_status()) {
                buy_help.setText("去电商购买");
            } else {
                buy_help.setText("直达链接");
            }
        } else if (fragment != null) {
            if (fragment.isShow_self_buy()) {
                if (fragment.isUrl_status()) {
                    buy_help.setText("去电商购买");
                } else {
                    buy_help.setText("直达链接");
                }
            } else {
                buy_help.setVisibility(View.GONE);
            }
            //如果要求不显示代购按钮
            if (fragment.isShow_self_buy() && fragment.getBuy_btn_class().equals("disabled")) {
                tv_buy.setVisibility(View.GONE);
            } else {
                tv_buy.setText(AppUtils.getCorrectString(fragment.getBuy_btn_text()));
                // A "disabled" class greys the button but keeps it clickable. A tap shows a
                // sold-out dialog unless is_new_people equals 1, in which case nothing happens.
                if (fragment.getBuy_btn_class().equals("disabled")) {
                    tv_buy.setBackgroundColor(getResources().getColor(R.color.color_item_A8A8A8));
                    tv_buy.setTextColor(getResources().getColor(R.color.white));
                    tv_buy.setClickable(true);
                    tv_buy.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (disclosureInfo.getIs_new_people() != 1) {
                                //商品已抢光弹窗
                                simpleDismissDialog = new SimpleDismissDialog(GoodsDetail2Activity.this);
                                simpleDismissDialog.show();
                                simpleDismissDialog.setDialog_title("商品已抢光，看看其他好价吧");
                                simpleDismissDialog.setDialog_tips("点\"订阅此商品\"，再有好价通知您");
                            }
                        }
                    });
                } else if ("member".equals(fragment.getBuy_btn_class())) {
                    tv_buy.setText("");
                    tv_buy.setBackgroundResource(R.mipmap.member_goodsdetail);
                    tv_buy.setClickable(true);
                    tv_buy.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            LoginActivity.checkLogin(GoodsDetail2Activity.this, new LoginActivity.LoginCallback() {
                                @Override
                                public void onLogin() {
                                    if (goodsDetailBean.getUser().isMember()) {
                                        insteadBuy(disclosureInfo);
                                    } else {
                                        if (simpleImageDialog != null) {
                                            simpleImageDialog.dismiss();
                                            simpleImageDialog = null;
                                        }
                                        simpleImageDialog = new SimpleImageDialog(GoodsDetail2Activity.this);
                                        simpleImageDialog.show();
                                        simpleImageDialog.setImageResource(R.mipmap.member_kaitong);
                                        simpleImageDialog.setOnConfirmListener(new SimpleImageDialog.ImageConfirmListener() {
                                            @Override
                                            public void onConfirm() {
                                                Intent memberIntent = new Intent(GoodsDetail2Activity.this, X5WebViewActivity.class);
                                                memberIntent.putExtra("weburl", "https://www.deals.example/member");
                                                startActivity(memberIntent);
                                                simpleImageDialog.dismiss();
                                                simpleImageDialog = null;
                                            }
                                        });
                                    }
                                }
                            });
                        }
                    });
                } else {
                    tv_buy.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            LoginActivity.checkLogin(GoodsDetail2Activity.this, new LoginActivity.LoginCallback() {
                                @Override
                                public void onLogin() {
                                    insteadBuy(disclosureInfo);
                                }
                            });
                        }
                    });
                }
            }
        }
        // The bottom bar is shown once a detail has been applied. onResume hides it while offline.
        bottom_normal.setVisibility(View.VISIBLE);
        //商品实图动态加载
        if (disclosureInfo.getContent_imgs() != null && disclosureInfo.getContent_imgs().size() != 0) {
            goods_details_layout.setEnabled(true);
            ll_screenshot.removeAllViews();
            if (ImageLoadUtils.canLoadImage(this)) {
                Glide.with(BaseApplication.getInstance());
                for (int i = 0; i < disclosureInfo.getContent_imgs_rate().size(); i++) {
                    SubsamplingScaleImageView img = new SubsamplingScaleImageView(this);
                    img.setZoomEnabled(false);
                    img.setTag(i);
                    img.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (goodsDetailBean != null) {
                                List<String> contentImages = goodsDetailBean.getDisclosure().getContent_imgs();
                                ArrayList<String> contents = new ArrayList<>();
                                for (int i = 0; i < contentImages.size(); i++) {
                                    contents.add(contentImages.get(i));
                                }
                                gotoImagePreviewActivity(contents);
                            }
                        }
                    });
                    ProductDetail.ProductInfo.ImageRate imageRate = disclosureInfo.getContent_imgs_rate().get(i);
                    final ImageView view = new ImageView(GoodsDetail2Activity.this);
                    Uri.parse(imageRate.url);
                    view.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    view.setAdjustViewBounds(true);
                    // Each ImageView is inserted at its index i, so the rows keep list order
                    // whatever order the downloads finish in.
                    ll_screenshot.addView(view, (int) img.getTag());
                    if (this != null) {
                        // Glide downloads the file only, and it is decoded at full size with
                        // BitmapFactory. Because adjustViewBounds is set, each view's height
                        // follows its bitmap's aspect ratio.
                        Glide.with(BaseApplication.getInstance()).load(imageRate.url).downloadOnly(new SimpleTarget<File>() {
                            @Override
                            public void onResourceReady(File resource, Transition<? super File> transition) {
                                Bitmap bit = BitmapFactory.decodeFile(resource.getAbsolutePath());
                                view.setImageBitmap(bit);
                            }
                        });
                    }
                }
            }
        } else {
            // Without content images the toggle is disabled, and the message names the button the
            // user should use, chosen by url_status.
            if (fragment != null && fragment.isUrl_status()) {
                tv_check_image.setText("该商品未抓取到商家详情");
                goods_detail_image_statues.setVisibility(View.GONE);
                goods_image_des.setText("请点击“去电商购买“自行查看");
                goods_image_des.setTextColor(Color.BLACK);
                goods_image_des.setTextSize(14);
            } else {
                goods_detail_image_statues.setVisibility(View.GONE);
                tv_check_image.setText("该商品未抓取到商家详情");
                goods_image_des.setText("请点击“直达链接“自行查看");
                goods_image_des.setTextColor(Color.BLACK);
                goods_image_des.setTextSize(14);
            }
            goods_details_layout.setEnabled(false);

        }
        //订单图片的动态加载
        if (disclosureInfo.getOrder_screenshots_rate() != null && disclosureInfo.getOrder_screenshots_rate().size() != 0) {
            order_screenshot.removeAllViews();
            if (ImageLoadUtils.canLoadImage(this)) {
                RequestManager asFile = Glide.with(BaseApplication.getInstance());
                for (int i = 0; i < disclosureInfo.getOrder_screenshots_rate().size(); i++) {
                    final com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView img
                            = new com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView(GoodsDetail2Activity.this);
                    img.setZoomEnabled(false);
                    img.setTag(i);
                    img.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (goodsDetailBean != null) {
                                List<ProductDetail.ProductInfo.RateUrl> imageUrls = goodsDetailBean.getDisclosure().getOrder_screenshots_rate();
                                ArrayList<String> newImageUrls = new ArrayList<>();
                                for (int i = 0; i < imageUrls.size(); i++) {
                                    newImageUrls.add(imageUrls.get(i).getUrl());
                                }
                                gotoImagePreviewActivity(newImageUrls);
                            }
                        }
                    });
                    ProductDetail.ProductInfo.RateUrl rateUrl = disclosureInfo.getOrder_screenshots_rate().get(i);
                    Uri imageUri = Uri.parse(rateUrl.getUrl());
                    int width = AppUtils.getScreenWidth(getApplicationContext());
                    // 第i张图的高度
                    int height = (int) (width * rateUrl.getRate());
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
                    layoutParams.topMargin = AppUtils.dipToPX(this, 5);
                    layoutParams.bottomMargin = AppUtils.dipToPX(this, 5);
                    img.setLayoutParams(layoutParams);
                    order_screenshot.addView(img, (int) img.getTag());
                    // Once the file is downloaded, it is shown at the scale ImageScaleUtil
                    // computes, with center (0,0) and orientation 0, so the image starts at its
                    // top-left corner.
                    asFile.load(imageUri).downloadOnly(new SimpleTarget<File>() {
                        @Override
                        public void onResourceReady(File resource, Transition<? super File> transition) {
                            float scale = ImageScaleUtil.getImageScale(GoodsDetail2Activity.this, resource.getAbsolutePath());
                            img.setImage(ImageSource.uri(resource.getAbsolutePath()),
                                    new com.davemorrissey.labs.subscaleview.ImageViewState(scale, new PointF(0, 0), 0));
                        }
                    });
                }
            }
        } else {
            // Without order screenshots the button that reveals them is hidden. The order_image
            // case in onClick only shows the block and never hides it.
            order_image.setVisibility(View.GONE);
        }
        if (disclosureInfo.getActivity_article() != null && disclosureInfo.getActivity_article().size() != 0) {
            if (null != activity_view) {
                activity_view.setVisibility(View.VISIBLE);
            }
            ll_activitie_container.removeAllViews();

            List<GoodsDetailBean.DetailDisclosure.ActivityArticle> contentImages = new ArrayList<>();
            // At most the first five articles are shown: eight articles give five rows and three
            // give three.
            if (disclosureInfo.getActivity_article().size() > 5) {
                for (int i = 0; i < 5; i++) {
                    contentImages.add(disclosureInfo.getActivity_article().get(i));
                }
            } else {
                contentImages.addAll(disclosureInfo.getActivity_article());
            }
            for (int i = 0; i < contentImages.size(); i++) {
                View topicView = LayoutInflater.from(GoodsDetail2Activity.this).inflate(R.layout.item_activity_topic, null);
                SimpleDraweeView iv_alum = (SimpleDraweeView) topicView.findViewById(R.id.iv_alum);
                TextView tv_title = (TextView) topicView.findViewById(R.id.tv_title);
                TextView tv_desc = (TextView) topicView.findViewById(R.id.tv_desc);
                TextView tv_malls = (TextView) topicView.findViewById(R.id.tv_malls);
                TextView tv_check = (TextView) topicView.findViewById(R.id.tv_check);
                final GoodsDetailBean.DetailDisclosure.ActivityArticle activityOrTopicBean = contentImages.get(i);
                iv_alum.setImageURI(Uri.parse(activityOrTopicBean.getImage_url()));
                tv_title.setText(activityOrTopicBean.getTitle());
                tv_desc.setText(activityOrTopicBean.getV_detail());
                tv_malls.setText(activityOrTopicBean.getMall());
                topicView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LoginActivity.checkLogin(GoodsDetail2Activity.this, new LoginActivity.LoginCallback() {
                            @Override
                            public void onLogin() {
                                // A tap needs login and a non-empty url_string. The title, detail
                                // and image values are added to the deep link as query parameters.
                                if (!TextUtils.isEmpty(activityOrTopicBean.getUrl_string())) {
                                    String url = "https://url.deals.example/?jumpType=articleDetail&url_string="
                                            + activityOrTopicBean.getUrl_string() + "&title=" + activityOrTopicBean.getTitle() + "&v_detail="
                                            + activityOrTopicBean.getV_detail() + "&image=" + activityOrTopicBean.getImage_url();
                                    JumpRouter.JumpPlatfrom(GoodsDetail2Activity.this, url);
                                }
                            }
                        });
                    }
                });
                ll_activitie_container.addView(topicView);
            }
        } else {//顶部活动文章
            activitieLayout.setVisibility(View.GONE);
            if (null != activity_view) {
                activity_view.setVisibility(View.GONE);
            }
        }
        if (disclosureInfo.getTopic_article() != null && disclosureInfo.getTopic_article().size() != 0) {
            ll_topics_container.removeAllViews();
            List<GoodsDetailBean.DetailDisclosure.ActivityArticle> contentImages = new ArrayList<>();
            // Topics are capped at five rows in the same way as the activity articles.
            if (disclosureInfo.getTopic_article().size() > 5) {
                for (int i = 0; i < 5; i++) {
                    contentImages.add(disclosureInfo.getTopic_article().get(i));
                }
            } else {
                contentImages.addAll(disclosureInfo.getTopic_article());
            }
            for (int i = 0; i < contentImages.size(); i++) {
                View topicView = LayoutInflater.from(GoodsDetail2Activity.this).inflate(R.layout.item_activity_topic, null);
                SimpleDraweeView iv_alum = (SimpleDraweeView) topicView.findViewById(R.id.iv_alum);
                TextView tv_title = (TextView) topicView.findViewById(R.id.tv_title);
                TextView tv_desc = (TextView) topicView.findViewById(R.id.tv_desc);
                TextView tv_malls = (TextView) topicView.findViewById(R.id.tv_malls);
                TextView tv_check = (TextView) topicView.findViewById(R.id.tv_check);
                final GoodsDetailBean.DetailDisclosure.ActivityArticle activityOrTopicBean = contentImages.get(i);
                iv_alum.setImageURI(Uri.parse(activityOrTopicBean.getImage_url()));
                tv_title.setText(activityOrTopicBean.getTitle());
                tv_desc.setText(activityOrTopicBean.getV_detail());
                tv_malls.setText(activityOrTopicBean.getMall());
                topicView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LoginActivity.checkLogin(GoodsDetail2Activity.this, new LoginActivity.LoginCallback() {
                            @Override
                            public void onLogin() {
                                if (!TextUtils.isEmpty(activityOrTopicBean.getUrl_string())) {
                                    String url = "https://url.deals.example/?jumpType=articleDetail&url_string="
                                            + activityOrTopicBean.getUrl_string() + "&title=" + activityOrTopicBean.getTitle() + "&v_detail="
                                            + activityOrTopicBean.getV_detail() + "&image=" + activityOrTopicBean.getImage_url();
                                    JumpRouter.JumpPlatfrom(GoodsDetail2Activity.this, url);
                                }
                            }
                        });
                    }
                });
                ll_topics_container.addView(topicView);
            }
        } else {//专题
            topicsLayout.setVisibility(View.GONE);
        }
        // This must run after the buy-button setup above, because initSecondKillView overrides the
        // buy button's text, colour and clickability for the sale window.
        if (0 == disclosure.getSeckill()) {
            rlCountTime.setVisibility(View.GONE);
        } else {
            rlCountTime.setVisibility(View.VISIBLE);
            initSecondKillView(disclosure);
        }
    }

    /**
     * Builds a chip labelled with the tag's name. Apart from that label it behaves like the "this
     * item" chip in reloadHeader.
     */
    private View getTagView(ProductDetail.TagGroup.Tag tempSubscribeBean) {
        View childTagView = LayoutInflater.from(this).inflate(R.layout.layout_tag_view, null);
        TextView tvTagView = (TextView) childTagView.findViewById(R.id.tvTagView);
        tvTagView.setTag(tempSubscribeBean);
        tvTagView.setText(tempSubscribeBean.getName());
        resetSubscribeStatus(tempSubscribeBean.isResult(), tvTagView);
        tvTagView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View tempView) {
                LoginActivity.checkLogin(tempView.getContext(), new LoginActivity.LoginCallback() {
                    @Override
                    public void onLogin() {
                        Object tag = tempView.getTag();
                        if (tag instanceof ProductDetail.TagGroup.Tag) {
                            ProductDetail.TagGroup.Tag tempSubscribeBean = (ProductDetail.TagGroup.Tag) tag;
                            actSubscribe(tempSubscribeBean);
                        }
                    }
                });
            }
        });
        return childTagView;
    }

    /**
     * Both states use the same background. Only the text colour shows the state: red for
     * subscribed, dark grey for not.
     */
    private void resetSubscribeStatus(boolean result, TextView tvTagView) {
        if (result) {
            tvTagView.setBackgroundResource(R.drawable.goods_tag_subscribed_bg);
            tvTagView.setTextColor(Color.parseColor("#FFDC3538"));
        } else {
            tvTagView.setBackgroundResource(R.drawable.goods_tag_subscribed_bg);
            tvTagView.setTextColor(Color.parseColor("#FF4C4C4C"));
        }
    }

    private void actSubscribe(final ProductDetail.TagGroup.Tag tempSubscribeBean) {
        // A subscribed tag is removed by its stored id. An unsubscribed tag is added with the deal
        // id and the whole Tag.
        if (tempSubscribeBean.isResult()) {
            EventTracker.traceGoodsSubscribeEvent(this, String.valueOf(tempSubscribeBean.getId()));
            SubscribeApi.unsubscribeTag(String.valueOf(tempSubscribeBean.getId()), new AuthAwareCallback() {
                @Override
                public void onResponse(String response, int id) {
                    Logger.e(":" + response);
                    com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(response);
                    final String result = jsonObject.getString("result");
                    // The result is compared without regard to case, so "ok" also counts. Only
                    // then are the chip's colour and the Tag's flag reset.
                    if ("OK".equalsIgnoreCase(result)) {
                        TextView tempTagView = (TextView) subscribeLinearLayout.findViewWithTag(tempSubscribeBean);
                        if (tempTagView != null) {
                            resetSubscribeStatus(false, tempTagView);
                            ProductDetail.TagGroup.Tag subscribeBean = (ProductDetail.TagGroup.Tag) tempTagView.getTag();
                            subscribeBean.setResult(false);
                            tempTagView.setTag(subscribeBean);
                        }
                    }
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    Logger.e(":" + e.getMessage());
                }
            });
        } else {
            EventTracker.traceGoodsSubscribeEvent(this, did, tempSubscribeBean);
            // The message dialog opens before the subscribe request is sent, so it shows whether
            // or not the request succeeds.
            showSimpleMessageDialogView(this);
            SubscribeApi.subscribeTag(did, tempSubscribeBean, new AuthAwareCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    Logger.e(":" + e.getMessage());
                }

                @Override
                public void onResponse(String response, int id) {
                    super.onResponse(response, id);
                    // An empty answer changes nothing. Otherwise the new "id" is stored on the
                    // Tag, so a later tap on the chip unsubscribes that record.
                    if (!TextUtils.isEmpty(response)) {
                        com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(response);
                        String id_response = jsonObject.getString("id");
                        int is_follow = jsonObject.getInteger("is_follow");
                        TextView tempTagView = (TextView) subscribeLinearLayout.findViewWithTag(tempSubscribeBean);
                        if (tempTagView != null) {
                            resetSubscribeStatus(true, tempTagView);
                            ProductDetail.TagGroup.Tag subscribeBean = (ProductDetail.TagGroup.Tag) tempTagView.getTag();
                            subscribeBean.setId(Integer.valueOf(id_response));
                            subscribeBean.setResult(true);
                            tempTagView.setTag(subscribeBean);
                        }
                    }
                }
            });
        }
    }

    private void showToastTips(final GoodsDetailBean.DetailDisclosure disclosureInfo) {
        // Only one dismiss dialog is kept. Any dialog still open is closed before a click handler
        // is attached.
        if (simpleDismissDialog != null) {
            simpleDismissDialog.dismiss();
            simpleDismissDialog = null;
        }
        // Any of these conditions gives a button whose tap only reports sold out: a goods_type
        // other than 0 or 3, a status outside -1, 1 and 2, no fanli_url, or alone equal to 3.
        // Types 0 and 3 differ only in the extra tip text.
        if ((disclosureInfo.getGoods_type() != 0 && disclosureInfo.getGoods_type() != 3) ||
                (disclosureInfo.getStatus() != -1 && disclosureInfo.getStatus() != 1 && disclosureInfo.getStatus() != 2) ||
                disclosureInfo.getFanli_url() == null ||
                AppUtils.isEmpty(disclosureInfo.getFanli_url()) || disclosureInfo
                .getAlone() == 3) {
            tv_buy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (disclosureInfo.getGoods_type() == 0) {
                        simpleDismissDialog = new SimpleDismissDialog(GoodsDetail2Activity.this);
                        simpleDismissDialog.show();
                        simpleDismissDialog.setDialog_title("商品已抢光，看看其他好价吧");

                    } else if (disclosureInfo.getGoods_type() == 3) {
                        simpleDismissDialog = new SimpleDismissDialog(GoodsDetail2Activity.this);
                        simpleDismissDialog.show();
                        simpleDismissDialog.setDialog_title("商品已抢光，看看其他好价吧");
                        simpleDismissDialog.setDialog_tips("可通过“好价助手”小程序订阅此商品，再有好价通知您");
                    } else {
                        simpleDismissDialog = new SimpleDismissDialog(GoodsDetail2Activity.this);
                        simpleDismissDialog.show();
                        simpleDismissDialog.setDialog_title("商品已抢光，看看其他好价吧");
                        simpleDismissDialog.setDialog_tips("可通过“好价助手”小程序订阅此商品，再有好价通知您");
                    }
                }
            });
        } else {
            tv_buy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Here buy_status 0 reports sold out and points to the mall button for the
                    // current price, and buy_status 2 reports that proxy buying has ended. Other
                    // buy_status values show nothing.
                    if (disclosureInfo.getGoods_type() == 0) {
                        if (disclosureInfo.getBuy_status() == 0) {
                            simpleDismissDialog = new SimpleDismissDialog(GoodsDetail2Activity.this);
                            simpleDismissDialog.show();
                            simpleDismissDialog.setDialog_title("商品已抢光，看看其他好价吧");
                            simpleDismissDialog.setDialog_tips("点击“去电商购买”可查看当前价格");
                        } else if (disclosureInfo.getBuy_status() == 2) {
                            // 本商品已不能代买，但好价可能还在，可尝试点击“去电商购买”自行下单
                            simpleDismissDialog = new SimpleDismissDialog(GoodsDetail2Activity.this);
                            simpleDismissDialog.show();
                            simpleDismissDialog.setDialog_title("本商品已不能代买");
                            simpleDismissDialog.setDialog_tips("但好价可能还在，可尝试去“去电商购买”自行下单");
                        }
                    } else if (disclosureInfo.getGoods_type() == 3) {
                        if (disclosureInfo.getBuy_status() == 0) {
                            simpleDismissDialog = new SimpleDismissDialog(GoodsDetail2Activity.this);
                            simpleDismissDialog.show();
                            simpleDismissDialog.setDialog_title("商品已抢光，看看其他好价吧");
                            simpleDismissDialog.setDialog_tips("点击“去电商购买”可查看当前价格");
                        } else if (disclosureInfo.getBuy_status() == 2) {
                            // 本商品已不能代买，但好价可能还在，可尝试点击“去电商购买”自行下单
                            simpleDismissDialog = new SimpleDismissDialog(GoodsDetail2Activity.this);
                            simpleDismissDialog.show();
                            simpleDismissDialog.setDialog_title("本商品已不能代买");
                            simpleDismissDialog.setDialog_tips("但好价可能还在，可尝试去“去电商购买”自行下单");
                        }
                    } else {
                        // 本商品已不能代买，但好价可能还在，可尝试点击“去电商购买”自行下单
                        simpleDismissDialog = new SimpleDismissDialog(GoodsDetail2Activity.this);
                        simpleDismissDialog.show();
                        simpleDismissDialog.setDialog_title("本商品已不能代买");
                        simpleDismissDialog.setDialog_tips("但好价可能还在，可尝试去“去电商购买”自行下单");
                    }
                }
            });
        }
    }

    private void insteadBuy(final ProductDetail.ProductInfo disclosure) {
        // The buy tap is tracked before the limit check, so it is recorded even when the limit
        // stops the purchase.
        EventTracker.traceBuyEvent(this, disclosure);
        if (disclosure.getLimit() == 0) {
            ToastUtil.showAtCenter(this, "由于已经达到限购数量，本单您已不能再购买");
            return;
        }
        showChooseTagPop();
    }

    private void dealLike(ProductDetail goodsDetailBean) {
        // The count and star icon come from the server answer. A count of 0 shows the "collect"
        // label instead of "0".
        likeCount = goodsDetailBean.getDisclosure().getCollect_count();

        if (!goodsDetailBean.getUser().isCollected()) {
            tv_like.setClickable(true);
        } else {
            Drawable drawable = getResources().getDrawable(R.mipmap.redstart);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tv_like.setCompoundDrawables(null, drawable, null, null);
            tv_like.setClickable(true);
        }

        if (goodsDetailBean.getDisclosure().getCollect_count() == 0) {
            tv_like.setText("收藏");
        } else {
            tv_like.setText(String.valueOf(likeCount));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.like:
                LoginActivity.checkLogin(this,
                        new LoginActivity.LoginCallback() {
                            @Override
                            public void onLogin() {
                                // Collected posts are removed from the collection and others are
                                // added. Either request reloads the detail when it succeeds.
                                if (goodsDetailBean == null || goodsDetailBean.getUser() == null || goodsDetailBean.getUser().isCollected()) {
                                    cancleLike();
                                } else {
                                    addLikeCount();
                                }
                            }
                        });
                break;
            case R.id.buy_help:
                // Tracking runs before the login check, so it is sent even if the user declines to
                // log in.
                uploadBuyHelp();
                LoginActivity.checkLogin(this,
                        new LoginActivity.LoginCallback() {
                            @Override
                            public void onLogin() {
                                // Both branches act the same way: a post with coupon or add-on
                                // rows opens MallLinkPopup, and any other post goes straight to
                                // the fanli_url. Nothing happens when there is neither
                                // buyer_modal_text nor a fanli_url.
                                if (goodsDetailBean != null && goodsDetailBean.getFragment() != null &&
                                        !TextUtils.isEmpty(goodsDetailBean.getFragment().getBuyer_modal_text())) {
                                    if ((goodsDetailBean.getDisclosure().getCoupon_info() != null && goodsDetailBean.getDisclosure().getCoupon_info().size() != 0) || (goodsDetailBean.getDisclosure().getPiece_info() != null && goodsDetailBean.getDisclosure().getPiece_info().size() != 0)) {
                                        mallLinkPopWindow = new MallLinkPopup(GoodsDetail2Activity.this, goodsDetailBean);
                                        mallLinkPopWindow.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, BaseApplication.getInstance().getVirturalHeight());
                                    } else {
                                        gotoHtml(goodsDetailBean.getDisclosure().getFanli_url());
                                    }
                                } else if (goodsDetailBean != null && goodsDetailBean.getDisclosure() != null
                                        && !AppUtils.isEmpty(goodsDetailBean.getDisclosure().getFanli_url())) {
                                    if ((goodsDetailBean.getDisclosure().getCoupon_info() != null && goodsDetailBean.getDisclosure().getCoupon_info().size() != 0) || (goodsDetailBean.getDisclosure().getPiece_info() != null && goodsDetailBean.getDisclosure().getPiece_info().size() != 0)) {
                                        mallLinkPopWindow = new MallLinkPopup(GoodsDetail2Activity.this, goodsDetailBean);
                                        mallLinkPopWindow.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, BaseApplication.getInstance().getVirturalHeight());
                                    } else {
                                        gotoHtml(goodsDetailBean.getDisclosure().getFanli_url());
                                    }
                                }
                            }
                        });

                break;
            case R.id.share:
            case R.id.goods_detail_send:
                // Sharing needs the loaded detail for its image, title and price, so a tap before
                // the first answer only shows a toast.
                if (goodsDetailBean == null) {
                    ToastUtil.showAtCenter(this, "请稍后，正在请求数据");
                    return;
                }
                shareGoods();
                break;
            case R.id.rl_activity:
                String url = "https://www.deals.example/activitys/save_money/list";
                DeepLinkRouter.JumpByUrl(this, url);
                break;
            case R.id.sharePic:
                gotoSharePic();
                break;
            case R.id.order_image:
                if (!order_screenshot.isShown()) {
                    order_screenshot.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.goods_details_layout:
                // Toggles the content-image block and swaps its label and arrow. reloadHeader
                // disables this layout when there are no content images, so taps do nothing then.
                if (ll_screenshot.isShown()) {
                    tv_check_image.setText("点击查看商品详情");
                    goods_detail_image_statues.setBackgroundResource(R.drawable.details_arrow_down);
                    ll_screenshot.setVisibility(View.GONE);
                } else {
                    tv_check_image.setText("点击收起商品详情");
                    goods_detail_image_statues.setBackgroundResource(R.drawable.details_arrow_up);
                    ll_screenshot.setVisibility(View.VISIBLE);
                }
                break;
            // 跳转至所有的评论
            case R.id.comment:
                EventTracker.traceBottomAllCommentClickEvent(this, goodsDetailBean);
                Intent intent = new Intent(this, AllCommentNewActivity.class);
                intent.putExtra("e_id", did);
                startActivity(intent);
                break;
            case R.id.container_screenshot:
                if (goodsDetailBean != null) {
                    List<String> contentImages = goodsDetailBean.getDisclosure().getContent_imgs();
                    ArrayList<String> contents = new ArrayList<>();
                    for (int i = 0; i < contentImages.size(); i++) {
                        contents.add(contentImages.get(i));
                    }
                    gotoImagePreviewActivity(contents);
                }
                break;
            default:
                break;
        }
    }

    private void gotoImagePreviewActivity(ArrayList<String> contents) {
        Intent intent;
        intent = new Intent(GoodsDetail2Activity.this, ImagePreviewActivity.class);
        // An empty list opens nothing.
        if (contents.size() > 0) {
            intent.putStringArrayListExtra(ImagePreviewActivity.ImagePreviewKey, contents);
            startActivity(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // With a network connection the detail and the activity entry load again on every resume.
        // Without one, share and the bottom bar are hidden and the tip view's retry calls onResume
        // again.
        if (NetworkUtils.isNetworkAvailable(this)) {
            share.setVisibility(View.VISIBLE);
            bottom_normal.setVisibility(View.VISIBLE);
            loadGoodsInfo(did);
            showIfShow618Entry();
        } else {
            share.setVisibility(View.GONE);
            bottom_normal.setVisibility(View.GONE);
            netWorkTipView.showEmpty();
        }
        // Posted to the decor view so the clipboard dialog is shown after the window is attached.
        // The pref defaults to 1, so the dialog is checked when the key has never been written.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                if (1 == PrefsStore.getInt(GoodsDetail2Activity.this, "search_clip_board", 1)) {
                    clipboardTypeDialogUtils = new TaoGoodsDialogManager();
                    clipboardTypeDialogUtils.showDialog(GoodsDetail2Activity.this);
                }
            }
        });
    }

    private void showIfShow618Entry() {
        new NetworkRequest.RequestBuilder()
                .configDefault(HttpClient.get().url("https://www.deals.example/lsj/v3/activity/rank/get_time?type=0"))
                .build()
                .execute(new AuthAwareCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        super.onError(call, e, id);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        super.onResponse(response, id);
                        try {
                            JSONObject jj = new JSONObject(response);
                            // The boolean "result" controls the activity entry. A parse error
                            // leaves its visibility unchanged.
                            boolean result = jj.getBoolean("result");
                            if (result) {
                                rl_activity.setVisibility(View.VISIBLE);
                            } else {
                                rl_activity.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void refresh() {
        loadGoodsInfo(did);
    }

    private void loadMore() {
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Pull down reloads the detail and recommendations. Pull up calls loadMore, which does
        // nothing.
        refresh();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        loadMore();
    }

    /**
     * 显示可选择的标签
     */
    public void showChooseTagPop() {
        // The popup and its callback are created before the null check below. The callback runs
        // once the user has picked options and a quantity.
        popwindow = new SpecPopup(this, new OptionChooser() {
            @Override
            public void chooseOption(final List<String> entity_ids, final int number) {
                // 加个库存验证
                if (goodsDetailBean.getDisclosure().isStock()) {
                    // The ids are trimmed and joined with commas for the stock URL: ["12 ", " 34"]
                    // gives "12,34". The comma is skipped after the element equal to the last one.
                    StringBuilder sb = new StringBuilder();
                    for (String s : entity_ids) {
                        sb.append(s.trim());
                        if (!s.equals(entity_ids.get(entity_ids.size() - 1))) {
                            sb.append(",");
                        }
                    }
                    String url = "https://www.deals.example/lsj/v3/disclosure/stock_validate?did=" + did + "&entity_ids=" + sb.toString() + "&buy_count=" + number;
                    new NetworkRequest.RequestBuilder()
                            .configDefault(HttpClient.get().url(url))
                            .build()
                            .execute(new AuthAwareCallback() {
                                @Override
                                public void onError(Call call, Exception e, int id) {
                                    super.onError(call, e, id);
                                    Log.d("GoodsDetail", e.getMessage());
                                }

                                @Override
                                public void onResponse(String response, int id) {
                                    super.onResponse(response, id);
                                    try {
                                        JSONObject jj = new JSONObject(response);
                                        String result = jj.getString("result");
                                        // Only the string "true" goes on to create the order. Any
                                        // other result shows the sold-out toast, and a parse error
                                        // does nothing.
                                        if ("true".equals(result)) {
                                            getOrderSN(did, entity_ids, number);
                                        } else {
                                            ToastUtil.showAtCenter(GoodsDetail2Activity.this, "商品抢光啦，下次早点来抢！");
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                } else {
                    // Deals without the stock flag skip validation and create the order at once.
                    getOrderSN(did, entity_ids, number);
                }
            }
        });
        if (goodsDetailBean == null) {
            ToastUtil.showAtCenter(this, "正在加载，请稍等", Toast.LENGTH_SHORT);
            return;
        }
        popwindow.initSpecification(goodsDetailBean);
        // The background alpha is 0, so the popup shows no background. It is placed at the bottom,
        // raised by the virtual navigation bar height.
        popwindow.getBackground().setAlpha(0);
        popwindow.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, AppUtils.getVirturalHeight(this));
    }

    //收藏
    private void addLikeCount() {
        // Adds the collect with did and d_type 0 in the query string. The star and count change on
        // success, then the reload replaces the count with the server's.
        new NetworkRequest.RequestBuilder()
                .configDefault(HttpClient.post()
                        .url("https://www.deals.example/lsj/v3/collection?" + "did=" + did + "&d_type=0"))
                .build()
                .execute(new AuthAwareCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        super.onResponse(response, id);
                        likeCount++;
                        tv_like.setText(String.valueOf(likeCount));
                        Drawable drawable = getResources().getDrawable(R.mipmap.redstart);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        tv_like.setCompoundDrawables(null, drawable, null, null);
                        //更新取数据
                        loadGoodsInfo(did);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        super.onError(call, e, id);
                    }
                });
    }

    //取消收藏
    private void cancleLike() {
        // Deletes the collect, passing the id as "dids". On success the count drops by one and the
        // empty star is shown before the reload.
        new NetworkRequest.RequestBuilder()
                .configDefault(HttpClient.delete()
                        .url("https://www.deals.example/lsj/v3/collection?" + "dids=" + did + "&d_type=0"))
                .build()
                .execute(new AuthAwareCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        super.onError(call, e, id);
                        Log.d("GoodsDetail", "失败信息==" + e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        super.onResponse(response, id);
                        likeCount--;
                        tv_like.setText(String.valueOf(likeCount));
                        Drawable drawable = getResources().getDrawable(R.mipmap.emptystart);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        tv_like.setCompoundDrawables(null, drawable, null, null);
                        loadGoodsInfo(did);
                    }
                });
    }

    private void getOrderSN(String did, List<String> skuList, int buyCount) {
        // Request body: {"did", "skuList", "num"} holds the deal id, the chosen option ids and the
        // quantity. The "sn" in the answer identifies the order for matching.
        com.alibaba.fastjson.JSONObject jj = new com.alibaba.fastjson.JSONObject();
        jj.put("did", did);
        jj.put("skuList", skuList);
        jj.put("num", buyCount);
        new NetworkRequest.RequestBuilder()
                .configDefault(HttpClient.put().requestBody(RequestBody.create(MediaType.parse("application/json"), jj.toString()))
                        .url("https://www.deals.example/lsj/v1/order/add"))
                .build()
                .execute(new AuthAwareCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        super.onResponse(response, id);
                        try {
                            JSONObject object = new JSONObject(response);
                            String sn = object.getString("sn");
                            matchLSJ(sn);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        super.onError(call, e, id);
                    }
                });
    }

    private void matchLSJ(final String sn) {
        new NetworkRequest.RequestBuilder()
                .configDefault(HttpClient.get().url("https://www.deals.example/lsj/v1/order/match?sn=" + sn))
                .build()
                .execute(new AuthAwareCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        super.onResponse(response, id);
                        try {
                            JSONObject object = new JSONObject(response);
                            // status is a field, so each answer overwrites it. A parse error is
                            // only logged, and the check below then reads whatever value status
                            // already holds.
                            status = object.getString("status");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // "2" opens the confirm page. Any other status sends the same match
                        // request again as soon as the answer arrives, so polling goes on until a
                        // "2" arrives or a request fails.
                        if ("2".equals(status)) {
                            gotoConfirmActivity(sn);
                        } else {
                            matchLSJ(sn);
                        }
                    }
                });
    }

    private void gotoConfirmActivity(String sn) {
        // Hides the matching overlay before routing to the confirm-order deep link that carries
        // the order sn.
        rl_match_lsj.setVisibility(View.GONE);
        JumpRouter.JumpPlatfrom(GoodsDetail2Activity.this, "https://url.deals.example/?jumpType=confirmOrder&sn=" + sn);
    }

    private void gotoHtml(String url) {
        // "foreign_malls" holds mall names separated by the full-width comma "，": "A，B" gives [A,
        // B], and an ASCII comma would not split. The check reads goodsDetailBean, so it needs a
        // loaded detail.
        String string = PrefsStore.getString(this, "foreign_malls", "");
        List<String> mall_list = new ArrayList<>();
        if (!TextUtils.isEmpty(string)) {
            String[] arr = string.split("，");//注意这里的”，“是中文标点。
            if (arr.length > 0) {
                mall_list = Arrays.asList(arr);
            }
        }
        // Malls in that list open in an outside app through ACTION_VIEW with NEW_TASK. Others go
        // to KeplerHelper when the URL contains the host string tested below, and otherwise to the
        // in-app ThirdWebViewActivity.
        if (!AppUtils.isEmpty(mall_list) && mall_list.contains(goodsDetailBean.getDisclosure().getMall())) {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            // url为要跳转网页的地址
            Uri content_url = Uri.parse(url);
            intent.setData(content_url);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            if (url.contains("jd.com")) {
                KeplerHelper.openGoodsByUrlNative(url);
            } else {
                Intent intent = new Intent(this, ThirdWebViewActivity.class);
                intent.putExtra("weburl", url);
                startActivity(intent);
            }
        }

    }

    private void shareGoods() {
        // A random UUID with the hyphens removed gives a 32-character hex share code. It is stored
        // before the dialog opens, and each share option stores a new one.
        String shareCode = UUID.randomUUID().toString().replaceAll("-", "");
        PrefsStore.putString(this, "share_code", shareCode);
        final ProductDetail.ProductInfo disclose = goodsDetailBean.getDisclosure();
        EventTracker.traceGoodsShareEvent(this, disclose);
        ProductDetail.ProductInfo disclosure = goodsDetailBean.getDisclosure();
        if (disclosure != null && !AppUtils.isEmpty(disclosure.getGoods_imgs())) {
            imageUrl = disclosure.getGoods_imgs().get(0);
        }
        // The dialog is created once and reused. Its listener is set again on each call, so it
        // holds the current detail.
        if (goodsDetailShareDialog == null) {
            goodsDetailShareDialog = new ShareDialog(GoodsDetail2Activity.this);
        }
        if (goodsDetailShareDialog != null) {
            goodsDetailShareDialog.show();
        }
        goodsDetailShareDialog.setOnShareClickListener(new ShareDialog.OnShareClickListener() {
            @Override
            public void shareMini() {
                EventTracker.traceGoodsWeChatShareEvent(GoodsDetail2Activity.this, disclose);
                String shareCode = UUID.randomUUID().toString().replaceAll("-", "");
                PrefsStore.putString(GoodsDetail2Activity.this, "share_code", shareCode);
                PrefsStore.putString(GoodsDetail2Activity.this, "share_type", "disclosure");
                shareWeChat(shareCode, imageUrl);
                // The "share_id" pref is only written by saveSharePic and gotoSharePic. Until one
                // of them runs, shareSuc gets an empty id and sends no entity_id.
                if (PrefsStore.getmUser(GoodsDetail2Activity.this) != null) {
                    shareSuc(PrefsStore.getString(GoodsDetail2Activity.this, "share_type", ""), PrefsStore.getString(GoodsDetail2Activity.this, "share_id", ""));
                }
                if (goodsDetailShareDialog != null) {
                    goodsDetailShareDialog.dismiss();
                }
            }

            @Override
            public void sharePic() {
                EventTracker.traceGoodsTimeLinesShareEvent(GoodsDetail2Activity.this, disclose);
                String shareCode = UUID.randomUUID().toString().replaceAll("-", "");
                PrefsStore.putString(GoodsDetail2Activity.this, "share_code", shareCode);
                PrefsStore.putString(GoodsDetail2Activity.this, "share_type", "disclosure");
                shareGoodsPic();
                if (PrefsStore.getmUser(GoodsDetail2Activity.this) != null) {
                    shareSuc(PrefsStore.getString(GoodsDetail2Activity.this, "share_type", ""), PrefsStore.getString(GoodsDetail2Activity.this, "share_id", ""));
                }
                if (goodsDetailShareDialog != null) {
                    goodsDetailShareDialog.dismiss();
                }
            }

            @Override
            public void sharePicAndWord() {
                EventTracker.traceGoodsPicShareEvent(GoodsDetail2Activity.this, disclose);
                // Asks for the permission first. Once it is granted, showCamera runs saveSharePic.
                GoodsDetailCameraPermissions.showCameraWithCheck(GoodsDetail2Activity.this);
            }
        });
    }

    public void shareWeChat(final String uuid, final String imageUrl) {
        final ProductDetail.ProductInfo disclose = goodsDetailBean.getDisclosure();
        // Runs on a new thread because it downloads the thumbnail with HttpURLConnection, which
        // the platform does not allow on the main thread.
        new Thread() {
            @Override
            public void run() {
                super.run();
                WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
                // The card carries both a web URL and a mini-program page path. Each includes the
                // deal id and the share code, so the share can be traced back.
                miniProgramObj.webpageUrl = "http://www.deals.example/disclosure/" + did + "?share_code=" + uuid;
                miniProgramObj.userName = "YOUR_MINI_PROGRAM_ID";     // 小程序原始ID
                miniProgramObj.path = "pages/disclosure/main?gdid=" + did + "&share_code=" + uuid;           //小程序页面路径
                WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
                if ("release".equals("debug")) {
                    miniProgramObj.miniprogramType = 1;
                }

                msg.title = "¥" + disclose.getDeal_price() + " " + disclose.getTitle();//小程序消息title
                msg.description = disclose.getEditor_rec_descs() + "——限时特价，买到就是赚到";
                Bitmap bmp = null;
                byte[] bytes = null;
                try {
                    URL url = new URL(imageUrl);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    // Connect and read timeouts of 5000 ms each. Any exception is swallowed and
                    // leaves bytes null.
                    conn.setConnectTimeout(5000);
                    conn.setReadTimeout(5000);
                    conn.setRequestMethod("GET");
                    conn.setUseCaches(false);
                    conn.connect();
                    bytes = AppUtils.readStream(conn.getInputStream());
                } catch (Exception e) {
                }
                // A downloaded image is compressed to a thumbnail of at most 128 * 1024 = 131072
                // bytes. Without one, the launcher icon is used.
                if (bytes != null) {
                    bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    msg.thumbData = BitmapUtils2.getImageData(bmp, 128 * 1024);// 设置缩略图
                } else {
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
                    msg.thumbData = AppUtils.comBitmapOption(bitmap);
                }
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = buildTransaction("miniProgram");//唯一标识
                req.message = msg;
                // WXSceneSession sends the card into a chat. shareGoodsPic posts to
                // WXSceneTimeline instead.
                req.scene = SendMessageToWX.Req.WXSceneSession;
                api.sendReq(req);
            }
        }.start();
    }

    private void shareSuc(String type, String entity_id) {
        String shareCode = PrefsStore.getString(this, "share_code", "");
        com.alibaba.fastjson.JSONObject jj = new com.alibaba.fastjson.JSONObject();
        PostStringBuilder psb;
        // The two bodies differ only in entity_id, which is sent only when the id is not empty.
        // The share_code is the last one stored in prefs.
        if (!"".equals(entity_id)) {
            jj.put("type", type);
            jj.put("entity_id", entity_id);
            jj.put("share_code", shareCode);
            psb = HttpClient.postString()
                    .content(jj.toString())
                    .mediaType(MediaType.parse("application/json; charset=utf-8"));
        } else {
            jj.put("type", type);
            jj.put("share_code", shareCode);
            psb = HttpClient.postString()
                    .content(jj.toString())
                    .mediaType(MediaType.parse("application/json; charset=utf-8"));
        }
        new NetworkRequest.RequestBuilder()
                .configDefault(psb.url("https://www.deals.example/lsj/v1/union/share_inc"))
                .build()
                .execute(new AuthAwareCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        super.onResponse(response, id);
                    }
                });
    }

    public void shareGoodsPic() {
        WXImageObject imgObj = null;

        // The preloaded poster bitmap is shared when generatePoster has finished. Otherwise Glide
        // loads the first goods image, and the share happens when that load completes.
        if (posterDrawable != null) {
            imgObj = new WXImageObject(posterDrawable);
            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = imgObj;
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("img");
            req.message = msg;
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
            api.sendReq(req);

        } else {
            Glide.with(BaseApplication.getInstance())
                    .asBitmap()
                    .load(imageUrl)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            WXImageObject imgObj = new WXImageObject(resource);
                            WXMediaMessage msg = new WXMediaMessage();
                            msg.mediaObject = imgObj;
                            SendMessageToWX.Req req = new SendMessageToWX.Req();
                            req.transaction = buildTransaction("img");
                            req.message = msg;
                            req.scene = SendMessageToWX.Req.WXSceneTimeline;
                            api.sendReq(req);
                        }
                    });

        }
    }

    private List<String> getLinkedURL(String data) {
        List<String> listItem = new ArrayList<String>();
        String regex = "(https?|ftp|file)://[-A-Za-z0-9+&@#/%?=~_|!:,.;]+[-A-Za-z0-9+&@#/%=~_|]";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(data);
        while (m.find()) {
            listItem.add(m.group());
        }
        return listItem;
    }

    /**
     * 从待办事宜的消息正则表达式中抽取有用的信息
     * 用英文中括号扩住的文字
     *
     * @param msg
     * @return
     */
    public static List<String> extractMessageByRegular(String msg) {
        List<String> list = new ArrayList<String>();
        // Returns the text inside each pair of square brackets, without the brackets: "a[b]c[]"
        // gives ["b", ""]. Nested brackets end at the first "]", so "[a[b]]" gives "a[b".
        Pattern p = Pattern.compile("(\\[[^\\]]*\\])");
        Matcher m = p.matcher(msg);
        while (m.find()) {
            list.add(m.group().substring(1, m.group().length() - 1));
        }
        return list;
    }

    public List<Integer> getIndex(String str, String key, List<String> mList, TextView tv_desc) {
        // An empty URL list sets the plain text and returns null. Otherwise each occurrence of key
        // becomes red and clickable.
        if (mList.size() == 0) {
            tv_desc.setText(str);
            return null;
        }
        SpannableString spannableString = new SpannableString(str);
        int index = 0;
        // The search resumes one character after each match, so overlapping matches count: "aaa"
        // with key "aa" gives offsets 0 and 1.
        while (!(str.indexOf(key, index) == -1)) {
            int in = str.indexOf(key, index);
            Log.d("GoodsDetail", "index==" + in);
            System.out.println("index:" + in);
            list.add(in);
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(Color.parseColor("#ff0000"));//设置文字颜色
                    ds.setUnderlineText(false);//去掉下划线
                }

                @Override
                public void onClick(View widget) {
                    Log.d("GoodsDetail", mList.get(list.indexOf(in)));
                    // A tap finds its offset's position in list and opens the URL at that same
                    // position in mList. With an empty list before the call, the matches at 3 and
                    // 10 map to mList.get(0) and mList.get(1).
                    gotoHtml(mList.get(list.indexOf(in)));
                }
            };
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0000")), in, in + key.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            spannableString.setSpan(clickableSpan, in, in + key.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            Log.d("GoodsDetail", "spannableString==" + spannableString);
            tv_desc.setText(spannableString);
            tv_desc.setMovementMethod(LinkMovementMethod.getInstance());
            index = in + 1;
        }
        return list;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the permission answer to GoodsDetailCameraPermissions, which decides whether
        // showCamera runs.
        GoodsDetailCameraPermissions.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    void showCamera() {
        saveSharePic();
    }

    void onCameraDenied() {
    }

    void onCameraNeverAskAgain() {

    }

    /**
     * 保存海报到指定的文件夹
     */
    public void saveSharePic() {
        // The toast appears before the null check, so it also shows when no detail has loaded and
        // nothing is saved.
        ToastUtil.showAtCenter(this, "正在下载海报，请稍后...");
        if (goodsDetailBean == null) {
            return;
        }
        EventTracker.traceGoodsCardEvent(this, goodsDetailBean);
        String shareCode = UUID.randomUUID().toString().replaceAll("-", "");
        PrefsStore.putString(this, "share_code", shareCode);
        PrefsStore.putString(this, "share_type", "disclosure");
        // Stores did as "share_id" so that later shares report this post as the entity in
        // shareSuc.
        PrefsStore.putString(this, "share_id", did);
        if (poster == null) {
            poster = new DisclosureItem();
            poster.id = did;
            poster.cache = "0";
            poster.size = "750 x 1106";
            poster.share_code = shareCode;
        }
        String loadPosterParams = poster.toString();
        new NetworkRequest.RequestBuilder()
                .configDefault(HttpClient.get().url("https://www.deals.example/poster/get_poster/disclosure?" + loadPosterParams))
                .build()
                .execute(new AuthAwareCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject jj = new JSONObject(response);
                            Log.e("============", jj.toString());
                            // Reads data.poster_url from the answer and saves that image. A
                            // missing key is only logged.
                            String result = jj.getJSONObject("data").getString("poster_url");
                            Uri uri = Uri.parse(result);
                            gotoSave(uri);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        super.onError(call, e, id);
                    }
                });
    }

    public void gotoSave(Uri uri) {
        // Glide is tied to this activity's lifecycle, so the load stops if the screen is destroyed
        // before the bitmap arrives.
        Glide.with(this)
                .asBitmap()
                .load(uri)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        saveImageToGallery(resource);
                    }
                });

    }

    public void saveImageToGallery(Bitmap bitmap) {
        // Files go to <external storage>/<package name>/images with a millisecond timestamp name.
        // When the folder can neither be created nor found, a failure toast is shown.
        String fileName = System.currentTimeMillis() + ".jpg";
        File file = new File(Environment.getExternalStorageDirectory(), getPackageName());
        File appDir = new File(file, "images");
        File f = appDir.mkdirs() || appDir.isDirectory() ? new File(appDir, fileName) : null;
        if (f == null) {
            ToastUtil.showAtCenter(this, "保存失败");
            return;
        }
        try {
            FileOutputStream fos = new FileOutputStream(f);
            // JPEG at quality 100. A failure while opening or writing the file shows the failure
            // toast and stops before the gallery steps.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            ToastUtil.showAtCenter(this, "保存失败");
            return;
        } catch (IOException e) {
            e.printStackTrace();
            ToastUtil.showAtCenter(this, "保存失败");
            return;
        }
        try {
            // Adds the file to MediaStore under fileName. A FileNotFoundException here is only
            // logged, so the success toast still shows.
            MediaStore.Images.Media.insertImage(getContentResolver(), f.getAbsolutePath(), fileName, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // From API 19 the file is scanned with MediaScannerConnection and a scan broadcast is sent
        // when the scan finishes. Older versions broadcast a media-mounted intent for the folder.
        if (Build.VERSION.SDK_INT >= 19) {
            // 通过广播扫描文件 4.4以后的扫描方式改变
            MediaScannerConnection.scanFile(this, new String[]{f.getAbsolutePath()}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            mediaScanIntent.setData(uri);
                            sendBroadcast(mediaScanIntent);
                        }
                    });
        } else {
            // 通过广播扫描文件
            String relationDir = f.getParent();
            File file1 = new File(relationDir);
            Intent intent1 = new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(file1.getAbsoluteFile()));
            sendBroadcast(intent1);
        }
        ToastUtil.showAtCenter(this, "保存成功");
    }

    /**
     * 分享海报
     */
    private void gotoSharePic() {
        if (goodsDetailBean == null) {
            return;
        }
        EventTracker.traceGoodsCardEvent(this, goodsDetailBean);
        String shareCode = UUID.randomUUID().toString().replaceAll("-", "");
        PrefsStore.putString(this, "share_code", shareCode);
        PrefsStore.putString(this, "share_type", "disclosure");
        PrefsStore.putString(this, "share_id", did);
        Intent intent = new Intent(GoodsDetail2Activity.this, SharePicActivity.class);
        if (poster == null) {
            poster = new DisclosureItem();
            poster.id = did;
            poster.cache = "0";
            poster.size = "750 x 1106";
            poster.share_code = shareCode;
        }
        // The poster JSON is passed only once generatePoster has its answer. The poster parameters
        // are passed every time.
        if (postJsonObject != null) {
            intent.putExtra("img", postJsonObject.toString());
        }
        intent.putExtra("poster", poster);
        startActivity(intent);
        overridePendingTransition(R.anim.popup_in, R.anim.popup_out);
    }

    @Override
    public void onConfirm() {
        // The user is read before the login check. A null user at that point only sets
        // clickBuyButton and opens nothing.
        final UserInfo userInfo = PrefsStore.getmUser(this);
        LoginActivity.checkLogin(this, new LoginActivity.LoginCallback() {
            @Override
            public void onLogin() {
                if (userInfo == null) {
                    clickBuyButton = true;
                } else {
                    // Uses the same purchase-limit rule as insteadBuy: a limit of 0 shows the
                    // toast instead of the spec popup.
                    if (goodsDetailBean.getDisclosure().getLimit() == 0) {
                        ToastUtil.showAtCenter(GoodsDetail2Activity.this, "由于已经达到限购数量，本单您已不能再购买");
                    } else {
                        showChooseTagPop();
                    }
                }
            }
        });
    }

    @Override
    public void onCancel() {
        // Cancel opens the deal's mall link through gotoHtml, which needs goodsDetailBean to be
        // loaded.
        gotoHtml(goodsDetailBean.getDisclosure().getFanli_url());
    }

    //秒杀倒计时
    public void initSecondKillView(final ProductDetail.ProductInfo disclosure) {

        // Both differences use server times from the detail. With now 5000, start 4000 and end
        // 9000, beforeActivity is 1000 and afterActivity is 4000, so the sale is running with 4000
        // left on the countdown.
        beforeActivity = disclosure.getNow_time() - disclosure
                .getStarttime_for_buyable();
        long afterActivity = disclosure.getEndtime_for_buyable() - disclosure.getNow_time();
        if (disclosure != null) {
            if (beforeActivity < 0) {
                count_down_desc.setText("距离活动开始还有");
                tv_second_kill.setVisibility(View.VISIBLE);
                // Before the start, the countdown runs to the start time measured against the
                // device clock. Both buy buttons then show the fragment's text and cannot be
                // clicked.
                countdownView.start(disclosure.getStarttime_for_buyable() - System.currentTimeMillis());
                countdownView.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
                    @Override
                    public void onEnd(CountdownView cv) {
                        // When a countdown ends, the detail reloads, so reloadHeader and this
                        // method rebuild the buttons for the next phase.
                        loadGoodsInfo(did);
                    }
                });
                if (goodsDetailBean != null && goodsDetailBean.getFragment() != null) {
                    tv_buy.setText(goodsDetailBean.getFragment().getBuy_btn_text());
                    tv_buy.setBackgroundColor(0xFFFFC447);
                    tv_buy.setClickable(false);//集赞和秒杀时间不能点击购买
                    buy_help.setClickable(false);//集赞和秒杀时间不能点击购买
                    buy_help.setText(goodsDetailBean.getFragment().getBuy_btn_text());
                    tv_buy.setText(goodsDetailBean.getFragment().getBuy_btn_text());
                }
            } else if (beforeActivity >= 0 && afterActivity > 0 && goodsDetailBean != null
                    && goodsDetailBean.getFragment() != null) {
                // During the sale the member image button keeps its look. Other classes get the
                // fragment text on red, except "disabled", which is greyed but stays clickable.
                if (!"member".equals(goodsDetailBean.getFragment().getBuy_btn_class())) {
                    tv_buy.setText(goodsDetailBean.getFragment().getBuy_btn_text());
                    tv_buy.setBackgroundColor(0xFFFF3D3D);
                }

                if (goodsDetailBean != null && goodsDetailBean.getFragment() != null
                        && goodsDetailBean.getFragment().getBuy_btn_class().equals("disabled")) {
                    tv_buy.setBackgroundColor(getResources().getColor(R.color.color_item_A8A8A8));
                    tv_buy.setTextColor(getResources().getColor(R.color.white));
                    tv_buy.setClickable(true);
                }
                tv_buy.setClickable(true);
                buy_help.setClickable(true);
                count_down_desc.setText("距离活动结束还有");
                countdownView.start(afterActivity);
                tv_second_kill.setVisibility(View.GONE);
                countdownView.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
                    @Override
                    public void onEnd(CountdownView cv) {
                        loadGoodsInfo(did);
                    }
                });
            } else if (afterActivity <= 0) {
                tv_buy.setClickable(true);
                buy_help.setClickable(true);
                rlCountTime.setVisibility(View.GONE);
            } else {
                tv_buy.setClickable(true);
                buy_help.setClickable(true);
                rlCountTime.setVisibility(View.GONE);
            }
        }
    }

    //开启通知
    public void changeNotice(final String number) {
        // enable: 更改后的状态，0 不提醒，1：提醒
        com.alibaba.fastjson.JSONObject jj = new com.alibaba.fastjson.JSONObject();
        // Request body: {"e_type": 1, "eid": did, "enable": "0" or "1"}. "1" turns the sale
        // reminder on and "0" turns it off.
        jj.put("e_type", 1);
        jj.put("eid", did);
        jj.put("enable", number);
        PostStringBuilder psb = HttpClient.postString()
                .url("https://www.deals.example/lsj/v3/activity/switch_notify")
                .content(jj.toString());
        psb.mediaType(MediaType.parse("application/json"));
        new NetworkRequest.RequestBuilder()
                .configDefault(psb)
                .build()
                .execute(new AuthAwareCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        super.onResponse(response, id);
                        // Only enabling shows the notice dialog, using the countdown's remaining
                        // time. Both directions then reload the detail.
                        if (TextUtils.equals("1", number)) {
                            secondKillNoticeDialog = new SecondKillNoticeDialog(GoodsDetail2Activity.this, countdownView.getRemainTime());
                            secondKillNoticeDialog.show();
                        }
                        loadGoodsInfo(did);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        super.onError(call, e, id);
                    }
                });
    }

    private void uploadBuyHelp() {
        Map<String, String> map = new HashMap<>();
        // The user and item fields are added only when the detail is loaded. orderid joins the
        // deal id, the user id and the current milliseconds: did "88" and user 7 give "887"
        // followed by the time.
        if (goodsDetailBean != null && goodsDetailBean.getUser() != null) {
            map.put("userid", goodsDetailBean.getUser().getId() + "");
            map.put("orderid", did + goodsDetailBean.getUser().getId() + System.currentTimeMillis());
        }
        if (goodsDetailBean != null && goodsDetailBean.getDisclosure() != null) {
            map.put("item", goodsDetailBean.getDisclosure().getTitle());
            map.put("amount", goodsDetailBean.getDisclosure().getPrice() + "");
        }
        MobclickAgent.onEvent(GoodsDetail2Activity.this, "__submit_payment", map);
        EventTracker.traceBuySelfEvent(this, goodsDetailBean);
        try {
            JSONObject objMap = new JSONObject();
            objMap.put("goods_id", did);
            GDTAction.logAction("self_buy", objMap);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The tracking body records the device id from getUniqueID, the previous pages, this page,
        // the "self_buy" button, the deal id and the shared track_info. The answer is ignored.
        com.alibaba.fastjson.JSONObject jsonObject = new com.alibaba.fastjson.JSONObject();
        jsonObject.put("c", "");
        jsonObject.put("mich", getUniqueID());
        jsonObject.put("pre_page_type", PrefsStore.getLastTwoPage());
        jsonObject.put("page_type", "GoodsDetail2Activity");
        jsonObject.put("fun", "onclick");
        jsonObject.put("btn", "self_buy");
        jsonObject.put("gdid", did);
        jsonObject.put("track_info", CheckLoginActivity.track_info);

        PostStringBuilder psb = HttpClient.postString()
                .url("https://www.deals.example/lsj/v2/client/event_track")
                .content(jsonObject.toString());
        psb.mediaType(MediaType.parse("application/json"));
        new NetworkRequest.RequestBuilder()
                .configDefault(psb)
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

    public String getUniqueID() {
        String uniqueId = "";
        // 有READ_PHONE_STATE权限时取IMEI，为空则取ANDROID_ID；无权限时返回空串
        TelephonyManager phone = (TelephonyManager) BaseApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        // Needs READ_PHONE_STATE at runtime. The returned value fills the "mich" field of the
        // tracking body in uploadBuyHelp.
        int hasPermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
        if (hasPermission == PackageManager.PERMISSION_GRANTED) {
            uniqueId = phone.getDeviceId() != null ? phone.getDeviceId() : Settings.Secure.getString(BaseApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return uniqueId;
    }

    private void generatePoster() {
        // This share code belongs to the poster request only. Later shares create their own codes
        // in prefs.
        final String shareCode = UUID.randomUUID().toString().replaceAll("-", "");
        poster = new DisclosureItem();
        poster.id = did;
        poster.cache = "0";
        poster.size = "750 x 1106";
        poster.share_code = shareCode;
        String loadPosterParams = poster.toString();
        new NetworkRequest.RequestBuilder()
                .configDefault(HttpClient.get().url("https://www.deals.example/poster/get_poster/disclosure?" + loadPosterParams))
                .build()
                .execute(new AuthAwareCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            postJsonObject = new JSONObject(response);
                            // The whole answer is kept for SharePicActivity. The poster URL is
                            // loaded in the background into posterDrawable, so shareGoodsPic uses
                            // the goods image until that load finishes.
                            posterImg = postJsonObject.getJSONObject("data").getString("poster_url");
                            Glide.with(BaseApplication.getInstance())
                                    .asBitmap()
                                    .load(posterImg)
                                    .into(new SimpleTarget<Bitmap>() {
                                        @Override
                                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                            posterDrawable = resource;
                                        }
                                    });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        super.onError(call, e, id);
                    }
                });
    }

    public void writeMessage(String auth_name) {
        String phone = PrefsStore.getString(this, "phone", "");
        // Without a stored phone number the add-number page opens instead of the comment dialog.
        if (TextUtils.isEmpty(phone)) {
            DeepLinkRouter.JumpByUrl(this, "https://www.deals.example/add_mobile_number");
            return;
        }

        // With no stored user nothing happens. A new dialog is built only when no dialog is
        // currently visible.
        if (PrefsStore.getmUser(this) == null) {
        } else if (editTextBottomDialog == null || !editTextBottomDialog.isVisible()) {
            editTextBottomDialog = null;
            if (editTextBottomDialog == null) {
                editTextBottomDialog = new CommentInputDialog();
                editTextBottomDialog.setDialogClickedListener(
                        new CommentInputDialog.OnRemarkListener() {
                            @Override
                            public void onRemark(String remarkContent) {
                                editTextBottomDialog = null;
                                // The comment is trimmed before the length check: "  good  "
                                // becomes "good", four characters, and is rejected with a toast.
                                // Five or more characters are posted.
                                remarkContent = remarkContent.trim();
                                if (remarkContent.length() < 5) {
                                    ToastUtil.showAtCenter(GoodsDetail2Activity.this, "评论字数不能少于5个字哦～");
                                } else {
                                    postRemark(remarkContent);
                                }

                            }
                        }
                );
            }
            try {
                editTextBottomDialog.show(getSupportFragmentManager());
                if (null != mUser && !AppUtils.isStringEmpty(auth_name)) {
                    // Runs the pending fragment transaction at once so getDialog() already exists
                    // when the hint is set. The default hint is used as is; other names get a "："
                    // suffix.
                    getSupportFragmentManager().executePendingTransactions();
                    EditText editText = (EditText) editTextBottomDialog.getDialog().findViewById(R.id.et_all_comment_input);
                    if (auth_name.equals("写评论...")) {
                        editText.setHint(auth_name);
                    } else {
                        editText.setHint(auth_name + "：");
                    }
                }
            } catch (Exception e) {
                // Any failure while showing or setting the hint closes the dialog and drops it, so
                // the next tap builds a new one.
                if (editTextBottomDialog != null) {
                    editTextBottomDialog.dismiss();
                    editTextBottomDialog = null;
                }
            }
        }
    }

    private void postRemark(String content) {
        com.alibaba.fastjson.JSONObject jj = new com.alibaba.fastjson.JSONObject();
        jj.put("e_id", did);
        jj.put("e_type", 1);
        // parent_id 0 and main_id 0 post a top-level comment. On success the saved draft under
        // "comment_content" is cleared and the detail reloads.
        jj.put("parent_id", 0);
        jj.put("main_id", 0);
        jj.put("content", content);
        String json = jj.toString();
        new NetworkRequest.RequestBuilder()
                .configDefault(HttpClient.put()
                        .requestBody(RequestBody.create(MediaType.parse("application/json"), json))
                        .url("https://www.deals.example/lsj/v3/comment/add"))
                .build()
                .execute(new AuthAwareCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        super.onResponse(response, id);
                        PrefsStore.putString(GoodsDetail2Activity.this, "comment_content", "");
                        ToastUtil.showAtCenter(GoodsDetail2Activity.this, "评论成功");
                        loadGoodsInfo(did);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        super.onError(call, e, id);
                    }
                });
    }

    public void initCommentData(ProductDetail.CommentPage commentPage) {
        if (PrefsStore.getmUser(this) != null && !TextUtils.isEmpty(PrefsStore.getmUser(this).avatar)) {
            current_user_icon.setImageURI(PrefsStore.getmUser(this).avatar);
        }
        // The total goes both to the header label in parentheses, for example "(12)", and to the
        // bottom comment button.
        tv_all_comment.setText("(" + commentPage.getTotal() + ")");
        comment.setText("" + commentPage.getTotal());
        remark_listview.setGroupIndicator(null);
        // A new adapter is built on every detail answer. Its refresh listener reloads the detail
        // after a reply is added through it.
        commentAdapter = new GoodsCommentAdapter(this, commentPage.getResult(), getSupportFragmentManager(), did, goodsDetailBean);
        commentAdapter.setAddCommentSuccessListener(new GoodsCommentAdapter.CommentRefreshListener() {
            @Override
            public void onRefresh() {
                loadGoodsInfo(did);
            }
        });
        remark_listview.setAdapter(commentAdapter);
        // getCount is read before any group is expanded. Each group in that range is expanded so
        // replies show without a tap.
        int count = remark_listview.getCount();
        for (int i = 0; i < count; i++) {
            remark_listview.expandGroup(i);
        }
        // An empty or missing result list shows the no-comment block and hides the list. Otherwise
        // the list and the "view all N comments" button show.
        if (AppUtils.isEmpty(commentPage.getResult())) {
            edit_comment_rl.setVisibility(View.GONE);
            no_comment_rl.setVisibility(View.VISIBLE);
            tv_no_comment.setVisibility(View.VISIBLE);
            tv_go_all_comment.setVisibility(View.GONE);
            remark_listview.setVisibility(View.GONE);
        } else {
            edit_comment_rl.setVisibility(View.VISIBLE);
            no_comment_rl.setVisibility(View.GONE);
            remark_listview.setVisibility(View.VISIBLE);
            tv_go_all_comment.setVisibility(View.VISIBLE);
            tv_no_comment.setVisibility(View.GONE);
            tv_go_all_comment.setText("查看全部" + commentPage.getTotal() + "条评论");
        }
    }

    //清空评论缓存内容
    @Override
    protected void onStop() {
        super.onStop();
        PrefsStore.putString(this, "comment_content", "");
    }

    public String getInsideString(String str, String pre, String suf) {
        // Returns "" when pre or suf is missing. Otherwise it returns the text between the first
        // pre and the first suf: ("a<b>c", "<", ">") gives "b". suf must appear after the end of
        // pre, or substring throws.
        if (str.indexOf(pre) < 0) {
            return "";
        }
        if (str.indexOf(suf) < 0) {
            return "";
        }
        return str.substring(str.indexOf(pre) + pre.length(), str.indexOf(suf));
    }

    /**
     * Excluded areas from the last detail, set in reloadHeader and shown joined in tv_zone.
     */
    private List<String> areaList;
    private TextView tv_zone; // 排除地区
    private TextView ttgwm_title;
    private Banner banner;

}
