/*
 * Shows the user's sign-in prize screen. On creation it fetches the prize status, parses it into a
 * SignPrizeBean, keeps the order number in goodsId and sets up the single claim button to match.
 * Depending on the prize status and the order status, a tap on the button shows a toast, creates
 * an order and opens its detail page, or opens a confirm-order or order-detail link through
 * JumpRouter; a finished campaign disables the button. Back and share are bound by annotation to
 * goBack and share. Sharing builds a payload for each platform, and all of them carry a fresh
 * share code that is also saved to preferences.
 */
package com.valrenia.www.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import okhttp3.Call;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valrenia.http.HttpClient;
import com.valrenia.www.R;
import com.valrenia.www.model.SignPrizeBean;
import com.valrenia.www.share.ShareAccounts;
import com.valrenia.www.share.ShareParams;
import com.valrenia.www.share.ShareParamsAlt;
import com.valrenia.www.share.ShareParamsCopy;
import com.valrenia.www.network.AuthAwareCallback;
import com.valrenia.www.network.NetworkRequest;
import com.valrenia.www.util.JumpRouter;
import com.valrenia.www.util.PrefsStore;
import com.valrenia.www.util.ToastUtil;

import java.util.UUID;

public class SignPrizeActivity extends CheckLoginActivity {

    @BindView(R.id.back)
    ImageView back;
    @BindView(R.id.ttgwm_title)
    TextView ttgwmTitle;
    @BindView(R.id.share)
    ImageView share;
    @BindView(R.id.ttgwm_right)
    TextView ttgwmRight;
    @BindView(R.id.btn_get_prize)
    TextView btnGetPrize;

