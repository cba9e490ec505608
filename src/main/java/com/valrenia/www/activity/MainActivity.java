package com.valrenia.www.activity;

import android.app.DownloadManager;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.valrenia.http.HttpClient;
import com.valrenia.www.R;
import com.valrenia.www.activity.x5webview.X5WebViewActivity;
import com.valrenia.www.customerview.UpdateDialog;
import com.valrenia.www.fragment.HomeFragment;
import com.valrenia.www.fragment.PermissionHostFragment;
import com.valrenia.www.model.AppConfig;
import com.valrenia.www.model.UpdateInfo;
import com.valrenia.www.network.AuthAwareCallback;
import com.valrenia.www.network.NetworkRequest;
import com.valrenia.www.util.AppUtils;
import com.valrenia.www.util.DeepLinkRouter;
import com.valrenia.www.util.PrefsStore;
import com.valrenia.www.util.ToastUtil;

import java.io.File;

import okhttp3.Call;

/**
 * The tab screen every start leads to: Home (HomeFragment, the Flutter feed), Member (the
 * membership page, opened after login in X5WebViewActivity) and Mine (PermissionHostFragment).
 * At start it asks for the runtime permissions, checks for an app update and loads the app
 * config. It routes the extras it is started with: "new_user" (from GuideActivity, shown by
 * HomeFragment), "jump_url" (from WXEntryActivity) and the intent data, both through
 * DeepLinkRouter.
 */
