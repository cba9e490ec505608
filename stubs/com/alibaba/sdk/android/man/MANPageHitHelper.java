// Stand-in for Alibaba Mobile Analytics' com.alibaba.sdk.android.man.MANPageHitHelper
// (com.aliyun.ams:alicloud-android-man is not served by any registry). The analytics service cannot
// be reached here, so page views are not reported anywhere.
package com.alibaba.sdk.android.man;

import android.app.Activity;

import java.util.Map;

public class MANPageHitHelper {

    public void pageAppear(Activity activity) {
    }

    public void pageDisAppear(Activity activity) {
    }

    public void updatePageProperties(Map<String, String> properties) {
    }
}