    /**
     * Holds the last parsed status response; it stays null until a fetch succeeds.
     */
    SignPrizeBean myPrizeBean;
    /**
     * Order number used in jump links. It starts empty, so click handlers that check
     * TextUtils.isEmpty do nothing before data arrives. createOrder overwrites it, and the
     * listeners read the field at click time, so they always see the newest value.
     */
    String goodsId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_prize);
        // Binding must follow setContentView and come before the view accesses below, which would
        // otherwise hit null fields.
        ButterKnife.bind(this);
        ttgwmTitle.setText("我的奖品");
        share.setVisibility(View.VISIBLE);
        initData();
    }

    /**
     * 初始化数据
     */
    private void initData() {

        NetworkRequest req = new NetworkRequest.RequestBuilder()
                .configDefault(HttpClient.get()
                        .url("https://www.signapp.example/lsj/v3/daily_sign/get_receive_status"))
                .build();

        req.execute(new AuthAwareCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // A failed fetch leaves the button as the layout defines it, and nothing retries.
                super.onError(call, e, id);

            }

            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                // An empty response or a null parse result skips initStatus, so the button keeps
                // its layout defaults and gets no listener.
                if (!TextUtils.isEmpty(response)) {
                    myPrizeBean = JSON.parseObject(response, SignPrizeBean.class);
                    if(myPrizeBean!=null){
                        goodsId = myPrizeBean.getSign_order_sn();
                        initStatus(myPrizeBean);
                    }
                }
            }
        });
    }

    /**
     * 根据领奖状态设置领取按钮
     */
    private void initStatus(final SignPrizeBean bean) {

        // status picks the setup: 0 applies the unable style with a reminder toast on tap, 1
        // applies the enabled style with an action chosen by sign_order_status, 2 shows the
        // claimed text, and 3 disables the button. Any other value leaves the button untouched.
        if(bean.getStatus() == 0){
            btnGetPrize.setText("马上领取");
            btnGetPrize.setBackgroundResource(R.drawable.bg_get_prize_unable);
            // The button stays clickable in this state so that a tap can explain the 66-day
            // consecutive sign-in requirement in a toast.
            btnGetPrize.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ToastUtil.showAtCenter(SignPrizeActivity.this,"活动期间连续签到66天才能领奖哦,快去签到吧～");
                }
            });
        }else if(bean.getStatus() == 1){
            btnGetPrize.setBackgroundResource(R.drawable.bg_get_prize_enable);
            btnGetPrize.setText("马上领取");
            // sign_order_status picks the action: 1 creates an order, 3 opens confirm-order, 2
            // opens order detail and 4 reports a deleted order. Any other value sets no listener,
            // so a tap does nothing.
            if(bean.getSign_order_status() == 1){
                //创建订单，成功则跳转到订单详情
                btnGetPrize.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        createOrder();
                    }
                });
            }else if(bean.getSign_order_status() == 3){
                //跳转确认订单
                btnGetPrize.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // goodsId comes from sign_order_sn; if the server sent none, the tap is
                        // ignored.
                        if(!TextUtils.isEmpty(goodsId)){
                            String url = "https://url.signapp.example/?jumpType=confirmOrder&sn="+goodsId;
                            JumpRouter.JumpPlatfrom(SignPrizeActivity.this,url);
                        }
                    }
                });
            }else if(bean.getSign_order_status() == 2){
                //跳转订单详情
                btnGetPrize.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(!TextUtils.isEmpty(goodsId)){
                            String url = "https://url.signapp.example/?jumpType=orderDetail&sn="+goodsId;
                            JumpRouter.JumpPlatfrom(SignPrizeActivity.this,url);
                        }
                    }
                });
            }else if(bean.getSign_order_status() == 4){
                //已删除
                btnGetPrize.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ToastUtil.showAtCenter(SignPrizeActivity.this,"用户订单已删除～");
                    }
                });

            }

        }else if(bean.getStatus() == 2){
            //已领取
            btnGetPrize.setText("已领取");
            btnGetPrize.setBackgroundResource(R.drawable.bg_get_prize_enable);
            // Here the empty check runs when the listener is set, not at click time, so with no
            // order number the button gets no listener at all.
            if(!TextUtils.isEmpty(goodsId)){
                btnGetPrize.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String url = "https://url.signapp.example/?jumpType=orderDetail&sn="+goodsId;
                        JumpRouter.JumpPlatfrom(SignPrizeActivity.this,url);
                    }
                });
            }

        }else if(bean.getStatus() == 3){
            //活动已结束
            btnGetPrize.setText("活动已结束");
            btnGetPrize.setBackgroundResource(R.drawable.bg_get_prize_unable);
            // setEnabled(false) blocks clicks entirely, so this branch needs no listener.
            btnGetPrize.setEnabled(false);
        }

    }

    /**
     * 创建订单
     */
    private void createOrder() {
        // Asks the server to create the prize order; the response's result field is taken as the
        // new order number.
        NetworkRequest req = new NetworkRequest.RequestBuilder()
                .configDefault(HttpClient.post()
                        .url("https://www.signapp.example/lsj/v3/daily_sign/receive_sign_order"))
                .build();

        req.execute(new AuthAwareCallback() {
            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                if (!TextUtils.isEmpty(response)) {
                    JSONObject jsonObject = JSON.parseObject(response);
                    // Replaces goodsId so the jump below and later taps use the created order. A
                    // missing result makes it null, which TextUtils.isEmpty treats as empty, so no
                    // jump happens.
                    goodsId = jsonObject.getString("result");
                    if (!TextUtils.isEmpty(goodsId)) {
                        //需要拼接的是订单的ID
                        String url = "https://url.signapp.example/?jumpType=orderDetail&sn="+goodsId;
                        JumpRouter.JumpPlatfrom(SignPrizeActivity.this,url);
                    }
                }
            }
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);

            }
        });
    }

    /**
     * 返回
     */
    @OnClick(R.id.back)
    void goBack() {
        finish();
    }

    /**
     * 分享
     */
    @OnClick(R.id.share)
    void share() {
        shareTopic();
    }

    private void shareTopic(){
        // Removes the four dashes from a random UUID to leave 32 hex characters; for example,
        // 123e4567-e89b-12d3-a456-426614174000 becomes 123e4567e89b12d3a456426614174000. The code
        // is saved under share_code before the payloads are built.
        String code = UUID.randomUUID().toString().replaceAll("-", "");
        PrefsStore.putString(this, "share_code", code);
        ShareAccounts shareAccounts = new ShareAccounts();
        // The WeChat payload gets a title, description, page, picture and a share type; its
        // shareId is left empty.
        shareAccounts.wechatEntity = new ShareParamsCopy();
        shareAccounts.wechatEntity.shareTitle = "亲测！真的可以免费领口红，你也快来参加啊~";
        shareAccounts.wechatEntity.shareDesc = "点一点就能领价值158元的大牌彩妆！";
        shareAccounts.wechatEntity.shareWebPage = "https://www.signapp.example/sign_in_activity?share_code="+code;
        shareAccounts.wechatEntity.sharePic = "https://img-ali.signapp.example/admin/15537423457282f792ec3.png";
        shareAccounts.wechatEntity.shareType = "signinAward";
        shareAccounts.wechatEntity.shareId = "";

        shareAccounts.qqEntity = new ShareParams();
        shareAccounts.qqEntity.shareTitle = "亲测！真的可以免费领口红，你也快来参加啊~";
        shareAccounts.qqEntity.shareDesc = "点一点就能领价值158元的大牌彩妆！";
        shareAccounts.qqEntity.shareWebPage = "https://www.signapp.example/sign_in_activity?share_code="+code;
        shareAccounts.qqEntity.sharePic = "https://img-ali.signapp.example/admin/15537423457282f792ec3.png";

        shareAccounts.weiboEntity = new ShareParamsAlt();
        shareAccounts.weiboEntity.shareWebPage = "https://www.signapp.example/sign_in_activity?share_code="+code;
        // The Weibo payload sets no description, so its title carries the promotional text with
        // the share link appended. shareWebPage must be assigned first, because the title reads
        // it.
        shareAccounts.weiboEntity.shareTitle = "亲测！点一点就能领价值158元的大牌彩妆！真的可以免费拿，你也快来参加吧~猛戳链接" + shareAccounts.weiboEntity.shareWebPage;
        shareAccounts.weiboEntity.sharePic = "https://img-ali.signapp.example/admin/1553067970215a9c85ee.jpg";
        // openShareSheet is inherited and receives all three payloads at once.
        openShareSheet(shareAccounts,true);
    }
}
