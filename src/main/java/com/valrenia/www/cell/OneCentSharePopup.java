/*
 * A bottom sheet popup for sharing a goods disclosure through WeChat, either to a chat as a
 * mini-program card or to the timeline as a web link. The constructor registers the WeChat API,
 * inflates the menu, sets a translucent backdrop and plays the slide-in animation. A tap above the
 * menu or on a share option plays the reverse animation, and a delayed Handler message dismisses
 * the window once that animation has run. onecentShare builds the share fields and saves a new
 * share code to preferences. shareWechat then fetches a thumbnail on a worker thread and sends the
 * request.
 */
package com.valrenia.www.cell;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.valrenia.www.R;
import com.valrenia.www.share.GoodsDetailBean;
import com.valrenia.www.share.ShareAccounts;
import com.valrenia.www.share.ShareParamsCopy;
import com.valrenia.www.util.AppUtils;
import com.valrenia.www.util.PrefsStore;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

public class OneCentSharePopup extends PopupWindow implements View.OnClickListener{
	private View mRootView;
	private Context mcontext;
	private ImageView mBackgroudView;
    private RelativeLayout mMenuView;
    /**
     * Created and registered in the constructor, then used by shareWechat's background thread to
     * send the request.
     */
    public IWXAPI api;
    private GoodsDetailBean goodsDetailBean;

    /**
     * Message code that mHandler matches; invokeStopAnim posts it 300 ms later, the same length as
     * the exit animations.
     */
    protected final int DISMISS = 1212;

