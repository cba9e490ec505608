// Stand-in for Alibaba Mobile Analytics' com.alibaba.sdk.android.man.MANAnalytics
// (com.aliyun.ams:alicloud-android-man is not served by any registry). The analytics service cannot
// be reached here, so nothing is reported anywhere.
package com.alibaba.sdk.android.man;

import android.app.Application;
import android.content.Context;

public class MANAnalytics {

    private final MANTracker defaultTracker = new MANTracker();

    public void init(Application application, Context context) {
    }

    public void updateUserAccount(String userNick, String userId) {
    }

    public MANTracker getDefaultTracker() {
        return defaultTracker;
    }
}
