/*
 * Shows one product disclosure, picked by the did extra, with a banner carousel, a poster header,
 * descriptions with tappable links, screenshots and a paged comment list, and runs its like,
 * follow, comment, share and buy actions. Every onResume refetches the detail into goodsDetailBean
 * and productDetail and reloads comments; several handlers check those beans for null first.
 * Buying goes spec popup, optional stock check, order creation, match polling until status "2",
 * then the confirm page. A sticky login event plus the clickBuyButton flag reopens the spec popup
 * after a login begun from the buy button.
 */
package com.valrenia.www.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrenia.http.HttpClient;
import com.valrenia.www.BaseApplication;
import com.valrenia.www.R;
import com.valrenia.www.adapter.CommentAdapter;
import com.valrenia.www.adapter.ImagePagerAdapter;
import com.valrenia.www.cell.GoodsDetailInfoCell;
import com.valrenia.www.cell.OneCentSharePopup;
import com.valrenia.www.customerview.AutoScrollViewPager;
import com.valrenia.www.customerview.CircleImageView;
import com.valrenia.www.customerview.OptionChooser;
import com.valrenia.www.customerview.dialog.LongCommentDialog;
import com.valrenia.www.model.UserInfo;
import com.valrenia.www.share.CommentListBean;
import com.valrenia.www.share.GoodsDetailBean;
import com.valrenia.www.share.ProductDetail;
import com.valrenia.www.share.ShareAccounts;
import com.valrenia.www.share.ShareParams;
import com.valrenia.www.share.ShareParamsAlt;
import com.valrenia.www.share.ShareParamsCopy;
import com.valrenia.www.home.AlertData;
import com.valrenia.www.goods.DisclosureItem;
import com.valrenia.www.network.AuthAwareCallback;
import com.valrenia.www.network.NetworkRequest;
import com.valrenia.www.popup.SpecPopup;
import com.valrenia.www.popup.TaobaoPopupWindow;
import com.valrenia.www.util.AppUtils;
import com.valrenia.www.util.JumpRouter;
import com.valrenia.www.util.PrefsStore;
import com.valrenia.www.util.StatusBarUtils;
import com.valrenia.www.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;

/**
 * Serves as listener for its own buttons, comment row taps, pull-to-load paging, reply taps
 * relayed by CommentAdapter and the Taobao popup's cancel, so every callback lands on this
 * instance and works on its shared fields.
 */
public class GoodsDetailActivity extends CheckLoginActivity implements OnClickListener, OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView>, CommentAdapter.ReplyListener, TaobaoPopupWindow.CancelListener {

    /**
     * Intent extra key under which the caller passes the disclosure id that onCreate reads into
     * did.
     */
    public static final String DID = "did";
    /**
     * Hold the recommendation text and the purchase-way text after their URLs are swapped for the
     * placeholder word; getIndex puts the link spans on this rewritten text.
     */
    private String tempStr, tempEarnstr;
    /**
     * Disclosure id from the intent; every endpoint URL, share link and poster item on this screen
     * is built from it.
     */
    private String did;
    private PullToRefreshListView refreshListView;
    // the bottom bar is a LinearLayout in the layout this screen shares with GoodsDetail2Activity
    private View bottom_normal;
    private RelativeLayout allRemark, rl_match_lsj;
    private TextView tv_linkurl;
    private TextView focus;
    /**
     * Comment load mode: 0 clears commentBeans before adding a page (refresh), 1 appends (load
     * more). It starts at 0, so the first load replaces.
     */
    private int mAction;
    //用户信息
    private UserInfo mUser;
    /**
     * Backing list shared with commentAdapter, so adding to it and calling notifyDataSetChanged is
     * what updates the rows.
     */
    private List<CommentListBean.CommentBean> commentBeans = new ArrayList<CommentListBean.CommentBean>();
    /**
     * page_mark for the next comment page, copied from each non-empty answer and sent back by
     * loadMore.
     */
    private int page = 0;

    private CommentAdapter commentAdapter;
    //header view
    private View headerView, footerView, goodsFeature, goodsEarn;
    //投稿人header
    private CircleImageView user_icon;
    private TextView user_name, puchuse_num, editor_rec_desc, rec_desc, puchuse_info, tv_send;
    private TextView tv_goodSave, tv_desc_title, tv_name, ttgwm_title, tv_desc, tv_userDesc;
    private TextView tv_title, tv_price, tv_remark, tv_like, tv_buy, tv_earn_desc, tv_channel;
    private ImageView back, share;
    private TextView tv_sharePic, tv_lsjNum, tv_cancelMatch;
    private SimpleDraweeView userIcon, waitting;
    /**
     * Like total shown on tv_like; seeded from collection_count and moved by one after each
     * successful like or unlike.
     */
    private int likeCount = 0;
    private AutoScrollViewPager autoScrollViewPager;
    private LinearLayout ll_dot, ll_order_show, ll_screenshot, ll_content_show, container_contentshot, goods_detail_add_info;
    private ImagePagerAdapter bannerPageAdapter;
    /**
     * One indicator per banner page, rebuilt with the images so onPageSelected can index it by
     * page position.
     */
    private ImageView[] iv_dot;
    /**
     * Current banner image URLs; cleared and refilled in place on each detail load, and banner
     * click listeners read it at tap time.
     */
    private ArrayList<String> bannerUrls = new ArrayList<String>();
    /**
     * Set by the login event and cleared once a pending buy has been handled in loadGoodsInfo.
     */
    private boolean loginStatus;
    private LongCommentDialog editTextBottomDialog;
    /**
     * Set when the buy button was tapped with no stored user; together with loginStatus it makes
     * the next detail load open the spec popup once.
     */
    private boolean clickBuyButton;
    /**
     * Latest parsed detail answer; null until the first load returns, which is why several click
     * paths test it before use.
     */
    GoodsDetailBean goodsDetailBean = null;
    /**
     * The same answer read as the spec sheet reads it (SpecPopup.initSpecification).
     */
    ProductDetail productDetail = null;
    /**
     * Last status string read from the match poll; starts at "-1", and the value "2" ends the
     * polling.
     */
    String status = "-1";
    /**
     * Collects span start indices from getIndex across calls; getIndex also returns this same
     * list.
     */
    List<Integer> list = new ArrayList<>();
    private SpecPopup popwindow;
    /**
     * Kept in a field so cancle can stop and dismiss the popup when it reports a cancel.
     */
    private TaobaoPopupWindow taobaopopwindow;
    private OneCentSharePopup oneCentPopwindow;
    /**
     * A separate inflate of the screen layout, not the content view; the popups use it as the
     * anchor view for showAtLocation.
     */
    View rootView;
    private View line, line_bold;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Because onLoginSuccessEvent is sticky, registering also delivers any login event the bus
        // is still holding.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_goods_detail);
        PrefsStore.putInt(this, "activity_type", 2);
        Intent intent = getIntent();
        did = intent.getStringExtra(DID);
        mUser = PrefsStore.getmUser(this);
        // 发送大数据信息
        Map<String, String> map = new HashMap<String, String>();
        map.put("goods_id", did);
        // The analytics event carries the goods id plus PrefsStore.getLastTwoPage() as page
        // context.
        BaseApplication.getInstance().sendAnalyticsMessage("GoodsDetail", map, PrefsStore.getLastTwoPage());
        // Must run before any view field is used, since they all start null.
        initView();
        //标题色值
        StatusBarUtils.setStatusBarColor(this, R.color.my_header_desc);
        StatusBarUtils.StatusBarLightMode(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops the bus from delivering events to, and holding on to, a destroyed
        // activity.
        EventBus.getDefault().unregister(this);
    }

