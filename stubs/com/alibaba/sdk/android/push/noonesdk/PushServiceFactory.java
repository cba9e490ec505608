// Stand-in for Alibaba cloud push's com.alibaba.sdk.android.push.noonesdk.PushServiceFactory
// (com.aliyun.ams:alicloud-android-push is not served by any registry). The push service cannot be
// had here, so registering and binding fail at once, as they do without the service.
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;

public class PushServiceFactory {

    private static final CloudPushService SERVICE = new CloudPushService() {
        @Override
        public void register(Context context, CommonCallback callback) {
            notAvailable(callback);
        }

        @Override
        public String getDeviceId() {
            return null;
        }

        @Override
        public void bindAccount(String account, CommonCallback callback) {
            notAvailable(callback);
        }
    };

    private static void notAvailable(CommonCallback callback) {
        if (callback != null) {
            callback.onFailed("-1", "push service is not available");
        }
    }

    public static void init(Context context) {
    }

    public static CloudPushService getCloudPushService() {
        return SERVICE;
    }
}
