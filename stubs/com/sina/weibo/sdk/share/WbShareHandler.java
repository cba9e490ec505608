// Stand-in for the old (4.x) Weibo share SDK's com.sina.weibo.sdk.share.WbShareHandler (that API is
// not served by any registry). Weibo cannot be reached from here, so a share fails as when Weibo is
// not installed: the sharing activity, when it is a WbShareCallback, gets onWbShareFail on the main
// thread. No Weibo result ever arrives in an intent.
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class WbShareHandler {

    private final Activity activity;

    public WbShareHandler(Activity activity) {
        this.activity = activity;
    }

    public void registerApp() {
    }

    /** Colour of the progress shown while sharing; nothing is shown here. */
    public void setProgressColor(int color) {
    }

    /** May be called on any thread. */
    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
        if (!(activity instanceof WbShareCallback)) {
            return;
        }
        final WbShareCallback callback = (WbShareCallback) activity;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onWbShareFail();
            }
        });
    }

    /** Weibo never answers here, so no intent carries a share result. */
    public void doResultIntent(Intent intent, WbShareCallback callback) {
    }
}
