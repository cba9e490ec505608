/*
 * Sets up the qiyukf Unicorn customer-service SDK from the user stored by PrefsStore, opens its
 * chat screen, and tells whether code runs in the app's main process. initConfig builds YSFOptions
 * (notification target, colors, bubbles, avatars, user details) and only then calls Unicorn.init
 * with a Fresco image loader. startQiYuActivity opens a chat only when Unicorn reports the service
 * available. inMainProcess relies on getProcessName, which looks up this process's name through
 * ActivityManager.
 */
package com.valrenia.www.util;

import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.qiyukf.unicorn.api.ConsultSource;
import com.qiyukf.unicorn.api.SavePowerConfig;
import com.qiyukf.unicorn.api.StatusBarNotificationConfig;
import com.qiyukf.unicorn.api.UICustomization;
import com.qiyukf.unicorn.api.Unicorn;
import com.qiyukf.unicorn.api.YSFOptions;
import com.qiyukf.unicorn.api.YSFUserInfo;
import com.qiyukf.unicorn.ui.activity.ServiceMessageActivity;
import com.valrenia.www.R;
import com.valrenia.www.adapter.FrescoImageLoader;
import com.valrenia.www.model.UserInfo;

public class QiYuSupport {

    public static final String QI_YU_APPKEY = "YOUR_QIYU_APP_KEY";

    public static void initConfig(Context mContext) {
        //1. 获取当前用户信息
        UserInfo mUser = PrefsStore.getmUser(mContext);
        // Without a stored user the method returns before Unicorn.init, so this path neither
        // initializes the SDK nor sends user info.
        if (mUser == null) return;
        //2. 构造YSFOptions 用于相关设置
        YSFOptions options = new YSFOptions();
        //3. 设置通知栏点击后进入的页面
        StatusBarNotificationConfig statusBarNotificationConfig = new StatusBarNotificationConfig();
        // Tapping a status-bar notification from the SDK opens ServiceMessageActivity.
        statusBarNotificationConfig.notificationEntrance = ServiceMessageActivity.class;
        options.statusBarNotificationConfig = statusBarNotificationConfig;
        //4. 用户自定义ySFOptions内容
        UICustomization uiCustomization = new UICustomization();
        //隐藏音频输入按钮
        uiCustomization.hideAudio = true;
        //机器人接待时也隐藏音频输入按钮
        uiCustomization.hideAudioWithRobot = true;
        // ARGB literal: the leading 0xcc alpha makes the tip bar background partly transparent.
        uiCustomization.topTipBarBackgroundColor = 0xccFFCCD5;
        uiCustomization.topTipBarTextColor = ContextCompat.getColor(mContext, R.color.white);
        //设置输入框提交按钮颜色
        uiCustomization.buttonTextColor = ContextCompat.getColor(mContext, R.color.white);
        //设置消息背景
        uiCustomization.msgBackgroundColor = ContextCompat.getColor(mContext, R.color.background);
        uiCustomization.textMsgColorRight = ContextCompat.getColor(mContext, R.color.black);
        //设置消息item背景
        uiCustomization.msgItemBackgroundLeft = R.drawable.message_left_selector;
        uiCustomization.msgItemBackgroundRight = R.drawable.message_right_selector;
        //设置左侧头像
        //使用 android.resource 形式的 URI，
        // 根据资源的“package name”, “type”和“name”组成
        // “<scheme>://<package>/<type>/<name>”。
        uiCustomization.leftAvatar = ContentResolver.SCHEME_ANDROID_RESOURCE + "://" +
                mContext.getResources().getResourcePackageName(R.mipmap.ic_launcher) + "/" +
                mContext.getResources().getResourceTypeName(R.mipmap.ic_launcher) + "/" +
                mContext.getResources().getResourceEntryName(R.mipmap.ic_launcher);
        //设置右侧头像
        if (mUser != null) {
            // The right avatar is whatever value the stored user's avatar field holds.
            uiCustomization.rightAvatar = mUser.avatar;
            //5. 设置用户的名称、账号、性别等基本信息，供客服人员了解用户信息
            YSFUserInfo userInfo = new YSFUserInfo();
            userInfo.userId = mUser.uid;
            String sex = mUser.sex;
            // The user data is a JSON array string: real_name takes the user's name, account takes
            // the uid and sex the stored sex, and the other entries carry fixed text or empty
            // values, with mobile_phone marked hidden.
            userInfo.data = "[{\"key\": \"real_name\",\"value\": \"" + mUser.name + "\"},{\"key\": \"mobile_phone\",\"hidden\": true,\"value\": \"用户手机\"},{\"key\": \"email\",\"value\": \"用户email\"},{\"index\": 0,\"key\": \"account\",\"label\": \"账号\",\"value\": \"" + mUser.uid + "\",\"href\": \"http://example.domain/user/zhangsan\"},{\"index\": 1,\"key\": \"sex\",\"label\": \"性别\",\"value\": \"" + sex + "\"},{\"index\": 5,\"key\": \"reg_date\",\"label\": \"注册日期\",\"value\": \"\"},{\"index\": 6,\"key\": \"last_login\",\"label\": \"上次登录时间\",\"value\": \"\"}]";
            Unicorn.setUserInfo(userInfo);
        }
        options.uiCustomization = uiCustomization;
        SavePowerConfig savePowerConfig = new SavePowerConfig();
        options.savePowerConfig = savePowerConfig;
        //6. 调用sdk中的初始化接口
        Unicorn.init(mContext, QI_YU_APPKEY, options, new FrescoImageLoader());
    }


    /**
     * 打开客服聊天界面
     *
     * @param mContext 上下文环境
     */
    public static void startQiYuActivity(final Context mContext, final String QI_YU_APPKEY_SERVICE_ID, final String QI_YU_APPKEY_SERVICE_NAME) {
        //7. 是否接入确定
        boolean isService = Unicorn.isServiceAvailable();
        // When the service is unavailable the call returns silently without opening anything.
        if (!isService) return;
        //8. 打开聊天界面
        ConsultSource consultSource = new ConsultSource(QI_YU_APPKEY_SERVICE_ID, QI_YU_APPKEY_SERVICE_NAME, "custom information string");
        Unicorn.openServiceActivity(mContext, "天天跟我买客服", consultSource);
    }

    /**
     * 判断当前是否运行在主进程中
     */
    public static boolean inMainProcess(final Context context) {
        // True only when the current process name equals the package name.
        return context.getPackageName().equals(getProcessName(context));
    }

    public static final String getProcessName(final Context context) {
        final ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        String processName = null;
        // Polls the running processes for the entry whose pid matches this process and retries
        // every 100 ms until a non-empty name is found; an interrupt is only printed and the loop
        // goes on, so the method returns only with a name.
        while (true) {
            for (final ActivityManager.RunningAppProcessInfo info : mActivityManager.getRunningAppProcesses()) {
                if (info.pid == android.os.Process.myPid()) {
                    processName = info.processName;
                    break;
                }
            }
            if (!TextUtils.isEmpty(processName)) return processName;
            try {
                Thread.sleep(100L);
            } catch (final InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
