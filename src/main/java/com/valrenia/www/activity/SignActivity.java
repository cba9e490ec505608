/*
 * Runs the daily sign-in screen. onCreate asks for the sign-in state through getSignInfo from
 * LoginActivity.checkLogin's callback, and loads the two goods lists on its own; each list hides
 * its section when empty. showSignInfo stores the state in signInData, which the sign button and
 * signIn rely on. signIn compares the coin balance before and after to pick and fill a dialog. The
 * reminder switch sends its new value to the server and reverts on error, and shareSign builds the
 * share targets for the invite page around a fresh code saved to preferences.
 */
package com.valrenia.www.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.valrenia.http.HttpClient;
import com.valrenia.http.builder.PostStringBuilder;
import com.valrenia.www.R;
import com.valrenia.www.activity.x5webview.X5WebViewActivity;
import com.valrenia.www.adapter.ExchangeAdapter;
import com.valrenia.www.adapter.ProductAdapter;
import com.valrenia.www.adapter.SignInAdapter;
import com.valrenia.www.customerview.GridViewForScrollView;
import com.valrenia.www.customerview.ListViewForScrollView;
import com.valrenia.www.customerview.NetWorkTipView;
import com.valrenia.www.customerview.SignPrizeDialog;
import com.valrenia.www.customerview.SignRuleDialog;
import com.valrenia.www.model.GoodsPage;
import com.valrenia.www.model.SignInResult;
import com.valrenia.www.model.TimedGoodsPage;
import com.valrenia.www.network.AuthAwareCallback;
import com.valrenia.www.network.NetworkRequest;
import com.valrenia.www.share.ShareAccounts;
import com.valrenia.www.share.ShareParams;
import com.valrenia.www.share.ShareParamsAlt;
import com.valrenia.www.share.ShareParamsCopy;
import com.valrenia.www.util.AppUtils;
import com.valrenia.www.util.JumpRouter;
import com.valrenia.www.util.PrefsStore;
import com.valrenia.www.util.ToastUtil;

import java.util.UUID;

import okhttp3.Call;
import okhttp3.MediaType;

/**
 * Daily sign-in screen: consecutive days, coin balance, the row of day rewards, the sign button,
 * the sign-in reminder switch, today's goods and the Taobao goods that coins can be exchanged
 * for. Views are bound by SignActivity_ViewBinding. Signing needs a logged-in user.
 */
public class SignActivity extends CheckLoginActivity {

    /**
     * Consecutive days after which the prize can be claimed (see SignPrizeActivity).
     */
    private static final int PRIZE_DAYS = 66;

    ImageView back;
    TextView ttgwmTitle;
    ImageView share;
    TextView ttgwmRight;
    TextView tvRule;
    Switch signSwitch;
    TextView tvSignDayNum;
    RelativeLayout signDayRl;
    TextView tvCoinNum;
    TextView tvAttendanceRecord;
    LinearLayout signDetailLv;
    GridViewForScrollView signGv;
    TextView imgSignIcon;
    RelativeLayout signDetailRl;
    ListViewForScrollView todayGoodsLv;
    ScrollView scrollView;
    NetWorkTipView viewNetTip;
    LinearLayout todayLv;
    TextView convertDetail;
    ListViewForScrollView taoGoodsLv;
    RelativeLayout taoLv;

