/*
 * Settings screen that labels reused row layouts, then wires each row to navigation, cache
 * clearing, logout or a manual version check. The version check parses the reply into appInfo and,
 * when the server asks for a prompt, shows an UpdateDialog whose confirm and cancel callbacks come
 * back to this activity. Confirm passes the APK URL through SettingActivityPermissions, and the
 * download itself is queued by downLoadAPKForSettingActivity. Cancel sends a remind request
 * instead. appInfo and appUpdateDialog are shared between the network callback and those listener
 * methods, so onConfirm depends on a successful check having run first.
 */
package com.valrenia.www.activity;

import android.app.DownloadManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.sdk.android.man.MANServiceProvider;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.valrenia.http.HttpClient;
import com.valrenia.www.R;
import com.valrenia.www.activity.x5webview.X5WebViewActivity;
import com.valrenia.www.model.UpdateInfo;
import com.valrenia.www.model.home.LoginSuccessEvent;
import com.valrenia.www.customerview.UpdateDialog;
import com.valrenia.www.network.AuthAwareCallback;
import com.valrenia.www.network.NetworkRequest;
import com.valrenia.www.util.AppUtils;
import com.valrenia.www.util.DeepLinkRouter;
import com.valrenia.www.util.FileSizeUtils;
import com.valrenia.www.util.PrefsStore;
import com.valrenia.www.util.StatusBarUtils;
import com.valrenia.www.util.ToastUtil;

