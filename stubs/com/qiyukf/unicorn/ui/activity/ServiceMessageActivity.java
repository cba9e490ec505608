// Stand-in for NetEase QiYu's com.qiyukf.unicorn.ui.activity.ServiceMessageActivity
// (com.qiyukf.unicorn:unicorn is not served by any registry): the service-message screen a tapped
// notification opens; here a plain Activity.
package com.qiyukf.unicorn.ui.activity;

import android.app.Activity;

public class ServiceMessageActivity extends Activity {
}
