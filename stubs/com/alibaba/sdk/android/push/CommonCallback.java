// Stand-in for Alibaba cloud push's com.alibaba.sdk.android.push.CommonCallback
// (com.aliyun.ams:alicloud-android-push is not served by any registry).
package com.alibaba.sdk.android.push;

public interface CommonCallback {

    void onSuccess(String response);

    void onFailed(String errorCode, String errorMessage);
}
