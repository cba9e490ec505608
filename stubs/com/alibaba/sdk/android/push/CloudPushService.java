// Stand-in for Alibaba cloud push's com.alibaba.sdk.android.push.CloudPushService
// (com.aliyun.ams:alicloud-android-push is not served by any registry).
package com.alibaba.sdk.android.push;

import android.content.Context;

public interface CloudPushService {

    /** Registers this device with the push service. */
    void register(Context context, CommonCallback callback);

    /** The id the push service gave this device, or null before a registration succeeded. */
    String getDeviceId();

    /** Links this device to the app's account, so pushes addressed to the account reach it. */
    void bindAccount(String account, CommonCallback callback);
}
