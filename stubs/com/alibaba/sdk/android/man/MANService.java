// Stand-in for Alibaba Mobile Analytics' com.alibaba.sdk.android.man.MANService
// (com.aliyun.ams:alicloud-android-man is not served by any registry).
package com.alibaba.sdk.android.man;

public class MANService {

    private final MANPageHitHelper pageHitHelper = new MANPageHitHelper();
    private final MANAnalytics analytics = new MANAnalytics();

    public MANPageHitHelper getMANPageHitHelper() {
        return pageHitHelper;
    }

    public MANAnalytics getMANAnalytics() {
        return analytics;
    }
}
