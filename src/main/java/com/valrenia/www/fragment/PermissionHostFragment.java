/*
 * Binds the profile header and the rows of fragment_mine, then keeps them in step with the stored
 * user. onResume and onHiddenChanged run refresh, which draws the stored UserInfo at once and
 * replaces it with the server profile when the answer arrives. Clicks go through
 * LoginActivity.checkLogin, whose callback opens the chosen screen, runs refresh again, or starts
 * the signature editor for a result that onActivityResult writes into the stored user. Permission
 * results are passed on to FragmentPermissions.
 */
package com.valrenia.www.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.bumptech.glide.Glide;
import com.valrenia.http.HttpClient;
import com.valrenia.www.R;
import com.valrenia.www.activity.AddressActivity;
import com.valrenia.www.activity.CameraActivity;
import com.valrenia.www.activity.CollectActivity;
import com.valrenia.www.activity.FootPrintActivity;
import com.valrenia.www.activity.LoginActivity;
import com.valrenia.www.activity.MessageActivity;
import com.valrenia.www.activity.MyFocusActivity;
import com.valrenia.www.activity.MySubscribeActivity;
import com.valrenia.www.activity.OrderListNewActivity;
import com.valrenia.www.activity.PublishListActivity;
import com.valrenia.www.activity.RedbagActivity;
import com.valrenia.www.activity.SettingActivity;
import com.valrenia.www.activity.SignActivity;
import com.valrenia.www.activity.SignDialogActivity;
import com.valrenia.www.activity.WriteLinkActivity;
import com.valrenia.www.model.UserInfo;
import com.valrenia.www.network.AuthAwareCallback;
import com.valrenia.www.network.NetworkRequest;
import com.valrenia.www.util.PrefsStore;
import com.valrenia.www.util.ToastUtil;

/**
 * The Mine tab of MainActivity: the stored user (UserInfo) with the counts of the profile, which
 * is loaded again each time the tab shows, and a row for each of the user's screens. Every row
 * but settings and feedback needs a login first (LoginActivity.checkLogin). Tapping the
 * signature edits it in SignDialogActivity. The actions that need runtime permissions go through FragmentPermissions,
 * which calls back the methods below once the permissions are granted or refused.
 */
public class PermissionHostFragment extends Fragment implements View.OnClickListener {

    /**
     * Matches the signature editor's result in onActivityResult.
     */
    private static final int REQUEST_SIGN = 1;

    private ImageView avatar;
    private TextView userName, member, autograph, counts;
    private TextView ordersNum, couponsNum, collectionsNum, footprintsNum, subscriptionsNum, followsNum, publishesNum;

