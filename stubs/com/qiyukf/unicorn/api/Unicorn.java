// Stand-in for NetEase QiYu's com.qiyukf.unicorn.api.Unicorn (com.qiyukf.unicorn:unicorn is not
// served by any registry). The QiYu service cannot be reached from here, so the service is
// reported unavailable (as when it could not be set up) and no chat screen opens.
package com.qiyukf.unicorn.api;

import android.content.Context;

public class Unicorn {

    public static boolean init(Context context, String appKey, YSFOptions options, UnicornImageLoader imageLoader) {
        return false;
    }

    public static boolean setUserInfo(YSFUserInfo userInfo) {
        return false;
    }

    public static boolean isServiceAvailable() {
        return false;
    }

    public static void openServiceActivity(Context context, String title, ConsultSource source) {
    }
}
