/*
 * Shows the splash layout, then after 800 ms forwards the launching intent to MainActivity and
 * closes itself. Meanwhile, if a stored user has a non-empty uid, that uid is bound as the push
 * account. The delay runs on a Timer thread, so its TimerTask only posts an empty message, and the
 * Handler, created on the main thread, starts the next activity there. onDestroy cancels the timer
 * and drops queued messages, so a splash closed early does not still open MainActivity.
 */
package com.valrenia.www.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.orhanobut.logger.Logger;
import com.valrenia.www.R;
import com.valrenia.www.model.UserInfo;
import com.valrenia.www.util.PrefsStore;

import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends CheckLoginActivity {
    /**
     * Reuses the incoming intent so its action and extras reach MainActivity, with setClass only
     * changing the target; CLEAR_TOP together with SINGLE_TOP brings an existing MainActivity
     * forward instead of stacking a new copy.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Intent intent = getIntent();
            if (intent == null) {
                intent = new Intent();
            }
            intent.setClass(SplashActivity.this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    };

    private Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(0);
            }
        };
        // One-shot schedule: the task runs once, 800 ms after onCreate.
        timer.schedule(timerTask, 800L);
        UserInfo mUser = PrefsStore.getmUser(this);
        //为CloudPushService类进行account绑定
        CloudPushService pushService = PushServiceFactory.getCloudPushService();
        // Binding is skipped when the push service is unavailable, no user is stored, or the uid
        // is empty; the splash timing does not wait on it.
        if (pushService != null && mUser != null && !TextUtils.isEmpty(mUser.uid)) {
            Logger.e("mUser.uid:" + mUser.uid);
            pushService.bindAccount(mUser.uid, new CommonCallback() {
                @Override
                public void onSuccess(String s) {
                    if (!TextUtils.isEmpty(s))
                        Logger.e("%s: %s", getClass().getName(), s);
                }

                @Override
                public void onFailed(String s, String s1) {
                    if (!TextUtils.isEmpty(s) && !TextUtils.isEmpty(s))
                        Logger.e("%s: %s %s", getClass().getName(), s, s1);
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // The timer is cancelled first so nothing new is posted, then pending messages are removed
        // so a message already queued cannot finish this activity after destroy.
        if (timer != null) {
            timer.cancel();
        }
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