    public static PermissionHostFragment newInstance() {
        return new PermissionHostFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mine, container, false);
        avatar = (ImageView) view.findViewById(R.id.mine_avatar);
        userName = (TextView) view.findViewById(R.id.mine_user_name);
        member = (TextView) view.findViewById(R.id.mine_member);
        autograph = (TextView) view.findViewById(R.id.mine_autograph);
        counts = (TextView) view.findViewById(R.id.mine_counts);
        userName.setOnClickListener(this);
        autograph.setOnClickListener(this);
        // The seven rows with counts keep their count views for showUser; the other rows only need
        // the label and the click.
        ordersNum = row(view, R.id.mine_orders, "我的订单");
        couponsNum = row(view, R.id.mine_coupons, "优惠券");
        collectionsNum = row(view, R.id.mine_collections, "我的收藏");
        footprintsNum = row(view, R.id.mine_footprints, "浏览记录");
        subscriptionsNum = row(view, R.id.mine_subscriptions, "我的订阅");
        followsNum = row(view, R.id.mine_follows, "我的关注");
        publishesNum = row(view, R.id.mine_publishes, "我的爆料");
        row(view, R.id.mine_publish, "我要爆料");
        row(view, R.id.mine_messages, "消息");
        row(view, R.id.mine_sign, "每日签到");
        row(view, R.id.mine_addresses, "收货地址");
        row(view, R.id.mine_settings, "设置");
        row(view, R.id.mine_feedback, "意见反馈");
        return view;
    }

    /** Labels a row (layout cell_setting_row), listens to it and gives its count view. */
    private TextView row(View parent, int id, String label) {
        View row = parent.findViewById(id);
        ((TextView) row.findViewById(R.id.info)).setText(label);
        row.setOnClickListener(this);
        return (TextView) row.findViewById(R.id.num);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A hidden tab is still resumed along with its activity; it loads when it is shown,
        // through onHiddenChanged.
        if (!isHidden()) {
            refresh();
        }
    }

    /**
     * The tabs are hidden and shown rather than replaced, so the user is refreshed on show too.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            refresh();
        }
    }

    /**
     * Shows the stored user at once, then loads the profile (GET /lsj/v1/user/profile) for the
     * current counts and stores it, keeping the token and uid, as the login does. A 401 answer
     * logs the user out (AuthAwareCallback).
     */
    private void refresh() {
        final UserInfo stored = PrefsStore.getmUser(getContext());
        showUser(stored);
        // A null stored user gets the logged-out header, and no profile is requested.
        if (stored == null) {
            return;
        }
        new NetworkRequest.RequestBuilder()
                .configDefault(HttpClient.get().url("https://www.shop.example/lsj/v1/user/profile"))
                .build()
                .execute(new AuthAwareCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        // Runs before any check here, so the base class handles every answer.
                        super.onResponse(response, id);
                        // The answer can arrive after the fragment has left its activity, when
                        // getContext gives null.
                        if (!isAdded()) {
                            return;
                        }
                        UserInfo userInfo = JSON.parseObject(response, UserInfo.class);
                        // An answer that does not parse to a user leaves both the stored user and
                        // the screen unchanged.
                        if (userInfo == null) {
                            return;
                        }
                        // Without these two lines, the stored user would hold whatever token and
                        // uid the parsed profile has.
                        userInfo.token = stored.token;
                        userInfo.uid = stored.uid;
                        // The stored form is the text that UserInfo.toString produces.
                        PrefsStore.setmUser(getContext(), userInfo.toString());
                        showUser(userInfo);
                    }
                });
    }

    private void showUser(UserInfo user) {
        if (user == null) {
            avatar.setImageResource(R.mipmap.ic_photo_loading);
            userName.setText("点击登录");
            member.setVisibility(View.GONE);
            autograph.setVisibility(View.GONE);
            counts.setVisibility(View.GONE);
        } else {
            // Without an avatar URL, the previous image stays in the view.
            if (!TextUtils.isEmpty(user.avatar)) {
                Glide.with(this).load(user.avatar).into(avatar);
            }
            userName.setText(user.name);
            // Only a member value of 1 shows the member label, which is built from member_card.
            if (user.member == 1) {
                member.setText(text(user.member_card) + "会员");
                member.setVisibility(View.VISIBLE);
            } else {
                member.setVisibility(View.GONE);
            }
            autograph.setText(TextUtils.isEmpty(user.autograph) ? "编辑个性签名" : user.autograph);
            autograph.setVisibility(View.VISIBLE);
            counts.setText("粉丝 " + text(user.fans_count) + "    关注 " + text(user.follow_count) + "    金币 " + text(user.score));
            counts.setVisibility(View.VISIBLE);
        }
        // When logged out, every count cell is blanked, so no numbers from a previous user remain.
        ordersNum.setText(user == null ? "" : text(user.o_count));
        couponsNum.setText(user == null ? "" : text(user.r_count));
        collectionsNum.setText(user == null ? "" : text(user.c_count));
        footprintsNum.setText(user == null ? "" : text(user.b_count));
        subscriptionsNum.setText(user == null ? "" : text(user.subscribe_num));
        // The same follow_count feeds both the header line and this row.
        followsNum.setText(user == null ? "" : text(user.follow_count));
        publishesNum.setText(user == null ? "" : text(user.p_count));
    }

    private static String text(String value) {
        // Keeps missing fields from showing as the word null where they are joined into longer
        // strings.
        return value == null ? "" : value;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mine_user_name:
                LoginActivity.checkLogin(getActivity(), new LoginActivity.LoginCallback() {
                    @Override
                    public void onLogin() {
                        // The login can finish after the fragment has been removed, so refresh
                        // runs only while the fragment is attached.
                        if (isAdded()) {
                            refresh();
                        }
                    }
                });
                break;
            case R.id.mine_autograph:
                LoginActivity.checkLogin(getActivity(), new LoginActivity.LoginCallback() {
                    @Override
                    public void onLogin() {
                        // Started from the fragment, so the result comes back to this fragment's
                        // onActivityResult.
                        startActivityForResult(new Intent(getActivity(), SignDialogActivity.class), REQUEST_SIGN);
                    }
                });
                break;
            case R.id.mine_settings:
                // Settings shows the phone the login or the bind-phone page stored.
                Intent intent = new Intent(getActivity(), SettingActivity.class);
                intent.putExtra(SettingActivity.PHONE, PrefsStore.getString(getContext(), PrefsStore.PHONE, ""));
                startActivity(intent);
                break;
            case R.id.mine_orders:
                open(OrderListNewActivity.class);
                break;
            case R.id.mine_coupons:
                open(RedbagActivity.class);
                break;
            case R.id.mine_collections:
                open(CollectActivity.class);
                break;
            case R.id.mine_footprints:
                open(FootPrintActivity.class);
                break;
            case R.id.mine_subscriptions:
                open(MySubscribeActivity.class);
                break;
            case R.id.mine_follows:
                open(MyFocusActivity.class);
                break;
            case R.id.mine_publishes:
                open(PublishListActivity.class);
                break;
            case R.id.mine_publish:
                open(WriteLinkActivity.class);
                break;
            case R.id.mine_feedback:
                // Feedback needs no login, only the permission check.
                FragmentPermissions.gotoAliFeedBackWithCheck(this);
                break;
            case R.id.mine_messages:
                open(MessageActivity.class);
                break;
            case R.id.mine_sign:
                open(SignActivity.class);
                break;
            case R.id.mine_addresses:
                open(AddressActivity.class);
                break;
            default:
                break;
        }
    }

    /** Opens one of the user's screens, after a login when nobody is logged in. */
    private void open(final Class<? extends Activity> screen) {
        // The activity is taken at click time and used in the callback, which may run only after a
        // login screen, so the launch does not go through the fragment.
        final Activity activity = getActivity();
        LoginActivity.checkLogin(activity, new LoginActivity.LoginCallback() {
            @Override
            public void onLogin() {
                activity.startActivity(new Intent(activity, screen));
            }
        });
    }

    /**
     * SignDialogActivity saved a new signature (extra "signMessage"): it is stored with the user
     * and shown.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed edit that carries data changes anything; a cancelled editor leaves the
        // signature as it was.
        if (requestCode == REQUEST_SIGN && resultCode == Activity.RESULT_OK && data != null) {
            UserInfo user = PrefsStore.getmUser(getContext());
            if (user != null) {
                // Only the local copy changes here; the next refresh replaces it with the
                // autograph from the server profile.
                user.autograph = data.getStringExtra("signMessage");
                PrefsStore.setmUser(getContext(), user.toString());
                showUser(user);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        FragmentPermissions.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Camera and microphone granted: open the Alibaba feedback SDK's screen.
     */
    void gotoAliFeedBack() {
        FeedbackAPI.openFeedbackActivity();
    }

    /**
     * Camera and storage granted: take a photo, which CameraActivity then crops.
     */
    void showCamera() {
        startActivity(new Intent(getActivity(), CameraActivity.class));
    }

    /**
     * Camera and storage granted: take a photo that is used as taken (CameraActivity skips the
     * crop when fromWhere is set).
     */
    void askCamera() {
        Intent intent = new Intent(getActivity(), CameraActivity.class);
        intent.putExtra("fromWhere", "PermissionHostFragment");
        startActivity(intent);
    }

    void onCameraDenied() {
        // The message says camera and storage permission are needed to take a photo.
        ToastUtil.showAtCenter(getContext(), "需要相机和存储权限才能拍照");
    }

    void onCameraNeverAskAgain() {
        // Unlike the message above, this one points the user to the system settings to turn on
        // camera and storage permission.
        ToastUtil.showAtCenter(getContext(), "请在系统设置中打开相机和存储权限");
    }
}