    private void initView() {
        // This copy is not the visible hierarchy; setContentView in onCreate built that one, which
        // the findViewById calls below read.
        rootView = LayoutInflater.from(this).inflate(R.layout.activity_goods_detail, null);
        headerView = LayoutInflater.from(this).inflate(R.layout.goods_detail_header, null);
        footerView = LayoutInflater.from(this).inflate(R.layout.goods_footer, null);
        refreshListView = (PullToRefreshListView) findViewById(R.id.listview);
        bottom_normal = findViewById(R.id.goods_detail_bottom);
        allRemark = (RelativeLayout) headerView.findViewById(R.id.allRemark);
        ttgwm_title = (TextView) findViewById(R.id.ttgwm_title);
        back = (ImageView) findViewById(R.id.back);
        share = (ImageView) findViewById(R.id.share);
        share.setVisibility(View.VISIBLE);
        tv_sharePic = (TextView) findViewById(R.id.sharePic);
        tv_remark = (TextView) findViewById(R.id.remark);
        tv_like = (TextView) findViewById(R.id.like);
        tv_buy = (TextView) findViewById(R.id.buy);
        waitting = (SimpleDraweeView) findViewById(R.id.goods_waitting);
        rl_match_lsj = (RelativeLayout) findViewById(R.id.container_matchLSJ);
        tv_lsjNum = (TextView) findViewById(R.id.lsjNum);
        tv_cancelMatch = (TextView) findViewById(R.id.cancel);
        // Fresco controller that plays the waiting animation from the app assets as soon as it is
        // attached.
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setAutoPlayAnimations(true)
                .setUri(Uri.parse("asset://com.valrenia.www/wait.gif"))
                .build();
        waitting.setController(controller);
        // Header fields must be bound first, because bindListener sets listeners on several of
        // them.
        initHeaderView(headerView);
        // The header goes in before setAdapter, as older ListView versions reject addHeaderView
        // after an adapter is set; header rows then report id -1 in onItemClick.
        refreshListView.getRefreshableView().addHeaderView(headerView);
        refreshListView.setOnRefreshListener(this);
        refreshListView.getRefreshableView().setOnItemClickListener(this);
        // Only pull-up is enabled, so the gesture runs onPullUpToRefresh and loadMore;
        // loadCommentsList turns the mode to DISABLED when a page brings fewer than 20 comments.
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        AppUtils.setPullToRefreshMode(refreshListView, this);
        // Adapter built on the same commentBeans list that loadCommentsList fills.
        commentAdapter = new CommentAdapter(GoodsDetailActivity.this, commentBeans);
        refreshListView.setAdapter(commentAdapter);
        bindListener();

    }