import okhttp3.Call;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SettingActivity extends CheckLoginActivity implements UpdateDialog.CancelListener, UpdateDialog.ConfirmListener {
    private TextView num, logout, version, phoneNum;
    private ImageView iv_back;
    //应用升级控件
    private UpdateDialog appUpdateDialog;
    /**
     * Filled by the version-check response and read by onConfirm; it stays null until a check
     * succeeds.
     */
    private UpdateInfo appInfo = null;
    /**
     * Download id returned by DownloadManager.enqueue for the queued APK.
     */
    private long mApkId;

    /**
     * Intent extra key for the bound phone number that bindView shows.
     */
    public static String PHONE = "phone";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // Registered here and unregistered in onDestroy. Because the subscriber below is sticky,
        // registering also delivers any sticky LoginSuccessEvent that was posted earlier.
        EventBus.getDefault().register(this);
        StatusBarUtils.setStatusBarColor(SettingActivity.this, R.color.my_header_desc);
        StatusBarUtils.StatusBarLightMode(SettingActivity.this);
        bindView();
    }

    /**
     * Runs on the main thread at high priority. Any LoginSuccessEvent, including a sticky one
     * posted before this screen existed, opens notification settings. The notification row's own
     * login callback is empty, so this is its only follow-up after login.
     */
    @Subscribe(priority = 1000, sticky = true, threadMode = ThreadMode.MAIN)
    public void onLoginSuccessEvent(LoginSuccessEvent event) {
        DeepLinkRouter.JumpByUrl(SettingActivity.this, "notificationSetting");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Done in onResume rather than bindView so the logout row reflects a login or logout made
        // on another screen when the user returns.
        if (PrefsStore.getmUser(this) != null) {
            logout.setVisibility(View.VISIBLE);
        } else {
            logout.setVisibility(View.GONE);
        }
    }

    /**
     * @discribe 绑定Id
     */
    private void bindView() {
        // Each row shares one item layout, so labels and values are looked up inside the row view
        // by the common ids info and num.
        View about = findViewById(R.id.about);
        View clear = findViewById(R.id.clear);
        View policy = findViewById(R.id.policy);
        View secret = findViewById(R.id.secret);
        View rl_notification = findViewById(R.id.rl_notification);
        View check_version = findViewById(R.id.check_version);
        View phone = findViewById(R.id.phone);
        logout = (TextView) findViewById(R.id.logout);

        TextView tv = (TextView) findViewById(R.id.ttgwm_title);
        tv.setText("设置");
        TextView about_tv = (TextView) about.findViewById(R.id.info);
        about_tv.setText("关于我们");
        TextView tv_clear = (TextView) clear.findViewById(R.id.info);
        tv_clear.setText("清除缓存");
        TextView tv_policy = (TextView) policy.findViewById(R.id.info);
        tv_policy.setText("用户协议");
        TextView tv_secret = (TextView) secret.findViewById(R.id.info);
        tv_secret.setText("隐私政策");
        TextView tv_notification = (TextView) rl_notification.findViewById(R.id.info);
        tv_notification.setText("通知设置");
        TextView tv_check_version = (TextView) check_version.findViewById(R.id.info);
        tv_check_version.setText("版本更新");
        TextView tv_phone = (TextView) phone.findViewById(R.id.info);
        tv_phone.setText("手机号码");
        phoneNum = (TextView) phone.findViewById(R.id.num);
        // Logged-in users see either the number passed in the PHONE extra or, when the extra is
        // empty, a prompt to bind. When no user is stored, the row's visibility is left as the
        // layout sets it.
        if (!TextUtils.isEmpty(getIntent().getStringExtra(PHONE))) {
            if (PrefsStore.getmUser(this) != null) {
                phone.setVisibility(View.VISIBLE);
                phoneNum.setText(getIntent().getStringExtra(PHONE));
            }
        } else {
            if (PrefsStore.getmUser(this) != null) {
                phone.setVisibility(View.VISIBLE);
                phoneNum.setText("去绑定");
            }
        }
        phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DeepLinkRouter.JumpByUrl(SettingActivity.this, "https://www.app.example/add_mobile_number");
                // Closes this screen after routing to the phone-binding page.
                SettingActivity.this.finish();
            }
        });
        iv_back = (ImageView) findViewById(R.id.back);
        // The clear-cache row shows its size in tv_single_right, so the row's usual font and num
        // views are hidden and this one is made visible.
        num = (TextView) clear.findViewById(R.id.tv_single_right);
        View font = clear.findViewById(R.id.font);
        font.setVisibility(View.INVISIBLE);
        View numOld = clear.findViewById(R.id.num);
        numOld.setVisibility(View.INVISIBLE);
        clear.findViewById(R.id.tv_single_right).setVisibility(View.VISIBLE);
        // Size of Fresco's main disk cache in bytes, formatted by FileSizeUtils for display.
        num.setText(FileSizeUtils.getFormatSize(Fresco.getImagePipelineFactory().getMainDiskStorageCache().getSize()));
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logout stores an empty user, clears the analytics account with empty strings,
                // then restarts at MainActivity.
                PrefsStore.setmUser(SettingActivity.this, "");
                MANServiceProvider.getService().getMANAnalytics().updateUserAccount("", "");
                gotoMainActivity();
            }
        });
        about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoAboutUsActivity();
            }
        });
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //清除缓存
                Fresco.getImagePipeline().clearCaches();
                num.setText("0.00MB");
            }
        });
        version = (TextView) check_version.findViewById(R.id.num);
        version.setText("版本" + AppUtils.getAppVersionName(this));
        check_version.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Manual check: is_auto=0 and the current version code are sent. Errors go only to
                // AuthAwareCallback's base handling, so the user sees nothing on failure.
                new NetworkRequest.RequestBuilder()
                        .configDefault(HttpClient.get().url("https://www.app.example/lsj/v3/misc/check_version?version=" + AppUtils.getVersionCode() + "&platform=android&is_auto=0"))
                        .build()
                        .execute(new AuthAwareCallback() {
                            @Override
                            public void onError(Call call, Exception e, int id1) {
                                super.onError(call, e, id1);
                            }
                            @Override
                            public void onResponse(String response, int id) {
                                super.onResponse(response, id);
                                appInfo = JSONObject.parseObject(response, UpdateInfo.class);
                                // is_pop equal to 1 shows the dialog; any other value shows the
                                // already-latest toast.
                                if (appInfo.getIs_pop() == 1) {
                                    // Any earlier dialog is dismissed so that repeated taps never
                                    // stack two dialogs.
                                    if (appUpdateDialog != null) {
                                        appUpdateDialog.dismiss();
                                        appUpdateDialog = null;
                                    }
                                    // The response arrives asynchronously, so the dialog is only
                                    // created if the activity is not already finishing.
                                    if (!isFinishing()) {
                                        appUpdateDialog = new UpdateDialog(SettingActivity.this);
                                        appUpdateDialog.setOnCancelListener(SettingActivity.this);
                                        appUpdateDialog.setOnConfirmListener(SettingActivity.this);
                                        appUpdateDialog.setCanceledOnTouchOutside(false);
                                        appUpdateDialog.show();
                                        appUpdateDialog.setTitle(appInfo.getTitle());
                                        appUpdateDialog.setVersion(appInfo.getTarget_version());
                                        appUpdateDialog.setMessage(appInfo.getContent());
                                    }
                                } else {
                                    ToastUtil.showAtCenter(SettingActivity.this, "已经是最新版本");
                                }
                            }
                        });
            }
        });
        policy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoHtml("https://www.app.example/protocol/user");
            }
        });
        secret.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoHtml("https://www.app.example/protocol/privacy");
            }
        });
        rl_notification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PrefsStore.getmUser(SettingActivity.this) != null) {
                    DeepLinkRouter.JumpByUrl(SettingActivity.this, "notificationSetting");
                } else {
                    LoginActivity.checkLogin(SettingActivity.this, new LoginActivity.LoginCallback() {
                        @Override
                        public void onLogin() {
                        }
                    });
                }
            }
        });
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * @discribe 跳转HTML页面
     */
    private void gotoHtml(String html) {
        // The target page reads the URL from the "weburl" extra.
        Intent intent = new Intent(this, MyWebviewActivity.class);
        intent.putExtra("weburl", html);
        startActivity(intent);
    }

    /**
     * @discribe 跳转MainActivity
     */
    private void gotoMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        // NEW_TASK together with finish() leaves the settings screen out of the back stack after
        // logout.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * @discribe 跳转关于我们的页面
     */
    private void gotoAboutUsActivity() {
        // Unlike gotoHtml, the about page opens in X5WebViewActivity, with header=0 in its query.
        Intent intent = new Intent(SettingActivity.this, X5WebViewActivity.class);
        intent.putExtra("weburl", "https://www.app.example/about?header=0");
        startActivity(intent);
    }

    @Override
    public void onConfirm() {
        // Only reachable from the dialog, which is shown after appInfo is set. An empty APK URL
        // does nothing, and a present one goes through the permission helper rather than straight
        // to the download.
        if (!TextUtils.isEmpty(appInfo.getApk_url())) {
            SettingActivityPermissions.downLoadAPKForSettingActivityWithCheck(this, appInfo.getApk_url());
        }
    }

    /**
     * Queues the APK download through the system DownloadManager and closes the update dialog once
     * it is queued.
     */
    void downLoadAPKForSettingActivity(String apkUrl) {
        if (TextUtils.isEmpty(apkUrl)) {
            return;
        }
        // Without mounted external storage, nothing is queued and a no-SD-card toast is shown.
        if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
            // A fixed file name at the external storage root. Any file already there is deleted
            // before the new download is pointed at the same path.
            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "ttgwm.apk";
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
            Uri uri = Uri.parse("file://" + path);
            Uri resource = Uri.parse(apkUrl);
            DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
            DownloadManager.Request request = new DownloadManager.Request(resource);
            request.setVisibleInDownloadsUi(true);
            request.allowScanningByMediaScanner();
            request.setShowRunningNotification(true);
            request.setTitle("优选购app更新");
            request.setDestinationUri(uri);
            // The notification stays visible while running and after completion.
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            mApkId = downloadManager.enqueue(request);
            if (appUpdateDialog != null) {
                appUpdateDialog.dismiss();
                appUpdateDialog = null;
            }
        } else {
            Toast.makeText(this, "没有SD卡", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the grant results to SettingActivityPermissions, which handles the request code
        // it issued from onConfirm.
        SettingActivityPermissions.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    public void onCancel() {
        // Tells the server the user chose to be reminded later for this version code. The reply is
        // not used.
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

        // The dialog is dismissed immediately, without waiting for the remind request to finish.
        if (appUpdateDialog != null) {
            appUpdateDialog.dismiss();
            appUpdateDialog = null;
        }
    }
}