    @SuppressWarnings("deprecation")
	public OneCentSharePopup(Context context,GoodsDetailBean goodsBean) {
        super(context);

        this.mcontext = context;
        this.goodsDetailBean = goodsBean;

        // The API object is created with signature checking on, and the app id is registered
        // before any sendReq call.
        api = WXAPIFactory.createWXAPI(mcontext, "YOUR_WECHAT_APP_ID", true);
        api.registerApp("YOUR_WECHAT_APP_ID");

        LayoutInflater inflater = (LayoutInflater) mcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mRootView = inflater.inflate(R.layout.one_cent_share, null);

        initView(mRootView);

        // 设置弹出窗体的View
        this.setContentView(mRootView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        // Touches outside the window do not close it. Closing is handled by the touch listener on
        // the root view instead.
        this.setOutsideTouchable(false);
        // 实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0xB0000000);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        
        // mRootView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
        mRootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The menu's top edge within the root marks the end of the backdrop. With the top
                // at 800 px, a press at y = 500 closes the popup, but a press at y = 900 falls on
                // the menu and is ignored.
                int height = mRootView.findViewById(R.id.layout_pop_menu).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (y < height) {
                        invokeStopAnim();
                    }
                }
                // Returning true claims the gesture so its later events still come here; only an
                // ACTION_DOWN above the menu starts the close.
                return true;
            }
        });

        invokeStartAnim();
    }

    private void initView(View view){
    	mBackgroudView = (ImageView) view.findViewById(R.id.iv_pop_bg);
        mMenuView = (RelativeLayout) view.findViewById(R.id.layout_pop_menu);

        view.findViewById(R.id.wechat).setOnClickListener(this);
        view.findViewById(R.id.timeline).setOnClickListener(this);
    }

    private void invokeStartAnim(){
        mMenuView.setVisibility(View.VISIBLE);
        AnimationSet set = new AnimationSet(true);
        // Moves the menu along Y from one full height of itself down to its resting place, sliding
        // it up from the bottom over 300 ms.
        TranslateAnimation anim = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
        anim.setDuration(300);
        set.addAnimation(anim);
        mMenuView.startAnimation(set);

        mBackgroudView.setVisibility(View.VISIBLE);
        AnimationSet backAnim = new AnimationSet(true);
        AlphaAnimation aniAnalog = new AlphaAnimation(0,1);
        aniAnalog.setDuration(300);
        backAnim.addAnimation(aniAnalog);
        // Fades the backdrop from transparent to opaque over the same 300 ms as the menu slide.
        mBackgroudView.startAnimation(aniAnalog);
    }

    public void invokeStopAnim(){
        AnimationSet set = new AnimationSet(true);
        TranslateAnimation anim = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f);
        anim.setDuration(300);
        set.addAnimation(anim);
        mMenuView.startAnimation(set);

        AnimationSet backAnim = new AnimationSet(true);
        AlphaAnimation aniAnalog = new AlphaAnimation(1,0);
        aniAnalog.setDuration(300);
        backAnim.addAnimation(aniAnalog);
        mBackgroudView.startAnimation(aniAnalog);

        // Dismissing is delayed to the animation length, so the window stays up until both exit
        // animations have played.
        mHandler.sendEmptyMessageDelayed(DISMISS, 300);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.wechat:
                // The share runs on its own thread, so the popup starts closing without waiting
                // for the image download or the send.
                onecentShare(ShareType.WECHAT);
                invokeStopAnim();
                break;

            case R.id.timeline:
                onecentShare(ShareType.TIMELINE);
                invokeStopAnim();
                break;
            case R.id.iv_back_choose_option:
                invokeStopAnim();
                break;

            default:
                break;
        }
    }

    /**
     * A Handler made with no Looper argument binds to the Looper of the thread that builds the
     * popup, so dismiss runs on that thread.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == DISMISS){
                OneCentSharePopup.this.dismiss();
            }
        }
    };

    private void onecentShare(ShareType shareType) {
        GoodsDetailBean.DetailDisclosure disclosureBean = goodsDetailBean.getDisclosure();

        //save share id to sharePrefs
        String shareCode = UUID.randomUUID().toString().replaceAll("-", "");
        // The code is a random UUID with its dashes removed, giving 32 hex characters. It is
        // stored under fixed keys along with the did and type, so each share overwrites the
        // previous record. The same code is appended to both share links below.
        PrefsStore.putString(mcontext, "share_code", shareCode);
        PrefsStore.putString(mcontext, "share_id", disclosureBean.getDid() + "");
        PrefsStore.putString(mcontext, "share_type", "disclosure");

        ShareAccounts shareEntity = new ShareAccounts();
        shareEntity.wechatEntity = new ShareParamsCopy();


        // Uses the share text when it is neither null nor empty. Otherwise the title is "¥", the
        // price as AppUtils.doubleTrans1 formats it, a space, and the disclosure title.
        if (disclosureBean.getShare_text()!=null && !"".equals(disclosureBean.getShare_text())){
            shareEntity.wechatEntity.shareTitle = disclosureBean.getShare_text();
        }else {
            shareEntity.wechatEntity.shareTitle = "¥" +AppUtils.doubleTrans1(disclosureBean.getPrice())+" "+ disclosureBean.getTitle();
        }

        // One-cent items point to the one-cent mini-program page and activity web page; others
        // point to the disclosure pages. For did 42 and code abc, the mini-program path is
        // pages/oneCentShare?gdid=42&share_code=abc.
        if(disclosureBean.isIs_one_cent()) {
            shareEntity.wechatEntity.shareMineURL = "pages/oneCentShare?gdid="+disclosureBean.getDid() + "&share_code=" + shareCode;
            shareEntity.wechatEntity.shareWebPage = "https://www.shop.example/activitys/onePenny/" + disclosureBean.getDid() + "?share_code=" + shareCode;
        }else{
            shareEntity.wechatEntity.shareMineURL = "pages/disclosure/main?gdid=" + disclosureBean.getDid() + "&share_code=" + shareCode;
            shareEntity.wechatEntity.shareWebPage = "https://www.shop.example/disclosure/" + disclosureBean.getDid() + "?share_code=" + shareCode;

        }
        // The description is always the raw share text, even when it is null or empty, unlike the
        // title, which falls back.
        shareEntity.wechatEntity.shareDesc = disclosureBean.getShare_text();

        shareEntity.wechatEntity.sharePic = goodsDetailBean.getShare_img();
        shareEntity.wechatEntity.shareType = "disclosure";
        shareEntity.wechatEntity.shareId = "" + disclosureBean.getDid();
        shareWechat(shareEntity,shareType);
    }

    /**
     * 分享到微信
     *
     * @param shareEntity
     */

    public void shareWechat(final ShareAccounts shareEntity, final ShareType shareType) {
        // The thumbnail download uses HttpURLConnection, which Android does not allow on the main
        // thread, so the whole build-and-send runs on a new thread.
        new Thread() {
            @Override
            public void run() {
                super.run();
                WXMediaMessage msg = null;
                // A chat share sends a mini-program card whose webpageUrl is its fallback link; a
                // timeline share sends a plain webpage object.
                if (shareType == ShareType.WECHAT) {
                    //微信小程序分享
                    WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
                    miniProgramObj.webpageUrl = shareEntity.wechatEntity.shareWebPage; // 兼容低版本的网页链接
                    miniProgramObj.userName = "YOUR_MINI_PROGRAM_ID";     // 小程序原始id
                    miniProgramObj.path = shareEntity.wechatEntity.shareMineURL;            //小程序路径
                    msg = new WXMediaMessage(miniProgramObj);
                    msg.title = shareEntity.wechatEntity.shareTitle;                    // 小程序消息title
                    msg.description = shareEntity.wechatEntity.shareDesc;               // 小程序消息desc
                } else {
                    //微信网页分享
                    WXWebpageObject webpage = new WXWebpageObject();
                    webpage.webpageUrl = shareEntity.wechatEntity.shareWebPage;
                    msg = new WXMediaMessage(webpage);
                    msg.title = shareEntity.wechatEntity.shareTitle;
                    msg.description = shareEntity.wechatEntity.shareDesc;
                }

                byte[] imagebyte = null;
                try {
                    URL url = null;
                    // The two scenes request different image variants. A chat share appends
                    // "-avatars3x.jpg" to the picture URL, while a timeline share adds a query
                    // asking for a 100 by 100 resize.
                    if (shareType == ShareType.WECHAT) {
                        url = new URL(shareEntity.wechatEntity.sharePic+"-avatars3x.jpg");
                    } else {
                        url = new URL(shareEntity.wechatEntity.sharePic+"?x-oss-process=image/resize,m_mfit,h_100,w_100");
                    }
                    HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();
                    // The 5 s connect and read limits bound how long the worker waits before
                    // falling back.
                    httpConnection.setConnectTimeout(5000);
                    httpConnection.setReadTimeout(5000);
                    httpConnection.setRequestMethod("GET");
                    httpConnection.setUseCaches(false);
                    httpConnection.connect();
                    InputStream in = httpConnection.getInputStream();
                    imagebyte = AppUtils.readStream(in);
                } catch (Exception e) {
                }
                if (imagebyte != null) {
                    msg.thumbData = imagebyte;
                } else {
                    // Any exception during the download leaves imagebyte null, so the app's
                    // launcher icon, converted by AppUtils.comBitmapOption, becomes the thumbnail.
                    msg.thumbData = AppUtils.comBitmapOption(BitmapFactory.decodeResource(mcontext.getResources(), R.mipmap.ic_launcher));
                }
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // The scene picks the destination: WXSceneSession for a chat, WXSceneTimeline for
                // the timeline. The transaction tag names the message kind.
                if (shareType == ShareType.WECHAT) {
                    req.transaction = buildTransaction("miniProgram");
                    req.message = msg;
                    req.scene = SendMessageToWX.Req.WXSceneSession;
                } else {
                    req.transaction = buildTransaction("webpage");
                    req.message = msg;
                    req.scene = SendMessageToWX.Req.WXSceneTimeline;
                }

                api.sendReq(req);
            }
        }.start();
    }

    /**
     * WECHAT shares to a chat as a mini-program card; TIMELINE shares to the timeline as a web
     * link.
     */
    public enum ShareType {
        WECHAT, TIMELINE;
    }

    public String buildTransaction(final String type) {
        // Appends the current milliseconds to the type, giving "webpage" followed by the
        // millisecond count; a null type yields the milliseconds alone.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
}
