// Stand-in for Alibaba cloud push's com.alibaba.sdk.android.push.AndroidPopupActivity
// (com.aliyun.ams:alicloud-android-push is not served by any registry): the base of the activity a
// push notification opens. No push arrives here, so onSysNoticeOpened is never called; the page is a
// plain Activity.
package com.alibaba.sdk.android.push;

import android.app.Activity;

import java.util.Map;

public abstract class AndroidPopupActivity extends Activity {

    /** Called with the opened notice's title, summary and extra fields. */
    protected abstract void onSysNoticeOpened(String title, String summary, Map<String, String> extMap);
}
