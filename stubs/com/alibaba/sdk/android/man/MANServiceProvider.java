// Stand-in for Alibaba Mobile Analytics' com.alibaba.sdk.android.man.MANServiceProvider
// (com.aliyun.ams:alicloud-android-man is not served by any registry).
package com.alibaba.sdk.android.man;

public class MANServiceProvider {

    private static final MANService SERVICE = new MANService();

    public static MANService getService() {
        return SERVICE;
    }
}