    /**
     * Latest sign-in state, set only by showSignInfo; it stays null until a fetch succeeds, and
     * showSignIcon checks for that before signing.
     */
    SignInResult.SignInData signInData;
    /**
     * Kept so item clicks can map a row position back to its goods id.
     */
    TimedGoodsPage todayGoodsPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign);
        ButterKnife.bind(this);
        initView();
        // Sign-in state is per user, so it waits for the login callback; the goods lists below
        // load regardless.
        LoginActivity.checkLogin(this, new LoginActivity.LoginCallback() {
            @Override
            public void onLogin() {
                getSignInfo();
            }
        });
        getTodayGoods();
        getTaoGoods();
    }

    private void initView() {
        ttgwmTitle.setText("每日签到");
        share.setVisibility(View.VISIBLE);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareSign();
            }
        });
        ttgwmRight.setText("我的奖品");
        ttgwmRight.setVisibility(View.VISIBLE);
        ttgwmRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SignActivity.this, SignPrizeActivity.class));
            }
        });
        // Retry refetches only the sign-in state, the request whose failure shows this tip.
        viewNetTip.setClickTry(new NetWorkTipView.OnClickTryListener() {
            @Override
            public void onClickTry() {
                getSignInfo();
            }
        });
        // A click listener, not a checked-change one, so setChecked from the server state sends
        // nothing.
        signSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // By the time the click arrives the switch has already toggled, so isChecked is
                // the state the user asks for.
                boolean on = signSwitch.isChecked();
                // Turning on while system notifications are off is undone locally and sends
                // nothing, and the user is sent to the system setting instead. Turning off always
                // goes to the server.
                if (on && !AppUtils.isNotificationEnabled(SignActivity.this)) {
                    signSwitch.setChecked(false);
                    ToastUtil.showAtCenter(SignActivity.this, "请先开启系统通知");
                    AppUtils.toNotificationSetting(SignActivity.this);
                    return;
                }
                changeSignNotify(on);
            }
        });
        todayGoodsLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row positions match todayGoodsPage's list because that list is the one given to
                // the adapter. Clicks can only happen after the adapter is set, which requires a
                // non-empty page.
                String url = "https://url.signapp.example/?jumpType=disclosureDetail&did=" + todayGoodsPage.getResult().get(position).getId();
                JumpRouter.JumpPlatfrom(SignActivity.this, url);
            }
        });
    }

    /**
     * Sign-in state: consecutive days, coin balance, reminder flag, whether today is signed and
     * the day rewards.
     */
    private void getSignInfo() {
        new NetworkRequest.RequestBuilder()
                .configDefault(HttpClient.get().url("https://www.signapp.example/lsj/v3/daily_sign/get_sign_info"))
                .build()
                .execute(new AuthAwareCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        // The super call lets AuthAwareCallback see the response before it is
                        // parsed here; the other callbacks follow the same order.
                        super.onResponse(response, id);
                        SignInResult result = JSON.parseObject(response, SignInResult.class);
                        // A null parse result or a missing result body is handled like a network
                        // error: the content is hidden and the empty tip is shown.
                        if (result != null && result.getResult() != null) {
                            viewNetTip.hide();
                            scrollView.setVisibility(View.VISIBLE);
                            showSignInfo(result.getResult());
                        } else {
                            scrollView.setVisibility(View.GONE);
                            viewNetTip.showEmpty();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        super.onError(call, e, id);
                        scrollView.setVisibility(View.GONE);
                        viewNetTip.showEmpty();
                    }
                });
    }

    private void showSignInfo(SignInResult.SignInData data) {
        signInData = data;
        // Appending "" turns the numeric day count into text for setText.
        tvSignDayNum.setText(data.getContinuity_sign() + "");
        tvCoinNum.setText(data.getCoin());
        // Only the exact string "1" checks the switch; null or any other value leaves it off.
        signSwitch.setChecked(TextUtils.equals("1", data.getSign_notify()));
        // An is_sign of 1 means today is already signed; both this label and showSignIcon read the
        // flag.
        imgSignIcon.setText(data.getIs_sign() == 1 ? "已签到" : "签到");
        // An empty or missing list keeps whatever adapter the grid already had.
        if (!AppUtils.isEmpty(data.getSign_info_list())) {
            signGv.setAdapter(new SignInAdapter(this, data.getSign_info_list(), R.layout.item_sign_in_day));
        }
    }

    /**
     * Signs in for today. The answer is the new sign-in state; the coins won are the rise of the
     * balance. Reaching PRIZE_DAYS consecutive days offers the prize, any other day offers the
     * invite share.
     */
    private void signIn() {
        // Read before the request so the gain can be computed from the new state; signIn is only
        // reached from showSignIcon once signInData is set.
        final int coinBefore = parseCoin(signInData.getCoin());
        new NetworkRequest.RequestBuilder()
                .configDefault(HttpClient.post().url("https://www.signapp.example/lsj/v3/daily_sign/sign_in"))
                .build()
                .execute(new AuthAwareCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        super.onResponse(response, id);
                        SignInResult result = JSON.parseObject(response, SignInResult.class);
                        // A failed parse leaves the screen unchanged and shows no dialog.
                        if (result == null || result.getResult() == null) {
                            return;
                        }
                        showSignInfo(result.getResult());
                        // The prize dialog replaces the coin dialog only on the exact day count;
                        // 65 or 67 days both show the coin dialog.
                        if (result.getResult().getContinuity_sign() == PRIZE_DAYS) {
                            new SignPrizeDialog(SignActivity.this).show();
                        } else {
                            // For example, a balance of "120" before and "125" after gives the
                            // text "5".
                            SignRuleDialog dialog = new SignRuleDialog(SignActivity.this,
                                    (parseCoin(result.getResult().getCoin()) - coinBefore) + "");
                            dialog.setClickShareListener(new SignRuleDialog.ShareListener() {
                                @Override
                                public void share() {
                                    shareSign();
                                }
                            });
                            dialog.show();
                        }
                    }
                });
    }

    private int parseCoin(String coin) {
        // Null or empty text counts as 0 coins.
        return TextUtils.isEmpty(coin) ? 0 : Integer.parseInt(coin);
    }

    /**
     * Same switch as "sign-in reminder" in NotificationSettingActivity. A failure puts the switch
     * back.
     */
    private void changeSignNotify(final boolean on) {
        // With on this yields {"type":"app_sign_notify","value":"1"}; with off the value is "0".
        String json = String.format("{\"type\":\"%s\",\"value\":\"%s\"}", "app_sign_notify", on ? 1 : 0);
        PostStringBuilder postString = HttpClient.postString()
                .url("https://www.app.example/lsj/v3/user/add_expand").content(json);
        // The body is raw JSON text rather than form fields, so the content type is set
        // explicitly.
        postString.mediaType(MediaType.parse("application/json"));
        new NetworkRequest.RequestBuilder()
                .configDefault(postString)
                .build()
                .execute(new AuthAwareCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        super.onError(call, e, id);
                        // Success needs no handling because the switch already shows the requested
                        // state; only an error restores the previous one.
                        signSwitch.setChecked(!on);
                    }
                });
    }

    private void getTodayGoods() {
        new NetworkRequest.RequestBuilder()
                .configDefault(HttpClient.get().url("https://www.goods.example/lsj/v3/disclosure/hot_sell?page_mark=0"))
                .build()
                .execute(new AuthAwareCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        super.onResponse(response, id);
                        // Stored in the field for the item click listener, even when the page
                        // turns out empty.
                        todayGoodsPage = JSON.parseObject(response, TimedGoodsPage.class);
                        if (todayGoodsPage != null && !AppUtils.isEmpty(todayGoodsPage.getResult())) {
                            todayLv.setVisibility(View.VISIBLE);
                            todayGoodsLv.setAdapter(new ProductAdapter(SignActivity.this, todayGoodsPage.getResult(), R.layout.today_goods_item));
                        } else {
                            todayLv.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Taobao goods that coins can be exchanged for (each row opens ConvertCoinDialog).
     */
    private void getTaoGoods() {
        new NetworkRequest.RequestBuilder()
                .configDefault(HttpClient.get().url("https://www.shop.example/lsj/v3/goods_tlj/goods_list?page_mark=0"))
                .build()
                .execute(new AuthAwareCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        super.onResponse(response, id);
                        GoodsPage page = JSON.parseObject(response, GoodsPage.class);
                        // Same rule as today's goods: the section shows only when the list is
                        // non-empty.
                        if (page != null && !AppUtils.isEmpty(page.getResult())) {
                            taoLv.setVisibility(View.VISIBLE);
                            taoGoodsLv.setAdapter(new ExchangeAdapter(SignActivity.this, page.getResult(), R.layout.item_exchange_goods));
                        } else {
                            taoLv.setVisibility(View.GONE);
                        }
                    }
                });
    }

    void goBack() {
        finish();
    }

    void goH5SignRule() {
        Intent intent = new Intent(this, X5WebViewActivity.class);
        intent.putExtra(X5WebViewActivity.WEBURL, "https://www.signapp.example/sign_rule");
        startActivity(intent);
    }

    void goAttendanceRecord() {
        startActivity(new Intent(this, AttendanceRecordActivity.class));
    }

    /**
     * The sign button. Already signed today only says so.
     */
    void showSignIcon() {
        // Login is checked again on each tap, not only in onCreate.
        LoginActivity.checkLogin(this, new LoginActivity.LoginCallback() {
            @Override
            public void onLogin() {
                // Before the state is known, a tap only fetches it, so that tap never signs in.
                if (signInData == null) {
                    getSignInfo();
                } else if (signInData.getIs_sign() == 1) {
                    ToastUtil.showAtCenter(SignActivity.this, "今天已经签到过了，明天再来吧～");
                } else {
                    signIn();
                }
            }
        });
    }

    /**
     * Unlike the rule page and the attendance record, the exchange detail opens only from the
     * login callback.
     */
    void goConvertDetail() {
        LoginActivity.checkLogin(this, new LoginActivity.LoginCallback() {
            @Override
            public void onLogin() {
                startActivity(new Intent(SignActivity.this, ConvertDetailActivity.class));
            }
        });
    }

    /**
     * Shares the sign-in invite page, as SignPrizeActivity does; report is hidden.
     */
    private void shareSign() {
        // Builds a new 32-character hex code each time, saves it under share_code and puts it in
        // the page link, so each share overwrites the previous code.
        String code = UUID.randomUUID().toString().replaceAll("-", "");
        PrefsStore.putString(this, "share_code", code);
        String webPage = "https://www.signapp.example/sign_in_activity?share_code=" + code;
        ShareAccounts shareAccounts = new ShareAccounts();
        shareAccounts.wechatEntity = new ShareParamsCopy();
        shareAccounts.wechatEntity.shareTitle = "亲测！真的可以免费领口红，你也快来参加啊~";
        shareAccounts.wechatEntity.shareDesc = "点一点就能领价值158元的大牌彩妆！";
        shareAccounts.wechatEntity.shareWebPage = webPage;
        shareAccounts.wechatEntity.sharePic = "https://img-ali.signapp.example/admin/15537423457282f792ec3.png";
        shareAccounts.wechatEntity.shareType = "signinAward";
        shareAccounts.wechatEntity.shareId = "";

        // QQ gets the same title, description, link and picture as WeChat, without the share type
        // and id fields.
        shareAccounts.qqEntity = new ShareParams();
        shareAccounts.qqEntity.shareTitle = "亲测！真的可以免费领口红，你也快来参加啊~";
        shareAccounts.qqEntity.shareDesc = "点一点就能领价值158元的大牌彩妆！";
        shareAccounts.qqEntity.shareWebPage = webPage;
        shareAccounts.qqEntity.sharePic = "https://img-ali.signapp.example/admin/15537423457282f792ec3.png";

        shareAccounts.weiboEntity = new ShareParamsAlt();
        shareAccounts.weiboEntity.shareWebPage = webPage;
        // Weibo gets no separate description, so the text and the link go into the title itself.
        shareAccounts.weiboEntity.shareTitle = "亲测！点一点就能领价值158元的大牌彩妆！真的可以免费拿，你也快来参加吧~猛戳链接" + webPage;
        shareAccounts.weiboEntity.sharePic = "https://img-ali.signapp.example/admin/1553067970215a9c85ee.jpg";
        openShareSheet(shareAccounts, true);
    }
}
