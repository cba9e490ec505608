// Stand-in for the QQ connect SDK's com.tencent.tauth.Tencent (com.tencent.tauth:qqopensdk is not
// served by any registry). QQ cannot be reached from here, so every share answers as when QQ is not
// installed: the listener's onError, at once. No QQ activity ever returns a result.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Tencent {

    private static final int ERROR_QQ_NOT_INSTALLED = -6;

    private Tencent() {
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        notInstalled(listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        notInstalled(listener);
    }

    /** No QQ activity was started, so no result is QQ's. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /** No QQ activity was started, so there is no result to hand to the listener. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    private static void notInstalled(IUiListener listener) {
        if (listener != null) {
            listener.onError(new UiError(ERROR_QQ_NOT_INSTALLED, "QQ is not installed", null));
        }
    }
}