    /**
     * Routes the screen's buttons to onClick, which switches on view id. The buy button's listener
     * set here is replaced once reloadHeader runs, since a view keeps only one OnClickListener.
     */
    private void bindListener() {
        tv_remark.setOnClickListener(this);
        tv_like.setOnClickListener(this);
        tv_sharePic.setOnClickListener(this);
        tv_buy.setOnClickListener(this);
        back.setOnClickListener(this);
        share.setOnClickListener(this);
        tv_linkurl.setOnClickListener(this);
        tv_cancelMatch.setOnClickListener(this);
        // Reply taps inside comment rows come back through replyGrandParent.
        commentAdapter.setOnReplyGrandParent(this);
        ll_screenshot.setOnClickListener(this);
        container_contentshot.setOnClickListener(this);
        tv_send.setOnClickListener(this);
        focus.setOnClickListener(this);
        autoScrollViewPager.setOnClickListener(this);

        autoScrollViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            // Resets every dot to the idle image, then marks the selected page's dot; position
            // indexes iv_dot, and both the dots and the pages are built from the same image list.
            @Override
            public void onPageSelected(int position) {
                // 设置图片滚动指示器背
                for (int i = 0; i < iv_dot.length; i++) {
                    iv_dot[i].setImageResource(R.mipmap.banner_dots_default1);
                }
                iv_dot[position].setImageResource(R.mipmap.banner_dots1);

            }
        });
    }

    /**
     * Binds the header's fields from headerView itself rather than the activity, because the
     * header is not attached to the window when this runs.
     */
    private void initHeaderView(View headerView) {

        autoScrollViewPager = (AutoScrollViewPager) headerView.findViewById(R.id.header_asvp);
        tv_goodSave = (TextView) headerView.findViewById(R.id.goodsSave);
        userIcon = (SimpleDraweeView) headerView.findViewById(R.id.userIcon);
        tv_channel = (TextView) headerView.findViewById(R.id.channel);
        tv_name = (TextView) headerView.findViewById(R.id.userName);
        tv_price = (TextView) headerView.findViewById(R.id.price);
        tv_title = (TextView) headerView.findViewById(R.id.title);
        tv_send = (TextView) headerView.findViewById(R.id.goods_detail_send);

        goodsFeature = headerView.findViewById(R.id.goodsDesc);
        goodsEarn = headerView.findViewById(R.id.goodsEarnDesc);
        // goodsFeature and goodsEarn include the same layout, so the ids desc and descTitle are
        // looked up inside each block separately.
        tv_desc = (TextView) goodsFeature.findViewById(R.id.desc);
        tv_desc_title = (TextView) goodsFeature.findViewById(R.id.descTitle);
        tv_userDesc = (TextView) headerView.findViewById(R.id.userDesc);
        tv_earn_desc = (TextView) goodsEarn.findViewById(R.id.desc);
        // The earn block hides its descTitle and relabels its heading with a fixed string instead.
        goodsEarn.findViewById(R.id.descTitle).setVisibility(View.GONE);
        TextView descTitle = (TextView) goodsEarn.findViewById(R.id.goodsFeature);
        descTitle.setText("超级划算");
        ll_screenshot = (LinearLayout) headerView.findViewById(R.id.container_screenshot);
        ll_order_show = (LinearLayout) headerView.findViewById(R.id.ll_order_show);
        ll_dot = (LinearLayout) headerView.findViewById(R.id.container_dot);
        goods_detail_add_info = (LinearLayout) headerView.findViewById(R.id.goods_detail_add_info);
        tv_linkurl = (TextView) headerView.findViewById(R.id.linkUrl);
        line = headerView.findViewById(R.id.line);
        line_bold = headerView.findViewById(R.id.line_bold);
        user_icon = (CircleImageView) headerView.findViewById(R.id.user_icon);
        user_name = (TextView) headerView.findViewById(R.id.user_name);
        puchuse_num = (TextView) headerView.findViewById(R.id.puchuse_num);
        focus = (TextView) headerView.findViewById(R.id.focus);
        editor_rec_desc = (TextView) headerView.findViewById(R.id.editor_rec_desc);
        rec_desc = (TextView) headerView.findViewById(R.id.rec_desc);
        puchuse_info = (TextView) headerView.findViewById(R.id.puchuse_info);
        ll_content_show = (LinearLayout) headerView.findViewById(R.id.ll_content_show);
        container_contentshot = (LinearLayout) headerView.findViewById(R.id.container_contentshot);

    }

    /**
     * GETs the disclosure detail; on success it refreshes banners and header, settles a buy
     * started before login and shows or hides the comment button by comment_show. onError is not
     * overridden, so failures get only AuthAwareCallback's handling.
     */
    private void loadGoodsInfo(String did) {
        String url = "https://www.shop.example/lsj/v3/disclosure/" + did;
        new NetworkRequest.RequestBuilder().configDefault(HttpClient.get().url(url)).build().execute(new AuthAwareCallback() {
            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                // The same JSON is parsed twice: GoodsDetailBean feeds this screen, ProductDetail
                // feeds the spec popup.
                goodsDetailBean = JSONObject.parseObject(response, GoodsDetailBean.class);
                productDetail = JSONObject.parseObject(response, ProductDetail.class);
                // Cleared in place rather than replaced, because the banner click listeners hold
                // and read this same list.
                if (bannerUrls != null) {
                    bannerUrls.clear();
                }
                bannerUrls.addAll(goodsDetailBean.getGoods().getImages());
                reloadBanners(goodsDetailBean.getGoods());
                reloadHeader(goodsDetailBean);
                // Both flags set means buy was tapped while logged out and login has since
                // succeeded; remaining_num 0 shows the purchase-limit toast, anything else opens
                // the spec popup, and clearing both flags keeps it to one time.
                if (loginStatus && clickBuyButton) {
                    // 登录成功 展示选择商品pop弹层
                    if (goodsDetailBean.getLimit_info().getRemaining_num() == 0) {
                        ToastUtil.showAtCenter(GoodsDetailActivity.this, "由于已经达到限购数量，本单您已不能再购买");
                    } else {
                        showChooseTagPop();
                    }
                    loginStatus = false;
                    clickBuyButton = false;
                }
                if (goodsDetailBean.getDisclosure().isComment_show()) {
                    tv_remark.setVisibility(View.VISIBLE);
                } else {
                    tv_remark.setVisibility(View.GONE);
                }
            }
        });
    }


    /**
     * Sticky, priority 1000, main thread: marks the login, rereads the stored user and reloads the
     * detail, whose callback finishes any pending buy.
     */
    @Subscribe(priority = 1000, sticky = true, threadMode = ThreadMode.MAIN)
    public void onLoginSuccessEvent(AlertData alertData) {
        loginStatus = true;
        mUser = PrefsStore.getmUser(this);
        loadGoodsInfo(did);
    }

    /**
     * Fetches one comment page by page_mark. mAction decides replace or append, an empty page
     * hides the all-comments row, and a page under 20 items turns pull paging off.
     */
    private void loadCommentsList(String did, final int pageMark) {
        String url = "https://www.shop.example/lsj/v1/disclosure/" + did + "/comments?page_mark=" + pageMark;
        new NetworkRequest.RequestBuilder().configDefault(HttpClient.get().url(url)).build().execute(new AuthAwareCallback() {
            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                // The pull indicator is stopped before anything else, on success and on error
                // alike, so it stops whatever the answer holds.
                refreshListView.onRefreshComplete();
                switch (mAction) {
                    case 0:
                        commentBeans.clear();
                        break;
                }
                CommentListBean commentListBean = JSONObject.parseObject(response, CommentListBean.class);
                // An empty page hides allRemark and leaves page as it was.
                if (commentListBean.getData().size() == 0) {
                    allRemark.setVisibility(View.GONE);
                } else {
                    allRemark.setVisibility(View.VISIBLE);
                    page = commentListBean.getPage_mark();
                    commentBeans.addAll(commentListBean.getData());
                    commentAdapter.notifyDataSetChanged();
                }
                // Fewer than 20 items is taken as the last page: for example 12 comments set
                // Mode.DISABLED, so the pull-up gesture no longer loads more.
                if (commentListBean.getData().size() < 20) {//最大显示条目来判断
                    refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                refreshListView.onRefreshComplete();
                super.onError(call, e, id);
            }
        });
    }


    /**
     * Rebuilds the banner: one indicator dot and one Fresco drawee per image URL, then a new
     * ImagePagerAdapter; auto-scroll starts only when there is more than one image.
     */
    private void reloadBanners(GoodsDetailBean.GoodsBean goods) {

        ArrayList<ImageView> imageViews = new ArrayList<ImageView>();
        // 添加小红点
        iv_dot = new ImageView[goods.getImages().size()];
        // Old dots are removed first because this runs on every detail load, including each
        // onResume.
        ll_dot.removeAllViews();
        for (int i = 0; i < goods.getImages().size(); i++) {
            iv_dot[i] = (ImageView) ll_dot.getChildAt(i);
            iv_dot[i] = new ImageView(this);
            iv_dot[i].setImageResource(R.mipmap.banner_dots_default1);
            iv_dot[i].setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT));
            iv_dot[i].setMaxHeight(15);
            iv_dot[i].setAdjustViewBounds(false);
            iv_dot[i].setPadding(10, 10, 10, 10);
            ll_dot.addView(iv_dot[i]);

            SimpleDraweeView imageView = new SimpleDraweeView(this);


            // Pixel size of 280dp; the aspect ratio below is the screen width divided by this
            // value.
            final int dipToPX = AppUtils.dipToPX(this, 280);

            imageView.setAspectRatio(AppUtils.getScreenWidth(this) / dipToPX);
            // Placeholder and failure both show the default goods picture, and all three layers
            // are fit-centred.
            GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(
                    this.getResources())
                    .setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER)
                    .setPlaceholderImage(this.getResources().getDrawable(R.mipmap.goods_default), ScalingUtils.ScaleType.FIT_CENTER)
                    .setFailureImage(this.getResources().getDrawable(R.mipmap.goods_default), ScalingUtils.ScaleType.FIT_CENTER)
                    .build();
            imageView.setHierarchy(hierarchy);
            imageView.setTag(i);
            imageView.setOnClickListener(this);
            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setUri(Uri.parse(goods.getImages().get(i)))
                    .build();
            imageView.setController(controller);
            imageViews.add(imageView);
            // 设置默认指示点位
            iv_dot[0].setImageResource(R.mipmap.banner_dots1);
            // This listener replaces the setOnClickListener(this) above, since a view keeps one
            // click listener; a tap opens the preview with the whole bannerUrls list.
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    gotoImagePreviewActivity(bannerUrls);
                }
            });
        }
        // A single image hides the dots with INVISIBLE, which keeps their space, and skips
        // auto-scroll.
        if (goods.getImages().size() == 1) {
            ll_dot.setVisibility(View.INVISIBLE);
        } else {
            ll_dot.setVisibility(View.VISIBLE);
            // DEFAULT_INTERVAL is assigned through the class, so it is a static value shared by
            // all AutoScrollViewPager instances, set to 5000 here before scrolling starts.
            AutoScrollViewPager.DEFAULT_INTERVAL = 5000;
            autoScrollViewPager.startAutoScroll();
        }
        // 设置适配器
        bannerPageAdapter = new ImagePagerAdapter(imageViews);
        autoScrollViewPager.setAdapter(bannerPageAdapter);
    }

    /**
     * Fills the header and bottom bar from one detail answer: bar visibility, buy button state,
     * poster info, descriptions with links, content and order screenshots, and the extra info
     * rows.
     */
    private void reloadHeader(GoodsDetailBean goodsDetailBean) {
        GoodsDetailBean.DetailDisclosure disclosure = goodsDetailBean.getDisclosure();
        GoodsDetailBean.GoodsBean goodsBean = goodsDetailBean.getGoods();
        GoodsDetailBean.UserBean userBean = goodsDetailBean.getUser();
        List<GoodsDetailBean.DetailInfoItem> introduce = goodsDetailBean.getIntroduce();
        // With share_need 1 the bottom bar shows only when share_native_num is 1; otherwise it
        // always shows. Nothing on this screen hides the bar, so once shown it stays shown across
        // reloads.
        if (disclosure.getShare_need() == 1) {
            if (goodsDetailBean.getDisclosure().getShare_native_num() == 1) {
                bottom_normal.setVisibility(View.VISIBLE);
            }
        } else {
            bottom_normal.setVisibility(View.VISIBLE);
        }
        // starttime_for_buyable 1 means sales have not opened: the buy button only shows a toast,
        // and insteadBuy is skipped.
        if (disclosure.getStarttime_for_buyable() == 1) {
            tv_buy.setText("即将开抢");
            tv_buy.setClickable(true);
            tv_buy.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    ToastUtil.showAtCenter(GoodsDetailActivity.this, "商品即将开抢");
                }
            });

        } else {
            insteadBuy(goodsDetailBean, disclosure);
        }
        Uri uri = Uri.parse(userBean.getAvatar());
        userIcon.setImageURI(uri);
        ttgwm_title.setText("商品详情");
        tv_title.setText(disclosure.getTitle());
        dealLike(disclosure);
        tv_price.setText("¥" + disclosure.getPrice());
        tv_channel.setText(goodsBean.getMall() + "发货");
        tv_name.setText(userBean.getName());
        tv_userDesc.setText("| " + userBean.getIntroduce());
        tv_desc_title.setText(disclosure.getEditor_rec_desc());
        // Savings line built from service_num and money, the money converted to a string and
        // passed through AppUtils.doubleTrans1 for display.
        tv_goodSave.setText("累计为" + userBean.getService_num() + "用户省" + AppUtils.doubleTrans1(userBean.getMoney() + "") + "元");
        // Follow button look follows has_followed; cancleFocus and confirmFocus later set the same
        // three properties and flip the bean flag to match.
        if (userBean.isHas_followed()) {
            focus.setText("已关注");
            focus.setTextColor(getResources().getColor(R.color.color_item_title));
            focus.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_focus_yes));
        } else {
            focus.setText("关注");
            focus.setTextColor(getResources().getColor(R.color.bg_line));
            focus.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_focus_no));
        }
        ImageLoader.getInstance().displayImage(userBean.getAvatar(), user_icon);
        user_name.setText(userBean.getName());
        puchuse_num.setText(userBean.getSell_num() + "人跟TA买过");
        editor_rec_desc.setText("\"" + disclosure.getEditor_rec_desc() + "\"");
        rec_desc.setText(disclosure.getRec_desc());
        puchuse_info.setText(disclosure.getSell_num() + "人已经购买");
        //中间两个划算描述
        tempStr = disclosure.getRec_desc();
        // URLs are collected first and then replaced by the placeholder word, both with the same
        // pattern and in left-to-right order, so the n-th placeholder matches the n-th URL in the
        // list; getIndex spans only placeholders with a space on each side.
        if (tempStr != null && !"".equals(tempStr)) {
            List<String> list1 = getLinkedURL(tempStr);
            tempStr = tempStr.replaceAll("[a-zA-z]+://[^\\s]*", "直达链接");
            getIndex(tempStr, " 直达链接 ", list1, tv_desc);
        } else {
            // Either this text or the purchase-way text being null or empty hides the goodsEarn
            // block.
            goodsEarn.setVisibility(View.GONE);
        }
        tempEarnstr = disclosure.getPurchase_way();
        if (tempEarnstr != null && !"".equals(tempEarnstr)) {
            List<String> list2 = getLinkedURL(tempEarnstr);
            tempEarnstr = tempEarnstr.replaceAll("[a-zA-z]+://[^\\s]*", "直达链接");
            getIndex(tempEarnstr, " 直达链接 ", list2, tv_earn_desc);
        } else {
            goodsEarn.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(goodsBean.getUrl())) {
            tv_linkurl.setVisibility(View.GONE);
        } else {
            tv_linkurl.setVisibility(View.GONE);
        }

        // No content images hides both divider lines and the block; otherwise the block is rebuilt
        // from scratch.
        if (disclosure.getContent_imgs() == null || disclosure.getContent_imgs().size() == 0) {
            line.setVisibility(View.GONE);
            line_bold.setVisibility(View.GONE);
            ll_content_show.setVisibility(View.GONE);
        } else {
            line_bold.setVisibility(View.VISIBLE);
            ll_content_show.setVisibility(View.VISIBLE);
            // Emptied first because each onResume reload would otherwise stack another set of
            // images.
            container_contentshot.removeAllViews();
            for (int i = 0; i < disclosure.getContent_imgs().size(); i++) {
                // Each ImageView is added at once, before its bitmap arrives, so images keep list
                // order even when downloads finish out of order.
                final ImageView imageView = new ImageView(GoodsDetailActivity.this);
                final Uri temp = Uri.parse(disclosure.getContent_imgs().get(i));
                Glide.with(this).asBitmap()
                        .load(temp)
                        .into(new SimpleTarget<Bitmap>(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL) {
                            @Override
                            public void onResourceReady(final Bitmap resource, Transition<? super Bitmap> transition) {
                                // The view takes the full screen width and the bitmap's shape: an
                                // 800 x 1200 bitmap has ratio 1.5, so on a 1080 px wide screen the
                                // view becomes 1080 x 1620, with 5dp top and bottom margins.
                                double bitmapRatio = ((double) resource.getHeight()) / ((double) resource.getWidth());
                                int imageViewWidth = AppUtils.getScreenWidth(GoodsDetailActivity.this.getApplicationContext());
                                int imageViewHeight = (int) (imageViewWidth * bitmapRatio);
                                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imageViewWidth, imageViewHeight);
                                params.topMargin = AppUtils.dipToPX(GoodsDetailActivity.this, 5);
                                params.bottomMargin = AppUtils.dipToPX(GoodsDetailActivity.this, 5);
                                imageView.setLayoutParams(params);
                                // Once sized, the same URI is loaded again straight into the view
                                // for display.
                                Glide.with(GoodsDetailActivity.this).load(temp).into(imageView);

                            }
                        });
                container_contentshot.addView(imageView);
            }
        }


        //截图
        if (AppUtils.isEmpty(disclosure.getOrder_image())) {
            // With no order image the order block and the thin divider line are hidden.
            line.setVisibility(View.GONE);
            ll_order_show.setVisibility(View.GONE);
        } else {
            ll_order_show.setVisibility(View.VISIBLE);
            // Only one order image is shown; the container is emptied first so a reload replaces
            // it instead of adding a second.
            ll_screenshot.removeAllViews();
            final ImageView imageView = new ImageView(GoodsDetailActivity.this);
            final Uri temp = Uri.parse(disclosure.getOrder_image());
            Glide.with(this).asBitmap()
                    .load(temp)
                    .into(new SimpleTarget<Bitmap>(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL) {
                        @Override
                        public void onResourceReady(final Bitmap resource, Transition<? super Bitmap> transition) {
                            double bitmapRatio = ((double) resource.getHeight()) / ((double) resource.getWidth());
                            int imageViewWidth = AppUtils.getScreenWidth(GoodsDetailActivity.this.getApplicationContext());
                            int imageViewHeight = (int) (imageViewWidth * bitmapRatio);
                            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imageViewWidth, imageViewHeight);
                            params.topMargin = AppUtils.dipToPX(GoodsDetailActivity.this, 5);
                            params.bottomMargin = AppUtils.dipToPX(GoodsDetailActivity.this, 5);
                            imageView.setLayoutParams(params);
                            Glide.with(GoodsDetailActivity.this).load(temp).into(imageView);

                        }
                    });
            ll_screenshot.addView(imageView);
        }


        // Extra info rows are rebuilt on every load, one GoodsDetailInfoCell per introduce entry.
        goods_detail_add_info.removeAllViews();
        for (int i=0; i < introduce.size(); i++) {
            GoodsDetailInfoCell cell = new GoodsDetailInfoCell(this);
            cell.setValue(introduce.get(i));
            goods_detail_add_info.addView(cell);
        }
    }

    /**
     * Sets the buy button by sale state: buyable 1 with status other than 0 enables buying, status
     * 0 shows under review, anything else shows expired. For example buyable 0 with status 1 falls
     * to expired, and buyable 1 with status 0 shows under review.
     */
    private void insteadBuy(final GoodsDetailBean goodsDetailBean, GoodsDetailBean.DetailDisclosure disclosure) {
        if (disclosure.getBuyable() == 1 && disclosure.getStatus() != 0) {
            // tkl_buy 1 buys outside the app: the goods URL is copied to the clipboard and the
            // Taobao popup opens, its cancel coming back through cancle.
            if (disclosure.getTkl_buy() == 1) {
                //tkl_buy -> 命令淘宝

                tv_buy.setClickable(true);
                tv_buy.setText("淘宝购买");
                tv_buy.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // copyText
                        final String url = goodsDetailBean.getGoods().getUrl();
                        AppUtils.copyText(GoodsDetailActivity.this, url);
                        taobaopopwindow = new TaobaoPopupWindow(GoodsDetailActivity.this, url, GoodsDetailActivity.this);
                        taobaopopwindow.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, BaseApplication.getInstance().getVirturalHeight());
                    }
                });
            } else {
                tv_buy.setClickable(true);
                tv_buy.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The stored user is read at tap time, before checkLogin. Null means the
                        // user was logged out, so the buy is deferred: clickBuyButton lets
                        // loadGoodsInfo, run by the login event, open the popup later.
                        final UserInfo currentUser = PrefsStore.getmUser(GoodsDetailActivity.this);
                        LoginActivity.checkLogin(GoodsDetailActivity.this, new LoginActivity.LoginCallback() {
                            @Override
                            public void onLogin() {
                                if (currentUser == null) {
                                    //本地还没有数据 立即登录 点击登录
                                    clickBuyButton = true;
                                } else {
                                    // 登录成功 展示选择商品pop弹层
                                    if (goodsDetailBean.getLimit_info().getRemaining_num() == 0) {
                                        ToastUtil.showAtCenter(GoodsDetailActivity.this, "由于已经达到限购数量，本单您已不能再购买");
                                    } else {
                                        showChooseTagPop();
                                    }
                                }
                            }
                        });
                    }
                });
            }
        } else if (disclosure.getStatus() == 0) {
            // Status 0 is under review; the button gets its label and is made not clickable.
            tv_buy.setClickable(false);
            tv_buy.setText("正在审核中");
        } else {
            // 商品不可购买，状态显示已经过期，不可点击。
            bottom_normal.setVisibility(View.VISIBLE);
            tv_buy.setClickable(false);
            tv_buy.setText("已过期");
        }
    }

    /**
     * Shows the like count and star: collection_count becomes likeCount, any is_collected other
     * than 0 swaps in the red star, and a count of 0 shows the plain label instead of a number.
     */
    private void dealLike(GoodsDetailBean.DetailDisclosure disclosure) {
        likeCount = disclosure.getCollection_count();
        if (disclosure.getIs_collected() == 0) {
            tv_like.setClickable(true);
        } else {
            Drawable drawable = getResources().getDrawable(R.mipmap.redstart);
            // setCompoundDrawables needs bounds set first, here the drawable's own minimum size.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tv_like.setCompoundDrawables(null, drawable, null, null);
            tv_like.setClickable(true);
        }

        if (disclosure.getCollection_count() == 0) {
            tv_like.setText("喜欢");
        } else {
            tv_like.setText(String.valueOf(likeCount));
        }
    }

    /**
     * Dispatches by view id. Actions that change server data (follow, like, comment, one-cent
     * share) run in the callback passed to LoginActivity.checkLogin.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            // The preview intent needs an ArrayList, so the content image list is cast to one.
            case R.id.container_contentshot:
                //评论截图
                gotoImagePreviewActivity((ArrayList<String>) goodsDetailBean.getDisclosure().getContent_imgs());

                break;
            case R.id.container_screenshot:
                //订单截图
                if (goodsDetailBean != null) {
                    ArrayList<String> list = new ArrayList<>();
                    list.add(goodsDetailBean.getDisclosure().getOrder_image());
                    gotoImagePreviewActivity(list);
                }
                break;
            case R.id.focus:
                LoginActivity.checkLogin(this, new LoginActivity.LoginCallback() {
                    @Override
                    public void onLogin() {
                        // has_followed decides the direction; the request callbacks flip the flag
                        // so the next tap does the opposite.
                        if (goodsDetailBean != null && goodsDetailBean.getUser() != null) {
                            if (goodsDetailBean.getUser().isHas_followed()) {
                                cancleFocus(goodsDetailBean.getUser().getUid());
                            } else {
                                confirmFocus(goodsDetailBean.getUser().getUid());
                            }
                        }
                    }
                });
                break;
            // No break: the share icon falls through to the send case and shares its handling.
            case R.id.share:
                //分享
            case R.id.goods_detail_send:
                if (goodsDetailBean == null) {
                    ToastUtil.showAtCenter(this, "请稍后，正在请求数据");
                    return;
                }
                // share_need 1 requires login and opens the one-cent share popup; any other value
                // opens the normal share sheet at once.
                if (goodsDetailBean.getDisclosure().getShare_need() == 1) {
                    LoginActivity.checkLogin(this, new LoginActivity.LoginCallback() {
                        @Override
                        public void onLogin() {
                            oneCentPopwindow = new OneCentSharePopup(GoodsDetailActivity.this, goodsDetailBean);
                            oneCentPopwindow.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, AppUtils.getVirturalHeight(GoodsDetailActivity.this));

                        }
                    });
                } else {
                    shareGoods();
                }

                break;
            case R.id.like:
                LoginActivity.checkLogin(this, new LoginActivity.LoginCallback() {
                    @Override
                    public void onLogin() {
                        // is_collected 0 on a loaded detail adds a like; every other case calls
                        // cancleLike.
                        if (goodsDetailBean != null && goodsDetailBean.getDisclosure() != null && goodsDetailBean.getDisclosure().getIs_collected() == 0) {
                            addLikeCount();
                        } else {
                            cancleLike();
                        }
                    }
                });
                break;
            case R.id.linkUrl:
                if (goodsDetailBean != null && goodsDetailBean.getGoods() != null && goodsDetailBean.getGoods().getUrl() != null) {
                    gotoHtml(goodsDetailBean.getGoods().getUrl());
                } else {
                    ToastUtil.showAtCenter(this, "正在获取中，请稍候");
                }
                break;
            case R.id.remark:
                LoginActivity.checkLogin(this, new LoginActivity.LoginCallback() {
                    @Override
                    public void onLogin() {
                        // Empty reply name and parent "-1" write a top-level comment with no reply
                        // hint.
                        writeMessage("", "-1");
                    }
                });
                break;
            case R.id.sharePic:
                gotoSharePic();
                break;
            // 点击投稿人头像
            case R.id.user_icon:
                goToPersonal(goodsDetailBean);
                break;
        }
    }

    /**
     * POSTs follow=0 for the poster's uid with the stored user's uid as follower; on success the
     * button returns to the unfollowed look and the bean's flag is cleared.
     */
    private void cancleFocus(int uid) {
        String url = "https://www.shop.example/lsj/v3/user_follow" + "?uid=" + uid + "&follower=" + PrefsStore.getmUser(this).uid + "&follow=" + 0;

        new NetworkRequest.RequestBuilder().configDefault(HttpClient.post().url(url)).build().execute(new AuthAwareCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
            }

            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                focus.setText("关注");
                focus.setTextColor(getResources().getColor(R.color.bg_line));
                focus.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_focus_no));
                goodsDetailBean.getUser().setHas_followed(false);

            }
        });

    }

    /**
     * POSTs follow=1 for the poster's uid with the stored user's uid as follower; on success the
     * button shows the followed look and the bean's flag is set.
     */
    private void confirmFocus(int uid) {
        String url = "https://www.shop.example/lsj/v3/user_follow" + "?uid=" + uid + "&follower=" + PrefsStore.getmUser(this).uid + "&follow=" + 1;

        new NetworkRequest.RequestBuilder().configDefault(HttpClient.post().url(url)).build().execute(new AuthAwareCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
            }

            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                focus.setText("已关注");
                focus.setTextColor(getResources().getColor(R.color.color_item_title));
                focus.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_focus_yes));
                goodsDetailBean.getUser().setHas_followed(true);

            }
        });

    }

    /**
     * Opens the poster's publish list, passing the uid as a string extra.
     */
    private void goToPersonal(GoodsDetailBean goodsDetailBean) {
        Intent intent = new Intent();
        intent.setClass(this, PersonalPublishActivity.class);
        intent.putExtra("uid", goodsDetailBean.getUser().getUid() + "");
        startActivity(intent);
    }


    /**
     * 跳转到图片浏览器
     */
    private void gotoImagePreviewActivity(ArrayList<String> urls) {
        // An empty list starts no activity.
        Intent intent = new Intent(this, ImagePreviewActivity.class);
        if (urls.size() > 0) {
            intent.putStringArrayListExtra(ImagePreviewActivity.ImagePreviewKey, urls);
            startActivity(intent);
        }
    }

    /**
     * Refetches detail and comments each time the screen comes forward, so returning from login,
     * preview or other screens shows fresh data.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadGoodsInfo(did);
        loadCommentsList(did, page);
        // The contains check keeps each did in scanHis only once.
        if (did != null && !BaseApplication.getInstance().scanHis.contains(did)) {
            BaseApplication.getInstance().scanHis.add(did);

        }
    }

    /**
     * Refresh resets to page 0 in replace mode; loadMore sends the stored page_mark in append
     * mode.
     */
    private void refresh() {
        mAction = 0;
        loadCommentsList(did, 0);
    }

    private void loadMore() {
        mAction = 1;
        loadCommentsList(did, page);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        refresh();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        loadMore();
    }

    /**
     * Opens the spec popup. After the user picks specs and a count, a stock flag of 1 checks stock
     * for that count first; otherwise the order is created directly.
     */
    public void showChooseTagPop() {
        popwindow = new SpecPopup(this, new OptionChooser() {

            @Override
            public void chooseOption(final List<String> skuItemBeanList, final int numbers) {
                if (goodsDetailBean.getDisclosure().getStock() == 1) {
                    // 先查询库存再下单
                    String url = "https://www.shop.example/lsj/v1/disclosure/get/stock" + "?did=" + did + "&buyCount=" + numbers;
                    new NetworkRequest.RequestBuilder().configDefault(HttpClient.get().url(url)).build().execute(new AuthAwareCallback() {
                        @Override
                        public void onResponse(String response, int id) {
                            super.onResponse(response, id);
                            try {
                                org.json.JSONObject jsonObject = new org.json.JSONObject(response);
                                String stockResp = jsonObject.getString("stock");
                                if (new String("true").equals(stockResp)) {
                                    getOrderSN(did, skuItemBeanList, numbers);
                                } else {
                                    ToastUtil.showAtCenter(GoodsDetailActivity.this, "商品抢光啦，下次早点来抢！");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    });
                } else {
                    getOrderSN(did, skuItemBeanList, numbers);
                }

            }
        });
        //防止数据没有加载好
        if (goodsDetailBean == null) {
            ToastUtil.showAtCenter(this, "正在加载，请稍等", Toast.LENGTH_SHORT);
            return;
        }
        // initSpecification reads productDetail, which is parsed from the same answer as
        // goodsDetailBean, so the null check above covers it too.
        popwindow.initSpecification(productDetail);
        // Alpha 0 makes the popup's own background see-through.
        popwindow.getBackground().setAlpha(0);
        popwindow.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, AppUtils.getVirturalHeight(this));
    }

    /**
     * Opens the comment box for a new comment or a reply. It runs only with a stored user and when
     * no box is visible, and builds a fresh LongCommentDialog each time so its listener holds this
     * call's parentId.
     */
    public void writeMessage(final String replyName, final String parentId) {
        if (mUser != null && (editTextBottomDialog == null || !editTextBottomDialog.isVisible())) {
            // Dropping the old instance forces the block below to build a new dialog bound to the
            // current parentId.
            editTextBottomDialog = null;
            if (this.editTextBottomDialog == null) {

                this.editTextBottomDialog = new LongCommentDialog();
                this.editTextBottomDialog.setDialogClickedListener(new LongCommentDialog.OnCommentActionListener() {

                    @Override
                    public void onCancel(EditText editText) {
                        AppUtils.hideKeyBoard(GoodsDetailActivity.this, editText);
                        GoodsDetailActivity.this.editTextBottomDialog.dismiss();
                    }

                    @Override
                    public void onRemark(String remark) {
                        // The field is cleared before posting so the next writeMessage builds a
                        // new dialog.
                        GoodsDetailActivity.this.editTextBottomDialog = null;
                        remark = remark.trim();
                        postRemark(parentId, remark);
                    }

                });

            }
            try {
                // 弹出dialog
                this.editTextBottomDialog.show(getSupportFragmentManager());
                if (mUser != null && !AppUtils.isStringEmpty(replyName)) {
                    // executePendingTransactions makes the fragment show now, so getDialog()
                    // returns the built dialog and the input field can be found for the hint.
                    getSupportFragmentManager().executePendingTransactions();
                    EditText etCommentContent = (EditText) editTextBottomDialog.getDialog().findViewById(R.id.etCommentContent);
                    etCommentContent.setHint("回复 " + replyName + "：");
                }
            } catch (Exception e) {
                // Any failure while showing dismisses and drops the dialog, so the next call
                // starts over.
                if (editTextBottomDialog != null) {
                    editTextBottomDialog.dismiss();
                    editTextBottomDialog = null;
                }
            }
        }
    }

    /**
     * POSTs a collection for this did with d_type 0. On success the count goes up by one, for
     * example 3 to 4, the star turns red and the bean is marked collected so the next tap unlikes.
     */
    private void addLikeCount() {
        String url = "https://www.shop.example/lsj/v3/collection" + "?did=" + did + "&d_type=0";
        new NetworkRequest.RequestBuilder().configDefault(HttpClient.post().url(url)).build().execute(new AuthAwareCallback() {
            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                tv_like.setText(String.valueOf(++likeCount));
                // 设置顶部图标
                Drawable drawable = getResources().getDrawable(R.mipmap.redstart);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                tv_like.setCompoundDrawables(null, drawable, null, null);
                // 商品详情喜欢 刷新逻辑
                goodsDetailBean.getDisclosure().setIs_collected(1);

            }

            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
            }
        });
    }

    /**
     * DELETEs the collection, passing the id as dids. On success the count drops by one, the star
     * empties and the bean is marked not collected; failures are logged under DevLog.
     */
    private void cancleLike() {
        String url = "https://www.shop.example/lsj/v3/collection" + "?dids=" + did + "&d_type=0";
        new NetworkRequest.RequestBuilder().configDefault(HttpClient.delete().url(url)).build().execute(new AuthAwareCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                Log.d("DevLog", "失败信息==" + e.getMessage());
            }

            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                tv_like.setText(String.valueOf(--likeCount));
                Drawable drawable = getResources().getDrawable(R.mipmap.emptystart);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                tv_like.setCompoundDrawables(null, drawable, null, null);
                // 商品详情取消喜欢 刷新逻辑
                goodsDetailBean.getDisclosure().setIs_collected(0);

            }
        });
    }

    /**
     * POSTs parent_id and content as form parameters; success reloads comments from page 0 in
     * replace mode so the new comment appears.
     */
    private void postRemark(String parentId, String remark) {
        String url = "https://www.shop.example/lsj/v1/disclosure/" + did + "/comment";

        new NetworkRequest.RequestBuilder()
                .configDefault(HttpClient.post()
                        .addParams("parent_id", parentId)
                        .addParams("content", remark)
                        .url(url))
                .build()
                .execute(new AuthAwareCallback() {

            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                refresh();
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
            }
        });
    }

    /**
     * Tapping a comment row starts a reply after login. The row id indexes commentBeans; header
     * rows report id -1 and are ignored.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, final long id) {
        LoginActivity.checkLogin(this, new LoginActivity.LoginCallback() {
            @Override
            public void onLogin() {
                if (id == -1) {
                    return;
                }
                String parentId = commentBeans.get((int) id).getId() + "";
                String replyName = commentBeans.get((int) id).getUser_name();
                writeMessage(replyName, parentId);
            }
        });
    }

    /**
     * Reply started inside a comment row and relayed by CommentAdapter.
     */
    @Override
    public void replyGrandParent(String replyName, String parentId) {
        writeMessage(replyName, parentId);
    }

    /**
     * Creates the order with a PUT of a JSON body holding did, skuList and num, then starts match
     * polling with the returned sn; an answer without sn is only logged.
     */
    private void getOrderSN(String did, List<String> sku, int count) {
        JSONObject object = new JSONObject();
        String url = "https://www.shop.example/lsj/v1/order/add";
        object.put("did", did);
        object.put("skuList", sku);
        object.put("num", count);
        String s = object.toString();
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), s);
        new NetworkRequest.RequestBuilder().configDefault(HttpClient.put()
                .requestBody(body)
                .url(url))
                .build()
                .execute(new AuthAwareCallback() {
            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                try {
                    org.json.JSONObject jsonObject = new org.json.JSONObject(response);
                    String sn = jsonObject.getString("sn");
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

    /**
     * Polls the match endpoint for this sn. Each answer writes its status into the status field; a
     * request error ends the loop, since onError is not overridden.
     */
    private void matchLSJ(final String sn) {
        String url = "https://www.shop.example/lsj/v1/order/match?sn=" + sn;
        new NetworkRequest.RequestBuilder().configDefault(HttpClient.get().url(url)).build().execute(new AuthAwareCallback() {
            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                // If an answer cannot be parsed, status keeps its earlier value, and that value
                // decides the step below.
                try {
                    org.json.JSONObject jsonObject = new org.json.JSONObject(response);
                    status = jsonObject.getString("status");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Any status other than "2" sends the same request again at once; "2" moves on to
                // order confirmation.
                if (!"2".equals(status)) {
                    matchLSJ(sn);
                } else {
                    gotoConfirmActivity(sn);
                }
            }
        });
    }

    /**
     * Hides the match overlay and hands a confirmOrder jump link carrying sn to JumpRouter.
     */
    private void gotoConfirmActivity(String sn) {
        rl_match_lsj.setVisibility(View.GONE);
        String url = "https://url.shop.example/?jumpType=confirmOrder&sn=" + sn;
        JumpRouter.JumpPlatfrom(this, url);
    }

    /**
     * Opens the URL in the in-app web view through the weburl extra.
     */
    private void gotoHtml(String url1) {
        Intent intent = new Intent(this, MyWebviewActivity.class);
        intent.putExtra("weburl", url1);
        startActivity(intent);
    }

    /**
     * 分享.
     */
    private void shareGoods() {

        // A new 32-character share code (a UUID without its four hyphens) is saved in preferences
        // and put on every shared link.
        String shareCode = UUID.randomUUID().toString().replaceAll("-", "");
        PrefsStore.putString(this, "share_code", shareCode);
        GoodsDetailBean.DetailDisclosure disclosure = goodsDetailBean.getDisclosure();
        // One parameter set per platform: WeChat gets a mini-program path plus a web page, QQ and
        // Weibo get the web page with header=0, and the Weibo title embeds that link itself.
        ShareAccounts shareAccounts = new ShareAccounts();
        shareAccounts.wechatEntity = new ShareParamsCopy();
        shareAccounts.wechatEntity.shareTitle = "¥" + AppUtils.doubleTrans1(disclosure.getPrice()) + " " + disclosure.getTitle();

        shareAccounts.wechatEntity.shareMineURL = "pages/disclosureDetail?gdid=" + did + "&share_code=" + shareCode;
        shareAccounts.wechatEntity.shareDesc = disclosure.getEditor_rec_desc() + "——限时特价，买到就是赚到";
        shareAccounts.wechatEntity.shareWebPage = "http://www.shop.example/disclosure/" + did + "?share_code=" + shareCode;
        shareAccounts.wechatEntity.sharePic = goodsDetailBean.getShare_img();

        shareAccounts.wechatEntity.shareType = "disclosure";
        shareAccounts.wechatEntity.shareId = did;
        shareAccounts.qqEntity = new ShareParams();
        shareAccounts.qqEntity.shareTitle = shareAccounts.wechatEntity.shareTitle;
        shareAccounts.qqEntity.shareDesc = "【好物优选】限时特价，买到就是赚到！";
        shareAccounts.qqEntity.shareWebPage = "http://www.shop.example/disclosure/" + did + "?share_code=" + shareCode + "&header=0";
        shareAccounts.qqEntity.sharePic = goodsDetailBean.getShare_img();

        shareAccounts.weiboEntity = new ShareParamsAlt();
        shareAccounts.weiboEntity.shareWebPage = "http://www.shop.example/disclosure/" + did + "?share_code=" + shareCode + "&header=0";
        shareAccounts.weiboEntity.shareTitle = disclosure.getTitle() + "  ¥" + AppUtils.doubleTrans1(disclosure.getPrice()) + "， 太值了吧！是时候剁手拔草了！【好物优选】限时特卖，戳我立享好价：" + shareAccounts.weiboEntity.shareWebPage;
        shareAccounts.weiboEntity.sharePic = goodsDetailBean.getShare_img();

        // Needs goodsDetailBean loaded; onClick checks it before calling here.
        openShareSheet(shareAccounts, did);
    }

    /*取出评论中网址转化为超链接*/
    private List<String> getLinkedURL(String s) {

        // Collects every match of the URL pattern that reloadHeader's replaceAll uses, in order,
        // so a text with two links gives a two-entry list.
        List<String> list = new ArrayList<String>();

        Pattern p = Pattern.compile("[a-zA-z]+://[^\\s]*");
        Matcher m = p.matcher(s);
        while (m.find()) {
            list.add(m.group());
        }
        return list;
    }

    /**
     * 利用String类的indexOf()方法得到SubString在字符串中出现的所有位置索引， 字符串的indexOf(String str,int
     * fromIndex)：获取从 fromIndex位置开始后，SubStringstr在字符串中第一次出现的处索引，若没有则返回-1
     *
     * @return List<Integer> 返回ss在s中出现的所有位置
     */
    public List<Integer> getIndex(final String s, String ss, final List<String> urls, final TextView textView) {
        // No URLs means plain text with no spans, and null is returned.
        if (urls.size() == 0) {
            textView.setText(s);
            return null;
        }
        SpannableString spannableString = new SpannableString(s);
        int index = 0;// 字符串的查询起始位置
        int linkCount = 0;
        // Walks each occurrence of ss; the n-th gets a red clickable span that opens urls[n].
        // Example: "see " plus a URL plus " now" becomes "see 直达链接 now", ss is found at 3 and
        // spans 3 to 9 (ss is 6 chars), and a tap opens urls[0].
        while (s.indexOf(ss, index) != -1) {
            final int indexTemp = s.indexOf(ss, index);
            // 第几个链接，对应urls中的网址
            final int urlIndex = linkCount++;

            System.out.println("index:" + indexTemp);
            list.add(indexTemp);
            final int j = indexTemp + ss.length();
            // Red foreground on the placeholder; the clickable span's updateDrawState also paints
            // it red and turns the underline off.
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0000")), indexTemp, j, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            // 但是由于联想意图需要使用此位置,所以需要记录此位置
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(Color.parseColor("#ff0000"));
                    ds.setUnderlineText(false);
                }

                @Override
                public void onClick(View widget) {
                    Log.d("DevLink", urls.get(urlIndex));
                    gotoHtml(urls.get(urlIndex));
                }
            }, indexTemp, j, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            // LinkMovementMethod is what lets the ClickableSpan receive taps; text and method are
            // set again on each pass with the growing span set.
            textView.setText(spannableString);
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            // Restarting one past the match moves the search on to the next placeholder.
            index = indexTemp + 1;

        }
        return list;

    }

    /**
     * 生成图片
     */
    private void gotoSharePic() {
        // Before the detail loads this does nothing; otherwise it saves a new share code, share
        // type and id in preferences and opens SharePicActivity with a poster item for this did.
        if (goodsDetailBean == null) {
            return;
        }
        String shareCode = UUID.randomUUID().toString().replaceAll("-", "");
        PrefsStore.putString(this, "share_code", shareCode);
        PrefsStore.putString(this, "share_type", "disclosure");
        PrefsStore.putString(this, "share_id", did);
        Intent intent = new Intent(this, SharePicActivity.class);
        DisclosureItem posterItem = new DisclosureItem();
        posterItem.id = did;
        posterItem.cache = "0";
        posterItem.size = "750 x 1106";
        posterItem.share_code = shareCode;
        intent.putExtra("poster", posterItem);
        startActivity(intent);
        // popup_in and popup_out animate the switch to the poster screen.
        overridePendingTransition(R.anim.popup_in, R.anim.popup_out);
    }

    @Override
    public void cancle() {
        // Called by TaobaoPopupWindow on cancel: stops its animation, dismisses it and drops the
        // reference, and the null check makes a repeated call do nothing.
        if (taobaopopwindow != null) {
            taobaopopwindow.invokeStopAnim();
            taobaopopwindow.dismiss();
            taobaopopwindow = null;
        }
    }
}