public class MainActivity extends CheckLoginActivity implements View.OnClickListener,
        UpdateDialog.ConfirmListener, UpdateDialog.CancelListener {

    public static final String NEW_USER = "new_user";
    public static final String JUMP_URL = "jump_url";
    private static final String TAG_HOME = "home";
    private static final String TAG_MINE = "mine";
    private static final String MEMBER_URL = "https://www.shop.example/member";

    private static final int TAB_HOME = 0;
    private static final int TAB_MINE = 2;

    private TextView homeText, memberText, mineText, mineBadge;
    private ImageView homeIcon, memberIcon, mineIcon;
    private View tabBar;
    private int currentTab = -1;
    private AppConfig.TabbarImages tabbarImages;

    private UpdateDialog appUpdateDialog;
    private UpdateInfo appInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        bindView();
        if (savedInstanceState == null) {
            HomeFragment homeFragment = HomeFragment.newInstance();
            // GuideActivity names the new-user page "new_user"; HomeFragment reads it as
            // NEW_USER_URL and opens it once the feed is up.
            homeFragment.getArguments().putString(HomeFragment.NEW_USER_URL, getIntent().getStringExtra(NEW_USER));
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.main_container, homeFragment, TAG_HOME)
                    .commitNow();
        }
        selectTab(TAB_HOME);
        MainActivityPermissions.showCameraWithCheck(this);
        checkUpdate();
        loadAppConfig();
        if (savedInstanceState == null) {
            route(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        route(intent);
    }

    /**
     * jump_url (a link from a WeChat message) and the intent data both go through
     * DeepLinkRouter, which hands anything that is not a tt:// link on to JumpRouter.
     */
    private void route(Intent intent) {
        String jumpUrl = intent.getStringExtra(JUMP_URL);
        if (!TextUtils.isEmpty(jumpUrl)) {
            DeepLinkRouter.JumpByUrl(this, jumpUrl);
        }
        if (intent.getData() != null) {
            DeepLinkRouter.JumpByUrl(this, intent.getDataString());
        }
    }

    private void bindView() {
        tabBar = findViewById(R.id.main_tab_bar);
        findViewById(R.id.tab_home).setOnClickListener(this);
        findViewById(R.id.tab_member).setOnClickListener(this);
        findViewById(R.id.tab_mine).setOnClickListener(this);
        homeText = (TextView) findViewById(R.id.tab_home_text);
        memberText = (TextView) findViewById(R.id.tab_member_text);
        mineText = (TextView) findViewById(R.id.tab_mine_text);
        homeIcon = (ImageView) findViewById(R.id.tab_home_icon);
        memberIcon = (ImageView) findViewById(R.id.tab_member_icon);
        mineIcon = (ImageView) findViewById(R.id.tab_mine_icon);
        mineBadge = (TextView) findViewById(R.id.tab_mine_badge);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tab_home:
                selectTab(TAB_HOME);
                break;
            case R.id.tab_member:
                openMember();
                break;
            case R.id.tab_mine:
                selectTab(TAB_MINE);
                break;
            default:
                break;
        }
    }

    /**
     * The membership page needs a logged-in user; it runs in X5WebViewActivity, whose bridge
     * handles the membership WeChat Pay (h5vippay). The selected tab stays as it was.
     */
    private void openMember() {
        LoginActivity.checkLogin(this, new LoginActivity.LoginCallback() {
            @Override
            public void onLogin() {
                Intent intent = new Intent(MainActivity.this, X5WebViewActivity.class);
                intent.putExtra(X5WebViewActivity.WEBURL, MEMBER_URL);
                startActivity(intent);
            }
        });
    }

    /**
     * Shows the Home or Mine page; the pages are hidden rather than removed, so the Flutter feed
     * keeps its state. The Mine page is created on first use.
     */
    private void selectTab(int tab) {
        if (tab == currentTab) {
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        Fragment home = fm.findFragmentByTag(TAG_HOME);
        Fragment mine = fm.findFragmentByTag(TAG_MINE);
        if (tab == TAB_HOME) {
            if (mine != null) {
                transaction.hide(mine);
            }
            transaction.show(home);
        } else {
            transaction.hide(home);
            if (mine == null) {
                transaction.add(R.id.main_container, PermissionHostFragment.newInstance(), TAG_MINE);
            } else {
                transaction.show(mine);
            }
        }
        transaction.commit();
        currentTab = tab;
        updateTabBar();
    }

    /**
     * Text colours follow the selected tab. With remote tab images enabled (app config
     * tabbar_image_enable == 1) each tab also shows its image, the "_select" one when selected.
     */
    private void updateTabBar() {
        int selected = ContextCompat.getColor(this, R.color.tabbar_color_selected);
        int normal = ContextCompat.getColor(this, R.color.common_gray);
        homeText.setTextColor(currentTab == TAB_HOME ? selected : normal);
        memberText.setTextColor(normal);
        mineText.setTextColor(currentTab == TAB_MINE ? selected : normal);
        if (tabbarImages == null || tabbarImages.getTabbar_image_enable() != 1) {
            return;
        }
        showTabImage(homeIcon, currentTab == TAB_HOME ? tabbarImages.getTabbar_home_select() : tabbarImages.getTabbar_home());
        showTabImage(memberIcon, tabbarImages.getTabbar_member());
        showTabImage(mineIcon, currentTab == TAB_MINE ? tabbarImages.getTabbar_mine_select() : tabbarImages.getTabbar_mine());
    }

    private void showTabImage(ImageView icon, String url) {
        icon.setVisibility(View.VISIBLE);
        Glide.with(this).load(url).into(icon);
    }

    /**
     * App config: stores the switches other screens read (search_clip_board, replace_clip_board,
     * foreign_malls, tabbar_enable, tabbar_version), shows the unread-message count on the Mine tab and applies
     * the remote tab images.
     */
    private void loadAppConfig() {
        new NetworkRequest.RequestBuilder()
                .configDefault(HttpClient.get().url("https://www.shop.example/lsj/v3/misc/app_config"))
                .build()
                .execute(new AuthAwareCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        super.onError(call, e, id);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        super.onResponse(response, id);
                        AppConfig config = JSON.parseObject(response, AppConfig.class);
                        PrefsStore.putInt(MainActivity.this, PrefsStore.SEARCH_CLIP_BOARD, config.getSearch_clip_board());
                        PrefsStore.putInt(MainActivity.this, PrefsStore.REPLACE_CLIP_BOARD, config.getReplace_clip_board());
                        PrefsStore.putString(MainActivity.this, PrefsStore.FOREIGN_MALLS, config.getForeign_malls());
                        showMessageNum(config.getMessage_num());
                        tabbarImages = config.getTabbar_image();
                        if (tabbarImages != null) {
                            PrefsStore.putInt(MainActivity.this, PrefsStore.TABBAR_ENABLE, tabbarImages.getTabbar_image_enable());
                            PrefsStore.putInt(MainActivity.this, PrefsStore.TABBAR_VERSION, tabbarImages.getTabbar_image_version());
                            if (isDestroyed()) {
                                return;
                            }
                            applyTabbarBackground();
                            updateTabBar();
                        }
                    }
                });
    }

    private void applyTabbarBackground() {
        if (tabbarImages.getTabbar_image_enable() != 1 || TextUtils.isEmpty(tabbarImages.getTabbar_background_image())) {
            return;
        }
        Glide.with(this).load(tabbarImages.getTabbar_background_image()).into(new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(@NonNull Drawable resource, Transition<? super Drawable> transition) {
                tabBar.setBackground(resource);
            }
        });
    }

    /**
     * The badge shows the count as the server sends it; empty or "0" hides it.
     */
    private void showMessageNum(String messageNum) {
        if (TextUtils.isEmpty(messageNum) || "0".equals(messageNum)) {
            mineBadge.setVisibility(View.GONE);
        } else {
            mineBadge.setText(messageNum);
            mineBadge.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The automatic update check (is_auto=1); settings has the manual one.
     */
    private void checkUpdate() {
        new NetworkRequest.RequestBuilder()
                .configDefault(HttpClient.get().url("https://www.app.example/lsj/v3/misc/check_version?version=" + AppUtils.getVersionCode() + "&platform=android&is_auto=1"))
                .build()
                .execute(new AuthAwareCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        super.onError(call, e, id);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        super.onResponse(response, id);
                        appInfo = JSON.parseObject(response, UpdateInfo.class);
                        if (appInfo.getIs_pop() == 1 && !isFinishing() && !isDestroyed()) {
                            if (appUpdateDialog != null) {
                                appUpdateDialog.dismiss();
                            }
                            appUpdateDialog = new UpdateDialog(MainActivity.this);
                            appUpdateDialog.setOnCancelListener(MainActivity.this);
                            appUpdateDialog.setOnConfirmListener(MainActivity.this);
                            appUpdateDialog.setCanceledOnTouchOutside(false);
                            appUpdateDialog.show();
                            appUpdateDialog.setTitle(appInfo.getTitle());
                            appUpdateDialog.setVersion(appInfo.getTarget_version());
                            appUpdateDialog.setMessage(appInfo.getContent());
                        }
                    }
                });
    }

    /**
     * 立即更新: the download needs storage permission, asked for first.
     */
    @Override
    public void onConfirm() {
        if (!TextUtils.isEmpty(appInfo.getApk_url())) {
            MainActivityPermissions.downLoadAPKWithCheck(this, appInfo.getApk_url());
        }
    }

    /**
     * 取消: tells the server the user put this version off.
     */
    @Override
    public void onCancel() {
        new NetworkRequest.RequestBuilder()
                .configDefault(HttpClient.get().url("https://www.app.example/lsj/v3/misc/remind_version?version=" + AppUtils.getVersionCode()))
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
        if (appUpdateDialog != null) {
            appUpdateDialog.dismiss();
            appUpdateDialog = null;
        }
    }

    /**
     * Downloads the new APK to the external storage root (ttgwm.apk) through DownloadManager,
     * which shows the progress and a notification when done.
     */
    void downLoadAPK(String apkUrl) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "ttgwm.apk";
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
            DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(apkUrl));
            request.setVisibleInDownloadsUi(true);
            request.allowScanningByMediaScanner();
            request.setTitle("优选购app更新");
            request.setDestinationUri(Uri.parse("file://" + path));
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            downloadManager.enqueue(request);
            if (appUpdateDialog != null) {
                appUpdateDialog.dismiss();
                appUpdateDialog = null;
            }
        } else {
            ToastUtil.showAtCenter(this, "没有SD卡");
        }
    }

    /**
     * All start-up permissions (camera, phone, call, storage, coarse location) were granted;
     * requests pick up the phone id from here on, nothing else to start.
     */
    void showCamera() {
    }

    void onCameraDenied() {
        ToastUtil.showAtCenter(this, "部分权限未开启，相关功能可能无法使用");
    }

    void onCameraNeverAskAgain() {
        ToastUtil.showAtCenter(this, "请在系统设置中为本应用开启所需权限");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        MainActivityPermissions.onRequestPermissionsResult(this, requestCode, grantResults);
    }
}
