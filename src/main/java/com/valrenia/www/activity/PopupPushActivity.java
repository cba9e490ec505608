/*
 * Push SDK popup screen that only shows its layout and logs each opened system notice.
 */
package com.valrenia.www.activity;

import android.os.Bundle;
import android.util.Log;

import com.alibaba.sdk.android.push.AndroidPopupActivity;
import com.valrenia.www.R;

import java.util.Map;

/**
 * Popup page for opened push notifications; logs the notice's title, summary and extras.
 */
public class PopupPushActivity extends AndroidPopupActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_popup_push);
    }


    /**
     * The AndroidPopupActivity base calls this when a notification is opened; nothing is acted on
     * beyond the log line.
     */
    @Override
    protected void onSysNoticeOpened(String title, String summary, Map<String, String> extMap) {
        Log.d("MyMessageReceiver", "OnMiPushSysNoticeOpened, title: " + title + ", content: " + summary + ", extMap: " + extMap);
    }

}
