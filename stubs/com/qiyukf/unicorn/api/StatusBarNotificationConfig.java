// Stand-in for NetEase QiYu's com.qiyukf.unicorn.api.StatusBarNotificationConfig (com.qiyukf.unicorn:unicorn is not
// served by any registry): what a tapped service notification opens.
package com.qiyukf.unicorn.api;

import android.app.Activity;

public class StatusBarNotificationConfig {

    public Class<? extends Activity> notificationEntrance;
}
